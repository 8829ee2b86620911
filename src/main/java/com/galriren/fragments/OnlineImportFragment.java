/*
 * Runs an on-demand import of ERP data into the device database and shows its progress step by
 * step. The user ticks sections and edits each section's filters, which are kept in
 * ERPMobile.bdPrefs and summarised in tip texts by cargarTips. importar first checks for local
 * data still waiting to be exported and may stop or ask for confirmation before it starts the
 * CargarDesdeERP AsyncTask. That task reads the ticked sections in onPreExecute, calls the DS
 * classes section by section on a worker thread, and reports each step as a numeric stage code
 * through publishProgress. onProgressUpdate turns those codes into log lines, per-section progress
 * bars and result icons, and notification text, while the static cargandoThread, the importando
 * flag and the wake lock link the screen's life cycle to the running task.
 */
package com.galriren.fragments;
import android.os.PowerManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.notifications.TNotification;
import java.util.Calendar;
import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import com.galriren.clases.ERPMobile;
import com.galriren.dialogs.EditTextDialog;
import com.galriren.erp.R;
import com.galriren.utils.Permisos;
import android.app.Activity;
import android.content.Intent;
import com.galriren.clases.TAlmacen;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.datasources.DSObjetoReparacion;
import com.galriren.datasources.DSOrdenReparacion;
import com.galriren.datasources.DSParteFabricacion;
import com.galriren.datasources.DSPosibleCliente;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import java.util.Date;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.view.View.OnClickListener;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Button;
import mirko.android.datetimepicker.date.DatePickerDialog;
import android.os.Build;
import android.view.WindowManager;
import com.google.android.material.tabs.TabLayout;
import android.os.Handler;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.TTarifaArticulo;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSCodigoBarras;
import com.galriren.datasources.DSConceptoCartera;
import com.galriren.datasources.DSContacto;
import com.galriren.datasources.DSContrato;
import com.galriren.datasources.DSAccion;
import com.galriren.datasources.DSDesglose;
import com.galriren.datasources.DSFamilia;
import com.galriren.datasources.DSFichero;
import com.galriren.datasources.DSFormaEnvio;
import com.galriren.datasources.DSFormaPago;
import com.galriren.datasources.DSItemMaquina;
import com.galriren.datasources.DSIva;
import com.galriren.datasources.DSLineaDocumento;
import com.galriren.datasources.DSMagnitud;
import com.galriren.datasources.DSOferta;
import com.galriren.datasources.DSProcesoFabricacion;
import com.galriren.datasources.DSPropiedad;
import com.galriren.datasources.DSReferenciaSalida;
import com.galriren.datasources.DSRuta;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSStock;
import com.galriren.datasources.DSSubcuenta;
import com.galriren.datasources.DSSubfamilia;
import com.galriren.datasources.DSTarifaArticulo;
import com.galriren.datasources.DSTarifaVenta;
import com.galriren.datasources.DSTrabajoReparacion;
import android.database.Cursor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"FieldCanBeLocal", "ConstantConditions", "WeakerAccess", "SameParameterValue", "ResultOfMethodCallIgnored"})
public class OnlineImportFragment extends Fragment implements ERPMobileDialogInterface {

    // Section checkboxes. importar reads them to decide which pending-export warnings apply, and
    // onPreExecute copies them into the importar_* flags, so ticking or unticking after the task
    // has started has no effect; initImport also makes them unclickable for the duration.
    private CheckBox cb_articulos, cb_clientes, cb_contratos_acciones, cb_documentos, cb_cobros;
    private CheckBox cb_reparaciones, cb_series_almacenes, cb_fabricacion;
    // Master checkbox. Its click handler copies its own state onto all eight section boxes;
    // ticking sections one by one does not change it.
    private CheckBox cb_importar_todos;

    // Overlay made visible just before the task is started and hidden again in onPostExecute or
    // onCancelled.
    private LinearLayout layout_cargando;

    // Per-section progress bars. The section's start code in onProgressUpdate shows one (for
    // example 57 for articles) and its end code hides it again (58); init and initImport leave
    // them hidden.
    private ProgressBar pb_contratos_acciones;
    private ProgressBar pb_articulos;
    private ProgressBar pb_documentos;
    private ProgressBar pb_reparaciones;
    private ProgressBar pb_series_almacenes;
    private ProgressBar pb_clientes;
    private ProgressBar pb_cobros;
    private LinearLayout layout_contratos_acciones;
    // Tappable section headers. Each opens its filter through comprobarPermisosFiltro with a fixed
    // request code, and initImport makes them unclickable while an import runs.
    private LinearLayout layout_articulos, layout_documentos, layout_reparaciones, layout_series_almacenes, layout_clientes, layout_cobros, layout_fabricacion;
    private ProgressBar pb_fabricacion;

    // Per-section result icons. A section's start code sets the ok image while the icon is still
    // hidden, any failing step of that section switches it to the cancel image, and the section's
    // end code makes it visible, so the icon shows whether any step of the section reported -1.
    private ImageView ok_articulos;
    private ImageView ok_documentos;
    private ImageView ok_clientes;
    private ImageView ok_reparaciones;
    private ImageView ok_series_almacenes;
    private ImageView ok_cobros;
    private ImageView iv_expan_cobros;
    private ImageView ok_contratos_acciones;
    private ImageView ok_fabricacion;
    private ImageView iv_expan_contratos_acciones;
    private ImageView iv_expan_articulos, iv_expan_documentos, iv_expan_clientes, iv_expan_fabricacion;
    private ImageView iv_expan_series_almacenes;
    private ImageView iv_expan_reparaciones;

    // Tip text views holding the filter summaries that cargarTips writes; their visibility is also
    // the state that the expand listeners test to decide between showing and hiding.
    private TextView tv_contratos_acciones_tip;
    // Start date for contracts and actions. cargarTips sets it either from the stored calendar
    // date or by going back a period from now; importarContratosAcciones reads it through fecha(),
    // which falls back to the current time while it is still null.
    private Calendar fechaContratosAcciones;
    // Views of the contracts-and-actions filter dialog, reassigned each time that dialog is built;
    // the number picker and the date dialog write their results back into them before the dialog's
    // OK saves them.
    private TextView tv_contratos_acciones_fecha_desde;
    private TextView tv_contratos_acciones_periodo_cant;
    private TextView tv_contratos_acciones_periodo_ud;

    // Partial wake lock taken when the view is created so the CPU keeps running during an import
    // with the screen off. It is released by onDestroy when no import is running, or by
    // onCancelled or onPostExecute.
    private PowerManager.WakeLock mWakeLock;
    // Container of the on-screen log. log inserts each new entry at index 1, and onProgressUpdate
    // removes the entry at index 1 when borrarUltimo is set.
    private LinearLayout layout_log;
    // Set true at the start of importar and cleared by any pending-export branch that shows a
    // dialog instead; the task is started from importar only while it is still true.
    boolean continuar;
    // True from onPreExecute until onPostExecute or onCancelled. onCreateOptionsMenu disables the
    // import and refresh items while it is set, and onDestroy does not release the wake lock while
    // it is set.
    public boolean importando;
    // Notification shared with the task (TNotification instance 1). The task callbacks and onStop
    // change its texts and icons and then publish them with showNotification or
    // updateNotification.
    public TNotification Notificacion;
    // Running task, static so the static PararImportacion can reach it. Each start replaces it, so
    // it refers to the latest task started by any instance of this fragment.
    public static CargarDesdeERP cargandoThread;
    private TextView tv_articulos_tip;
    private TextView tv_documentos_tip;

    private TextView tv_clientes_tip, tv_cobros_tip, tv_fabricacion_tip;
    private TextView tv_series_almacenes_tip;

    private TextView tv_reparaciones_tip;
    private TextView tv_ordenes_rep_fecha_desde;

    // NumberPicker of the period dialog opened most recently; that dialog's OK button reads the
    // chosen value back from this field.
    private NumberPicker picker;
    private TextView tv_ordenes_rep_periodo_cant;
    private TextView tv_ordenes_rep_periodo_ud;

    // Start date for repair orders, computed by cargarTips in the same way as
    // fechaContratosAcciones and read by importarReparaciones and
    // showFechaOrdenesReparacionDialog.
    private Calendar fechaOrdenesReparacion;
    private TextView tv_desgloses_fecha_desde;
    // Period views of the articles filter's breakdown option, reassigned whenever that dialog is
    // built; showNumberPickerDesgloses reads the unit and writes the quantity back.
    private TextView tv_desgloses_periodo_cant;
    private TextView tv_desgloses_periodo_ud;

    // Start date for manufacturing reports, computed by cargarTips and read by importarFabricacion
    // and showFechaPartesFabricacionDialog.
    private Calendar fechaPartesFabricacion;
    private TextView tv_partes_fabricacion_fecha_desde;
    private TextView tv_partes_fabricacion_periodo_cant;
    private TextView tv_partes_fabricacion_periodo_ud;

    // Breakdown start date. cargarTips moves it back from now only when the breakdown type is
    // desg_desde_fecha; for any other type it holds the moment cargarTips ran. fechaDocumentos,
    // below it, holds the documents' start date, computed like the other sections.
    private Calendar fechaDesgloses;
    private Calendar fechaDocumentos;
    private TextView tv_documentos_fecha_desde;
    private TextView tv_documentos_periodo_cant;
    private TextView tv_documentos_periodo_ud;

    // Sections chosen for the running import. onPreExecute sets them from the checkboxes (actions
    // and contracts also need their own preference) and both end callbacks clear them.
    // importar_cobros also decides, in importarDocumentos, importarCartera and onProgressUpdate,
    // which section row the portfolio steps belong to.
    private boolean importar_acciones;
    private boolean importar_articulos;
    private boolean importar_clientes;
    private boolean importar_documentos;
    private boolean importar_contratos;
    private boolean importar_cobros;
    private boolean importar_fabricacion;
    private boolean importar_reparaciones;
    private boolean importar_series_almacenes;


    // Whether filters may be opened without the admin password. onCreateView resets it; it becomes
    // true once the password is accepted or when no password is configured.
    private boolean permisoFiltros;
    // Log levels passed to log: LEVEL_ERROR shows red, LEVEL_WARNING orange, and any other value
    // the default grey.
    private final int LEVEL_INFORMATION = 1;
    private final int LEVEL_WARNING = 2;
    private final int LEVEL_ERROR = 3;
    // Stage codes sent as the first progress value. onProgressUpdate switches on the same numbers
    // written as literals, so changing a value here needs the matching case label changed too.
    // Most steps come in pairs: *_INICIO before the call and *_FIN with the stored count, or -1 on
    // failure.
    private final int IMPORTAR_ERROR = 0;
    private final int IMPORTAR_SERIES_INICIO = 10;
    private final int IMPORTAR_SERIES_FIN = 11;
    private final int IMPORTAR_ALMACENES_INICIO = 20;
    private final int IMPORTAR_ALMACENES_FIN = 21;
    private final int IMPORTAR_IVA_INICIO = 31;
    private final int IMPORTAR_IVA_FIN = 32;
    private final int IMPORTAR_MAGNITUD_INICIO = 33;
    private final int IMPORTAR_MAGNITUD_FIN = 34;
    private final int IMPORTAR_FAMILIA_INICIO = 35;
    private final int IMPORTAR_FAMILIA_FIN = 36;
    private final int IMPORTAR_SUBFAMILIA_INICIO = 37;
    private final int IMPORTAR_SUBFAMILIA_FIN = 38;
    private final int IMPORTAR_ARTICULO_INICIO = 39;
    private final int IMPORTAR_ARTICULO_FIN = 40;
    private final int IMPORTAR_FORMASPAGO_INICIO = 41;
    private final int IMPORTAR_FORMASPAGO_FIN = 42;
    private final int IMPORTAR_RUTAS_INICIO = 43;
    private final int IMPORTAR_RUTAS_FIN = 44;
    private final int IMPORTAR_MOVIMIENTOSCARTERA_INICIO = 45;
    private final int IMPORTAR_MOVIMIENTOSCARTERA_FIN = 46;
    private final int IMPORTAR_TARIFASVENTA_INICIO = 47;
    // Result per tariff-and-family pair (48), used when a family filter is set;
    // IMPORTAR_TARIFASVENTA_FIN (85) is the per-tariff result used without one.
    private final int IMPORTAR_TARIFASVENTAFAMILIA_FIN = 48;
    private final int IMPORTAR_PEDIDOS_INICIO = 49;
    private final int IMPORTAR_PEDIDOS_FIN = 50;
    private final int IMPORTAR_ALBARANES_INICIO = 51;
    private final int IMPORTAR_ALBARANES_FIN = 52;


    private final int IMPORTAR_CLIENTES_INICIO = 53;
    private final int IMPORTAR_CLIENTES_FIN = 54;
    private final int IMPORTAR_DATOS_CLIENTES_INICIO = 55;
    private final int IMPORTAR_DATOS_CLIENTES_FIN = 56;
    private final int IMPORTAR_DATOS_ARTICULOS_INICIO = 57;
    private final int IMPORTAR_DATOS_ARTICULOS_FIN = 58;
    private final int IMPORTAR_VENDEDORES_INICIO = 59;
    private final int IMPORTAR_VENDEDORES_FIN = 60;
    private final int IMPORTAR_DATOS_DOCUMENTOS_INICIO = 61;
    private final int IMPORTAR_DATOS_DOCUMENTOS_FIN = 62;
    private final int IMPORTAR_FORMASENVIO_INICIO = 63;
    private final int IMPORTAR_FORMASENVIO_FIN = 64;


    private final int IMPORTAR_CONCEPTOSCARTERA_INICIO = 65;
    private final int IMPORTAR_CONCEPTOSCARTERA_FIN = 66;
    private final int IMPORTAR_PROPIEDADES_INICIO = 67;
    private final int IMPORTAR_PROPIEDADES_FIN = 68;

    private final int IMPORTAR_DESGLOSES_INICIO = 69;
    private final int IMPORTAR_DESGLOSES_FIN = 70;

    private final int IMPORTAR_VALORES_PROPIEDADES_INICIO = 71;
    private final int IMPORTAR_VALORES_PROPIEDADES_FIN = 72;

    private final int IMPORTAR_STOCK_DESGLOSE_INICIO = 73;
    private final int IMPORTAR_STOCK_DESGLOSE_FIN = 74;

    private final int IMPORTAR_VALORES_DESGLOSES_INICIO = 75;
    private final int IMPORTAR_VALORES_DESGLOSES_FIN = 76;

    // Codes of the document line property values, whose FIN is reported once for each imported
    // day.
    private final int IMPORTAR_VALORES_PROPIEDADES_DOCUMENTOS_INICIO = 79;
    private final int IMPORTAR_VALORES_PROPIEDADES_DOCUMENTOS_FIN = 80;

    private final int IMPORTAR_STOCK_ARTICULO_INICIO = 81;
    private final int IMPORTAR_STOCK_ARTICULO_FIN = 82;

    private final int IMPORTAR_CODIGO_BARRAS_INICIO = 83;
    private final int IMPORTAR_CODIGO_BARRAS_FIN = 84;

    // Per-tariff result of the client sales tariffs when the family filter is empty.
    private final int IMPORTAR_TARIFASVENTA_FIN = 85;
    private final int IMPORTAR_CONTRATOS_INICIO = 86;
    private final int IMPORTAR_CONTRATOS_FIN = 87;
    private final int IMPORTAR_ACCIONES_INICIO = 88;
    private final int IMPORTAR_ACCIONES_FIN = 89;

    private final int IMPORTAR_CANALESCRM_INICIO = 90;
    private final int IMPORTAR_CANALESCRM_FIN = 91;
    private final int IMPORTAR_ESTADOSCRM_INICIO = 92;
    private final int IMPORTAR_ESTADOSCRM_FIN = 93;
    private final int IMPORTAR_DOCSCRM_INICIO = 94;
    // Running count published after each document linked to actions; IMPORTAR_DOCSCRM_FIN then
    // reports the final count.
    private final int IMPORTAR_DOCSCRM_PARCIAL_FIN = 95;
    private final int IMPORTAR_DOCSCRM_FIN = 96;
    private final int IMPORTAR_CONTRATOS_ACCIONES_INICIO = 97;
    // Blank finals: Java requires each of them to be assigned exactly once, which the constructor
    // does.
    private final int IMPORTAR_CONTRATOS_ACCIONES_FIN;

    private final int IMPORTAR_MOVIMIENTOSCARTERA_GENERAL_INICIO;
    private final int IMPORTAR_MOVIMIENTOSCARTERA_GENERAL_FIN;
    private final int IMPORTAR_DOCSCOBROS_PARCIAL_FIN;
    private final int IMPORTAR_DOCSCOBROS_FIN;
    private final int IMPORTAR_POSIBLESCLIENTES_INICIO;
    private final int IMPORTAR_POSIBLESCLIENTES_FIN;
    private final int IMPORTAR_ACCIONES_POSIBLECLIENTE_INICIO;
    private final int IMPORTAR_ACCIONES_POSIBLECLIENTE_FIN;
    private final int IMPORTAR_IMAGENES_ARTICULOS_INICIO;
    private final int IMPORTAR_IMAGENES_ARTICULOS_FIN;
    private final int IMPORTAR_PRESUPUESTOS_INICIO;
    private final int IMPORTAR_PRESUPUESTOS_FIN;
    private final int IMPORTAR_REFERENCIAS_INICIO;
    private final int IMPORTAR_REFERENCIAS_FIN;
    private final int IMPORTAR_SUBCUENTAS_INICIO;
    private final int IMPORTAR_SUBCUENTAS_FIN;

    private final int IMPORTAR_REPARACIONES_INICIO;
    private final int IMPORTAR_REPARACIONES_FIN;
    private final int IMPORTAR_OBJETOS_REP_INICIO;
    private final int IMPORTAR_OBJETOS_REP_FIN;
    private final int IMPORTAR_TRABAJOS_REP_INICIO;
    private final int IMPORTAR_TRABAJOS_REP_FIN;
    private final int IMPORTAR_ESTADO_REP_INICIO;
    private final int IMPORTAR_ESTADO_REP_FIN;
    private final int IMPORTAR_ITEMMAQUINA_INICIO;
    private final int IMPORTAR_ITEMMAQUINA_REP_FIN;
    private final int IMPORTAR_ORDEN_REPARACION_REP_INICIO;
    private final int IMPORTAR_ORDEN_REPARACION_REP_FIN;
    private final int IMPORTAR_VALORES_PROPIEDADES_ORDEN_REPARACION_INICIO;
    private final int IMPORTAR_VALORES_PROPIEDADES_ORDEN_REPARACION_FIN;
    private final int IMPORTAR_FICHEROS_ARTICULOS_INICIO;
    private final int IMPORTAR_FICHEROS_ARTICULOS_FIN;
    // Outcomes of one article file download; each is published with the file path as value and the
    // article as detail, and onProgressUpdate prints only the part after the last backslash.
    private final int IMPORTAR_FICHEROS_ARTICULOS_NO_MODIFICADO;
    private final int IMPORTAR_FICHEROS_ARTICULOS_TAMANO_EXCEDIDO;
    private final int IMPORTAR_IMAGENES_ARTICULOS_NO_MODIFICADO;
    private final int IMPORTAR_IMAGENES_ARTICULOS_TAMANO_EXCEDIDO;
    private final int IMPORTAR_NO_PERMISO_ESCRITURA;
    private final int IMPORTAR_CONTACTOS_INICIO;
    private final int IMPORTAR_CONTACTOS_FIN;
    private final int IMPORTAR_FICHEROS_ARTICULOS_ERROR;
    private final int IMPORTAR_FICHEROS_ARTICULOS_VACIO;
    // SPLIT_FIN codes report each block of a call that porBloques repeats; onProgressUpdate marks
    // those lines for replacement, so only the latest block's line stays until the section's FIN
    // line takes its place.
    private final int IMPORTAR_VALORES_PROPIEDADES_SPLIT_FIN;
    private final int IMPORTAR_DESGLOSES_SPLIT_FIN;
    private final int IMPORTAR_VALORES_DESGLOSES_SPLIT_FIN;
    private final int IMPORTAR_STOCK_DESGLOSE_SPLIT_FIN;
    private final int IMPORTAR_CODIGO_BARRAS_SPLIT_FIN;
    private final int IMPORTAR_CLIENTES_SPLIT_FIN;
    private final int IMPORTAR_ARTICULO_SPLIT_FIN;
    private final int IMPORTAR_STOCK_ARTICULO_SPLIT_FIN;
    private final int IMPORTAR_PROPIEDADES_ARTICULOS_INICIO;
    private final int IMPORTAR_PROPIEDADES_ARTICULOS_FIN;
    private final int IMPORTAR_OFERTAS_INICIO;
    private final int IMPORTAR_OFERTAS_SPLIT_FIN;
    private final int IMPORTAR_OFERTAS_FIN;
    private final int IMPORTAR_OFERTAS_DETALLES_INICIO;
    private final int IMPORTAR_OFERTAS_DETALLES_SPLIT_FIN;
    private final int IMPORTAR_OFERTAS_DETALLES_FIN;
    private final int IMPORTAR_TARIFAS_ARTICULO_INICIO;
    private final int IMPORTAR_TARIFAS_ARTICULO_SPLIT_FIN;
    private final int IMPORTAR_TARIFAS_ARTICULO_FIN;
    private final int IMPORTAR_TARIFAS_ARTICULO_DETALLES_INICIO;
    private final int IMPORTAR_TARIFAS_ARTICULO_DETALLES_SPLIT_FIN;
    private final int IMPORTAR_TARIFAS_ARTICULO_DETALLES_FIN;
    // Published instead of the breakdown steps when the breakdown type is desg_ninguno.
    private final int IMPORTAR_DESGLOSES_NO;
    private final int IMPORTAR_ALBARANES_SPLIT_FIN;
    private final int IMPORTAR_FABRICACION_INICIO;
    private final int IMPORTAR_FABRICACION_FIN;
    private final int IMPORTAR_PROCESOS_FABRICACION_INICIO;
    private final int IMPORTAR_PROCESOS_FABRICACION_FIN;
    private final int IMPORTAR_PARTE_FABRICACION_INICIO;
    private final int IMPORTAR_PARTE_FABRICACION_FIN;
    private final int IMPORTAR_VALORES_PROPIEDADES_PARTE_FABRICACION_INICIO;
    private final int IMPORTAR_VALORES_PROPIEDADES_PARTE_FABRICACION_FIN;
    private final int IMPORTAR_FORMULAS_FABRICACION_INICIO;
    private final int IMPORTAR_FORMULAS_FABRICACION_FIN;
    private final int IMPORTAR_ITEMMAQUINA_FAB_FIN;

    // Document file codes. This block (183 to 188) and the repair-order block (189 to 194) keep
    // the order INICIO, FIN, NO_MODIFICADO, TAMANO_EXCEDIDO, ERROR, VACIO, because
    // importarFicherosDocumentos reaches all but INICIO by adding 1 to 5 to the INICIO code it
    // receives.
    private final int IMPORTAR_FICHEROS_DOCUMENTOS_INICIO;
    private final int IMPORTAR_FICHEROS_DOCUMENTOS_FIN;
    private final int IMPORTAR_FICHEROS_DOCUMENTOS_NO_MODIFICADO;
    private final int IMPORTAR_FICHEROS_DOCUMENTOS_TAMANO_EXCEDIDO;
    private final int IMPORTAR_FICHEROS_DOCUMENTOS_ERROR;
    private final int IMPORTAR_FICHEROS_DOCUMENTOS_VACIO;

    private final int IMPORTAR_FICHEROS_ORDENES_REPARACION_INICIO;
    private final int IMPORTAR_FICHEROS_ORDENES_REPARACION_FIN;
    private final int IMPORTAR_FICHEROS_ORDENES_REPARACION_NO_MODIFICADO;
    private final int IMPORTAR_FICHEROS_ORDENES_REPARACION_TAMANO_EXCEDIDO;
    private final int IMPORTAR_FICHEROS_ORDENES_REPARACION_ERROR;
    private final int IMPORTAR_FICHEROS_ORDENES_REPARACION_VACIO;

    // Success of one downloaded file. These codes sit outside the offset blocks, so
    // importarFicherosDocumentos picks the documents or repair-order success code explicitly.
    private final int IMPORTAR_FICHEROS_ARTICULOS_OK;
    private final int IMPORTAR_FICHEROS_DOCUMENTOS_OK;
    private final int IMPORTAR_FICHEROS_ORDENES_REPARACION_OK;

    private final int IMPORTAR_ORDEN_REPARACION_REP_SPLIT_FIN;

    // When true, the next onProgressUpdate removes the newest log entry before handling its own
    // code, so a start line such as 'Importando…' is replaced by the result line that follows it.
    boolean borrarUltimo;
    boolean bDatosExportar;


	// Assigns the stage codes from 98 to 198; each value has to stay equal to the case label that
	// handles it in onProgressUpdate.
	public OnlineImportFragment() {
		// Stage codes declared without an initializer are set here
		IMPORTAR_CONTRATOS_ACCIONES_FIN = 98;
		IMPORTAR_MOVIMIENTOSCARTERA_GENERAL_INICIO = 99;
		IMPORTAR_MOVIMIENTOSCARTERA_GENERAL_FIN = 100;
		IMPORTAR_DOCSCOBROS_PARCIAL_FIN = 101;
		IMPORTAR_DOCSCOBROS_FIN = 102;
		IMPORTAR_POSIBLESCLIENTES_INICIO = 103;
		IMPORTAR_POSIBLESCLIENTES_FIN = 104;
		IMPORTAR_ACCIONES_POSIBLECLIENTE_INICIO = 105;
		IMPORTAR_ACCIONES_POSIBLECLIENTE_FIN = 106;
		IMPORTAR_IMAGENES_ARTICULOS_INICIO = 107;
		IMPORTAR_IMAGENES_ARTICULOS_FIN = 108;
		IMPORTAR_PRESUPUESTOS_INICIO = 109;
		IMPORTAR_PRESUPUESTOS_FIN = 110;
		IMPORTAR_REFERENCIAS_INICIO = 111;
		IMPORTAR_REFERENCIAS_FIN = 112;
		IMPORTAR_SUBCUENTAS_INICIO = 113;
		IMPORTAR_SUBCUENTAS_FIN = 114;
		IMPORTAR_REPARACIONES_INICIO = 115;
		IMPORTAR_REPARACIONES_FIN = 116;
		IMPORTAR_OBJETOS_REP_INICIO = 117;
		IMPORTAR_OBJETOS_REP_FIN = 118;
		IMPORTAR_TRABAJOS_REP_INICIO = 119;
		IMPORTAR_TRABAJOS_REP_FIN = 120;
		IMPORTAR_ESTADO_REP_INICIO = 121;
		IMPORTAR_ESTADO_REP_FIN = 122;
		IMPORTAR_ITEMMAQUINA_INICIO = 123;
		IMPORTAR_ITEMMAQUINA_REP_FIN = 124;
		IMPORTAR_ORDEN_REPARACION_REP_INICIO = 125;
		IMPORTAR_ORDEN_REPARACION_REP_FIN = 126;
		IMPORTAR_VALORES_PROPIEDADES_ORDEN_REPARACION_INICIO = 127;
		IMPORTAR_VALORES_PROPIEDADES_ORDEN_REPARACION_FIN = 128;
		IMPORTAR_FICHEROS_ARTICULOS_INICIO = 129;
		IMPORTAR_FICHEROS_ARTICULOS_FIN = 130;
		IMPORTAR_FICHEROS_ARTICULOS_NO_MODIFICADO = 131;
		IMPORTAR_FICHEROS_ARTICULOS_TAMANO_EXCEDIDO = 132;
		IMPORTAR_IMAGENES_ARTICULOS_NO_MODIFICADO = 133;
		IMPORTAR_IMAGENES_ARTICULOS_TAMANO_EXCEDIDO = 134;
		IMPORTAR_NO_PERMISO_ESCRITURA = 135;
		IMPORTAR_CONTACTOS_INICIO = 136;
		IMPORTAR_CONTACTOS_FIN = 137;
		IMPORTAR_FICHEROS_ARTICULOS_ERROR = 138;
		IMPORTAR_FICHEROS_ARTICULOS_VACIO = 139;
		IMPORTAR_VALORES_PROPIEDADES_SPLIT_FIN = 140;
		IMPORTAR_DESGLOSES_SPLIT_FIN = 141;
		IMPORTAR_VALORES_DESGLOSES_SPLIT_FIN = 142;
		IMPORTAR_STOCK_DESGLOSE_SPLIT_FIN = 143;
		IMPORTAR_CODIGO_BARRAS_SPLIT_FIN = 144;
		IMPORTAR_CLIENTES_SPLIT_FIN = 145;
		IMPORTAR_ARTICULO_SPLIT_FIN = 146;
		IMPORTAR_STOCK_ARTICULO_SPLIT_FIN = 147;
		IMPORTAR_PROPIEDADES_ARTICULOS_INICIO = 148;
		IMPORTAR_PROPIEDADES_ARTICULOS_FIN = 149;
		IMPORTAR_OFERTAS_INICIO = 150;
		IMPORTAR_OFERTAS_SPLIT_FIN = 151;
		IMPORTAR_OFERTAS_FIN = 152;
		IMPORTAR_OFERTAS_DETALLES_INICIO = 153;
		IMPORTAR_OFERTAS_DETALLES_SPLIT_FIN = 154;
		IMPORTAR_OFERTAS_DETALLES_FIN = 155;
		IMPORTAR_TARIFAS_ARTICULO_INICIO = 160;
		IMPORTAR_TARIFAS_ARTICULO_SPLIT_FIN = 161;
		IMPORTAR_TARIFAS_ARTICULO_FIN = 162;
		IMPORTAR_TARIFAS_ARTICULO_DETALLES_INICIO = 163;
		IMPORTAR_TARIFAS_ARTICULO_DETALLES_SPLIT_FIN = 164;
		IMPORTAR_TARIFAS_ARTICULO_DETALLES_FIN = 165;
		IMPORTAR_DESGLOSES_NO = 170;
		IMPORTAR_ALBARANES_SPLIT_FIN = 171;
		IMPORTAR_FABRICACION_INICIO = 172;
		IMPORTAR_FABRICACION_FIN = 173;
		IMPORTAR_PROCESOS_FABRICACION_INICIO = 174;
		IMPORTAR_PROCESOS_FABRICACION_FIN = 175;
		IMPORTAR_PARTE_FABRICACION_INICIO = 176;
		IMPORTAR_PARTE_FABRICACION_FIN = 177;
		IMPORTAR_VALORES_PROPIEDADES_PARTE_FABRICACION_INICIO = 178;
		IMPORTAR_VALORES_PROPIEDADES_PARTE_FABRICACION_FIN = 179;
		IMPORTAR_FORMULAS_FABRICACION_INICIO = 180;
		IMPORTAR_FORMULAS_FABRICACION_FIN = 181;
		IMPORTAR_ITEMMAQUINA_FAB_FIN = 182;
		IMPORTAR_FICHEROS_DOCUMENTOS_INICIO = 183;
		IMPORTAR_FICHEROS_DOCUMENTOS_FIN = 184;
		IMPORTAR_FICHEROS_DOCUMENTOS_NO_MODIFICADO = 185;
		IMPORTAR_FICHEROS_DOCUMENTOS_TAMANO_EXCEDIDO = 186;
		IMPORTAR_FICHEROS_DOCUMENTOS_ERROR = 187;
		IMPORTAR_FICHEROS_DOCUMENTOS_VACIO = 188;
		IMPORTAR_FICHEROS_ORDENES_REPARACION_INICIO = 189;
		IMPORTAR_FICHEROS_ORDENES_REPARACION_FIN = 190;
		IMPORTAR_FICHEROS_ORDENES_REPARACION_NO_MODIFICADO = 191;
		IMPORTAR_FICHEROS_ORDENES_REPARACION_TAMANO_EXCEDIDO = 192;
		IMPORTAR_FICHEROS_ORDENES_REPARACION_ERROR = 193;
		IMPORTAR_FICHEROS_ORDENES_REPARACION_VACIO = 194;
		IMPORTAR_FICHEROS_ARTICULOS_OK = 195;
		IMPORTAR_FICHEROS_DOCUMENTOS_OK = 196;
		IMPORTAR_FICHEROS_ORDENES_REPARACION_OK = 197;
		IMPORTAR_ORDEN_REPARACION_REP_SPLIT_FIN = 198;
		bDatosExportar = false;
	}
	
	// Builds the screen: inflates the layout, enables the options menu, takes the wake lock, binds
	// the views, wires the header, master-checkbox and expand listeners, fills the tips and resets
	// the selection. Any exception is logged and the view is still returned, possibly with some
	// fields left unbound.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.online_import, container, false);
		setHasOptionsMenu(true);
		
		try {
			// Impedir entrar en modo reposo del dispositivo
			if(!Permisos.checkPermission(getActivity(), Manifest.permission.WAKE_LOCK))
				Toast.makeText(ERPMobile.context, getResources().getString(R.string.no_permiso_almacenamiento), Toast.LENGTH_SHORT).show();
			
			PowerManager mPowerManager = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
			// Releases a lock this instance already holds before replacing the reference, so
			// recreating the view does not leave an earlier lock held with nothing pointing to it.
			if (mWakeLock != null && mWakeLock.isHeld())
				mWakeLock.release();
			// PARTIAL_WAKE_LOCK keeps the CPU on while the screen may turn off; the tag only names
			// the lock.
			mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ERPMobile");
			mWakeLock.acquire();
			
			// Each new view asks for the admin password again before the first filter is opened.
			permisoFiltros = false;
			
			// Conversión de las vistas
			cb_series_almacenes = (CheckBox)view.findViewById(R.id.online_import_cb_series_almacenes);
			cb_articulos = (CheckBox)view.findViewById(R.id.online_import_cb_articulos);
			cb_clientes = (CheckBox)view.findViewById(R.id.online_import_cb_clientes);
			cb_documentos = (CheckBox)view.findViewById(R.id.online_import_cb_docuemntos);
			cb_contratos_acciones = (CheckBox)view.findViewById(R.id.online_import_cb_contratos_acciones);
			cb_cobros = (CheckBox)view.findViewById(R.id.online_import_cb_cobros);
			cb_reparaciones = (CheckBox)view.findViewById(R.id.online_import_cb_reparaciones);
			cb_fabricacion = (CheckBox)view.findViewById(R.id.online_import_cb_fabricacion);
			pb_series_almacenes = (ProgressBar)view.findViewById(R.id.online_import_pb_series_almacenes);
			pb_articulos = (ProgressBar)view.findViewById(R.id.online_import_pb_articulos);
			pb_clientes = (ProgressBar)view.findViewById(R.id.online_import_pb_clientes);
			pb_documentos = (ProgressBar)view.findViewById(R.id.online_import_pb_documentos);
			pb_contratos_acciones = (ProgressBar)view.findViewById(R.id.online_import_pb_contratos_acciones);
			pb_cobros = (ProgressBar)view.findViewById(R.id.online_import_pb_cobros);
			pb_reparaciones = (ProgressBar)view.findViewById(R.id.online_import_pb_reparaciones);
			pb_fabricacion = (ProgressBar)view.findViewById(R.id.online_import_pb_fabricacion);
			ok_series_almacenes = (ImageView)view.findViewById(R.id.online_import_ok_series_almacenes);
			ok_articulos = (ImageView)view.findViewById(R.id.online_import_ok_articulos);
			ok_clientes = (ImageView)view.findViewById(R.id.online_import_ok_clientes);
			ok_documentos = (ImageView)view.findViewById(R.id.online_import_ok_documentos);
			ok_contratos_acciones = (ImageView)view.findViewById(R.id.online_import_ok_contratos_acciones);
			ok_cobros = (ImageView)view.findViewById(R.id.online_import_ok_cobros);
			ok_reparaciones = (ImageView)view.findViewById(R.id.online_import_ok_reparaciones);
			ok_fabricacion = (ImageView)view.findViewById(R.id.online_import_ok_fabricacion);
			tv_series_almacenes_tip = (TextView)view.findViewById(R.id.online_import_tv_series_almacenes_tip);
			tv_articulos_tip = (TextView)view.findViewById(R.id.online_import_tv_articulos_tip);
			tv_clientes_tip = (TextView)view.findViewById(R.id.online_import_tv_clientes_tip);
			tv_documentos_tip = (TextView)view.findViewById(R.id.online_import_tv_documentos_tip);
			tv_contratos_acciones_tip = (TextView)view.findViewById(R.id.online_import_tv_contratos_acciones_tip);
			tv_cobros_tip = (TextView)view.findViewById(R.id.online_import_tv_cobros_tip);
			tv_reparaciones_tip = (TextView)view.findViewById(R.id.online_import_tv_reparaciones_tip);
			tv_fabricacion_tip = (TextView)view.findViewById(R.id.online_import_tv_fabricacion_tip);
			layout_cargando = (LinearLayout)view.findViewById(R.id.online_import_layout_cargando);
			layout_articulos = (LinearLayout)view.findViewById(R.id.online_import_layout_filtro_articulos);
			layout_clientes = (LinearLayout)view.findViewById(R.id.online_import_layout_filtro_clientes);
			layout_series_almacenes = (LinearLayout)view.findViewById(R.id.online_import_layout_filtro_series_almacenes);
			layout_documentos = (LinearLayout)view.findViewById(R.id.online_import_layout_filtro_documentos);
			layout_contratos_acciones = (LinearLayout)view.findViewById(R.id.online_import_layout_filtro_contratos_acciones);
			layout_cobros = (LinearLayout)view.findViewById(R.id.online_import_layout_filtro_cobros);
			layout_reparaciones = (LinearLayout)view.findViewById(R.id.online_import_layout_filtro_reparaciones);
			layout_fabricacion = (LinearLayout)view.findViewById(R.id.online_import_layout_filtro_fabricacion);
			layout_log = (LinearLayout)view.findViewById(R.id.online_import_log);
			
			// Asignar los eventos a los layout superiores
			layout_articulos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					comprobarPermisosFiltro(68);
				}
			});
			
			layout_clientes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					comprobarPermisosFiltro(69);
				}
			});
			
			layout_series_almacenes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					comprobarPermisosFiltro(66);
				}
			});
			
			layout_documentos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					comprobarPermisosFiltro(70);
				}
			});
			
			layout_contratos_acciones.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					comprobarPermisosFiltro(71);
				}
			});
			
			layout_cobros.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					comprobarPermisosFiltro(72);
				}
			});
			
			layout_reparaciones.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					comprobarPermisosFiltro(67);
				}
			});
			
			layout_fabricacion.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					comprobarPermisosFiltro(122);
				}
			});
			
			// Al hacer clic en el CheckBox
			cb_importar_todos = (CheckBox)view.findViewById(R.id.online_import_cb_all);
			// A click listener rather than a checked-change listener: only a user tap on the
			// master box copies its state to the section boxes, and ticking sections by hand never
			// changes the master box.
			cb_importar_todos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(cb_importar_todos.isChecked()) {
						cb_series_almacenes.setChecked(true);
						cb_reparaciones.setChecked(true);
						cb_articulos.setChecked(true);
						cb_clientes.setChecked(true);
						cb_documentos.setChecked(true);
						cb_contratos_acciones.setChecked(true);
						cb_cobros.setChecked(true);
						cb_fabricacion.setChecked(true);
					} else {
						cb_series_almacenes.setChecked(false);
						cb_reparaciones.setChecked(false);
						cb_articulos.setChecked(false);
						cb_clientes.setChecked(false);
						cb_documentos.setChecked(false);
						cb_contratos_acciones.setChecked(false);
						cb_cobros.setChecked(false);
						cb_fabricacion.setChecked(false);
					}
				}
			});
			
			// Instanciar la notificación y asociarle la actividad
			Notificacion = TNotification.getInstance(1);
			// Links the notification to the hosting activity before any task callback updates it.
			Notificacion.setActivity(getActivity());
			
			// Cargar todos los tips
			cargarTips();
			
			// Vistas generales
			iv_expan_series_almacenes = (ImageView)view.findViewById(R.id.online_import_iv_expan_series_almacenes); 
			// Toggles on the tip's current visibility: GONE expands it, anything else collapses
			// it. The other seven expand listeners below follow the same rule for their own
			// section.
			View.OnClickListener expanSeriesAlmacenes = new View.OnClickListener() {
				public void onClick(View v) {
					if(tv_series_almacenes_tip.getVisibility() == View.GONE)
						mostrarSeriesAlmacenes();
					else
						ocultarSeriesAlmacenes();
				}
			};
			
			iv_expan_series_almacenes.setOnClickListener(expanSeriesAlmacenes);
			
			iv_expan_clientes = (ImageView)view.findViewById(R.id.online_import_iv_expan_clientes); 
			View.OnClickListener expanClientes = new View.OnClickListener() {
				public void onClick(View v) {
					if(tv_clientes_tip.getVisibility() == View.GONE)
						mostrarClientes();
					else
						ocultarClientes();
				}
			};
			
			iv_expan_clientes.setOnClickListener(expanClientes);
			
			iv_expan_articulos = (ImageView)view.findViewById(R.id.online_import_iv_expan_articulos); 
			View.OnClickListener expanArticulos = new View.OnClickListener() {
				public void onClick(View v) {
					if(tv_articulos_tip.getVisibility() == View.GONE)
						mostrarArticulos();
					else
						ocultarArticulos();
				}
			};
			
			iv_expan_articulos.setOnClickListener(expanArticulos);
			
			iv_expan_contratos_acciones = (ImageView)view.findViewById(R.id.online_import_iv_expan_contratos_acciones); 
			View.OnClickListener expanContratosAcciones = new View.OnClickListener() {
				public void onClick(View v) {
					if(tv_contratos_acciones_tip.getVisibility() == View.GONE)
						mostrarContratosAcciones();
					else
						ocultarContratosAcciones();
				}
			};
			
			iv_expan_contratos_acciones.setOnClickListener(expanContratosAcciones);
			
			iv_expan_documentos = (ImageView)view.findViewById(R.id.online_import_iv_expan_documentos); 
			View.OnClickListener expanDocumentos = new View.OnClickListener() {
				public void onClick(View v) {
					if(tv_documentos_tip.getVisibility() == View.GONE)
						mostrarDocumentos();
					else
						ocultarDocumentos();
				}
			};
			
			iv_expan_documentos.setOnClickListener(expanDocumentos);
			
			iv_expan_cobros = (ImageView)view.findViewById(R.id.online_import_iv_expan_cobros); 
			View.OnClickListener expanCobros = new View.OnClickListener() {
				public void onClick(View v) {
					if(tv_cobros_tip.getVisibility() == View.GONE)
						mostrarCobros();
					else
						ocultarCobros();
				}
			};
			
			iv_expan_cobros.setOnClickListener(expanCobros);
			
			iv_expan_reparaciones = (ImageView)view.findViewById(R.id.online_import_iv_expan_reparaciones); 
			View.OnClickListener expanReparaciones = new View.OnClickListener() {
				public void onClick(View v) {
					if(tv_reparaciones_tip.getVisibility() == View.GONE)
						mostrarReparaciones();
					else
						ocultarReparaciones();
				}
			};
			
			iv_expan_reparaciones.setOnClickListener(expanReparaciones);
			
			iv_expan_fabricacion = (ImageView)view.findViewById(R.id.online_import_iv_expan_fabricacion); 
			View.OnClickListener expanFabricacion = new View.OnClickListener() {
				public void onClick(View v) {
					if(tv_fabricacion_tip.getVisibility() == View.GONE)
						mostrarFabricacion();
					else
						ocultarFabricacion();
				}
			};
			
			iv_expan_fabricacion.setOnClickListener(expanFabricacion);
			
			// Leaves every section unticked, clickable and collapsed.
			init();
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en OnlineImportFragment:onCreate", e);
		}
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A running import keeps the lock until it finishes or is cancelled.
		if (mWakeLock != null && mWakeLock.isHeld() && !importando)
			mWakeLock.release();
	}
	
	// Menu items are disabled while importando is set; onPreExecute, onPostExecute and onCancelled
	// call invalidateOptionsMenu so the menu is rebuilt with the current state.
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
	{
		try
		{
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.online_import, menu);

			MenuItem item_importar = menu.findItem(R.id.item_menu_online_import);
			item_importar.setEnabled(!importando);
			
			MenuItem item_refrescar = menu.findItem(R.id.item_menu_online_refresh);
			item_refrescar.setEnabled(!importando);
		}
		catch (Exception ex)
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:onCreateOptionsMenu", ex);
		}
	}
	
	// Import runs importar, which may still stop at a pending-export dialog; refresh runs init,
	// which clears the selection and collapses the tips without reloading them from preferences.
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		try
		{
			// Manejar las opciones del menú
			switch(item.getItemId())
			{
				case R.id.item_menu_online_import:
					importar();
					return true;
				case R.id.item_menu_online_refresh:
					init();
					return true;
				default:
					return super.onOptionsItemSelected(item);
			}
		}
		catch (Exception ex)
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:onOptionsItemSelected", ex);
		}
		
		// Reached only after an exception was logged above.
		return super.onOptionsItemSelected(item);
	}
	
	// Cancels the task only when the activity itself is finishing, not when the screen is merely
	// hidden. cancel(true) interrupts the worker thread, and AsyncTask then calls onCancelled
	// instead of onPostExecute.
	@Override
	public void onStop() {
		super.onStop();
		
		try
		{
			// Si la actividad se está cerrando y la importación no ha terminado, cancelar el thread en ejecución
			if(getActivity().isFinishing())
			{
				if(cargandoThread != null && cargandoThread.getStatus() == AsyncTask.Status.RUNNING)
				{
					cargandoThread.cancel(true);
					
					// Turns the notification into a dismissable 'cancelled' notice with the static
					// icon and no progress bar.
					Notificacion.setBigTitulo(getString(R.string.notificacion_titulo));
					Notificacion.setBigTextoLinea1(getString(R.string.importacion_cancelada));
					Notificacion.setBigTextoLinea2(getString(R.string.notificacion_acceder));
					Notificacion.setTicker(getString(R.string.importacion_cancelada));
					Notificacion.setAutoCancel(true);
					Notificacion.setProgressIndeterminate(false);
					Notificacion.setSmallIcon(R.drawable.ic_stat_erpmobile_1);
					Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
					Notificacion.updateNotification();
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:onStop", ex);
		}
	}	
	
	/**
	 * Comprobar los permisos para ejecutar el filtro indicado
	 * @param iRequest El filtro de importación
	 */
	private void comprobarPermisosFiltro(int iRequest)
	{		
		try
		{
			// After one successful check the prompt is skipped for the rest of this view's life.
			if(!permisoFiltros)
			{
				// When the admin-password preference is on, a password dialog is shown with
				// iRequest as its request code; the answer arrives in onFinishFragmentDialog,
				// which opens this same filter if the password is valid.
				boolean pass = ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_config_importacion_admin), false);
				
				if(pass)
				{
					String sTitulo = getResources().getString(R.string.importacion_datos);
					String sTexto = getResources().getString(R.string.pass_mobile_titulo);
					
					EditTextDialog dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, "");
					dialogFragment.isPassword(true);
					dialogFragment.setTargetFragment(this, 0);
					dialogFragment.show(getFragmentManager(), "Aviso dialogo");
				}
				else
				{
					// No password configured: the filter opens at once and later taps skip the
					// preference check.
					mostrarFiltro(iRequest);
					
					permisoFiltros = true;
				}
			}
			else
			{
				mostrarFiltro(iRequest);
			}
		}
		catch (Exception ex)
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:comprobarPermisosFiltro", ex);
		}
	}
	
	/**
	 * Mostrar el filtro especificado.
	 * @param iRequest La constante con el filtro a mostrar.
	 */
	private void mostrarFiltro(int iRequest)
	{
		// Opens the filter dialog for the request code and then expands that section's tip; codes
		// outside the eight listed do nothing. Each case catches and logs its own exception so a
		// failing filter does not affect others.
		switch(iRequest)
		{
			case 69:
				
				try
				{
					mostrarFiltroClientes();
					// The dialog's show() returns at once, so the tip expands while the dialog is
					// open and its text changes only when the dialog's OK calls cargarTips.
					mostrarClientes();
				}
				catch (Exception ex)
				{
					Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFiltro", ex);
				}
				
				break;
				
			case 66:
				
				try
				{
					mostrarFiltroSeriesAlmacenes();
					mostrarSeriesAlmacenes();
				}
				catch (Exception ex)
				{
					Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFiltro", ex);
				}
				
				break;
				
			case 68:
				
				try
				{
					mostrarFiltroArticulos();
					mostrarArticulos();
				}
				catch (Exception ex)
				{
					Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFiltro", ex);
				}
				
				break;
				
			case 71:
				
				try
				{
					mostrarFiltroContratosAcciones();
					mostrarContratosAcciones();
				}
				catch (Exception ex)
				{
					Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFiltro", ex);
				}
				
				break;
				
			case 70:
				
				try
				{
					mostrarFiltroDocumentos();
					mostrarDocumentos();
				}
				catch (Exception ex)
				{
					Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFiltro", ex);
				}
				
				break;
				
			case 72:
				
				try
				{
					mostrarFiltroCobros();
					mostrarCobros();
				}
				catch (Exception ex)
				{
					Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFiltro", ex);
				}
				
				break;
				
			case 67:
				
				try
				{
					mostrarFiltroReparaciones();
					mostrarReparaciones();
				}
				catch (Exception ex)
				{
					Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFiltro", ex);
				}
				
				break;
				
			case 122:
				
				try
				{
					mostrarFiltroFabricacion();
					mostrarFabricacion();
				}
				catch (Exception ex)
				{
					Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFiltro", ex);
				}
				
				break;
		}
	}

	//----------------------------------------------------------------
	//LOGICA     LOGICA     LOGICA     LOGICA     LOGICA     LOGICA
	//----------------------------------------------------------------

	private void importar() {
		// Starts an import unless local data that would be replaced is still waiting to be
		// exported. It reads every pending-export state in one read session and then tests the
		// rules in a fixed order, and only the first matching rule shows a dialog. Rules with
		// request code 14 untick the section and the import does not start; rules with 73, 112 or
		// 123 target this fragment, so accepting starts the import from onFinishFragmentDialog.
		try{		
			// These preferences decide whether pending possible clients or pending repair objects
			// block a client import; when that part is switched off the pending rows are not
			// considered.
			boolean importarPosiblesClientes = ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_POSIBLES_CLIENTES", true);
			boolean importarObjetosReparacion = ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_OBJETOS_REPARACION", true);

			continuar = true;

			//Consultar si Hay algo para exportar
			ERPMobile.openDBRead();
			DSDocumento dsDocumento = new DSDocumento();
			boolean hayDocsPorExportar = dsDocumento.hayDocumentosPorExportar();
			DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
			boolean hayMovsPorExportar = dsMovimientoCartera.hayMovimientosPorExportar();		
			DSCliente dsCliente = new DSCliente();			
			boolean hayClientesPorExportar = dsCliente.hayClientesPorExportar();
			DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
			boolean hayPosiblesClientesPorExportar = dsPosibleCliente.hayPosiblesClientesPorExportar();						
			DSObjetoReparacion dsObjetoReparacion = new DSObjetoReparacion();			
			boolean hayObjetosReparacionPorExportar = dsObjetoReparacion.hayObjetosReparacionPorExportar();
			DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();			
			boolean hayOrdenesModificadasPorExportar = dsOrdenReparacion.hayOrdenesModificadasPorExportar();
			DSParteFabricacion dsParteFabricacion = new DSParteFabricacion();			
			boolean hayPartesFabricacionPorExportar = dsParteFabricacion.hayPartesFabricacionModificadosPorExportar();
			ERPMobile.closeDB();

			// Documents ticked while documents are pending: the documents box is unticked and a
			// plain warning is shown; pressing import again then runs the remaining ticked
			// sections.
			if ((hayDocsPorExportar) && (cb_documentos.isChecked())) {
				cb_documentos.setChecked(false);
				continuar = false;
				int Request = 14;
				String sTitulo = getResources().getString(R.string.importar_docs);
				String sTexto = getResources().getString(R.string.hay_docs_por_exportar);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);	
				dialogFragment.show(getFragmentManager(), "Aviso dialogo");
			}	
			else if ((hayMovsPorExportar || hayClientesPorExportar)	&& (cb_clientes.isChecked())) {
				cb_clientes.setChecked(false);
				continuar = false;			
				int Request = 14;
				String sTitulo = getResources().getString(R.string.importar_clis);
				String sTexto = getResources().getString(R.string.hay_clis_por_exportar);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);	
				dialogFragment.show(getFragmentManager(), "Aviso dialogo");
			} 	
			else if ((hayMovsPorExportar || hayClientesPorExportar)	&& ((cb_cobros.isChecked()) || (cb_documentos.isChecked()))) {
				cb_cobros.setChecked(false);
				cb_documentos.setChecked(false);
				continuar = false;
				int Request = 14;
				String sTitulo = getResources().getString(R.string.importar_cobros);
				String sTexto = getResources().getString(R.string.hay_datos_por_exportar_cobros);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);	
				dialogFragment.show(getFragmentManager(), "Aviso dialogo");
			} 
			else if((hayDocsPorExportar) && (cb_articulos.isChecked())){
				//Comprobar si están usando Stock por almacen
				ERPMobile.openDBRead();
				DSAlmacen dsAlmacenStock = new DSAlmacen();
				TAlmacen Almacen = dsAlmacenStock.getAlmacenStockable();
				ERPMobile.closeDB();

				if(Almacen != null){
					continuar = false;
					int Request = 73;
					String sTitulo = getResources().getString(R.string.importar_docs);
					String sTexto = getResources().getString(R.string.hay_docs_por_exportar_stock);
					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);	
					dialogFragment.setTargetFragment(this, 0);
					dialogFragment.setNegBt(true);
					dialogFragment.show(getFragmentManager(), "Aviso dialogo");
				}
			}
			else if ((hayPosiblesClientesPorExportar) && (cb_clientes.isChecked()) && (importarPosiblesClientes)){//Hay Posibles clientes por exportar.
				cb_clientes.setChecked(false);
				continuar = false;
				int Request = 14;
				String sTitulo = getResources().getString(R.string.importar_clis);
				String sTexto = getResources().getString(R.string.hay_pos_clis_por_exportar);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);	
				dialogFragment.show(getFragmentManager(), "Aviso dialogo");
			}
			else if ((hayObjetosReparacionPorExportar) && (cb_clientes.isChecked()) && (importarObjetosReparacion)){//Hay objetos de reparacion por exportar.
				cb_clientes.setChecked(false);
				continuar = false;
				int Request = 14;
				String sTitulo = getResources().getString(R.string.importar_clis);
				String sTexto = getResources().getString(R.string.hay_objetos_por_exportar);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);	
				dialogFragment.show(getFragmentManager(), "Aviso dialogo");
			}
			else if ((hayOrdenesModificadasPorExportar) && (cb_reparaciones.isChecked())){
				continuar = false;
				int Request = 112;
				String sTitulo = getResources().getString(R.string.importar_ordenes);
				String sTexto = getResources().getString(R.string.hay_ordenes_modificadas_por_exportar);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
				dialogFragment.setTargetFragment(this, 0);		
				dialogFragment.show(getFragmentManager(), "Aviso dialogo");
			}
			else if ((hayPartesFabricacionPorExportar) && (cb_fabricacion.isChecked())){
				continuar = false;
				int Request = 123;
				String sTitulo = getResources().getString(R.string.importar_partes_fabricacion);
				String sTexto = getResources().getString(R.string.hay_partes_fabricacion_modificadas_por_exportar);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);	
				dialogFragment.setTargetFragment(this, 0);
				dialogFragment.show(getFragmentManager(), "Aviso dialogo");
			}
			// Reached only when no rule matched. The overlay appears and a new task starts;
			// AsyncTask runs onPreExecute on this thread before execute returns, so the selection
			// is read immediately.
			if (continuar) {
				//Mostrar ventana sin permitir ninguna acción.
				layout_cargando.setVisibility(View.VISIBLE);
				cargandoThread = new CargarDesdeERP();
				cargandoThread.execute(); //Ejecutamos el Asynctask de carga desde el ERP
			}
		}
		catch (Exception e) {
			Log.e("ERPMobile", "Error en OnlineImportFragment:importar", e);
		}
	}	

	// Receives the results of the dialogs this fragment targets: the password dialog of each
	// filter (request codes 66 to 72 and 122) and the pending-export confirmations (73, 112 and
	// 123).
	@Override
	public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
		try{			
			//Códigos de petición de contraseña para acceder a los filtros
			if ((RequestCode == 66) || (RequestCode == 67) || (RequestCode == 68)
					|| (RequestCode == 69) || (RequestCode == 70) || (RequestCode == 71)
					|| (RequestCode == 72) || (RequestCode == 122)) {
				// The entered password comes back under KEY_DATO; it is checked only when the
				// dialog was accepted.
				String sPass = data.getStringExtra("KEY_DATO");		
				if (ResultCode == Activity.RESULT_OK) {
					ERPMobile.openDBRead();
					DSVendedor dsVendedor = new DSVendedor();
					// A valid admin password opens the requested filter and unlocks the others; a
					// wrong one shows an error dialog and keeps the filters locked. The read
					// session is closed in both cases.
					if (dsVendedor.loginAdminSQLite(sPass)) {//Vemos si el pass es correcto
						mostrarFiltro(RequestCode);
						permisoFiltros = true;
					} else {
						int Request = 14;
						String sTitulo = getResources().getString(R.string.importacion_datos);
						String sTexto = getResources().getString(R.string.error_contrasena_no_filtros);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);	
						dialogFragment.show(getFragmentManager(), "Aviso dialogo");
						permisoFiltros = false;
					}
					ERPMobile.closeDB();
				}	
			} else 
				if ((RequestCode == 73)
						|| (RequestCode == 112) || (RequestCode == 123)) {
				//Se acepta continuar con la importación aunque haya datos por exportar.
				if(ResultCode == Activity.RESULT_OK){
					layout_cargando.setVisibility(View.VISIBLE);
					cargandoThread = new CargarDesdeERP();
					cargandoThread.execute(); //Ejecutamos el Asynctask de carga desde el ERP
				}	
			}
		}
		catch(Exception e){
			Log.e("ERPMobile", "Error en OnlineImportFragment:onFinishFragmentDialog", e);	
		}
	}	

	// Restores the idle state of all eight sections: clickable, unticked and visible checkboxes,
	// hidden progress bars and result icons, clickable headers and collapsed tips.
	private void init(){
		cb_series_almacenes.setClickable(true);
		cb_clientes.setClickable(true);
		cb_articulos.setClickable(true);
		cb_documentos.setClickable(true);
		cb_contratos_acciones.setClickable(true);
		cb_cobros.setClickable(true);
		cb_reparaciones.setClickable(true);
		cb_fabricacion.setClickable(true);

		cb_series_almacenes.setChecked(false);
		cb_clientes.setChecked(false);
		cb_articulos.setChecked(false);
		cb_documentos.setChecked(false);
		cb_contratos_acciones.setChecked(false);
		cb_cobros.setChecked(false);
		cb_reparaciones.setChecked(false);
		cb_fabricacion.setChecked(false);

		cb_series_almacenes.setVisibility(View.VISIBLE);
		cb_clientes.setVisibility(View.VISIBLE);
		cb_articulos.setVisibility(View.VISIBLE);
		cb_documentos.setVisibility(View.VISIBLE);
		cb_contratos_acciones.setVisibility(View.VISIBLE);
		cb_cobros.setVisibility(View.VISIBLE);
		cb_reparaciones.setVisibility(View.VISIBLE);
		cb_fabricacion.setVisibility(View.VISIBLE);

		pb_series_almacenes.setVisibility(View.GONE);
		pb_clientes.setVisibility(View.GONE);
		pb_articulos.setVisibility(View.GONE);
		pb_documentos.setVisibility(View.GONE);
		pb_contratos_acciones.setVisibility(View.GONE);
		pb_cobros.setVisibility(View.GONE);
		pb_reparaciones.setVisibility(View.GONE);
		pb_fabricacion.setVisibility(View.GONE);

		ok_series_almacenes.setVisibility(View.GONE);
		ok_clientes.setVisibility(View.GONE);
		ok_articulos.setVisibility(View.GONE);
		ok_documentos.setVisibility(View.GONE);
		ok_contratos_acciones.setVisibility(View.GONE);
		ok_cobros.setVisibility(View.GONE);
		ok_reparaciones.setVisibility(View.GONE);
		ok_fabricacion.setVisibility(View.GONE);

		layout_series_almacenes.setClickable(true);
		layout_clientes.setClickable(true);
		layout_articulos.setClickable(true);
		layout_documentos.setClickable(true);
		layout_contratos_acciones.setClickable(true);
		layout_cobros.setClickable(true);
		layout_reparaciones.setClickable(true);
		layout_fabricacion.setClickable(true);

		ocultarSeriesAlmacenes();
		ocultarArticulos();
		ocultarClientes();
		ocultarDocumentos();
		ocultarContratosAcciones();
		ocultarCobros();
		ocultarReparaciones();
		ocultarFabricacion();
	}

	// Locks every section control, including the master checkbox, and collapses the tips, so the
	// selection cannot change after onPreExecute has read it.
	private void initImport() {
		layout_series_almacenes.setClickable(false);
		cb_series_almacenes.setClickable(false);
		layout_clientes.setClickable(false);
		cb_clientes.setClickable(false);
		layout_articulos.setClickable(false);
		cb_articulos.setClickable(false);
		layout_documentos.setClickable(false);
		cb_documentos.setClickable(false);
		layout_contratos_acciones.setClickable(false);
		cb_contratos_acciones.setClickable(false);
		layout_cobros.setClickable(false);
		cb_cobros.setClickable(false);
		layout_reparaciones.setClickable(false);
		cb_reparaciones.setClickable(false);
		layout_fabricacion.setClickable(false);
		cb_fabricacion.setClickable(false);
		cb_importar_todos.setClickable(false);	

		ocultarSeriesAlmacenes();
		ocultarArticulos();
		ocultarClientes();
		ocultarDocumentos();
		ocultarContratosAcciones();
		ocultarCobros();
		ocultarReparaciones();
		ocultarFabricacion();
	}

	private void log(String texto) {
		log(texto, LEVEL_INFORMATION);
	}

	// Reads every filter preference, builds one summary text per section and computes the
	// start-date calendars (fechaDesgloses, fechaContratosAcciones, fechaDocumentos,
	// fechaOrdenesReparacion, fechaPartesFabricacion) used by the import and the date dialogs. It
	// runs at view creation and again after each filter dialog is accepted, so the dates always
	// follow the saved filters.
	private void cargarTips() {
		// Breve espera antes de leer las preferencias
		try {
			Thread.sleep(250);
		} catch (Exception e) {
		}

		/************ SERIES Y ALMACENES ************************/
		String ser_import = "";
		String alm_import = "";
		String ul_ser = "";
		String ul_alm = "";
		String sSeriesInactivas;
		ul_ser = ERPMobile.bdPrefs.getString("ult_ser_import", "");
		if (ul_ser.equals("")) {
			ser_import = "Todas";
		} else {
			ser_import = ul_ser;
		}
		
		sSeriesInactivas = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_SERIES_INACTIVAS", false)) ? "Si" : "No";
		
		ul_alm = ERPMobile.bdPrefs.getString("ult_alm_import", "");
		if (ul_alm.equals("")) {
			alm_import = "Todos";
		} else {
			alm_import = ul_alm;
		}

		/************ ARTICULOS ************************/
		String art_ini = "";
		String art_fin = "";
		String art_fam = "";
		String art_desg = "-";
		String bArticulosImagenes = "";
		String bArticulosFicheros = "";
		String bArticulosEliminar = "";

		// The defaults (a single space and R.string.zzzzzzzz) apply only while the keys were never
		// saved; importarArticulos uses the same defaults for its code range.
		art_ini = ERPMobile.bdPrefs.getString("ult_art_ini_import", " ");
		art_fin = ERPMobile.bdPrefs.getString("ult_art_fin_import",
				getResources().getString(R.string.zzzzzzzz));
		art_fam = ERPMobile.bdPrefs.getString("ult_fam_import", "");
		if (art_fam.equals(""))
			art_fam = "Todas";
		bArticulosImagenes = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_IMAGENES_ARTICULOS", true)) ? "Si" : "No";
		bArticulosFicheros = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_DOCUMENTOS_ARTICULOS", true)) ? "Si" : "No";
		bArticulosEliminar = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_ELIMINAR_ARTICULOS", true)) ? "Si" : "No";
		art_desg = ERPMobile.bdPrefs.getString("PREF_IMPORT_DESGLOSES_TIPO",
				getResources().getString(R.string.desg_solo_positivos));
		fechaDesgloses = Calendar.getInstance();
		// Only the desg_desde_fecha type moves fechaDesgloses back. For example quantity '3' with
		// unit semana_s gives now minus three weeks, and the tip shows the type followed by ' 3 '
		// and the unit. A unit matching none of the four leaves the current time, and a
		// non-numeric quantity makes Integer.valueOf throw out of this method.
		if (art_desg
				.equals(getResources().getString(R.string.desg_desde_fecha))) {
			String art_desg_cantidad = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_DESGLOSES_PERIODO_CANTIDAD", "1");
			String art_desg_unidad = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_DESGLOSES_PERIODO_UNIDAD",
					getResources().getString(R.string.semana_s));
			art_desg += " " + art_desg_cantidad + " " + art_desg_unidad;
			if (art_desg_unidad
					.equals(getResources().getString(R.string.dia_s)))
				fechaDesgloses.add(Calendar.DATE, Integer.valueOf(
						art_desg_cantidad).intValue() * -1);
			else if (art_desg_unidad.equals(getResources().getString(
					R.string.semana_s)))
				fechaDesgloses.add(Calendar.WEEK_OF_YEAR, Integer.valueOf(
						art_desg_cantidad).intValue() * -1);
			else if (art_desg_unidad.equals(getResources().getString(
					R.string.mes_es)))
				fechaDesgloses.add(Calendar.MONTH, Integer.valueOf(
						art_desg_cantidad).intValue() * -1);
			else if (art_desg_unidad.equals(getResources().getString(
					R.string.ano_s)))
				fechaDesgloses.add(Calendar.YEAR,
						Integer.valueOf(art_desg_cantidad).intValue() * -1);
		}

		/************ CLIENTES ************************/
		String cli_ini = "";
		String cli_fin = "";
		String cli_vend = "";
		String cli_ruta = "";
		String cli_cont = "";
		String cli_acc = "";
		String cli_trf = "";
		String pos_cli = "";

		cli_ini = ERPMobile.bdPrefs.getString("ult_cli_ini_import",
				getResources().getString(R.string.CEROS));
		cli_fin = ERPMobile.bdPrefs.getString("ult_cli_fin_import",
				getResources().getString(R.string.NUEVES));
		cli_vend = ERPMobile.bdPrefs.getString("ult_cli_vend_import", "");
		if (cli_vend.equals(""))
			cli_vend = "Todos";
		cli_ruta = ERPMobile.bdPrefs.getString("ult_cli_ruta_import", "");
		if (cli_ruta.equals(""))
			cli_ruta = "Todas";
		cli_trf = (ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_TARIFAS",
				true)) ? "Si" : "No";
		pos_cli = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_POSIBLES_CLIENTES", true)) ? "Si" : "No";
		String obj_rep = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_OBJETOS_REPARACION", true)) ? "Si" : "No";

		// Contracts and actions use either a calendar date or a period back from now; this
		// preference chooses which.
		boolean bContratos_acciones_desdefecha = 
			ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_TIPO_FECHA_CALENDARIO", false);
		String sContratos_acciones_desde = "";
		if (bContratos_acciones_desdefecha) {
			sContratos_acciones_desde = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_CLIENTES_FECHA_DESDE", "");
			// An empty stored date is shown as 'Siempre' and mapped to a fixed earliest date when
			// it is parsed below.
			if (sContratos_acciones_desde.equals(""))
				sContratos_acciones_desde = "Siempre";

			// A date that ERPMobile.dateFormat cannot parse is ignored, so fechaContratosAcciones
			// keeps its previous value, which is null on the first load.
			try {
				Date dContratos_acciones_desde;
				java.text.DateFormat dateFormat = ERPMobile.dateFormat;
				if (sContratos_acciones_desde.equals("Siempre"))
					dContratos_acciones_desde = dateFormat
							.parse("01/01/2013");
				else
					dContratos_acciones_desde = dateFormat
							.parse(sContratos_acciones_desde);
				fechaContratosAcciones = Calendar.getInstance();
				fechaContratosAcciones.setTime(dContratos_acciones_desde);
			} catch (Exception e) {
			}
		} else {
			// Period mode: for example cantidad '2' with periodo mes_es moves the calendar back
			// two calendar months from now, and the tip reads 'Últim@s 2 ' followed by the unit.
			String cantidad = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_CLIENTES_PERIODO_CANTIDAD", "1");
			String periodo = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_CLIENTES_PERIODO_UNIDAD", getResources()
							.getString(R.string.semana_s));
			
			sContratos_acciones_desde = "Últim@s " + cantidad + " " + periodo;
			fechaContratosAcciones = Calendar.getInstance();
			if (periodo.equals(getResources().getString(R.string.dia_s)))
				fechaContratosAcciones.add(Calendar.DATE,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources()
					.getString(R.string.semana_s)))
				fechaContratosAcciones.add(Calendar.WEEK_OF_YEAR,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.mes_es)))
				fechaContratosAcciones.add(Calendar.MONTH,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.ano_s)))
				fechaContratosAcciones.add(Calendar.YEAR,
						Integer.valueOf(cantidad).intValue() * -1);
			// %td, %tm and %tY give the zero-padded day, the zero-padded month and the four-digit
			// year, so the debug log shows the date as dd/mm/yyyy.
			Log.d("ERPMobile", "Se van a importar contratos y acciones desde: "
						+ String.format("%td", fechaContratosAcciones)
						+ "/"
						+ String.format("%tm", fechaContratosAcciones)
						+ "/"
						+ String.format("%tY", fechaContratosAcciones));
			
		}

		cli_cont = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_CLIENTES_CONTRATOS", true)) ? "Si" : "No";
		cli_acc = (ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_ACCIONES",
				true)) ? "Si" : "No";
		
		/************ CONTRATOS Y ACCIONES ************************/
		String cont_acc_cli_ini = "";
		String cont_acc_cli_fin = "";
		String cont_acc_vend = "";
		String cont_acc_cli_ruta = "";
		
		cont_acc_cli_ini = ERPMobile.bdPrefs.getString(
				"PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_INI", getResources()
						.getString(R.string.CEROS));
		cont_acc_cli_fin = ERPMobile.bdPrefs.getString(
				"PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_FIN", getResources()
						.getString(R.string.NUEVES));
		cont_acc_vend = ERPMobile.bdPrefs.getString(
				"PREF_IMPORT_CONTRATOS_ACCIONES_VENDEDORES", "");
		if (cont_acc_vend.equals(""))
			cont_acc_vend = "Todos";
		cont_acc_cli_ruta = ERPMobile.bdPrefs.getString(
				"PREF_IMPORT_CONTRATOS_ACCIONES_RUTAS", "");
		if (cont_acc_cli_ruta.equals(""))
			cont_acc_cli_ruta = "Todas";
		
		/************ DOCUMENTOS ************************/
		String sDocPresupuestos = "";
		String sDocPedidos = "";
		String sDocAlbaranes = "";
		String sDocEliminar = "";
		String sDocFicheros = "";
		String sDocClientesVendedores = "";
		String sDocVendedores = "";

		// Document type and deletion flags. The keys mix 'ult_doc_*' and PREF_IMPORT_* names;
		// mostrarFiltroDocumentos writes the same keys and importarDocumentos reads them.
		sDocPresupuestos = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_DOCUMENTOS_PRESUPUESTOS", true)) ? "Si" : "No";
		sDocPedidos = (ERPMobile.bdPrefs.getBoolean("ult_doc_ped_import", true)) ? "Si"
				: "No";
		sDocAlbaranes = (ERPMobile.bdPrefs.getBoolean("ult_doc_alb_import",
				true)) ? "Si" : "No";
		sDocEliminar = (ERPMobile.bdPrefs.getBoolean("ult_doc_elim_import", true)) ? "Si"
				: "No";
		sDocFicheros = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_DOCUMENTOS_FICHEROS", false)) ? "Si" : "No";
		sDocClientesVendedores = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_DOCUMENTOS_CLIENTES_VENDEDORES", false)) ? "Si"
				: "No";

		// Documents use the same date-or-period choice as contracts and actions, with their own
		// keys and fechaDocumentos as the result.
		boolean docs_desdefecha = ERPMobile.bdPrefs.getBoolean(
				"ult_doc_rbfecha_import", false);
		String doc_desde = "";
		if (docs_desdefecha) {
			doc_desde = ERPMobile.bdPrefs.getString("ult_doc_desde_import", "");
			if (doc_desde.equals(""))
				doc_desde = "Siempre";

			try {
				Date documentos_desde;
				java.text.DateFormat dateFormat = ERPMobile.dateFormat;
				if (doc_desde.equals("Siempre"))
					documentos_desde = dateFormat.parse("01/01/2013");
				else
					documentos_desde = dateFormat.parse(doc_desde);
				fechaDocumentos = Calendar.getInstance();
				fechaDocumentos.setTime(documentos_desde);
			} catch (Exception e) {
			}
		} else {
			String cantidad = ERPMobile.bdPrefs.getString(
					"ult_doc_periodocantidad_import", "1");
			String periodo = ERPMobile.bdPrefs.getString(
					"ult_doc_periodounidad_import", getResources().getString(
							R.string.semana_s));
			
			doc_desde = "Últim@s " + cantidad + " " + periodo;
			fechaDocumentos = Calendar.getInstance();
			if (periodo.equals(getResources().getString(R.string.dia_s)))
				fechaDocumentos.add(Calendar.DATE, Integer.valueOf(cantidad)
						.intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.semana_s)))
				fechaDocumentos.add(Calendar.WEEK_OF_YEAR,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.mes_es)))
				fechaDocumentos.add(Calendar.MONTH, Integer.valueOf(cantidad)
						.intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.ano_s)))
				fechaDocumentos.add(Calendar.YEAR, Integer.valueOf(cantidad)
						.intValue() * -1);

			Log.d("ERPMobile", "Se van a importar documentos desde: "
						+ String.format("%td", fechaDocumentos) + "/"
						+ String.format("%tm", fechaDocumentos) + "/"
						+ String.format("%tY", fechaDocumentos));
			
		}
		sDocVendedores = ERPMobile.bdPrefs.getString("ult_doc_vend_import", "");
		if (sDocVendedores.equals(""))
			sDocVendedores = "Todos";
		
		/************ COBROS ************************/
		String sCobrosClientes = "";
		String sCobrosDocumentosAsociados = "";

		// Collections: whether the client filter applies to the due dates, and whether the
		// documents linked to them are fetched as well.
		sCobrosClientes = (ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_COBROS_CLIENTES", true)) ? "Si"
				: "No";
		sCobrosDocumentosAsociados = (ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_COBROS_DOCUMENTOS_ASOCIADOS",
						true)) ? "Si" : "No";
		
		/************ ORDENES REPARACION ************************/

		String ord_rep_finalizadas = "";
		String ord_rep_eliminar = "";
		String sOrdenesReparacionFicheros = "";
		String sOrdenesResponsables = "";
		boolean bOrdenes_reparacion_desde;
		String sOrdenes_reparacion_desde="";

		// Repair orders: finished ones, deletion, files, responsible sellers (empty means all) and
		// the start date, computed as for the other sections into fechaOrdenesReparacion.
		ord_rep_finalizadas = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_ORDENES_REPARACION_FINALIZADAS", false)) ? "Si"
				: "No";
		ord_rep_eliminar = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_ORDENES_REPARACION_ELIMINAR", false)) ? "Si"
				: "No";
		sOrdenesReparacionFicheros = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_ORDENES_REPARACION_FICHEROS", false)) ? "Si" : "No";
		sOrdenesResponsables = ERPMobile.bdPrefs.getString(
				"PREF_IMPORT_ORDENES_REPARACION_RESPONSABLES", "");
		if (sOrdenesResponsables.equals(""))
			sOrdenesResponsables = "Todos";


		bOrdenes_reparacion_desde = ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_ORDENES_REPARACION_TIPO_FECHA_CALENDARIO",
				false);
			if (bOrdenes_reparacion_desde) {
			sOrdenes_reparacion_desde = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_ORDENES_REPARACION_FECHA_DESDE",
					"");
			if (sOrdenes_reparacion_desde.equals(""))
				sOrdenes_reparacion_desde = "Siempre";

			try {
				Date dOrdenes_reparacion_desde;
				if (sOrdenes_reparacion_desde.equals("Siempre"))
					dOrdenes_reparacion_desde = ERPMobile.dateFormat
							.parse("01/01/2013");
				else
					dOrdenes_reparacion_desde = ERPMobile.dateFormat
							.parse(sOrdenes_reparacion_desde);
				fechaOrdenesReparacion = Calendar.getInstance();
				fechaOrdenesReparacion.setTime(dOrdenes_reparacion_desde);
			} catch (Exception e) {
			}
		} else {
			String cantidad = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_ORDENES_REPARACION_PERIODO_CANTIDAD", "1");
			String periodo = ERPMobile.bdPrefs
					.getString(
							"PREF_IMPORT_ORDENES_REPARACION_PERIODO_UNIDAD",
							getResources().getString(R.string.semana_s));
			sOrdenes_reparacion_desde = "Últim@s " + cantidad + " " + periodo;
			fechaOrdenesReparacion = Calendar.getInstance();
			if (periodo.equals(getResources().getString(R.string.dia_s)))
				fechaOrdenesReparacion.add(Calendar.DATE,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources()
					.getString(R.string.semana_s)))
				fechaOrdenesReparacion.add(Calendar.WEEK_OF_YEAR,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.mes_es)))
				fechaOrdenesReparacion.add(Calendar.MONTH,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.ano_s)))
				fechaOrdenesReparacion.add(Calendar.YEAR,
						Integer.valueOf(cantidad).intValue() * -1);
			Log.d("ERPMobile", "Se van a importar ordenes de reparación desde: "
						+ String.format("%td", fechaOrdenesReparacion)
						+ "/"
						+ String.format("%tm", fechaOrdenesReparacion)
						+ "/"
						+ String.format("%tY", fechaOrdenesReparacion));
			
		}
		
		/************ PARTES DE FABRICACION ************************/

		String fab_validados = "";
		String fab_eliminar = "";
		boolean bFabricacion_desde;
		String sFabricacion_desde = "";

		// Manufacturing reports: validated ones, deletion and the start date, computed into
		// fechaPartesFabricacion.
		fab_validados = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_PARTES_FABRICACION_VALIDADOS", false)) ? "Si"
				: "No";
		fab_eliminar = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_PARTES_FABRICACION_ELIMINAR", false)) ? "Si" : "No";
		bFabricacion_desde = ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_PARTES_FABRICACION_TIPO_FECHA_CALENDARIO", false);
		if (bFabricacion_desde) {
			sFabricacion_desde = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_PARTES_FABRICACION_FECHA_DESDE", "");
			if (sFabricacion_desde.equals(""))
				sFabricacion_desde = "Siempre";

			try {
				Date dFabricacion_desde;
				if (sFabricacion_desde.equals("Siempre"))
					dFabricacion_desde = ERPMobile.dateFormat
							.parse("01/01/2013");
				else
					dFabricacion_desde = ERPMobile.dateFormat
							.parse(sFabricacion_desde);
				fechaPartesFabricacion = Calendar.getInstance();
				fechaPartesFabricacion.setTime(dFabricacion_desde);
			} catch (Exception e) {
			}
		} else {
			String cantidad = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_PARTES_FABRICACION_PERIODO_CANTIDAD", "1");
			String periodo = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_PARTES_FABRICACION_PERIODO_UNIDAD",
					getResources().getString(R.string.semana_s));
			sFabricacion_desde = "Últim@s " + cantidad + " " + periodo;
			fechaPartesFabricacion = Calendar.getInstance();
			if (periodo.equals(getResources().getString(R.string.dia_s)))
				fechaPartesFabricacion.add(Calendar.DATE,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources()
					.getString(R.string.semana_s)))
				fechaPartesFabricacion.add(Calendar.WEEK_OF_YEAR,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.mes_es)))
				fechaPartesFabricacion.add(Calendar.MONTH,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.ano_s)))
				fechaPartesFabricacion.add(Calendar.YEAR,
						Integer.valueOf(cantidad).intValue() * -1);
			Log.d("ERPMobile", "Se van a importar partes de fabricación desde: "
						+ String.format("%td", fechaPartesFabricacion)
						+ "/"
						+ String.format("%tm", fechaPartesFabricacion)
						+ "/"
						+ String.format("%tY", fechaPartesFabricacion));
			
		}

		/************ TIPS ************************/
		tv_series_almacenes_tip.setText("Series: " + ser_import
				+ ";   Importar inactivas: " + sSeriesInactivas
				+ "\nAlmacenes: " + alm_import);

		tv_articulos_tip.setText("Del: '" + art_ini + "' al '" + art_fin
				+ "'\nEliminar: " + bArticulosEliminar + ";\nFamilias: " + art_fam
				+ ";  Imágenes: " + bArticulosImagenes + ";\nFicheros: "
				+ bArticulosFicheros + ";  Eliminar: " + bArticulosEliminar
				+ ";\nDesgloses: " + art_desg);

		tv_clientes_tip.setText("Del: " + cli_ini + " al " + cli_fin
				+ "\nVended.: " + cli_vend + ";   Rutas: " + cli_ruta
				+ ";\nTarifas: " + cli_trf + ";   Pos. Cli.: " + pos_cli
				+ ";\nObjs. Reparación: " + obj_rep + ";");

		tv_documentos_tip.setText("Eliminar: " + sDocEliminar + ";   Vended.: "
				+ sDocVendedores + ";\nPptos: " + sDocPresupuestos
				+ ";   Peds: " + sDocPedidos + ";   Albs y Fras: " + sDocAlbaranes 
				+ ";\nFicheros: "	+ sDocFicheros + ";   Docs cli/vend: "
				+ sDocClientesVendedores + ";\nDesde: " + doc_desde);

		tv_contratos_acciones_tip.setText("Contratos: " + cli_cont + ";   Acciones: "
				+ cli_acc + "\nClientes: " + cont_acc_cli_ini + " al "
				+ cont_acc_cli_fin + "\nVended.: " + cont_acc_vend
				+ ";   Rutas: " + cont_acc_cli_ruta + ";\nDesde: " + sContratos_acciones_desde);

		tv_cobros_tip.setText("Clientes: " + sCobrosClientes
				+ " (Docs asociados: "+ sCobrosDocumentosAsociados+ ");");

		tv_reparaciones_tip.setText("Eliminar: " + ord_rep_eliminar + ";   Finalizadas: "
				+ ord_rep_finalizadas + ";\nFicheros: " + sOrdenesReparacionFicheros 
				+ ";   Vended.: " + sOrdenesResponsables + ";\nDesde: " + sOrdenes_reparacion_desde);

		tv_fabricacion_tip.setText("Eliminar: " + fab_eliminar + ";   Validados: "
				+ fab_validados + ";\nDesde: " + sFabricacion_desde);
	}

	
	// Adds one timestamped entry to the on-screen log. The TextView is created from the context
	// held by ERPMobile.context; if formatting the time fails the entry is added without text but
	// still with its color.
	@SuppressWarnings("deprecation")
	private void log(String texto, int level) {
		TextView textView = new TextView(ERPMobile.context);
		textView.setTextAppearance(ERPMobile.context, R.style.TextAppearance_ERP_Import_TextView_Titulo_tip);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Date date = new Date();
		try{
			textView.setText(ERPMobile.timeFormat.format(date)+" - "+texto);
		}catch (Exception e) {
			
		}
		// Errors are red, warnings orange, and any other level keeps this dark grey default.
		textView.setTextColor(getResources().getColor(R.color.gris_oscuro_mas));
		if(level == LEVEL_ERROR)
			textView.setTextColor(getResources().getColor(R.color.rojo));
		else if(level == LEVEL_WARNING)
			textView.setTextColor(getResources().getColor(R.color.naranja));
		// Newest entry goes right below the first child of the log layout
		layout_log.addView(textView,1,params);
	}
	
	
	// Series-and-warehouses filter. The dialog cannot be cancelled by tapping outside, so it
	// closes only through its buttons; OK writes the three preferences and calls cargarTips, while
	// Cancel discards the edits. The warehouse filter saved here is also read by the article and
	// manufacturing imports.
	private void mostrarFiltroSeriesAlmacenes(){
		AlertDialog.Builder serieFiltroDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		serieFiltroDialog.setIcon(android.R.drawable.ic_dialog_alert);
		serieFiltroDialog.setCancelable(false);
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.online_import_series_almacenes, null);

		final EditText et_series = (EditText)view.findViewById(R.id.online_import_series_et_series);
		et_series.setText(ERPMobile.bdPrefs.getString("ult_ser_import", ""));
		final CheckBox cb_series_inactivas = (CheckBox) view.findViewById(R.id.online_import_series_cb_series_inactivas);
		cb_series_inactivas.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_SERIES_INACTIVAS", false));

		final EditText et_almacenes = (EditText)view.findViewById(R.id.online_import_almacenes_et_almacenes);
		et_almacenes.setText(ERPMobile.bdPrefs.getString("ult_alm_import", ""));
		
		// The fields are final locals captured by the button listener, which reads them only when
		// OK is pressed.
		serieFiltroDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "ult_ser_import", et_series.getText().toString());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_SERIES_INACTIVAS", cb_series_inactivas.isChecked());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "ult_alm_import", et_almacenes.getText().toString());
				cargarTips();
			}
		});
		serieFiltroDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		serieFiltroDialog.setView(view);
		serieFiltroDialog.show();
	}	

	
	// Articles filter: code range, families, image, file and deletion flags, and the breakdown
	// type with its optional period. OK saves every value and refreshes the tips and dates.
	private void mostrarFiltroArticulos(){
		AlertDialog.Builder articulosFiltroDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		articulosFiltroDialog.setCancelable(false);
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.online_import_articulos, null);

		final EditText et_articulo_ini = (EditText)view.findViewById(R.id.online_import_articulos_et_articulo_inicial);
		et_articulo_ini.setText(ERPMobile.bdPrefs.getString("ult_art_ini_import", ""));
		final EditText et_articulo_fin = (EditText)view.findViewById(R.id.online_import_articulos_et_articulo_final);
		et_articulo_fin.setText(ERPMobile.bdPrefs.getString("ult_art_fin_import", ""));
		final EditText et_familia = (EditText)view.findViewById(R.id.online_import_articulos_et_articulo_familias);
		et_familia.setText(ERPMobile.bdPrefs.getString("ult_fam_import", ""));
		final CheckBox cb_art_imagenes = (CheckBox)view.findViewById(R.id.online_import_articulos_cb_imagenes);
		cb_art_imagenes.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_IMAGENES_ARTICULOS", true));
		final CheckBox cb_art_ficheros = (CheckBox)view.findViewById(R.id.online_import_articulos_cb_ficheros);
		cb_art_ficheros.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_DOCUMENTOS_ARTICULOS", false));
		final CheckBox cb_eliminar_articulos = (CheckBox)view.findViewById(R.id.online_import_articulos_cb_eliminar);
		cb_eliminar_articulos.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_ELIMINAR_ARTICULOS", true));
		
		// Kept in fields because showNumberPickerDesgloses, opened by tapping the quantity, reads
		// the unit and writes the quantity back. Both views start disabled and are enabled only
		// for the desg_desde_fecha type.
		tv_desgloses_periodo_cant = (TextView) view.findViewById(R.id.online_import_articulos_tv_desglose_periodo_cant);
		tv_desgloses_periodo_cant.setEnabled(false);
		tv_desgloses_periodo_cant.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_DESGLOSES_PERIODO_CANTIDAD", "1"));
		tv_desgloses_periodo_cant.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				showNumberPickerDesgloses();				
			}
		});
		tv_desgloses_periodo_ud = (TextView) view.findViewById(R.id.online_import_articulos_tv_desglose_periodo_ud);
		tv_desgloses_periodo_ud.setEnabled(false);
		tv_desgloses_periodo_ud.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_DESGLOSES_PERIODO_UNIDAD", getResources().getString(R.string.semana_s)));
		// Each tap steps the unit dia_s, semana_s, mes_es, ano_s and back to dia_s; any other text
		// restarts at semana_s.
		tv_desgloses_periodo_ud.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				if(tv_desgloses_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))){
					tv_desgloses_periodo_ud.setText(getResources().getString(R.string.semana_s));
				}else if(tv_desgloses_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))){
					tv_desgloses_periodo_ud.setText(getResources().getString(R.string.mes_es));
				}else if(tv_desgloses_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))){
					tv_desgloses_periodo_ud.setText(getResources().getString(R.string.ano_s));
				}else if(tv_desgloses_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))){
					tv_desgloses_periodo_ud.setText(getResources().getString(R.string.dia_s));
				}else{
					tv_desgloses_periodo_ud.setText(getResources().getString(R.string.semana_s));
				}				
			}
		});
		
		final TextView tv_desgloses = (TextView) view.findViewById(R.id.online_import_articulos_tv_desgloses);
		tv_desgloses.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_DESGLOSES_TIPO", getResources().getString(R.string.desg_solo_positivos)));		
		tv_desgloses.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				tv_desgloses_periodo_cant.setEnabled(false);
				tv_desgloses_periodo_ud.setEnabled(false);
				
				if(tv_desgloses.getText().toString().equals(getResources().getString(R.string.desg_ninguno))){
					tv_desgloses.setText(getResources().getString(R.string.desg_solo_positivos));
				}else if(tv_desgloses.getText().toString().equals(getResources().getString(R.string.desg_solo_positivos))){
					tv_desgloses.setText(getResources().getString(R.string.desg_desde_fecha));
					tv_desgloses_periodo_cant.setEnabled(true);
					tv_desgloses_periodo_ud.setEnabled(true);					
				}else if(tv_desgloses.getText().toString().equals(getResources().getString(R.string.desg_desde_fecha))){
					tv_desgloses.setText(getResources().getString(R.string.desg_todos));
				}else if(tv_desgloses.getText().toString().equals(getResources().getString(R.string.desg_todos))){
					tv_desgloses.setText(getResources().getString(R.string.desg_ninguno));
				}else{
					tv_desgloses.setText(getResources().getString(R.string.desg_solo_positivos));
				}				
			}
		});
		
		// Matches the initial enabled state of the period views to the stored type, since the tap
		// listener adjusts them only when the type changes.
		if(tv_desgloses.getText().toString().equals(getResources().getString(R.string.desg_desde_fecha))){
			tv_desgloses_periodo_cant.setEnabled(true);
			tv_desgloses_periodo_ud.setEnabled(true);
		}
				
		articulosFiltroDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_art_ini_import",et_articulo_ini.getText().toString());
				// An empty end code is stored as R.string.zzzzzzzz so the saved range stays
				// open-ended; an empty start code is stored as it is.
				if(et_articulo_fin.getText().toString().equals(""))
					ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_art_fin_import",getResources().getString(R.string.zzzzzzzz));
				else
					ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_art_fin_import",et_articulo_fin.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_fam_import",et_familia.getText().toString());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_IMAGENES_ARTICULOS", cb_art_imagenes.isChecked());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_DOCUMENTOS_ARTICULOS", cb_art_ficheros.isChecked());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_ELIMINAR_ARTICULOS", cb_eliminar_articulos.isChecked());				
				// The period values are saved whatever the type; cargarTips uses them only for
				// desg_desde_fecha.
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_DESGLOSES_TIPO", tv_desgloses.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_DESGLOSES_PERIODO_CANTIDAD", tv_desgloses_periodo_cant.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_DESGLOSES_PERIODO_UNIDAD", tv_desgloses_periodo_ud.getText().toString());
				cargarTips();
			}
		});
		articulosFiltroDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		articulosFiltroDialog.setView(view);
		articulosFiltroDialog.show();
	}	
	
	
	// Clients filter: a numeric range of at most eight digits per end, routes, sellers, and the
	// tariff, possible-client and repair-object flags.
	private void mostrarFiltroClientes(){
		AlertDialog.Builder clientesFiltroDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		clientesFiltroDialog.setCancelable(false);
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.online_import_clientes, null);

		final EditText et_cliente_ini = (EditText)view.findViewById(R.id.online_import_clientes_et_cliente_inicial);
		et_cliente_ini.setText(ERPMobile.bdPrefs.getString("ult_cli_ini_import", getResources().getString(R.string.CEROS)));
		et_cliente_ini.setMaxLines(1);
		et_cliente_ini.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		et_cliente_ini.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		final EditText et_cliente_fin = (EditText)view.findViewById(R.id.online_import_clientes_et_cliente_final);
		et_cliente_fin.setText(ERPMobile.bdPrefs.getString("ult_cli_fin_import", getResources().getString(R.string.NUEVES)));
		et_cliente_fin.setMaxLines(1);
		et_cliente_fin.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		et_cliente_fin.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		final EditText et_rutas = (EditText)view.findViewById(R.id.online_import_clientes_et_cliente_rutas);
		et_rutas.setText(ERPMobile.bdPrefs.getString("ult_cli_ruta_import", ""));
		final EditText et_vendedores = (EditText)view.findViewById(R.id.online_import_clientes_et_cliente_vendedores);
		et_vendedores.setText(ERPMobile.bdPrefs.getString("ult_cli_vend_import", ""));
		final CheckBox cb_tarifas = (CheckBox) view.findViewById(R.id.online_import_clientes_cb_tarifas);
		cb_tarifas.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_TARIFAS", true));
		
		final CheckBox cb_pos_clientes = (CheckBox) view.findViewById(R.id.online_import_clientes_cb_posibles);
		cb_pos_clientes.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_POSIBLES_CLIENTES", true));
		
		final CheckBox cb_objeros_reparacion_clientes = (CheckBox) view.findViewById(R.id.online_import_clientes_cb_objetos_reparacion);
		cb_objeros_reparacion_clientes.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_OBJETOS_REPARACION", true));
		
		clientesFiltroDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				// Empty range ends are stored as R.string.CEROS and R.string.NUEVES;
				// importarClientes parses them with entero, falling back to 0 and 99999999.
				if(et_cliente_ini.getText().toString().equals(""))
					ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_cli_ini_import",getResources().getString(R.string.CEROS));
				else
					ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_cli_ini_import",et_cliente_ini.getText().toString());
				
				if(et_cliente_fin.getText().toString().equals(""))
					ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_cli_fin_import",getResources().getString(R.string.NUEVES));
				else
					ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_cli_fin_import",et_cliente_fin.getText().toString());
				
				ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_cli_ruta_import",et_rutas.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs,"ult_cli_vend_import",et_vendedores.getText().toString());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_TARIFAS", cb_tarifas.isChecked());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_POSIBLES_CLIENTES", cb_pos_clientes.isChecked());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_OBJETOS_REPARACION", cb_objeros_reparacion_clientes.isChecked());	
				cargarTips();
			}
		});
		clientesFiltroDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		clientesFiltroDialog.setView(view);
		clientesFiltroDialog.show();
	}

    // Documents filter: types, deletion, files, sellers, whether the sellers' clients' documents
    // are included, and a start date or a period. Any exception while building the dialog is shown
    // as a toast.
    private void mostrarFiltroDocumentos() {
        try {
            AlertDialog.Builder documentosFiltroDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            documentosFiltroDialog.setCancelable(false);

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.online_import_documentos, null);

            //Tipos de documentos a importar
            final CheckBox cb_presupuestos = (CheckBox) view.findViewById(R.id.online_import_documentos_cb_presupuestos);
            cb_presupuestos.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_DOCUMENTOS_PRESUPUESTOS", true));

            final CheckBox cb_pedidos = (CheckBox) view.findViewById(R.id.online_import_documentos_cb_pedidos);
            cb_pedidos.setChecked(ERPMobile.bdPrefs.getBoolean("ult_doc_ped_import", true));

            final CheckBox cb_albaranes = (CheckBox) view.findViewById(R.id.online_import_documentos_cb_albaranes);
            cb_albaranes.setChecked(ERPMobile.bdPrefs.getBoolean("ult_doc_alb_import", true));

            final CheckBox cb_eliminar = (CheckBox) view.findViewById(R.id.online_import_documentos_cb_eliminar);
            cb_eliminar.setChecked(ERPMobile.bdPrefs.getBoolean("ult_doc_elim_import", true));

            final CheckBox cb_ficheros = (CheckBox) view.findViewById(R.id.online_import_documentos_cb_ficheros);
            cb_ficheros.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_DOCUMENTOS_FICHEROS", false));

            tv_documentos_fecha_desde = (TextView) view.findViewById(R.id.online_import_documentos_tv_fecha_desde);
            tv_documentos_fecha_desde.setEnabled(false);

            RadioGroup rg_documentos_desde = (RadioGroup) view.findViewById(R.id.online_import_documentos_rg_desde);
            // The listener uses the period views assigned further down; it first fires from the
            // rg_documentos_desde.check call below, when those fields already hold this dialog's
            // views.
            rg_documentos_desde.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    if (checkedId == R.id.online_import_documentos_rb_fecha_desde) {
                        tv_documentos_fecha_desde.setEnabled(true);
                        tv_documentos_fecha_desde.setVisibility(View.VISIBLE);
                        tv_documentos_periodo_cant.setEnabled(false);
                        tv_documentos_periodo_cant.setVisibility(View.INVISIBLE);
                        tv_documentos_periodo_ud.setEnabled(false);
                        tv_documentos_periodo_ud.setVisibility(View.INVISIBLE);
                    } else {
                        if (checkedId == R.id.online_import_documentos_rb_periodo) {
                            tv_documentos_fecha_desde.setEnabled(false);
                            tv_documentos_fecha_desde.setVisibility(View.INVISIBLE);
                            tv_documentos_periodo_cant.setEnabled(true);
                            tv_documentos_periodo_cant.setVisibility(View.VISIBLE);
                            tv_documentos_periodo_ud.setEnabled(true);
                            tv_documentos_periodo_ud.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            tv_documentos_periodo_cant = (TextView) view.findViewById(R.id.online_import_documentos_tv_periodo_cant);
            tv_documentos_periodo_cant.setEnabled(false);
            tv_documentos_periodo_cant.setText(ERPMobile.bdPrefs.getString("ult_doc_periodocantidad_import", "1"));
            tv_documentos_periodo_cant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNumberPickerDocumentos();
                }
            });

            tv_documentos_periodo_ud = (TextView) view.findViewById(R.id.online_import_documentos_tv_periodo_ud);
            tv_documentos_periodo_ud.setEnabled(false);
            tv_documentos_periodo_ud.setText(ERPMobile.bdPrefs.getString("ult_doc_periodounidad_import", getResources().getString(R.string.semana_s)));
            tv_documentos_periodo_ud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tv_documentos_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))) {
                        tv_documentos_periodo_ud.setText(getResources().getString(R.string.semana_s));
                    } else if (tv_documentos_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))) {
                        tv_documentos_periodo_ud.setText(getResources().getString(R.string.mes_es));
                    } else if (tv_documentos_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))) {
                        tv_documentos_periodo_ud.setText(getResources().getString(R.string.ano_s));
                    } else if (tv_documentos_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))) {
                        tv_documentos_periodo_ud.setText(getResources().getString(R.string.dia_s));
                    } else {
                        tv_documentos_periodo_ud.setText(getResources().getString(R.string.semana_s));
                    }
                }
            });

            final RadioButton rb_documentos_fecha_desde = (RadioButton) view.findViewById(R.id.online_import_documentos_rb_fecha_desde);
            final RadioButton rb_documentos_periodo = (RadioButton) view.findViewById(R.id.online_import_documentos_rb_periodo);

            // Sets the radio button and the matching enabled and visible state of the three views
            // from the stored mode.
            if (ERPMobile.bdPrefs.getBoolean("ult_doc_rbfecha_import", false)) {
                rg_documentos_desde.check(rb_documentos_fecha_desde.getId());
                tv_documentos_fecha_desde.setEnabled(true);
                tv_documentos_fecha_desde.setVisibility(View.VISIBLE);
                tv_documentos_periodo_cant.setEnabled(false);
                tv_documentos_periodo_cant.setVisibility(View.INVISIBLE);
                tv_documentos_periodo_ud.setEnabled(false);
                tv_documentos_periodo_ud.setVisibility(View.INVISIBLE);
            } else {
                rg_documentos_desde.check(rb_documentos_periodo.getId());
                tv_documentos_fecha_desde.setEnabled(false);
                tv_documentos_fecha_desde.setVisibility(View.INVISIBLE);
                tv_documentos_periodo_cant.setEnabled(true);
                tv_documentos_periodo_cant.setVisibility(View.VISIBLE);
                tv_documentos_periodo_ud.setEnabled(true);
                tv_documentos_periodo_ud.setVisibility(View.VISIBLE);
            }

            final EditText et_doc_vendedores = (EditText) view.findViewById(R.id.online_import_documentos_et_documentos_vendedores);
            et_doc_vendedores.setText(ERPMobile.bdPrefs.getString("ult_doc_vend_import", ""));

            final CheckBox cb_docs_clientes_vendedores = (CheckBox) view.findViewById(R.id.online_import_documentos_cb_docs_clientes);
            cb_docs_clientes_vendedores.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_DOCUMENTOS_CLIENTES_VENDEDORES", false));

            // With no stored date the field shows fechaDocumentos as dd/mm/yyyy, the date
            // cargarTips last computed.
            String fecha = ERPMobile.bdPrefs.getString("ult_doc_desde_import", "");
            if (fecha.equals("")) {
                tv_documentos_fecha_desde.setText(String.format("%td", fechaDocumentos) + "/" +
                        String.format("%tm", fechaDocumentos) + "/" +
                        String.format("%tY", fechaDocumentos));
            } else {
                tv_documentos_fecha_desde.setText(fecha);
            }
            tv_documentos_fecha_desde.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFechaDocumentosDialog();
                }
            });

            documentosFiltroDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Tipos de documentos a importar
                    ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_DOCUMENTOS_PRESUPUESTOS", cb_presupuestos.isChecked());
                    ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "ult_doc_ped_import", cb_pedidos.isChecked());
                    ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "ult_doc_alb_import", cb_albaranes.isChecked());
                    ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "ult_doc_elim_import", cb_eliminar.isChecked());
                    ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_DOCUMENTOS_FICHEROS", cb_ficheros.isChecked());
                    ERPMobile.setStringPref(ERPMobile.bdPrefs, "ult_doc_vend_import", et_doc_vendedores.getText().toString());
                    ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_DOCUMENTOS_CLIENTES_VENDEDORES", cb_docs_clientes_vendedores.isChecked());
                    // Both the calendar date and the period are saved; the stored mode flag
                    // decides which one cargarTips uses.
                    ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "ult_doc_rbfecha_import", rb_documentos_fecha_desde.isChecked());
                    ERPMobile.setStringPref(ERPMobile.bdPrefs, "ult_doc_desde_import", tv_documentos_fecha_desde.getText().toString());
                    ERPMobile.setStringPref(ERPMobile.bdPrefs, "ult_doc_periodocantidad_import", tv_documentos_periodo_cant.getText().toString());
                    ERPMobile.setStringPref(ERPMobile.bdPrefs, "ult_doc_periodounidad_import", tv_documentos_periodo_ud.getText().toString());
                    cargarTips();
                }
            });

            documentosFiltroDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            documentosFiltroDialog.setView(view);
            documentosFiltroDialog.show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage() + ": " + e.getCause(), Toast.LENGTH_SHORT).show();
        }
    }

	// Contracts-and-actions filter. It reads and writes the PREF_IMPORT_CLIENTES_* keys for the
	// contract, action and date options, and the PREF_IMPORT_CONTRATOS_ACCIONES_* keys for the
	// client range, routes and sellers.
	private void mostrarFiltroContratosAcciones () {
		AlertDialog.Builder contratosyaccionesFiltroDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		contratosyaccionesFiltroDialog.setCancelable(false);
		
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.online_import_contratos_acciones, null);	
        
		//Cliente incial
		final EditText et_cliente_ini = (EditText)view.findViewById(R.id.online_import_contratos_acciones_et_cliente_inicial); 
        et_cliente_ini.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_INI", getResources().getString(R.string.CEROS)));
        et_cliente_ini.setMaxLines(1);
        et_cliente_ini.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
        et_cliente_ini.setInputType(InputType.TYPE_CLASS_NUMBER);

		//Cliente final
		final EditText et_cliente_fin = (EditText)view.findViewById(R.id.online_import_contratos_acciones_et_cliente_final); 
        et_cliente_fin.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_FIN", getResources().getString(R.string.NUEVES)));
        et_cliente_fin.setMaxLines(1);
        et_cliente_fin.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
        et_cliente_fin.setInputType(InputType.TYPE_CLASS_NUMBER);        

		//Rutas
		final EditText et_rutas = (EditText)view.findViewById(R.id.online_import_contratos_acciones_et_cliente_rutas); 
        et_rutas.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_CONTRATOS_ACCIONES_RUTAS", ""));

		//Vendedores
		final EditText et_vendedores = (EditText)view.findViewById(R.id.online_import_contratos_acciones_et_cliente_vendedores); 
        et_vendedores.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_CONTRATOS_ACCIONES_VENDEDORES", ""));
        
		//Importar contratos
		final CheckBox cb_importar_contratos = (CheckBox)view.findViewById(R.id.online_import_contratos_acciones_cb_contratos); 
		cb_importar_contratos.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_CONTRATOS", true));

		//Solo contratos activos
		final CheckBox cb_solo_contratos_activos = (CheckBox)view.findViewById(R.id.online_import_contratos_acciones_cb_contratos_activos); 
		cb_solo_contratos_activos.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_CONTRATOS_ACTIVOS", false));

		//Importar acciones
		final CheckBox cb_importar_acciones = (CheckBox)view.findViewById(R.id.online_import_contratos_acciones_cb_acciones); 
		cb_importar_acciones.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_ACCIONES", true));
		
		//Solo acciones activas
		final CheckBox cb_solo_acciones_activas = (CheckBox)view.findViewById(R.id.online_import_contratos_acciones_cb_acciones_activas); 
		cb_solo_acciones_activas.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_ACCIONES_ACTIVAS", false));

		//Desde
		tv_contratos_acciones_fecha_desde = (TextView)view.findViewById(R.id.online_import_contratos_acciones_tv_fecha_desde);
		tv_contratos_acciones_fecha_desde.setEnabled(false);
        
        RadioGroup rg_desde = (RadioGroup)view.findViewById(R.id.online_import_contratos_acciones_rg_desde);
        // Switching the radio button shows the date field or the period views and hides the
        // others; INVISIBLE keeps their space in the layout so the dialog does not change size.
        rg_desde.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.online_import_contratos_acciones_rb_fecha_desde) {
               	tv_contratos_acciones_fecha_desde.setEnabled(true);
                	tv_contratos_acciones_fecha_desde.setVisibility(View.VISIBLE);
                	tv_contratos_acciones_periodo_cant.setEnabled(false);
                	tv_contratos_acciones_periodo_cant.setVisibility(View.INVISIBLE);
                	tv_contratos_acciones_periodo_ud.setEnabled(false);
                	tv_contratos_acciones_periodo_ud.setVisibility(View.INVISIBLE);
                }else if (checkedId == R.id.online_import_contratos_acciones_rb_periodo) {
               	tv_contratos_acciones_fecha_desde.setEnabled(false);
               	tv_contratos_acciones_fecha_desde.setVisibility(View.INVISIBLE);
               	tv_contratos_acciones_periodo_cant.setEnabled(true);
               	tv_contratos_acciones_periodo_cant.setVisibility(View.VISIBLE);
               	tv_contratos_acciones_periodo_ud.setEnabled(true);
                	tv_contratos_acciones_periodo_ud.setVisibility(View.VISIBLE);
                }
			}
		});
        
        tv_contratos_acciones_periodo_cant = (TextView)view.findViewById(R.id.online_import_contratos_acciones_tv_periodo_cant);
        tv_contratos_acciones_periodo_cant.setEnabled(false);
        tv_contratos_acciones_periodo_cant.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_CLIENTES_PERIODO_CANTIDAD", "1"));
        tv_contratos_acciones_periodo_cant.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showNumberPickerContratosAcciones();
			}
		});
        
        tv_contratos_acciones_periodo_ud = (TextView)view.findViewById(R.id.online_import_contratos_acciones_tv_periodo_ud);
        tv_contratos_acciones_periodo_ud.setEnabled(false);
        tv_contratos_acciones_periodo_ud.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_CLIENTES_PERIODO_UNIDAD", getResources().getString(R.string.semana_s)));
        tv_contratos_acciones_periodo_ud.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (tv_contratos_acciones_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))) {
					tv_contratos_acciones_periodo_ud.setText(getResources().getString(R.string.semana_s));
				}else {
					if (tv_contratos_acciones_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))) {
						tv_contratos_acciones_periodo_ud.setText(getResources().getString(R.string.mes_es));
					}else {
						if (tv_contratos_acciones_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))) {
							tv_contratos_acciones_periodo_ud.setText(getResources().getString(R.string.ano_s));
						}else {
							if (tv_contratos_acciones_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))) {
								tv_contratos_acciones_periodo_ud.setText(getResources().getString(R.string.dia_s));
							}else {
								tv_contratos_acciones_periodo_ud.setText(getResources().getString(R.string.semana_s));
							}
						}
					}
				}
			}
		});
        
        final RadioButton rb_clientes_fecha_desde = (RadioButton)view.findViewById(R.id.online_import_contratos_acciones_rb_fecha_desde);
        final RadioButton rb_clientes_periodo = (RadioButton)view.findViewById(R.id.online_import_contratos_acciones_rb_periodo);
        
        if (ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_TIPO_FECHA_CALENDARIO", false)) {
        	rg_desde.check(rb_clientes_fecha_desde.getId());
       	tv_contratos_acciones_fecha_desde.setEnabled(true);
        	tv_contratos_acciones_fecha_desde.setVisibility(View.VISIBLE);
        	tv_contratos_acciones_periodo_cant.setEnabled(false);
        	tv_contratos_acciones_periodo_cant.setVisibility(View.INVISIBLE);
        	tv_contratos_acciones_periodo_ud.setEnabled(false);
        	tv_contratos_acciones_periodo_ud.setVisibility(View.INVISIBLE);
        }else {
        	rg_desde.check(rb_clientes_periodo.getId());
        	tv_contratos_acciones_fecha_desde.setEnabled(false);
        	tv_contratos_acciones_fecha_desde.setVisibility(View.INVISIBLE);
        	tv_contratos_acciones_periodo_cant.setEnabled(true);
        	tv_contratos_acciones_periodo_cant.setVisibility(View.VISIBLE);
        	tv_contratos_acciones_periodo_ud.setEnabled(true);
         tv_contratos_acciones_periodo_ud.setVisibility(View.VISIBLE);
			}
        
        // With no stored date the field is filled from fechaDocumentos, formatted as dd/mm/yyyy.
        String fecha = ERPMobile.bdPrefs.getString("PREF_IMPORT_CLIENTES_FECHA_DESDE", "");
        if (fecha.equals("")) {
        	tv_contratos_acciones_fecha_desde.setText(String.format("%td", fechaDocumentos) + "/" + String.format("%tm", fechaDocumentos) + "/" + String.format("%tY", fechaDocumentos));
        }else {
        	tv_contratos_acciones_fecha_desde.setText(fecha);
        }
        
        
		//Al clicar en fecha de documentos
		tv_contratos_acciones_fecha_desde.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showFechaContratosAccionesDialog();
			}
		});

		contratosyaccionesFiltroDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				//Contratos
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_CONTRATOS", cb_importar_contratos.isChecked());
				
				//Contratos activos
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_CONTRATOS_ACTIVOS", cb_solo_contratos_activos.isChecked());

				//Acciones
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_ACCIONES", cb_importar_acciones.isChecked());
				
				//Acciones activos
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_ACCIONES_ACTIVAS", cb_solo_acciones_activas.isChecked());
				
				//Cliente inicial
				if (et_cliente_ini.getText().toString().equals("")) {
					// Empty range ends become R.string.CEROS and R.string.NUEVES, as in the
					// clients filter.
					ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_INI", getResources().getString(R.string.CEROS));
				}else {
					ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_INI", et_cliente_ini.getText().toString());
				}
			
				//Cliente final
				if (et_cliente_fin.getText().toString().equals("")) {
					ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_FIN", getResources().getString(R.string.NUEVES));
				}else {
					ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_FIN", et_cliente_fin.getText().toString());
				}

				//Rutas
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CONTRATOS_ACCIONES_RUTAS", et_rutas.getText().toString());

				//Vendedores
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CONTRATOS_ACCIONES_VENDEDORES", et_vendedores.getText().toString());
				
				//Desde
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_TIPO_FECHA_CALENDARIO", rb_clientes_fecha_desde.isChecked());
				// The calendar date and the period are both saved;
				// PREF_IMPORT_CLIENTES_TIPO_FECHA_CALENDARIO decides which one cargarTips applies.
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_FECHA_DESDE", tv_contratos_acciones_fecha_desde.getText().toString());
				
				//Periodo
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_PERIODO_CANTIDAD", tv_contratos_acciones_periodo_cant.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_CLIENTES_PERIODO_UNIDAD", tv_contratos_acciones_periodo_ud.getText().toString());
				
				cargarTips();
			}
		});
		
		contratosyaccionesFiltroDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		contratosyaccionesFiltroDialog.setView(view);
		contratosyaccionesFiltroDialog.show();
	
}

	// Collections filter with two flags; cargarTips shows them and importarCartera reads them.
	private void mostrarFiltroCobros () {
		AlertDialog.Builder cobrosFiltroDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		cobrosFiltroDialog.setCancelable(false);
		
		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.online_import_cobros, null);	

		//Importar clientes
		final CheckBox cb_importar_cobros_clientes = (CheckBox)view.findViewById(R.id.online_import_cobros_cb_clientes); 
		cb_importar_cobros_clientes.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_COBROS_CLIENTES", true));
		
		//Importar documentos a los que está asociado el cobro
		final CheckBox cb_importar_documentos_asociados = (CheckBox)view.findViewById(R.id.online_import_cobros_cb_documentos_asociados); 
		cb_importar_documentos_asociados.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_COBROS_DOCUMENTOS_ASOCIADOS", true));

		cobrosFiltroDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				//Importar clientes
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_COBROS_CLIENTES", cb_importar_cobros_clientes.isChecked());

				//Importar documentos a los que está asociado el cobro
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_COBROS_DOCUMENTOS_ASOCIADOS", cb_importar_documentos_asociados.isChecked());
				
				cargarTips();
			}
		});
		
		cobrosFiltroDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		cobrosFiltroDialog.setView(view);
		cobrosFiltroDialog.show();
	
}

	// Repair-order filter: finished orders, deletion, files, responsible sellers and a start date
	// or a period, with the same radio-button handling as the documents filter.
	private void mostrarFiltroReparaciones() {
		AlertDialog.Builder ordenesReparacionFiltroDialog = new AlertDialog.Builder(this.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		ordenesReparacionFiltroDialog.setCancelable(false);

		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.online_import_ordenes_reparacion, null);

		final CheckBox cb_importar_ordenes_reparacion_finalizadas = (CheckBox) view.findViewById(R.id.online_import_ordenes_reparacion_cb_finalizadas);
		cb_importar_ordenes_reparacion_finalizadas.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_ORDENES_REPARACION_FINALIZADAS", false));

		final CheckBox cb_importar_ordenes_reparacion_eliminar = (CheckBox) view.findViewById(R.id.online_import_ordenes_reparacion_cb_eliminar);
		cb_importar_ordenes_reparacion_eliminar.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_ORDENES_REPARACION_ELIMINAR", false));

		final CheckBox cb_ficheros = (CheckBox) view.findViewById(R.id.online_import_ordenes_reparacion_cb_ficheros);
		cb_ficheros.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_ORDENES_REPARACION_FICHEROS", false));

		tv_ordenes_rep_fecha_desde = (TextView) view.findViewById(R.id.online_import_ordenes_reparacion_tv_fecha_desde);
		tv_ordenes_rep_fecha_desde.setEnabled(false);

		final RadioGroup rg_desde = (RadioGroup) view.findViewById(R.id.online_import_ordenes_reparacion_rg_desde);
		rg_desde.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId ==R.id.online_import_ordenes_reparacion_rb_fecha_desde){
					tv_ordenes_rep_fecha_desde.setEnabled(true);
					tv_ordenes_rep_fecha_desde.setVisibility(View.VISIBLE);
					tv_ordenes_rep_periodo_cant.setEnabled(false);
					tv_ordenes_rep_periodo_cant.setVisibility(View.INVISIBLE);
					tv_ordenes_rep_periodo_ud.setEnabled(false);
					tv_ordenes_rep_periodo_ud.setVisibility(View.INVISIBLE);
				}
				else if (checkedId ==R.id.online_import_ordenes_reparacion_rb_periodo){
					tv_ordenes_rep_fecha_desde.setEnabled(false);
					tv_ordenes_rep_fecha_desde.setVisibility(View.INVISIBLE);
					tv_ordenes_rep_periodo_cant.setEnabled(true);
					tv_ordenes_rep_periodo_cant.setVisibility(View.VISIBLE);
					tv_ordenes_rep_periodo_ud.setEnabled(true);
					tv_ordenes_rep_periodo_ud.setVisibility(View.VISIBLE);
				}
			}
		});

		tv_ordenes_rep_periodo_cant = (TextView) view.findViewById(R.id.online_import_ordenes_reparacion_tv_periodo_cant);
		tv_ordenes_rep_periodo_cant.setEnabled(false);
		tv_ordenes_rep_periodo_cant.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_ORDENES_REPARACION_PERIODO_CANTIDAD", "1"));
		tv_ordenes_rep_periodo_cant.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showNumberPickerOrdenesReparacion();
			}
		});

		tv_ordenes_rep_periodo_ud = (TextView) view.findViewById(R.id.online_import_ordenes_reparacion_tv_periodo_ud);
		tv_ordenes_rep_periodo_ud.setEnabled(false);
		tv_ordenes_rep_periodo_ud.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_ORDENES_REPARACION_PERIODO_UNIDAD", getResources().getString(R.string.semana_s)));
		tv_ordenes_rep_periodo_ud.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (tv_ordenes_rep_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))){
					tv_ordenes_rep_periodo_ud.setText(getResources().getString(R.string.semana_s));
				}
				else if (tv_ordenes_rep_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))){
					tv_ordenes_rep_periodo_ud.setText(getResources().getString(R.string.mes_es));
				}
				else if (tv_ordenes_rep_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))){
					tv_ordenes_rep_periodo_ud.setText(getResources().getString(R.string.ano_s));
				}
				else if (tv_ordenes_rep_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))){
					tv_ordenes_rep_periodo_ud.setText(getResources().getString(R.string.dia_s));
				}
				else{
					tv_ordenes_rep_periodo_ud.setText(getResources().getString(R.string.semana_s));
				}
			}
		});
		
		final EditText et_ordenes_reparacion_responsables = (EditText) view.findViewById(R.id.online_import_ordenes_reparacion_et_responsables);
		et_ordenes_reparacion_responsables.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_ORDENES_REPARACION_RESPONSABLES", ""));

		final RadioButton rb_ordenes_reparacion_fecha_desde = (RadioButton) view.findViewById(R.id.online_import_ordenes_reparacion_rb_fecha_desde);
		final RadioButton rb_ordenes_reparacion_periodo = (RadioButton) view.findViewById(R.id.online_import_ordenes_reparacion_rb_periodo);

		if (ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_ORDENES_REPARACION_TIPO_FECHA_CALENDARIO", false)){
			rg_desde.check(rb_ordenes_reparacion_fecha_desde.getId());

			tv_ordenes_rep_fecha_desde.setEnabled(true);
			tv_ordenes_rep_fecha_desde.setVisibility(View.VISIBLE);
			tv_ordenes_rep_periodo_cant.setEnabled(false);
			tv_ordenes_rep_periodo_cant.setVisibility(View.INVISIBLE);
			tv_ordenes_rep_periodo_ud.setEnabled(false);
			tv_ordenes_rep_periodo_ud.setVisibility(View.INVISIBLE);
		}
		else{
			rg_desde.check(rb_ordenes_reparacion_periodo.getId());

			tv_ordenes_rep_fecha_desde.setEnabled(false);
			tv_ordenes_rep_fecha_desde.setVisibility(View.INVISIBLE);
			tv_ordenes_rep_periodo_cant.setEnabled(true);
			tv_ordenes_rep_periodo_cant.setVisibility(View.VISIBLE);
			tv_ordenes_rep_periodo_ud.setEnabled(true);
			tv_ordenes_rep_periodo_ud.setVisibility(View.VISIBLE);
		}

		// With no stored date the field shows fechaOrdenesReparacion as dd/mm/yyyy.
		String fecha = ERPMobile.bdPrefs.getString("PREF_IMPORT_ORDENES_REPARACION_FECHA_DESDE", "");
		if (fecha.equals("")){
			tv_ordenes_rep_fecha_desde.setText(String.format("%td",fechaOrdenesReparacion) + "/" + String.format("%tm",fechaOrdenesReparacion) + "/" + String.format("%tY",fechaOrdenesReparacion));
		}
		else{
			tv_ordenes_rep_fecha_desde.setText(fecha);
		}

		tv_ordenes_rep_fecha_desde.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showFechaOrdenesReparacionDialog();
			}
		});

		ordenesReparacionFiltroDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_ORDENES_REPARACION_FINALIZADAS", cb_importar_ordenes_reparacion_finalizadas.isChecked());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_ORDENES_REPARACION_ELIMINAR", cb_importar_ordenes_reparacion_eliminar.isChecked());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_ORDENES_REPARACION_FICHEROS", cb_ficheros.isChecked());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_ORDENES_REPARACION_TIPO_FECHA_CALENDARIO", rb_ordenes_reparacion_fecha_desde.isChecked());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_ORDENES_REPARACION_FECHA_DESDE", tv_ordenes_rep_fecha_desde.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_ORDENES_REPARACION_RESPONSABLES", et_ordenes_reparacion_responsables.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_ORDENES_REPARACION_PERIODO_CANTIDAD", tv_ordenes_rep_periodo_cant.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_ORDENES_REPARACION_PERIODO_UNIDAD", tv_ordenes_rep_periodo_ud.getText().toString());
				cargarTips();
			}
		});
		ordenesReparacionFiltroDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ordenesReparacionFiltroDialog.setView(view);
		ordenesReparacionFiltroDialog.show();
	}

	// Manufacturing-report filter: validated reports, deletion and a start date or a period, with
	// the same date handling as the repair-order filter.
	private void mostrarFiltroFabricacion() {
		AlertDialog.Builder fabricacionFiltroDialog = new AlertDialog.Builder(this.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		fabricacionFiltroDialog.setCancelable(false);

		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.online_import_partes_fabricacion, null);

		final CheckBox cb_importar_partes_fabricacion_validados = (CheckBox) view.findViewById(R.id.online_import_partes_fabricacion_cb_validados);
		cb_importar_partes_fabricacion_validados.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_PARTES_FABRICACION_VALIDADOS", false));

		final CheckBox cb_importar_partes_fabricacion_eliminar = (CheckBox) view.findViewById(R.id.online_import_partes_fabricacion_cb_eliminar);
		cb_importar_partes_fabricacion_eliminar.setChecked(ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_PARTES_FABRICACION_ELIMINAR", false));

		tv_partes_fabricacion_fecha_desde = (TextView) view.findViewById(R.id.online_import_partes_fabricacion_tv_fecha_desde);
		tv_partes_fabricacion_fecha_desde.setEnabled(false);

		final RadioGroup rg_desde = (RadioGroup) view.findViewById(R.id.online_import_partes_fabricacion_rg_desde);
		rg_desde.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId ==R.id.online_import_partes_fabricacion_rb_fecha_desde){
					tv_partes_fabricacion_fecha_desde.setEnabled(true);
					tv_partes_fabricacion_fecha_desde.setVisibility(View.VISIBLE);
					tv_partes_fabricacion_periodo_cant.setEnabled(false);
					tv_partes_fabricacion_periodo_cant.setVisibility(View.INVISIBLE);
					tv_partes_fabricacion_periodo_ud.setEnabled(false);
					tv_partes_fabricacion_periodo_ud.setVisibility(View.INVISIBLE);
				}
				else if (checkedId ==R.id.online_import_partes_fabricacion_rb_periodo){
					tv_partes_fabricacion_fecha_desde.setEnabled(false);
					tv_partes_fabricacion_fecha_desde.setVisibility(View.INVISIBLE);
					tv_partes_fabricacion_periodo_cant.setEnabled(true);
					tv_partes_fabricacion_periodo_cant.setVisibility(View.VISIBLE);
					tv_partes_fabricacion_periodo_ud.setEnabled(true);
					tv_partes_fabricacion_periodo_ud.setVisibility(View.VISIBLE);
				}
			}
		});

		tv_partes_fabricacion_periodo_cant = (TextView) view.findViewById(R.id.online_import_partes_fabricacion_tv_periodo_cant);
		tv_partes_fabricacion_periodo_cant.setEnabled(false);
		tv_partes_fabricacion_periodo_cant.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_PARTES_FABRICACION_PERIODO_CANTIDAD", "1"));
		tv_partes_fabricacion_periodo_cant.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showNumberPickerPartesFabricacion();
			}
		});

		tv_partes_fabricacion_periodo_ud = (TextView) view.findViewById(R.id.online_import_partes_fabricacion_tv_periodo_ud);
		tv_partes_fabricacion_periodo_ud.setEnabled(false);
		tv_partes_fabricacion_periodo_ud.setText(ERPMobile.bdPrefs.getString("PREF_IMPORT_PARTES_FABRICACION_PERIODO_UNIDAD", getResources().getString(R.string.semana_s)));
		tv_partes_fabricacion_periodo_ud.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (tv_partes_fabricacion_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))){
					tv_partes_fabricacion_periodo_ud.setText(getResources().getString(R.string.semana_s));
				}
				else if (tv_partes_fabricacion_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))){
					tv_partes_fabricacion_periodo_ud.setText(getResources().getString(R.string.mes_es));
				}
				else if (tv_partes_fabricacion_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))){
					tv_partes_fabricacion_periodo_ud.setText(getResources().getString(R.string.ano_s));
				}
				else if (tv_partes_fabricacion_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))){
					tv_partes_fabricacion_periodo_ud.setText(getResources().getString(R.string.dia_s));
				}
				else{
					tv_partes_fabricacion_periodo_ud.setText(getResources().getString(R.string.semana_s));
				}
			}
		});

		final RadioButton rb_partes_fabricacion_fecha_desde = (RadioButton) view.findViewById(R.id.online_import_partes_fabricacion_rb_fecha_desde);
		final RadioButton rb_partes_fabricacion_periodo = (RadioButton) view.findViewById(R.id.online_import_partes_fabricacion_rb_periodo);

		if (ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_PARTES_FABRICACION_TIPO_FECHA_CALENDARIO", false)){
			rg_desde.check(rb_partes_fabricacion_fecha_desde.getId());

			tv_partes_fabricacion_fecha_desde.setEnabled(true);
			tv_partes_fabricacion_fecha_desde.setVisibility(View.VISIBLE);
			tv_partes_fabricacion_periodo_cant.setEnabled(false);
			tv_partes_fabricacion_periodo_cant.setVisibility(View.INVISIBLE);
			tv_partes_fabricacion_periodo_ud.setEnabled(false);
			tv_partes_fabricacion_periodo_ud.setVisibility(View.INVISIBLE);
		}
		else{
			rg_desde.check(rb_partes_fabricacion_periodo.getId());

			tv_partes_fabricacion_fecha_desde.setEnabled(false);
			tv_partes_fabricacion_fecha_desde.setVisibility(View.INVISIBLE);
			tv_partes_fabricacion_periodo_cant.setEnabled(true);
			tv_partes_fabricacion_periodo_cant.setVisibility(View.VISIBLE);
			tv_partes_fabricacion_periodo_ud.setEnabled(true);
			tv_partes_fabricacion_periodo_ud.setVisibility(View.VISIBLE);
		}

		String fecha = ERPMobile.bdPrefs.getString("PREF_IMPORT_PARTES_FABRICACION_FECHA_DESDE", "");
		if (fecha.equals("")){
			// With no stored date the field shows fechaPartesFabricacion as dd/mm/yyyy.
			tv_partes_fabricacion_fecha_desde.setText(String.format("%td",fechaPartesFabricacion) + "/" + String.format("%tm",fechaPartesFabricacion) + "/" + String.format("%tY",fechaPartesFabricacion));
		}
		else{
			tv_partes_fabricacion_fecha_desde.setText(fecha);
		}

		tv_partes_fabricacion_fecha_desde.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showFechaPartesFabricacionDialog();
			}
		});

		fabricacionFiltroDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_PARTES_FABRICACION_VALIDADOS", cb_importar_partes_fabricacion_validados.isChecked());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_PARTES_FABRICACION_ELIMINAR", cb_importar_partes_fabricacion_eliminar.isChecked());
				ERPMobile.setBooleanPref(ERPMobile.bdPrefs, "PREF_IMPORT_PARTES_FABRICACION_TIPO_FECHA_CALENDARIO", rb_partes_fabricacion_fecha_desde.isChecked());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_PARTES_FABRICACION_FECHA_DESDE", tv_partes_fabricacion_fecha_desde.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_PARTES_FABRICACION_PERIODO_CANTIDAD", tv_partes_fabricacion_periodo_cant.getText().toString());
				ERPMobile.setStringPref(ERPMobile.bdPrefs, "PREF_IMPORT_PARTES_FABRICACION_PERIODO_UNIDAD", tv_partes_fabricacion_periodo_ud.getText().toString());
				cargarTips();
			}
		});
		fabricacionFiltroDialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		fabricacionFiltroDialog.setView(view);
		fabricacionFiltroDialog.show();
	}


    // Period quantity picker for breakdowns. The unit in tv_desgloses_periodo_ud sets the maximum
    // (31 days, 52 weeks, 12 months or 100 years); the minimum is 1 and the wheel does not wrap.
    // OK writes the number into tv_desgloses_periodo_cant, which the filter's own OK saves.
    public void showNumberPickerDesgloses() {
        try {

            final AlertDialog confirmar = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
            LayoutInflater inflater = confirmar.getLayoutInflater();
            View view = inflater.inflate(R.layout.popup_numberpicker, null);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);
            TextView tituloTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            tituloTextView.setText(getResources().getString(R.string.importar_desgloses));
            TextView textoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_texto);
            TextView ultimsTextoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);

            if(tv_desgloses_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))) {
                picker.setMaxValue(31);
                textoTextView.setText(getResources().getString(R.string.dia));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));

            }
            else if(tv_desgloses_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))) {
                picker.setMaxValue(52);
                textoTextView.setText(getResources().getString(R.string.semana));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimas));
            }
            else if(tv_desgloses_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))) {
                picker.setMaxValue(12);
                textoTextView.setText(getResources().getString(R.string.mes));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_desgloses_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))) {
                picker.setMaxValue(100);
                textoTextView.setText(getResources().getString(R.string.ano));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }

            picker.setMinValue(1);
            picker.setWrapSelectorWheel(false);

            // If the current text is not a number the picker keeps its own starting value.
            try{
                picker.setValue(Integer.valueOf(tv_desgloses_periodo_cant.getText().toString()));
            }
            catch (Exception e){

            }

            Button bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmar.dismiss();
                }
            });

            Button bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clearFocus commits a value typed into the picker's text field before
                    // getValue reads it.
                    picker.clearFocus();
                    tv_desgloses_periodo_cant.setText(String.valueOf(picker.getValue()));
                    confirmar.dismiss();
                }
            });

            confirmar.setView(view);
            confirmar.show();
        }
        catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage()+": "+e.getCause(), Toast.LENGTH_SHORT).show();
        }

    }

    //region DOCUMENTOS

    public void showFechaDocumentosDialog() {

        // Seeds the calendar from the date already displayed. If the text cannot be parsed, the
        // calendar keeps its previous value and the dialog opens on that date. A copy is used, so
        // the stored start date only changes when the filter is saved.
        final Calendar fechaDialogo = (Calendar) fechaDocumentos.clone();
        try {
            fechaDialogo.setTime(ERPMobile.dateFormat.parse(tv_documentos_fecha_desde.getText().toString()));
        }
        catch (Exception e){

        }
        // The month passed in comes from Calendar.MONTH and the returned monthOfYear goes straight
        // into set(), so both sides use Calendar's numbering; the text written back has the same
        // dd/mm/yyyy shape that the filter saves.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        fechaDialogo.set(year, monthOfYear, dayOfMonth);
                        tv_documentos_fecha_desde.setText(String.format("%td", fechaDialogo) + "/" + String.format("%tm", fechaDialogo) + "/" + String.format("%tY", fechaDialogo));
                    }
                }, fechaDialogo.get(Calendar.YEAR), fechaDialogo.get(Calendar.MONTH), fechaDialogo.get(Calendar.DAY_OF_MONTH));
        // Shown through the activity's framework FragmentManager under a fixed tag.
        datePickerDialog.show(getActivity().getFragmentManager(), "DateDialogFragment");
    }

    // Same picker as showNumberPickerDesgloses, bound to the documents period views.
    public void showNumberPickerDocumentos() {
        try {
            final AlertDialog confirmar = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
            LayoutInflater inflater = confirmar.getLayoutInflater();
            View view = inflater.inflate(R.layout.popup_numberpicker, null);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);
            TextView tituloTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            tituloTextView.setText(getResources().getString(R.string.importar_docs));
            TextView textoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_texto);
            TextView ultimsTextoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);

            if(tv_documentos_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))) {
                picker.setMaxValue(31);
                textoTextView.setText(getResources().getString(R.string.dia));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_documentos_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))) {
                picker.setMaxValue(52);
                textoTextView.setText(getResources().getString(R.string.semana));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimas));
            }
            else if(tv_documentos_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))) {
                picker.setMaxValue(12);
                textoTextView.setText(getResources().getString(R.string.mes));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_documentos_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))) {
                picker.setMaxValue(100);
                textoTextView.setText(getResources().getString(R.string.ano));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }

            picker.setMinValue(1);
            picker.setWrapSelectorWheel(false);

            try{
                picker.setValue(Integer.valueOf(tv_documentos_periodo_cant.getText().toString()));
            }
            catch (Exception e){

            }

            Button bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmar.dismiss();
                }
            });

            Button bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picker.clearFocus();
                    tv_documentos_periodo_cant.setText(String.valueOf(picker.getValue()));
                    confirmar.dismiss();
                }
            });

            confirmar.setView(view);
            confirmar.show();
        }
        catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage()+": "+e.getCause(), Toast.LENGTH_SHORT).show();
        }
    }

    //endregion

    //region CONTRATOS DE ACCIONES

    public void showFechaContratosAccionesDialog() {

        // Works on a clone of fechaContratosAcciones, so picking a date changes only the text
        // field until the filter is saved and cargarTips runs again.
        final Calendar fechaDialogo = (Calendar) fechaContratosAcciones.clone();
        try {
            fechaDialogo.setTime(ERPMobile.dateFormat.parse(tv_contratos_acciones_fecha_desde.getText().toString()));
        }
        catch (Exception e){

        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        fechaDialogo.set(year, monthOfYear, dayOfMonth);
                        tv_contratos_acciones_fecha_desde.setText(String.format("%td", fechaDialogo) + "/" + String.format("%tm", fechaDialogo) + "/" + String.format("%tY", fechaDialogo));
                    }
                }, fechaDialogo.get(Calendar.YEAR), fechaDialogo.get(Calendar.MONTH), fechaDialogo.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getActivity().getFragmentManager(), "DateDialogFragment");
    }

    // Same picker, bound to the contracts-and-actions period views.
    public void showNumberPickerContratosAcciones() {
        try {
            final AlertDialog confirmar = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
            LayoutInflater inflater = confirmar.getLayoutInflater();
            View view = inflater.inflate(R.layout.popup_numberpicker, null);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);
            TextView tituloTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            tituloTextView.setText(getResources().getString(R.string.importar_datos_clis));
            TextView textoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_texto);
            TextView ultimsTextoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);

            if(tv_contratos_acciones_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))) {
                picker.setMaxValue(31);
                textoTextView.setText(getResources().getString(R.string.dia));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_contratos_acciones_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))) {
                picker.setMaxValue(52);
                textoTextView.setText(getResources().getString(R.string.semana));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimas));
            }
            else if(tv_contratos_acciones_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))) {
                picker.setMaxValue(12);
                textoTextView.setText(getResources().getString(R.string.mes));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_contratos_acciones_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))) {
                picker.setMaxValue(100);
                textoTextView.setText(getResources().getString(R.string.ano));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }

            picker.setMinValue(1);
            picker.setWrapSelectorWheel(false);

            try{
                picker.setValue(Integer.valueOf(tv_contratos_acciones_periodo_cant.getText().toString()));
            }
            catch (Exception e){

            }

            Button bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmar.dismiss();
                }
            });

            Button bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picker.clearFocus();
                    tv_contratos_acciones_periodo_cant.setText(String.valueOf(picker.getValue()));
                    confirmar.dismiss();
                }
            });

            confirmar.setView(view);
            confirmar.show();
        }
        catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage()+": "+e.getCause(), Toast.LENGTH_SHORT).show();
        }
    }

    //endregion

    //region ORDENES DE REPARACION

    public void showFechaOrdenesReparacionDialog() {

        // Same date dialog, seeded from a clone of fechaOrdenesReparacion and writing into
        // tv_ordenes_rep_fecha_desde.
        final Calendar fechaDialogo = (Calendar) fechaOrdenesReparacion.clone();
        try {
            fechaDialogo.setTime(ERPMobile.dateFormat.parse(tv_ordenes_rep_fecha_desde.getText().toString()));
        }
        catch (Exception e){

        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        fechaDialogo.set(year, monthOfYear, dayOfMonth);
                        tv_ordenes_rep_fecha_desde.setText(String.format("%td", fechaDialogo) + "/" + String.format("%tm", fechaDialogo) + "/" + String.format("%tY", fechaDialogo));
                    }
                }, fechaDialogo.get(Calendar.YEAR), fechaDialogo.get(Calendar.MONTH), fechaDialogo.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getActivity().getFragmentManager(), "DateDialogFragment");
    }

    // Same picker, bound to the repair-order period views.
    public void showNumberPickerOrdenesReparacion() {
        try {
            final AlertDialog confirmar = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
            LayoutInflater inflater = confirmar.getLayoutInflater();
            View view = inflater.inflate(R.layout.popup_numberpicker, null);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);
            TextView tituloTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            tituloTextView.setText(getResources().getString(R.string.importar_docs));
            TextView textoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_texto);
            TextView ultimsTextoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);

            if(tv_ordenes_rep_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))) {
                picker.setMaxValue(31);
                textoTextView.setText(getResources().getString(R.string.dia));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_ordenes_rep_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))) {
                picker.setMaxValue(52);
                textoTextView.setText(getResources().getString(R.string.semana));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimas));
            }
            else if(tv_ordenes_rep_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))) {
                picker.setMaxValue(12);
                textoTextView.setText(getResources().getString(R.string.mes));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_ordenes_rep_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))) {
                picker.setMaxValue(100);
                textoTextView.setText(getResources().getString(R.string.ano));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }

            picker.setMinValue(1);
            picker.setWrapSelectorWheel(false);

            try{
                picker.setValue(Integer.valueOf(tv_ordenes_rep_periodo_cant.getText().toString()));
            }
            catch (Exception e){

            }

            Button bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmar.dismiss();
                }
            });

            Button bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picker.clearFocus();
                    tv_ordenes_rep_periodo_cant.setText(String.valueOf(picker.getValue()));
                    confirmar.dismiss();
                }
            });

            confirmar.setView(view);
            confirmar.show();
        }
        catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage()+": "+e.getCause(), Toast.LENGTH_SHORT).show();
        }
    }

    //endregion

    //region PARTES DE FABRICACION

    public void showFechaPartesFabricacionDialog() {

        // Same date dialog, seeded from a clone of fechaPartesFabricacion and writing into
        // tv_partes_fabricacion_fecha_desde.
        final Calendar fechaDialogo = (Calendar) fechaPartesFabricacion.clone();
        try {
            fechaDialogo.setTime(ERPMobile.dateFormat.parse(tv_partes_fabricacion_fecha_desde.getText().toString()));
        }
        catch (Exception e){

        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        fechaDialogo.set(year, monthOfYear, dayOfMonth);
                        tv_partes_fabricacion_fecha_desde.setText(String.format("%td", fechaDialogo) + "/" + String.format("%tm", fechaDialogo) + "/" + String.format("%tY", fechaDialogo));
                    }
                }, fechaDialogo.get(Calendar.YEAR), fechaDialogo.get(Calendar.MONTH), fechaDialogo.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show(getActivity().getFragmentManager(), "DateDialogFragment");
    }

    // Same picker, bound to the manufacturing period views.
    public void showNumberPickerPartesFabricacion() {
        try {

            final AlertDialog confirmar = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
            LayoutInflater inflater = confirmar.getLayoutInflater();
            View view = inflater.inflate(R.layout.popup_numberpicker, null);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);

            TextView tituloTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            tituloTextView.setText(getResources().getString(R.string.importar_docs));
            TextView textoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_texto);
            TextView ultimsTextoTextView = (TextView) view.findViewById(R.id.popup_numberpicker_tv_titulo);
            picker = (NumberPicker) view.findViewById(R.id.popup_numberpicker_np_numero);

            if(tv_partes_fabricacion_periodo_ud.getText().toString().equals(getResources().getString(R.string.dia_s))) {
                picker.setMaxValue(31);
                textoTextView.setText(getResources().getString(R.string.dia));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_partes_fabricacion_periodo_ud.getText().toString().equals(getResources().getString(R.string.semana_s))) {
                picker.setMaxValue(52);
                textoTextView.setText(getResources().getString(R.string.semana));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimas));
            }
            else if(tv_partes_fabricacion_periodo_ud.getText().toString().equals(getResources().getString(R.string.mes_es))) {
                picker.setMaxValue(12);
                textoTextView.setText(getResources().getString(R.string.mes));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }
            else if(tv_partes_fabricacion_periodo_ud.getText().toString().equals(getResources().getString(R.string.ano_s))) {
                picker.setMaxValue(100);
                textoTextView.setText(getResources().getString(R.string.ano));
                ultimsTextoTextView.setText(getResources().getString(R.string.ultimos));
            }

            picker.setMinValue(1);
            picker.setWrapSelectorWheel(false);

            try{
                picker.setValue(Integer.valueOf(tv_partes_fabricacion_periodo_cant.getText().toString()));
            }
            catch (Exception e){

            }

            Button bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmar.dismiss();
                }
            });

            Button bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picker.clearFocus();
                    tv_partes_fabricacion_periodo_cant.setText(String.valueOf(picker.getValue()));
                    confirmar.dismiss();
                }
            });

            confirmar.setView(view);
            confirmar.show();
        }
        catch (Exception e){
            Toast.makeText(getActivity(), e.getMessage()+": "+e.getCause(), Toast.LENGTH_SHORT).show();
        }

    }


	// Called from outside after a warehouse has been emptied. It logs the warehouse and the
	// transfer report, unticks repairs, series, documents and clients, ticks articles and calls
	// importar to refresh stock. Contracts, collections and manufacturing keep their state, and
	// the pending-export checks in importar still apply.
	public void forzarImportarArticulosTrasVaciado(String almacen, String parte)
	{
		log("El almacén "+almacen+" se ha vaciado correctamente generando el parte de transferecia " + parte + " en GesLan ERP.");

		cb_reparaciones.setChecked(false);
		cb_series_almacenes.setChecked(false);
		cb_documentos.setChecked(false);
		cb_clientes.setChecked(false);
		cb_articulos.setChecked(true);
		log("Iniciando importación de artículos para actualizar stock...");
		importar();
	}

	// Static stop hook: cancels the latest task with interruption, which leads to onCancelled.
	// cargandoThread must have been set by an earlier import.
	public static void PararImportacion()
	{
		 cargandoThread.cancel(true);;
	}

	/**
	 * MOSTRAR LOS DATOS DE SERIES ALMACENES
	 */
	private void mostrarSeriesAlmacenes()
	{
		try
		{
			tv_series_almacenes_tip.setVisibility(View.VISIBLE);
			iv_expan_series_almacenes.setImageResource(R.drawable.ic_up_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarClientes", e);
		}
	}

	/**
	 * OCULTAR LOS DATOS DE SERIES ALMACENES
	 */
	private void ocultarSeriesAlmacenes()
	{
		try
		{
			tv_series_almacenes_tip.setVisibility(View.GONE);
			iv_expan_series_almacenes.setImageResource(R.drawable.ic_down_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:ocultarClientes", e);
		}
	}

	/**
	 * MOSTRAR LOS DATOS DE ARTICULOS
	 */
	private void mostrarArticulos()
	{
		try
		{
			tv_articulos_tip.setVisibility(View.VISIBLE);
			iv_expan_articulos.setImageResource(R.drawable.ic_up_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarArticulos", e);
		}
	}

	/**
	 * OCULTAR LOS DATOS DE ARTICULOS
	 */
	private void ocultarArticulos()
	{
		try
		{
			tv_articulos_tip.setVisibility(View.GONE);
			iv_expan_articulos.setImageResource(R.drawable.ic_down_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:ocultarArticulos", e);
		}
	}

	/**
	 * MOSTRAR LOS DATOS DE CLIENTES
	 */
	private void mostrarClientes()
	{
		try
		{
			tv_clientes_tip.setVisibility(View.VISIBLE);
			iv_expan_clientes.setImageResource(R.drawable.ic_up_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarClientes", e);
		}
	}

	/**
	 * OCULTAR LOS DATOS DE CLIENTES
	 */
	private void ocultarClientes()
	{
		try
		{
			tv_clientes_tip.setVisibility(View.GONE);
			iv_expan_clientes.setImageResource(R.drawable.ic_down_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:ocultarClientes", e);
		}
	}

	// Expands the documents tip; called by the arrow listener and by mostrarFiltro after the
	// documents filter opens.
	private void mostrarDocumentos()
	{
		try
		{
			tv_documentos_tip.setVisibility(View.VISIBLE);
			iv_expan_documentos.setImageResource(R.drawable.ic_up_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarDocumentos", e);
		}
	}

	// Collapses the documents tip; init and initImport call it along with the other seven.
	private void ocultarDocumentos()
	{
		try
		{
			tv_documentos_tip.setVisibility(View.GONE);
			iv_expan_documentos.setImageResource(R.drawable.ic_down_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:ocultarDocumentos", e);
		}
	}

	// Expands the contracts-and-actions tip.
	private void mostrarContratosAcciones()
	{
		try
		{
			tv_contratos_acciones_tip.setVisibility(View.VISIBLE);
			iv_expan_contratos_acciones.setImageResource(R.drawable.ic_up_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarContratos", e);
		}
	}

	private void ocultarContratosAcciones()
	{
		try
		{
			tv_contratos_acciones_tip.setVisibility(View.GONE);
			iv_expan_contratos_acciones.setImageResource(R.drawable.ic_down_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:ocultarContratos", e);
		}
	}

	// Expands the collections tip.
	private void mostrarCobros()
	{
		try
		{
			tv_cobros_tip.setVisibility(View.VISIBLE);
			iv_expan_cobros.setImageResource(R.drawable.ic_up_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarCobros", e);
		}
	}

	private void ocultarCobros()
	{
		try
		{
			tv_cobros_tip.setVisibility(View.GONE);
			iv_expan_cobros.setImageResource(R.drawable.ic_down_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:ocultarCobros", e);
		}
	}

	// Expands the repairs tip.
	private void mostrarReparaciones()
	{
		try
		{
			tv_reparaciones_tip.setVisibility(View.VISIBLE);
			iv_expan_reparaciones.setImageResource(R.drawable.ic_up_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarReparaciones", e);
		}
	}

	private void ocultarReparaciones()
	{
		try
		{
			tv_reparaciones_tip.setVisibility(View.GONE);
			iv_expan_reparaciones.setImageResource(R.drawable.ic_down_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:ocultarReparaciones", e);
		}
	}

	// Expands the manufacturing tip.
	private void mostrarFabricacion()
	{
		try
		{
			tv_fabricacion_tip.setVisibility(View.VISIBLE);
			iv_expan_fabricacion.setImageResource(R.drawable.ic_up_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFabricacion", e);
		}
	}

	private void ocultarFabricacion()
	{
		try
		{
			tv_fabricacion_tip.setVisibility(View.GONE);
			iv_expan_fabricacion.setImageResource(R.drawable.ic_down_dark);
		}
		catch (Exception e) 
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:ocultarFabricacion", e);
		}
	}

	// Background import bound to this fragment: it reads and writes the fragment's fields (section
	// flags, calendars, views, notification) directly. Progress values are strings of stage code,
	// value and detail, and the result is true when the run was not cancelled.
	public class CargarDesdeERP extends AsyncTask<Void, String, Boolean>
	{
		/**
		 * Runs on the UI thread before doInBackground, which makes it the place where the ticked
		 * sections are read safely.
		 */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				importando = true;

				// With the keep-screen-on preference the window keeps the screen on, shows over
				// the lock screen and turns the screen on; both end callbacks clear
				// FLAG_KEEP_SCREEN_ON and the turn-screen-on setting again.
				boolean bMantenerPantallaOn = ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_mantener_pantalla_encendida), false);
				if(bMantenerPantallaOn)
				{
					try
					{
						getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
						getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);                                            
						// From API 27 (O_MR1) setTurnScreenOn takes the place of the window flag.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) 
							getActivity().setTurnScreenOn(true);
						else
							getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
					}
					catch(Exception evt)
					{
						Log.e("ERPMobile", "Error ImportExport::bMantenerPantallaOn", evt);
					}
				}

				// Disables the import/export tab strip during the import; both end callbacks
				// enable it again.
				TabLayout mPagerSlidingTabStrip = (TabLayout) getActivity().findViewById(R.id.importexport_tabpageindicator);
				mPagerSlidingTabStrip.setEnabled(false);

				///MANTENER NOTIFICACION
				Notificacion.setContentTitulo(getString(R.string.notificacion_titulo));
				Notificacion.setContentTexto(getString(R.string.notificacion_texto));
				Notificacion.setContentInfo(getString(R.string.notificacion_acceder));
				Notificacion.setBigTitulo(getString(R.string.notificacion_titulo));
				Notificacion.setBigTitulo(getString(R.string.importacion_iniciando));		
				Notificacion.setBigTextoLinea1(getString(R.string.notificacion_acceder));
				Notificacion.setTicker(getString(R.string.importacion_iniciando));
				Notificacion.setAutoCancel(true);
				Notificacion.setProgressIndeterminate(false);
				Notificacion.setSmallIcon(R.drawable.ic_stat_erpmobile_1);
				Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
				Notificacion.showNotification();

				log(getString(R.string.importacion_iniciando));

				// Locks the controls before the snapshot below.
				initImport();

				importar_series_almacenes = cb_series_almacenes.isChecked();
				importar_articulos        = cb_articulos.isChecked();
				importar_clientes         = cb_clientes.isChecked();
				importar_documentos       = cb_documentos.isChecked();
				importar_cobros           = cb_cobros.isChecked();
				importar_reparaciones     = cb_reparaciones.isChecked();
				importar_fabricacion      = cb_fabricacion.isChecked();
				// Actions and contracts need both the section box and their own filter preference;
				// doInBackground runs importarContratosAcciones when either one is set.
				importar_acciones         = cb_contratos_acciones.isChecked() && ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_ACCIONES", true);
				importar_contratos        = cb_contratos_acciones.isChecked() && ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_CONTRATOS", true) ? true : false;

				getActivity().invalidateOptionsMenu();
			}
			catch (Exception e) 
			{
				Log.e("ERPMobile", "Error en OnlineImportFragment:CargarDesdeERP", e);
			}
		}
		
		/**
		 * Runs, for the sections chosen in onPreExecute and the filters kept in bdPrefs, the DS
		 * classes' import calls in the order their data depends on (series and warehouses, articles,
		 * clients, documents, contracts and actions, collections, repairs, manufacturing), and reports
		 * each step with the codes onProgressUpdate shows: INICIO, SPLIT_FIN per block of a call that
		 * fetches in iterations, FIN with the count ("-1" on error) and the item in the detail.
		 * IMPORTAR_ERROR ends the run when there is no session with the ERP server or a step fails
		 * outright.
		 */
		@Override
		protected Boolean doInBackground(Void... vacio)
		{
			try
			{
				// Without a session the run ends at once: code 0 marks every section row and logs
				// the message in red, and the result is false.
				if (!ERPMobile.ComprobarConexionERP(true))
				{
					publishProgress(String.valueOf(IMPORTAR_ERROR), ERPMobile.context.getString(R.string.error_conectando_erpmobile_tip), "");
					return false;
				}
				// Read once per run; every master import, the tariff deletion and the paged calls
				// receive the same value.
				bEliminar = ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_ELIMINAR_ARTICULOS", true);

				// Sections run in this order, and cancellation is checked between them as well as
				// inside the paged and file loops.
				if (importar_series_almacenes && !isCancelled())
					importarSeriesAlmacenes();
				if (importar_articulos && !isCancelled())
					importarArticulos();
				if (importar_clientes && !isCancelled())
					importarClientes();
				if (importar_documentos && !isCancelled())
					importarDocumentos();
				if ((importar_contratos || importar_acciones) && !isCancelled())
					importarContratosAcciones();
				if (importar_cobros && !isCancelled())
					importarCartera();
				if (importar_reparaciones && !isCancelled())
					importarReparaciones();
				if (importar_fabricacion && !isCancelled())
					importarFabricacion();

				// Ends any transaction the last step left open before closing the database.
				terminar();
				ERPMobile.closeDB();
				// After a cancel AsyncTask calls onCancelled, not onPostExecute, so this value
				// only reaches onPostExecute for a completed run.
				return !isCancelled();
			}
			catch (Exception e)
			{
				// An exception in any section skips the rest: it is logged, shown as a code 0
				// error, and the transaction and database are closed.
				Log.e("ERPMobile", "Error en OnlineImportFragment:CargarDesdeERP:doInBackground", e);
				publishProgress(String.valueOf(IMPORTAR_ERROR), "Error en la importación: " + e.getMessage(), "");
				try { terminar(); ERPMobile.closeDB(); } catch (Exception ex) { }
				return false;
			}
		}

		/** Whether the masters are replaced whole (PREF_IMPORT_ELIMINAR_ARTICULOS) or row by row. */
		private boolean bEliminar;

		/** One iteration of a call that fetches in blocks; returns what it stored, -1 on error. */
		private abstract class Bloque {
			/**
			 * iIteracion starts at 1 and grows by one on each call made by porBloques.
			 */
			abstract int importar(int iIteracion) throws Exception;
		}

		/**
		 * The DS import calls may leave their transaction marked successful for the caller to end, and
		 * capture ERPMobile.database when created: each step ends the last one's transaction and
		 * reopens the database before its DS objects are made.
		 */
		private void terminar()
		{
			// Each endTransaction closes one nesting level; SQLiteDatabase commits the outermost
			// level only when every level was marked successful, and rolls back otherwise.
			if (ERPMobile.database != null && ERPMobile.database.isOpen())
				while (ERPMobile.database.inTransaction()) ERPMobile.database.endTransaction();
		}

		/**
		 * Called before each DS object is created, so every step starts with no open transaction
		 * and a write connection.
		 */
		private void abrir()
		{
			terminar();
			ERPMobile.openDBWrite();
		}

		private void publicar(int codigo, Object valor, String detalle)
		{
			// String.valueOf turns counts and names into the text that onProgressUpdate compares
			// with '-1'; a null detail becomes empty so the callback can call string methods on
			// it.
			publishProgress(String.valueOf(codigo), String.valueOf(valor), detalle == null ? "" : detalle);
		}

		/** Blocks 1, 2 ... until one brings nothing; each block reported with codigoSplit. */
		private int porBloques(Bloque bloque, int codigoSplit, String detalle) throws Exception
		{
			// Each block runs in its own transaction. Example: blocks returning 500, 500, 200 and
			// 0 publish three split lines and return 1200. A -1 on the first block returns -1,
			// shown as an error; a -1 later returns what earlier blocks stored, e.g. 500 after 500
			// then -1. A cancel ends the loop and returns the running total.
			int total = 0;
			for (int iIteracion = 1; !isCancelled(); iIteracion++)
			{
				abrir();
				int n = bloque.importar(iIteracion);
				terminar();
				if (n < 0)
					return iIteracion == 1 ? -1 : total;
				if (n == 0)
					break;
				total += n;
				publicar(codigoSplit, n, detalle);
			}
			return total;
		}

		/** The values of a list filter ("a,b"), or one empty value (no filter). */
		private List<String> valores(String lista)
		{
			// Example: 'A, B,,C' gives [A, B, C]; an empty or blank string gives [''], so callers
			// make one unfiltered pass.
			List<String> l = new ArrayList<String>();
			for (String v : lista.split(","))
				if (!v.trim().isEmpty()) l.add(v.trim());
			if (l.isEmpty()) l.add("");
			return l;
		}

		private int entero(String sValor, int defecto)
		{
			// Example: '00012345' gives 12345; empty or non-numeric text gives the default.
			try { return Integer.parseInt(sValor.trim()); } catch (Exception e) { return defecto; }
		}

		private Date fecha(Calendar c)
		{
			// A calendar that cargarTips could not set falls back to the current time.
			return c != null ? c.getTime() : new Date();
		}

		private String pref(String key, String defecto)
		{
			return ERPMobile.bdPrefs.getString(key, defecto);
		}

		private boolean pref(String key, boolean defecto)
		{
			return ERPMobile.bdPrefs.getBoolean(key, defecto);
		}

		/** Clients that the client import marked (with -1 or the repair-object mark) as having more data. */
		private List<Integer> clientesMarcados(String sql, String marca)
		{
			// Collects the integer first column of every row; marca is passed as a bound argument
			// and the cursor is closed after reading.
			List<Integer> l = new ArrayList<Integer>();
			Cursor c = ERPMobile.database.rawQuery(sql, new String[]{marca});
			while (c.moveToNext())
				l.add(c.getInt(0));
			c.close();
			return l;
		}

		/**
		 * Series, with the inactive flag sent as S or N, and then warehouses, each in its own
		 * write session; their counts go out with codes 11 and 21.
		 */
		private void importarSeriesAlmacenes() throws Exception
		{
			publicar(IMPORTAR_SERIES_INICIO, "", "");
			abrir();
			TJSONObject JSONDatos = new TJSONObject();
			JSONDatos.addPairs("FIELD_SERIE", pref("ult_ser_import", ""));
			JSONDatos.addPairs("FIELD_INACTIVAS", pref("PREF_IMPORT_SERIES_INACTIVAS", false) ? "S" : "N");
			publicar(IMPORTAR_SERIES_FIN, new DSSerie().getSeriesFromERP(JSONDatos), "");
			publicar(IMPORTAR_ALMACENES_INICIO, "", "");
			abrir();
			publicar(IMPORTAR_ALMACENES_FIN, new DSAlmacen().getAlmacenesFromERP(pref("ult_alm_import", "")), "");
			terminar();
		}

		/**
		 * Article data in dependency order: VAT types, magnitudes, families and subfamilies,
		 * articles per family, article-property links, properties and their values, stock and
		 * barcodes per family, breakdowns unless disabled, offers and their details, article
		 * tariffs and their details, and finally images and files. Each single call gets its own
		 * abrir and publishes its count or -1.
		 */
		private void importarArticulos() throws Exception
		{
			// The range ends are trimmed, so the default single-space start becomes an empty
			// string.
			final String art_ini = pref("ult_art_ini_import", " ").trim();
			final String art_fin = pref("ult_art_fin_import", ERPMobile.context.getString(R.string.zzzzzzzz)).trim();
			final String almacenes = pref("ult_alm_import", "");
			String sFamilias = pref("ult_fam_import", "");
			final String sTipoDesglose = pref("PREF_IMPORT_DESGLOSES_TIPO", ERPMobile.context.getString(R.string.desg_solo_positivos));
			// fechaDesgloses is moved back only for the desg_desde_fecha type; otherwise it holds
			// the moment cargarTips last ran.
			final Date dDesgloses = fecha(fechaDesgloses);

			publicar(IMPORTAR_DATOS_ARTICULOS_INICIO, "", "");
			publicar(IMPORTAR_IVA_INICIO, "", "");
			abrir();
			publicar(IMPORTAR_IVA_FIN, new DSIva().getIvasFromERP(bEliminar), "");
			publicar(IMPORTAR_MAGNITUD_INICIO, "", "");
			abrir();
			publicar(IMPORTAR_MAGNITUD_FIN, new DSMagnitud().getMagnitudesFromERP(bEliminar), "");
			publicar(IMPORTAR_FAMILIA_INICIO, "", "");
			abrir();
			publicar(IMPORTAR_FAMILIA_FIN, new DSFamilia().getFamiliasFromERP(bEliminar, sFamilias), "");
			publicar(IMPORTAR_SUBFAMILIA_INICIO, "", "");
			abrir();
			publicar(IMPORTAR_SUBFAMILIA_FIN, new DSSubfamilia().getSubfamiliasFromERP(bEliminar, sFamilias), "");

			// With no family filter this is [''] and each per-family loop below makes one
			// unfiltered pass.
			List<String> familias = valores(sFamilias);
			for (final String familia : familias)
			{
				publicar(IMPORTAR_ARTICULO_INICIO, familia, "");
				// The Bloque captures familia and the final range values; porBloques reopens the
				// database before each block it asks for.
				publicar(IMPORTAR_ARTICULO_FIN, porBloques(new Bloque() {
					int importar(int i) { return new DSArticulo().getArticulosFromERP(art_ini, art_fin, almacenes, familia, i, bEliminar); }
				}, IMPORTAR_ARTICULO_SPLIT_FIN, familia), familia);
			}
			publicar(IMPORTAR_PROPIEDADES_ARTICULOS_INICIO, "", "");
			abrir();
			publicar(IMPORTAR_PROPIEDADES_ARTICULOS_FIN, new DSArticulo().getArtPropFromERP(art_ini, art_fin, bEliminar), "");
			publicar(IMPORTAR_PROPIEDADES_INICIO, "", "");
			abrir();
			publicar(IMPORTAR_PROPIEDADES_FIN, new DSPropiedad().getPropiedadesFromERP(bEliminar), "");
			// Opened again so loadPropiedades reads through a fresh session after the property
			// import.
			abrir();
			publicar(IMPORTAR_VALORES_PROPIEDADES_INICIO, "", "");
			// Code 71 is published once with an empty value, for the generic line, and then once
			// per property; each start line is marked for replacement by the next entry.
			for (final String propiedad : new DSPropiedad().loadPropiedades())
			{
				publicar(IMPORTAR_VALORES_PROPIEDADES_INICIO, propiedad, "");
				publicar(IMPORTAR_VALORES_PROPIEDADES_FIN, porBloques(new Bloque() {
					int importar(int i) { return new DSPropiedad().getValoresPropiedadesFromERP(sTipoDesglose, dDesgloses, propiedad, i, bEliminar); }
				}, IMPORTAR_VALORES_PROPIEDADES_SPLIT_FIN, propiedad), propiedad);
			}
			for (final String familia : familias)
			{
				publicar(IMPORTAR_STOCK_ARTICULO_INICIO, familia, "");
				publicar(IMPORTAR_STOCK_ARTICULO_FIN, porBloques(new Bloque() {
					int importar(int i) { return new DSStock().getArtAlmacenFromERP(art_ini, art_fin, almacenes, familia, i, bEliminar); }
				}, IMPORTAR_STOCK_ARTICULO_SPLIT_FIN, familia), familia);
				publicar(IMPORTAR_CODIGO_BARRAS_INICIO, familia, "");
				publicar(IMPORTAR_CODIGO_BARRAS_FIN, porBloques(new Bloque() {
					int importar(int i) { return new DSCodigoBarras().getCodigosBarrasFromERP(art_ini, art_fin, familia, i, bEliminar); }
				}, IMPORTAR_CODIGO_BARRAS_SPLIT_FIN, familia), familia);
			}
			// desg_ninguno skips breakdowns, breakdown values and breakdown stock; code 170 logs
			// that they were not imported by configuration.
			if (sTipoDesglose.equals(ERPMobile.context.getString(R.string.desg_ninguno)))
				publicar(IMPORTAR_DESGLOSES_NO, "desgloses", "");
			else
				for (final String familia : familias)
				{
					publicar(IMPORTAR_DESGLOSES_INICIO, familia, "");
					publicar(IMPORTAR_DESGLOSES_FIN, porBloques(new Bloque() {
						int importar(int i) { return new DSDesglose().getDesglosesFromERP(sTipoDesglose, dDesgloses, art_ini, art_fin, almacenes, familia, i, bEliminar); }
					}, IMPORTAR_DESGLOSES_SPLIT_FIN, familia), familia);
					publicar(IMPORTAR_VALORES_DESGLOSES_INICIO, familia, "");
					publicar(IMPORTAR_VALORES_DESGLOSES_FIN, porBloques(new Bloque() {
						int importar(int i) { return new DSDesglose().getValoresPropiedadesDesglosesFromERP(sTipoDesglose, dDesgloses, familia, i, bEliminar); }
					}, IMPORTAR_VALORES_DESGLOSES_SPLIT_FIN, familia), familia);
					publicar(IMPORTAR_STOCK_DESGLOSE_INICIO, familia, "");
					publicar(IMPORTAR_STOCK_DESGLOSE_FIN, porBloques(new Bloque() {
						int importar(int i) { return new DSStock().getDesgAlmacenFromERP(sTipoDesglose, dDesgloses, familia, i, bEliminar); }
					}, IMPORTAR_STOCK_DESGLOSE_SPLIT_FIN, familia), familia);
				}

			// Offers are paged without filters; the offer numbers just stored are then read back
			// to fetch each offer's details.
			publicar(IMPORTAR_OFERTAS_INICIO, "", "");
			publicar(IMPORTAR_OFERTAS_FIN, porBloques(new Bloque() {
				int importar(int i) throws Exception { return new DSOferta().getOfertasFromERP(i); }
			}, IMPORTAR_OFERTAS_SPLIT_FIN, ""), "");
			abrir();
			publicar(IMPORTAR_OFERTAS_DETALLES_INICIO, "", "");
			for (final Integer oferta : new DSOferta().loadOfertas())
			{
				publicar(IMPORTAR_OFERTAS_DETALLES_INICIO, oferta, "");
				publicar(IMPORTAR_OFERTAS_DETALLES_FIN, porBloques(new Bloque() {
					int importar(int i) { return new DSOferta().getDetallesOfertasFromERP(oferta, i); }
				}, IMPORTAR_OFERTAS_DETALLES_SPLIT_FIN, String.valueOf(oferta)), String.valueOf(oferta));
			}
			publicar(IMPORTAR_TARIFAS_ARTICULO_INICIO, "", "");
			// With bEliminar the local tariffs are emptied, details before headers, before the
			// ERP's tariffs are paged in.
			if (bEliminar)
			{
				// The tariffs are replaced whole: the ERP's list takes the place of the ones there were
				abrir();
				ERPMobile.database.execSQL("DELETE FROM tarifa_articulo_detalle");
				ERPMobile.database.execSQL("DELETE FROM tarifa_articulo");
			}
			publicar(IMPORTAR_TARIFAS_ARTICULO_FIN, porBloques(new Bloque() {
				int importar(int i) throws Exception { return new DSTarifaArticulo().getTarifasArticulosFromERP(i); }
			}, IMPORTAR_TARIFAS_ARTICULO_SPLIT_FIN, ""), "");
			abrir();
			publicar(IMPORTAR_TARIFAS_ARTICULO_DETALLES_INICIO, "", "");
			// Details are fetched per stored tariff and limited to the article code range.
			for (TTarifaArticulo tarifa : new DSTarifaArticulo().loadTarifas())
			{
				final String sTarifa = tarifa.getsTarifaArticulo_();
				publicar(IMPORTAR_TARIFAS_ARTICULO_DETALLES_INICIO, sTarifa, "");
				publicar(IMPORTAR_TARIFAS_ARTICULO_DETALLES_FIN, porBloques(new Bloque() {
					int importar(int i) { return new DSTarifaArticulo().getDetallesTarifasArticulosFromERP(art_ini, art_fin, sTarifa, i); }
				}, IMPORTAR_TARIFAS_ARTICULO_DETALLES_SPLIT_FIN, sTarifa), sTarifa);
			}

			// Both flags default to true here.
			boolean bImagenes = pref("PREF_IMPORT_IMAGENES_ARTICULOS", true);
			boolean bFicheros = pref("PREF_IMPORT_DOCUMENTOS_ARTICULOS", true);
			// A missing write permission skips both downloads and logs code 135 in red.
			if ((bImagenes || bFicheros) && !Permisos.comprobarPermisosEscritura())
				publicar(IMPORTAR_NO_PERMISO_ESCRITURA, "", "");
			else
			{
				if (bImagenes)
					importarImagenesArticulos();
				if (bFicheros)
					importarFicherosArticulos();
			}
			publicar(IMPORTAR_DATOS_ARTICULOS_FIN, "", "");
			terminar();
		}

		/**
		 * Downloads the image of every local article with a non-empty path_imagen. An empty result
		 * means the image was stored and is counted; RES_NO_MODIFICADO and RES_TAMANO_EXCEDIDO are
		 * reported as not imported; any other text is the error and goes out under code 138. The
		 * total goes out with code 108.
		 */
		private void importarImagenesArticulos()
		{
			publicar(IMPORTAR_IMAGENES_ARTICULOS_INICIO, "", "");
			abrir();
			// The rows are copied into a list and the cursor closed before any download, so no
			// cursor stays open across network calls.
			List<String[]> imagenes = new ArrayList<String[]>();
			Cursor c = ERPMobile.database.rawQuery("SELECT articulo_, path_imagen FROM articulo WHERE path_imagen IS NOT NULL AND path_imagen <> ?", new String[]{""});
			while (c.moveToNext())
				imagenes.add(new String[]{c.getString(0), c.getString(1)});
			c.close();
			int n = 0;
			for (String[] imagen : imagenes)
			{
				if (isCancelled()) break;
				String sRes = new DSArticulo().getImagenFromERP(imagen[0], "", imagen[1]);
				// A success reuses code 107 with the path, which onProgressUpdate logs as
				// 'Importada imagen' plus the name after the last backslash.
				if (sRes.isEmpty()) { n++; publicar(IMPORTAR_IMAGENES_ARTICULOS_INICIO, imagen[1], imagen[0]); }
				else if (sRes.equals("RES_NO_MODIFICADO")) publicar(IMPORTAR_IMAGENES_ARTICULOS_NO_MODIFICADO, imagen[1], imagen[0]);
				else if (sRes.equals("RES_TAMANO_EXCEDIDO")) publicar(IMPORTAR_IMAGENES_ARTICULOS_TAMANO_EXCEDIDO, imagen[1], imagen[0]);
				else publicar(IMPORTAR_FICHEROS_ARTICULOS_ERROR, imagen[1], sRes);
			}
			publicar(IMPORTAR_IMAGENES_ARTICULOS_FIN, n, "");
		}

		/**
		 * For each local article flagged with tiene_docs = 1, asks the ERP for its file list and
		 * downloads each file, reporting every outcome and then the article's count under code
		 * 130. Cancellation is checked between articles.
		 */
		private void importarFicherosArticulos()
		{
			publicar(IMPORTAR_FICHEROS_ARTICULOS_INICIO, "", "");
			abrir();
			List<String> articulos = new ArrayList<String>();
			Cursor c = ERPMobile.database.rawQuery("SELECT articulo_ FROM articulo WHERE tiene_docs = ?", new String[]{"1"});
			while (c.moveToNext())
				articulos.add(c.getString(0));
			c.close();
			for (String articulo : articulos)
			{
				if (isCancelled()) break;
				publicar(IMPORTAR_FICHEROS_ARTICULOS_INICIO, articulo, "");
				int n = 0;
				DSFichero dsFichero = new DSFichero();
				for (String fichero : dsFichero.getListaFicherosArticuloFromERP(articulo))
				{
					String sRes = dsFichero.getFicheroArticuloFromERP(fichero, articulo);
					if (sRes.isEmpty()) { n++; publicar(IMPORTAR_FICHEROS_ARTICULOS_OK, fichero, articulo); }
					else if (sRes.equals("RES_NO_MODIFICADO")) publicar(IMPORTAR_FICHEROS_ARTICULOS_NO_MODIFICADO, fichero, articulo);
					else if (sRes.equals("RES_TAMANO_EXCEDIDO")) publicar(IMPORTAR_FICHEROS_ARTICULOS_TAMANO_EXCEDIDO, fichero, articulo);
					else if (sRes.equals("RES_DOC_VACIO")) publicar(IMPORTAR_FICHEROS_ARTICULOS_VACIO, fichero, articulo);
					else publicar(IMPORTAR_FICHEROS_ARTICULOS_ERROR, fichero, sRes);
				}
				publicar(IMPORTAR_FICHEROS_ARTICULOS_FIN, n, articulo);
			}
		}

		/**
		 * Client data: payment methods, routes and sellers, clients per route in blocks, then the
		 * subaccounts, contacts and repair objects of marked clients, sales tariffs and possible
		 * clients, as the filter asks.
		 */
		private void importarClientes() throws Exception
		{
			// Range ends as integers: an empty or non-numeric start gives 0 and an empty or
			// non-numeric end gives 99999999.
			final int cli_ini = entero(pref("ult_cli_ini_import", ERPMobile.context.getString(R.string.CEROS)), 0);
			final int cli_fin = entero(pref("ult_cli_fin_import", ERPMobile.context.getString(R.string.NUEVES)), 99999999);
			final String vendedores = pref("ult_cli_vend_import", "");
			String rutas = pref("ult_cli_ruta_import", "");

			publicar(IMPORTAR_DATOS_CLIENTES_INICIO, "", "");
			publicar(IMPORTAR_FORMASPAGO_INICIO, "", "");
			abrir();
			publicar(IMPORTAR_FORMASPAGO_FIN, new DSFormaPago().getFormasPagoFromERP(), "");
			publicar(IMPORTAR_RUTAS_INICIO, "", "");
			abrir();
			// Routes are fetched with the route filter, while sellers are fetched with an empty
			// filter.
			publicar(IMPORTAR_RUTAS_FIN, new DSRuta().getRutasFromERP(rutas), "");
			publicar(IMPORTAR_VENDEDORES_INICIO, "", "");
			abrir();
			publicar(IMPORTAR_VENDEDORES_FIN, new DSVendedor().getVendedoresFromERP(""), "");

			// One paged pass per route in the filter, or one with an empty route when there is
			// none; the route is the detail that onProgressUpdate shows as 'de la ruta …' or 'sin
			// ruta'.
			for (final String ruta : valores(rutas))
			{
				publicar(IMPORTAR_CLIENTES_INICIO, "", ruta);
				publicar(IMPORTAR_CLIENTES_FIN, porBloques(new Bloque() {
					int importar(int i) { return new DSCliente().getClientesFromERP(cli_ini, cli_fin, ruta, vendedores, i); }
				}, IMPORTAR_CLIENTES_SPLIT_FIN, ruta), ruta);
			}

			publicar(IMPORTAR_SUBCUENTAS_INICIO, "", "");
			abrir();
			// Clients with a subaccount row whose numero_ is -1. For each, the subaccounts are
			// fetched and, when that did not fail, the -1 row is deleted, so a client whose fetch
			// failed keeps its mark for the next run.
			for (int cliente : clientesMarcados("SELECT DISTINCT cliente_ FROM subcuenta WHERE numero_ = ?", "-1"))
			{
				// Reopened around the call so the fetch and the mark deletion each run in a fresh
				// session.
				abrir();
				int n = new DSSubcuenta().getSubcuentasClienteFromERP(cliente);
				abrir();
				if (n >= 0)
					ERPMobile.database.execSQL("DELETE FROM subcuenta WHERE cliente_ = ? AND numero_ = ?", new Object[]{cliente, -1});
				publicar(IMPORTAR_SUBCUENTAS_FIN, n, String.valueOf(cliente));
			}
			publicar(IMPORTAR_CONTACTOS_INICIO, "", "");
			abrir();
			// Contacts follow the same -1 mark pattern with the contacto table.
			for (int cliente : clientesMarcados("SELECT DISTINCT cliente_ FROM contacto WHERE numero_ = ?", "-1"))
			{
				abrir();
				int n = new DSContacto().getContactosClienteFromERP(cliente);
				abrir();
				if (n >= 0)
					ERPMobile.database.execSQL("DELETE FROM contacto WHERE cliente_ = ? AND numero_ = ?", new Object[]{cliente, -1});
				publicar(IMPORTAR_CONTACTOS_FIN, n, String.valueOf(cliente));
			}

			if (pref("PREF_IMPORT_CLIENTES_TARIFAS", true))
			{
				publicar(IMPORTAR_TARIFASVENTA_INICIO, "", "");
				abrir();
				// Without a family filter each positive tariff from loadListaTarifas is fetched
				// whole (code 85); with one, each tariff-family pair from loadListaTarifasFamilia
				// is fetched (code 48), and a failure of one pair is reported as -1 without
				// stopping the others.
				if (pref("ult_fam_import", "").trim().isEmpty())
				{
					for (HashMap<String, String> tarifa : new DSTarifaVenta().loadListaTarifas())
					{
						// Tariff numbers that are missing, non-numeric or not positive are
						// skipped.
						if (entero(tarifa.get("tarifa"), 0) <= 0) continue;
						abrir();
						publicar(IMPORTAR_TARIFASVENTA_FIN, new DSTarifaVenta().getTarifasVentaFromERP(entero(tarifa.get("tarifa"), 0)), tarifa.get("tarifa"));
					}
				}
				else
				{
					for (HashMap<String, String> tarifa : new DSTarifaVenta().loadListaTarifasFamilia())
					{
						if (entero(tarifa.get("tarifa"), 0) <= 0) continue;
						abrir();
						int n;
						try { n = new DSTarifaVenta().getTarifasVentaFamiliaFromERP(entero(tarifa.get("tarifa"), 0), tarifa.get("familia")); }
						catch (Exception e) { n = -1; }
						publicar(IMPORTAR_TARIFASVENTAFAMILIA_FIN, n, tarifa.get("tarifa") + "/" + tarifa.get("familia"));
					}
				}
			}

			if (pref("PREF_IMPORT_POSIBLES_CLIENTES", true))
			{
				publicar(IMPORTAR_POSIBLESCLIENTES_INICIO, "", "");
				abrir();
				publicar(IMPORTAR_POSIBLESCLIENTES_FIN, new DSPosibleCliente().getPosiblesClientesFromERP(cli_ini, cli_fin, vendedores), "");
			}

			if (pref("PREF_IMPORT_OBJETOS_REPARACION", true))
			{
				publicar(IMPORTAR_OBJETOS_REP_INICIO, "", "");
				abrir();
				String marca = ".---- .-.-.";
				// Repair-object marks are rows whose objeto_ equals marca followed by the client's
				// own number, built by SQLite's || concatenation; for client 42 that is marca +
				// '42'. On success the mark row is deleted using the same string.
				for (int cliente : clientesMarcados("SELECT cliente_ FROM rep_objeto WHERE objeto_ = ? || cliente_", marca))
				{
					abrir();
					int n = new DSObjetoReparacion().getObjetosReparacionClienteFromERP(cliente);
					abrir();
					if (n >= 0)
						ERPMobile.database.execSQL("DELETE FROM rep_objeto WHERE objeto_ = ?", new Object[]{marca + cliente});
					publicar(IMPORTAR_OBJETOS_REP_FIN, n, String.valueOf(cliente));
				}
			}
			publicar(IMPORTAR_DATOS_CLIENTES_FIN, "", "");
			terminar();
		}

		/** Filters of the document calls: the sellers, whether their clients' documents come too, and the day. */
		private TJSONObject datosDocumentos(Date dia)
		{
			TJSONObject JSONDatos = new TJSONObject();
			JSONDatos.addPairs("VENDEDORES", pref("ult_doc_vend_import", ""));
			JSONDatos.addPairs("FIELD_CLIENTES_VENDEDORES", pref("PREF_IMPORT_DOCUMENTOS_CLIENTES_VENDEDORES", false) ? "S" : "N");
			JSONDatos.addPairs("FIELD_FECHA", ERPMobile.dateFormat.format(dia));
			return JSONDatos;
		}

		/**
		 * Documents: shipping methods, the removal call, then for each enabled type the days with
		 * documents since the start date and one import per day. The days of all types are
		 * gathered so line property values and references are fetched once per day. The portfolio
		 * and the document files follow.
		 */
		private void importarDocumentos() throws Exception
		{
			Date desde = fecha(fechaDocumentos);
			publicar(IMPORTAR_DATOS_DOCUMENTOS_INICIO, "", "");
			publicar(IMPORTAR_FORMASENVIO_INICIO, "", "");
			abrir();
			publicar(IMPORTAR_FORMASENVIO_FIN, new DSFormaEnvio().getFormasEnvioFromERP(), "");
			abrir();
			// The removal call gets the delete flag and the start date and runs before any
			// document is fetched.
			new DSDocumento().borrarDocumentosERP(pref("ult_doc_elim_import", true), desde);
			terminar();

			List<Date> dias = new ArrayList<Date>();
			if (pref("PREF_IMPORT_DOCUMENTOS_PRESUPUESTOS", true))
			{
				publicar(IMPORTAR_PRESUPUESTOS_INICIO, "", "");
				abrir();
				// The day list is asked with the start date; each day is then imported with the
				// same filters and that day as FIELD_FECHA.
				for (Date dia : new DSDocumento().getFechasPresupuestosVentaFromERP(datosDocumentos(desde)))
				{
					abrir();
					publicar(IMPORTAR_PRESUPUESTOS_FIN, new DSDocumento().getPresupuestosVentaFromERP(datosDocumentos(dia)), ERPMobile.dateFormat.format(dia));
					// Date.equals compares milliseconds, so a day counts once only when the ERP
					// returns it with the same time for every type.
					if (!dias.contains(dia)) dias.add(dia);
				}
			}
			if (pref("ult_doc_ped_import", true))
			{
				publicar(IMPORTAR_PEDIDOS_INICIO, "", "");
				abrir();
				for (Date dia : new DSDocumento().getFechasPedidosVentaFromERP(datosDocumentos(desde)))
				{
					abrir();
					publicar(IMPORTAR_PEDIDOS_FIN, new DSDocumento().getPedidosVentaFromERP(datosDocumentos(dia)), ERPMobile.dateFormat.format(dia));
					if (!dias.contains(dia)) dias.add(dia);
				}
			}
			if (pref("ult_doc_alb_import", true))
			{
				publicar(IMPORTAR_ALBARANES_INICIO, "", "");
				abrir();
				for (Date dia : new DSDocumento().getFechasAlbaranesVentaFromERP(datosDocumentos(desde)))
				{
					abrir();
					publicar(IMPORTAR_ALBARANES_FIN, new DSDocumento().getAlbaranesVentaFromERP(datosDocumentos(dia)), ERPMobile.dateFormat.format(dia));
					if (!dias.contains(dia)) dias.add(dia);
				}
			}
			publicar(IMPORTAR_VALORES_PROPIEDADES_DOCUMENTOS_INICIO, "", "");
			for (Date dia : dias)
			{
				abrir();
				publicar(IMPORTAR_VALORES_PROPIEDADES_DOCUMENTOS_FIN, new DSLineaDocumento().getValPropLinSalFromERP(datosDocumentos(dia)), ERPMobile.dateFormat.format(dia));
			}
			publicar(IMPORTAR_REFERENCIAS_INICIO, "", "");
			for (Date dia : dias)
			{
				abrir();
				publicar(IMPORTAR_REFERENCIAS_FIN, new DSReferenciaSalida().getReferenciasSalidaFromERP(datosDocumentos(dia)), ERPMobile.dateFormat.format(dia));
			}
			// Without the collections section the invoices' due dates come with the documents
			if (!importar_cobros)
				importarCartera();
			// Files of document types 8, 9 and 10 in turn, all under the document file codes.
			if (pref("PREF_IMPORT_DOCUMENTOS_FICHEROS", false))
			{
				if (!Permisos.comprobarPermisosEscritura())
					publicar(IMPORTAR_NO_PERMISO_ESCRITURA, "", "");
				else
					for (int tipo : new int[]{8, 9, 10})
						importarFicherosDocumentos(tipo, IMPORTAR_FICHEROS_DOCUMENTOS_INICIO);
			}
			publicar(IMPORTAR_DATOS_DOCUMENTOS_FIN, "", "");
			terminar();
		}

		/** The files of the documents of a type flagged as having them; codigos from inicio: INICIO, FIN, NO_MODIFICADO, TAMANO_EXCEDIDO, ERROR, VACIO. */
		private void importarFicherosDocumentos(int tipo, int inicio)
		{
			boolean bOrdenes = inicio == IMPORTAR_FICHEROS_ORDENES_REPARACION_INICIO;
			publicar(inicio, "", "");
			abrir();
			ArrayList<HashMap<String, String>> documentos = new DSDocumento().getDocumentosConFicheros(tipo);
			// A null list ends the step right after the start code, without a count.
			if (documentos == null) return;
			for (HashMap<String, String> documento : documentos)
			{
				if (isCancelled()) break;
				int iSerie = entero(documento.get("serie_"), 0);
				int iDocumento = entero(documento.get("documento_"), 0);
				String sDocumento = tipo + "/" + iSerie + "/" + iDocumento;
				publicar(inicio, sDocumento, "");
				int n = 0;
				DSFichero dsFichero = new DSFichero();
				for (String fichero : dsFichero.getListaFicherosDeDocumentoFromERP(tipo, iSerie, iDocumento))
				{
					String sRes = dsFichero.getFicheroDocumentoFromERP(fichero, tipo, iSerie, iDocumento);
					if (sRes.isEmpty()) { n++; publicar(bOrdenes ? IMPORTAR_FICHEROS_ORDENES_REPARACION_OK : IMPORTAR_FICHEROS_DOCUMENTOS_OK, fichero, sDocumento); }
					else if (sRes.equals("RES_NO_MODIFICADO")) publicar(inicio + 2, fichero, sDocumento);
					else if (sRes.equals("RES_TAMANO_EXCEDIDO")) publicar(inicio + 3, fichero, sDocumento);
					else if (sRes.equals("RES_DOC_VACIO")) publicar(inicio + 5, fichero, sDocumento);
					else publicar(inicio + 4, fichero, sRes);
				}
				publicar(inicio + 1, n, sDocumento);
			}
		}

		/**
		 * Contracts and actions for the client range, routes and sellers of their own filter.
		 * Contracts: borrarDocumentosERP on DSContrato runs first, then each client with contracts
		 * is fetched. Actions: channels, states, each client's actions since the start date,
		 * possible clients' actions, and finally the documents named by actions but missing
		 * locally.
		 */
		private void importarContratosAcciones() throws Exception
		{
			int cli_ini = entero(pref("PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_INI", ERPMobile.context.getString(R.string.CEROS)), 0);
			int cli_fin = entero(pref("PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_FIN", ERPMobile.context.getString(R.string.NUEVES)), 99999999);
			String rutas = pref("PREF_IMPORT_CONTRATOS_ACCIONES_RUTAS", "");
			String vendedores = pref("PREF_IMPORT_CONTRATOS_ACCIONES_VENDEDORES", "");
			Date desde = fecha(fechaContratosAcciones);

			publicar(IMPORTAR_CONTRATOS_ACCIONES_INICIO, "", "");
			if (importar_contratos)
			{
				boolean bActivos = pref("PREF_IMPORT_CLIENTES_CONTRATOS_ACTIVOS", false);
				publicar(IMPORTAR_CONTRATOS_INICIO, "", "");
				abrir();
				new DSContrato().borrarDocumentosERP();
				abrir();
				for (int cliente : new DSContrato().getClientesConContratosFromERP(bActivos, cli_ini, cli_fin, rutas, vendedores))
				{
					abrir();
					publicar(IMPORTAR_CONTRATOS_FIN, new DSContrato().getContratosFromERP(cliente, bActivos), String.valueOf(cliente));
				}
			}
			if (importar_acciones)
			{
				boolean bActivas = pref("PREF_IMPORT_CLIENTES_ACCIONES_ACTIVAS", false);
				publicar(IMPORTAR_CANALESCRM_INICIO, "", "");
				abrir();
				publicar(IMPORTAR_CANALESCRM_FIN, new DSAccion().getCanalesFromERP(), "");
				publicar(IMPORTAR_ESTADOSCRM_INICIO, "", "");
				abrir();
				publicar(IMPORTAR_ESTADOSCRM_FIN, new DSAccion().getEstadosFromERP(), "");
				publicar(IMPORTAR_ACCIONES_INICIO, "", "");
				abrir();
				for (int cliente : new DSAccion().getClientesConAccionesFromERP(bActivas, desde, cli_ini, cli_fin, rutas, vendedores))
				{
					abrir();
					int n;
					// A failing client is reported as -1 and the loop goes on with the next one.
					try { n = new DSAccion().getAccionesFromERP(cliente, vendedores, bActivas, desde, false); }
					catch (Exception e) { n = -1; }
					publicar(IMPORTAR_ACCIONES_FIN, n, String.valueOf(cliente));
				}
				if (pref("PREF_IMPORT_POSIBLES_CLIENTES", true))
				{
					publicar(IMPORTAR_ACCIONES_POSIBLECLIENTE_INICIO, "", "");
					abrir();
					for (int posible : new DSAccion().getPosiblesClientesConAccionesFromERP(bActivas, desde, vendedores))
					{
						abrir();
						int n;
						try { n = new DSAccion().getAccionesFromERP(posible, vendedores, bActivas, desde, true); }
						catch (Exception e) { n = -1; }
						publicar(IMPORTAR_ACCIONES_POSIBLECLIENTE_FIN, n, String.valueOf(posible));
					}
				}
				// The documents linked to the actions that are not on the device yet
				publicar(IMPORTAR_DOCSCRM_INICIO, "", "");
				abrir();
				List<int[]> documentos = new ArrayList<int[]>();
				// Documents of types 8, 9 and 10 named in docs_crm that have no row in documento;
				// they are collected and the cursor closed before any fetch.
				Cursor c = ERPMobile.database.rawQuery("SELECT DISTINCT d.tipo_, d.serie_, d.numero_ FROM docs_crm d WHERE d.tipo_ IN (?, ?, ?)"
						+ " AND NOT EXISTS (SELECT 1 FROM documento x WHERE x.tipo_ = d.tipo_ AND x.serie_ = d.serie_ AND x.documento_ = d.numero_)",
						new String[]{"8", "9", "10"});
				while (c.moveToNext())
					documentos.add(new int[]{c.getInt(0), c.getInt(1), c.getInt(2)});
				c.close();
				int n = 0;
				for (int[] documento : documentos)
				{
					abrir();
					// Counts only the documents the call reports as fetched; code 95 shows the
					// running count after each one.
					if (new DSDocumento().getDocumentoSAFromERP(documento[0], documento[1], documento[2]))
						n++;
					publicar(IMPORTAR_DOCSCRM_PARCIAL_FIN, n, "");
				}
				publicar(IMPORTAR_DOCSCRM_FIN, n, "");
			}
			publicar(IMPORTAR_CONTRATOS_ACCIONES_FIN, "", "");
			terminar();
		}

		/** The portfolio: concepts, the pending due dates (of the filtered clients when PREF_IMPORT_COBROS_CLIENTES) and their documents. */
		private void importarCartera() throws Exception
		{
			// With PREF_IMPORT_COBROS_CLIENTES off the client filter is ignored: full range 0 to
			// 99999999 and no route or seller filter.
			boolean bClientes = pref("PREF_IMPORT_COBROS_CLIENTES", true);
			int cli_ini = bClientes ? entero(pref("ult_cli_ini_import", ERPMobile.context.getString(R.string.CEROS)), 0) : 0;
			int cli_fin = bClientes ? entero(pref("ult_cli_fin_import", ERPMobile.context.getString(R.string.NUEVES)), 99999999) : 99999999;
			String rutas = bClientes ? pref("ult_cli_ruta_import", "") : "";
			String vendedores = bClientes ? pref("ult_cli_vend_import", "") : "";

			publicar(IMPORTAR_MOVIMIENTOSCARTERA_INICIO, "", "");
			// Concepts and linked documents belong to the collections section only; when this runs
			// inside the documents section, only the movements are fetched.
			if (importar_cobros)
			{
				publicar(IMPORTAR_CONCEPTOSCARTERA_INICIO, "", "");
				abrir();
				publicar(IMPORTAR_CONCEPTOSCARTERA_FIN, new DSConceptoCartera().getConceptosCarteraFromERP(), "");
			}
			abrir();
			publicar(IMPORTAR_MOVIMIENTOSCARTERA_FIN, new DSMovimientoCartera().getMovimientosCarteraFromERP(cli_ini, cli_fin, rutas, vendedores, null, "S"), "");
			if (importar_cobros && pref("PREF_IMPORT_COBROS_DOCUMENTOS_ASOCIADOS", true))
			{
				abrir();
				ArrayList<String> facturas = new DSDocumento().loadDocumentosDeCobros();
				int n = 0;
				// Invoice numbers are sent in comma-joined batches of 50. Example: 120 invoices
				// give batches 0-49, 50-99 and 100-119. A failed batch shows -1 under code 101 but
				// does not lower the total, and cancellation stops between batches.
				for (int i = 0; facturas != null && i < facturas.size() && !isCancelled(); i += 50)
				{
					StringBuilder lista = new StringBuilder();
					for (String factura : facturas.subList(i, Math.min(facturas.size(), i + 50)))
						lista.append(lista.length() == 0 ? "" : ",").append(factura);
					abrir();
					int r = new DSDocumento().getDocumentosDeCobrosFromERP(lista.toString());
					publicar(IMPORTAR_DOCSCOBROS_PARCIAL_FIN, r, "");
					if (r > 0) n += r;
				}
				publicar(IMPORTAR_DOCSCOBROS_FIN, n, "");
			}
			publicar(IMPORTAR_MOVIMIENTOSCARTERA_GENERAL_FIN, "", "");
			terminar();
		}

		/** Filters of the repair-order calls: responsibles, finished ones too, and the first day or the day. */
		private TJSONObject datosOrdenes(Date dia)
		{
			TJSONObject JSONDatos = new TJSONObject();
			JSONDatos.addPairs("FIELD_VENDEDOR", pref("PREF_IMPORT_ORDENES_REPARACION_RESPONSABLES", ""));
			JSONDatos.addPairs("FIELD_FINALIZADAS", pref("PREF_IMPORT_ORDENES_REPARACION_FINALIZADAS", false) ? "S" : "N");
			JSONDatos.addPairs("FIELD_FECHA", ERPMobile.dateFormat.format(dia));
			return JSONDatos;
		}

		/**
		 * Repair orders: optional removal of ERP orders, then works, states and items, the days
		 * with orders since the start date, one order import and one property-value import per
		 * day, and the order files (type 24) when enabled.
		 */
		private void importarReparaciones() throws Exception
		{
			publicar(IMPORTAR_REPARACIONES_INICIO, "", "");
			if (pref("PREF_IMPORT_ORDENES_REPARACION_ELIMINAR", false))
			{
				abrir();
				new DSOrdenReparacion().borrarOrdenesReparacionERP();
			}
			publicar(IMPORTAR_TRABAJOS_REP_INICIO, "", "");
			abrir();
			publicar(IMPORTAR_TRABAJOS_REP_FIN, new DSTrabajoReparacion().getTrabajosReparacionFromERP(), "");
			publicar(IMPORTAR_ESTADO_REP_INICIO, "", "");
			abrir();
			publicar(IMPORTAR_ESTADO_REP_FIN, new DSOrdenReparacion().getEstadosReparacionFromERP(), "");
			// IMPORTAR_ITEMMAQUINA_INICIO is shared with manufacturing; the end codes differ (124
			// here, 182 there) so a failure marks the icon of the section that ran it.
			publicar(IMPORTAR_ITEMMAQUINA_INICIO, "", "");
			abrir();
			publicar(IMPORTAR_ITEMMAQUINA_REP_FIN, new DSItemMaquina().getItemMaquinaFromERP(), "");
			publicar(IMPORTAR_ORDEN_REPARACION_REP_INICIO, "", "");
			abrir();
			// The day list is built once and reused for the orders and for their property values.
			ArrayList<Date> dias = new DSOrdenReparacion().getFechasOrdenesReparacionFromERP(datosOrdenes(fecha(fechaOrdenesReparacion)));
			for (Date dia : dias)
			{
				abrir();
				publicar(IMPORTAR_ORDEN_REPARACION_REP_FIN, new DSOrdenReparacion().getOrdenesReparacionFromERP(datosOrdenes(dia)), ERPMobile.dateFormat.format(dia));
			}
			publicar(IMPORTAR_VALORES_PROPIEDADES_ORDEN_REPARACION_INICIO, "", "");
			for (Date dia : dias)
			{
				abrir();
				publicar(IMPORTAR_VALORES_PROPIEDADES_ORDEN_REPARACION_FIN, new DSLineaDocumento().getValPropLinSalFromERP(datosOrdenes(dia)), ERPMobile.dateFormat.format(dia));
			}
			if (pref("PREF_IMPORT_ORDENES_REPARACION_FICHEROS", false))
			{
				if (!Permisos.comprobarPermisosEscritura())
					publicar(IMPORTAR_NO_PERMISO_ESCRITURA, "", "");
				else
					importarFicherosDocumentos(24, IMPORTAR_FICHEROS_ORDENES_REPARACION_INICIO);
			}
			publicar(IMPORTAR_REPARACIONES_FIN, "", "");
			terminar();
		}

		/**
		 * Manufacturing reports, filtered by the warehouse and series filters of the
		 * series-and-warehouses section and by the validated flag: optional removal, processes,
		 * formulas, items, the days with reports since the start date, and the reports and their
		 * property values per day.
		 */
		private void importarFabricacion() throws Exception
		{
			String almacenes = pref("ult_alm_import", "");
			String series = pref("ult_ser_import", "");
			boolean bValidados = pref("PREF_IMPORT_PARTES_FABRICACION_VALIDADOS", false);

			publicar(IMPORTAR_FABRICACION_INICIO, "", "");
			if (pref("PREF_IMPORT_PARTES_FABRICACION_ELIMINAR", false))
			{
				abrir();
				new DSParteFabricacion().borrarParteFabricacionERP();
			}
			publicar(IMPORTAR_PROCESOS_FABRICACION_INICIO, "", "");
			abrir();
			publicar(IMPORTAR_PROCESOS_FABRICACION_FIN, new DSProcesoFabricacion().getProcesosFabricacionFromERP(), "");
			publicar(IMPORTAR_FORMULAS_FABRICACION_INICIO, "", "");
			abrir();
			publicar(IMPORTAR_FORMULAS_FABRICACION_FIN, new DSParteFabricacion().getFormulasFabricacionFromERP(), "");
			publicar(IMPORTAR_ITEMMAQUINA_INICIO, "", "");
			abrir();
			publicar(IMPORTAR_ITEMMAQUINA_FAB_FIN, new DSItemMaquina().getItemMaquinaFromERP(), "");
			publicar(IMPORTAR_PARTE_FABRICACION_INICIO, "", "");
			abrir();
			ArrayList<Date> dias = new DSParteFabricacion().getFechasPartesFabricacionFromERP(almacenes, "", fecha(fechaPartesFabricacion), series, bValidados);
			for (Date dia : dias)
			{
				abrir();
				publicar(IMPORTAR_PARTE_FABRICACION_FIN, new DSParteFabricacion().getPartesFabricacionFromERP(almacenes, "", dia, series, bValidados), ERPMobile.dateFormat.format(dia));
			}
			publicar(IMPORTAR_VALORES_PROPIEDADES_PARTE_FABRICACION_INICIO, "", "");
			for (Date dia : dias)
			{
				abrir();
				publicar(IMPORTAR_VALORES_PROPIEDADES_PARTE_FABRICACION_FIN, new DSLineaDocumento().getValPropLinFabFromERP(almacenes, "", dia, series, bValidados), ERPMobile.dateFormat.format(dia));
			}
			publicar(IMPORTAR_FABRICACION_FIN, "", "");
			terminar();
		}

		// progreso[0]: import step code; progreso[1]: count ("-1" on error) or item name; progreso[2]: detail
		@Override
		protected void onProgressUpdate(String... progreso) {
			super.onProgressUpdate(progreso);
	
			try {
				// replaceAll takes a regular expression, so '.' matches any character; the literal
				// 'java.lang.Exception:' text is still removed.
				progreso[2] = progreso[2].replaceAll("java.lang.Exception:", "");
			} catch (Exception e) { }
			
			// Removing the entry at index 1 takes away the newest log line, because log inserts
			// there.
			if (OnlineImportFragment.this.borrarUltimo == true) { 
				OnlineImportFragment.this.layout_log.removeViewAt(1);
				OnlineImportFragment.this.borrarUltimo = false;
			}
					
			try {
				switch (Integer.valueOf(progreso[0])) {
					// Error: every section row loses its checkbox and progress bar and shows its
					// result icon, and the message is logged in red.
					case 0:
						OnlineImportFragment.this.pb_series_almacenes.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_series_almacenes.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.cb_series_almacenes.setVisibility(View.GONE);
						OnlineImportFragment.this.pb_articulos.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_articulos.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.cb_articulos.setVisibility(View.GONE);
						OnlineImportFragment.this.pb_clientes.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_clientes.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.cb_clientes.setVisibility(View.GONE);
						OnlineImportFragment.this.pb_contratos_acciones.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_contratos_acciones.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.cb_contratos_acciones.setVisibility(View.GONE);
						OnlineImportFragment.this.pb_documentos.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_documentos.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.cb_documentos.setVisibility(View.GONE);
						OnlineImportFragment.this.pb_cobros.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_cobros.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.cb_cobros.setVisibility(View.GONE);
						OnlineImportFragment.this.pb_reparaciones.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_reparaciones.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.cb_reparaciones.setVisibility(View.GONE);
						OnlineImportFragment.this.pb_fabricacion.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_fabricacion.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.cb_fabricacion.setVisibility(View.GONE);
						OnlineImportFragment.this.log(progreso[1], LEVEL_ERROR);
						
						break;
		
					// Series-and-warehouses start: shows the row's progress bar and switches the
					// notification to an indeterminate, non-dismissable progress.
					case 10:
						OnlineImportFragment.this.pb_series_almacenes.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.ok_series_almacenes.setVisibility(View.GONE);
						OnlineImportFragment.this.cb_series_almacenes.setVisibility(View.GONE);
						OnlineImportFragment.this.Notificacion.setBigTitulo(OnlineImportFragment.this.getString(R.string.notificacion_importar_titulo));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea1(OnlineImportFragment.this.getString(R.string.notificacion_importar_series_almacenes));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea2(OnlineImportFragment.this.getString(R.string.notificacion_acceder));
						OnlineImportFragment.this.Notificacion.setAutoCancel(false);
						OnlineImportFragment.this.Notificacion.setProgressIndeterminate(true);
						OnlineImportFragment.this.Notificacion.setSmallIcon(R.drawable.ic_anim_erpimport);
						OnlineImportFragment.this.Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
						OnlineImportFragment.this.Notificacion.updateNotification();
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando series...");
						
						break;
					
					case 11:
						// Counts arrive as text; '-1' is the failure value that every result case
						// tests.
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importadas " + progreso[1] + " series.");
							OnlineImportFragment.this.ok_series_almacenes.setImageResource(R.drawable.ic_actionbar_ok_color);
						}
						else {
							OnlineImportFragment.this.log("Error importando series.");
							OnlineImportFragment.this.ok_series_almacenes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					// Start lines like this one set borrarUltimo, so the 'Importando…' line is
					// replaced by the result that follows.
					case 20:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando almacenes...");
						
						break;	
						
					// Warehouses close the series-and-warehouses row: the progress bar gives way
					// to the result icon.
					case 21:
						OnlineImportFragment.this.pb_series_almacenes.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_series_almacenes.setVisibility(View.VISIBLE);
						
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importados " + progreso[1] + " almacenes.");
						}
						else {
							OnlineImportFragment.this.log("Error importando almacenes.");
							OnlineImportFragment.this.ok_series_almacenes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 31:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando tipos de iva...");
						
						break;	
						
					// Article master results: a failure switches the articles icon to the cancel
					// image, which stays for the rest of the section.
					case 32:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importados " + progreso[1]+ " tipos de iva.");
						}
						else {
							OnlineImportFragment.this.log("Error importando tipos de iva.");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
							
						break;	
						
					case 33:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando magnitudes...");
						
						break;	
							
					case 34:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importadas " + progreso[1]+ " magnitudes.");
						}
						else {
							OnlineImportFragment.this.log("Error importando magnitudes.");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;		
									
					case 35:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando familias...");
						
						break;	
					
					case 36:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importadas " + progreso[1]+ " familias.");
						}
						else {
							OnlineImportFragment.this.log("Error importando familias..");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
					
					case 37:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando subfamilias...");
						
						break;	
						
					case 38:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importadas " + progreso[1]+ " subfamilias.");
						}
						else {
							OnlineImportFragment.this.log("Error importando subfamilias.");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					// Article start: an empty value gives the generic line, otherwise the family
					// name is shown.
					case 39:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando artículos...");
						}
						else {
							OnlineImportFragment.this.log("Importando artículos de la familia " + progreso[1]);
						}
						
						break;	
						
					case 40:	
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " + progreso[1] + " artículos de la familia " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando artículos de la familia " + progreso[2]);
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
	
					case 41:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando formas de pago...");
						
						break;	
					
					// Client master results: a failure switches the clients icon to the cancel
					// image.
					case 42:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importadas " + progreso[1]+ " formas de pago.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando formas de pago.");
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 43:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando rutas...");
						
						break;	
						
					case 44:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importadas " + progreso[1]+ " rutas.");			
						}
						else {
							OnlineImportFragment.this.log("Error importando rutas.");
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					// Portfolio start: drives the collections row or, when the collections section
					// is not selected and the portfolio runs from documents, the documents row.
					case 45:
						if(OnlineImportFragment.this.importar_cobros==true){
							OnlineImportFragment.this.pb_cobros.setVisibility(View.VISIBLE);
							OnlineImportFragment.this.ok_cobros.setVisibility(View.GONE);
							OnlineImportFragment.this.cb_cobros.setVisibility(View.GONE);
							OnlineImportFragment.this.ok_cobros.setImageResource(R.drawable.ic_actionbar_ok_color);
						}else{
							OnlineImportFragment.this.pb_documentos.setVisibility(View.VISIBLE);
							OnlineImportFragment.this.ok_documentos.setVisibility(View.GONE);
							OnlineImportFragment.this.cb_documentos.setVisibility(View.GONE);
							OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_ok_color);
						}
						OnlineImportFragment.this.Notificacion.setBigTitulo(OnlineImportFragment.this.getString(R.string.notificacion_importar_titulo));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea1(OnlineImportFragment.this.getString(R.string.notificacion_importar_cobros));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea2(OnlineImportFragment.this.getString(R.string.notificacion_acceder));
						OnlineImportFragment.this.Notificacion.setAutoCancel(false);
						OnlineImportFragment.this.Notificacion.setProgressIndeterminate(true);
						OnlineImportFragment.this.Notificacion.setSmallIcon(R.drawable.ic_anim_erpimport);
						OnlineImportFragment.this.Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
						OnlineImportFragment.this.Notificacion.updateNotification();
						OnlineImportFragment.this.borrarUltimo = true;		
						
						OnlineImportFragment.this.log("Importando movimientos de cartera...");       			
						
						break;	
						
					// Movement result: the icon of the same row chosen at the start is set to the
					// ok or cancel image.
					case 46:
						if (!progreso[1].equals("-1")) {
							if (progreso[2].isEmpty()) {
								if (progreso[1] == String.valueOf(0)) {
									OnlineImportFragment.this.borrarUltimo = true;
								}
								
								OnlineImportFragment.this.log("Importados " + progreso[1] + " movimientos de cartera");
							}
							else {
								if (progreso[1] == String.valueOf(0)) {
									OnlineImportFragment.this.borrarUltimo = true;
								}
								
								OnlineImportFragment.this.log("Importados " + progreso[1] + " movimientos de cartera de la ruta " + progreso[2]);
							}
							
							if (OnlineImportFragment.this.importar_cobros == true) {
								OnlineImportFragment.this.ok_cobros.setImageResource(R.drawable.ic_actionbar_ok_color);
							}
							else {
								OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_ok_color);
							}
						}
						else {
							OnlineImportFragment.this.log("Error importando movimientos de cartera.");
							
							if (OnlineImportFragment.this.importar_cobros == true) {
								OnlineImportFragment.this.ok_cobros.setImageResource(R.drawable.ic_actionbar_cancel_color);
							}
							else {
								OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_cancel_color);
							}
						}
				        		
						break;	
	
					case 47:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando tarifas de venta...");
						
						break;	
						
					// Tariff-family result: the detail is 'tarifa/familia'.
					case 48:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " lineas de la tarifa/familia " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando tarifa de venta " + progreso[2]);
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 49:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando pedidos...");
						
						break;	
						
					// Per-day document results: the detail is the day formatted with
					// ERPMobile.dateFormat.
					case 50:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " pedidos del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando pedidos del día " + progreso[2]);
							OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 51:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando albaranes y facturas...");
						
						break;	
						
					case 52:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " alb. y facts. del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando albaranes del día " + progreso[2]);
							OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					// Client start per route: an empty detail means there is no route filter.
					case 53:
						String sClienteRutaInicio = "sin ruta";
						
						if (!progreso[2].isEmpty()) {
							sClienteRutaInicio = "de la ruta " + progreso[2];
						}
						
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando clientes " + sClienteRutaInicio);
						
						break;	
						
					case 54:
						String sClienteRuta = "sin ruta";
						
						if (!progreso[2].isEmpty()) {
							sClienteRuta = "de la ruta " + progreso[2];
						}
						
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importados " + progreso[1] + " clientes " + sClienteRuta);
						}
						else {
							OnlineImportFragment.this.log("Error importando clientes " + sClienteRuta);
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					// Section start codes (55, 57, 61, 97, 115, 172) show the progress bar, hide
					// the checkbox, reset the icon to the ok image while it is hidden, and update
					// the notification.
					case 55:
						OnlineImportFragment.this.pb_clientes.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.ok_clientes.setVisibility(View.GONE);
						OnlineImportFragment.this.cb_clientes.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_ok_color);
						OnlineImportFragment.this.Notificacion.setBigTitulo(OnlineImportFragment.this.getString(R.string.notificacion_importar_titulo));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea1(OnlineImportFragment.this.getString(R.string.notificacion_importar_clientes));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea2(OnlineImportFragment.this.getString(R.string.notificacion_acceder));
						OnlineImportFragment.this.Notificacion.setAutoCancel(false);
						OnlineImportFragment.this.Notificacion.setProgressIndeterminate(true);
						OnlineImportFragment.this.Notificacion.setSmallIcon(R.drawable.ic_anim_erpimport);
						OnlineImportFragment.this.Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
						OnlineImportFragment.this.Notificacion.updateNotification();
						
						break;	
						
					// Section end codes (56, 58, 62, 98, 116, 173) hide the progress bar and
					// reveal the icon, whose image tells whether any step failed.
					case 56:
						OnlineImportFragment.this.pb_clientes.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_clientes.setVisibility(View.VISIBLE);
						
						break;	
						
					case 57:
						OnlineImportFragment.this.pb_articulos.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.ok_articulos.setVisibility(View.GONE);
						OnlineImportFragment.this.cb_articulos.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_ok_color);
						OnlineImportFragment.this.Notificacion.setBigTitulo(OnlineImportFragment.this.getString(R.string.notificacion_importar_titulo));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea1(OnlineImportFragment.this.getString(R.string.notificacion_importar_articulos));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea2(OnlineImportFragment.this.getString(R.string.notificacion_acceder));
						OnlineImportFragment.this.Notificacion.setAutoCancel(false);
						OnlineImportFragment.this.Notificacion.setProgressIndeterminate(true);
						OnlineImportFragment.this.Notificacion.setSmallIcon(R.drawable.ic_anim_erpimport);
						OnlineImportFragment.this.Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
						OnlineImportFragment.this.Notificacion.updateNotification();
						
						break;
								
					case 58:
						OnlineImportFragment.this.pb_articulos.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_articulos.setVisibility(View.VISIBLE);
						
						break;		
										
					case 59:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando vendedores...");
						
						break;	
						
					case 60:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importados " +  progreso[1] +  " vendedores.");
						}
						else {
							OnlineImportFragment.this.log("Error importando vendedores.");
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
	
					case 61:
						OnlineImportFragment.this.pb_documentos.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.ok_documentos.setVisibility(View.GONE);
						OnlineImportFragment.this.cb_documentos.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_ok_color);
						OnlineImportFragment.this.Notificacion.setBigTitulo(OnlineImportFragment.this.getString(R.string.notificacion_importar_titulo));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea1(OnlineImportFragment.this.getString(R.string.notificacion_importar_documentos));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea2(OnlineImportFragment.this.getString(R.string.notificacion_acceder));
						OnlineImportFragment.this.Notificacion.setAutoCancel(false);
						OnlineImportFragment.this.Notificacion.setProgressIndeterminate(true);
						OnlineImportFragment.this.Notificacion.setSmallIcon(R.drawable.ic_anim_erpimport);
						OnlineImportFragment.this.Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
						OnlineImportFragment.this.Notificacion.updateNotification();
						
						break;	
						
					case 62:
						OnlineImportFragment.this.pb_documentos.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_documentos.setVisibility(View.VISIBLE);
						
						break;
						
					case 63:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando formas de envío...");
						
						break;	
						
					case 64:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importadas " +  progreso[1] +  " formas de envío");
						}
						else {
							OnlineImportFragment.this.log("Error importando formas de envío.");
							OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
							
					// Concepts start; a concept failure later marks the clients icon.
					case 65:
						
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando conceptos de cartera...");
				        		    		
						break;	
							
					case 66:
						if (!progreso[1].equals("-1")) {					
							OnlineImportFragment.this.log("Importados " +  progreso[1] +  " conceptos de cartera.");
						}
						else {
							OnlineImportFragment.this.log("Error importando conceptos de cartera.");
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
							
					case 67:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando propiedades...");
				        		    		
						break;	
						
					case 68:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1]+ " propiedades ");				
						}
						else {
							OnlineImportFragment.this.log("Error importando propiedades");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;		
						
					case 69:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando desgloses...");
						}
						else {
							OnlineImportFragment.this.log("Importando desgloses de la familia " + progreso[1]);
						}
						
						break;		
						
					case 70:		
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " desgloses de la familia " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando desgloses");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 71:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando valores de propiedades...");
						}
						else {
							OnlineImportFragment.this.log("Importando valores de la prop. " + progreso[1]);
						}
						
						break;
						
					case 72:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " valores de la prop. " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando valores de propiedades");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 73:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando stocks de desgloses...");
						}
						else {
							OnlineImportFragment.this.log("Importando stocks de desgloses de la familia " + progreso[1]);
						}
						
						break;
						
					case 74:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " + progreso[1] + " stocks de desgloses de la familia " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando stocks de desgloses");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 75:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando valores de desgloses...");
						}
						else {
							OnlineImportFragment.this.log("Importando valores de desgloses de la familia " +  progreso[1]);
						}
						
						break;
						
					case 76:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " valores de desgloses de la familia " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando valores de desgloses");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
										
						break;
							
					// Start of the document property values, replaced by the first per-day result.
					case 79:
						OnlineImportFragment.this.borrarUltimo = true;
						OnlineImportFragment.this.log("Importando valores de propiedades de documentos...");
						
						break;
						
					// Document property values per day. A failure marks documentos.
					case 80:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " valores" + " del día " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando valores de props de docs del día " +  progreso[2]);
							OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 81:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando stocks...");
						}
						else {
							OnlineImportFragment.this.log("Importando stocks de la familia " + progreso[1]);
						}
						
						break;	
						
					case 82:			
						if (!progreso[1].equals("-1")) {							
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " stocks de la familia " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando stocks");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 83:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando códigos de barras...");
						}
						else {
							OnlineImportFragment.this.log("Importando cód. barras de la familia " +  progreso[1]);
						}
						
						break;	
						
					case 84:			
						if (!progreso[1].equals("-1")) {							
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " cód. barras de la familia " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando códigos de barras");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 85:					
						if (!progreso[1].equals("-1")) {							
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " lineas de la tarifa " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando tarifa de venta " + progreso[2]);
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					// Contract start; each per-client result that follows names the client.
					case 86:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando contratos de clientes...");
						
						break;
						
					case 87:
						if (!progreso[1].equals("-1")) {							
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " contratos del cliente " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando contratos del cliente " + progreso[2]);
							OnlineImportFragment.this.ok_contratos_acciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 88:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando acciones de clientes...");
						
						break;
						
					case 89:
						if (!progreso[1].equals("-1")) {							
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1]+ " acciones del cliente " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando acciones del cliente " + progreso[2]);
							OnlineImportFragment.this.ok_contratos_acciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					// CRM master data: channels and states, whose failures mark the
					// contracts-and-actions icon.
					case 90:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando canales...");
						
						break;
						
					case 91:
						if (!progreso[1].equals("-1")) {														
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " canales.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando canales.");
							OnlineImportFragment.this.ok_contratos_acciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 92:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando estados...");
						
						break;	
						
					case 93:
						if (!progreso[1].equals("-1")) {							
													
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " estados.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando estados.");
							OnlineImportFragment.this.ok_contratos_acciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 94:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando datos de acciones...");
						
						break;	
						
					case 95:
						if (!progreso[1].equals("-1")) {														
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " documentos asociados.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando documentos asociados.");
							OnlineImportFragment.this.ok_contratos_acciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					// End of the documents linked to actions: marked for replacement so the next
					// step overwrites it.
					case 96:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Finalizada importación de datos asociados");
						
						break;
						
					case 97:
						OnlineImportFragment.this.pb_contratos_acciones.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.ok_contratos_acciones.setVisibility(View.GONE);
						OnlineImportFragment.this.cb_contratos_acciones.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_contratos_acciones.setImageResource(R.drawable.ic_actionbar_ok_color);
						OnlineImportFragment.this.Notificacion.setBigTitulo(OnlineImportFragment.this.getString(R.string.notificacion_importar_titulo));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea1(OnlineImportFragment.this.getString(R.string.notificacion_importar_contratos_acciones));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea2(OnlineImportFragment.this.getString(R.string.notificacion_acceder));
						OnlineImportFragment.this.Notificacion.setAutoCancel(false);
						OnlineImportFragment.this.Notificacion.setProgressIndeterminate(true);
						OnlineImportFragment.this.Notificacion.setSmallIcon(R.drawable.ic_anim_erpimport);
						OnlineImportFragment.this.Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
						OnlineImportFragment.this.Notificacion.updateNotification();
						
						break;	
						
					case 98:
						OnlineImportFragment.this.pb_contratos_acciones.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_contratos_acciones.setVisibility(View.VISIBLE);
						
						break;
						
					// Portfolio end: closes the same row the portfolio start opened.
					case 100:
						if(OnlineImportFragment.this.importar_cobros==true){
							OnlineImportFragment.this.pb_cobros.setVisibility(View.GONE);
							OnlineImportFragment.this.ok_cobros.setVisibility(View.VISIBLE);
						}else{
							OnlineImportFragment.this.pb_documentos.setVisibility(View.GONE);
							OnlineImportFragment.this.ok_documentos.setVisibility(View.VISIBLE);
						}
						
						break;	
						
					// Batch result of linked documents; successful batches are marked for
					// replacement so only the latest batch line stays.
					case 101:
						if (!progreso[1].equals("-1")) {	
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " documentos asociados a cobros");				
						}
						else {
							OnlineImportFragment.this.log("Error importando documentos asociados a cobros");
							OnlineImportFragment.this.ok_cobros.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					// Final count of linked documents, which stays on screen.
					case 102: 					
						
						OnlineImportFragment.this.log("Finalizada importación de " +  progreso[1] + " documentos asociados a cobros");
						
						break;
						
					case 103:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando posibles clientes...");
						
						break;	
						
					case 104:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " posibles clientes");				
						}
						else {
							OnlineImportFragment.this.log("Error importando posibles clientes");
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 105:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando acciones de posibles clientes...");
						
						break;	
						
					case 106:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1]+ " acciones del pos. cliente " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando acciones del pos. cliente " + progreso[2]);
							OnlineImportFragment.this.ok_contratos_acciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;					
						
					// Image step: an empty value is the start line, while a path is one stored
					// image, shown by the file name after the last backslash, e.g. 'fotos\a.jpg'
					// gives 'a.jpg'.
					case 107:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando imagenes de artículos...");
						}
						else {
							OnlineImportFragment.this.log("Importada imagen " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()));
						}
						
						break;
						
					case 108:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1]+ " imagenes de artículos");				
						}
						else {
							OnlineImportFragment.this.log("Error importando imagenes de artículos");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 109:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando presupuestos...");
						
						break;	
						
					case 110:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " presupuestos del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando presupuestos del día " + progreso[2]);
							OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 111:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando referencias de líneas...");
						
						break;	
						
					case 112:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " referencias del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando referencias de líneas");
							OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
					
					case 113:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando subcuentas de clientes...");
						
						break;	
					
					// Subaccounts per client: the detail is the client number.
					case 114:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}

							if (progreso[1] == String.valueOf(1)) {
								OnlineImportFragment.this.log("Importada " +  progreso[1] + " subcuenta del cliente " + progreso[2]);
							}
							else {
								OnlineImportFragment.this.log("Importadas " +  progreso[1] + " subcuentas del cliente " + progreso[2]);
							}
						}
						else {
							OnlineImportFragment.this.log("Error importando subcuentas del cliente " + progreso[2]);
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}

						break;
					
					case 115:
						OnlineImportFragment.this.pb_reparaciones.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.ok_reparaciones.setVisibility(View.GONE);
						OnlineImportFragment.this.cb_reparaciones.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_reparaciones.setImageResource(R.drawable.ic_actionbar_ok_color);
						OnlineImportFragment.this.Notificacion.setBigTitulo(OnlineImportFragment.this.getString(R.string.notificacion_importar_titulo));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea1(OnlineImportFragment.this.getString(R.string.notificacion_importar_reparaciones));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea2(OnlineImportFragment.this.getString(R.string.notificacion_acceder));
						OnlineImportFragment.this.Notificacion.setAutoCancel(false);
						OnlineImportFragment.this.Notificacion.setProgressIndeterminate(true);
						OnlineImportFragment.this.Notificacion.setSmallIcon(R.drawable.ic_anim_erpimport);
						OnlineImportFragment.this.Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
						OnlineImportFragment.this.Notificacion.updateNotification();
						
						break;	
						
					case 116:
						OnlineImportFragment.this.pb_reparaciones.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_reparaciones.setVisibility(View.VISIBLE);
						
						break;
						
					// Repair objects per marked client: the detail is the client number and a
					// failure marks the clients icon.
					case 117:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando objetos de reparaciones de clientes...");
						
						break;	
						
					case 118:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " objetos del cliente " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando objetos del cliente " + progreso[2]);
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 119:
						OnlineImportFragment.this.borrarUltimo = true;
				
						OnlineImportFragment.this.log("Importando trabajos de reparación...");
				
						break;	
				
					case 120:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " trabajos de reparación.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando trabajos de reparación.");
							OnlineImportFragment.this.ok_reparaciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
					
					case 121:
						OnlineImportFragment.this.borrarUltimo = true;
				
						OnlineImportFragment.this.log("Importando estados de reparación...");
				
						break;	
				
					case 122:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " estados de reparación.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando estados de reparación.");
							OnlineImportFragment.this.ok_reparaciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
					
					case 123:
						OnlineImportFragment.this.borrarUltimo = true;
				
						OnlineImportFragment.this.log("Importando items y máquinas ...");
				
						break;	
				
					case 124:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " items y máquinas.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando items y máquinas.");
							OnlineImportFragment.this.ok_reparaciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
					
					// Repair-order start, followed by one result per day.
					case 125:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando órdenes de reparación...");
						
						break;	
						
					case 126:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " órdenes del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando órdenes del día " + progreso[2]);
							OnlineImportFragment.this.ok_reparaciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 127:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando propiedades de órdenes de reparación...");
						
						break;	
						
					case 128:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " propiedades de órdenes del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando propiedades de órdenes del día " + progreso[2]);
							OnlineImportFragment.this.ok_reparaciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 129:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando ficheros de artículos...");
						}
						else {
							OnlineImportFragment.this.log("Importando ficheros del artículo " + progreso[1]);		
						}
						
						break;	
						
					case 130:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " ficheros del artículo " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando ficheros");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
					
						break;	
				
					// File outcome lines show only the file name after the last backslash of the
					// path.
					case 131:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " del artículo " + progreso[2] + " no modificado. No importado.");
						
						break;	
						
					case 132:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " del artículo " + progreso[2] + " supera tamaño máximo. No importado.");
						
						break;
									
					case 133:
						OnlineImportFragment.this.log("Imagen " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " no modificada. No importada.");
				        		
						break;	
						
					case 134:
						OnlineImportFragment.this.log("Imagen " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " supera tamaño máximo. No importado.");
				        		
						break;
						
					// Write permission missing: logged in red.
					case 135:
						OnlineImportFragment.this.log("ERPMobile no tiene permisos de escritura. Conceda permisos a esta aplicación desde el gestor de aplicaciones.", LEVEL_ERROR);
				        		
						break;
					
					case 136:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando contactos de clientes...");
						
						break;
						
					case 137:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
	
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " contactos del cliente " + progreso[2]);		
						}
						else {
							OnlineImportFragment.this.log("Error importando contactos del cliente '" + progreso[2] + "'");
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}

						break;
						
					case 138:
						OnlineImportFragment.this.log("Error importando fichero: " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + ": " + progreso[2]);
						
						break;	
						
					case 139:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " del artículo " + progreso[2] + " esta vacio o es erroneo. No importado.");
						
						break;
						
					// Split results (140-147, 151, 154, 161, 164, 171, 198) mark their line for
					// replacement on success, so each block's line replaces the previous one and
					// the final count line replaces the last block's. Example: blocks of 500 and
					// 500 show '500', then '500' again, then the end line with 1000.
					case 140:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " valores de la prop. " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando valores de propiedades");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;		
						
					case 141:		
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " desgloses de la familia " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando desgloses");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 142:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " valores de desgloses de la familia " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando valores de desgloses");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
							
						break;
						
					case 143:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " + progreso[1] + " stocks de desgloses de la familia " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando stocks de desgloses");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
									
						break;
						
					case 144:			
						if (!progreso[1].equals("-1")) {							
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " cód. barras de la familia " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando códigos de barras");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 145:
						String sClienteRutaSplit = "sin ruta";
				
						if (!progreso[2].isEmpty()) {
							sClienteRutaSplit = "de la ruta " + progreso[2];
						}
				
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " clientes " + sClienteRutaSplit);				
						}
						else {
							OnlineImportFragment.this.log("Error importando clientes " + sClienteRutaSplit);
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 146:			
						if (!progreso[1].equals("-1")) {							
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " artículos de la familia " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando artículos");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 147:			
						if (!progreso[1].equals("-1")) {							
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " stocks de la familia " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando stocks");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					// Article-property links: start line, then the total or an error on the
					// articles icon.
					case 148:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando relaciones artículo-propiedad...");
						
						break;	
						
					case 149:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " relaciones artículo-propiedad");
						}
						else {
							OnlineImportFragment.this.log("Error importando relaciones artículo-propiedad");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 150:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando ofertas...");
						}
						
						break;
						
					case 151:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " ofertas.");
						}
						else {
							OnlineImportFragment.this.log("Error importando ofertas");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 152:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " ofertas.");
						}
						else {
							OnlineImportFragment.this.log("Error importando ofertas");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					// Offer details: generic start line, then one start line per offer number.
					case 153:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando detalles de ofertas...");
						}
						else {
							OnlineImportFragment.this.log("Importando detalles de la oferta " + progreso[1]);
						}
						
						break;
						
					case 154:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importando " +  progreso[1] + " detalles de la oferta " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando detalles de ofertas");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 155:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " detalles de la oferta " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando detalles de ofertas");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
					
					case 160:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando tarifas de artículos...");
						}
						
						break;
						
					case 161:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " tarifas de artículos.");
						}
						else {
							OnlineImportFragment.this.log("Error importando tarifas de artículos");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 162:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " tarifas de artículos.");
						}
						else {
							OnlineImportFragment.this.log("Error importando tarifas de artículos");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					// Tariff details: generic start line, then one start line per tariff code.
					case 163:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando detalles de tarifas de artículos...");
						}
						else {
							OnlineImportFragment.this.log("Importando detalles de la tarifa " + progreso[1]);
						}
						
						break;
						
					case 164:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importando " +  progreso[1] + " detalles de la tarifa " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando detalles de tarifas de artículos");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 165:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " detalles de la tarifa " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando detalles de tarifas de artículos");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
							
					// Breakdowns skipped by configuration: the value names the data that was not
					// imported.
					case 170:
						OnlineImportFragment.this.log("No importados " + progreso[1] + " por configuración");
					
						break;
						
					case 171:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							                         
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " alb. y facts. del día " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando albaranes " + progreso[2]);
							OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 172:
						OnlineImportFragment.this.pb_fabricacion.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.ok_fabricacion.setVisibility(View.GONE);
						OnlineImportFragment.this.cb_fabricacion.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_fabricacion.setImageResource(R.drawable.ic_actionbar_ok_color);
						OnlineImportFragment.this.Notificacion.setBigTitulo(OnlineImportFragment.this.getString(R.string.notificacion_importar_titulo));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea1(OnlineImportFragment.this.getString(R.string.notificacion_importar_fabricacion));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea2(OnlineImportFragment.this.getString(R.string.notificacion_acceder));
						OnlineImportFragment.this.Notificacion.setAutoCancel(false);
						OnlineImportFragment.this.Notificacion.setProgressIndeterminate(true);
						OnlineImportFragment.this.Notificacion.setSmallIcon(R.drawable.ic_anim_erpimport);
						OnlineImportFragment.this.Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
						OnlineImportFragment.this.Notificacion.updateNotification();
						
						break;	
						
					case 173:
						OnlineImportFragment.this.pb_fabricacion.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_fabricacion.setVisibility(View.VISIBLE);
						
						break;	
						
					// Manufacturing masters: failures switch the manufacturing icon to the cancel
					// image.
					case 174:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando procesos de fabricación...");
						
						break;	
						
					case 175:
						if (!progreso[1].equals("-1")) {								                      
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " procesos de fabricación.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando procesos de fabricación.");
							OnlineImportFragment.this.ok_fabricacion.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 176:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando partes de fabricación...");
						
						break;	
						
					case 177:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " partes de fabricación del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando partes de fabricación del día " + progreso[2]);
							OnlineImportFragment.this.ok_fabricacion.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 178:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando propiedades de partes de fabricación...");
						
						break;	
						
					case 179:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " propiedades de partes de fabricación del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando propiedades de partes de fabricación del día " + progreso[2]);
							OnlineImportFragment.this.ok_fabricacion.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 180:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando fórmulas de fabricación...");
						
						break;	
						
					case 181:
						if (!progreso[1].equals("-1")) {                   		                  
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " fórmulas de fabricación.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando fórmulas de fabricación.");
							OnlineImportFragment.this.ok_fabricacion.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 182:
						if (!progreso[1].equals("-1")) {                   		                  
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " items y máquinas.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando items y máquinas.");
							OnlineImportFragment.this.ok_fabricacion.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					// Document files: generic start line, then one line per document as
					// tipo/serie/numero.
					case 183:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando ficheros de documentos...");
						}
						else {
							OnlineImportFragment.this.log("Importando ficheros del documento " + progreso[1]);		
						}
						
						break;	
						
					case 184:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " ficheros del documento " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando fichero");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
					
						break;	
						
					case 185:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " del documento " + progreso[2] + " no modificado. No importado.");
						
						break;
						
					case 186:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " del documento " + progreso[2] + " supera tamaño máximo. No importado.");
						
						break;
						
					case 187:
						OnlineImportFragment.this.log("Error importando fichero: " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + ": " + progreso[2]);
						
						break;
						
					case 188:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " del documento " + progreso[2] + " esta vacio o es erroneo. No importado.");
						
						break;
					
					// Repair-order files: same layout as the document files under their own codes.
					case 189:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando ficheros de ordenes de reparación...");
						}
						else {
							OnlineImportFragment.this.log("Importando ficheros de la orden " + progreso[1]);		
						}
						
						break;	
						
					case 190:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " ficheros de la orden " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando fichero");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
					
						break;	
				
					case 191:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " de la orden " + progreso[2] + " no modificado. No importado.");
						
						break;
						
					case 192:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " de la orden " + progreso[2] + " supera tamaño máximo. No importado.");
						
						break;
						
					case 193:
						OnlineImportFragment.this.log("Error importando fichero: " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + ": " + progreso[2]);
						
						break;
						
					case 194:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " de la orden " + progreso[2] + " esta vacio o es erroneo. No importado.");
						
						break;
						
					// Successful file downloads: article files show the name after the last
					// backslash, document and order files the full value.
					case 195:
						OnlineImportFragment.this.log("Importado fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()));
						
						break;	
						
					case 196:
						OnlineImportFragment.this.log("Importado fichero " + progreso[1]);
						
						break;
					
					case 197:
						OnlineImportFragment.this.log("Importado fichero " + progreso[1]);
						
						break;
					
					case 198:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " órdenes del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando órdenes " + progreso[2]);
							OnlineImportFragment.this.ok_reparaciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					// Any other code logs its value as an orange warning.
					default: OnlineImportFragment.this.log(progreso[1], LEVEL_WARNING);
				}
			}
			catch (Exception e) { }
		}

        @Override
        protected void onCancelled(Boolean importacionOk) {
            try {
                if (mWakeLock != null && mWakeLock.isHeld())
                    mWakeLock.release();
            } catch (Exception e) {
            }
            importar_series_almacenes = false;
            importar_articulos = false;
            importar_clientes = false;
            importar_documentos = false;
            importar_acciones = false;
            importar_contratos = false;
            importar_cobros = false;
            importar_reparaciones = false;
            importar_fabricacion = false;
            importando = false;
            try {
                layout_cargando.setVisibility(View.GONE);
                log(getString(R.string.importacion_cancelada));
                getActivity().invalidateOptionsMenu();
                TabLayout tabs = getActivity().findViewById(R.id.importexport_tabpageindicator);
                tabs.setEnabled(true);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (Build.VERSION.SDK_INT >= 27) {
                    getActivity().setTurnScreenOn(false);
                } else {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(Boolean importacionOk) {

            log(getString(R.string.importacion_finalizada));
            getActivity().invalidateOptionsMenu();

            TabLayout tabs = getActivity().findViewById(R.id.importexport_tabpageindicator);
            tabs.setEnabled(true);

            layout_cargando.setVisibility(View.GONE);

            importar_series_almacenes = false;
            importar_articulos = false;
            importar_clientes = false;
            importar_documentos = false;
            importar_acciones = false;
            importar_contratos = false;
            importar_cobros = false;
            importar_reparaciones = false;
            importar_fabricacion = false;
            importando = false;

            Notificacion.setBigTitulo(getString(R.string.notificacion_titulo));
            Notificacion.setBigTextoLinea1(getString(R.string.importacion_finalizada));
            Notificacion.setBigTextoLinea2(getString(R.string.notificacion_acceder));
            Notificacion.setTicker(getString(R.string.importacion_finalizada));
            Notificacion.setAutoCancel(true);
            Notificacion.setProgressIndeterminate(false);
            Notificacion.setSmallIcon(R.drawable.ic_stat_erpmobile_1);
            Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);

            Notificacion.updateNotification();

            // The Handler is created here on the UI thread, so the delayed cancel runs there after
            // 10000 ms.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Notificacion.cancelNotification();
                }

            }, 10000);

            try {

                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (Build.VERSION.SDK_INT >= 27) {

                    getActivity().setTurnScreenOn(false);

                } else {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                }

                // release throws when the lock is no longer held; the surrounding catch ignores
                // it.
                mWakeLock.release();


            } catch (Exception e) {
            }

        }
	}
}

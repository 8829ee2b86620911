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

/**
 * Screen for importing data from the ERP, grouped into sections (articles, clients, contract
 * actions, documents, collections, repairs, series and warehouses, manufacturing). Each section
 * has a checkbox, a progress bar, a done icon and an expand icon.
 */
public class OnlineImportFragment extends Fragment implements ERPMobileDialogInterface {

    private CheckBox cb_articulos, cb_clientes, cb_contratos_acciones, cb_documentos, cb_cobros;
    private CheckBox cb_reparaciones, cb_series_almacenes, cb_fabricacion;
    private CheckBox cb_importar_todos;

    private LinearLayout layout_cargando;

    private ProgressBar pb_contratos_acciones;
    private ProgressBar pb_articulos;
    private ProgressBar pb_documentos;
    private ProgressBar pb_reparaciones;
    private ProgressBar pb_series_almacenes;
    private ProgressBar pb_clientes;
    private ProgressBar pb_cobros;
    private LinearLayout layout_contratos_acciones;
    private LinearLayout layout_articulos, layout_documentos, layout_reparaciones, layout_series_almacenes, layout_clientes, layout_cobros, layout_fabricacion;
    private ProgressBar pb_fabricacion;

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

    private TextView tv_contratos_acciones_tip;
    /**
     * Calendar is mutable. Changing this object in place changes the stored start date without
     * reassigning the field.
     */
    private Calendar fechaContratosAcciones;
    private TextView tv_contratos_acciones_fecha_desde;
    private TextView tv_contratos_acciones_periodo_cant;
    private TextView tv_contratos_acciones_periodo_ud;

    /**
     * A PowerManager wake lock that has been acquired keeps holding the device awake until it is
     * released, so every path that ends an import has to release it.
     */
    private PowerManager.WakeLock mWakeLock;
    private LinearLayout layout_log;
    /**
     * Package-private, so other classes in this package can read or set it as well as this
     * fragment.
     */
    boolean continuar;
    /**
     * Public so code outside the fragment can tell whether an import is running.
     */
    public boolean importando;
    public TNotification Notificacion;
    /**
     * Static, so all instances of this fragment share one reference. It outlives any single
     * fragment instance, so a fragment created later sees the same thread object.
     */
    public static CargarDesdeERP cargandoThread;
    private TextView tv_articulos_tip;
    private TextView tv_documentos_tip;

    private TextView tv_clientes_tip, tv_cobros_tip, tv_fabricacion_tip;
    private TextView tv_series_almacenes_tip;

    private TextView tv_reparaciones_tip;
    private TextView tv_ordenes_rep_fecha_desde;

    private NumberPicker picker;
    private TextView tv_ordenes_rep_periodo_cant;
    private TextView tv_ordenes_rep_periodo_ud;

    private Calendar fechaOrdenesReparacion;
    private TextView tv_desgloses_fecha_desde;
    private TextView tv_desgloses_periodo_cant;
    private TextView tv_desgloses_periodo_ud;

    private Calendar fechaPartesFabricacion;
    private TextView tv_partes_fabricacion_fecha_desde;
    private TextView tv_partes_fabricacion_periodo_cant;
    private TextView tv_partes_fabricacion_periodo_ud;

    private Calendar fechaDesgloses;
    private Calendar fechaDocumentos;
    private TextView tv_documentos_fecha_desde;
    private TextView tv_documentos_periodo_cant;
    private TextView tv_documentos_periodo_ud;

    /**
     * One flag per section that can be imported. Each is kept apart from its checkbox, so the
     * flags can differ from what the screen currently shows.
     */
    private boolean importar_acciones;
    private boolean importar_articulos;
    private boolean importar_clientes;
    private boolean importar_documentos;
    private boolean importar_contratos;
    private boolean importar_cobros;
    private boolean importar_fabricacion;
    private boolean importar_reparaciones;
    private boolean importar_series_almacenes;


    private boolean permisoFiltros;
    /**
     * Blank final fields. Java requires every constructor to assign each of them exactly once, and
     * the class does not compile otherwise. Because they are instance fields and not static, a
     * switch statement cannot use them as case labels; comparisons against them have to use if
     * chains.
     */
    private final int LEVEL_INFORMATION;
    private final int LEVEL_WARNING;
    private final int LEVEL_ERROR;
    private final int IMPORTAR_ERROR;
    /**
     * Mostly INICIO/FIN pairs, one pair per import step. Any code that compares incoming codes
     * against these relies on all of them having distinct values.
     */
    private final int IMPORTAR_SERIES_INICIO;
    private final int IMPORTAR_SERIES_FIN;
    private final int IMPORTAR_ALMACENES_INICIO;
    private final int IMPORTAR_ALMACENES_FIN;
    private final int IMPORTAR_IVA_INICIO;
    private final int IMPORTAR_IVA_FIN;
    private final int IMPORTAR_MAGNITUD_INICIO;
    private final int IMPORTAR_MAGNITUD_FIN;
    private final int IMPORTAR_FAMILIA_INICIO;
    private final int IMPORTAR_FAMILIA_FIN;
    private final int IMPORTAR_SUBFAMILIA_INICIO;
    private final int IMPORTAR_SUBFAMILIA_FIN;
    private final int IMPORTAR_ARTICULO_INICIO;
    private final int IMPORTAR_ARTICULO_FIN;
    private final int IMPORTAR_FORMASPAGO_INICIO;
    private final int IMPORTAR_FORMASPAGO_FIN;
    private final int IMPORTAR_RUTAS_INICIO;
    private final int IMPORTAR_RUTAS_FIN;
    private final int IMPORTAR_MOVIMIENTOSCARTERA_INICIO;
    private final int IMPORTAR_MOVIMIENTOSCARTERA_FIN;
    private final int IMPORTAR_TARIFASVENTA_INICIO;
    private final int IMPORTAR_TARIFASVENTAFAMILIA_FIN;
    private final int IMPORTAR_PEDIDOS_INICIO;
    private final int IMPORTAR_PEDIDOS_FIN;
    private final int IMPORTAR_ALBARANES_INICIO;
    private final int IMPORTAR_ALBARANES_FIN;


    private final int IMPORTAR_CLIENTES_INICIO;
    private final int IMPORTAR_CLIENTES_FIN;
    private final int IMPORTAR_DATOS_CLIENTES_INICIO;
    private final int IMPORTAR_DATOS_CLIENTES_FIN;
    private final int IMPORTAR_DATOS_ARTICULOS_INICIO;
    private final int IMPORTAR_DATOS_ARTICULOS_FIN;
    private final int IMPORTAR_VENDEDORES_INICIO;
    private final int IMPORTAR_VENDEDORES_FIN;
    private final int IMPORTAR_DATOS_DOCUMENTOS_INICIO;
    private final int IMPORTAR_DATOS_DOCUMENTOS_FIN;
    private final int IMPORTAR_FORMASENVIO_INICIO;
    private final int IMPORTAR_FORMASENVIO_FIN;


    private final int IMPORTAR_CONCEPTOSCARTERA_INICIO;
    private final int IMPORTAR_CONCEPTOSCARTERA_FIN;
    private final int IMPORTAR_PROPIEDADES_INICIO;
    private final int IMPORTAR_PROPIEDADES_FIN;

    private final int IMPORTAR_DESGLOSES_INICIO;
    private final int IMPORTAR_DESGLOSES_FIN;

    private final int IMPORTAR_VALORES_PROPIEDADES_INICIO;
    private final int IMPORTAR_VALORES_PROPIEDADES_FIN;

    private final int IMPORTAR_STOCK_DESGLOSE_INICIO;
    private final int IMPORTAR_STOCK_DESGLOSE_FIN;

    private final int IMPORTAR_VALORES_DESGLOSES_INICIO;
    private final int IMPORTAR_VALORES_DESGLOSES_FIN;

    private final int IMPORTAR_VALORES_PROPIEDADES_DOCUMENTOS_INICIO;
    private final int IMPORTAR_VALORES_PROPIEDADES_DOCUMENTOS_FIN;

    private final int IMPORTAR_STOCK_ARTICULO_INICIO;
    private final int IMPORTAR_STOCK_ARTICULO_FIN;

    private final int IMPORTAR_CODIGO_BARRAS_INICIO;
    private final int IMPORTAR_CODIGO_BARRAS_FIN;

    /**
     * IMPORTAR_TARIFASVENTA_INICIO above is paired with IMPORTAR_TARIFASVENTAFAMILIA_FIN. This
     * field is a separate end code for the same prefix.
     */
    private final int IMPORTAR_TARIFASVENTA_FIN;
    private final int IMPORTAR_CONTRATOS_INICIO;
    private final int IMPORTAR_CONTRATOS_FIN;
    private final int IMPORTAR_ACCIONES_INICIO;
    private final int IMPORTAR_ACCIONES_FIN;

    private final int IMPORTAR_CANALESCRM_INICIO;
    private final int IMPORTAR_CANALESCRM_FIN;
    private final int IMPORTAR_ESTADOSCRM_INICIO;
    private final int IMPORTAR_ESTADOSCRM_FIN;
    private final int IMPORTAR_DOCSCRM_INICIO;
    /**
     * The PARCIAL_FIN and SPLIT_FIN codes sit next to a plain FIN for the same step. A step
     * therefore has intermediate ends separate from its final one, and they must not share a value
     * with it.
     */
    private final int IMPORTAR_DOCSCRM_PARCIAL_FIN;
    private final int IMPORTAR_DOCSCRM_FIN;
    private final int IMPORTAR_CONTRATOS_ACCIONES_INICIO;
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
    /**
     * Per-file outcomes for article files: not modified, size exceeded, error, empty, ok. The
     * document and repair-order file groups further down follow the same pattern.
     */
    private final int IMPORTAR_FICHEROS_ARTICULOS_NO_MODIFICADO;
    private final int IMPORTAR_FICHEROS_ARTICULOS_TAMANO_EXCEDIDO;
    private final int IMPORTAR_IMAGENES_ARTICULOS_NO_MODIFICADO;
    private final int IMPORTAR_IMAGENES_ARTICULOS_TAMANO_EXCEDIDO;
    private final int IMPORTAR_NO_PERMISO_ESCRITURA;
    private final int IMPORTAR_CONTACTOS_INICIO;
    private final int IMPORTAR_CONTACTOS_FIN;
    private final int IMPORTAR_FICHEROS_ARTICULOS_ERROR;
    private final int IMPORTAR_FICHEROS_ARTICULOS_VACIO;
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
    /**
     * This and IMPORTAR_ITEMMAQUINA_REP_FIN both end the item-machine step, and both share
     * IMPORTAR_ITEMMAQUINA_INICIO as their start.
     */
    private final int IMPORTAR_ITEMMAQUINA_FAB_FIN;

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

    private final int IMPORTAR_FICHEROS_ARTICULOS_OK;
    private final int IMPORTAR_FICHEROS_DOCUMENTOS_OK;
    private final int IMPORTAR_FICHEROS_ORDENES_REPARACION_OK;

    private final int IMPORTAR_ORDEN_REPARACION_REP_SPLIT_FIN;

    boolean borrarUltimo;
    boolean bDatosExportar;
}

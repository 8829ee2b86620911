/*
 * Builds a new line, or edits an existing one, for a process part, and returns it to the calling
 * screen as JSON. onCreate reads the intent extras. An existing line is parsed from its JSON; a
 * new one is created from the part header, with the header's line arrays removed first. The screen
 * then shows either a selection list (new lines) or the data form (edits). Choosing an article,
 * operator or item fills lineaParteProceso and switches to the form. Saving copies the fields
 * back, recalculates and finishes with RESULT_OK. Cancelling finishes with RESULT_CANCELED, plus
 * the untouched original JSON when editing.
 */
package com.galriren.erp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galriren.adapters.ArticulosAdapter;
import com.galriren.adapters.EntidadesProcesoAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TItemMaquina;
import com.galriren.clases.TLineaParteProceso;
import com.galriren.clases.TParteProceso;
import com.galriren.clases.TStock;
import com.galriren.clases.TValorPropiedad;
import com.galriren.clases.TVendedor;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSDesglose;
import com.galriren.datasources.DSItemMaquina;
import com.galriren.datasources.DSParteFabricacion;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.SpinnerUtils;
import com.lanronia.javaandroid.TJSONObject;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Línea de un parte de proceso (ParteProcesoLineasFragment, peticiones 25 nueva y 26 editar).
 * KEY_TIPO_LINEA elige qué se imputa al proceso: 1 material (artículo del almacén origen, con su
 * lote), 2 mano de obra (operario), 3 maquinaria y 4 otros ítems. La línea vuelve en
 * KEY_LINEA_PARTE_PROCESO; al cancelar una edición vuelve la línea original, porque la lista la
 * quitó mientras se editaba.
 */
public class LineaParteProceso extends AppCompatActivity implements ERPMobileDialogInterface {

    /**
     * The line being built. The selection methods and interfaceToLinea change it, and lineaAParte
     * serialises it; the form fields are only copied into it on save.
     */
    private TLineaParteProceso lineaParteProceso;
    /**
     * The JSON exactly as received. It stays null for a new line, so volverAParte only sends a
     * line back when an edit is cancelled.
     */
    private String sLineaOriginal;
    /**
     * Line type from 1 to 4. It is also used as a zero-based index via iTipoLinea - 1 into the
     * title strings array.
     */
    private int iTipoLinea;
    /**
     * editado marks unsaved changes and decides whether cancelling asks for confirmation.
     * lineaToInterface saves and restores it because filling the fields triggers the watchers that
     * set it.
     */
    private boolean bNuevaLinea = true, bPermisoEdicion = false, editado = false;
    /**
     * A part that is invoiced or validated is read-only. almacenStockable picks which lot loader
     * cargarDesgloses uses.
     */
    private boolean bAlbaranado, bValidado, almacenStockable = false;
    /**
     * Barcode scanned on the part screen. It is consumed once in onResume.
     */
    private String cb = null;

    private TextView tv_titulo, tv_codigo, tv_stock, tv_coste_total;
    private EditText et_buscar, et_concepto, et_cantidad, et_coste_ud, et_comentario;
    private LinearLayout layout_lista, layout_datos, layout_desglose;
    private Spinner spinner_desglose;
    private RecyclerView rv_lista;
    private RecyclerView.Adapter<?> adapterLista;
    /**
     * Lots shown in the spinner. Spinner position i always refers to desglosesPosibles.get(i), so
     * both must be rebuilt together, which cargarDesgloses does.
     */
    private ArrayList<TDesglose> desglosesPosibles = new ArrayList<>();
    private TextWatcher tw_desglose_cantidad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.linea_parte_proceso);
            ERPMobile.actualizarBarraEstado((LinearLayout) findViewById(R.id.barra_estado));

            tv_titulo = findViewById(R.id.linea_parte_proceso_tv_titulo);
            et_buscar = findViewById(R.id.linea_parte_proceso_et_buscar);
            layout_lista = findViewById(R.id.linea_parte_proceso_layout_lista);
            rv_lista = findViewById(R.id.linea_parte_proceso_rv_lista);
            rv_lista.setLayoutManager(new LinearLayoutManager(this));
            layout_datos = findViewById(R.id.linea_parte_proceso_layout_datos);
            tv_codigo = findViewById(R.id.linea_parte_proceso_tv_codigo);
            et_concepto = findViewById(R.id.linea_parte_proceso_et_concepto);
            layout_desglose = findViewById(R.id.linea_parte_proceso_layout_desglose);
            spinner_desglose = findViewById(R.id.linea_parte_proceso_spinner_desglose);
            tv_stock = findViewById(R.id.linea_parte_proceso_tv_stock);
            et_cantidad = findViewById(R.id.linea_parte_proceso_et_cantidad);
            et_coste_ud = findViewById(R.id.linea_parte_proceso_et_coste_ud);
            tv_coste_total = findViewById(R.id.linea_parte_proceso_tv_coste_total);
            et_comentario = findViewById(R.id.linea_parte_proceso_et_comentario);

            // Defaults to 1 (material) when the extra is missing. For an edit it is overwritten
            // from the stored line a few lines below.
            iTipoLinea = getIntent().getIntExtra("KEY_TIPO_LINEA", 1);
            bAlbaranado = getIntent().getBooleanExtra("KEY_ALBARANADO", false);
            bValidado = getIntent().getBooleanExtra("KEY_VALIDADA", false);
            cb = getIntent().getStringExtra("KEY_CODIGO_BARRAS");

            String sLinea = getIntent().getStringExtra("KEY_LINEA_PARTE_PROCESO");
            if (sLinea != null) {
                // Edición: se guarda la línea recibida para devolverla si se cancela
                sLineaOriginal = sLinea;
                lineaParteProceso = new TLineaParteProceso();
                lineaParteProceso.lineaParteProcesoFromJSONObject(new TJSONObject(new JSONObject(sLinea)));
                // The type stored in the line wins over the extra, so the title, list and form
                // match the line being edited.
                iTipoLinea = lineaParteProceso.getTipo_linea_();
                bNuevaLinea = false;
            } else {
                // Nueva: el parte de proceso da tipo, serie, número y proceso (sin sus líneas)
                TParteProceso tParteProceso = new TParteProceso();
                String sProceso = getIntent().getStringExtra("KEY_PARTE_PROCESO_COMPLETO");
                if (sProceso != null) {
                    JSONObject JSONProceso = new JSONObject(sProceso);
                    JSONProceso.remove("lineas_materia_prima");
                    JSONProceso.remove("lineas_mano_obra");
                    JSONProceso.remove("lineas_maquinaria");
                    JSONProceso.remove("lineas_otros_items");
                    tParteProceso.ParteProcesoFromJSONObject(new TJSONObject(JSONProceso));
                }
                lineaParteProceso = new TLineaParteProceso(tParteProceso, iTipoLinea);
                // A new line starts with quantity 1, so after a selection the total shown equals
                // the unit cost.
                lineaParteProceso.setCantidad(1);
                if (iTipoLinea == 1) {
                    ERPMobile.openDBRead();
                    // Only material lines carry a source warehouse. It is loaded from the
                    // KEY_ALMACEN code.
                    lineaParteProceso.setAlmacen(new DSAlmacen().loadAlmacen(getIntent().getStringExtra("KEY_ALMACEN")));
                }
            }
            ERPMobile.openDBRead();
            // The && short-circuits, so getAlmacen is only called for material lines; other types
            // are never stockable.
            almacenStockable = iTipoLinea == 1 && new DSAlmacen().esAlmacenStockable(lineaParteProceso.getAlmacen().getAlmacen_());
            ERPMobile.closeDB();

            String[] tipos = getResources().getStringArray(R.array.tipos_linea_parte_proceso);
            // Example: type 3 gives tipos[2], prefixed with the new-line or edit-line text.
            tv_titulo.setText(getString(bNuevaLinea ? R.string.nueva_linea_de_ : R.string.edicion_linea_de_) + " " + tipos[iTipoLinea - 1]);

            // Must run before anything calls lineaToInterface, which enables the fields from
            // bPermisoEdicion.
            consultarPermisos();
            initListeners();

            if (bNuevaLinea) {
                cargarLista();
                mostrarLista();
            } else {
                if (iTipoLinea == 1) {
                    // El artículo se recarga con sus propiedades y conserva el lote de la línea
                    TDesglose Desglose = lineaParteProceso.getArticulo().getDesgloseSeleccionado();
                    ERPMobile.openDBRead();
                    TArticulo Articulo = new DSArticulo().loadArticulo(lineaParteProceso.getArticulo().getArticulo_(), true);
                    ERPMobile.closeDB();
                    Articulo.setDesgloseSeleccionado(Desglose);
                    lineaParteProceso.setArticulo(Articulo);
                    // Runs after setArticulo so the spinner preselects the kept lot. It also runs
                    // before mostrarDatos, so the lot row's visibility reflects the loaded list.
                    cargarDesgloses();
                }
                mostrarDatos();
            }
        } catch (Exception e) {
            // Any parse, database or layout failure ends the screen here. The result is
            // RESULT_CANCELED, carrying the original JSON if it was already stored.
            Log.e("ERPMobile", "Error en LineaParteProceso::onCreate", e);
            Toast.makeText(this, "No se pudo crear/cargar la línea del proceso: " + e.getMessage(), Toast.LENGTH_LONG).show();
            volverAParte();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Código de barras leído en el parte: se busca al abrir la línea, una sola vez
        if (cb != null) {
            final String codigo = cb;
            // Cleared before posting so a later resume, for example after a dialog, does not
            // search again.
            cb = null;
            // Posting defers the search until the resume pass has finished, so any warning dialog
            // it opens is shown on a fully resumed activity.
            new Handler().post(new Runnable() {
                public void run() {
                    buscarCodigo(codigo);
                }
            });
        }
    }

    /** Como en el producto terminado: sólo se edita en partes sin albaranar ni validar, con el bit de modificar (2) o crear (4) fabricación. */
    private void consultarPermisos() {
        bPermisoEdicion = false;
        if (!bAlbaranado && !bValidado) {
            int pfab = ERPMobile.vendedor.getPfabricacion();
            // Bit 2 allows editing existing lines and bit 4 allows creating new ones. Example:
            // pfab 6 allows both; pfab 2 allows only edits, so a new line opens read-only.
            bPermisoEdicion = (!bNuevaLinea && (pfab & 2) == 2) || (bNuevaLinea && (pfab & 4) == 4);
        }
    }

    private void initListeners() {
        et_buscar.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                // Only adapters that implement Filterable react to typing. Otherwise the text is
                // only used when the user presses search.
                if (adapterLista instanceof Filterable) ((Filterable) adapterLista).getFilter().filter(s.toString());
            }
        });
        et_buscar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search or done action, or a hardware Enter on key up.
                // Ignoring key down avoids searching twice per press, and returning true consumes
                // the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                    buscarCodigo(et_buscar.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        TextWatcher tw_importes = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including text set by code, which is why lineaToInterface
                // restores editado.
                editado = true;
            }
            public void afterTextChanged(Editable s) {
                try {
                    // Total = quantity × unit cost, rounded to 2 decimals. Example: quantity
                    // "1:30" reads as 1.5, so with a unit cost of 20 the total is 30.00. An empty
                    // or unreadable field blanks the total instead of failing.
                    tv_coste_total.setText(ERPMobile.doble2dec.format(ERPMobile.Redondear(leerNumero(et_cantidad) * leerNumero(et_coste_ud), 2)));
                } catch (Exception e) {
                    tv_coste_total.setText("");
                }
            }
        };
        et_cantidad.addTextChangedListener(tw_importes);
        et_coste_ud.addTextChangedListener(tw_importes);
        spinner_desglose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Positions beyond the lot list are ignored.
                if (pos < desglosesPosibles.size()) {
                    TArticulo Articulo = lineaParteProceso.getArticulo();
                    // Only a different lot id rewrites the concept and marks the line edited.
                    // Re-selecting the current lot, as happens when the spinner is filled, leaves
                    // editado alone.
                    boolean bCambia = Articulo.getDesgloseSeleccionado() == null
                            || Articulo.getDesgloseSeleccionado().getDesglose_() != desglosesPosibles.get(pos).getDesglose_();
                    if (bCambia) {
                        Articulo.setDesgloseSeleccionado(desglosesPosibles.get(pos));
                        et_concepto.setText(conceptoArticulo(Articulo));
                        editado = true;
                    }
                    // Stock is refreshed on every selection, even when the lot is unchanged.
                    mostrarStock();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /** Materiales: los artículos; mano de obra: los operarios; maquinaria e ítems: sus entidades. */
    private void cargarLista() {
        ERPMobile.openDBRead();
        if (iTipoLinea == 1) {
            // The database is closed right after the query in each branch, before any adapter is
            // built.
            ArrayList<HashMap<String, String>> listaArticulos = new DSArticulo().getArticulos(-1, "", "", "0");
            ERPMobile.closeDB();
            ArticulosAdapter articulosAdapter = new ArticulosAdapter(this, listaArticulos, 1);
            articulosAdapter.setItemClickListener(new ArticulosAdapter.OnItemClickListener() {
                public void onItemClick(HashMap<String, String> item) {
                    articuloSeleccionado(item.get("articulo_"));
                }
            });
            adapterLista = articulosAdapter;
        } else {
            // Type 2 lists operators; types 3 and 4 pass the type to fetch machinery or other
            // items. Each row returns its identifier under KEY_ID.
            ArrayList<HashMap<String, String>> listaEntidades = iTipoLinea == 2
                    ? new DSVendedor().getOperariosProcesos()
                    : new DSParteFabricacion().getEntidadesProceso(iTipoLinea);
            ERPMobile.closeDB();
            adapterLista = new EntidadesProcesoAdapter(this, listaEntidades, iTipoLinea, new EntidadesProcesoAdapter.OnItemClickListener() {
                public void onItemClick(HashMap<String, String> item) {
                    entidadSeleccionada(item.get("KEY_ID"));
                }
            });
        }
        rv_lista.setAdapter(adapterLista);
    }

    /** Un código escrito o leído: el artículo con ese código o código de barras, o la entidad con ese código. */
    private void buscarCodigo(String codigo) {
        if (codigo == null || codigo.isEmpty()) return;
        if (iTipoLinea == 1) {
            ERPMobile.openDBRead();
            DSArticulo dsArticulo = new DSArticulo();
            // Tries the text as an article code first, then as a barcode. A result without an
            // article code counts as not found.
            TArticulo Articulo = dsArticulo.existeArticulo(codigo) ? dsArticulo.loadArticulo(codigo, false) : dsArticulo.buscarArticuloPorCB(codigo);
            ERPMobile.closeDB();
            if (Articulo != null && Articulo.getArticulo_() != null && !Articulo.getArticulo_().isEmpty())
                articuloSeleccionado(Articulo.getArticulo_());
            else
                aviso(13, getString(R.string.error), "No existe ningún artículo con ese código de barras (" + codigo + ")");
        } else {
            // Other types treat the text directly as the entity id; entidadSeleccionada reports
            // when it does not exist.
            entidadSeleccionada(codigo);
        }
    }

    private void articuloSeleccionado(String articulo_) {
        try {
            ERPMobile.openDBRead();
            TArticulo Articulo = new DSArticulo().loadArticulo(articulo_, true);
            ERPMobile.closeDB();
            // Discontinued articles are rejected with a warning, and the line keeps its previous
            // article.
            if (Articulo.isBaja()) {
                aviso(14, getString(R.string.error), getString(R.string.aviso_articulo_dado_baja));
                return;
            }
            // Clears the lot before cargarDesgloses. Otherwise a lot of the previously chosen
            // article would be added to the front of the new article's list.
            Articulo.setDesgloseSeleccionado(null);
            lineaParteProceso.setArticulo(Articulo);
            // The unit cost is reset from the article's cost on every new selection, replacing any
            // typed value.
            lineaParteProceso.setCoste_ud(Articulo.getCoste());
            cargarDesgloses();
            // Defaults to the first lot listed, which comes before the concept is built from it.
            if (desglosesPosibles.size() > 0) Articulo.setDesgloseSeleccionado(desglosesPosibles.get(0));
            lineaParteProceso.setConcepto(conceptoArticulo(Articulo));
            editado = true;
            mostrarDatos();
        } catch (Exception e) {
            // Failures are only logged. The line may keep whatever was set before the error, and
            // the screen does not change view.
            Log.e("ERPMobile", "Error en LineaParteProceso::articuloSeleccionado", e);
        }
    }

    /** Operario (2) o máquina / ítem (3, 4): su nombre es el concepto y su coste, el coste unitario. */
    private void entidadSeleccionada(String id_) {
        try {
            ERPMobile.openDBRead();
            if (iTipoLinea == 2) {
                TVendedor Vendedor = new DSVendedor().loadVendedor(id_);
                ERPMobile.closeDB();
                // A missing operator or one with an empty code leaves the line untouched and shows
                // a warning naming the id.
                if (Vendedor == null || Vendedor.getVendedor_().isEmpty()) {
                    aviso(13, getString(R.string.error), getString(R.string.linea_parte_proceso_no_existe, id_));
                    return;
                }
                lineaParteProceso.setVendedor(Vendedor);
                lineaParteProceso.setConcepto(Vendedor.getNombre());
                // An operator line takes its unit cost from the operator's first cost.
                lineaParteProceso.setCoste_ud(Vendedor.getCoste_1());
            } else {
                TItemMaquina Item = new DSItemMaquina().loadItemMaquina(id_, iTipoLinea);
                ERPMobile.closeDB();
                // An empty id on the loaded item is treated as not found.
                if (Item.getId_() == null || Item.getId_().isEmpty()) {
                    aviso(13, getString(R.string.error), getString(R.string.linea_parte_proceso_no_existe, id_));
                    return;
                }
                lineaParteProceso.setItemMaquina(Item);
                lineaParteProceso.setConcepto(Item.getDescripcion());
                lineaParteProceso.setCoste_ud(Item.getCoste());
            }
            editado = true;
            mostrarDatos();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en LineaParteProceso::entidadSeleccionada", e);
        }
    }

    /**
     * Lotes del artículo en el almacén origen: con almacén stockable, sólo los que aún tienen stock
     * tras las otras líneas de materiales del proceso.
     */
    private void cargarDesgloses() {
        desglosesPosibles = new ArrayList<>();
        TArticulo Articulo = lineaParteProceso.getArticulo();
        // Articles without properties have no lots. The list stays empty, and lineaToInterface
        // then hides the lot row.
        if (Articulo.getPropiedades() != null && Articulo.getPropiedades().size() > 0) {
            ERPMobile.openDBRead();
            DSDesglose dsDesglose = new DSDesglose();
            String almacen_ = lineaParteProceso.getAlmacen().getAlmacen_();
            // With a stockable warehouse, the loader also receives the process's other material
            // lines held in ERPMobile, so stock they already use is discounted.
            ArrayList<TDesglose> desgloses = almacenStockable
                    ? dsDesglose.loadDesglosesConStockParteProceso(almacen_, Articulo.getArticulo_(), ERPMobile.LineasProcesoParaComprobacion)
                    : dsDesglose.loadDesglosesArticulo(almacen_, Articulo.getArticulo_());
            ERPMobile.closeDB();
            if (desgloses != null) desglosesPosibles = desgloses;
            // El lote de la línea editada se ofrece aunque ya no quede stock
            TDesglose Actual = Articulo.getDesgloseSeleccionado();
            if (Actual != null) {
                boolean bEsta = false;
                // Scans the whole list, since any matching lot id is enough to keep it from being
                // added twice.
                for (TDesglose Desglose : desglosesPosibles) bEsta = bEsta || Desglose.getDesglose_() == Actual.getDesglose_();
                // Added at the front so it stays selectable even without remaining stock.
                if (!bEsta) desglosesPosibles.add(0, Actual);
            }
        }
        ArrayList<SpinnerUtils> valores = new ArrayList<>();
        // Falls back to position 0 when no lot matches the selection.
        int iSeleccion = 0;
        for (int i = 0; i < desglosesPosibles.size(); i++) {
            // Each spinner entry pairs the lot id as text with its readable description.
            valores.add(new SpinnerUtils(String.valueOf(desglosesPosibles.get(i).getDesglose_()), textoDesglose(desglosesPosibles.get(i))));
            if (Articulo.getDesgloseSeleccionado() != null && Articulo.getDesgloseSeleccionado().getDesglose_() == desglosesPosibles.get(i).getDesglose_())
                iSeleccion = i;
        }
        ArrayAdapter<SpinnerUtils> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, valores);
        adapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
        spinner_desglose.setAdapter(adapter);
        // Only selected when there are entries, since setSelection on an empty spinner has nothing
        // to point at.
        if (valores.size() > 0) spinner_desglose.setSelection(iSeleccion);
    }

    private String textoDesglose(TDesglose Desglose) {
        // Each property value is joined with "; ". When a property name exists, it prefixes the
        // value as "name: value". The value's description is used, or its raw value when the
        // description is null or empty.
        StringBuilder texto = new StringBuilder();
        for (TValorPropiedad Valor : Desglose.getValoresPropiedades()) {
            if (texto.length() > 0) texto.append("; ");
            if (Valor.getPropiedad() != null && Valor.getPropiedad().getNombre() != null) texto.append(Valor.getPropiedad().getNombre()).append(": ");
            texto.append(Valor.getDescripcion() != null && !Valor.getDescripcion().isEmpty() ? Valor.getDescripcion() : Valor.getValor());
        }
        // The expiry date is appended only when it is later than ERPMobile.FECHA_BLANCO.
        if (Desglose.getFecha_caducidad() != null && Desglose.getFecha_caducidad().after(ERPMobile.FECHA_BLANCO))
            texto.append(" ").append(ERPMobile.dateFormatCaducidad.format(Desglose.getFecha_caducidad()));
        return texto.toString();
    }

    private String conceptoArticulo(TArticulo Articulo) {
        // Without a lot the concept is just the article name; with one it is "name; lot text".
        if (Articulo.getDesgloseSeleccionado() == null) return Articulo.getNombre();
        return Articulo.getNombre() + "; " + textoDesglose(Articulo.getDesgloseSeleccionado());
    }

    /** Stock del artículo (o lote) en el almacén origen menos lo que ya gastan las otras líneas del proceso. */
    private void mostrarStock() {
        if (iTipoLinea != 1) return;
        try {
            // Stock of the line's article in the source warehouse, read before the database is
            // closed.
            TStock Stock = lineaParteProceso.getArticulo().loadStockEnAlmacen(lineaParteProceso.getAlmacen().getAlmacen_());
            ERPMobile.closeDB();
            // Missing stock is treated as a fresh TStock, so the subtraction below still runs.
            if (Stock == null) Stock = new TStock();
            TParteProceso OtrasLineas = new TParteProceso();
            // A throwaway part holds the process's other material lines. restarStockProceso
            // subtracts their use from Stock for this line, so the figure shown is what remains.
            OtrasLineas.setLineasMateriales(ERPMobile.LineasProcesoParaComprobacion);
            OtrasLineas.restarStockProceso(lineaParteProceso, Stock);
            tv_stock.setText(getString(R.string.stock_) + " " + ERPMobile.decimalformat.format(Stock.getStock()));
        } catch (Exception e) {
            // Any failure shows the empty text rather than a stale figure.
            tv_stock.setText(R.string.vacio);
        }
    }

    private void mostrarLista() {
        layout_lista.setVisibility(View.VISIBLE);
        layout_datos.setVisibility(View.GONE);
        // Makes onPrepareOptionsMenu run again, hiding save and search while the list is visible.
        invalidateOptionsMenu();
    }

    private void mostrarDatos() {
        layout_lista.setVisibility(View.GONE);
        layout_datos.setVisibility(View.VISIBLE);
        lineaToInterface();
        invalidateOptionsMenu();
    }

    private String codigoLinea() {
        switch (iTipoLinea) {
            case 1: return lineaParteProceso.getArticulo().getArticulo_();
            case 2: return lineaParteProceso.getVendedor().getVendedor_();
            default: return lineaParteProceso.getItemMaquina().getId_();
        }
    }

    private void lineaToInterface() {
        // Setting the quantity and cost texts below fires tw_importes, which sets editado. The
        // saved value is restored at the end, so filling the form is not counted as a change.
        boolean bEditado = editado;
        tv_codigo.setText(codigoLinea());
        et_concepto.setText(lineaParteProceso.getConcepto());
        et_cantidad.setText(ERPMobile.decimalformat.format(lineaParteProceso.getCantidad()));
        et_coste_ud.setText(ERPMobile.decimalformat.format(lineaParteProceso.getCoste_ud()));
        et_comentario.setText(lineaParteProceso.getComentario());
        // The lot row appears only for material lines whose article has lots; stock appears for
        // every material line.
        layout_desglose.setVisibility(iTipoLinea == 1 && desglosesPosibles.size() > 0 ? View.VISIBLE : View.GONE);
        tv_stock.setVisibility(iTipoLinea == 1 ? View.VISIBLE : View.GONE);
        mostrarStock();
        // Without permission all fields are read-only, but they still show the line's values.
        et_concepto.setEnabled(bPermisoEdicion);
        et_cantidad.setEnabled(bPermisoEdicion);
        et_coste_ud.setEnabled(bPermisoEdicion);
        et_comentario.setEnabled(bPermisoEdicion);
        spinner_desglose.setEnabled(bPermisoEdicion);
        editado = bEditado;
    }

    /** Número con coma o punto decimal; "h:mm" cuenta como horas (magnitudes sexagesimales). */
    private double leerNumero(EditText et) throws Exception {
        String texto = et.getText().toString().trim();
        // An empty field throws the message "quantity must not be empty". interfaceToLinea shows
        // it, and the total watcher blanks the total instead.
        if (texto.isEmpty()) throw new Exception(getString(R.string.cantidad_no_vacio));
        // Values with a colon are read as hours and minutes: "1:30" is 1 + 30/60 = 1.5. Only the
        // first two parts count, so "2:15:00" is 2.25. Input like "2:" has no minutes part and
        // throws.
        if (texto.contains(":")) {
            String[] partes = texto.split(":");
            return Integer.parseInt(partes[0].trim()) + Integer.parseInt(partes[1].trim()) / 60.0;
        }
        // Dots become commas before parsing, so "2.5" and "2,5" are read the same way.
        return ERPMobile.decimalformat.parse(texto.replace(".", ",")).doubleValue();
    }

    private boolean interfaceToLinea() {
        try {
            // Refuses to save until an article, operator or item has been chosen.
            if (codigoLinea() == null || codigoLinea().isEmpty()) throw new Exception(getString(R.string.linea_parte_proceso_sin_seleccion));
            lineaParteProceso.setCantidad(leerNumero(et_cantidad));
            lineaParteProceso.setCoste_ud(leerNumero(et_coste_ud));
            lineaParteProceso.setConcepto(et_concepto.getText().toString());
            lineaParteProceso.setComentario(et_comentario.getText().toString());
            // Recalculates only after all fields are stored, so derived values use the new
            // quantity and cost.
            lineaParteProceso.calcular();
            return true;
        } catch (Exception e) {
            // Any failure is shown in a warning and returns false, so lineaAParte stays on screen
            // and nothing is returned.
            aviso(11, getString(R.string.error), e.getMessage());
            return false;
        }
    }

    /** Devuelve la línea al parte (RESULT_OK). */
    private void lineaAParte() {
        if (!interfaceToLinea()) return;
        try {
            Intent guardarLinea = new Intent();
            // Sent back under the same key the line arrived with, so the caller reads new and
            // edited lines the same way.
            guardarLinea.putExtra("KEY_LINEA_PARTE_PROCESO", lineaParteProceso.lineaParteProcesoToJSONObject().toString());
            setResult(Activity.RESULT_OK, guardarLinea);
            finish();
        } catch (Exception e) {
            Toast.makeText(this, "Error enviando línea al parte: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void cancelar() {
        // Confirmation is asked only when there are unsaved changes that the user could have made.
        // Otherwise the screen closes at once.
        if (editado && bPermisoEdicion) {
            AvisoDialog dialogFragment = AvisoDialog.newInstance(22, getString(R.string.cancelar_linea), getString(R.string.texto_cancelar_linea));
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } else {
            volverAParte();
        }
    }

    /** Cancela: una edición devuelve la línea tal como llegó. */
    private void volverAParte() {
        Intent cancelarLinea = new Intent();
        // A new line sends back no line; an edited one sends back its original JSON.
        if (sLineaOriginal != null) cancelarLinea.putExtra("KEY_LINEA_PARTE_PROCESO", sLineaOriginal);
        setResult(Activity.RESULT_CANCELED, cancelarLinea);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.linea_parte_proceso_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Null-checked because the menu can be prepared before the layout is bound, or after
        // onCreate failed.
        boolean bDatos = layout_datos != null && layout_datos.getVisibility() == View.VISIBLE;
        menu.findItem(R.id.linea_parte_proceso_menu_guardar).setVisible(bPermisoEdicion && bDatos);
        // Search only applies to new lines: an edit cannot switch to another article or entity.
        menu.findItem(R.id.linea_parte_proceso_menu_buscar).setVisible(bPermisoEdicion && bNuevaLinea && bDatos);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.linea_parte_proceso_menu_guardar) {
            lineaAParte();
            return true;
        } else if (itemId == R.id.linea_parte_proceso_menu_buscar) {
            // The list is built lazily the first time search is used.
            if (adapterLista == null) cargarLista();
            mostrarLista();
            return true;
        } else if (itemId == R.id.linea_parte_proceso_menu_cancelar || itemId == android.R.id.home) {
            cancelar();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like cancel, including the confirmation.
        cancelar();
    }

    private void aviso(int request, String sTitulo, String sTexto) {
        AvisoDialog dialogFragment = AvisoDialog.newInstance(request, sTitulo, sTexto);
        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
    }

    @Override
    public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
        // Only the cancel confirmation (22) confirmed with OK closes the screen. Codes 11, 13 and
        // 14 are plain warnings and need no action.
        if (RequestCode == 22 && ResultCode == Activity.RESULT_OK) volverAParte();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the app's fixed orientation after any configuration change.
        setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
    }
}

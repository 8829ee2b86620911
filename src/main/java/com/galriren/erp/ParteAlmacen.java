/*
 * Edits a single warehouse slip, held in the field ParteAlmacen, which every method reads and
 * changes. cargarParte builds the slip from a JSON backup, from the database or from launch
 * extras, and parteToInterface shows its header and turns input on or off according to esEditable.
 * A scanned or typed code goes through buscarArticulo, which sets ArticuloLinea and
 * desglosesLinea; anadirLinea then merges the quantity into the lines, and each change
 * recalculates totals and saves a backup through BackupDocumento. guardarParteAlmacen saves or
 * updates the slip, and volverACabecera clears the backup preference and leaves. The editado flag
 * makes leaving ask for confirmation, and dialog results come back through request codes 22, 105
 * and 114.
 */
package com.galriren.erp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galriren.adapters.LineaDocumentoAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TParteAlmacen;
import com.galriren.clases.TStock;
import com.galriren.clases.TValorPropiedad;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSDesglose;
import com.galriren.datasources.DSParteAlmacen;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.SpinnerDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.BackupDocumento;
import com.galriren.utils.SpinnerUtils;
import com.lanronia.javaandroid.TJSONObject;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Editor de un parte de almacén: inventario (tipo 71, recuento del almacén origen) o transferencia
 * (tipo 70, cantidad que pasa del almacén origen al destino). Lo abren PartesAlmacenCabecera (nuevo,
 * abrir, imprimir) y Principal (recuperar la copia de seguridad de un parte sin terminar). Las
 * líneas se añaden con el código o código de barras del artículo y la cantidad; al guardar,
 * TParteAlmacen numera el parte y aplica su efecto al stock local.
 */
public class ParteAlmacen extends AppCompatActivity implements ERPMobileDialogInterface {

    /**
     * The adapter is built on the list returned by getLineas(), and lines are added to and removed
     * from that list directly, followed by notifyDataSetChanged.
     */
    private TParteAlmacen ParteAlmacen;
    /**
     * Set to false once the slip is loaded from the database, or when a backup matches a slip
     * already stored. It decides between save and update, whether the title shows a number, which
     * permission bit is checked, and whether the print menu appears.
     */
    private boolean bNuevoParte = true;
    /**
     * A slip recovered from backup also returns to the list screen on exit, like a new one.
     */
    private boolean bDesdeCopia = false;
    /**
     * Print-only mode from the launch extra: the slip is read-only, printing starts on open and
     * the activity finishes afterwards.
     */
    private boolean bImprimir = false;
    /**
     * Marks changes not yet saved; onBackPressed asks before discarding them.
     */
    public boolean editado = false;

    private TextView tv_titulo, tv_fecha, tv_almacen_origen, tv_almacen_destino, tv_articulo, tv_stock, tv_total;
    private EditText et_referencia, et_articulo, et_cantidad;
    private Spinner spinner_desglose;
    private LinearLayout layout_nueva_linea;
    private ListView lv_lineas;
    private LineaDocumentoAdapter lineasAdapter;

    // Artículo buscado para la línea nueva y sus desgloses en el almacén origen
    private TArticulo ArticuloLinea;
    private ArrayList<TDesglose> desglosesLinea = new ArrayList<>();
    /**
     * The line the context menu was opened on, kept for the delete confirmation (105) and for
     * editing.
     */
    private TLineaDocumento LineaSeleccionada;
    /**
     * Format names shown in the format dialog; the position returned in KEY_SPINNER indexes this
     * list.
     */
    private ArrayList<SpinnerUtils> slFormatos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup, including a slip that is not found, is logged and shown in a
        // toast, and the activity closes.
        try {
            setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.parte_almacen);
            ERPMobile.actualizarBarraEstado((LinearLayout) findViewById(R.id.barra_estado));

            tv_titulo = findViewById(R.id.parte_almacen_tv_titulo);
            tv_fecha = findViewById(R.id.parte_almacen_tv_fecha);
            tv_almacen_origen = findViewById(R.id.parte_almacen_tv_almacen_origen);
            tv_almacen_destino = findViewById(R.id.parte_almacen_tv_almacen_destino);
            et_referencia = findViewById(R.id.parte_almacen_et_referencia);
            layout_nueva_linea = findViewById(R.id.parte_almacen_layout_nueva_linea);
            et_articulo = findViewById(R.id.parte_almacen_et_articulo);
            tv_articulo = findViewById(R.id.parte_almacen_tv_articulo);
            spinner_desglose = findViewById(R.id.parte_almacen_spinner_desglose);
            tv_stock = findViewById(R.id.parte_almacen_tv_stock);
            et_cantidad = findViewById(R.id.parte_almacen_et_cantidad);
            tv_total = findViewById(R.id.parte_almacen_tv_total);
            lv_lineas = findViewById(R.id.parte_almacen_lv_lineasdocumento);

            // This must run before the adapter is created, because the slip does not exist until
            // it is loaded.
            cargarParte();

            lineasAdapter = new LineaDocumentoAdapter(this, ParteAlmacen.getLineas());
            lv_lineas.setAdapter(lineasAdapter);
            registerForContextMenu(lv_lineas);

            // Un código leído o escrito (Intro) busca el artículo y pasa a la cantidad
            et_articulo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Search or Done on the keyboard, or a hardware Enter released by a scanner,
                    // starts the search; returning true consumes the event.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                        if (buscarArticulo()) et_cantidad.requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            et_articulo.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                public void afterTextChanged(Editable s) {
                    // Otro código: el artículo buscado deja de valer
                    if (ArticuloLinea != null && !s.toString().trim().equalsIgnoreCase(ArticuloLinea.getArticulo_())) {
                        limpiarArticulo();
                    }
                }
            });
            spinner_desglose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The position is checked against the breakdown list before it is used as an
                    // index.
                    if (ArticuloLinea != null && pos < desglosesLinea.size()) {
                        ArticuloLinea.setDesgloseSeleccionado(desglosesLinea.get(pos));
                        mostrarStock();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
            findViewById(R.id.parte_almacen_bt_anadir).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    anadirLinea();
                }
            });
            et_referencia.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                public void afterTextChanged(Editable s) {
                    // Only a real change marks the slip as edited, so filling the field from
                    // parteToInterface with the same value does not.
                    if (!s.toString().equals(ParteAlmacen.getReferencia())) {
                        ParteAlmacen.setReferencia(s.toString());
                        editado = true;
                    }
                }
            });

            parteToInterface();

            // Printing starts after the screen is filled, so the slip's data is fully loaded.
            if (bImprimir) imprimir();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ParteAlmacen::onCreate", e);
            Toast.makeText(this, "No se pudo abrir el parte de almacén: " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * El parte viene de la copia de seguridad (KEY_BACKUP), de la base de datos (tipo, serie y
     * número) o es nuevo con la serie y los almacenes de la cabecera.
     */
    private void cargarParte() throws Exception {
        Intent intent = getIntent();
        String sBackup = intent.getStringExtra("KEY_BACKUP");
        // With no extras the slip is an inventory (71), and -1 stands for no series or number.
        int tipo_ = intent.getIntExtra("KEY_TIPO", 71);
        int serie_ = intent.getIntExtra("KEY_SERIE", -1);
        int documento_ = intent.getIntExtra("KEY_DOCUMENTO", -1);
        bImprimir = intent.getBooleanExtra("imprimir", false);

        if (sBackup != null && !sBackup.isEmpty()) {
            bDesdeCopia = true;
            TParteAlmacen copia = new TParteAlmacen();
            // The backup is parsed into a temporary copy. A new slip is built from its codes, and
            // the date, reference, notes and lines are then copied over.
            copia.parteAlmacenFromJSONObject(new TJSONObject(new JSONObject(sBackup)));
            ParteAlmacen = new TParteAlmacen(copia.getTipo_(), copia.getSerie().getSerie_(), copia.getDocumento_(),
                    copia.getVendedor().getVendedor_(), copia.getAlmacenOrigen().getAlmacen_(), copia.getAlmacenDestino().getAlmacen_());
            ParteAlmacen.setFecha(copia.getFecha());
            ParteAlmacen.setReferencia(copia.getReferencia());
            ParteAlmacen.setObservaciones(copia.getObservaciones());
            ParteAlmacen.setLineas(copia.getLineas());
            ERPMobile.openDBRead();
            // A backup of a slip that is already stored is treated as existing, so saving updates
            // it instead of numbering a new one.
            bNuevoParte = !new DSParteAlmacen().existeDocumento(copia.getTipo_(), copia.getSerie().getSerie_(), copia.getDocumento_());
            ERPMobile.closeDB();
            // A recovered backup counts as unsaved work.
            editado = true;
        } else if (documento_ != -1) {
            ERPMobile.openDBRead();
            ParteAlmacen = new DSParteAlmacen().loadParteAlmacen(tipo_, serie_, documento_);
            ERPMobile.closeDB();
            // A null result or type -1 is treated as not found; the exception makes onCreate close
            // the screen.
            if (ParteAlmacen == null || ParteAlmacen.getTipo_() == -1)
                throw new Exception(getString(R.string.parte_almacen_no_encontrado));
            bNuevoParte = false;
        } else {
            // A new slip has number -1 until it is saved; missing warehouse extras become empty
            // strings.
            ParteAlmacen = new TParteAlmacen(tipo_, serie_, -1, ERPMobile.vendedor.getVendedor_(),
                    noNulo(intent.getStringExtra("KEY_ALMACEN_ORIGEN")), noNulo(intent.getStringExtra("KEY_ALMACEN_DESTINO")));
        }
    }

    private static String noNulo(String s) {
        return s == null ? "" : s;
    }

    /** Un inventario recuenta el almacén origen; una transferencia usa los dos almacenes. */
    private boolean esInventario() {
        // Types 71 and 21 are inventories; every other type is treated as a transfer.
        return ParteAlmacen.getTipo_() == 71 || ParteAlmacen.getTipo_() == 21;
    }

    /**
     * Se puede editar un parte sin exportar (70/71) cuyo vendedor tiene el bit de crear (nuevo) o
     * de modificar (guardado) inventarios o transferencias. Los exportados (20/21) son de consulta.
     */
    public boolean esEditable() {
        if (bImprimir || (ParteAlmacen.getTipo_() != 70 && ParteAlmacen.getTipo_() != 71)) return false;
        // Example: a permission value of 6 (binary 110) allows a new slip (6&4=4) and a saved one
        // (6&2=2); a value of 4 allows only new slips, because 4&2=0.
        int permisos = esInventario() ? ERPMobile.vendedor.getPinventario() : ERPMobile.vendedor.getPtransferencia();
        int bit = bNuevoParte ? 4 : 2;
        return (permisos & bit) == bit;
    }

    private void parteToInterface() {
        // Saved slips show a series/number label; serie 3, number 125 of an inventory gives "
        // 0003/I0000125".
        String numero = bNuevoParte ? "" : " " + String.format("%04d", ParteAlmacen.getSerie().getSerie_()) + "/"
                + (esInventario() ? "I" : "T") + String.format("%07d", ParteAlmacen.getDocumento_());
        tv_titulo.setText(getString(esInventario() ? R.string.parte_almacen_inventario : R.string.parte_almacen_transferencia) + numero);
        tv_fecha.setText(ERPMobile.dateFormat.format(ParteAlmacen.getFecha()));
        tv_almacen_origen.setText(ParteAlmacen.getAlmacenOrigen().toString());
        tv_almacen_destino.setText(ParteAlmacen.getAlmacenDestino().toString());
        tv_almacen_destino.setVisibility(esInventario() ? View.GONE : View.VISIBLE);
        // The field is written only when the text differs, so its watcher is not triggered for no
        // reason.
        if (!et_referencia.getText().toString().equals(ParteAlmacen.getReferencia()))
            et_referencia.setText(ParteAlmacen.getReferencia());
        boolean bEditable = esEditable();
        et_referencia.setEnabled(bEditable);
        layout_nueva_linea.setVisibility(bEditable ? View.VISIBLE : View.GONE);
        actualizarLineas();
    }

    private void actualizarLineas() {
        // Totals are recalculated before the line count and cost are shown.
        ParteAlmacen.recalcularParteAlmacen();
        tv_total.setText(getString(R.string.parte_almacen_total, ParteAlmacen.getLineas().size(),
                ERPMobile.decimalformat.format(ParteAlmacen.getCoste())));
        if (lineasAdapter != null) lineasAdapter.notifyDataSetChanged();
    }

    /**
     * Also called by the code field's watcher, so changing the code discards the article, its
     * breakdowns and the stock shown.
     */
    private void limpiarArticulo() {
        ArticuloLinea = null;
        desglosesLinea = new ArrayList<>();
        tv_articulo.setText("");
        tv_stock.setText("");
        spinner_desglose.setAdapter(null);
        spinner_desglose.setVisibility(View.GONE);
    }

    /**
     * Busca el artículo por su código y, si no existe, por código de barras; carga los desgloses
     * que tiene en el almacén origen y muestra su stock.
     */
    private boolean buscarArticulo() {
        String codigo = et_articulo.getText().toString().trim();
        if (codigo.isEmpty()) return false;
        // An article that is already loaded is reused, since the watcher clears it as soon as the
        // code changes.
        if (ArticuloLinea != null) return true;
        TArticulo Articulo = null;
        try {
            ERPMobile.openDBRead();
            DSArticulo dsArticulo = new DSArticulo();
            // The text is tried as an article code first, then as a barcode.
            if (dsArticulo.existeArticulo(codigo))
                Articulo = dsArticulo.loadArticulo(codigo, true);
            else
                Articulo = dsArticulo.buscarArticuloPorCB(codigo);
            if (Articulo != null)
                desglosesLinea = new DSDesglose().loadDesglosesArticulo(ParteAlmacen.getAlmacenOrigen().getAlmacen_(), Articulo.getArticulo_());
            ERPMobile.closeDB();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ParteAlmacen::buscarArticulo", e);
        }
        // Request 14 has no case in onFinishFragmentDialog, so these notices only inform.
        if (Articulo == null || Articulo.getArticulo_() == null || Articulo.getArticulo_().isEmpty()) {
            aviso(14, getString(R.string.error), getString(R.string.parte_almacen_articulo_no_existe, codigo));
            return false;
        }
        // Discontinued articles cannot be added.
        if (Articulo.isBaja()) {
            aviso(14, getString(R.string.error), getString(R.string.aviso_articulo_dado_baja));
            return false;
        }
        ArticuloLinea = Articulo;
        tv_articulo.setText(Articulo.getNombre());
        if (desglosesLinea == null) desglosesLinea = new ArrayList<>();
        // The first breakdown is preselected; choosing another in the spinner updates the article
        // and its stock through the listener.
        if (desglosesLinea.size() > 0) {
            ArrayList<SpinnerUtils> valores = new ArrayList<>();
            for (TDesglose Desglose : desglosesLinea) valores.add(new SpinnerUtils(String.valueOf(Desglose.getDesglose_()), textoDesglose(Desglose)));
            ArrayAdapter<SpinnerUtils> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, valores);
            adapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinner_desglose.setAdapter(adapter);
            spinner_desglose.setVisibility(View.VISIBLE);
            ArticuloLinea.setDesgloseSeleccionado(desglosesLinea.get(0));
        } else {
            // With no breakdowns nothing is selected, and desgloseDe returns 0 for this article.
            ArticuloLinea.setDesgloseSeleccionado(null);
        }
        mostrarStock();
        return true;
    }

    private String textoDesglose(TDesglose Desglose) {
        StringBuilder texto = new StringBuilder();
        for (TValorPropiedad Valor : Desglose.getValoresPropiedades()) {
            if (texto.length() > 0) texto.append("; ");
            // Each value uses its description, or the raw value when the description is empty,
            // joined with "; ". Values "Rojo" and "XL" give "Rojo; XL".
            texto.append(Valor.getDescripcion() != null && !Valor.getDescripcion().isEmpty() ? Valor.getDescripcion() : Valor.getValor());
        }
        // The expiry date is added only when it is later than ERPMobile.FECHA_BLANCO.
        if (Desglose.getFecha_caducidad() != null && Desglose.getFecha_caducidad().after(ERPMobile.FECHA_BLANCO))
            texto.append(" ").append(ERPMobile.dateFormatCaducidad.format(Desglose.getFecha_caducidad()));
        return texto.toString();
    }

    private double stockActual() {
        // The stock is read for the origin warehouse and the database is closed right after; with
        // no stock record the result is 0.
        TStock Stock = ArticuloLinea.loadStockEnAlmacen(ParteAlmacen.getAlmacenOrigen().getAlmacen_());
        ERPMobile.closeDB();
        return Stock != null ? Stock.getStock() : 0;
    }

    private void mostrarStock() {
        tv_stock.setText(getString(R.string.stock_) + " " + ERPMobile.decimalformat.format(stockActual()));
    }

    private int desgloseDe(TArticulo Articulo) {
        return Articulo.getDesgloseSeleccionado() != null ? Articulo.getDesgloseSeleccionado().getDesglose_() : 0;
    }

    /**
     * Añade la cantidad leída al parte. Un artículo (y desglose) que ya tiene línea suma la cantidad
     * a esa línea. En un inventario stock_final es lo contado y la cantidad, la diferencia con el
     * stock que había (stock_inicial), que es lo que TParteAlmacen descuenta del stock al guardar;
     * en una transferencia la cantidad es lo que se mueve.
     */
    public void anadirLinea() {
        try {
            if (!buscarArticulo()) return;
            // A decimal comma is accepted: "2,5" becomes 2.5.
            String sCantidad = et_cantidad.getText().toString().trim().replace(",", ".");
            if (sCantidad.isEmpty()) {
                aviso(14, getString(R.string.error), getString(R.string.cantidad_no_vacio));
                return;
            }
            double dCantidad = Double.parseDouble(sCantidad);

            TLineaDocumento Linea = null;
            // Lines match on article code plus breakdown (0 when there is none); if several match,
            // the last one is used.
            for (TLineaDocumento LineaAux : ParteAlmacen.getLineas()) {
                if (LineaAux.getArticulo().getArticulo_().equals(ArticuloLinea.getArticulo_())
                        && desgloseDe(LineaAux.getArticulo()) == desgloseDe(ArticuloLinea)) Linea = LineaAux;
            }
            if (Linea == null) {
                Linea = new TLineaDocumento(ParteAlmacen.getTipo_(), ParteAlmacen.getSerie().getSerie_());
                Linea.setArticulo(ArticuloLinea);
                Linea.setConcepto(ArticuloLinea.getNombre() + (ArticuloLinea.getDesgloseSeleccionado() != null
                        ? "; " + textoDesglose(ArticuloLinea.getDesgloseSeleccionado()) : ""));
                Linea.setCoste(ArticuloLinea.getCoste());
                // The starting stock is captured once, when the line is created, so later
                // additions to the same line keep it.
                Linea.setStock_inicial(stockActual());
                ParteAlmacen.getLineas().add(Linea);
            }
            Linea.setStock_final(Linea.getStock_final() + dCantidad);
            // Inventory example: stock 10, then counts of 3 and 4 give stock_final 7 and cantidad
            // 10−7=3. In a transfer, cantidad equals the total added so far.
            Linea.setCantidad(esInventario() ? Linea.getStock_inicial() - Linea.getStock_final() : Linea.getStock_final());
            Linea.recalcularTotalesLineaParteAlmacen();
            numerarLineas();

            editado = true;
            et_cantidad.setText("");
            et_articulo.setText("");
            limpiarArticulo();
            et_articulo.requestFocus();
            actualizarLineas();
            // A backup is written after every change, so an unfinished slip can be recovered.
            new BackupDocumento(ParteAlmacen).execute();
        } catch (NumberFormatException e) {
            aviso(14, getString(R.string.error), getString(R.string.cantidad_no_vacio));
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ParteAlmacen::anadirLinea", e);
        }
    }

    private void numerarLineas() {
        for (int i = 0; i < ParteAlmacen.getLineas().size(); i++) ParteAlmacen.getLineas().get(i).setNum_linea_(i + 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.parte_almacen_menu, menu);
        boolean bEditable = esEditable();
        menu.findItem(R.id.parte_almacen_menu_guardar).setVisible(bEditable);
        // Printing is offered only for saved slips, and only when a mobile printer is set up.
        menu.findItem(R.id.parte_almacen_menu_imprimir).setVisible(!bNuevoParte && ERPMobile.hayImpresoraMovil());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.parte_almacen_menu_guardar) {
            guardarParteAlmacen();
            return true;
        } else if (itemId == R.id.parte_almacen_menu_imprimir) {
            imprimir();
            return true;
        } else if (itemId == R.id.parte_almacen_menu_cancelar || itemId == android.R.id.home) {
            // Cancel and the up arrow go through onBackPressed, so unsaved changes are confirmed
            // there.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Read-only slips get no line menu.
        if (!esEditable()) return;
        View headerView = getLayoutInflater().inflate(R.layout.header_context_menu, null);
        ((TextView) headerView.findViewById(R.id.context_menu_titulo)).setText(R.string.menu_linea);
        menu.setHeaderView(headerView);
        getMenuInflater().inflate(R.menu.linea_parte_almacen_menu, menu);
        // The line is remembered because its action is completed later, in a dialog result or in
        // the edit option.
        LineaSeleccionada = lineasAdapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.linea_parte_almacen_menu_eliminar) {
            // The line is removed only when request 105 comes back confirmed in
            // onFinishFragmentDialog.
            AvisoDialog dialogFragment = AvisoDialog.newInstance(105, getString(R.string.eliminar_linea), getString(R.string.eliminar_linea_texto));
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            return true;
        } else if (itemId == R.id.linea_parte_almacen_menu_editar) {
            // La línea vuelve a la entrada con su artículo y su cantidad para corregirla
            TLineaDocumento Linea = LineaSeleccionada;
            // The line is taken out of the slip, so pressing add again creates a new one with the
            // current stock as stock_inicial.
            quitarLinea(Linea);
            // Setting the text fires the watcher, which clears any loaded article, so
            // buscarArticulo runs a new lookup.
            et_articulo.setText(Linea.getArticulo().getArticulo_());
            if (buscarArticulo() && Linea.getArticulo().getDesgloseSeleccionado() != null) {
                for (int i = 0; i < desglosesLinea.size(); i++)
                    if (desglosesLinea.get(i).getDesglose_() == desgloseDe(Linea.getArticulo())) spinner_desglose.setSelection(i);
            }
            // The counted or moved quantity is put back for correction; anadirLinea accepts a
            // decimal comma if the format uses one.
            et_cantidad.setText(ERPMobile.decimalformat.format(Linea.getStock_final()));
            return true;
        } else if (itemId == R.id.linea_parte_almacen_menu_cancelar) {
            return true;
        }
        return super.onContextItemSelected(item);
    }

    private void quitarLinea(TLineaDocumento Linea) {
        ParteAlmacen.getLineas().remove(Linea);
        numerarLineas();
        editado = true;
        actualizarLineas();
        new BackupDocumento(ParteAlmacen).execute();
    }

    /**
     * Un parte nuevo toma número y valida su stock al guardarse; uno guardado deshace el stock del
     * que había y aplica el nuevo (TParteAlmacen).
     */
    public boolean guardarParteAlmacen() {
        // A slip with no lines is not saved.
        if (ParteAlmacen.getLineas().size() == 0) {
            aviso(14, getString(R.string.error), getString(R.string.parte_almacen_sin_lineas));
            return false;
        }
        // The reference is read from the field again before saving.
        ParteAlmacen.setReferencia(et_referencia.getText().toString());
        numerarLineas();
        ParteAlmacen.recalcularParteAlmacen();
        boolean guardado = bNuevoParte ? ParteAlmacen.saveParteAlmacen() : ParteAlmacen.updateParteAlmacen();
        if (guardado) {
            editado = false;
            Toast.makeText(this, getString(R.string.parte_almacen_guardado, String.valueOf(ParteAlmacen.getSerie().getSerie_()),
                    String.valueOf(ParteAlmacen.getDocumento_())), Toast.LENGTH_LONG).show();
            // The screen is left only when the save succeeds; on failure it stays open with the
            // data unchanged.
            volverACabecera();
        }
        return guardado;
    }

    @Override
    public void onBackPressed() {
        // Confirmation (request 22) is asked for only when there are changes that could have been
        // saved.
        if (editado && esEditable()) {
            AvisoDialog dialogFragment = AvisoDialog.newInstance(22, getString(R.string.cancelar_documento), getString(R.string.perder_cambios_documento));
            dialogFragment.setNegBt(true);
            dialogFragment.setPosTxt(getString(R.string.si));
            dialogFragment.setNegTxt(getString(R.string.no));
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } else {
            volverACabecera();
        }
    }

    /**
     * Borra la copia del parte sin terminar y vuelve a la lista: la que lo abrió sigue debajo; si
     * era nuevo o recuperado, se abre la de su tipo (93 inventarios, 94 transferencias).
     */
    private void volverACabecera() {
        // The stored pointer to the unfinished slip's backup is set to empty.
        ERPMobile.setStringPref(ERPMobile.bdPrefs, getString(R.string.key_ultimo_parte), "");
        if (bNuevoParte || bDesdeCopia) {
            Intent cabecera = new Intent(this, PartesAlmacenCabecera.class);
            // The list is opened with the slip's series and warehouses, so it shows the same
            // context.
            cabecera.putExtra("KEY_TIPO", esInventario() ? 93 : 94);
            cabecera.putExtra("KEY_SERIE", ParteAlmacen.getSerie().getSerie_());
            cabecera.putExtra("KEY_ALMACEN_ORIGEN", ParteAlmacen.getAlmacenOrigen().getAlmacen_());
            cabecera.putExtra("KEY_ALMACEN_DESTINO", ParteAlmacen.getAlmacenDestino().getAlmacen_());
            startActivity(cabecera);
        }
        // The activity finishes in every case; a list that opened it is still underneath.
        finish();
    }

    /**
     * Imprime el parte guardado en la impresora móvil con un formato de parte (key_formato_parte_
     * movil_multi); si hay varios se pregunta cuál. Abierto sólo para imprimir, se cierra después.
     */
    private void imprimir() {
        // With no formats saved an empty set is used, which leads to the no-formats notice.
        Set<String> formatos = ERPMobile.bdPrefs.getStringSet(getString(R.string.key_formato_parte_movil_multi), new HashSet<String>());
        if (formatos.size() > 1) {
            slFormatos = new ArrayList<>();
            for (String sFormato : formatos) slFormatos.add(new SpinnerUtils("", sFormato));
            ArrayAdapter<SpinnerUtils> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, slFormatos);
            adapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
            SpinnerDialog dialogFragment = SpinnerDialog.newInstance(114, getString(R.string.imprimir_documento), getString(R.string.seleccionar_formato));
            dialogFragment.setAdapter(adapter);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } else if (formatos.size() == 1) {
            imprimirMovil(formatos.iterator().next());
            // In print-only mode the activity finishes after printing.
            if (bImprimir) finish();
        } else {
            // This notice uses code 114. Its result carries no valid KEY_SPINNER position, so
            // nothing is printed, but print-only mode still finishes.
            aviso(114, getString(R.string.imprimir_documento), getString(R.string.no_formatos_texto));
        }
    }

    private void imprimirMovil(String sFormato) {
        // The slip's fields are copied into a TDocumento so that document's mobile printing can be
        // used; the origin warehouse is the document's warehouse.
        TDocumento Documento = new TDocumento();
        Documento.setTipo_(ParteAlmacen.getTipo_());
        Documento.setSerie(ParteAlmacen.getSerie());
        Documento.setDocumento_(ParteAlmacen.getDocumento_());
        Documento.setFecha(ParteAlmacen.getFecha());
        Documento.setAlmacen(ParteAlmacen.getAlmacenOrigen());
        Documento.setVendedor(ParteAlmacen.getVendedor());
        Documento.setReferencia(ParteAlmacen.getReferencia());
        Documento.setObservaciones(ParteAlmacen.getObservaciones());
        Documento.setLineas(ParteAlmacen.getLineas());
        // The number of copies comes from a string preference, with a default of 1; each copy is
        // printed in turn.
        int copias = Integer.valueOf(ERPMobile.bdPrefs.getString("copias_impresion", "1"));
        for (int i = 0; i < copias; i++) Documento.impresionMovil(sFormato);
    }

    private void aviso(int request, String sTitulo, String sTexto) {
        AvisoDialog dialogFragment = AvisoDialog.newInstance(request, sTitulo, sTexto);
        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
    }

    @Override
    public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
        try {
            // Code 22 is the confirmation to discard changes, 105 is the line deletion and 114 is
            // the format choice.
            if (RequestCode == 22 && ResultCode == Activity.RESULT_OK) {
                volverACabecera();
            } else if (RequestCode == 105 && ResultCode == Activity.RESULT_OK && LineaSeleccionada != null) {
                quitarLinea(LineaSeleccionada);
                LineaSeleccionada = null;
            } else if (RequestCode == 114) {
                // A cancelled choice or a missing extra gives -1, and then nothing is printed.
                int iPos = data != null ? data.getIntExtra("KEY_SPINNER", -1) : -1;
                if (ResultCode == Activity.RESULT_OK && iPos >= 0 && slFormatos != null) imprimirMovil(slFormatos.get(iPos).getValue());
                if (bImprimir) finish();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ParteAlmacen::onFinishFragmentDialog", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fixed orientation is applied again after every configuration change.
        setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
    }
}

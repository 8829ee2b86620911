/*
 * Lists sales documents a page at a time and either opens one or, in selection mode, hands its
 * identifiers back. onCreate normalises the requested type and reads the filters from the intent
 * into fields. It then wires a RecyclerView whose endless-scroll listener calls cargarDocumentos
 * for each next page. cargarDocumentos queries in the background and appends rows on the main
 * thread, guarded by isLoading and isLastPage. Taps and context-menu entries go through
 * abrirDocumento, which opens Documento and closes this list. Back chooses where to return.
 */
package com.galriren.erp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galriren.adapters.DocumentosAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.datasources.DSDocumento;
import com.galriren.interfaces.ClickMenuContextAdapterInterface;
import com.galriren.interfaces.FinFiltroInterface;
import com.galriren.listeners.EndlessRecyclerViewScrollListener;
import com.galriren.utils.ExecutorsActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lista de documentos de venta de un tipo (95 presupuestos, 90 pedidos, 91 albaranes, 92 facturas,
 * 100 todos), filtrada por la serie, el almacén, el cliente, la forma de envío y la ruta que pasa
 * quien la abre. Un documento pulsado se abre en Documento; con KEY_SELECCIONAR_DOCUMENTO se devuelve
 * (KEY_TIPO, KEY_SERIE, KEY_DOCUMENTO) a quien la pidió. El menú contextual abre el documento para
 * una acción (firmar, cobrar, imprimir, PDF, mail) o lo duplica.
 */
public class Documentos extends ExecutorsActivity implements DocumentosAdapter.OnItemClickListener, FinFiltroInterface, ClickMenuContextAdapterInterface {

    /**
     * Filters from the intent. For series and client, -1 counts as unset, and the filter line
     * lists them only when they differ from it.
     */
    private int tipo_, serie_, cliente_;
    /**
     * Never null after onCreate, because textoExtra turns missing extras into empty strings.
     */
    private String almacen_, formaenvio_, ruta_, repartidor_;
    /**
     * In selection mode a tap returns the document to the caller instead of opening it, and both
     * the context menu and the New entry are turned off.
     */
    private boolean bSeleccionar;

    private RecyclerView rvDocumentos;
    private DocumentosAdapter documentosAdapter;
    /**
     * Handed to the adapter at construction and only ever appended to; each loaded page is added
     * at the end.
     */
    private ArrayList<HashMap<String, String>> listaDocumentos = new ArrayList<>();
    private TextView tv_base, tv_iva, tv_dto, tv_total;

    /**
     * Paging state: currentPage is the page number to request, starting at 1. isLoading blocks
     * overlapping loads, and isLastPage stops the scroll listener from asking for more.
     */
    private int currentPage = 1;
    private boolean isLoading = false;
    private boolean isLastPage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.documentos);
            ERPMobile.actualizarBarraEstado((LinearLayout) findViewById(R.id.barra_estado));

            Intent intent = getIntent();
            // Los tipos de creación y los del ERP se listan con su tipo de búsqueda, como en DocumentoCabecera.
            switch (intent.getIntExtra("KEY_TIPO", 100)) {
                case 8: case 79: case 95: tipo_ = 95; setTitle(R.string.presupuestos); break;
                case 9: case 80: case 90: tipo_ = 90; setTitle(R.string.pedidos); break;
                case 10: case 81: case 91: tipo_ = 91; setTitle(R.string.albaranes); break;
                case 11: case 82: case 92: tipo_ = 92; setTitle(R.string.facturas); break;
                default: tipo_ = 100; setTitle(R.string.busqueda_documentos); break;
            }
            serie_ = intent.getIntExtra("KEY_SERIE", -1);
            cliente_ = intent.getIntExtra("KEY_CLIENTE", -1);
            almacen_ = textoExtra("KEY_ALMACEN");
            formaenvio_ = textoExtra("KEY_FORMAENVIO");
            ruta_ = textoExtra("KEY_RUTA");
            repartidor_ = textoExtra("KEY_REPARTIDOR");
            bSeleccionar = intent.getBooleanExtra("KEY_SELECCIONAR_DOCUMENTO", false);

            TextView tv_filtro = (TextView) findViewById(R.id.documentos_tv_filtro);
            String sCliente = intent.getStringExtra("KEY_CLIENTE_NOMBRE");
            // Example: series 2 with client 15 gives the series text followed by the client text
            // with the client's name (or nothing if no name is passed). With no filters the line
            // stays empty.
            tv_filtro.setText((serie_ != -1 ? getString(R.string.documentos_filtro_serie, serie_) : "")
                    + (!almacen_.isEmpty() ? getString(R.string.documentos_filtro_almacen, almacen_) : "")
                    + (cliente_ != -1 ? getString(R.string.documentos_filtro_cliente, cliente_, sCliente == null ? "" : sCliente) : ""));

            tv_base = (TextView) findViewById(R.id.documentos_tv_base);
            tv_iva = (TextView) findViewById(R.id.documentos_tv_iva);
            tv_dto = (TextView) findViewById(R.id.documentos_tv_dto);
            tv_total = (TextView) findViewById(R.id.documentos_tv_total);

            documentosAdapter = new DocumentosAdapter(this, listaDocumentos);
            documentosAdapter.setTipoListado(tipo_);
            documentosAdapter.setOnItemClickListener(this);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            rvDocumentos = (RecyclerView) findViewById(R.id.documentos_rv_documentos);
            rvDocumentos.setLayoutManager(layoutManager);
            rvDocumentos.setAdapter(documentosAdapter);
            rvDocumentos.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
                // The page number goes up before the load, so the background task reads the new
                // page.
                @Override public void loadMoreItems() { currentPage++; cargarDocumentos(); }
                @Override public boolean isLastPage() { return isLastPage; }
                @Override public boolean isLoading() { return isLoading; }
                @Override public int getPageSize() { return ERPMobile.iPageSizeItems; }
                @Override public void setActualPos(int pos) {}
            });
            // A long press on a row opens the menu built in onCreateContextMenu.
            registerForContextMenu(rvDocumentos);

            // Loads the first page; later pages come from scrolling.
            cargarDocumentos();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documentos::onCreate", e);
        }
    }

    private String textoExtra(String sKey) {
        String s = getIntent().getStringExtra(sKey);
        return s == null ? "" : s;
    }

    /** Carga en segundo plano la página actual (y, en la primera, los totales del filtro). */
    private void cargarDocumentos() {
        // Set before the background work starts, so the scroll listener does not request a page
        // while one is loading.
        isLoading = true;
        documentosAdapter.addLoadingFooter();
        // Copied so the task uses the page number as it was when the load was requested.
        final int iPagina = currentPage;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<HashMap<String, String>> pagina = null;
                HashMap<String, Double> totales = null;
                try {
                    ERPMobile.openDBRead();
                    DSDocumento dsDocumento = new DSDocumento();
                    pagina = dsDocumento.loadDocumentosLigero(serie_, -1, cliente_, almacen_, formaenvio_, tipo_,
                            false, "", "", ruta_, "KEY_DOCUMENTO", false, iPagina);
                    // Totals cover the whole filter and are read only together with the first
                    // page.
                    if (iPagina == 1)
                        totales = dsDocumento.loadTotalesDocumentosLigero(serie_, -1, cliente_, almacen_, formaenvio_, tipo_, false, "", "", ruta_);
                    ERPMobile.closeDB();
                } catch (Exception e) {
                    Log.e("ERPMobile", "Error en Documentos::cargarDocumentos", e);
                }
                final ArrayList<HashMap<String, String>> paginaFinal = pagina;
                final HashMap<String, Double> totalesFinal = totales;
                // The list, the adapter and the views are changed only in this posted step, on the
                // main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        documentosAdapter.removeLoadingFooter();
                        // Una página más corta que el tamaño de página es la última.
                        if (paginaFinal == null || paginaFinal.size() < ERPMobile.iPageSizeItems) isLastPage = true;
                        if (paginaFinal != null) listaDocumentos.addAll(paginaFinal);
                        documentosAdapter.setData();
                        if (totalesFinal != null) mostrarTotales(totalesFinal);
                        // Cleared last, once the rows and totals are in place, so the next scroll
                        // request sees the new list size.
                        isLoading = false;
                        ERPMobile.ocultarLoader(Documentos.this);
                    }
                });
            }
        });
    }

    private void mostrarTotales(HashMap<String, Double> totales) {
        // The adapter also receives the totals; the four boxes show the base, iva, dto and total
        // entries with two decimals.
        documentosAdapter.setTotales(totales);
        tv_base.setText(ERPMobile.doble2dec.format(totales.get("base")));
        tv_iva.setText(ERPMobile.doble2dec.format(totales.get("iva")));
        tv_dto.setText(ERPMobile.doble2dec.format(totales.get("dto")));
        tv_total.setText(ERPMobile.doble2dec.format(totales.get("total")));
    }

    @Override
    public void onItemClick(HashMap<String, String> item) {
        // The document is taken from the row the adapter last recorded; when there is none,
        // nothing happens.
        TDocumento tDocumento = documentosAdapter.getItem(documentosAdapter.getPosition());
        if (tDocumento == null) return;
        if (bSeleccionar) {
            // Las facturas se identifican por su serie y número de factura.
            boolean bFactura = tDocumento.getTipo_() == 82 || tDocumento.getTipo_() == 11;
            Intent resultado = new Intent();
            resultado.putExtra("KEY_TIPO", tDocumento.getTipo_());
            // Example: a type 82 document returns its invoice series and invoice number, while a
            // type 90 returns its own series and number.
            resultado.putExtra("KEY_SERIE", bFactura ? tDocumento.getSerieFac().getSerie_() : tDocumento.getSerie().getSerie_());
            resultado.putExtra("KEY_DOCUMENTO", bFactura ? tDocumento.getDocumento_fac() : tDocumento.getDocumento_());
            setResult(RESULT_OK, resultado);
            finish();
        } else {
            abrirDocumento(tDocumento, null);
        }
    }

    /** Abre el documento en Documento; sKey, si no es null, es la acción que Documento hace al abrirse. */
    private void abrirDocumento(TDocumento tDocumento, String sKey) {
        try {
            ERPMobile.mostrarLoader(this, R.string.cargando_documento);
            // Passes the document's identifiers, invoice series and number, warehouse, shipping
            // method, invoiced flag and client as extras.
            Intent abrir = new Intent(this, Documento.class);
            abrir.putExtra("KEY_TIPO", tDocumento.getTipo_());
            abrir.putExtra("KEY_SERIE", tDocumento.getSerie().getSerie_());
            abrir.putExtra("KEY_DOCUMENTO", tDocumento.getDocumento_());
            abrir.putExtra("KEY_SERIE_FAC", tDocumento.getSerieFac().getSerie_());
            abrir.putExtra("KEY_DOCUMENTO_FAC", tDocumento.getDocumento_fac());
            abrir.putExtra("KEY_ALMACEN", tDocumento.getAlmacen().getAlmacen_());
            abrir.putExtra("KEY_FORMAENVIO", tDocumento.getFormaEnvio().getFormaenvio_());
            abrir.putExtra("KEY_FACTURADO", tDocumento.isFacturado());
            abrir.putExtra("KEY_CLIENTE", tDocumento.getCliente().getCliente_());
            if ("KEY_DUPLICAR".equals(sKey)) {
                // La copia es un documento nuevo del tipo de creación, en la misma serie y almacén.
                int iTipoNuevo = tDocumento.getTipo_() < 79 ? tDocumento.getTipo_() + 71 : tDocumento.getTipo_();
                abrir.putExtra("KEY_TIPO", iTipoNuevo);
                abrir.putExtra("KEY_TIPO_ORIGINAL", tDocumento.getTipo_());
                abrir.putExtra("KEY_SERIE_ORIGINAL", tDocumento.getSerie().getSerie_());
                abrir.putExtra("KEY_REPARTIDOR", repartidor_);
            }
            // The action key itself is the flag; for a copy, KEY_DUPLICAR is set alongside the
            // extras above.
            if (sKey != null) abrir.putExtra(sKey, true);
            startActivity(abrir);
            // The list closes as soon as Documento is started.
            finish();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documentos::abrirDocumento", e);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // No context menu in selection mode.
        if (bSeleccionar) return;
        TDocumento tDocumento = documentosAdapter.getItem(documentosAdapter.getPosition());
        if (tDocumento == null) return;
        View headerView = getLayoutInflater().inflate(R.layout.header_context_menu, null);
        ((TextView) headerView.findViewById(R.id.context_menu_titulo)).setText(R.string.menu_documento);
        menu.setHeaderView(headerView);
        getMenuInflater().inflate(R.menu.documentos_menu_context, menu);
        // Print appears only when hayImpresoraMovil reports a printer.
        menu.findItem(R.id.documentos_menu_context_imprimir).setVisible(ERPMobile.hayImpresoraMovil());
        // Solo se cobran anticipos en los documentos que admiten cobros (no en presupuestos).
        menu.findItem(R.id.documentos_menu_context_anticipo).setVisible(tDocumento.getTipo_() != 79 && tDocumento.getTipo_() != 8);
        // A document that already has a signature offers to sign it again instead.
        if (tDocumento.getFirma() != null)
            menu.findItem(R.id.documentos_menu_context_firmar).setTitle(R.string.volver_firmar_documento);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        TDocumento tDocumento = documentosAdapter.getItem(documentosAdapter.getPosition());
        if (tDocumento == null) return super.onContextItemSelected(item);
        int itemId = item.getItemId();
        // Each entry opens the document with its own action key; Open, like a plain tap, passes
        // null.
        if (itemId == R.id.documentos_menu_context_abrir) abrirDocumento(tDocumento, null);
        else if (itemId == R.id.documentos_menu_context_duplicar) abrirDocumento(tDocumento, "KEY_DUPLICAR");
        else if (itemId == R.id.documentos_menu_context_firmar) abrirDocumento(tDocumento, "KEY_PEDIR_FIRMAR");
        else if (itemId == R.id.documentos_menu_context_anticipo) abrirDocumento(tDocumento, "KEY_PEDIR_ANTICIPO");
        else if (itemId == R.id.documentos_menu_context_imprimir) abrirDocumento(tDocumento, "imprimir");
        else if (itemId == R.id.documentos_menu_context_ver_pdf) abrirDocumento(tDocumento, "imprimirPDF");
        else if (itemId == R.id.documentos_menu_context_enviar_mail) abrirDocumento(tDocumento, "enviarPDF");
        else return super.onContextItemSelected(item);
        return true;
    }

    @Override
    public void onClickMenuContext(Intent data) {
        // El adaptador solo guarda la fila pulsada; el menú lo resuelve onContextItemSelected.
    }

    @Override
    public void onFinFiltro() {
        // Redraws the list from the adapter's data once a filter finishes.
        documentosAdapter.setData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.documentos_menu, menu);
        // Un documento nuevo necesita un tipo concreto; en modo selección no se crean.
        menu.findItem(R.id.documentos_menu_nuevo).setVisible(!bSeleccionar && tipo_ != 100);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.documentos_menu_nuevo) {
            // La cabecera pide el cliente y comprueba serie y almacén antes de crear el documento.
            Intent cabecera = new Intent(this, DocumentoCabecera.class);
            // Every filter in force is passed on, so the new document starts with the same series,
            // warehouse, shipping method, route, delivery person and client.
            cabecera.putExtra("KEY_TIPO", tipo_);
            cabecera.putExtra("KEY_SERIE", serie_);
            cabecera.putExtra("KEY_ALMACEN", almacen_);
            cabecera.putExtra("KEY_FORMAENVIO", formaenvio_);
            cabecera.putExtra("KEY_RUTA", ruta_);
            cabecera.putExtra("KEY_REPARTIDOR", repartidor_);
            cabecera.putExtra("KEY_CLIENTE", cliente_);
            startActivity(cabecera);
            // The list closes once the header screen opens.
            finish();
            return true;
        } else if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // There are three exits. Selection mode returns a cancel to the caller. With the
        // preference that skips the filter screen, it goes to Principal. Otherwise it reopens
        // DocumentoCabecera for the same normalised type.
        if (bSeleccionar) {
            setResult(RESULT_CANCELED);
        } else if (ERPMobile.bdPrefs.getBoolean(getString(R.string.key_suprimir_filtro_documentos), false)) {
            startActivity(new Intent(this, Principal.class));
        } else {
            Intent cabecera = new Intent(this, DocumentoCabecera.class);
            cabecera.putExtra("KEY_TIPO", tipo_);
            startActivity(cabecera);
        }
        finish();
    }
}

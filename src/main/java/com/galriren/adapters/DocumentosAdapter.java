/*
 * Feeds a RecyclerView with document rows held as string maps, shown with one of three row layouts
 * picked by the parent list's id, plus a single empty-message row or a loading-footer row. The
 * caller's list is kept by reference as both the full and the filtered list; getFilter swaps in a
 * matching subset, while add, clearData and addLoadingFooter change the filtered list in place and
 * then notify. DocumentoHolder.bindDocumento turns each map into a formatted document number,
 * rounded amounts, colors and status icons, and may rewrite the adapter's listing type while doing
 * so. Clicks and context menus record the row position so the host activity can read it through
 * getPosition.
 */
package com.galriren.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.erp.Documentos;
import com.galriren.erp.R;
import com.galriren.interfaces.ClickMenuContextAdapterInterface;
import com.galriren.interfaces.FinFiltroInterface;
import com.galriren.utils.EmptyViewHolder;
import com.galriren.utils.LoadingViewHolder;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows come from listaDocumentosFiltrada. View type 100 (empty list) and 103 (loading footer, or
 * sorting in progress) get their own holders and are never passed to bindDocumento.
 */
public class DocumentosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Receives the raw map of the clicked row. setPosition runs before this callback, so
     * getItem(getPosition()) inside it gives the same row parsed into a TDocumento.
     */
    public interface OnItemClickListener {
        void onItemClick(HashMap<String, String> Documento);
    }

    private LayoutInflater mInflater;
    private Context mContext;
    private Activity mActivity;
    private OnItemClickListener itemClickListener;
    private FinFiltroInterface finFiltroInterface;
    private ClickMenuContextAdapterInterface clickMenuContextListener;

    /**
     * Full and filtered lists are the same object until a filter with a non-empty constraint runs.
     * Until then, adding to or clearing one also changes the other.
     */
    private ArrayList<HashMap<String, String>> listaDocumentosCompleta;
    private ArrayList<HashMap<String, String>> listaDocumentosFiltrada;

    /**
     * Adapter position of the last clicked or long-pressed row. It is written by the row click
     * listener before onItemClick and by onCreateContextMenu.
     */
    private int position;

    /**
     * Listing type. 100 makes each row pick its letter from its own tipo_. The document types
     * 8/79, 10/81 and 11/82 are rewritten to 95, 91 and 92 by the first row bound, and the color
     * rules then compare against 91.
     */
    private int iTipoListado;

    // Mostrar que se está ordenando en los elementos
    private boolean bIsSorting = false;

    // Totalizar datos en el pie
    HashMap<String, Double> hmTotales = new HashMap<>();

    /**
     * Read only at bind time. Changing it does not add or remove listeners on rows that are
     * already bound.
     */
    private boolean bClickEnabled = true;

    // Pie de carga para el scroll
    private boolean isLoadingAdded = false;

    // Muestra la referencia del documento en la lista de documentos
    private boolean bMostrarReferencias = false;

    /**
     * Colors are resolved once here. The verde_rojizo color and the default row color are looked
     * up again on every bind.
     */
    private final int rojo;
    private final int verde_oscuro;
    /**
     * Edit permissions are fixed for the life of the adapter. A vendor permission change needs a
     * new adapter to affect row coloring.
     */
    private final boolean bPermisoEditarPresupuestos;
    private final boolean bPermisoEditarPedidos;
    private final boolean bPermisoEditarAlbaranes;
    private final boolean bPermisoEditarFacturas;
    private final boolean bColorearDocumentos;

    /**
     * Kept so setTextoVacio can change the message later. It stays null until the first empty row
     * is created.
     */
    private EmptyViewHolder emptyViewHolder;
    private String sTextoVacio;

    private int serie_;
    private int cliente_;
    private String almacen_;


    /**
     * The Activity serves both as the Context for inflation and resources and as the possible
     * source of the filter and context-menu callbacks.
     */
    public DocumentosAdapter(Activity activity, ArrayList<HashMap<String, String>> documentos) {

        mActivity = activity;
        mContext = activity;
        mInflater = LayoutInflater.from(mContext);

        // The caller's ArrayList is stored, not copied, so clearData and add change the caller's
        // list while no filter is applied.
        listaDocumentosCompleta = documentos;
        listaDocumentosFiltrada = documentos;

        rojo = mContext.getResources().getColor(R.color.rojo);
        verde_oscuro = mContext.getResources().getColor(R.color.verde_oscuro_mas);

        // Both callbacks are set only when the host is the Documentos activity. Elsewhere they
        // stay null, and publishResults skips onFinFiltro.
        if (mActivity instanceof Documentos) {
            finFiltroInterface = (FinFiltroInterface)mActivity;
            clickMenuContextListener = (ClickMenuContextAdapterInterface)mActivity;
        }

        // Bit value 2 of each vendor permission grants editing. Example: getPpresupuesto() = 3
        // gives 3 & 2 = 2, so true; a value of 1 gives 0, so false.
        bPermisoEditarPresupuestos = ((ERPMobile.vendedor.getPpresupuesto() & 2) == 2);
        bPermisoEditarPedidos = ((ERPMobile.vendedor.getPpedido() & 2) == 2);
        bPermisoEditarAlbaranes = ((ERPMobile.vendedor.getPalbaran() & 2) == 2);
        bPermisoEditarFacturas = ((ERPMobile.vendedor.getPfactura() & 2) == 2);

        String keyColorearDocumentos = mContext.getResources().getString(R.string.key_colorear_lista_documentos);
        // Row background coloring defaults to on when the preference has never been saved; showing
        // references (below) defaults to off.
        bColorearDocumentos = ERPMobile.bdPrefs.getBoolean(keyColorearDocumentos, true);

        sTextoVacio = mContext.getString(R.string.nodocumentos);

        //Se muestra la referencia de los documentos
        String keyMostrarReferencias = mContext.getResources().getString(R.string.key_mostrar_referencia_lista_docs);
        bMostrarReferencias = ERPMobile.bdPrefs.getBoolean(keyMostrarReferencias, false);

        // Stable ids come from getItemId, which parses each map's "id" entry.
        setHasStableIds(true);

    }

    //#region LISTENERS

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    //#endregion LISTENERS

    //#region OVERRIDE

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        // Lista vacía
        if (viewType == 100) {
            // With an empty list, getItemCount reports 1 and getItemViewType reports 100 for that
            // row, so exactly one empty holder is shown.
            view = mInflater.inflate(R.layout.item_empty, parent, false);
            // Only this holder receives later setTextoVacio calls. A holder inflated after such a
            // call still shows sTextoVacio from the constructor.
            emptyViewHolder = new EmptyViewHolder(view);
            emptyViewHolder.setTextoVacio(sTextoVacio);
            return emptyViewHolder;
        }

        // Pie de carga
        if (viewType == 103) {

            // Type 103 covers both the appended loading footer and the single placeholder row
            // shown while bIsSorting is true.
            View viewLoading = mInflater.inflate(R.layout.item_progress, parent, false);
            return new LoadingViewHolder(viewLoading);
        }

        // The layout depends on which list hosts the adapter: the export list gets checkboxes and
        // status icons, and the client-sales and line-traceability lists get a compact layout.
        if (parent.getId() == R.id.online_export_lv_listadocumentos) { //Exportar documentos a ERPOnline
            view = mInflater.inflate(R.layout.item_export_documentos_cb, parent, false);
        }
        else if (parent.getId() == R.id.cliente_ventas_layout_ultimas_ventas ||
                 parent.getId() == R.id.linea_documento_layout_referencias) { //Listado Trazabilidad linea documento
            view = mInflater.inflate(R.layout.item_cliente_ventas_documentos, parent, false);
        }
        else {
            view = mInflater.inflate(R.layout.item_documentos_v2, parent, false);
        }

        // The parent is passed so the holder can find the select-all checkbox and later compare
        // the parent's ids when binding.
        return new DocumentoHolder(mContext, view, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Empty and loading holders need no data. Checking the holder class also keeps the empty
        // row from calling get(0) on an empty list.
        if (holder instanceof DocumentoHolder) {

            HashMap<String, String> Documento = listaDocumentosFiltrada.get(position);
            ((DocumentoHolder)holder).bindDocumento(Documento);
        }

    }

    @Override
    public int getItemCount() {

        // A null or empty list still reports one row, used for the empty message (type 100).
        if (listaDocumentosFiltrada == null || listaDocumentosFiltrada.size() == 0) {
            return 1;
        } else {

            // While sorting, the whole list collapses to one row, which getItemViewType turns into
            // a loading row.
            if (bIsSorting) {
                return 1;
            }

            return listaDocumentosFiltrada.size();
        }
    }

    @Override
    public long getItemId(int position) {

        // The id is the map's "id" entry parsed as a long. A missing or non-numeric id throws and
        // falls into the catch branch.
        try {
            return Long.parseLong(listaDocumentosFiltrada.get(position).get("id"));
        } catch (Exception ex) {
            return (long)Math.random() * 100000;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // This check comes first so the empty case wins over the footer and sorting checks, since
        // an empty list has no valid last index.
        if (listaDocumentosFiltrada == null || listaDocumentosFiltrada.size() == 0 ) {
            return 100;
        }

        // viewtype para los items de loading
        if ((position == listaDocumentosFiltrada.size() - 1 && isLoadingAdded) || bIsSorting) {
            // Example: with 20 maps and the footer added, position 19 (the empty footer map)
            // returns 103. While sorting, position 0, the only row counted, also returns 103.
            return 103;
        }

        // The default type is 0, which onCreateViewHolder turns into a DocumentoHolder.
        return super.getItemViewType(position);
    }

    //#endregion OVERRIDE

    //#region DOCUMENTOS

    public class DocumentoHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        /**
         * Adapter position captured at bind time. The click listener passes it to setPosition, so
         * it reflects the position when the row was last bound.
         */
        private int iPos;
        private Context mContext;
        View view;
        ViewGroup vgParent;
        CheckBox checkbox;
        ProgressBar progressbar;
        ImageView imageview, iv_firma;
        TextView tv_documento, tv_cliente, tv_fecha, tv_base, tv_iva, tv_dto, tv_total, tv_referencia;
        private HashMap<String, String> Documento;

        public DocumentoHolder(Context context, View view, ViewGroup parent) {

            super(view);

            this.mContext = context;
            this.vgParent = parent;
            this.view = view;

            // Registering here lets a long press record this row's position through
            // onCreateContextMenu before the host builds the menu.
            view.setOnCreateContextMenuListener(this);

            // Two levels above the RecyclerView is where the export screen's select-all checkbox
            // is looked up. On other screens the lookup finds nothing, and the result is used only
            // in the export branch.
            View view1 = (View)parent.getParent();
            View view2 = (View)view1.getParent();

            CheckBox todosSeleccionados = (CheckBox)view2.findViewById(R.id.online_export_cb_documentos_todos);

            // Widgets missing from a layout are filled with detached views created in code, such
            // as tv_fecha and tv_referencia here. bindDocumento can then set every widget without
            // null checks, and those settings simply never show.
            if (parent.getId() == R.id.online_export_lv_listadocumentos) { //Exportar documentos a ERPOnline
                checkbox = (CheckBox) view.findViewById(R.id.item_documentos_checkbox);
                progressbar = (ProgressBar) view.findViewById(R.id.item_documentos_pb_item);
                imageview = (ImageView) view.findViewById(R.id.item_documentos_ok_item);
                iv_firma = (ImageView)view.findViewById(R.id.item_documentos_iv_firma);
                tv_documento = (TextView) view.findViewById(R.id.item_documentos_tv_documento);
                tv_cliente = (TextView) view.findViewById(R.id.item_documentos_tv_cliente);
                tv_fecha = new TextView(mContext);
                tv_base = (TextView) view.findViewById(R.id.item_documentos_tv_base);
                tv_iva = (TextView) view.findViewById(R.id.item_documentos_tv_iva);
                tv_dto = (TextView) view.findViewById(R.id.item_documentos_tv_dto);
                tv_total = (TextView) view.findViewById(R.id.item_documentos_tv_total);
                tv_referencia = new TextView(mContext);

                // Ticking or unticking any single row clears the select-all checkbox, because the
                // selection may no longer be complete.
                checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        todosSeleccionados.setChecked(false);
                    }
                });
            }
            //Ventas del cliente o listado trazabilidad linea documento
            else if (parent.getId() == R.id.cliente_ventas_layout_ultimas_ventas ||
                     parent.getId() == R.id.linea_documento_layout_referencias) {
                // Client sales and traceability rows show only the number, date and amounts.
                // Checkbox, progress, icons, client and reference are detached placeholders.
                checkbox = new CheckBox(view.getContext());
                progressbar = new ProgressBar(view.getContext());
                imageview = new ImageView(view.getContext());
                iv_firma = new ImageView(view.getContext());
                tv_documento = (TextView) view.findViewById(R.id.item_documentos_tv_documento);
                tv_cliente = new TextView(mContext);
                tv_fecha = (TextView) view.findViewById(R.id.item_documentos_tv_fecha);
                tv_base = (TextView) view.findViewById(R.id.item_documentos_tv_base);
                tv_iva = (TextView) view.findViewById(R.id.item_documentos_tv_iva);
                tv_dto = (TextView) view.findViewById(R.id.item_documentos_tv_dto);
                tv_total = (TextView) view.findViewById(R.id.item_documentos_tv_total);
                tv_referencia = new TextView(mContext);
            }
            else {
                // The main document list has no selection or export status, so those three widgets
                // are placeholders. The signature icon, client and reference come from the layout.
                checkbox = new CheckBox(view.getContext());
                progressbar = new ProgressBar(view.getContext());
                imageview = new ImageView(view.getContext());
                iv_firma = (ImageView)view.findViewById(R.id.item_documentos_iv_firma);
                tv_documento = (TextView) view.findViewById(R.id.item_documentos_tv_documento);
                tv_cliente = (TextView) view.findViewById(R.id.item_documentos_tv_cliente);
                tv_fecha = (TextView) view.findViewById(R.id.item_documentos_tv_fecha);
                tv_base = (TextView) view.findViewById(R.id.item_documentos_tv_base);
                tv_iva = (TextView) view.findViewById(R.id.item_documentos_tv_iva);
                tv_dto = (TextView) view.findViewById(R.id.item_documentos_tv_dto);
                tv_total = (TextView) view.findViewById(R.id.item_documentos_tv_total);
                tv_referencia = (TextView) view.findViewById(R.id.item_documentos_tv_referencia);
            }
        }

        public void bindDocumento(HashMap<String, String> Documento) {

            // The field is reassigned first so that a checked-change listener left from an earlier
            // binding writes into the current map.
            this.Documento = Documento;
            // Holders are recycled, so the position must be taken on every bind and not in the
            // constructor.
            iPos = getAdapterPosition();

            double base, iva, dto, total;
            String cliente, documento, sBase, sIva, sDto, sTotal, sFecha;
            boolean facturado, error, ok, actualizando, seleccionado, firmado;
            int tipo_, tipo_firma, iNumDocs;

            //Campos de serie y número del documento
            String serie, serieFac, numero, numeroFac, serieDoc, numeroDoc;

            //Referencia del documento
            String referencia = "";

            // Any missing required key or unparsable number aborts the rest of the binding and
            // shows a toast. Widgets not yet set keep the values from the previous document bound
            // to this holder.
            try {

                // "nombreamostrar" is required: calling toString on a missing entry throws before
                // any default can apply.
                cliente = StrUtils.toString(Documento.get("cliente_"), "(CLIENTE NO CARGADO) ") + " - " + StrUtils.toString(Documento.get("nombreamostrar").toString(), "");

                // Boolean.valueOf gives true only for the text "true", ignoring case. Any other
                // text counts as not invoiced.
                facturado = Boolean.valueOf(Documento.get("facturado").toString());

                tipo_ = Integer.valueOf(Documento.get("tipo_").toString());

                serie = String.valueOf(Documento.get("serie_").toString());

                numero = Documento.get("documento_").toString();

                serieFac = String.valueOf(Documento.get("serie_fac").toString());

                numeroFac = Documento.get("documento_fac").toString();

                // Generic fallback number. Example: serie "3" and documento_ "125" give "0003" and
                // "0000125". Both must be integer text, or the bind aborts.
                serieDoc = String.format("%04d", Integer.valueOf(serie));

                numeroDoc = String.format("%07d", Integer.valueOf(numero));

                // The reference, signature flag and signature type are optional. A missing or bad
                // value leaves an empty reference, unsigned, or signature type 0.
                try {
                    referencia = Documento.get("referencia").toString();
                } catch (Exception e) {
                }

                try {
                    firmado = Boolean.valueOf(Documento.get("firmado").toString());
                } catch (Exception e) {
                    firmado = false;
                }

                try {
                    tipo_firma = Integer.valueOf(Documento.get("tipo_firma").toString());
                }catch (Exception e) {
                    tipo_firma = 0;
                }

                //Recoger el antecesor (tres niveles por encima) del contenedor del viewholder
                View vTemp = new View(mContext);
                // The view three levels above the RecyclerView identifies the client-sales and
                // traceability screens. If that chain is shorter, the catch keeps the dummy View,
                // which has no id and matches none of the checks below.
                try {
                    vTemp = (View)((View)vgParent.getParent()).getParent().getParent();
                } catch (Exception e) {};

                // Mixed listings (export, client sales, traceability, or listing type 100) take
                // the letter from each row's own tipo_. Other listings take it from the
                // adapter-wide listing type.
                if (vgParent.getId() == R.id.online_export_lv_listadocumentos ||  //Exportar documentos a ERPOnline
                    vTemp.getId() == R.id.cliente_ventas_layout_ultimas_ventas || //Ventas del cliente
                    vTemp.getId() == R.id.linea_documento_layout_referencias ||   //Listado Trazabilidad linea documento
                        getTipoListado() == 100) {

                    // Example: tipo_ 79 with serie "2" and documento_ "45" gives "0002/R000045".
                    if (tipo_ == 79 || tipo_ == 8) {
                        documento = String.format("%04d", Integer.valueOf(serie)) + "/" + "R" + String.format("%06d", Integer.valueOf(numero));
                    }
                    else {

                        // A type 10 row counts as a delivery note only while not invoiced. Once
                        // invoiced it falls to the next branch and shows its invoice series and
                        // number.
                        if (tipo_ == 81 || (tipo_ == 10 && !facturado)) {
                            documento = String.format("%04d", Integer.valueOf(serie)) + "/" + "A" + String.format("%06d", Integer.valueOf(numero));
                        }
                        else if (tipo_ == 82 || (tipo_ == 10 && facturado) || tipo_ == 11) {
                            // Example: tipo_ 10, facturado "true", serie_fac "1", documento_fac
                            // "7" gives "0001/F000007".
                            documento = String.format("%04d", Integer.valueOf(serieFac)) + "/" + "F" + String.format("%06d", Integer.valueOf(numeroFac));
                        }
                        else if (tipo_ == 80 || tipo_ == 9) {
                            documento = String.format("%04d", Integer.valueOf(serie)) + "/" + "P" + String.format("%06d", Integer.valueOf(numero));
                        }
                        else {
                            // Any other tipo_ gets the plain 4-digit series and 7-digit number,
                            // with no letter.
                            documento = serieDoc + "/" + numeroDoc;
                        }
                    }
                }
                else {

                    // Each case also rewrites the listing type to 95, 91 or 92. The first bound
                    // row therefore fixes the value seen by the color rules and by later rows.
                    switch (getTipoListado()) {

                        case 8:
                        case 79:
                        case 95:
                            //Presupuestos
                            setTipoListado(95);
                            // Padding the series and parsing it back gives the same number.
                            // Example: "3" becomes "0003" and then again "0003".
                            serieFac = String.format("%04d", Integer.valueOf(serie));
                            documento = String.format("%04d", Integer.valueOf(serieFac)) + "/" + "R" + String.format("%06d", Integer.valueOf(numero));
                            break;
                        case 10:
                        case 81:
                        case 91:
                            //Albarán
                            setTipoListado(91);
                            serieFac = String.format("%04d", Integer.valueOf(serie));
                            documento = String.format("%04d", Integer.valueOf(serieFac)) + "/" + "A" + String.format("%06d", Integer.valueOf(numero));
                            break;
                        case 11:
                        case 82:
                        case 92:
                            //Factura
                            setTipoListado(92);
                            // In an invoice listing every row uses serie_fac and documento_fac,
                            // whatever its own tipo_.
                            serieFac = String.format("%04d", Integer.valueOf(serieFac));
                            documento = String.format("%04d", Integer.valueOf(serieFac)) + "/" + "F" + String.format("%06d", Integer.valueOf(numeroFac));
                            break;
                        default:
                            // Listing types outside these cases produce the plain series/number
                            // format.
                            documento = serieDoc + "/" + numeroDoc;
                            break;
                    }
                }

                // The date is shown as stored. A missing date shows "-".
                sFecha = StrUtils.toString(Documento.get("fecha"), "-");

                // The four amounts are required. A missing or non-numeric value throws and aborts
                // the binding.
                base = Double.parseDouble(Documento.get("base").toString());

                iva = Double.parseDouble(Documento.get("iva").toString());

                dto = Double.parseDouble(Documento.get("dto").toString());

                total = Double.parseDouble(Documento.get("total").toString());

                // Defaults to 1 when "num_docs" is missing or not an integer. Only a negative
                // count changes the display further down.
                iNumDocs = 1;
                try {
                    iNumDocs = Integer.valueOf(Documento.get("num_docs").toString());
                } catch (Exception ex) {};

                // Rounded to two decimals first, then formatted with the shared doble2dec
                // formatter.
                sBase = ERPMobile.doble2dec.format(ERPMobile.Redondear(base, 2));

                //Formateamos numéricos con el objeto global para que lo formatee en local
                sIva = ERPMobile.doble2dec.format(ERPMobile.Redondear(iva, 2));

                sDto = ERPMobile.doble2dec.format(ERPMobile.Redondear(dto, 2));

                sTotal = ERPMobile.doble2dec.format(ERPMobile.Redondear(total, 2));

                //Se pone el símbolo de euro a los importes
                if (vgParent.getId() != R.id.online_export_lv_listadocumentos && vTemp.getId() != R.id.cliente_ventas_layout_ultimas_ventas &&
                    vTemp.getId() != R.id.linea_documento_layout_referencias) {

                    // Only the main list adds the euro symbol, through the txt_suf format with two
                    // arguments. Export, client-sales and traceability rows show bare numbers.
                    String euro = mContext.getResources().getString(R.string.euro);
                    sBase = mContext.getResources().getString(R.string.txt_suf, sBase, euro);
                    sIva = mContext.getResources().getString(R.string.txt_suf, sIva, euro);
                    sDto = mContext.getResources().getString(R.string.txt_suf, sDto, euro);
                    sTotal = mContext.getResources().getString(R.string.txt_suf, sTotal, euro);
                }

                // The first matching rule wins, so order matters. An invoiced delivery note in
                // listing 91 turns red and bold before the general red rule for types 8–11 can
                // apply. Each branch sets colors and typefaces again because recycled rows keep
                // the previous document's styling.
                if (getTipoListado() == 91 && tipo_ == 10 && facturado) {
                    // Se está en el listado de albaranes de venta y se muestran albaranes y facturas, se muestran en rojo negrita las facturas
                    tv_documento.setTextColor(rojo);
                    tv_fecha.setTextColor(rojo);
                    tv_base.setTextColor(rojo);
                    tv_iva.setTextColor(rojo);
                    tv_dto.setTextColor(rojo);
                    tv_total.setTextColor(rojo);
                    tv_fecha.setTypeface(null, Typeface.BOLD);
                    tv_base.setTypeface(null, Typeface.BOLD);
                    tv_iva.setTypeface(null, Typeface.BOLD);
                    tv_dto.setTypeface(null, Typeface.BOLD);
                    tv_total.setTypeface(null, Typeface.BOLD);
                    if (vgParent.getId() == R.id.online_export_lv_listadocumentos) {
                        tv_cliente.setTextColor(rojo);
                        tv_documento.setTypeface(null, Typeface.BOLD);
                    }
                }
                else if (getTipoListado() == 91 && tipo_ == 82) {
                    // Se está en el listado de albaranes de venta y se muestran facturas, se muestran en verde negrita las facturas
                    tv_documento.setTextColor(verde_oscuro);
                    tv_fecha.setTextColor(verde_oscuro);
                    tv_base.setTextColor(verde_oscuro);
                    tv_iva.setTextColor(verde_oscuro);
                    tv_dto.setTextColor(verde_oscuro);
                    tv_total.setTextColor(verde_oscuro);
                    tv_documento.setTypeface(null, Typeface.BOLD);
                    tv_fecha.setTypeface(null, Typeface.BOLD);
                    tv_base.setTypeface(null, Typeface.BOLD);
                    tv_iva.setTypeface(null, Typeface.BOLD);
                    tv_dto.setTypeface(null, Typeface.BOLD);
                    tv_total.setTypeface(null, Typeface.BOLD);
                    if (vgParent.getId() == R.id.online_export_lv_listadocumentos) {
                        tv_cliente.setTextColor(verde_oscuro);
                        tv_cliente.setTypeface(null, Typeface.BOLD);
                    }
                }
                else if (tipo_ == 8 || tipo_ == 9 || tipo_ == 10 || tipo_ == 11) {
                    // Tipos 8 a 11 en rojo
                    tv_documento.setTextColor(rojo);
                    // Types 8–11 are always red with normal weight, unless one of the two listing
                    // 91 rules above already matched.
                    tv_fecha.setTextColor(rojo);
                    tv_base.setTextColor(rojo);
                    tv_iva.setTextColor(rojo);
                    tv_dto.setTextColor(rojo);
                    tv_total.setTextColor(rojo);
                    tv_documento.setTypeface(null, Typeface.NORMAL);
                    tv_fecha.setTypeface(null, Typeface.NORMAL);
                    tv_base.setTypeface(null, Typeface.NORMAL);
                    tv_iva.setTypeface(null, Typeface.NORMAL);
                    tv_dto.setTypeface(null, Typeface.NORMAL);
                    tv_total.setTypeface(null, Typeface.NORMAL);
                    if (vgParent.getId() == R.id.online_export_lv_listadocumentos) {
                        tv_cliente.setTextColor(rojo);
                        tv_cliente.setTypeface(null, Typeface.NORMAL);
                    }
                }
                else if (!bPermisoEditarPresupuestos && tipo_ == 79 || !bPermisoEditarPedidos && tipo_ == 80 || !bPermisoEditarAlbaranes && tipo_ == 81 || !bPermisoEditarFacturas && tipo_ == 82) {
                    // Verde rojizo para documentos que no se tiene permiso de edición
                    tv_documento.setTextColor(mContext.getResources().getColor(R.color.verde_rojizo));
                    // The && pairs bind before ||, so each document type is checked against its
                    // own edit permission. Example: tipo_ 80 is colored here only when the order
                    // edit permission is missing.
                    tv_fecha.setTextColor(mContext.getResources().getColor(R.color.verde_rojizo));
                    tv_base.setTextColor(mContext.getResources().getColor(R.color.verde_rojizo));
                    tv_iva.setTextColor(mContext.getResources().getColor(R.color.verde_rojizo));
                    tv_dto.setTextColor(mContext.getResources().getColor(R.color.verde_rojizo));
                    tv_total.setTextColor(mContext.getResources().getColor(R.color.verde_rojizo));
                    tv_documento.setTypeface(null, Typeface.NORMAL);
                    tv_fecha.setTypeface(null, Typeface.NORMAL);
                    tv_base.setTypeface(null, Typeface.NORMAL);
                    tv_iva.setTypeface(null, Typeface.NORMAL);
                    tv_dto.setTypeface(null, Typeface.NORMAL);
                    tv_total.setTypeface(null, Typeface.NORMAL);
                    if (vgParent.getId() == R.id.online_export_lv_listadocumentos) {
                        tv_cliente.setTextColor(mContext.getResources().getColor(R.color.verde_rojizo));
                        tv_cliente.setTypeface(null, Typeface.NORMAL);
                    }
                }
                else {
                    // Default color for editable documents, with normal weight restored.
                    tv_documento.setTextColor(mContext.getResources().getColor(R.color.verde_oscuro_mas));
                    tv_fecha.setTextColor(mContext.getResources().getColor(R.color.verde_oscuro_mas));
                    tv_base.setTextColor(mContext.getResources().getColor(R.color.verde_oscuro_mas));
                    tv_iva.setTextColor(mContext.getResources().getColor(R.color.verde_oscuro_mas));
                    tv_dto.setTextColor(mContext.getResources().getColor(R.color.verde_oscuro_mas));
                    tv_total.setTextColor(mContext.getResources().getColor(R.color.verde_oscuro_mas));
                    tv_documento.setTypeface(null, Typeface.NORMAL);
                    tv_fecha.setTypeface(null, Typeface.NORMAL);
                    tv_base.setTypeface(null, Typeface.NORMAL);
                    tv_iva.setTypeface(null, Typeface.NORMAL);
                    tv_dto.setTypeface(null, Typeface.NORMAL);
                    tv_total.setTypeface(null, Typeface.NORMAL);
                    if (vgParent.getId() == R.id.online_export_lv_listadocumentos) {
                        tv_cliente.setTextColor(mContext.getResources().getColor(R.color.verde_oscuro_mas));
                        tv_cliente.setTypeface(null, Typeface.NORMAL);
                    }
                }

                //Fondo de la fila según el tipo de documento
                if (bColorearDocumentos) {
                    // Applied only when coloring is enabled. A tipo_ outside these cases leaves
                    // the row background as it was.
                    switch (tipo_) {
                        case 8: case 79: case 95:
                            //Presupuestos
                            view.setBackground(mContext.getResources().getDrawable(R.drawable.selector_listview_row_presupuesto));

                            break;
                        case 9: case 80: case 90:
                            //Pedidos
                            view.setBackground(mContext.getResources().getDrawable(R.drawable.selector_listview_row_pedido));

                            break;
                        case 10: case 81: case 91:
                            // A delivery note first gets its own background and then the invoice
                            // background if already invoiced, so invoiced type 10 rows look like
                            // invoices.
                            view.setBackground(mContext.getResources().getDrawable(R.drawable.selector_listview_row_albaran));

                            if (facturado) {
                                //Facturas
                                view.setBackground(mContext.getResources().getDrawable(R.drawable.selector_listview_row_factura));
                            }

                            break;
                        case 11: case 82: case 92:
                            view.setBackground(mContext.getResources().getDrawable(R.drawable.selector_listview_row_factura));

                            break;
                    }
                }

                // Status flags are optional. Boolean.valueOf(null) is false, so a missing key
                // reads as false.
                seleccionado = Boolean.valueOf(Documento.get("seleccionado"));

                actualizando = Boolean.valueOf(Documento.get("actualizando"));

                error = Boolean.valueOf(Documento.get("error"));

                ok = Boolean.valueOf(Documento.get("ok"));

                // Priority is in progress, then error, then done, then the checkbox. On screens
                // where these widgets are placeholders none of this is visible.
                if (actualizando) {

                    progressbar.setVisibility(View.VISIBLE);
                    checkbox.setVisibility(View.GONE);
                    imageview.setVisibility(View.GONE);
                }
                else if (error) {

                    imageview.setVisibility(View.VISIBLE);
                    imageview.setImageResource(R.drawable.ic_actionbar_cancel_color);
                    checkbox.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                }
                else if (ok) {

                    imageview.setVisibility(View.VISIBLE);
                    imageview.setImageResource(R.drawable.ic_actionbar_ok_color);
                    checkbox.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                }
                else {

                    // The checkbox is set before this bind's checked listener is attached, so
                    // setting it does not fire the listener created below.
                    if (seleccionado) {

                        checkbox.setVisibility(View.VISIBLE);
                        checkbox.setChecked(true);
                        progressbar.setVisibility(View.GONE);
                        imageview.setVisibility(View.GONE);
                    }
                    else {

                        checkbox.setVisibility(View.VISIBLE);
                        checkbox.setChecked(false);
                        progressbar.setVisibility(View.GONE);
                        imageview.setVisibility(View.GONE);
                    }
                }

                tv_documento.setText(documento);
                tv_cliente.setText(cliente);
                tv_fecha.setText(sFecha);
                tv_referencia.setText(referencia);

                // An invoiced delivery note with a negative document count shows dashes instead of
                // amounts.
                if (tipo_ == 10 && facturado && iNumDocs < 0) {
                    tv_base.setText("-");
                    tv_iva.setText("-");
                    tv_dto.setText("-");
                    tv_total.setText("-");
                }
                else {

                    tv_base.setText(sBase);
                    tv_iva.setText(sIva);
                    tv_dto.setText(sDto);
                    tv_total.setText(sTotal);
                }

                //Icono de documento firmado
                if (firmado) {
                    // Signature type 1 tints the icon red. Any other value, including the default
                    // 0, tints it dark green.
                    iv_firma.setVisibility(View.VISIBLE);
                    if (tipo_firma == 1) {
                        iv_firma.setColorFilter(mContext.getResources().getColor(R.color.rojo));
                    }
                    else {
                        iv_firma.setColorFilter(mContext.getResources().getColor(R.color.verde_oscuro_mas));
                    }
                }
                else {
                    // INVISIBLE, not GONE, so the icon's space stays and rows line up whether
                    // signed or not.
                    iv_firma.setVisibility(View.INVISIBLE);
                }

                // Referencia
                if (!referencia.isBlank() && bMostrarReferencias)
                    tv_referencia.setVisibility(View.VISIBLE);
                else
                    tv_referencia.setVisibility(View.GONE);

                //Si se envían documentos a internet
                if (vgParent.getId() == R.id.online_export_lv_listadocumentos) {

                    // Only the export screen stores the tick back into the bound document map,
                    // shared with the full list, so the choice survives rebinding.
                    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            //Guardar si el botón está seleccionado o no
                            if (DocumentoHolder.this.Documento.containsKey("seleccionado")) {
                                DocumentoHolder.this.Documento.remove("seleccionado");
                            }
                            // Stored as "true" or "false", which the "seleccionado" read above
                            // turns back into the checkbox state on the next bind.
                            DocumentoHolder.this.Documento.put("seleccionado", String.valueOf(buttonView.isChecked()));
                        }
                    });
                }

                //Guardar el click
                if (bClickEnabled) {
                    // Only adds a listener. Disabling clicks does not remove a listener attached
                    // by an earlier bind.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The position is stored before the callback so the host can read
                            // getPosition inside onItemClick.
                            setPosition(iPos);
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(Documento);
                            }
                        }
                    });
                }


            } catch(Exception e) {
                // The failure is logged and shown to the user instead of thrown, so one bad map
                // does not stop the list from drawing.
                Log.e("ERPMobile", "Error en DocumentosLigeroAdapter::getView ", e);
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo contextMenuInfo) {
            // Records the long-pressed row so the host's context-menu handling can find it through
            // getPosition.
            setPosition(getAdapterPosition());
        }
    }

    /**
     * Builds a TDocumento from the filtered row at this position. It returns null if any required
     * key is missing or unparsable, so callers must check the result.
     */
    public TDocumento getItem(int position){

        TDocumento Documento = new TDocumento();

        try {

            // cliente_ is parsed with Integer.valueOf. Type, series and numbers go through Double
            // first, so values like "3.0" are accepted and truncated to 3.
            Documento.getCliente().setCliente_(Integer.valueOf(listaDocumentosFiltrada.get(position).get("cliente_").toString()));

            Documento.setTipo_((int)Double.parseDouble(listaDocumentosFiltrada.get(position).get("tipo_").toString()));

            Documento.getSerie().setSerie_((int)Double.parseDouble(listaDocumentosFiltrada.get(position).get("serie_").toString()));

            Documento.setDocumento_((int)Double.parseDouble(listaDocumentosFiltrada.get(position).get("documento_").toString()));

            Documento.getSerieFac().setSerie_((int)Double.parseDouble(listaDocumentosFiltrada.get(position).get("serie_fac").toString()));

            Documento.setDocumento_fac((int)Double.parseDouble(listaDocumentosFiltrada.get(position).get("documento_fac").toString()));

            Documento.getAlmacen().setAlmacen_(listaDocumentosFiltrada.get(position).get("almacen_").toString());

            Documento.getFormaEnvio().setFormaenvio_(listaDocumentosFiltrada.get(position).get("formaenvio_").toString());

            Documento.setFacturado(Boolean.valueOf(listaDocumentosFiltrada.get(position).get("facturado").toString()));

            // The signature bytes only mark presence: an empty array when "firmado" is true, null
            // otherwise.
            Documento.setFirma(Boolean.valueOf(listaDocumentosFiltrada.get(position).get("firmado").toString()) ? "".getBytes() : null);

            Documento.setTipo_firma(Integer.valueOf(listaDocumentosFiltrada.get(position).get("tipo_firma").toString()));

            Documento.setNum_docs(Integer.valueOf(listaDocumentosFiltrada.get(position).get("num_docs").toString()));

        }
        catch (Exception ex) {

            Log.e("ERPMobile", "Error en DocumentosAdapter::getItemLigero", ex);
            return null;
        }

        //Estado
        try {

            // Estado is optional. A missing or bad value is ignored and the document is still
            // returned.
            Documento.setEstado(Integer.valueOf(listaDocumentosFiltrada.get(position).get("estado").toString()));

        } catch (Exception e) {}

        return Documento;
    }

    //#endregion DOCUMENTOS

    //#region FILTER ORDER & SORT

    @Override
    public Filter getFilter() {
        // performFiltering runs on the Filter's worker thread and publishResults on the main
        // thread. Only publishResults changes the adapter's state.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<HashMap<String, String>> filteredResults = new ArrayList<>();

                // Always searches the full list, so narrowing or widening the text works from all
                // documents and not from the previous result.
                if (constraint != null && constraint.toString().length() > 0) {
                    for (HashMap<String, String> item : listaDocumentosCompleta) {
                        // Matched text is client, series and warehouse joined by spaces. Example:
                        // cliente_ "12", serie_ "1", almacen_ "A" gives "12 1 A". A missing key
                        // becomes "null" through String.format.
                        String sTextoBusqueda = String.format("%s %s %s", item.get("cliente_"), item.get("serie_"), item.get("almacen_"));
                        if (StrUtils.buscarTexto(sTextoBusqueda, constraint.toString()))
                            filteredResults.add(item);
                    }
                    results.values = filteredResults;
                    results.count = filteredResults.size();
                }
                else { //Recuperar los datos sin filtro
                    // An empty or null constraint gives back the full list object itself, so both
                    // fields point to the same list again.
                    synchronized (listaDocumentosFiltrada) {
                        results.values = listaDocumentosCompleta;
                        results.count = listaDocumentosCompleta.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the filtered list reference and redraws everything, then tells the
                // Documentos host that filtering ended.
                listaDocumentosFiltrada = (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();

                if (finFiltroInterface != null) {
                    finFiltroInterface.onFinFiltro();
                }
            }
        };
    }

    /**
     * Only redraws. Callers change the shared list first, for example after setSorting.
     */
    public void setData() {

        notifyDataSetChanged();
    }

    public void clearData() {

        // Clears the caller's list too, since it is held by reference. When no filter is active
        // the second clear acts on an already empty list.
        listaDocumentosCompleta.clear();
        listaDocumentosFiltrada.clear();
        notifyDataSetChanged();
    }

    public void addLoadingFooter() {

        // The flag keeps more than one footer from being added. getItemViewType uses it to render
        // the last map as a loading row.
        if (!isLoadingAdded) {
            isLoadingAdded = true;
            // The footer is an empty map. It is never bound, because getItemViewType returns 103
            // for it.
            add(new HashMap<>());
        }
    }

    public void add(HashMap<String, String> Documento) {
        // Appends to the filtered list only. If a filter is active the full list does not get the
        // new row.
        listaDocumentosFiltrada.add(Documento);
        notifyItemInserted(listaDocumentosFiltrada.size() - 1);
    }

    /**
     * Removes the last row only if it is the loading footer. While sorting, any last row reports
     * type 103, so the footer flag is checked as well.
     */
    public void removeLoadingFooter() {

        // On an empty list the position is -1, getItemViewType returns 100, and nothing is
        // removed.
        int position = listaDocumentosFiltrada.size() - 1;
        int viewtype = getItemViewType(position);

        if (isLoadingAdded && viewtype == 103) {
            listaDocumentosFiltrada.remove(position);
            notifyItemRemoved(position);
            isLoadingAdded = false;
        }
    }

    //#endregion FILTER

    //#region GETTERS & SETTERS

    public boolean isClickEnabled() {
        return bClickEnabled;
    }

    public void setClickEnabled(boolean bClickEnabled) {
        this.bClickEnabled = bClickEnabled;
    }

    /**
     * Last position set by a row click or a context-menu long press. It stays 0 until one happens.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * May already hold a value rewritten by bindDocumento (95, 91 or 92) rather than the one last
     * set by the caller.
     */
    public int getTipoListado() {
        return iTipoListado;
    }

    public void setTipoListado(int iTipoListado) {
        this.iTipoListado = iTipoListado;
    }

    /**
     * Updates only an already created empty holder. The stored sTextoVacio is not changed.
     */
    public void setTextoVacio(String sTexto) {
        if (emptyViewHolder != null)
            emptyViewHolder.setTextoVacio(sTexto);
    }

    public boolean IsSorting() { return bIsSorting; }

    /**
     * Only sets the flag. The list switches to or from the single loading row at the next refresh,
     * such as setData.
     */
    public void setSorting(boolean bIsSorting) { this.bIsSorting = bIsSorting; }

    /**
     * The totals map is only stored and returned here. The adapter does not compute or display it.
     */
    public HashMap<String, Double> getTotales() {
        return hmTotales;
    }

    public void setTotales(HashMap<String, Double> hmTotales) {
        this.hmTotales = hmTotales;
    }

    //#endregion GETTERS & SETTERS
}

/*
 * Feeds a RecyclerView with article rows, each one a map of string fields, and narrows them by
 * text through its Filter. The inner ArticuloHolder binds each row: code, name, family, subfamily,
 * rate, a status icon and an optional photo. It reports taps through the click listeners set on
 * the adapter. The adapter keeps a complete list and a filtered list; every count, view type and
 * bind reads the filtered one, and publishing a filter swaps it. Pseudo rows stand in for an empty
 * list (type 100) and for a loading footer or a sort in progress (type 103); the footer is an
 * empty map appended to the list.
 */
package com.galriren.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.datasources.DSArticulo;
import com.galriren.erp.R;
import com.galriren.interfaces.FinFiltroInterface;
import com.galriren.utils.LoadingViewHolder;
import com.galriren.utils.StrUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class ArticulosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    /**
     * Read on each bind, so a change only affects rows bound afterwards; when false, rows are made
     * non-clickable instead of getting listeners.
     */
    public boolean bClickEnabled = true;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Both start as the same list object, so until a filter publishes a new list, add and
     * clearData act on the complete list as well.
     */
    private ArrayList<HashMap<String, String>> listaArticulosCompleta, listaArticulosFiltrada;
    private int iTipoVista;
    /**
     * Last row position reported by a tap or long tap, stored by the row listeners through
     * setPosition.
     */
    private int position = 0;

    /**
     * While true the adapter reports a single loading row, whatever the list holds.
     */
    private boolean bIsSorting = false;
    private boolean bMostrarFotos, bMostrarIcono;

    private FinFiltroInterface finFiltroInterface;

    /**
     * Keeps a second loading footer from being appended; removeLoadingFooter clears it.
     */
    private boolean isLoadingAdded = false;
    private com.galriren.utils.EmptyViewHolder emptyViewHolder;

    // Gestion de imagenes
    private BitmapFactory.Options options;
    /**
     * Placeholder shown when no photo path is found or decoding gives no bitmap.
     */
    private Bitmap bmp_default;

    public ArticulosAdapter(Context contextAux, ArrayList<HashMap<String, String>> articulos, int iTipoVistaAux) {
        try {
            this.mContext = contextAux;
            mInflater = LayoutInflater.from(mContext);
            this.listaArticulosCompleta = articulos;
            this.listaArticulosFiltrada = articulos;
            this.iTipoVista = iTipoVistaAux;

            String keyMostrarFoto = ERPMobile.context.getResources().getString(R.string.key_mostrar_imagenes_articulos);
            bMostrarFotos = ERPMobile.bdPrefs.getBoolean(keyMostrarFoto, true);
            String keyMostrarIcono = ERPMobile.context.getResources().getString(R.string.key_mostrar_icono_articulos);
            bMostrarIcono = ERPMobile.bdPrefs.getBoolean(keyMostrarIcono, true);
            // -1 means the view type comes from the catalogue preference, which is stored as a
            // string and parsed, defaulting to "1" (list).
            if (this.iTipoVista == -1) {
                String keyTipoVista = ERPMobile.context.getResources().getString(R.string.key_tipo_vista_catalogo);
                this.iTipoVista = Integer.valueOf(ERPMobile.bdPrefs.getString(keyTipoVista, "1")).intValue();
            }

            // Gestion de imagenes
            options = new BitmapFactory.Options();
            bmp_default = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.photo_100);

            // Ids come from getItemId, which hashes the row map, so rows with equal contents share
            // an id; the empty loading footer map hashes to 0.
            setHasStableIds(true);
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ArticulosAdapter::ArticulosAdapter", ex);
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setFinFiltroInterface(FinFiltroInterface listener) {
        this.finFiltroInterface = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(HashMap<String, String> Articulo);
    }

    public interface OnItemLongClickListener {
        void onLongItemClick(HashMap<String, String> Articulo, View view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        try {
            View vistaItem;
            RecyclerView.ViewHolder articuloHolder;

            // 100: lista vacia, 103: cargando
            if (viewType == 100) {
                // The empty row's holder is also kept in a field and shows the no-articles text.
                vistaItem = mInflater.inflate(R.layout.item_empty, parent, false);
                emptyViewHolder = new com.galriren.utils.EmptyViewHolder(vistaItem);
                emptyViewHolder.setTextoVacio(mContext.getString(R.string.noarticulos));
                articuloHolder = emptyViewHolder;
            } else if (viewType == 103) {
                vistaItem = mInflater.inflate(R.layout.item_progress, parent, false);
                articuloHolder = new LoadingViewHolder(vistaItem);
            } else {
                // 1: lista, 2: galeria
                switch (iTipoVista) {
                    case 1:
                        vistaItem = mInflater.inflate(R.layout.item_articulos_lista, parent, false);
                        break;
                    case 2:
                        vistaItem = mInflater.inflate(R.layout.item_articulos_galeria, parent, false);
                        break;
                    default:
                        vistaItem = mInflater.inflate(R.layout.item_articulos_lista, parent, false);
                        break;
                }
                // Any view type value other than 2 falls back to the list layout, and both layouts
                // share ArticuloHolder, so they must hold the same view ids.
                articuloHolder = new ArticuloHolder(mContext, vistaItem);
            }
            viewHolder = articuloHolder;

        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en ArticulosAdapter::onCreateViewHolder", ex);
        }
        // If inflation throws, the exception is logged and null is returned.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Pseudo rows (empty and loading) need no data, so only article holders are bound.
        if (holder instanceof ArticuloHolder) {
            HashMap<String, String> Articulo = listaArticulosFiltrada.get(position);
            ArticuloHolder articuloHolder = (ArticuloHolder) holder;
            articuloHolder.bindArticulo(Articulo);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list still yields one row, the empty row of type 100, and sorting yields
        // one loading row; for example, 40 articles while sorting report a count of 1.
        if (listaArticulosFiltrada == null || listaArticulosFiltrada.size() == 0)
            return 1;
        else if (bIsSorting)
            return 1;
        else
            return listaArticulosFiltrada.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (listaArticulosFiltrada == null || listaArticulosFiltrada.size() == 0)
            return 100;
        else if ((position == listaArticulosFiltrada.size() - 1 && isLoadingAdded && listaArticulosFiltrada.get(position).isEmpty()) || bIsSorting)
            return 103;
        else
            return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        int id = 0;
        long idLong;
        try {
            HashMap<String, String> Articulo = listaArticulosFiltrada.get(position);
            // HashMap.hashCode depends on the entries, so editing a map in place changes that
            // row's id.
            id = Articulo.hashCode();
        } catch (Exception ex) {
            idLong = (long) Math.random() * 100000;
            return idLong;
        }
        return id;
    }

    /**
     * Loads the full article for a filtered row from the database by its articulo_ key, opening a
     * read connection around the lookup, and returns null if anything fails.
     */
    public Object getItem(int position) {
        Object itemObject;
        try {
            itemObject = new TArticulo();
            ERPMobile.openDBRead();
            DSArticulo dsArticulo = new DSArticulo();
            itemObject = dsArticulo.loadArticulo(listaArticulosFiltrada.get(position).get("articulo_").toString(), false);
            ERPMobile.closeDB();
        } catch (Exception ex) {
            itemObject = null;
            Log.e("ERPMobile", "Error en ArticulosAdapter::getItem", ex);
        }
        return itemObject;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter; Android's Filter runs performFiltering on a worker
        // thread and publishResults on the main thread.
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // With no constraint the published list is the complete list itself. If filtering
                // threw, values stay null and the adapter shows the empty row.
                listaArticulosFiltrada = (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
                // Called after the data change, so the listener already sees the new rows.
                if (finFiltroInterface != null)
                    finFiltroInterface.onFinFiltro();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {

                Filter.FilterResults results = new Filter.FilterResults();
                ArrayList<HashMap<String, String>> filteredResults = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> Articulo;
                String nombreCompleto;
                boolean bEncontrado = false;

                try {
                    // Si hay algun filtro
                    if (constraint != null && constraint.toString().length() > 0) {
                        // Recorremos todos los articulos
                        for (Iterator<HashMap<String, String>> i = listaArticulosCompleta.iterator(); i.hasNext(); ) {
                            Articulo = i.next();
                            // nombreCompleto = "[articulo]" + " " + "nombre" + " " + "alias"
                            nombreCompleto = String.format("%s %s %s", Articulo.get("articulo_"), Articulo.get("nombre"), Articulo.get("alias"));
                            // A row is kept when StrUtils.buscarTexto reports a match of the
                            // constraint in that text.
                            bEncontrado = StrUtils.buscarTexto(nombreCompleto, constraint.toString());
                            if (bEncontrado)
                                filteredResults.add(Articulo);
                        }
                        results.values = filteredResults;
                        results.count = filteredResults.size();

                    } else {
                        // Sin filtro
                        synchronized (listaArticulosFiltrada) {
                            results.values = listaArticulosCompleta;
                            results.count = listaArticulosCompleta.size();
                        }
                    }
                } catch (Exception ex) {
                    Log.e("ERPMobile", "ArticulosAdapter::getFilter:", ex);
                }

                return results;
            }
        };
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public class ArticuloHolder extends RecyclerView.ViewHolder {
        ImageView iv_articulo, iv_icono;
        TextView tv_articulo_, tv_nombre, tv_familia_, tv_subfamilia_, tv_tarifa_titulo, tv_tarifa;

        private Context context;
        /**
         * Row data of the last bind, read by the click listeners.
         */
        private HashMap<String, String> Articulo;
        /**
         * Adapter position at bind time, passed to setPosition on a tap.
         */
        private int iPos;

        /*
         * Instantiates a new view holder.
         *
         * @param context the context
         * @param itemView the item view
         */
        public ArticuloHolder(Context context, View itemView) {
            super(itemView);
            try {
                this.context = context;

                // Layout articulo
                iv_articulo = (ImageView) itemView.findViewById(R.id.item_articulos_imageview);
                iv_icono = (ImageView) itemView.findViewById(R.id.item_articulos_imageview_icono);
                tv_articulo_ = (TextView) itemView.findViewById(R.id.item_articulos_tv_articulo_);
                tv_nombre = (TextView) itemView.findViewById(R.id.item_articulos_tv_nombre);
                tv_familia_ = (TextView) itemView.findViewById(R.id.item_articulos_tv_familia);
                tv_subfamilia_ = (TextView) itemView.findViewById(R.id.item_articulos_tv_subfamilia);
                tv_tarifa_titulo = (TextView) itemView.findViewById(R.id.item_articulos_tv_tarifa_titulo);
                tv_tarifa = (TextView) itemView.findViewById(R.id.item_articulos_tv_tarifa);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /*
         * Bind articulo.
         *
         * @param Articulo the articulo
         */
        public void bindArticulo(HashMap<String, String> Articulo) {
            try {
                this.Articulo = Articulo;
                this.iPos = getAdapterPosition();
                SimpleDateFormat dateFormat = ERPMobile.dateFormat;
                DecimalFormat doble2dec = ERPMobile.doble2dec;

                // articulo_, nombre, tarifa_ and tarifa must be present: a missing one throws
                // before any view is set, and the outer catch only logs it, so the reused row
                // keeps its previous content.
                String articulo_ = this.Articulo.get("articulo_").toString();
                String nombre = this.Articulo.get("nombre").toString();
                String familia_ = "", subfamilia_ = "";
                if (this.Articulo.get("familia_") != null) familia_ = this.Articulo.get("familia_").toString();
                if (this.Articulo.get("subfamilia_") != null) subfamilia_ = this.Articulo.get("subfamilia_").toString();
                String tarifa_ = "";
                if (this.Articulo.get("alias") != null) tarifa_ = this.Articulo.get("alias").toString();
                String sTarifa_ = this.Articulo.get("tarifa_").toString();
                String tarifa = this.Articulo.get("tarifa").toString();
                // A missing en_oferta key leaves "0", which shows no offer icon.
                String enOferta = "0";
                try {
                    enOferta = this.Articulo.get("en_oferta").toString();
                } catch (Exception ex) {
                }

                // A missing or unparsable fechabaja keeps FECHA_BLANCO, so no drop icon is shown.
                Date dFechaBaja = ERPMobile.FECHA_BLANCO;

                try {
                    if (this.Articulo.get("fechabaja") != null)
                        dFechaBaja = ERPMobile.SQLiteDateFormat.parse(this.Articulo.get("fechabaja").toString());

                } catch (Exception ex) {
                }

                // The euro sign is added only to a non-empty price, so an empty price still hides
                // both price views below.
                if (!tarifa.isEmpty()) tarifa += " \u20ac";

                // Asignamos sus respectivos datos
                tv_articulo_.setText(articulo_);
                tv_nombre.setText(nombre);
                tv_familia_.setText(familia_);
                tv_subfamilia_.setText(subfamilia_);
                tv_tarifa_titulo.setText(sTarifa_ + ": ");
                tv_tarifa.setText(tarifa);

                // Holders are reused, so views hidden by a previous bind are made visible again
                // before this row's rules apply.
                tv_tarifa.setVisibility(View.VISIBLE);
                tv_tarifa_titulo.setVisibility(View.VISIBLE);
                iv_articulo.setVisibility(View.VISIBLE);
                iv_icono.setVisibility(View.VISIBLE);

                if (tarifa.isEmpty()) {
                    tv_tarifa.setVisibility(View.GONE);
                    tv_tarifa_titulo.setVisibility(View.GONE);
                }

                // Comprobamos si esta de baja o no
                Calendar c = Calendar.getInstance();
                // The icon is chosen in this order. A drop date that is set and already past shows
                // a grey block icon, and the NO_IMPORTADO date shows a red warning. Next,
                // en_oferta "1" gives an amber offer tag and "2" a red one, and anything else
                // hides the icon. A past-dated row on offer therefore still shows the block icon.
                if (dFechaBaja != null && dFechaBaja.after(ERPMobile.FECHA_BLANCO) && dFechaBaja.before(c.getTime())) {
                    iv_icono.setVisibility(View.VISIBLE);
                    iv_icono.setImageResource(R.drawable.baseline_block_white_36);
                    iv_icono.setColorFilter(ERPMobile.context.getResources().getColor(R.color.gris));
                } else if (dFechaBaja != null && dFechaBaja.equals(ERPMobile.NO_IMPORTADO)) {
                    iv_icono.setVisibility(View.VISIBLE);
                    iv_icono.setImageResource(R.drawable.baseline_warning_white_36);
                    iv_icono.setColorFilter(ERPMobile.context.getResources().getColor(R.color.rojo));
                } else if (enOferta.equals("1")) {
                    iv_icono.setVisibility(View.VISIBLE);
                    iv_icono.setImageResource(R.drawable.baseline_local_offer_white_36);
                    iv_icono.setColorFilter(ERPMobile.context.getResources().getColor(R.color.amarillo_warning));
                } else if (enOferta.equals("2")) {
                    iv_icono.setVisibility(View.VISIBLE);
                    iv_icono.setImageResource(R.drawable.baseline_local_offer_white_36);
                    iv_icono.setColorFilter(ERPMobile.context.getResources().getColor(R.color.rojo));
                } else
                    iv_icono.setVisibility(View.GONE);

                // With photos off, the photo container is hidden and the icon container is aligned
                // to the bottom of the data layout; this cast needs the icon's parent to sit in a
                // RelativeLayout.
                if (!bMostrarFotos) {
                    ((LinearLayout) iv_articulo.getParent()).setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((LinearLayout) iv_icono.getParent()).getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.item_articulos_layout_datos);
                } else {
                    Bitmap bmp = null;
                    // Codes "." and ".." skip the image lookup and get the placeholder.
                    if (!articulo_.equals(".") && !articulo_.equals("..")) {
                        // The lookup also takes the view type, and an empty path means there is no
                        // image.
                        String sImagen = ERPMobile.buscarImagenArticulo(articulo_, iTipoVista);
                        try {
                            if (!sImagen.isEmpty())
                                bmp = BitmapFactory.decodeFile(sImagen, options);
                        } catch (Exception ex) {
                            Log.e("ERPMobile", "Error en ArticulosAdapter::getView", ex);
                        }
                    }
                    // A recycled bitmap is never shown; if the decoded one is recycled, the image
                    // view keeps whatever it showed before.
                    if (bmp != null) {
                        if (!bmp.isRecycled()) iv_articulo.setImageBitmap(bmp);
                    } else if (!bmp_default.isRecycled()) iv_articulo.setImageBitmap(bmp_default);
                }

                if (bClickEnabled) {
                    // Listeners are replaced on every bind, so they always report this bind's row
                    // and position.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setPosition(iPos);
                            if (itemClickListener != null)
                                itemClickListener.onItemClick(Articulo);
                        }
                    });

                    itemView.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            setPosition(iPos);
                            if (itemLongClickListener != null)
                                itemLongClickListener.onLongItemClick(Articulo, v);
                            // Returning true consumes the long press, so no plain click follows
                            // it.
                            return true;
                        }
                    });
                } else {
                    itemView.setClickable(false);
                }

            } catch (OutOfMemoryError oom) {
                Log.e("ERPMobile", "Error en ArticulosAdapter::getView", oom);
            } catch (Exception ex) {
                Log.e("ERPMobile", "Error en ArticulosAdapter::getView", ex);
            }
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns the same value as getPosition.
     */
    public int getItemPosition() {
        return position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Only triggers a full redraw; the lists themselves are not replaced.
     */
    public void setData() {
        notifyDataSetChanged();
    }

    /**
     * Sends no notification; a following setData or other notify is needed before the count of 1
     * takes effect.
     */
    public void setSorting(boolean bSorting) {
        this.bIsSorting = bSorting;
    }

    /**
     * Empties both lists and redraws, after which the adapter shows the empty row.
     */
    public void clearData() {
        listaArticulosCompleta.clear();
        listaArticulosFiltrada.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends an empty map as the footer row, and the flag keeps the list to at most one footer.
     */
    public void addLoadingFooter() {
        if (!isLoadingAdded) {
            isLoadingAdded = true;
            // Goes through add, so a footer on an empty list takes the place of the empty row.
            add(new HashMap<String, String>());
        }
    }

    public void add(HashMap<String, String> Documento) {
        listaArticulosFiltrada.add(Documento);
        // Going from empty, the new row takes the place of the reported empty row, so the row
        // count stays one and that row is notified as changed; otherwise a single insert.
        if (listaArticulosFiltrada.size() == 1)
            notifyItemChanged(0);
        else
            notifyItemInserted(listaArticulosFiltrada.size() - 1);
    }

    public void removeLoadingFooter() {
        // This local position shadows the field of the same name.
        int position = listaArticulosFiltrada.size() - 1;
        // Only the footer (the empty map) is removed, also while sorting, when every row counts as
        // loading; with an empty list the position is -1, and this only resets the flag.
        if (isLoadingAdded && this.getItemViewType(position) == 103 && listaArticulosFiltrada.get(position).isEmpty()) {
            listaArticulosFiltrada.remove(position);
            notifyItemRemoved(position);
            isLoadingAdded = false;
        } else if (position == -1) {
            isLoadingAdded = false;
        }
    }

}

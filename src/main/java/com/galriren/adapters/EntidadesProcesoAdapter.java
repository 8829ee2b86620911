/*
 * Shows a list of string maps as RecyclerView rows and filters them by typed text. The adapter
 * keeps a complete list, which is the source for filtering, and a filtered list, which is what is
 * displayed; both start as the same list passed in. When the filtered list is null or empty,
 * getItemCount and getItemViewType together yield one placeholder row with a message chosen by
 * iTipoEntidad. A tap on a data row passes that row's map to the listener while bClickEnabled is
 * true, and a long press stores the row's adapter position so callers can read it with
 * getPosition.
 */
package com.galriren.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.utils.StrUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class EntidadesProcesoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View type for the single placeholder row; it differs from the 0 that the default
     * getItemViewType returns for data rows.
     */
    private static final int EMPTY_VIEW = 100;
    private OnItemClickListener itemClickListener;
    /**
     * Read only when a row is bound, so changing it affects only rows bound afterwards.
     */
    public boolean bClickEnabled = true;

    /**
     * Neither list is copied: the caller's list is shared, and an empty filter points the filtered
     * list back at this same object.
     */
    private ArrayList<HashMap<String, String>> alEntidadesProcesoCompleta;
    private ArrayList<HashMap<String, String>> alEntidadesProcesoFiltrada;
    private Context mContext;
    private LayoutInflater mInflater;
    private int iTipoEntidad;
    /**
     * Adapter position of the last long-pressed row, an index into the filtered list; it is not
     * reset, so it keeps its old value until the next long press.
     */
    private int position;

    public interface OnItemClickListener {
        void onItemClick(HashMap<String, String> item);
    }

    public EntidadesProcesoAdapter(Context contextAux, ArrayList<HashMap<String, String>> alEntidades, int iTipo, OnItemClickListener itemClickListener) {
        try {
            this.mContext = contextAux;
            this.mInflater = LayoutInflater.from(mContext);
            this.alEntidadesProcesoCompleta = alEntidades;
            this.alEntidadesProcesoFiltrada = alEntidades;
            this.iTipoEntidad = iTipo;
            this.itemClickListener = itemClickListener;
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en EntidadesProcesoAdapter::EntidadesProcesoAdapter", e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder myViewHolder = null;
        try {
            // Only reached when the filtered list is null or empty, because getItemViewType
            // returns EMPTY_VIEW just then.
            if (viewType == EMPTY_VIEW) {
                View view = mInflater.inflate(R.layout.item_empty, parent, false);
                TextView tvEmpty = view.findViewById(R.id.item_empty_tv);
                // Generic message first; types 2, 3 and 4 replace it with their own text, and any
                // other type keeps it.
                tvEmpty.setText(mContext.getString(R.string.nodatos));
                switch (iTipoEntidad) {
                    case 2:
                        tvEmpty.setText(mContext.getString(R.string.nooperarios));
                        break;
                    case 3:
                        tvEmpty.setText(mContext.getString(R.string.nomaquinaria));
                        break;
                    case 4:
                        tvEmpty.setText(mContext.getString(R.string.noitems));
                        break;
                }
                myViewHolder = new EmptyViewHolder(view);
            } else {
                // Every data row uses this one layout; the holder decides from iTipoEntidad
                // whether to bind its views.
                View view = mInflater.inflate(R.layout.item_entidad_operario, parent, false);
                myViewHolder = new EntidadProcesoHolder(mContext, view);
            }

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en EntidadesProcesoAdapter::onCreateViewHolder", e);
        }

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // The placeholder holder has no data, and binding it would read index 0 of an empty list.
        if (holder instanceof EntidadProcesoHolder) {

            HashMap<String, String> hmEntidadProceso = alEntidadesProcesoFiltrada.get(position);
            ((EntidadProcesoHolder) holder).bindEntidadProceso(hmEntidadProceso);
            // Set again on every bind because onViewRecycled clears it.
            holder.itemView.setOnLongClickListener((EntidadProcesoHolder) holder);
        }
    }


    @Override
    public int getItemCount() {
        // Never returns 0: for example, 0 rows gives 1 (the placeholder), while 3 rows gives 3.
        return (alEntidadesProcesoFiltrada != null && alEntidadesProcesoFiltrada.size() > 0) ? alEntidadesProcesoFiltrada.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getItemCount, so an empty or null list makes its single row the
        // placeholder type.
        return (alEntidadesProcesoFiltrada != null && alEntidadesProcesoFiltrada.size() != 0) ? super.getItemViewType(position) : EMPTY_VIEW;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // assigning the filtered results to the filtered list
                alEntidadesProcesoFiltrada = (ArrayList<HashMap<String, String>>) results.values;
                // The whole list reference has changed, so every row is refreshed rather than
                // single items.
                notifyDataSetChanged();

            }

            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {


                /********
                 *
                 *  If constraint(filtered key) is null or its length is 0
                 *  then we have to publish all values of the complete list
                 *
                 ********/
                FilterResults results = new FilterResults();
                // A new list is built on each run, so earlier results are never changed in place.
                ArrayList<HashMap<String, String>> cc = new ArrayList<>();
                try {
                    if (constraint != null && constraint.toString().length() > 0) {
                        for (int i = 0; i < alEntidadesProcesoCompleta.size(); i++) {
                            // KEY_ID is read without a null check; a row lacking it throws, the
                            // catch below logs it, results.values stays null, and the adapter then
                            // shows the placeholder.
                            String id_ = alEntidadesProcesoCompleta.get(i).get("KEY_ID").toString();
                            String id_txt = "";
                            String txt = "";
                            String txt_izq_1 = "";
                            String txt_izq_2 = "";
                            if (alEntidadesProcesoCompleta.get(i).get("KEY_ID_TXT") != null) {
                                // Only this field is trimmed before it is searched and copied; the
                                // others are kept as stored.
                                id_txt = alEntidadesProcesoCompleta.get(i).get("KEY_ID_TXT").toString().trim();
                            }
                            if (alEntidadesProcesoCompleta.get(i).get("KEY_TXT") != null) {
                                txt = alEntidadesProcesoCompleta.get(i).get("KEY_TXT").toString();
                            }
                            if (alEntidadesProcesoCompleta.get(i).get("KEY_IZQ_ARRIBA") != null) {
                                txt_izq_1 = alEntidadesProcesoCompleta.get(i).get("KEY_IZQ_ARRIBA").toString();
                            }
                            if (alEntidadesProcesoCompleta.get(i).get("KEY_IZQ_ABAJO") != null) {
                                txt_izq_2 = alEntidadesProcesoCompleta.get(i).get("KEY_IZQ_ABAJO").toString();
                            }

                            // Search text joins id, id text and text with spaces, for example "7",
                            // "A1", "Press" gives "7 A1 Press"; the two left-side fields are
                            // copied but never searched.
                            String sNombre = id_ + " " + id_txt + " " + txt;
                            // Whether the row matches is decided entirely by StrUtils.buscarTexto.
                            boolean bIncluir = StrUtils.buscarTexto(sNombre, constraint.toString());
                            if (bIncluir) {
                                // copy of the matching item
                                HashMap<String, String> temp = new HashMap<>();
                                // The copy holds just these five keys, with absent ones as empty
                                // strings; any other key of the original map is dropped, and a
                                // click on a filtered row hands this copy to the listener.
                                temp.put("KEY_ID", id_);
                                temp.put("KEY_ID_TXT", id_txt);
                                temp.put("KEY_TXT", txt);
                                temp.put("KEY_IZQ_ARRIBA", txt_izq_1);
                                temp.put("KEY_IZQ_ABAJO", txt_izq_2);
                                // Adding matched items to the filtered results
                                cc.add(temp);
                            }
                        }
                        results.values = cc;
                        results.count = cc.size();
                    } else {
                        // no constraint: publishing all original items of the complete list
                        synchronized (alEntidadesProcesoFiltrada) {
                            // An empty or null constraint publishes the complete list itself,
                            // restoring the state set by the constructor.
                            results.values = alEntidadesProcesoCompleta;
                            results.count = alEntidadesProcesoCompleta.size();
                        }
                    }
                } catch (Exception ex) {
                    // If the loop throws, results.values was never set, so publishResults stores
                    // null and a single placeholder row is shown.
                    Log.e("ERPMobile", "EntidadesProcesoAdapter::getFilter:", ex);
                }
                return results;
            }
        };
    }

    /**
     * Inner class so it can read the adapter's iTipoEntidad, bClickEnabled and itemClickListener.
     */
    public class EntidadProcesoHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        private HashMap<String, String> EntidadProceso;
        TextView tv_id_, tv_id_txt, tv_txt, tv_izquierda_1, tv_izquierda_2;
        private Context context;

        public EntidadProcesoHolder(final Context context, View itemView) {

            super(itemView);

            try {
                this.context = context;
                // Types 2, 3 and 4 bind to the layout's views; any other type gets detached
                // TextViews below, so bound text never appears on screen.
                switch (iTipoEntidad) {
                    case 2:
                    case 3:
                    case 4:
                        tv_id_ = itemView.findViewById(R.id.item_entidad_operario_tv_vendedor_);
                        tv_id_txt = itemView.findViewById(R.id.item_entidad_operario_tv_nombre_completo);
                        tv_txt = itemView.findViewById(R.id.item_entidad_operario_tv_nombre);
                        tv_izquierda_1 = itemView.findViewById(R.id.item_entidad_operario_tv_tarifa1);
                        tv_izquierda_2 = itemView.findViewById(R.id.item_entidad_operario_tv_tarifa2);
                        break;
                    default:
                        tv_id_ = new TextView(ERPMobile.context);
                        tv_id_txt = new TextView(ERPMobile.context);
                        tv_txt = new TextView(ERPMobile.context);
                        tv_izquierda_1 = new TextView(ERPMobile.context);
                        tv_izquierda_2 = new TextView(ERPMobile.context);
                        break;
                }

                // The holder listens to its own long presses; onBindViewHolder registers it again
                // after recycling.
                itemView.setOnLongClickListener(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Copies the row's values into the views, hides empty left-side texts and sets up the tap
         * handler.
         */
        public void bindEntidadProceso(HashMap<String, String> EntProceso) {
            try {


                // Stored in a field so the click listener created below reports whichever item
                // this holder currently shows.
                this.EntidadProceso = EntProceso;
                DecimalFormat df2d = ERPMobile.doble2dec;
                String id_ = EntidadProceso.get("KEY_ID").toString();
                String id_txt = "";
                String txt = "";
                String txt_izq_1 = "";
                String txt_izq_2 = "";

                if (EntidadProceso.containsKey("KEY_ID_TXT")) {
                    id_txt = EntidadProceso.get("KEY_ID_TXT").toString();
                }
                if (EntidadProceso.containsKey("KEY_TXT")) {
                    txt = EntidadProceso.get("KEY_TXT").toString();
                }
                if (EntidadProceso.containsKey("KEY_IZQ_ARRIBA")) {
                    txt_izq_1 = EntidadProceso.get("KEY_IZQ_ARRIBA").toString();
                }
                if (EntidadProceso.containsKey("KEY_IZQ_ABAJO")) {
                    txt_izq_2 = EntidadProceso.get("KEY_IZQ_ABAJO").toString();
                }

                //Asigna los datos
                tv_id_.setText(id_);
                tv_id_txt.setText(id_txt);
                tv_txt.setText(txt);
                tv_izquierda_1.setText(txt_izq_1);
                tv_izquierda_2.setText(txt_izq_2);
                // Visibility is reset first because holders are reused; a row hidden for an
                // earlier item would stay hidden otherwise.
                tv_izquierda_1.setVisibility(View.VISIBLE);
                tv_izquierda_2.setVisibility(View.VISIBLE);

                // GONE rather than INVISIBLE, so an empty left-side text takes no space.
                if (txt_izq_1.isEmpty()) {
                    tv_izquierda_1.setVisibility(View.GONE);
                }
                if (txt_izq_2.isEmpty()) {
                    tv_izquierda_2.setVisibility(View.GONE);
                }

                if (EntidadesProcesoAdapter.this.bClickEnabled) {
                    // A new listener is created on each bind; since setOnClickListener also makes
                    // the view clickable, it undoes an earlier setClickable(false).
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(EntidadProceso);
                            }
                        }
                    });
                } else {
                    // Turns off taps on the row while clicks are disabled.
                    itemView.setClickable(false);
                }
            } catch (Exception e) {
                Log.e("ERPMobile", "Error en EntidadesProcesoAdapter::getView", e);

            }
        }

        @Override
        public boolean onLongClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is pending,
            // and that value is stored as is.
            setPosition(getAdapterPosition());
            // Returning false leaves the long press unhandled, so other long-press handling on the
            // view can still run.
            return false;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

        try {

            // Clears the long-click listener when the view is recycled; onBindViewHolder sets it
            // again, so a holder reused after recycling still records long presses.
            holder.itemView.setOnLongClickListener(null);

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en EntidadesProcesoAdapter::onViewRecycled", e);
        }
        // The base method runs after the listener has been cleared.
        super.onViewRecycled(holder);
    }

    /**
     * Index into the filtered list, so after filtering it does not match the complete list.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Wraps the placeholder view; it needs no binding because its text is set in
     * onCreateViewHolder.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

}

/*
 * Feeds a RecyclerView with rows of string maps describing work entities, and shows a single
 * placeholder row with a type-specific message when there is nothing to show. The adapter keeps a
 * complete list and a filtered list that start as the same reference. getFilter builds a narrowed
 * copy from the complete list, and publishResults swaps it in as the displayed list. Each row
 * holder copies up to five map values into its text views, hides empty left-hand lines, forwards
 * taps to the listener and records the long-pressed position in the adapter.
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

public class EntidadesTrabajoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
	/**
	 * The complete list is only read. The filtered list is what getItemCount, getItemViewType and
	 * onBindViewHolder index, and it may be the same object as the complete list.
	 */
	private ArrayList<HashMap<String, String>> alEntidadesTrabajoCompleta, alEntidadesTrabajoFiltrada;
	private OnItemClickListener itemClickListener;
	/**
	 * Selects the empty-row message and which views the row holder binds. Types 2, 3 and 4 are
	 * handled; any other type falls back to the generic message and to views that are not in the
	 * layout.
	 */
	private int iTipoEntidad;
	private Context mContext;
	/**
	 * Read at bind time, so a change reaches only rows bound afterwards.
	 */
	public boolean bClickEnabled = true;
	private LayoutInflater mInflater;
	/**
	 * View type of the placeholder row; getItemViewType returns it only when the filtered list is
	 * null or empty.
	 */
	private final static int EMPTY_VIEW = 100;

	public interface OnItemClickListener {
		public void onItemClick(HashMap<String, String> EntidadTrabajo);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		try {
			if (viewType == EMPTY_VIEW) {
				View view = mInflater.inflate(R.layout.item_empty, parent, false);
				TextView tvEmpty = ((TextView) view.findViewById(R.id.item_empty_tv));
				// The generic message is set first and replaced by the switch for types 2, 3 and
				// 4; any other type keeps it.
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
				}
				holder = new EmptyViewHolder(view);
			} else {
				View view = mInflater.inflate(R.layout.item_entidad_operario, parent, false);
				holder = new EntidadTrabajoHolder(mContext, view);
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en EntidadesTrabajoAdapter::onCreateViewHolder", e);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof EntidadesTrabajoAdapter.EntidadTrabajoHolder) {
			HashMap<String, String> hmEntidadTrabajo = alEntidadesTrabajoFiltrada.get(position);
			EntidadTrabajoHolder holderEntTrabajo = (EntidadTrabajoHolder) holder;
			// Set again on every bind because onViewRecycled clears it.
			holderEntTrabajo.itemView.setOnLongClickListener(holderEntTrabajo);
			holderEntTrabajo.bindEntidadTrabajo(hmEntidadTrabajo);
		}
	}



	@Override
	public int getItemCount() {
		// Reports one item for a null or empty list so the placeholder row is shown. For example,
		// 0 entries give a count of 1, and position 0 is the empty view.
		return (alEntidadesTrabajoFiltrada != null && alEntidadesTrabajoFiltrada.size() > 0 ? alEntidadesTrabajoFiltrada.size() : 1);
	}

	@Override
	public int getItemViewType(int position) {
		if (alEntidadesTrabajoFiltrada == null || alEntidadesTrabajoFiltrada.size() == 0) {
			return EMPTY_VIEW;
		}
		return super.getItemViewType(position);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
				alEntidadesTrabajoFiltrada = (ArrayList<HashMap<String, String>>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected Filter.FilterResults performFiltering(CharSequence constraint) {
				Filter.FilterResults results = new Filter.FilterResults();
				ArrayList<HashMap<String, String>> filteredResults = new ArrayList<HashMap<String, String>>();
				// A null or empty constraint takes the else branch and restores the complete list
				// unchanged.
				if(constraint != null && constraint.toString().length() > 0) {
					try {
						for (int index = 0; index < alEntidadesTrabajoCompleta.size(); index++) {
							// KEY_ID is read without a null check, so a map lacking it throws. The
							// rest of the loop is then abandoned and results.values stays null.
							String id_ = alEntidadesTrabajoCompleta.get(index).get("KEY_ID").toString();
							String id_txt = "";
							String txt = "";
							String txt_izq_1 = "";
							String txt_izq_2 = "";
							if(alEntidadesTrabajoCompleta.get(index).get("KEY_ID_TXT") != null)
								id_txt = alEntidadesTrabajoCompleta.get(index).get("KEY_ID_TXT").toString().trim();
							if(alEntidadesTrabajoCompleta.get(index).get("KEY_TXT") != null)
								txt = alEntidadesTrabajoCompleta.get(index).get("KEY_TXT").toString();
							if(alEntidadesTrabajoCompleta.get(index).get("KEY_IZQ_ARRIBA") != null)
								txt_izq_1 = alEntidadesTrabajoCompleta.get(index).get("KEY_IZQ_ARRIBA").toString();
							if(alEntidadesTrabajoCompleta.get(index).get("KEY_IZQ_ABAJO") != null)
								txt_izq_2 = alEntidadesTrabajoCompleta.get(index).get("KEY_IZQ_ABAJO").toString();
							// Only the id, the trimmed id text and the main text are searched; the
							// two left-hand lines are copied but never matched. For KEY_ID "7",
							// KEY_ID_TXT " A1 " and KEY_TXT "Torno", the searched string is "7 A1
							// Torno".
							String sNombre = id_ + " " + id_txt + " " + txt;
							boolean bIncluir = StrUtils.buscarTexto(sNombre, constraint.toString());
							if (bIncluir) {
								// Matches are fresh maps with all five keys present, and absent
								// values are stored as empty strings. Filtering therefore never
								// changes the complete list's maps.
								HashMap<String, String> hmEntidadTrabajo = new HashMap<String, String>();
								hmEntidadTrabajo.put("KEY_ID", id_);
								hmEntidadTrabajo.put("KEY_ID_TXT", id_txt);
								hmEntidadTrabajo.put("KEY_TXT", txt);
								hmEntidadTrabajo.put("KEY_IZQ_ARRIBA", txt_izq_1);
								hmEntidadTrabajo.put("KEY_IZQ_ABAJO", txt_izq_2);
								filteredResults.add(hmEntidadTrabajo);
							}
						}
						results.values = filteredResults;
						results.count = filteredResults.size();
					} catch (Exception e) {
						Log.e("ERPMobile", "EntidadesTrabajoAdapter::getFilter:", e);
					}
				} else {
					try {
						synchronized (alEntidadesTrabajoFiltrada) {
							// Hands back the complete list itself, so after an empty search both
							// fields refer to the same object again.
							results.values = alEntidadesTrabajoCompleta;
							results.count = alEntidadesTrabajoCompleta.size();
						}
					}catch(Exception e){
						Log.e("ERPMobile", "EntidadesTrabajoAdapter::getFilter:", e);
					}
				}
				return results;
			}
		};
	}

	public EntidadesTrabajoAdapter(Context contextAux, ArrayList<HashMap<String, String>> alEntidades, int iTipo, OnItemClickListener itemClickListener) {
		try {
			mContext = contextAux;
			mInflater = LayoutInflater.from(mContext);
			alEntidadesTrabajoCompleta = alEntidades;
			// Both fields share the caller's list until the first non-empty filter replaces the
			// filtered one.
			alEntidadesTrabajoFiltrada = alEntidades;
			iTipoEntidad = iTipo;
			this.itemClickListener = itemClickListener;
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en EntidadesTrabajoAdapter::EntidadesTrabajoAdapter", e);
		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		try {
			// Clears the long-click listener set in the holder constructor; onBindViewHolder
			// sets it again when the recycled row is rebound.
			holder.itemView.setOnLongClickListener(null);
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en EntidadesTrabajoAdapter::onViewRecycled", e);
		}
		super.onViewRecycled(holder);
	}

	public class EmptyViewHolder extends RecyclerView.ViewHolder {
		public EmptyViewHolder(View itemView) {
			super(itemView);
		}
	}

	public class EntidadTrabajoHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
		TextView tv_id_txt;
		TextView tv_id_;
		TextView tv_txt;
		TextView tv_izquierda_1;
		TextView tv_izquierda_2;
		private HashMap<String, String> EntidadTrabajo;
		private Context context;

		public EntidadTrabajoHolder(Context context, View itemView) {
			super(itemView);
			try {
				this.context = context;
				// Types 2, 3 and 4 look up the same five views of the item layout.
				switch (iTipoEntidad) {
					case 2:
						tv_id_ = ((TextView) itemView.findViewById(R.id.item_entidad_operario_tv_vendedor_));
						tv_id_txt = ((TextView) itemView.findViewById(R.id.item_entidad_operario_tv_nombre_completo));
						tv_txt = ((TextView) itemView.findViewById(R.id.item_entidad_operario_tv_nombre));
						tv_izquierda_1 = ((TextView) itemView.findViewById(R.id.item_entidad_operario_tv_tarifa1));
						tv_izquierda_2 = ((TextView) itemView.findViewById(R.id.item_entidad_operario_tv_tarifa2));
						break;
					case 3:
					case 4:
						tv_id_ = ((TextView) itemView.findViewById(R.id.item_entidad_operario_tv_vendedor_));
						tv_id_txt = ((TextView) itemView.findViewById(R.id.item_entidad_operario_tv_nombre_completo));
						tv_txt = ((TextView) itemView.findViewById(R.id.item_entidad_operario_tv_nombre));
						tv_izquierda_1 = ((TextView) itemView.findViewById(R.id.item_entidad_operario_tv_tarifa1));
						tv_izquierda_2 = ((TextView) itemView.findViewById(R.id.item_entidad_operario_tv_tarifa2));
						break;
					default:
						// Other types get TextViews that are not attached to the row, so binding
						// runs without errors but nothing appears in the inflated layout.
						tv_id_ = new TextView(ERPMobile.context);
						tv_id_txt = new TextView(ERPMobile.context);
						tv_txt = new TextView(ERPMobile.context);
						tv_izquierda_1 = new TextView(ERPMobile.context);
						tv_izquierda_2 = new TextView(ERPMobile.context);
						break;
				}

				// The holder is its own long-click listener, so a long press updates the adapter's
				// position.
				itemView.setOnLongClickListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void bindEntidadTrabajo(HashMap<String, String> EntTrabajo) {
			try {
				EntidadTrabajo = EntTrabajo;
				DecimalFormat Formato = ERPMobile.doble2dec;
				String id_ = EntidadTrabajo.get("KEY_ID").toString();
				String id_txt = "";
				String txt = "";
				String txt_izq_1 = "";
				String txt_izq_2 = "";
				if(EntidadTrabajo.containsKey("KEY_ID_TXT"))
					id_txt = EntidadTrabajo.get("KEY_ID_TXT").toString();
				if(EntidadTrabajo.containsKey("KEY_TXT"))
					txt = EntidadTrabajo.get("KEY_TXT").toString();
				if(EntidadTrabajo.containsKey("KEY_IZQ_ARRIBA"))
					txt_izq_1 = EntidadTrabajo.get("KEY_IZQ_ARRIBA").toString();
				if(EntidadTrabajo.containsKey("KEY_IZQ_ABAJO"))
					txt_izq_2 = EntidadTrabajo.get("KEY_IZQ_ABAJO").toString();
				tv_id_.setText(id_);
				tv_id_txt.setText(id_txt);
				tv_txt.setText(txt);
				tv_izquierda_1.setText(txt_izq_1);
				tv_izquierda_2.setText(txt_izq_2);

				// Both left lines are reset to visible first, because a recycled holder may still
				// be GONE from an earlier row whose text was empty.
				tv_izquierda_1.setVisibility(View.VISIBLE);
				tv_izquierda_2.setVisibility(View.VISIBLE);
				if(txt_izq_1.isEmpty())
					tv_izquierda_1.setVisibility(View.GONE);
				if(txt_izq_2.isEmpty())
					tv_izquierda_2.setVisibility(View.GONE);
				// setOnClickListener also marks the view clickable. When clicks are disabled, the
				// row is made non-clickable instead.
				if (bClickEnabled) {
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The listener receives the map stored at this bind, so a tap reports
							// the row currently shown.
							if (itemClickListener != null)
								itemClickListener.onItemClick(EntidadTrabajo);
						}
					});
				} else
					itemView.setClickable(false);
			} catch (Exception e) {
				Log.e("ERPMobile", "Error en EntidadesTrabajoAdapter::getView", e);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the holder is not bound
			// to an adapter item. Returning false leaves the long press unconsumed for other
			// handlers.
			setPosition(this.getAdapterPosition());
			return false;
		}
	}

	/**
	 * Adapter position of the last long-pressed row, which is 0 until the first long press; it is
	 * read through getPosition.
	 */
	private int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}

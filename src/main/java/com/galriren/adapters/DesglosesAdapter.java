/*
 * Displays desglose rows in a RecyclerView, showing a single placeholder row when the visible list
 * is null or empty, and narrows them by text through a Filter. The adapter keeps a complete list
 * and a filtered one. performFiltering builds a new list of matching rows off the UI thread,
 * publishResults swaps it in and refreshes, and getItemCount, getItemViewType and onBindViewHolder
 * all read the filtered list. Each DesgloseHolder binds one row map and loads its picture from
 * disk, falling back to a shared default bitmap. On a tap it records its position and hands the
 * map to the click listener.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adaptador de lista para desgloses
 *
 */

public class DesglosesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
	
	/**
	 * Must differ from the type super.getItemViewType returns (0), so that onCreateViewHolder can
	 * tell the placeholder row from real rows.
	 */
	private static final int EMPTY_VIEW = 100;
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Both lists start as the same list object; the filter later replaces only
	 * listaDesglosesFiltrada, and an empty constraint points it back at the complete list.
	 */
	private ArrayList<HashMap<String, String>> listaDesglosesCompleta;
	private ArrayList<HashMap<String, String>> listaDesglosesFiltrada;

	private Bitmap bmp_default;
	private BitmapFactory.Options options;
	
	private int iTipoVista;
	private boolean bMostrarFotos, bMostrarIcono;
	public boolean bClickEnabled = true;
	
	private OnItemClickListener itemClickListener; 
	private OnItemLongClickListener itemLongClickListener;
	/**
	 * Position of the row tapped last, set from the click handler; it stays 0 until the first tap.
	 */
	private int position;

	public DesglosesAdapter(Context contextAux, ArrayList<HashMap<String, String>> desgloses,
							OnItemClickListener listener, OnItemLongClickListener longClickListener) {
		try {
			mContext = contextAux;
			mInflater = LayoutInflater.from(mContext);
			listaDesglosesCompleta = desgloses;
			listaDesglosesFiltrada = desgloses;
			
			// Photos are shown unless the preference is stored as false; a missing preference
			// counts as true.
			String keyMostrarFoto = ERPMobile.context.getResources().getString(R.string.key_mostrar_imagenes_articulos);		
			bMostrarFotos = ERPMobile.bdPrefs.getBoolean(keyMostrarFoto, true);

			options = new BitmapFactory.Options();
			// Decoded once and shared by every row that has no picture of its own.
			bmp_default = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.photo_100);

			this.itemClickListener = listener;
			this.itemLongClickListener = longClickListener;
		
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DesglosesAdapter::DesglosesAdapter", e);
		}
		
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		try {
			if (viewType == EMPTY_VIEW){
				View view = mInflater.inflate(R.layout.item_empty, parent, false);
				TextView tvEmpty = view.findViewById(R.id.item_empty_tv);
				tvEmpty.setText(mContext.getString(R.string.nodesgloses));

				return new EmptyViewHolder(view);
			} else {
				View view = mInflater.inflate(R.layout.item_desgloses_lista, parent, false);
				return new DesgloseHolder(mContext, view);
			}

		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DesglosesAdapter::onCreateViewHolder", e);
			return null;
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The placeholder holder has nothing to bind, so the list is indexed only when real rows
		// exist.
		if (holder instanceof DesgloseHolder) {
			HashMap<String, String> HMDesglose = listaDesglosesFiltrada.get(position);
			((DesgloseHolder) holder).bindDesglose(HMDesglose);
		}

	}

	@Override
	public int getItemCount() {
		//devolver x layouts, para empty view siempre aparecerá 1	
		return (listaDesglosesFiltrada != null && listaDesglosesFiltrada.size() > 0) ? listaDesglosesFiltrada.size() : 1;   

	}

	@Override
	public int getItemViewType(int position) {
		if (listaDesglosesFiltrada == null || listaDesglosesFiltrada.size() == 0){
			return EMPTY_VIEW;
		} else {
			return super.getItemViewType(position);
		}

	}

	@Override
	public Filter getFilter() {

		return new Filter(){

			@Override
			protected Filter.FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				final ArrayList<HashMap<String, String>> filteredResults = new ArrayList<>();
				
				try {
					//Si hay algo en el cuadro de texto, buscamos desgloses que cumplan.
					if (constraint != null && constraint.toString().length() > 0) {							
						for (int i = 0; i < listaDesglosesCompleta.size(); i++) {
							String desglose_  = listaDesglosesCompleta.get(i).get("desglose_").toString();
							String nombre     = "";
							String imagen     = "";
							if (listaDesglosesCompleta.get(i).get("nombre") != null){
								nombre = listaDesglosesCompleta.get(i).get("nombre").toString().trim();
							}
							if (listaDesglosesCompleta.get(i).get("imagen") != null){
								imagen = listaDesglosesCompleta.get(i).get("imagen").toString();
							}
							String sNombre = desglose_+" "+nombre;
							
							boolean bIncluir = StrUtils.buscarTexto(sNombre, constraint.toString());
								if (bIncluir) {
									HashMap<String, String> item = new HashMap<>();
									item.put("desglose_", desglose_);
									item.put("nombre", nombre);
									item.put("imagen", imagen);
									item.put("articulo_", listaDesglosesCompleta.get(i).get("articulo_"));
									item.put("tarifa", listaDesglosesCompleta.get(i).get("tarifa"));
									
									filteredResults.add(item);
								}
						}
						
						results.values = filteredResults;
						results.count = filteredResults.size();
						
					} else {
						//Asignamos todos los desgloses a la vista filtrada
						synchronized(listaDesglosesFiltrada){
							// The complete list itself is published, not a copy, so afterwards
							// both fields refer to the same object again.
							results.values = listaDesglosesCompleta;
							results.count = listaDesglosesCompleta.size();
						}
					}
				
				} catch (Exception e) {
					// On failure results.values stays null, so publishResults sets the filtered
					// list to null and getItemCount reports the single placeholder row.
					Log.e("ERPMobile", "DesglosesAdapter::getFilter:", e);
				}
				
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread after performFiltering; the cast holds because
				// performFiltering only ever stores a list of maps or null.
				listaDesglosesFiltrada = (ArrayList<HashMap<String, String>>) results.values;		
				notifyDataSetChanged();

			}
			
		};
		
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
	}

	public class EmptyViewHolder extends RecyclerView.ViewHolder{
		public EmptyViewHolder(View itemView) {
			super(itemView);
		}
	}

	public class DesgloseHolder extends RecyclerView.ViewHolder {
		ImageView iv_desglose;
		TextView tv_desglose_, tv_desglose_nombre, tv_tarifa;

		/**
		 * Captured when the row is bound, so the click handler reports the position the row had at
		 * its last bind.
		 */
		private int iPos;
		private HashMap<String, String> HMDesglose;

		private Context context;

		public DesgloseHolder(Context context, View itemView) {
			super(itemView);

			try {
				this.context = context;
				iv_desglose        = itemView.findViewById(R.id.item_desgloses_imageview);
				tv_desglose_       = itemView.findViewById(R.id.item_desgloses_tv_desglose_);
				tv_desglose_nombre = itemView.findViewById(R.id.item_desgloses_tv_nombre);
				tv_tarifa          = itemView.findViewById(R.id.item_desgloses_tv_ver_tarifa);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		public void bindDesglose(HashMap<String, String> HMDesglose){
			try {
				this.HMDesglose = HMDesglose;
				iPos = getAdapterPosition();

				//obtenemos el articulo y desglose_
				String sArticulo = this.HMDesglose.get("articulo_").toString();
				String sDesglose = this.HMDesglose.get("desglose_").toString();
				String sNombre = this.HMDesglose.get("nombre").toString();

				//si no hay tarifa para ese desglose, se oculta el acceso a la tarifa
				boolean bTarifa = Boolean.valueOf(this.HMDesglose.get("tarifa").toString());
				if (!bTarifa){
					tv_tarifa.setVisibility(View.GONE);
				} else {
					tv_tarifa.setVisibility(View.VISIBLE);
				}

				//mostramos desglose_...
				tv_desglose_.setText("Cod. "+sDesglose);

				//...y nombre
				tv_desglose_nombre.setText(sNombre);
				iv_desglose.setVisibility(View.VISIBLE);

				// With photos off, the image's whole parent layout is collapsed, not just the
				// ImageView.
				if (!bMostrarFotos) {
					((LinearLayout) iv_desglose.getParent()).setVisibility(View.GONE);

				} else {
					String sImagen = "";
					Bitmap bmp = null;
					//se busca la imagen del desglose específico
					sImagen = ERPMobile.buscarImagenArticulo(sArticulo, sDesglose, iTipoVista);
					try {
						if (!sImagen.isEmpty()) {
							bmp = BitmapFactory.decodeFile(sImagen, options);
						}
					} catch (Exception e) {
						Log.e("ERPMobile", "Error en DesglosesAdapter::getView", e);
						bmp = null;
					}

					if (bmp != null) {
						if (!bmp.isRecycled()) {
							iv_desglose.setImageBitmap(bmp);
						}
					} else {
						if (!bmp_default.isRecycled()) {
							iv_desglose.setImageBitmap(bmp_default);
						}
					}

				}

				// A new listener is set on each bind, so a recycled view always reports the map it
				// currently shows.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setPosition(iPos);
						//0.- si se ha creado el listener...
						if (itemClickListener != null){
							//...notificamos al listener el click
							itemClickListener.onItemClick(HMDesglose);
						}
					}
				});

			} catch (OutOfMemoryError oom){
				Log.e("ERPMobile", "Error en DesglosesAdapter::getView", oom);
			} catch (Exception e){
				Log.e("ERPMobile", "Error en DesglosesAdapter::getView", e);
			}

		}
	}
	
	public interface OnItemClickListener {
		void onItemClick(HashMap<String, String> item);
	}

	public interface OnItemLongClickListener {
		void onLongItemClick(HashMap<String, String> item, View view);
	}

	/**
	 * Returns the same value as getPosition: the position of the row tapped last.
	 */
	public int getItemPosition(){
		return position;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
}

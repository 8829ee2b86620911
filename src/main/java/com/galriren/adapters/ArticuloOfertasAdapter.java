/*
 * Shows the offers (TOferta) of an item as rows, each filling four text views with the title,
 * promotion, validity date and details that the offer object formats. getItemCount and
 * getItemViewType make a null or empty list show one placeholder row with the "no offers" text
 * instead. Rows register their holder as click listener, but their onClick body is empty.
 */
package com.galriren.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galriren.clases.TOferta;
import com.galriren.erp.R;
import com.galriren.interfaces.ClickAdapterInterface;

import java.util.ArrayList;

public class ArticuloOfertasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * Placeholder view type; it only has to differ from the default type 0 given by
	 * super.getItemViewType.
	 */
	private static final int EMPTY_VIEW = 100;
	private LayoutInflater mInflater;
	private Context mContext;
	private ClickAdapterInterface clickListener;
	private ArrayList<TOferta> listaOfertas;
	private String sArticulo;
	private int position;

	// data is passed into the constructor
	public ArticuloOfertasAdapter(Context contextAux, String articulo_, ArrayList<TOferta> listaOfertasAux) {
		this.mContext = contextAux;
		this.mInflater = LayoutInflater.from(mContext);
		this.listaOfertas = listaOfertasAux;
		this.sArticulo = articulo_;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		// This type only arises when the list is null or empty, so the placeholder text is set
		// here once.
		if (viewType == EMPTY_VIEW){
			view = mInflater.inflate(R.layout.item_empty, parent, false);
			TextView tvEmpty = (TextView) view.findViewById(R.id.item_empty_tv);
			tvEmpty.setText(mContext.getString(R.string.noofertas));
			return new EmptyViewHolder(view);			
		} else{
			view = mInflater.inflate(R.layout.item_articulo_ofertas, parent, false);
			return new OfertasHolder(mContext, view);
		}
   	}

	// binds the data to the TextView in each row
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if(holder instanceof OfertasHolder) {
			// Reached only for offer rows, so get never runs on a null or empty list.
			TOferta mOferta = listaOfertas.get(position);
			((OfertasHolder) holder).bindArticulo(mOferta);
	    }
	}

	// total number of rows
	@Override
	public int getItemCount() {
		// Returns 1 for a null or empty list so the placeholder row shows; two offers give two
		// rows.
		return (listaOfertas != null && listaOfertas.size()>0)?listaOfertas.size():1;
	}


	// stores and recycles views as they are scrolled off screen
    public class OfertasHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    	
    	TextView tv_tipo;
    	TextView tv_codigo;
    	TextView tv_fecha_validez;
    	TextView tv_detalles;
    	private Context context;
    	private TOferta mOferta;

        public OfertasHolder(Context context, View itemView) {
            super(itemView);
            try{
            	this.context = context;
            	tv_tipo = (TextView) itemView.findViewById(R.id.item_articulo_oferta_tv_tipo);
            	tv_codigo = (TextView) itemView.findViewById(R.id.item_articulo_oferta_tv_codigo);
            	tv_fecha_validez = (TextView) itemView.findViewById(R.id.item_articulo_oferta_tv_fecha_validez);
            	tv_detalles = (TextView) itemView.findViewById(R.id.item_articulo_oferta_tv_detalles);
            	itemView.setOnClickListener(this);
            } catch (Exception e) {
        		e.printStackTrace();
            }
        }

        /**
         * Keeps the bound offer in mOferta, so the holder always refers to the offer it shows now;
         * any exception, such as a view left null by the constructor, is only logged.
         */
        public void bindArticulo(TOferta mOfertaAux) {
        	try {
        		mOferta = mOfertaAux;
        		tv_tipo.setText(mOferta.getTextoTitulo());
        		tv_codigo.setText(mOferta.getTextoPromocion());
        		tv_fecha_validez.setText(mOferta.getTextoFechaValidez(false));
        		tv_detalles.setText(mOferta.getTextoDetalles());
            }catch (Exception e) {
        		Log.e("ERPMobile", "Error en ArticulosAdapter::getView",e);
            } 
        }
    	
		@Override
	    public void onClick(View v) {
	    }
    }
    
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
		public EmptyViewHolder(View itemView) {
			super(itemView);			
		}			
	}     

    @Override
	public int getItemViewType(int position) {
		// The same check for every position means the list is shown either entirely as offers or
		// as one placeholder.
		if(listaOfertas==null || listaOfertas.size()==0){
			return EMPTY_VIEW;
		}else 
			return super.getItemViewType(position);
	}
    
	//Listener para clicks
	public void setClickListener(ClickAdapterInterface clickAdapterListener) {
        this.clickListener = clickAdapterListener;
    } 
   
    public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}      
}

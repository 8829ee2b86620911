/*
 * Feeds a RecyclerView with the process lines of a manufacturing part, and shows one placeholder
 * row when the list is null or empty. Real rows get type 0 and a line holder, and only those
 * holders are bound. Each holder shows the code and concept, the quantity formatted by line type,
 * the unit cost and the total cost. It reports taps to the listener given to setClickListener as
 * an Intent carrying the position, and opens a context menu whose delete action calls into the
 * hosting ParteFabricacion activity.
 */
package com.galriren.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TLineaParteProceso;
import com.galriren.erp.ParteFabricacion;
import com.galriren.erp.R;
import com.galriren.interfaces.ClickAdapterInterface;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;

public class LineaParteProcesoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Kept by reference. Positions from getLineaParteProceso and onBindViewHolder index straight
     * into it.
     */
    private ArrayList<TLineaParteProceso> listaLineasProceso;
    private Context mContext;
    private ClickAdapterInterface clickListener;

	/**
	 * Static and not final, so setEmptyView changes what getItemViewType returns for empty lists
	 * in every instance of this adapter.
	 */
	private static int EMPTY_VIEW = 100;
	private static final int NO_VIEW = 101;
	private final static int TIPO_VIEW_NO_VIEW=102;

	/**
	 * A blank text falls back to the nolineas string resource. It must not be null, since isEmpty
	 * is called on it.
	 */
	private String sEmptyText;

    public LineaParteProcesoAdapter(Context context, ArrayList<TLineaParteProceso> listaLineasTrabajo, String emptyText) {
        this.mInflater = LayoutInflater.from(context);
        this.listaLineasProceso = listaLineasTrabajo;
        this.mContext = context;
		sEmptyText=emptyText;
    }

	public void setEmptyView(int iEmptyView)
	{
		this.EMPTY_VIEW=iEmptyView;
	}

	public void setTextEmptyView(String emptyText)
	{
		this.sEmptyText=emptyText;
	}

	/**
	 * No bounds check is made. With an empty list, position 0 has no line even though a
	 * placeholder row is shown.
	 */
	public TLineaParteProceso getLineaParteProceso(int position)
	{
		return this.listaLineasProceso.get(position);
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
		// The placeholder layout is chosen by the literal 100, the starting value of EMPTY_VIEW,
		// not by reading the field.
		if(viewType==100)
		{

			View view=mInflater.inflate(R.layout.item_empty, parent, false);
			TextView tvEmpty=(TextView)view.findViewById(R.id.item_empty_tv);
			if(sEmptyText.isEmpty())
			{
				tvEmpty.setText(mContext.getString(R.string.nolineas));
			}
			else
			{
				tvEmpty.setText(sEmptyText);
			}
			vh = new EmptyViewHolder(view);

		}
		else if(viewType==NO_VIEW)
		{
			// A bare View with no content, so the row shows nothing.
			View noViewWithZeroHeight = new View(mContext);
			vh = new EmptyViewHolder(noViewWithZeroHeight);
		}
		else if(viewType==TIPO_VIEW_NO_VIEW)
		{			
			View view=mInflater.inflate(R.layout.item_no_view, parent, false);
			vh = new EmptyViewHolder(view);
		}
		else
		{
			// Type 0 from getItemViewType, and any other unmatched type, gets a process-line row.
			View view=mInflater.inflate(R.layout.item_linea_parte_proceso, parent, false);
			vh = new LineaParteProcesoAdapter.LineaOrdenTrabajoHolder(mContext,view);
		}
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Placeholder holders are skipped, since an empty list has no line to read.
		if (holder instanceof LineaOrdenTrabajoHolder) {
			TLineaParteProceso LineaParteProceso = listaLineasProceso.get(position);
			LineaOrdenTrabajoHolder lineaHolder = (LineaOrdenTrabajoHolder) holder;
			
			lineaHolder.bindLineaParteProceso(LineaParteProceso);
		}
    }

    @Override
    public int getItemCount() {
        // One row for a null or empty list keeps the placeholder visible: 4 lines give 4, while 0
        // or null give 1.
        return listaLineasProceso!=null && listaLineasProceso.size()>0 ? listaLineasProceso.size() : 1;
    }

	@Override
	public int getItemViewType(int position) {
		// The base implementation returns 0 for every position, so only the empty case gets a
		// distinct type.
		return listaLineasProceso==null || listaLineasProceso.size()==0 ?
				EMPTY_VIEW : super.getItemViewType(position);
	}

	/**
	 * Inner, non-static class, so it uses the adapter's mInflater, mContext and clickListener
	 * directly.
	 */
	public class LineaOrdenTrabajoHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnCreateContextMenuListener,MenuItem.OnMenuItemClickListener,View.OnTouchListener
	{
		private Context context;
		/**
		 * The line last bound to this holder; the delete action acts on it.
		 */
		TLineaParteProceso LineaParteProceso;
        TextView tv_concepto,tv_fecha,tv_cantidad,tv_precio,tv_base;
        public LineaOrdenTrabajoHolder(Context context,View itemView) {
            super(itemView);
            try
            {
				this.context=context;
                tv_concepto=(TextView)itemView.findViewById(R.id.item_linea_parte_proceso_tv_concepto);
                // tv_fecha is not taken from the layout; a detached TextView is created, and
                // bindLineaParteProceso never sets it.
                if(tv_fecha==null)
                    tv_fecha=new TextView(mContext);
                tv_cantidad=(TextView)itemView.findViewById(R.id.item_linea_parte_proceso_tv_cantidad);
                tv_precio=(TextView)itemView.findViewById(R.id.item_linea_parte_proceso_tv_venta_ud);
                tv_base=(TextView)itemView.findViewById(R.id.item_linea_parte_proceso_tv_base);

                // Listeners cover the whole row, so taps and long presses anywhere on it reach
                // this holder.
                itemView.setOnClickListener(this);
                itemView.setOnCreateContextMenuListener(this);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

		/**
		 * Fills the row from the line. Any exception, such as a missing article, seller or machine
		 * item, is logged, and earlier text stays on a reused row.
		 */
		public void bindLineaParteProceso(TLineaParteProceso LineaParteProceso)
		{
			try
			{
				String sCod="",sCantidad="";
				this.LineaParteProceso=LineaParteProceso;
				
				double dCantidad=LineaParteProceso.getCantidad();

				//dependiendo del tipo de linea
				switch(LineaParteProceso.getTipo_linea_())
				{
					// Type 1 prefixes the article code, type 2 the seller code, and types 3 and 4
					// the machine item id. Other types leave code and quantity empty.
					case 1:
						sCod= LineaParteProceso.getArticulo().getArticulo_()+"-";
						sCantidad=ERPMobile.doble2dec.format(ERPMobile.Redondear(dCantidad, 2));
						break;
					case 2:
						// Only the seller's first magnitude decides whether the quantity shows as
						// a time in timeNoSecsFormat or as a 2-decimal number.
						sCod= LineaParteProceso.getVendedor().getVendedor_()+"-";
						if( LineaParteProceso.getVendedor()
								.getMagnitud_1().isSexagesimal())
						{
							sCantidad=StrUtils.decimalToDateTime(LineaParteProceso.getCantidad(), ERPMobile.timeNoSecsFormat,ERPMobile.FECHA_BLANCO);
						}
						else
							sCantidad=ERPMobile.doble2dec.format(ERPMobile.Redondear(dCantidad, 2));
						break;
					case 3:
					{
						// The braces limit bIsSexagesimal to this case.
						sCod= LineaParteProceso.getItemMaquina().getId_() + "-";
						boolean bIsSexagesimal= LineaParteProceso.getItemMaquina().getMagnitud().isSexagesimal();
						if (bIsSexagesimal)
							sCantidad = StrUtils.decimalToDateTime(LineaParteProceso.getCantidad(), ERPMobile.timeNoSecsFormat, ERPMobile.FECHA_BLANCO);
						else
							sCantidad = ERPMobile.doble2dec.format(ERPMobile.Redondear(dCantidad, 2));
						}
						break;
					case 4:
						sCod= LineaParteProceso.getItemMaquina().getId_()+"-";

						// Type 4 also shows the quantity as a time when the machine item's
						// magnitude is sexagesimal.
						if( LineaParteProceso.getItemMaquina().getMagnitud().isSexagesimal())
						{
							sCantidad=StrUtils.decimalToDateTime(LineaParteProceso.getCantidad(), ERPMobile.timeNoSecsFormat,ERPMobile.FECHA_BLANCO);
						}
						else
							sCantidad=ERPMobile.doble2dec.format(ERPMobile.Redondear(dCantidad, 2));
						break;

					default:
						break;
				}

				String sConcepto=sCod+ LineaParteProceso.getConcepto();
				// Rows show costs, not a sale price: unit cost goes in tv_precio and total cost in
				// tv_base, each rounded to 2 decimals.
				double dCosteUd= LineaParteProceso.getCoste_ud();
				double dCosteTotal= LineaParteProceso.getCoste_total();

				String sCosteUd=ERPMobile.doble2dec.format(ERPMobile.Redondear(dCosteUd, 2));
				String sCosteTotal=ERPMobile.doble2dec.format(ERPMobile.Redondear(dCosteTotal, 2));

				tv_concepto.setText(sConcepto);
				tv_cantidad.setText(sCantidad);
				tv_precio.setText(sCosteUd);
				tv_base.setText(sCosteTotal);
			}
			catch (Exception e)
			{
				Log.e("ERPMobile", "Error en LineaParteProcesoAdapter::getView",e);
			}
		}
		@Override
		public void onClick(View v) {
			try
			{
				// Nothing is sent until a listener has been set.
				if(clickListener!=null)
				{
					Intent dataClick=new Intent();
					// The position is read at tap time and can be NO_POSITION (-1) while the
					// layout is updating.
					dataClick.putExtra("KEY_POSITION",getAdapterPosition());
					clickListener.onClick(dataClick);
				}
			}
			catch (Exception e)
			{
				Log.e("ERPMobile", "Error en LineaParteProcesoAdapter::onClick",e);
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
			try
			{
				View headerView	=mInflater.inflate(R.layout.header_context_menu, null);
				TextView titulo=(TextView)headerView.findViewById(R.id.context_menu_titulo);
				titulo.setText(R.string.menu_linea);
				menu.setHeaderView(headerView);

				// mContext must be an Activity. If the cast fails, the error is logged and the
				// menu keeps only its header.
				MenuInflater menuInflater = ((Activity)mContext).getMenuInflater();
				menuInflater.inflate(R.menu.linea_parte_proceso_menu_context, menu);
				MenuItem item_eliminar=menu.findItem(R.id.linea_parte_proceso_menu_eliminar);
				MenuItem item_cancelar=menu.findItem(R.id.linea_parte_proceso_menu_cancelar);

				item_eliminar.setOnMenuItemClickListener(this);
				item_cancelar.setOnMenuItemClickListener(this);
			}
			catch (Exception e)
			{
				Log.e("ERPMobile", "Error en LineaParteProcesoAdapter::onCreateContextMenu",e);
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			return false;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			int id=item.getItemId();
			// Only delete runs code, and the holder's context must then be a ParteFabricacion.
			// Both items return true, consuming the click.
			if (id == R.id.linea_parte_proceso_menu_eliminar)
			{
				((ParteFabricacion)context).eliminarLineaParteProceso(LineaParteProceso);
			}
			else if (id == R.id.linea_parte_proceso_menu_cancelar)
			{
			}
			return true;
		}
    }

  public class EmptyViewHolder extends RecyclerView.ViewHolder 
  {
        public EmptyViewHolder(View itemView) 
        {
            super(itemView);
        }
    }

    /**
     * Holders read the field on each tap, so setting it later also reaches rows already created.
     */
    public void setClickListener(ClickAdapterInterface clickAdapterListener)
    {
        clickListener =clickAdapterListener;
    }
}

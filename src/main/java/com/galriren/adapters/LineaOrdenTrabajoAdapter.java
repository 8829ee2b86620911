/*
 * Feeds a RecyclerView with the work lines of a repair order from a list the caller supplies, and
 * shows one placeholder row when that list is null or empty. getItemCount and getItemViewType
 * choose between the placeholder and real rows, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills only line holders. Each line holder formats code, quantity, price,
 * discount and base according to the line type. It reports taps to the listener given to
 * setClickListener as an Intent carrying the position, and opens a context menu whose actions call
 * back into the hosting OrdenReparacion activity.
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
import com.galriren.clases.TLineaOrdenTrabajo;
import com.galriren.erp.OrdenReparacion;
import com.galriren.erp.R;
import com.galriren.interfaces.ClickAdapterInterface;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.Date;

public class LineaOrdenTrabajoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Kept by reference. Positions passed to getLineaOrdenTrabajo and onBindViewHolder index
     * straight into it.
     */
    private ArrayList<TLineaOrdenTrabajo> listaLineasTrabajo;
    private Context mContext;
    /**
     * Stays null until setClickListener is called, and taps are ignored until then.
     */
    private ClickAdapterInterface clickListener;

	/**
	 * Static and not final, so setEmptyView changes the empty-row type for every instance of this
	 * adapter. It must differ from 0, the type real rows get, or line rows would also be built as
	 * placeholders.
	 */
	private static int EMPTY_VIEW = 100;
	private static final int NO_VIEW = 101;
	private final static int TIPO_VIEW_NO_VIEW=102;

	/**
	 * A blank text falls back to the nolineas string resource. It must not be null, because
	 * onCreateViewHolder calls isEmpty on it.
	 */
	private String sEmptyText;

    public LineaOrdenTrabajoAdapter(Context context, ArrayList<TLineaOrdenTrabajo> listaLineasTrabajo, String emptyText) {
        this.mInflater = LayoutInflater.from(context);
        this.listaLineasTrabajo = listaLineasTrabajo;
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
	 * No bounds check is made. With an empty list there is no line at position 0, even though one
	 * placeholder row is shown.
	 */
	public TLineaOrdenTrabajo getLineaOrdenTrabajo(int position)
	{
		return this.listaLineasTrabajo.get(position);
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
		// The empty layout is used only when viewType equals EMPTY_VIEW and EMPTY_VIEW is neither
		// 101 nor 102. After setEmptyView(101), for example, an empty list would land in the
		// NO_VIEW branch instead.
		if(viewType==EMPTY_VIEW && viewType!=NO_VIEW && viewType!=TIPO_VIEW_NO_VIEW)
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
			// Any other type, including the 0 that getItemViewType returns for real rows, gets a
			// work-line row.
			View view=mInflater.inflate(R.layout.item_linea_orden_trabajo, parent, false);
			vh = new LineaOrdenTrabajoAdapter.LineaOrdenTrabajoHolder(mContext,view);
		}
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Placeholder holders are left as inflated; binding them would read position 0 from an
		// empty list.
		if (holder instanceof LineaOrdenTrabajoHolder) {
			TLineaOrdenTrabajo LineaOrdenTrabajo = listaLineasTrabajo.get(position);
			LineaOrdenTrabajoHolder lineaHolder = (LineaOrdenTrabajoHolder) holder;
			
			lineaHolder.bindLineaOrdenTrabajo(LineaOrdenTrabajo);
		}
    }

    @Override
    public int getItemCount() {
        // Reports one row for a null or empty list so the placeholder appears: 3 lines give 3,
        // while 0 lines or null give 1.
        return listaLineasTrabajo!=null && listaLineasTrabajo.size()>0 ? listaLineasTrabajo.size() : 1;
    }

	@Override
	public int getItemViewType(int position) {
		// The base implementation returns 0, so all real rows share one type and only the empty
		// case differs.
		return listaLineasTrabajo==null || listaLineasTrabajo.size()==0 ?
				EMPTY_VIEW : super.getItemViewType(position);
	}

	/**
	 * Inner, non-static class, so it reads the adapter's mInflater, mContext and clickListener
	 * directly.
	 */
	public class LineaOrdenTrabajoHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnCreateContextMenuListener,MenuItem.OnMenuItemClickListener,View.OnTouchListener
	{
		private Context context;
        /**
         * The line last bound to this holder. Menu actions act on it, so it follows the holder as
         * RecyclerView reuses it for other positions.
         */
        TLineaOrdenTrabajo LineaOrdenTrabajo;
        TextView tv_concepto,tv_fecha,tv_cantidad,tv_precio,tv_dto,tv_base;
        public LineaOrdenTrabajoHolder(Context context,View itemView) {
            super(itemView);
            try
            {
				this.context=context;
                tv_concepto=(TextView)itemView.findViewById(R.id.item_linea_orden_trabajo_tv_concepto);
                // tv_fecha is not looked up in the item layout. A detached TextView is created so
                // bindLineaOrdenTrabajo can set the date without it appearing on screen.
                if(tv_fecha==null)
                    tv_fecha=new TextView(mContext);
                tv_cantidad=(TextView)itemView.findViewById(R.id.item_linea_orden_trabajo_tv_cantidad);
                tv_precio=(TextView)itemView.findViewById(R.id.item_linea_orden_trabajo_tv_venta_ud);
                tv_dto=(TextView)itemView.findViewById(R.id.item_linea_orden_trabajo_tv_dto);
                tv_base=(TextView)itemView.findViewById(R.id.item_linea_orden_trabajo_tv_base);

                // Listeners sit on the whole row, so a tap or long press anywhere on it reaches
                // this holder.
                itemView.setOnClickListener(this);
                itemView.setOnCreateContextMenuListener(this);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

		/**
		 * Builds every text from the line and writes it to the row. Any exception, such as a
		 * missing article, seller or machine item for the line type, is logged, and the row keeps
		 * whatever text it showed before.
		 */
		public void bindLineaOrdenTrabajo(TLineaOrdenTrabajo LineaOrdenTrabajo)
		{
			try
			{
				String sCod="",sCantidad="";
				this.LineaOrdenTrabajo=LineaOrdenTrabajo;
				
				double dCantidad=LineaOrdenTrabajo.getCantidad();

				boolean bIsSexagesimal=false;
				//dependiendo del tipo de linea
				switch(LineaOrdenTrabajo.getTipo_linea_())
				{
					case 1:
						sCod=LineaOrdenTrabajo.getArticulo().getArticulo_()+"-";
						// Quantities are rounded to 2 decimals and then formatted with doble2dec.
						sCantidad=ERPMobile.doble2dec.format(ERPMobile.Redondear(dCantidad, 2));
						break;
					case 2:
						sCod=LineaOrdenTrabajo.getVendedor().getVendedor_()+"-";
						// Magnitud_ picks which of the seller's two magnitudes decides the format;
						// any other value keeps the decimal form.
						switch(LineaOrdenTrabajo.getMagnitud_())
						{
							case 1:
								bIsSexagesimal=LineaOrdenTrabajo.getVendedor().getMagnitud_1().isSexagesimal();
								break;
							case 2:
								bIsSexagesimal=LineaOrdenTrabajo.getVendedor().getMagnitud_2().isSexagesimal();
								break;
							default:
								break;
						}

						// A sexagesimal magnitude shows the quantity as a time in timeNoSecsFormat
						// instead of a decimal number.
						if(bIsSexagesimal)
							sCantidad=StrUtils.decimalToDateTime(LineaOrdenTrabajo.getCantidad(), ERPMobile.timeNoSecsFormat,ERPMobile.FECHA_BLANCO);
						else
							sCantidad=ERPMobile.doble2dec.format(ERPMobile.Redondear(dCantidad, 2));
						break;
					case 3:
						sCod= LineaOrdenTrabajo.getItemMaquina().getId_()+"-";
						bIsSexagesimal=LineaOrdenTrabajo.getItemMaquina().getMagnitud().isSexagesimal();
						if(bIsSexagesimal)
							sCantidad=StrUtils.decimalToDateTime(LineaOrdenTrabajo.getCantidad(), ERPMobile.timeNoSecsFormat,ERPMobile.FECHA_BLANCO);
						else
							sCantidad=ERPMobile.doble2dec.format(ERPMobile.Redondear(dCantidad, 2));
						break;
					// Type 4 never checks the magnitude and always shows the quantity as a
					// decimal.
					case 4:
						sCod= LineaOrdenTrabajo.getItemMaquina().getId_()+"-";
						sCantidad=ERPMobile.doble2dec.format(ERPMobile.Redondear(dCantidad, 2));
						break;
					default:
						break;
				}

				String sConcepto=sCod+ LineaOrdenTrabajo.getConcepto();
				Date dFecha= LineaOrdenTrabajo.getFecha_consumo();
				String sFecha=StrUtils.dateToString(dFecha,ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO);
				double dPrecio= LineaOrdenTrabajo.getVenta_ud();
				double dDto= LineaOrdenTrabajo.getPor_dto();
				double dBase= LineaOrdenTrabajo.getBase();

				String sPrecio=ERPMobile.doble2dec.format(ERPMobile.Redondear(dPrecio, 2));
				String sDto=ERPMobile.doble2dec.format(ERPMobile.Redondear(dDto, 2));
				String sBase=ERPMobile.doble2dec.format(ERPMobile.Redondear(dBase, 2));

				tv_concepto.setText(sConcepto);
				tv_fecha.setText(sFecha);
				tv_cantidad.setText(sCantidad);

				// Non-billable lines show a price of 0, while discount and base are still shown as
				// stored.
				if(this.LineaOrdenTrabajo.isFacturable())
					tv_precio.setText(sPrecio);
				else
					tv_precio.setText(ERPMobile.doble2dec.format((long)0));
				tv_dto.setText(sDto);
				tv_base.setText(sBase);
			}
			catch (Exception e)
			{
				Log.e("ERPMobile", "Error en LineaOrdenTrabajoAdapter::getView",e);
			}
		}
		@Override
		public void onClick(View v) {
			try
			{
				// No Intent is built when no listener is set.
				if(clickListener!=null)
				{
					Intent dataClick=new Intent();
					// getAdapterPosition returns NO_POSITION (-1) if the holder's position is not
					// settled at tap time, and that value is sent as is.
					dataClick.putExtra("KEY_POSITION",getAdapterPosition());
					clickListener.onClick(dataClick);
				}
			}
			catch (Exception e)
			{
				Log.e("ERPMobile", "Error en LineaOrdenTrabajoAdapter::onClick",e);
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
			try
			{
				// Each long press inflates a fresh header with the menu_linea title.
				View headerView	=mInflater.inflate(R.layout.header_context_menu, null);
				TextView titulo=(TextView)headerView.findViewById(R.id.context_menu_titulo);
				titulo.setText(R.string.menu_linea);
				menu.setHeaderView(headerView);

				// mContext must be an Activity. Otherwise the cast throws, the error is logged,
				// and the menu keeps the header but gets no items.
				MenuInflater menuInflater = ((Activity)mContext).getMenuInflater();
				menuInflater.inflate(R.menu.linea_orden_trabajo_menu_context, menu);
				MenuItem item_eliminar=menu.findItem(R.id.linea_orden_trabajo_menu_eliminar);
				MenuItem item_ver_ficha=menu.findItem(R.id.linea_orden_trabajo_menu_ver_ficha);
				MenuItem item_cancelar=menu.findItem(R.id.linea_orden_trabajo_menu_cancelar);

				item_eliminar.setOnMenuItemClickListener(this);
				item_ver_ficha.setOnMenuItemClickListener(this);
				item_cancelar.setOnMenuItemClickListener(this);
			}
			catch (Exception e)
			{
				Log.e("ERPMobile", "Error en LineaOrdenTrabajoAdapter::onCreateContextMenu",e);
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			return false;
		}

		/**
		 * Returns true for every item, so the click is consumed, including cancelar, which runs no
		 * code.
		 */
		@Override
		public boolean onMenuItemClick(MenuItem item) {

			int id=item.getItemId();
			// The holder's context must be an OrdenReparacion activity. Both delete and view-card
			// pass it the line last bound to this holder.
			if (id == R.id.linea_orden_trabajo_menu_eliminar)
			{
				((OrdenReparacion)context).eliminarLineaOrdenTrabajo(LineaOrdenTrabajo);
			}
			else if (id == R.id.linea_orden_trabajo_menu_ver_ficha)
			{
				((OrdenReparacion)context).abrirFichaArticulo(LineaOrdenTrabajo);
			}
			else if (id == R.id.linea_orden_trabajo_menu_cancelar)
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
     * Holders read the field at tap time, so a later call also takes effect for rows already on
     * screen.
     */
    public void setClickListener(ClickAdapterInterface clickAdapterListener)
    {
        clickListener =clickAdapterListener;
    }
}

/*
 * Backs a RecyclerView of sales lines, each a map of string fields, with three kinds of row: one
 * empty-state row when the list is null or empty, a progress row used as a loading footer or while
 * sorting, and a normal row showing article, quantity, base and total. The loading footer is a
 * blank map appended to the same list. addLoadingFooter and removeLoadingFooter work as a pair,
 * and the isLoadingAdded flag is what tells the footer apart from a real last line. When the
 * preference is on, line rows get a background chosen by document type.
 */
package com.galriren.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.utils.EmptyViewHolder;
import com.galriren.utils.LoadingViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class LineasVentasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private LayoutInflater mInflater;
	private Context mContext;
	private Activity mActivity;
	private ArrayList<HashMap<String, String>> lineasVenta;
	/**
	 * Read once in the constructor, so a change to the preference applies only to adapters created
	 * afterwards.
	 */
	private final boolean bColorearDocumentos;
	private DecimalFormat df2 = ERPMobile.doble2dec;
	private EmptyViewHolder emptyViewHolder;
	private String sTextoVacio = "";
	private boolean bIsSorting = false, isLoadingAdded = false;

	/**
	 * Only stored and handed back through the accessors; nothing in this adapter computes these
	 * totals.
	 */
	HashMap<String, Double> hmTotales = new HashMap<>();

	public LineasVentasAdapter(Activity activity, ArrayList<HashMap<String, String>> lineasVentas)
	{
		this.mActivity = activity;
		this.mContext = activity;

		mInflater = LayoutInflater.from(this.mContext);
		this.lineasVenta = lineasVentas;

		String keyColorearDocumentos = mContext.getResources().getString(R.string.key_colorear_lista_documentos);
		bColorearDocumentos = ERPMobile.bdPrefs.getBoolean(keyColorearDocumentos, true);

		// Stable ids let the RecyclerView match rows across changes; they come from each map's
		// "id" field.
		setHasStableIds(true);
	}


	@Override
	public int getItemViewType(int position) 
	{
		// Type codes: 100 is the empty-state row, 103 the progress row, and anything else falls to
		// the base class default of 0 for a line row.
		if(lineasVenta == null || lineasVenta.size() == 0)
		{
			return 100;
		}
		else if (position == lineasVenta.size()-1 && isLoadingAdded || bIsSorting)
		{
			// && binds tighter than ||, so this is true either for the last position when a footer
			// was added, or for every position while sorting.
			return 103;
		}

		return super.getItemViewType(position);
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
	{
		if(viewType == 100)
		{
			View view = mInflater.inflate(R.layout.item_empty, parent, false);
			TextView tvEmpty = view.findViewById(R.id.item_empty_tv);
			// Falls back to the string resource when no custom empty text is held.
			if(sTextoVacio.isEmpty())
			{
				tvEmpty.setText(mContext.getString(R.string.noventas));
			}
			else
			{
				tvEmpty.setText(sTextoVacio);
			}
			emptyViewHolder = new EmptyViewHolder(view);
			return emptyViewHolder;
		}
		else if(viewType == 103)
		{
			View view = mInflater.inflate(R.layout.item_progress, parent, false);
			return new LoadingViewHolder(view);
		}

		View view = mInflater.inflate(R.layout.item_lineasventas, parent,false);
		return new LineaVentaHolder(view);
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) 
	{
		// Empty and progress holders need no binding; only line rows read a map.
		if(holder instanceof LineaVentaHolder)
		{
			HashMap<String, String> LineaVenta = lineasVenta.get(position);
			((LineaVentaHolder)holder).BindLineaVenta(LineaVenta);
		}
	}


	@Override
	public int getItemCount() 
	{
		// One row is still reported with no data so the empty-state row can appear, and while
		// sorting a single progress row replaces all lines.
		if(lineasVenta == null || lineasVenta.size() == 0)
		{
			return 1;
		}
		if(bIsSorting)
		{
			return 1;
		}

		return lineasVenta.size();
	}


	@Override
	public long getItemId(int position) 
	{
		try
		{
			// The "id" value must parse as a long; a missing or non-numeric id goes to the catch.
			return Long.parseLong(lineasVenta.get(position).get("id"));
		}
		catch (Exception e)
		{
			return (long) Math.random() * 100000L;
		}
	}
	

	/*
	 Footer de cargando
	 */
	public void addLoadingFooter() 
	{
		if(!isLoadingAdded)
		{
			isLoadingAdded = true;
			// The footer is an empty map; because it is the last position with isLoadingAdded set,
			// it gets the progress type and is never bound as a line.
			this.add(new HashMap<String, String>());	
		}
	}


	public void add(HashMap<String, String> Documento) 
	{
		lineasVenta.add(Documento);
		// Notifying only the inserted position keeps the existing rows in place instead of
		// rebinding all of them.
		notifyItemInserted(lineasVenta.size() - 1);
	}


	public void removeLoadingFooter() 
	{
		int position = lineasVenta.size() - 1;
		// The type is checked so that only a footer row gets removed and a real last line stays.
		// While sorting, every position reports 103, so the footer flag is checked as well.
		int type = getItemViewType(position);

		if(isLoadingAdded && type == 103)
		{
			lineasVenta.remove(position);
			notifyItemRemoved(position);
			// Clearing the flag lets a later addLoadingFooter append a new footer.
			isLoadingAdded = false;
		}
	}


	public void setTextoVacio(String sTextoVacio)
	{
		// Only changes an empty row that has already been created; before that row exists the call
		// has no effect.
		if(emptyViewHolder != null)
		{
			emptyViewHolder.setTextoVacio(sTextoVacio);
		}
	}


	public void setData()
	{
		// The list is shared with the caller, so this full refresh is how the caller's changes to
		// it get shown.
		notifyDataSetChanged();
	}


	public void clearData()
	{
		// Clears the caller's list too, since the adapter holds the same object; getItemCount then
		// reports the empty-state row.
		lineasVenta.clear();
		this.notifyDataSetChanged();
	}


	public boolean IsSorting()
	{
		return bIsSorting;
	}


	public void setSorting(boolean bSorting)
	{
		// No notification is sent, so the caller must refresh the adapter for the row count to
		// switch between the progress row and the lines.
		this.bIsSorting = bSorting;
	}


	public HashMap<String, Double> getTotales()
	{
		return hmTotales;
	}


	public void setTotales(HashMap<String, Double> hmTotales)
	{
		this.hmTotales = hmTotales;
	}


	public class LineaVentaHolder extends RecyclerView.ViewHolder
	{
		TextView tv_articulo, tv_cantidad, tv_base, tv_total; 
		View view;
		private HashMap<String, String> LineaVenta;

		public LineaVentaHolder(View itemView) 
		{
			super(itemView);

			tv_articulo = (TextView) itemView.findViewById(R.id.item_lineaventas_vendedor_tv_articulo);
			tv_cantidad = (TextView) itemView.findViewById(R.id.item_lineaventas_vendedor_tv_cantidad);
			tv_base = (TextView) itemView.findViewById(R.id.item_lineaventas_vendedor_tv_base);
			tv_total = (TextView) itemView.findViewById(R.id.item_lineaventas_vendedor_tv_total);

			view = itemView; 
		}


		public void BindLineaVenta(HashMap<String, String> LineaVenta)
		{
			this.LineaVenta = LineaVenta;

			int tipo_;
			String articulo;
			double cantidad = 0.0, base = 0.0, total = 0.0;

			// A missing key ends up as the text "null" through string concatenation.
			articulo = this.LineaVenta.get("articulo_") + " - " + this.LineaVenta.get("concepto");
			try 
			{
				// The numbers are parsed with the same pattern used to show them; if one parse
				// fails, it and the later ones keep 0.0. For example, if "cantidad" parses but
				// "base" does not, the row shows the quantity and zero for base and total.
				cantidad = df2.parse(this.LineaVenta.get("cantidad")).doubleValue();
				base = df2.parse(this.LineaVenta.get("base")).doubleValue(); 
				total = df2.parse(this.LineaVenta.get("total")).doubleValue();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}


			tv_articulo.setText(articulo);
			tv_cantidad.setText(df2.format(cantidad));
			tv_base.setText(df2.format(base)); 
			tv_total.setText(df2.format(total)); 

			if(bColorearDocumentos)
			{
				// When coloring is on, "tipo_" must be present and numeric, as nothing catches a
				// failure here.
				tipo_ = Integer.valueOf(this.LineaVenta.get("tipo_").toString());		
				// Each of the four backgrounds covers three type codes; any other code leaves the
				// view's current background as it is.
				switch (tipo_) 
				{
				case 8:
				case 79:
				case 95:
					view.setBackground(mContext.getResources().getDrawable(R.drawable.selector_listview_row_presupuesto));
					break;
				case 9:
				case 80:
				case 90:
					view.setBackground(mContext.getResources().getDrawable(R.drawable.selector_listview_row_pedido));
					break;
				case 10:
				case 81:
				case 91:
					view.setBackground(mContext.getResources().getDrawable(R.drawable.selector_listview_row_albaran));
					break;
				case 11:
				case 82:
				case 92:
					view.setBackground(mContext.getResources().getDrawable(R.drawable.selector_listview_row_factura));
					break;
				default:
					break;
				}
			}
		}
	}
}

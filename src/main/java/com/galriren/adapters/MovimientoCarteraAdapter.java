/*
 * Lists debit and credit movements in a ListView in one of two layouts, chosen by the parent
 * list's id. One is an export layout with a checkbox, a progress bar and a status icon per row;
 * the other is a plain layout with debit and credit columns. Consecutive rows with the same
 * document type, series and number are grouped by hiding the customer name and start separator on
 * the later rows. In the export layout each checkbox writes its state back into its movement,
 * found through the position in its tag, and a click unchecks the select-all box in the list's
 * header. The totals methods sum over the whole list.
 */
package com.galriren.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.erp.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MovimientoCarteraAdapter extends BaseAdapter 
{
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Kept by reference; each bind reads the selection and status flags of its movement, and the
	 * export checkbox listener writes the selection back.
	 */
	private ArrayList<TMovimientoCartera> listaMovimientosCartera;
	private boolean bAgrupado;

	public MovimientoCarteraAdapter(Context contextAux, ArrayList<TMovimientoCartera> movimientosCartera)
	{
		mInflater = LayoutInflater.from(contextAux);
		listaMovimientosCartera = movimientosCartera;
		context = contextAux;
	}

	@Override
	public int getCount() 
	{
		return listaMovimientosCartera.size();
	}

	public void setAgrupado(boolean bAgrupadoAux)
	{
		bAgrupado = bAgrupadoAux;
	}

	@Override
	public TMovimientoCartera getItem(int position) 
	{
		TMovimientoCartera mov = listaMovimientosCartera.get(position);
		return mov;
	}

	@Override
	public long getItemId(int position) 
	{
		// The id is the position, so ids shift when movements are inserted or removed.
		return position;
	}

	/**
	 * Net balance is credits minus debits, e.g. movements (debe 100, haber 0) and (debe 0, haber
	 * 30) give -70, stored under "cantidad"; an empty list gives 0.0.
	 */
	public HashMap<String, Double> getTotales()
	{
		Iterator<TMovimientoCartera> iter = listaMovimientosCartera.iterator();
		TMovimientoCartera linea;
		HashMap<String, Double> totales = new HashMap<String, Double>();
		double cantidad = 0.0;

		while(iter.hasNext())
		{
			linea = iter.next();
			cantidad -= linea.getDebe();
			cantidad += linea.getHaber(); 
		}
		totales.put("cantidad",cantidad);
		return totales;
	}


	/**
	 * Same map shape and key as getTotales, so callers read every total from "cantidad".
	 */
	public HashMap<String, Double> getTotalDebe()
	{
		Iterator<TMovimientoCartera> iter = listaMovimientosCartera.iterator();
		TMovimientoCartera linea;
		HashMap<String, Double> totales = new HashMap<String, Double>();
		double cantidad = 0.0;

		while(iter.hasNext())
		{
			linea = iter.next();
			cantidad += linea.getDebe();
		}
		totales.put("cantidad",cantidad);
		return totales;
	}


	/**
	 * Credit-only counterpart of getTotalDebe.
	 */
	public HashMap<String, Double> getTotalHaber()
	{
		Iterator<TMovimientoCartera> iter = listaMovimientosCartera.iterator();
		TMovimientoCartera linea;
		HashMap<String, Double> totales = new HashMap<String, Double>();
		double cantidad = 0.0;

		while(iter.hasNext())
		{
			linea = iter.next();
			cantidad += linea.getHaber(); 
		}
		totales.put("cantidad",cantidad);
		return totales;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final ViewHolder holder;
		String nombreCliente, sTexto;

		// The header is taken two parents above the list, and the select-all checkbox is looked up
		// there; only the export layout's click listener uses it.
		final View header = (View) parent.getParent().getParent();
		CheckBox todosSeleccionados = header.findViewById(R.id.online_export_cb_cobros_todos);

		TMovimientoCartera movimientoCartera = listaMovimientosCartera.get(position);

		nombreCliente = movimientoCartera.getCliente().getCodCliMostrar()+ "-" + movimientoCartera.getCliente().getNombreAMostrar();
		sTexto = movimientoCartera.getTextoDocumento();

		int iTipoDocAnt = 0;
		int iSerieDocAnt = 0;
		int iNumeroDocAnt = 0;
		try
		{
			// For position 0, get(-1) throws, and the catch leaves the previous document fields at
			// 0, so the first row shows its customer unless its own type, series and number are
			// all 0.
			TMovimientoCartera movimientoCartera_ant = listaMovimientosCartera.get(position-1);
			if(movimientoCartera_ant != null)
			{
				iTipoDocAnt = movimientoCartera_ant.getTipoDoc_();
				iSerieDocAnt = movimientoCartera_ant.getSerie_();
				iNumeroDocAnt = movimientoCartera_ant.getDocumento_();
			}
		}
		catch (Exception e)
		{
			//El primer cobro no tiene movimiento anterior; no es un error.
		}

		// Layout and holder fields are chosen only when a row is inflated; a recycled row keeps
		// the layout it was built with.
		if (convertView == null) 
		{
			holder = new ViewHolder();

			if(parent.getId() == R.id.online_export_lv_listacobros)
			{
				convertView = mInflater.inflate(R.layout.item_export_cobro_cb, null);

				holder.checkbox = (CheckBox) convertView.findViewById(R.id.item_cobro_checkbox);
				holder.progressbar = (ProgressBar) convertView.findViewById(R.id.item_cobro_pb_item);
				holder.imageview = (ImageView) convertView.findViewById(R.id.item_cobro_ok_item);
				holder.tv_cliente = (TextView) convertView.findViewById(R.id.item_cobro_tv_cliente);
				holder.tv_descripcion = (TextView) convertView.findViewById(R.id.item_cobro_tv_descripcion);
				holder.tv_fecha = (TextView) convertView.findViewById(R.id.item_cobro_tv_fecha);
				holder.tv_factura = (TextView) convertView.findViewById(R.id.item_cobro_tv_factura);
				holder.tv_haber = (TextView) convertView.findViewById(R.id.item_cobro_tv_haber);
				
//				Para evitar errores en el resto del código
				holder.tv_debe = new TextView(ERPMobile.context);

				holder.checkbox.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Only user clicks reach this listener, because setChecked calls during
						// binding do not raise clicks, so binding never clears the select-all box.
						todosSeleccionados.setChecked(false);
					}
				});

				holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) 
					{
						// The position is read from the tag when the change happens, so on a
						// recycled row this updates whichever movement was bound last.
						int getPosition = (Integer) buttonView.getTag();
						listaMovimientosCartera.get(getPosition).setSeleccionado(buttonView.isChecked());
					}
				});	
			} 
			else
			{
				convertView = mInflater.inflate(R.layout.item_cobros_cobro, null);
				
				// The plain row has no checkbox, progress bar or icon, so these views are created
				// detached from it, which lets the status code below set them for both layouts
				// without being shown here.
				holder.checkbox = new CheckBox(convertView.getContext());
				holder.progressbar = new ProgressBar(convertView.getContext());
				holder.imageview = new ImageView(convertView.getContext());

				holder.tv_cliente = (TextView) convertView.findViewById(R.id.item_cobro_tv_cliente);
				holder.tv_fecha = (TextView) convertView.findViewById(R.id.item_cobro_tv_fecha);
				holder.tv_factura = (TextView) convertView.findViewById(R.id.item_cobro_tv_factura);
				holder.tv_descripcion = (TextView) convertView.findViewById(R.id.item_cobro_tv_descripcion);
				holder.tv_debe = (TextView) convertView.findViewById(R.id.item_cobro_tv_debe);
				holder.tv_haber = (TextView) convertView.findViewById(R.id.item_cobro_tv_haber);
			}
			convertView.setTag(holder);
		} 
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		try
		{
			// Looked up by id on each bind, not through the holder; if either id is missing, the
			// swallowed exception skips the grouping.
			TextView tvCliente = (TextView) convertView.findViewById(R.id.item_cobro_tv_cliente);
			View llSeparador = convertView.findViewById(R.id.item_cobro_layout_separator_inicio);

			// Both are reset to visible first because a recycled row may have been hidden for an
			// earlier grouped movement.
			tvCliente.setVisibility(View.VISIBLE);
			llSeparador.setVisibility(View.VISIBLE);

			if(movimientoCartera.getTipoDoc_() == iTipoDocAnt && movimientoCartera.getSerie_() == iSerieDocAnt && movimientoCartera.getDocumento_() == iNumeroDocAnt)
			{
				tvCliente.setVisibility(View.INVISIBLE);	
				llSeparador.setVisibility(View.GONE);
			}				
		}
		catch (Exception e)
		{

		}

		SimpleDateFormat stdDate = ERPMobile.dateFormat;
		DecimalFormat d2f = ERPMobile.doble2dec;

		// The tag must be set before the setChecked calls below, since they fire the change
		// listener, which uses this tag to pick the movement to update.
		holder.checkbox.setTag(position);
		Boolean seleccionado = 	listaMovimientosCartera.get(position).isSeleccionado();
		Boolean actualizando = 	listaMovimientosCartera.get(position).isActualizando();
		Boolean error = 		listaMovimientosCartera.get(position).isError();
		Boolean ok = 			listaMovimientosCartera.get(position).isOk();

		// Status order: updating wins over error, error over ok, and ok over selection; only the
		// two selection cases show the checkbox.
		if(actualizando)
		{
			holder.progressbar.setVisibility(View.VISIBLE);
			holder.checkbox.setVisibility(View.GONE);
			holder.imageview.setVisibility(View.GONE);
		}
		else if(error)
		{
			holder.imageview.setVisibility(View.VISIBLE);
			holder.imageview.setImageResource(R.drawable.ic_actionbar_cancel_color);
			holder.checkbox.setVisibility(View.GONE);
			holder.progressbar.setVisibility(View.GONE);
		}
		else if(ok)
		{
			holder.imageview.setVisibility(View.VISIBLE);
			holder.imageview.setImageResource(R.drawable.ic_actionbar_ok_color);
			holder.checkbox.setVisibility(View.GONE);
			holder.progressbar.setVisibility(View.GONE);
		}
		else if(seleccionado)
		{
			holder.checkbox.setVisibility(View.VISIBLE);
			holder.checkbox.setChecked(true);
			holder.progressbar.setVisibility(View.GONE);
			holder.imageview.setVisibility(View.GONE);
		}
		else
		{
			holder.checkbox.setVisibility(View.VISIBLE);
			holder.checkbox.setChecked(false);
			holder.progressbar.setVisibility(View.GONE);
			holder.imageview.setVisibility(View.GONE);
		}

		holder.tv_cliente.setText(nombreCliente);
		sTexto = movimientoCartera.getTextoDocumento();
		holder.tv_fecha.setText(stdDate.format(movimientoCartera.getFecha()));

		// Types 9/80, 10/81 and 11/82 get a short prefix; any other type shows the document text
		// alone.
		switch (movimientoCartera.getTipoDoc_()) 
		{
		case 9:
		case 80:
			sTexto = "Ped. " + sTexto;
			break;
		case 10:
		case 81:
			sTexto = "Alb. " + sTexto;
			break;
		case 11:
		case 82:
			sTexto = "Fra. " + sTexto;
			break;
		}

		holder.tv_factura.setText(sTexto);
		holder.tv_descripcion.setText(movimientoCartera.getDescripcion());
		// In the export layout tv_debe is not part of the row, so the debit is set but not
		// displayed.
		holder.tv_debe.setText(d2f.format(movimientoCartera.getDebe()));
		holder.tv_haber.setText(d2f.format(movimientoCartera.getHaber()));

		// Bold weight and colors apply only to the plain layout.
		if(parent.getId() != R.id.online_export_lv_listacobros)
		{
			// Both branches set every text view, so a recycled row never keeps the previous
			// movement's weight.
			if(movimientoCartera.isModificado())
			{
				holder.tv_fecha.setTypeface(null, Typeface.BOLD);
				holder.tv_factura.setTypeface(null, Typeface.BOLD);
				holder.tv_descripcion.setTypeface(null, Typeface.BOLD);
				holder.tv_debe.setTypeface(null, Typeface.BOLD);
				holder.tv_haber.setTypeface(null, Typeface.BOLD);
			}
			else
			{
				holder.tv_fecha.setTypeface(null, Typeface.NORMAL);
				holder.tv_factura.setTypeface(null, Typeface.NORMAL);
				holder.tv_descripcion.setTypeface(null, Typeface.NORMAL);
				holder.tv_debe.setTypeface(null, Typeface.NORMAL);
				holder.tv_haber.setTypeface(null, Typeface.NORMAL);
			}
			// A nonzero credit takes precedence over the debit. Credits of type "C" with subtype
			// A, AEP, AMP, AEA, AMA, AEF or AMF are blue, other credits are green, and debit-only
			// rows are red; rows with both amounts at zero keep their current colors.
			if(movimientoCartera.getHaber() != 0.0)
			{
				// equals is called on the values of getTipo() and getSubtipo(), so for credit rows
				// they must not be null.
				if(movimientoCartera.getTipo().equals("C"))
				{
					if(movimientoCartera.getSubtipo().equals("A") || movimientoCartera.getSubtipo().equals("AEP") 
							|| movimientoCartera.getSubtipo().equals("AMP")|| movimientoCartera.getSubtipo().equals("AEA") 
							|| movimientoCartera.getSubtipo().equals("AMA")|| movimientoCartera.getSubtipo().equals("AEF")
							|| movimientoCartera.getSubtipo().equals("AMF"))
					{
						holder.tv_fecha.			setTextColor(context.getResources().getColor(R.color.azul));
						holder.tv_factura.			setTextColor(context.getResources().getColor(R.color.azul));
						holder.tv_descripcion.		setTextColor(context.getResources().getColor(R.color.azul));
						holder.tv_debe.				setTextColor(context.getResources().getColor(R.color.azul));
						holder.tv_haber.			setTextColor(context.getResources().getColor(R.color.azul));
					}
					else
					{
						holder.tv_fecha.			setTextColor(context.getResources().getColor(R.color.verde));
						holder.tv_factura.			setTextColor(context.getResources().getColor(R.color.verde));
						holder.tv_descripcion.		setTextColor(context.getResources().getColor(R.color.verde));
						holder.tv_debe.				setTextColor(context.getResources().getColor(R.color.verde));
						holder.tv_haber.			setTextColor(context.getResources().getColor(R.color.verde));
					}
				}
				else
				{
					holder.tv_fecha.			setTextColor(context.getResources().getColor(R.color.verde));
					holder.tv_factura.			setTextColor(context.getResources().getColor(R.color.verde));
					holder.tv_descripcion.		setTextColor(context.getResources().getColor(R.color.verde));
					holder.tv_debe.				setTextColor(context.getResources().getColor(R.color.verde));
					holder.tv_haber.			setTextColor(context.getResources().getColor(R.color.verde));
				}
			}
			else if(movimientoCartera.getDebe() != 0.0)
			{
				holder.tv_fecha.				setTextColor(context.getResources().getColor(R.color.rojo));
				holder.tv_factura.				setTextColor(context.getResources().getColor(R.color.rojo));
				holder.tv_descripcion.			setTextColor(context.getResources().getColor(R.color.rojo));
				holder.tv_debe.					setTextColor(context.getResources().getColor(R.color.rojo));
				holder.tv_haber.				setTextColor(context.getResources().getColor(R.color.rojo));
			}
		}
		return convertView;		
	}



	/**
	 * Holds the views of both layouts: in the export layout tv_debe is not part of the row, and in
	 * the plain layout checkbox, progressbar and imageview are not.
	 */
	class ViewHolder 
	{
		TextView tv_cliente, tv_fecha, tv_factura, tv_descripcion, tv_debe, tv_haber;
		ProgressBar progressbar;
		ImageView imageview;
		CheckBox checkbox;
	}
}

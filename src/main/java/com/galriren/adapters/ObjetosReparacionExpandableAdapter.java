/*
 * Shows repair objects in an expandable list, with one header row and exactly one detail row per
 * object. getGroupView and getChildView both read the same list entry by group position. Each
 * method inflates its layout once per recycled view and caches the looked-up widgets in a holder
 * stored as the view's tag. The getModificado() flag picks the header text colour: 1 is green, 2
 * is orange, and any other value is black. An exception thrown while binding is logged, and the
 * possibly unfilled view is still returned.
 */
package com.galriren.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TObjetoReparacion;
import com.galriren.erp.R;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;

/**
 * Also registers as a long-click listener, but onLongClick never consumes the event.
 */
public class ObjetosReparacionExpandableAdapter extends BaseExpandableListAdapter implements View.OnLongClickListener
{
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The caller's list is stored without copying, so any change made to it shows on the next
	 * redraw once the adapter is notified.
	 */
	private ArrayList<TObjetoReparacion> listaObjetosReparacion;

	public ObjetosReparacionExpandableAdapter(Context contextAux, ArrayList<TObjetoReparacion> listaObjetosAux)
	{
		mContext = contextAux;
		mInflater = LayoutInflater.from(mContext);
		listaObjetosReparacion = listaObjetosAux;
	}

	/**
	 * Builds or reuses a header row and fills it from the object at groupPosition, which must be a
	 * valid index into the list.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		try
		{
			TObjetoReparacion ObjetoReparacion = listaObjetosReparacion.get(groupPosition);

			ViewParentHolder holder;
			// Only a freshly inflated view needs its widgets looked up; a recycled view brings its
			// holder through the tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.item_clientes_objeto_reparacion, null);
				holder = new ViewParentHolder();
				
				holder.iv_indicator = (ImageView) convertView.findViewById(R.id.item_objeto_reparacion_iv_indicator);
				holder.tv_objeto = (TextView) convertView.findViewById(R.id.item_objeto_reparacion_tv_objeto);
				holder.tv_nserie_titulo = (TextView) convertView.findViewById(R.id.item_objeto_reparacion_tv_nserie_titulo);
				holder.tv_nserie = (TextView) convertView.findViewById(R.id.item_objeto_reparacion_tv_nserie);
				holder.tv_modelo = (TextView) convertView.findViewById(R.id.item_objeto_reparacion_tv_modelo);
				holder.tv_subcuenta_titulo = (TextView) convertView.findViewById(R.id.item_objeto_reparacion_tv_subcuenta_titulo);
				holder.tv_subcuenta = (TextView) convertView.findViewById(R.id.item_objeto_reparacion_tv_subcuenta);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewParentHolder) convertView.getTag();
			}

			// Colours are first reset to black so that a recycled row that showed a modified
			// object does not keep its green or orange.
			holder.tv_objeto.setTextColor(mContext.getResources().getColor(R.color.negro));
			holder.tv_nserie_titulo.setTextColor(mContext.getResources().getColor(R.color.negro));
			holder.tv_nserie.setTextColor(mContext.getResources().getColor(R.color.negro));
			holder.tv_modelo.setTextColor(mContext.getResources().getColor(R.color.negro));
			holder.tv_subcuenta_titulo.setTextColor(mContext.getResources().getColor(R.color.negro));
			holder.tv_subcuenta.setTextColor(mContext.getResources().getColor(R.color.negro));
			// Example: getModificado() == 2 skips the green branch and paints all six text fields
			// orange, leaving the black reset in place for any other value.
			if(ObjetoReparacion.getModificado()==1)
			{
				holder.tv_objeto.setTextColor(mContext.getResources().getColor(R.color.verde));
				holder.tv_nserie_titulo.setTextColor(mContext.getResources().getColor(R.color.verde));
				holder.tv_nserie.setTextColor(mContext.getResources().getColor(R.color.verde));
				holder.tv_modelo.setTextColor(mContext.getResources().getColor(R.color.verde));
				holder.tv_subcuenta_titulo.setTextColor(mContext.getResources().getColor(R.color.verde));
				holder.tv_subcuenta.setTextColor(mContext.getResources().getColor(R.color.verde));
			}
			else if(ObjetoReparacion.getModificado()==2)
			{
				holder.tv_objeto.setTextColor(mContext.getResources().getColor(R.color.naranja));
				holder.tv_nserie_titulo.setTextColor(mContext.getResources().getColor(R.color.naranja));
				holder.tv_nserie.setTextColor(mContext.getResources().getColor(R.color.naranja));
				holder.tv_modelo.setTextColor(mContext.getResources().getColor(R.color.naranja));
				holder.tv_subcuenta_titulo.setTextColor(mContext.getResources().getColor(R.color.naranja));
				holder.tv_subcuenta.setTextColor(mContext.getResources().getColor(R.color.naranja));
			}
			
			// Empty object and serial values show "-" in the header, while an empty model shows as
			// blank.
			holder.tv_objeto.setText(StrUtils.toString(ObjetoReparacion.getObjeto_(), "-"));
			holder.tv_nserie.setText(StrUtils.toString(ObjetoReparacion.getNserie(), "-"));
			holder.tv_modelo.setText(StrUtils.toString(ObjetoReparacion.getModelo(), ""));
			// With no subcuenta, both the title and the value collapse (GONE), so the row takes no
			// space for them.
			if(ObjetoReparacion.getSubcuenta()==null)
			{
				holder.tv_subcuenta_titulo.setVisibility(View.GONE);
				holder.tv_subcuenta.setVisibility(View.GONE);
			}
			else
			{
				// The view may be recycled from a row that hid these fields
				holder.tv_subcuenta_titulo.setVisibility(View.VISIBLE);
				holder.tv_subcuenta.setVisibility(View.VISIBLE);
				holder.tv_subcuenta.setText(StrUtils.toString(ObjetoReparacion.getSubcuenta().getDescripcion(), "-"));
			}
			
			
			// getChildrenCount always returns 1, so this branch always runs and the arrow is
			// always shown. It points up when the group is expanded and down when it is collapsed.
			if (getChildrenCount(groupPosition) > 0)
			{				
				holder.iv_indicator.setVisibility(View.VISIBLE);
				if (isExpanded)
					holder.iv_indicator.setImageResource(R.drawable.ic_keyboard_arrow_up_black_36dp);
				else
					holder.iv_indicator.setImageResource(R.drawable.ic_keyboard_arrow_down_black_36dp);
			}
			else
				holder.iv_indicator.setVisibility(View.INVISIBLE);
		}
		catch (Exception e)
		{
			// Any failure in binding, such as a null object in the list, is only logged. The view
			// returned may then be null or only partly filled.
			Log.e("ERPMobile", "Error en ObjetoReparacionExpandableAdapter::getGroupView", e);
		}
		return convertView;
	}

	/**
	 * One group per object in the list; a null list makes this throw.
	 */
	@Override
	public int getGroupCount() {
		return listaObjetosReparacion.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every object has exactly one detail child, whatever its contents.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listaObjetosReparacion.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child is the same object as its group, because the detail row just shows more fields
		// of it; childPosition is ignored.
		return listaObjetosReparacion.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group gets ID 0, which is allowed because hasStableIds returns false.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child also gets ID 0, so IDs cannot tell children apart.
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		// With unstable IDs the list cannot keep its expanded state tied to objects when the data
		// changes.
		return false;
	}

	/**
	 * Builds or reuses the detail row for the object at groupPosition and fills every field. Text
	 * fields fall back to blank, and dates fall back to ERPMobile.FECHA_BLANCO.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		try
		{
			TObjetoReparacion ObjetoReparacion = listaObjetosReparacion.get(groupPosition);
			
			ViewChildHolder holder;
			if (convertView == null)
			{
				// The detail row uses a layout of its own, so its holder type differs from the
				// header's and the two kinds of recycled views must not be mixed.
				convertView = mInflater.inflate(R.layout.item_clientes_objeto_reparacion_detalle, null);
				
				holder = new ViewChildHolder();
				
				holder.tv_objeto = (TextView) convertView.findViewById(R.id.item_objeto_reparacion_detalle_tv_objeto);
				holder.tv_nserie = (TextView) convertView.findViewById(R.id.item_objeto_reparacion_detalle_tv_nserie);
				holder.tv_subcuenta_titulo = (TextView) convertView.findViewById(R.id.item_objeto_reparacion_detalle_tv_subcuenta_titulo);
				holder.tv_subcuenta = (TextView) convertView.findViewById(R.id.item_objeto_reparacion_detalle_tv_subcuenta);
				holder.tv_fecha_compra = (TextView) convertView.findViewById(R.id.item_objeto_reparacion_detalle_tv_fecha_compra);
				holder.tv_fecha_garantia_ini = (TextView) convertView.findViewById(R.id.item_objeto_reparacion_detalle_tv_garantia_ini);
				holder.tv_fecha_garantia_fin = (TextView) convertView.findViewById(R.id.item_objeto_reparacion_detalle_tv_garantia_fin);
				holder.tv_texto_garantia= (TextView) convertView.findViewById(R.id.item_objeto_reparacion_detalle_tv_garantia_texto);
				holder.tv_aseg_compania= (TextView) convertView.findViewById(R.id.item_objeto_reparacion_detalle_tv_compania);
				holder.tv_aseg_telefono1 = (TextView) convertView.findViewById(R.id.item_objeto_reparacion_detalle_tv_tfn1);
				holder.tv_aseg_telefono2 = (TextView) convertView.findViewById(R.id.item_objeto_reparacion_detalle_tv_tfn2);
				holder.tv_aseg_email= (TextView) convertView.findViewById(R.id.item_objeto_reparacion_detalle_tv_email);
				holder.tv_aseg_agente= (TextView) convertView.findViewById(R.id.item_objeto_reparacion_detalle_tv_agente);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewChildHolder) convertView.getTag();
			}
			
			// Unlike the header, empty object and serial values show blank here instead of "-".
			holder.tv_objeto.setText(StrUtils.toString(ObjetoReparacion.getObjeto_(), ""));
			holder.tv_nserie.setText(StrUtils.toString(ObjetoReparacion.getNserie(), ""));
			if(ObjetoReparacion.getSubcuenta()==null)
			{
				holder.tv_subcuenta_titulo.setVisibility(View.GONE);
				holder.tv_subcuenta.setVisibility(View.GONE);
			}
			else
			{
				// The view may be recycled from a row that hid these fields
				holder.tv_subcuenta_titulo.setVisibility(View.VISIBLE);
				holder.tv_subcuenta.setVisibility(View.VISIBLE);
				holder.tv_subcuenta.setText(StrUtils.toString(ObjetoReparacion.getSubcuenta().getDescripcion(), "-"));
			}
			// The purchase date and both warranty dates are formatted with the shared
			// ERPMobile.dateFormat, so they change with it.
			holder.tv_fecha_compra.setText(StrUtils.dateToString(ObjetoReparacion.getFecha_compra(), ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO));
			holder.tv_fecha_garantia_ini.setText(StrUtils.dateToString(ObjetoReparacion.getFecha_garantia_ini(), ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO));
			holder.tv_fecha_garantia_fin.setText(StrUtils.dateToString(ObjetoReparacion.getFecha_garantia_fin(), ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO));
			holder.tv_texto_garantia.setText(StrUtils.toString(ObjetoReparacion.getTexto_garantia(), ""));
			holder.tv_aseg_compania.setText(StrUtils.toString(ObjetoReparacion.getAseg_nombre(), ""));
			holder.tv_aseg_telefono1.setText(StrUtils.toString(ObjetoReparacion.getAseg_tfn(), ""));
			// The second phone field is filled from getAseg_fax().
			holder.tv_aseg_telefono2.setText(StrUtils.toString(ObjetoReparacion.getAseg_fax(), ""));
			holder.tv_aseg_email.setText(StrUtils.toString(ObjetoReparacion.getAseg_email(), ""));
			holder.tv_aseg_agente.setText(StrUtils.toString(ObjetoReparacion.getAseg_agente(), ""));
		}
		catch (Exception e)
		{
			// As in getGroupView, the error is logged and the view is returned as far as it was
			// filled.
			Log.e("ERPMobile", "Error en getChildView", e);
		}
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Detail rows can be selected, so the list can deliver child clicks to its listener.
		return true;
	}

	//Elementos para los holders
	class ViewParentHolder {
		ImageView iv_indicator;
		TextView tv_objeto;
		TextView tv_nserie_titulo;
		TextView tv_nserie;
		TextView tv_modelo;
		TextView tv_subcuenta_titulo;
		TextView tv_subcuenta;
	}
	
	/**
	 * Caches the widgets of a detail row so that reuse skips thirteen findViewById calls.
	 */
	class ViewChildHolder {
		TextView tv_objeto;
		TextView tv_nserie;
		TextView tv_subcuenta_titulo;
		TextView tv_subcuenta;
		TextView tv_fecha_compra;
		TextView tv_fecha_garantia_ini;
		TextView tv_fecha_garantia_fin;
		TextView tv_texto_garantia;
		TextView tv_aseg_compania;
		TextView tv_aseg_telefono1;
		TextView tv_aseg_telefono2;
		TextView tv_aseg_email;
		TextView tv_aseg_agente;
	}

	// Metodos para el OnLongClick
	@Override
	public boolean onLongClick(View arg0) {
		// Returning false leaves the long click unconsumed, so default handling continues.
		return false;
	}
}

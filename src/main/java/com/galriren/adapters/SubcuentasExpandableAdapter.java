/*
 * Shows a list of subcuentas in which each group row is the subcuenta header (number, reference,
 * description and route) and its single child row shows the address and contact fields of the same
 * TSubcuenta. Both views read listaSubcuentas at the group position, so the child position never
 * picks data. The header text colour follows the subcuenta's modification flag. Views are inflated
 * once and recycled through holders stored in the view tag, and any exception while binding is
 * logged and the view is returned as it stands.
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

import com.galriren.clases.TSubcuenta;
import com.galriren.erp.R;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;

//Adaptador para mostrar la información de una subcuenta
public class SubcuentasExpandableAdapter extends BaseExpandableListAdapter implements View.OnLongClickListener{
	private Context mContext;
	private ArrayList<TSubcuenta> listaSubcuentas;
	private LayoutInflater mInflater;
	
	public SubcuentasExpandableAdapter(Context contextAux,
			ArrayList<TSubcuenta> listaSubcuentasAux) {
		mContext=contextAux;
		mInflater = LayoutInflater.from(mContext);
		listaSubcuentas = listaSubcuentasAux;
	}
	
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		try{
			ViewParentHolder holder;
			TSubcuenta Subcuenta = listaSubcuentas.get(groupPosition);
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_clientes_subcuenta, null);
				holder = new ViewParentHolder();
				holder.iv_indicator = (ImageView) convertView.findViewById(R.id.item_subcuenta_iv_indicator);
				holder.tv_subcuenta_id = (TextView) convertView.findViewById(R.id.item_subcuenta_tv_id);
				holder.tv_referencia_titulo = (TextView) convertView.findViewById(R.id.item_subcuenta_tv_referencia_titulo);
				holder.tv_referencia = (TextView) convertView.findViewById(R.id.item_subcuenta_tv_referencia);
				holder.tv_nombre = (TextView) convertView.findViewById(R.id.item_subcuenta_tv_nombre);
				holder.tv_ruta_titulo = (TextView) convertView.findViewById(R.id.item_subcuenta_tv_ruta_titulo);
				holder.tv_ruta = (TextView) convertView.findViewById(R.id.item_subcuenta_tv_ruta);
				convertView.setTag(holder);
			}else{
				holder = (ViewParentHolder) convertView.getTag();
			}
			//Color según el estado de modificación: negro por defecto, verde si es 1, naranja si es 2
			int color=mContext.getResources().getColor(R.color.negro);
			// Every field is reset to black first because a recycled row may still be green or
			// orange from another subcuenta; flag values other than 1 or 2 keep black.
			holder.tv_subcuenta_id.setTextColor(color);
			holder.tv_referencia_titulo.setTextColor(color);
			holder.tv_referencia.setTextColor(color);
			holder.tv_nombre.setTextColor(color);
			holder.tv_ruta_titulo.setTextColor(color);
			holder.tv_ruta.setTextColor(color);
			if (Subcuenta.getModificado()==1){
				color=mContext.getResources().getColor(R.color.verde);
				holder.tv_subcuenta_id.setTextColor(color);
				holder.tv_referencia_titulo.setTextColor(color);
				holder.tv_referencia.setTextColor(color);
				holder.tv_nombre.setTextColor(color);
				holder.tv_ruta_titulo.setTextColor(color);
				holder.tv_ruta.setTextColor(color);
			}else if (Subcuenta.getModificado()==2){
				color=mContext.getResources().getColor(R.color.naranja);
				holder.tv_subcuenta_id.setTextColor(color);
				holder.tv_referencia_titulo.setTextColor(color);
				holder.tv_referencia.setTextColor(color);
				holder.tv_nombre.setTextColor(color);
				holder.tv_ruta_titulo.setTextColor(color);
				holder.tv_ruta.setTextColor(color);
			}
			// getNumero_ is boxed with Integer.valueOf before StrUtils.toString, with "-" passed
			// as the fallback text.
			holder.tv_subcuenta_id.setText(StrUtils.toString(Integer.valueOf(Subcuenta.getNumero_()),"-"));
			holder.tv_referencia.setText(StrUtils.toString(Subcuenta.getReferencia(),"-"));
			holder.tv_nombre.setText(StrUtils.toString(Subcuenta.getDescripcion(),""));

			// The route title and value use GONE when the route code is empty so they take no
			// space, and are set VISIBLE again in the other branch because a recycled row may have
			// them hidden.
			if (Subcuenta.getRuta().getRuta_().isEmpty()){
				holder.tv_ruta_titulo.setVisibility(View.GONE);
				holder.tv_ruta.setVisibility(View.GONE);
			}else{
				holder.tv_ruta_titulo.setVisibility(View.VISIBLE);
				holder.tv_ruta.setVisibility(View.VISIBLE);
				holder.tv_ruta.setText(StrUtils.toString(Subcuenta.getRuta().getNombre(),"-"));
			}
			
			// getChildrenCount returns 1 for every group, so the arrow is always shown, up when
			// expanded and down when collapsed.
			if(this.getChildrenCount(groupPosition)>0){
				holder.iv_indicator.setVisibility(View.VISIBLE);
				holder.iv_indicator.setImageResource(isExpanded ? R.drawable.ic_keyboard_arrow_up_black_36dp : R.drawable.ic_keyboard_arrow_down_black_36dp);
			}
			else
				holder.iv_indicator.setVisibility(View.INVISIBLE);		
		}catch(Exception ex){
			Log.e("ERPMobile","Error en SubcuentasExpandableAdapter::getGroupView",ex);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		try{
			ViewChildHolder holder;
			// The child's data is the group's own subcuenta; childPosition is not read because
			// each group has exactly one child.
			TSubcuenta Subcuenta = listaSubcuentas.get(groupPosition);
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_clientes_subcuenta_detalle, null);
				holder = new ViewChildHolder();
				holder.tv_direccion= (TextView) convertView.findViewById(R.id.item_subcuenta_tv_direccion);
				holder.tv_poblacion= (TextView) convertView.findViewById(R.id.item_subcuenta_tv_poblacion);
				holder.tv_provincia= (TextView) convertView.findViewById(R.id.item_subcuenta_tv_provincia);
				holder.tv_pais= (TextView) convertView.findViewById(R.id.item_subcuenta_tv_pais);
				holder.tv_codpostal= (TextView) convertView.findViewById(R.id.item_subcuenta_tv_cp);
				holder.tv_telefono1= (TextView) convertView.findViewById(R.id.item_subcuenta_tv_tfn1);
				holder.tv_telefono2= (TextView) convertView.findViewById(R.id.item_subcuenta_tv_tfn2);
				holder.tv_email= (TextView) convertView.findViewById(R.id.item_subcuenta_tv_email);
				holder.tv_observaciones= (TextView) convertView.findViewById(R.id.item_subcuenta_tv_observaciones);
				convertView.setTag(holder);
			}else{
				holder = (ViewChildHolder) convertView.getTag();
			}
			holder.tv_direccion.setText(StrUtils.toString(Subcuenta.getDireccion(),""));
			holder.tv_poblacion.setText(StrUtils.toString(Subcuenta.getPoblacion(),""));
			// getProvincia and getPais are dereferenced directly, so a null there throws, the
			// fields after it keep their previous text, and the exception is only logged.
			holder.tv_provincia.setText(StrUtils.toString(Subcuenta.getProvincia().getNombre(),""));
			holder.tv_pais.setText(StrUtils.toString(Subcuenta.getPais().getNombre(),""));
			holder.tv_codpostal.setText(StrUtils.toString(Subcuenta.getCpostal(),""));
			holder.tv_telefono1.setText(StrUtils.toString(Subcuenta.getTlffijo(),""));
			holder.tv_telefono2.setText(StrUtils.toString(Subcuenta.getTlfmovil(),""));
			holder.tv_email.setText(StrUtils.toString(Subcuenta.getEmail(),""));
			holder.tv_observaciones.setText(StrUtils.toString(Subcuenta.getObservaciones(),""));			
		}catch(Exception ex){
			Log.e("ERPMobile","Error en getChildView",ex);
		}
		
		return convertView;
	}

	@Override
	public int getGroupCount() {
		return listaSubcuentas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Fixed at one child per group: the detail row.
		return 1;
	}

	@Override
	public Object getGroup(int i) {
		return listaSubcuentas.get(i);
	}

	@Override
	public Object getChild(int i, int i1) {
		return listaSubcuentas.get(i);
	}

	@Override
	public long getGroupId(int i) {
		return i;
	}

	@Override
	public long getChildId(int i, int i1) {
		// Packs both positions into one id, e.g. group 3 child 0 gives 3000; with a single child
		// per group every child id is a multiple of 1000.
		return i*1000+i1;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are positions, so they point to the same subcuenta only while listaSubcuentas
		// keeps its order.
		return true;
	}

	@Override
	public boolean isChildSelectable(int i, int i1) {
		return true;
	}
	
	class ViewParentHolder{
		TextView tv_subcuenta_id;
		TextView tv_referencia_titulo;
		TextView tv_referencia;
		TextView tv_nombre;
		TextView tv_ruta_titulo;
		TextView tv_ruta;
		ImageView iv_indicator;
	}
	
	class ViewChildHolder{
		TextView tv_direccion;
		TextView tv_poblacion;
		TextView tv_provincia;
		TextView tv_pais;
		TextView tv_codpostal;
		TextView tv_telefono1;
		TextView tv_telefono2;
		TextView tv_email;
		TextView tv_observaciones;
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning false leaves the long click unconsumed.
		return false;
	}
}

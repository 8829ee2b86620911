/*
 * Shows contacts as an expandable list in which each contact is a group row with its NIF and name,
 * and has one child row holding address, phones and email. Both row kinds index listaContactos by
 * group position, so the child ignores its child position and shows the same contact as its
 * parent. Group rows are coloured from the contact's modificado code and show an up or down arrow
 * from the expanded state. Row views are recycled through holder objects kept in each view's tag.
 * Any exception during binding is logged, and the view is returned as it stands.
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

import com.galriren.clases.TContacto;
import com.galriren.erp.R;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;

public class ContactosExpandableAdapter extends BaseExpandableListAdapter implements View.OnLongClickListener{
	 
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<TContacto> listaContactos;

	public ContactosExpandableAdapter(Context contextAux, ArrayList<TContacto> listaContactosAux) {
		super();
		mContext = contextAux;
		mInflater = LayoutInflater.from(mContext);
		this.listaContactos = listaContactosAux;
	}


	 /**
	  * Colours are reset to negro first so a recycled row does not keep the colour of a previous
	  * contact; code 1 then gives verde, 2 gives naranja, and any other value stays negro.
	  */
	 @Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {

		 try{
			 TContacto Contacto = listaContactos.get(groupPosition);	       		    	
	    	 ViewParentHolder holder;
	    	 if (convertView == null) {
	         	
	    		 convertView = mInflater.inflate(R.layout.item_clientes_contacto, null);
		         						
		         holder = new ViewParentHolder();
		         holder.iv_indicator = (ImageView) convertView.findViewById(R.id.item_contacto_iv_indicator);
		         holder.tv_nif = (TextView) convertView.findViewById(R.id.item_contacto_tv_nif);
		         holder.tv_guion = (TextView) convertView.findViewById(R.id.item_contacto_tv_guion);
		         holder.tv_nombre = (TextView) convertView.findViewById(R.id.item_contacto_tv_nombre);
	
		         convertView.setTag(holder);
	    	 } else {
	             holder = (ViewParentHolder) convertView.getTag();
	    	 }
	    		           
	    	 holder.tv_nif.setTextColor(mContext.getResources().getColor(R.color.negro));
        	 holder.tv_guion.setTextColor(mContext.getResources().getColor(R.color.negro));
	         holder.tv_nombre.setTextColor(mContext.getResources().getColor(R.color.negro));       

	         if (Contacto.getModificado() == 1) { //Marcamos Contacto como modificado
	        	 holder.tv_nif.setTextColor(mContext.getResources().getColor(R.color.verde));
	        	 holder.tv_guion.setTextColor(mContext.getResources().getColor(R.color.verde));
		         holder.tv_nombre.setTextColor(mContext.getResources().getColor(R.color.verde));       
	         } else if (Contacto.getModificado() == 2) { //Marcamos Contacto como nuevo

	        	 holder.tv_nif.setTextColor(mContext.getResources().getColor(R.color.naranja));
	        	 holder.tv_guion.setTextColor(mContext.getResources().getColor(R.color.naranja));
		         holder.tv_nombre.setTextColor(mContext.getResources().getColor(R.color.naranja));       
	         }
	         holder.tv_nif.setText(StrUtils.toString(Contacto.getNif(), "-"));
	         holder.tv_nombre.setText(StrUtils.toString(Contacto.getNombre(), ""));
	
	         // An empty NIF hides both the NIF and its dash, leaving only the name. Visible is
	         // restored explicitly because a recycled row may have been hidden before.
	         if (Contacto.getNif().isEmpty()) {
	        	 holder.tv_nif.setVisibility(View.GONE);
	        	 holder.tv_guion.setVisibility(View.GONE);
	        } else {
	        	 holder.tv_nif.setVisibility(View.VISIBLE);
	        	 holder.tv_guion.setVisibility(View.VISIBLE);
	        }
	         
	         
	         // getChildrenCount returns 1 for every group, so this branch always shows the arrow:
	         // up when expanded and down when collapsed.
	         if (getChildrenCount(groupPosition) > 0) {
		        holder.iv_indicator.setVisibility(View.VISIBLE);
	        	holder.iv_indicator.setImageResource(isExpanded? R.drawable.ic_keyboard_arrow_up_black_36dp : R.drawable.ic_keyboard_arrow_down_black_36dp);
	         } else {
	        	 holder.iv_indicator.setVisibility(View.INVISIBLE);
	         }
        } catch (Exception e) {
				Log.e("ERPMobile", "Error en ContactosExpandableAdapter::getGroupView", e);
        } 	        	        
         return convertView;
	 }
	 

    /**
     * Binds the single detail row. provincia and pais are nested objects whose names are read
     * through getNombre. An exception anywhere here is logged, and the view keeps whatever text it
     * already had.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {

    	try
    	{
	        TContacto Contacto = listaContactos.get(groupPosition);
	        ViewChildHolder holder;
	       
	       if (convertView == null) {
	    	   convertView = mInflater.inflate(R.layout.item_clientes_contacto_detalle, null);

	           holder = new ViewChildHolder();
	           holder.tv_direccion = (TextView) convertView.findViewById(R.id.item_contacto_tv_direccion);
	           holder.tv_poblacion = (TextView) convertView.findViewById(R.id.item_contacto_tv_poblacion);
	           holder.tv_provincia = (TextView) convertView.findViewById(R.id.item_contacto_tv_provincia);
	           holder.tv_pais = (TextView) convertView.findViewById(R.id.item_contacto_tv_pais);
	           holder.tv_codpostal = (TextView) convertView.findViewById(R.id.item_contacto_tv_cp);
	           holder.tv_telefono1 = (TextView) convertView.findViewById(R.id.item_contacto_tv_tfn1);
	           holder.tv_telefono2 = (TextView) convertView.findViewById(R.id.item_contacto_tv_tfn2);
	           holder.tv_email = (TextView) convertView.findViewById(R.id.item_contacto_tv_email);	           

	           convertView.setTag(holder);
	        
	       } else {
	           holder = (ViewChildHolder) convertView.getTag();
	       }
	                    

	       holder.tv_direccion.setText(StrUtils.toString(Contacto.getDireccion(), ""));
	       holder.tv_poblacion.setText(StrUtils.toString(Contacto.getPoblacion(), ""));
	       holder.tv_provincia.setText(StrUtils.toString(Contacto.getProvincia().getNombre(), ""));
	       holder.tv_pais.setText(StrUtils.toString(Contacto.getPais().getNombre(), ""));
	       holder.tv_codpostal.setText(StrUtils.toString(Contacto.getCpostal(), ""));
	       holder.tv_telefono1.setText(StrUtils.toString(Contacto.getTlffijo(), ""));
	       holder.tv_telefono2.setText(StrUtils.toString(Contacto.getTlfmovil(), ""));
	       holder.tv_email.setText(StrUtils.toString(Contacto.getEmail(), ""));
    	} catch (Exception e) {
	    	Log.e("ERPMobile", "Error en getChildView", e);
	    }

	   return convertView;
    }

    @Override
    public int getGroupCount() {
       return listaContactos.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
       return 1; //Un solo elemento hijo con todos los datos de la clase TContacto
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listaContactos.get(groupPosition);
    }
                                        
    /**
     * Returns the same contact as getGroup, since the single child is that contact's details.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listaContactos.get(groupPosition);
    }

    /**
     * Every group and child id is 0, paired with hasStableIds returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;  
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Detail rows are selectable, so clicks on them reach the list's child click handling.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
       return true;
    }


 	/**
 	 * Returning false marks the long click as not consumed, so other handling of it goes on.
 	 */
 	@Override
	public boolean onLongClick(View v) {
		
		return false;
	 }

		/**
		 * Cached views of a group row, kept in the row's tag.
		 */
		class ViewParentHolder {
			ImageView iv_indicator;
			TextView tv_nif;
			TextView tv_guion;
			TextView tv_nombre;
		}
		/**
		 * Cached views of the detail row, kept in the row's tag.
		 */
		class ViewChildHolder {
		   	TextView tv_direccion;
			TextView tv_poblacion;
			TextView tv_provincia;
			TextView tv_pais;
			TextView tv_codpostal;
			TextView tv_telefono1;
			TextView tv_telefono2;
			TextView tv_email;
		   
		};

}

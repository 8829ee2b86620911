/*
 * Feeds a ListView with contract rows held as string maps, binding each row into the item_contrato
 * layout and grouping consecutive rows of the same client under one client header. getView reads
 * the row map and reuses the ViewHolder stored as the recycled view's tag. It then shows or hides
 * the header, separators and observations block, and any failure inside it is shown as a Toast
 * instead of propagating. getItem goes beyond the list data: it parses the contract id from the
 * map and loads the full TContrato from the database between an open and a close of the read
 * connection.
 */
package com.galriren.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TContrato;
import com.galriren.datasources.DSContrato;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ContratosLigeroAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	
	/**
	 * Each map must hold every key getView reads; ids arrive as numeric strings that are parsed as
	 * double and then truncated to int.
	 */
	private ArrayList<HashMap<String, String>> arraylistContratos;
	
	private int cliente_;
	private String tipo_, vendedor_;
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of failing.
		int numItems = 0;
		if (arraylistContratos != null){
			numItems = arraylistContratos.size();
		}
		return numItems;
	}

	public ContratosLigeroAdapter(Context contextAux, ArrayList<HashMap<String, String>> contratos, int clienteAux_, String tipoAux_, String vendedorAux_){		
		context = contextAux;
		mInflater = LayoutInflater.from(context);
		arraylistContratos = contratos;
		cliente_ = clienteAux_;
		tipo_ = tipoAux_;
		vendedor_ = vendedorAux_;
	}
	
	/**
	 * This constructor leaves the client, type and seller fields at their defaults, 0 and null.
	 */
	public ContratosLigeroAdapter(Context contextAux, ArrayList<HashMap<String, String>> contratos){		
		context = contextAux;
		mInflater = LayoutInflater.from(context);
		arraylistContratos = contratos;
		
	}

	@Override
	public TContrato getItem(int position) {
		TContrato Contrato = new TContrato();
		
		int contrato_;
		// The read connection is opened just before the lookup and closed right after it, so each
		// call makes its own database round trip.
		ERPMobile.openDBRead();
		DSContrato dsContratos = new DSContrato();
		contrato_         = (int) Double.parseDouble(arraylistContratos.get(position).get("contrato_").toString());
		Contrato = dsContratos.loadContrato(contrato_);
		ERPMobile.closeDB();

		return Contrato;
	}
	

	/**
	 * Returns only the id, without touching the database, for callers that don't need the whole
	 * contract.
	 */
	public int getItemContrato_(int position) {		
		return (int) Double.parseDouble(arraylistContratos.get(position).get("contrato_").toString());
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place in the list rather than
		// the contract.
		return position;
	}

	class ViewHolder {
		TextView tv_cliente_id, tv_cliente, tv_cliente_sec, tv_contrato;
		TextView tv_tipo, tv_fecha_alta, tv_vendedor, tv_observaciones;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// holder stays null if an exception is thrown before inflation, and in that case an
		// unbound row is inflated and returned.
		ViewHolder holder = null;
		try{
			int contrato_ = 0;
			String fecha_alta = "";
			String tipo_ = "";
			String tipo = "";
			String vendedor_ = "";
			String cliente = "";
			String cliente_sec = "";
			String observaciones = "";
			int cliente_ = -1;
			int cliente_ant = -1;

			// As in getItem, the id is parsed as double and truncated, so a value like "125.0" yields 125.
			contrato_  =  (int) Double.parseDouble(arraylistContratos.get(position).get("contrato_").toString());
			tipo_      =  arraylistContratos.get(position).get("tipo_").toString();
			tipo       =  arraylistContratos.get(position).get("tipo").toString();
			vendedor_  =  arraylistContratos.get(position).get("vendedor_").toString();

			// Client fields are read only when the row has a cliente entry; otherwise cliente_
			// stays -1 and both names stay empty.
			if (arraylistContratos.get(position).get("cliente") != null) {	
				cliente      =  arraylistContratos.get(position).get("cliente_principal").toString();
				cliente_sec  =  arraylistContratos.get(position).get("cliente_secundario").toString();
				cliente_     =  (int) Double.parseDouble(arraylistContratos.get(position).get("cliente_").toString());
			}
			// For position 0, get(-1) throws and the exception is swallowed, leaving cliente_ant
			// at -1, so the first row shows its header unless its own cliente_ is also -1.
			try {
				if (arraylistContratos.get(position - 1).get("cliente") != null) {
					cliente_ant     =  (int) Double.parseDouble(arraylistContratos.get(position - 1).get("cliente_").toString());
				}
			} catch (Exception e) {
			}
			
			// Estos campos no se muestran, pero deben existir en el item
			arraylistContratos.get(position).get("operador1_").toString();
			arraylistContratos.get(position).get("operador2_").toString();
			fecha_alta = arraylistContratos.get(position).get("fecha_alta").toString();
			arraylistContratos.get(position).get("fecha_baja").toString();
			arraylistContratos.get(position).get("formapago_").toString();
			observaciones = arraylistContratos.get(position).get("observaciones").toString();
			
			// A recycled view without a holder tag, such as one inflated by the catch block below,
			// is rebuilt rather than cast.
			if (convertView == null || convertView.getTag() == null) {
		        holder = new ViewHolder();
		        convertView = mInflater.inflate(R.layout.item_contrato,null);
				holder.tv_cliente_id        = (TextView) convertView.findViewById(R.id.item_contratos_tv_cliente_id);
				holder.tv_cliente           = (TextView) convertView.findViewById(R.id.item_contratos_tv_cliente);
				holder.tv_cliente_sec       = (TextView) convertView.findViewById(R.id.item_contratos_tv_cliente_sec);
				holder.tv_contrato          = (TextView) convertView.findViewById(R.id.item_contratos_tv_contrato);
				holder.tv_tipo              = (TextView) convertView.findViewById(R.id.item_contratos_tv_tipo);
		        holder.tv_fecha_alta        = (TextView) convertView.findViewById(R.id.item_contratos_tv_fecha_alta);
		        holder.tv_vendedor          = (TextView) convertView.findViewById(R.id.item_contratos_tv_vendedor);
		        holder.tv_observaciones     = (TextView) convertView.findViewById(R.id.item_contratos_tv_observaciones);
		        convertView.setTag(holder);
		    } else {
		        holder = (ViewHolder) convertView.getTag();
		    }
						
			LinearLayout llCliente = (LinearLayout)convertView.findViewById(R.id.item_contratos_layout_cliente);
			View llSeparador = convertView.findViewById(R.id.item_contratos_layout_cliente_separator_inicio);
			View llSeparador2 = convertView.findViewById(R.id.item_contratos_layout_cliente_separator);			//Si la vista en la que estamos no es la de lineas de contratos del cliente, mostramos el cliente.
			// The header appears only on the first row of each run of equal client ids: with
			// cliente_ values 7, 7, 9 it shows at positions 0 and 2 and hides at 1. Inside
			// lv_cliente_listacontratos it is always hidden, and the second separator is hidden in
			// both branches.
			if (parent.getId() != R.id.lv_cliente_listacontratos && cliente_!=cliente_ant) {
				llCliente.setVisibility(LinearLayout.VISIBLE);
				llSeparador.setVisibility(LinearLayout.VISIBLE);
				llSeparador2.setVisibility(LinearLayout.GONE);
			} else {	
				llCliente.setVisibility(LinearLayout.GONE);
				llSeparador.setVisibility(LinearLayout.GONE);
				llSeparador2.setVisibility(LinearLayout.GONE);
			}
						
			//Observaciones
			LinearLayout llObservaciones = (LinearLayout)convertView.findViewById(R.id.item_contratos_layout_observaciones);
			// An empty observaciones string collapses its block; a missing key never reaches this
			// point, because the toString call above would already have thrown.
			if (observaciones.equals("")) {
				llObservaciones.setVisibility(LinearLayout.GONE);
			} else {
				llObservaciones.setVisibility(LinearLayout.VISIBLE);
			}
			
			holder.tv_cliente_id.setText(String.valueOf(cliente_));
			holder.tv_cliente.setText(cliente);
			holder.tv_cliente_sec.setText(cliente_sec);
			holder.tv_contrato.setText(String.valueOf(contrato_));
			holder.tv_tipo.setText(tipo_+"-"+tipo);
	        holder.tv_fecha_alta.setText(fecha_alta);
			holder.tv_vendedor.setText(vendedor_);
			holder.tv_observaciones.setText(observaciones);
	        
		}catch (Exception e) {
			// The exception message is shown to the user. If no view existed yet, a fresh unbound
			// item_contrato row is inflated so that a non-null view is returned; a recycled view
			// is returned with whatever it showed before.
			Toast toast = Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT);
			toast.show();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_contrato, null);
			}
		}
		
		return convertView;
	}
	
	
}

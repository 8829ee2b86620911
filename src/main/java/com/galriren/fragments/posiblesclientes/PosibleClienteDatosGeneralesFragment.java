/*
 * Fills the general-data tab of a possible client from the PosibleCliente object held by the
 * hosting activity, and makes the phone numbers and e-mail tappable. onCreateView copies that
 * object into a static field and closes the activity if it is null. Otherwise
 * posibleclienteToInterface writes the address, phones, e-mail and notes into the layout. The
 * options menu offers editing, enabled only by bit 2 of the seller's client permissions. Opening
 * the editor replaces the current activity.
 */
package com.galriren.fragments.posiblesclientes;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TPosibleCliente;
import com.galriren.erp.PosibleCliente;
import com.galriren.erp.PosibleClienteEdit;
import com.galriren.erp.R;

import java.text.DecimalFormat;

public class PosibleClienteDatosGeneralesFragment extends Fragment {

	/**
	 * Static and shared by every instance; the click listeners read it at tap time, so they use
	 * whatever object it holds then, not necessarily the one shown when the view was built.
	 */
	public static TPosibleCliente PosibleCliente;
	private String direccionAMostrar;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.posible_cliente_datos_generales, container, false); 
		setHasOptionsMenu(true);
		
		try{
			PosibleCliente = ((PosibleCliente)getActivity()).PosibleCliente;
			if (PosibleCliente!=null){
				posibleclienteToInterface(view);
			}
			else{
				// With no client loaded the hosting activity is closed, but the inflated view is
				// still returned.
				getActivity().finish();
			}
		}catch(Exception ex){
			Log.e("ERPMobile",ex.getMessage());
		}

		return view;
	}
	
	private void posibleclienteToInterface(View view){
		final DecimalFormat doble2dec = ERPMobile.doble2dec;
		
		// Fields are filled in order, so if any getter throws, the fields after it keep their
		// layout defaults and only a toast reports the failure.
		try{
			((TextView) view.findViewById(R.id.posible_cliente_tv_direccion)).setText(PosibleCliente.getDireccion());
			((TextView) view.findViewById(R.id.posible_cliente_tv_poblacion)).setText(PosibleCliente.getPoblacion());
			((TextView) view.findViewById(R.id.posible_cliente_tv_cp)).setText(PosibleCliente.getCpostal());
			((TextView) view.findViewById(R.id.posible_cliente_tv_provincia)).setText(PosibleCliente.getProvincia().getNombre());
			
			TextView tfn1 = (TextView) view.findViewById(R.id.posible_cliente_tv_tfn1);
			tfn1.setText(PosibleCliente.getTlffijo());

			// A call handler is attached only when the displayed text does not equal the empty
			// string; the mobile number and e-mail below follow the same rule.
			if (!tfn1.getText().equals("")){
				tfn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"+PosibleCliente.getTlffijo()));
						// ACTION_CALL needs the CALL_PHONE runtime permission; if it is not
						// granted, the tap does nothing and no permission request is made.
						if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							return ;
						}
						getActivity().startActivity(intent);
					}
				});
				}
			
			TextView tfn2 = (TextView) view.findViewById(R.id.posible_cliente_tv_tfn2);
			tfn2.setText(PosibleCliente.getTlfmovil());

			if (!tfn2.getText().equals("")){
				tfn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"+PosibleCliente.getTlfmovil()));
						if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							return ;
						}
						getActivity().startActivity(intent);
					}
				});
				}
			
			TextView email = (TextView) view.findViewById(R.id.posible_cliente_tv_email);
			email.setText(PosibleCliente.getEmail());

			if (!email.getText().equals("")){
				email.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// ACTION_SEND with the address in EXTRA_EMAIL, shown through a chooser so
						// the user picks the mail app.
						Intent em = new Intent(android.content.Intent.ACTION_SEND);
						         /* Fill it with Data */
						    em.setType("plain/text");
						    em.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{PosibleCliente.getEmail()});

						         /* Send it off to the Activity-Chooser */
						    startActivity(Intent.createChooser(em, "Enviar correo electrónico"));
					}
				});
				}
			
			((TextView) view.findViewById(R.id.posible_cliente_tv_observaciones)).setText(PosibleCliente.getObservaciones());
			
		}catch(Exception ex){
			Toast.makeText(getActivity(), "No se puede mostrar el mapa de localización", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu,inflater); 
		inflater.inflate(R.menu.posible_cliente_datos_generales_menu, menu);
		
		MenuItem item_editar = menu.findItem(R.id.posible_cliente_menu_editar);
		
		// Bit 2 of the client permission mask allows editing. For example, a mask of 5 (binary
		// 101) gives 5 & 2 = 0, so the item shows the disabled icon and cannot be tapped, while 6
		// gives 2 and leaves it enabled.
		if ((ERPMobile.vendedor.getPclientes()& 2) != 2 ){
			item_editar.setIcon(R.drawable.ic_actionbar_edit_disabled);
			item_editar.setEnabled(false);
	    
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		int id = item.getItemId();

		if (id==R.id.posible_cliente_menu_editar){
			Intent editarPosibleCliente = new Intent(getActivity(), PosibleClienteEdit.class);
			editarPosibleCliente.putExtra("KEY_POSIBLE_CLIENTE", PosibleCliente.getPosibleCliente_());
			startActivity(editarPosibleCliente);
			// The current activity is finished after the editor starts, so going back from the
			// editor does not return to this screen.
			getActivity().finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

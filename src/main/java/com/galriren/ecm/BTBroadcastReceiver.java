/*
 * Reacts to Bluetooth system broadcasts by disconnecting the app's mobile printer, whose
 * connection objects are static fields of ERPMobile. Every broadcast first sets
 * ERPMobile.bIntentarConectarBTPrinter to true. Then, while the mobile-printer preference is on,
 * either an ACL disconnect from the stored printer device or the adapter being or turning off
 * calls desconectar(false) on a connected printer object. Exceptions are logged and swallowed.
 */
package com.galriren.ecm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;

public class BTBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context mContext, Intent mIntent) {
		final String action = mIntent.getAction();
		// Set before the action is checked, so every broadcast delivered here raises the flag,
		// even one that leads to no disconnect.
		ERPMobile.bIntentarConectarBTPrinter = true;
		try
		{
			if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
			{
				// The device's toString, which for BluetoothDevice is its hardware address, must
				// equal the stored printer preference. In this chain only the first connected
				// printer object is disconnected.
				if (ERPMobile.bdPrefs != null && ERPMobile.bdPrefs.getBoolean(mContext.getResources().getString(R.string.key_impresora_movil),false) && mIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE).toString().equals(ERPMobile.bdPrefs.getString(mContext.getResources().getString(R.string.key_impresora_bluetooth),"")))
				{
					if (ERPMobile.ImpresionBixolonBT!=null && ERPMobile.ImpresionBixolonBT.conectado)
						ERPMobile.ImpresionBixolonBT.desconectar(false);
					else if (ERPMobile.ImpresionBixolonBT_V2!=null && ERPMobile.ImpresionBixolonBT_V2.conectado)
						ERPMobile.ImpresionBixolonBT_V2.desconectar(false);
					else if (ERPMobile.ImpresionBTDefecto!= null && ERPMobile.ImpresionBTDefecto.conectado)
						ERPMobile.ImpresionBTDefecto.desconectar(false);
				}
			}else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) 
	        {
				// A missing EXTRA_STATE defaults to -1, which matches neither STATE_OFF nor
				// STATE_TURNING_OFF, so nothing happens.
				if (ERPMobile.bdPrefs != null && ERPMobile.bdPrefs.getBoolean(mContext.getResources().getString(R.string.key_impresora_movil),false) && (mIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)==BluetoothAdapter.STATE_OFF || mIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)==BluetoothAdapter.STATE_TURNING_OFF))
	        	{
	        		if (ERPMobile.ImpresionBixolonBT!=null && ERPMobile.ImpresionBixolonBT.conectado)
						ERPMobile.ImpresionBixolonBT.desconectar(false);
		       
					if (ERPMobile.ImpresionBixolonBT_V2!=null && ERPMobile.ImpresionBixolonBT_V2.conectado)
						ERPMobile.ImpresionBixolonBT_V2.desconectar(false);	
					else if (ERPMobile.ImpresionBTDefecto!= null && ERPMobile.ImpresionBTDefecto.conectado)
						ERPMobile.ImpresionBTDefecto.desconectar(false);
	        	}
	        }
		}catch(Exception Ex)
		{
			Log.e("ERPMobile", "Error en BTBroadcastReceiver::onReceive",Ex);
		}
	}

}

/*
 * Sets RESULT_OK as the result code of each ordered broadcast it receives and does nothing for
 * regular ones; errors are logged.
 */
package com.galriren.ecm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class EcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context mContext, Intent mIntent) {
		try
		{
			if(isOrderedBroadcast())
			{
				setResultCode(Activity.RESULT_OK);
			}
		}catch(Exception Ex)
		{
			Log.e("ERPMobile", "Error EcmBroadcastReceiver::onReceive",Ex);
		}
	}
}

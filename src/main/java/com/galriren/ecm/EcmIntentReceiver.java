/*
 * Handles a link whose path is ACTION/BD/ID: it parses the three segments, checks that the named
 * database is the one logged in, then opens the requested record or shows an error. With no
 * database open, it launches Login with request code 18 and the target database; RESULT_OK leads
 * to loginOk, and any other result finishes. For CRM links, an existing action opens Accion. A
 * missing action, an unknown action type or a different open database shows AvisoDialog, whose
 * answer reaches onFinishFragmentDialog. There, request 19 with RESULT_OK asks for login again,
 * and every other outcome finishes the activity.
 */
package com.galriren.ecm;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galriren.clases.ERPMobile;
import com.galriren.datasources.DSAccion;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.erp.Accion;
import com.galriren.erp.Login;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

import java.util.List;

public class EcmIntentReceiver extends AppCompatActivity implements ERPMobileDialogInterface{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation comes from the app-wide ERPMobile setting and is applied again in
		// onConfigurationChanged.
		setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
		setContentView(R.layout.intent_receiver);
						
		//@erpmobile: ACTION/BD/ID
		//ACTION=CRM
		//BD=N1_2012
		//ID=1
		try
		{
			// A missing segment or a bad ID closes the activity before comprobarLogin is reached.
			List<String> mList= getIntent().getData().getPathSegments();
			getData_AC = mList.get(0).toUpperCase();
			getData_BD = mList.get(1).toUpperCase();
			// Parsed as a double and truncated, so "1.0" or "1.9" both give 1; a non-numeric
			// segment throws and the activity finishes.
			getData_ID = (int)Double.parseDouble(mList.get(2));
			// Turns any literal %20 sequence into a space before the name is compared with
			// ERPMobile.bd.
			getData_BD=getData_BD.replace("%20", " ");		
		}catch(Exception Ex){finish(); return;}
		
		comprobarLogin();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
	}
	
	/**
	 * Filled in onCreate before comprobarLogin runs; pedirLogin and loginOk depend on them.
	 */
	private int getData_ID;
	private String getData_AC,getData_BD;
	
	private void comprobarLogin()
	{
		try
		{
			// A null ERPMobile.bd is treated as no database being open.
			if(ERPMobile.bd == null)
				pedirLogin();
			else
				loginOk();

		}catch(Exception Ex){finish();}
	}
	
	private void pedirLogin()
	{
		//Se intenta abrir el link externo para una base de datos que no está abierta en el momento. Mostramos la pantalla de login
		Bundle bSavedInstanceState = new Bundle();
		Intent mIntent = new Intent(EcmIntentReceiver.this, Login.class);
		// Code 18 is also used when starting Accion, so onActivityResult handles both returns the
		// same way.
		bSavedInstanceState.putInt("KEY_REQUEST_CODE", 18);
		bSavedInstanceState.putString("KEY_BD", getData_BD);
		mIntent.putExtras(bSavedInstanceState);
		startActivityForResult(mIntent,18);
		
	}
	
	private void loginOk()
	{
		// Both names are upper-cased, so the comparison ignores case.
		if (ERPMobile.bd.toUpperCase().equals(getData_BD.toUpperCase()))
		{
			if (getData_AC.equals("CRM"))
			{
				ERPMobile.openDBRead();
				DSAccion dsAccion = new DSAccion();
				if (dsAccion.existeAccion(getData_ID))
				{
					Bundle bSavedInstanceState = new Bundle();
					Intent mIntent = new Intent(EcmIntentReceiver.this, Accion.class);
					bSavedInstanceState.putBoolean("KEY_ACTIVITY_RETURN", true);  
			 		bSavedInstanceState.putInt("KEY_ACCION", getData_ID);
					mIntent.putExtras(bSavedInstanceState);
					startActivityForResult(mIntent,18);
				}
				else
				{			
					// Request 19 makes an OK answer in onFinishFragmentDialog restart the login.
					int Request = 19;
					String sTitulo = getResources().getString(R.string.error);
					String sTexto = "La acción que intenta abrir no existe en esta base de datos.";
					
					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					dialogFragment.show(ft, "Aviso dialogo", true);
				}
			}
			else
			{
				// Request 17 has no special case in onFinishFragmentDialog, so any answer to this
				// dialog finishes the activity.
				int Request = 17;
				String sTitulo = getResources().getString(R.string.error);
				String sTexto = getResources().getString(R.string.link_externo_no_existe);
				
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
				androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				dialogFragment.show(ft, "Aviso dialogo", true);
			}
		}
		else
		{
			// Closes the currently open database because it is not the one the link names, before
			// offering a fresh login through request 19.
			ERPMobile.disconnectDB();
			
			int Request = 19;
			String sTitulo = getResources().getString(R.string.error);
			String sTexto = getResources().getString(R.string.bd_link_externo_no_existe,getData_BD.toUpperCase());
			
			AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
			androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			dialogFragment.show(ft, "Aviso dialogo", true);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent)
	{		
		// Only request 18 with RESULT_OK continues; any other code or result closes the activity.
		if (requestCode==18)
		{
			if (resultCode==RESULT_OK)
				loginOk();
			else
				finish();			
		}
		else
			finish();			
	}
	
	@Override
	public void onFinishFragmentDialog(int RequestCode,int result, Intent mIntent) {		
		if (RequestCode==19)
		{
			if (result==RESULT_OK)
				pedirLogin();
			else
				finish();			
		}
		else
			finish();
	
	}
	
}

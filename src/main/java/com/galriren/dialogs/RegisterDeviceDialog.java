/*
 * Collects four text values for device registration and returns them to the host activity. The
 * dialog cannot be dismissed by back or outside taps; OK packs the four field texts as string
 * extras into an Intent and calls onFinishFragmentDialog with RESULT_OK, while cancel just
 * dismisses with no callback. The host activity must implement ERPMobileDialogInterface, since OK
 * casts it directly.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

public class RegisterDeviceDialog extends DialogFragment {
	
	private Dialog mDialog;
    private EditText et_cliente;
    private EditText et_contrato;
    private EditText et_bundle;
    private EditText et_detalle;
    private Button bt_cancel;
    private Button bt_ok;
    
    /* Paso de parametros */
    private int iRequestCode;
    private String sAppName;
    private String sAppVersion;
    
	public static RegisterDeviceDialog newInstance(int RequestCode, String AppName, String AppVersion) {
		RegisterDeviceDialog frag = new RegisterDeviceDialog();
		Bundle args = new Bundle();
		args.putInt("KEY_REQUEST_CODE", RequestCode);
		args.putString("KEY_APP_NAME", AppName);
		args.putString("KEY_APP_VERSION", AppVersion);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Recuperamos los parametros de entrada
		iRequestCode = getArguments().getInt("KEY_REQUEST_CODE");
		sAppName = getArguments().getString("KEY_APP_NAME");
		sAppVersion = getArguments().getString("KEY_APP_VERSION");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Back and outside taps cannot close it; only the two layout buttons do.
		setCancelable(false);
		
		// Llamada al constructor del AlertDialog
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.popup_registerdevice, null);
		
		et_cliente = (EditText) view.findViewById(R.id.popup_registro_et_cliente);
		et_contrato = (EditText) view.findViewById(R.id.popup_registro_et_contrato);
		et_bundle = (EditText) view.findViewById(R.id.popup_registro_et_bundle);
		et_detalle = (EditText) view.findViewById(R.id.popup_registro_et_detalle);
		
		et_cliente.requestFocus();
		// Raises the soft keyboard on the first field so input can start at once.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_cliente, 0);
		
		et_cliente.setGravity(Gravity.RIGHT);
		// The first field accepts digits and a decimal point, right aligned, with its content
		// selected on focus so typing replaces it.
		et_cliente.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		et_cliente.setSelectAllOnFocus(true);
		et_cliente.requestFocus();
		et_cliente.setSelected(true);
		
		bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
    		public void onClick(View arg0) {
	            // Cancel sends no result, so the caller is not told the dialog was closed.
	            mDialog.dismiss();
    		}
		});
		
		bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
    		public void onClick(View arg0) {
				Intent intData=new Intent();
        		// All four values go out as strings, including the numeric one; empty fields
        		// arrive as empty strings.
        		intData.putExtra("KEY_CLIENTE", et_cliente.getText().toString());
        		intData.putExtra("KEY_CONTRATO", et_contrato.getText().toString());
        		intData.putExtra("KEY_BUNDLE", et_bundle.getText().toString());
        		intData.putExtra("KEY_DETALLE", et_detalle.getText().toString());
        		
        		// Only the activity receives the result; no target fragment is consulted, unlike
        		// the other dialogs.
        		ERPMobileDialogInterface dialogInterface = (ERPMobileDialogInterface) getActivity();
        		dialogInterface.onFinishFragmentDialog(iRequestCode, Activity.RESULT_OK,intData);
	            mDialog.dismiss();
    		}   
		});
		
		// Ponemos los botones de confirmar y cancelar del dialogo invisibles
		mBuilder.setPositiveButton(null, null);
		mBuilder.setNegativeButton(null, null);
		mBuilder.setView(view);
		
		// Si no ponemos el createDialog no se pinta el dialogo
		mDialog = mBuilder.create();
		return mDialog;
	}

}

/*
 * Asks for a password and a database name, with a title and message from the arguments, in a
 * dialog that cannot be cancelled by tapping outside. OK sends both values to the host activity
 * through ERPMobileDialogInterface with RESULT_OK and the original request code. Cancel just
 * dismisses the dialog without calling the host. The show overrides add the fragment in a
 * transaction, and the FragmentManager variant commits allowing state loss.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

public class ImportarBDDialog extends DialogFragment {

	private Dialog mDialog = null;
	private Button bt_cancel;
	private Button bt_ok;
	private TextView tv_titulo;
	private TextView tv_texto;
	private EditText et_pass;
	private EditText et_nombre;
	
	private boolean bIsPass = false;
	
	private String sTitulo;
	private String sTexto;
	private String sPass;
	private String sNombre;
	
	private int iRequestCode;
	
	/**
	 * The database name travels under KEY_BD, the same key OK uses to return the possibly edited
	 * name.
	 */
	public static ImportarBDDialog newInstance(int RequestCode, String sTituloAux, String sTextoAux, String sNombreAux) {
		ImportarBDDialog fragment = new ImportarBDDialog();
		Bundle args = new Bundle();
		args.putInt("KEY_REQUEST_CODE", RequestCode);
		args.putString("KEY_BD", sNombreAux);
	    args.putString("KEY_TITULO", sTituloAux);
	    args.putString("KEY_TEXTO", sTextoAux);
	    if(fragment.getArguments()!=null) fragment.getArguments().clear();
	    fragment.setArguments(args);
	    return fragment;
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
	        
	    iRequestCode = this.getArguments().getInt("KEY_REQUEST_CODE");
	    sNombre = this.getArguments().getString("KEY_BD");
	    sTitulo = this.getArguments().getString("KEY_TITULO");
	    sTexto = this.getArguments().getString("KEY_TEXTO");
	}
	
	public void isPassword(boolean bIsPassAux){
		bIsPass = bIsPassAux;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// ADJUST_PAN shifts the window so the focused field stays visible above the keyboard.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		setCancelable(false);
		final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
	
	    LayoutInflater layoutInflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
	    
	    View view = layoutInflater.inflate(R.layout.popup_restore_bd, null);

	    tv_titulo = (TextView) view.findViewById(R.id.popup_tv_titulo);
	    tv_titulo.setText(sTitulo);
	    
	    tv_texto = (TextView) view.findViewById(R.id.popup_tv_texto);
	    tv_texto.setText(sTexto);
	    
    	et_pass = (EditText) view.findViewById(R.id.popup_et_dato);
    	// The text class combined with the password variation masks the typed characters; one line
    	// keeps it a single-entry field.
    	et_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    	et_pass.setMaxLines(1);
    	// The password field takes focus so the keyboard requested below opens on it.
    	et_pass.requestFocus();
    	et_pass.requestFocusFromTouch();
    			
    	et_nombre = (EditText) view.findViewById(R.id.popup_et_bd);
    	et_nombre.setText(sNombre);
    	
	    //Mostrando el teclado al abrir el dialogo ...        
	    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(et_pass, 0);
	    ERPMobile.showKeyboard(getActivity());
	    
	    bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
	    // No callback is made here, so the host learns of a cancel only because it never gets a
	    // result.
	    bt_cancel.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    	mDialog.dismiss();
	    }
	    });

	    bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
	    bt_ok.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v){
	    		Intent data = new Intent();
	    		// Both fields are sent as typed, including empty strings; the dialog does no
	    		// checks of its own.
	    		data.putExtra("KEY_CONTRASENA", et_pass.getText().toString());
	    		data.putExtra("KEY_BD", et_nombre.getText().toString());
	    		
	    		// The host activity must implement ERPMobileDialogInterface, or this cast throws
	    		// ClassCastException.
	    		ERPMobileDialogInterface dialogInterface = ((ERPMobileDialogInterface) getActivity());
	    		dialogInterface.onFinishFragmentDialog(iRequestCode, Activity.RESULT_OK, data);
	    		
    			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    		mDialog.dismiss();
		    }
	    });
		
	    // Null buttons leave the builder without buttons of its own; the layout's buttons handle
	    // both actions.
	    mBuilder.setPositiveButton(null, null);
	    mBuilder.setNegativeButton(null, null);
        mBuilder.setView(view);
    	mDialog = mBuilder.create();

	    return mDialog;
    }	
    
    @Override
	public void onStop() {
		ERPMobile.hideKeyboard(getActivity());	
		super.onStop();
	}
	
	// =====================================================================
	// dialog show. Added for avoiding exception error
	@Override
	public int show(FragmentTransaction transaction, String tag) {
	    return show(transaction, tag, false);
	}
	
	@Override
	public void show(FragmentManager fm, String tag){
		// Allowing state loss lets the dialog be shown even after the activity has saved its
		// state, where a plain commit would throw.
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();    
	}

	/**
	 * The int overload commits normally unless allowStateLoss is true, and returns the commit's
	 * back stack id.
	 */
	public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
		transaction.add(this, tag);
		int mBackStackId;
		
		if (allowStateLoss) {
			mBackStackId = transaction.commitAllowingStateLoss();
	    } else {
	    	mBackStackId = transaction.commit();
	    }
		return mBackStackId;
	}
	// =====================================================================
}

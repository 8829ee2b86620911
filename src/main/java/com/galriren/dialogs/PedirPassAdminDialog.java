/*
 * A non-cancelable password prompt that checks the typed password against the local database
 * through DSVendedor, as an admin password or, when bPassAdmin is false, as a seller password.
 * newInstance stores the request code in the arguments, and onCreate reads it back along with the
 * host activity and target fragment. onCreateDialog builds the view and wires both buttons. Each
 * button sends its result with onFinishFragmentDialog to the target fragment if one is set,
 * otherwise to the activity, and then dismisses the dialog.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.clases.ERPMobile;
import com.galriren.datasources.DSVendedor;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

public class PedirPassAdminDialog extends DialogFragment {
	private Dialog mDialog;
	private Button bt_cancel,bt_ok;
	private Activity activity;
	private Fragment fragment;
    private String posTxt,negTxt;
	private int iRequestCode;
	/**
	 * Must be set before the dialog is created, because onCreateDialog reads it for the prompt
	 * text and the OK handler reads it to pick the login check.
	 */
	public boolean bPassAdmin = true;
	private String sTexto="";
	private String sTitulo="";
    /**
     * Button labels are read through the static ERPMobile.context, so that context must already be
     * set when this is called.
     */
    public static PedirPassAdminDialog newInstance(int RequestCode){
    	PedirPassAdminDialog confirmDialog = new PedirPassAdminDialog();
    	confirmDialog.setPosTxt(ERPMobile.context.getResources().getString(R.string.aceptar));
    	confirmDialog.setNegTxt(ERPMobile.context.getResources().getString(R.string.cancelar));
    	Bundle b = new Bundle();
    	b.putInt("KEY_REQUEST_CODE" ,RequestCode);
    	confirmDialog.setArguments(b);
        return confirmDialog;
    }
    
    public void setTexto(String sTexto){
    	this.sTexto = sTexto;
    }
    
    public void setTitulo(String sTitulo){
    	this.sTitulo = sTitulo;
    }
    
    public void setPosTxt(String posTxt){
    	this.posTxt = posTxt;
    }
    public void setNegTxt(String negTxt){
    	this.negTxt = negTxt;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Only a dialog built by newInstance has these arguments.
		iRequestCode = getArguments().getInt("KEY_REQUEST_CODE");
		activity = getActivity();
		// When a target fragment is set, it receives the result instead of the activity.
		fragment = getTargetFragment();
	}
    
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Back or an outside touch cannot close it, so the only ways out are the two layout
		// buttons, and each of them reports a result.
		setCancelable(false);
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		LayoutInflater li = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.popup_edittext, null);
		
		TextView tv_header = (TextView) view.findViewById(R.id.popup_tv_titulo);
		TextView tv_texto = (TextView) view.findViewById(R.id.popup_tv_texto);
		final EditText et_adminpass = (EditText) view.findViewById(R.id.popup_et_dato);
		
		tv_header.setText(R.string.pass_header);
		tv_texto.setText(R.string.pass_mobile_titulo);
		// A custom title or text replaces the default. Without custom text, seller mode shows the
		// seller prompt instead of the default one.
		if (!sTitulo.isEmpty()){
			tv_header.setText(sTitulo);
		}
		if (!sTexto.isEmpty()){
			tv_texto.setText(sTexto);
		} else {
			if (!bPassAdmin)
				tv_texto.setText(R.string.pass_vendedor_titulo);
		}
		
		// The password variation only masks input when it is combined with the text class.
		et_adminpass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |InputType.TYPE_CLASS_TEXT);
		et_adminpass.setMaxLines(1);
		et_adminpass.requestFocus();
		et_adminpass.requestFocusFromTouch();
		bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
		bt_cancel.setText(negTxt);
		bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
		bt_ok.setText(posTxt);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check the password against the local database; RESULT_FIRST_USER means a wrong password
				ERPMobile.openDBRead();
				// The database is opened just for the check and closed before the callback runs.
				DSVendedor dsVendedor = new DSVendedor();
				boolean LoginOk;
				if (bPassAdmin)
					LoginOk = dsVendedor.loginAdminSQLite(et_adminpass.getText().toString());
				else
					LoginOk = dsVendedor.loginVendedorSQLite(et_adminpass.getText().toString());
				ERPMobile.closeDB();
				if (LoginOk) {
					// The activity or fragment must implement ERPMobileDialogInterface, otherwise
					// this cast throws.
					ERPMobileDialogInterface dialogInterface = (ERPMobileDialogInterface) activity;
					if (fragment != null)
						dialogInterface = (ERPMobileDialogInterface) fragment;
					dialogInterface.onFinishFragmentDialog(iRequestCode,Activity.RESULT_OK, null);
					mDialog.dismiss();
				} else {
					ERPMobileDialogInterface dialogInterface = (ERPMobileDialogInterface) activity;
					if (fragment != null)
						dialogInterface = (ERPMobileDialogInterface) fragment;
					dialogInterface.onFinishFragmentDialog(iRequestCode,Activity.RESULT_FIRST_USER, null);
					mDialog.dismiss();
				}
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ERPMobileDialogInterface dialogInterface = (ERPMobileDialogInterface) activity;
				if (fragment != null)
					dialogInterface = (ERPMobileDialogInterface) fragment;
				dialogInterface.onFinishFragmentDialog(iRequestCode,
						Activity.RESULT_CANCELED, null);
				mDialog.dismiss();
			}
		});
		// The builder's own buttons stay empty, so only the layout buttons and their handlers are
		// shown.
		confirmDialog.setPositiveButton(null,null);
		confirmDialog.setNegativeButton(null,null);
		confirmDialog.setView(view);
		// The dialog is kept in a field so that the click handlers can dismiss it.
		mDialog = confirmDialog.create();
		return mDialog;
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return show(transaction, tag, false);
	}

	@Override
	public void show(FragmentManager fm, String tag) {
		// The commit allows state loss, so showing the dialog after the host saved its state does
		// not throw.
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(this, tag);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Returns the back stack id from the commit. Because nothing here adds the transaction to the
	 * back stack, that value is negative.
	 */
	public int show(FragmentTransaction transaction, String tag,
			boolean allowStateLoss) {
		transaction.add(this, tag);
		int mBackStackId = 0;
		if (allowStateLoss) {
			mBackStackId = transaction.commitAllowingStateLoss();
		} else {
			mBackStackId = transaction.commit();
		}
		return mBackStackId;
	}
}

/*
 * Shows a modal dialog with a title, a label and a spinner, and returns the chosen position
 * through ERPMobileDialogInterface. newInstance stores the request code, title and text in the
 * arguments, and onCreate reads them back. The caller must call setAdapter, and setSelectedItem if
 * needed, before the dialog is built, because onCreateDialog binds the spinner from those fields.
 * Accept sends the selected position under KEY_SPINNER with RESULT_OK to the target fragment if
 * one was set, otherwise to the hosting activity. Cancel only dismisses.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.SpinnerUtils;

public class SpinnerDialog extends DialogFragment{
	private Fragment mFragment;
	private Dialog mDialog;
	private Activity mActivity;
	/**
	 * Sent back unchanged with the result, so the receiver can tell which dialog answered.
	 */
	private int iRequestCode;
	private TextView tv_titulo;
	private Button bt_aceptar,bt_cancelar;
	private String sTitulo,sTexto;
	private TextView tv_texto;
	private Spinner sp_spinner;
    private ArrayAdapter<SpinnerUtils> spinner_adapter;
	/**
	 * Stays 0 unless setSelectedItem is called, so the first item is preselected by default.
	 */
	private int iSpinnerSelect;
	
	public static SpinnerDialog newInstance(int RequestCode,String Titulo,String sTexto) {
		SpinnerDialog f = new SpinnerDialog();

	    Bundle args = new Bundle();
	    args.putInt("KEY_REQUEST_CODE", RequestCode);
	    args.putString("KEY_TITULO", Titulo);
	    args.putString("KEY_TEXTO", sTexto);
	    f.setArguments(args);

	    return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActivity = getActivity();
		// Null when no target fragment was set, which makes the accept handler report to the
		// activity instead.
		mFragment = getTargetFragment();
	    iRequestCode = getArguments().getInt("KEY_REQUEST_CODE");
	    sTitulo = getArguments().getString("KEY_TITULO");
		sTexto = getArguments().getString("KEY_TEXTO");
	}
	
	/**
	 * Kept only in a field, not in the arguments, and read by onCreateDialog, so it must be set
	 * before the dialog is shown.
	 */
	public void setAdapter(ArrayAdapter<SpinnerUtils> aAdapter)
	{
		spinner_adapter = aAdapter;
	}
	
	/**
	 * Position within the adapter's items, applied to the spinner right after the adapter in
	 * onCreateDialog.
	 */
	public void setSelectedItem(int iPos)
	{
		iSpinnerSelect = iPos;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// With cancelable off, back presses and outside touches do not close the dialog, so only
		// the two layout buttons end it.
		setCancelable(false);
        
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity,AlertDialog.THEME_HOLO_LIGHT);
        LayoutInflater inflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		// Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = View.inflate(new ContextThemeWrapper(mActivity, R.style.ERP), R.layout.popup_spinner, null);

        sp_spinner = (Spinner) view.findViewById(R.id.popup_spinner);
        
        tv_titulo = (TextView) view.findViewById(R.id.popup_tv_titulo);
        tv_titulo.setText(sTitulo);
        
        tv_texto = (TextView) view.findViewById(R.id.popup_tv_spinner_titulo);
        tv_texto.setText(sTexto);
        
        sp_spinner.setAdapter(spinner_adapter);
		// Runs after setAdapter because the position indexes the adapter's items.
		sp_spinner.setSelection(iSpinnerSelect);
	
        
        bt_cancelar = (Button) view.findViewById(R.id.pref_bt_cancel);
        bt_cancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel reports nothing, so the receiver gets no callback at all.
				mDialog.dismiss();	
			}
		});             
            
        bt_aceptar = (Button) view.findViewById(R.id.pref_bt_ok);
        bt_aceptar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        Intent  mIntent = new Intent();
		        mIntent.putExtra("KEY_SPINNER",sp_spinner.getSelectedItemPosition());

		        // The activity must implement ERPMobileDialogInterface, and so must the target
		        // fragment when one is set, or the cast throws ClassCastException.
		        ERPMobileDialogInterface mInterface = (ERPMobileDialogInterface) mActivity;
        		if (mFragment!=null)
        			mInterface = (ERPMobileDialogInterface) mFragment;							        		
				mInterface.onFinishFragmentDialog(iRequestCode, Activity.RESULT_OK, mIntent);						
				mDialog.dismiss();	
			}
		});           

        
        // Null text leaves out the builder's own buttons, so the layout's accept and cancel
        // buttons are the only controls.
        mBuilder.setPositiveButton(null, null);
        mBuilder.setNegativeButton(null, null);
        mBuilder.setView(view);
		// Kept in a field so both click handlers can dismiss the dialog they belong to.
		mDialog = mBuilder.create();
        
	    return mDialog;
	}
	
	
	
}

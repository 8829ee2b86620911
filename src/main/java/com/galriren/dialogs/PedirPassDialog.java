/*
 * Asks the user for a password and checks it against the local database, as either the
 * administrator or the seller password depending on bPassAdmin. newInstance stores the request
 * code in the arguments and sets the default button labels, onCreate reads the code back and
 * captures the host activity and target fragment, and onCreateDialog builds the view and wires
 * both buttons. Each button reports to the caller through ERPMobileDialogInterface with the
 * request code: RESULT_OK for a correct password, RESULT_FIRST_USER for a wrong one, and
 * RESULT_CANCELED for cancel. The show overloads add the fragment through a transaction.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

/* Dialogo con un EditText para pedir una password (de administrador o de vendedor).
 */
public class PedirPassDialog  extends DialogFragment{
	
	// Dialogo, llamantes y botones
	private Dialog mDialog;
	/**
	 * Host activity and target fragment that receive the result; when the fragment is set it takes
	 * precedence over the activity.
	 */
	private Activity activity;
	private Fragment fragment;
    private Button bt_cancel;
    private Button bt_ok;

	// Paso de parametros
	private int iRequestCode;
	/**
	 * Button labels, title and text are held only in fields set by the setters, not in the
	 * arguments bundle.
	 */
	private String posTxt;
	private String negTxt;
	/**
	 * Selects loginAdminSQLite (true, the default) or loginVendedorSQLite for the check, and the
	 * vendor default text when false.
	 */
	public boolean bPassAdmin=true;
	/**
	 * Empty means keep the default resource strings set in onCreateDialog.
	 */
	private String sTexto = "";
	private String sTitulo = "";

	public static PedirPassDialog newInstance(int RequestCode) {
		PedirPassDialog frag = new PedirPassDialog();

		frag.setPosTxt(ERPMobile.context.getResources().getString(R.string.aceptar));
		frag.setNegTxt(ERPMobile.context.getResources().getString(R.string.cancelar));

		Bundle args = new Bundle();
		args.putInt("KEY_REQUEST_CODE", RequestCode);
		frag.setArguments(args);
		return frag;
	}
	
	public void setTexto(String texto) {
		this.sTexto = texto;
	}

	public void setTitulo(String Titulo) {
		this.sTitulo = Titulo;
	}

	public void setPosTxt(String posTxt) {
		this.posTxt = posTxt;
	}

	public void setNegTxt(String negTxt) {
		this.negTxt = negTxt;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Recuperamos los parametros de entrada
		iRequestCode = getArguments().getInt("KEY_REQUEST_CODE");

		// Recupero los datos de la activity padre
		activity = getActivity();
		// Recupero el Fragment padre
		fragment = getTargetFragment();

	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Back and outside taps do not close the dialog, so it ends through one of the two
		// buttons, each of which notifies the caller.
		setCancelable(false);

        // Llamada al constructor del AlertDialog
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.popup_edittext, null);
		TextView tv_header = (TextView) view.findViewById(R.id.popup_tv_titulo);
		TextView tv_texto = (TextView) view.findViewById(R.id.popup_tv_texto);
		final EditText et_adminpass = (EditText) view.findViewById(R.id.popup_et_dato);

		tv_header.setText(R.string.pass_header);
		tv_texto.setText(R.string.pass_mobile_titulo);
		// Precedence: a custom title or text wins; otherwise the text is pass_mobile_titulo for
		// admin and pass_vendedor_titulo for vendor.
		if (!sTitulo.isEmpty()) {
			tv_header.setText(sTitulo);
		}
		if (!sTexto.isEmpty()) {
			tv_texto.setText(sTexto);
		}else{
			if (!this.bPassAdmin) tv_texto.setText(R.string.pass_vendedor_titulo);
		}

		// The password variation masks the typed characters.
		et_adminpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_adminpass.setMaxLines(1);
		et_adminpass.requestFocus();
		et_adminpass.requestFocusFromTouch();
		
		bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
		bt_cancel.setText(negTxt);
		bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
		bt_ok.setText(posTxt);
		
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
    		public void onClick(View arg0) {

				boolean LoginOk;

				// The database is opened for reading around the single login query and closed
				// right after it, before the caller is notified.
				ERPMobile.openDBRead();
				DSVendedor dsVendedor = new DSVendedor();
				if (bPassAdmin){
					LoginOk = dsVendedor.loginAdminSQLite(et_adminpass.getText().toString());
				}else{
					LoginOk = dsVendedor.loginVendedorSQLite(et_adminpass.getText().toString());
				}
				ERPMobile.closeDB();

				// Both outcomes dismiss the dialog; the distinct RESULT_FIRST_USER code lets the
				// caller tell a wrong password from a cancel.
				if(LoginOk){
					// Llamada al interface para realizar la comunicacion de datos entre la Activity/Fragment que llama y el DialogFragment
					ERPMobileDialogInterface dialogInterface = (ERPMobileDialogInterface) activity;
					if (fragment!=null){
						dialogInterface = (ERPMobileDialogInterface) fragment;
					}
    	    		dialogInterface.onFinishFragmentDialog(iRequestCode, Activity.RESULT_OK,null);
    	            mDialog.dismiss();
				}else{
					// Llamada al interface para realizar la comunicacion de datos entre la Activity/Fragment que llama y el DialogFragment
					ERPMobileDialogInterface dialogInterface = (ERPMobileDialogInterface) activity;
					if (fragment!=null){
						dialogInterface = (ERPMobileDialogInterface) fragment;
					}
					dialogInterface.onFinishFragmentDialog(iRequestCode, Activity.RESULT_FIRST_USER,null);
					mDialog.dismiss();
				}
    		}
		});
		
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
    		public void onClick(View arg0) {
				// Llamada al interface para realizar la comunicacion de datos entre la Activity/Fragment que llama y el DialogFragment
				ERPMobileDialogInterface dialogInterface = (ERPMobileDialogInterface) activity;
				if (fragment!=null){
					dialogInterface = (ERPMobileDialogInterface) fragment;
				}
	    		dialogInterface.onFinishFragmentDialog(iRequestCode, Activity.RESULT_CANCELED,null);
	            mDialog.dismiss();
    		}
		});
		
		
		// Ponemos los botones de confirmar y cancelar del dialogo invisibles
		confirmDialog.setPositiveButton(null, null);
		confirmDialog.setNegativeButton(null, null);
		confirmDialog.setView(view);
		
		// Si no ponemos el createDialog no se pinta el dialogo
		mDialog = confirmDialog.create();
		return mDialog;
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// Delegates with allowStateLoss false, so a normal commit is used.
		return show(transaction, tag, false);
	}

	@Override
	public void show(FragmentManager fm, String tag){
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(this, tag);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * No addToBackStack is called here, so the returned commit value is negative rather than a
	 * back stack entry id.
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
}

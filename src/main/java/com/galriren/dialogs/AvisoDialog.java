/*
 * Shows a non-cancelable message dialog with a title, a body text and an OK button, plus an
 * optional Cancel button. Its result goes to the target fragment if one is set, otherwise to the
 * host activity, through ERPMobileDialogInterface.onFinishFragmentDialog with the request code.
 * The newInstance factories put the request code and texts into the arguments. The setters, which
 * must be called before the dialog is shown, configure the buttons and texts. Button texts,
 * visibility flags and the spannable text survive recreation through onSaveInstanceState; the
 * click callback does not.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

public class AvisoDialog extends DialogFragment {

	private String sTitulo;
	private String sTexto;
	private String sDato;
	private int RequestCode;
	private Activity mActivity;
	private Fragment mFragment;
	/**
	 * Defaults: only the OK button is visible.
	 */
	private boolean negBt = false;
	private boolean posBt = true;
	private String posTxt;
	private String negTxt;
	private Dialog mDialog;
	private CharSequence csTexto;
	private SpannableStringBuilder spanTexto;
	private TextView tv_titulo;
	private TextView tv_texto;
	private Button bt_cancel;
	private Button bt_ok;
	private View.OnClickListener callbackClickListener;

	public void setPosTxt(String posTxt) {
		this.posTxt = posTxt;
	}
	public void setNegTxt(String negTxt) {
		this.negTxt = negTxt;
	}
	public void setNegBt(boolean negBt) {
		this.negBt = negBt;
	}
	public void setPosBt(boolean posBt) {
		this.posBt = posBt;
	}
	/**
	 * Body text used only when neither the String nor the CharSequence argument holds text; it is
	 * shown in a monospace typeface.
	 */
	public void setSpanableTexto(SpannableStringBuilder spanTexto){
		this.spanTexto = spanTexto;
	}
	/**
	 * Overwritten by getActivity() in onCreate, so the value set here does not reach the click
	 * handlers.
	 */
	public void setActivity(Activity activityAux){
		mActivity = activityAux;
	}
	/**
	 * When set, it replaces the default OK handling, so no result is delivered and the dialog is
	 * not dismissed unless the listener does it.
	 */
	public void setCallbackClickListener(View.OnClickListener callbackClickListener) {
		this.callbackClickListener = callbackClickListener;
	}

	public static AvisoDialog newInstance(int RequestCode, String titulo, String texto) {
		AvisoDialog frag = new AvisoDialog();

		frag.setNegBt(false);
		frag.setPosTxt(ERPMobile.context.getResources().getString(R.string.aceptar));
		frag.setNegTxt(ERPMobile.context.getResources().getString(R.string.cancelar));
		Bundle args = new Bundle();
		args.putInt("KEY_REQUEST_CODE", RequestCode);
		args.putString("KEY_TITULO", titulo);
		args.putString("KEY_TEXTO", texto);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * The extra string is handed back under "KEY_DATO" in the Intent sent when OK is pressed.
	 */
	public static AvisoDialog newInstance(int RequestCode, String titulo, String texto, String sDatoAux) {
		AvisoDialog frag = new AvisoDialog();

		frag.setNegBt(false);
		frag.setPosTxt(ERPMobile.context.getResources().getString(R.string.aceptar));
		frag.setNegTxt(ERPMobile.context.getResources().getString(R.string.cancelar));
		Bundle args = new Bundle();
		args.putInt("KEY_REQUEST_CODE", RequestCode);
		args.putString("KEY_TITULO", titulo);
		args.putString("KEY_TEXTO", texto);
		args.putString("KEY_DATO", sDatoAux);
		frag.setArguments(args);
		return frag;
	}
	/**
	 * Passed as a CharSequence so that spans in the text are kept in the arguments.
	 */
	public static AvisoDialog newInstance(int RequestCode, String titulo, CharSequence texto) {
		AvisoDialog frag = new AvisoDialog();

		frag.setNegBt(false);
		frag.setPosTxt(ERPMobile.context.getResources().getString(R.string.aceptar));
		frag.setNegTxt(ERPMobile.context.getResources().getString(R.string.cancelar));
		Bundle args = new Bundle();
		args.putInt("KEY_REQUEST_CODE", RequestCode);
		args.putString("KEY_TITULO", titulo);
		args.putCharSequence("KEY_CHAR_TEXTO", texto);
		frag.setArguments(args);
		return frag;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RequestCode = getArguments().getInt("KEY_REQUEST_CODE");
		sTitulo = getArguments().getString("KEY_TITULO");
		sTexto = getArguments().getString("KEY_TEXTO");
		csTexto = getArguments().getCharSequence("KEY_CHAR_TEXTO");
		sDato = getArguments().getString("KEY_DATO");
		// Setter values live only in fields, so after recreation they are restored from the saved
		// state. The defaults passed to getBoolean cover a bundle without those keys.
		if (savedInstanceState != null) {
			posTxt = savedInstanceState.getString("KEY_POS_TXT");
			negTxt = savedInstanceState.getString("KEY_NEG_TXT");
			negBt = savedInstanceState.getBoolean("KEY_NEG_BT", negBt);
			posBt = savedInstanceState.getBoolean("KEY_POS_BT", posBt);
			CharSequence csSpan = savedInstanceState.getCharSequence("KEY_SPAN_TEXTO");
			if (csSpan != null)
				spanTexto = new SpannableStringBuilder(csSpan);
		}

		mActivity = getActivity();
		// Non-null only if the caller set a target fragment; it then takes precedence over the
		// activity for results.
		mFragment = getTargetFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Stops the host window from resizing or panning for the keyboard while the dialog is up.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		View view;

		// Back and outside touches do not close the dialog, so it ends only through its own
		// buttons or a custom callback.
		setCancelable(false);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.popup, null);

		// Texto a presentar en el dialog
		tv_titulo = (TextView) view.findViewById(R.id.popup_tv_titulo);
		tv_titulo.setText(sTitulo);
		tv_texto = (TextView) view.findViewById(R.id.popup_tv_texto);
		// Priority order: a non-empty String text, then a non-empty CharSequence, then the
		// spannable text. If none has text, the view keeps the layout's content.
		if (sTexto != null && !sTexto.isEmpty()) {
			tv_texto.setText(sTexto);
		} else if (csTexto != null && csTexto.length() > 0) {
			tv_texto.setText(csTexto);
		} else if (spanTexto != null && spanTexto.length() > 0) {
			Typeface monospace = Typeface.create("monospace", Typeface.NORMAL);
			tv_texto.setTypeface(monospace);
			tv_texto.setText(spanTexto);
		}


		bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
		bt_cancel.setText(negTxt);
		bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
		bt_ok.setText(posTxt);


		if (!negBt) {
			bt_cancel.setVisibility(View.GONE);
		} else {
			bt_cancel.setVisibility(View.VISIBLE);
			bt_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ERPMobileDialogInterface dialogInterface = (ERPMobileDialogInterface) mActivity;
						if (mFragment != null)
							dialogInterface = (ERPMobileDialogInterface) mFragment;
						// A ClassCastException, when neither the fragment nor the activity
						// implements the interface, is swallowed. The dialog is still dismissed
						// below.
						dialogInterface.onFinishFragmentDialog(RequestCode, Activity.RESULT_CANCELED, null);
					} catch (Exception e) {
					}
					mDialog.dismiss();
				}
			});
		}

		if (!posBt) {
			bt_ok.setVisibility(View.GONE);
		} else {
			// Si definimos callbackClickListener lo ejecutamos y el resto no
			if (callbackClickListener != null) {
				bt_ok.setOnClickListener(callbackClickListener);
			} else {
				// Definimos botones de respuesta
				bt_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent returnData = new Intent();
							// sDato is null unless the four-argument factory was used.
							returnData.putExtra("KEY_DATO", sDato);
							ERPMobileDialogInterface dialogInterface = (ERPMobileDialogInterface) mActivity;
							if (mFragment != null)
								dialogInterface = (ERPMobileDialogInterface) mFragment;
							dialogInterface.onFinishFragmentDialog(RequestCode, Activity.RESULT_OK, returnData);
						} catch (Exception e) {
						}
						mDialog.dismiss();
					}
				});
			}
		}

		// The builder gets no buttons of its own; the only buttons are the two from the inflated
		// layout.
		mBuilder.setPositiveButton(null, null);
		mBuilder.setNegativeButton(null, null);
		mBuilder.setView(view);
		mDialog = mBuilder.create();
		return mDialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("KEY_POS_TXT", posTxt);
		outState.putString("KEY_NEG_TXT", negTxt);
		outState.putBoolean("KEY_NEG_BT", negBt);
		outState.putBoolean("KEY_POS_BT", posBt);
		// The click callback is not saved, so a recreated dialog falls back to the default OK
		// handler.
		outState.putCharSequence("KEY_SPAN_TEXTO", spanTexto);
	}

	@Override
	public void onStop(){
		ERPMobile.hideKeyboard(getActivity());
		super.onStop();
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return show(transaction, tag, false);
	}

	@Override
	public void show(FragmentManager fm, String tag) {
		FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
	}

	/**
	 * Returns commit's result, which is negative unless the caller added the transaction to the
	 * back stack. commit() without allowStateLoss throws if the state has already been saved.
	 */
	public int show(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
		int mBackStackId;
		transaction.add(this, tag);
		if (allowStateLoss) {
			mBackStackId = transaction.commitAllowingStateLoss();
		} else {
			mBackStackId = transaction.commit();
		}
		return mBackStackId;
	}


}

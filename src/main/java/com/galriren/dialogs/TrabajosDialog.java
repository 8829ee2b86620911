/*
 * Lets the user pick one repair job from a searchable list and returns it through
 * ERPMobileDialogInterface. newInstance packs the request code, title, text and the parcelable job
 * list into the arguments, and onCreate unpacks them. onCreateDialog builds the view, links the
 * search field to the adapter's filter and links each row to the result callback. Tapping a row
 * sends that job under KEY_DATO with RESULT_OK to the target fragment if set, else to the
 * activity, then dismisses. An empty list shows a no-data message instead, so nothing can be
 * picked.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galriren.adapters.TrabajosAdapter;
import com.galriren.clases.TTrabajoReparacion;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

import java.util.ArrayList;

public class TrabajosDialog extends DialogFragment{

	private Fragment mFragment;
	private Dialog mDialog;
	private Activity mActivity;
	private int iRequestCode;
	private TextView tv_titulo,tv_texto;
	private EditText et_dato;
	private TextWatcher textWatcherSearch;
	private ListView lv_data;
	private TextView tv_nodata;
	/**
	 * Read from the arguments, so the list is rebuilt from the bundle whenever the fragment is
	 * recreated.
	 */
	private ArrayList<TTrabajoReparacion> alTrabajos;
	private String sTexto,sNoData;
	private TrabajosAdapter mTrabajosAdapter;
	private String sTitulo;
	
	public static TrabajosDialog newInstance(int RequestCode,String Titulo,String sTexto,ArrayList<TTrabajoReparacion> alTrabajosAux) {
		TrabajosDialog f = new TrabajosDialog();

	    Bundle args = new Bundle();
	    args.putInt("KEY_REQUEST_CODE", RequestCode);
	    args.putString("KEY_TITULO", Titulo);
	    args.putString("KEY_TEXTO", sTexto);
	    args.putParcelableArrayList("KEY_LISTA",alTrabajosAux);
	    if ( f.getArguments()!=null)
	    	f.getArguments().clear(); 
	    f.setArguments(args);

	    return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		mActivity = getActivity();
		mFragment = getTargetFragment();
	    iRequestCode = getArguments().getInt("KEY_REQUEST_CODE");
	    sTitulo = getArguments().getString("KEY_TITULO"); 
	    // If a null list was passed, alTrabajos is null and the size check in onCreateDialog
	    // throws inside its try block.
	    alTrabajos = getArguments().getParcelableArrayList("KEY_LISTA");
	    sTexto = getArguments().getString("KEY_TEXTO");
	    
	    sNoData = "No hay trabajos a mostrar.";
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// With ADJUST_NOTHING the window is neither resized nor panned when the keyboard opens for
		// the search field.
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		// Back or an outside touch closes the dialog without any callback to the receiver.
		setCancelable(true);
        
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity,AlertDialog.THEME_HOLO_LIGHT);
        
        try{
        	
	        LayoutInflater inflater =(LayoutInflater) mActivity.getApplicationContext().getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
			
			View view = inflater.inflate(R.layout.popup_trabajos, null);
			
			tv_titulo = (TextView) view.findViewById(R.id.popup_tv_titulo);
		    tv_titulo.setText(sTitulo);
		    
		    tv_texto = (TextView) view.findViewById(R.id.popup_tv_texto);
			tv_texto.setText(sTexto);
		    
		    et_dato = (EditText)view.findViewById(R.id.popup_et_dato);     
			// Only afterTextChanged acts; the other two callbacks are required by the interface
			// and left empty.
			textWatcherSearch = new TextWatcher() {
			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) {

			    }
			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			    }
			    @Override
			    public void afterTextChanged(Editable s) {
			    	// The adapter only exists when there are items to show
			    	if (mTrabajosAdapter != null)
			    		mTrabajosAdapter.getFilter().filter(s.toString());
			    }
			};
			et_dato.addTextChangedListener(textWatcherSearch);			
			
			lv_data = (ListView)view.findViewById(R.id.popup_listview);
			lv_data.requestFocus();
			
			tv_nodata = (TextView) view.findViewById(R.id.popup_no_data);
			tv_nodata.setText(sNoData);	
			
			// The adapter and the row listener are only created on this branch, which is why the
			// search watcher checks the adapter for null.
			if (alTrabajos.size()>0)
			{     			
				lv_data.setVisibility(View.VISIBLE);
				tv_nodata.setVisibility(View.GONE);
				
				// Built from the same list object that came from the arguments.
				mTrabajosAdapter = new TrabajosAdapter(mActivity,R.layout.preference_listitem, alTrabajos);	
				lv_data.setAdapter(mTrabajosAdapter);
					
				lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row is read from the adapter, not from alTrabajos, because ListView
						// positions refer to the adapter's current items.
						TTrabajoReparacion mTrabajo = mTrabajosAdapter.getItem(position);
				    	Intent  mIntent = new Intent();
				        mIntent.putExtra("KEY_DATO",mTrabajo);

				        // The activity, or the target fragment when set, must implement
				        // ERPMobileDialogInterface, or the cast throws.
				        ERPMobileDialogInterface mInterface = (ERPMobileDialogInterface) mActivity;
		        		if (mFragment!=null)
		        			mInterface = (ERPMobileDialogInterface) mFragment;							        		
						mInterface.onFinishFragmentDialog(iRequestCode, Activity.RESULT_OK, mIntent);		
						
						mDialog.dismiss();					
					}
				});
			}
			else
			{
				lv_data.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
			}
		
			mBuilder.setPositiveButton(null, null);
			mBuilder.setNegativeButton(null, null);
			mBuilder.setView(view);

        }catch (Exception ex)
        {
        	// Any failure is logged and swallowed; execution continues to create(), so a dialog is
        	// still returned, possibly without its custom view.
        	Log.e("ERPMobile", "Error TrabajosDialog::onCreateDialog",ex);
        }
		
		// Created outside the try so onCreateDialog returns a Dialog even after an exception.
		mDialog = mBuilder.create();
	    return mDialog;
	}
	
}

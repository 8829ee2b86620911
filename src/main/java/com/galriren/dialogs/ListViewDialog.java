package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

import java.util.ArrayList;

/**
 * Single-choice list dialog. The caller gets the chosen string under "KEY_DATO" through
 * onFinishFragmentDialog, sent to the target fragment when one is set, else to the activity.
 */
public class ListViewDialog extends DialogFragment {
	
	// Vistas
	private TextView tv_titulo;
	private TextView tv_nodata;
    private ListView lv_data;
    private Button bt_ok;
    private Button bt_cancel;
    
	/**
	 * Kept so the in-layout buttons can dismiss the dialog that onCreateDialog built.
	 */
	private Dialog mDialog;
    private Context mContext;
    private Activity mActivity;
    private Fragment mFragment;
    
    /* Paso de parametros */
    private int iRequestCode;
    /**
     * Button texts and negBt live only in fields, not in the arguments Bundle, so they are lost
     * when the fragment is recreated and must be set again after newInstance.
     */
    private String posTxt;
    private String negTxt;
    private boolean negBt = false;
    
    private String sTitulo;
    private String sTexto;
    private String sNoData;
    private ArrayList<String> alListaDatos;
    
    /**
     * Stays null until a row is tapped. The OK handler then throws on isEmpty(), and the catch
     * swallows it, so OK without a selection just closes with no callback.
     */
    private String sItemSelected;
    
    public void setPosTxt(String posTxt) {
		this.posTxt = posTxt;
	}
    
    public void setNegTxt(String negTxt) {
		this.negTxt = negTxt;
	}
    
    public void setNegBt(boolean negBt) {
		this.negBt = negBt;
	}

	public void setActivity(Activity activityAux) {
		this.mActivity = activityAux;
	}
    
	/**
	 * The list must not be null: onCreateDialog calls size() on it, and that exception would be
	 * logged, leaving a dialog with no view.
	 */
	public static ListViewDialog newInstance(int RequestCode, String sTituloAux, ArrayList<String> listaData, String sNoDataAux) {
		ListViewDialog frag = new ListViewDialog();
		Bundle args = new Bundle();
		args.putInt("KEY_REQUEST_CODE", RequestCode);
		args.putString("KEY_TITULO", sTituloAux);
		args.putStringArrayList("KEY_LISTA", listaData);
		args.putString("KEY_NO_DATA", sNoDataAux);
		// A fresh fragment has no arguments, so this branch never runs here.
		if(frag.getArguments() != null){
			frag.getArguments().clear();
		}
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = getContext();
		
		// Recuperamos los parametros de entrada
		iRequestCode = getArguments().getInt("KEY_REQUEST_CODE");
		sTitulo = getArguments().getString("KEY_TITULO");
		alListaDatos = getArguments().getStringArrayList("KEY_LISTA");
		sNoData = getArguments().getString("KEY_NO_DATA");

		// Recupero los datos de la activity padre
        mActivity = getActivity();
        // Recupero el Fragment padre
    	mFragment = getTargetFragment();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Changes the host activity's window, not the dialog's, and the setting remains after the
		// dialog closes.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setCancelable(true);
		
		// Llamada al constructor del AlertDialog
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
		try{			
			LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.popup_listview, null);
			tv_titulo = (TextView) view.findViewById(R.id.popup_tv_titulo);
			tv_titulo.setText(sTitulo);
	        lv_data = (ListView) view.findViewById(R.id.popup_listview);
	        lv_data.requestFocus();
	        tv_nodata = (TextView) view.findViewById(R.id.popup_no_data);
	        tv_nodata.setText(sNoData);

	        // An empty list shows sNoData instead of rows, and OK can then never send a result.
	        if (alListaDatos.size()>0) {
				// Activamos el listview y ocultamos el TextView
				lv_data.setVisibility(View.VISIBLE);
				tv_nodata.setVisibility(View.GONE);
	        	
	        	// Llamada al objeto Adapter para realizar el mapeo de datos
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.preference_listitem ,alListaDatos);
				lv_data.setAdapter(adapter);
				lv_data.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					 @Override
					 public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						 // Only records the choice. The result is sent when OK is pressed, so the
						 // user can change the pick first.
						 sItemSelected = alListaDatos.get(position);
				     } 
				});
	        } else{
	        	// Ocultamos el listview y activamos el TextView
	        	lv_data.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
	        }
	        
	        bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
			bt_cancel.setText(negTxt);
			bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
			bt_ok.setText(posTxt);	
			// With negBt false the cancel button is hidden, so the only exits are OK or
			// back/outside touch (setCancelable(true)), and neither of those sends
			// RESULT_CANCELED.
			if(!negBt){
				// No pintamos el boton cancelar
				bt_cancel.setVisibility(View.GONE);
			}else{
				// Pintamos el boton cancelar y asociamos la funcionalidad del evento click
				bt_cancel.setVisibility(View.VISIBLE);
				bt_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
		    		public void onClick(View arg0) {
						try{
						    // Llamada al interface para realizar la comunicacion de datos entre la Activity/Fragment que llama y el DialogFragment
						    ERPMobileDialogInterface dialogInterface = (ERPMobileDialogInterface) mActivity;
						    // A target fragment takes priority over the activity. Whichever
						    // receives the result must implement ERPMobileDialogInterface, or the
						    // cast fails silently in the catch.
						    if (mFragment!=null){
						    	dialogInterface = (ERPMobileDialogInterface) mFragment;
						    }
	    		    		dialogInterface.onFinishFragmentDialog(iRequestCode, Activity.RESULT_CANCELED,null);
						} catch (Exception e) {}
			            mDialog.dismiss();
		    		}
				});
			}
	        
			bt_ok.setOnClickListener(new View.OnClickListener() {
				@Override
	    		public void onClick(View arg0) {
					try{
						if (!sItemSelected.isEmpty()){
							// Preparamos el Intent con los datos de salida
							Intent intData=new Intent();
			        		intData.putExtra("KEY_DATO", sItemSelected);
			        		// Llamada al interface para realizar la comunicacion de datos entre la Activity/Fragment que llama y el DialogFragment
						    ERPMobileDialogInterface dialogInterface = (ERPMobileDialogInterface) mActivity;
						    if (mFragment!=null){
						    	dialogInterface = (ERPMobileDialogInterface) mFragment;
						    }
	    		    		dialogInterface.onFinishFragmentDialog(iRequestCode, Activity.RESULT_OK, intData);
						}
					} catch (Exception e) {}
		            // Runs even when no result was sent, so the dialog always closes.
		            mDialog.dismiss();
	    		}
			});
			
			// Ponemos los botones de confirmar y cancelar del dialogo invisibles
			mBuilder.setPositiveButton(null, null);
			mBuilder.setNegativeButton(null, null);
			
			mBuilder.setView(view);
        } catch (Exception e) {
        	Log.e("ERPMobile","Error ListViewDialog::onCreateDialog",e);
		}
		// Si no ponemos el createDialog no se pinta el dialogo
		mDialog = mBuilder.create();
		return mDialog;
	}

}

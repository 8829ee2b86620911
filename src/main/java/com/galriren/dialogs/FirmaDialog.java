/*
 * Shows a modal signature pad for a client's document, with a contact field that autocompletes
 * from that client's contacts and can open a contact editor. The arguments from newInstance are
 * read in onCreate; onCreateDialog builds the views and listeners; onResume sizes the pad once the
 * layout is measured. iContacto is shared state: a list pick or the editor result sets it, and any
 * edit of the name text resets it to -1. On OK the drawing is scaled to 492 px wide, cropped to at
 * most 492×340, PNG-encoded and sent with the contact to the host activity through
 * ERPMobileDialogInterface.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.kyanogen.signatureview.SignatureView;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TContacto;
import com.galriren.cursoradapters.ContactosAutoCompleteCursorAdapter;
import com.galriren.datasources.DSContacto;
import com.galriren.erp.ContactoEditar;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

import java.io.ByteArrayOutputStream;

public class FirmaDialog extends DialogFragment implements ERPMobileDialogInterface {

	private Dialog mDialog = null;
	/**
	 * Passed back unchanged on every onFinishFragmentDialog call so the host can tell which dialog
	 * finished.
	 */
	private int iRequestCode;
	
	private RelativeLayout rl_contacto = null;
	private LinearLayout ll_firma = null;
	private SignatureView sv_firma = null;
	public AutoCompleteTextView etNombreContacto = null;
	private ImageView iv_add_contacto = null;
	private TextWatcher tw_etNombreContacto = null;
	private Button bt_cancel;
	private Button bt_borrar;	
	private Button bt_ok;
	private TextView tv_fecha, tv_titulo;
	
	private int iCliente;
	/**
	 * -1 means no contact is chosen; the value is sent as KEY_CONTACTO on OK.
	 */
	private int iContacto;
	/**
	 * True when the document already has a signature, which lets OK with an empty pad report a
	 * removal instead of warning.
	 */
	private boolean bFirmado;
	private boolean bRedimensionado = false;
	
	private Activity mActivity = null;
	private Fragment mFragment = null;
	
	/**
	 * Keeps the drawing taken before the contact editor opens; while it is non-null, onResume does
	 * not wipe the pad.
	 */
	private Bitmap bmFirmaAux = null;
	
	/**
	 * Request code, client and signed flag travel in the arguments Bundle, so onCreate can read
	 * them back if the fragment is recreated.
	 */
	public static FirmaDialog newInstance(int RequestCode, int iCliente, boolean bFirmado) {
		FirmaDialog fragment = new FirmaDialog();
		Bundle args = new Bundle();
		args.putInt("KEY_REQUEST_CODE", RequestCode);
	    args.putInt("KEY_CLIENTE", iCliente);
	    args.putBoolean("KEY_FIRMADO", bFirmado);
	    if(fragment.getArguments()!=null) fragment.getArguments().clear();
	    fragment.setArguments(args);
	    return fragment;
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
	    iRequestCode = this.getArguments().getInt("KEY_REQUEST_CODE");
	    iCliente = getArguments().getInt("KEY_CLIENTE");
	    iContacto = -1;
	    bFirmado = getArguments().getBoolean("KEY_FIRMADO", false);
	    
	    mActivity = getActivity();
	    mFragment = getTargetFragment();
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// ADJUST_NOTHING stops the window from resizing or panning when the keyboard opens, so the
		// measured pad size stays put.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		
		setCancelable(false);
		final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
	
	    LayoutInflater layoutInflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

	    //Utilizo un contextTheme especifico debido a que se ejecuta en un dialogo.
	    View view = View.inflate(new ContextThemeWrapper(mActivity, R.style.ERP), R.layout.popup_firma, null);
	    
	    ll_firma = (LinearLayout) view.findViewById(R.id.popup_ll_firma);
	    rl_contacto = (RelativeLayout) view.findViewById(R.id.documento_firma_rl_contacto);
	    tv_titulo = (TextView) view.findViewById(R.id.popup_tv_titulo);
	    tv_titulo.setText(this.getResources().getString(R.string.firmar_documento));
	    
	    tv_fecha = (TextView) view.findViewById(R.id.documento_firma_tv_fecha_firma);
	    tv_fecha.setVisibility(View.GONE);
		
	    sv_firma = (SignatureView) view.findViewById(R.id.documento_firma_signatureview);
	    sv_firma.setEnableSignature(true);
	    sv_firma.setBackgroundColor(this.getResources().getColor(R.color.blanco));
	    sv_firma.setFocusableInTouchMode(true);
	    // Touching the pad hides the keyboard if the name field has focus, then moves focus to the
	    // pad; returning false lets SignatureView still receive the event and draw the stroke.
	    sv_firma.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	if (etNombreContacto.isFocused()) ocultarTeclado();
	
	        	sv_firma.requestFocusFromTouch();
	        	return false;
	        }
	    });
	    
	    etNombreContacto = (AutoCompleteTextView) view.findViewById(R.id.documento_firma_et_contacto);
	    etNombreContacto.setTextSize(this.getResources().getDimension(R.dimen.padding_xxs));
	    etNombreContacto.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
	            try{ 
	                // The adapter's items are cursor rows, so the selected contact's number is
	                // read from column numero_ of that row.
	                Cursor c = (Cursor)arg0.getItemAtPosition(arg2); 
	                iContacto = c.getInt(c.getColumnIndex("numero_")); 
	                
	                // An existing contact was picked, so creating a new one is disabled and the
	                // icon is greyed out until the text changes again.
	                iv_add_contacto.setEnabled(false);
	    		    iv_add_contacto.setColorFilter(getResources().getColor(R.color.gris_claro));
	    	    
	    		    ocultarTeclado();
	    		    sv_firma.requestFocusFromTouch();
	            }catch (Exception e) { 
	                Log.e("ERPMobile", "DocumentoFirmaFragment::etNombreContacto.setOnItemClickListener", e); 
	            } 
	        } 
	    });
	    
	    tw_etNombreContacto = new TextWatcher(){
	    	  
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count){}
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		    //Al cambiar el texto se habilita crear un contacto nuevo y se descarta el seleccionado.
			@Override
			public void afterTextChanged(Editable s){
				// Any typed change means the name no longer matches a picked contact, so the
				// selection is dropped and the add icon is enabled again.
				iv_add_contacto.setEnabled(true);
			    iv_add_contacto.setColorFilter(getResources().getColor(R.color.negro));
			    iContacto = -1;
			}
			
	    };
	    etNombreContacto.addTextChangedListener(tw_etNombreContacto);
	    etNombreContacto.setOnFocusChangeListener(new View.OnFocusChangeListener(){
	    	@Override
	    	public void onFocusChange(View v, boolean hasFocus) {
	    		// The soft input mode is applied again on every focus change, because
	    		// ocultarTeclado and the buttons switch the activity window to other modes.
	    		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	    		if (!hasFocus){
	    			//Desegistro para que al cargarse el cursour con en el adaptador no se produzca un bucle infinito
	    			//con el TextWatcher al cambiar el texto desde que va cargando cada letra.
					etNombreContacto.removeTextChangedListener(tw_etNombreContacto);
		    			cargarListaContactos();
		    		etNombreContacto.addTextChangedListener(tw_etNombreContacto);
	    		}
	    	}
	    });
	    
	    iv_add_contacto = (ImageView) view.findViewById(R.id.documento_firma_iv_nuevo_contacto);
	    iv_add_contacto.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View view) {
			  		//Antes de salir del fragment guardo la firma.
		    		if (!sv_firma.isBitmapEmpty()) bmFirmaAux = sv_firma.getSignatureBitmap();
		    		
		    		Intent crearContacto = new Intent(getActivity(), ContactoEditar.class);
		    		crearContacto.putExtra("KEY_CLIENTE", iCliente);
		    		crearContacto.putExtra("KEY_TEXTO", etNombreContacto.getText().toString());
		    		crearContacto.putExtra("KEY_ACTIVITY_RETURN", true);
		    		startActivityForResult(crearContacto, 89);
	        	}
	    });
  		
	    //Mostrando el teclado al abrir el dialogo ...        
	    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Asks for the keyboard on the contact field as the dialog is built.
	    imm.showSoftInput(etNombreContacto, 0);
	    
	    bt_borrar = (Button) view.findViewById(R.id.pref_bt_borrar);
	    bt_borrar.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// The keyboard is hidden first so the confirmation dialog is not covered.
	    		// borrarFirmaConfirmar does nothing when the pad is empty.
	    		ocultarTeclado();
	    		borrarFirmaConfirmar();
	    		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    	}
	    });

	    bt_cancel = (Button) view.findViewById(R.id.pref_bt_cancel);
	    bt_cancel.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		ocultarTeclado();
	  	    	Intent data = new Intent();
	    		
	    		// The host activity must implement ERPMobileDialogInterface; otherwise this cast
	    		// throws ClassCastException.
	    		ERPMobileDialogInterface dialogInterface = ((ERPMobileDialogInterface) mActivity);
	    		dialogInterface.onFinishFragmentDialog(iRequestCode, Activity.RESULT_CANCELED, data);

	    		
	    		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        		mDialog.dismiss();
	    	}
	    });

	    bt_ok = (Button) view.findViewById(R.id.pref_bt_ok);
	    bt_ok.setOnClickListener(new View.OnClickListener() {
	    	@Override
		    public void onClick(View v){
		    	ocultarTeclado();
		    	
		    	// The output size is 492×340. Since 492 × 0.691 ≈ 340, this is the same aspect
		    	// ratio onResume gives the pad.
		    	final int iStandardWidth = 492;
		    	final int iStandardHeight = 340;
		    	
		    	if (!sv_firma.isBitmapEmpty()){
		    		try {
		    			Bitmap bmpFirma = sv_firma.getSignatureBitmap();
		    			if (bmpFirma != null) {
			            	int BitmapWidth = bmpFirma.getWidth(); 
			            	int BitmapHeight = bmpFirma.getHeight();
			            	
		                    Matrix matrix = new Matrix();                        

		                    // A single factor maps the width to exactly 492 and the height is
		                    // scaled by the same factor, so the shape is kept. For example, a
		                    // 984×600 drawing gives 0.5, which scales it to 492×300.
		                    float scaleWidth = ((float) iStandardWidth) / BitmapWidth;                       

		                    matrix.postScale(scaleWidth, scaleWidth);
		                    bmpFirma = Bitmap.createBitmap(bmpFirma, 0, 0, BitmapWidth, BitmapHeight, matrix, true);
		                    // Only the height can exceed the limit after scaling. For example,
		                    // 600×600 becomes 492×492, and the top 492×340 is kept.
		                    if (bmpFirma.getWidth() > iStandardWidth || bmpFirma.getHeight() > iStandardHeight) {
		                    	//recorto la imagen solo si el tamaño escalado supera al maximo establecido.
		                    	bmpFirma = Bitmap.createBitmap(bmpFirma, 0, 0, iStandardWidth, iStandardHeight);			                    	
			               	}
			            }
			            
			            ByteArrayOutputStream stFirma = new ByteArrayOutputStream();
			            bmpFirma.compress(Bitmap.CompressFormat.PNG, 100, stFirma);
			            byte[] byteFirma = stFirma.toByteArray();

			            Intent data = new Intent();
			            data.putExtra("KEY_CONTACTO", iContacto);
			            data.putExtra("KEY_FIRMA", byteFirma);

			            // If anything here throws, the exception is only printed and the dialog
			            // stays open without calling the host.
			            ERPMobileDialogInterface dialogInterface = ((ERPMobileDialogInterface) mActivity);
	        			dialogInterface.onFinishFragmentDialog(iRequestCode, Activity.RESULT_OK, data);
	        			
		            	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	        			mDialog.dismiss();
		    		}catch (Exception e) {
		                e.printStackTrace(); 
		            }
		    	}else{
		    		//Si se quiere borrar la firma no obliga a escribir una nueva.
		    		if (bFirmado){
		    			ocultarTeclado();
		    			Intent data = new Intent();
	        			ERPMobileDialogInterface dialogInterface = ((ERPMobileDialogInterface) mActivity);
	        			dialogInterface.onFinishFragmentDialog(iRequestCode, 1, data);
	    				
			            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	        			mDialog.dismiss();
		    		}else{
			    		// With nothing drawn and no earlier signature, a warning with request 14
			    		// is shown and this dialog stays open.
			    		final int Request = 14;
			    		final String sTitulo = getResources().getString(R.string.firma);
			    		final String sTexto = getResources().getString(R.string.firma_vacia);
				    	AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,
				    															sTitulo,
				    															sTexto);
				    	dialogFragment.show(getActivity().getSupportFragmentManager(),"Aviso dialogo");
		    		}
				}
		    }
	    });
		
	    // The dialog has no builder buttons; the layout's own Cancel, Clear and OK buttons are the
	    // only actions.
	    mBuilder.setPositiveButton(null, null);
	    mBuilder.setNegativeButton(null, null);
	    
	    //Cargo el autocompletartextview segun el cliente seleccionado
        cargarListaContactos();
        
        mBuilder.setView(view);
    	mDialog = mBuilder.create();

	    return mDialog;
    }
	
	@Override
    public void onResume() { 
    	
    	//Ajusto la altura del layout firma teniendo en cuenta la altura del layout contacto contenido en dicho layout.
    	try{
    		ViewTreeObserver observer_ll = ll_firma.getViewTreeObserver();
			// The listener waits for a layout pass, because measured sizes are zero before one.
			observer_ll.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				
				//Obtengo referencias inicial de los componentes.
				final int ll_firma_W = ll_firma.getMeasuredWidth();
				final int ll_firma_H = ll_firma.getMeasuredHeight();

				final int rl_contacto_H = (rl_contacto.getMeasuredHeight() + 1);
				// The pad height is 0.691 of the container width. For example, a width of 1000
				// with a 120 px contact row gives a 691 px pad and a container of 691 + 121 = 812
				// px.
				final int i_ll_firma_HProp = (int) (ll_firma_W * 0.691f);

	    		RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, i_ll_firma_HProp + rl_contacto_H);
				params.addRule(RelativeLayout.BELOW, R.id.popup_sep_titulo);
				
			    ll_firma.setLayoutParams(params);
			    ll_firma.requestLayout();
			    
				sv_firma.getLayoutParams().height = i_ll_firma_HProp;
				// With no kept drawing, the pad is reset after the size change.
				if (bmFirmaAux == null){
			    	sv_firma.clearBitmap();
			    	sv_firma.clearCanvas();
			    	sv_firma.invalidate();
				}
				
				// The listener removes itself, so the resize runs once per onResume and does not
				// loop on the layout it triggers.
				ll_firma.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			});
			
    	}catch (Exception e) {}
    	
	    super.onResume();
    }
	
    @Override
	public void onStop() {
		// Hides the keyboard whenever the dialog leaves the screen, whichever way it closed.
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
		// Committing with state loss allowed avoids the IllegalStateException that commit throws
		// once the activity has saved its state.
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();    
	}

	/**
	 * Returns the commit's back stack id, which is negative unless the transaction was added to
	 * the back stack.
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
    
    private void ocultarTeclado() {
    	try {
    		InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is closed through the name field's window token. The activity window is
			// then set to keep the keyboard hidden and to pan; any failure is only logged.
			imm.hideSoftInputFromWindow(etNombreContacto.getWindowToken(), 0);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		} catch (Exception e) {
			Log.e("ERPMobile", "Error firmaDialog::ocultarTeclado", e);
		}
	}
    
    // ///////////////////
    // SignatureView //
    // ///////////////////
    public void borrarFirmaConfirmar() {
		try {
			if (!sv_firma.isBitmapEmpty()) {
				// Request 85 asks the user before clearing. This fragment is set as the target and
				// given a negative button; onFinishFragmentDialog below acts on 85 only with
				// RESULT_OK.
				final int Request = 85;
				final String sTitulo = this.getResources().getString(R.string.firma);
				final String sTexto = this.getResources().getString(R.string.borrar_firma);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
				dialogFragment.setTargetFragment(this, 0);
				dialogFragment.setNegBt(true);
				dialogFragment.show(getActivity().getSupportFragmentManager(),"Aviso dialogo");
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error DocumentoFirmaFragment::borrarFirmaConfirmar", e);
		}
	}
    
    // ///////////
    // Contactos //
    // ///////////
    
    private void cargarListaContactos() {
		try {
			//Creo el adaptador de contactos del cliente y se lo asigno al autocompletar.
			//El 9 es el campo de busqueda que se pasa al adaptador.
			
			ContactosAutoCompleteCursorAdapter mContactosAutoCompleteCursorAdapter = new ContactosAutoCompleteCursorAdapter(getActivity(), iCliente, 9);
			etNombreContacto.setAdapter(mContactosAutoCompleteCursorAdapter);
		
			//Si hay un contacto seleccionado muestro su nombre.
			if (iContacto != -1){
				// The database is opened for reading only around loading the one contact whose
				// display name fills the field.
				ERPMobile.openDBRead();
				
		    	DSContacto dsContacto = new DSContacto();
		    	TContacto mContacto = dsContacto.loadContacto(iCliente, iContacto);
		    	
		   		ERPMobile.closeDB();

		   		
		   		etNombreContacto.setText(mContacto.getNombreContactoAMostrar());
			}else{
				// With no contact chosen the field is emptied; if the watcher is attached, this
				// also re-enables the add icon.
				etNombreContacto.setText("");
			}			
			// Focus goes back to the pad, so the name field loses focus and its keyboard.
			sv_firma.requestFocusFromTouch();
		} catch (Exception e) {
			Log.e("ERPMobile", "Error FirmaDialog::cargarContactos", e);
		}
	}
    
    @Override
	public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
    	// Only a confirmed clear (request 85, RESULT_OK) acts; every other result is ignored.
    	if (RequestCode == 85 && result == Activity.RESULT_OK) {
			try {
				borrarFirma();
			} catch (Exception e) {
				Log.e("ERPMobile",
						"Error FirmaDialog::onFinishFragmentDialog", e);
			}
		}
    }
    
	public void borrarFirma() {
		try {
			// The contact is forgotten together with the drawing, and reloading the list empties
			// the name field.
			iContacto = -1;
			sv_firma.clearCanvas();
			cargarListaContactos();
		} catch (Exception e) {
			Log.e("ERPMobile",
					"Error FirmaDialog::borrarFirma", e);
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// A missing KEY_CONTACTO extra falls back to -1, which leaves the field empty. The watcher
		// is detached so that setting the new name does not reset iContacto straight back to -1.
		if (requestCode == 89 && resultCode == Activity.RESULT_OK){
			try{
				iContacto = data.getIntExtra("KEY_CONTACTO", -1);
				
		    	//Desregistro el textWatcher para poder cargar el contacto creado en el editText, y
		    	//sino dispara el watcher y interfiere y borra el contacto.
		    	etNombreContacto.removeTextChangedListener(tw_etNombreContacto);
		    	cargarListaContactos();
		    	etNombreContacto.addTextChangedListener(tw_etNombreContacto);
			}catch (Exception e) { 
		        Log.e("ERPMobile", "Error DocumentoFirmaFragment::onActivityResult", e); 
		    }
		}
	
	}	
}

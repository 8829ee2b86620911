/*
 * Shows the signature stored on the repair order of the host activity, read-only. onCreateView
 * inflates the layout, binds the views and calls initInterface. That method decodes the stored
 * signature into the signature view, records the signing contact, then fills a contact
 * autocomplete field with that contact's name. It then disables the contact field, hides the
 * add-contact icon and locks the signature view, and shows the signing date or a message for a
 * blank date. Each method catches and logs its own exceptions, so a failure leaves the views
 * partly filled instead of ending the fragment.
 */
package com.galriren.fragments.ordenesreparacion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.kyanogen.signatureview.SignatureView;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TContacto;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.cursoradapters.ContactosAutoCompleteCursorAdapter;
import com.galriren.datasources.DSContacto;
import com.galriren.erp.OrdenReparacion;
import com.galriren.erp.R;

public class OrdenReparacionFirmaFragment extends Fragment {
	
	private LayoutInflater mInflater;
	private OrdenReparacion actOrdenReparacion;
	/**
	 * Public, and copied from the host activity in onCreateView, so it stays null until the view
	 * has been created.
	 */
	public TOrdenReparacion tOrdenReparacion;

	ImageView iv_add_contacto;
	SignatureView sv_firma;
	private AutoCompleteTextView etNombreContacto;
	TextView tv_contacto_titulo;
	TextView tv_fecha_firma;

	/**
	 * Contact id of the signer, where -1 means no contact. It is set in cargarFirmaDocumento and
	 * read in cargarListaContactos.
	 */
	private int iContacto;
	boolean bFirmaModificada = false;
           

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View res = null;
    	
    	mInflater = inflater;

    	setHasOptionsMenu(true);
    	
    	res = mInflater.inflate(R.layout.documento_fg_firma, container, false);

		setHasOptionsMenu(true);
		
	    try{
	    	
    		// Assumes the host is an OrdenReparacion. Any other host throws ClassCastException,
    		// which is logged, and the inflated view is returned with nothing bound.
    		actOrdenReparacion = (OrdenReparacion) getActivity();
    		tOrdenReparacion = ((OrdenReparacion)getActivity()).tOrdenReparacion;

    		tv_contacto_titulo = (TextView) res.findViewById(R.id.documento_firma_tv_contacto_titulo);
	    	iv_add_contacto = (ImageView) res.findViewById(R.id.documento_firma_iv_nuevo_contacto);
  	    	sv_firma = (SignatureView) res.findViewById(R.id.documento_firma_signatureview);
	    	etNombreContacto = (AutoCompleteTextView)res.findViewById(R.id.documento_firma_et_contacto);
	    	tv_fecha_firma = (TextView)res.findViewById(R.id.documento_firma_tv_fecha_firma);
	    	
	    	initInterface(); // aquí se infla la firma.
	    	
	    } catch (Exception E)
	    {
	    	Log.e("ERPMobile","Error en OrdenReparacionFirmaFragment::onCreateView", E);
	    }
	    
		return res;
    }    
    
    private void initInterface()
    {
    	try{
    		
    		// Order matters here: cargarFirmaDocumento sets iContacto, which cargarListaContactos
    		// needs to decide whether to look up the contact's name.
    		cargarFirmaDocumento();
    		cargarListaContactos();
    		
    		etNombreContacto.setEnabled(false);
    		iv_add_contacto.setEnabled(false);
    		iv_add_contacto.setVisibility(View.GONE);
    		
    		sv_firma.setEnableSignature(false);
    		
    		// The date is compared by equals with the blank-date constant. A null date throws here
    		// after the field has already been locked, so the date text is left unset.
    		if (tOrdenReparacion.getFecha_firma().equals(ERPMobile.FECHA_BLANCO))
    		{
    			tv_fecha_firma.setText(getResources().getString(R.string.firma_orden_erp_modificada));
    		}
    		else
    		{
    			tv_fecha_firma.setText(getResources().getString(R.string.fecha_firma_, ERPMobile.datetimeFormat.format(tOrdenReparacion.getFecha_firma())));
    		}
    		
	    } catch (Exception E)
	    {
	    	Log.e("ERPMobile","Error en OrdenReparacionFirmaFragment::initInterface", E);
	    }
   }
    
    private void cargarFirmaDocumento()
    {
    	try {
    		iContacto = tOrdenReparacion.getContacto_firma();
    		          		
    		if (tOrdenReparacion.getFirma() != null)
    		{		    	
		    	// Decodes the whole stored byte array. BitmapFactory returns null for bytes that
		    	// are not a readable image.
		    	Bitmap bmFirma = BitmapFactory.decodeByteArray(tOrdenReparacion.getFirma(), 0, tOrdenReparacion.getFirma().length);	
		    	sv_firma.setBitmap(bmFirma);
    		}
    	} catch (Exception E) {
			Log.e("ERPMobile","Error OrdenReparacionFirmaFragment::cargarFirmaDocumento", E);
		}
    }
    
    private void cargarListaContactos()
    {
    	try
    	{
    		ContactosAutoCompleteCursorAdapter mContactosAutoCompleteCursorAdapter;
    		// Suggestions are limited to contacts of the order's client.
    		mContactosAutoCompleteCursorAdapter = new ContactosAutoCompleteCursorAdapter(getActivity(), tOrdenReparacion.getCliente().getCliente_(), 9); 
    		
    		etNombreContacto.setAdapter(mContactosAutoCompleteCursorAdapter);
    	
			// -1 indica que la firma no tiene contacto asociado
			if (iContacto != -1)
			{
    	    	// The database is opened for reading only around this single contact lookup and
    	    	// closed right after it.
    	    	ERPMobile.openDBRead();
    			DSContacto dsContacto = new DSContacto();
    			TContacto mContacto = dsContacto.loadContacto(tOrdenReparacion.getCliente().getCliente_(), iContacto);
    	    	ERPMobile.closeDB();

    	    	etNombreContacto.setText(mContacto.getNombreContactoAMostrar());
			}
			
			sv_firma.requestFocusFromTouch();
    		
    	} catch (Exception E) {
    		Log.e("ERPMobile","Error OrdenReparaciónFirmaFragment::cargarContactos", E);
    	}
    }    	
}

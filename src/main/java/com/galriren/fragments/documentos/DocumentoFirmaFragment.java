/*
 * Shows a document's saved signature and signing contact read-only, taking the document from the
 * host Documento activity into the static mDocumento. onCreateView binds the views and then calls
 * initInterface. initInterface loads the signature bitmap and contact number first, then fills the
 * contact field, disables editing and sets the signature date label. Each step catches and logs
 * its own exceptions, so a failure leaves the screen partly filled instead of stopping it.
 */
package com.galriren.fragments.documentos;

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
import com.galriren.clases.TDocumento;
import com.galriren.cursoradapters.ContactosAutoCompleteCursorAdapter;
import com.galriren.datasources.DSContacto;
import com.galriren.erp.Documento;
import com.galriren.erp.R;

public class DocumentoFirmaFragment extends Fragment {
	/**
	 * Static, so it is shared by every instance and replaced each time a view of this fragment is
	 * built.
	 */
	public static TDocumento mDocumento;
	private AutoCompleteTextView etNombreContacto;
	ImageView iv_add_contacto;
	SignatureView sv_firma;
	TextView tv_contacto_titulo;
	TextView tv_fecha_firma;
	/**
	 * Contact number copied from the document's signature; -1 means there is no contact to look
	 * up.
	 */
	private int iContacto;
	private Documento actDocumento;
	private LayoutInflater mInflater;

	boolean bFirmaModificada = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		View view = mInflater.inflate(R.layout.documento_fg_firma, container, false);
		setHasOptionsMenu(true);

		try {
			actDocumento = (Documento) getActivity();
			// The fragment shares the activity's document instead of loading its own, so the host
			// activity must be a Documento whose Documento field is set before this view is built.
			mDocumento = ((Documento) getActivity()).Documento;

			tv_contacto_titulo = (TextView) view.findViewById(R.id.documento_firma_tv_contacto_titulo);
			iv_add_contacto = (ImageView) view.findViewById(R.id.documento_firma_iv_nuevo_contacto);
			sv_firma = (SignatureView) view.findViewById(R.id.documento_firma_signatureview);
			etNombreContacto = (AutoCompleteTextView) view.findViewById(R.id.documento_firma_et_contacto);
			tv_fecha_firma = view.findViewById(R.id.documento_firma_tv_fecha_firma);

			initInterface();

		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DocumentoFirmaFragment::onCreateView", e);
		}
		return view;

	}

	private void initInterface() {

		try {
			// Inicializamos Interface
			cargarFirmaDocumento();
			// Must run after cargarFirmaDocumento, because that method sets iContacto, which is
			// read here.
			cargarListaContactos();

			// Solo lectura: no se puede cambiar el contacto ni la firma
			etNombreContacto.setEnabled(false);
			iv_add_contacto.setEnabled(false);
			iv_add_contacto.setVisibility(View.GONE);

			sv_firma.setEnableSignature(false);

			// A date equal to ERPMobile.FECHA_BLANCO shows the modified-in-ERP message; any other
			// date is formatted with datetimeFormat. A null date would throw here, and the catch
			// would log it, leaving the label as the layout set it.
			if (mDocumento.getFecha_firma().equals(ERPMobile.FECHA_BLANCO)) {
				tv_fecha_firma.setText(getResources().getString(R.string.firma_erp_modificada));
			} else {
				tv_fecha_firma.setText(getResources().getString(R.string.fecha_firma_, ERPMobile.datetimeFormat.format(mDocumento.getFecha_firma())));
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DocumentoFirmaFragment::initInterface", e);
		}
	}

	private void cargarFirmaDocumento() {
		try {
			iContacto = mDocumento.getContacto_firma();

			// Cargamos la firma guardada en el SignatureView
			if (mDocumento.getFirma() != null) {
				// The stored bytes are decoded as an image; the view is left empty when the
				// document has no signature bytes.
				Bitmap bmFirma = BitmapFactory.decodeByteArray(mDocumento.getFirma(), 0, mDocumento.getFirma().length);
				sv_firma.setBitmap(bmFirma);
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error DocumentoFirmaFragment::cargarFirmaDocumento", e);
		}
	}

	private void cargarListaContactos() {

		try {
			// The autocomplete adapter is built for the document's client.
			ContactosAutoCompleteCursorAdapter mContactosAutoCompleteCursorAdapter = new ContactosAutoCompleteCursorAdapter(
					getActivity(), mDocumento.getCliente().getCliente_(), 9);

			etNombreContacto.setAdapter(mContactosAutoCompleteCursorAdapter);

			if (iContacto != -1) {
				// Cargamos el contacto de la firma
				ERPMobile.openDBRead();
				DSContacto dsContacto = new DSContacto();
				TContacto mContacto = dsContacto.loadContacto(mDocumento.getCliente().getCliente_(), iContacto);
				ERPMobile.closeDB();

				etNombreContacto.setText(mContacto.getNombreContactoAMostrar());
			}

			sv_firma.requestFocusFromTouch();

		} catch (Exception e) {
			Log.e("ERPMobile", "Error DocumentoFirmaFragment::cargarContactos", e);
		}
	}

}

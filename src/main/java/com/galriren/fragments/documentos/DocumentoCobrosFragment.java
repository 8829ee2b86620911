/*
 * Shows the collections (anticipos) of the document open in the host Documento activity, as a
 * vertical list with a "new collection" row above it. onCreateView inflates the layout, takes the
 * activity and its TDocumento, then calls cobrosToInterface. That method picks the adapter's empty
 * text and empty-view code from three inputs: the seller's vencimientos permission bits, the
 * document type and invoiced flag, and the activity's permisoAnticipo and permisoEdicion flags.
 * After the anticipos list changes, notifyAdapterChanges and scrollEnd refresh the list and scroll
 * it.
 */
package com.galriren.fragments.documentos;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galriren.adapters.AnticiposAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.erp.Documento;
import com.galriren.erp.R;

public class DocumentoCobrosFragment extends Fragment {
	
	/**
	 * Host activity, cast from getActivity(); the click on the new-collection row and the
	 * permission flags are read from it.
	 */
	private Documento mDocumento;
	
	private RecyclerView lv_anticipos;
	private LinearLayout layout_nuevo_cobro;
	private TextView tv_nuevo_cobro;
	private LayoutInflater mInflater;
	public AnticiposAdapter mAnticiposAdapter;
	/**
	 * Static, so it holds the document of the last instance created and is shared by every
	 * instance of this fragment.
	 */
	public static TDocumento Documento;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mInflater = inflater;

    	View rootView = mInflater.inflate(R.layout.documento_fg_cobros, container, false);
        setHasOptionsMenu(true);
        try {
        		

			// If the host is not a Documento the cast throws, the exception is logged, and an
			// unfilled view is returned.
			mDocumento = (Documento)getActivity();
			Documento = ((Documento)getActivity()).Documento;
			cobrosToInterface(rootView);
			
        	
        } 
        catch (Exception ex){
        	Log.e("ERPMobile", "Error en DocumentoLineasFragment::onCreateView", ex);
        }
        
        return rootView;
		
	}

	
	// RELLENAR COBROS DE DOCUMENTO
	private void cobrosToInterface(View rootView){
		try {
			
			// Cogemos referencias.
			lv_anticipos = (RecyclerView) rootView.findViewById(R.id.documento_lista_anticipos_rv_anticipos);
			lv_anticipos.setHasFixedSize(false);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			lv_anticipos.setLayoutManager(linearLayoutManager);
			
			// Layout cobros nuevo.
			layout_nuevo_cobro = (LinearLayout) rootView.findViewById(R.id.documento_layout_nuevo_cobro);
			// Width and height match the parent with weight 0, replacing whatever params the
			// layout file gave the row.
			TableLayout.LayoutParams params_nuevo_cobro = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 0f);
			layout_nuevo_cobro.setLayoutParams(params_nuevo_cobro);
			tv_nuevo_cobro = (TextView) rootView.findViewById(R.id.documento_tv_nuevo_cobro);
			layout_nuevo_cobro.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// The activity handles the click, with null as the argument.
					mDocumento.clickAnticipo(null); 
				}
			});		
			
			// Solo se muestran los cobros si el vendedor tiene permiso sobre vencimientos.
			if (((ERPMobile.vendedor.getPvencimientos() & 8)==8)){
				
				// Read-only case: type 11, or type 10 once invoiced. The adapter gets the "no
				// advances" text and empty-view code 100, as in the no-permission branch below.
				if (Documento.getTipo_() == 11 || (Documento.getTipo_() == 10 && Documento.isFacturado()) ){
					mAnticiposAdapter = new AnticiposAdapter(getActivity(), Documento.getAnticipos(), getResources().getString(R.string.doc_sin_anticipos));
					mAnticiposAdapter.setEmptyView(100);
				}
				else{
					// Cobros.
					if ((mDocumento.permisoAnticipo && mDocumento.permisoEdicion)){
						// Con permisoAnticipo y permisoEdicion se permite añadir cobros.
						mAnticiposAdapter = new AnticiposAdapter(getActivity(), Documento.getAnticipos(), "");
						// Adding is allowed here, so no empty text is passed and code 101 is used
						// instead of 100.
						mAnticiposAdapter.setEmptyView(101);
					}
					else{
						// Sin permisoAnticipo o sin permisoEdicion no se permite añadir cobros.
						mAnticiposAdapter = new AnticiposAdapter(getActivity(), Documento.getAnticipos(), getResources().getString(R.string.doc_sin_anticipos));
						mAnticiposAdapter.setEmptyView(100);
					}
				}
				
			}
			else{
				// Sin permiso para consultar vencimientos.
					String mensaje = getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(), getString(R.string.consultar_vencimientos));
					tv_nuevo_cobro.setText(mensaje);
					// A null list with empty text, so the row's permission message is the only
					// feedback.
					mAnticiposAdapter = new AnticiposAdapter(getActivity(), null, "");
			}
			
			// Siempre se asigna el adapter, sea cual sea el caso. 
			lv_anticipos.setAdapter(mAnticiposAdapter);
			mAnticiposAdapter.notifyDataSetChanged();
			
			// Runs after every branch above. Missing flags blank the row text, which also
			// overwrites the permission message set in the else branch, and they remove the click
			// listeners.
			if (!mDocumento.permisoAnticipo || !mDocumento.permisoEdicion){
				// Sin permisos, se vacía el texto y se quitan los eventos de click.
				tv_nuevo_cobro.setText(R.string.vacio);
				tv_nuevo_cobro.setOnClickListener(null);
				layout_nuevo_cobro.setOnClickListener(null);
			}
			
			
			
		} catch (Exception ex) {
			Log.e("ERPMobile", "Error en documentoCobrosFragment::cobrosToInterface", ex);
		}
		
	}
	
	
	// Actualizar la lista de anticipos del documento
	public void notifyAdapterChanges() {
		
		try {
			
			// Null until cobrosToInterface has assigned it, or if that method failed before doing
			// so.
			if (mAnticiposAdapter != null) mAnticiposAdapter.notifyDataSetChanged();
			
		} catch (Exception ex) {
			Log.e("ERPMobile", "Error en documentoCobrosFragment::notifyAdapterChanges", ex);
		}
		
	}// fin notifyAdapterChanges

	
	/**
	 * Nos movemos abajo del todo de la lista de anticipos.
	 */
	public void scrollEnd(){
		try {
			if (lv_anticipos != null){
				// Scrolls to the last index, for example index 2 with 3 items.
				lv_anticipos.scrollToPosition(mAnticiposAdapter.getItemCount() -1);
			}
		} catch (Exception ex) {
			Log.e("ERPMobile", "Error en documentoCobrosFragment::scrollEnd", ex);
		}
		
	}
	
	
}

/*
 * Shows the advance payments of the repair order held by the host OrdenReparacion activity as a
 * vertical list, with a "new charge" row that calls back into that activity. onCreateView takes
 * the activity and its order, then cobrosToInterface builds the list. The seller's permission bits
 * and the order's state decide whether the row stays clickable and which empty-list text the
 * adapter gets. notifyAdapterChanges and scrollEnd are public hooks that redraw the list or move
 * to its last row, and both do nothing until an adapter exists.
 */
package com.galriren.fragments.ordenesreparacion;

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
import com.galriren.clases.TOrdenReparacion;
import com.galriren.erp.OrdenReparacion;
import com.galriren.erp.R;

public class OrdenReparacionCobrosFragment extends Fragment {

    /**
     * Taken from the host activity in onCreateView and read by cobrosToInterface; it stays null if
     * the host is not an OrdenReparacion.
     */
    public TOrdenReparacion tOrdenReparacion;
    /**
     * Built only inside cobrosToInterface, so it is still null if that method failed before
     * reaching the permission checks.
     */
    private AnticiposAdapter mAnticiposAdapter;
    private LayoutInflater mInflater;
    private OrdenReparacion mOrdenReparacionActivity;

    private RecyclerView lv_anticipos;

    private LinearLayout layout_nuevo_cobro;
    private TextView tv_nuevo_cobro;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mInflater = inflater;

        View view = mInflater.inflate(R.layout.documento_fg_cobros, container, false);

        setHasOptionsMenu(true);

        try {
            // The cast throws if the host is another activity, and the catch below then leaves the
            // inflated view empty.
            mOrdenReparacionActivity = (OrdenReparacion) getActivity();

            tOrdenReparacion = ((OrdenReparacion) getActivity()).tOrdenReparacion;

            cobrosToInterface(view);

        }catch(Exception e){
            Log.e("ERPMobile", "Error en DocumentoLineasFragment::onCreateView", e);
        }

        return view;
    }

    private void cobrosToInterface(View parentView) {
        try{
            lv_anticipos = parentView.findViewById(R.id.documento_lista_anticipos_rv_anticipos);
            lv_anticipos.setHasFixedSize(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            lv_anticipos.setLayoutManager(layoutManager);


            layout_nuevo_cobro = parentView.findViewById(R.id.documento_layout_nuevo_cobro);

            // Weight 0 with MATCH_PARENT on both sides lets the row fill its parent without
            // sharing space by weight.
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 0);
            layout_nuevo_cobro.setLayoutParams(params);

            tv_nuevo_cobro = parentView.findViewById(R.id.documento_tv_nuevo_cobro);

            // The listener is attached before the permission checks, and the branches below that
            // forbid new charges remove it again.
            layout_nuevo_cobro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOrdenReparacionActivity.clickAnticipo();
                }
            });

            // Permission bit 8: advances; bit 2: create
            if((ERPMobile.vendedor.getPvencimientos() & 8) == 8) {
                // Worked case: getPvencimientos() of 10 gives 10&8=8 and 10&2=2, so a seller who
                // can edit an order that is not invoiced keeps the clickable row and gets an
                // adapter with an empty message; 8 alone gives 8&2=0 and takes the read-only
                // branch.
                if((ERPMobile.vendedor.getPvencimientos() & 2) == 2 && mOrdenReparacionActivity.esEditable()){

                    // An invoiced order takes no new advances, so it gets the same read-only setup
                    // as a seller without create rights.
                    if(tOrdenReparacion.isFacturado()){
                        mAnticiposAdapter = new AnticiposAdapter(getActivity(), tOrdenReparacion.getAnticipos(), getResources().getString(R.string.doc_sin_anticipos));
                        mAnticiposAdapter.setEmptyView(100);
                        tv_nuevo_cobro.setText(R.string.vacio);
                        tv_nuevo_cobro.setOnClickListener(null);
                        layout_nuevo_cobro.setClickable(false);
                        layout_nuevo_cobro.setOnClickListener(null);
                    }else {
                        mAnticiposAdapter = new AnticiposAdapter(getActivity(), tOrdenReparacion.getAnticipos(), "");
                        mAnticiposAdapter.setEmptyView(101);
                    }
                }else{
                    mAnticiposAdapter = new AnticiposAdapter(getActivity(), tOrdenReparacion.getAnticipos(), getResources().getString(R.string.doc_sin_anticipos));
                    mAnticiposAdapter.setEmptyView(100);
                    tv_nuevo_cobro.setText(R.string.vacio);
                    tv_nuevo_cobro.setOnClickListener(null);
                    layout_nuevo_cobro.setClickable(false);
                    layout_nuevo_cobro.setOnClickListener(null);
                }
            }else{
                // Without view rights the row shows a message built from the seller's login and
                // the action name, and the adapter gets no list.
                String sPermisos = getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(), getString(R.string.consultar_vencimientos));
                tv_nuevo_cobro.setText(sPermisos);
                mAnticiposAdapter = new AnticiposAdapter(getActivity(), null, "");
            }

            // Every branch above assigns mAnticiposAdapter, so it is set here unless an earlier
            // call threw.
            lv_anticipos.setAdapter(mAnticiposAdapter);
            mAnticiposAdapter.notifyDataSetChanged();

        }catch(Exception ex){
            Log.e("ERPMobile", "Error en documentoCobrosFragment::cobrosToInterface", ex);
        }
    }


    public void notifyAdapterChanges(){
        try {
            if(mAnticiposAdapter != null){
                mAnticiposAdapter.notifyDataSetChanged();
            }
        }catch(Exception e){
            Log.e("ERPMobile", "Error en documentoCobrosFragment::notifyAdapterChanges", e);
        }

    }

    public void scrollEnd(){
        try {
            if(mAnticiposAdapter != null){
                // getItemCount()-1 is the last row; for example, three advances scroll to position
                // 2.
                lv_anticipos.scrollToPosition(mAnticiposAdapter.getItemCount()-1);
            }
        }catch(Exception e){
            Log.e("ERPMobile", "Error en documentoCobrosFragment::notifyAdapterChanges", e);
        }
    }
}

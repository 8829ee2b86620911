/*
 * Shows one work order's sale and cost figures and its billing texts inside the repair order
 * screen, and lets the user edit the observations text. onCreateView takes the shared work order
 * and repair order from the host OrdenReparacion activity, looks up the views and fills them
 * through datosTrabajoToInterface, hiding costs when permisoCostes is false. Tapping the
 * observations view opens an EditTextDialog under request code 74 with this fragment as target.
 * When the dialog calls back onFinishFragmentDialog with RESULT_OK, the new text goes into the
 * view and into the work order, and the activity's editado flag is set so the change is known to
 * be pending.
 */
package com.galriren.fragments.ordenesreparacion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.clases.TOrdenTrabajo;
import com.galriren.dialogs.EditTextDialog;
import com.galriren.erp.OrdenReparacion;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

/**
 * Implements ERPMobileDialogInterface so EditTextDialog can return its result here, and
 * OnClickListener for the observations view.
 */
public class OrdenTrabajoDatosFragment extends Fragment implements ERPMobileDialogInterface, View.OnClickListener {

    /**
     * Reference to the activity's work order, so setObservaciones below changes the object the
     * activity holds.
     */
    private TOrdenTrabajo tOrdenTrabajo;
    public TOrdenReparacion tOrdenReparacion;

    //Actividad propietaria
    private OrdenReparacion mOrdenReparacionActivity;

    //elementos presentación de datos
    private LayoutInflater mInflater;

    /**
     * Sale amounts per category plus total.
     */
    private TextView		tv_venta_materiales;
    private TextView		tv_venta_maquinaria;
    private TextView		tv_venta_mano_obra;
    private TextView		tv_venta_otros;
    private TextView		tv_venta_total;
    /**
     * Cost amounts, visible only with cost permission.
     */
    private TextView		tv_coste_materiales;
    private TextView		tv_coste_maquinaria;
    private TextView		tv_coste_mano_obra;
    private TextView		tv_coste_otros;
    private TextView		tv_coste_total;
    private TextView		tv_concepto;
    private TextView		tv_comentario;
    private TextView		tv_texto_ampliado;
    private TextView		tv_observaciones;

    /**
     * Cost container, hidden together with its separator sep_costes.
     */
    private LinearLayout	ll_costes;
    private View		    sep_costes;

    /////////////////////////////////////////////////////////////////////////
    //		Metodos para pasar a la interface
    //////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;

        // attachToRoot is false because the fragment manager attaches the returned view.
        View v = mInflater.inflate(R.layout.orden_trabajo_fg_datos,container,false);
        setHasOptionsMenu(true);

        try {
            // A host that is not OrdenReparacion makes this cast throw; the catch logs it and an
            // unfilled layout is returned.
            mOrdenReparacionActivity = (OrdenReparacion) getActivity();
            tOrdenTrabajo = mOrdenReparacionActivity.tOrdenTrabajo;
            tOrdenReparacion = mOrdenReparacionActivity.tOrdenReparacion;

            //Elementos layout
            ll_costes  =  (LinearLayout) v.findViewById(R.id.orden_trabajo_ll_coste);
            sep_costes = v.findViewById(R.id.orden_trabajo_v_sep_coste);
            tv_venta_materiales = (TextView) v.findViewById(R.id.orden_trabajo_tv_venta_materiales);
            tv_venta_maquinaria = (TextView) v.findViewById(R.id.orden_trabajo_tv_venta_maquinaria);
            tv_venta_mano_obra = (TextView) v.findViewById(R.id.orden_trabajo_tv_venta_mano_obra);
            tv_venta_otros = (TextView) v.findViewById(R.id.orden_trabajo_tv_venta_otros);
            tv_venta_total = (TextView) v.findViewById(R.id.orden_trabajo_tv_venta_total);
            tv_coste_materiales = (TextView) v.findViewById(R.id.orden_trabajo_tv_coste_materiales);
            tv_coste_maquinaria = (TextView) v.findViewById(R.id.orden_trabajo_tv_coste_maquinaria);
            tv_coste_mano_obra = (TextView) v.findViewById(R.id.orden_trabajo_tv_coste_mano_obra);
            tv_coste_otros = (TextView) v.findViewById(R.id.orden_trabajo_tv_coste_otros);
            tv_coste_total = (TextView) v.findViewById(R.id.orden_trabajo_tv_coste_total);
            tv_concepto = (TextView) v.findViewById(R.id.orden_trabajo_tv_concepto);
            tv_comentario = (TextView) v.findViewById(R.id.orden_trabajo_tv_comentario);
            tv_texto_ampliado = (TextView) v.findViewById(R.id.orden_trabajo_tv_texto_ampliado);
            tv_observaciones = (TextView) v.findViewById(R.id.orden_trabajo_tv_observaciones);

            // Only the observations view gets this listener, so onClick only runs for taps on it.
            tv_observaciones.setOnClickListener(this);

            // Runs after all lookups because it writes into these fields.
            datosTrabajoToInterface(v);

        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en OrdenTrabajoDatos::onCreateView",ex);
        }

        return v;
    }

    /**
     * All views are written inside one try, so an exception stops the remaining assignments and
     * those views keep their layout defaults.
     */
    private void datosTrabajoToInterface(View v) {
        try {

            // Each amount is rounded to two decimals with Redondear, then formatted as text
            // through doble2dec.
            String sVentaMateriales = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta_materiales(),2));
            String sVentaMano_obra = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta_mano_obra(),2));
            String sVentaMaquinaria = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta_maquinaria(),2));
            String sVentaItems = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta_otros_items(),2));
            // The total is read from getVenta, not added up from the four parts, so it can differ
            // from their sum.
            String sVentaTotal = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta(),2));

            String sCosteMateriales = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getCoste_materiales(),2));
            String sCosteMano_obra = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getCoste_mano_obra(),2));
            String sCosteMaquinaria = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getCoste_maquinaria(),2));
            String sCosteItems = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getCoste_otros_items(),2));
            // Cost total likewise comes from getCoste.
            String sCosteTotal = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getCoste(),2));

            tv_venta_materiales.setText(sVentaMateriales);
            tv_venta_mano_obra.setText(sVentaMano_obra);
            tv_venta_maquinaria.setText(sVentaMaquinaria);
            tv_venta_otros.setText(sVentaItems);
            tv_venta_total.setText(sVentaTotal);
            tv_coste_materiales.setText(sCosteMateriales);
            tv_coste_mano_obra.setText(sCosteMano_obra);
            tv_coste_maquinaria.setText(sCosteMaquinaria);
            tv_coste_otros.setText(sCosteItems);
            tv_coste_total.setText(sCosteTotal);
            tv_concepto.setText(tOrdenTrabajo.getConcepto_fact());
            tv_comentario.setText(tOrdenTrabajo.getComentario_fact());
            tv_texto_ampliado.setText(tOrdenTrabajo.getTexto_amp_fact());
            // This text is also the starting value the edit dialog receives.
            tv_observaciones.setText(tOrdenTrabajo.getObservaciones());

            //Si no se tienen permisos de coste los oculto
            if (! mOrdenReparacionActivity.permisoCostes) {
                // GONE takes the cost block out of the layout entirely; with permission the
                // layout's own visibility stays.
                ll_costes.setVisibility(View.GONE);
                sep_costes.setVisibility(View.GONE);
			}
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en documentoOtrosDatosfragment::datosOrdenToInterface", ex);
        }

    }

    ///////////////////////////////////////////////////////////////////
	//
	// 	Control de pulsaciones
	// 
	///////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {

        // Compares view ids, so any other view with the same id and this listener would also open
        // the dialog.
        if (v.getId()==tv_observaciones.getId() ) {

            // Request code 74 travels with the dialog and must match the check in
            // onFinishFragmentDialog, or the result is ignored.
            int iRequest = 74;
            String sTitulo = getResources().getString(R.string.observaciones);
            // Uses the same observaciones string resource as the title.
            String sTexto = getResources().getString(R.string.observaciones);

            // Passes the work order's current observations so the dialog opens with the existing
            // text.
            EditTextDialog dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, tOrdenTrabajo.getObservaciones());
            // Sets the edit box to five lines for longer notes.
            dialogFragment.setLineas(5);
            // Makes this fragment the target so the dialog can call onFinishFragmentDialog; the
            // code that matters is the 74 given to newInstance, not this 0.
            dialogFragment.setTargetFragment(this, 0);
            // Shows the dialog through this fragment's fragment manager under the tag "Aviso
            // dialogo".
            dialogFragment.show(getFragmentManager(), "Aviso dialogo");


        }
    }

    //////////////////////////////////////////////////////////////
	//Dialog Fragment
	// 
	///////////////////////////////////////////////////////////////
    @Override
    public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
        // Results with any other request code, and any result other than RESULT_OK, leave the
        // view, the work order and the editado flag unchanged.
        if (RequestCode == 74) {
            // After Ok code.
            if (ResultCode == Activity.RESULT_OK) {

                try {
                    // The extra key "KEY_DATO" must match the key EditTextDialog puts its text
                    // under; if data is null this throws and the catch only logs it.
                    String sObservaciones = data.getStringExtra("KEY_DATO");
                    tv_observaciones.setText(sObservaciones);
                    // The view is updated first and the model second, so a failure here would
                    // leave the screen showing text that was never stored and editado not set.
                    tOrdenTrabajo.setObservaciones(sObservaciones);
                    //	marcar la activity padre como editada
                    mOrdenReparacionActivity.editado = true;

                } catch (Exception ex) {
                    // Errors are only logged; the user gets no message and the earlier value stays
                    // in the work order.
                    Log.e("ERPMobile", "Error en OrdenTrabajoDatos::onFinishFragmentDialog", ex);
                }

            }

        }
    }

}

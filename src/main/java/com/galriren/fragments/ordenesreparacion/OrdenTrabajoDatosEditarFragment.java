/*
 * Shows one work order's sale and cost figures and its billing texts inside the repair order
 * screen, without letting the user change anything. onCreateView inflates the layout and takes the
 * work order and repair order references from the host OrdenReparacion activity, so both screens
 * share the same objects. It then looks up every view and calls datosTrabajoToInterface, which
 * rounds and formats the amounts, writes them and the texts into the views, and hides the cost
 * block when the activity's permisoCostes flag is false. Failures are logged, and the view is
 * returned either way.
 */
package com.galriren.fragments.ordenesreparacion;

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
import com.galriren.erp.OrdenReparacion;
import com.galriren.erp.R;

/**
 * Must be hosted by an OrdenReparacion activity, because onCreateView casts getActivity() to that
 * type to read its shared data and permisoCostes.
 */
public class OrdenTrabajoDatosEditarFragment extends Fragment {

    /**
     * Same object the activity holds in its tOrdenTrabajo field, read when the view is created, so
     * changes made elsewhere show up only on the next redraw.
     */
    private TOrdenTrabajo tOrdenTrabajo;
    public TOrdenReparacion tOrdenReparacion;

    //Actividad propietaria
    private OrdenReparacion mOrdenReparacionActivity;

    //elementos presentación de datos
    private LayoutInflater mInflater;

    /**
     * Sale amounts per category plus total, filled in datosTrabajoToInterface.
     */
    private TextView		tv_venta_materiales;
    private TextView		tv_venta_maquinaria;
    private TextView		tv_venta_mano_obra;
    private TextView		tv_venta_otros;
    private TextView		tv_venta_total;
    /**
     * Cost amounts, shown only if the activity grants cost permission.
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
     * Container of the cost rows, hidden together with sep_costes so no empty separator stays
     * behind.
     */
    private LinearLayout	ll_costes;
    private View		sep_costes;

    /////////////////////////////////////////////////////////////////////////
    //		Metodos para pasar a la interface
    //////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = mInflater.inflate(R.layout.orden_trabajo_fg_datos,container,false);
        setHasOptionsMenu(true);

        try {
            // If the host is not an OrdenReparacion, the cast throws, the catch below logs it, and
            // an empty layout is still returned.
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

            // Must run after every findViewById above, since it writes into these fields and a
            // null view would abort the rest of the filling.
            datosTrabajoToInterface(v);

        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en OrdenTrabajoDatos::onCreateView",ex);
        }

        return v;
    }

    /**
     * Writes views in a fixed order inside one try, so an exception on one line leaves every later
     * view with its layout default.
     */
    private void datosTrabajoToInterface(View v) {
        try {

            // Each amount is first rounded to two decimals with Redondear and then turned into
            // text with the shared doble2dec format.
            String sVentaMateriales = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta_materiales(),2));
            String sVentaMano_obra = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta_mano_obra(),2));
            String sVentaMaquinaria = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta_maquinaria(),2));
            String sVentaItems = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta_otros_items(),2));
            // The total comes from the work order's own getVenta value, not from adding the four
            // lines above, so it can differ from their sum.
            String sVentaTotal = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta(),2));

            String sCosteMateriales = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getCoste_materiales(),2));
            String sCosteMano_obra = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getCoste_mano_obra(),2));
            String sCosteMaquinaria = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getCoste_maquinaria(),2));
            String sCosteItems = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenTrabajo.getCoste_otros_items(),2));
            // Cost total likewise comes from getCoste rather than being summed here.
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
            // Text fields are passed through unchanged.
            tv_concepto.setText(tOrdenTrabajo.getConcepto_fact());
            tv_comentario.setText(tOrdenTrabajo.getComentario_fact());
            tv_texto_ampliado.setText(tOrdenTrabajo.getTexto_amp_fact());
            tv_observaciones.setText(tOrdenTrabajo.getObservaciones());

            //Si no se tienen permisos de coste los oculto
            if (! mOrdenReparacionActivity.permisoCostes) {
                // GONE removes the block from layout so it takes no space; when permission exists
                // the visibility is left as the layout defines it.
                ll_costes.setVisibility(View.GONE);
                sep_costes.setVisibility(View.GONE);
			}
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en documentoOtrosDatosfragment::datosOrdenToInterface", ex);
        }

    }

}

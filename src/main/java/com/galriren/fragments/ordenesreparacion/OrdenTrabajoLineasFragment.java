/*
 * Shows one category of lines of the work order held by the host OrdenReparacion activity
 * (materials, labour, machinery or other items, chosen by the KEY_TIPO argument 1 to 4) and lets
 * the user add or edit them. Tapping a row removes that line from the order's list and opens the
 * LineaOrdenTrabajo screen with the line as JSON; the new-line area opens the same screen with the
 * order's identifiers. onActivityResult parses the returned JSON, puts the line back or appends
 * it, recalculates the work and document totals, launches the activity's backup and refreshes the
 * views. Material lines that meet the lot conditions are split across stock breakdowns by
 * anadirLineaConLotes, which uses restarStockTrabajo to discount quantities already on the work.
 * The fragment shares the activity's tOrdenTrabajo object and the static
 * ERPMobile.LineasOrdenParaComprobacion list with the line screen.
 */
package com.galriren.fragments.ordenesreparacion;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.adapters.LineaOrdenTrabajoAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TLineaOrdenTrabajo;
import com.galriren.clases.TOrdenTrabajo;
import com.galriren.clases.TStock;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSDesglose;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.erp.LineaOrdenTrabajo;
import com.galriren.erp.OrdenReparacion;
import com.galriren.erp.R;
import com.galriren.interfaces.ClickAdapterInterface;
import com.galriren.interfaces.ERPMobileDialogInterface;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Receives row taps from the adapter through onClick(Intent); the dialog callback from
 * ERPMobileDialogInterface is implemented but does nothing.
 */
public class OrdenTrabajoLineasFragment extends Fragment implements ClickAdapterInterface, ERPMobileDialogInterface {
    private LinearLayout ll_general;
    private LinearLayout ll_lineas;
    private RecyclerView rv_lineas_trabajo;
    private TextView tv_nueva_linea;
    private LinearLayout layout_nueva_linea;
    /**
     * Built in lineasToInterface over one of the order's line lists; after any change to those
     * lists the code calls notifyDataSetChanged so the rows follow the order.
     */
    public LineaOrdenTrabajoAdapter lineaOrdenTrabajoAdapter;
    /**
     * Taken from the host activity, so lines added or removed here change the same object the
     * activity uses to compute and show document totals.
     */
    private TOrdenTrabajo tOrdenTrabajo;
    /**
     * Selects the list: 1 materials, 2 labour, 3 machinery, 4 other items; any other value leaves
     * the adapter unset, so later uses of it throw and are caught by the surrounding handlers.
     */
    private int iTipoLineas;
    private LayoutInflater mInflater;
    private OrdenReparacion mOrdenReparacionActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        final View view = mInflater.inflate(R.layout.orden_trabajo_fg_lineas, container, false);
        try {
            // Requires fragment arguments with KEY_TIPO; without arguments the exception is logged
            // and the view is returned with no adapter.
            iTipoLineas = getArguments().getInt("KEY_TIPO");
            // The host must be an OrdenReparacion; otherwise the cast throws and is only logged.
            mOrdenReparacionActivity = (OrdenReparacion) getActivity();
            tOrdenTrabajo = mOrdenReparacionActivity.tOrdenTrabajo;

            ll_general = view.findViewById(R.id.trabajo_layout_lineas);
            ll_lineas = view.findViewById(R.id.trabajo_ll_lineas_documento);
            rv_lineas_trabajo = view.findViewById(R.id.trabajo_rv_lineastrabajo);
            rv_lineas_trabajo.setHasFixedSize(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rv_lineas_trabajo.setLayoutManager(linearLayoutManager);

            // When the activity has no work order, no adapter or new-line listener is set and the
            // list stays empty.
            if (tOrdenTrabajo != null) {

                // Weight 0 keeps the list at its content height while the new-line area below
                // takes the remaining space, so the add area stays reachable under a short list.
                rv_lineas_trabajo.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 0.0f));
                layout_nueva_linea = view.findViewById(R.id.trabajo_layout_nueva_linea);
                layout_nueva_linea.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 0.0f));
                tv_nueva_linea = view.findViewById(R.id.trabajo_tv_nueva_linea);
                lineasToInterface(view);
            }

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenTrabajoLineasFragment::onCreateView", e);
        }

        return view;
    }

    private void lineasToInterface(View rootView) {
        try {
            // Each case binds the adapter to the order's own list for that type, with the same
            // no-lines text.
            switch (iTipoLineas) {
                case 1:
                    lineaOrdenTrabajoAdapter = new LineaOrdenTrabajoAdapter(getActivity(), tOrdenTrabajo.getLineasMateriales(), getResources().getString(R.string.nolineas));
                    break;
                case 2:
                    lineaOrdenTrabajoAdapter = new LineaOrdenTrabajoAdapter(getActivity(), tOrdenTrabajo.getLineasManoObra(), getResources().getString(R.string.nolineas));
                    break;
                case 3:
                    lineaOrdenTrabajoAdapter = new LineaOrdenTrabajoAdapter(getActivity(), tOrdenTrabajo.getLineasMaquinaria(), getResources().getString(R.string.nolineas));
                    break;
                case 4:
                    lineaOrdenTrabajoAdapter = new LineaOrdenTrabajoAdapter(getActivity(), tOrdenTrabajo.getLineasOtrosItems(), getResources().getString(R.string.nolineas));
                    break;
            }

            // Must run after the adapter is created, because updateInterface may set its empty
            // view and notifies it.
            updateInterface();
            lineaOrdenTrabajoAdapter.setClickListener(this);
            rv_lineas_trabajo.setAdapter(lineaOrdenTrabajoAdapter);

            registerForContextMenu(rv_lineas_trabajo);

            //Incluir listener para añadir nueva línea
            //Habilitar o no dependiendo de si es directamente editable o no la página
            if (mOrdenReparacionActivity.esEditable()) {

                layout_nueva_linea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nuevaLineaOrdenTrabajo();
                    }
                });
            } else {

                tv_nueva_linea.setText(R.string.vacio);
                tv_nueva_linea.setOnClickListener(null);
                tv_nueva_linea.setClickable(false);
                layout_nueva_linea.setOnClickListener(null);
                layout_nueva_linea.setClickable(false);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en documentoLineasFragment::documentotointerface", e);
        }
    }

    @Override
    public void onClick(Intent data) {
        try {
            ERPMobile.mostrarLoader(this.mOrdenReparacionActivity, R.string.cargando_linea);
            // The adapter puts the row position in KEY_POSITION; -1 is used when the extra is
            // missing.
            int iPos = data.getIntExtra("KEY_POSITION", -1);
            TLineaOrdenTrabajo LineaOrdenTrabajo = lineaOrdenTrabajoAdapter.getLineaOrdenTrabajo(iPos);
            Intent abrirLinea = new Intent(getActivity(), LineaOrdenTrabajo.class);
            // The line travels as a JSON string together with the order, work and line identifiers
            // and the invoiced, finished and validated flags of the repair order, which the line
            // screen can use to decide what may be edited.
            abrirLinea.putExtra("KEY_LINEA_ORDEN_TRABAJO", LineaOrdenTrabajo.lineaOrdenTrabajoToJSONObject().toString());
            abrirLinea.putExtra("KEY_TIPO", LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getTipo_());
            abrirLinea.putExtra("KEY_SERIE", LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getSerie().getSerie_());
            abrirLinea.putExtra("KEY_ORDEN_REPARACION", LineaOrdenTrabajo.getOrdenTrabajo().getOrdenReparacion().getDocumento_());
            abrirLinea.putExtra("KEY_ORDEN_TRABAJO", LineaOrdenTrabajo.getOrdenTrabajo().getTrabajo().getTrabajo_());
            abrirLinea.putExtra("KEY_TIPO_LINEA", LineaOrdenTrabajo.getTipo_linea_());
            abrirLinea.putExtra("KEY_NUM_LIN", LineaOrdenTrabajo.getNum_linea_());
            abrirLinea.putExtra("KEY_CLIENTE", tOrdenTrabajo.getOrdenReparacion().getCliente().getCliente_());
            abrirLinea.putExtra("KEY_FACTURADA", tOrdenTrabajo.getOrdenReparacion().isFacturado());
            abrirLinea.putExtra("KEY_FINALIZADA", tOrdenTrabajo.getOrdenReparacion().isFinalizado());
            abrirLinea.putExtra("KEY_VALIDADA", tOrdenTrabajo.getOrdenReparacion().isValidado());

            //Borrar de la lista de la orden de trabajo y enviarlo para editarla
            switch (LineaOrdenTrabajo.getTipo_linea_()) {
                case 1:
                    tOrdenTrabajo.getLineasMateriales().remove(LineaOrdenTrabajo);
                    //Se le envian las lineas de ordenes para comprobar desglose que cumpla con otras líneas del documento
                    ERPMobile.LineasOrdenParaComprobacion = new ArrayList<>();
                    ERPMobile.LineasOrdenParaComprobacion = tOrdenTrabajo.getLineasMateriales();
                    break;
                case 2:
                    tOrdenTrabajo.getLineasManoObra().remove(LineaOrdenTrabajo);
                    break;
                case 3:
                    tOrdenTrabajo.getLineasMaquinaria().remove(LineaOrdenTrabajo);
                    break;
                case 4:
                    tOrdenTrabajo.getLineasOtrosItems().remove(LineaOrdenTrabajo);
                    break;
            }
            // Request code 24 marks an edit of an existing line; onActivityResult uses it to
            // restore the line.
            startActivityForResult(abrirLinea, 24);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ordentrabajolineasfragment::onClick", e);
        }
    }

    /**
     * An empty barcode means KEY_CODIGO_BARRAS is not sent to the line screen.
     */
    public void nuevaLineaOrdenTrabajo() {
        nuevaLineaOrdenTrabajo("");
    }

    /**
     * Builds the intent for a new line with the order identifiers, the whole work order as JSON
     * and the line type, then adds per type the discount percentage from the repair order and the
     * loader message; materials also get the warehouse and, when given, the barcode.
     */
    public void nuevaLineaOrdenTrabajo(String codigoBarras) {
        try {
            // Message for materials; the other types replace it in the switch below.
            int idMesaje = R.string.cargando_articulos;
            //Creación de nueva línea
            Intent nuevaLinea = new Intent(getActivity(), LineaOrdenTrabajo.class);
            nuevaLinea.putExtra("KEY_TIPO", tOrdenTrabajo.getOrdenReparacion().getTipo_());
            nuevaLinea.putExtra("KEY_SERIE", tOrdenTrabajo.getOrdenReparacion().getSerie().getSerie_());
            nuevaLinea.putExtra("KEY_ORDEN_REPARACION", tOrdenTrabajo.getOrdenReparacion().getDocumento_());
            nuevaLinea.putExtra("KEY_ORDEN_TRABAJO", tOrdenTrabajo.getTrabajo().getTrabajo_());
            nuevaLinea.putExtra("KEY_ORDEN_TRABAJO_COMPLETA", tOrdenTrabajo.OrdenTrabajoToJSONObject().toString());
            nuevaLinea.putExtra("KEY_CLIENTE", tOrdenTrabajo.getOrdenReparacion().getCliente().getCliente_());
            nuevaLinea.putExtra("KEY_TIPO_LINEA", iTipoLineas);

            switch (iTipoLineas) {
                case 1:
                    //Se le envian las lineas de ordenes para comprobar desglose que cumpla con otras líneas del documento
                    ERPMobile.LineasOrdenParaComprobacion = new ArrayList<>();
                    ERPMobile.LineasOrdenParaComprobacion = tOrdenTrabajo.getLineasMateriales();

                    nuevaLinea.putExtra("KEY_POR_DTO", tOrdenTrabajo.getOrdenReparacion().getPor_dto_mat());
                    nuevaLinea.putExtra("KEY_ALMACEN", tOrdenTrabajo.getOrdenReparacion().getAlmacen().getAlmacen_());
                    if (!codigoBarras.isEmpty()) {
                        nuevaLinea.putExtra("KEY_CODIGO_BARRAS", codigoBarras);
                    }
                    break;
                case 2:
                    idMesaje = R.string.cargando_empleados;
                    nuevaLinea.putExtra("KEY_POR_DTO", tOrdenTrabajo.getOrdenReparacion().getPor_dto_mo());
                    break;
                case 3:
                    idMesaje = R.string.cargando_maquinaria;
                    nuevaLinea.putExtra("KEY_POR_DTO", tOrdenTrabajo.getOrdenReparacion().getPor_dto_maq());
                    break;
                case 4:
                    idMesaje = R.string.cargando_otros_items;
                    nuevaLinea.putExtra("KEY_POR_DTO", tOrdenTrabajo.getOrdenReparacion().getPor_dto_item());
                    break;
            }

            ERPMobile.mostrarLoader(this.mOrdenReparacionActivity, idMesaje);
            // Request code 23 marks a new line; the loader shown just before is hidden in
            // onActivityResult.
            startActivityForResult(nuevaLinea, 23);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ordentrabajolineasfragment::nuevaLineaOrdenTrabajo", e);
        }
    }

    //Recoge la línea nueva o modificada devuelta por la pantalla de línea
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int Request;
        AvisoDialog dialogFragment;
        String sTitulo, sTexto;
        FragmentTransaction ft;

        // Hidden first for both request codes, since both onClick and nuevaLineaOrdenTrabajo show
        // the loader before starting the line screen.
        ERPMobile.ocultarLoader(mOrdenReparacionActivity);

        // For a new line, only RESULT_OK does anything; a cancelled screen adds nothing.
        if (requestCode == 23) {
            if (resultCode == getActivity().RESULT_OK) {
                try {
                    boolean bAnadida = false;
                    TLineaOrdenTrabajo mLineaOrdenTrabajo;
                    // Created with the work order and current type so it belongs to this work; the
                    // returned JSON then fills its fields.
                    mLineaOrdenTrabajo = new TLineaOrdenTrabajo(tOrdenTrabajo, iTipoLineas);
                    //Ahora se obtiene la línea devuelta
                    TJSONObject JSONLinea = new TJSONObject(new JSONObject(data.getStringExtra("KEY_LINEA_ORDEN_TRABAJO")));
                    mLineaOrdenTrabajo.lineaOrdenTrabajoFromJSONObject(JSONLinea);

                    //Obtener estrategia de salida de stock y generar la línea o las líneas adecuadas
                    if (iTipoLineas == 1) {
                        // Each lookup opens and closes the database on its own, so no read
                        // connection stays open across the three loads.
                        ERPMobile.openDBRead();
                        DSDesglose dsDesglose = new DSDesglose();
                        // The possible breakdowns stored on the article are the list
                        // anadirLineaConLotes picks from and removes exhausted entries from.
                        mLineaOrdenTrabajo.getArticulo().setDesglosesPosibles(dsDesglose.loadDesglosesArticulo(mLineaOrdenTrabajo.getArticulo().getArticulo_()));
                        ERPMobile.closeDB();
                        ERPMobile.openDBRead();
                        DSArticulo dsArticulo = new DSArticulo();
                        TArticulo ArticuloAux = dsArticulo.loadArticulo(mLineaOrdenTrabajo.getArticulo().getArticulo_(), true);
                        ERPMobile.closeDB();

                        // The properties come from a fresh load of the article; if that load gives
                        // no article, this throws and the error dialog is shown.
                        mLineaOrdenTrabajo.getArticulo().setPropiedades(ArticuloAux.getPropiedades());

                        ERPMobile.openDBRead();
                        DSAlmacen dsAlmacen = new DSAlmacen();
                        boolean almacenStockable = dsAlmacen.esAlmacenStockable(mLineaOrdenTrabajo.getAlmacen().getAlmacen_());
                        ERPMobile.closeDB();


                        //Con cantidad positiva, una sola propiedad de valores dinámicos, salida de stock por fecha y almacén stockable, la línea se reparte por lotes
                        if (mLineaOrdenTrabajo.getCantidad() > 0 && mLineaOrdenTrabajo.getArticulo().getPropiedades().size() == 1 && mLineaOrdenTrabajo.getArticulo().getPropiedades().get(0).isValoresdinamicos() && !(ERPMobile.bdPrefs.getString("metodo_salida_stock", "1").equals("1")) && almacenStockable) {
                            anadirLineaConLotes(mLineaOrdenTrabajo);
                            bAnadida = true;
                        }
                    }
                    // Reached for every non-material line and for material lines that did not meet
                    // the lot conditions.
                    if (!bAnadida) {
                        switch (iTipoLineas) {
                            case 1:
                                //Como las líneas materiales se ordenan de forma distinta se calcula el número de linea a partir del número de trabajo
                                int iMultiplicadorLinea = tOrdenTrabajo.getTrabajo().getTrabajo_() * 1000;
                                mLineaOrdenTrabajo.setNum_linea_((tOrdenTrabajo.getLineasMateriales().size() + iMultiplicadorLinea));
                                tOrdenTrabajo.getLineasMateriales().add(mLineaOrdenTrabajo);
                                break;
                            case 2:
                                // For the other types the number is the list size before adding,
                                // so lines are numbered 0, 1, 2 and so on.
                                mLineaOrdenTrabajo.setNum_linea_((tOrdenTrabajo.getLineasManoObra().size()));
                                tOrdenTrabajo.getLineasManoObra().add(mLineaOrdenTrabajo);
                                break;
                            case 3:
                                mLineaOrdenTrabajo.setNum_linea_((tOrdenTrabajo.getLineasMaquinaria().size()));
                                tOrdenTrabajo.getLineasMaquinaria().add(mLineaOrdenTrabajo);
                                break;
                            case 4:
                                mLineaOrdenTrabajo.setNum_linea_((tOrdenTrabajo.getLineasOtrosItems().size()));
                                tOrdenTrabajo.getLineasOtrosItems().add(mLineaOrdenTrabajo);
                                break;
                        }
                    }
                    //Se llama al calculo de totales para la orden de trabajo
                    tOrdenTrabajo.recalcularTotales();
                    //Una vez que se recalculan los totales del trabajo, se recalculan los totales del documento
                    tOrdenTrabajo.getOrdenReparacion().recalcularDocumento();

                    // The backup runs after both recalculations so it holds the new totals; the
                    // activity then redraws its totals, this list is refreshed and the order is
                    // marked as edited.
                    mOrdenReparacionActivity.LanzarCopiaSeguridad();
                    //Se actualizan los totales del documento que se ven en la interface
                    mOrdenReparacionActivity.ordenReparacionToInterface();
                    updateInterface();
                    mOrdenReparacionActivity.editado = true;
                } catch (Exception e) {
                    // Any failure while parsing or adding is reported in an AvisoDialog with the
                    // exception message; commitAllowingStateLoss lets the dialog be added even if
                    // the activity state has already been saved.
                    Request = 14;
                    sTitulo = getResources().getString(R.string.error);
                    sTexto = getResources().getString(R.string.error_txt, getResources().getString(R.string.no_pudo_actualizar_orden), e.getMessage());

                    dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    // Show Alert DialogFragment
                    ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(dialogFragment, "Aviso dialogo");
                    ft.commitAllowingStateLoss();
                }
            }
        } else if (requestCode == 24) {
            //Ahora se obtiene la línea devuelta
            try {
                // The line screen is expected to return the line in every outcome, because onClick
                // removed it from the order; it is added back to the list matching its own type
                // whatever the result code.
                TLineaOrdenTrabajo LineaOrdenTrabajo = new TLineaOrdenTrabajo();
                TJSONObject JSONLinea = new TJSONObject(new JSONObject(data.getStringExtra("KEY_LINEA_ORDEN_TRABAJO")));
                LineaOrdenTrabajo.lineaOrdenTrabajoFromJSONObject(JSONLinea);

                switch (LineaOrdenTrabajo.getTipo_linea_()) {
                    case 1:
                        tOrdenTrabajo.getLineasMateriales().add(LineaOrdenTrabajo);
                        break;
                    case 2:
                        tOrdenTrabajo.getLineasManoObra().add(LineaOrdenTrabajo);
                        break;
                    case 3:
                        tOrdenTrabajo.getLineasMaquinaria().add(LineaOrdenTrabajo);
                        break;
                    case 4:
                        tOrdenTrabajo.getLineasOtrosItems().add(LineaOrdenTrabajo);
                        break;
                }
                // Only a confirmed edit recalculates totals and launches the backup; the edited
                // flag is further limited to users with permission to modify the order.
                if (resultCode == getActivity().RESULT_OK) {
                    //Se llama al calculo de totales para la orden de trabajo
                    tOrdenTrabajo.recalcularTotales();
                    //Una vez que se recalculan los totales del trabajo, se recalculan los totales del documento
                    tOrdenTrabajo.getOrdenReparacion().recalcularDocumento();

                    mOrdenReparacionActivity.LanzarCopiaSeguridad();
                    lineaOrdenTrabajoAdapter.notifyDataSetChanged();
                    //Se actualizan los totales del documento que se ven en la interface
                    mOrdenReparacionActivity.ordenReparacionToInterface();
                    if (mOrdenReparacionActivity.permisoModificarOrden()) {
                        mOrdenReparacionActivity.editado = true;
                    }
                }
                // Runs for every result, so the line put back after a cancelled edit reappears in
                // the list.
                lineaOrdenTrabajoAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Request = 14;
                sTitulo = getResources().getString(R.string.error);
                sTexto = getResources().getString(R.string.error_txt, getResources().getString(R.string.no_pudo_actualizar_orden), e.getMessage());

                dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                // Show Alert DialogFragment
                ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.add(dialogFragment, "Aviso dialogo");
                ft.commitAllowingStateLoss();
            }
        }
    }

    //Función que divide una linea con cantidad x en varias líneas con los diferentes lotes
    private void anadirLineaConLotes(TLineaOrdenTrabajo LineaOrdenTrabajo) {
        int Request;
        AvisoDialog dialogFragment;
        String sTitulo, sTexto;
        FragmentTransaction ft;

        try {
            double cantidadRestante = LineaOrdenTrabajo.getCantidad();
            ArrayList<TDesglose> desglosesPosibles = LineaOrdenTrabajo.getArticulo().getDesglosesPosibles();
            // Setting each probed breakdown on the line's own article is what makes
            // restarStockTrabajo compare existing lines against that breakdown, since it reads the
            // selected breakdown of the line passed in.
            TArticulo ArticuloAux = LineaOrdenTrabajo.getArticulo();
            Iterator<TDesglose> iterDesglosesPosibles;
            TLineaOrdenTrabajo LineaConLote;
            boolean hayStock = true;
            while ((cantidadRestante > 0) && hayStock) {
                iterDesglosesPosibles = desglosesPosibles.iterator();
                TStock StockASeleccionar = null;
                TDesglose DesgloseASeleccionar = null;
                // Reset on each pass; if no breakdown has positive stock it stays false and the
                // outer loop ends, leaving any remaining quantity unassigned.
                hayStock = false;
                while (iterDesglosesPosibles.hasNext()) {
                    TDesglose DesgloseAux = iterDesglosesPosibles.next();
                    ArticuloAux.setDesgloseSeleccionado(DesgloseAux);
                    TStock StockAux = ArticuloAux.loadStockEnAlmacen(tOrdenTrabajo.getOrdenReparacion().getAlmacen().getAlmacen_());
                    //restar del stock los materiales del trabajo
                    StockAux = restarStockTrabajo(LineaOrdenTrabajo, StockAux);

                    // Breakdowns with no stock record or with nothing left after the subtraction
                    // are skipped.
                    if (StockAux != null && StockAux.getStock() > 0) {
                        hayStock = true;
                        if (DesgloseASeleccionar == null) {
                            DesgloseASeleccionar = DesgloseAux;
                            StockASeleccionar = StockAux;
                        } else {
                            //Seleccionar primero el mas antiguo
                            String tipo_salida = ERPMobile.bdPrefs.getString("metodo_salida_stock", "1");
                            if (tipo_salida.equals("2") && (StockAux.getFecha_alta().before(StockASeleccionar.getFecha_alta()))) {
                                DesgloseASeleccionar = DesgloseAux;
                                StockASeleccionar = StockAux;
                            }
                            //seleccionar primero el más moderno
                            if (tipo_salida.equals("3") && (StockAux.getFecha_alta().after(StockASeleccionar.getFecha_alta()))) {
                                DesgloseASeleccionar = DesgloseAux;
                                StockASeleccionar = StockAux;
                            }
                        }
                    }
                }
                if (DesgloseASeleccionar != null) {
                    // The lot line is built from the original line and gets a new TDesglose made
                    // from the chosen one, so the removal from desglosesPosibles below does not
                    // touch the breakdown the line keeps.
                    LineaConLote = new TLineaOrdenTrabajo(LineaOrdenTrabajo);
                    TDesglose DesgloseAnadido = new TDesglose(DesgloseASeleccionar);
                    LineaConLote.getArticulo().setDesgloseSeleccionado(DesgloseAnadido);
                    //Si la cantidad de la línea es mayor que lo que hay en stock se añade el stock solo
                    //y se elimina el desglose de la lista de desgloses posibles para no volverlo a seleccionar
                    if (cantidadRestante > StockASeleccionar.getStock()) {
                        LineaConLote.setCantidad(StockASeleccionar.getStock());
                        desglosesPosibles.remove(DesgloseASeleccionar);
                    } else {
                        LineaConLote.setCantidad(cantidadRestante);
                    }
                    cantidadRestante = cantidadRestante - LineaConLote.getCantidad();

                    //Se calcula el concepto de la linea de lote según el valor de la propiedad seleccionada
                    String concepto = LineaConLote.getConcepto() +
                            "; " + LineaConLote.getArticulo().getPropiedades().get(0).getNombre() +
                            ": " + LineaConLote.getArticulo().getDesgloseSeleccionado().getValoresPropiedades().get(0).getValor();
                    LineaConLote.setConcepto(concepto);
                    //Se llama al calculo general de totales para la linea
                    LineaConLote.calcular();

                    //Como las líneas materiales se ordenan de forma distinta se calcula el número de linea a partir del número de trabajo
                    int iMultiplicadorLinea = tOrdenTrabajo.getTrabajo().getTrabajo_() * 1000;

                    // Both numbers are set before the add, so the lot line gets work times 1000
                    // plus the current count of material lines, as in the single-line path.
                    LineaOrdenTrabajo.setNum_linea_((tOrdenTrabajo.getLineasMateriales().size() + iMultiplicadorLinea));
                    LineaConLote.setNum_linea_((tOrdenTrabajo.getLineasMateriales().size() + iMultiplicadorLinea));
                    //Añadir línea a la lista de lineas
                    tOrdenTrabajo.getLineasMateriales().add(LineaConLote);

                } else {
                    // Reached only when no breakdown has stock; hayStock is then false, so the
                    // dialog is shown once and the loop stops.
                    Request = 14;
                    sTitulo = getResources().getString(R.string.error);
                    sTexto = getResources().getString(R.string.no_pudo_actualizar_orden_seleccionando_desglose);

                    dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    // Show Alert DialogFragment
                    ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(dialogFragment, "Aviso dialogo");
                    ft.commitAllowingStateLoss();
                }
            }
            //Se llama al calculo de totales para la orden de trabajo
            tOrdenTrabajo.recalcularTotales();

            mOrdenReparacionActivity.LanzarCopiaSeguridad();
            //Se actualiza el adapter de las lineas
            lineaOrdenTrabajoAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Request = 14;
            sTitulo = getResources().getString(R.string.error);
            sTexto = getResources().getString(R.string.error_txt, getResources().getString(R.string.no_pudo_actualizar_orden), e.getMessage());

            dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            // Show Alert DialogFragment
            ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(dialogFragment, "Aviso dialogo");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Subtracts from the given stock the quantity of every material line of the work with the same
     * article code and the same selected breakdown, counting lines with no breakdown as breakdown
     * 0. It changes the object passed in and returns that same object; example: stock 12 with
     * matching lines of 3 and 4 gives 5. Because lot lines are appended to the materials list as
     * they are created, later passes also discount them.
     */
    private TStock restarStockTrabajo(TLineaOrdenTrabajo LineaAnadir, TStock StockActual) {
        TStock StockAux = StockActual;
        //recorrer las líneas materiales del trabajo y si coincide en determinado desglose se resta la cantidad en la línea
        TLineaOrdenTrabajo Linea;
        Iterator<TLineaOrdenTrabajo> iterLineas;
        int desglose_linea;
        try {
            // An empty materials list leaves the stock unchanged.
            if (tOrdenTrabajo.getLineasMateriales().size() > 0) {
                iterLineas = tOrdenTrabajo.getLineasMateriales().iterator();
                while (iterLineas.hasNext()) {
                    Linea = iterLineas.next();
                    desglose_linea = 0;
                    if (Linea.getArticulo().getDesgloseSeleccionado() != null) {
                        desglose_linea = Linea.getArticulo().getDesgloseSeleccionado().getDesglose_();
                    }
                    if (LineaAnadir.getArticulo().getArticulo_().equals(Linea.getArticulo().getArticulo_()) && LineaAnadir.getArticulo().getDesgloseSeleccionado().getDesglose_() == desglose_linea) {
                        StockActual.setStock(StockActual.getStock() - Linea.getCantidad());
                    }
                }
            }
        } catch (Exception e) {
            // A null stock with a matching line throws here; the error is only logged and the null
            // is returned, which the caller skips.
            Log.e("ERPMobile", "Error en OrdenTrabajoLineasFragment::restarStockTrabajo", e);
        }

        return StockAux;
    }

    /**
     * Dialog results are not handled by this fragment.
     */
    @Override
    public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
    }

    /**
     * Sets the list visibility for the current type: an empty list on an editable order is hidden
     * so only the new-line area shows, an empty list on a read-only order shows the adapter's
     * empty view, and a list with lines is made visible. It then notifies the adapter so rows
     * match the order.
     */
    public void updateInterface() {
        try {
            switch (iTipoLineas) {
                case 1:
                    if (tOrdenTrabajo.getLineasMateriales().size() == 0 && mOrdenReparacionActivity.esEditable()) {
                        rv_lineas_trabajo.setVisibility(View.GONE);
                    } else {
                        if (tOrdenTrabajo.getLineasMateriales().size() == 0 && !mOrdenReparacionActivity.esEditable()) {
                            lineaOrdenTrabajoAdapter.setEmptyView(100);
                        } else {
                            rv_lineas_trabajo.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 2:
                    if (tOrdenTrabajo.getLineasManoObra().size() == 0 && mOrdenReparacionActivity.esEditable()) {
                        rv_lineas_trabajo.setVisibility(View.GONE);
                    } else {
                        if (tOrdenTrabajo.getLineasManoObra().size() == 0 && !mOrdenReparacionActivity.esEditable()) {
                            lineaOrdenTrabajoAdapter.setEmptyView(100);
                        } else {
                            rv_lineas_trabajo.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 3:
                    if (tOrdenTrabajo.getLineasMaquinaria().size() == 0 && mOrdenReparacionActivity.esEditable()) {
                        rv_lineas_trabajo.setVisibility(View.GONE);
                    } else {
                        if (tOrdenTrabajo.getLineasMaquinaria().size() == 0 && !mOrdenReparacionActivity.esEditable()) {
                            lineaOrdenTrabajoAdapter.setEmptyView(100);
                        } else {
                            rv_lineas_trabajo.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 4:
                    if (tOrdenTrabajo.getLineasOtrosItems().size() == 0 && mOrdenReparacionActivity.esEditable()) {
                        rv_lineas_trabajo.setVisibility(View.GONE);
                    } else {
                        if (tOrdenTrabajo.getLineasOtrosItems().size() == 0 && !mOrdenReparacionActivity.esEditable()) {
                            lineaOrdenTrabajoAdapter.setEmptyView(100);
                        } else {
                            rv_lineas_trabajo.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        // Notified in every case, after the visibility change, so the rows are rebuilt from the
        // current lists.
        lineaOrdenTrabajoAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenTrabajoLineasFragment::onFinishFragmentDialog", e);
        }
    }
}

/*
 * Lists the budgets of the possible client held by the hosting activity, with the client's code
 * and name above the list. onCreateView reads the client, finds the header and total views and
 * stores whether the seller may create budgets. onResume then reloads the list each time the
 * fragment comes to the front, so budgets added elsewhere appear on return. Viewing and creating
 * are gated by bits 8 and 4 of the seller's budget permission mask.
 */
package com.galriren.fragments.posiblesclientes;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galriren.adapters.DocumentosAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TPosibleCliente;
import com.galriren.datasources.DSDocumento;
import com.galriren.erp.PosibleCliente;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PosibleClientePresupuestosFragment extends Fragment {

    /**
     * Computed once in onCreateView and read by onCreateOptionsMenu; it stays false if
     * onCreateView fails before reaching that point, and false hides the new-budget item.
     */
    private boolean bPermisoCrearPresupuestos;
    private boolean orderASC = true;

    /**
     * Client id that mostrarPresupuestos passes to the budget query.
     */
    private int posible_cliente_;

    /**
     * Static, shared by every instance and reassigned from the activity on each onCreateView.
     */
    public static TPosibleCliente PosibleCliente;

    private TextView header_documento;
    private TextView header_base;
    private TextView header_iva;
    private TextView header_dto;
    private TextView header_total;
    private TextView total_cant_titulo;
    private TextView total_cant;

    private TextView total_dto;
    private TextView total_total;

    private LinearLayout layout_contenido;
    private LinearLayout layout_header_documentos;

    private TextView id_cliente;
    private TextView nombre_cliente;

    private RecyclerView rvPresupuestos;

    private DocumentosAdapter adpPresupuestos;

    private ArrayList<HashMap<String,String>> alistPresupuestos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.posible_cliente_presupuestos, container, false);
        setHasOptionsMenu(true);

        try {
            layout_contenido = (LinearLayout) view.findViewById(R.id.posible_cliente_presupuestos_layout_contenido);
            layout_header_documentos = (LinearLayout) view.findViewById(R.id.posible_cliente_presupuestos_header_listview_ventas);

            //Recojo los datos desde la actividad principal
            PosibleCliente = ((PosibleCliente)getActivity()).PosibleCliente;

            //Inicializo los controles de la vista
            id_cliente = (TextView) view.findViewById(R.id.posible_cliente_tv_id);
            nombre_cliente = (TextView) view.findViewById(R.id.posible_cliente_tv_nombre);
            id_cliente.setText(PosibleCliente.getCodCliMostrar());
            nombre_cliente.setText(PosibleCliente.getNombreAMostrar());
            // Set here, before onResume runs the query that uses it.
            posible_cliente_ = PosibleCliente.getPosibleCliente_();

            rvPresupuestos= (RecyclerView) view.findViewById(R.id.posible_cliente_lv_presupuestos);

            //Cabecera de las filas que se mostrarán
            header_documento = (TextView) view.findViewById(R.id.posible_cliente_presupuestos_tv_documento);
            header_base = (TextView) view.findViewById(R.id.posible_cliente_presupuestos_tv_base);
            header_iva = (TextView) view.findViewById(R.id.posible_cliente_presupuestos_tv_iva);
            header_dto = (TextView) view.findViewById(R.id.posible_cliente_presupuestos_tv_dto);
            header_total = (TextView) view.findViewById(R.id.posible_cliente_presupuestos_tv_total);

            //Controles para los totales de la lista
            total_cant_titulo = (TextView) view.findViewById(R.id.posible_cliente_presupuestos_tv_total_cantidad_titulo);
            total_cant = (TextView) view.findViewById(R.id.posible_cliente_presupuestos_tv_total_cantidad);
            // INVISIBLE rather than GONE, so the hidden quantity total keeps its layout space.
            total_cant_titulo.setVisibility(View.INVISIBLE);
            total_cant.setVisibility(View.INVISIBLE);

            total_dto = (TextView) view.findViewById(R.id.posible_cliente_presupuestos_tv_total_dto);
            total_total = (TextView) view.findViewById(R.id.posible_cliente_presupuestos_tv_total_total);

            bPermisoCrearPresupuestos = consultarPermisoCrearPresupuesto();
        }catch(Exception ex){
            Log.e("ERPMobile",ex.getMessage());
        }
        
        return view;
    }

    @Override
    public void onResume (){
        super.onResume();
        // Loading here rather than in onCreateView refreshes the list every time the fragment
        // resumes.
        mostrarPresupuestos();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu,inflater);

        //Inflo el menu de los presupuestos
        inflater.inflate(R.menu.posible_cliente_presupuestos_menu, menu);

        MenuItem item_presupuesto = menu.findItem(R.id.posible_cliente_menu_nuevo_presupuesto);

        // Hidden and disabled, so the item neither shows nor can be triggered.
        if (!bPermisoCrearPresupuestos){
            item_presupuesto.setVisible(false);
            item_presupuesto.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId()== R.id.posible_cliente_menu_nuevo_presupuesto) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void mostrarPresupuestos(){

        try{
            //Compruebo si el usuario tiene permiso de consulta sobre presupuestos
            if ((ERPMobile.vendedor.getPpresupuesto() & 8) == 8) {
                //Abro la base de datos en modo lectura
                ERPMobile.openDBRead();

                //Creo el DataSource de documentos para consultar los presupuestos
                DSDocumento dsDocumento = new DSDocumento();
                //Recojo un ArrayList con los presupuestos del posible cliente
                alistPresupuestos = dsDocumento.loadPresupuestosPosibleClienteLigero(posible_cliente_);

                //Cierro la base de datos
                ERPMobile.closeDB();

                //Creo el adaptador con la lista de presupuestos para mostrarlos en la lista
                adpPresupuestos = new DocumentosAdapter(getActivity(), alistPresupuestos);

                // Each resume replaces the previous adapter with one built on the freshly loaded
                // list.
                rvPresupuestos.setAdapter(adpPresupuestos);
            }else{
                // Without read permission the list is emptied by removing the adapter, and no
                // message is shown.
                rvPresupuestos.setAdapter(null);
            }
        }catch(Exception ex){

        }
    }

    /**
     * Obtengo el permiso sobre presupuestos de cara a saber si debo mostrar o no la opción en el menú.
     * @return Si o no puede crear presupuestos
     */
    private boolean consultarPermisoCrearPresupuesto(){
        boolean permiso = true;
        // Bit 4 of the mask grants creation. For example, 12 (binary 1100) gives 12 & 4 = 4, so
        // creation is allowed, and 12 & 8 = 8 also allows viewing in mostrarPresupuestos; a mask
        // of 3 allows neither.
        if ((ERPMobile.vendedor.getPpresupuesto() & 4) != 4){
            permiso = false;
        }
        return permiso;
    }
}

/*
 * Lists a client's repair objects in an expandable list and offers create, edit, delete and
 * mark-as-exported actions, each gated by bits of the current seller's permissions. On every
 * resume it shows a loader and reloads the objects on the activity's executor, then sets the
 * adapter and hides the loader on the main thread. Tapping a child row opens its context menu. The
 * tapped object is kept in ObjetoSeleccionado so that the password dialog's result, delivered to
 * onFinishFragmentDialog, can clear its modified flag and save it. Deleting an object reloads the
 * whole list afterwards.
 */
package com.galriren.fragments.clientes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galriren.adapters.ObjetosReparacionExpandableAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TObjetoReparacion;
import com.galriren.datasources.DSObjetoReparacion;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.PedirPassDialog;
import com.galriren.erp.Cliente;
import com.galriren.erp.ObjetoReparacionEditar;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class ClienteObjetosReparacionFragment extends Fragment implements ERPMobileDialogInterface {
    private int cliente_;
    private String tipo_;
    private String vendedor_;
    private Cliente mClienteActivity;
    /**
     * Static and shared across instances; onCreateView overwrites it with the host activity's
     * client, whose id drives loading, editing and creation.
     */
    public static TCliente Cliente = new TCliente();

    private ArrayList<TObjetoReparacion> alistObjetosReparacion;
    private ObjetosReparacionExpandableAdapter expadpObjetosReparacion;
    private ExpandableListView lvObjetosReparacion;

    private TObjetoReparacion ObjetoSeleccionado;

    private Executor executorService;
    private Handler mainHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.cliente_objetos_reparacion, container, false);
        setHasOptionsMenu(true);
        cliente_ = getActivity().getIntent().getExtras().getInt("KEY_CLIENTE");
        tipo_ = getActivity().getIntent().getExtras().getString("KEY_TIPO");
        vendedor_ = getActivity().getIntent().getExtras().getString("KEY_VENDEDOR");
        // Extras that are absent come back null and are normalised to empty strings.
        if (tipo_ == null) tipo_ = "";
        if (vendedor_ == null) vendedor_ = "";
        mClienteActivity = (Cliente) getActivity();
        Cliente = mClienteActivity.Cliente;

        // The executor and handler belong to the activity, so this fragment's loading shares them
        // with whatever else the activity submits.
        executorService = mClienteActivity.getExecutorService();
        mainHandler = mClienteActivity.getMainHandler();

        lvObjetosReparacion = view.findViewById(R.id.lv_objetos_reparacion);
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_empty, null);
        ((TextView) emptyView).setText(getResources().getString(R.string.noobjetosreparacion));
        ((ViewGroup) lvObjetosReparacion.getParent()).addView(emptyView);
        lvObjetosReparacion.setEmptyView(emptyView);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A plain tap on a child row opens the same context menu as a long press; returning false
        // reports the click as not consumed.
        lvObjetosReparacion.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandablelistview, View clickedView, int groupPosition, int childPosition, long childId) {
                clickedView.showContextMenu();
                return false;
            }
        });
        // Registered again on each resume, together with the click listener above.
        registerForContextMenu(lvObjetosReparacion);

        // cargarObjetos hides this loader, either after the adapter is set or at once when reading
        // is not allowed.
        ERPMobile.mostrarLoader(mClienteActivity, R.string.cargando_datos);
        cargarObjetos();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Bit 2 of the repair-object permissions gates the whole menu; without it no items or
        // header are added.
        if ((ERPMobile.vendedor.getPrep_objeto() & 2) == 2) { //Si es vendedor editar todo
            View headerView = getActivity().getLayoutInflater().inflate(R.layout.header_context_menu, null);
            TextView titulo = headerView.findViewById(R.id.context_menu_titulo);
            titulo.setText(R.string.menu_objeto_reparacion);
            menu.setHeaderView(headerView);

            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.cliente_objetos_reparacion_menu_context, menu);

            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
            // Group rows get an emptied menu, so only child rows, the objects themselves, offer
            // actions.
            if (ExpandableListView.getPackedPositionType(info.packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                menu.clear();
                menu.clearHeader();
                return;
            }
            int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);

            // Kept for onFinishFragmentDialog, which runs after the password dialog and no longer
            // has this menu info.
            ObjetoSeleccionado = (TObjetoReparacion) expadpObjetosReparacion.getChild(groupPosition, childPosition);
            // Modificado 1 (changed locally) reveals the delete item; 0, which the code marks as
            // already on the server, disables mark-as-exported.
            if (ObjetoSeleccionado.getModificado() == 1) {
                MenuItem itemEliminar = menu.findItem(R.id.objeto_reparacion_menu_eliminar);
                itemEliminar.setVisible(true);
            }
            if (ObjetoSeleccionado.getModificado() == 0) { //No modificado, está en servidor.
                MenuItem itemMarcarExportado = menu.findItem(R.id.objeto_reparacion_menu_marcar_como_exportado);
                itemMarcarExportado.setEnabled(false);

                itemMarcarExportado.setEnabled(false);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
            ExpandableListView.getPackedPositionType(info.packedPosition);
            int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
            // The object is resolved again from this item's menu info, not taken from
            // ObjetoSeleccionado.
            final TObjetoReparacion ObjetoReparacion = (TObjetoReparacion) expadpObjetosReparacion.getChild(groupPosition, childPosition);
            int itemId = item.getItemId();
            if (itemId == R.id.objeto_reparacion_menu_editar) {
                Intent editarObjetoReparacion = new Intent(getActivity(), ObjetoReparacionEditar.class);
                // Edit passes both the client and the object id; the create path sends only the
                // client.
                editarObjetoReparacion.putExtra("KEY_CLIENTE", Cliente.getCliente_());
                editarObjetoReparacion.putExtra("KEY_OBJETO_REPARACION", ObjetoReparacion.getObjeto_());
                editarObjetoReparacion.putExtra("KEY_ACTIVITY_RETURN", false);
                startActivity(editarObjetoReparacion);
            } else if (itemId == R.id.objeto_reparacion_menu_marcar_como_exportado) {
                // Request 84 is the code that onFinishFragmentDialog matches; setting the target
                // fragment makes the dialog report back to this fragment.
                int Request = 84;
                String sTitulo = getResources().getString(R.string.marcar_exportado);
                String sTexto = getResources().getString(R.string.marcar_objeto_exportado_tip, ERPMobile.vendedor.getNombre());
                PedirPassDialog pedirPassFragment = PedirPassDialog.newInstance(Request);
                pedirPassFragment.setTargetFragment(this, 0);
                pedirPassFragment.bPassAdmin = false;
                pedirPassFragment.setTexto(sTexto);
                pedirPassFragment.setTitulo(sTitulo);
                pedirPassFragment.show(getActivity().getSupportFragmentManager(), "Aviso dialogo");
            } else if (itemId == R.id.objeto_reparacion_menu_eliminar) {
                // The delete goes through a connection opened with openDBRead; the list is then
                // reloaded so the deleted object leaves it.
                ERPMobile.openDBRead();
                //Solo puede eliminarse si no tiene registros de clientes asociados.
                DSObjetoReparacion dsObjetoReparacion = new DSObjetoReparacion();
                // When puedeEliminarse refuses, nothing is deleted and no message is shown, but
                // the list still reloads.
                if (dsObjetoReparacion.puedeEliminarse(ObjetoReparacion.getObjeto_()))
                    dsObjetoReparacion.deleteObjeto(ObjetoReparacion);
                cargarObjetos();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ClienteObjetosReparacionFragment::contextitemselected", e);
        }
        // Calls the superclass even after an item was handled, and returns its result.
        return (super.onContextItemSelected(item));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            super.onCreateOptionsMenu(menu, inflater);
            // Bit 4 of the repair-object permissions allows creating; without it the new-object
            // menu is never inflated.
            if ((ERPMobile.vendedor.getPrep_objeto() & 4) == 4) { //Si es vendedor crear
                inflater.inflate(R.menu.cliente_objetos_reparacion_menu, menu);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error clienteObjetosReparacionFragment::onCreateOptionsMenu", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.objeto_reparacion_menu_nueva) {
            nuevoObjetoReparacion();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void cargarObjetos() {
        try {
            // Bit 8 of the client permissions allows reading; without it the empty view shows a
            // no-permission message with the seller's login.
            if ((ERPMobile.vendedor.getPclientes() & 8) == 8) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The read connection, the loading of all of this client's objects and the
                        // building of the adapter happen on the worker thread; only setAdapter and
                        // hiding the loader touch views, and they are posted to the main thread.
                        ERPMobile.openDBRead();
                        DSObjetoReparacion dsObjetoReparacion = new DSObjetoReparacion();
                        alistObjetosReparacion = dsObjetoReparacion.loadObjetos(Cliente.getCliente_()); //Si estoy aquí es porque tengo pclientes y cargaré todo.
                        expadpObjetosReparacion = new ObjetosReparacionExpandableAdapter(getActivity(), alistObjetosReparacion);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                lvObjetosReparacion.setAdapter(expadpObjetosReparacion);
                                ERPMobile.ocultarLoader(mClienteActivity);
                            }
                        });
                    }
                });
            } else { //NO puede leer clientes.
                ((TextView) lvObjetosReparacion.getEmptyView()).setText(getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(), getString(R.string.consultar_objetos)));
                ERPMobile.ocultarLoader(mClienteActivity);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "ClienteObjetosReparacionFragment:cargarObjetos", e);
        }
    }

    private void nuevoObjetoReparacion() {
        try {
            // The same bit 4 check as the menu; when it fails the user gets an alert with request
            // 14 instead of the editor.
            if ((ERPMobile.vendedor.getPrep_objeto() & 4) != 4) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.no_permisos_crear_objetos);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getActivity().getSupportFragmentManager(), "Aviso dialogo");
            } else {
                Intent crearObjetoReparacion = new Intent(getActivity(), ObjetoReparacionEditar.class);
                crearObjetoReparacion.putExtra("KEY_CLIENTE", Cliente.getCliente_());
                crearObjetoReparacion.putExtra("KEY_ACTIVITY_RETURN", false);
                startActivity(crearObjetoReparacion);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "ClienteObjetosReparacionFragment:nuevoObjeto", e);
        }
    }

    @Override
    public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
        //Contraseña para marcar el objeto como exportado
        if (RequestCode == 84) {
            try {
                // RESULT_OK means the password was accepted: the flag is set to 0 in memory first
                // so updateModificado stores 0, the write connection is closed, and the adapter
                // redraws the row. RESULT_FIRST_USER shows a not-updated toast, and any other
                // result changes nothing.
                if (result == Activity.RESULT_OK) {
                    ObjetoSeleccionado.setModificado(0);
                    ERPMobile.openDBWrite();
                    DSObjetoReparacion dsObjetoReparacion = new DSObjetoReparacion();
                    dsObjetoReparacion.updateModificado(ObjetoSeleccionado);
                    ERPMobile.closeDB();
                    expadpObjetosReparacion.notifyDataSetChanged();
                } else if (result == Activity.RESULT_FIRST_USER)
                    Toast.makeText(getActivity(), getResources().getString(R.string.pass_error_no_actualizado), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e("ERPMobile", "Error en ClienteObjetosReparacionFragment::onFinishFragmentDialog", e);
            }
        }
    }
}

package com.galriren.fragments.posiblesclientes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galriren.adapters.AccionesAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAccion;
import com.galriren.clases.TPosibleCliente;
import com.galriren.datasources.DSAccion;
import com.galriren.erp.Accion;
import com.galriren.erp.AccionEditar;
import com.galriren.erp.PosibleCliente;
import com.galriren.erp.R;

import java.util.ArrayList;

/**
 * Lists the actions of a potential client, reloaded on every resume so actions created or edited
 * elsewhere appear on return.
 */
public class PosibleClienteAccionesFragment extends Fragment {

	private AccionesAdapter adpAcciones;

	private ArrayList<TAccion> alistAcciones;
	
	private ListView lvAcciones;

	private int posible_cliente_;
	
	/**
	 * Static, so a PosibleCliente assigned by any instance is seen by all; it is replaced in
	 * onCreateView.
	 */
	public static TPosibleCliente PosibleCliente = new TPosibleCliente();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cliente_acciones, container, false);
        setHasOptionsMenu(true);
		// Throws if the launching intent carries no extras; the id read here, not the client
		// object, is what the list query uses.
		posible_cliente_ = getActivity().getIntent().getExtras().getInt("KEY_POSIBLE_CLIENTE");

        PosibleCliente = ((PosibleCliente)getActivity()).PosibleCliente;
		
		lvAcciones = (ListView) view.findViewById(R.id.lv_cliente_listaacciones);
		
		lvAcciones.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvAcciones.setClickable(true);
		lvAcciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
				TAccion Accion = (TAccion) adapterview.getItemAtPosition(position);
				abrirAccion (Accion);
			}
		});

		// The empty view is added to the list's parent by hand, since setEmptyView only toggles
		// visibility and does not attach it.
		View emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_empty, null);
		((TextView) emptyView).setText(getResources().getString(R.string.noacciones));
		((ViewGroup) lvAcciones.getParent()).addView(emptyView);
		lvAcciones.setEmptyView(emptyView);

        return view;
    }

	@Override
	public void onResume (){
		super.onResume();
		cargarListaAcciones();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.cliente_acciones_menu, menu);
		
		MenuItem item_nueva_accion = menu.findItem(R.id.cliente_menu_nueva_accion);
		
		// Bit 4 of the action permission mask grants creation; without it the item is both hidden
		// and disabled.
		if (!consultarPermisoCrearAcciones()){
			item_nueva_accion.setVisible(false);
			item_nueva_accion.setEnabled(false);
		}		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id==R.id.cliente_menu_nueva_accion) {

			Intent crearAccion = new Intent(getActivity(), AccionEditar.class);
			crearAccion.putExtra("KEY_POSIBLE_CLIENTE",PosibleCliente.getPosibleCliente_());
			// Empty origin, destination, channel and state extras leave those fields unset in the
			// new action.
			crearAccion.putExtra("KEY_EMP_ORIGEN","");
			crearAccion.putExtra("KEY_EMP_DESTINO", "");
			crearAccion.putExtra("KEY_CANAL","");
			crearAccion.putExtra("KEY_ESTADO", "");
			crearAccion.putExtra("KEY_ACTIVITY_RETURN", true);

			startActivity(crearAccion);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	
	/**
	 * Recoge los datos correspondientes a las acciones del posible cliente seleccionado.
	 */
	private void cargarListaAcciones () {

		// Any failure, including one between open and close, is swallowed silently, and the list
		// keeps its previous contents.
		try {
		
			//Compruebo si el usuario tiene permiso de consulta sobre Acciones
			if ((ERPMobile.vendedor.getPacc() & 8) == 8) {
				//Abro la base de datos en modo lectura
				ERPMobile.openDBRead();
				
				//Creo el DataSource de acciones para consultar sus movimientos
				DSAccion dsAccion = new DSAccion();
				//Recojo un ArrayList con todas las acciones del posible cliente
		        alistAcciones = dsAccion.loadAccionesPosibleClienteLigero(this.posible_cliente_);

		        //Cierro la base de datos
				ERPMobile.closeDB();
		        
				//Creo el adaptador con la lista de acciones para mostrarlas en el listview
			    adpAcciones = new AccionesAdapter(getActivity(), alistAcciones);
			
				//Muestro la lista de acciones en el listview
				lvAcciones.setAdapter(adpAcciones);
			}else{
				// Clearing the adapter shows the empty view, whose text is replaced with the
				// no-permission message naming the user's login.
				lvAcciones.setAdapter(null);
				((TextView) lvAcciones.getEmptyView()).setText(getResources().getString(
								R.string.usuario_sin_permiso,ERPMobile.vendedor.getLogin(),getString(R.string.consultar_contratos)));
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Abre la acción seleccionada mostrando toda la información asociada.
	 * @param AccionAux TAccion de la acción seleccionada.
	 */
	private void abrirAccion (TAccion AccionAux) {
		//Inicio un intent a la activity de Acción
		Intent abrirAccion = new Intent(getActivity(),Accion.class);
		
		//Paso los parámetros necesarios al intent
		abrirAccion.putExtra("KEY_ACCION", AccionAux.getAccion_());
		// Tells the opened activity it was launched from here so that it returns on finish.
		abrirAccion.putExtra("KEY_ACTIVITY_RETURN", true);
		
		//Pongo en marcha el intent
		startActivity(abrirAccion);
	}

	/**
	 * Obtengo el permiso sobre acciones de cara a saber si debo mostrar o no la opción en el menú.
	 * @return Si o no pueder crear acciones
	 */
	private boolean consultarPermisoCrearAcciones(){
		// Mirrors the bit test in the menu: creating requires bit 4, while listing requires bit 8.
		boolean permiso = true;
		if ((ERPMobile.vendedor.getPacc() & 4) != 4){
			permiso = false;
		}
		return permiso;
	}	
}

/*
 * Lists a client's subaccounts in an expandable list inside the Cliente activity, and lets the
 * user edit one or mark it as exported. On each resume it shows a loader. If the seller has bit 8
 * in getPclientes, it reads the subaccounts on the activity's executor and posts a new adapter to
 * the main thread. A tap or long press on a child row opens a context menu that records the chosen
 * subaccount. "Mark exported" opens a password dialog with request code 87, whose answer arrives
 * in onFinishFragmentDialog, which clears the flag in memory and in the database.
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

import com.galriren.adapters.SubcuentasExpandableAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TSubcuenta;
import com.galriren.datasources.DSSubcuenta;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.PedirPassDialog;
import com.galriren.erp.Cliente;
import com.galriren.erp.R;
import com.galriren.erp.SubcuentaEditar;
import com.galriren.interfaces.ERPMobileDialogInterface;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class ClienteSubcuentasFragment  extends Fragment implements ERPMobileDialogInterface{

	/**
	 * Static field, replaced in onCreateView by the host activity's Cliente, so every instance
	 * points to the same client.
	 */
	public static TCliente Cliente = new TCliente();
 	private String tipo_;
	private int cliente_;
	private String vendedor_;	
	private ExpandableListView lvSubcuentas;
	private ArrayList<TSubcuenta> alistSubcuentas;
	/**
	 * Set in onCreateContextMenu and read in onFinishFragmentDialog, so it is the subaccount the
	 * password dialog acts on after the menu has closed.
	 */
	private TSubcuenta SubcuentaSeleccionada;
	private SubcuentasExpandableAdapter expadpSubcuentas;
	private Cliente mClienteActivity;
	private Executor executorService;
	private Handler mainHandler;
	
	@Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.cliente_subcuentas, container, false);
		/////////////////////////////////////
		// Recuperamos los valores pasados //
		/////////////////////////////////////	
   		setHasOptionsMenu(true);
    	// The launching intent must carry extras, since a null getExtras() would throw here; a
    	// missing KEY_CLIENTE reads as 0 because getInt defaults to 0.
    	cliente_ = getActivity().getIntent().getExtras().getInt("KEY_CLIENTE");
    	tipo_ = getActivity().getIntent().getExtras().getString("KEY_TIPO");
    	vendedor_ = getActivity().getIntent().getExtras().getString("KEY_VENDEDOR");
    	// Absent string extras are normalised so these fields are never null.
    	if(tipo_==null)tipo_="";
    	if(vendedor_==null)vendedor_="";    	
    	// The host must be the Cliente activity, or the cast throws ClassCastException; it
    	// supplies the shared client, the background executor and the main-thread handler.
    	mClienteActivity = (Cliente) getActivity();
		Cliente = mClienteActivity.Cliente;
		executorService = mClienteActivity.getExecutorService();
		mainHandler = mClienteActivity.getMainHandler();
    	/////////////////////////////////////
		// Referencias a los controles //
		/////////////////////////////////////
		lvSubcuentas = view.findViewById(R.id.lv_subcuentas);
		//Colocamos un textview segun si el array tiene algún valor
	    View emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_empty, null);
	    ((TextView)emptyView).setText(getResources().getString(R.string.nosubcuentas));
		((ViewGroup)lvSubcuentas.getParent()).addView(emptyView);
		// The empty view is added to the list's parent so it gets laid out, and it shows instead
		// of the list whenever there are no groups, including before loading finishes and when the
		// seller lacks permission.
		lvSubcuentas.setEmptyView(emptyView);
		lvSubcuentas.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView expandablelistview, View v, int groupPosition, int childPosition, long id) {
				// A plain tap on a child opens the same context menu as a long press; returning
				// false leaves the click unhandled for the list.
				v.showContextMenu();
				return false;
			}
		});
		registerForContextMenu(lvSubcuentas);	//activo el contextmenu para la listview.
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The loader shown here is hidden by cargarSubcuentas on both the permitted and the denied
		// path, and reloading on every resume refreshes the list after returning from
		// SubcuentaEditar.
		ERPMobile.mostrarLoader(mClienteActivity, R.string.cargando_datos);
		cargarSubcuentas();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			//ContextMenu cuando el usuario largo-click en una fila del listview.
	 	    View headerView = getActivity().getLayoutInflater().inflate(R.layout.header_context_menu, null);
	        TextView titulo = (TextView) headerView.findViewById(R.id.context_menu_titulo);
	        titulo.setText(R.string.menu_subcuenta);
	        menu.setHeaderView(headerView);
	        MenuInflater inflater = getActivity().getMenuInflater();
	        inflater.inflate(R.menu.cliente_subcuenta_menu_context, menu);
	       	// The packed position encodes both group and child, which are unpacked to fetch the
	       	// TSubcuenta from the adapter.
	       	ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			long packedPos = info.packedPosition;
	    	int type = ExpandableListView.getPackedPositionType(packedPos);
	    	int group = ExpandableListView.getPackedPositionGroup(packedPos);
	    	int child = ExpandableListView.getPackedPositionChild(packedPos);						
			SubcuentaSeleccionada = (TSubcuenta) expadpSubcuentas.getChild(group, child);
			// Mark exported is offered only for subaccounts whose modificado flag is non-zero;
			// with 0 the item is hidden and disabled. Any exception here is logged and the menu
			// still opens with what was already inflated.
			if (SubcuentaSeleccionada.getModificado() == 0) {
				MenuItem itemMarcarExportado = menu.findItem(R.id.subcuenta_menu_marcar_exportado);
				itemMarcarExportado.setVisible(false);
				itemMarcarExportado.setEnabled(false);
			}
		} catch (Exception ex) {
			Log.e("ERPMobile", "Error ", ex);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
					.getMenuInfo();
			long packedPos = info.packedPosition;
			int type = ExpandableListView.getPackedPositionType(packedPos);
			int group = ExpandableListView.getPackedPositionGroup(packedPos);
			int child = ExpandableListView.getPackedPositionChild(packedPos);
			int itemId = item.getItemId();
			// Editing passes the client code, the subaccount number and KEY_ACTIVITY_RETURN set to
			// true to SubcuentaEditar.
			if (itemId == R.id.subcuenta_menu_editar) {
				TSubcuenta Subcuenta = (TSubcuenta) expadpSubcuentas.getChild(group, child);
				Intent editarSubcuenta = new Intent(getActivity(), SubcuentaEditar.class);
				editarSubcuenta.putExtra("KEY_CLIENTE", Cliente.getCliente_());
				editarSubcuenta.putExtra("KEY_SUBCUENTA", Subcuenta.getNumero_());
				editarSubcuenta.putExtra("KEY_ACTIVITY_RETURN", true);
				startActivity(editarSubcuenta);
			} else if (itemId == R.id.subcuenta_menu_marcar_exportado) {
				String titulo, tip;
		        // Request code 87 is what onFinishFragmentDialog matches to recognise this
		        // dialog's answer.
		        int Request = 87;
				titulo = getResources().getString(R.string.marcar_exportado);
				tip = getResources().getString(R.string.marcar_subcuenta_exportado_tip, ERPMobile.vendedor.getNombre());
				PedirPassDialog pedirPassFragment = PedirPassDialog.newInstance(Request);
				// Making this fragment the dialog's target lets its result come back through the
				// ERPMobileDialogInterface callback.
				pedirPassFragment.setTargetFragment(this, 0);
				pedirPassFragment.bPassAdmin = false;
				pedirPassFragment.setTexto(tip);	
				pedirPassFragment.setTitulo(titulo);
				pedirPassFragment.show(getActivity().getSupportFragmentManager(), "Aviso dialogo");
			}
		} catch (Exception ex) {
			Log.e("ERPMobile", "Error ", ex);
		}
		// The super result is returned for every item, including the two handled above.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try {
			super.onCreateOptionsMenu(menu, inflater);
   	    }
    	catch (Exception ex) {
    		Log.e("ERPMobile", "Error clienteSubcuentasFragment::onCreateOptionsMenu", ex);
    	}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.subcuenta_menu_nueva) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void cargarSubcuentas() {
		try {
    		// Bit 8 of the seller's client permissions gates reading. For example, getPclientes()
    		// of 12 gives 12 & 8 = 8 and loads, while 4 gives 0, so only the loader is hidden and
    		// the empty view stays.
    		if ((ERPMobile.vendedor.getPclientes() & 8) == 8) {
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						// The database read and the adapter construction run on the executor, off
						// the main thread; the adapter is attached only through mainHandler
						// because views may be changed only on the main thread.
						ERPMobile.openDBRead();
						DSSubcuenta dsSubcuenta = new DSSubcuenta();
						alistSubcuentas = dsSubcuenta.loadSubcuentas(Cliente.getCliente_());
						expadpSubcuentas = new SubcuentasExpandableAdapter(getActivity(), alistSubcuentas);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								lvSubcuentas.setAdapter(expadpSubcuentas);
								ERPMobile.ocultarLoader(mClienteActivity);
							}
						});
					}
				});
    		} else {
				ERPMobile.ocultarLoader(mClienteActivity);
			}
    	}
    	catch (Exception ex) {
    		Log.e("ERPMobile", "ClienteSubcuentasFragment:cargarSubcuentas", ex);
    	}
	}	

	private void nuevaSubcuenta() {
		try {
			if((ERPMobile.vendedor.getPclientes() & 4) != 4){
				String titulo, tip;
		        int Request = 14;
				titulo = getResources().getString(R.string.error);
				tip = getResources().getString(R.string.no_permisos_crear_cliente);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, titulo, tip);
				dialogFragment.show(getActivity().getSupportFragmentManager(), "Aviso dialogo");				
			}
			else{
				Intent crearSubcuenta = new Intent(getActivity(), SubcuentaEditar.class);
				crearSubcuenta.putExtra("KEY_CLIENTE", Cliente.getCliente_());
				crearSubcuenta.putExtra("KEY_ACTIVITY_RETURN", false);
				startActivity(crearSubcuenta);
				getActivity().finish();
			}
		}
		catch (Exception ex) {
			Log.e("ERPMobile", "ClienteSubcuentasFragment:nuevaSubcuenta", ex);
		}		
	}

	@Override
	public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
		// Only answers to the mark-exported dialog are handled; other request codes are ignored.
		if(RequestCode == 87){
			try {
				if(result == Activity.RESULT_OK){
					//marcar como exportado.
					SubcuentaSeleccionada.setModificado(0);
					ERPMobile.openDBWrite();
					DSSubcuenta dsSubcuenta = new DSSubcuenta();
					dsSubcuenta.updateModificado(SubcuentaSeleccionada);
					ERPMobile.closeDB();
					expadpSubcuentas.notifyDataSetChanged();
				}
				else if(result == Activity.RESULT_FIRST_USER){
					Toast.makeText(getActivity(), getResources().getString(R.string.pass_error_no_actualizado), Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception ex)
	        {
	        	Log.e("ERPMobile", "Error en ClienteSubcuentasFragment::onFinishFragmentDialog", ex);
	        }
		}
	}
}

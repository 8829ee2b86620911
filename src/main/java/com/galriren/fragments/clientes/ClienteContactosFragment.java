/*
 * Lists the current client's contacts in an expandable list; a context menu on a contact offers
 * editing or marking it exported. Setup in onCreateView follows the other client tabs: intent
 * data, the host Cliente activity's client, executor and handler, and an empty view. Each onResume
 * reloads contacts on the executor when bit 0x08 of getPclientes() is set. Tapping or
 * long-pressing a contact stores it in ContactoSeleccionado. Choosing mark-as-exported opens a
 * password dialog; its answer returns through onFinishFragmentDialog with request code 88 and
 * clears the contact's modified flag in memory and in the database. Bit 0x04 governs creating
 * contacts.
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

import com.galriren.adapters.ContactosExpandableAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TContacto;
import com.galriren.datasources.DSContacto;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.PedirPassDialog;
import com.galriren.erp.Cliente;
import com.galriren.erp.ContactoEditar;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class ClienteContactosFragment extends Fragment implements ERPMobileDialogInterface {

	/**
	 * Static and shared between instances; onCreateView points it at the host activity's client.
	 * Its number drives loading, editing and creating contacts.
	 */
	public static TCliente	Cliente = new TCliente();
	private Cliente mClienteActivity;

	/**
	 * Set in onCreateContextMenu from the pressed child and read again when the password dialog
	 * answers in onFinishFragmentDialog, so it must still be the contact the menu was opened for.
	 */
	private TContacto ContactoSeleccionado;
	private ExpandableListView lvContactos;
	private ContactosExpandableAdapter expadpContactos;
	private ArrayList<TContacto> alistContactos;
	/**
	 * Read from the intent, but cargarContactos and the edit and create paths use the static
	 * Cliente's number instead.
	 */
	private int cliente_;
	private String tipo_;
	private String vendedor_;

	private Executor executorService;
	private Handler mainHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cliente_contactos, container, false);
		setHasOptionsMenu(true);

		this.cliente_ = this.getActivity().getIntent().getExtras().getInt("KEY_CLIENTE");
		this.tipo_ = this.getActivity().getIntent().getExtras().getString("KEY_TIPO");
		this.vendedor_ = this.getActivity().getIntent().getExtras().getString("KEY_VENDEDOR");

		if (this.tipo_ == null) this.tipo_ = "";
		if (this.vendedor_ == null) this.vendedor_ = "";

		this.mClienteActivity = (Cliente)this.getActivity();
		Cliente = ((Cliente)this.getActivity()).Cliente;

		executorService = this.mClienteActivity.getExecutorService();
		mainHandler = this.mClienteActivity.getMainHandler();

		this.lvContactos = (ExpandableListView)view.findViewById(R.id.lv_contactos);

		View emptyView = this.getActivity().getLayoutInflater().inflate(R.layout.item_empty, null);
		((TextView) emptyView).setText(this.getResources().getString(R.string.nocontactos));
		((ViewGroup) this.lvContactos.getParent()).addView(emptyView);
		this.lvContactos.setEmptyView(emptyView);

		// A tap on a contact opens the same context menu as a long press; returning false reports
		// the click as not consumed.
		this.lvContactos.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View clickedView, int groupPosition, int childPosition, long id)
			{
				clickedView.showContextMenu();
				return false;
			}
		});
		// Registering the list routes both long presses and showContextMenu calls to this
		// fragment's onCreateContextMenu.
		registerForContextMenu(this.lvContactos);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloaded on every resume, so edits made in ContactoEditar appear on return.
		ERPMobile.mostrarLoader(this.mClienteActivity, R.string.cargando_datos);
		cargarContactos();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		try {
			View headerView = this.getActivity().getLayoutInflater().inflate(R.layout.header_context_menu, null, false);
			TextView titulo = (TextView)headerView.findViewById(R.id.context_menu_titulo);
			titulo.setText(R.string.menu_contacto);
			menu.setHeaderView(headerView);

			MenuInflater inflater = this.getActivity().getMenuInflater();
			inflater.inflate(R.menu.cliente_contacto_menu_context, menu);

			// The packed position is decoded into group and child indexes so the pressed contact
			// can be fetched from the adapter.
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)menuInfo;
			int type = ExpandableListView.getPackedPositionType(info.packedPosition);
			int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			int child =  ExpandableListView.getPackedPositionChild(info.packedPosition);

			ContactoSeleccionado = (TContacto) this.expadpContactos.getChild(group, child);

			// Mark-as-exported is offered only for contacts whose modified flag is non-zero; a
			// flag of 0 hides and disables the item.
			if (ContactoSeleccionado.getModificado() == 0) {
				MenuItem itemMarcarExportado = menu.findItem(R.id.contacto_menu_marcar_exportado);
				itemMarcarExportado.setVisible(false);
				itemMarcarExportado.setEnabled(false);
			}

		}catch (Exception e) {
			Log.e("ERPMobile", "Error ClienteContactosFragment::onCreateContextMenu ", e);
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			// The menu item carries its own position info, so the edit branch fetches the contact
			// again from it instead of using ContactoSeleccionado.
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
			int type = ExpandableListView.getPackedPositionType(info.packedPosition);
			int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			int child =  ExpandableListView.getPackedPositionChild(info.packedPosition);

			int itemId = item.getItemId();
			if (itemId == R.id.contacto_menu_editar) {
				TContacto Contacto = (TContacto) this.expadpContactos.getChild(group, child);

				Intent editarContacto = new Intent(this.getActivity(), ContactoEditar.class);
				editarContacto.putExtra("KEY_CLIENTE", ClienteContactosFragment.Cliente.getCliente_());
				editarContacto.putExtra("KEY_CONTACTO", Contacto.getNumero_());
				editarContacto.putExtra("KEY_ACTIVITY_RETURN", true);
				startActivity(editarContacto);

			} else if(itemId == R.id.contacto_menu_marcar_exportado){
				// Request code 88 is the value onFinishFragmentDialog checks, and making this
				// fragment the dialog's target ties the answer back here. The prompt text names
				// the current user, and bPassAdmin is set to false.
				int Request = 88;
				String sTitulo = getResources().getString(R.string.marcar_exportado);
				String sTexto = getResources().getString(R.string.marcar_contacto_exportado_tip, ERPMobile.vendedor.getNombre());

				PedirPassDialog pedirPassFragment = PedirPassDialog.newInstance(Request);
				pedirPassFragment.setTargetFragment(this, 0);
				pedirPassFragment.bPassAdmin = false;
				pedirPassFragment.setTexto(sTexto);
				pedirPassFragment.setTitulo(sTitulo);
				pedirPassFragment.show(getActivity().getSupportFragmentManager(), "Aviso dialogo");
			}

		} catch (Exception e) {
			Log.e("ERPMobile", "Error ClienteContactosFragment::onContextItemSelected ", e);
		}

		// Every path, including the items handled above, returns the superclass result.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.cliente_contacto_menu, menu);
			MenuItem item_nuevo = menu.findItem(R.id.contacto_menu_nueva);
			// Without bit 0x04 of getPclientes() the new-contact item stays visible but is
			// disabled and gets the disabled icon, whereas the actions tab hides its item.
			if ((ERPMobile.vendedor.getPclientes() & 0x04) != 0x04) {
				item_nuevo.setIcon(R.drawable.ic_actionbar_new_disabled);
				item_nuevo.setEnabled(false);
			}

		} catch (Exception e) {
			Log.e("ERPMobile", "Error ClienteContactosFragment::onCreateOptionsMenu", e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.contacto_menu_nueva) {
			nuevoContacto();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void cargarContactos() {
		try {
			// Bit 0x08 gates loading. Without it, only the loader is hidden; the list's adapter is
			// left unchanged, so the empty view keeps the no-contacts text.
			if ((ERPMobile.vendedor.getPclientes() & 0x08) == 0x08) {
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						ERPMobile.openDBRead();
						DSContacto dsContacto = new DSContacto();
						// Loads by the static Cliente's number, not by cliente_.
						alistContactos = dsContacto.loadContactos(ClienteContactosFragment.Cliente.getCliente_());
						expadpContactos = new ContactosExpandableAdapter(getActivity(),alistContactos);

						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								lvContactos.setAdapter(expadpContactos);
								ERPMobile.ocultarLoader(mClienteActivity);
							}
						});
					}
				});
			} else {
				ERPMobile.ocultarLoader(this.mClienteActivity);
			}

		} catch (Exception e) {
			Log.e("ERPMobile", "ClienteContactosFragment:cargarContactos", e);
		}

	}

	private void nuevoContacto() {
		try {
			// Repeats the bit 0x04 check used when the menu was built. Example: getPclientes() of
			// 0x08 gives 0x08 & 0x04 = 0, so the error notice is shown instead of the editor.
			if ((ERPMobile.vendedor.getPclientes() & 0x04) != 0x04) {
				// onFinishFragmentDialog does not handle request 14; it reacts only to 88.
				int Request = 14;
				String sTitulo = this.getResources().getString(R.string.error);
				String sTexto = this.getResources().getString(R.string.no_permisos_crear_contactos);

				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
				dialogFragment.show(this.getActivity().getSupportFragmentManager(), "Aviso dialogo");
			} else {
				Intent crearContacto = new Intent(this.getActivity(), ContactoEditar.class);
				crearContacto.putExtra("KEY_CLIENTE", ClienteContactosFragment.Cliente.getCliente_());
				// Unlike editing, creation passes KEY_ACTIVITY_RETURN false and finishes the host
				// activity right after starting the editor.
				crearContacto.putExtra("KEY_ACTIVITY_RETURN", false);
				startActivity(crearContacto);

				getActivity().finish();
			}

		} catch (Exception e) {
			Log.e("ERPMobile", "ClienteContactoFragment:nuevoContacto", e);
		}

	}

	@Override
	public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
		// Only the answer to the mark-as-exported password request is handled; other codes, such
		// as 14 from the permission notice, are ignored.
		if (RequestCode == 88){
			try {
				if (result == Activity.RESULT_OK) {
					// The in-memory contact is cleared first. A write-mode database is then opened
					// and closed around the single update, and the adapter is notified so the list
					// redraws from the same object.
					ContactoSeleccionado.setModificado(0);
					ERPMobile.openDBWrite();
					DSContacto dsContacto = new DSContacto();
					dsContacto.updateModificado(ContactoSeleccionado);
					ERPMobile.closeDB();

					this.expadpContactos.notifyDataSetChanged();
				} else if (result == Activity.RESULT_FIRST_USER) {
					// Contraseña incorrecta
					Toast.makeText(getActivity(), getResources().getString(R.string.pass_error_no_actualizado), Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				Log.e("ERPMobile", "Error en ClienteContactosFragment::onFinishFragmentDialog", e);
			}

		}
	}

}

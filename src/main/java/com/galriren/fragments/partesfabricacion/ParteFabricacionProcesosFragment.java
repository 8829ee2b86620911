/*
 * Manages the process parts (TParteProceso) of the manufacturing part held by the ParteFabricacion
 * activity. A spinner lists those parts, and choosing one sets the activity's tParteProceso and
 * rebuilds a four-tab ViewPager for it. The add and delete icons are active only when the activity
 * grants permission; each one then checks permission bits on ERPMobile.vendedor and the part's
 * state. If the checks pass, a dialog opens with request code 127 (choose a process to add) or 128
 * (confirm delete), and its answer comes back through onFinishFragmentDialog. Adding or removing
 * changes the shared partesProceso list in place and sets the activity's editado flag.
 */
package com.galriren.fragments.partesfabricacion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galriren.adapters.PartesProcesoSpinnerAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TParteFabricacion;
import com.galriren.clases.TParteProceso;
import com.galriren.clases.TProcesoFabricacion;
import com.galriren.datasources.DSProcesoFabricacion;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.SpinnerDialog;
import com.galriren.erp.ParteFabricacion;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.SpinnerUtils;
import com.galriren.viewpageradapters.PartesProcesoViewPagerAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class ParteFabricacionProcesosFragment extends Fragment implements ERPMobileDialogInterface {
	private LayoutInflater mInflater;

	// UI
	public static final ArrayList<String> slTabsProceso = new ArrayList<String>(Arrays.asList("Materiales", "Mano de obra", "Maquinaria", "Items"));
	private ViewPager mViewPager;
	public FragmentStatePagerAdapter mAdapter_partesproceso;
	public TabLayout tabLayout;
	private Spinner sp_partes_proceso;
	private ImageView ivProcesoAnadir, ivProcesoEliminar;

	// LOGICA
	private ParteFabricacion mParteFabricacionActivity;
	private TParteFabricacion tParteFabricacion;
	private PartesProcesoSpinnerAdapter procesosSpinnerAdapter;
	/**
	 * Holds the process list offered by the last add dialog, so that the position returned with
	 * request 127 can be turned back into a process.
	 */
	private ArrayList<SpinnerUtils> listaProcesos;
	private final DecimalFormat df2 = ERPMobile.doble2dec;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View view = mInflater.inflate(R.layout.parte_fabricacion_fg_procesos, container, false);
		try
		{
			//ATRIBUTOS
			mParteFabricacionActivity = ((ParteFabricacion) getActivity());
			tParteFabricacion =  mParteFabricacionActivity.tParteFabricacion;

			//PAGER
			mViewPager = (ViewPager) view.findViewById(R.id.partes_proceso_viewpager);
			// With four tabs the limit is 3, so every page stays alive while the user switches
			// tabs.
			mViewPager.setOffscreenPageLimit(slTabsProceso.size()-1);
			mViewPager.setPageMargin(2);
			mViewPager.setPageMarginDrawable(R.drawable.background_tab);

			//TABS
			tabLayout = (TabLayout) view.findViewById(R.id.partes_proceso_tabpageindicator);
			tabLayout.setupWithViewPager(mViewPager);
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
			tabLayout.setSmoothScrollingEnabled(true);

			//PROCESOS
			sp_partes_proceso = (Spinner) view.findViewById(R.id.partes_proceso_sp_proceso);

			ivProcesoAnadir= (ImageView) view.findViewById(R.id.partes_proceso_iv_proceso_anadir);
			// If the activity denies permission, the icon is greyed out and disabled and gets no
			// click listener at all.
			if (!mParteFabricacionActivity.permisoGuardarProceso()) {
				ivProcesoAnadir.setColorFilter(ContextCompat.getColor(ERPMobile.context, R.color.gris_claro_mas),PorterDuff.Mode.SRC_IN);
				ivProcesoAnadir.setEnabled(false);
			} else
				ivProcesoAnadir.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						nuevoProceso();
					}
				});
			ivProcesoEliminar = (ImageView) view.findViewById(R.id.partes_proceso_iv_proceso_eliminar);
			if (!mParteFabricacionActivity.permisoBorrarProceso()) {
				ivProcesoEliminar.setColorFilter(ContextCompat.getColor(ERPMobile.context, R.color.gris_claro_mas),PorterDuff.Mode.SRC_IN);
				ivProcesoEliminar.setEnabled(false);
			} else
				ivProcesoEliminar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						eliminarProceso(true);
					}
				});

			partesProcesoToSpinner();
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "ParteFabricacionProcesosFragment::onCreateView", e);
		}
		return view;
	}


	private void partesProcesoToSpinner() {
		try
		{
			//SPINNER
			procesosSpinnerAdapter = new PartesProcesoSpinnerAdapter(getActivity(),R.layout.spinner_item,mParteFabricacionActivity.tParteFabricacion.getPartesProceso());
			procesosSpinnerAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
			sp_partes_proceso.setAdapter(procesosSpinnerAdapter);

			//SPINNER LISTENER. CAMBIO DE PARTE DE PROCESO
			sp_partes_proceso.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					try
					{
						// The activity's current process part must be set before the new pager
						// adapter is attached, because the pages are rebuilt after this switch.
						mParteFabricacionActivity.tParteProceso = tParteFabricacion.getPartesProceso().get(pos);
						mParteFabricacionActivity.tParteProceso.setParteFabricacion(tParteFabricacion);

						//ADAPTADOR DEL PAGER PARA EL PROCESO SELECCIONADO
						mAdapter_partesproceso = new PartesProcesoViewPagerAdapter(
								getChildFragmentManager(),slTabsProceso);
						mViewPager.setAdapter(mAdapter_partesproceso);
						// Links the tabs again, because the ViewPager now has a different adapter.
						tabLayout.setupWithViewPager(mViewPager);

						// The activity is told the process tab is selected only when a process
						// part exists and its process tab is visible; in every other case it is
						// told the tab is unselected.
						if (mParteFabricacionActivity.tParteProceso != null	&& mParteFabricacionActivity.bTabProcesosVisible)
							mParteFabricacionActivity.TabProcesoSelected();
						else
							mParteFabricacionActivity.TabProcesoUnselected();

						mAdapter_partesproceso.notifyDataSetChanged();
					}
					catch (Exception e) {
						Log.e("ERPMobile", "Error ", e);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// SELECCIONAR EL PRIMER PROCESO, SI LO HAY
			if (sp_partes_proceso.getCount() > 0) {
				sp_partes_proceso.setSelection(0);
			}

		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ParteFabricacion::ProcesosToSpinner",e );
		}
	}

	public void recargarPartesProceso() {

		try {
			// The null check covers calls made before onCreateView has set the activity reference.
			if (mParteFabricacionActivity != null) {
				procesosSpinnerAdapter = new PartesProcesoSpinnerAdapter(getActivity(),R.layout.spinner_item,mParteFabricacionActivity.tParteFabricacion.getPartesProceso());
				procesosSpinnerAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
				sp_partes_proceso.setAdapter(procesosSpinnerAdapter);
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ParteFabricacion::recargarPartesProceso",e );
		}
	}

	/**
	 * mAdapter_partesproceso is only set once a process part has been selected, so this method
	 * must not be called before that.
	 */
	public void updateListView() {
		mAdapter_partesproceso.notifyDataSetChanged();
		mViewPager.getAdapter().notifyDataSetChanged();
	}

	private void eliminarProceso(boolean bConfirmar) {
		try {
			if (bConfirmar) {
				// Permission bits: bit value 2 of getPrep_orden is needed before bit value 1 of
				// getPproceso is checked. For example, a getPproceso of 5 gives 5 & 1 = 1, so
				// deleting is allowed.
				if ((ERPMobile.vendedor.getPrep_orden() & 2) != 2) {

					int Request = 14;
					String sTitulo = this.getResources().getString(R.string.error);
					String sTexto = this.getResources().getString(R.string.usuario_sin_permiso,ERPMobile.vendedor.getLogin(), getString(R.string._modificar_ordenes_reparacion));

					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,
							sTitulo, sTexto);
					dialogFragment.show(mParteFabricacionActivity.getSupportFragmentManager(),
							"Aviso dialogo");

				} else {
					if ((ERPMobile.vendedor.getPproceso() & 1) != 1) {

						int Request = 14;
						String sTitulo = this.getResources().getString(R.string.error);
						String sTexto = this.getResources().getString(R.string.usuario_sin_permiso,ERPMobile.vendedor.getLogin(), getString(R.string._eliminar_parte_proceso));

						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,
								sTitulo, sTexto);
						dialogFragment.show(mParteFabricacionActivity.getSupportFragmentManager(),
								"Aviso dialogo");

					} else {

						// A part that is invoiced on a delivery note (albaranado) or validated
						// cannot lose processes; in that case only an error notice is shown.
						if (!tParteFabricacion.isAlbaranado() && !tParteFabricacion.isValidado()) {
							int Request = 128;
							String sTitulo = this.getResources().getString(R.string.eliminar_proceso);
							String sTexto = this.getResources().getString(R.string.eliminar_proceso_txt);

							AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,
									sTitulo, sTexto);
							dialogFragment.setNegBt(true);
							// With the target fragment set, the confirmation comes back here as
							// request 128 and calls eliminarProceso(false). The request-14 notices
							// have no target.
							dialogFragment.setTargetFragment(this, 0);
							dialogFragment
									.show(mParteFabricacionActivity.getSupportFragmentManager(),
											"Aviso dialogo");
						} else {
							int Request = 14;
							String sTitulo = this.getResources().getString(R.string.error);
							String sTexto = this
									.getResources()
									.getString(
											R.string.no_modificar_partes_fabricacion_albaranados_validados);
							AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,
									sTitulo, sTexto);
							dialogFragment
									.show(mParteFabricacionActivity.getSupportFragmentManager(),
											"Aviso dialogo");
						}
					}
				}
			} else {
				// The second call deletes the item chosen in the spinner, matched by process id
				// rather than by object identity.
				TParteProceso tParteProceso = (TParteProceso) sp_partes_proceso.getSelectedItem();
				Iterator<TParteProceso> iterProcesos = tParteFabricacion.getPartesProceso().iterator();
				boolean bEncontrado = false;
				// The loop ends at the first match or when the list runs out. Because it stops
				// right after remove, the iterator is never advanced after the list has changed.
				while (!bEncontrado) {
					if (iterProcesos.hasNext()) {
						TParteProceso tParteProcesoAux = iterProcesos.next();
						if (tParteProcesoAux.getProceso().getProceso_() == tParteProceso.getProceso().getProceso_()) {
							tParteFabricacion.getPartesProceso().remove(tParteProcesoAux);
							bEncontrado = true;
						}
					} else
						bEncontrado = true;
				}
				procesosSpinnerAdapter.notifyDataSetChanged();
				mParteFabricacionActivity.editado = true;
				// The activity redraws the whole part after the removal.
				mParteFabricacionActivity.partefabricacionToInterface();

			}

		} catch (Exception e) {
			Log.e("ERPMobile",
					"Error en ParteFabricacionProcesosFragment::eliminarProceso", e);
		}
	}

	private void nuevoProceso() {
		try {

			// Bits of getPfabricacion: value 2 allows changing an existing part and value 4 allows
			// creating a new one. For example, 2 on a new part gives 2 & 4 = 0, so an error is
			// shown.
			if (!mParteFabricacionActivity.bNuevoParte
					&& (ERPMobile.vendedor.getPfabricacion() & 2) != 2) {

				int Request = 14;
				String sTitulo = this.getResources().getString(R.string.error);
				String sTexto = this.getResources().getString(R.string.usuario_sin_permiso,ERPMobile.vendedor.getLogin(),getString(R.string._modificar_partes_fabricacion));

				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,
						sTitulo, sTexto);
				dialogFragment.show(mParteFabricacionActivity.getSupportFragmentManager(),
						"Aviso dialogo");

			}
			else if (mParteFabricacionActivity.bNuevoParte
					&& (ERPMobile.vendedor.getPfabricacion() & 4) != 4) {
				int Request = 14;
				String sTitulo = this.getResources().getString(R.string.error);
				String sTexto = this.getResources().getString(R.string.usuario_sin_permiso,ERPMobile.vendedor.getLogin(),getString(R.string._crear_partes_fabricacion));

				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,
						sTitulo, sTexto);
				dialogFragment.show(mParteFabricacionActivity.getSupportFragmentManager(),
						"Aviso dialogo");

			} else {
				// Even with part permissions, adding also needs bit value 4 of getPproceso.
				if ((ERPMobile.vendedor.getPproceso() & 4) != 4) {
					int Request = 14;
					String sTitulo = this.getResources().getString(R.string.error);
					String sTexto = this.getResources().getString(R.string.usuario_sin_permiso,
							ERPMobile.vendedor.getLogin(),getString(R.string._crear_parte_proceso));

					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,
							sTitulo, sTexto);
					dialogFragment.show(mParteFabricacionActivity.getSupportFragmentManager(),
							"Aviso dialogo");

				} else {
					if (!tParteFabricacion.isAlbaranado() && !tParteFabricacion.isValidado()) {

						ERPMobile.openDBRead();
						// The list is stored in the field because the result dialog returns only a
						// position in it.
						listaProcesos = new DSProcesoFabricacion().loadProcesosFabricacionSpinner("");
						ERPMobile.closeDB();

						ArrayAdapter<SpinnerUtils> ProcesosAdapter = new ArrayAdapter<SpinnerUtils>(getActivity(),R.layout.spinner_item, listaProcesos);
						ProcesosAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);

						int Request = 127;
						String sTitulo = this.getResources().getString(R.string.parte_fabricacion);
						String sTexto = this.getResources().getString(R.string.seleccionar_proceso);

						SpinnerDialog dialogFragment = SpinnerDialog.newInstance(Request,sTitulo, sTexto);
						dialogFragment.setAdapter(ProcesosAdapter);
						// The chosen position comes back here through onFinishFragmentDialog with
						// request 127.
						dialogFragment.setTargetFragment(this, 0);
						dialogFragment.show(getActivity().getSupportFragmentManager(),"Aviso dialogo");

					} else {
						int Request = 14;
						String sTitulo = this.getResources().getString(R.string.error);
						String sTexto = this.getResources().getString(R.string.no_modificar_partes_fabricacion_albaranados_validados);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
						dialogFragment.show(mParteFabricacionActivity.getSupportFragmentManager(),"Aviso dialogo");
					}
				}
			}

		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ParteFabricacionProcesosFragment::nuevoProceso", e);
		}
	}

	@Override
	public void onFinishFragmentDialog(int RequestCode, int ResultCode,
			Intent data) {

		try {

			switch (RequestCode) {
			case 127:

				if (ResultCode == Activity.RESULT_OK) {
					// A missing extra gives -1; get then throws, and the outer catch only logs it.
					int iPosSpinner = data.getIntExtra("KEY_SPINNER", -1);
					SpinnerUtils spProcesoSeleccionado = listaProcesos.get(iPosSpinner);
					TParteProceso tParteProceso = new TParteProceso();

					boolean bExiste = false;
					// The spinner key is parsed as the process id, and a key that is not a number
					// throws NumberFormatException, which is caught below.
					int iProceso = Integer.valueOf(spProcesoSeleccionado.getKey());

					Iterator<TParteProceso> iterProcesos = tParteFabricacion.getPartesProceso().iterator();
					while (iterProcesos.hasNext()) {

						TParteProceso tParteProcesoAux = iterProcesos.next();
						// The whole list is scanned for a matching process id. The same process is
						// never added twice; a match only shows a notice.
						if (tParteProcesoAux.getProceso().getProceso_() == iProceso) {
							bExiste = true;
						}
					}

					if (bExiste) {
						int Request = 14;
						String sTitulo = this.getResources().getString(R.string.nuevo_parte_proceso);
						String sTexto = this.getResources().getString(R.string.proceso_ya_existe);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(
								Request, sTitulo, sTexto);
						dialogFragment.show(mParteFabricacionActivity.getSupportFragmentManager(),
								"Aviso dialogo");
					} else {
						ERPMobile.openDBRead();
						DSProcesoFabricacion dsProcesoFabricacion = new DSProcesoFabricacion();
						// The full process is loaded by id, and the database is closed right
						// after.
						TProcesoFabricacion tProceso = dsProcesoFabricacion.loadProcesoFabricacion(iProceso);
						ERPMobile.closeDB();
						tParteProceso.setProceso(tProceso);
						tParteProceso.setParteFabricacion(tParteFabricacion);
						// New process parts are always appended at the end, so the last index is
						// the one just added.
						tParteFabricacion.getPartesProceso().add(tParteProceso);
						mParteFabricacionActivity.editado = true;

						//ACTUALIZAR ADAPTADOR ESPECIFICO DE PROCESOS
						procesosSpinnerAdapter.notifyDataSetChanged();

						// SELECCIONAR EL PROCESO RECIEN ANADIDO
						sp_partes_proceso.setSelection(tParteFabricacion.getPartesProceso().size() - 1);

					}
				}

				break;
			case 128:
				if (ResultCode == Activity.RESULT_OK)
					eliminarProceso(false);
				break;
			}
		} catch (Exception e) {
			Log.e("ERPMobile",
					"Error en ParteFabricacionProcesosFragment::onFinishFragmentDialog",
					e);
		}

	}

	/**
	 * Unlike updateListView, this does nothing while no process part has been selected yet.
	 */
	public void notifyAdapterChanges() {
		try {
			if (mAdapter_partesproceso != null)
				mAdapter_partesproceso.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e("ERPMobile",
					"Error en ParteFabricacionProcesosFragment::notifyAdapterChanges", e);
		}
	}

	public String getTabSelected() {

		try {
			// If no tab is selected, the position is -1; get then throws, and the method returns
			// null.
			return slTabsProceso.get(tabLayout.getSelectedTabPosition());
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ParteFabricacionProcesosFragment::getTabSelected", e);
		}
		return null;

	}

}

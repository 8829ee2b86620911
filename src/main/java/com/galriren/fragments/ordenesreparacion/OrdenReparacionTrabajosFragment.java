/*
 * Shows the work orders of the repair order held by the host OrdenReparacion activity, with a
 * spinner to pick one and a five-tab ViewPager for the picked one. onCreateView reads the
 * activity's order, wires the three buttons by permission, then cargarTrabajos builds the spinner
 * adapter on a single background thread and posts all view setup back to the main thread. Picking
 * a spinner entry stores that work order on the activity and rebuilds the pager adapter. Adding
 * and removing go through dialogs whose results return in onFinishFragmentDialog under request
 * codes 107 and 108; both then change the order's list and set the activity's editado flag.
 */
package com.galriren.fragments.ordenesreparacion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galriren.adapters.OrdenesTrabajoSpinnerAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.clases.TOrdenTrabajo;
import com.galriren.clases.TTrabajoReparacion;
import com.galriren.datasources.DSTrabajoReparacion;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.TrabajosDialog;
import com.galriren.erp.OrdenReparacion;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.viewpageradapters.OrdenesTrabajoViewPagerAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OrdenReparacionTrabajosFragment extends Fragment implements ERPMobileDialogInterface{
	private final DecimalFormat df2 = ERPMobile.doble2dec;
    /**
     * Tab titles given to the pager adapter; the array length also sets the offscreen page limit.
     */
    private static final String[] slTabsTrabajo = { "Materiales", "Mano de obra","Maquinaria", "Items","Más datos" };
    private LayoutInflater mInflater;
	private OrdenReparacion mOrdenReparacionActivity;
	private TOrdenReparacion tOrdenReparacion;
	private ArrayList<TTrabajoReparacion> listaTrabajos;
	/**
	 * Null until a spinner selection has built an adapter, and reset to null when the last work
	 * order is removed; the add-line button and updateListView depend on it.
	 */
	public FragmentStatePagerAdapter mAdapter_ordenestrabajo;
	private ViewPager mViewPager;
	private TabLayout tabLayout;
	private OrdenesTrabajoSpinnerAdapter trabajosSpinnerAdapter;
	private Spinner sp_ordenestrabajo;
	private ImageView ivTrabajoAnadir,ivTrabajoEliminar, ivTrabajoNuevaLinea;
	/**
	 * A single thread runs the spinner build and each pager adapter creation one at a time, in the
	 * order they were submitted.
	 */
	protected ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Views may only be touched on the main thread, so background work posts its UI steps through
     * this handler.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater=inflater;
		View view = mInflater.inflate(R.layout.orden_reparacion_fg_trabajos, container, false);
		// Any failure is only logged and the inflated view is still returned, so the tab can
		// appear with part of its wiring missing.
		try
    	{
			// The cast requires the host to be OrdenReparacion; any other host throws here and
			// lands in the catch below.
			mOrdenReparacionActivity = (OrdenReparacion) getActivity();
			tOrdenReparacion = mOrdenReparacionActivity.tOrdenReparacion; 
			// This loader is hidden on the main thread once the first selection has finished
			// loading, or at once when there are no work orders.
			ERPMobile.mostrarLoader(mOrdenReparacionActivity,R.string.cargando_trabajos);
			initInterface(view);
			cargarTrabajos(view);
    	}
		catch(Exception ex)
		{
			Log.e("ERPMobile","OrdenReparacionTrabajosFragment::onCreateView", ex);	
		}
		return view;
	}
	private void initInterface(View view)
	{
		mViewPager = (ViewPager) view.findViewById(R.id.ordenes_trabajo_viewpager);
        tabLayout =  view.findViewById(R.id.ordenes_trabajo_tabpageindicator);
        sp_ordenestrabajo = (Spinner) view.findViewById(R.id.ordenes_trabajo_sp_trabajo);
        ivTrabajoAnadir = view.findViewById(R.id.ordenes_trabajo_iv_trabajo_anadir);
        ivTrabajoEliminar = view.findViewById(R.id.ordenes_trabajo_iv_trabajo_eliminar);
        ivTrabajoNuevaLinea=view.findViewById(R.id.ordenes_trabajo_iv_trabajo_anadir_linea);
        
        // Each button follows the same pattern: if the activity denies the permission it is tinted
        // grey and disabled, otherwise it gets its click listener.
        if (!mOrdenReparacionActivity.permisoGuardarTrabajo()){
        	ivTrabajoAnadir.setColorFilter(ContextCompat.getColor(ERPMobile.context,R.color.gris_claro_mas), PorterDuff.Mode.SRC_IN);
        	ivTrabajoAnadir.setEnabled(false);
        }else
        {
        	ivTrabajoAnadir.setOnClickListener(new View.OnClickListener(){						
				@Override
				public void onClick(View v) {
					nuevoTrabajo();
				}
			});
        }
        if (!mOrdenReparacionActivity.permisoBorrarTrabajo()){
        	ivTrabajoEliminar.setColorFilter(ContextCompat.getColor(ERPMobile.context,R.color.gris_claro_mas), PorterDuff.Mode.SRC_IN);
        	ivTrabajoEliminar.setEnabled(false);
        }else
        {
        	ivTrabajoEliminar.setOnClickListener(new View.OnClickListener(){						
				@Override
				public void onClick(View v) {
					eliminarTrabajo(true);
					
			}			
			});
        }
        if (!mOrdenReparacionActivity.permisoModificarTrabajo()){
        	ivTrabajoNuevaLinea.setColorFilter(ContextCompat.getColor(ERPMobile.context,R.color.gris_claro_mas), PorterDuff.Mode.SRC_IN);
        	ivTrabajoNuevaLinea.setEnabled(false);
        }else
        {
        	ivTrabajoNuevaLinea.setOnClickListener(new View.OnClickListener(){						
				@Override
				public void onClick(View v) {
					if(mAdapter_ordenestrabajo!= null){
						// Asks the pager adapter for the fragment of the tab now showing and, if
						// it gets one, tells it to add a new line to the selected work order.
						OrdenTrabajoLineasFragment fragLineasTrabajo=(OrdenTrabajoLineasFragment) mAdapter_ordenestrabajo.getItem(mViewPager.getCurrentItem());
						if (fragLineasTrabajo!=null)
						{
							fragLineasTrabajo.nuevaLineaOrdenTrabajo();
						}																
					}
				}			
			});
        }
	}
	
	private void cargarTrabajos(View view)
	{	
		executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the executor thread; only the adapter object is built here, and it is
				// attached to the spinner later on the main thread.
				ordenesTrabajoToSpinner();

				mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
				        // Limitamos el número de cargas en el viewPager
				        mViewPager.setOffscreenPageLimit(slTabsTrabajo.length-1);
				        mViewPager.setPageMargin(2);
				        mViewPager.setPageMarginDrawable(R.drawable.background_tab);
				        
				        tabLayout.setTabMode(TabLayout.MODE_FIXED);
				        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
				        tabLayout.setSmoothScrollingEnabled(true);

						// At this point the pager has no adapter yet; the call is repeated after
						// each new adapter is set, so the tabs pick up its titles.
						tabLayout.setupWithViewPager(mViewPager);
						sp_ordenestrabajo.setAdapter(trabajosSpinnerAdapter);
						sp_ordenestrabajo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {
								try{

									ERPMobile.mostrarLoader(mOrdenReparacionActivity,R.string.cargando_trabajo);
									// The spinner position indexes straight into the order's
									// work-order list, which relies on the spinner adapter listing
									// them in the same order.
									mOrdenReparacionActivity.tOrdenTrabajo = tOrdenReparacion.getOrdenesTrabajo().get(pos);
									mOrdenReparacionActivity.tOrdenTrabajo.setOrdenReparacion(tOrdenReparacion);
									executorService.execute(new Runnable() {

										@Override
										public void run() {
											// A new adapter is made on each selection so all five
											// tab pages are rebuilt for the newly chosen work
											// order.
											mAdapter_ordenestrabajo = new OrdenesTrabajoViewPagerAdapter(getChildFragmentManager(), slTabsTrabajo);
											mainHandler.post(new Runnable() {

												@Override
												public void run() {

													if (mAdapter_ordenestrabajo!= null ){
														ivTrabajoNuevaLinea.setColorFilter(ContextCompat.getColor(ERPMobile.context,R.color.negro), PorterDuff.Mode.SRC_IN);
														ivTrabajoNuevaLinea.setEnabled(true);
													}
													mViewPager.setAdapter(mAdapter_ordenestrabajo);
													tabLayout.setupWithViewPager(mViewPager);
													// Tells the activity whether the work tab is showing
													// a selected work order, so it can update its own
													// state to match.
													if (mOrdenReparacionActivity.tOrdenTrabajo != null	&& mOrdenReparacionActivity.bTabTrabajosVisible) {
														mOrdenReparacionActivity.TabTrabajoSelected();
													} else {
														mOrdenReparacionActivity.TabTrabajoUnselected();
													}
													ERPMobile.ocultarLoader(mOrdenReparacionActivity);
													mAdapter_ordenestrabajo.notifyDataSetChanged();

												}
											});
										}
									});
									
								}catch(Exception ex){
									Log.e("ERPMobile","Error ", ex);
								}

							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
						// Selecting the first entry runs the listener above, which hides the
						// loader when it finishes; with no entries the loader is hidden here.
						if (sp_ordenestrabajo.getCount() >0)
						{
							sp_ordenestrabajo.setSelection(0);
							// This is non-null only if an earlier selection already built an
							// adapter, because the current selection finishes later on the
							// executor.
							if (mAdapter_ordenestrabajo!= null)
							{
								ivTrabajoNuevaLinea.setColorFilter(ContextCompat.getColor(ERPMobile.context,R.color.negro), PorterDuff.Mode.SRC_IN);
								ivTrabajoNuevaLinea.setEnabled(true);
							}
						}else
						{
							if (mAdapter_ordenestrabajo== null)
							{
								ivTrabajoNuevaLinea.setColorFilter(ContextCompat.getColor(ERPMobile.context,R.color.gris_claro_mas), PorterDuff.Mode.SRC_IN);
								ivTrabajoNuevaLinea.setEnabled(false);
							}
							ERPMobile.ocultarLoader(mOrdenReparacionActivity);
						}
					}
                });

			}
		});
	}
	/**
	 * If building the adapter fails, the error is only logged and the field keeps its previous
	 * value, which may be null.
	 */
	private void ordenesTrabajoToSpinner()
    {
    	try
    	{       		
    		trabajosSpinnerAdapter = new OrdenesTrabajoSpinnerAdapter(getActivity(),R.layout.spinner_item,mOrdenReparacionActivity.tOrdenReparacion.getOrdenesTrabajo());       		
    		trabajosSpinnerAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item); 
    		
    	}catch(Exception ex)
        {
            Log.e("ERPMobile","Error en OrdenReparacion::TrabajosToSpinner",ex);
        }
    }
	
	/**
	 * Call only after a work order has been selected, since both adapter references are used
	 * without a null check.
	 */
	public void updateListView()
	{
        mAdapter_ordenestrabajo.notifyDataSetChanged();
        mViewPager.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Works in two phases: with bConfirmar true it checks permissions and shows either an error or
	 * a confirmation dialog; with false, called once the confirmation comes back, it removes the
	 * selected work order.
	 */
	private void eliminarTrabajo(boolean bConfirmar) {
		try {
			if (bConfirmar) {
				// Bit 2 of prep_orden allows changing repair orders and bit 1 of prep_trabajo
				// allows deleting work orders; for example prep_orden 6 gives 6 & 2 = 2 and
				// passes.
				if ((ERPMobile.vendedor.getPrep_orden() & 2) != 2) {
					int Request = 14;
					String sTitulo = getResources().getString(R.string.error);
					String sTexto = getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(),getString(R.string._modificar_ordenes_reparacion));

					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,sTexto);
					dialogFragment.show(mOrdenReparacionActivity.getSupportFragmentManager(), "Aviso dialogo");
				} else if ((ERPMobile.vendedor.getPrep_trabajo() & 1) != 1) {
					int Request = 14;
					String sTitulo = getResources().getString(R.string.error);
					String sTexto = getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(),getString(R.string._eliminar_orden_trabajo));

					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,sTexto);
					dialogFragment.show(mOrdenReparacionActivity.getSupportFragmentManager(), "Aviso dialogo");
				} else if (tOrdenReparacion.isFacturado() || tOrdenReparacion.isFinalizado()) {
					int Request = 14;
					String sTitulo = getResources().getString(R.string.error);
					String sTexto = getResources().getString(R.string.no_modificar_ordenes_facturadas_finalizadas);
					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,sTexto);
					dialogFragment.show(mOrdenReparacionActivity.getSupportFragmentManager(), "Aviso dialogo");

				} else {
					// Only this dialog has the fragment as its target, so only its result, under
					// code 108, comes back to onFinishFragmentDialog; the error dialogs use 14 and
					// report nowhere.
					int Request = 108;

					String sTitulo = getResources().getString(R.string.eliminar_trabajo);
					String sTexto = getResources().getString(R.string.eliminar_trabajo_txt);

					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					dialogFragment.setNegBt(true);
					dialogFragment.setTargetFragment(this, 0);
					dialogFragment.show(mOrdenReparacionActivity.getSupportFragmentManager(), "Aviso dialogo");
				}
			} else {
				// A null selection would throw on the comparison below and only be logged.
				TOrdenTrabajo tOrdenTrabajo=(TOrdenTrabajo)sp_ordenestrabajo.getSelectedItem();

				Iterator<TOrdenTrabajo> iterTrabajos= tOrdenReparacion.getOrdenesTrabajo().iterator();

				boolean bEncontrado=false;
				// Compares work codes and removes the first match, then stops; the loop also stops
				// at the end of the list. Because the loop exits right after remove, the iterator
				// is never advanced after the list changes, and adding a work order rejects
				// duplicate codes.
				while (!bEncontrado)
				{
					if (iterTrabajos.hasNext()){
						TOrdenTrabajo tOrdenTrabajoAux=iterTrabajos.next();
						if (tOrdenTrabajoAux.getTrabajo().getTrabajo_()==tOrdenTrabajo.getTrabajo().getTrabajo_()){
							tOrdenReparacion.getOrdenesTrabajo().remove(tOrdenTrabajoAux);
							bEncontrado=true;
						}
					}else
					{
						bEncontrado=true;
					}
				}
					trabajosSpinnerAdapter.notifyDataSetChanged();
					// Once the last work order is gone, the activity's current work order, the
					// pager and the add-line button are cleared, because the selection listener
					// will not run for an empty spinner.
					if (tOrdenReparacion.getOrdenesTrabajo().isEmpty()) {
						mOrdenReparacionActivity.tOrdenTrabajo = null;
						mAdapter_ordenestrabajo = null;
						mViewPager.setAdapter(null);
						ivTrabajoNuevaLinea.setColorFilter(ContextCompat.getColor(ERPMobile.context,R.color.gris_claro_mas), PorterDuff.Mode.SRC_IN);
						ivTrabajoNuevaLinea.setEnabled(false);
						mOrdenReparacionActivity.TabTrabajoUnselected();
					}
					// Recalculates the order after the removal, marks it edited and refreshes the
					// activity's view of it.
					tOrdenReparacion.recalcularDocumento();
					mOrdenReparacionActivity.editado=true;
					mOrdenReparacionActivity.ordenReparacionToInterface(true);

			}
		} catch (Exception ex) {
			Log.e("ERPMobile", "Error en OrdenReparacionTrabajosFragment::eliminarTrabajo", ex);
		}
	}
	
	/**
	 * Checks run in order: an existing order needs prep_orden bit 2, a new order needs bit 4, any
	 * order needs prep_trabajo bit 4, and the order must not be invoiced or finalised. Only when
	 * all pass is the catalogue of works shown for picking.
	 */
	private void nuevoTrabajo()
	{
		try {


			if (!mOrdenReparacionActivity.bNuevaOrden && (ERPMobile.vendedor.getPrep_orden()&2)!=2)
			{
				int Request=14;
				String sTitulo=getResources().getString(R.string.error);
				String sTexto=getResources().getString(R.string.usuario_sin_permiso,ERPMobile.vendedor.getLogin(),getString(R.string._modificar_ordenes_reparacion));

				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
				dialogFragment.show(mOrdenReparacionActivity.getSupportFragmentManager(), "Aviso dialogo");
			}else if (mOrdenReparacionActivity.bNuevaOrden && (ERPMobile.vendedor.getPrep_orden()&4)!=4)
			{
				int Request=14;
				String sTitulo=getResources().getString(R.string.error);
				String sTexto=getResources().getString(R.string.usuario_sin_permiso,ERPMobile.vendedor.getLogin(),getString(R.string._crear_ordenes_reparacion));

				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
				dialogFragment.show(mOrdenReparacionActivity.getSupportFragmentManager(), "Aviso dialogo");
			}else if ((ERPMobile.vendedor.getPrep_trabajo() & 4) != 4) {
				int Request = 14;
				String sTitulo = getResources().getString(R.string.error);
				String sTexto = getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(),getString(R.string._crear_orden_trabajo));
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,sTexto);
				dialogFragment.show(mOrdenReparacionActivity.getSupportFragmentManager(), "Aviso dialogo");
			}else if (!(tOrdenReparacion.isFacturado() || tOrdenReparacion.isFinalizado())) {
				// The database is opened only for reading the catalogue and closed right after.
				ERPMobile.openDBRead();
				DSTrabajoReparacion dsTrabajoReparacion = new DSTrabajoReparacion();
				listaTrabajos = dsTrabajoReparacion.loadTrabajosReparacion();
				ERPMobile.closeDB();

				int Request = 107;

				String sTitulo = getResources().getString(R.string.orden_reparacion);
				String sTexto = getResources().getString(R.string.seleccionar_trabajo);

				// The picker is shown with request code 107 and this fragment as its target, so
				// the chosen work comes back to onFinishFragmentDialog.
				TrabajosDialog dialogFragment = TrabajosDialog.newInstance(Request, sTitulo, sTexto, listaTrabajos);

				dialogFragment.setTargetFragment(this, 0);
				dialogFragment.show(getActivity().getSupportFragmentManager(), "Aviso dialogo");

			} else {
				int Request = 14;
				String sTitulo = getResources().getString(R.string.error);
				String sTexto = getResources().getString(R.string.no_modificar_ordenes_facturadas_finalizadas);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,sTexto);
				dialogFragment.show(mOrdenReparacionActivity.getSupportFragmentManager(), "Aviso dialogo");
			}
		}catch(Exception ex)
		{
			Log.e("ERPMobile","Error en OrdenReparacionTrabajosFragment::nuevoTrabajo",ex);
		}
	}

	@Override
	public void onFinishFragmentDialog(int RequestCode, int ResultCode,
			Intent data) {
		try {

			if (RequestCode==107)
			{
				
			int iTrabajo=0;
			// A cancelled picker changes nothing.
			if (ResultCode!=Activity.RESULT_OK )return;
			TTrabajoReparacion spTrabajoSeleccionado=(TTrabajoReparacion)data.getParcelableExtra("KEY_DATO");
			

				TOrdenTrabajo tOrdenTrabajo= new TOrdenTrabajo();
				iTrabajo = spTrabajoSeleccionado.getTrabajo_();
								
				Iterator<TOrdenTrabajo> iterTrabajos= tOrdenReparacion.getOrdenesTrabajo().iterator();
				boolean bExiste=false;
				// Scans the whole list for a work order with the same work code; a match is
				// refused with a warning rather than added twice.
				while (iterTrabajos.hasNext()){
					TOrdenTrabajo tOrdenTrabajoAux=iterTrabajos.next();
					if (tOrdenTrabajoAux.getTrabajo().getTrabajo_()==iTrabajo){
						bExiste=true;						
					}
				}
				if (bExiste)
				{
					int Request=14;
					String sTitulo=getResources().getString(R.string.nueva_orden_trabajo);
					String sTexto=getResources().getString(R.string.trabajo_ya_existe);
				
					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,sTitulo, sTexto);
					dialogFragment.show(mOrdenReparacionActivity.getSupportFragmentManager(), "Aviso dialogo");
					return;
				}else
				{
					// The work is reloaded by its code from the database instead of using the copy
					// that came back from the dialog.
					ERPMobile.openDBRead();
					DSTrabajoReparacion dsTrabajoReparacion= new DSTrabajoReparacion();					
					TTrabajoReparacion tTrabajo=dsTrabajoReparacion.loadTrabajoReparacion(iTrabajo);
					tOrdenTrabajo.setTrabajo(tTrabajo);
					tOrdenTrabajo.setOrdenReparacion(tOrdenReparacion);
					// The line number is the list size before the add, so numbers start at zero;
					// with two work orders present the new one gets 2, which is also its list
					// index.
					tOrdenTrabajo.setNum_lin(tOrdenReparacion.getOrdenesTrabajo().size()); 
					tOrdenReparacion.getOrdenesTrabajo().add(tOrdenTrabajo);
					mOrdenReparacionActivity.editado=true;
					trabajosSpinnerAdapter.notifyDataSetChanged();
					// Selecting the new last entry runs the spinner listener, which stores it on
					// the activity and rebuilds the pager for it.
					sp_ordenestrabajo.setSelection(tOrdenReparacion.getOrdenesTrabajo().size() - 1);
				}
				return;
			}
				
			if (RequestCode==108)
			{
															
				if (ResultCode!=Activity.RESULT_OK )return;
				// Called with false so the removal runs directly, without asking again.
				eliminarTrabajo(false);


				return;
			}
			
		} catch (Exception ex) {
			Log.e("ERPMobile","Error en OrdenReparacionTrabajosFragment::onFinishFragmentDialog",ex);
			
		}
		
	}
	
}

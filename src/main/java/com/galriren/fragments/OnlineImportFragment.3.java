package com.galriren.fragments;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.galriren.clases.ERPMobile;
import com.galriren.dialogs.EditTextDialog;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.notifications.TNotification;
import com.galriren.utils.Permisos;

public class OnlineImportFragment extends Fragment implements ERPMobileDialogInterface {

	// Vistas
	private CheckBox cb_series_almacenes;
	private CheckBox cb_articulos;
	private CheckBox cb_clientes;
	private CheckBox cb_documentos;
	private CheckBox cb_contratos_acciones;
	private CheckBox cb_cobros;
	private CheckBox cb_reparaciones;
	private CheckBox cb_fabricacion;
	private CheckBox cb_importar_todos;
	private ProgressBar pb_series_almacenes;
	private ProgressBar pb_articulos;
	private ProgressBar pb_clientes;
	private ProgressBar pb_documentos;
	private ProgressBar pb_contratos_acciones;
	private ProgressBar pb_cobros;
	private ProgressBar pb_reparaciones;
	private ProgressBar pb_fabricacion;
	private ImageView ok_series_almacenes;
	private ImageView ok_articulos;
	private ImageView ok_clientes;
	private ImageView ok_documentos;
	private ImageView ok_contratos_acciones;
	private ImageView ok_cobros;
	private ImageView ok_reparaciones;
	private ImageView ok_fabricacion;
	private TextView tv_series_almacenes_tip;
	private TextView tv_articulos_tip;
	private TextView tv_clientes_tip;
	private TextView tv_documentos_tip;
	private TextView tv_contratos_acciones_tip;
	private TextView tv_cobros_tip;
	private TextView tv_reparaciones_tip;
	private TextView tv_fabricacion_tip;
	private ImageView iv_expan_series_almacenes;
	private ImageView iv_expan_articulos;
	private ImageView iv_expan_clientes;
	private ImageView iv_expan_documentos;
	private ImageView iv_expan_contratos_acciones;
	private ImageView iv_expan_cobros;
	private ImageView iv_expan_reparaciones;
	private ImageView iv_expan_fabricacion;
	private LinearLayout layout_cargando;
	private LinearLayout layout_series_almacenes;
	private LinearLayout layout_articulos;
	private LinearLayout layout_clientes;
	private LinearLayout layout_documentos;
	private LinearLayout layout_contratos_acciones;
	private LinearLayout layout_cobros;
	private LinearLayout layout_reparaciones;
	private LinearLayout layout_fabricacion;
	private LinearLayout layout_log;
	
	// Thread estático de la importación en curso
	public static CargarDesdeERP cargandoThread;
	
	// Control de si los filtros requieren pass o no
	private boolean permisoFiltros;
	
	// Control de si la aplicación está importando o no datos
	public boolean importando;
	
	// WakeLock para evitar que el dispositivo entre en suspensión
	private PowerManager.WakeLock mWakeLock;
	
	// Notificación del estado de la importación
	public TNotification Notificacion;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.online_import, container, false);
		setHasOptionsMenu(true);
		
		try {
			// Impedir entrar en modo reposo del dispositivo
			if(!Permisos.checkPermission(getActivity(), Manifest.permission.WAKE_LOCK))
				Toast.makeText(ERPMobile.context, getResources().getString(R.string.no_permiso_almacenamiento), Toast.LENGTH_SHORT).show();
			
			// PARTIAL_WAKE_LOCK keeps the CPU running with the screen off, so a long import can go
			// on while the device is idle. It is acquired with no timeout as soon as the view is
			// created.
			PowerManager mPowerManager = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
			mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ERPMobile");
			mWakeLock.acquire();
			
			permisoFiltros = false;
			
			// Conversión de las vistas
			cb_series_almacenes = (CheckBox)view.findViewById(R.id.online_import_cb_series_almacenes);
			cb_articulos = (CheckBox)view.findViewById(R.id.online_import_cb_articulos);
			cb_clientes = (CheckBox)view.findViewById(R.id.online_import_cb_clientes);
			cb_documentos = (CheckBox)view.findViewById(R.id.online_import_cb_docuemntos);
			cb_contratos_acciones = (CheckBox)view.findViewById(R.id.online_import_cb_contratos_acciones);
			cb_cobros = (CheckBox)view.findViewById(R.id.online_import_cb_cobros);
			cb_reparaciones = (CheckBox)view.findViewById(R.id.online_import_cb_reparaciones);
			cb_fabricacion = (CheckBox)view.findViewById(R.id.online_import_cb_fabricacion);
			pb_series_almacenes = (ProgressBar)view.findViewById(R.id.online_import_pb_series_almacenes);
			pb_articulos = (ProgressBar)view.findViewById(R.id.online_import_pb_articulos);
			pb_clientes = (ProgressBar)view.findViewById(R.id.online_import_pb_clientes);
			pb_documentos = (ProgressBar)view.findViewById(R.id.online_import_pb_documentos);
			pb_contratos_acciones = (ProgressBar)view.findViewById(R.id.online_import_pb_contratos_acciones);
			pb_cobros = (ProgressBar)view.findViewById(R.id.online_import_pb_cobros);
			pb_reparaciones = (ProgressBar)view.findViewById(R.id.online_import_pb_reparaciones);
			pb_fabricacion = (ProgressBar)view.findViewById(R.id.online_import_pb_fabricacion);
			ok_series_almacenes = (ImageView)view.findViewById(R.id.online_import_ok_series_almacenes);
			ok_articulos = (ImageView)view.findViewById(R.id.online_import_ok_articulos);
			ok_clientes = (ImageView)view.findViewById(R.id.online_import_ok_clientes);
			ok_documentos = (ImageView)view.findViewById(R.id.online_import_ok_documentos);
			ok_contratos_acciones = (ImageView)view.findViewById(R.id.online_import_ok_contratos_acciones);
			ok_cobros = (ImageView)view.findViewById(R.id.online_import_ok_cobros);
			ok_reparaciones = (ImageView)view.findViewById(R.id.online_import_ok_reparaciones);
			ok_fabricacion = (ImageView)view.findViewById(R.id.online_import_ok_fabricacion);
			tv_series_almacenes_tip = (TextView)view.findViewById(R.id.online_import_tv_series_almacenes_tip);
			tv_articulos_tip = (TextView)view.findViewById(R.id.online_import_tv_articulos_tip);
			tv_clientes_tip = (TextView)view.findViewById(R.id.online_import_tv_clientes_tip);
			tv_documentos_tip = (TextView)view.findViewById(R.id.online_import_tv_documentos_tip);
			tv_contratos_acciones_tip = (TextView)view.findViewById(R.id.online_import_tv_contratos_acciones_tip);
			tv_cobros_tip = (TextView)view.findViewById(R.id.online_import_tv_cobros_tip);
			tv_reparaciones_tip = (TextView)view.findViewById(R.id.online_import_tv_reparaciones_tip);
			tv_fabricacion_tip = (TextView)view.findViewById(R.id.online_import_tv_fabricacion_tip);
			layout_cargando = (LinearLayout)view.findViewById(R.id.online_import_layout_cargando);
			layout_articulos = (LinearLayout)view.findViewById(R.id.online_import_layout_filtro_articulos);
			layout_clientes = (LinearLayout)view.findViewById(R.id.online_import_layout_filtro_clientes);
			layout_series_almacenes = (LinearLayout)view.findViewById(R.id.online_import_layout_filtro_series_almacenes);
			layout_documentos = (LinearLayout)view.findViewById(R.id.online_import_layout_filtro_documentos);
			layout_contratos_acciones = (LinearLayout)view.findViewById(R.id.online_import_layout_filtro_contratos_acciones);
			layout_cobros = (LinearLayout)view.findViewById(R.id.online_import_layout_filtro_cobros);
			layout_reparaciones = (LinearLayout)view.findViewById(R.id.online_import_layout_filtro_reparaciones);
			layout_fabricacion = (LinearLayout)view.findViewById(R.id.online_import_layout_filtro_fabricacion);
			layout_log = (LinearLayout)view.findViewById(R.id.online_import_log);
			
			// Asignar los eventos a los layout superiores
			layout_articulos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					comprobarPermisosFiltro(68);
				}
			});
			
			layout_clientes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					comprobarPermisosFiltro(69);
				}
			});
			
			layout_series_almacenes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					comprobarPermisosFiltro(66);
				}
			});
			
			layout_documentos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					comprobarPermisosFiltro(70);
				}
			});
			
			layout_contratos_acciones.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					comprobarPermisosFiltro(71);
				}
			});
			
			layout_cobros.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					comprobarPermisosFiltro(72);
				}
			});
			
			layout_reparaciones.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					comprobarPermisosFiltro(67);
				}
			});
			
			layout_fabricacion.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					comprobarPermisosFiltro(122);
				}
			});
			
			// Al hacer clic en el CheckBox
			cb_importar_todos = (CheckBox)view.findViewById(R.id.online_import_cb_all);
			// The master box only pushes its state to the eight boxes when it is clicked. Changing
			// a single box later does not update the master box.
			cb_importar_todos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(cb_importar_todos.isChecked()) {
						cb_series_almacenes.setChecked(true);
						cb_reparaciones.setChecked(true);
						cb_articulos.setChecked(true);
						cb_clientes.setChecked(true);
						cb_documentos.setChecked(true);
						cb_contratos_acciones.setChecked(true);
						cb_cobros.setChecked(true);
						cb_fabricacion.setChecked(true);
					} else {
						cb_series_almacenes.setChecked(false);
						cb_reparaciones.setChecked(false);
						cb_articulos.setChecked(false);
						cb_clientes.setChecked(false);
						cb_documentos.setChecked(false);
						cb_contratos_acciones.setChecked(false);
						cb_cobros.setChecked(false);
						cb_fabricacion.setChecked(false);
					}
				}
			});
			
			// Instanciar la notificación y asociarle la actividad
			Notificacion = TNotification.getInstance(1);
			Notificacion.setActivity(getActivity());
			
			// Cargar todos los tips
			cargarTips();
			
			// Vistas generales
			iv_expan_series_almacenes = (ImageView)view.findViewById(R.id.online_import_iv_expan_series_almacenes); 
			View.OnClickListener expanSeriesAlmacenes = new View.OnClickListener() {
				public void onClick(View v) {
					// The tip's visibility is the only expanded/collapsed state, so each arrow
					// toggles by checking whether its tip is GONE.
					if(tv_series_almacenes_tip.getVisibility() == View.GONE)
						mostrarSeriesAlmacenes();
					else
						ocultarSeriesAlmacenes();
				}
			};
			
			iv_expan_series_almacenes.setOnClickListener(expanSeriesAlmacenes);
			
			iv_expan_clientes = (ImageView)view.findViewById(R.id.online_import_iv_expan_clientes); 
			View.OnClickListener expanClientes = new View.OnClickListener() {
				public void onClick(View v) {
					if(tv_clientes_tip.getVisibility() == View.GONE)
						mostrarClientes();
					else
						ocultarClientes();
				}
			};
			
			iv_expan_clientes.setOnClickListener(expanClientes);
			
			iv_expan_articulos = (ImageView)view.findViewById(R.id.online_import_iv_expan_articulos); 
			View.OnClickListener expanArticulos = new View.OnClickListener() {
				public void onClick(View v) {
					if(tv_articulos_tip.getVisibility() == View.GONE)
						mostrarArticulos();
					else
						ocultarArticulos();
				}
			};
			
			iv_expan_articulos.setOnClickListener(expanArticulos);
			
			iv_expan_contratos_acciones = (ImageView)view.findViewById(R.id.online_import_iv_expan_contratos_acciones); 
			View.OnClickListener expanContratosAcciones = new View.OnClickListener() {
				public void onClick(View v) {
					if(tv_contratos_acciones_tip.getVisibility() == View.GONE)
						mostrarContratosAcciones();
					else
						ocultarContratosAcciones();
				}
			};
			
			iv_expan_contratos_acciones.setOnClickListener(expanContratosAcciones);
			
			iv_expan_documentos = (ImageView)view.findViewById(R.id.online_import_iv_expan_documentos); 
			View.OnClickListener expanDocumentos = new View.OnClickListener() {
				public void onClick(View v) {
					if(tv_documentos_tip.getVisibility() == View.GONE)
						mostrarDocumentos();
					else
						ocultarDocumentos();
				}
			};
			
			iv_expan_documentos.setOnClickListener(expanDocumentos);
			
			iv_expan_cobros = (ImageView)view.findViewById(R.id.online_import_iv_expan_cobros); 
			View.OnClickListener expanCobros = new View.OnClickListener() {
				public void onClick(View v) {
					if(tv_cobros_tip.getVisibility() == View.GONE)
						mostrarCobros();
					else
						ocultarCobros();
				}
			};
			
			iv_expan_cobros.setOnClickListener(expanCobros);
			
			iv_expan_reparaciones = (ImageView)view.findViewById(R.id.online_import_iv_expan_reparaciones); 
			View.OnClickListener expanReparaciones = new View.OnClickListener() {
				public void onClick(View v) {
					if(tv_reparaciones_tip.getVisibility() == View.GONE)
						mostrarReparaciones();
					else
						ocultarReparaciones();
				}
			};
			
			iv_expan_reparaciones.setOnClickListener(expanReparaciones);
			
			iv_expan_fabricacion = (ImageView)view.findViewById(R.id.online_import_iv_expan_fabricacion); 
			View.OnClickListener expanFabricacion = new View.OnClickListener() {
				public void onClick(View v) {
					if(tv_fabricacion_tip.getVisibility() == View.GONE)
						mostrarFabricacion();
					else
						ocultarFabricacion();
				}
			};
			
			iv_expan_fabricacion.setOnClickListener(expanFabricacion);
			
			// init() runs last because it may use any of the views and listeners set up above, and
			// the refresh menu item calls it again.
			init();
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en OnlineImportFragment:onCreate", e);
		}
		
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
	{
		try
		{
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.online_import, menu);

			// The import and refresh items are disabled while importando is true, so a second
			// import cannot start on top of the one in progress. This only takes effect when the
			// menu is rebuilt.
			MenuItem item_importar = (MenuItem) menu.findItem(R.id.item_menu_online_import);
			item_importar.setEnabled(!importando);
			
			MenuItem item_refrescar = (MenuItem) menu.findItem(R.id.item_menu_online_refresh);
			item_refrescar.setEnabled(!importando);
		}
		catch (Exception ex)
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:onCreateOptionsMenu", ex);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		try
		{
			// Manejar las opciones del menú
			switch(item.getItemId())
			{
				case R.id.item_menu_online_import:
					importar();
					return true;
				case R.id.item_menu_online_refresh:
					init();
					return true;
				default:
					// Items not handled here go to the superclass so that the activity and other
					// fragments can handle them.
					return super.onOptionsItemSelected(item);
			}
		}
		catch (Exception ex)
		{
			// After an exception has been logged, control falls through to the superclass call
			// below, so the item is still passed on.
			Log.e("ERPMobile", "Error en OnlineImportFragment:onOptionsItemSelected", ex);
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		try
		{
			// Si la actividad se está cerrando y la importación no ha terminado, cancelar el thread en ejecución
			if(getActivity().isFinishing())
			{
				// cargandoThread is static, so it outlives this fragment instance; it is null when
				// no import was ever started in the process, and a thread that has already
				// finished is left alone.
				if(cargandoThread != null && cargandoThread.getStatus() == AsyncTask.Status.RUNNING)
				{
					// cancel(true) also interrupts the worker thread, so the task's background
					// code must tolerate an interrupt at any point.
					cargandoThread.cancel(true);
					
					// The notification is shared with the import task, so after cancelling it is
					// rewritten here; otherwise it would keep showing the last progress state of
					// the cancelled import.
					Notificacion.setBigTitulo(getString(R.string.notificacion_titulo));
					Notificacion.setBigTextoLinea1(getString(R.string.importacion_cancelada));
					Notificacion.setBigTextoLinea2(getString(R.string.notificacion_acceder));
					Notificacion.setTicker(getString(R.string.importacion_cancelada));
					// Auto-cancel and a determinate progress bar turn the ongoing progress
					// notification into a final message that the user can dismiss by tapping it.
					Notificacion.setAutoCancel(true);
					Notificacion.setProgressIndeterminate(false);
					Notificacion.setSmallIcon(R.drawable.ic_stat_erpmobile_1);
					Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
					Notificacion.updateNotification();
				}
			}
		}
		catch (Exception ex)
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:onStop", ex);
		}
	}	
	
	/**
	 * Comprobar los permisos para ejecutar el filtro indicado
	 * @param iRequest El filtro de importación
	 */
	private void comprobarPermisosFiltro(int iRequest)
	{		
		try
		{
			// Once permisoFiltros is true, no more passwords are asked for any filter until the
			// fragment is recreated, because onCreateView resets it to false.
			if(!permisoFiltros)
			{
				// If the admin-import preference is missing, the default false is used, so filters
				// open without a password.
				boolean pass = ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_config_importacion_admin), false);
				
				if(pass)
				{
					String sTitulo = getResources().getString(R.string.importacion_datos);
					String sTexto = getResources().getString(R.string.pass_mobile_titulo);
					
					// The filter code goes in as the dialog's request code, so the dialog callback
					// can tell which filter to open once the password is entered.
					EditTextDialog dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, "");
					dialogFragment.isPassword(true);
					// The dialog result reaches this fragment through the target fragment set
					// here, and this class implements ERPMobileDialogInterface to receive it.
					dialogFragment.setTargetFragment(this, 0);
					dialogFragment.show(getFragmentManager(), "Aviso dialogo");
				}
				else
				{
					mostrarFiltro(iRequest);
					
					// In the no-password branch the flag is set only after the filter has been
					// shown. If mostrarFiltro throws, the exception is caught below and the flag
					// stays false.
					permisoFiltros = true;
				}
			}
			else
			{
				mostrarFiltro(iRequest);
			}
		}
		catch (Exception ex)
		{
			Log.e("ERPMobile", "Error en OnlineImportFragment:comprobarPermisosFiltro", ex);
		}
	}
	
	/**
	 * Mostrar el filtro especificado.
	 * @param iRequest La constante con el filtro a mostrar.
	 */
	private void mostrarFiltro(int iRequest)
	{
		switch(iRequest)
		{
			case 69:
				
				// Each case has its own try block, so an error in one filter is logged without
				// touching the state of the others.
				try
				{
					mostrarFiltroClientes();
					mostrarClientes();
				}
				catch (Exception ex)
				{
					Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFiltro", ex);
				}
				
				break;
				
			case 66:
				
				try
				{
					mostrarFiltroSeriesAlmacenes();
					mostrarSeriesAlmacenes();
				}
				catch (Exception ex)
				{
					Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFiltro", ex);
				}
				
				break;
				
			case 68:
				
				try
				{
					mostrarFiltroArticulos();
					mostrarArticulos();
				}
				catch (Exception ex)
				{
					Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFiltro", ex);
				}
				
				break;
				
			case 71:
				
				try
				{
					mostrarFiltroContratosAcciones();
					mostrarContratosAcciones();
				}
				catch (Exception ex)
				{
					Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFiltro", ex);
				}
				
				break;
				
			case 70:
				
				try
				{
					mostrarFiltroDocumentos();
					mostrarDocumentos();
				}
				catch (Exception ex)
				{
					Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFiltro", ex);
				}
				
				break;
				
			case 72:
				
				try
				{
					mostrarFiltroCobros();
					mostrarCobros();
				}
				catch (Exception ex)
				{
					Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFiltro", ex);
				}
				
				break;
				
			case 67:
				
				try
				{
					mostrarFiltroReparaciones();
					mostrarReparaciones();
				}
				catch (Exception ex)
				{
					Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFiltro", ex);
				}
				
				break;
				
			case 122:
				
				try
				{
					mostrarFiltroFabricacion();
					mostrarFabricacion();
				}
				catch (Exception ex)
				{
					Log.e("ERPMobile", "Error en OnlineImportFragment:mostrarFiltro", ex);
				}
				
				break;
		}
	}

}

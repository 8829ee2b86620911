package com.galriren.fragments;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAlmacen;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.datasources.DSObjetoReparacion;
import com.galriren.datasources.DSOrdenReparacion;
import com.galriren.datasources.DSParteFabricacion;
import com.galriren.datasources.DSPosibleCliente;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

public class OnlineImportFragment extends Fragment implements ERPMobileDialogInterface{

	// VISUALES
	private CheckBox cb_series_almacenes;
	private CheckBox cb_clientes;
	private CheckBox cb_articulos;
	private CheckBox cb_documentos;
	private CheckBox cb_contratos_acciones;
	private CheckBox cb_cobros;
	private CheckBox cb_reparaciones;
	private CheckBox cb_fabricacion;
	private CheckBox cb_importar_todos;
	private LinearLayout layout_series_almacenes;
	private LinearLayout layout_clientes;
	private LinearLayout layout_articulos;
	private LinearLayout layout_documentos;
	private LinearLayout layout_contratos_acciones;
	private LinearLayout layout_cobros;
	private LinearLayout layout_reparaciones;
	private LinearLayout layout_fabricacion;
	private ProgressBar pb_series_almacenes;
	private ProgressBar pb_clientes;
	private ProgressBar pb_articulos;
	private ProgressBar pb_documentos;
	private ProgressBar pb_contratos_acciones;
	private ProgressBar pb_cobros;
	private ProgressBar pb_reparaciones;
	private ProgressBar pb_fabricacion;
	private ImageView ok_series_almacenes;
	private ImageView ok_clientes;
	private ImageView ok_articulos;
	private ImageView ok_documentos;
	private ImageView ok_contratos_acciones;
	private ImageView ok_cobros;
	private ImageView ok_reparaciones;
	private ImageView ok_fabricacion;
	private LinearLayout layout_cargando;

	//OTROS
	public static CargarDesdeERP cargandoThread;

	//PRIVADOS
	private boolean permisoFiltros;
	private boolean importar_cobros;
	boolean continuar;

	//----------------------------------------------------------------
	//LOGICA     LOGICA     LOGICA     LOGICA     LOGICA     LOGICA
	//----------------------------------------------------------------

	private void importar() {
		try{		
			boolean importarPosiblesClientes = ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_POSIBLES_CLIENTES", true);
			boolean importarObjetosReparacion = ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_OBJETOS_REPARACION", true);

			// Reset on every attempt so a warning from an earlier try does not block this one; any
			// branch below that shows a warning sets it to false.
			continuar = true;

			//Consultar si Hay algo para exportar
			ERPMobile.openDBRead();
			DSDocumento dsDocumento = new DSDocumento();
			boolean hayDocsPorExportar = dsDocumento.hayDocumentosPorExportar();
			DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
			boolean hayMovsPorExportar = dsMovimientoCartera.hayMovimientosPorExportar();		
			DSCliente dsCliente = new DSCliente();			
			boolean hayClientesPorExportar = dsCliente.hayClientesPorExportar();
			DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
			boolean hayPosiblesClientesPorExportar = dsPosibleCliente.hayPosiblesClientesPorExportar();						
			DSObjetoReparacion dsObjetoReparacion = new DSObjetoReparacion();			
			boolean hayObjetosReparacionPorExportar = dsObjetoReparacion.hayObjetosReparacionPorExportar();
			DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();			
			boolean hayOrdenesModificadasPorExportar = dsOrdenReparacion.hayOrdenesModificadasPorExportar();
			DSParteFabricacion dsParteFabricacion = new DSParteFabricacion();			
			boolean hayPartesFabricacionPorExportar = dsParteFabricacion.hayPartesFabricacionModificadosPorExportar();
			ERPMobile.closeDB();

			// The checks run in a fixed priority order and only the first matching one raises a
			// warning; later conflicts are reported on the next attempt after the user fixes this
			// one.
			if ((hayDocsPorExportar) && (cb_documentos.isChecked())) {
				// Unchecking the option means a second press of import skips this section instead
				// of showing the same warning again.
				cb_documentos.setChecked(false);
				continuar = false;
				// Request 14 has no target fragment, so it only informs; import stops and
				// onFinishFragmentDialog does not restart it.
				int Request = 14;
				String sTitulo = getResources().getString(R.string.importar_docs);
				String sTexto = getResources().getString(R.string.hay_docs_por_exportar);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);	
				dialogFragment.show(getFragmentManager(), "Aviso dialogo");
			}	
			else if ((hayMovsPorExportar || hayClientesPorExportar)	&& (cb_clientes.isChecked())) {
				cb_clientes.setChecked(false);
				continuar = false;			
				int Request = 14;
				String sTitulo = getResources().getString(R.string.importar_clis);
				String sTexto = getResources().getString(R.string.hay_clis_por_exportar);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);	
				dialogFragment.show(getFragmentManager(), "Aviso dialogo");
			} 	
			else if ((hayMovsPorExportar || hayClientesPorExportar)	&& ((cb_cobros.isChecked()) || (cb_documentos.isChecked()))) {
				cb_cobros.setChecked(false);
				cb_documentos.setChecked(false);
				continuar = false;
				int Request = 14;
				String sTitulo = getResources().getString(R.string.importar_cobros);
				String sTexto = getResources().getString(R.string.hay_datos_por_exportar_cobros);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);	
				dialogFragment.show(getFragmentManager(), "Aviso dialogo");
			} 
			else if((hayDocsPorExportar) && (cb_articulos.isChecked())){
				//Comprobar si están usando Stock por almacen
				ERPMobile.openDBRead();
				DSAlmacen dsAlmacenStock = new DSAlmacen();
				TAlmacen Almacen = dsAlmacenStock.getAlmacenStockable();
				ERPMobile.closeDB();

				if(Almacen != null){
					continuar = false;
					// Request 73 comes back through onFinishFragmentDialog because of the target
					// fragment; the negative button lets the user cancel, and OK starts the import
					// anyway.
					int Request = 73;
					String sTitulo = getResources().getString(R.string.importar_docs);
					String sTexto = getResources().getString(R.string.hay_docs_por_exportar_stock);
					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);	
					dialogFragment.setTargetFragment(this, 0);
					dialogFragment.setNegBt(true);
					dialogFragment.show(getFragmentManager(), "Aviso dialogo");
				}
			}
			else if ((hayPosiblesClientesPorExportar) && (cb_clientes.isChecked()) && (importarPosiblesClientes)){//Hay Posibles clientes por exportar.
				cb_clientes.setChecked(false);
				continuar = false;
				int Request = 14;
				String sTitulo = getResources().getString(R.string.importar_clis);
				String sTexto = getResources().getString(R.string.hay_pos_clis_por_exportar);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);	
				dialogFragment.show(getFragmentManager(), "Aviso dialogo");
			}
			else if ((hayObjetosReparacionPorExportar) && (cb_clientes.isChecked()) && (importarObjetosReparacion)){//Hay objetos de reparacion por exportar.
				cb_clientes.setChecked(false);
				continuar = false;
				int Request = 14;
				String sTitulo = getResources().getString(R.string.importar_clis);
				String sTexto = getResources().getString(R.string.hay_objetos_por_exportar);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);	
				dialogFragment.show(getFragmentManager(), "Aviso dialogo");
			}
			else if ((hayOrdenesModificadasPorExportar) && (cb_reparaciones.isChecked())){
				continuar = false;
				int Request = 112;
				String sTitulo = getResources().getString(R.string.importar_ordenes);
				String sTexto = getResources().getString(R.string.hay_ordenes_modificadas_por_exportar);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
				dialogFragment.setTargetFragment(this, 0);		
				dialogFragment.show(getFragmentManager(), "Aviso dialogo");
			}
			else if ((hayPartesFabricacionPorExportar) && (cb_fabricacion.isChecked())){
				continuar = false;
				// Request 123 has a target fragment but onFinishFragmentDialog does not handle it,
				// so accepting this warning does not start the import.
				int Request = 123;
				String sTitulo = getResources().getString(R.string.importar_partes_fabricacion);
				String sTexto = getResources().getString(R.string.hay_partes_fabricacion_modificadas_por_exportar);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);	
				dialogFragment.setTargetFragment(this, 0);
				dialogFragment.show(getFragmentManager(), "Aviso dialogo");
			}
			// Only reached when no warning was raised; the loading layout blocks the screen while
			// the task runs.
			if (continuar) {
				//Mostrar ventana sin permitir ninguna acción.
				layout_cargando.setVisibility(View.VISIBLE);
				// Kept in a static field so the running load can be reached from outside this
				// fragment instance.
				cargandoThread = new CargarDesdeERP();
				cargandoThread.execute(); //Ejecutamos el Asynctask de carga desde el ERP
			}
		}
		catch (Exception e) {
			// Errors are only logged; if one happens after the loading layout is shown, that
			// layout stays visible.
			Log.e("ERPMobile", "Error en OnlineImportFragment:importar", e);
		}
	}	

	@Override
	public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
		try{			
			//Códigos de petición de contraseña para acceder a los filtros
			if ((RequestCode == 66) || (RequestCode == 67) || (RequestCode == 68)
					|| (RequestCode == 69) || (RequestCode == 70) || (RequestCode == 71)
					|| (RequestCode == 72)) {
				String sPass = data.getStringExtra("KEY_DATO");		
				if (ResultCode == Activity.RESULT_OK) {
					ERPMobile.openDBRead();
					DSVendedor dsVendedor = new DSVendedor();
					// The filter opens only after the admin password passes; on failure the
					// permission is cleared and a plain warning is shown.
					if (dsVendedor.loginAdminSQLite(sPass)) {//Vemos si el pass es correcto
						mostrarFiltro(RequestCode);
						permisoFiltros = true;
					} else {
						int Request = 14;
						String sTitulo = getResources().getString(R.string.importacion_datos);
						String sTexto = getResources().getString(R.string.error_contrasena_no_filtros);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);	
						dialogFragment.show(getFragmentManager(), "Aviso dialogo");
						permisoFiltros = false;
					}
					// The database is closed only on the RESULT_OK path, which is the only one
					// that opened it.
					ERPMobile.closeDB();
				}	
			} else 
				if ((RequestCode == 73)
						|| (RequestCode == 112)) {
				//Se acepta continuar con la importación aunque haya datos por exportar.
				if(ResultCode == Activity.RESULT_OK){
					layout_cargando.setVisibility(View.VISIBLE);
					cargandoThread = new CargarDesdeERP();
					cargandoThread.execute(); //Ejecutamos el Asynctask de carga desde el ERP
				}	
			}
		}
		catch(Exception e){
			Log.e("ERPMobile", "Error en OnlineImportFragment:onFinishFragmentDialog", e);	
		}
	}	

	/**
	 * Returns the screen to its idle state: every option can be clicked but none is selected, no
	 * progress or done icon is shown, and every section is collapsed.
	 */
	private void init(){
		cb_series_almacenes.setClickable(true);
		cb_clientes.setClickable(true);
		cb_articulos.setClickable(true);
		cb_documentos.setClickable(true);
		cb_contratos_acciones.setClickable(true);
		cb_cobros.setClickable(true);
		cb_reparaciones.setClickable(true);
		cb_fabricacion.setClickable(true);

		cb_series_almacenes.setChecked(false);
		cb_clientes.setChecked(false);
		cb_articulos.setChecked(false);
		cb_documentos.setChecked(false);
		cb_contratos_acciones.setChecked(false);
		cb_cobros.setChecked(false);
		cb_reparaciones.setChecked(false);
		cb_fabricacion.setChecked(false);

		cb_series_almacenes.setVisibility(View.VISIBLE);
		cb_clientes.setVisibility(View.VISIBLE);
		cb_articulos.setVisibility(View.VISIBLE);
		cb_documentos.setVisibility(View.VISIBLE);
		cb_contratos_acciones.setVisibility(View.VISIBLE);
		cb_cobros.setVisibility(View.VISIBLE);
		cb_reparaciones.setVisibility(View.VISIBLE);
		cb_fabricacion.setVisibility(View.VISIBLE);

		pb_series_almacenes.setVisibility(View.GONE);
		pb_clientes.setVisibility(View.GONE);
		pb_articulos.setVisibility(View.GONE);
		pb_documentos.setVisibility(View.GONE);
		pb_contratos_acciones.setVisibility(View.GONE);
		pb_cobros.setVisibility(View.GONE);
		pb_reparaciones.setVisibility(View.GONE);
		pb_fabricacion.setVisibility(View.GONE);

		ok_series_almacenes.setVisibility(View.GONE);
		ok_clientes.setVisibility(View.GONE);
		ok_articulos.setVisibility(View.GONE);
		ok_documentos.setVisibility(View.GONE);
		ok_contratos_acciones.setVisibility(View.GONE);
		ok_cobros.setVisibility(View.GONE);
		ok_reparaciones.setVisibility(View.GONE);
		ok_fabricacion.setVisibility(View.GONE);

		layout_series_almacenes.setClickable(true);
		layout_clientes.setClickable(true);
		layout_articulos.setClickable(true);
		layout_documentos.setClickable(true);
		layout_contratos_acciones.setClickable(true);
		layout_cobros.setClickable(true);
		layout_reparaciones.setClickable(true);
		layout_fabricacion.setClickable(true);

		ocultarSeriesAlmacenes();
		ocultarArticulos();
		ocultarClientes();
		ocultarDocumentos();
		ocultarContratosAcciones();
		ocultarCobros();
		ocultarReparaciones();
		ocultarFabricacion();
	}

	/**
	 * Locks every option, including import-all, so the selection cannot change while data loads;
	 * sections are collapsed but checked states are kept.
	 */
	private void initImport() {
		layout_series_almacenes.setClickable(false);
		cb_series_almacenes.setClickable(false);
		layout_clientes.setClickable(false);
		cb_clientes.setClickable(false);
		layout_articulos.setClickable(false);
		cb_articulos.setClickable(false);
		layout_documentos.setClickable(false);
		cb_documentos.setClickable(false);
		layout_contratos_acciones.setClickable(false);
		cb_contratos_acciones.setClickable(false);
		layout_cobros.setClickable(false);
		cb_cobros.setClickable(false);
		layout_reparaciones.setClickable(false);
		cb_reparaciones.setClickable(false);
		layout_fabricacion.setClickable(false);
		cb_fabricacion.setClickable(false);
		cb_importar_todos.setClickable(false);	

		ocultarSeriesAlmacenes();
		ocultarArticulos();
		ocultarClientes();
		ocultarDocumentos();
		ocultarContratosAcciones();
		ocultarCobros();
		ocultarReparaciones();
		ocultarFabricacion();
	}
}

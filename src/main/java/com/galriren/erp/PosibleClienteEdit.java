/*
 * Activity that creates or edits one prospective-customer record. If the intent carries
 * KEY_POSIBLE_CLIENTE it loads that record; otherwise it starts a new one with a fresh code. It
 * fills the text fields and the province spinner from the record, and any later edit sets the
 * shared `modificado` flag. Saving copies the fields back and either saves a new record at once or
 * asks for confirmation and then updates it. Leaving with unsaved changes also asks for
 * confirmation. Dialog answers come back through onFinishFragmentDialog, keyed by request code,
 * and every exit reopens PosiblesClientes and finishes this screen.
 */
package com.galriren.erp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.galriren.adapters.ProvinciasAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TPosibleCliente;
import com.galriren.clases.TProvincia;
import com.galriren.datasources.DSPosibleCliente;
import com.galriren.datasources.DSProvincia;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;

import java.util.ArrayList;

/**
 * Implements ERPMobileDialogInterface so that AvisoDialog answers for request codes 65 (confirm
 * update) and 22 (discard changes) are delivered to onFinishFragmentDialog.
 */
public class PosibleClienteEdit  extends AppCompatActivity implements ERPMobileDialogInterface  {		

	private LinearLayout barra_estado;

	/**
	 * Record being edited; the default built in onCreate is replaced by the loaded one when an id
	 * is passed in the intent.
	 */
	private TPosibleCliente PosibleCliente;
	/**
	 * Spinner backing list; its indexes match spinner positions, so the selection listener can
	 * index it with the selected position.
	 */
	private ArrayList<TProvincia> provinciasParaSpinner = new ArrayList<TProvincia>();
	private ArrayAdapter<TProvincia> provinciasAdapter;
	private EditText	et_nombre;
	private EditText	et_nombre_com;
	private TextView tv_id;
	private EditText	et_cif;
	private EditText	et_direccion;
	private EditText	et_poblacion;
	private EditText	et_cp;
	private EditText	et_tfn1;
	private EditText	et_tfn2;
	private EditText	et_email;
	private EditText	et_observaciones;
	private Spinner spinner_provincia;
	/**
	 * Set by any text edit or by any spinner pick after the first; save does nothing while it is
	 * false, and back asks for confirmation only when it is true.
	 */
	boolean modificado = false;
	/**
	 * Makes the first selection callback after the listener is attached count as the initial
	 * selection rather than a user change.
	 */
	boolean init_provincia = false;
	/**
	 * True only for records created in this screen; it chooses save over update and decides
	 * whether the code is passed back to the list.
	 */
	boolean posible_cliente_nuevo = false;
	/**
	 * Default province id from preferences, -1 when the preference is absent.
	 */
	int provincia_def;

	private android.widget.AdapterView.OnItemSelectedListener provinciaSpinnerSelected;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);

			this.setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);	

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			setContentView(R.layout.posible_cliente_editar);
			
			
			final TabLayout tabLayout = (TabLayout) findViewById(R.id.posible_cliente_editar_tabpageindicator);
			tabLayout.addTab(tabLayout.newTab().setText("Datos".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Ventas".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Acciones".toUpperCase()));

			tabLayout.getTabAt(0).select();
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


			//Deshabilitar pestañas
			LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
			// Every tab view consumes all touch events by returning true, so the tabs never
			// switch; on finger release a warning with request code 14 is shown, and
			// onFinishFragmentDialog ignores that code.
			for(int i = 0; i < tabStrip.getChildCount(); i++) {
				tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_UP){

							int Request = 14;
							String sTitulo = getResources().getString(R.string.editar);
							String sTexto = getResources().getString(R.string.editando_no_cambio_pestana);
							AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
							dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");							
						}
						return true;
					}
				});
			}
			
			
			
			
			
			
			
			
			
			
			// Default for a new record, stamped with the current vendor; it is replaced if an
			// existing id was passed.
			PosibleCliente = new TPosibleCliente();
			PosibleCliente.setVendedor(ERPMobile.vendedor);

			barra_estado = (LinearLayout)findViewById(R.id.barra_estado);
			ERPMobile.actualizarBarraEstado(barra_estado);

			tv_id =(TextView)findViewById(R.id.posible_cliente_tv_id); 
			et_cif =(EditText)findViewById(R.id.posible_cliente_editar_et_cif); 
			et_nombre =(EditText)findViewById(R.id.posible_cliente_editar_et_nombre); 
			et_nombre_com=(EditText)findViewById(R.id.posible_cliente_editar_et_nombre_com); 
			et_direccion =(EditText)findViewById(R.id.posible_cliente_editar_et_direccion);
			et_poblacion =(EditText)findViewById(R.id.posible_cliente_editar_et_poblacion);
			et_cp =(EditText)findViewById(R.id.posible_cliente_editar_et_cp);
			et_tfn1=(EditText)findViewById(R.id.posible_cliente_editar_et_tfn1);
			et_tfn2=(EditText)findViewById(R.id.posible_cliente_editar_et_tfn2);
			et_email=(EditText)findViewById(R.id.posible_cliente_editar_et_email);
			et_observaciones=(EditText)findViewById(R.id.posible_cliente_editar_et_observaciones);
			spinner_provincia= (Spinner)findViewById(R.id.posible_cliente_editar_spinner_provincia);
			// A non-numeric preference makes Integer.valueOf throw, and the outer catch then skips
			// the rest of the setup.
			provincia_def =Integer.valueOf(ERPMobile.bdPrefs.getString("provincia_defecto", "-1")); 



			// Must be assigned before cargarProvincias, which attaches it to the spinner. It
			// writes the chosen province straight into the record, which is why
			// interfaceToPosibleCliente never reads the spinner.
			this.provinciaSpinnerSelected = new android.widget.AdapterView.OnItemSelectedListener() {
				public void onItemSelected(
						AdapterView<?> parent, View view, int pos,
						long id) {
					// Obtenemos la provincia seleccionada:
					TProvincia Provincia = provinciasParaSpinner.get(spinner_provincia.getSelectedItemPosition());
					PosibleCliente.setProvincia(Provincia);
					// La primera seleccion es la inicial y no cuenta como modificacion
					if (init_provincia) modificado = true;
					else init_provincia = true;
				}
				public void onNothingSelected(AdapterView<?> parent) { }
			};			
			
			// Has to run before posibleclienteToInterface because it creates provinciasAdapter,
			// which that method uses for lookups.
			cargarProvincias(provincia_def);
			
			
			// -1 is the sentinel for "no record passed", meaning a new prospective customer.
			int idPosibleCliente = getIntent().getIntExtra("KEY_POSIBLE_CLIENTE", -1);
			if (idPosibleCliente != -1){
				try{
					ERPMobile.openDBRead();
					DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
					PosibleCliente = dsPosibleCliente.loadPosibleCliente(idPosibleCliente);
					ERPMobile.closeDB();

					// A loaded record whose flag is already 1 (the value new records get below)
					// keeps it; any other value is turned into 2.
					if (PosibleCliente.getModificado() != 1){
						PosibleCliente.setModificado(2);
					}
				}catch(Exception e){
					// On a load failure the screen returns to the list, passing the code of
					// whichever record object is current at that point.
					Log.e("ERPMobile", "PosibleClienteEdit::onCreate", e);
					volverPosibleCliente();
				}			

			}
			else{
				// Posible cliente nuevo: le asignamos el codigo de posible cliente que le corresponde
				ERPMobile.openDBRead();
				DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();			
				PosibleCliente.setPosibleCliente_(dsPosibleCliente.nuevoCodigoPosibleCliente());	
				PosibleCliente.setModificado(1);
				ERPMobile.closeDB();
				
				posible_cliente_nuevo =true;

			}
			
			
			// Runs before the text watchers are attached, so filling the fields does not set
			// `modificado`.
			posibleclienteToInterface();
			
			TextWatcher et_textwatcher = new TextWatcher(){
				public void afterTextChanged(Editable s){				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after){
					// Fires on any change, even one that puts back the original text, so the form
					// counts as modified until it is saved or discarded.
					modificado = true;
				}

				public void onTextChanged(CharSequence s, int start, int before, int count){}
			};		

			// Codes above 99999999 are shown with an "N" prefix and 100000000 subtracted, e.g.
			// 100000042 becomes "N42"; smaller codes are shown as they are.
			if (PosibleCliente.getPosibleCliente_()> 99999999)
				tv_id.setText("N"+String.valueOf(PosibleCliente.getPosibleCliente_()-100000000));
			else tv_id.setText(String.valueOf(PosibleCliente.getPosibleCliente_()));
			
			et_cif.addTextChangedListener(et_textwatcher);
			et_nombre.addTextChangedListener(et_textwatcher);
			et_nombre_com.addTextChangedListener(et_textwatcher);
			et_direccion.addTextChangedListener(et_textwatcher);
			et_poblacion.addTextChangedListener(et_textwatcher);
			et_cp.addTextChangedListener(et_textwatcher);
			et_tfn1.addTextChangedListener(et_textwatcher);
			et_tfn2.addTextChangedListener(et_textwatcher);
			et_email.addTextChangedListener(et_textwatcher);
			et_observaciones.addTextChangedListener(et_textwatcher);
			
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "PosibleClienteEdit::onCreate", e);
		}    
	}	
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.posible_cliente_editar_menu, menu);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the app-wide fixed orientation after a configuration change.
		this.setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);	
	}


	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		try{
			int itemId = item.getItemId();
			if (itemId == R.id.posible_cliente_editar_menu_cancelar) {
				onBackPressed();
				return true;
			}
			if (itemId == R.id.posible_cliente_editar_menu_guardar) {
				// With no changes, the save item is consumed but nothing happens and the screen
				// stays open.
				if (modificado){
					// New records are saved directly. Existing ones first show a confirmation
					// dialog with code 65, and OK on it leads to actualizarPosibleCliente.
					if (posible_cliente_nuevo)
						guardarPosibleCliente();
					else{
						int Request = 65;
						String sTitulo = getResources().getString(R.string.guardar);
						String sTexto = getResources().getString(R.string.texto_guardar_posible_cliente);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						dialogFragment.setNegBt(true);
						dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
					}
				}

				return true;
			}
			if (itemId == android.R.id.home) {
				onBackPressed();
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "PosibleClienteEdit::onOptionsItemSelected", e);
		}             
		// Reached only when an exception was thrown above.
		return super.onOptionsItemSelected(item);
	}	

	
	public void onBackPressed()
	{
		try{
			// Unsaved changes trigger a confirmation with code 22; OK leaves without saving and
			// cancel keeps editing.
			if (modificado){
				int Request = 22;
				String sTitulo = getResources().getString(R.string.cancelar_posible_cliente);
				String sTexto = getResources().getString(R.string.texto_cancelar_posible_cliente);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
				dialogFragment.setNegBt(true);
				dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
			}
			else
				volverPosibleCliente();
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "PosibleClienteEdit::onBackPressed", e);
			volverPosibleCliente();
		}             
	}

	
	
	/**
	 * Always ends this activity after starting the list. For existing records it sends the record
	 * code under KEY_POSIBLE_CLIENTE, and new records get no extra.
	 */
	private void volverPosibleCliente()
	{
		try{
			if (posible_cliente_nuevo)
			{
				Intent mostrarPosiblesClientes = new Intent(this, PosiblesClientes.class);	
				startActivity(mostrarPosiblesClientes);		
				finish();
			}
			else
			{
				Intent mostrarPosiblesClientes = new Intent(this, PosiblesClientes.class);	
				mostrarPosiblesClientes.putExtra ("KEY_POSIBLE_CLIENTE", PosibleCliente.getPosibleCliente_());
				startActivity(mostrarPosiblesClientes);		
				finish();
			}
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error PosibleClienteEdit::volverPosibleCliente", e);
		}	
	}
	
	/**
	 * Validates and copies the form into the record, then saves it with the database open for
	 * writing. It leaves only if the save reports success, so a false result keeps the form open.
	 * An exception leaves the screen and the edits are lost.
	 */
	private void guardarPosibleCliente(){
		try{
			if (interfaceToPosibleCliente()){
				ERPMobile.openDBWrite();
				boolean guardado = PosibleCliente.savePosibleCliente();
				ERPMobile.closeDB();
				if (guardado){
					volverPosibleCliente();
				}
			}	
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error PosibleClienteEdit::guardarPosibleCliente", e);
			volverPosibleCliente();
		}	    
	}
	
	/**
	 * Same flow as guardarPosibleCliente but calls updatePosibleCliente; it is reached only from
	 * the confirmation dialog with code 65.
	 */
	private void actualizarPosibleCliente()
	{
		try{
			if (interfaceToPosibleCliente()){
				ERPMobile.openDBWrite();
				boolean actualizado = PosibleCliente.updatePosibleCliente();
				ERPMobile.closeDB();
				if (actualizado){
					volverPosibleCliente();
				}
			}
		}catch (Exception e)
		{
			Log.e("ERPMobile", "Error PosibleClienteEdit::actualizarPosibleCliente", e);
			volverPosibleCliente(); 
		}	
	}
	
	
	/**
	 * Copies the ten text fields into the record and returns false, with a Toast, when the record
	 * has no name at all; any exception also gives false, which blocks saving.
	 */
	public boolean interfaceToPosibleCliente() {
		boolean correcto = true;
		try{
			PosibleCliente.setNif(et_cif.getText().toString());
			PosibleCliente.setNombre(et_nombre.getText().toString());
			PosibleCliente.setNomcomercial(et_nombre_com.getText().toString());
			PosibleCliente.setDireccion(et_direccion.getText().toString());
			PosibleCliente.setCpostal(et_cp.getText().toString());
			PosibleCliente.setPoblacion(et_poblacion.getText().toString());
			PosibleCliente.setTlffijo(et_tfn1.getText().toString());
			PosibleCliente.setTlfmovil(et_tfn2.getText().toString());
			PosibleCliente.setEmail(et_email.getText().toString());
			PosibleCliente.setObservaciones(et_observaciones.getText().toString());
			

			// Only one of the two names is needed: nombre "" with nomcomercial "Bar Sol" passes,
			// and only both empty fails.
			if (PosibleCliente.getNombre().equals("") && PosibleCliente.getNomcomercial().equals("") ){
				Toast.makeText(this, "Posible cliente no guardado. Debe introducir un nombre para este cliente", Toast.LENGTH_LONG).show();
				correcto = false;
			}

		}catch (Exception e)
		{
			Log.e("ERPMobile", "Error PosibleClienteEdit::interfaceToPosibleCliente", e); 
			correcto = false;
		}            
		return correcto;         
	}



	
	/**
	 * Reverse of interfaceToPosibleCliente: pushes the record's fields into the views, then
	 * selects its province in the spinner.
	 */
	public void posibleclienteToInterface()
	{
		try{
			et_cif.setText(PosibleCliente.getNif());
			et_nombre.setText(PosibleCliente.getNombre());		
			et_nombre_com.setText(PosibleCliente.getNomcomercial());
			et_direccion.setText(PosibleCliente.getDireccion());
			et_poblacion.setText(PosibleCliente.getPoblacion());
			et_cp.setText(PosibleCliente.getCpostal());
			et_tfn1.setText(PosibleCliente.getTlffijo());
			et_tfn2.setText(PosibleCliente.getTlfmovil());
			et_email.setText(PosibleCliente.getEmail());
			et_observaciones.setText(PosibleCliente.getObservaciones());


			//Seleccionamos la provincia del posible cliente
			spinner_provincia.setOnItemSelectedListener(null);
			// getPosition looks up the record's province in the adapter list using TProvincia
			// equality.
			spinner_provincia.setSelection(provinciasAdapter.getPosition(PosibleCliente.getProvincia()));
			spinner_provincia.setOnItemSelectedListener(provinciaSpinnerSelected);


		}catch (Exception e)
		{
			Log.e("ERPMobile", "PosibleClienteEdit::posibleclienteToInterface", e);
		} 
	}
	

	/**
	 * Loads the province list with "Seleccionar..." as the placeholder label, looks up the
	 * province with the given id, builds the adapter, selects that province and attaches the
	 * listener. The listener field must already be set, or null would be attached.
	 */
	private void cargarProvincias(int idProvincia){
		try{
			ERPMobile.openDBRead();
			DSProvincia dsProvincia = new DSProvincia();		
			provinciasParaSpinner =  dsProvincia.getProvinciasParaSpinner("Seleccionar...");	
			TProvincia Provincia = dsProvincia.loadProvincia(idProvincia); 
			ERPMobile.closeDB();

			provinciasAdapter = new ProvinciasAdapter(this, R.layout.spinner_item_small, provinciasParaSpinner);
			provinciasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item_small);        
			spinner_provincia.setAdapter(provinciasAdapter);
			// Preselects the default province; posibleclienteToInterface later overrides it with
			// the record's own province.
			spinner_provincia.setSelection(provinciasAdapter.getPosition(Provincia));
			spinner_provincia.setOnItemSelectedListener(provinciaSpinnerSelected);
		}catch (Exception e)
		{
			Log.e("ERPMobile", "PosibleClienteEdit::cargarProvincias", e);
		}           	
	}

	/**
	 * Handles the confirmation dialogs: code 65 with OK updates the record, code 22 with OK leaves
	 * without saving. Cancel answers and any other code, such as the tab warning 14, do nothing.
	 */
	@Override
	public void onFinishFragmentDialog(int RequestCode, int ResultCode,
			Intent data) {
		try{
			if (RequestCode == 65){
				switch (ResultCode){
				case Activity.RESULT_CANCELED:	
					break;
				case Activity.RESULT_OK:
					actualizarPosibleCliente();
					break;
				}	
			}
			else if (RequestCode == 22){
				switch (ResultCode){
				case Activity.RESULT_CANCELED:	
					break;
				case Activity.RESULT_OK:
					volverPosibleCliente();
					break;
				}					
			}	
		}catch (Exception e)
		{
			Log.e("ERPMobile", "Error PosibleClienteEdit::onFinishFragmentDialog", e); 
		}
	}
}

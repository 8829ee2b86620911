/*
 * Edits one contact of a client. onCreate loads the client header and either an existing contact
 * or a new one from the local database, shows its fields and the province and country spinners,
 * and tracks in modificado whether the user changed anything. On save it checks the NIF and name,
 * then inserts a new contact or, after a confirmation, updates an existing one. Confirmations use
 * AvisoDialog fragments whose answers return to onFinishFragmentDialog, keyed by request codes 14,
 * 15, 22 and 110. Leaving either opens the Cliente activity on its Contactos tab or, when the
 * caller asked for a result, returns the contact number through setResult.
 */
package com.galriren.erp;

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
import com.galriren.adapters.PaisesAdapter;
import com.galriren.adapters.ProvinciasAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TContacto;
import com.galriren.clases.TPais;
import com.galriren.clases.TProvincia;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSContacto;
import com.galriren.datasources.DSPais;
import com.galriren.datasources.DSProvincia;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;

public class ContactoEditar extends AppCompatActivity implements ERPMobileDialogInterface {
	private TextView tv_contacto_id;
	private EditText et_nombre;
	private EditText et_nif;
	private EditText et_direccion;
	private EditText et_poblacion;
	private EditText et_codpostal;
	private EditText et_telefono1;
	private EditText et_telefono2;
	private EditText et_email;
	private EditText et_provincia;
	private Spinner spinner_provincia;
	private Spinner spinner_pais;
	/**
	 * Set by text edits, by user changes in the spinners and by the prefilled text from the
	 * intent. It decides whether back asks for confirmation, whether save does anything, and
	 * whether the result is RESULT_OK or RESULT_CANCELED.
	 */
	boolean modificado = false;
	/**
	 * The first onItemSelected call after the listener is attached only records the value and sets
	 * this flag. Later calls count as user changes.
	 */
	boolean init_provincia = false;
	boolean init_pais = false;
	/**
	 * Becomes true once the user accepts the invalid NIF warning (request 110), so later save
	 * attempts skip the NIF check.
	 */
	boolean bCifValidado = false;
	/**
	 * Picks the save path: true means saveContacto without asking, false means a confirmation
	 * dialog and then updateContacto.
	 */
	boolean bNuevoContacto = false;
	private TCliente mCliente;
	private TContacto mContacto;
	private ArrayList<TProvincia> provinciasParaSpinner = new ArrayList<>();
	private ArrayList<TPais> paisesParaSpinner = new ArrayList<>();
	private ArrayAdapter<TProvincia> provinciasAdapter;
	private ArrayAdapter<TPais> paisesAdapter;
	/**
	 * Both defaults come from preferences as strings, falling back to -1 and 724. Country 724 is
	 * the only value that leaves the province spinner enabled.
	 */
	int provincia_def;
	int pais_def;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// All setup runs in one try block, so any failure, such as a non-numeric preference, shows
		// a toast and closes the activity.
		try {
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);		
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setContentView(R.layout.contacto_editar);
			
			// pestañas
			TabLayout tabLayout = (TabLayout) findViewById(R.id.cliente_editar_tabpageindicator);
			// The tabs repeat the client screen's tabs, with index 3 (Contactos) selected and
			// scrolled into view.
			tabLayout.addTab(tabLayout.newTab().setText("Datos".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Localización".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Subcuentas".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Contactos".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Cartera".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Ventas".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Objetos".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Tarifas venta".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Acciones".toUpperCase()));
			tabLayout.addTab(tabLayout.newTab().setText("Contratos".toUpperCase()));
			tabLayout.getTabAt(3).select();
			tabLayout.setSmoothScrollingEnabled(true);
			tabLayout.setScrollPosition(3, 0f, true);
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);			
			// The cast expects the first child of the TabLayout to be a LinearLayout holding one
			// view per tab.
			final LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
			// Each tab view gets a listener that returns true, so every touch is consumed and tabs
			// never switch. On release it only shows a warning dialog with request 14, which
			// onFinishFragmentDialog ignores.
			for(int i = 0; i < tabStrip.getChildCount(); i++) tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			    	if (event.getAction() == MotionEvent.ACTION_UP) {
			    		int Request = 14;
						String sTitulo = getResources().getString(R.string.editar);
						String sTexto = getResources().getString(R.string.editando_no_cambio_pestana);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
			    	}
			        return true;
			    }
			});
			
			// parametros del intent
			int iCliente_ = getIntent().getIntExtra("KEY_CLIENTE", 0);
			// A missing KEY_CONTACTO reads as 0, which later selects the new contact path.
			int iContacto_ = getIntent().getIntExtra("KEY_CONTACTO", 0);
			String sTexto = getIntent().getStringExtra("KEY_TEXTO");
			
			ERPMobile.openDBRead();
				// cargamos el cliente
				DSCliente dsCliente = new DSCliente();
				mCliente = dsCliente.loadCliente(iCliente_);
			ERPMobile.closeDB();
			// The header is filled only when the client loaded. Status P or N shows the status
			// note, and N also turns the header background light red.
			if (mCliente != null) {
				((TextView)findViewById(R.id.cliente_tv_id)).setText(mCliente.getCodCliMostrar());
				((TextView)findViewById(R.id.cliente_tv_cif)).setText(String.valueOf(mCliente.getNif()));
				((TextView)findViewById(R.id.cliente_tv_nombre)).setText(mCliente.getNombreAMostrar());
				((TextView)findViewById(R.id.cliente_tv_nombre_sec)).setText(mCliente.getNombreSec());
				TextView tv_obs_estado = (TextView)findViewById(R.id.cliente_tv_obs_estado);
				if (mCliente.getActivo().equalsIgnoreCase("P") || mCliente.getActivo().equalsIgnoreCase("N")) {
					tv_obs_estado.setVisibility(View.VISIBLE);
					tv_obs_estado.setText(mCliente.getObs_estado());
					if (mCliente.getActivo().equalsIgnoreCase("N")) ((LinearLayout)findViewById(R.id.cliente_header)).setBackgroundColor(getResources().getColor(R.color.rojo_claro));
				} else {
					tv_obs_estado.setVisibility(View.GONE);
				}
			}
			
			// interface
			tv_contacto_id = (TextView) findViewById(R.id.contacto_tv_id);
			et_nif = (EditText) findViewById(R.id.contacto_et_nif);
			et_nombre = (EditText) findViewById(R.id.contacto_et_nombre);
			et_direccion = (EditText) findViewById(R.id.contacto_et_direccion);
			et_poblacion = (EditText) findViewById(R.id.contacto_et_poblacion);
			et_codpostal = (EditText) findViewById(R.id.contacto_et_cp);
			et_telefono1 = (EditText) findViewById(R.id.contacto_et_tfn1);
			et_telefono2 = (EditText) findViewById(R.id.contacto_et_tfn2);
			et_email = (EditText) findViewById(R.id.contacto_et_email);
			spinner_provincia = (Spinner) findViewById(R.id.contacto_sp_provincia);
			spinner_pais = (Spinner) findViewById(R.id.contacto_sp_pais);
			// Integer.valueOf throws NumberFormatException on a non-numeric preference, which ends
			// in the outer catch.
			provincia_def = Integer.valueOf(ERPMobile.bdPrefs.getString("provincia_defecto", "-1"));
			pais_def = Integer.valueOf(ERPMobile.bdPrefs.getString("KEY_PAIS_DEFECTO", "724"));
			
			// evento spinner provincia
			provinciaSpinnerSelected = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// The province is read from the spinner's current position in the list and
					// written straight into mContacto, even on the first call.
					TProvincia Provincia = provinciasParaSpinner.get(spinner_provincia.getSelectedItemPosition());
					mContacto.setProvincia(Provincia);
					if (init_provincia) {
				        modificado = true;
				        spinner_pais.requestFocus();
					} else {
						init_provincia = true;
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			};
			
			// evento spinner pais
			paisSpinnerSelected = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					TPais Pais = paisesParaSpinner.get(spinner_pais.getSelectedItemPosition());
					mContacto.setPais(Pais);
					// A country change by the user clears the contact's province and resets the
					// province spinner to position 0. Country 724 then enables the province
					// spinner and focuses it; any other country disables it and moves focus to the
					// first phone field.
					if (init_pais) {
				        modificado = true;
				        mContacto.setProvincia(new TProvincia());
				        spinner_provincia.setSelection(0);
				        if (Pais.getPais_() != 724) {
							spinner_provincia.setEnabled(false);
							et_telefono1.requestFocus();				        	
				        } else {
				        	spinner_provincia.setEnabled(true);
							spinner_provincia.requestFocus();
				        }
					} else {
						init_pais = true;
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			};
			
			
			// cargamos las provincias
			cargarProvincias(provincia_def);
			
			// cargamos los paises
			cargarPaises(pais_def);
			
			// cargamos el contacto
			if (iContacto_ != 0) {
				try {
					// cargamos el contacto
					ERPMobile.openDBRead();
					DSContacto dsContacto = new DSContacto();
					mContacto = dsContacto.loadContacto(iCliente_, iContacto_);
					ERPMobile.closeDB();
					// modificado
					if (mCliente.getModificado() != 1) mCliente.setModificado(2);
					if (mContacto.getModificado() != 1) mContacto.setModificado(2);
				} catch (Exception e) {
					Toast.makeText(ContactoEditar.this, "No se pudo cargar el contacto: " + e.getMessage(), Toast.LENGTH_LONG).show();
					volverCliente();
				}
			} else {
				// contacto nuevo
				ERPMobile.openDBRead();
				DSContacto dsContacto = new DSContacto();
				mContacto = new TContacto();
				mContacto.setCliente_(iCliente_);
				mContacto.setNumero_(dsContacto.nuevoCodigoContacto(iCliente_));
				mContacto.setModificado(1);
				if (mCliente.getModificado() != 1) mCliente.setModificado(2);
				ERPMobile.closeDB();
				bNuevoContacto = true;
			}
			// The fields are filled before the text watcher is attached further down, so loading
			// the data does not set modificado.
			contactoToInterface();
			
			// si es nuevo contacto establecemos el texto recibido
			if (bNuevoContacto && sTexto != null && !sTexto.isEmpty()) {
				// Prefilled text containing only digits goes into the NIF, anything else into the
				// name. For example, "12345678" fills the NIF and "abc1" fills the name.
				// modificado is set by hand here because the watcher is not attached yet.
				if (sTexto.matches("(\\d+)")) {
					modificado = true;
					et_nif.setText(sTexto);
					et_nif.setSelection(et_nif.getText().length());
					et_nif.setSelectAllOnFocus(false);
				} else {
					modificado = true;
					et_nombre.setText(sTexto);
					et_nombre.setSelection(et_nombre.getText().length());
					et_nombre.setSelectAllOnFocus(false);
				}
			}
			
			// eventos edittext
			TextWatcher et_textwatcher = new TextWatcher() {
				public void afterTextChanged(Editable s) {}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					modificado = true;
				}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			};
			// contacto id
			if (mContacto.getNumero_() > 99999999) tv_contacto_id.setText("N" + String.valueOf(mContacto.getNumero_() - 100000000));
			else tv_contacto_id.setText(String.valueOf(mContacto.getNumero_()));
			et_nombre.addTextChangedListener(et_textwatcher);
			et_nif.addTextChangedListener(et_textwatcher);
			et_direccion.addTextChangedListener(et_textwatcher);
			et_poblacion.addTextChangedListener(et_textwatcher);
			et_codpostal.addTextChangedListener(et_textwatcher);
			et_telefono1.addTextChangedListener(et_textwatcher);
			et_telefono2.addTextChangedListener(et_textwatcher);
			et_email.addTextChangedListener(et_textwatcher);
		} catch (Exception e) {
			Log.e("ERPMobile", "Error ContactoEditar::onCreate", e);
			Toast.makeText(ContactoEditar.this, e.getMessage(), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.contacto_editar_menu, menu);
		return true;
	}
	
	/**
	 * Reapplies the fixed app orientation after each configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
	}

	/**
	 * Cancel and the home arrow both go through onBackPressed, so unsaved changes trigger the same
	 * confirmation. Any exception falls back to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Handle item selection
			int itemId = item.getItemId();
			if (itemId == R.id.contacto_editar_menu_cancelar) {
				onBackPressed();
				return true;
			}
			if (itemId == R.id.contacto_editar_menu_guardar) {
				guardarContacto();
				return true;
			}
			if (itemId == android.R.id.home) {
				onBackPressed();
				return true;
			}
			return super.onOptionsItemSelected(item);
		} catch (Exception e) {
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * With changes pending, a dialog with request 22 and a negative button asks before discarding.
	 * Without changes, or on any error, the activity leaves at once.
	 */
	@Override
	public void onBackPressed() {
		try {
	    	if (modificado) {
				int Request = 22;
				String sTitulo = getResources().getString(R.string.cancelar_contacto);
				String sTexto = getResources().getString(R.string.texto_cancelar_contacto);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
				dialogFragment.setNegBt(true);
				dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
	    	} else {
	    		volverCliente();
	    	}
		} catch (Exception e) {
			volverCliente();
		}
	}
	
    /**
     * A missing extras bundle throws inside the inner try, which keeps activityReturn false and
     * falls back to opening the client screen.
     */
    private void volverCliente() {
        try {
        	// return
       		Boolean activityReturn = false;
       		try {
       			activityReturn = getIntent().getExtras().getBoolean("KEY_ACTIVITY_RETURN");
       		} catch (Exception e) {
       		}
        	if (!activityReturn) {
    			// Reopens the client with the Contactos tab preselected.
    			Intent mostrarCliente = new Intent(ContactoEditar.this, Cliente.class);
    			mostrarCliente.putExtra("KEY_CLIENTE", mCliente.getCliente_());
    			mostrarCliente.putExtra("KEY_TAB_DEFECTO", "Contactos");
    		    ContactoEditar.this.startActivity(mostrarCliente);
        	} else {
        		// The caller always gets the contact number. RESULT_OK is set only when modificado
        		// is still true, and the cancel dialog clears modificado first, so discarding
        		// returns RESULT_CANCELED.
        		Intent returnIntent = new Intent();
        		returnIntent.putExtra("KEY_CONTACTO", mContacto.getNumero_());
        		if(modificado) setResult(RESULT_OK, returnIntent);
        		else setResult(RESULT_CANCELED, returnIntent);
        	}	    		    
        	// finish runs on both branches, so this activity never stays under the one it starts.
        	this.finish();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error ContactoEdit::volverCliente", e);
        }        
    }
	  
	/**
	 * Without changes, save just leaves. Otherwise the NIF must pass the check or have been
	 * accepted before. A new contact is inserted straight away, while an existing one first asks
	 * for confirmation with request 15.
	 */
	private void guardarContacto() {
		try {
	    	if (modificado) {
	    		boolean bIsValido = false;
	    		try {
	    			// An exception thrown by the validator is treated as an invalid NIF.
	    			bIsValido = StrUtils.isNIFCIFValido(et_nif.getText().toString());
	    		} catch (Exception e) {
	    		}

	    		if (!bCifValidado && !bIsValido) {
		    		int Request = 110;
					String sTitulo = getResources().getString(R.string.error);
					String sTexto = getResources().getString(R.string.cif_no_valido);
					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					dialogFragment.setNegBt(true);
					// Accepting this dialog sets bCifValidado and calls guardarContacto again from
					// onFinishFragmentDialog.
					dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
	    		} else {
		    		if (bNuevoContacto) {			    							
		    			// A false result, such as an empty name, keeps the user on the form with
		    			// nothing written.
		    			if (interfaceToContacto()) {
		    				ERPMobile.openDBWrite();
		    				boolean guardado = mContacto.saveContacto();
		    				// The client's modification state is written in the same write session
		    				// as the contact.
		    				mCliente.updateModificado();
		    				ERPMobile.closeDB();
		    				// When saveContacto returns false, the activity stays open with the
		    				// data still in the fields.
		    				if (guardado) volverCliente();
		    			}
					} else {
						int Request = 15;
						String sTitulo = getResources().getString(R.string.guardar);
						String sTexto = getResources().getString(R.string.texto_guardar_contacto);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						dialogFragment.setNegBt(true);
						dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
					}	
	    		}
	    	} else {
	    		volverCliente();
	    	}
		} catch (Exception e) {
			Toast.makeText(ContactoEditar.this, e.getMessage(), Toast.LENGTH_LONG).show();
			Log.e("ERPMobile", "Error ContactoEditar::guardarContacto", e);
		}
	}

	/**
	 * Runs only after the user confirms dialog 15. It leaves when updateContacto returns true, and
	 * it also leaves on any exception, even if nothing was stored.
	 */
	private void actualizarContacto() {
		try {
			if (interfaceToContacto()) {
				ERPMobile.openDBWrite();
				boolean actualizado = mContacto.updateContacto();
				mCliente.updateModificado();
				ERPMobile.closeDB();
				if (actualizado) {
					volverCliente();
				}
			}	
		} catch (Exception e) {
			volverCliente();
		}
	}
	
    /**
     * Copies the eight text fields into mContacto; province and country were already set by the
     * spinner listeners. An empty name shows a toast and returns false, but the fields have
     * already been copied. Any exception also returns false.
     */
    public boolean interfaceToContacto() {
    	boolean correcto = true;
		try {
			mContacto.setNombre(StrUtils.toString(et_nombre.getText().toString(), ""));
			mContacto.setNif(StrUtils.toString(et_nif.getText().toString(), ""));
			mContacto.setDireccion(StrUtils.toString(et_direccion.getText().toString(), ""));
			mContacto.setPoblacion(StrUtils.toString(et_poblacion.getText().toString(), ""));
			mContacto.setCpostal(StrUtils.toString(et_codpostal.getText().toString(), ""));
			mContacto.setTlffijo(StrUtils.toString(et_telefono1.getText().toString(), ""));
			mContacto.setTlfmovil(StrUtils.toString(et_telefono2.getText().toString(), ""));
			mContacto.setEmail(StrUtils.toString(et_email.getText().toString(), ""));		
			if (mContacto.getNombre().equals("")) {
				Toast.makeText(ContactoEditar.this, getResources().getString(R.string.contacto_sin_nombre), Toast.LENGTH_LONG).show();
				correcto = false;
			}				
		} catch (Exception e) {
	        Toast.makeText(ContactoEditar.this, e.getMessage(), Toast.LENGTH_LONG).show();
	        Log.e("ERPMobile", "Error en ContactoEditar::interfaceToContacto", e);
	        correcto = false;
		}
		return correcto;
    }
    
	/**
	 * Fills the fields from mContacto. The spinner listeners are detached while the contact's
	 * province and country are selected and reattached afterwards. The positions come from each
	 * adapter's getPosition, which matches items by equals.
	 */
	public void contactoToInterface() {
        try {
        	et_nombre.setText(mContacto.getNombre());
        	et_nif.setText(mContacto.getNif());
        	et_direccion.setText(mContacto.getDireccion());
        	et_poblacion.setText(mContacto.getPoblacion());
        	et_codpostal.setText(mContacto.getCpostal());
        	et_telefono1.setText(mContacto.getTlffijo());
        	et_telefono2.setText(mContacto.getTlfmovil());
        	et_email.setText(mContacto.getEmail());
        	spinner_provincia.setOnItemSelectedListener(null);
        	spinner_pais.setOnItemSelectedListener(null);
        	spinner_provincia.setSelection(provinciasAdapter.getPosition(mContacto.getProvincia()));
        	spinner_pais.setSelection(paisesAdapter.getPosition(mContacto.getPais()));
        	spinner_provincia.setOnItemSelectedListener(provinciaSpinnerSelected);
        	spinner_pais.setOnItemSelectedListener(paisSpinnerSelected);
        } catch (Exception e) {
        	Log.e("ERPMobile", "Error ContactoEditar::contactoToInterface", e);
        }
	}

    /**
     * Loads the province list with "Seleccionar..." as its placeholder label, looks up the given
     * province, selects its position and attaches the listener. Errors are only logged, so the
     * spinner may be left empty.
     */
    private void cargarProvincias(int provincia_) {
        try {
        	// cargamos las provincias en el spinner
        	ERPMobile.openDBRead();
        	DSProvincia dsProvincia = new DSProvincia();
        	provinciasParaSpinner = dsProvincia.getProvinciasParaSpinner("Seleccionar...");
        	// cargamos la provincia indicada
            TProvincia Provincia = dsProvincia.loadProvincia(provincia_);
            ERPMobile.closeDB();
            // cargamos el spinner
            provinciasAdapter = new ProvinciasAdapter(ContactoEditar.this, R.layout.spinner_item_small, provinciasParaSpinner);
            provinciasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item_small);
            spinner_provincia.setAdapter(provinciasAdapter);
            spinner_provincia.setSelection(provinciasAdapter.getPosition(Provincia));
            // evento
            spinner_provincia.setOnItemSelectedListener(provinciaSpinnerSelected);
        } catch (Exception e) {
        	Log.e("ERPMobile", "Error ContactoEditar::cargarProvincias", e);
        }
    }       
    
    /**
     * Loads the countries the same way and selects the given country. For any country other than
     * 724, the province spinner gets position -1 and is disabled before the listener is attached.
     */
    private void cargarPaises(int pais_) {
        try {
        	// cargamos los paises en un array para el spinner
        	ERPMobile.openDBRead();
        	DSPais dsPais = new DSPais();
        	paisesParaSpinner = dsPais.getPaisParaSpinner("Seleccionar..."); 	
        	// cargamos el pais indicado
            TPais Pais = dsPais.loadPais(pais_);
            ERPMobile.closeDB();
            // cargamos el spinner
            paisesAdapter = new PaisesAdapter(ContactoEditar.this, R.layout.spinner_item_small, paisesParaSpinner);
            paisesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item_small);
            spinner_pais.setAdapter(paisesAdapter);
            // pais provincia
            spinner_pais.setSelection(paisesAdapter.getPosition(Pais));
            if (pais_ != 724) {
				spinner_provincia.setSelection(-1);
				spinner_provincia.setEnabled(false);	
            } else {
            	spinner_provincia.setEnabled(true);
            }
            // evento
            spinner_pais.setOnItemSelectedListener(paisSpinnerSelected);
		} catch (Exception e) {
			Log.e("ERPMobile", "Error ContactoEditar::cargarPaises", e);
		}
    }
    
	/**
	 * Routes dialog answers by request code. 15 with OK updates the contact. 22 with OK clears
	 * modificado and leaves. 110 with OK accepts the NIF and retries the save. Request 14 and any
	 * other answer do nothing.
	 */
	@Override
	public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
		try {
			//Dialogo guardar cambios contacto
			if (RequestCode == 15 && ResultCode == RESULT_OK) {	
				// guardamos el contacto
				actualizarContacto();				
			}	
			//Dialog cancelar contacto
			if (RequestCode == 22) {
				if (ResultCode == RESULT_OK) {
					modificado = false;
					volverCliente();
				}
			} else if (RequestCode == 110 && ResultCode == RESULT_OK) {
				bCifValidado = true;
				guardarContacto();
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error ContactoEditar::onFinishFragmentDialog", e);
		}
	}

	/**
	 * Both listeners are created in onCreate, before the loader and binding methods attach them to
	 * the spinners.
	 */
	private AdapterView.OnItemSelectedListener provinciaSpinnerSelected;
	private AdapterView.OnItemSelectedListener paisSpinnerSelected;
}

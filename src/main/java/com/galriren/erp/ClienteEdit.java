/*
 * Provides the screen that edits an existing client or creates a new one. On creation it fixes the
 * tab bar so tabs cannot be switched, binds the form fields and reads default route, province,
 * country and payment method from preferences. It fills the four spinners from the database, then
 * loads the client named in the intent or builds a new one, and pushes the values onto the form.
 * Text fields, check boxes and spinners set the shared modificado flag and write into the shared
 * Cliente object. Saving, cancelling and the answers to AvisoDialog prompts all end in
 * volverCliente, which opens another screen and finishes this one.
 */
package com.galriren.erp;

import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.galriren.adapters.FormasPagoAdapter;
import com.galriren.adapters.PaisesAdapter;
import com.galriren.adapters.ProvinciasAdapter;
import com.galriren.adapters.RutasAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TFormaPago;
import com.galriren.clases.TPais;
import com.galriren.clases.TProvincia;
import com.galriren.clases.TRuta;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSFormaPago;
import com.galriren.datasources.DSPais;
import com.galriren.datasources.DSProvincia;
import com.galriren.datasources.DSRuta;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;

/**
 * Implements ERPMobileDialogInterface so that each AvisoDialog shown here reports its button back
 * through onFinishFragmentDialog, keyed by the request code it was created with.
 */
public class ClienteEdit extends AppCompatActivity implements ERPMobileDialogInterface {

	/**
	 * Record being edited. The spinner listeners write into it as the user picks, and
	 * interfaceToCliente copies the text fields and check boxes into it just before saving. When
	 * an existing client is opened, the object loaded from the database replaces the initial one.
	 */
	private TCliente Cliente;
	/**
	 * Decides two things: whether guardarCliente saves directly or first asks for confirmation,
	 * and whether volverCliente returns to the client list or to this client's detail screen.
	 */
	boolean cliente_nuevo = false;
    /**
     * Set only after the user accepts the invalid NIF/CIF warning, so the retried guardarCliente
     * call skips that check.
     */
    boolean bCifValidado = false;

	private TextView tv_id;
	private EditText et_cif;
	private EditText et_nombre;
	private EditText et_nombre_com;
	private EditText et_direccion;
	private EditText et_poblacion;
	private EditText et_cp;
	private EditText et_tfn1;
	private EditText et_tfn2;
	private EditText et_email;
	private CheckBox cb_recargo;
	private CheckBox cb_exento_iva;
	private EditText et_ordenruta;
	private EditText et_observaciones;
	private Spinner spinner_ruta;
	private Spinner spinner_provincia;
	private Spinner spinner_pais;
	private Spinner spinner_formapago;
	private LinearLayout barra_estado;
	
	/**
	 * Each list is index-aligned with its spinner. The listeners read the chosen item by spinner
	 * position, and the cargar methods replace the whole list.
	 */
	private ArrayList<TRuta> rutasParaSpinner = new ArrayList<TRuta>();
	private ArrayList<TProvincia> provinciasParaSpinner = new ArrayList<TProvincia>();
	private ArrayList<TPais> paisesParaSpinner = new ArrayList<TPais>();
	private ArrayList<TFormaPago> formaspagoParaSpinner = new ArrayList<TFormaPago>();
	
	private ArrayAdapter<TRuta> rutasAdapter;
	private ArrayAdapter<TProvincia> provinciasAdapter;
	private ArrayAdapter<TPais> paisesAdapter;
	private ArrayAdapter<TFormaPago> formapagoAdapter;
	
	@SuppressWarnings("unused")
	private float zoom;
	@SuppressWarnings("unused")
	private LatLng situacion;
	@SuppressWarnings("unused")
	private String direccionAMostrar;
	
	/**
	 * Guards both saving and leaving: guardarCliente does nothing but leave when it is false, and
	 * onBackPressed asks before discarding when it is true.
	 */
	boolean modificado = false;
	/**
	 * The first onItemSelected call each spinner delivers only sets its flag to true. A selection
	 * made while the form is being set up therefore does not count as an edit, and only later
	 * calls mark the client modified and move focus.
	 */
	boolean init_ruta = false;
	boolean init_provincia = false;
	boolean init_pais = false;
	boolean init_formapago = false;

	private AdapterView.OnItemSelectedListener rutaSpinnerSelected;
	private AdapterView.OnItemSelectedListener provinciaSpinnerSelected;
	private AdapterView.OnItemSelectedListener paisSpinnerSelected;
	private AdapterView.OnItemSelectedListener formapagoSpinnerSelected; 
	private CompoundButton.OnCheckedChangeListener cb_OnCheckedChangeListener;
	
	//valores por defecto del cliente leidos de las preferencias
	int provincia_def, pais_def, formapago_def;
	/**
	 * Preferences store these defaults as strings, and onCreate parses the three numeric ones with
	 * Integer.valueOf. A non-numeric value throws into onCreate's outer catch, which stops the
	 * rest of the setup.
	 */
	String ruta_def;

	/**
	 * Order matters here. The listeners are built before the cargar methods because those methods
	 * attach them. The cargar methods run before the client is loaded because clienteToInterface
	 * needs their adapters. The text watcher is attached only after clienteToInterface, so filling
	 * the fields does not count as an edit. The whole body sits in one try with an empty catch, so
	 * any failure leaves the form partly set up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Orientation comes from a global setting and is applied again in
            // onConfigurationChanged.
            setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Habilita el botón "Up" en la barra de acción

            setContentView(R.layout.cliente_editar);

            TabLayout tabLayout = findViewById(R.id.cliente_editar_tabpageindicator);

            // Añade cada pestaña individualmente
            tabLayout.addTab(tabLayout.newTab().setText("Datos".toUpperCase()));
            tabLayout.addTab(tabLayout.newTab().setText("Localización".toUpperCase()));
            tabLayout.addTab(tabLayout.newTab().setText("Subcuentas".toUpperCase()));
            tabLayout.addTab(tabLayout.newTab().setText("Cartera".toUpperCase()));
            tabLayout.addTab(tabLayout.newTab().setText("Ventas".toUpperCase()));
            tabLayout.addTab(tabLayout.newTab().setText("Tarifas venta".toUpperCase()));
            tabLayout.addTab(tabLayout.newTab().setText("Acciones".toUpperCase()));
            tabLayout.addTab(tabLayout.newTab().setText("Contratos".toUpperCase()));

            // Selecciona la primera pestaña por defecto
            tabLayout.getTabAt(0).select();

            // Scrollable mode lets the eight tabs fit a narrow screen.
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);  // Permitir deslizamiento
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


            // Obtén todas las pestañas
            LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);

            // Recorre cada pestaña y desactiva la funcionalidad de selección
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tab = tabStrip.getChildAt(i);
                // Returning true for every touch means a tab is never selected by the user. On
                // finger lift the listener shows a warning with request code 14, a code
                // onFinishFragmentDialog does not act on.
                tab.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {

                            int Request = 14;
                            String sTitulo = ClienteEdit.this.getResources().getString(R.string.editar);
                            String sTexto = ClienteEdit.this.getResources().getString(R.string.editando_no_cambio_pestana);
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        }
                        return true; // Consumir el evento para evitar que se procese de otra manera
                    }
                });
            }

			// A client object must exist before cargarRutas and cargarProvincias run, because they
			// call setRuta and setProvincia on it.
			Cliente = new TCliente();
			Cliente.setVendedor(ERPMobile.vendedor);

			barra_estado = findViewById(R.id.barra_estado);
			ERPMobile.actualizarBarraEstado(barra_estado);

			tv_id = findViewById(R.id.cliente_tv_id);
			et_cif = findViewById(R.id.cliente_editar_et_cif);
			et_nombre = findViewById(R.id.cliente_editar_et_nombre);
			et_nombre_com = findViewById(R.id.cliente_editar_et_nombre_com);
			et_direccion = findViewById(R.id.cliente_editar_et_direccion);
			et_poblacion = findViewById(R.id.cliente_editar_et_poblacion);
			et_cp = findViewById(R.id.cliente_editar_et_cp);
			et_tfn1 = findViewById(R.id.cliente_editar_et_tfn1);
			et_tfn2 = findViewById(R.id.cliente_editar_et_tfn2);
			et_email = findViewById(R.id.cliente_editar_et_email);
			cb_recargo = findViewById(R.id.cliente_editar_cb_recargo);
			cb_exento_iva = findViewById(R.id.cliente_editar_cb_exento_iva);
			et_ordenruta = findViewById(R.id.cliente_editar_et_ordenruta);
			et_observaciones = findViewById(R.id.cliente_editar_et_observaciones);
			spinner_ruta = findViewById(R.id.cliente_editar_spinner_ruta);
			spinner_provincia = findViewById(R.id.cliente_editar_spinner_provincia);
			spinner_pais = findViewById(R.id.cliente_editar_spinner_pais);
			spinner_formapago = findViewById(R.id.cliente_editar_spinner_formapago);

			provincia_def = Integer.valueOf(ERPMobile.bdPrefs.getString("provincia_defecto", "-1"));
			pais_def = Integer.valueOf(ERPMobile.bdPrefs.getString("KEY_PAIS_DEFECTO", "724"));
			ruta_def = ERPMobile.bdPrefs.getString("ruta_defecto", "");
			formapago_def = Integer.valueOf(ERPMobile.bdPrefs.getString("formapago_defecto", "0"));

			// The listener reads the item through getSelectedItemPosition rather than pos, which
			// gives the same index into rutasParaSpinner.
			rutaSpinnerSelected = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					TRuta ruta = rutasParaSpinner.get(spinner_ruta.getSelectedItemPosition());
					Cliente.setRuta(ruta);
					if (init_ruta) {
						modificado = true;
						// After a real route change, focus jumps to the route order field, the
						// value that usually goes with a route.
						et_ordenruta.requestFocus();
					} else init_ruta = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};

			provinciaSpinnerSelected = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					TProvincia provincia = provinciasParaSpinner.get(spinner_provincia.getSelectedItemPosition());
					Cliente.setProvincia(provincia);
					if (init_provincia) {
						modificado = true;
						et_tfn1.requestFocus();
					} else init_provincia = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};

			// A real country change clears the client's province and moves the province spinner to
			// its first entry. The province spinner stays enabled only when the country code is
			// 724, mirroring cargarPaises.
			paisSpinnerSelected = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					TPais Pais = paisesParaSpinner.get(spinner_pais.getSelectedItemPosition());
					Cliente.setPais(Pais);
					if (init_pais) {
						modificado = true;
						//reseteo provincia
						Cliente.setProvincia(new TProvincia());
						spinner_provincia.setSelection(0);
						if (Pais.getPais_() != 724) {
							spinner_provincia.setEnabled(false);
							et_tfn1.requestFocus();
						} else {
							spinner_provincia.setEnabled(true);
							spinner_provincia.requestFocus();
						}
					} else init_pais = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};

			formapagoSpinnerSelected = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					TFormaPago formapago = formaspagoParaSpinner.get(spinner_formapago.getSelectedItemPosition());
					Cliente.setFormapago(formapago);
					if (init_formapago) {
						modificado = true;
					} else init_formapago = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};

			// Keeps "exento IVA" and "recargo" mutually exclusive: checking either one unchecks
			// the other, and unchecking changes nothing else. CompoundButton calls this only when
			// the state really changes, which includes setChecked calls in clienteToInterface
			// whose loaded value differs from the box.
			cb_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					modificado = true;
					if (buttonView.getId() == cb_exento_iva.getId()) {
						if (isChecked) cb_recargo.setChecked(false);
					} else if (buttonView.getId() == cb_recargo.getId() && isChecked) {
						cb_exento_iva.setChecked(false);
					}
				}
			};

			cb_exento_iva.setOnCheckedChangeListener(cb_OnCheckedChangeListener);
			cb_recargo.setOnCheckedChangeListener(cb_OnCheckedChangeListener);

			// Each call fills a spinner list and adapter, selects the default and attaches the
			// listener. cargarPaises comes after cargarProvincias because it enables or disables
			// the province spinner.
			cargarRutas(ruta_def);
			cargarProvincias(provincia_def);
			cargarPaises(pais_def);
			cargarFormasPago(formapago_def);

			// The extra holds the client code; -1, the fallback when the extra is absent, means a
			// new client.
			int cliente_ = this.getIntent().getIntExtra("KEY_CLIENTE", -1);
			if (cliente_ != -1) {
				try {
					ERPMobile.openDBRead();
					DSCliente dsCliente = new DSCliente();
					Cliente = dsCliente.loadCliente(cliente_);
					ERPMobile.closeDB();
					// A record already flagged 1 keeps that flag; any other value becomes 2. A new
					// client is given 1 in the branch below.
					if (Cliente.getModificado() != 1) Cliente.setModificado(2);
				} catch (Exception e) {
					// If loading fails, the user sees the error and is sent away through
					// volverCliente, with cliente_nuevo still false.
					Toast.makeText(this, "No se pudo cargar el cliente: " + e.getMessage(), Toast.LENGTH_LONG).show();
					volverCliente();
				}
			} else {
				//cliente nuevo
				ERPMobile.openDBRead();
				DSCliente dsCliente = new DSCliente();
				// A new code is taken from the database inside its own read session.
				Cliente.setCliente_(dsCliente.nuevoCodigoCliente());
				Cliente.setModificado(1);

				ERPMobile.closeDB();

				// The defaults read from preferences are written into the new client's provincia,
				// pais and formapago objects, so clienteToInterface can select them in the
				// spinners; cargarRutas already set its ruta (the default or the only route).
				Cliente.getProvincia().setProvincia_(provincia_def);
				Cliente.getPais().setPais_(pais_def);
				Cliente.getFormapago().setFormapago_(formapago_def);

				cliente_nuevo = true;
			}

			clienteToInterface();

			// beforeTextChanged fires before any text change, so the first keystroke in any
			// watched field sets modificado.
			TextWatcher et_textwatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Implementación vacía
                }

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    modificado = true;
				}

				@Override
				public void afterTextChanged(Editable s) {
                    // Implementación vacía
                }
			};

			 // Los códigos mayores de 99999999 se muestran con prefijo N
			 if (Cliente.getCliente_() > 99999999) {
			 	tv_id.setText("N" + String.valueOf(Cliente.getCliente_() - 100000000));
			 } else {
			 	tv_id.setText(String.valueOf(Cliente.getCliente_()));
			 }

			et_cif.addTextChangedListener(et_textwatcher);
			et_nombre.addTextChangedListener(et_textwatcher);
			et_nombre_com.addTextChangedListener(et_textwatcher);
			et_direccion.addTextChangedListener(et_textwatcher);
			et_poblacion.addTextChangedListener(et_textwatcher);
			et_cp.addTextChangedListener(et_textwatcher);
			et_tfn1.addTextChangedListener(et_textwatcher);
			et_tfn2.addTextChangedListener(et_textwatcher);
			et_email.addTextChangedListener(et_textwatcher);
			et_ordenruta.addTextChangedListener(et_textwatcher);
			et_observaciones.addTextChangedListener(et_textwatcher);
        } catch (Exception ignored) {
        }
    }
	
	@Override
	  protected void onResume() {
	    super.onResume();
	  }

	/**
	 * Inflates the save and cancel actions handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cliente_editar_menu, menu1);
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
	}

	/**
	 * Cancel and the Up arrow both go through onBackPressed, so they get the same warning about
	 * unsaved changes. Save goes to guardarCliente. An exception falls back to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();
            if (itemId == R.id.cliente_editar_menu_cancelar) {
                onBackPressed();
                return true;

            } else if (itemId == R.id.cliente_editar_menu_guardar) {
				guardarCliente();
                return true;

            } else if (itemId == android.R.id.home) {
                // Maneja el botón Up
                onBackPressed();
                return true;

            }
            return super.onOptionsItemSelected(item);
        } catch (Exception ignored) {
        }
        return super.onOptionsItemSelected(item);
	}



	/**
	 * Does not call super; leaving always goes through volverCliente. When there are changes, a
	 * dialog with request code 22 and a negative button is shown, and only its positive answer
	 * leaves, via onFinishFragmentDialog.
	 */
	@Override
	public void onBackPressed() {
        try {
            if (modificado) {
                //mostramos el dialogo para avisar de que los cambios seran introducidos
                int Request = 22;
                String sTitulo = getResources().getString(R.string.cancelar_cliente);
                String sTexto = getResources().getString(R.string.texto_cancelar_cliente);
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
	 * Starts the client list for a new client, even one just saved, or the detail screen with
	 * KEY_CLIENTE for an existing one. It then calls finish so the editor leaves the back stack.
	 */
	private void volverCliente() {
        try {
            if (cliente_nuevo) {
                // Si es cliente nuevo y se cancela vuelve a Clientes
                Intent mostrarClientes = new Intent(this, Clientes.class);
                startActivity(mostrarClientes);
                finish();
            } else {
                Intent mostrarCliente = new Intent(this, Cliente.class);
                mostrarCliente.putExtra("KEY_CLIENTE", Cliente.getCliente_());
                startActivity(mostrarCliente);
                finish();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error ClienteEdit::volverCliente", e);
        }
    }
	
	/**
	 * Save flow. With no changes it just leaves. Otherwise the NIF/CIF is checked, and an
	 * exception from the check counts as invalid. An invalid value that has not yet been accepted
	 * shows dialog 110 and stops. A new client is copied from the form and saved, leaving only on
	 * success. An existing client gets confirmation dialog 15, whose positive answer runs
	 * actualizarCliente. Example: an edited existing client with an invalid CIF shows 110, then,
	 * once accepted, re-enters here and shows 15.
	 */
	private void guardarCliente() {
		try {
			if (modificado) {
				boolean bIsValido = false;
				try {
					bIsValido =	StrUtils.isNIFCIFValido(et_cif.getText().toString());
				} catch (Exception ignored) {}

                if (!bCifValidado && !bIsValido) {
                    //mostramos el dialogo para avisar de que el CIF
                    //introducido puede no ser válido
                    int Request = 110;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = getResources().getString(R.string.cif_no_valido);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

                    return;
                }
                if (cliente_nuevo) {
                    // Si es cliente nuevo se puede guardar directamente
                    if (interfaceToCliente()) {
                        ERPMobile.openDBWrite();
                        boolean guardado = Cliente.saveCliente();
                        ERPMobile.closeDB();
                        if (guardado) {
                            volverCliente();
                        }
                    }
                } else {
                    // Si no es cliente nuevo mostramos un dialogo de aviso.
                    int Request = 15;
                    String sTitulo = getResources().getString(R.string.guardar);
                    String sTexto = getResources().getString(R.string.texto_guardar_cliente);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
            } else {
                volverCliente();
            }
        } catch (Exception e) {
            // Any failure is reported and the screen is left, dropping unsaved edits.
            Toast.makeText(ERPMobile.context, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
            volverCliente();
        }
    }
	
	/**
	 * Runs after the user confirms dialog 15. It copies the form into Cliente, updates the stored
	 * row in a write session and leaves only when updateCliente reports success. If the update
	 * returns false, the editor stays open; an exception also leaves.
	 */
	private void actualizarCliente() {
		try	{
			if (interfaceToCliente()) {
				ERPMobile.openDBWrite();
				boolean actualizado = Cliente.updateCliente();
				ERPMobile.closeDB();
				if (actualizado) volverCliente();
			}
		} catch (Exception e) { volverCliente();}
	}
	
	/**
	 * Copies only the text fields and check boxes, because the spinner listeners already store
	 * route, province, country and payment method in Cliente. The setters run before the check, so
	 * Cliente holds the edited values even when false is returned. The name rule needs at least
	 * one of the two names: nombre "" with nomcomercial "Bar" passes, both empty fails with a
	 * message.
	 */
	public boolean interfaceToCliente() {
		boolean correcto = true;
		try {
			Cliente.setNif(et_cif.getText().toString());
			Cliente.setNombre(et_nombre.getText().toString());
			Cliente.setNomcomercial(et_nombre_com.getText().toString());
			Cliente.setDireccion(et_direccion.getText().toString());
			Cliente.setCpostal(et_cp.getText().toString());
			Cliente.setPoblacion(et_poblacion.getText().toString());
			Cliente.setTlffijo(et_tfn1.getText().toString());
			Cliente.setTlfmovil(et_tfn2.getText().toString());
			Cliente.setEmail(et_email.getText().toString());
			Cliente.setConrecargo(cb_recargo.isChecked());
			Cliente.setExentoiva(cb_exento_iva.isChecked());
			Cliente.setOrdenruta(et_ordenruta.getText().toString());
			Cliente.setObservaciones(et_observaciones.getText().toString());

			if (Cliente.getNombre().equals("") && Cliente.getNomcomercial().equals("")) {
				Toast.makeText(this, "Cliente no guardado. Debe introducir un nombre para este cliente", Toast.LENGTH_LONG).show();
				correcto = false;
			}

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			correcto = false;
		}
		return correcto;
	}

	/**
	 * Fills the text fields and check boxes from Cliente, then selects each spinner entry.
	 * ArrayAdapter.getPosition finds the entry with the list's indexOf, so the match depends on
	 * how TRuta, TProvincia, TPais and TFormaPago define equals; a value not in the list gives -1.
	 */
	public void clienteToInterface() {

		try {

			et_cif.setText(Cliente.getNif());
			et_nombre.setText(Cliente.getNombre());
			et_nombre_com.setText(Cliente.getNomcomercial());
			et_direccion.setText(Cliente.getDireccion());
			et_poblacion.setText(Cliente.getPoblacion());
			et_cp.setText(Cliente.getCpostal());
			et_tfn1.setText(Cliente.getTlffijo());
			et_tfn2.setText(Cliente.getTlfmovil());
			et_email.setText(Cliente.getEmail());
			et_ordenruta.setText(Cliente.getOrdenruta());
			et_observaciones.setText(Cliente.getObservaciones());

			cb_recargo.setChecked(Cliente.isConrecargo());
			cb_exento_iva.setChecked(Cliente.isExentoiva());

			///Quitamos los listeners para que no se salte los cambios de seleccion de provincia,
			///pais, form. pago y ruta
			spinner_ruta.setOnItemSelectedListener(null);
			spinner_provincia.setOnItemSelectedListener(null);
			spinner_pais.setOnItemSelectedListener(null);
			spinner_formapago.setOnItemSelectedListener(null);
			spinner_ruta.setSelection(rutasAdapter.getPosition(Cliente.getRuta()));
			spinner_provincia.setSelection(provinciasAdapter.getPosition(Cliente.getProvincia()));
			spinner_pais.setSelection(paisesAdapter.getPosition(Cliente.getPais()));
			spinner_formapago.setSelection(formapagoAdapter.getPosition(Cliente.getFormapago()));
			//se vuelve a poner el listener donde lo hayamos quitado
			spinner_ruta.setOnItemSelectedListener(rutaSpinnerSelected);
			spinner_provincia.setOnItemSelectedListener(provinciaSpinnerSelected);
			spinner_pais.setOnItemSelectedListener(paisSpinnerSelected);
			spinner_formapago.setOnItemSelectedListener(formapagoSpinnerSelected);

		} catch (Exception e) {
			Log.e("ERPMobile", "Error ClienteEdit::clienteToInterface", e);
		}

	}
	
	/**
	 * Loads the route list and selects a route for the current Cliente. When the list holds
	 * exactly two entries, the route at index 1 is used instead of ruta_. For example, a list of
	 * one other entry plus route R1 selects R1 whatever the default is.
	 */
	private void cargarRutas(String ruta_) {
        try {
            ERPMobile.openDBRead();
            DSRuta dsRuta = new DSRuta();
            rutasParaSpinner = dsRuta.getRutasParaSpinner("Seleccionar...");
            String rutaCargar;
            if(rutasParaSpinner.size() == 2) rutaCargar = rutasParaSpinner.get(1).getRuta_();
            else rutaCargar = ruta_;
            TRuta Ruta = dsRuta.loadRuta(rutaCargar);
            Cliente.setRuta(Ruta);
            ERPMobile.closeDB();
            rutasAdapter = new RutasAdapter(this, R.layout.spinner_item_small, rutasParaSpinner);
            rutasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item_small);
            spinner_ruta.setAdapter(rutasAdapter);
            spinner_ruta.setSelection(rutasAdapter.getPosition(Ruta));
            spinner_ruta.setOnItemSelectedListener(rutaSpinnerSelected);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error ClienteEdit::cargarRutas", e);
        }
    }
	
	/**
	 * Loads the province list, looks up provincia_ and stores that province in the current Cliente
	 * before selecting it in the spinner.
	 */
	private void cargarProvincias(int provincia_) {
        try {
            ERPMobile.openDBRead();
            DSProvincia dsProvincia = new DSProvincia();
            provinciasParaSpinner = dsProvincia.getProvinciasParaSpinner("Seleccionar...");
            TProvincia Provincia = dsProvincia.loadProvincia(provincia_);
            Cliente.setProvincia(Provincia);
            ERPMobile.closeDB();
            provinciasAdapter = new ProvinciasAdapter(this, R.layout.spinner_item_small, provinciasParaSpinner);
            provinciasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item_small);
            spinner_provincia.setAdapter(provinciasAdapter);
            spinner_provincia.setSelection(provinciasAdapter.getPosition(Provincia));
            spinner_provincia.setOnItemSelectedListener(provinciaSpinnerSelected);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error ClienteEdit::cargarProvincias", e);
        }
    }
	
	/**
	 * Unlike routes and provinces, the loaded country is only selected in the spinner, not stored
	 * in Cliente; for new clients, onCreate writes pais_def into Cliente.getPais() instead. A code
	 * other than 724 disables the province spinner.
	 */
	private void cargarPaises(int pais_) {
        try {
            ERPMobile.openDBRead();
            DSPais dsPais = new DSPais();
            paisesParaSpinner = dsPais.getPaisParaSpinner("Seleccionar...");
            TPais Pais = dsPais.loadPais(pais_);
            ERPMobile.closeDB();
            paisesAdapter = new PaisesAdapter(this, R.layout.spinner_item_small, paisesParaSpinner);
            paisesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item_small);
            spinner_pais.setAdapter(paisesAdapter);
            spinner_pais.setSelection(paisesAdapter.getPosition(Pais));

            if (pais_ != 724) {
                spinner_provincia.setSelection(-1);
                spinner_provincia.setEnabled(false);
            } else {
                spinner_provincia.setEnabled(true);
            }			

            spinner_pais.setOnItemSelectedListener(paisSpinnerSelected);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error ClienteEdit::cargarPaises", e);
        }
    }
	
	/**
	 * As with countries, the payment method is only selected in the spinner here. onCreate stores
	 * the default code in the new client's payment method object.
	 */
	private void cargarFormasPago(int formapago_) {
        try {
            ERPMobile.openDBRead();
            DSFormaPago dsFormaPago = new DSFormaPago();
            formaspagoParaSpinner = dsFormaPago.getFormasPagoParaSpinner("Seleccionar...");
            TFormaPago formaPago = dsFormaPago.loadFormaPago(formapago_);
            ERPMobile.closeDB();
            formapagoAdapter = new FormasPagoAdapter(this, R.layout.spinner_item_small, formaspagoParaSpinner);
            formapagoAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item_small);
            spinner_formapago.setAdapter(formapagoAdapter);
            spinner_formapago.setSelection(formapagoAdapter.getPosition(formaPago));
            spinner_formapago.setOnItemSelectedListener(formapagoSpinnerSelected);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error ClienteEdit::cargarFormasPago", e);
        }
    }

	/**
	 * Dispatches dialog answers by request code. 15 confirms the update, 22 confirms leaving
	 * without saving, and 110 accepts a doubtful NIF/CIF, sets bCifValidado and retries the save.
	 * Any other code, and any non-positive answer, leaves the editor open unchanged.
	 */
	@Override
	public void onFinishFragmentDialog(int RequestCode, int ResultCode,Intent data) {
        try {
            if (RequestCode == 15) {
                if (ResultCode == DialogInterface.BUTTON_POSITIVE) {
                    actualizarCliente();
                }
            } else if (RequestCode == 22) {
                if (ResultCode == DialogInterface.BUTTON_POSITIVE) {
                    volverCliente();
                }
            } else if (RequestCode == 110) {
                if (ResultCode == DialogInterface.BUTTON_POSITIVE) {
                    bCifValidado = true;
                    guardarCliente();
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error ClienteEdit::onFinishFragmentDialog", e);
        }
	}

}

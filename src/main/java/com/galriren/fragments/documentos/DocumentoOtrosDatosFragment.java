/*
 * Shows and edits the secondary data of the document held by the host Documento activity: two
 * dates, state, payment and shipping method, delivery person, salesperson, reference, notes and
 * the client's sub-account. onCreateView binds the views, builds the spinner listeners and the
 * text watcher, fills the spinners from the database or from the client, and then calls
 * otrosdatosToInterface to copy the document's values into the widgets. Each listener and the
 * watcher write the user's choice back into the shared static Documento and set the activity's
 * editado flag. otrosdatosToInterface removes those listeners while it sets values itself, and the
 * init_* flags make the first selection callback of each spinner count as loading, not as an edit.
 */
package com.galriren.fragments.documentos;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galriren.adapters.FormasEnvioAdapter;
import com.galriren.adapters.FormasPagoAdapter;
import com.galriren.adapters.SubcuentasSpinnerAdapter;
import com.galriren.adapters.VendedoresAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TFormaEnvio;
import com.galriren.clases.TFormaPago;
import com.galriren.clases.TSubcuenta;
import com.galriren.clases.TVendedor;
import com.galriren.datasources.DSFormaEnvio;
import com.galriren.datasources.DSFormaPago;
import com.galriren.datasources.DSVendedor;
import com.galriren.erp.Documento;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.Calendar;

import mirko.android.datetimepicker.date.DatePickerDialog;

/**
 * En este fragmento se muestran los otros datos del documento que pueden ser
 * editados por el usuario así como información de un documento
 * 
 */
public class DocumentoOtrosDatosFragment extends Fragment {

	private LayoutInflater mInflater;
	/**
	 * Host activity, cast once in onCreateView; it gives the Context for adapters and toasts, the
	 * editado and permisoEdicion flags and the fragment manager for the date dialogs.
	 */
	private Documento mDocumento;

	/**
	 * Static, so every instance of this fragment shares it; onCreateView points it at the
	 * activity's document object, and all listeners change that object directly.
	 */
	public static TDocumento Documento;
	/**
	 * Each init_* flag starts false in onCreateView; the first onItemSelected of its spinner only
	 * sets it to true, so the callback that comes while the spinner is first filled does not mark
	 * the document as edited.
	 */
	private boolean init_sbcta;
	private boolean init_fp;
	private boolean init_fe;
	private boolean init_repartidores;

	/**
	 * The selection listeners index these lists with the spinner position, so each list must be
	 * the same one its adapter was built from, in the same order.
	 */
	private ArrayList<TFormaPago> formasPagoParaSpinner = new ArrayList<TFormaPago>();
	private FormasPagoAdapter formaspagoAdapter;
	private ArrayList<TFormaEnvio> formasenvioParaSpinner = new ArrayList<TFormaEnvio>();
	private FormasEnvioAdapter formasenvioAdapter;
	private ArrayList<TVendedor> repartidoresParaSpinner = new ArrayList<TVendedor>();
	private VendedoresAdapter repartidoresAdapter;
	private ArrayList<TVendedor> vendedoresParaSpinner = new ArrayList<TVendedor>();
	private VendedoresAdapter vendedoresAdapter;

	private EditText et_ref;
	private EditText et_obs;
	private TextView tv_fecha_1_tit;
	private TextView tv_fecha_1;
	private TextView tv_fecha_2_tit;
	private TextView tv_fecha_2;
	private TextView tv_est_tit;
	private TextView tv_est;
	private LinearLayout ll_est;
	
	private TextView tv_subcuenta_referencia;
	private TextView tv_subcuenta_direccion;
	private TextView tv_subcuenta_poblacion;
	private TextView tv_subcuenta_provincia;
	private TextView tv_subcuenta_cpostal;
	private TextView tv_subcuenta_pais;
	private TextView tv_subcuenta_telefono1;
	private TextView tv_subcuenta_telefono2;
	private TextView tv_subcuenta_email;
	private TextView tv_subcuenta_observaciones;

	private Spinner spinner_subcuenta;
	private LinearLayout layout_subcuenta;
	/**
	 * Kept as fields so each date dialog's callback updates the same Calendar that pedirFecha1 or
	 * pedirFecha2 prepared before opening it.
	 */
	public Calendar calendarFecha1 = Calendar.getInstance();
	public Calendar calendarFecha2 = Calendar.getInstance();

	private SubcuentasSpinnerAdapter subcuentasAdapter;
	private ArrayList<TSubcuenta> subcuentasParaSpinner = new ArrayList<TSubcuenta>();

	private Spinner spinner_formaspago;
	private Spinner spinner_formasenvio;
	private Spinner spinner_repartidores;
	private LinearLayout layout_repartidor;
	
	private Spinner spinner_vendedores;

	/**
	 * Created in onCreateView before the cargar* methods run, because those methods attach them;
	 * otrosdatosToInterface detaches and reattaches them around its own selections.
	 */
	private AdapterView.OnItemSelectedListener spinner_subcuenta_selected;
	private AdapterView.OnItemSelectedListener spinner_formaspago_selected;
	private AdapterView.OnItemSelectedListener spinner_formasenvio_selected;
	private AdapterView.OnItemSelectedListener spinner_repartidores_selected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mInflater = inflater;
		// Lets onCreateOptionsMenu run for this fragment so it can disable the new-item action.
		setHasOptionsMenu(true);
		View view = this.mInflater.inflate(R.layout.documento_fg_otros,
				container, false);
		setHasOptionsMenu(true);

		// Any exception below is logged and the view is still returned, possibly with only some
		// widgets bound or filled.
		try {
			mDocumento = (Documento) getActivity();
			// Only the reference is copied, so edits made here through Documento change the
			// activity's own document object.
			Documento = ((Documento) this.getActivity()).Documento;
			// Reset on every view creation so a recreated view again ignores the first selection
			// of each spinner.
			init_fe=false;
			init_fp=false;
			init_repartidores=false;
			init_sbcta = false;

			layout_subcuenta = (LinearLayout) view
					.findViewById(R.id.documento_layout_subcuenta);

			spinner_formaspago = (Spinner) view
					.findViewById(R.id.documento_spinner_formapago);
			spinner_formasenvio = (Spinner) view
					.findViewById(R.id.documento_spinner_formaenvio);
			spinner_repartidores = (Spinner) view
					.findViewById(R.id.documento_spinner_repartidor);
			spinner_vendedores = (Spinner) view
					.findViewById(R.id.documento_spinner_vendedor);
			layout_repartidor = (LinearLayout)view
					.findViewById(R.id.documento_ll_repartidor_completo);

			et_ref = (EditText) view.findViewById(R.id.documento_et_ref);

			// Does nothing while tv_fecha_1 is disabled (otrosdatosToInterface disables it for
			// some document types or without edit permission); the document is marked as edited
			// before the dialog opens, even if the user then cancels it.
			View.OnClickListener onClickFecha1 = new View.OnClickListener() {
				public void onClick(View v) {
					if (tv_fecha_1.isEnabled()) {
						mDocumento.editado = true;
						pedirFecha1();
					}
				}
			};

			tv_fecha_1_tit = (TextView) view
					.findViewById(R.id.documento_tv_fecha_1_titulo);
			tv_fecha_1 = (TextView) view
					.findViewById(R.id.documento_tv_fecha_1);

			tv_fecha_1_tit.setOnClickListener(onClickFecha1);
			tv_fecha_1.setOnClickListener(onClickFecha1);

			View.OnClickListener onClickFecha2 = new View.OnClickListener() {
				public void onClick(View v) {
					if (tv_fecha_2.isEnabled()) {
						mDocumento.editado = true;
						pedirFecha2();
					}
				}
			};

			tv_fecha_2_tit = (TextView) view
					.findViewById(R.id.documento_tv_fecha_2_titulo);
			tv_fecha_2 = (TextView) view
					.findViewById(R.id.documento_tv_fecha_2);

			tv_fecha_2_tit.setOnClickListener(onClickFecha2);
			tv_fecha_2.setOnClickListener(onClickFecha2);

			tv_est_tit = (TextView) view
					.findViewById(R.id.documento_tv_estado_titulo);
			tv_est = (TextView) view.findViewById(R.id.documento_tv_estado);
			ll_est=(LinearLayout)view.findViewById(R.id.documento_ll_estado);

			et_obs = (EditText) view
					.findViewById(R.id.documento_et_observaciones);

			// One watcher serves both EditTexts; any change in either copies both texts into the
			// document through setOtrosDatosDocumento.
			tw_otros_datos = new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					try {
						setOtrosDatosDocumento();
					} catch (Exception e) {
						Log.e("ERPMobile",
								"Error en DocumentoOtrosDatosFragment::tw_otros_datos",
								e);
					}
				}
			};

			tv_subcuenta_referencia = (TextView) view
					.findViewById(R.id.documento_tv_subcuenta_referencia);
			tv_subcuenta_direccion = (TextView) view
					.findViewById(R.id.documento_tv_subcuenta_direccion);
			tv_subcuenta_poblacion = (TextView) view
					.findViewById(R.id.documento_tv_subcuenta_poblacion);
			tv_subcuenta_provincia = (TextView) view
					.findViewById(R.id.documento_tv_subcuenta_provincia);
			tv_subcuenta_cpostal = (TextView) view
					.findViewById(R.id.documento_tv_subcuenta_cp);
			tv_subcuenta_pais = (TextView) view
					.findViewById(R.id.documento_tv_subcuenta_pais);
			tv_subcuenta_telefono1 = (TextView) view
					.findViewById(R.id.documento_tv_subcuenta_tfn1);
			tv_subcuenta_telefono2 = (TextView) view
					.findViewById(R.id.documento_tv_subcuenta_tfn2);
			tv_subcuenta_email = (TextView) view
					.findViewById(R.id.documento_tv_subcuenta_email);
			tv_subcuenta_observaciones = (TextView) view
					.findViewById(R.id.documento_tv_subcuenta_observaciones);

			spinner_subcuenta = (Spinner) view
					.findViewById(R.id.documento_spinner_subcuenta);

			// Besides storing the chosen sub-account, it calls otrosdatosToInterface to refresh
			// the detail fields and panel; that call sets the same position again with the
			// listener removed.
			spinner_subcuenta_selected = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					TSubcuenta mSubcuenta = subcuentasParaSpinner.get(pos);
					Documento.setSubcuenta(mSubcuenta);
					otrosdatosToInterface();
					if (init_sbcta)
						mDocumento.editado = true;
					else
						init_sbcta = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};

			// The item at the chosen position is stored as is, including the "Seleccionar..."
			// entry if the user picks it.
			spinner_formaspago_selected = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					TFormaPago formapago = formasPagoParaSpinner.get(pos);
					Documento.setFormaPago(formapago);
					if (init_fp)
						mDocumento.editado = true;
					else
						init_fp = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};

			spinner_formasenvio_selected = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					TFormaEnvio formaenvio = formasenvioParaSpinner.get(pos);
					Documento.setFormaEnvio(formaenvio);
					if (init_fe)
						mDocumento.editado = true;
					else
						init_fe = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};
			
			// Same pattern as the payment and shipping listeners, keyed on init_repartidores.
			spinner_repartidores_selected = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					TVendedor Repartidor = repartidoresParaSpinner.get(pos);
					Documento.setRepartidor(Repartidor);
					if (init_repartidores)
						mDocumento.editado = true;
					else
						init_repartidores = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};

			// The order matters: the listeners above must exist before the cargar* methods attach
			// them, and otrosdatosToInterface runs last because it needs the adapters those
			// methods build.
			cargarVendedor();
			cargarFormasPago();
			cargarFormasEnvio();
			cargarRepartidores();
			cargarSubcuentas();
			otrosdatosToInterface();

		} catch (Exception e) {
			Log.e("ERPMobile",
					"Error en DocumentoLineasFragment::onCreateView", e);
		}

		return view;
	}

	/**
	 * Muestra los otros datos del documento (fechas, estado, forma de pago,
	 * forma de envío, repartidor, referencia, observaciones y subcuenta) en
	 * la interfaz
	 */
	public void otrosdatosToInterface() {
		try {
			// Document types are handled in groups of three codes that share the same date and
			// state layout; any other code leaves the dates and state as the layout defines them,
			// and the code after the switch still runs.
			switch (Documento.getTipo_()) {
			case 8:
			case 79:
			case 95:
				tv_fecha_1_tit.setText(getResources().getString(
						R.string.f_vigencia_));
				tv_fecha_1.setText(getResources().getString(R.string.guion));
				// A date is shown only if it is later than ERPMobile.FECHA_BLANCO; otherwise the
				// dash placeholder stays, and pedirFecha1 then cannot parse it and opens the
				// picker on today.
				if (Documento.getFecha_vigencia().compareTo(
						ERPMobile.FECHA_BLANCO) > 0) {
					tv_fecha_1.setText(ERPMobile.dateFormat.format(Documento
							.getFecha_vigencia()));
				}

				tv_fecha_2_tit.setText(getResources().getString(
						R.string.f_entrega_));
				tv_fecha_2.setText(getResources().getString(R.string.guion));
				if (Documento.getFecha_entrega().compareTo(
						ERPMobile.FECHA_BLANCO) > 0) {
					tv_fecha_2.setText(ERPMobile.dateFormat.format(Documento
							.getFecha_entrega()));
				}
				// In this group the second date is read-only, so onClickFecha2 ignores clicks on
				// it.
				tv_fecha_2.setEnabled(false);
				
				// The state text combines the two codes, with sp_guion_sp as separator; for
				// example codes 1 and 2 give aceptado, separator, pedido_parcial. A first code of
				// 2 gives rechazado whatever the second is, other first codes fall back to the
				// second code alone, and a pair that matches nothing leaves tv_est unchanged.
				int iEstadoPpto=Documento.getEstadoPresupuesto();
				int iEstadoPptoPedido=Documento.getEstadoPresupuestoPedido();
				
				if (iEstadoPpto==0 && iEstadoPptoPedido==0)
					tv_est.setText(getResources().getString(
							R.string.en_curso));
				else if (iEstadoPpto==0 && iEstadoPptoPedido==2)
					tv_est.setText(getResources().getString(
							R.string.en_curso)+getResources().getString(R.string.sp_guion_sp)+getResources().getString(
									R.string.pedido_parcial));
				else if (iEstadoPpto==0 && iEstadoPptoPedido==1)
					tv_est.setText(getResources().getString(
							R.string.en_curso)+getResources().getString(R.string.sp_guion_sp)+getResources().getString(R.string.pedido));
				else if (iEstadoPpto==1 && iEstadoPptoPedido==0)
					tv_est.setText(getResources().getString(R.string.aceptado));
				else if (iEstadoPpto==1 && iEstadoPptoPedido==2)
					tv_est.setText(getResources().getString(
							R.string.aceptado)+getResources().getString(R.string.sp_guion_sp)+getResources().getString(R.string.pedido_parcial));
				else if (iEstadoPpto==1 && iEstadoPptoPedido==1)
					tv_est.setText(getResources().getString(
							R.string.aceptado)+getResources().getString(R.string.sp_guion_sp)+getResources().getString(R.string.pedido));
				else if (iEstadoPpto==3 && iEstadoPptoPedido==0)
					tv_est.setText(getResources().getString(
							R.string.finalizado));
				else if (iEstadoPpto==3 && iEstadoPptoPedido==2)
					tv_est.setText(getResources().getString(
							R.string.finalizado)+getResources().getString(R.string.sp_guion_sp)+getResources().getString(R.string.pedido_parcial));
				else if (iEstadoPpto==3 && iEstadoPptoPedido==1)
					tv_est.setText(getResources().getString(
							R.string.finalizado)+getResources().getString(R.string.sp_guion_sp)+getResources().getString(R.string.pedido));
				else if (iEstadoPpto==2)
					tv_est.setText(getResources().getString(
									R.string.rechazado));
				else if (iEstadoPptoPedido==0)
					tv_est.setText(getResources().getString(
							R.string.en_curso));
				else if (iEstadoPptoPedido==2)
					tv_est.setText(getResources().getString(
							R.string.pedido_parcial));
				else if (iEstadoPptoPedido==1)
					tv_est.setText(getResources().getString(
							R.string.pedido));				

				// This group never shows the delivery person row.
				layout_repartidor.setVisibility(View.GONE);
				
				break;
			case 9:
			case 80:
			case 90:

				tv_fecha_1_tit.setText(getResources().getString(
						R.string.f_prevista_));
				tv_fecha_1.setText(getResources().getString(R.string.guion));
				if (Documento.getFecha_vigencia().compareTo(
						ERPMobile.FECHA_BLANCO) > 0) {
					tv_fecha_1.setText(ERPMobile.dateFormat.format(Documento
							.getFecha_vigencia()));
				}

				tv_fecha_2_tit.setText(getResources().getString(
						R.string.f_entrega_));
				tv_fecha_2.setText(getResources().getString(R.string.guion));
				if (Documento.getFecha_entrega().compareTo(
						ERPMobile.FECHA_BLANCO) > 0) {
					tv_fecha_2.setText(ERPMobile.dateFormat.format(Documento
							.getFecha_entrega()));
				}
				tv_fecha_2.setEnabled(false);

				// Only the second state code is used here; any value other than 0, 1 or 2 shows
				// the dash.
				switch (Documento.getEstadoPresupuestoPedido()) {
				case 0:
					tv_est.setText(getResources().getString(R.string.en_curso));
					break;
				case 1:
					tv_est.setText(getResources().getString(R.string.servido));
					break;
				case 2:
					tv_est.setText(getResources().getString(
							R.string.servido_parcial));
					break;
				default:
					tv_est.setText(getResources().getString(R.string.guion));
					break;
				}

				// When the document is collected, cobrado replaces a lone dash or is appended
				// after " | "; for example code 1 gives servido | cobrado.
				if (Documento.isCobrado()) {
					if (tv_est
							.getText()
							.toString()
							.equals(getResources()
									.getString(R.string.guion))) {
						tv_est.setText(getResources().getString(
								R.string.cobrado));
					} else
						tv_est.setText(tv_est.getText().toString() + " | "
								+ getResources().getString(R.string.cobrado));
				}

				break;
			case 10:
			case 81:
			case 91:
				// In this group both dates are hidden and disabled, and the state row stays hidden
				// unless the document is collected.
				tv_fecha_1_tit.setVisibility(View.GONE);
				tv_fecha_1.setVisibility(View.GONE);
				tv_fecha_1.setEnabled(false);
				tv_fecha_2_tit.setVisibility(View.GONE);
				tv_fecha_2.setVisibility(View.GONE);
				tv_fecha_2.setEnabled(false);

				//esconder el layout
				ll_est.setVisibility(View.GONE);
				//esconder los labels
				tv_est_tit.setVisibility(View.INVISIBLE);
				tv_est.setVisibility(View.INVISIBLE);

				if (Documento.isCobrado()) {
					//mostrar el layout
					ll_est.setVisibility(View.VISIBLE);
					
					//mostrar los labels
					tv_est_tit.setVisibility(View.VISIBLE);
					tv_est.setVisibility(View.VISIBLE);
					tv_est.setText(getResources().getString(
							R.string.cobrado));
				}
				break;
			case 11:
			case 82:
			case 92:
				// Same as the previous group, except that the collected label uses the string
				// cobrada.
				tv_fecha_1_tit.setVisibility(View.GONE);
				tv_fecha_1.setVisibility(View.GONE);
				tv_fecha_1.setEnabled(false);
				tv_fecha_2_tit.setVisibility(View.GONE);
				tv_fecha_2.setVisibility(View.GONE);
				tv_fecha_2.setEnabled(false);

				//esconder el layout
				ll_est.setVisibility(View.GONE);
				//esconder los labels
				tv_est_tit.setVisibility(View.INVISIBLE);
				tv_est.setVisibility(View.INVISIBLE);

				if (Documento.isCobrado()) {
					//mostrar el layout
					ll_est.setVisibility(View.VISIBLE);
							
					//mostrar los labels
					tv_est_tit.setVisibility(View.VISIBLE);
					tv_est.setVisibility(View.VISIBLE);
					tv_est.setText(getResources().getString(
							R.string.cobrada));
				}
				break;
			}

			// Each spinner is set to the document's current value with its listener removed and
			// then restored; getPosition looks the document's object up in the adapter, so that
			// object has to match one of the loaded items.
			spinner_formaspago.setOnItemSelectedListener(null);
			spinner_formaspago.setSelection(formaspagoAdapter.getPosition(Documento.getFormaPago()));
			spinner_formaspago.setOnItemSelectedListener(spinner_formaspago_selected);

			spinner_formasenvio.setOnItemSelectedListener(null);
			spinner_formasenvio.setSelection(formasenvioAdapter.getPosition(Documento.getFormaEnvio()));
			spinner_formasenvio.setOnItemSelectedListener(spinner_formasenvio_selected);

			spinner_repartidores.setOnItemSelectedListener(null);
			spinner_repartidores.setSelection(repartidoresAdapter.getPosition(Documento.getRepartidor()));
			spinner_repartidores.setOnItemSelectedListener(spinner_repartidores_selected);

			// The watchers are removed first because setText would otherwise fire
			// afterTextChanged, mark the document as edited and write the same texts back.
			et_ref.removeTextChangedListener(tw_otros_datos);
			et_obs.removeTextChangedListener(tw_otros_datos);

			et_ref.setText(Documento.getReferencia());
			et_obs.setText(Documento.getObservaciones());

			et_ref.addTextChangedListener(tw_otros_datos);
			et_obs.addTextChangedListener(tw_otros_datos);

			// cargarSubcuentas always puts a placeholder at index 0, so index 0 means no real
			// sub-account and the detail panel is hidden. Example: with two sub-accounts the list
			// is placeholder, s1, s2, and a document on s2 gives index 2 and a visible panel.
			int indexSubctaSelected = subcuentasAdapter.getPosition(Documento
					.getSubcuenta());
			spinner_subcuenta.setOnItemSelectedListener(null);
			spinner_subcuenta.setSelection(indexSubctaSelected);
			spinner_subcuenta.setOnItemSelectedListener(spinner_subcuenta_selected);
			layout_subcuenta.setVisibility(View.VISIBLE);
			if (indexSubctaSelected == 0)
				layout_subcuenta.setVisibility(View.GONE);

			// The details come from the document's sub-account, and the province and country are
			// read through it; a null anywhere in that chain throws, which skips the permission
			// block below.
			tv_subcuenta_referencia.setText(Documento.getSubcuenta()
					.getReferencia());
			tv_subcuenta_direccion
					.setText(Documento.getSubcuenta().getDireccion());
			tv_subcuenta_poblacion.setText(Documento.getSubcuenta()
					.getPoblacion());
			tv_subcuenta_provincia.setText(Documento.getSubcuenta()
					.getProvincia().getNombre());
			tv_subcuenta_cpostal
					.setText(Documento.getSubcuenta().getCpostal());
			tv_subcuenta_pais.setText(Documento.getSubcuenta().getPais()
					.getNombre());
			tv_subcuenta_telefono1.setText(Documento.getSubcuenta()
					.getTlffijo());
			tv_subcuenta_telefono2.setText(Documento.getSubcuenta()
					.getTlfmovil());
			tv_subcuenta_email.setText(Documento.getSubcuenta().getEmail());
			tv_subcuenta_observaciones.setText(Documento.getSubcuenta()
					.getObservaciones());

			// Runs after the type-specific settings so that, without edit permission, it disables
			// every editable widget whatever the type; the salesperson spinner is already disabled
			// by cargarVendedor.
			if (!mDocumento.permisoEdicion) {
				spinner_formaspago.setEnabled(false);
				spinner_formasenvio.setEnabled(false);
				spinner_subcuenta.setEnabled(false);
				spinner_repartidores.setEnabled(false);
				et_ref.setEnabled(false);
				tv_fecha_1.setEnabled(false);
				tv_fecha_2.setEnabled(false);
				et_obs.setEnabled(false);
			}

		} catch (Exception e) {
			Log.e("ERPMobile",
					"Error en documentoOtrosDatosfragment::otrosdatosToInterface",
					e);
		}
	}

	/**
	 * Muestra un date picker dialog para seleccionar la primera fecha
	 * (vigencia) del documento
	 */
	public void pedirFecha1() {

		// The calendar starts at the current date and is moved to the shown date only if the text
		// parses with ERPMobile.dateFormat; a failed parse, such as the dash placeholder, is
		// ignored and the dialog opens on today.
		try {
			calendarFecha1 = Calendar.getInstance();
			calendarFecha1.setTime(ERPMobile.dateFormat.parse(tv_fecha_1
					.getText().toString()));
		} catch (Exception e1) {
		}

		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog datePickerDialog,
							int year, int month, int day) {
						// The dialog's month is zero-based like Calendar.MONTH, which also gave
						// its initial value, so it goes straight into set; day 5 with month index
						// 2 is shown as 05/03 followed by the four-digit year.
						calendarFecha1.set(year, month, day);
						tv_fecha_1.setText(String.format("%td", calendarFecha1)
								+ "/" + String.format("%tm", calendarFecha1)
								+ "/" + String.format("%tY", calendarFecha1));
						// editado was already set by the click listener, so only the date is
						// stored here.
						Documento.setFecha_vigencia(calendarFecha1.getTime());
					}
				}, calendarFecha1.get(Calendar.YEAR), calendarFecha1
						.get(Calendar.MONTH), calendarFecha1
						.get(Calendar.DATE));

		// Both date dialogs use the same tag on the activity's getFragmentManager.
		datePickerDialog.show(mDocumento.getFragmentManager(),
				"DateDialogFragment");

	}

	/**
	 * Muestra un date picker dialog para seleccionar la segunda fecha
	 * (entrega) del documento
	 */
	public void pedirFecha2() {

		// Same steps as pedirFecha1 for the delivery date, stored through setFecha_entrega.
		try {
			calendarFecha2 = Calendar.getInstance();
			calendarFecha2.setTime(ERPMobile.dateFormat.parse(tv_fecha_2
					.getText().toString()));
		} catch (Exception e1) {
		}

		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog datePickerDialog,
							int year, int month, int day) {
						calendarFecha2.set(year, month, day);
						tv_fecha_2.setText(String.format("%td", calendarFecha2)
								+ "/" + String.format("%tm", calendarFecha2)
								+ "/" + String.format("%tY", calendarFecha2));
						Documento.setFecha_entrega(calendarFecha2.getTime());
					}
				}, calendarFecha2.get(Calendar.YEAR), calendarFecha2
						.get(Calendar.MONTH), calendarFecha2
						.get(Calendar.DATE));

		datePickerDialog.show(mDocumento.getFragmentManager(),
				"DateDialogFragment");

	}

	/**
	 * Built in onCreateView and detached in otrosdatosToInterface while the texts are set from the
	 * document.
	 */
	public TextWatcher tw_otros_datos;

	/**
	 * Copies both texts on every change in either field and marks the document as edited; it is
	 * only reached through tw_otros_datos.
	 */
	private void setOtrosDatosDocumento() {
		try {
			mDocumento.editado = true;
			Documento.setReferencia(et_ref.getText().toString());
			Documento.setObservaciones(et_obs.getText().toString());
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en Documento::OtrosDatosToDocumento", e);
		}
	}

	/**
	 * Reads the payment methods between openDBRead and closeDB, passing "Seleccionar..." for the
	 * spinner list, and builds the adapter from that same list. If this fails, a toast is shown
	 * and formaspagoAdapter stays unset, so otrosdatosToInterface fails at getPosition and only
	 * logs.
	 */
	private void cargarFormasPago() {
		try {
			ERPMobile.openDBRead();
			formasPagoParaSpinner = new DSFormaPago()
					.getFormasPagoParaSpinner("Seleccionar...");
			ERPMobile.closeDB();
			this.formaspagoAdapter = new FormasPagoAdapter(mDocumento,
					R.layout.spinner_item_small, formasPagoParaSpinner);
			this.formaspagoAdapter
					.setDropDownViewResource(R.layout.spinner_drowdown_item);
			spinner_formaspago.setAdapter(this.formaspagoAdapter);
			// Attaching the listener here produces the first selection callback, which init_fp
			// absorbs.
			spinner_formaspago
					.setOnItemSelectedListener(spinner_formaspago_selected);
		} catch (Exception e) {
			Toast.makeText(
					mDocumento,
					"Error cargando las formas de pago en el documento : "
							+ e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same steps as cargarFormasPago for shipping methods; init_fe absorbs the first callback.
	 */
	private void cargarFormasEnvio() {
		try {
			ERPMobile.openDBRead();
			formasenvioParaSpinner = new DSFormaEnvio()
					.getFormasEnvioParaSpinner("Seleccionar...");
			ERPMobile.closeDB();
			this.formasenvioAdapter = new FormasEnvioAdapter(mDocumento
					, R.layout.spinner_item_small, formasenvioParaSpinner);
			this.formasenvioAdapter
					.setDropDownViewResource(R.layout.spinner_drowdown_item);
			spinner_formasenvio.setAdapter(this.formasenvioAdapter);
			spinner_formasenvio
					.setOnItemSelectedListener(spinner_formasenvio_selected);
		} catch (Exception e) {
			Toast.makeText(
					mDocumento,
					"Error cargando las formas de envío en el documento : "
							+ e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same steps for delivery people, read through DSVendedor; init_repartidores absorbs the first
	 * callback.
	 */
	private void cargarRepartidores() {
		try {
			ERPMobile.openDBRead();
			repartidoresParaSpinner = new DSVendedor()
					.getRepartidoresParaSpinner("Seleccionar...");
			ERPMobile.closeDB();
			this.repartidoresAdapter = new VendedoresAdapter(mDocumento
					, R.layout.spinner_item_small, repartidoresParaSpinner);
			this.repartidoresAdapter
					.setDropDownViewResource(R.layout.spinner_drowdown_item);
			spinner_repartidores.setAdapter(this.repartidoresAdapter);
			spinner_repartidores
					.setOnItemSelectedListener(spinner_repartidores_selected);

		} catch (Exception e) {
			Toast.makeText(
					mDocumento,
					"Error cargando los repartidores en el documento : "
							+ e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * With a client that has sub-accounts, the list is a shallow clone, so inserting the
	 * placeholder at index 0 leaves the client's own list unchanged. Otherwise the list holds only
	 * a "Cliente sin subcuentas" placeholder, and the spinner and panel are turned off.
	 */
	private void cargarSubcuentas() {
		try {
			if (Documento.getCliente() != null
					&& Documento.getCliente().getSubcuentas() != null
					&& Documento.getCliente().getSubcuentas().size() > 0) {
				this.subcuentasParaSpinner = (ArrayList<TSubcuenta>) Documento
						.getCliente().getSubcuentas().clone();
				TSubcuenta mSubcuentaEmpty = new TSubcuenta();
				mSubcuentaEmpty.setNumero_(0);
				mSubcuentaEmpty.setDescripcion("Seleccionar...");
				subcuentasParaSpinner.add(0, mSubcuentaEmpty);
			} else {
				spinner_subcuenta.setEnabled(false);
				TSubcuenta mSubcuentaEmpty = new TSubcuenta();
				mSubcuentaEmpty.setNumero_(0);
				mSubcuentaEmpty.setDescripcion("Cliente sin subcuentas");
				subcuentasParaSpinner.clear();
				subcuentasParaSpinner.add(mSubcuentaEmpty);
				layout_subcuenta.setVisibility(View.GONE);
			}

			// The adapter is built on subcuentasParaSpinner itself, so the positions in
			// spinner_subcuenta_selected match the list read there.
			this.subcuentasAdapter = new SubcuentasSpinnerAdapter(mDocumento,
					R.layout.spinner_item_small, subcuentasParaSpinner);
			this.subcuentasAdapter
					.setDropDownViewResource(R.layout.spinner_drowdown_item);
			spinner_subcuenta.setAdapter(this.subcuentasAdapter);
			spinner_subcuenta
					.setOnItemSelectedListener(spinner_subcuenta_selected);
		} catch (Exception e) {
			Toast.makeText(mDocumento,
					"Error cargando las subcuentas del cliente : " + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The salesperson is display only: the spinner is disabled, gets no listener, and its list
	 * holds just the document's current salesperson.
	 */
	private void cargarVendedor() {
		spinner_vendedores.setEnabled(false);
		
		TSubcuenta mSubcuentaEmpty = new TSubcuenta();
		mSubcuentaEmpty.setNumero_(0);
		mSubcuentaEmpty.setDescripcion("Cliente sin subcuentas");
		vendedoresParaSpinner.clear();
		vendedoresParaSpinner.add(Documento.getVendedor());

		this.vendedoresAdapter = new VendedoresAdapter(mDocumento
				, R.layout.spinner_item_small, vendedoresParaSpinner);
		this.vendedoresAdapter
				.setDropDownViewResource(R.layout.spinner_drowdown_item);
		spinner_vendedores.setAdapter(this.vendedoresAdapter);
	}

	/**
	 * Greys out and disables the new-item action while this fragment's menu is built; if the item
	 * is not in the menu, the exception is logged.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		try {
			MenuItem item_nuevalinea = menu
					.findItem(R.id.documento_menu_nuevoitem);
			item_nuevalinea.setEnabled(false);
			item_nuevalinea.setIcon(R.drawable.ic_actionbar_new_disabled);
		} catch (Exception e) {
			Log.e("ERPMobile",
					"Error DocumentoOtrosDatosFragment::onCreateOptionsMenu", e);
		}
	}

}

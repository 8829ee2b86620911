/*
 * Shows and edits the header data of the repair order held by the hosting OrdenReparacion
 * activity: five spinners, four percentage fields, reference and observation text, and two dates.
 * onCreateView finds the views, builds every listener, fills each spinner from the database
 * through the cargar* methods, then calls datosOrdenToInterface to copy tOrdenReparacion into the
 * widgets. User edits are written straight back into that shared order object and set the
 * activity's editado flag. A percentage change takes two dialogs: an EditTextDialog with request
 * 101–104, then a confirmation AvisoDialog with 97–100. After the confirmation the order is
 * recalculated and the matching lines fragment is refreshed.
 */
package com.galriren.fragments.ordenesreparacion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galriren.adapters.EstadosReparacionAdapter;
import com.galriren.adapters.FormasPagoAdapter;
import com.galriren.adapters.ObjetosReparacionAdapter;
import com.galriren.adapters.SubcuentasSpinnerAdapter;
import com.galriren.adapters.VendedoresAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TEstadoReparacion;
import com.galriren.clases.TFormaPago;
import com.galriren.clases.TObjetoReparacion;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.clases.TSubcuenta;
import com.galriren.clases.TVendedor;
import com.galriren.datasources.DSFormaPago;
import com.galriren.datasources.DSObjetoReparacion;
import com.galriren.datasources.DSOrdenReparacion;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.EditTextDialog;
import com.galriren.erp.ObjetoReparacionEditar;
import com.galriren.erp.OrdenReparacion;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.StrUtils;
import com.galriren.viewpageradapters.OrdenesTrabajoViewPagerAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import mirko.android.datetimepicker.date.DatePickerDialog;
import mirko.android.datetimepicker.time.RadialPickerLayout;
import mirko.android.datetimepicker.time.TimePickerDialog;

/**
 * Implements ERPMobileDialogInterface so dialogs that set this fragment as their target return
 * their results to onFinishFragmentDialog.
 */
public class OrdenReparacionDatosFragment extends Fragment  implements ERPMobileDialogInterface{
    /**
     * Host activity cast in onCreateView; supplies the editado flag, esEditable, the pager adapter
     * and the fragment manager used by the pickers.
     */
    private OrdenReparacion mOrdenReparacionActivity;
    private LayoutInflater mInflater;
    //un arrayadapter es la manera de llevar los datos
    //al spinner
    private ArrayList<TFormaPago> formasPagoParaSpinner = new ArrayList<TFormaPago>();
    private FormasPagoAdapter formaspagoAdapter;
    private Spinner spinner_formaspago;

    /**
     * Holds either a clone of the client's subcuentas with a placeholder at index 0, or a single
     * placeholder when the client has none.
     */
    private ArrayList<TSubcuenta> subcuentasParaSpinner = new ArrayList<TSubcuenta>();
    private SubcuentasSpinnerAdapter subcuentasAdapter;
    private Spinner spinner_subcuentas;

    /**
     * Replaced on every cargarObjetos call, which filters by the order's client and current
     * subcuenta.
     */
    private ArrayList<TObjetoReparacion> objetosreparacionParaSpinner = new ArrayList<TObjetoReparacion>();
    private ObjetosReparacionAdapter objetosreparacionAdapter;
    private Spinner spinner_objetosreparacion;

    private ArrayList<TVendedor> vendedoresParaSpinner = new ArrayList<TVendedor>();
    private VendedoresAdapter vendedoresAdapter;
    private Spinner spinner_vendedores;

    private ArrayList<TEstadoReparacion> estadosParaSpinner = new ArrayList<TEstadoReparacion>();
    private EstadosReparacionAdapter estadosAdapter;
    private Spinner spinner_estados;

    /**
     * Plain TextViews showing percentages; they are never typed into and only change through the
     * dialog opened on click.
     */
    private TextView et_dto_materiales;
    private TextView et_dto_mano_obra;
    private TextView et_dto_maquinaria;
    private TextView et_dto_items;
    /**
     * Same instance as the activity's tOrdenReparacion, so every setter called here changes the
     * activity's order.
     */
    public TOrdenReparacion tOrdenReparacion;

    /**
     * One watcher is shared by both text fields; see afterTextChanged for why that works.
     */
    private TextWatcher textWatcher_txt;
    private EditText et_referencia;
    private EditText et_observaciones;

    private TextView tv_fecha_prevista_tit;
    private TextView tv_fecha_prevista;
    private TextView tv_fecha_entrega_tit;
    private TextView tv_fecha_entrega;
    private ImageView ivNuevoObjeto;


    /**
     * Kept in fields so datosOrdenToInterface and the cargar* methods can detach them while
     * setting a position and attach them again afterwards.
     */
    private AdapterView.OnItemSelectedListener spinner_formaspago_selected;
    private AdapterView.OnItemSelectedListener spinner_subcuentas_selected;
    private AdapterView.OnItemSelectedListener spinner_objetosreparacion_selected;
    private AdapterView.OnItemSelectedListener spinner_vendedores_selected;
    private AdapterView.OnItemSelectedListener spinner_estados_selected;

    /**
     * Each flag is false until its spinner's first onItemSelected call. That first call comes from
     * attaching the adapter, not from the user, so it does not set editado; it only sets the flag
     * to true.
     */
    private boolean init_formaspago;
    private boolean init_subcuentas;
    private boolean init_objetosreparacion;
    private boolean init_vendedores;
    private boolean init_estados;

    /**
     * Re-seeded from the displayed text each time a picker opens, then updated by the picker
     * callbacks before being stored in the order.
     */
    public Calendar calendarFechaPrevista=Calendar.getInstance();
    public Calendar calendarFechaEntrega=Calendar.getInstance();

    /**
     * Used to parse the dialog text back to a number, matching the doble2dec format used to
     * display the same values.
     */
    private DecimalFormat df2 = ERPMobile.doble2dec;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        mInflater= inflater;
    	setHasOptionsMenu(true);

    	View v = mInflater.inflate(R.layout.orden_reparacion_fg_datos, container,false);
    	
    	setHasOptionsMenu(true);
    	
    	try {    

    		// A host that is not an OrdenReparacion throws here; the catch below logs it and the
    		// view is returned with nothing bound.
    		mOrdenReparacionActivity=(OrdenReparacion) getActivity();
	    	tOrdenReparacion =  ((OrdenReparacion) getActivity()).tOrdenReparacion;


            // Reset on every view creation, so the first selection callback from each freshly
            // attached adapter is again skipped as an edit.
            init_formaspago = false;
            init_subcuentas = false;
            init_objetosreparacion = false;
            init_vendedores = false;
            init_estados = false;

	    	spinner_formaspago=(Spinner) v.findViewById(R.id.orden_reparacion_spinner_formapago);
	    	spinner_subcuentas=(Spinner) v.findViewById(R.id.orden_reparacion_spinner_subcuenta);
	    	spinner_objetosreparacion=(Spinner) v.findViewById(R.id.orden_reparacion_spinner_objeto);
	    	spinner_vendedores=(Spinner) v.findViewById(R.id.orden_reparacion_spinner_vendedor);
	    	spinner_estados=(Spinner) v.findViewById(R.id.orden_reparacion_spinner_estado);

            et_dto_materiales = (TextView) v.findViewById(R.id.orden_reparacion_et_dto_materiales);
            et_dto_mano_obra = (TextView) v.findViewById(R.id.orden_reparacion_et_dto_mano_obra);
            et_dto_maquinaria = (TextView) v.findViewById(R.id.orden_reparacion_et_dto_maquinaria);
            et_dto_items = (TextView) v.findViewById(R.id.orden_reparacion_et_dto_otros);

            // Each field passes its own code (101 materiales, 102 mano de obra, 103 maquinaria,
            // 104 otros); the same code comes back as RequestCode in onFinishFragmentDialog.
            et_dto_materiales.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pedirPorcentajeDescuento(101);
                }
            });
            et_dto_mano_obra.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pedirPorcentajeDescuento(102);
                }
            });
            et_dto_maquinaria.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pedirPorcentajeDescuento(103);
                }
            });
            et_dto_items.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    pedirPorcentajeDescuento(104);
                }
            });

            et_referencia=(EditText) v.findViewById(R.id.orden_reparacion_et_ref);
	    	et_observaciones=(EditText) v.findViewById(R.id.orden_reparacion_et_observaciones);
	    	
	    	//escuchador de texto
			textWatcher_txt = new TextWatcher(){
				// Both fields are copied on every change, so one watcher keeps both order values
				// in step whichever field was typed in.
				public void afterTextChanged(Editable s){
					
			    	tOrdenReparacion.setObservaciones(et_observaciones.getText().toString());
			    	tOrdenReparacion.setReferencia(et_referencia.getText().toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {		
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

			        // datosOrdenToInterface removes this watcher before its setText calls, so
			        // loading saved text does not set editado.
			        mOrdenReparacionActivity.editado=true;
				
				}};
				
	    	et_referencia.addTextChangedListener(textWatcher_txt);
	    	et_observaciones.addTextChangedListener(textWatcher_txt);

            // The title and the value view share this listener. Checking isEnabled on the value
            // view means that, once datosOrdenToInterface disables it in read-only mode, taps on
            // the title are ignored too.
            View.OnClickListener onClickFechaPrevista = new View.OnClickListener(){
                public void onClick(View v) {
                    if (tv_fecha_prevista.isEnabled()){
                        // editado is set as soon as the picker opens, even if the user then
                        // cancels it.
                        mOrdenReparacionActivity.editado=true;
                        pedirFechaPrevista();
                    }
                }
            };
            tv_fecha_prevista_tit=(TextView) v.findViewById(R.id.orden_reparacion_tv_fecha_prevista_titulo);
            tv_fecha_prevista=(TextView) v.findViewById(R.id.orden_reparacion_tv_fecha_prevista);
            tv_fecha_prevista_tit.setOnClickListener(onClickFechaPrevista);
            tv_fecha_prevista.setOnClickListener(onClickFechaPrevista);

            //para pedir la fecha de entrega
            View.OnClickListener onClickFechaEntrega = new View.OnClickListener(){
                public void onClick(View v) {
                    if (tv_fecha_entrega.isEnabled()){
                        mOrdenReparacionActivity.editado=true;
                        pedirFechaEntrega();
                    }
                }
            };
            tv_fecha_entrega_tit=(TextView) v.findViewById(R.id.orden_reparacion_tv_fecha_entrega_titulo);
            tv_fecha_entrega=(TextView) v.findViewById(R.id.orden_reparacion_tv_fecha_entrega);
            tv_fecha_entrega_tit.setOnClickListener(onClickFechaEntrega);
            tv_fecha_entrega.setOnClickListener(onClickFechaEntrega);


			spinner_subcuentas_selected = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
										   int pos, long id) {
					// The selection is stored on every call, including the first one from
					// attaching the adapter.
					TSubcuenta mSubcuenta=subcuentasParaSpinner.get(pos);
                    tOrdenReparacion.setSubcuenta(mSubcuenta);
					// Only for a later change: the object list depends on client and subcuenta, so
					// it is reloaded with the old object, and datosOrdenToInterface then sets
					// every spinner again with its listener detached.
					if (init_subcuentas){
				        mOrdenReparacionActivity.editado=true;
                        //al cambiar la subcuenta se recargan los objetos
                        cargarObjetos(tOrdenReparacion.getObjeto());
                        datosOrdenToInterface();
                    }else init_subcuentas=true;
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
			};

			spinner_formaspago_selected = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					// Same pattern as the other spinners: store the choice, and set editado only
					// after the first callback has passed.
					TFormaPago formapago=formasPagoParaSpinner.get(pos);
					tOrdenReparacion.setFormaPago(formapago);
					if (init_formaspago)mOrdenReparacionActivity.editado=true;
					else init_formaspago=true;
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
			};

			spinner_estados_selected = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
										   int pos, long id) {
					TEstadoReparacion Estado=estadosParaSpinner.get(pos);
					tOrdenReparacion.setEstado(Estado);
					if (init_estados)mOrdenReparacionActivity.editado=true;
					else init_estados=true;
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
			};

			spinner_objetosreparacion_selected = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
										   int pos, long id) {
					// Unlike the other spinners, the first callback leaves the order's object
					// untouched, so the object loaded with the order is kept.
					TObjetoReparacion Objeto=objetosreparacionParaSpinner.get(pos);
					if (init_objetosreparacion) {
						tOrdenReparacion.setObjeto(Objeto);
						mOrdenReparacionActivity.editado = true;
					}else init_objetosreparacion=true;
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}

			};

			spinner_vendedores_selected = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
										   int pos, long id) {
					// Stored even on the first callback; only the editado flag waits for
					// init_vendedores.
					TVendedor Vendedor=vendedoresParaSpinner.get(pos);
					tOrdenReparacion.setVendedor(Vendedor);
					if (init_vendedores){
						mOrdenReparacionActivity.editado=true;
					}else init_vendedores=true;
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
			};

            // Opens the object editor; the new object comes back through onActivityResult with
            // request 152.
            ivNuevoObjeto=(ImageView) v.findViewById(R.id.ordenes_trabajo_iv_objeto_anadir);
            ivNuevoObjeto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    nuevoObjeto();
                }
            });


	    	// All five adapters must exist before datosOrdenToInterface runs, because it calls
	    	// getPosition on each of them. cargarObjetos reads the client and subcuenta already
	    	// set on the order.
	    	cargarFormasPago();
	    	cargarSubcuentas(tOrdenReparacion.getSubcuenta());
	    	cargarEstados(tOrdenReparacion.getEstado());
            cargarObjetos(tOrdenReparacion.getObjeto());
            cargarVendedores(tOrdenReparacion.getVendedor());
	    	
	    	datosOrdenToInterface();
	    	
        } catch (Exception e) {
            // Any failure during setup is only logged; the inflated view is still returned,
            // possibly only partly bound.
            Log.e("ERPMobile", "Error en ORdenReparacionDatos::onCreateView", e);
        }
    	
		return v;
	}

	
	/**
	 * Copies tOrdenReparacion into every widget. Each spinner listener is detached while its
	 * position is set, so the order is not written back and editado is not set by this load.
	 */
	public void datosOrdenToInterface(){
			try {
				spinner_formaspago.setOnItemSelectedListener(null);
				spinner_formaspago.setSelection(formaspagoAdapter.getPosition(tOrdenReparacion.getFormaPago()));
				spinner_formaspago.setOnItemSelectedListener(spinner_formaspago_selected);

				spinner_estados.setOnItemSelectedListener(null);
				spinner_estados.setSelection(estadosAdapter.getPosition(tOrdenReparacion.getEstado()));
				spinner_estados.setOnItemSelectedListener(spinner_estados_selected);

				// Objects and subcuentas are detached together, since a subcuenta callback would
				// reload the object list in the middle of this update.
				spinner_objetosreparacion.setOnItemSelectedListener(null);
				spinner_subcuentas.setOnItemSelectedListener(null);

				spinner_objetosreparacion.setSelection(objetosreparacionAdapter.getPosition(tOrdenReparacion.getObjeto()));
				spinner_subcuentas.setSelection(subcuentasAdapter.getPosition(tOrdenReparacion.getSubcuenta()));

				spinner_objetosreparacion.setOnItemSelectedListener(spinner_objetosreparacion_selected);
				spinner_subcuentas.setOnItemSelectedListener(spinner_subcuentas_selected);

				spinner_vendedores.setOnItemSelectedListener(null);
				spinner_vendedores.setSelection(vendedoresAdapter.getPosition(tOrdenReparacion.getVendedor()));
				spinner_vendedores.setOnItemSelectedListener(spinner_vendedores_selected);


                String sDtoGeneral = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenReparacion.getPor_dto(), 2));
                // Each percentage is rounded to two places by ERPMobile.Redondear and then
                // formatted with doble2dec, the format the dialogs parse back.
                String sDtoMateriales = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenReparacion.getPor_dto_mat(), 2));
                String sDtoMano_obra = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenReparacion.getPor_dto_mo(), 2));
                String sDtoMaquinaria = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenReparacion.getPor_dto_maq(), 2));
                String sDtoItems = ERPMobile.doble2dec.format(ERPMobile.Redondear(tOrdenReparacion.getPor_dto_item(), 2));

                et_dto_materiales.setText(sDtoMateriales);
                et_dto_mano_obra.setText(sDtoMano_obra);
                et_dto_maquinaria.setText(sDtoMaquinaria);
                et_dto_items.setText(sDtoItems);

                //para evitar el disparado de los text changeds de los txts de abajo
                et_referencia.removeTextChangedListener(textWatcher_txt);
                et_observaciones.removeTextChangedListener(textWatcher_txt);

                // Set while the watcher is removed (just above), so this load does not mark the
                // order edited or copy the text back.
                et_referencia.setText(tOrdenReparacion.getReferencia());
                et_observaciones.setText(tOrdenReparacion.getObservaciones());

                et_referencia.addTextChangedListener(textWatcher_txt);
                et_observaciones.addTextChangedListener(textWatcher_txt);

                // The delivery date is shown as a date only and the planned date as date and time
                // without seconds; the pickers parse these same formats back. FECHA_BLANCO is
                // passed so a blank date is rendered by StrUtils.
                tv_fecha_entrega.setText(StrUtils.dateToString(tOrdenReparacion.getFecha_entrega(), ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO));
                tv_fecha_prevista.setText(StrUtils.dateToString(tOrdenReparacion.getFecha_prevista(), ERPMobile.datetimeNoSecsFormat, ERPMobile.FECHA_BLANCO));

                // In read-only mode every input is disabled. The percentage fields are also made
                // non-clickable so their dialogs cannot open. The date views are disabled, which
                // their click listeners check.
                if (!mOrdenReparacionActivity.esEditable()){
                    spinner_formaspago.setEnabled(false);
                    spinner_subcuentas.setEnabled(false);
                    spinner_objetosreparacion.setEnabled(false);
                    spinner_vendedores.setEnabled(false);
                    spinner_estados.setEnabled(false);

                    et_dto_materiales.setEnabled(false);
                    et_dto_mano_obra.setEnabled(false);
                    et_dto_maquinaria.setEnabled(false);
                    et_dto_items.setEnabled(false);
                    et_dto_materiales.setClickable(false);
                    et_dto_mano_obra.setClickable(false);
                    et_dto_maquinaria.setClickable(false);
                    et_dto_items.setClickable(false);

                    tv_fecha_entrega.setEnabled(false);
                    tv_fecha_prevista.setEnabled(false);
                    et_referencia.setEnabled(false);
                    et_observaciones.setEnabled(false);

                    ivNuevoObjeto.setEnabled(false);

                }

                //descuentos
                if (!ERPMobile.bdPrefs.getBoolean("editar_descuentos_venta",false)){
                    et_dto_materiales.setEnabled(false);
                    et_dto_mano_obra.setEnabled(false);
                    et_dto_maquinaria.setEnabled(false);
                    et_dto_items.setEnabled(false);
                    et_dto_materiales.setClickable(false);
                    et_dto_mano_obra.setClickable(false);
                    et_dto_maquinaria.setClickable(false);
                    et_dto_items.setClickable(false);

                }

			} catch (Exception e) {
				Log.e("ERPMobile", "Error en documentoOtrosDatosfragment::datosOrdenToInterface",e);
				
			}
	}

    /**
     * Opens a date picker and then a time picker for the planned date. If the shown text does not
     * parse, for example "-", the exception is swallowed and the calendar starts at the current
     * moment.
     */
    public void pedirFechaPrevista(){
        try{
            calendarFechaPrevista=Calendar.getInstance();
            calendarFechaPrevista.setTime(ERPMobile.datetimeNoSecsFormat.parse(tv_fecha_prevista.getText().toString()));
        }catch (Exception e){
        }
        mOrdenReparacionActivity.editado=true;
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                // Only the date fields change; the time of day from the seed is kept until
                // pedirHoraPrevista overwrites it.
                calendarFechaPrevista.set(year, month, day);
                // A year of 1900 or earlier clears the date to "-" and FECHA_BLANCO. Any later
                // year chains into the time picker, and the order is only updated once a time is
                // chosen.
                if (year <= 1900) {
                    tv_fecha_prevista.setText("-");
                    tOrdenReparacion.setFecha_prevista(ERPMobile.FECHA_BLANCO);
                } else pedirHoraPrevista();
            }
        }, calendarFechaPrevista.get(Calendar.YEAR), calendarFechaPrevista.get(Calendar.MONTH), calendarFechaPrevista.get(Calendar.DAY_OF_MONTH));

        // Shown through the activity's framework fragment manager, as the picker library's show
        // method takes.
        datePickerDialog.show(mOrdenReparacionActivity.getFragmentManager(), "DateDialogFragment");

    }

    /**
     * Completes the planned date started in pedirFechaPrevista: the time picker starts at the hour
     * and minute already in calendarFechaPrevista and uses 24-hour mode.
     */
    public void pedirHoraPrevista(){
        try {
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance( new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

                    try {
                        calendarFechaPrevista.set(Calendar.HOUR_OF_DAY,hourOfDay);
                        calendarFechaPrevista.set(Calendar.MINUTE,minute);
                        // Seconds and milliseconds are zeroed so the stored value matches exactly
                        // what the no-seconds display format can show and parse back.
                        calendarFechaPrevista.set(Calendar.SECOND,0);
                        calendarFechaPrevista.set(Calendar.MILLISECOND,0);
                        tOrdenReparacion.setFecha_prevista(calendarFechaPrevista.getTime());

                        tv_fecha_prevista.setText(StrUtils.dateToString(tOrdenReparacion.getFecha_prevista(), ERPMobile.datetimeNoSecsFormat, ERPMobile.FECHA_BLANCO));
                    } catch (Exception e) {
                        // If storing or formatting fails, the planned date is cleared rather than
                        // left half-set.
                        tv_fecha_prevista.setText("-");
                        tOrdenReparacion.setFecha_prevista(ERPMobile.FECHA_BLANCO);
                        Log.e("ERPMobile", "OrdenReparacionDatosFragment::pedirHoraPrevista", e);
                    }
                }
            }, calendarFechaPrevista.get(Calendar.HOUR_OF_DAY), calendarFechaPrevista.get(Calendar.MINUTE), true);

            // Not cancelable: once a date has been chosen the user has to pick a time to finish.
            timePickerDialog.setCancelable(false);
            timePickerDialog.show(mOrdenReparacionActivity.getFragmentManager(), "TimeDialogFragment");

        } catch (Exception e) {
            Log.e("ERPMobile", "LineaParteProceso::showDialogCantidadHoras", e);
        }
    }

    /**
     * Date-only counterpart of pedirFechaPrevista for the delivery date, seeded by parsing the
     * shown text with dateFormat. An unparsable value leaves the calendar at now.
     */
    public void pedirFechaEntrega(){
        try{
            calendarFechaEntrega=Calendar.getInstance();
            calendarFechaEntrega.setTime(ERPMobile.dateFormat.parse(tv_fecha_entrega.getText().toString()));
        }catch (Exception e){
        }
        mOrdenReparacionActivity.editado=true;
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                calendarFechaEntrega.set(year, month, day);
                // A year of 1900 or earlier clears the delivery date to "-" and FECHA_BLANCO.
                if (year <= 1900) {
                    tv_fecha_entrega.setText("-");
                    tOrdenReparacion.setFecha_entrega(ERPMobile.FECHA_BLANCO);

                } else{
                    // %td and %tm print a zero-padded day and a 1-based month, so picker month
                    // index 2 with day 5 shows as "05/03/" followed by the four-digit year.
                    tv_fecha_entrega.setText(String.format("%td", calendarFechaEntrega) + "/" + String.format("%tm", calendarFechaEntrega) + "/" + String.format("%tY", calendarFechaEntrega));
                    tOrdenReparacion.setFecha_entrega(calendarFechaEntrega.getTime());
                }
            }
        }, calendarFechaEntrega.get(Calendar.YEAR), calendarFechaEntrega.get(Calendar.MONTH), calendarFechaEntrega.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show(mOrdenReparacionActivity.getFragmentManager(), "DateDialogFragment");

    }




	/**
	 * Reads the payment forms with "Seleccionar..." as the placeholder label, opening the database
	 * only for the read. The adapter is then attached, and the listener's first callback is
	 * absorbed by init_formaspago.
	 */
	private void cargarFormasPago(){
		try {			
	    	ERPMobile.openDBRead();
	    	
	    	DSFormaPago dsFormaPago=new DSFormaPago();
	    	formasPagoParaSpinner=dsFormaPago.getFormasPagoParaSpinner("Seleccionar...");
	    	
	    	ERPMobile.closeDB();
	
	    	formaspagoAdapter = new FormasPagoAdapter(mOrdenReparacionActivity, R.layout.spinner_item_small, formasPagoParaSpinner );
	    	formaspagoAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
	    	
	    	spinner_formaspago.setAdapter(formaspagoAdapter);
	    	spinner_formaspago.setOnItemSelectedListener(spinner_formaspago_selected);
			
		} catch (Exception e) {
			Log.e("ERPMobile", "Error",e);
		}

	}

    /**
     * Builds the subcuenta list from the order's client rather than the database. The list is
     * filled only when the client exists and has a non-empty subcuentas list.
     */
    private void cargarSubcuentas(TSubcuenta mSubcuenta){
        try {

            if (tOrdenReparacion.getCliente()!=null && tOrdenReparacion.getCliente().getSubcuentas()!=null && tOrdenReparacion.getCliente().getSubcuentas().size()>0) {
                //si el cliente tiene subcuentas las cargo
                subcuentasParaSpinner = (ArrayList<TSubcuenta>) tOrdenReparacion.getCliente().getSubcuentas().clone();
                TSubcuenta mSubcuentaEmpty = new TSubcuenta();
                // The placeholder has number 0, so a position-0 selection gives the order a
                // subcuenta numbered 0.
                mSubcuentaEmpty.setNumero_(0);
                mSubcuentaEmpty.setDescripcion("Seleccionar...");
                subcuentasParaSpinner.add(0, mSubcuentaEmpty);
            } else {//si no hay subcuentas que muestre un texto
                // With no subcuentas the spinner is disabled, and the list is reduced to a single
                // informative entry.
                spinner_subcuentas.setEnabled(false);
                TSubcuenta mSubcuentaEmpty = new TSubcuenta();
                mSubcuentaEmpty.setNumero_(0);
                mSubcuentaEmpty.setDescripcion("Cliente sin subcuentas");
                subcuentasParaSpinner.clear();
                subcuentasParaSpinner.add(mSubcuentaEmpty);
            }

            subcuentasAdapter = new SubcuentasSpinnerAdapter(mOrdenReparacionActivity, R.layout.spinner_item_small, subcuentasParaSpinner);
            subcuentasAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);


            spinner_subcuentas.setAdapter(subcuentasAdapter);
            spinner_subcuentas.setOnItemSelectedListener(spinner_subcuentas_selected);


        } catch (Exception e) {
            Log.e("ERPMobile", "Error",e);
        }

    }

    /**
     * Loads the sellers from the database and selects the one equal to the order's seller through
     * indexOf. datosOrdenToInterface sets the position again later through the adapter.
     */
    private void cargarVendedores(TVendedor Vendedor){
        try {
            //cargando vendedores desde BD
            ERPMobile.openDBRead();
            DSVendedor dsVendedor=new DSVendedor();
            vendedoresParaSpinner=dsVendedor.getVendedoresParaSpinner("Seleccionar...");
            ERPMobile.closeDB();

            vendedoresAdapter = new VendedoresAdapter(mOrdenReparacionActivity, R.layout.spinner_item_small, vendedoresParaSpinner );
            vendedoresAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);

            spinner_vendedores.setAdapter(vendedoresAdapter);
            spinner_vendedores.setSelection(vendedoresParaSpinner.indexOf(Vendedor));
            spinner_vendedores.setOnItemSelectedListener(spinner_vendedores_selected);





        } catch (Exception e) {
            Log.e("ERPMobile", "Error",e);
        }

    }

	/**
	 * Same flow as cargarVendedores for the repair states, loaded by DSOrdenReparacion with the
	 * "Seleccionar..." placeholder.
	 */
	private void cargarEstados(TEstadoReparacion Estado){
		try {

			//cargando estados desde BD
			ERPMobile.openDBRead();
			DSOrdenReparacion dsOrdenReparacion=new DSOrdenReparacion();
			estadosParaSpinner=dsOrdenReparacion.loadEstadosReparacionParaSpinner("Seleccionar...");
			ERPMobile.closeDB();

			estadosAdapter = new EstadosReparacionAdapter(mOrdenReparacionActivity, R.layout.spinner_item_small, estadosParaSpinner );
			estadosAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);

			spinner_estados.setAdapter(estadosAdapter);
			spinner_estados.setSelection(estadosParaSpinner.indexOf(Estado));
			spinner_estados.setOnItemSelectedListener(spinner_estados_selected);




		} catch (Exception e) {
			Log.e("ERPMobile", "Error",e);
		}

	}
	
	/**
	 * Reloads the objects for the order's client code and subcuenta number with the listener
	 * detached for the whole reload. It then selects the entry whose objeto_ code equals that of
	 * Objeto.
	 */
	private void cargarObjetos(TObjetoReparacion Objeto){
		try {
			spinner_objetosreparacion.setOnItemSelectedListener(null);
			//cargando objetosreparacion desde BD
			ERPMobile.openDBRead();
			DSObjetoReparacion dsObjetoReparacion=new DSObjetoReparacion();
			objetosreparacionParaSpinner=dsObjetoReparacion.getObjetosParaSpinner("Seleccionar...", tOrdenReparacion.getCliente().getCliente_(),tOrdenReparacion.getSubcuenta().getNumero_());
			ERPMobile.closeDB();
			
			objetosreparacionAdapter = new ObjetosReparacionAdapter(mOrdenReparacionActivity,R.layout.spinner_item_small, objetosreparacionParaSpinner );
			objetosreparacionAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
			
			spinner_objetosreparacion.setAdapter(objetosreparacionAdapter);
            int iSelectedPos=-1;
            // No break: if several entries share the code, the last match decides, and indexOf
            // gives its position.
            for (TObjetoReparacion tObjeto:objetosreparacionParaSpinner){
                if (tObjeto.getObjeto_().equals(Objeto.getObjeto_())){
                    iSelectedPos=objetosreparacionParaSpinner.indexOf(tObjeto);
                }
            }
            //si no encuentra el objeto para cliente-subcuenta, lo añade solo si es un objeto no cargado
            if (iSelectedPos==-1 && !Objeto.getObjeto_().isEmpty() && Objeto.getModelo().equals("(OBJETO NO CARGADO) ")) objetosreparacionParaSpinner.add(Objeto);

            // With a single entry there is nothing to choose, so the spinner is disabled;
            // otherwise it is enabled again, since an earlier call may have disabled it.
            if (objetosreparacionParaSpinner.size()==1)spinner_objetosreparacion.setEnabled(false);
            else spinner_objetosreparacion.setEnabled(true);

			spinner_objetosreparacion.setSelection(iSelectedPos);
			
			spinner_objetosreparacion.setOnItemSelectedListener(spinner_objetosreparacion_selected);


		} catch (Exception e) {
			Log.e("ERPMobile", "Error",e);
		}

	}

    /**
     * Opens a numeric EditTextDialog for one of the four percentages. iTipoDto picks the prompt
     * text and the current value, and it becomes the dialog's request code. Any other code keeps
     * the generic text and a starting value of 0.
     */
    public void pedirPorcentajeDescuento(int iTipoDto) {
        try {
            String sTitulo=getResources().getString(R.string.popup_dto_tit);
            String sTexto=getResources().getString(R.string.popup_dto_txt);
            int Request=iTipoDto;

            String sPor;
            double dPor=0.0;
            switch(iTipoDto){
                case 101:
                    sTexto=getResources().getString(R.string.popup_dto_mat_txt);
                    dPor=tOrdenReparacion.getPor_dto_mat();
                    break;
                case 102:
                    sTexto=getResources().getString(R.string.popup_dto_mo_txt);
                    dPor=tOrdenReparacion.getPor_dto_mo();
                    break;
                case 103:
                    sTexto=getResources().getString(R.string.popup_dto_maq_txt);
                    dPor=tOrdenReparacion.getPor_dto_maq();
                    break;
                case 104:
                    sTexto=getResources().getString(R.string.popup_dto_items_txt);
                    dPor=tOrdenReparacion.getPor_dto_item();
                    break;
            }

            // The current value is shown with the same two-decimal format used by df2 when the
            // answer is parsed.
            sPor=ERPMobile.doble2dec.format(dPor);

            EditTextDialog dialogFragment = EditTextDialog.newInstance(Request, sTitulo, sTexto, sPor);
            dialogFragment.isNumber(true);
            dialogFragment.setMoverActivity(false);
            // Targeting this fragment routes the dialog's result to onFinishFragmentDialog with
            // the request code above.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "Aviso dialogo");

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparaciónDatosFragment::pedirPorcentajeDescuento", e);
        }
    }

    @Override
    public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data)
    {
        AvisoDialog dialogFragment;
        int Request;
        String sTitulo;
        String sTexto;
        // First stage (101–104): validate the typed percentage and ask for confirmation. The
        // second stage (97–100) applies it.
        if (RequestCode == 101
                || RequestCode == 103
                || RequestCode == 102
                || RequestCode == 104) {
            if (ResultCode == Activity.RESULT_OK) {
                double pordto=0.0;
                String sPorDto="";
                try {

                    sPorDto= data.getStringExtra("KEY_DATO");

                    // An empty or unparsable answer leaves pordto at 0.0, so clearing the field
                    // requests a percentage of zero.
                    try{
                        if (!sPorDto.isEmpty()) pordto=df2.parse(sPorDto).doubleValue();
                    }catch (Exception e){
                    }


                    // Values above 100 or below 0 only show an error with request 14. That dialog
                    // has no target fragment, so the change ends there and nothing is applied.
                    if (pordto>100){
                        Request=14;
                        sTitulo=getResources().getString(R.string.error);
                        sTexto=getResources().getString(R.string.no_dto_mas_cien);
                        dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        dialogFragment.show(getFragmentManager(), "Aviso dialogo");

                    }else if (pordto<0){
                        Request=14;
                        sTitulo=getResources().getString(R.string.error);
                        sTexto=getResources().getString(R.string.no_dto_negativo);
                        dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        dialogFragment.show(getFragmentManager(), "Aviso dialogo");

                    }else{

                        Request=RequestCode;

                        sTitulo=getResources().getString(R.string.confirmar_cambiar_dto);
                        sTexto=getResources().getString(R.string.confirmar_cambiar_dto);

                        switch(RequestCode){
                            case 101:
                                // Maps each input code to its confirmation code (101→97, 102→98,
                                // 103→99, 104→100) and names the category in the confirmation
                                // text.
                                Request=97;
                                sTexto = getResources().getString(R.string.confirmar_cambiar_dto_txt,getResources().getString(R.string.materiales));
                                break;
                            case 102:
                                Request=98;
                                sTexto = getResources().getString(R.string.confirmar_cambiar_dto_txt,getResources().getString(R.string.mano_obra));
                                break;
                            case 103:
                                Request=99;
                                sTexto = getResources().getString(R.string.confirmar_cambiar_dto_txt,getResources().getString(R.string.maquinaria));
                                break;
                            case 104:
                                Request=100;
                                sTexto = getResources().getString(R.string.confirmar_cambiar_dto_txt,getResources().getString(R.string.otros));
                                break;
                        }

                        String sPor=ERPMobile.doble2dec.format(pordto);
                        // The formatted value travels with the confirmation dialog. setNegBt adds
                        // a cancel choice, and the target fragment brings an OK back here as
                        // 97–100.
                        dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto,sPor);
                        dialogFragment.setNegBt(true);
                        dialogFragment.setTargetFragment(this, 0);
                        dialogFragment.show(getFragmentManager(), "Aviso dialogo");
                    }

                } catch (Exception e) {
                    Log.e("ERPMobile", "Error en OrdenReparacionDatosFragment::onFinishFragmentDialog", e);
                }
            }
        }

        else
            if (RequestCode == 97
            || RequestCode == 99
            || RequestCode == 98
            || RequestCode == 100) {
            //cuando cambio el dto pregunto antes de cambiar y después cambio
            if (ResultCode == Activity.RESULT_OK) {
                try {

                    // Looks up the Trabajos tab by title, then its own pager adapter, to reach the
                    // line list affected by the new percentage.
                    OrdenReparacionTrabajosFragment mFragTrabajos = (OrdenReparacionTrabajosFragment) mOrdenReparacionActivity.mAdapter_ordenreparacion.getItem("Trabajos");
                    OrdenesTrabajoViewPagerAdapter mOrdenesTrabajoVPAdapter = (OrdenesTrabajoViewPagerAdapter) mFragTrabajos.mAdapter_ordenestrabajo;

                    //si el dato está vacío que no de error y que lo coloque a 0
                    double pordto=0.0;
                    // Parsed again from the confirmation result with the same rule: empty or
                    // unparsable gives 0.0.
                    String sPorDto= data.getStringExtra("KEY_DATO");
                    try{
                        if (!sPorDto.isEmpty()) pordto=df2.parse(sPorDto).doubleValue();
                    }catch (Exception e){
                    }


                    //aplico el nuevo descuento
                    OrdenTrabajoLineasFragment mLineasFrag=null;
                    // Each case stores the header percentage, applies it to the lines through
                    // aplicarDtosCabeceraOrdenReparacion with the confirmation code, and picks the
                    // lines tab by its title.
                    switch (RequestCode) {
                        case 97:
                            tOrdenReparacion.setPor_dto_mat(pordto);
                            tOrdenReparacion.aplicarDtosCabeceraOrdenReparacion(97, pordto);
                            // The raw text shown here is replaced right after by the rounded,
                            // formatted value written by datosOrdenToInterface.
                            et_dto_materiales.setText(sPorDto);
                            mLineasFrag=(OrdenTrabajoLineasFragment) mOrdenesTrabajoVPAdapter.getItem("Materiales");
                            break;
                        case 98:
                            tOrdenReparacion.setPor_dto_mo(pordto);
                            tOrdenReparacion.aplicarDtosCabeceraOrdenReparacion(98, pordto);
                            et_dto_mano_obra.setText(sPorDto);
                            mLineasFrag=(OrdenTrabajoLineasFragment) mOrdenesTrabajoVPAdapter.getItem("Mano de obra");
                            break;
                        case 99:
                            tOrdenReparacion.setPor_dto_maq(pordto);
                            tOrdenReparacion.aplicarDtosCabeceraOrdenReparacion(99, pordto);
                            et_dto_maquinaria.setText(sPorDto);
                            mLineasFrag=(OrdenTrabajoLineasFragment) mOrdenesTrabajoVPAdapter.getItem("Maquinaria");
                            break;
                        case 100:
                            tOrdenReparacion.setPor_dto_item(pordto);
                            tOrdenReparacion.aplicarDtosCabeceraOrdenReparacion(100, pordto);
                            et_dto_items.setText(sPorDto);
                            mLineasFrag=(OrdenTrabajoLineasFragment) mOrdenesTrabajoVPAdapter.getItem("Items");
                            break;
                    }

                    // Totals are recalculated before both this fragment and the activity are
                    // refreshed, so the screens show the new amounts.
                    tOrdenReparacion.recalcularDocumento();
                    datosOrdenToInterface();
                    mOrdenReparacionActivity.ordenReparacionToInterface();

                    // The lines adapter is notified so the visible rows of the affected category
                    // show their new percentages.
                    mLineasFrag.lineaOrdenTrabajoAdapter.notifyDataSetChanged();


                    mOrdenReparacionActivity.editado=true;


                } catch (Exception e) {
                    Log.e("ERPMobile", "Error en OrdenReparacionDatosFragment::REQUEST_CODE_PEDIR_PORDTO_MAT", e);
                }
            }
        }
    }

    /**
     * Starts the object editor for the order's client. Started from the fragment, so the result
     * with request 152 comes to this fragment's onActivityResult.
     */
    private void nuevoObjeto() {
        Intent crearObjetoReparacion=
                new Intent(getActivity(), ObjetoReparacionEditar.class);

        crearObjetoReparacion.putExtra("KEY_CLIENTE", tOrdenReparacion.getCliente().getCliente_());
        crearObjetoReparacion.putExtra("KEY_ACTIVITY_RETURN",true);
        startActivityForResult(crearObjetoReparacion, 152);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 152 is handled. The new object's code is wrapped in a
        // TObjetoReparacion, and cargarObjetos reloads the list from the database and selects the
        // entry with that code; tOrdenReparacion is not changed directly here.
        if (requestCode==152){
            if (resultCode==Activity.RESULT_OK){
                //tiene que ser objeto de reparación
                String sObjeto=data.getStringExtra("KEY_OBJETO_REPARACION");
                TObjetoReparacion tObjeto=new TObjetoReparacion();
                tObjeto.setObjeto_(sObjeto);

                cargarObjetos(tObjeto);

            }
        }
    }

}

/*
 * Shows the fields of the action held by the hosting Accion activity as read-only text and offers
 * an edit item in the options menu. onCreateView binds the views; onResume fills them through
 * AccionToInterface or, when there is no action, shows a toast and sends the activity back to the
 * action list. The edit item is disabled unless the activity grants permission; choosing it starts
 * AccionEditar with the action number, forwards the KEY_ACTIVITY_RETURN flag and finishes the
 * current activity. RFC2445ToInterface turns the action's recurrence rule string into a Spanish
 * sentence for the repetition field.
 */
package com.galriren.fragments.acciones;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAccion;
import com.galriren.erp.Accion;
import com.galriren.erp.AccionEditar;
import com.galriren.erp.R;
import com.galriren.utils.StrUtils;

public class AccionDatosFragment extends Fragment {
	TAccion Accion;
	// Views
	private TextView tv_emp_origen;
	private TextView tv_emp_destino;
	private TextView tv_subcuenta;
	private TextView tv_fecha_alta;
	private TextView tv_fecha_baja;
	private TextView tv_fecha_inicio;
	private TextView tv_fecha_fin;
	private TextView tv_fecha_resolucion;
	private TextView tv_descripcion;
	private TextView tv_resultado;
	private TextView tv_observacion;
	private TextView tv_canal;
	private TextView tv_estado;
	private TextView tv_duracion;
	private TextView tv_repeticion;
	private TextView tv_ultima_modificacion;
	private TextView tv_validada;
	private LinearLayout ll_subcuenta;
	// TouchListener
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.accion_datos, container, false);
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// invoked.
		setHasOptionsMenu(true);

		try {
			// Errors here are swallowed silently; if the cast fails, Accion stays null and
			// onResume takes the "no action" branch.
			Accion = ((Accion)getActivity()).Accion;
			
			tv_descripcion 		= (TextView)view.findViewById(R.id.accion_tv_descripcion);
			tv_resultado		= (TextView)view.findViewById(R.id.accion_tv_resultado);
			tv_observacion 		= (TextView)view.findViewById(R.id.accion_tv_observaciones);
			tv_canal 			= (TextView)view.findViewById(R.id.accion_tv_canal);
			tv_estado 			= (TextView)view.findViewById(R.id.accion_tv_estado);
			tv_emp_origen 		= (TextView)view.findViewById(R.id.accion_tv_emp_origen);
			tv_emp_destino 		= (TextView)view.findViewById(R.id.accion_tv_emp_destino);
			ll_subcuenta 		= (LinearLayout)view.findViewById(R.id.accion_ll_cliente_subcuenta);
			tv_subcuenta 		= (TextView)view.findViewById(R.id.accion_tv_cliente_subcuenta);
			tv_fecha_alta 		= (TextView)view.findViewById(R.id.accion_tv_fecha_alta);
			tv_fecha_baja 		= (TextView)view.findViewById(R.id.accion_tv_fecha_baja);		
			tv_fecha_inicio 	= (TextView)view.findViewById(R.id.accion_tv_fecha_inicio);
			tv_fecha_fin 		= (TextView)view.findViewById(R.id.accion_tv_fecha_final);
			tv_fecha_resolucion = (TextView)view.findViewById(R.id.accion_tv_fecha_resolucion);
			tv_duracion 		= (TextView)view.findViewById(R.id.accion_tv_duracion);
			tv_repeticion 		= (TextView)view.findViewById(R.id.accion_tv_repetitiva);
			tv_ultima_modificacion	= (TextView)view.findViewById(R.id.accion_tv_ultima_modificacion);
			tv_validada				= (TextView)view.findViewById(R.id.accion_tv_validada);
		} catch (Exception e) {}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Accion!=null)
			AccionToInterface();
    	else	{
    		// With no action to show, the user is told so and the activity returns to the list
    		// instead of displaying empty fields.
    		Toast.makeText(ERPMobile.context, R.string.no_existe_accion, Toast.LENGTH_LONG).show();
    		((Accion)getActivity()).volverAAcciones();
    	}
	}

	public void AccionToInterface() {
		try {

			tv_descripcion.setText(Accion.getDescripcion());
			tv_resultado.setText(Accion.getResultado());
			tv_observacion.setText(Accion.getObservaciones());
			tv_canal.setText(Accion.getCanal().getCanal_());
			tv_estado.setText(Accion.getEstado().getEstado_());
			tv_emp_origen.setText(Accion.getEmpleadoOrigen().getCodigoNombre());
			tv_emp_destino.setText(Accion.getEmpleadoDestino().getCodigoNombre());

			// The subaccount row is shown only when the third party is a client and the subaccount
			// number is above zero; in every other case the whole row is hidden.
			if ("KEY_CLIENTE".equals(Accion.getsTipoTercero()) && Accion.getSubcuenta().getNumero_()>0)
			{
				tv_subcuenta.setText(Accion.getSubcuenta().getCodSubctaMostrar() + " - " + Accion.getSubcuenta().getDescripcion());
			} else
				ll_subcuenta.setVisibility(View.GONE);
			// Plain dates use the date-only format, while the planned, resolution and last-change
			// times use the date-time format without seconds; each call passes
			// ERPMobile.FECHA_BLANCO as its third argument.
			tv_fecha_alta.setText(StrUtils.dateToString(Accion.getFecha_alta(),ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO));
			tv_fecha_baja.setText(StrUtils.dateToString(Accion.getFecha_baja(),ERPMobile.dateFormat, ERPMobile.FECHA_BLANCO));
			tv_fecha_inicio.setText(StrUtils.dateToString(Accion.getFecha_prevista_ini(),ERPMobile.datetimeNoSecsFormat, ERPMobile.FECHA_BLANCO));
			tv_fecha_fin.setText(StrUtils.dateToString(Accion.getFecha_prevista_fin(),ERPMobile.datetimeNoSecsFormat, ERPMobile.FECHA_BLANCO));
			tv_fecha_resolucion.setText(StrUtils.dateToString(Accion.getFecha_resol(),ERPMobile.datetimeNoSecsFormat, ERPMobile.FECHA_BLANCO));
			tv_ultima_modificacion.setText(StrUtils.dateToString(Accion.getTimeupdate(),ERPMobile.datetimeNoSecsFormat, ERPMobile.FECHA_BLANCO));
			// The number appears only when the duration is positive, but the unit is appended in
			// any case, so a duration of 0 gives just " minutos". A duration of 30 with unit "h"
			// gives "30 horas".
			String sDuracionTotal = "";
			try {
				if (Accion.getDuracion_resol()>0)
					sDuracionTotal = String.valueOf(Accion.getDuracion_resol());
			} catch (Exception e) {}
			String sMedidaDuracion = Accion.getMedida_resol();
			// A missing unit is treated as minutes; an unknown letter leaves the number without
			// any unit.
			if (sMedidaDuracion==null) sMedidaDuracion = "M";
			if ( sMedidaDuracion.toUpperCase().equals("S"))
				sDuracionTotal += " segundos";
			else if ( sMedidaDuracion.toUpperCase().equals("M"))
				sDuracionTotal += " minutos";
			else if ( sMedidaDuracion.toUpperCase().equals("H"))
				sDuracionTotal += " horas";
			else if ( sMedidaDuracion.toUpperCase().equals("D"))
				sDuracionTotal += " dias";
			tv_duracion.setText(sDuracionTotal);

			// The repetition text is filled only when the action has a non-empty recurrence
			// summary.
			if (Accion.getAccionPediodicaResumen().length()>0)
				tv_repeticion.setText(RFC2445ToInterface());

			// Set to "no" first and switched to "yes" only when the action is validated.
			tv_validada.setText(R.string.no);
			if (Accion.isValidado())
				tv_validada.setText(R.string.si);

		} catch (Exception e) {
            Log.e("ERPMobile Accion",e.getMessage());
		}
	}
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.accion_datos_menu, menu);
		MenuItem item_editar = menu.findItem(R.id.accion_datos_editar);
		// The hosting activity decides whether this action may be edited; if not, the item gets
		// the disabled icon and cannot be chosen.
		boolean permisoEditar = ((Accion)getActivity()).permisoEditar(Accion);
		if (!permisoEditar) {
			item_editar.setIcon(R.drawable.ic_actionbar_edit_disabled);
			item_editar.setEnabled(false);
		}
    	super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
	public boolean onOptionsItemSelected (MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.accion_datos_editar:
    	{
			Intent editarAccion = new Intent(getActivity(), AccionEditar.class);
			editarAccion.putExtra("KEY_ACCION", Accion.getAccion_());
			// Stays false when the launching intent carries no extras, because the resulting
			// exception is caught.
			Boolean activityReturn = false;
			try {
    			activityReturn = getActivity().getIntent().getExtras().getBoolean("KEY_ACTIVITY_RETURN");
    		} catch (Exception e) {}
    		if (activityReturn)
    			editarAccion.putExtra("KEY_ACTIVITY_RETURN", true);
			startActivity(editarAccion);
			// Finishing here makes the editor take this screen's place, so this activity is not
			// kept behind it.
			getActivity().finish();
    		
    		return true;
    	}	
    	default:
    		return super.onOptionsItemSelected(item);
    	}
    }
    
	public String RFC2445ToInterface() {
		// The rule is split on ';', and each part is matched with contains() in the order
		// INTERVAL, FREQ, BYDAY, COUNT, UNTIL. For example,
		// "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;COUNT=5" becomes "acción repetitiva cada 2 Semana(s)
		// los días LU-MI durante 5 veces."
		String[] StrArray = Accion.getAccionPediodicaResumen().split(";");
		String sRepCantidad	= "";
		String sRepMedida	= "";
		String sRepDias		= "";
		String sRepFinVeces	= "";
		String sRepFinHasta	= "";
		for(int i=0;i<StrArray .length;i++)  {
			try {
				if (StrArray[i].contains("INTERVAL")) {
	    			int desde = StrArray[i].indexOf("=");
					sRepCantidad = StrArray[i].substring(desde+1, StrArray[i].length());
	    		}
				else if (StrArray[i].contains("FREQ")) {
	    			if (StrArray[i].contains("DAILY"))
	    				sRepMedida = " Día(s)";
	    			else if (StrArray[i].contains("WEEKLY"))
	    				sRepMedida = " Semana(s)";
	    			else if (StrArray[i].contains("MONTHLY"))
	    				sRepMedida = " Mes(es)";
	    			else if (StrArray[i].contains("YEARLY"))
	    				sRepMedida = " Año(s)";
	    		}
				else if (StrArray[i].contains("BYDAY")) {
	    			// Each two-letter weekday code found adds its Spanish abbreviation with a
	    			// trailing dash, always in Monday-to-Sunday order, whatever order the rule
	    			// lists them in.
	    			if (StrArray[i].contains("MO"))
	    				sRepDias += "LU-";
	    			if (StrArray[i].contains("TU"))
	    				sRepDias += "MA-";
	    			if (StrArray[i].contains("WE"))
	    				sRepDias += "MI-";
	    			if (StrArray[i].contains("TH"))
	    				sRepDias += "JU-";
	    			if (StrArray[i].contains("FR"))
	    				sRepDias += "VI-";
	    			if (StrArray[i].contains("SA"))
	    				sRepDias += "SA-";
	    			if (StrArray[i].contains("SU"))
	    				sRepDias += "DO-";
				} 
				else if (StrArray[i].contains("COUNT")) {
	    			int desde = StrArray[i].indexOf("=");
					sRepFinVeces = StrArray[i].substring(desde+1, StrArray[i].length());
	    		}
				else if (StrArray[i].contains("UNTIL")) {
	    			int desde = StrArray[i].indexOf("=");
					// The value after '=' is read as four year digits, two month digits and two
					// day digits, then rearranged as day/month/year.
					String asA = StrArray[i].substring(desde+1, desde+5);
					String asM = StrArray[i].substring(desde+5, desde+7);
					String asD = StrArray[i].substring(desde+7, desde+9);
					sRepFinHasta = asD + "/" + asM + "/" + asA;
				}
			}catch (Exception e) {}
		}
		String sTexto = "acción repetitiva cada " + sRepCantidad + sRepMedida;
		if (sRepDias.length()>0)
			sTexto += " los días " + sRepDias.substring(0, sRepDias.length()-1);
		// A repeat count takes precedence; only when there is no count is the end shown as the
		// UNTIL date.
		if (sRepFinVeces.length()>0)
			sTexto += " durante " + sRepFinVeces + " veces.";
		else
			sTexto += " hasta " + sRepFinHasta + ".";
		return sTexto;
	}
}

package com.galriren.erp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TPropiedad;
import com.galriren.clases.TStock;
import com.galriren.clases.TTarifaArticulo;
import com.galriren.clases.TTarifaVenta;
import com.galriren.datasources.DSDesglose;
import com.galriren.datasources.DSLineaDocumento;
import com.galriren.datasources.DSTarifaArticulo;
import com.galriren.datasources.DSTarifaVenta;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.ExecutorsActivity;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import mirko.android.datetimepicker.date.DatePickerDialog;

public class LineaDocumento extends ExecutorsActivity implements ERPMobileDialogInterface, View.OnFocusChangeListener {

	// Views
	private EditText et_articulo, et_cantidad_cajas, et_cantidad, et_pvp, et_fecha;

	private TextView tv_precio_aplicado;

	private LinearLayout layout_observaciones, layout_texto_ampliado; 
	private View sep_observaciones, sep_texto_ampliado; 

	// Fecha de la linea
	private Calendar calendar_fecha = Calendar.getInstance();

	// Datos de la linea
	private TLineaDocumento lineaDocumento;							//la linea que se esta editando
	private TStock Stock; 											//stock que se obtiene para el articulo que se elija
	private int cliente_; 
	private String keyTipoPrecioUsar;								//clave de la preferencia sobre el uso de precio neto/bruto
	private boolean bUsarPrecioBruto; 								//si se usa el precio bruto en vez del neto
	private int tablaDtos;
	private boolean bModoSeleccionDesgloseManual; 					//si el usuario ha cambiado desglose y ya no se calcula nada mas con las propiedades
	private String sTarifaMostrar;

	boolean bOcultarTextoAmpliado; 
	boolean bOcultarObservaciones; 	


	// UI methods
	/*************************************************************************************
	 * public void showDialogFecha()
	 * muestra un cuadro de dialogo con un datepicker. la fecha elegida se guarda en
	 * calendar_fecha y se muestra en et_fecha
	 *************************************************************************************/
	public void showDialogFecha(){		
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePickerDialog view, int year,	int monthOfYear, int dayOfMonth) {	
				
				calendar_fecha.set(year, monthOfYear, dayOfMonth);
				// A year of 1900 or earlier clears the date field, so the field stays empty when
				// no real date was picked.
				if (year <= 1900) et_fecha.setText("");				
				else et_fecha.setText(String.format("%tY", calendar_fecha)+"/"+String.format("%tm", calendar_fecha)+"/"+String.format("%td", calendar_fecha)); 
			}
		},
		calendar_fecha.get(Calendar.YEAR),
		calendar_fecha.get(Calendar.MONTH),
		calendar_fecha.get(Calendar.DAY_OF_MONTH));

		datePickerDialog.show(getFragmentManager(), "DateDialogFragment");

	}

	// Stock and desglose methods
	private ArrayList<TDesglose> calcularDesglosesConStock(String almacen_, String articulo_){
		ArrayList<TDesglose> listaDesgloses=new ArrayList<TDesglose>();;
		try
		{
			ERPMobile.openDBRead();
			DSDesglose dsDesglose=new DSDesglose();
			listaDesgloses = dsDesglose.loadDesglosesConStockArticulo(almacen_,articulo_, ERPMobile.LineasDocumentoParaComprobacion);
			ERPMobile.closeDB();
		}
		catch (Exception E)
		{
			Log.e("ERPMobile","Error en LineaDocumento::calcularDesglosesConStock",E);
		} 
		return listaDesgloses;
	}

	/**
	 * Subtracts from Stock the quantity already used by the lines of the document being edited, so
	 * the available amount is not counted twice. Stock must be loaded before the call; any
	 * exception is logged and Stock keeps whatever was subtracted up to that point.
	 */
	private void restarStockDocumentoActual()
	{    	
		try
		{
			int desglose_linea;
			ArrayList<TLineaDocumento> LineasDocumento= ERPMobile.LineasDocumentoParaComprobacion;
			if (LineasDocumento.size() > 0){
				Iterator<TLineaDocumento> iterLineas= LineasDocumento.iterator();

				while (iterLineas.hasNext())
				{
					TLineaDocumento Linea = iterLineas.next();
					desglose_linea=0; 
					if (Linea.getArticulo().getDesgloseSeleccionado()!=null) desglose_linea = Linea.getArticulo().getDesgloseSeleccionado().getDesglose_(); 					
					// A line reduces this stock when it has the same article and the same
					// breakdown; a line with no selected breakdown counts as breakdown 0.
					if (Stock.getArticulo_().equals(Linea.getArticulo().getArticulo_()) && Stock.getDesglose_()==desglose_linea) 
					{	
						// Box-sold articles keep the line quantity in boxes, so it is multiplied
						// by the sale factor to get units. Example: 3 boxes with factor 12 remove
						// 36 units. A factor of 0 falls back to the raw quantity.
						if (Linea.getArticulo().getMagnitud().isPorCajas() && Linea.getArticulo().getFactorventa()!= 0)
							Stock.setStock(Stock.getStock() - (Linea.getCantidad() * Linea.getArticulo().getFactorventa()));	
						else Stock.setStock(Stock.getStock() - Linea.getCantidad());
					}
					else 
					{
						// Si el usuario ha cambiado desgloses ya no buscamos nada mas, significa que ha elegido el desglose
						if (!bModoSeleccionDesgloseManual && Linea.getArticulo().getPropiedades().size()==1 && ((TPropiedad)Linea.getArticulo().getPropiedades().get(0)).isValoresdinamicos())						
						{
							if (Stock.getArticulo_().equals(Linea.getArticulo().getArticulo_()))
							{
								if (Linea.getArticulo().getMagnitud().isPorCajas() && Linea.getArticulo().getFactorventa()!= 0)
									Stock.setStock(Stock.getStock() - (Linea.getCantidad() * Linea.getArticulo().getFactorventa()));	
								else Stock.setStock(Stock.getStock() - Linea.getCantidad());
							}
						}	
					}
				}								
			} 
		}
		catch (Exception E)
		{
			Log.e("ERPMobile","Error en LineaDocumento::restarStockDocumentoActual",E);
		}
	}

	//////////////////////////
	// Dialogs
	private void dialogSeleccionarTarifaVenta(){
		try
		{
			// Dialog para elegir el precio: ultima venta, tarifa del cliente o tarifas del articulo
			AlertDialog.Builder confirmar = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			confirmar.setCancelable(false);
			LayoutInflater layoutInflater  = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.popup_seleccionar_tarifa, null);
			final TextView tv_cabecera = (TextView)view.findViewById(R.id.popup_tarifa_tv_cabecera);
			tv_cabecera.setText(R.string.seleccionar_tarifa); 
			final TextView tv_texto = (TextView)view.findViewById(R.id.popup_tarifa_tv_articulo_texto); 
			tv_texto.setText(((TLineaDocumento) lineaDocumento).getArticulo().getNombre()); 

			final RadioButton rb_ninguna= (RadioButton)view.findViewById(R.id.popup_tarifa_rb_none); rb_ninguna.setVisibility(View.GONE);
			final RadioButton rb_ultima_venta = (RadioButton)view.findViewById(R.id.popup_tarifa_rb_ultimo_precio);
			if (sTarifaMostrar.equals("TARIFA_ULTIMA_VENTA")) rb_ultima_venta.setChecked(true);
			final RadioButton rb_tarifa_cliente = (RadioButton)view.findViewById(R.id.popup_tarifa_rb_tarifa_cliente);
			if (sTarifaMostrar.equals("TARIFA_CLIENTE")) rb_tarifa_cliente.setChecked(true);

			final LinearLayout llPrecios = (LinearLayout)view.findViewById(R.id.popup_tarifas_ll_precios);
			final TextView tv_ninguna = (TextView)view.findViewById(R.id.popup_tarifa_tv_none); tv_ninguna.setVisibility(View.GONE);
			final TextView tv_ultima_venta = (TextView)view.findViewById(R.id.popup_tarifa_tv_ultimo_precio);
			final TextView tv_tarifa_cliente = (TextView)view.findViewById(R.id.popup_tarifa_tv_tarifa_cliente);

			// Datos documento
			TLineaDocumento tLineaUltimaVentaSinOferta;
			TTarifaVenta Tarifa;
			double dTarifaCliente; 
			int iDesglose_ ; 

			iDesglose_ = 0; 
			if (((TLineaDocumento) lineaDocumento).getArticulo().getDesgloseSeleccionado()!=null) iDesglose_=((TLineaDocumento) lineaDocumento).getArticulo().getDesgloseSeleccionado().getDesglose_();

			// Obtenemos las tarifas del articulo, la ultima venta y la tarifa del cliente
			ERPMobile.openDBRead();
			DSTarifaArticulo dsTarifaArticulo = new DSTarifaArticulo(); 
			ArrayList<TTarifaArticulo> listaTarifas = dsTarifaArticulo.loadTarifasArticulo(((TLineaDocumento) lineaDocumento).getArticulo());
			// With no prices for the article as a whole and a breakdown selected, the second load
			// passes true, so the breakdown's own prices are tried as well.
			if ((listaTarifas==null || listaTarifas.size()==0) && iDesglose_>0) listaTarifas = dsTarifaArticulo.loadTarifasArticulo(((TLineaDocumento) lineaDocumento).getArticulo(),true);

			DSLineaDocumento dsLineaDocumento = new DSLineaDocumento(); 
			tLineaUltimaVentaSinOferta = dsLineaDocumento.loadUltimaVentaSinOferta(cliente_,((TLineaDocumento) lineaDocumento).getArticulo().getArticulo_(),iDesglose_); 

			Tarifa = new TTarifaVenta(); dTarifaCliente=0; 
			DSTarifaVenta dsTarifaVenta =new DSTarifaVenta(); 
			// A customer price is only looked up when there is a discount table; otherwise it
			// stays at 0 and its option is hidden.
			if (tablaDtos > 0 )
			{
				// Articles whose single property has dynamic values look up the customer price
				// with breakdown 0 instead of the selected breakdown.
				if (((TLineaDocumento) lineaDocumento).getArticulo().getPropiedades().size()==1 && ((TPropiedad)((TLineaDocumento) lineaDocumento).getArticulo().getPropiedades().get(0)).isValoresdinamicos() )
					Tarifa = dsTarifaVenta.loadTarifaVentaArticulo(tablaDtos,((TLineaDocumento) lineaDocumento).getArticulo(),0); 
				else Tarifa = dsTarifaVenta.loadTarifaVentaArticulo(tablaDtos,((TLineaDocumento) lineaDocumento).getArticulo(),iDesglose_);
			} 
			ERPMobile.closeDB();

			if (tLineaUltimaVentaSinOferta!=null) {
				tv_ultima_venta.setVisibility(View.VISIBLE); 
				tv_ultima_venta.setText(ERPMobile.decimalformat.format(tLineaUltimaVentaSinOferta.getPrecio())+" €");
			}
			else {
				rb_ultima_venta.setVisibility(View.GONE);
				tv_ultima_venta.setVisibility(View.GONE);			
			}

			// A price of 0 is treated as no customer price.
			if (Tarifa!=null && Tarifa.getPtv()!=0.0){
				tv_tarifa_cliente.setVisibility(View.VISIBLE); 
				tv_tarifa_cliente.setText(ERPMobile.decimalformat.format(Tarifa.getPtv())+" €");
				dTarifaCliente = Tarifa.getPtv();			
			}
			else {
				rb_tarifa_cliente.setVisibility(View.GONE);
				tv_tarifa_cliente.setVisibility(View.GONE);
			}			

			// Copied into a final local because the button listener below needs a value that does
			// not change.
			final double dTarifaClienteAux = dTarifaCliente; 			
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1);    
			textViewParams.gravity = Gravity.CENTER;
			final RadioGroup rgTarifas = (RadioGroup) view.findViewById(R.id.popup_tarifa_rg_tarifas); 

			if (listaTarifas.size()>0)
			{
				for (TTarifaArticulo tTarifaArticulo : listaTarifas) {
					RadioButton rbTar = new RadioButton(new ContextThemeWrapper(this, R.style.ERP_Popup_RadioButton), null,0);
					rbTar.setTag(R.string.tag_radiogroup_tarifa, tTarifaArticulo);
					rbTar.setText(tTarifaArticulo.getsDescripcionTarifa() + " :"); 
					rbTar.setButtonDrawable(R.drawable.selector_btn_radio);
					rbTar.setClickable(true);
					rgTarifas.addView(rbTar);
					// Pre-checks the price that was applied last, so reopening the dialog shows
					// the current choice.
					if (tTarifaArticulo.getsTarifaArticulo_().equals(sTarifaMostrar)) rbTar.setChecked(true);  
					
					TextView tvTar = new TextView(new ContextThemeWrapper(this, R.style.ERP_Popup_RadioButton_Text), null,0);
					tvTar.setLayoutParams(textViewParams);											
					tvTar.setText(ERPMobile.decimalformat.format(tTarifaArticulo.getdBaseTarifa()) + " €");
					llPrecios.addView(tvTar);
				}
			} else 	if (tv_tarifa_cliente.getVisibility()==View.GONE && tv_ultima_venta.getVisibility()==View.GONE){
				RadioButton rbTar = new RadioButton(new ContextThemeWrapper(this, R.style.ERP_Popup_RadioButton), null,0);
				rbTar.setText(""); 
				rbTar.setButtonDrawable(R.drawable.selector_btn_radio);
				rbTar.setClickable(false);
				rbTar.setVisibility(View.INVISIBLE); 
				rgTarifas.addView(rbTar);
				
				TextView tvTar = new TextView(new ContextThemeWrapper(this, R.style.ERP_Popup_RadioButton_Text), null,0);
				tvTar.setLayoutParams(textViewParams);											
				tvTar.setText(getResources().getString(R.string.no_tarifas));
				llPrecios.addView(tvTar);
			}

			String sAceptar = getResources().getString(R.string.aceptar);
			confirmar.setPositiveButton(sAceptar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String sPrecioAplicado = ""; 
					
					if (rb_ultima_venta.isChecked()){
						// Only reachable when a last sale was found, since the radio button is
						// hidden otherwise.
						lineaDocumento.setPrecio(tLineaUltimaVentaSinOferta.getPrecio());
						// Last sale and customer price leave the line with no price-list code;
						// only an article price list stores its code.
						lineaDocumento.setTarifa_("");
						sTarifaMostrar = "TARIFA_ULTIMA_VENTA"; 
						sPrecioAplicado = "Último precio de venta"; 
					} else if (rb_tarifa_cliente.isChecked()) { 
						lineaDocumento.setPrecio(dTarifaClienteAux); 
						lineaDocumento.setTarifa_("");
						sTarifaMostrar = "TARIFA_CLIENTE"; 
						sPrecioAplicado = "Tarifa del cliente"; 
					} else { 
						
						RadioButton rbTarifaSelected = (RadioButton) rgTarifas.findViewById(rgTarifas.getCheckedRadioButtonId());
						// Nothing checked means the price is left as it was and the "applied
						// price" label is hidden.
						if (rbTarifaSelected!=null) {
							TTarifaArticulo tTarifaArticulo = (TTarifaArticulo)rbTarifaSelected.getTag(R.string.tag_radiogroup_tarifa);
							lineaDocumento.setPrecio(tTarifaArticulo.getdBaseTarifa());
							sTarifaMostrar = tTarifaArticulo.getsTarifaArticulo_(); 
							sPrecioAplicado = tTarifaArticulo.getsDescripcionTarifa(); 
							lineaDocumento.setTarifa_(sTarifaMostrar);
						}
						
					}

					
					if (!sPrecioAplicado.isEmpty()){
						tv_precio_aplicado.setVisibility(View.VISIBLE); 
						tv_precio_aplicado.setText("Precio: "+sPrecioAplicado); 
					}
					else tv_precio_aplicado.setVisibility(View.GONE);
					
					
					// Totals are recalculated before the screen is refreshed so the new price
					// shows up in them.
					lineaDocumento.recalcularTotalesLinea();
					lineaDocumentoToInterface(0);

				}
			});
			confirmar.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss(); 
				}
			});

			confirmar.setView(view);
			confirmar.show();
		}
		catch (Exception E)
		{
			Log.e("ERPMobile","Error en lineadocumento::dialogSeleccionarTarifa",E);
		}			
	}

	/**
	 * Lets the user choose net or gross price. The choice is saved under keyTipoPrecioUsar and is
	 * also kept in bUsarPrecioBruto for this screen.
	 */
	private void dialogSeleccionarPrecioBruto(){
		try 
		{
			AlertDialog.Builder confirmar = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			confirmar.setCancelable(false);
			LayoutInflater layoutInflater  = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.popup_seleccionar_tipo_precio, null);
			final RadioButton rb_neto= (RadioButton)view.findViewById(R.id.popup_precio_rb_neto);
			final RadioButton rb_bruto= (RadioButton)view.findViewById(R.id.popup_precio_rb_bruto);

			if (bUsarPrecioBruto) rb_bruto.setChecked(true); else rb_neto.setChecked(true); 

			confirmar.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ERPMobile.setBooleanPref(ERPMobile.bdPrefs,keyTipoPrecioUsar,rb_bruto.isChecked());
					bUsarPrecioBruto = rb_bruto.isChecked();						
				}
			});
			confirmar.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss(); 
				}
			});
			confirmar.setView(view);
			confirmar.show();
		}
		catch (Exception E)
		{
			Log.e("ERPMobile","Error en lineadocumento::dialogSeleccionarPrecioBruto",E);
		}
	}	

	//////////////////////////
	// Interface callbacks
	@Override
	public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent Data) {
		try
		{
			// Codes 12, 13 and 22 return to the document. 13 clears the article first, and 22 only
			// returns when the dialog ends with OK.
			if (RequestCode==12) {
				volverADocumento();
			} else if (RequestCode==13) {
				et_articulo.setText("");
				volverADocumento();
			} else if (RequestCode==80) { //dialogo de stock
				if (ResultCode==RESULT_OK) { //vender el stock disponible

					// Accepting sells everything that is left, which may be zero or negative if
					// the document already uses more than the stock.
					double stockAVender=Stock.getStock();
					// Converts available units back to boxes for box-sold articles. Example: 30
					// units with factor 12 give a quantity of 2.5 boxes.
					if (lineaDocumento.getArticulo().getMagnitud().isPorCajas() && lineaDocumento.getArticulo().getFactorventa()!= 0)
						stockAVender=Stock.getStock()/lineaDocumento.getArticulo().getFactorventa();
					lineaDocumento.setCantidad(stockAVender); 

					lineaDocumento.recalcularTotalesLinea();
					lineaDocumentoToInterface(0);
					et_pvp.requestFocus();
				} else { //cantidad por defecto de una unidad
					// Declining the stock offer falls back to a default of one unit, and focus
					// goes to whichever quantity field the magnitude uses.
					double stockAVender=1;
					if (lineaDocumento.getArticulo().getMagnitud().isPorCajas() && lineaDocumento.getArticulo().getFactorventa()!= 0)
						stockAVender=1/lineaDocumento.getArticulo().getFactorventa();
					lineaDocumento.setCantidad(stockAVender); 

					lineaDocumento.recalcularTotalesLinea();
					lineaDocumentoToInterface(0);
					if (lineaDocumento.getArticulo().getMagnitud().isPorCajas()){
						et_cantidad_cajas.requestFocusFromTouch();
						et_cantidad_cajas.selectAll();							
					} else {
						et_cantidad.requestFocusFromTouch();
						et_cantidad.selectAll();
					}
				}
			}
			else if (RequestCode == 22) {
				if (ResultCode == RESULT_OK) volverADocumento();
			}

		}
		catch (Exception e) 
		{
			Log.e("ERPMobile","Error en LineaDocumento::onFinishFragmentDialog",e);
		}
	}

	/**
	 * Toggles the notes and extended-text sections, but only those flagged as hideable. Each
	 * separator always follows the visibility of its section.
	 */
	private void CambiarVisibleOtrosDatos() {
		try 
		{
			if (bOcultarObservaciones)
			{
				if (layout_observaciones.getVisibility()==View.VISIBLE){
					sep_observaciones.setVisibility(View.GONE); 
					layout_observaciones.setVisibility(View.GONE);
				}
				else {
					sep_observaciones.setVisibility(View.VISIBLE); 
					layout_observaciones.setVisibility(View.VISIBLE);
				}
			}

			if (bOcultarTextoAmpliado)
			{			
				if (layout_texto_ampliado.getVisibility()==View.VISIBLE){
					sep_texto_ampliado.setVisibility(View.GONE); 
					layout_texto_ampliado.setVisibility(View.GONE);					
				}
				else {
					sep_texto_ampliado.setVisibility(View.VISIBLE); 
					layout_texto_ampliado.setVisibility(View.VISIBLE);										
				}
			}
		} catch (Exception e){
			Log.e("ERPMobile","Error en LineaDocumentos::CambiarVisibleOtrosDatos",e);
		}
	}    

}

package com.galriren.erp;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.galriren.adapters.ConceptosCarteraAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TConceptoCartera;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.datasources.DSConceptoCartera;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.datasources.DSReferenciaSalida;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.CambiarNDocDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.CustomViewPager;
import com.galriren.utils.ExecutorsActivity;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class Documento extends ExecutorsActivity implements ERPMobileDialogInterface,
        View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener,
         ViewPager.OnPageChangeListener {
		
	private int tipo_;
    public TDocumento Documento_2;
    public TMovimientoCartera MovCarteraSeleccionado;
    public boolean permisoAnticipo = true;
    private boolean mostrarComoAlbaran;
    private TextView tv_fecha;
    private boolean bEsPosibleCliente;
    boolean nuevo_documento;
    private boolean bPedirAnticipo;
    private InputMethodManager imm;
    private DecimalFormat df2;
    boolean editadoAnticipo;
    private ArrayList<String> slTabsDocumento;
    private CustomViewPager mViewPager;
    
    
    /**
     * Realiza los controles necesarios y pide la información para el nuevo anticipo,
     * o para editar el anticipo indicado.
     * Si bMostrandoPanel es true no se muestran los avisos de error.
     * 
     * @param pMovimientoCartera anticipo a editar, o null para uno nuevo
     * @param bMostrandoPanel
     */
    public void clickAnticipo(final TMovimientoCartera pMovimientoCartera, boolean bMostrandoPanel)
    {
    	final TMovimientoCartera MovimientoCartera= pMovimientoCartera;
    	boolean bEditando = MovimientoCartera != null;
		
		try
		{
			
			// The pager moves to the "Cobros" tab if there is one. If there is none, the current
			// page stays.
			for (int i=0; i<slTabsDocumento.size(); i++)
        	{
	        	if(slTabsDocumento.get(i).equals("Cobros"))
	        	{
	        		mViewPager.setCurrentItem(i, true);
	        	}
        	}
			boolean bPedidoConReferencias=false;
			
			// The references query runs only for tipo 9. For every other tipo,
			// bPedidoConReferencias stays false.
			if(Documento_2.getTipo_() == 9)
			{
				ERPMobile.openDBRead();
				DSReferenciaSalida dsReferenciaSalida = new DSReferenciaSalida();
				bPedidoConReferencias=dsReferenciaSalida.pedidoTieneReferenciasDeAlbaran(Documento_2.getTipo_(), Documento_2.getSerie().getSerie_(), Documento_2.getDocumento_());
				ERPMobile.closeDB();
			}
			
				
        	// Anticipos are refused only when editing an existing tipo "A" movement on a tipo 11
        	// document, or on a tipo 10 document already facturado. Any new anticipo, or any edit
        	// of a non-"A" movement, goes on to the other checks.
        	if (Documento_2.getTipo_() != 11 && (Documento_2.getTipo_() != 10 || !Documento_2.isFacturado())
        			|| !bEditando || !MovimientoCartera.getTipo().equals("A"))
        	{
        		if (!bEsPosibleCliente)
        		{
        			// There must be something to charge. A new anticipo is refused when the
        			// rounded anticipo already equals the rounded total, but editing is allowed
        			// even then so an existing amount can be lowered.
        			if (ERPMobile.Redondear(Documento_2.getTotal(), 2)!=0 &&
        					(ERPMobile.Redondear(Documento_2.getTotal(), 2)!=ERPMobile.Redondear(Documento_2.getAnticipo(), 2) ||
        					 bEditando))
        			{
        				// Bit 2 of the vendedor's pvencimientos mask grants permission to modify
        				// vencimientos. Without it the request is refused with
        				// usuario_sin_permiso.
        				if ((ERPMobile.vendedor.getPvencimientos() & 2)==2)
        				{
        					// An "A" movement not marked modificado is shown with the
        					// editar_anticipo_erp error and cannot be edited here. Only movements
        					// created or changed on this device pass this check.
        					if (bEditando && MovimientoCartera.getTipo().equals("A") && !MovimientoCartera.isModificado())
        					{
        						if (!bMostrandoPanel)
        						{
        							final int Request=14;
        							String sTitulo = getResources().getString(R.string.error);
        							String sTexto = getResources().getString(R.string.editar_anticipo_erp);
        							AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
        							dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        						}
        					}
        					else if (bEditando && MovimientoCartera.getTipo().equals("A") && !ERPMobile.vendedor.getVendedor_().equals(MovimientoCartera.getVendedor_()))
        					{
        						if (!bMostrandoPanel)
        						{
        							final int Request=14;
        							String sTitulo = getResources().getString(R.string.error);
        							String sTexto = getResources().getString(R.string.editar_anticipo_otro_vendedor);
        							AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
        							dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        						}
        					}
        					else
        					{
        						// This check must stay ahead of the plain permisoAnticipo check.
        						// Otherwise an albarán shown as facturado would get the generic
        						// no-permission text instead of its own message, and would not
        						// return early.
        						if (!permisoAnticipo && mostrarComoAlbaran)
        						{
        							if (!bMostrandoPanel)
        							{
        								final int Request=14;
            							String sTitulo = getResources().getString(R.string.error);
            							String sTexto = getResources().getString(R.string.no_editar_albaran_facturado);
            							AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            							dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        							}
        							
        							return;
        						}
        						else if (permisoAnticipo==false)
                                {
        							if (!bMostrandoPanel)
        							{
        								final int Request=14;
            							String sTitulo = getResources().getString(R.string.error);
            							String sTexto = getResources().getString(R.string.no_permiso_modificar_documentos);
            							AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            							dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        							}
                                }
                                else if(Documento_2.getTipo_() == 9 && bPedidoConReferencias)
                                {
                                	if (!bMostrandoPanel)
        							{
        								final int Request=14;
            							String sTitulo = getResources().getString(R.string.error);
            							String sTexto = getResources().getString(R.string.editar_anticipo_pedido_servido);
            							AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            							dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        							}
                                }
        						else
        						{
    								// The mobile printer is connected before the dialog opens, in
    								// case a receipt is printed automatically once the anticipo is
    								// accepted.
    								ERPMobile.conectarImpresoraMovil();
	        						
	        						ERPMobile.openDBRead();
	        						DSConceptoCartera dsConcepto = new DSConceptoCartera();
	        						final ArrayList<TConceptoCartera> conceptosParaSpinner = dsConcepto.getConceptosParaSpinner("Seleccionar...");
	        						ERPMobile.closeDB();
		        						
		        					// Entry 0 of the list is the "Seleccionar..." placeholder, so
		        					// at least one real concepto needs size > 1.
		        					if (conceptosParaSpinner.size() > 1)
		        					{
		        						final Dialog anticipoDialog = new Dialog(this);
				    					anticipoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				    					// The activity window is set to ADJUST_NOTHING so the
				    					// keyboard opened for the dialog does not resize the
				    					// document screen.
				    					this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
				    					anticipoDialog.setContentView(R.layout.popup_anticipo);
				    					// The dialog is not cancelable, so it can only be closed
				    					// through Aceptar or Cancelar, which also hide the
				    					// keyboard.
				    					anticipoDialog.setCancelable(false);
			    						TextView tv_fecha =(TextView)anticipoDialog.findViewById(R.id.anticipo_tv_fecha);
			    						final TextView tv_vendedor = (TextView)anticipoDialog.findViewById(R.id.anticipo_tv_vendedor);
			    						tv_vendedor.setText(ERPMobile.vendedor.getNombre());
			    						final Spinner spinner_conceptos = (Spinner)anticipoDialog.findViewById(R.id.anticipo_spinner_concepto);
			    						tv_fecha.setText(ERPMobile.dateFormat.format(new Date()));
			    						final EditText et_cobrado = (EditText)anticipoDialog.findViewById(R.id.anticipo_et_cantidad);
			    						
			    						final ConceptosCarteraAdapter conceptosAdapter = new ConceptosCarteraAdapter(this, R.layout.spinner_item_small, conceptosParaSpinner);
			    						conceptosAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
			    						spinner_conceptos.setAdapter(conceptosAdapter);
			    						
			    						//Concepto por defecto
	    								try{
	    									// A missing preference defaults to "-1", which means
	    									// no default concepto. Any failure here, such as a
	    									// non-numeric value or an unknown concepto, is
	    									// swallowed and leaves the placeholder selected.
	    									int conceptoDefecto=Integer.valueOf(ERPMobile.bdPrefs.getString("conceptocartera_defecto", "-1"));
	    									//Si nuevo y hay defecto asignamos el del ajuste
	    									if (MovimientoCartera == null && conceptoDefecto!=-1){
	    										ERPMobile.openDBRead();
	    										DSConceptoCartera dsConceptoDefecto = new DSConceptoCartera();
	    									    TConceptoCartera Concepto = dsConceptoDefecto.loadConcepto(conceptoDefecto);
	    									    ERPMobile.closeDB();
			    								spinner_conceptos.setSelection(conceptosAdapter.getPosition(Concepto)); 
			    							}else if (MovimientoCartera!=null){
	    										ERPMobile.openDBRead();
	    										DSConceptoCartera dsConceptoDefecto = new DSConceptoCartera();
	    									    TConceptoCartera Concepto = dsConceptoDefecto.loadConcepto(MovimientoCartera.getConcepto_());
	    									    ERPMobile.closeDB();
			    								spinner_conceptos.setSelection(conceptosAdapter.getPosition(Concepto)); 
			    								
			    							}
	    								}catch (Exception e) {}
			    						
	    								if (MovimientoCartera == null)
	    								{
	    									// A new anticipo starts with what remains to be
	    									// charged. Example: total 100.00 and anticipo 30.00
	    									// pre-fills 70.00.
	    									et_cobrado.setText(df2.format(ERPMobile.Redondear(Documento_2.getTotal() - 
	    	        						Documento_2.getAnticipo(), 2)));
	    								}
			    						else et_cobrado.setText(df2.format(ERPMobile.Redondear(MovimientoCartera.getHaber(), 2)));
			    						et_cobrado.setSelectAllOnFocus(true);
			    						
			    				        et_cobrado.setGravity(Gravity.RIGHT);
			    				        et_cobrado.setMaxLines(1);
			    				        et_cobrado.setInputType(InputType.TYPE_CLASS_NUMBER |InputType.TYPE_NUMBER_FLAG_DECIMAL);
			    				        
			    				        et_cobrado.requestFocusFromTouch();
			    				        et_cobrado.selectAll();
			    				        final EditText et_cobrado2 = et_cobrado;
					    				Button aceptarButton = (Button)anticipoDialog.findViewById(R.id.anticipo_bt_aceptar);
					    				
					    				final Spinner spinner_conceptos1 = spinner_conceptos;
					    				aceptarButton.setOnClickListener(
					    	    				new View.OnClickListener(){
					    	    					@Override
						        				public void onClick(View v){
					    	    						try
					    	    						{
					    	    								double dImporteActual = 0;
					    	    								double total2dec = ERPMobile.Redondear(Documento_2.getTotal(), 2);
                                                
					    	    								// Text that cannot be parsed leaves the amount at 0,
					    	    								// which the anticipo_cero check below then rejects.
					    	    								try{
    					    	    								if (!et_cobrado.getText().toString().isEmpty())
    					    	    									dImporteActual = df2.parse(et_cobrado.getText().toString()).doubleValue();
					    	    								}catch (Exception e) {}
					    	    								
                                                
					    	    								double dTotalCobrado;
					    	    								
					    	    								// Si es edicion, excluir el anticipo modificado del anticipo original
					    	    								if (bEditando)
					    	    								{
					    	    									// When editing, the movement's old haber is taken
					    	    									// out before the new amount is added, so it is not
					    	    									// counted twice. Example: anticipo 50, movement
					    	    									// haber 20, new amount 30 gives 50 + 30 - 20 = 60.
					    	    									dTotalCobrado = Documento_2.getAnticipo() + dImporteActual -  MovimientoCartera.getHaber();
					    	    								}
					    	    								else
					    	    								{
					    	    									dTotalCobrado = Documento_2.getAnticipo() + dImporteActual;
					    	    								}

					    	    								dTotalCobrado = ERPMobile.Redondear(dTotalCobrado, 2);
                                                
                                                
					    	    								// Absolute values are compared so documents with
					    	    								// negative totals are also capped. Example: total
					    	    								// -100 and cobrado -120 is rejected, as is 120
					    	    								// against 100.
					    	    								if (Math.abs(dTotalCobrado)>Math.abs(total2dec))
					    	    								{
					    	    									final int Request=14;
					    	    			        				String sTitulo = getResources().getString(R.string.error);
					    	    			        				String sTexto = getResources().getString(R.string.no_cobrar_mas_total);
					    	    			        				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					    	    			        				dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
					    	    								}
					    	    								else if (spinner_conceptos1.getSelectedItemPosition()==0)
					    	    								{
					    	    									final int Request=14;
					    	    			        				String sTitulo = getResources().getString(R.string.error);
					    	    			        				String sTexto = getResources().getString(R.string.debe_seleccionar_concepto);
					    	    			        				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					    	    			        				dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
					    	    								}
                                                
					    	    								else if (dImporteActual==0)
					    	    								{
					    	    									final int Request=14;
					    	    			        				String sTitulo = getResources().getString(R.string.error);
					    	    			        				String sTexto = getResources().getString(R.string.anticipo_cero);
						        									AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						        									dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
					    	    								}else
					    	    								{	
					    	    									TConceptoCartera ConceptoAnticipo = (TConceptoCartera) spinner_conceptos1.getSelectedItem();
                                                   
					    	    									//Si estamos editando
					    	    									if(bEditando)
					    	    									{
					    	    										// Documento_2's anticipo is replaced by the
					    	    										// recomputed total, not increased by it. The edited
					    	    										// movement's old haber was already taken out above.
					    	    										Documento_2.setAnticipo(dTotalCobrado);
					    	    										MovimientoCartera.setHaber(dImporteActual);
					    	    										MovimientoCartera.setConcepto_(ConceptoAnticipo.getConcepto_());
                                          
					    	    										editadoAnticipo = true;
					    	    										
					    	    										//En los tipos 9 y 10 el cambio se guarda directamente en la base de datos
					    	    										if (tipo_==9 || tipo_==10)
					    	    										{
					    	    											ERPMobile.openDBWrite();
					    	    											DSMovimientoCartera dsMovimientoCarteraAux= new DSMovimientoCartera();
					    	    											dsMovimientoCarteraAux.updateMovimientoCartera(MovimientoCartera);
					    	    											DSDocumento dsDocumento = new DSDocumento();
					    	    											dsDocumento.updateAnticipoTotal(Documento_2);
					    	    											ERPMobile.closeDB();
					    	    											editadoAnticipo = false;
					    	    										}
					    	    										MovCarteraSeleccionado = MovimientoCartera;
					    	    										
					    	    									//Si estamos añadiendo un anticipo
					    	    									} else 
					    	    									{
                                                                    int iVenc_ = -1;
                                                                    
			    	    											// A vencimiento of -1 is passed when asking for the
			    	    											// next movement number, and the anticipo itself is
			    	    											// built with -1 as its first argument.
			    	    											int iNum_ = Documento_2.siguienteNumMovimiento(iVenc_);
			    	    											int iTipoDoc = Documento_2.getTipo_();
			    	    											int iSerie = Documento_2.getSerie().getSerie_();
			    	    											int iNumero = Documento_2.getDocumento_();
				        									
			    	    											TMovimientoCartera Anticipo = TMovimientoCartera.MovimientoCarteraAnticipo(-1, iNum_, new Date(), Documento_2.getCliente().getCliente_(), 0, dImporteActual, iTipoDoc, iSerie, iNumero, ERPMobile.vendedor.getVendedor_(), true, false, ConceptoAnticipo.getConcepto_());
				        											Anticipo.setVendedor(ERPMobile.vendedor);
				        											Anticipo.setCliente(Documento_2.getCliente());
			    	    											// New anticipos are marked modificado, which is what
			    	    											// keeps them editable later under the
			    	    											// editar_anticipo_erp check.
			    	    											Anticipo.setModificado(true);
			    	    											Anticipo.setNombreConceptoCartera(ConceptoAnticipo.getNombre());
			    	    											// The document total is set before the movement is
			    	    											// saved, because updateAnticipoTotal persists the
			    	    											// value held by Documento_2 for tipos 9 and 10.
			    	    											Documento_2.setAnticipo(dTotalCobrado);
			    	    											Documento_2.getAnticipos().add(Anticipo);
                                                   
			    	    											//En los tipos 9 y 10 el anticipo se guarda directamente en la base de datos
			    	    											editadoAnticipo = true;
			    	    											if (tipo_==9 || tipo_==10)
			    	    											{
				    	    											ERPMobile.openDBWrite();
				    	    											DSMovimientoCartera dsMovimientoCarteraAux= new DSMovimientoCartera();
				    	    											dsMovimientoCarteraAux.saveMovimientoCartera(Anticipo);
				    	    											DSDocumento dsDocumento = new DSDocumento();
				    	    											dsDocumento.updateAnticipoTotal(Documento_2);
				    	    											ERPMobile.closeDB();
				    	    											editadoAnticipo = false;
			    	    											}
			    	    											MovCarteraSeleccionado = Anticipo;
			    	    										}
                                
			    	    										// The document is recalculated and the screen
			    	    										// refreshed before the dialog closes, so the Cobros
			    	    										// tab shows the new anticipo.
			    	    										Documento_2.recalcularDocumento();
			    	    										updateDocumentoInterface();
                                                
			    	    										imm.hideSoftInputFromWindow(et_cobrado.getWindowToken(), 0);
			    	    										Documento.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                                
			    	    										anticipoDialog.dismiss();
			    	    										// The dialog is dismissed first, and then automatic
			    	    										// anticipo printing is checked.
			    	    										comprobarImpresionAutomaticaAnticipo();
					    	    								}
					    	    						}
					    	    						catch (Exception e)
					    	    						{
					    	    							final int Request=14;
					    	    		        			String sTitulo = getResources().getString(R.string.error);
					    	    		        			String sTexto = getResources().getString(R.string.introduzca_cantidad_correcta);
					    	    		        			AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					    	    		        			dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
					    	    						}
					    	    	    				}//onClick aceptar
					    	    	    		});
					    				Button cancelarButton = (Button)anticipoDialog.findViewById(R.id.anticipo_bt_cancelar);
					    				cancelarButton.setOnClickListener(
					    	    				new View.OnClickListener(){
					    	    					@Override
						        				public void onClick(View v){
						        					imm.hideSoftInputFromWindow(et_cobrado2.getWindowToken(), 0);
						        					Documento.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
						        					anticipoDialog.dismiss();
						        					
						        					//Si se estaba pidiendo el anticipo, cancelar también sale del documento
						        					if (bPedirAnticipo)
						        						Documento.this.onBackPressed();
					    	    				}//onClick cancelar
					    	    		});
					    				
					    				anticipoDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
					    				anticipoDialog.show();
		        					}
		        					else
		        					{
		        						final int Request=14;
	    			        			String sTitulo = getResources().getString(R.string.error);
	    			        			String sTexto = getResources().getString(R.string.no_conceptos_cartera);
	    			        			AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
	    			        			dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
		        					}
        						}
        					}
        				}
        				else
        				{
        					if (!bMostrandoPanel)
							{
								final int Request=14;
								String sTitulo = getResources().getString(R.string.error);
								String sTexto = getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(), getString(R.string.modificar_vencimientos));
								AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
								dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
							}
        				}
        			}
        			else if (!bMostrandoPanel)
        			{
        				final int Request=14;
						String sTitulo = getResources().getString(R.string.error);
						String sTexto = getResources().getString(R.string.nada_cobrar);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        			}
        		}
        		else
        		{
        			if (!bMostrandoPanel)
					{
						final int Request=14;
						String sTitulo = getResources().getString(R.string.error);
						String sTexto = getResources().getString(R.string.no_anticipos_posible_cliente);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
					}
        		}
        	}
			else if (!bMostrandoPanel)
			{
				final int Request=14;
				String sTitulo = getResources().getString(R.string.error);
				String sTexto = getResources().getString(R.string.no_anticipos_facturas);
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
				dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
			}
			
		}
		catch (Exception e)
		{
			// Any error ends the method with only a log entry and no message to the user.
			Log.e("ERPMobile", "Error en Documento::pedirAnticipo", e);
			return;
		}
		
    }
    
    
    public void cambiarNumeroDocumento()
    {

        try
        {

            // Only saved documents can be renumbered. Tipo 81, and tipo 82 shown as an albarán,
            // change the albarán number (request 11). Any other tipo 82 changes the factura serie
            // and number (request 10).
            if (!nuevo_documento)
            {
            	if (Documento_2.getTipo_()==81 || (Documento_2.getTipo_()==82 && mostrarComoAlbaran))
	        	{
            		Intent intent = new Intent(Documento.this, CambiarNDocDialog.class);
	            	intent.putExtra("KEY_SERIE", Documento_2.getSerie().getSerie_());
	        		intent.putExtra("KEY_DOCUMENTO", Documento_2.getDocumento_());
	        		startActivityForResult(intent, 11);
	        	}
            	else if(Documento_2.getTipo_()==82)
	        	{
            		Intent intent = new Intent(Documento.this, CambiarNDocDialog.class);
	            	intent.putExtra("KEY_SERIE", Documento_2.getSerieFac().getSerie_());
	        		intent.putExtra("KEY_DOCUMENTO", Documento_2.getDocumento_fac());
	        		startActivityForResult(intent, 10);
	        	}

            }
        }
        catch(Exception e)
        {
            Log.e("ERPMobile", "Error en Documento::cambiarNumeroDocumento",e);
        }
    }

    // Sobrecargas con valores por defecto para activityReturn y pedirGuardarAlSalir
    public void abrirNuevoDocumento(int tipo_, int serie_, int documento_, int serie_fac, int documento_fac, boolean facturado, boolean mostrarComoAlbaran)
    {
        // activityReturn defaults to true and pedirGuardarAlSalir defaults to false.
        abrirNuevoDocumento(tipo_,serie_,documento_,serie_fac,documento_fac,facturado,mostrarComoAlbaran,true, false);
    }
    public void abrirNuevoDocumento(int tipo_, int serie_, int documento_, int serie_fac, int documento_fac, boolean facturado, boolean mostrarComoAlbaran,boolean activityReturn)
    {
        abrirNuevoDocumento(tipo_,serie_,documento_,serie_fac,documento_fac,facturado,mostrarComoAlbaran,activityReturn, false);
    }

}

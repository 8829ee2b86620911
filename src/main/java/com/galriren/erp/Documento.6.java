package com.galriren.erp;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;
import com.lanronia.javaandroid.TJSONObject;
import com.google.android.material.tabs.TabLayout;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TPropiedad;
import com.galriren.clases.TStock;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSDesglose;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSPosibleCliente;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.ListViewDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.CustomViewPager;
import com.galriren.utils.ExecutorsActivity;
import com.galriren.viewpageradapters.DocumentoViewPagerAdapter;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class Documento extends ExecutorsActivity implements
		ERPMobileDialogInterface, View.OnClickListener,
		View.OnLongClickListener, TextView.OnEditorActionListener,
		ViewPager.OnPageChangeListener
{
	public TDocumento Documento;

    private int tipo_;
	private TDocumento DocumentoOriginal;
	private TDocumento DocumentoADuplicar;
	private double totalOriginal;
	private boolean facturaAlbaranUnico = false;
	
	public boolean permisoEdicion = false;

	private int cliente_;
	private int posible_cliente_;
	private String repartidor_;
    private String almacen_;
    private String formaenvio_;
	private int serie_;
	private int documento_;
	private int serie_fac;
	private int documento_fac;
	private boolean facturado;
	public boolean editado;
    private boolean bStockDesvalidado;
	

	private boolean bEsPosibleCliente;
	private boolean bPedirGuardar;
	private boolean bDuplicar;
	private boolean mostrarComoAlbaran;

    private int iTipoOriginal_;
    private int iSerieOriginal_;
	private String nombre_documento;

	private ConstraintLayout clCabecera;
	private LinearLayout layout_anticipo;
	private LinearLayout layout_pendiente;

	private TextView tv_documento;
	private TextView tv_num_documento;
	private TextView tv_fecha;
	private TextView tv_cliente;
	private TextView tv_doc_asociado;
	private TextView tv_doc_titulo_asociado;

	private DocumentoViewPagerAdapter pagerAdapter_documento;
	private TabLayout tabLayout;
	private ArrayList<String> slTabsDocumento;
	private CustomViewPager mViewPager;
	
	boolean nuevo_documento;
	private boolean bModoSeleccionDesgloseManual;
    private boolean bAlmacenStockable;

	private void cargarDocumento()
	{
		String JSONBackup = "";
		try
		{
			JSONBackup = getIntent().getStringExtra("KEY_BACKUP");
			if (JSONBackup == null)
			{
				JSONBackup = "";
			}
		}catch (Exception e)
		{
		}
	
		if (!comprobarBackupDocumento(JSONBackup))
		{
			Documento.setTipo_(tipo_);
			
			// A new document is built when the type is unset, when neither the delivery-note
			// number pair nor the invoice number pair is complete, or when duplicating; any other
			// case loads an existing record.
			if ((tipo_ == -1) || ((serie_ == -1 || documento_ == -1) && (serie_fac == -1 || documento_fac == -1)) || bDuplicar)
			{
				nuevo_documento = true;
				editado = true;
				Documento = new TDocumento(tipo_, serie_, documento_, cliente_, posible_cliente_, ERPMobile.vendedor.getVendedor_(), repartidor_, almacen_, formaenvio_);

				ERPMobile.openDBRead();
				DSDocumento dsDocumento = new DSDocumento();

                if (bDuplicar)
                {
					DocumentoADuplicar = new TDocumento();
                    // For type 82 with a complete invoice pair the source is looked up by the
                    // invoice number, otherwise by the delivery-note number; both use
                    // iSerieOriginal_ as the series.
                    if((iTipoOriginal_ == 82) && (serie_fac != -1 && documento_fac != -1))
                    {
                        DocumentoADuplicar = dsDocumento.loadDocumento(iTipoOriginal_, iSerieOriginal_, documento_fac);
                    }
                    else
                    {
                        DocumentoADuplicar = dsDocumento.loadDocumento(iTipoOriginal_, iSerieOriginal_, documento_);
                    }

					DSAlmacen dsAlmacen = new DSAlmacen();
					// Read here because the stock checks in the line loop below depend on it;
					// outside duplication the value is left unset on this path.
					bAlmacenStockable = dsAlmacen.esAlmacenStockable(Documento.getAlmacen().getAlmacen_());
                }


				// The proposed next number is written to both the document and, for type 82, the
				// invoice number, so a new type 82 starts with matching series and number on both
				// sides.
				int propuesta = dsDocumento.propuestaSiguienteNumDocumento(tipo_, serie_);
				boolean bHayDocSuperior = false;

				if (Documento.getTipo_() == 82)
				{
					// Only for type 82: if an invoice with a higher number already exists in the
					// series, the user is warned below but the proposal is still kept.
					bHayDocSuperior = dsDocumento.hayFacturasNumeroMayor(serie_, propuesta);
				}
				
				// The database is closed before any dialog is shown; the duplication loop reopens
				// it per line.
				ERPMobile.closeDB();
				
				Documento.getSerie().setSerie_(serie_);
				Documento.setDocumento_(propuesta);
				
				if (Documento.getTipo_() == 82)
				{
					Documento.getSerieFac().setSerie_(serie_);
					Documento.setDocumento_fac(propuesta);
				}

                Documento.setId_terminal(ERPMobile.DeviceId);
				
				if (bHayDocSuperior)
				{
					int Request = 14;
					String sTitulo = getResources().getString(R.string.aviso);
					String sTexto = getResources().getString(R.string.hay_numero_documento_mayor);

					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
				}


				if (bDuplicar)
                {
                    boolean bDuplicadoOk = true;
                    // Each copied line is detached from its source: type and series follow the new
                    // document, the reference fields are zeroed and the reference line number set
                    // to -1, so no link to the original survives.
                    for (TLineaDocumento nuevaLinea : DocumentoADuplicar.getLineas())
                    {
                        nuevaLinea.setTipo_(Documento.getTipo_());
                        nuevaLinea.setSerie(Documento.getSerie());
                        nuevaLinea.setTipo_ref(0);
                        nuevaLinea.setSerie_ref(0);
                        nuevaLinea.setDocumento_ref(0);
                        nuevaLinea.setNum_linea_ref(-1);

                        nuevaLinea.setCantidad_aux(0);

						ERPMobile.openDBRead();
						TStock StockActual = nuevaLinea.getArticulo().loadStockEnAlmacen(almacen_);

						// Stock is taken from the chosen warehouse and then reduced by what this
						// document already holds, so earlier copied lines count against later
						// ones.
						TStock StockDoc = restarStockDocumento(nuevaLinea, StockActual);
                        double dCantidad = nuevaLinea.getCantidad();

                        // Stock limits apply only to types 81 and 82 and only when the warehouse
                        // keeps stock; any other line is copied as it is.
                        if((Documento.getTipo_() == 81 || Documento.getTipo_() == 82) && bAlmacenStockable)
						{
							String keyPermitirVentaNegativaPropDinVar = ERPMobile.context.getResources().getString(R.string.key_permitir_venta_negativa_prop_din_var);
							boolean bPermitirVentaNegativaPropDinVar = ERPMobile.bdPrefs.getBoolean(keyPermitirVentaNegativaPropDinVar, false);



							DSArticulo dsArticulo = new DSArticulo();
							TArticulo ArticuloConProps = dsArticulo.loadArticulo(nuevaLinea.getArticulo().getArticulo_(), false);
							// An article with exactly one property that has dynamic values is sent
							// through the lot-based path unless manual breakdown selection is
							// active; its properties and possible breakdowns are loaded first so
							// that path can split the quantity.
							if (ArticuloConProps.getPropiedades().size() == 1 && ((((TPropiedad) ArticuloConProps.getPropiedades().get(0)).isValoresdinamicos()) && !bModoSeleccionDesgloseManual))
							{
								DSDesglose dsDesglose = new DSDesglose();
								nuevaLinea.getArticulo().setPropiedades(ArticuloConProps.getPropiedades());
								nuevaLinea.getArticulo().setDesglosesPosibles(dsDesglose.loadDesglosesArticulo(almacen_, nuevaLinea.getArticulo().getArticulo_()));

								bDuplicadoOk = bDuplicadoOk && anadirLineaConLotes(nuevaLinea, true);
							}
							else if ((dCantidad > 0) && (dCantidad > StockDoc.getStock()))
							{
								bDuplicadoOk = false;
								if (StockDoc.getStock() > 0)
								{
									nuevaLinea.setCantidad(StockDoc.getStock());
									nuevaLinea.recalcularTotalesLinea();
									Documento.getLineas().add(nuevaLinea);
								}
							}
							else
							{
								Documento.getLineas().add(nuevaLinea);
							}
						}
						else
						{
							Documento.getLineas().add(nuevaLinea);
						}
                    }
                    // Totals are recalculated once after all lines are added, since trimmed or
                    // dropped lines change them.
                    Documento.recalcularDocumento();


                    // Any trimmed, dropped or failed lot line shows one warning with no cancel
                    // button; the partial copy is kept either way.
                    if (!bDuplicadoOk)
					{
						int iRequest = 80;
						String sTitulo = getResources().getString(R.string.error_duplicando_documento);
						String sTexto = getResources().getString(R.string.error_duplicando_documento_txt);

						AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
						dialogFragment.setNegBt(false);
						dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
					}
                }
			}
			else
			{
				nuevo_documento = false;
				try
				{
					if (bPedirGuardar)
					{
						editado = true;
					}

					ERPMobile.openDBRead();
					DSDocumento dsDocumento = new DSDocumento();

					// Invoices are loaded through the ERP invoice path: type 11 always, and type
					// 10 when it is invoiced and not forced to show as a delivery note. The
					// invoice pair is preferred when complete.
					if ((tipo_ == 10 && facturado && !mostrarComoAlbaran) || tipo_ == 11)
					{
						if (serie_fac != -1 && documento_fac != -1)
						{
							Documento = dsDocumento.loadFacturaERP(serie_fac, documento_fac);
							// Tells whether this invoice comes from a single delivery note; the
							// header later links straight to it instead of listing several.
							facturaAlbaranUnico = dsDocumento.esFacturaDirecta(serie_fac, documento_fac);
						}
						else
						{
							Documento = dsDocumento.loadFacturaERP(serie_, documento_);
							facturaAlbaranUnico = dsDocumento.esFacturaDirecta(serie_, documento_);
						}
					}
					else if (tipo_ == 82 && !mostrarComoAlbaran && serie_fac != -1 && documento_fac != -1)
					{
                        Documento = dsDocumento.loadDocumento(tipo_, serie_fac, documento_fac);
                        // A second independent load is kept as the untouched original for
                        // comparing against edits.
                        DocumentoOriginal = new TDocumento();
                        DocumentoOriginal = dsDocumento.loadDocumento(tipo_, serie_fac, documento_fac);
					}
                    else if (tipo_ == 82 && serie_fac == -1 && documento_fac == -1)
					{
                        Documento = dsDocumento.loadDocumento(tipo_, serie_, documento_, true);
                        DocumentoOriginal = new TDocumento();
                        DocumentoOriginal = dsDocumento.loadDocumento(tipo_, serie_, documento_, true);
					}
					else if (tipo_ == 10 && serie_fac == -1 && documento_fac == -1)
					{
						//Albaran solo
					    mostrarComoAlbaran = true;
						Documento = dsDocumento.loadDocumento(tipo_, serie_, documento_, mostrarComoAlbaran);
						DocumentoOriginal = new TDocumento();
						DocumentoOriginal = dsDocumento.loadDocumento(tipo_, serie_, documento_, mostrarComoAlbaran);
					}
					else
					{
						Documento = dsDocumento.loadDocumento(tipo_, serie_, documento_, mostrarComoAlbaran);
						DocumentoOriginal = new TDocumento();
                        DocumentoOriginal = dsDocumento.loadDocumento(tipo_, serie_, documento_, mostrarComoAlbaran);
					}

					// Total before any edit, kept to compare later changes.
					totalOriginal = Documento.getTotal();

					DSAlmacen dsAlmacen = new DSAlmacen();
					bAlmacenStockable = dsAlmacen.esAlmacenStockable(Documento.getAlmacen().getAlmacen_());

					// For types 81 and 82 in a stock-keeping warehouse the document's quantities
					// are taken back out of company stock while it is edited; bStockDesvalidado
					// records this so it can be reapplied.
					if ((Documento.getTipo_() == 81 || Documento.getTipo_() == 82) && bAlmacenStockable)
					{
						// QUITAR EL STOCK DEL DOCUMENTO A LAS TSTOCK DE LA EMPRESA
						Documento.desvalidarAStock();
						bStockDesvalidado = true;
					}
    		
					ERPMobile.closeDB();
				} 
				catch (Exception e)
				{
					// A load failure only shows an error dialog; Documento may be left null or
					// partly loaded, and the database may stay open.
					int Request = 12;
					String sTitulo = getResources().getString(R.string.error);
					String sTexto = "Error cargando el documento: " + e.getMessage();

					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
				}
	
			}
		}
	}

	/**
	 * Restores a document saved as JSON in the intent extra. Returns true only when a non-empty
	 * backup was fully parsed; an empty string or any exception returns false so the caller loads
	 * normally.
	 */
	private boolean comprobarBackupDocumento (String JSONBackup)
	{
		boolean bBackupOk = false;
		try
		{
			if (!JSONBackup.equals(""))
			{
				TJSONObject JSONUltimoDoc = new TJSONObject(new JSONObject(JSONBackup));


				Documento.documentoFromJSONObject(JSONUltimoDoc);
				//Conseguimos el cliente
				ERPMobile.openDBRead();
				DSCliente dsCliente = new DSCliente();
				Documento.setCliente(dsCliente.loadCliente(Documento.getCliente().getCliente_()));

				DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
				Documento.setPosibleCliente(dsPosibleCliente.loadPosibleCliente(Documento.getPosibleCliente().getPosibleCliente_()));

				DSDocumento dsDocumento = new DSDocumento();

				// The restored document counts as existing if either its delivery-note number or
				// its invoice number is already stored; only when both are absent is it treated as
				// new.
				boolean bExisteDoc = dsDocumento.existeDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_());
				boolean bExisteFac = dsDocumento.existeFactura(Documento.getTipo_(), Documento.getSerieFac().getSerie_(), Documento.getDocumento_fac());

				if (bExisteDoc || bExisteFac)
				{
					nuevo_documento = false;
				}
				else
				{
					nuevo_documento = true;
				}

				ERPMobile.closeDB();

				// Once restored, the document is saved again right away and marked edited so the
				// recovered changes are not lost.
				LanzarCopiaSeguridad();

				editado = true;
				bBackupOk = true;
			}
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en Documento::comprobarBackupDocumento()", e);
		}

		return bBackupOk;
	}

	/**
	 * Builds the tabs and header from the loaded document; any exception is only logged, leaving
	 * the screen partly set up.
	 */
	private void initDocumentoToInterface()
	{
		try
		{
			//Creo las tabs segun las partes del documento que quiero mostrar
			if (Documento.getTipo_() != 79 && Documento.getTipo_() != 8)
			{
				slTabsDocumento =  new ArrayList<>(Arrays.asList("L\u00edneas",
																"Cobros",
																"Datos"));

					anadirFragmentFicheros();
					anadirFragmentFirma();
			}
			else
			{
				slTabsDocumento =  new ArrayList<>(Arrays.asList("L\u00edneas",
															"Datos"));
				anadirFragmentFicheros();
				anadirFragmentFirma();
			}

			if (permisoEdicion && !bEsPosibleCliente)
            {
				tv_cliente.setOnLongClickListener(this);
				tv_cliente.setBackgroundResource(R.drawable.selector_listview_row);
			}
			
			tv_num_documento.setOnLongClickListener(this);
			
			//Configuro el view pager con su adapter
			pagerAdapter_documento = new DocumentoViewPagerAdapter(getSupportFragmentManager(), slTabsDocumento);
			
			// Keeps every tab page in memory, e.g. 3 tabs gives a limit of 2, so pages are not
			// rebuilt when switching tabs.
			mViewPager.setOffscreenPageLimit(slTabsDocumento.size()-1);
			mViewPager.setAdapter(pagerAdapter_documento);
			mViewPager.setPageMargin(2);
			mViewPager.setPageMarginDrawable(R.drawable.background_tab);
			mViewPager.getAdapter().notifyDataSetChanged();
			mViewPager.addOnPageChangeListener(this);
		
			// Asocio el TabLayout al ViewPager
			tabLayout.setupWithViewPager(mViewPager);
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


			String keyColorearCabecera = getResources().getString(R.string.key_colorear_cabeceras_documentos);
			boolean bColorearCabecera = ERPMobile.bdPrefs.getBoolean(keyColorearCabecera, false);

			
			switch (Documento.getTipo_())
			{
				case 8: case 79: case 95:
					nombre_documento = getResources().getString(R.string.presupuesto);

					Documento.getEstadoPresupuesto();
					Documento.getEstadoPresupuestoPedido();

					layout_anticipo.setVisibility(View.INVISIBLE);
					layout_pendiente.setVisibility(View.INVISIBLE);
									
					if (bColorearCabecera)
					{
						clCabecera.setBackgroundColor(getResources().getColor(R.color.presupuesto));
					}
					break;
				case 9: case 80: case 90:
					nombre_documento = getResources().getString(R.string.pedido);

					if (bColorearCabecera)
					{
						clCabecera.setBackgroundColor(getResources().getColor(R.color.pedido));
					}

					break;

				case 10: case 81: case 91:
						nombre_documento = getResources().getString(R.string.albaran);

					if (bColorearCabecera)
					{
						clCabecera.setBackgroundColor(getResources().getColor(R.color.albaran));
					}

					// A delivery note that is already invoiced is titled and coloured as an
					// invoice.
					if (Documento.isFacturado())
					{
						nombre_documento = getResources().getString(R.string.factura);

						if (bColorearCabecera)
						{
							clCabecera.setBackgroundColor(getResources().getColor(R.color.factura));
						}
					}
					break;

				case 11: case 82: case 92:
					nombre_documento = getResources().getString(R.string.factura);

					if (bColorearCabecera)
					{
						clCabecera.setBackgroundColor(getResources().getColor(R.color.factura));
					}
					break;
			}
			tv_documento.setText(nombre_documento);
			setTitle(nombre_documento);
			
			// Numbers are zero-padded for display, e.g. series 3 and number 42 become
			// 0003/0000042.
			String serie_ = String.format("%04d", Documento.getSerie().getSerie_());
			String documento_ = String.format("%07d", Documento.getDocumento_());
			String serie_fac = String.format("%04d", Documento.getSerieFac().getSerie_());
			String documento_fac = String.format("%07d", Documento.getDocumento_fac());
			
			
			if (!nuevo_documento)
			{
				tv_num_documento.setText(serie_ + "/" + documento_);
				tv_doc_asociado.setText("");
				tv_doc_asociado.setOnClickListener(null);
				tv_doc_titulo_asociado.setText("");
				
				//Segun que documento sea mostrare la información de otra manera
				if(Documento.getTipo_() == 82)
				{
					tv_num_documento.setText(serie_fac + "/" + documento_fac);
					tv_doc_titulo_asociado.setText(" Albarán:");
					tv_doc_asociado.setText(" " + serie_ + "/" + documento_);
					tv_doc_asociado.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The last flag asks the opened screen to show the same record as a
							// delivery note.
							abrirNuevoDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_(), -1, -1, Documento.isFacturado(), true);
						}
					});
	
					
					if (mostrarComoAlbaran)
					{
						tv_documento.setText(getResources().getString(R.string.albaran));
						tv_num_documento.setText(serie_ + "/" + documento_);
						tv_doc_titulo_asociado.setText(" Factura:");
						tv_doc_asociado.setText(" " + serie_fac + "/" + documento_fac);
						tv_doc_asociado.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								abrirNuevoDocumento(Documento.getTipo_(), -1, -1, Documento.getSerieFac().getSerie_(), Documento.getDocumento_fac(), Documento.isFacturado(), false);
							}
						});
					}
				}
				else if(Documento.getTipo_() == 11 || (Documento.getTipo_() == 10 && Documento.isFacturado()))
				{
					tv_num_documento.setText(serie_fac + "/" + documento_fac);
					tv_doc_titulo_asociado.setText(" Albarán:");

					
					if (facturaAlbaranUnico)
					{
						tv_doc_asociado.setText(" " + serie_ + "/" + documento_);
						tv_doc_asociado.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								abrirNuevoDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_(), -1, -1, Documento.isFacturado(), true);
							}
						});
					}
					else
					{
						// An invoice covering several delivery notes shows "Varios"; tapping it
						// lists them and lets one be opened from the dialog.
						tv_doc_asociado.setText(" Varios");
						tv_doc_asociado.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								ERPMobile.openDBRead();
								DSDocumento dsDocumento = new DSDocumento();
								ArrayList<String> listaAlbaranes = dsDocumento.getAlbaranesDeFactura(Documento.getSerieFac().getSerie_(), Documento.getDocumento_fac());
								ERPMobile.closeDB();

								String sTitulo = getResources().getString(R.string.albaranes_factura);
								String sTexto = getResources().getString(R.string.vacio);

								ListViewDialog dialogFragment = ListViewDialog.newInstance(150, sTitulo, listaAlbaranes, sTexto);
								dialogFragment.setNegBt(true);
								dialogFragment.setNegTxt("Cerrar");
								dialogFragment.setPosTxt("Abrir documento");
								dialogFragment.setActivity(Documento.this);
								dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
							}
						});
					}
					
					if (mostrarComoAlbaran)
					{
						tv_documento.setText(getResources().getString(R.string.albaran));
						tv_num_documento.setText(serie_ + "/" + documento_);
						tv_doc_titulo_asociado.setText(" Factura:");
						tv_doc_asociado.setText(" " + serie_fac + "/" + documento_fac);
						tv_doc_asociado.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								abrirNuevoDocumento(Documento.getTipo_(), -1, -1, Documento.getSerieFac().getSerie_(), Documento.getDocumento_fac(), Documento.isFacturado(), false);
							}
						});
					}
				}
			}
			else
			{
				// A new document shows only its own number, with no linked document.
				tv_num_documento.setText(serie_ + "/" + documento_);
				tv_doc_titulo_asociado.setText("");
				tv_doc_asociado.setText("");
				tv_doc_asociado.setOnClickListener(null);
			}
			
			tv_fecha.setText(ERPMobile.dateFormat.format(Documento.getFecha()));
			
			updateDocumentoInterface();

			clCabecera.invalidate();
			clCabecera.requestLayout();
			
			// Start-up checks run only after the header and tabs are filled in.
			hacerComprobacionesInicio(0);
		} 
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en Documento::documentoToInterface", e);
		}
	}
}

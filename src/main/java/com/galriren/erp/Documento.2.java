package com.galriren.erp;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.adapters.GaleriaAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TPropiedad;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSDesglose;
import com.galriren.datasources.DSDocumento;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.fragments.documentos.DocumentoFilesFragment;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.ExecutorsActivity;
import com.galriren.utils.StrUtils;
import com.galriren.viewpageradapters.DocumentoViewPagerAdapter;
import com.ortiz.touch.ExtendedViewPager;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class Documento extends ExecutorsActivity implements ERPMobileDialogInterface, View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener, ViewPager.OnPageChangeListener {
	private int tipo_ = 0;
	boolean nuevo_documento = false;
	public TDocumento Documento_2 = null;
	public TLineaDocumento LineaSeleccionada = null;
	public boolean editado = false;
	boolean editadoAnticipo = false;
	private boolean mostrarComoAlbaran = false;
	private LinearLayout ll_focus_totales_row = null;

	private InputMethodManager imm = null;
	
	public boolean permisoEdicion = false;
	public boolean permisoAnticipo = true;
	public boolean permisoPasarAPedido = false;
	private String codigoBarras_;
	private boolean bPedirAnticipo = false;
	private boolean bPedirGuardar = false;
	
	private boolean bDesdeReferencia = false;

    private ArrayList<String> slTabsDocumento = null;
    private DocumentoViewPagerAdapter pagerAdapter_documento = null;
    private boolean bModoSeleccionDesgloseManual = false;
    private boolean bAlmacenStockable = false;

    private ExtendedViewPager evp_galeria_fullscreen=null;
    public boolean bMostrandoGaleria = false;
    private GaleriaAdapter imagesfsAdapter=null;

    /**
     * With no due date and number given in the intent, a new advance is started; otherwise the
     * matching advance is opened for editing, or an error is shown if none matches.
     */
    private void pedirAnticipos (){
    	try{
    		if (bPedirAnticipo) {
				int iVenc_=getIntent().getIntExtra("KEY_VENCIMIENTO", -1);
				int iNum_ =getIntent().getIntExtra("KEY_NUMERO_VENCIMIENTO",-1);

				if (iVenc_==-1 && iNum_==-1){				
						clickAnticipo();				
				}else{
					TMovimientoCartera Anticipo = new TMovimientoCartera();  

					Iterator<TMovimientoCartera> IterAnticipos = Documento_2.getAnticipos().iterator();		
					boolean bEncontrado =false;
					// The loop stops at the first advance matching both due date and number.
					while  (IterAnticipos.hasNext() && !bEncontrado) {
						Anticipo = IterAnticipos.next();
						if (Anticipo.getVencimiento_()==iVenc_ && Anticipo.getNumero_()==iNum_  ) {
							bEncontrado = true;
						}
					}
					if (bEncontrado){
						clickAnticipo(Anticipo);
					}else{
						int Request=148;				
						String sTitulo= getResources().getString(R.string.error);
						String sTexto = getResources().getString(R.string.anticipo_no_encontrado);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");					
					}
				}

			}
		}catch (Exception e){
    		Log.e("ERPMobile","Error Documento::pedirAnticipos",e);
    	}
    }
   
	
	public void abrirFichaArticulo(){
		try{
			if (LineaSeleccionada!=null){		
				Intent abrirArticulo=new Intent(this, Articulo.class);
				abrirArticulo.putExtra("KEY_ARTICULO", LineaSeleccionada.getArticulo().getArticulo_());
				abrirArticulo.putExtra("KEY_ACTIVITY_RETURN", true);
							
				startActivity(abrirArticulo);
							
				// Clearing the selection stops a later action from opening the same article a
				// second time.
				LineaSeleccionada=null;
				
			}
		}catch (Exception e){
			Log.e("ERPMobile", "Error Documento::abrirFichaArticulo", e);
		}
		
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	    
	    super.onConfigurationChanged(newConfig);
	    // The orientation is set again after every configuration change so the screen keeps the
	    // application's fixed orientation.
	    setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);

	}

	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
        	ERPMobile.ocultarLoader(this);
            switch (requestCode) {
            case 129:                             //Nuevo Fichero desde carpeta

                if (resultCode == RESULT_OK) {                	

                    Uri uri = data.getData();
                    String uriPath = StrUtils.getURIPath(this, uri);
                    
                    guardarFicheroCarpeta(uriPath);
                }
                break;
            case 22:
                try {
                    TLineaDocumento LineaDocumento = new TLineaDocumento();
                    // The returned line is added even when the result is not RESULT_OK; only the
                    // recalculation and the edited flag depend on RESULT_OK.
                    TJSONObject JSONLinea = new TJSONObject(new JSONObject(data.getStringExtra("KEY_LINEADOCUMENTO")));
                    LineaDocumento.lineaDocumentoFromJSONObject(JSONLinea);
                    Documento_2.getLineas().add(LineaDocumento);
                    if (resultCode == RESULT_OK) {
                        Documento_2.recalcularDocumento();
                        if (permisoEdicion) {
                            editado = true;
                        }
                    }
                    updateReferencias(LineaDocumento);
                    LanzarCopiaSeguridad();
                    updateDocumentoInterface();
                } catch (Exception e1) {
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = "No se pudo actualizar el documento (onActivityResult): " + e1.getMessage();
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(dialogFragment, "Aviso dialogo");
                    // commitAllowingStateLoss is used because onActivityResult can run before the
                    // activity state is restored, where show() could throw on a saved state.
                    ft.commitAllowingStateLoss();
                }
                break;

            case 21:
                if (resultCode == RESULT_OK) {    
                    try {
                        TLineaDocumento LineaDocumento = new TLineaDocumento(tipo_, Documento_2.getSerie().getSerie_());
                        TJSONObject JSONLinea = new TJSONObject(new JSONObject(data.getStringExtra("KEY_LINEADOCUMENTO")));
                        LineaDocumento.lineaDocumentoFromJSONObject(JSONLinea);

                        // The database is opened and closed around each load so the read handle is
                        // never held across the later code that may write.
                        ERPMobile.openDBRead();
                        DSDesglose dsDesglose = new DSDesglose();
                        LineaDocumento.getArticulo().setDesglosesPosibles(dsDesglose.loadDesglosesArticulo(LineaDocumento.getArticulo().getArticulo_()));
                        ERPMobile.closeDB();

                        ERPMobile.openDBRead();
                        DSArticulo dsArticulo = new DSArticulo();
                        TArticulo ArticuloAux = dsArticulo.loadArticulo(LineaDocumento.getArticulo().getArticulo_(), true);
                        LineaDocumento.getArticulo().setPropiedades(ArticuloAux.getPropiedades());
                        LineaDocumento.getArticulo().setSubfamilia(ArticuloAux.getSubfamilia());
                        LineaDocumento.getArticulo().setMarca_(ArticuloAux.getMarca_());
                        DSAlmacen dsAlmacen = new DSAlmacen();
                        bAlmacenStockable = dsAlmacen.esAlmacenStockable(Documento_2.getAlmacen().getAlmacen_());
                        ERPMobile.closeDB();

                        //Articulo con lotes en un almacen stockable -> se añade por lotes
                        if (LineaDocumento.getCantidad() > 0.0
                            && LineaDocumento.getArticulo().getPropiedades().size() == 1
                            && ((TPropiedad) LineaDocumento.getArticulo().getPropiedades().get(0)).isValoresdinamicos()
                            && !bModoSeleccionDesgloseManual
                            && bAlmacenStockable
                            && Documento_2.getTipo_() != 80
                            && Documento_2.getTipo_() != 79 ){
                            anadirLineaConLotes(LineaDocumento);
                        }else{
                            // The line number is set to the list size before the add, so with
                            // three existing lines the new one gets number 3, giving numbers that
                            // start at zero when lines are only ever appended here.
                            LineaDocumento.setNum_linea_(Documento_2.getLineas().size());
                            Documento_2.getLineas().add(LineaDocumento);
                            Documento_2.recalcularDocumento();
                            LanzarCopiaSeguridad();
                            // Unlike request 22, a line is added only on RESULT_OK; any other
                            // result leaves the document untouched, yet the code still falls
                            // through to the focus and keyboard reset below.
                            updateDocumentoInterface();
                        }
                        editado = true;
                    } catch (Exception e1) {
                        int Request = 14;
                        String sTitulo = getResources().getString(R.string.error);
                        String sTexto = getResources().getString(R.string.error_txt,
                                getResources().getString(R.string.no_pudo_actualizar_documento), e1.getMessage());
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.add(dialogFragment, "Aviso dialogo");
                        ft.commitAllowingStateLoss();
                    }
                }
                break;
            case 10:                             //Nueva Factura
                if (resultCode == RESULT_OK) {                	
                    int serie = data.getIntExtra("KEY_SERIE", Documento_2.getSerieFac().getSerie_());
                    int numero = data.getIntExtra("KEY_DOCUMENTO", Documento_2.getDocumento_fac());
                    
                	ERPMobile.openDBWrite();
		        	DSDocumento dsDocumento = new DSDocumento();
		        	dsDocumento.updateNumeroFactura(Documento_2,serie,numero);
		        	ERPMobile.closeDB();
                    

                    // Clearing the flag first makes onBackPressed skip the discard-changes dialog
                    // and return at once.
                    editado = false;                          //Para no mostrar el mensaje de cancelar al salir
                    onBackPressed();

                }
                break;

            case 11:                                     //Confirmar Albaran
                if (resultCode == RESULT_OK) {                	

                    int serie = data.getIntExtra("KEY_SERIE", Documento_2.getSerie().getSerie_());
                    int numero = data.getIntExtra("KEY_DOCUMENTO", Documento_2.getDocumento_());

                	ERPMobile.openDBWrite();
		        	DSDocumento dsDocumento = new DSDocumento();
		        	dsDocumento.updateNumeroAlbaran(Documento_2,serie,numero, Documento_2.getTipo_());
		        	ERPMobile.closeDB();


                    editado = false;                          //Para no mostrar el mensaje de cancelar al salir
                    onBackPressed();


                }
                break;

            case 130:                            //Nuevo Fichero
                if (resultCode == RESULT_OK) {            
                    //FICHEROS VIEWPAGER
                    DocumentoFilesFragment mDocumentoFilesFragment = (DocumentoFilesFragment) pagerAdapter_documento.getItem(slTabsDocumento.indexOf("Ficheros"));
                    if (mDocumentoFilesFragment != null) 
                        mDocumentoFilesFragment.filesToInterface();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
            
        } catch (final Exception e) {
            Log.e("ERPMobile", "Error en Documento::onActivityResult", e);
            // Returning here skips the focus reset below when a request handler failed.
            return;
        }



        //Para quitar el modo edicion y el lector de codigo de barras
        try{
            ll_focus_totales_row.requestFocus();
            imm.hideSoftInputFromWindow(ll_focus_totales_row.getWindowToken(), 0);
        } catch (Exception e){
            Log.e("ERPMobile", "Error en Documento::onActivityResult", e);
        }
    }

    @Override
	public void onBackPressed() {
    	try{
    		// While the full-screen gallery is shown, Back only closes the gallery and never
    		// leaves the document.
    		if (!bMostrandoGaleria){
    		    	// Unsaved edits with no save prompt pending ask to discard changes; the answer
    		    	// comes back through request 22.
    		    	if (editado && !bPedirGuardar ) {    		    		
		        	int Request = 22;
			        String sTitulo = getResources().getString(R.string.cancelar_documento);
			        String sTexto = getResources().getString(R.string.perder_cambios_documento);
			        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
			        dialogFragment.setNegBt(true);
			        dialogFragment.setPosTxt(getResources().getString(R.string.si));
			        dialogFragment.setNegTxt(getResources().getString(R.string.no));
			        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
			    }else{    		    		
	    		      // Without edit permission there is nothing that could be saved, so the
	    		      // activity leaves straight away even with pending edits.
	    		      if (editado && bPedirGuardar && !permisoEdicion){
	    		    	  volverADocumentoCabecera();
	    		      }else if (editado && bPedirGuardar){
	    			    int Request = 77;
	    			    String sTitulo= getResources().getString(R.string.cancelar_documento); 
	    			    String sTexto = getResources().getString(R.string.documento_no_guardado); 		                    	                                    		                    		
	    			    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
	    			    dialogFragment.setNegBt(true);
	    			    dialogFragment.setPosTxt(getResources().getString(R.string.si));
	    			    dialogFragment.setNegTxt(getResources().getString(R.string.no));
	    			    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
			    	  }else if (editadoAnticipo){
			            int Request = 78;
		                String sTitulo= getResources().getString(R.string.anticipos_modificados); 
		                String sTexto = getResources().getString(R.string.guardar_anticipos);
		                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
		                dialogFragment.setNegBt(true);
		                dialogFragment.setNegTxt(getResources().getString(R.string.salir));
		                dialogFragment.setPosTxt(getResources().getString(R.string.guardar));
		                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo"); 			            
		                
			          }else{
			    		  volverADocumentoCabecera();
			    	  }
			    }
    		}else{
    			try{

    				bMostrandoGaleria = false;
    				evp_galeria_fullscreen.setVisibility(View.GONE);
    				imagesfsAdapter.clear();    				    				
    				evp_galeria_fullscreen.getAdapter().notifyDataSetChanged(); 
    				invalidateOptionsMenu();
    			}catch (Exception e){}
    		}
    	}catch (Exception e){
    		Log.e("ERPMobile", "Error en Documento::onBackPressed", e);
    	}

    }    

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {       

   //Comprobaciones necesarias para evitar que el KeypadControl haga lo mismo que el lector de código de barras
   boolean bIsLectorIntegrado = false;
        try {
        	// Keys that come from the on-screen keyboard are not added to the barcode buffer; only
        	// hardware and scanner input builds it.
        	if (event.getDeviceId()!=KeyCharacterMap.VIRTUAL_KEYBOARD){

        			// Characters are gathered on key release; Enter ends the code and sends the
        			// buffered text as a new line.
        			if (event.getAction()==KeyEvent.ACTION_UP){
						if (event.getKeyCode()==KeyEvent.KEYCODE_ENTER
								&& codigoBarras_!="" ) {
							
							nuevaLineaDocumento(codigoBarras_);
							codigoBarras_="";
						}else{
							
							// getNumber() returns the digit or letter printed on the key, so each
							// released key adds one character to the code.
							codigoBarras_ = codigoBarras_ + event.getNumber();
						}
					}
        	}else {
                    bIsLectorIntegrado = ERPMobile.bIsLectorIntegrado;                
        	}
        } catch (Exception e) {

        	Log.e("ERPMobile", "Error en Documento::dispatchKeyEvent", e);
        }

        // The event is always passed on, so the rest of the UI sees the scanner keys as well.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Works out permisoAnticipo and permisoPasarAPedido as side effects and returns whether the
     * document may be edited. The checks run in order and a later one can only turn a flag off,
     * apart from permisoPasarAPedido, which is set true once and cleared again by later checks.
     */
    private boolean consultarPermisos (){

        boolean permiso = true;
        
        try {
            //#region Proteger
        
            //Documentos de solo lectura
            if (Documento_2.getTipo_() == 11 || Documento_2.getTipo_() == 10 || Documento_2.getTipo_() == 9 || Documento_2.getTipo_() == 8)
                permiso = false;
            
            //Deshabilitamos los anticipos
            if (Documento_2.getTipo_() == 8 || Documento_2.getTipo_() == 79){
            	permisoAnticipo=false;
            }

            //Si es un documento existente -> Permiso de modificacion
            if (!nuevo_documento && ((Documento_2.getTipo_() == 79 && (ERPMobile.vendedor.getPpresupuesto() & 2) != 2) || 			                
                                     (Documento_2.getTipo_() == 80 && (ERPMobile.vendedor.getPpedido() & 2) != 2) ||
                                     (Documento_2.getTipo_() == 81 && (ERPMobile.vendedor.getPalbaran() & 2) != 2)
                                    )
              ){
                    permiso = false;
                    permisoAnticipo=false;
            }
            
            //Si es un documento mostrado como albarán -> Leer(mostrarComoAlbaran)            
            if ((Documento_2.getTipo_() == 11 || Documento_2.getTipo_() == 82)&& mostrarComoAlbaran){
            	permiso = false;            	
            	// When the activity was opened to request an advance, the advance stays allowed
            	// even though the document is read-only.
            	if (!bPedirAnticipo){
            		permisoAnticipo = false;            		
            	}
            }



            //Si es un documento nuevo -> Permiso de creacion
            if (nuevo_documento){
            	if (Documento_2.getTipo_() == 79 && (ERPMobile.vendedor.getPpresupuesto()& 4) != 4){
            		permiso = false;
            	}else if (Documento_2.getTipo_() == 80 && (ERPMobile.vendedor.getPpedido() & 4) != 4){
            		permiso = false;                		
            	}else if (Documento_2.getTipo_() == 81 && (ERPMobile.vendedor.getPalbaran() & 4) != 4){
            		permiso = false;                		
            	}else if (Documento_2.getTipo_() == 82 && (ERPMobile.vendedor.getPfactura() & 4) != 4){
            		permiso = false;                		
            	}   
            
            }



            //Documento ya facturado
            if (Documento_2.getTipo_() == 10 && Documento_2.isFacturado()){
            	permisoAnticipo=false;            
            }
            
            
            //Si es un presupuesto
            if ((Documento_2.getTipo_() == 8 || Documento_2.getTipo_() == 79) && (ERPMobile.vendedor.getPpresupuesto() & 2) == 2 && Documento_2.getEstadoPresupuestoPedido() != 1){
            	permisoPasarAPedido = true;
            }
            
            //Si se ha pasado a pedido al presupuesto
            if (Documento_2.getTipo_() == 79 && Documento_2.getEstadoPresupuestoPedido() != 0){
            	permiso = false;
            }
            
            
            if (bDesdeReferencia){
            	permiso = false;
            	permisoPasarAPedido = false;
            }
            
            // The names are compared with placeholder texts, trailing space included, so a client
            // that failed to load blocks every action.
            if (Documento_2.getCliente().getNombre().equals("(CLIENTE NO CARGADO) ") || Documento_2.getPosibleCliente().getNombre().equals("(POSIBLE CLIENTE NO CARGADO) ")) 
            {
            	permiso = false;
            	permisoAnticipo = false;
            	permisoPasarAPedido = false;
            }
            //#endregion Proteger
        } catch (Exception e) {}
        
        return permiso;
    }

    /**
     * Shortcut that adds the line by lots with the second argument set to false.
     */
    private void anadirLineaConLotes(final TLineaDocumento LineaDocumento) {
		anadirLineaConLotes(LineaDocumento, false);
	}
}

package com.galriren.erp;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TPosibleCliente;
import com.galriren.clases.TPropiedad;
import com.galriren.clases.TStock;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSDesglose;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSPosibleCliente;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.ExecutorsActivity;

import org.json.JSONObject;

/* Vista de edición de las líneas de albaranes, pedidos, presupuestos y facturas */
public class LineaDocumento extends ExecutorsActivity implements ERPMobileDialogInterface, View.OnFocusChangeListener {
	//vistas
	private EditText et_cantidad;
	private EditText  et_cantidad_cajas;
	private EditText  et_cantidad_uds;
	private TextView tv_nuevalinea;
	private LinearLayout layout_cabecera_articulo;
	private TStock Stock;
	private TCliente Cliente;
	private TPosibleCliente PosibleCliente;
	private boolean bEsPosibleCliente;
	// Variables
	private TLineaDocumento lineaDocumento;
	private TLineaDocumento lineaDocumentoOriginal;
	private boolean nuevaLinea = true; //si viene con KEY_LINEADOCUMENTO, es una modificación de una linea existente, sino es una nueva linea
	private String sTextoNuevaLinea; //mostrado en el subtitulo, depende de si es nueva linea, presupuesto, pedido o albaran/factura
	private String almacen_;
	private int tablaDtos;
	private int cliente_;
	private int posible_cliente_;
	private String sTarifaMostrar;
	private boolean almacenStockable;

	//flags 
	private boolean soloConStock;
	private boolean existeDocumento;
	private boolean soloVendidos;
	private boolean permisoEdicion;
	private boolean bOcultarTeclado;
	boolean	bColorearCabecera; //true para cambiar el color de la cabecera en funcion del tipo de documento
	boolean	bOfertaAplicablePorHoras; //para las ofertas por horas 

	private String cb;

	/**
	 * Loads the line off the main thread, then sets the subtitle and header colour by document
	 * type, and either starts the article search or barcode lookup for a new line or shows the
	 * loaded line.
	 */
	private void cargarLinea() {
		ERPMobile.mostrarLoader(this, R.string.cargando_linea);
		executorService.execute(new Runnable() {
			public void run(){
				// BACKGRUND
				loadDatosLinea();
				// POST
				mainHandler.post(new Runnable() {
					public void run(){
						consultarPermisos();
						// ui is available, can update
						switch (lineaDocumento.getTipo_()) {
							// Each document kind has two type codes (8/79, 9/80, 10/81, 11/82)
							// that share the same label and colour; any other code leaves the
							// header unchanged.
							case 8:
							case 79: 
								tv_nuevalinea.setText(sTextoNuevaLinea + getResources().getString(R.string._presupuesto));
								if (bColorearCabecera == true) layout_cabecera_articulo.setBackgroundColor(getResources().getColor(R.color.presupuesto));
								break;
							case 9:
							case 80: 
								tv_nuevalinea.setText(sTextoNuevaLinea + getResources().getString(R.string._pedido));
								if (bColorearCabecera == true) layout_cabecera_articulo.setBackgroundColor(getResources().getColor(R.color.pedido));
								break;
							case 10:
							case 81: 
								tv_nuevalinea.setText(sTextoNuevaLinea + getResources().getString(R.string._albaran));
								if (bColorearCabecera == true) layout_cabecera_articulo.setBackgroundColor(getResources().getColor(R.color.albaran));
								break;
							case 11:
							case 82: 
								tv_nuevalinea.setText(sTextoNuevaLinea + getResources().getString(R.string._factura));
								if (bColorearCabecera == true) layout_cabecera_articulo.setBackgroundColor(getResources().getColor(R.color.factura));
								break;
							default:
								break;
						}
						if (nuevaLinea == true){
							if (cb != null){ //leer codigo barras... resuelves el busquedaArticulo
								codigoBarrasEncontrado(cb);
							}
							else{ //abrir busqueda de articulo
								abrirBusquedaArticulo();							
							}	
						}
						else {
							// For an existing line the loader is hidden here; for a new line it
							// stays up while the barcode or search flow runs.
							mostrarLineaCargada();
							//ocultar loader
							ERPMobile.ocultarLoader(LineaDocumento.this);
						}
					}
				});
			}
		});
	}
	/**
	 * Runs on the worker thread: reads the intent extras, loads the article, customer or prospect
	 * and warehouse from the database, and decides whether the line is new or an edit.
	 */
	private void loadDatosLinea() {
		try {	
			ERPMobile.openDBRead();
			if (getIntent().getStringExtra("KEY_LINEADOCUMENTO") != null ){
				TJSONObject JSONLineaAlmacen = new TJSONObject(new JSONObject (getIntent().getStringExtra( "KEY_LINEADOCUMENTO")));
				lineaDocumento.lineaDocumentoFromJSONObject(JSONLineaAlmacen);
				// The copy is taken before the article is reloaded, so the desglose selected on
				// the incoming line can still be restored from it below.
				lineaDocumentoOriginal = new TLineaDocumento(lineaDocumento);
				String articulo_ = lineaDocumento.getArticulo().getArticulo_(); //Id del articulo
				//Recuperar todo el Articulo desde la base de datos
				DSArticulo dsArticulo = new DSArticulo();
				lineaDocumento.setArticulo(dsArticulo.loadArticulo(articulo_, false));
				//tras reemplazar el articulo, restaura el desglose seleccionado de la linea original
				lineaDocumento.getArticulo().setDesgloseSeleccionado(lineaDocumentoOriginal.getArticulo().getDesgloseSeleccionado());
				// The reloaded article does not carry the line's sale factor; it is copied back
				// from the line so both stay in step.
				lineaDocumento.getArticulo().setFactorventa(lineaDocumento.getFactorventa());
				sTextoNuevaLinea = getResources().getString(R.string.edicion_linea_de_);
				posible_cliente_ = getIntent().getIntExtra("KEY_POSIBLE_CLIENTE", -1);
				cliente_ = getIntent().getIntExtra("KEY_CLIENTE", -1);
				tablaDtos = getIntent().getIntExtra("KEY_TABLA_DTOS", -1);
				nuevaLinea = false;
			}
			else if ( (getIntent().getIntExtra("KEY_SERIE", -1) != -1) && 
					  (getIntent().getIntExtra("KEY_TIPO", -1) != -1) ) {
				// A new line needs both KEY_TIPO and KEY_SERIE; if either is missing and there is
				// no KEY_LINEADOCUMENTO, lineaDocumento keeps its previous value.
				lineaDocumento = new TLineaDocumento(getIntent().getIntExtra("KEY_TIPO", -1),getIntent().getIntExtra("KEY_SERIE", -1));
				tablaDtos = getIntent().getIntExtra("KEY_TABLA_DTOS", -1);
				cliente_ = getIntent().getIntExtra("KEY_CLIENTE", -1);
				posible_cliente_ = getIntent().getIntExtra("KEY_POSIBLE_CLIENTE", -1);
				sTextoNuevaLinea = getResources().getString(R.string.nueva_linea_de_);
			}

			if (getIntent().getStringExtra("KEY_ALMACEN") != null ){ 
				almacen_ = getIntent().getStringExtra ("KEY_ALMACEN");
				ERPMobile.openDBRead();
				DSAlmacen dsAlmacen = new DSAlmacen();
				almacenStockable = dsAlmacen.esAlmacenStockable(almacen_);
				// Both codes 79 and 80 force almacenStockable to false, so every later stock check
				// that tests this flag skips them even when the warehouse itself is stockable.
				almacenStockable = almacenStockable && lineaDocumento.getTipo_()!=80 &&
						lineaDocumento.getTipo_()!=79;
			}

			if (cliente_ != -1){
				DSCliente dsCliente = new DSCliente();
				Cliente = dsCliente.loadCliente(cliente_);
				bEsPosibleCliente=false;
			}
			else if (posible_cliente_ != -1){
				DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
				PosibleCliente = dsPosibleCliente.loadPosibleCliente(posible_cliente_);
				bEsPosibleCliente=true;
				soloVendidos = false; //no se puede comprobar a un posiblecliente, no se ha comprado
			}
			// getDocumento_ can fail here, so the whole step is wrapped and any error is dropped;
			// KEY_DOCUMENTO defaults to 0 and only fills a line whose document number is still 0.
			try {	//no siempre existe el getDocumento_
				int documento = getIntent().getIntExtra("KEY_DOCUMENTO", 0);
				if (lineaDocumento.getDocumento_() == 0)
					lineaDocumento.setDocumento_(documento);
			} catch (Exception e) {}
			DSDocumento dsDocumento = new DSDocumento();
			existeDocumento =  dsDocumento.existeDocumento(lineaDocumento.getTipo_(),lineaDocumento.getSerie().getSerie_(),lineaDocumento.getDocumento_());
			//prepara la tarifa que se va a mostrar
			sTarifaMostrar = "1";
			try{
				if (bEsPosibleCliente == false){ //no es posible_cliente
					sTarifaMostrar = Cliente.getTarifa_articulo_();
				}
			}catch (Exception e){ }

			if (nuevaLinea == true) {//añade cantidad 1, tarifa cliente
				lineaDocumento.setCantidad(1.0);
				lineaDocumento.setTarifa_(sTarifaMostrar);
			}
			else {
				// An edited line keeps the tariff it was saved with instead of the customer's
				// current one.
				sTarifaMostrar = lineaDocumento.getTarifa_();
				Stock = lineaDocumento.getArticulo().loadStockEnAlmacen(almacen_);
				//Comprobar si los articulos tiene ofertas por horas
				if (lineaDocumento.getArticulo().isEn_oferta()){
					DSArticulo dsArticuloOferta = new DSArticulo();
					bOfertaAplicablePorHoras = dsArticuloOferta.articuloTieneOferta(lineaDocumento.getArticulo().getArticulo_(),lineaDocumento.getArticulo().getSubfamilia().getSubfamilia_(),lineaDocumento.getArticulo().getMarca_(),true);
				}

				// Possible desgloses are loaded only for articles with properties and when editing
				// is allowed; with soloConStock on a stockable warehouse only those with stock are
				// offered.
				if ( (lineaDocumento.getArticulo().getPropiedades().size() > 0) && (permisoEdicion == true) ){	
					DSDesglose dsDesglose = new DSDesglose();
					// no es soloConStock si almacén no stockable o si es pedido/presupuesto TPV
					if ( (soloConStock == true) && (almacenStockable == true) &&
							lineaDocumento.getTipo_()!=80 && lineaDocumento.getTipo_()!=79)
						lineaDocumento.getArticulo().setDesglosesPosibles(dsDesglose.loadDesglosesConStockArticulo(almacen_, lineaDocumento.getArticulo().getArticulo_()));
					else
						lineaDocumento.getArticulo().setDesglosesPosibles(dsDesglose.loadDesglosesArticulo(almacen_,lineaDocumento.getArticulo().getArticulo_()));
				}
			}
			ERPMobile.closeDB();
		}
		catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("No se pudo crear/cargar la línea de documento: " + e.getMessage());
			cancelar();
		}
	}
	/**
	 * Shows an already existing line: adjusts the stock first, then fills the article data and
	 * quantity fields.
	 */
	private void mostrarLineaCargada() {
		//antes de mostrar, resta stock si es necesario
		if ( almacenStockable && permisoEdicion &&
				lineaDocumento.getTipo_()!=80 && lineaDocumento.getTipo_()!=79)
			restarStockDocumentoActual();
		mostrarDatosArticulo();
		lineaDocumentoToInterface(0); //muestra la cantidad y camapos dinmaicos:precio, %dto... 
		if (!bEsPosibleCliente){
			mostrarUltimasVentas();
			cargarreferencias();
		}
		// The keyboard opens on the box field for articles sold by boxes and on the quantity field
		// otherwise; types 8, 9 and 10, no edit permission, or bOcultarTeclado keep it hidden.
		if ( (lineaDocumento.getTipo_()!=10) && (lineaDocumento.getTipo_()!=9) &&
				(lineaDocumento.getTipo_()!=8) &&
				(permisoEdicion)	&& (bOcultarTeclado == false) ){ //en albaranes, pedidos y presupuestos no se muestra el teclado
				//muestra teclado en cantidad (caja) si es articulo por cajas
				if (lineaDocumento.getArticulo().getMagnitud().isPorCajas()){
					mostrarTeclado(et_cantidad_cajas);
				}
				else{
					mostrarTeclado(et_cantidad);
				}
		}
		else{
			if (lineaDocumento.getArticulo().getMagnitud().isPorCajas()){
				ocultarTeclado(et_cantidad_cajas);
			}
			else{
				ocultarTeclado(et_cantidad);
			}
		}
		//comprueba desglose y si viene con articulo pide propiedades y desglose
		if ( (lineaDocumento.getArticulo().getPropiedades().size() > 0) && (permisoEdicion) ){
			// A single dynamic-value property on types 79 and 80 skips this block entirely.
			if ( (lineaDocumento.getArticulo().getPropiedades().size() != 1) || (((TPropiedad) lineaDocumento.getArticulo().getPropiedades().get(0)).isValoresdinamicos()==false) ||
					(lineaDocumento.getTipo_() != 80 && lineaDocumento.getTipo_() != 79) ){  //particularidad para propiedad con valores dinamicos en pedidos/presupuestos TPV
				//el articulo tiene asignado un desglose
				if ( (lineaDocumento.getArticulo().getDesgloseSeleccionado()!= null) && (lineaDocumento.getArticulo().getPropiedades().size() == 1) && (((TPropiedad) lineaDocumento.getArticulo().getPropiedades().get(0)).isValoresdinamicos()==true) ){
					et_cantidad.setEnabled(false);
					et_cantidad_cajas.setEnabled(false);
					et_cantidad_uds.setEnabled(false);
					et_cantidad.setSelectAllOnFocus(false);
					et_cantidad_cajas.setSelectAllOnFocus(false);
					et_cantidad_uds.setSelectAllOnFocus(false);
				}
				else{
					PedirPropiedadesyDesglose(lineaDocumento.getArticulo());
				}
			}

		}

	}

}

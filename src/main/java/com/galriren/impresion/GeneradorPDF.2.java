package com.galriren.impresion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TContacto;
import com.galriren.datasources.DSContacto;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class GeneradorPDF {
	
	/**
	 * Layout state read from the template is held in static fields and shared by every call.
	 * Concurrent generation would mix one template's positions with another's.
	 */
	private static float alturaTotales;
	private static String destFiletmp;
	private static String destFolder;
	private static String sImgLogo;
	private static float separadorDesgloseIvas;
	private static float separadorDesgloseIvas_copia;
	private static float separadorLineas;
	private static float separadorLineas_copia;
	private static float separadorTipoLineaOrden;
	private static float separadorTrabajos;
	private static float tamanoTextoDesgloseIvas;
	private static float tamanoTextoDesgloseIvas_copia;
	private static float tamanoTextoLineas;
	private static float tamanoTextoLineas_copia;
	private static float tamanoTextoNumPagina;
	private static float tamanoTextoNumPaginaCopia;
	private static float tamanoTextoTipoLineaOrden;
	private static float tamanoTextoTotales;
	private static float tamanoTextoTotalesCopia;
	private static float tamanoTextoTrabajos;
	private static String templateFile;
	private static String templateFolder;
	
	/**
	 * -1000 marks a position not found in the template. It lies far off the page, so anything
	 * drawn there is not visible.
	 */
	private static float[] XYTcodigo = {-1000, -1000};
	private static float[] XYTalias = {-1000, -1000};
	private static float[] XYTconcepto = {-1000, -1000, -1000, -1000};
	private static float[] XYTcantidad ={-1000, -1000};
	private static float[] XYTcantidad_si_no_caja ={-1000, -1000};
	private static float[] XYTcantidad_caja_total ={-1000, -1000};
	private static float[] XYTcantidad_caja_uds_resto ={-1000, -1000};
	private static float[] XYTcantidad_caja_uds_total ={-1000, -1000};
	private static float[] XYTcantidad_caja_factor_venta ={-1000, -1000};
	private static float[] XYTprecio ={-1000, -1000};
	private static float[] XYTdescuento ={-1000, -1000};
	private static float[] XYTtotal = {-1000, -1000};
	private static float[] XYTtotaliva = {-1000, -1000};
	private static float[] XYTobservaciones = {-1000, -1000, -1000, -1000};
	private static float[] XYTtexto_ampliado = {-1000, -1000, -1000, -1000};
	private static float[] XYTtrabajodescripcion = {-1000, -1000};
	private static float[] XYTtipolineaorden = {-1000, -1000};
	private static int align_codigo = Element.ALIGN_LEFT;
	private static int align_alias = Element.ALIGN_LEFT;
	private static int align_concepto = Element.ALIGN_LEFT;
	private static int align_cantidad = Element.ALIGN_LEFT;
	private static int align_cantidad_si_no_caja = Element.ALIGN_LEFT;
	private static int align_cantidad_caja_total = Element.ALIGN_LEFT;
	private static int align_cantidad_caja_uds_resto = Element.ALIGN_LEFT;
	private static int align_cantidad_caja_uds_total = Element.ALIGN_LEFT;
	private static int align_cantidad_caja_factor_venta = Element.ALIGN_LEFT;
	private static int align_precio = Element.ALIGN_LEFT;
	private static int align_descuento = Element.ALIGN_LEFT;
	private static int align_total = Element.ALIGN_LEFT;
	private static int align_total_iva = Element.ALIGN_LEFT;
	private static int align_observaciones = Element.ALIGN_LEFT;
	private static int align_texto_ampliado = Element.ALIGN_LEFT;
	private static int align_trabajo_descripcion = Element.ALIGN_LEFT;
	private static int align_tipo_linea_orden = Element.ALIGN_LEFT;
	
	
	private static float[] XYTiva_base = {-1000, -1000};
	private static float[] XYTiva_por_iva = {-1000, -1000};
	private static float[] XYTiva_iva = {-1000, -1000};
	private static float[] XYTiva_por_rec = {-1000, -1000};
	private static float[] XYTiva_rec = {-1000, -1000};
	
	/**
	 * Rectangles hold left x, bottom y, right x and top y, copied from indices 1 to 4 of
	 * getFieldPositions.
	 */
	private static float[] XYlogo = {-1000, -1000, -1000, -1000};
	private static float[] XYpagado = {-1000, -1000, -1000, -1000};
	private static float[] XYfirma = {-1000, -1000, -1000, -1000};
	
	private static float[] XYTcodigo_copia = {-1000, -1000};
	private static float[] XYTalias_copia = {-1000, -1000};
	private static float[] XYTconcepto_copia = {-1000, -1000, -1000, -1000};
	private static float[] XYTcantidad_copia ={-1000, -1000};
	private static float[] XYTcantidad_si_no_caja_copia = {-1000, -1000};
	private static float[] XYTcantidad_caja_total_copia = {-1000, -1000};
	private static float[] XYTcantidad_caja_uds_resto_copia = {-1000, -1000};
	private static float[] XYTcantidad_caja_uds_total_copia = {-1000, -1000};
	private static float[] XYTcantidad_caja_factor_venta_copia = {-1000, -1000};
	private static float[] XYTprecio_copia ={-1000, -1000};
	private static float[] XYTdescuento_copia ={-1000, -1000};
	private static float[] XYTtotal_copia = {-1000, -1000};
	
	/**
	 * Reads the template, fills the header form fields, and records line positions, font sizes and
	 * alignment for later drawing. It also stamps the logo and signature onto page 1.
	 */
	private static void imprimirDatosCabecera(TObjetoImpresion d) {
		
		PdfReader reader = null;
	 	PdfStamper stamp = null;
	 	FileOutputStream fos = null;
	 	AcroFields formulario = null;
		PdfContentByte content = null;
		DecimalFormat df = ERPMobile.doble2dec; 	
		SimpleDateFormat dateformat = ERPMobile.dateFormat;
		SimpleDateFormat datetimeformat = ERPMobile.datetimeFormat;
		SimpleDateFormat timeformat = ERPMobile.timeFormat;
		TContacto Contacto = null;
		
		String cadena;
		String prov;
    	String pob_prov;
    	
		
		try {
			// The reader is opened before the contact lookup, so a missing template fails before
			// the database is touched.
			reader = new PdfReader(
					templateFolder + java.io.File.separator + templateFile);
			
        	
        	//recuperamos el contacto de firma//
    		ERPMobile.openDBRead();
    		DSContacto dsContactos = new DSContacto();
    		Contacto = dsContactos.loadContacto(d.getDocCliente().getCliente_(), d.getContacto_firma());
    		ERPMobile.closeDB();
        	
        	
		
		 	// The output goes to a temporary file in destFolder. It is overwritten on every call.
		 	fos = new FileOutputStream(destFolder + java.io.File.separator + destFiletmp);
		 	stamp = new PdfStamper(reader, fos);
		 	formulario = stamp.getAcroFields();
			// Images go on the under-content of page 1, so form field appearances are painted
			// above the logo and signature. Both templates (original and copy) are expected on
			// that single page.
			content = stamp.getUnderContent(1);
			
			//documento
			cadena = String.format("%04d", d.getDocSerie().getSerie_()) + "/"
					+ String.format("%07d", d.getDocDocumento_());
    		formulario.setField("documento_numero",cadena );
			
			formulario.setField("documento_vendedor",d.getDocVendedor().getNombre() );
			formulario.setField("documento_fecha", dateformat.format(d.getDocFecha()));
			formulario.setField("documento_fecha_hora", datetimeformat.format(d.getDocFecha()));
			formulario.setField("documento_hora", timeformat.format(d.getDocFecha()));
			
			
			
			//fecha 1 e a fecha de vigencia (se non está en branco)
        	//fecha 2 e a fecha de entrega (se non está en branco)
        	if (d.getDocFecha_vigencia().compareTo(ERPMobile.FECHA_BLANCO) > 0)
             	formulario.setField("documento_fecha_1", dateformat.format(d.getDocFecha_vigencia()));
         	
         	
         	if (d.getDocFecha_entrega().compareTo(ERPMobile.FECHA_BLANCO) > 0)
         		formulario.setField("documento_fecha_2",dateformat.format(d.getDocFecha_entrega()));
			
			
			formulario.setField("documento_referencia",d.getDocReferencia() );
			formulario.setField("documento_observaciones",d.getDocObservaciones() );
			formulario.setField("documento_cod_vendedor",d.getDocVendedor().getVendedor_() );
			
			// Each optional template field has its own try. A template missing one field still
			// gets all the others filled.
			try{
				// Kilometres are rounded to the configured number of decimals before formatting,
				// so the printed value matches the rounding used elsewhere.
				formulario.setField("documento_kilometros", df.format(ERPMobile.Redondear(d.getDocKilometros(), ERPMobile.iDigitosDecimales)));
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }

			try{
				formulario.setField("documento_combustible", d.getDocCombustible() );
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			
			
			//cliente
			formulario.setField("cliente_nombre",d.getDocCliente().getNombre() );
			formulario.setField("cliente_nombre_comercial",d.getDocCliente().getNomcomercial() );
			formulario.setField("cliente_direccion",d.getDocCliente().getDireccion() );
			
			
			prov = d.getDocCliente().getProvincia().getNombre();
			pob_prov = d.getDocCliente().getPoblacion() + " - " + d.getDocCliente().getProvincia().getNombre();
			
			
			// The postcode is prefixed only when it is not empty. For example, "15001 - A Coruña"
			// or just "A Coruña".
			if (!d.getDocCliente().getCpostal().equals("")) {
				prov = d.getDocCliente().getCpostal() + " - " + prov;
				pob_prov = d.getDocCliente().getCpostal() + " - " + pob_prov;
			}
			
			try{
				formulario.setField("cliente_poblacion",d.getDocCliente().getPoblacion() );
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
		
			
			try{
				formulario.setField("cliente_provincia", prov);
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			try{
				formulario.setField("cliente_poblacion_provincia", pob_prov);
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			
			
			try{
				formulario.setField("cliente_nif",d.getDocCliente().getNif() );
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			
			try{
				formulario.setField("cliente_codigo",String.valueOf(d.getDocCliente().getCliente_()) );
			}catch (Exception e){
				
            }
			
			
			try{
				formulario.setField("cliente_telefono",d.getDocCliente().getTlffijo() );
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			try{
				formulario.setField("cliente_movil",d.getDocCliente().getTlfmovil() );
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			try{
				// Subcuenta fields are filled only for a subaccount with a positive client id. All
				// of them share one try, so the first missing field skips the rest.
				if (d.getSubcuenta() != null && d.getSubcuenta().getCliente_() > 0) {
					formulario.setField("subcuenta_descripcion", d.getSubcuenta().getDescripcion());
					formulario.setField("subcuenta_direccion", d.getSubcuenta().getDireccion());
					
					String sSubProv = d.getSubcuenta().getProvincia().getNombre();
					String sSubPob_prov = d.getSubcuenta().getPoblacion() + " - " + d.getSubcuenta().getProvincia().getNombre();

					
					if (!d.getSubcuenta().getCpostal().equals("")) {
						sSubProv = d.getSubcuenta().getCpostal() + " - " + sSubProv;
						sSubPob_prov = d.getSubcuenta().getCpostal() + " - " + sSubPob_prov;
					}
					
					formulario.setField("subcuenta_poblacion",d.getSubcuenta().getPoblacion() );
					formulario.setField("subcuenta_provincia", sSubProv);
					formulario.setField("subcuenta_poblacion_provincia", sSubPob_prov);
					formulario.setField("subcuenta_nif",d.getSubcuenta().getNif() );
				}
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			
			try{
				// Repair-object fields are printed only for a repair order whose object has a
				// non-empty id.
				if (d.getOrdenReparacion() != null && d.getObjetoReparacion() != null && !d.getObjetoReparacion().getObjeto_().isEmpty()) {
					
					formulario.setField("objeto_id", d.getObjetoReparacion().getObjeto_());
					formulario.setField("objeto_modelo", d.getObjetoReparacion().getModelo());
					formulario.setField("objeto_nserie", d.getObjetoReparacion().getNserie());
					
					if (d.getObjetoReparacion().getFecha_compra().compareTo(ERPMobile.FECHA_BLANCO) > 0)
		             	formulario.setField("objeto_fecha_compra", dateformat.format(d.getObjetoReparacion().getFecha_compra()));
					if (d.getObjetoReparacion().getFecha_garantia_ini().compareTo(ERPMobile.FECHA_BLANCO) > 0)
		             	formulario.setField("objeto_fecha_garantia_ini", dateformat.format(d.getObjetoReparacion().getFecha_garantia_ini()));
					if (d.getObjetoReparacion().getFecha_garantia_fin().compareTo(ERPMobile.FECHA_BLANCO) > 0)
		             	formulario.setField("objeto_fecha_garantia_fin", dateformat.format(d.getObjetoReparacion().getFecha_garantia_fin()));
				 	
					formulario.setField("objeto_texto_garantia", d.getObjetoReparacion().getTexto_garantia());
					formulario.setField("objeto_aseg_nombre", d.getObjetoReparacion().getAseg_nombre());
					formulario.setField("objeto_aseg_agente", d.getObjetoReparacion().getAseg_agente());
					formulario.setField("objeto_aseg_telefono", d.getObjetoReparacion().getAseg_tfn());
					formulario.setField("objeto_aseg_fax", d.getObjetoReparacion().getAseg_fax());
					formulario.setField("objeto_aseg_mail", d.getObjetoReparacion().getAseg_email());
					
					 					
				}
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			
			
			
			//serie
			try{
				formulario.setField("serie_nombre_fiscal",d.getDocSerie().getNombre_fiscal() );
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			try{
				formulario.setField("serie_nombre_comercial",d.getDocSerie().getNombre_comercial() );
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			try{
				formulario.setField("serie_direccion",d.getDocSerie().getDireccion() );
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			try{
				formulario.setField("serie_poblacion",d.getDocSerie().getPoblacion() );
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			try{
				String ser_prov = d.getDocSerie().getProvincia().getNombre();
				
				if (!d.getDocSerie().getCpostal().equals("")) {
					ser_prov = d.getDocSerie().getCpostal() + " - " + ser_prov;
				}
				
				formulario.setField("serie_provincia", ser_prov );
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			try{
				formulario.setField("serie_email", d.getDocSerie().getEmail() );
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			try{
				formulario.setField("serie_web",d.getDocSerie().getWww() );
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			try{
				formulario.setField("serie_nif",d.getDocSerie().getNif() );
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			try{
				
				String telefono = d.getDocSerie().getTelefono1();
				
				// The second phone is appended only when present, giving for example "981000000 -
				// 600000000".
				if (!d.getDocSerie().getTelefono2().equals("")) {
					telefono = telefono + " - " + d.getDocSerie().getTelefono2();
				}
				
				formulario.setField("serie_telefono", telefono);
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			try{
				formulario.setField("registro_mercantil",d.getDocSerie().getReg_mercantil() );
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			try{
				formulario.setField("serie_rgpd",d.getDocSerie().getTexto_rgpd());
			}catch (Exception e){
				//no existe campo plantilla.o lo han movido
            }
			
			
			//recuperamos la fuente de totales
			try{
				// The DA (default appearance) string of a text field has the form "/Font size Tf
				// ...", so token 1 is the font size. For example "/Helv 9 Tf 0 g" gives 9. If the
				// field is absent or the string has another shape, the exception leaves the size
				// at its previous value.
				String fuente = formulario.getFieldItem("totales_total").getValue(0).getAsString(PdfName.DA).toString();
				tamanoTextoTotales = Float.valueOf(fuente.split(" ")[1]);
				// getFieldPositions returns page, left x, bottom y, right x and top y, in that
				// order, so index 2 is the bottom edge of the totals box. Totals are drawn from
				// that baseline.
				alturaTotales = formulario.getFieldPositions("totales_total")[2];
			}catch (Exception e){
			}
			
			//recuperamos la fuente de totales copia
			try{
				String fuente = formulario.getFieldItem("totales_total_copia").getValue(0).getAsString(PdfName.DA).toString();
				tamanoTextoTotalesCopia = Float.valueOf(fuente.split(" ")[1]);
			}catch (Exception e){
			}
			
			
			//recuperamos el tamaño de letra del recuadr del numero de página
			try{
				String fuente = formulario.getFieldItem("pagina").getValue(0).getAsString(PdfName.DA).toString();
				tamanoTextoNumPagina = Float.valueOf(fuente.split(" ")[1]);
			}catch (Exception e){
			}
			
			//recuperamos el tamaño de letra del recuadr del numero de página copia
			try{
				String fuente = formulario.getFieldItem("pagina_copia").getValue(0).getAsString(PdfName.DA).toString();
				tamanoTextoNumPaginaCopia = Float.valueOf(fuente.split(" ")[1]);
			}catch (Exception e){
			}
			
			
			//calculamos el separador y los tamanos de letras//
			try{
				// Index 4 is the top y and index 2 is the bottom y, so altura is the height of the
				// line field in points. The gap between printed lines is that height plus one
				// eighth. For example, a 16 pt high field gives 16 + 2 = 18 pt per line.
				float altura = formulario.getFieldPositions("linea_concepto")[4] - formulario.getFieldPositions("linea_concepto")[2];
				// Line spacing must stay larger than the field height, or consecutive detail lines
				// would touch. The extra eighth is the only padding between rows.
				separadorLineas = altura + (altura / 8);
			}catch (Exception e){
            }
			
			try{
				String fuente = formulario.getFieldItem("linea_concepto").getValue(0).getAsString(PdfName.DA).toString();
				tamanoTextoLineas = Float.valueOf(fuente.split(" ")[1]);
			}catch (Exception e){
            }

			
			try{
				float altura = formulario.getFieldPositions("trabajo_descripcion")[4] - formulario.getFieldPositions("trabajo_descripcion")[2];
				separadorTrabajos = altura + (altura / 8);
			}catch (Exception e){
            }
			
			try{
				String fuente = formulario.getFieldItem("trabajo_descripcion").getValue(0).getAsString(PdfName.DA).toString();
				tamanoTextoTrabajos = Float.valueOf(fuente.split(" ")[1]);
			}catch (Exception e){
            }

			
			try{
				float altura = formulario.getFieldPositions("tipo_linea_orden")[4] - formulario.getFieldPositions("tipo_linea_orden")[2];
				separadorTipoLineaOrden = altura + (altura / 8);
			}catch (Exception e){
            }
			
			try{
				String fuente = formulario.getFieldItem("tipo_linea_orden").getValue(0).getAsString(PdfName.DA).toString();
				tamanoTextoTipoLineaOrden = Float.valueOf(fuente.split(" ")[1]);
			}catch (Exception e){
            }

			
			
			//copia
			try{
				float altura = formulario.getFieldPositions("linea_concepto_copia")[4] - formulario.getFieldPositions("linea_concepto_copia")[2];
				separadorLineas_copia = altura + (altura / 8);
			}catch (Exception e){
            }
			
			try{
				String fuente = formulario.getFieldItem("linea_concepto_copia").getValue(0).getAsString(PdfName.DA).toString();
				tamanoTextoLineas_copia = Float.valueOf(fuente.split(" ")[1]);
			}catch (Exception e){
            }
			
			
			//ajustamos el alineamento de la línea//
			
			try{
				XYTcodigo[0] = formulario.getFieldPositions("linea_codigo")[1];
				XYTcodigo[1] =  formulario.getFieldPositions("linea_codigo")[2];
				
				// The Q entry of the merged widget dictionary is the field's quadding: 0 is left,
				// 1 is centered and 2 is right. A missing Q gives null, so the left-aligned
				// default and the left-edge x set just above are kept.
				PdfNumber nfl = formulario.getFieldItem("linea_codigo").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_codigo = Element.ALIGN_CENTER;
					// For centered text the anchor x is the middle of the box, left + (right -
					// left) / 2. For example, a box from 100 to 160 gives x = 130. The y stays at
					// the bottom edge.
					XYTcodigo[0] = formulario.getFieldPositions("linea_codigo")[1] + ((formulario.getFieldPositions("linea_codigo")[3] - formulario.getFieldPositions("linea_codigo")[1]) / 2);
					XYTcodigo[1] = formulario.getFieldPositions("linea_codigo")[2];
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_codigo = Element.ALIGN_RIGHT;
					// For right alignment the anchor is the right edge (index 3), because
					// right-aligned text is laid out ending at the anchor point.
					XYTcodigo[0] = formulario.getFieldPositions("linea_codigo")[3];
					XYTcodigo[1] = formulario.getFieldPositions("linea_codigo")[2];
				}
				
			}catch (Exception e){
            }
			
			
			try{
				XYTalias[0] = formulario.getFieldPositions("linea_alias")[1];
				XYTalias[1] =  formulario.getFieldPositions("linea_alias")[2];
				
				PdfNumber nfl = formulario.getFieldItem("linea_alias").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_alias = Element.ALIGN_CENTER;
					XYTalias[0] = formulario.getFieldPositions("linea_alias")[1] + ((formulario.getFieldPositions("linea_alias")[3] - formulario.getFieldPositions("linea_alias")[1]) / 2);
					XYTalias[1] = formulario.getFieldPositions("linea_alias")[2];
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_alias = Element.ALIGN_RIGHT;
					XYTalias[0] = formulario.getFieldPositions("linea_alias")[3];
					XYTalias[1] = formulario.getFieldPositions("linea_alias")[2];
				}
				
			}catch (Exception e){
            }
			
			
			try{
				// Concepto keeps all four box coordinates instead of an anchor point. Its text is
				// placed inside a rectangle, so only the alignment constant changes with Q and the
				// coordinates stay the raw box.
				XYTconcepto[0] = formulario.getFieldPositions("linea_concepto")[1];
				XYTconcepto[1] =  formulario.getFieldPositions("linea_concepto")[2];
				XYTconcepto[2] = formulario.getFieldPositions("linea_concepto")[3];
				XYTconcepto[3] =  formulario.getFieldPositions("linea_concepto")[4];
				
				PdfNumber nfl = formulario.getFieldItem("linea_concepto").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_concepto = Element.ALIGN_CENTER;
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_concepto = Element.ALIGN_RIGHT;
				}
				
			}catch (Exception e){
            }
			
			try{
				XYTcantidad[0] = formulario.getFieldPositions("linea_cantidad")[1];
				XYTcantidad[1] =  formulario.getFieldPositions("linea_cantidad")[2];
				
				PdfNumber nfl = formulario.getFieldItem("linea_cantidad").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_cantidad = Element.ALIGN_CENTER;
					XYTcantidad[0] = formulario.getFieldPositions("linea_cantidad")[1] + ((formulario.getFieldPositions("linea_cantidad")[3] - formulario.getFieldPositions("linea_cantidad")[1]) / 2);
					XYTcantidad[1] = formulario.getFieldPositions("linea_cantidad")[2];
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_cantidad = Element.ALIGN_RIGHT;
					XYTcantidad[0] = formulario.getFieldPositions("linea_cantidad")[3];
					XYTcantidad[1] = formulario.getFieldPositions("linea_cantidad")[2];
				}
				
			}catch (Exception e){
            }
			
			try{
				XYTcantidad_si_no_caja[0] = formulario.getFieldPositions("linea_cantidad_si_no_caja")[1];
				XYTcantidad_si_no_caja[1] =  formulario.getFieldPositions("linea_cantidad_si_no_caja")[2];
				
				PdfNumber nfl = formulario.getFieldItem("linea_cantidad_si_no_caja").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_cantidad_si_no_caja = Element.ALIGN_CENTER;
					XYTcantidad_si_no_caja[0] = formulario.getFieldPositions("linea_cantidad_si_no_caja")[1] + ((formulario.getFieldPositions("linea_cantidad_si_no_caja")[3] - formulario.getFieldPositions("linea_cantidad_si_no_caja")[1]) / 2);
					XYTcantidad_si_no_caja[1] = formulario.getFieldPositions("linea_cantidad_si_no_caja")[2];
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_cantidad_si_no_caja = Element.ALIGN_RIGHT;
					XYTcantidad_si_no_caja[0] = formulario.getFieldPositions("linea_cantidad_si_no_caja")[3];
					XYTcantidad_si_no_caja[1] = formulario.getFieldPositions("linea_cantidad_si_no_caja")[2];
				}
				
			}catch (Exception e){
            }
			
			try{
				XYTcantidad_caja_total[0] = formulario.getFieldPositions("linea_cantidad_caja_total")[1];
				XYTcantidad_caja_total[1] =  formulario.getFieldPositions("linea_cantidad_caja_total")[2];
				
				PdfNumber nfl = formulario.getFieldItem("linea_cantidad_caja_total").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_cantidad_caja_total = Element.ALIGN_CENTER;
					XYTcantidad_caja_total[0] = formulario.getFieldPositions("linea_cantidad_caja_total")[1] + ((formulario.getFieldPositions("linea_cantidad_caja_total")[3] - formulario.getFieldPositions("linea_cantidad_caja_total")[1]) / 2);
					XYTcantidad_caja_total[1] = formulario.getFieldPositions("linea_cantidad_caja_total")[2];
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_cantidad_caja_total = Element.ALIGN_RIGHT;
					XYTcantidad_caja_total[0] = formulario.getFieldPositions("linea_cantidad_caja_total")[3];
					XYTcantidad_caja_total[1] = formulario.getFieldPositions("linea_cantidad_caja_total")[2];
				}
				
			}catch (Exception e){
            }
			
			try{
				XYTcantidad_caja_uds_resto[0] = formulario.getFieldPositions("linea_cantidad_caja_uds_resto")[1];
				XYTcantidad_caja_uds_resto[1] =  formulario.getFieldPositions("linea_cantidad_caja_uds_resto")[2];
				
				PdfNumber nfl = formulario.getFieldItem("linea_cantidad_caja_uds_resto").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_cantidad_caja_uds_resto = Element.ALIGN_CENTER;
					XYTcantidad_caja_uds_resto[0] = formulario.getFieldPositions("linea_cantidad_caja_uds_resto")[1] + ((formulario.getFieldPositions("linea_cantidad_caja_uds_resto")[3] - formulario.getFieldPositions("linea_cantidad_caja_uds_resto")[1]) / 2);
					XYTcantidad_caja_uds_resto[1] = formulario.getFieldPositions("linea_cantidad_caja_uds_resto")[2];
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_cantidad_caja_uds_resto = Element.ALIGN_RIGHT;
					XYTcantidad_caja_uds_resto[0] = formulario.getFieldPositions("linea_cantidad_caja_uds_resto")[3];
					XYTcantidad_caja_uds_resto[1] = formulario.getFieldPositions("linea_cantidad_caja_uds_resto")[2];
				}
				
			}catch (Exception e){
            }
			
			try{
				XYTcantidad_caja_uds_total[0] = formulario.getFieldPositions("linea_cantidad_caja_uds_total")[1];
				XYTcantidad_caja_uds_total[1] =  formulario.getFieldPositions("linea_cantidad_caja_uds_total")[2];
				
				PdfNumber nfl = formulario.getFieldItem("linea_cantidad_caja_uds_total").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_cantidad_caja_uds_total = Element.ALIGN_CENTER;
					XYTcantidad_caja_uds_total[0] = formulario.getFieldPositions("linea_cantidad_caja_uds_total")[1] + ((formulario.getFieldPositions("linea_cantidad_caja_uds_total")[3] - formulario.getFieldPositions("linea_cantidad_caja_uds_total")[1]) / 2);
					XYTcantidad_caja_uds_total[1] = formulario.getFieldPositions("linea_cantidad_caja_uds_total")[2];
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_cantidad_caja_uds_total = Element.ALIGN_RIGHT;
					XYTcantidad_caja_uds_total[0] = formulario.getFieldPositions("linea_cantidad_caja_uds_total")[3];
					XYTcantidad_caja_uds_total[1] = formulario.getFieldPositions("linea_cantidad_caja_uds_total")[2];
				}
				
			}catch (Exception e){
            }
			
			try{
				XYTcantidad_caja_factor_venta[0] = formulario.getFieldPositions("linea_cantidad_caja_factor_venta")[1];
				XYTcantidad_caja_factor_venta[1] =  formulario.getFieldPositions("linea_cantidad_caja_factor_venta")[2];
				
				PdfNumber nfl = formulario.getFieldItem("linea_cantidad_caja_factor_venta").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_cantidad_caja_factor_venta = Element.ALIGN_CENTER;
					XYTcantidad_caja_factor_venta[0] = formulario.getFieldPositions("linea_cantidad_caja_factor_venta")[1] + ((formulario.getFieldPositions("linea_cantidad_caja_factor_venta")[3] - formulario.getFieldPositions("linea_cantidad_caja_factor_venta")[1]) / 2);
					XYTcantidad_caja_factor_venta[1] = formulario.getFieldPositions("linea_cantidad_caja_factor_venta")[2];
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_cantidad_caja_factor_venta = Element.ALIGN_RIGHT;
					XYTcantidad_caja_factor_venta[0] = formulario.getFieldPositions("linea_cantidad_caja_factor_venta")[3];
					XYTcantidad_caja_factor_venta[1] = formulario.getFieldPositions("linea_cantidad_caja_factor_venta")[2];
				}
				
			}catch (Exception e){
            }
			
			
			try{
				XYTprecio[0] = formulario.getFieldPositions("linea_precio")[1];
				XYTprecio[1] =  formulario.getFieldPositions("linea_precio")[2];
				
				PdfNumber nfl = formulario.getFieldItem("linea_precio").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_precio = Element.ALIGN_CENTER;
					XYTprecio[0] = formulario.getFieldPositions("linea_precio")[1] + ((formulario.getFieldPositions("linea_precio")[3] - formulario.getFieldPositions("linea_precio")[1]) / 2);
					XYTprecio[1] = formulario.getFieldPositions("linea_precio")[2];
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_precio = Element.ALIGN_RIGHT;
					XYTprecio[0] = formulario.getFieldPositions("linea_precio")[3];
					XYTprecio[1] = formulario.getFieldPositions("linea_precio")[2];
				}
				
			}catch (Exception e){
            }
			
			try{
				XYTdescuento[0] = formulario.getFieldPositions("linea_descuento")[1];
				XYTdescuento[1] =  formulario.getFieldPositions("linea_descuento")[2];
				
				PdfNumber nfl = formulario.getFieldItem("linea_descuento").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_descuento = Element.ALIGN_CENTER;
					XYTdescuento[0] = formulario.getFieldPositions("linea_descuento")[1] + ((formulario.getFieldPositions("linea_descuento")[3] - formulario.getFieldPositions("linea_descuento")[1]) / 2);
					XYTdescuento[1] = formulario.getFieldPositions("linea_descuento")[2];
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_descuento = Element.ALIGN_RIGHT;
					XYTdescuento[0] = formulario.getFieldPositions("linea_descuento")[3];
					XYTdescuento[1] = formulario.getFieldPositions("linea_descuento")[2];
				}
				
			}catch (Exception e){
            }
			
			try{
				XYTtotal[0] = formulario.getFieldPositions("linea_total")[1];
				XYTtotal[1] =  formulario.getFieldPositions("linea_total")[2];
				
				PdfNumber nfl = formulario.getFieldItem("linea_total").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_total = Element.ALIGN_CENTER;
					XYTtotal[0] = formulario.getFieldPositions("linea_total")[1] + ((formulario.getFieldPositions("linea_total")[3] - formulario.getFieldPositions("linea_total")[1]) / 2);
					XYTtotal[1] = formulario.getFieldPositions("linea_total")[2];
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_total = Element.ALIGN_RIGHT;
					XYTtotal[0] = formulario.getFieldPositions("linea_total")[3];
					XYTtotal[1] = formulario.getFieldPositions("linea_total")[2];
				}
				
			}catch (Exception e){
            }
			
			try{
				XYTtotaliva[0] = formulario.getFieldPositions("linea_total_iva")[1];
				XYTtotaliva[1] =  formulario.getFieldPositions("linea_total_iva")[2];
				
				PdfNumber nfl = formulario.getFieldItem("linea_total_iva").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_total_iva = Element.ALIGN_CENTER;
					XYTtotaliva[0] = formulario.getFieldPositions("linea_total_iva")[1] + ((formulario.getFieldPositions("linea_total_iva")[3] - formulario.getFieldPositions("linea_total_iva")[1]) / 2);
					XYTtotaliva[1] = formulario.getFieldPositions("linea_total_iva")[2];
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_total_iva = Element.ALIGN_RIGHT;
					XYTtotaliva[0] = formulario.getFieldPositions("linea_total_iva")[3];
					XYTtotaliva[1] = formulario.getFieldPositions("linea_total_iva")[2];
				}
				
			}catch (Exception e){
            }
			
			try{
				// Observaciones, like concepto and texto ampliado, keeps the full rectangle
				// because its text needs a box that can wrap over several lines.
				XYTobservaciones[0] = formulario.getFieldPositions("linea_observaciones")[1];
				XYTobservaciones[1] =  formulario.getFieldPositions("linea_observaciones")[2];
				XYTobservaciones[2] = formulario.getFieldPositions("linea_observaciones")[3];
				XYTobservaciones[3] =  formulario.getFieldPositions("linea_observaciones")[4];
				
				PdfNumber nfl = formulario.getFieldItem("linea_observaciones").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_observaciones = Element.ALIGN_CENTER;
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_observaciones = Element.ALIGN_RIGHT;
				}
				
			}catch (Exception e){
            }
			
			
			try{
				XYTtexto_ampliado[0] = formulario.getFieldPositions("linea_texto_ampliado")[1];
				XYTtexto_ampliado[1] =  formulario.getFieldPositions("linea_texto_ampliado")[2];
				XYTtexto_ampliado[2] = formulario.getFieldPositions("linea_texto_ampliado")[3];
				XYTtexto_ampliado[3] =  formulario.getFieldPositions("linea_texto_ampliado")[4];
				
				PdfNumber nfl = formulario.getFieldItem("linea_texto_ampliado").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_texto_ampliado = Element.ALIGN_CENTER;
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_texto_ampliado = Element.ALIGN_RIGHT;
				}
				
			}catch (Exception e){
            }
			
			try{
				XYTtrabajodescripcion[0] = formulario.getFieldPositions("trabajo_descripcion")[1];
				XYTtrabajodescripcion[1] =  formulario.getFieldPositions("trabajo_descripcion")[2];
								
				PdfNumber nfl = formulario.getFieldItem("trabajo_descripcion").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_trabajo_descripcion = Element.ALIGN_CENTER;
					XYTtrabajodescripcion[0] = formulario.getFieldPositions("trabajo_descripcion")[1] + ((formulario.getFieldPositions("trabajo_descripcion")[3] - formulario.getFieldPositions("trabajo_descripcion")[1]) / 2);
					XYTtrabajodescripcion[1] = formulario.getFieldPositions("trabajo_descripcion")[2];
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_trabajo_descripcion = Element.ALIGN_RIGHT;
					XYTtrabajodescripcion[0] = formulario.getFieldPositions("trabajo_descripcion")[3];
					XYTtrabajodescripcion[1] = formulario.getFieldPositions("trabajo_descripcion")[2];
				}
				
			}catch (Exception e){
            }
			
			try{
				XYTtipolineaorden[0] = formulario.getFieldPositions("tipo_linea_orden")[1];
				XYTtipolineaorden[1] =  formulario.getFieldPositions("tipo_linea_orden")[2];
								
				PdfNumber nfl = formulario.getFieldItem("tipo_linea_orden").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_tipo_linea_orden = Element.ALIGN_CENTER;
					XYTtipolineaorden[0] = formulario.getFieldPositions("tipo_linea_orden")[1] + ((formulario.getFieldPositions("tipo_linea_orden")[3] - formulario.getFieldPositions("tipo_linea_orden")[1]) / 2);
					XYTtipolineaorden[1] = formulario.getFieldPositions("tipo_linea_orden")[2];
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_tipo_linea_orden = Element.ALIGN_RIGHT;
					XYTtipolineaorden[0] = formulario.getFieldPositions("tipo_linea_orden")[3];
					XYTtipolineaorden[1] = formulario.getFieldPositions("tipo_linea_orden")[2];
				}
				
			}catch (Exception e){
            }
			
			
			//recuperamos la altura de las lineas de Desgloses de IVAs//
			try{
				float altura = formulario.getFieldPositions("desglose_iva_base")[4] - formulario.getFieldPositions("desglose_iva_base")[2];
				separadorDesgloseIvas = altura + (altura / 8);
			}catch (Exception e){
            }
			
			try{
				String fuente = formulario.getFieldItem("desglose_iva_base").getValue(0).getAsString(PdfName.DA).toString();
				tamanoTextoDesgloseIvas = Float.valueOf(fuente.split(" ")[1]);
			}catch (Exception e){
            }
			
			//recuperamos el alineamiento de los totales de Desglose IVA
			
			try{
				// Desglose IVA columns are always anchored at the centre of their template box,
				// whatever the Q value of the field.
				float centroBase = formulario.getFieldPositions("desglose_iva_base")[1]+((formulario.getFieldPositions("desglose_iva_base")[3] - formulario.getFieldPositions("desglose_iva_base")[1]) / 2);
				XYTiva_base[0] = centroBase;
				XYTiva_base[1] = formulario.getFieldPositions("desglose_iva_base")[2];
			}catch (Exception e){
            }
			
			try{
				float centroPIva = formulario.getFieldPositions("desglose_iva_por_iva")[1]+((formulario.getFieldPositions("desglose_iva_por_iva")[3] - formulario.getFieldPositions("desglose_iva_por_iva")[1]) / 2);
				XYTiva_por_iva[0] = centroPIva;
				XYTiva_por_iva[1] = formulario.getFieldPositions("desglose_iva_por_iva")[2];
			}catch (Exception e){
            }
			
			try{
				float centroIva = formulario.getFieldPositions("desglose_iva_iva")[1]+((formulario.getFieldPositions("desglose_iva_iva")[3] - formulario.getFieldPositions("desglose_iva_iva")[1]) / 2);
				XYTiva_iva[0] = centroIva;
				XYTiva_iva[1] = formulario.getFieldPositions("desglose_iva_iva")[2];
			}catch (Exception e){
            }
			
			try{
				float centroPRec = formulario.getFieldPositions("desglose_iva_por_rec")[1]+((formulario.getFieldPositions("desglose_iva_por_rec")[3] - formulario.getFieldPositions("desglose_iva_por_rec")[1]) / 2);
				XYTiva_por_rec[0] = centroPRec;
				XYTiva_por_rec[1] = formulario.getFieldPositions("desglose_iva_por_rec")[2];
			}catch (Exception e){
            }
			
			try{
				float centroRec = formulario.getFieldPositions("desglose_iva_rec")[1]+((formulario.getFieldPositions("desglose_iva_rec")[3] - formulario.getFieldPositions("desglose_iva_rec")[1]) / 2);
				XYTiva_rec[0] = centroRec;
				XYTiva_rec[1] = formulario.getFieldPositions("desglose_iva_rec")[2];
			}catch (Exception e){
            }
			
			try{
				XYlogo[0] = formulario.getFieldPositions("imagen_logo")[1];
				XYlogo[1] = formulario.getFieldPositions("imagen_logo")[2];
				XYlogo[2] = formulario.getFieldPositions("imagen_logo")[3];
				XYlogo[3] = formulario.getFieldPositions("imagen_logo")[4];
			}catch (Exception e){
				// A template without an imagen_logo field turns the logo off, so the logo block
				// below never draws at the -1000 default coordinates.
				bMostrarLogo = false;
            }
			
			//recuperamos la posición del pagado
			try{
				XYpagado[0] = formulario.getFieldPositions("imagen_pagado")[1];
				XYpagado[1] = formulario.getFieldPositions("imagen_pagado")[2];
				XYpagado[2] = formulario.getFieldPositions("imagen_pagado")[3];
				XYpagado[3] = formulario.getFieldPositions("imagen_pagado")[4];
			}catch (Exception e){
				// Without an imagen_pagado field the paid/pending stamp is disabled for the same
				// reason.
				bMostrarPagadoPendiente = false;
            }
			
			//recuperamos la posición de la firma
			try{
				XYfirma[0] = formulario.getFieldPositions("imagen_firma")[1];
				XYfirma[1] = formulario.getFieldPositions("imagen_firma")[2];
				XYfirma[2] = formulario.getFieldPositions("imagen_firma")[3];
				XYfirma[3] = formulario.getFieldPositions("imagen_firma")[4];
			}catch (Exception e){
				// Without an imagen_firma field the signature image is skipped later, even when
				// the document carries a signature.
				bMostrarFirma = false;
            }
			
			//insertamos el nombre del contacto de firma
        	try{
        		// Contacto comes from the database lookup above. When no signing contact is found,
        		// the exception skips the remaining signer fields and fecha_firma.
        		formulario.setField("contacto_nif_nombre", Contacto.getNombreContactoAMostrar());
        		formulario.setField("contacto_nombre", Contacto.getNombre());
        		formulario.setField("contacto_nif", Contacto.getNif());
        		
        		// Dates not later than FECHA_BLANCO are treated as unset and the field is left as
        		// it is in the template.
        		if (d.getFecha_firma().compareTo(ERPMobile.FECHA_BLANCO) > 0)
	             	formulario.setField("fecha_firma", dateformat.format(d.getFecha_firma()));
        	}catch (Exception e){
        		
            }
			
			
			// PASAMOS LAS COORDENADAS DE LA PLANTILLA COPIA A VARIABLES AUXILIARES
			try{
				// Copy-template codigo and alias are always centred in their boxes. The copy
				// fields ignore the Q flag that the original fields honour.
				XYTcodigo_copia[0] = formulario.getFieldPositions("linea_codigo_copia")[1]+((formulario.getFieldPositions("linea_codigo_copia")[3] - formulario.getFieldPositions("linea_codigo_copia")[1]) / 2);
				XYTcodigo_copia[1] = formulario.getFieldPositions("linea_codigo_copia")[2];
			}catch (Exception e){
				
            }
			
			try{
				XYTalias_copia[0] = formulario.getFieldPositions("linea_alias_copia")[1]+((formulario.getFieldPositions("linea_alias_copia")[3] - formulario.getFieldPositions("linea_alias_copia")[1]) / 2);
				XYTalias_copia[1] = formulario.getFieldPositions("linea_alias_copia")[2];
			}catch (Exception e){
				
            }
			
			try{
				XYTconcepto_copia[0] = formulario.getFieldPositions("linea_concepto_copia")[1];
				XYTconcepto_copia[1] =  formulario.getFieldPositions("linea_concepto_copia")[2];
				XYTconcepto_copia[2] = formulario.getFieldPositions("linea_concepto_copia")[3];
				XYTconcepto_copia[3] =  formulario.getFieldPositions("linea_concepto_copia")[4];
				
			}catch (Exception e){
				
            }
			
			
			try{
				// Copy quantities, prices, discounts and totals are always right-anchored at the
				// right edge (index 3), regardless of the copy field's own alignment.
				XYTcantidad_copia[0] = formulario.getFieldPositions("linea_cantidad_copia")[3];
				XYTcantidad_copia[1] =  formulario.getFieldPositions("linea_cantidad_copia")[2];
			}catch (Exception e){
				
            }
			
			try{
				XYTcantidad_si_no_caja_copia[0] = formulario.getFieldPositions("linea_cantidad_si_no_caja_copia")[3];
				XYTcantidad_si_no_caja_copia[1] =  formulario.getFieldPositions("linea_cantidad_si_no_caja_copia")[2];
			}catch (Exception e){
				
            }
			
			try{
				XYTcantidad_caja_total_copia[0] = formulario.getFieldPositions("linea_cantidad_caja_total_copia")[3];
				XYTcantidad_caja_total_copia[1] =  formulario.getFieldPositions("linea_cantidad_caja_total_copia")[2];
			}catch (Exception e){
				
            }
			
			try{
				XYTcantidad_caja_uds_resto_copia[0] = formulario.getFieldPositions("linea_cantidad_caja_uds_resto_copia")[3];
				XYTcantidad_caja_uds_resto_copia[1] =  formulario.getFieldPositions("linea_cantidad_caja_uds_resto_copia")[2];
			}catch (Exception e){
				
            }
			
			try{
				XYTcantidad_caja_uds_total_copia[0] = formulario.getFieldPositions("linea_cantidad_caja_uds_total_copia")[3];
				XYTcantidad_caja_uds_total_copia[1] =  formulario.getFieldPositions("linea_cantidad_caja_uds_total_copia")[2];
			}catch (Exception e){
				
            }
			
			try{
				XYTcantidad_caja_factor_venta_copia[0] = formulario.getFieldPositions("linea_cantidad_caja_factor_venta_copia")[3];
				XYTcantidad_caja_factor_venta_copia[1] =  formulario.getFieldPositions("linea_cantidad_caja_factor_venta_copia")[2];
			}catch (Exception e){
				
            }
				
			
			try{
				XYTprecio_copia[0] = formulario.getFieldPositions("linea_precio_copia")[3];
				XYTprecio_copia[1] =  formulario.getFieldPositions("linea_precio_copia")[2];
			}catch (Exception e){
				
            }
			
			try{
				XYTdescuento_copia[0] = formulario.getFieldPositions("linea_descuento_copia")[3];
				XYTdescuento_copia[1] =  formulario.getFieldPositions("linea_descuento_copia")[2];
			}catch (Exception e){
				
            }
			
			try{
				XYTtotal_copia[0] = formulario.getFieldPositions("linea_total_copia")[3];
				XYTtotal_copia[1] =  formulario.getFieldPositions("linea_total_copia")[2];
			}catch (Exception e){
				
            }
			
			
			try{
				XYTtotaliva_copia[0] = formulario.getFieldPositions("linea_total_iva_copia")[3];
				XYTtotaliva_copia[1] =  formulario.getFieldPositions("linea_total_iva_copia")[2];
			}catch (Exception e){
				
            }
			
			try{
				XYTobservaciones_copia[0] = formulario.getFieldPositions("linea_observaciones_copia")[1];
				XYTobservaciones_copia[1] =  formulario.getFieldPositions("linea_observaciones_copia")[2];
				XYTobservaciones_copia[2] = formulario.getFieldPositions("linea_observaciones_copia")[3];
				XYTobservaciones_copia[3] =  formulario.getFieldPositions("linea_observaciones_copia")[4];
			}catch (Exception e){
				
            }
			
			try{
				XYTtexto_ampliado_copia[0] = formulario.getFieldPositions("linea_texto_ampliado_copia")[1];
				XYTtexto_ampliado_copia[1] =  formulario.getFieldPositions("linea_texto_ampliado_copia")[2];
				XYTtexto_ampliado_copia[2] = formulario.getFieldPositions("linea_texto_ampliado_copia")[3];
				XYTtexto_ampliado_copia[3] =  formulario.getFieldPositions("linea_texto_ampliado_copia")[4];
			}catch (Exception e){
				
            }
			
			//recuperamos la altura de las lineas de Desgloses de IVAs//
			try{
				float altura = formulario.getFieldPositions("desglose_iva_base_copia")[4] - formulario.getFieldPositions("desglose_iva_base_copia")[2];
				separadorDesgloseIvas_copia = altura + (altura / 8);
				
				String fuente = formulario.getFieldItem("desglose_iva_base_copia").getValue(0).getAsString(PdfName.DA).toString();
				tamanoTextoDesgloseIvas_copia = Float.valueOf(fuente.split(" ")[1]);
			}catch (Exception e){
				
            }
			
			try{
				float centroBase = formulario.getFieldPositions("desglose_iva_base_copia")[1]+((formulario.getFieldPositions("desglose_iva_base_copia")[3] - formulario.getFieldPositions("desglose_iva_base_copia")[1]) / 2);
				XYTiva_base_copia[0] = centroBase;
				XYTiva_base_copia[1] = formulario.getFieldPositions("desglose_iva_base_copia")[2];
			}catch (Exception e){
				
            }
			
			try{
				float centroPIva = formulario.getFieldPositions("desglose_iva_por_iva_copia")[1]+((formulario.getFieldPositions("desglose_iva_por_iva_copia")[3] - formulario.getFieldPositions("desglose_iva_por_iva_copia")[1]) / 2);
				XYTiva_por_iva_copia[0] = centroPIva;
				XYTiva_por_iva_copia[1] = formulario.getFieldPositions("desglose_iva_por_iva_copia")[2];
			}catch (Exception e){
				
            }
			
			try{
				float centroIva = formulario.getFieldPositions("desglose_iva_iva_copia")[1]+((formulario.getFieldPositions("desglose_iva_iva_copia")[3] - formulario.getFieldPositions("desglose_iva_iva_copia")[1]) / 2);
				XYTiva_iva_copia[0] = centroIva;
				XYTiva_iva_copia[1] = formulario.getFieldPositions("desglose_iva_iva_copia")[2];
			}catch (Exception e){
				
            }
			
			try{
				float centroPRec = formulario.getFieldPositions("desglose_iva_por_rec_copia")[1]+((formulario.getFieldPositions("desglose_iva_por_rec_copia")[3] - formulario.getFieldPositions("desglose_iva_por_rec_copia")[1]) / 2);
				XYTiva_por_rec_copia[0] = centroPRec;
				XYTiva_por_rec_copia[1] = formulario.getFieldPositions("desglose_iva_por_rec_copia")[2];
			}catch (Exception e){
				
            }
			
			try{
				float centroRec = formulario.getFieldPositions("desglose_iva_rec_copia")[1]+((formulario.getFieldPositions("desglose_iva_rec_copia")[3] - formulario.getFieldPositions("desglose_iva_rec_copia")[1]) / 2);
				XYTiva_rec_copia[0] = centroRec;
				XYTiva_rec_copia[1] = formulario.getFieldPositions("desglose_iva_rec_copia")[2];
			}catch (Exception e){
				
            }
			
			try{
				XYlogo_copia[0] = formulario.getFieldPositions("imagen_logo_copia")[1];
				XYlogo_copia[1] = formulario.getFieldPositions("imagen_logo_copia")[2];
				XYlogo_copia[2] = formulario.getFieldPositions("imagen_logo_copia")[3];
				XYlogo_copia[3] = formulario.getFieldPositions("imagen_logo_copia")[4];
			}catch (Exception e){
				
            }
			
			try{
				XYfirma_copia[0] = formulario.getFieldPositions("imagen_firma_copia")[1];
				XYfirma_copia[1] = formulario.getFieldPositions("imagen_firma_copia")[2];
				XYfirma_copia[2] = formulario.getFieldPositions("imagen_firma_copia")[3];
				// The copy signer fields are filled inside the same try as the copy signature box.
				// A template with no imagen_firma_copia field therefore also leaves these text
				// fields empty.
				XYfirma_copia[3] = formulario.getFieldPositions("imagen_firma_copia")[4];
				
				//rellenamos los cuadros copia de quien firma
				formulario.setField("contacto_nif_nombre_copia", Contacto.getNombreContactoAMostrar());
        		formulario.setField("contacto_nombre_copia", Contacto.getNombre());
        		formulario.setField("contacto_nif_copia", Contacto.getNif());
        		
        		if (d.getFecha_firma().compareTo(ERPMobile.FECHA_BLANCO) > 0)
	             	formulario.setField("fecha_firma_copia", dateformat.format(d.getFecha_firma()));
			}catch (Exception e){
				
            }
			
			
			//INSERTAMOS EL LOGO
			try {
				// The logo file name is resolved relative to templateFolder. The logo is drawn
				// only if that file exists, is a regular file, and the template has a logo box.
				String sNombreFoto = sImgLogo;
				
				File file_foto = new File(templateFolder + java.io.File.separator	+ sNombreFoto);
						
				if (file_foto.exists() && file_foto.isFile() && bMostrarLogo) {
					
					com.lowagie.text.Image jpg = null;
					
					// JPEG files are handed to iText directly. Every other extension is decoded by
					// Android and re-encoded as PNG, so that formats iText cannot read still end
					// up as a PNG byte array.
					if (sNombreFoto.toLowerCase().endsWith("jpg") || sNombreFoto.toLowerCase().endsWith("jpeg")){
						try{
							//metodo normal
							jpg = com.lowagie.text.Image.getInstance(templateFolder + java.io.File.separator	+ sNombreFoto);
						}catch (UnsatisfiedLinkError e){
							 Log.e("ERPMobile", "Generador PDF::Imprimir logo JPG", e);
						}
					}
					else{
						//metodo alternativo con foto PNG
						try{
							Bitmap bm = BitmapFactory.decodeFile(templateFolder + java.io.File.separator	+ sNombreFoto);
							ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
							// The quality value 100 is ignored for PNG, which is lossless. Only
							// the in-memory re-encoding matters.
							bm.compress(Bitmap.CompressFormat.PNG, 100, baos);					
							jpg = com.lowagie.text.Image.getInstance(baos.toByteArray());
						}catch (UnsatisfiedLinkError e){
							 Log.e("ERPMobile", "Generador PDF::Imprimir logo PNG", e);
						}
					}
					
					float anchoImg = jpg.getWidth();
					float altoImg = jpg.getHeight();
					
					// Each placement has its own try, so a failure drawing the original logo does
					// not prevent the copy from being drawn, and the reverse.
					try{
						float anchoFmt = XYlogo[2] - XYlogo[0];
						float altoFmt = XYlogo[3] - XYlogo[1];
						
						float x = XYlogo[0];
						float y = XYlogo[1]; 
						
						float anchoDef = anchoImg;
						float altoDef = altoImg;
						
					
						// The image is first scaled to fit the box width while keeping its aspect
						// ratio. For example, a 400x200 image in a 100x100 box becomes 100x50.
						if (anchoImg > anchoFmt){
							altoDef = (altoImg * anchoFmt) / anchoImg;
							anchoDef = anchoFmt;
						}
						
						// If the image is still too tall after fitting the width, it is refitted
						// to the height, again computed from the original size. For example, a
						// 100x300 image in a 100x100 box becomes 33.3x100. Images smaller than the
						// box are never enlarged.
						if (altoDef > altoFmt){
							anchoDef = (anchoImg * altoFmt) / altoImg;
							altoDef = altoFmt;
						}
						
						// The leftover space is split evenly, so the image is centred in the box.
						// In the 100x50 example, y moves up by 25.
						y = y + ((altoFmt - altoDef) / 2);
						x = x + ((anchoFmt - anchoDef) / 2);
						
						// The matrix form of addImage takes width, 0, 0, height, x, y: a pure
						// scale plus a translation with no rotation.
						content.addImage(jpg, anchoDef, 0, 0, altoDef, x, y);
					}catch (Exception e){
					}
					
					
					try{
						//copia
						float anchoFmt_copia = XYlogo_copia[2] - XYlogo_copia[0];
						// When the template has no copy logo box, the -1000 defaults give a
						// zero-sized box. The width check scales the image to zero width, so
						// nothing visible is drawn.
						float altoFmt_copia = XYlogo_copia[3] - XYlogo_copia[1];
						
						float x_copia = XYlogo_copia[0];
						float y_copia = XYlogo_copia[1];
						
						float anchoDef_copia = anchoImg;
						float altoDef_copia = altoImg;
					
						
						if (anchoImg > anchoFmt_copia){
							altoDef_copia = (altoImg * anchoFmt_copia) / anchoImg;
							anchoDef_copia = anchoFmt_copia;
						}
					
						
						if (altoDef_copia > altoFmt_copia){
							anchoDef_copia = (anchoImg * altoFmt_copia) / altoImg;
							altoDef_copia = altoFmt_copia;
						}
						
						y_copia = y_copia + ((altoFmt_copia - altoDef_copia) / 2);
						x_copia = x_copia + ((anchoFmt_copia - anchoDef_copia) / 2);
						
						content.addImage(jpg, anchoDef_copia, 0, 0, altoDef_copia, x_copia, y_copia);  
					}catch (Exception e){
					}
					
				} // if
		    	   
			}catch (Exception e) {
				 Log.e("ERPMobile", "Generador PDF::logo", e);
			}
			
			
			//INSERTAMOS LA FIRMA
			try {
				// The signature is drawn only when the document has signature bytes and the
				// template defines imagen_firma.
				if (d.getFirma() != null && bMostrarFirma) {
					com.lowagie.text.Image jpg = null;
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
					// The signature bytes are decoded and re-encoded as PNG in memory, so iText
					// always receives a format it can read whatever the stored encoding.
					Bitmap bm = BitmapFactory.decodeByteArray(d.getFirma(), 0, d.getFirma().length);
					bm.compress(Bitmap.CompressFormat.PNG, 100, baos);					
					jpg = com.lowagie.text.Image.getInstance(baos.toByteArray());
					float anchoImg = jpg.getWidth();
					float altoImg = jpg.getHeight();
					
					try{
						float anchoFmt = XYfirma[2] - XYfirma[0];
						float altoFmt = XYfirma[3] - XYfirma[1];
						
						float x = XYfirma[0];
						float y = XYfirma[1]; 
						
						float anchoDef = anchoImg;
						float altoDef = altoImg;
						
					
						if (anchoImg > anchoFmt){
							altoDef = (altoImg * anchoFmt) / anchoImg;
							anchoDef = anchoFmt;
						}
						
						if (altoDef > altoFmt){
							anchoDef = (anchoImg * altoFmt) / altoImg;
							altoDef = altoFmt;
						}
						
						y = y + ((altoFmt - altoDef) / 2);
						x = x + ((anchoFmt - anchoDef) / 2);
						
						content.addImage(jpg, anchoDef, 0, 0, altoDef, x, y);
					}catch (Exception e){
					}
					
					
					try{
						//copia
						float anchoFmt_copia = XYfirma_copia[2] - XYfirma_copia[0];
						float altoFmt_copia = XYfirma_copia[3] - XYfirma_copia[1];
						
						float x_copia = XYfirma_copia[0];
						float y_copia = XYfirma_copia[1];
						
						float anchoDef_copia = anchoImg;
						float altoDef_copia = altoImg;
					
						
						if (anchoImg > anchoFmt_copia){
							altoDef_copia = (altoImg * anchoFmt_copia) / anchoImg;
							anchoDef_copia = anchoFmt_copia;
						}
					
						
						if (altoDef_copia > altoFmt_copia){
							anchoDef_copia = (anchoImg * altoFmt_copia) / altoImg;
							altoDef_copia = altoFmt_copia;
						}
						
						y_copia = y_copia + ((altoFmt_copia - altoDef_copia) / 2);
						x_copia = x_copia + ((anchoFmt_copia - anchoDef_copia) / 2);
						
						content.addImage(jpg, anchoDef_copia, 0, 0, altoDef_copia, x_copia, y_copia);  
					}catch (Exception e){
						
					}
				}
				
			}catch (Exception e){
				
			}
		
			// The reader, stamper and stream are closed only on the success path. The stamper
			// close is what writes the filled PDF to fos.
			reader.close();
			stamp.close();
			fos.close();
							
        }
		catch (DocumentException e) {
			ERPMobile.mostrarToastDesdeThread("Error generando PDF:" + e.getMessage());
	    } 
		catch (IOException e) {
			ERPMobile.mostrarToastDesdeThread("Error generando PDF:" + e.getMessage());
	    }
		catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error generando PDF:" + e.getMessage());
	    }
		
	}
	
}

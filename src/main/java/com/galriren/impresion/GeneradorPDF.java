package com.galriren.impresion;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.clases.TParteFabricacion;
import com.galriren.erp.R;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;
import java.io.File;

public class GeneradorPDF {

	private static GeneradorPDF pdf = null;
	private static TObjetoImpresion tObjetoImpresion;
	private static String destFile, destFiletmp, destFiletmp1, destFiletmp2;
	private static String templateFolder, templateFile, destFolder;

	private static String sImgLogo, sImgPendiente, sImgPagado;
	private static float alturaTotales;

	private static BaseFont bf, bfBold;
	private static Font f;

	//////	Configuracion posicion, formato y contenido   	//////
	//////   ******************************************* 	//////

	//////////////////// ANCHOS BÁSICOS //////////////////////		

	private static float tamanoTextoNumPagina, separadorLineas, 
	separadorDesgloseIvas, separadorTrabajos, separadorTipoLineaOrden, 
	tamanoTextoTotales, tamanoTextoDesgloseIvas, tamanoTextoTrabajos, 
	tamanoTextoTipoLineaOrden, tamanoTextoLineas, tamanoTextoNumPaginaCopia, 
	separadorLineas_copia, separadorDesgloseIvas_copia, tamanoTextoTotalesCopia, 
	tamanoTextoDesgloseIvas_copia, tamanoTextoLineas_copia; 
	private static int lineasPorPagina;

	//////////////////// 	CAMPOS LINEAS 	//////////////////// 
	private static float[] XYTcodigo     = {-1000.0F, -1000.0F};
	private static float[]  XYTalias      = {-1000.0F, -1000.0F};
	private static float[]  XYTconcepto   = {-1000.0F, -1000.0F, -1000.0F, -1000.0F};	
	private static float[]  XYTcantidad   = {-1000.0F, -1000.0F};
	private static float[]  XYTcantidad_si_no_caja   = {-1000.0F, -1000.0F};
	private static float[]  XYTcantidad_caja_total  = {-1000.0F, -1000.0F};
	private static float[]  XYTcantidad_caja_uds_resto   = {-1000.0F, -1000.0F};
	private static float[] XYTcantidad_caja_uds_total   = {-1000.0F, -1000.0F};
	private static float[] XYTcantidad_caja_factor_venta   = {-1000.0F, -1000.0F};
	private static float[]  XYTprecio     = {-1000.0F, -1000.0F};
	private static float[]  XYTdescuento  = {-1000.0F, -1000.0F};
	private static float[]  XYTtotal      = {-1000.0F, -1000.0F};
	private static float[]  XYTtotaliva   = {-1000.0F, -1000.0F};

	//////////////////// 	ANCHOS AMPLIADOS LIENAS 	//////////////////// 
	private static float[]  XYTobservaciones  = {-1000.0F, -1000.0F, -1000.0F, -1000.0F};
	private static float[]  XYTtexto_ampliado  = {-1000.0F, -1000.0F, -1000.0F, -1000.0F};	
	private static float[]  XYTtrabajodescripcion = {-1000.0F, -1000.0F};
	private static float[]  XYTtipolineaorden = {-1000.0F, -1000.0F};

	////////////////////// 	CAMPOS PIE y CABECERA 	//////////////////// 
	private static float[] XYTFirmaContactoNifNombre = {-1000.0F, -1000.0F};
	private static float[] XYTFirmaContactoNombre = {-1000.0F, -1000.0F};
	private static float[] XYTFirmaContactoNif = {-1000.0F, -1000.0F};
	private static float[] XYTFirmaFecha = {-1000.0F, -1000.0F};

	private static int align_codigo=0, align_alias = 0, align_concepto=0, 
	align_cantidad=0, align_cantidad_si_no_caja=0, align_cantidad_caja_total=0,
	align_cantidad_caja_uds_resto=0, align_cantidad_caja_uds_total=0, 
	align_cantidad_caja_factor_venta=0,
	align_precio=0, align_descuento=0, align_total=0, align_total_iva=0, 
	align_observaciones=0, align_texto_ampliado=0, 
	align_trabajo_descripcion=0, align_tipo_linea_orden=0,
	align_firma_contacto_nif_nombre=0, align_firma_contacto_nif=0, 
	align_firma_contacto_nombre=0, align_firma_fecha=0;

	//////////////////// 	CAMPOS FORMAS FISCALES 	//////////////////// 
	private static float[]  XYTiva_base  = {-1000.0F, -1000.0F};
	private static float[]  XYTiva_por_iva  = {-1000.0F, -1000.0F};
	private static float[]  XYTiva_iva  = {-1000.0F, -1000.0F};
	private static float[]  XYTiva_por_rec  = {-1000.0F, -1000.0F};
	private static float[]  XYTiva_rec  = {-1000.0F, -1000.0F};


	//////////////////// 	IMAGENES 	//////////////////// 	
	private static float[] XYlogo = {-1000.0F, -1000.0F, -1000.0F, -1000.0F};
	private static float[] XYpagado = {-1000.0F, -1000.0F, -1000.0F, -1000.0F};
	private static float[] XYfirma = {-1000.0F, -1000.0F, -1000.0F, -1000.0F};

	//////////////////// 	ANCHOS BÁSICOS COPIA //////////////////////		
	private static float[] XYTcodigo_copia = {-1000.0F, -1000.0F};
	private static float[] XYTalias_copia = {-1000.0F, -1000.0F};
	private static float[] XYTconcepto_copia = {-1000.0F, -1000.0F, -1000.0F, -1000.0F};
	private static float[] XYTcantidad_copia = {-1000.0F, -1000.0F};
	private static float[] XYTcantidad_si_no_caja_copia = {-1000.0F, -1000.0F};
	private static float[] XYTcantidad_caja_total_copia = {-1000.0F, -1000.0F};
	private static float[] XYTcantidad_caja_uds_resto_copia = {-1000.0F, -1000.0F};
	private static float[] XYTcantidad_caja_uds_total_copia = {-1000.0F, -1000.0F};
	private static float[] XYTcantidad_caja_factor_venta_copia = {-1000.0F, -1000.0F};
	private static float[] XYTprecio_copia = {-1000.0F, -1000.0F};
	private static float[] XYTdescuento_copia = {-1000.0F, -1000.0F};
	private static float[] XYTtotal_copia = {-1000.0F, -1000.0F};
	private static float[] XYTtotaliva_copia = {-1000.0F, -1000.0F};
	private static float[] XYTobservaciones_copia = {-1000.0F, -1000.0F, -1000.0F, -1000.0F};
	private static float[] XYTtexto_ampliado_copia = {-1000.0F, -1000.0F, -1000.0F, -1000.0F};	
	private static float[] XYTFirmaContactoNifNombre_copia = {-1000.0F, -1000.0F};
	private static float[] XYTFirmaContactoNombre_copia = {-1000.0F, -1000.0F};
	private static float[] XYTFirmaContactoNif_copia = {-1000.0F, -1000.0F};
	private static float[] XYTFirmaFecha_copia = {-1000.0F, -1000.0F};
	private static float[] XYTiva_base_copia = {-1000.0F, -1000.0F};
	private static float[] XYTiva_por_iva_copia = {-1000.0F, -1000.0F};
	private static float[] XYTiva_iva_copia = {-1000.0F, -1000.0F};
	private static float[] XYTiva_por_rec_copia = {-1000.0F, -1000.0F};
	private static float[] XYTiva_rec_copia = {-1000.0F, -1000.0F};
	private static float[] XYlogo_copia = {-1000.0F, -1000.0F, -1000.0F, -1000.0F};
	private static float[] XYfirma_copia = {-1000.0F, -1000.0F, -1000.0F, -1000.0F};

	/**
	 * init() resets only bMostrarPagadoPendiente to true. The logo and signature flags keep
	 * whatever value they were last given.
	 */
	private static boolean bMostrarLogo = true;
	private static boolean bMostrarPagadoPendiente = true;
	private static boolean bMostrarFirma = true;

	private GeneradorPDF(){
		initializeFonts();
	}

	/**
	 * The single instance is created lazily on first request. Its constructor is where the fonts
	 * get initialised.
	 */
	public static GeneradorPDF getInstance(){
		if(pdf==null){
			pdf = new GeneradorPDF();
		}
		return pdf;
	}

	private static void init(){
		templateFolder = ERPMobile.pathFormatos.getPath();
		destFolder = ERPMobile.pathDocs.getPath();
		// Every position array is reset to its starting value before each document. Otherwise
		// positions read from one template would carry over into the next document.
		XYTcodigo = new float[] {-1000.0F, -1000.0F};
		XYTalias = new float[] {-1000.0F, -1000.0F};
		XYTconcepto = new float[] {-1000.0F, -1000.0F, -1000.0F, -1000.0F};
		XYTcantidad = new float[] {-1000.0F, -1000.0F};
		XYTcantidad_si_no_caja = new float[] {-1000.0F, -1000.0F};
		XYTcantidad_caja_total = new float[] {-1000.0F, -1000.0F};
		XYTcantidad_caja_uds_resto = new float[] {-1000.0F, -1000.0F};
		XYTcantidad_caja_uds_total = new float[] {-1000.0F, -1000.0F};
		XYTcantidad_caja_factor_venta = new float[] {-1000.0F, -1000.0F};
		XYTprecio = new float[] {-1000.0F, -1000.0F};
		XYTdescuento = new float[] {-1000.0F, -1000.0F};
		XYTtotal = new float[] {-1000.0F, -1000.0F};
		XYTtotaliva = new float[] {-1000.0F, -1000.0F};
		XYTobservaciones = new float[] {-1000.0F, -1000.0F, -1000.0F, -1000.0F};
		XYTtrabajodescripcion = new float[] {-1000.0F, -1000.0F};
		XYTtipolineaorden = new float[] {-1000.0F, -1000.0F};
		XYTFirmaContactoNifNombre = new float[] {-1000.0F, -1000.0F};
		XYTFirmaContactoNombre = new float[] {-1000.0F, -1000.0F};
		XYTFirmaContactoNif = new float[] {-1000.0F, -1000.0F};
		XYTFirmaFecha = new float[] {-1000.0F, -1000.0F};
		XYTiva_base = new float[] {-1000.0F, -1000.0F};
		XYTiva_por_iva = new float[] {-1000.0F, -1000.0F};
		XYTiva_iva = new float[] {-1000.0F, -1000.0F};
		XYTiva_por_rec = new float[] {-1000.0F, -1000.0F};
		XYTiva_rec = new float[] {-1000.0F, -1000.0F};
		XYlogo = new float[] {-1000.0F, -1000.0F, -1000.0F, -1000.0F};
		XYpagado = new float[] {-1000.0F, -1000.0F, -1000.0F, -1000.0F};
		XYfirma = new float[] {-1000.0F, -1000.0F, -1000.0F, -1000.0F};

		XYTcodigo_copia = new float[] {-1000.0F, -1000.0F};
		XYTalias_copia = new float[] {-1000.0F, -1000.0F};
		XYTconcepto_copia = new float[] {-1000.0F, -1000.0F, -1000.0F, -1000.0F};
		XYTcantidad_copia = new float[] {-1000.0F, -1000.0F};
		XYTcantidad_si_no_caja_copia = new float[] {-1000.0F, -1000.0F};
		XYTcantidad_caja_total_copia = new float[] {-1000.0F, -1000.0F};
		XYTcantidad_caja_uds_resto_copia = new float[] {-1000.0F, -1000.0F};
		XYTcantidad_caja_uds_total_copia = new float[] {-1000.0F, -1000.0F};
		XYTcantidad_caja_factor_venta_copia = new float[] {-1000.0F, -1000.0F};
		XYTprecio_copia = new float[] {-1000.0F, -1000.0F};
		XYTdescuento_copia = new float[] {-1000.0F, -1000.0F};
		XYTtotal_copia = new float[] {-1000.0F, -1000.0F};
		XYTtotaliva_copia = new float[] {-1000.0F, -1000.0F};
		XYTobservaciones_copia = new float[] {-1000.0F, -1000.0F, -1000.0F, -1000.0F};
		XYTFirmaContactoNifNombre_copia = new float[] {-1000.0F, -1000.0F};
		XYTFirmaContactoNombre_copia = new float[] {-1000.0F, -1000.0F};
		XYTFirmaContactoNif_copia = new float[] {-1000.0F, -1000.0F};
		XYTFirmaFecha_copia = new float[] {-1000.0F, -1000.0F};
		XYTiva_base_copia = new float[] {-1000.0F, -1000.0F};
		XYTiva_por_iva_copia = new float[] {-1000.0F, -1000.0F};
		XYTiva_iva_copia = new float[] {-1000.0F, -1000.0F};
		XYTiva_por_rec_copia = new float[] {-1000.0F, -1000.0F};
		XYTiva_rec_copia = new float[] {-1000.0F, -1000.0F};
		XYlogo_copia = new float[] {-1000.0F, -1000.0F, -1000.0F, -1000.0F};
		bMostrarPagadoPendiente = true;
		// Ensures the output folder exists before any step writes into it. The result of mkdirs()
		// is not checked.
		File fa = new File(destFolder);
		if (!fa.exists()){
			fa.mkdirs();
		}
	}

	/**
	 * Entry point shared by the wrapping overloads. All generator state is static, so each call
	 * overwrites the fields left by the previous call, and init() must run first.
	 */
	public static String generarDocumentoPDF(TObjetoImpresion tObjetoImpresion, String sFormato) {
		init();
		templateFile = sFormato;
		// The image file names come from the preferences, with these literal names used as
		// defaults when nothing is stored.
		sImgLogo = ERPMobile.bdPrefs.getString(ERPMobile.context.getResources().getString(R.string.key_formato_logo), "logo.jpg");
		sImgPendiente = ERPMobile.bdPrefs.getString(ERPMobile.context.getResources().getString(R.string.key_formato_pendiente), "pendiente.png"); 
		sImgPagado = ERPMobile.bdPrefs.getString(ERPMobile.context.getResources().getString(R.string.key_formato_pagado), "pagado.png");
		// The output name is built from type, series and number, zero-padded to fixed widths. For
		// example, type 3, series 12 and document 45 give "03-0012-0000045.pdf". Values wider than
		// the width are written in full, not truncated.
		destFile = String.format("%02d", tObjetoImpresion.getDocTipo_())
        		+"-" + String.format("%04d", tObjetoImpresion.getDocSerie().getSerie_()) 
        		+"-" + String.format("%07d", tObjetoImpresion.getDocDocumento_())+".pdf";
		// The temporary names are derived from destFile, so each document gets its own set inside
		// destFolder.
		destFiletmp = "tmp_" + destFile;
		destFiletmp1 = "tmp1_" + destFile;
		destFiletmp2 = "tmp2_" + destFile;
		// The template must exist as a regular file. A folder or a missing name falls through to
		// the "vacio" result.
		File fa = new File(templateFolder + File.separator + templateFile);
		if (fa.exists() && fa.isFile()){

			// The header, lines and footer steps run in this order. The temporary files are
			// removed only after all three have finished.
			imprimirDatosCabecera(tObjetoImpresion);
			imprimirDatosLineas(tObjetoImpresion);
			imprimirDatosPie(tObjetoImpresion);
			// Remove the intermediate files left by the generation steps
			try{
				File fd = new File(destFolder + File.separator + destFiletmp);
				fd.delete();
			}catch (Exception e){
			}
			try{
				File fd1 = new File(destFolder + File.separator + destFiletmp1);
				fd1.delete();
			}catch (Exception e){
			}
			try{
				File fd2 = new File(destFolder + File.separator + destFiletmp2);
				fd2.delete();
			}catch (Exception e){
			}

		}else{
			ERPMobile.mostrarToastDesdeThread("No hay formato seleccionado.");
			// Callers receive "vacio" instead of a file name when no usable template was found.
			destFile = "vacio"; 		
		}
		return destFile;
	}



	/**
	 * Wraps a sales document in a TObjetoImpresion so the shared generator can print it.
	 */
	public static String generarDocumentoPDF(TDocumento tDocumento, String sFormato) {
		tObjetoImpresion = new TObjetoImpresion();
		tObjetoImpresion.setDocumento(tDocumento);
		return generarDocumentoPDF(tObjetoImpresion, sFormato);
	}

	/**
	 * Wraps a repair order in a TObjetoImpresion so the shared generator can print it.
	 */
	public static String generarDocumentoPDF(TOrdenReparacion tOrdenReparacion, String sFormato) {
		tObjetoImpresion = new TObjetoImpresion();
		tObjetoImpresion.setOrdenReparacion(tOrdenReparacion);

		return generarDocumentoPDF(tObjetoImpresion, sFormato);
	}

	public static String generarDocumentoPDF(TParteFabricacion tParteFabricacion, String sFormato) {
		tObjetoImpresion = new TObjetoImpresion();

		return generarDocumentoPDF(tObjetoImpresion, sFormato);
	}

	public static String generarReciboPDF(TMovimientoCartera Movimiento) {
		init();
		// The stored preference defaults to an empty string. In that case the path resolves to the
		// template folder itself, isFile() is false, and the result is "vacio".
		templateFile = ERPMobile.bdPrefs.getString(ERPMobile.context.getResources().getString(R.string.key_formato_recibo_pdf),"");
		// Receipt names use series, document and installment number. For example, series 12,
		// document 45 and number 2 give "0012-0000045-02.pdf".
		destFile = String.format("%04d",Movimiento.getSerie_()) 
				+"-" + String.format("%07d",Movimiento.getDocumento_()) 
				+ "-" + String.format("%02d",Movimiento.getNumero_())
				+".pdf";
		File fa = new File(templateFolder + File.separator + templateFile);
		if (fa.exists() && fa.isFile()){
			imprimirRecibo(Movimiento);
		}
		else{
			ERPMobile.mostrarToastDesdeThread("No hay formato de recibo seleccionado.");
			destFile = "vacio";
		}
		return destFile;
	}
}

/*
 * Fills PDF form templates with a TDocumento, TOrdenReparacion, TParteFabricacion or
 * TMovimientoCartera receipt and writes the result to the documents folder, returning its file
 * name or "vacio". Documents go through three stamping passes that share static state:
 * imprimirDatosCabecera fills header fields and reads template coordinates, font sizes and row
 * spacings; imprimirDatosLineas copies the stamped template into pages and draws each line,
 * original and copy; imprimirDatosPie adds totals, page numbers and the VAT breakdown. Receipts
 * take a single pass. Fonts are created only by the private constructor, so getInstance must run
 * before any generation, and two generations running at once would overwrite each other's static
 * fields.
 */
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import com.galriren.clases.TCliente;
import com.galriren.clases.TContacto;
import com.galriren.clases.TFormaPago;
import com.galriren.clases.TSerie;
import com.galriren.clases.TVendedor;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSContacto;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSVendedor;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopyFields;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Genera documentos PDF a partir de plantillas.
 */
public class GeneradorPDF {

	/**
	 * Created lazily by getInstance. Within this class its only effect is that building it runs
	 * initializeFonts, which fills the static bf, bfBold and f that every drawing call reads.
	 */
	private static GeneradorPDF pdf = null;
	/**
	 * Set by the three typed overloads of generarDocumentoPDF, which wrap their argument and then
	 * delegate. The main overload works on its own parameter of the same name, not on this field.
	 */
	private static TObjetoImpresion tObjetoImpresion;
	/**
	 * destFile is both the final PDF name and the return value. The three tmp names put a prefix
	 * on it and hold, in turn, the output of the header pass, the page copy and the line pass,
	 * e.g. "tmp_03-0012-0000045.pdf". All four live in destFolder.
	 */
	private static String destFile, destFiletmp, destFiletmp1, destFiletmp2;
	/**
	 * Both folders are read again from ERPMobile paths on every init(). templateFile is a plain
	 * name inside templateFolder, chosen per call from the format argument or, for receipts, from
	 * preferences.
	 */
	private static String templateFolder, templateFile, destFolder;

	/**
	 * Plain file names inside templateFolder, read from preferences on every document. A name
	 * ending in jpg or jpeg loads directly; any other one is decoded as a Bitmap.
	 */
	private static String sImgLogo, sImgPendiente, sImgPagado;
	/**
	 * Lower edge (lly) of the totales_total field, read in the header pass. calcularNumeroPaginas
	 * uses it to limit how far line rows may descend.
	 */
	private static float alturaTotales;

	/**
	 * Helvetica and Helvetica-Bold built once in initializeFonts. bf draws every text and also
	 * measures text width for the wrapping of concept, observaciones and extended text.
	 */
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
	/**
	 * Rows that fit on one page, written by calcularNumeroPaginas. The line pass compares it with
	 * rows used plus job headings plus one to decide when to move to the next page.
	 */
	private static int lineasPorPagina;

	//////////////////// 	CAMPOS LINEAS 	//////////////////// 
	private static float[] XYTcodigo     = {-1000.0F, -1000.0F};
	/**
	 * Two-element arrays hold the x and the baseline y where a column's first row is drawn. -1000
	 * marks a position the template did not supply; the copy blocks of the line pass test for it.
	 */
	private static float[]  XYTalias      = {-1000.0F, -1000.0F};
	/**
	 * Four-element arrays hold a field's llx, lly, urx and ury. Their width sets how many
	 * characters fit per row when text is wrapped into text fields.
	 */
	private static float[]  XYTconcepto   = {-1000.0F, -1000.0F, -1000.0F, -1000.0F};	
	private static float[]  XYTcantidad   = {-1000.0F, -1000.0F};
	/**
	 * The three caja columns and factor_venta print only for articles whose magnitude is by boxes.
	 * si_no_caja prints only for the rest, so a template can place both sets in the same area.
	 */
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
	/**
	 * Job and line-type headings of repair orders. Each printed heading also pushes the rows below
	 * it down by its own field height plus one eighth.
	 */
	private static float[]  XYTtrabajodescripcion = {-1000.0F, -1000.0F};
	private static float[]  XYTtipolineaorden = {-1000.0F, -1000.0F};

	////////////////////// 	CAMPOS PIE y CABECERA 	//////////////////// 
	private static float[] XYTFirmaContactoNifNombre = {-1000.0F, -1000.0F};
	private static float[] XYTFirmaContactoNombre = {-1000.0F, -1000.0F};
	private static float[] XYTFirmaContactoNif = {-1000.0F, -1000.0F};
	private static float[] XYTFirmaFecha = {-1000.0F, -1000.0F};

	/**
	 * Alignment per column as iText Element constants, where 0 means left. The header pass sets
	 * center or right when the template field's /Q quadding is 1 or 2. The same values are passed
	 * to showTextAligned and TextField.setAlignment, since both use 0, 1 and 2 for left, center
	 * and right.
	 */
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
	/**
	 * VAT breakdown columns. x is the field's horizontal centre and y its lower edge. Each
	 * breakdown row is drawn one separadorDesgloseIvas below the previous one.
	 */
	private static float[]  XYTiva_por_iva  = {-1000.0F, -1000.0F};
	private static float[]  XYTiva_iva  = {-1000.0F, -1000.0F};
	private static float[]  XYTiva_por_rec  = {-1000.0F, -1000.0F};
	private static float[]  XYTiva_rec  = {-1000.0F, -1000.0F};


	//////////////////// 	IMAGENES 	//////////////////// 	
	private static float[] XYlogo = {-1000.0F, -1000.0F, -1000.0F, -1000.0F};
	/**
	 * Image boxes stored as llx, lly, urx and ury. The logo and the signature are scaled to fit
	 * the whole box, while the pagado image only uses the box's lower-left corner and keeps its
	 * own size.
	 */
	private static float[] XYpagado = {-1000.0F, -1000.0F, -1000.0F, -1000.0F};
	private static float[] XYfirma = {-1000.0F, -1000.0F, -1000.0F, -1000.0F};

	//////////////////// 	ANCHOS BÁSICOS COPIA //////////////////////		
	private static float[] XYTcodigo_copia = {-1000.0F, -1000.0F};
	/**
	 * The _copia arrays mirror the fields above for a second copy printed on the same page. They
	 * are read from template fields whose names end in _copia.
	 */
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
	 * init() resets the three flags to true before each document, so each template decides
	 * them again.
	 */
	private static boolean bMostrarLogo = true;
	private static boolean bMostrarPagadoPendiente = true;
	private static boolean bMostrarFirma = true;

	/**
	 * Private, so instances come only from getInstance. Building one is what creates the static
	 * fonts.
	 */
	private GeneradorPDF(){
		initializeFonts();
	}

	/**
	 * Builds the instance on the first call only. It must have been called before any generation,
	 * because bf stays null until the constructor runs, and text drawing then fails silently
	 * inside its try blocks.
	 */
	public static GeneradorPDF getInstance(){
		if(pdf==null){
			pdf = new GeneradorPDF();
		}
		return pdf;
	}

	/**
	 * Prepares per-document state. It reads the folder paths, sets the position arrays back to the
	 * -1000 marker and the three show flags back to true, and creates the output folder.
	 * Separators, font sizes and align_ values are not touched here; the header pass overwrites
	 * those that the new template defines.
	 */
	private static void init(){
		templateFolder = ERPMobile.pathFormatos.getPath();
		destFolder = ERPMobile.pathDocs.getPath();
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
		bMostrarLogo = true;
		bMostrarFirma = true;
		// mkdirs also creates any missing parent folders. Its result is not checked, so a folder
		// that cannot be created only shows up later, when an output stream fails to open.
		File fa = new File(destFolder);
		if (!fa.exists()){
			fa.mkdirs();
		}
	}

	/**
	 * Main entry for printable objects. It resets state, selects the template, names the output
	 * after document type, series and number, and runs the three passes in order. Example: type 3,
	 * series 12, number 45 gives "03-0012-0000045.pdf". It returns that name, or "vacio" when the
	 * template is missing or the result cannot be read as a PDF.
	 */
	public static String generarDocumentoPDF(TObjetoImpresion tObjetoImpresion, String sFormato) {
		init();
		templateFile = sFormato;
		// The keys are string resources and the values come from shared preferences. The defaults
		// shown apply when nothing is stored for a key.
		sImgLogo = ERPMobile.bdPrefs.getString(ERPMobile.context.getResources().getString(R.string.key_formato_logo), "logo.jpg");
		sImgPendiente = ERPMobile.bdPrefs.getString(ERPMobile.context.getResources().getString(R.string.key_formato_pendiente), "pendiente.png"); 
		sImgPagado = ERPMobile.bdPrefs.getString(ERPMobile.context.getResources().getString(R.string.key_formato_pagado), "pagado.png");
		// Padding widths are 2, 4 and 7 digits, so names sort by type, then series, then number.
		destFile = String.format("%02d", tObjetoImpresion.getDocTipo_())
        		+"-" + String.format("%04d", tObjetoImpresion.getDocSerie().getSerie_()) 
        		+"-" + String.format("%07d", tObjetoImpresion.getDocDocumento_())+".pdf";
		destFiletmp = "tmp_" + destFile;
		destFiletmp1 = "tmp1_" + destFile;
		destFiletmp2 = "tmp2_" + destFile;
		// The template must be an existing regular file. A directory or a missing path takes the
		// else branch with a toast.
		File fa = new File(templateFolder + File.separator + templateFile);
		if (fa.exists() && fa.isFile()){

			// Removing any earlier output first means the PdfReader check below fails when this
			// run did not write the file, rather than accepting an old one.
			new File(destFolder + File.separator + destFile).delete();
			// Order matters. The header pass writes destFiletmp and fills the static coordinates;
			// the line pass reads destFiletmp and writes destFiletmp1 and then destFiletmp2; the
			// footer pass reads destFiletmp2 and writes destFile. Each pass catches its own
			// errors, so a failed step only leaves a missing input for the next.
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
			try{
				// Opening and closing the result is the success test. A missing or unreadable file
				// throws, and the caller receives "vacio" instead of a name.
				new PdfReader(destFolder + File.separator + destFile).close();
			}catch (Exception e){
				destFile = "vacio";
			}

		}else{
			// Shown from any thread through the ERPMobile helper. The caller still gets "vacio" as
			// its failure signal.
			ERPMobile.mostrarToastDesdeThread("No hay formato seleccionado.");
			destFile = "vacio"; 		
		}
		return destFile;
	}



	/**
	 * Wraps a sales document in a new TObjetoImpresion, keeps it in the static field, and
	 * delegates to the main overload with the same format name.
	 */
	public static String generarDocumentoPDF(TDocumento tDocumento, String sFormato) {
		tObjetoImpresion = new TObjetoImpresion();
		tObjetoImpresion.setDocumento(tDocumento);
		return generarDocumentoPDF(tObjetoImpresion, sFormato);
	}

	/**
	 * Same as the document overload, for a repair order. Only repair orders print job and
	 * line-type headings and the repair object fields.
	 */
	public static String generarDocumentoPDF(TOrdenReparacion tOrdenReparacion, String sFormato) {
		tObjetoImpresion = new TObjetoImpresion();
		tObjetoImpresion.setOrdenReparacion(tOrdenReparacion);

		return generarDocumentoPDF(tObjetoImpresion, sFormato);
	}

	/**
	 * Same as the document overload, for a production part, which then prints through the generic
	 * header, line and footer passes.
	 */
	public static String generarDocumentoPDF(TParteFabricacion tParteFabricacion, String sFormato) {
		tObjetoImpresion = new TObjetoImpresion();
		tObjetoImpresion.setParteFabricacion(tParteFabricacion);

		return generarDocumentoPDF(tObjetoImpresion, sFormato);
	}

	/**
	 * Fills the receipt template in one pass, with no temporary files, page copies or images. The
	 * name pads series, document and instalment number to 4, 7 and 2 digits: series 12, document
	 * 45, number 3 gives "0012-0000045-03.pdf". An empty preference points the template path at
	 * the folder itself, which fails the isFile test.
	 */
	public static String generarReciboPDF(TMovimientoCartera Movimiento) {
		init();
		templateFile = ERPMobile.bdPrefs.getString(ERPMobile.context.getResources().getString(R.string.key_formato_recibo_pdf),"");
		destFile = String.format("%04d",Movimiento.getSerie_()) 
				+"-" + String.format("%07d",Movimiento.getDocumento_()) 
				+ "-" + String.format("%02d",Movimiento.getNumero_())
				+".pdf";
		File fa = new File(templateFolder + File.separator + templateFile);
		if (fa.exists() && fa.isFile()){
			new File(destFolder + File.separator + destFile).delete();
			imprimirRecibo(Movimiento);
			try{
				// As for documents, the receipt counts as produced only if it opens as a PDF;
				// otherwise "vacio" is returned.
				new PdfReader(destFolder + File.separator + destFile).close();
			}catch (Exception e){
				destFile = "vacio";
			}
		}
		else{
			ERPMobile.mostrarToastDesdeThread("No hay formato de recibo seleccionado.");
			destFile = "vacio";
		}
		return destFile;
	}

	/**
	 * First pass. It stamps header, client, subaccount, repair object, series and signature values
	 * onto the template, draws logo and signature on page 1, and measures the template's line,
	 * total, page and VAT fields into the static arrays and sizes the later passes use. Most
	 * blocks are wrapped separately, so a template lacking a field only loses that value. An
	 * exception outside them jumps to the outer catch and shows a toast.
	 */
	private static void imprimirDatosCabecera(TObjetoImpresion d) {
		
		PdfReader reader = null;
	 	PdfStamper stamp = null;
	 	FileOutputStream fos = null;
	 	AcroFields formulario = null;
		PdfContentByte content = null;
		// These formats are shared from ERPMobile, so any changes made elsewhere to their patterns
		// show up in the printed header.
		DecimalFormat df = ERPMobile.doble2dec; 	
		SimpleDateFormat dateformat = ERPMobile.dateFormat;
		SimpleDateFormat datetimeformat = ERPMobile.datetimeFormat;
		SimpleDateFormat timeformat = ERPMobile.timeFormat;
		TContacto Contacto = null;
		
		String cadena;
		String prov;
    	String pob_prov;
    	
		
		try {
			reader = new PdfReader(
					templateFolder + java.io.File.separator + templateFile);
			
        	
        	//recuperamos el contacto de firma//
    		ERPMobile.openDBRead();
    		// The signature contact is loaded between openDBRead and closeDB, by client and by the
    		// contact number stored on the print object. If it is null, the contact fields below
    		// fall into their catch blocks and stay empty.
    		DSContacto dsContactos = new DSContacto();
    		Contacto = dsContactos.loadContacto(d.getDocCliente().getCliente_(), d.getContacto_firma());
    		ERPMobile.closeDB();
        	
        	
		
		 	// The stamper writes to destFiletmp, which imprimirDatosLineas reads next.
		 	fos = new FileOutputStream(destFolder + java.io.File.separator + destFiletmp);
		 	stamp = new PdfStamper(reader, fos);
		 	formulario = stamp.getAcroFields();
			// Logo and signature are drawn on page 1's under content, beneath the form field
			// appearances.
			content = stamp.getUnderContent(1);
			
			//documento
			cadena = String.format("%04d", d.getDocSerie().getSerie_()) + "/"
					+ String.format("%07d", d.getDocDocumento_());
    		// Series and number joined by a slash: series 12, document 45 gives "0012/0000045".
    		formulario.setField("documento_numero",cadena );
			
			// This call and the date fields below have no try of their own. An exception here
			// skips the rest of the header pass, including the coordinate reads the later passes
			// need.
			formulario.setField("documento_vendedor",d.getDocVendedor().getNombre() );
			formulario.setField("documento_fecha", dateformat.format(d.getDocFecha()));
			formulario.setField("documento_fecha_hora", datetimeformat.format(d.getDocFecha()));
			formulario.setField("documento_hora", timeformat.format(d.getDocFecha()));
			
			
			
			//fecha 1 e a fecha de vigencia (se non está en branco)
        	//fecha 2 e a fecha de entrega (se non está en branco)
        	if (d.getDocFecha_vigencia().compareTo(ERPMobile.FECHA_BLANCO) > 0)
             	formulario.setField("documento_fecha_1", dateformat.format(d.getDocFecha_vigencia()));
         	
         	
         	// Both optional dates print only when they are later than FECHA_BLANCO. An empty date
         	// leaves the field blank.
         	if (d.getDocFecha_entrega().compareTo(ERPMobile.FECHA_BLANCO) > 0)
         		formulario.setField("documento_fecha_2",dateformat.format(d.getDocFecha_entrega()));
			
			
			// Reference and observations also have no try of their own, so they share the
			// outer-catch rule of the fields above.
			formulario.setField("documento_referencia",d.getDocReferencia() );
			formulario.setField("documento_observaciones",d.getDocObservaciones() );
			formulario.setField("documento_cod_vendedor",d.getDocVendedor().getVendedor_() );
			
			try{
				// Kilometres are rounded to iDigitosDecimales and then formatted with doble2dec.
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
			// The client fields up to the address are unguarded; the town, province and code
			// fields further down each have their own try.
			formulario.setField("cliente_nombre_comercial",d.getDocCliente().getNomcomercial() );
			formulario.setField("cliente_direccion",d.getDocCliente().getDireccion() );
			
			
			// Province and town-province strings are built first, and a non-empty postcode is put
			// in front of both. With postcode C, town T and province P, they become "C - P" and "C
			// - T - P".
			prov = d.getDocCliente().getProvincia().getNombre();
			pob_prov = d.getDocCliente().getPoblacion() + " - " + d.getDocCliente().getProvincia().getNombre();
			
			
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
				// Subaccount fields print only when a subaccount exists with a client number above
				// zero. All of them share one try, so the first failure skips the rest.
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
				// Repair-object fields apply only to repair orders whose object has a non-empty
				// id. The purchase and warranty dates follow the FECHA_BLANCO rule of the header
				// dates.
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
				// The series province gets the same postcode prefix rule as the client: postcode C
				// and province P give "C - P".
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
				
				// The second phone is appended after " - " only when it is not empty, giving "T1 -
				// T2".
				String telefono = d.getDocSerie().getTelefono1();
				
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
				// DA is the field's default appearance string, such as "/Helv 10 Tf 0 g".
				// Splitting on spaces and taking item 1 gives the font size, 10. getFieldPositions
				// returns page, llx, lly, urx, ury, so index 2 is the lower edge.
				String fuente = formulario.getFieldItem("totales_total").getValue(0).getAsString(PdfName.DA).toString();
				tamanoTextoTotales = Float.valueOf(fuente.split(" ")[1]);
				alturaTotales = formulario.getFieldPositions("totales_total")[2];
			}catch (Exception e){
			}
			
			//recuperamos la fuente de totales copia
			try{
				// Copy total size, used by the footer pass for the copy's "Sigue..." text.
				String fuente = formulario.getFieldItem("totales_total_copia").getValue(0).getAsString(PdfName.DA).toString();
				tamanoTextoTotalesCopia = Float.valueOf(fuente.split(" ")[1]);
			}catch (Exception e){
			}
			
			
			//recuperamos el tamaño de letra del recuadr del numero de página
			try{
				// Page-number sizes for the original and the copy. When a field is missing, the
				// size keeps its earlier value, or 0 if it was never set.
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
				// Row spacing is the field height plus one eighth of it. A field from y 500 to 508
				// is 8 high, so rows are 9 points apart.
				float altura = formulario.getFieldPositions("linea_concepto")[4] - formulario.getFieldPositions("linea_concepto")[2];
				separadorLineas = altura + (altura / 8);
			}catch (Exception e){
            }
			
			try{
				// The line font size, used for every column of the original lines and, in the
				// copy's wrapped texts, in place of the copy size.
				String fuente = formulario.getFieldItem("linea_concepto").getValue(0).getAsString(PdfName.DA).toString();
				tamanoTextoLineas = Float.valueOf(fuente.split(" ")[1]);
			}catch (Exception e){
            }

			
			try{
				// Job headings get their own spacing and font from trabajo_descripcion, so a
				// heading can be taller than a line row.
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
				// Line-type headings of repair orders are spaced by their own field height plus
				// one eighth.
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
				// The copy has its own row spacing and font size, read from linea_concepto_copia.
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
				// Left alignment is the default: x is the left edge and y the lower edge. Quadding
				// /Q 1 moves x to the centre and /Q 2 to the right edge, matching the alignment
				// drawn later. Example: llx 100 and urx 160, centred, give x 130.
				XYTcodigo[0] = formulario.getFieldPositions("linea_codigo")[1];
				XYTcodigo[1] =  formulario.getFieldPositions("linea_codigo")[2];
				
				PdfNumber nfl = formulario.getFieldItem("linea_codigo").getMerged(0).getAsNumber(PdfName.Q);
				
				if (nfl != null && nfl.intValue() == 1) {
					align_codigo = Element.ALIGN_CENTER;
					XYTcodigo[0] = formulario.getFieldPositions("linea_codigo")[1] + ((formulario.getFieldPositions("linea_codigo")[3] - formulario.getFieldPositions("linea_codigo")[1]) / 2);
					XYTcodigo[1] = formulario.getFieldPositions("linea_codigo")[2];
				}
				else if (nfl != null && nfl.intValue() == 2) {
					align_codigo = Element.ALIGN_RIGHT;
					XYTcodigo[0] = formulario.getFieldPositions("linea_codigo")[3];
					XYTcodigo[1] = formulario.getFieldPositions("linea_codigo")[2];
				}
				
			}catch (Exception e){
            }
			
			
			try{
				// Alias uses the same left, centre or right rule as codigo, from its own field.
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
				// Concept keeps the whole rectangle because its text goes into text fields sized
				// to the box. Only the alignment is taken from /Q.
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
				// Quantity column. With /Q 2, x is the right edge, so numbers of different lengths
				// line up on their last digit.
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
				// Quantity shown only for articles not sold by boxes.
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
				// Whole-box count for articles sold by boxes.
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
				// Leftover units after the whole boxes.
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
				// Total units, the quantity times the sale factor.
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
				// Sale factor of the article, printed for articles sold by boxes.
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
				// Unit price column.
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
				// Discount percentage column.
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
				// This column receives the line base in the line pass.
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
				// This column receives the line total in the line pass.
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
				// Observaciones, like concept, keep the whole box so the text can wrap to its
				// width.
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
				// Extended text is read the same way as observaciones.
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
				// The job heading position. Its y is the baseline for the first job; later
				// headings go lower by the rows already used.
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
				// The line-type heading position, centred or right aligned by the same /Q rule.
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
				// VAT breakdown row spacing: a field 10 high gives 11.25 points between rows.
				float altura = formulario.getFieldPositions("desglose_iva_base")[4] - formulario.getFieldPositions("desglose_iva_base")[2];
				separadorDesgloseIvas = altura + (altura / 8);
			}catch (Exception e){
            }
			
			try{
				// Font size for the breakdown rows of the original.
				String fuente = formulario.getFieldItem("desglose_iva_base").getValue(0).getAsString(PdfName.DA).toString();
				tamanoTextoDesgloseIvas = Float.valueOf(fuente.split(" ")[1]);
			}catch (Exception e){
            }
			
			//recuperamos el alineamiento de los totales de Desglose IVA
			
			try{
				// Breakdown columns are always drawn centred, whatever the field's /Q, so x is the
				// midpoint: llx 300 and urx 340 give 320.
				float centroBase = formulario.getFieldPositions("desglose_iva_base")[1]+((formulario.getFieldPositions("desglose_iva_base")[3] - formulario.getFieldPositions("desglose_iva_base")[1]) / 2);
				XYTiva_base[0] = centroBase;
				XYTiva_base[1] = formulario.getFieldPositions("desglose_iva_base")[2];
			}catch (Exception e){
            }
			
			try{
				// The VAT percentage column, centred the same way.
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
				// A template without imagen_logo throws here and turns the logo off for this
				// document. Pagado and firma below follow the same rule with their own flags.
				XYlogo[0] = formulario.getFieldPositions("imagen_logo")[1];
				XYlogo[1] = formulario.getFieldPositions("imagen_logo")[2];
				XYlogo[2] = formulario.getFieldPositions("imagen_logo")[3];
				XYlogo[3] = formulario.getFieldPositions("imagen_logo")[4];
			}catch (Exception e){
				bMostrarLogo = false;
            }
			
			//recuperamos la posición del pagado
			try{
				// Only the lower-left corner of this box is used when the paid or pending image is
				// placed.
				XYpagado[0] = formulario.getFieldPositions("imagen_pagado")[1];
				XYpagado[1] = formulario.getFieldPositions("imagen_pagado")[2];
				XYpagado[2] = formulario.getFieldPositions("imagen_pagado")[3];
				XYpagado[3] = formulario.getFieldPositions("imagen_pagado")[4];
			}catch (Exception e){
				bMostrarPagadoPendiente = false;
            }
			
			//recuperamos la posición de la firma
			try{
				// Signature box. The signature below is scaled to fit it.
				XYfirma[0] = formulario.getFieldPositions("imagen_firma")[1];
				XYfirma[1] = formulario.getFieldPositions("imagen_firma")[2];
				XYfirma[2] = formulario.getFieldPositions("imagen_firma")[3];
				XYfirma[3] = formulario.getFieldPositions("imagen_firma")[4];
			}catch (Exception e){
				bMostrarFirma = false;
            }
			
			//insertamos el nombre del contacto de firma
        	try{
        		// Contact fields and the signature date share one try, so a null contact also
        		// skips the date.
        		formulario.setField("contacto_nif_nombre", Contacto.getNombreContactoAMostrar());
        		formulario.setField("contacto_nombre", Contacto.getNombre());
        		formulario.setField("contacto_nif", Contacto.getNif());
        		
        		if (d.getFecha_firma().compareTo(ERPMobile.FECHA_BLANCO) > 0)
	             	formulario.setField("fecha_firma", dateformat.format(d.getFecha_firma()));
        	}catch (Exception e){
        		
            }
			
			
			// PASAMOS LAS COORDENADAS DE LA PLANTILLA COPIA A VARIABLES AUXILIARES
			try{
				// Copy positions do not read /Q. codigo and alias take the box centre, numeric
				// columns take the right edge, and the line pass still draws them with the
				// original's align_ values.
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
				// The copy concept keeps its full box for the single text field the line pass
				// creates.
				XYTconcepto_copia[0] = formulario.getFieldPositions("linea_concepto_copia")[1];
				XYTconcepto_copia[1] =  formulario.getFieldPositions("linea_concepto_copia")[2];
				XYTconcepto_copia[2] = formulario.getFieldPositions("linea_concepto_copia")[3];
				XYTconcepto_copia[3] =  formulario.getFieldPositions("linea_concepto_copia")[4];
				
			}catch (Exception e){
				
            }
			
			
			try{
				// Copy numbers are anchored at the right edge of each field, at its lower y.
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
				// Copy observaciones box. The line pass tests its x against -1000 to see whether
				// the template has it.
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
				// Copy spacing and copy font share one try, so a missing DA leaves the spacing set
				// but the size unchanged.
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
				// When this field is missing the copy box keeps -1000 in every slot and the copy
				// logo step below is skipped only if it throws.
				XYlogo_copia[0] = formulario.getFieldPositions("imagen_logo_copia")[1];
				XYlogo_copia[1] = formulario.getFieldPositions("imagen_logo_copia")[2];
				XYlogo_copia[2] = formulario.getFieldPositions("imagen_logo_copia")[3];
				XYlogo_copia[3] = formulario.getFieldPositions("imagen_logo_copia")[4];
			}catch (Exception e){
				
            }
			
			try{
				// The copy contact fields are filled only when imagen_firma_copia exists, because
				// they share its try.
				XYfirma_copia[0] = formulario.getFieldPositions("imagen_firma_copia")[1];
				XYfirma_copia[1] = formulario.getFieldPositions("imagen_firma_copia")[2];
				XYfirma_copia[2] = formulario.getFieldPositions("imagen_firma_copia")[3];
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
				// The logo file is looked up in templateFolder and drawn only when it exists and
				// the template has imagen_logo.
				String sNombreFoto = sImgLogo;
				
				File file_foto = new File(templateFolder + java.io.File.separator	+ sNombreFoto);
						
				if (file_foto.exists() && file_foto.isFile() && bMostrarLogo) {
					
					com.lowagie.text.Image jpg = null;
					
					// JPEG files load directly. Any other extension is decoded to a Bitmap and
					// re-encoded as PNG bytes for iText.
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
							bm.compress(Bitmap.CompressFormat.PNG, 100, baos);					
							jpg = com.lowagie.text.Image.getInstance(baos.toByteArray());
						}catch (UnsatisfiedLinkError e){
							 Log.e("ERPMobile", "Generador PDF::Imprimir logo PNG", e);
						}
					}
					
					// If neither branch set jpg, reading its width throws and the outer catch logs
					// it, so no logo is drawn on either copy.
					float anchoImg = jpg.getWidth();
					float altoImg = jpg.getHeight();
					
					try{
						// Box size from the logo field: a box from x 50 to 150 and y 700 to 780 is
						// 100 by 80.
						float anchoFmt = XYlogo[2] - XYlogo[0];
						float altoFmt = XYlogo[3] - XYlogo[1];
						
						float x = XYlogo[0];
						float y = XYlogo[1]; 
						
						float anchoDef = anchoImg;
						float altoDef = altoImg;
						
					
						// Width is fitted first and keeps the ratio. An image of 400 by 200 in a
						// 100 by 80 box becomes 100 by 50.
						if (anchoImg > anchoFmt){
							altoDef = (altoImg * anchoFmt) / anchoImg;
							anchoDef = anchoFmt;
						}
						
						// Height is fitted second, with width recomputed from the original size.
						// An image of 100 by 300 in a 200 by 150 box becomes 50 by 150.
						if (altoDef > altoFmt){
							anchoDef = (anchoImg * altoFmt) / altoImg;
							altoDef = altoFmt;
						}
						
						// Centres the scaled image in its box. The 100 by 50 case gains (80 - 50)
						// / 2 = 15 on y and nothing on x.
						y = y + ((altoFmt - altoDef) / 2);
						x = x + ((anchoFmt - anchoDef) / 2);
						
						// addImage takes a transform: width, two zero shears, height, then the
						// lower-left position.
						content.addImage(jpg, anchoDef, 0, 0, altoDef, x, y);
					}catch (Exception e){
					}
					
					
					try{
						//copia
						float anchoFmt_copia = XYlogo_copia[2] - XYlogo_copia[0];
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
				// The signature is drawn only when the print object has signature bytes and the
				// template has imagen_firma.
				if (d.getFirma() != null && bMostrarFirma) {
					com.lowagie.text.Image jpg = null;
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
					// The bytes are decoded with BitmapFactory and re-encoded as PNG, so any
					// format Android can decode is accepted.
					Bitmap bm = BitmapFactory.decodeByteArray(d.getFirma(), 0, d.getFirma().length);
					bm.compress(Bitmap.CompressFormat.PNG, 100, baos);					
					jpg = com.lowagie.text.Image.getInstance(baos.toByteArray());
					float anchoImg = jpg.getWidth();
					float altoImg = jpg.getHeight();
					
					try{
						// The same fit-and-centre rule as the logo, applied to the signature box.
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
		
			// stamp.close() writes destFiletmp with the fields still editable, since flattening
			// happens in the footer pass.
			reader.close();
			stamp.close();
			fos.close();
							
        }
		catch (DocumentException e) {
			// Each failure shows its message in a toast. The later passes then fail to open
			// destFiletmp and show their own.
			ERPMobile.mostrarToastDesdeThread("Error generando PDF:" + e.getMessage());
	    } 
		catch (IOException e) {
			ERPMobile.mostrarToastDesdeThread("Error generando PDF:" + e.getMessage());
	    }
		catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error generando PDF:" + e.getMessage());
	    }
		
	}

/**
 * Fills an already generated temporary PDF template and writes the final file. The destination,
 * the fonts, the sizes and the VAT column coordinates are static state that must be set before
 * imprimirDatosPie runs.
 */
    // Rellena los totales del pie, numera las paginas y dibuja el desglose de IVA en la ultima pagina
    private static void imprimirDatosPie(TObjetoImpresion objetoImpresion) {
    	
    	// doble2dec formats amounts and doble0dec formats the VAT percentage without decimals.
    	DecimalFormat doble2dec = ERPMobile.doble2dec, doble0dec = ERPMobile.doble0dec, decimalFormat = ERPMobile.decimalformat;
    	
    	try {
    		
    		// Reads the line pass's destFiletmp2, whose pages have already been cut to those that
    		// received lines.
    		PdfReader reader = new PdfReader(destFolder + File.separator + destFiletmp2);
			FileOutputStream os = new FileOutputStream(destFolder + File.separator + destFile);
			PdfStamper stamp = new PdfStamper(reader, os);
			AcroFields form = stamp.getAcroFields();

			// These local positions keep -1000 when the template lacks the field.
			float[] XYPagina = {-1000f, -1000f, -1000f, -1000f}, 
					XYTotaltotal = {-1000f, -1000f}, XYTotaltotalCopia = {-1000f, -1000f, -1000f, -1000f}, 
					XYPaginaCopia = {-1000f, -1000f, -1000f, -1000f};
			
			// totales_total gives a centred x for the "Sigue..." text on earlier pages.
			try { XYTotaltotal[0] = form.getFieldPositions("totales_total")[1] + ((form.getFieldPositions("totales_total")[3] - form.getFieldPositions("totales_total")[1])/2); 
			      XYTotaltotal[1] = form.getFieldPositions("totales_total")[2]; } catch (Exception e) {}
			
			// The copy total is found the same way, so its "Sigue..." is also centred.
			try { XYTotaltotalCopia[0] = form.getFieldPositions("totales_total_copia")[1] + ((form.getFieldPositions("totales_total_copia")[3] - form.getFieldPositions("totales_total_copia")[1])/2); 
				  XYTotaltotalCopia[1] = form.getFieldPositions("totales_total_copia")[2]; } catch (Exception e) {}
			
			try {
				// Page numbers are right-aligned to the box's right edge at its lower y.
				XYPagina[0] = form.getFieldPositions("pagina")[1];
				XYPagina[1] = form.getFieldPositions("pagina")[2];
				XYPagina[2] = form.getFieldPositions("pagina")[3];
				XYPagina[3] = form.getFieldPositions("pagina")[4]; } catch (Exception E) {}
			
			try {
				XYPaginaCopia[0] = form.getFieldPositions("pagina_copia")[1];
				XYPaginaCopia[1] = form.getFieldPositions("pagina_copia")[2];
				XYPaginaCopia[2] = form.getFieldPositions("pagina_copia")[3];
				XYPaginaCopia[3] = form.getFieldPositions("pagina_copia")[4]; } catch (Exception E) {}		
			
			//Resto de paginas
			for (int i = 1; i < reader.getNumberOfPages(); i++)
			{
				// Every page but the last loses its totals fields, so the values set after the
				// loop appear only on the last page. Each removal is guarded because a template
				// may lack a field.
				try {form.removeField("totales_subtotal", i);}catch(Exception e){}
				try {form.removeField("totales_descuento", i);}catch(Exception e){}
				try {form.removeField("totales_descuento_porcentaje", i);}catch(Exception e){}
				try {form.removeField("totales_imp_dto_lineas", i);}catch(Exception e){}
				try {form.removeField("totales_base", i);}catch(Exception e){}
				try {form.removeField("totales_iva", i);}catch(Exception e){}
				try {form.removeField("totales_recargo", i);}catch(Exception e){}
				
				// Text drawn here sits beneath the fields that remain on the page.
				PdfContentByte cb = stamp.getUnderContent(i); 			
				
		        cb.beginText();           
		        // Continuation text shown where the total would be, in the original and then in
		        // the copy.
		        try { cb.setFontAndSize(bf, tamanoTextoTotales); cb.showTextAligned(PdfContentByte.ALIGN_CENTER, "Sigue...", XYTotaltotal[0], XYTotaltotal[1], 0); } catch(Exception e) {}
		        cb.endText();            
		       
		        cb.beginText();           
		        try { cb.setFontAndSize(bf, tamanoTextoTotalesCopia); cb.showTextAligned(PdfContentByte.ALIGN_CENTER, "Sigue...", XYTotaltotalCopia[0], XYTotaltotalCopia[1], 0); } catch(Exception e) {}
		        cb.endText();
		        
		        try { form.removeField("totales_total", i); } catch(Exception e) {}
		        try { form.removeField("totales_total_copia", i); } catch(Exception e) {}
				try { form.removeField("forma_pago", i); } catch(Exception e) {}
				cb.beginText();  
		        // The count comes from the pages kept by the line pass: page 2 of 5 prints "2 de
		        // 5".
		        try { cb.setFontAndSize(bf, tamanoTextoNumPagina); cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, String.format("%d de %d",i, reader.getNumberOfPages()), XYPagina[2],XYPagina[1], 0);} catch(Exception e) {}
		        cb.endText();
		        cb.beginText();  
		        try { cb.setFontAndSize(bf, tamanoTextoNumPaginaCopia); cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, String.format("%d de %d",i, reader.getNumberOfPages()), XYPaginaCopia[2],XYPaginaCopia[1], 0);} catch(Exception e) {}
		        cb.endText();
			}
			
			//Ultima pagina
			PdfContentByte cb = stamp.getUnderContent(reader.getNumberOfPages());
	        // The last page gets its number here, and this same content later receives the VAT
	        // breakdown.
	        cb.beginText();
	        try { cb.setFontAndSize(bf, tamanoTextoNumPagina); cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, String.format("%d de %d",reader.getNumberOfPages(), reader.getNumberOfPages()), XYPagina[2],XYPagina[1], 0);} catch(Exception e) {}
	        
	        cb.endText();
	        cb.beginText();
	        try { cb.setFontAndSize(bf, tamanoTextoNumPaginaCopia); cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, String.format("%d de %d",reader.getNumberOfPages(), reader.getNumberOfPages()), XYPaginaCopia[2],XYPaginaCopia[1], 0);} catch(Exception e) {}
	        cb.endText();
	        
			// Totales
			double dSubtotal = ERPMobile.Redondear(objetoImpresion.getDocSubtotal(), ERPMobile.iDigitosDecimales);

			// These setField calls are unguarded, so a template missing one of them ends the pass
			// in the catch without writing destFile. The fields wrapped in try further down are
			// optional.
			form.setField("totales_subtotal", doble2dec.format(dSubtotal));
			form.setField("totales_descuento", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocImp_dto(), ERPMobile.iDigitosDecimales)));
			form.setField("totales_descuento_porcentaje", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocPor_dto(), ERPMobile.iDigitosDecimales)));
			// The line discount total is optional in the template, unlike the subtotal and
			// document discount above it.
			try {form.setField("totales_imp_dto_lineas", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocLineasDto(), ERPMobile.iDigitosDecimales)));} catch(Exception ex) {}
			form.setField("totales_base", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocBase(), ERPMobile.iDigitosDecimales)));
			form.setField("totales_iva", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocImp_iva(), ERPMobile.iDigitosDecimales)));
			// A zero recargo prints the literal "0.00" instead of the formatted value.
			if(objetoImpresion.getDocImp_rec() != 0)
				form.setField("totales_recargo", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocImp_rec(), ERPMobile.iDigitosDecimales)));
			else
				form.setField("totales_recargo", "0.00");
			// The same total goes to the original and the copy field.
			form.setField("totales_total", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocTotal(), ERPMobile.iDigitosDecimales)));
			form.setField("totales_total_copia", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocTotal(), ERPMobile.iDigitosDecimales)));
			TFormaPago formaPago = objetoImpresion.getDocFormaPago();
			// The payment method prints only when it is set and its name is not the
			// "Seleccionar..." placeholder.
			if(formaPago != null)
				if(!"Seleccionar...".equals(formaPago.getNombre()))		
					form.setField("forma_pago", objetoImpresion.getDocFormaPago().getNombre());
			// Anticipo and the repair cost groups are optional fields, each guarded on its own.
			try {form.setField("totales_anticipo", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocAnticipo(), ERPMobile.iDigitosDecimales)));} catch(Exception e) {}
			try {form.setField("total_materiales", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocTotalMateriales(), ERPMobile.iDigitosDecimales)));} catch(Exception e) {}
			try {form.setField("total_mano_obra", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocTotalManoObra(), ERPMobile.iDigitosDecimales)));} catch(Exception e) {}
			try {form.setField("total_maquinaria", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocTotalMaquinaria(), ERPMobile.iDigitosDecimales)));} catch(Exception e) {}
			try {form.setField("total_otros_items", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocTotalOtrosItems(), ERPMobile.iDigitosDecimales)));} catch(Exception e) {}
			
			//Desglose de IVA
			int ix = 0;

			// Each breakdown map supplies base, por_iva, imp_iva, por_rec and imp_rec. Row ix is
			// drawn ix spacings lower: a spacing of 9 puts row 2 at y - 18. A missing key throws
			// inside that cell's try and leaves the cell blank.
			for (Iterator<HashMap<String, Double>> iterator = objetoImpresion.getDocDesgloseIvas().iterator(); iterator.hasNext(); ix++) {

				HashMap<String, Double> linea = iterator.next();

				cb.beginText();
				try {
					cb.setFontAndSize(bf, tamanoTextoDesgloseIvas);
					cb.showTextAligned(PdfContentByte.ALIGN_CENTER, doble2dec.format(linea.get("base")), XYTiva_base[0],	XYTiva_base[1] - (separadorDesgloseIvas * ix), 0);
				} catch (Exception ex) {}
				cb.endText();

				cb.beginText();
				try {
					cb.setFontAndSize(bf, tamanoTextoDesgloseIvas);
					// por_iva prints with no decimals, e.g. 21 %, while por_rec further down keeps
					// two decimals.
					cb.showTextAligned(PdfContentByte.ALIGN_CENTER, doble0dec.format(linea.get("por_iva")) + " %", XYTiva_por_iva[0],	XYTiva_por_iva[1] - (separadorDesgloseIvas * ix), 0);
				} catch (Exception ex) {}
				cb.endText();

				cb.beginText();
				try { cb.setFontAndSize(bf, tamanoTextoDesgloseIvas); cb.showTextAligned(PdfContentByte.ALIGN_CENTER,doble2dec.format(linea.get("imp_iva")), XYTiva_iva[0], XYTiva_iva[1] - (separadorDesgloseIvas * ix), 0); } catch (Exception ex) {}
				cb.endText();
				
				cb.beginText();
				try { cb.setFontAndSize(bf, tamanoTextoDesgloseIvas); cb.showTextAligned(PdfContentByte.ALIGN_CENTER,doble2dec.format(linea.get("por_rec")) + " %", XYTiva_por_rec[0], XYTiva_por_rec[1] - (separadorDesgloseIvas * ix), 0); } catch (Exception ex) {}
				cb.endText();

				cb.beginText();
				try { cb.setFontAndSize(bf, tamanoTextoDesgloseIvas); cb.showTextAligned(PdfContentByte.ALIGN_CENTER,doble2dec.format(linea.get("imp_rec")), XYTiva_rec[0], XYTiva_rec[1] - (separadorDesgloseIvas * ix), 0); } catch (Exception ex) {}
				cb.endText();
				
				cb.beginText();
				// Copy cells use the copy spacing and font size against the copy column positions.
				try { cb.setFontAndSize(bf, tamanoTextoDesgloseIvas_copia); cb.showTextAligned(PdfContentByte.ALIGN_CENTER, doble2dec.format(linea.get("base")), XYTiva_base_copia[0], XYTiva_base_copia[1] - (separadorDesgloseIvas_copia * ix), 0); } catch (Exception ex) {}
				cb.endText();
				
				cb.beginText();
				try { cb.setFontAndSize(bf, tamanoTextoDesgloseIvas_copia); cb.showTextAligned(PdfContentByte.ALIGN_CENTER,doble0dec.format(linea.get("por_iva")) + " %", XYTiva_por_iva_copia[0], XYTiva_por_iva_copia[1] - (separadorDesgloseIvas_copia * ix), 0); } catch (Exception ex) {}
				cb.endText();

				cb.beginText();
				try { cb.setFontAndSize(bf, tamanoTextoDesgloseIvas_copia); cb.showTextAligned(PdfContentByte.ALIGN_CENTER,doble2dec.format(linea.get("imp_iva")), XYTiva_iva_copia[0], XYTiva_iva_copia[1] - (separadorDesgloseIvas_copia * ix), 0); } catch (Exception ex) {}
				cb.endText();
				
				cb.beginText();
				try { cb.setFontAndSize(bf, tamanoTextoDesgloseIvas_copia); cb.showTextAligned(PdfContentByte.ALIGN_CENTER,doble2dec.format(linea.get("por_rec")) + " %", XYTiva_por_rec_copia[0], XYTiva_por_rec_copia[1] - (separadorDesgloseIvas_copia * ix), 0); } catch (Exception ex) {}
				cb.endText();

				cb.beginText();
				try { cb.setFontAndSize(bf, tamanoTextoDesgloseIvas_copia); cb.showTextAligned(PdfContentByte.ALIGN_CENTER,doble2dec.format(linea.get("imp_rec")), XYTiva_rec_copia[0], XYTiva_rec_copia[1] - (separadorDesgloseIvas_copia * ix), 0); } catch (Exception ex) {}
				cb.endText();
			}

			// Aplanar los campos del formulario
			stamp.setFormFlattening(true);

			// Cerrar fichero PDF
			reader.close();
			// Closing the stamper writes destFile with all fields flattened into page content,
			// including the text fields added by the line pass.
			stamp.close();
			os.close();

		} catch (DocumentException e) {
			// Any failure shows a toast; generarDocumentoPDF then finds no readable file and
			// returns "vacio". The streams are not closed on that path.
			ERPMobile.mostrarToastDesdeThread("Error generando PDF:" + e.getMessage());
		} catch (IOException e) {
			ERPMobile.mostrarToastDesdeThread("Error generando PDF:" + e.getMessage());
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error generando PDF:" + e.getMessage());
		}
    }		

    /**
     * Copies the header-stamped template into enough pages, then stamps each line's columns and
     * wrapped texts, original and copy, moving to the next page when the row budget runs out. Each
     * row's y is the column's base y minus the space used so far on the page: jobs times
     * separadorTrabajos, line-type headings times separadorTipoLineaOrden, and text rows times
     * separadorLineas.
     */
    private static void imprimirDatosLineas(TObjetoImpresion tObjetoImpresion) {
        String TAG = "ERPMobile";

        PdfReader reader;
        PdfCopyFields copyFields;
        PdfStamper stamper = null;

        FileOutputStream fos =null;

        PdfContentByte cb;
        FileOutputStream sal;
        File image;
        Image imagen = null;

        // numpag is the number of pages made by the copy; npag is the page being drawn on,
        // starting at 1.
        int numpag = 0;
        int npag=0;
        double dDatoAux=0 ;

        String tmpTexto= "";

        final String separador =" ";
        final DecimalFormat df2 = ERPMobile.doble2dec;
        final DecimalFormat df = ERPMobile.decimalformat;
        // Rows taken by the current line's concept, observaciones and extended text. They are set
        // again for every line.
        int lineas_concepto = 0;
        int lineas_observaciones = 0;
        int lineas_texto_ampliado = 0;
        int iLinea=0;
        // Text rows already used on the current page. It returns to 0 after a page break.
        int numero_lineas_documento=0;

        // Headings printed so far, and the page-break test value built from the row count.
        int numero_trabajos=0;

        int lineas_tipo_linea_orden=0;
        int posicionr=0;

        try {
            // Must run before the loop, because the page-break test reads the lineasPorPagina it
            // sets.
            numpag =calcularNumeroPaginas(tObjetoImpresion.getNumLineas());
        } catch (Exception e) {
            String err = e.getMessage();
            ERPMobile.mostrarToastDesdeThread("Error generando PDF:" + err);
            return;
        }

        try {
            String inp = destFolder + File.separator + destFiletmp;
            reader = new PdfReader(inp);
            String out = destFolder + File.separator + destFiletmp1;
            fos = new FileOutputStream(out);

            // PdfCopyFields concatenates whatever is added, so adding the same reader numpag times
            // writes numpag copies of the stamped template to destFiletmp1.
            copyFields = new PdfCopyFields(fos);

            for (int k = 0; k < numpag; k++) {
                copyFields.addDocument(reader);
            }

            copyFields.close();
            reader.close();
        } catch (Exception e) {
            // A failure here is only printed. The next block then fails to open destFiletmp1 and
            // shows a toast.
            System.out.println(e);
        }

        //AÑADIR PAGADO O PENDIENTE
        try {
            String inp = destFolder + File.separator + destFiletmp1;
            reader = new PdfReader(inp);

            String out = destFolder + File.separator + destFiletmp2;
            sal = new FileOutputStream(out);

            // This stamper stays open for the whole loop. npag decides which copied page receives
            // drawing and new text fields.
            stamper = new PdfStamper(reader, sal);
            npag = 1;
            cb = stamper.getUnderContent(npag);
            if (bMostrarPagadoPendiente) {
                // Since && binds tighter than ||, the test is (total non-zero and total equal to
                // anticipo) or total above anticipo, both rounded to 2 decimals. Examples: 100 and
                // 100 shows the paid image, 100 and 40 the pending one, and 0 and 0 shows neither.
                if (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) != 0 && (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) == ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2)) ||
                        ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) > ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2)) {
                    if(ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) == ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2)) {
                        try {
                            String param = templateFolder + File.separator + sImgPagado;
                            image = new File(param);
                            if (image.exists()) {
                                if (image.isFile()) {
                                    try {
                                        // JPEG names load directly; anything else goes through
                                        // Bitmap and PNG, as with the logo.
                                        if (sImgPagado.toLowerCase().endsWith("jpg") || sImgPagado.toLowerCase().endsWith("jpeg")) {
                                            imagen = Image.getInstance(templateFolder + File.separator + sImgPagado);
                                        } else {
                                            Bitmap bmp = BitmapFactory.decodeFile(image.getPath());
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                            imagen = Image.getInstance(stream.toByteArray());
                                        }
                                    }
                                    catch (UnsatisfiedLinkError er){
                                    }
                                    // The image is placed at the lower-left of imagen_pagado at
                                    // its own size, not scaled to the box.
                                    imagen.setAbsolutePosition(XYpagado[0], XYpagado[1]);
                                    cb.addImage(imagen);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error Añadiendo imagen de PAGADO", e);
                        }
                    }else {
                        if (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) > ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2)) {
                            try {
                                String param = templateFolder + File.separator + sImgPendiente;
                                image = new File(param);
                                if (image.exists()) {
                                    if (image.isFile()) {
                                        try {
                                            // The pending image follows the same extension rule as
                                            // the paid one.
                                            if (sImgPendiente.toLowerCase().endsWith("jpg") || sImgPendiente.toLowerCase().endsWith("jpeg")) {
                                                imagen = Image.getInstance(templateFolder + File.separator + sImgPendiente);
                                            } else {
                                                Bitmap bmp = BitmapFactory.decodeFile(image.getPath());
                                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                                imagen = Image.getInstance(stream.toByteArray());
                                            }
                                        }
                                        catch (UnsatisfiedLinkError er){
                                        }
                                        imagen.setAbsolutePosition(XYpagado[0], XYpagado[1]);
                                        cb.addImage(imagen);
                                    }
                                }
                            }catch (Exception e) {
                                Log.e(TAG, "Error Añadiendo imagen de PENDIENTE", e);
                            }
                        }
                    }
                }
            }

            // setLineaAImprimir selects the line that the getLin getters below read.
            for (iLinea=0 ; iLinea < tObjetoImpresion.getNumLineas()  ; iLinea++){
                tObjetoImpresion.setLineaAImprimir(iLinea);


                // The concept takes at least one row. Observaciones and extended text add rows
                // only when present.
                lineas_concepto  = 1;
                lineas_observaciones  = 0;
                lineas_texto_ampliado  = 0;

                // Repair orders print a job heading when the line starts a new job and a line-type
                // heading when the type changes. Each heading pushes later rows down by its
                // spacing.
                if(tObjetoImpresion.getOrdenReparacion()!=null) {
                    if (tObjetoImpresion.isNuevoTrabajo()) {
                        cb.beginText();
                        try {
                            cb.setFontAndSize(bf, tamanoTextoTrabajos);
                            cb.showTextAligned(align_trabajo_descripcion, tObjetoImpresion.getTRJDescripcion(), XYTtrabajodescripcion[0], XYTtrabajodescripcion[1] - (separadorTrabajos * numero_trabajos + separadorTipoLineaOrden * lineas_tipo_linea_orden + separadorLineas * numero_lineas_documento), 0);
                        } catch (Exception e) {
                        }
                        cb.endText();
                        numero_trabajos++;
                    }
                } else {
                    // Documents that are not repair orders keep numero_trabajos at 0, so the job
                    // term adds nothing to any y.
                    numero_trabajos = 0;
                }
                if(tObjetoImpresion.getOrdenReparacion()!=null) {
                    if (tObjetoImpresion.isNuevoTipoLinea()) {
                        cb.beginText();
                        try {
                            cb.setFontAndSize(bf, tamanoTextoTipoLineaOrden);
                            cb.showTextAligned(align_tipo_linea_orden, TObjetoImpresion.getLabelTipo(tObjetoImpresion.getLinTipo_()), XYTtipolineaorden[0], XYTtipolineaorden[1] - (separadorTrabajos * numero_trabajos + separadorTipoLineaOrden * lineas_tipo_linea_orden + separadorLineas * numero_lineas_documento), 0);
                        } catch (Exception e) {
                        }
                        cb.endText();
                        lineas_tipo_linea_orden++;
                    }
                } else {
                    numero_trabajos = 0;
                }




                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas);
                    // Worked position: base y 600, no headings, 3 rows already used on the page
                    // and spacing 9 give a baseline of 600 - 27 = 573.
                    cb.showTextAligned(align_codigo,tObjetoImpresion.getLinArticulo().getArticulo_(), XYTcodigo[0], XYTcodigo[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas);
                    cb.showTextAligned(align_alias, tObjetoImpresion.getLinArticulo().getAlias(), XYTalias[0], XYTalias[1]- (separadorTrabajos*numero_trabajos+separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                //PARTIR EL CONCEPTO EN LINEAS SEGUN EL ANCHO DE LA CASILLA
                tmpTexto = tObjetoImpresion.getLinConcepto();
                // Wrap rule: rows = floor(text width / box width) + 1, characters per row = length
                // * box width / text width. Example: box 200 pt, text 450 pt of 90 characters
                // gives 3 rows of about 40 characters. A row is added while text is left after
                // the last one.
                try {
                    float tamanotextocasilla = XYTconcepto[2]- XYTconcepto[0] ;
                    // Width is measured with the Helvetica metrics at the line font size, in the
                    // same points as the box width.
                    float tamanotexto = bf.getWidthPoint(tmpTexto, tamanoTextoLineas);
                    lineas_concepto  = ((int)(tamanotexto/tamanotextocasilla)+1);
                    tmpTexto =  tObjetoImpresion.getLinConcepto();
                    int k = 0;
                    int tamanocaracteres=(int)(tmpTexto.length() * (tamanotextocasilla/tamanotexto));
                    String textopedazo ="";
                    while (k < lineas_concepto ) {
                        textopedazo = tmpTexto;
                        // A piece longer than the budget is cut there, then moved back to its last
                        // space unless the cut already falls on a space. Example with budget 10:
                        // "aaaa bbbbbb cc" gives "aaaa", then " bbbbbb cc" fits whole.
                        if (textopedazo.length() > tamanocaracteres) {
                            textopedazo = tmpTexto.substring(0, tamanocaracteres);
                            if(!(textopedazo.endsWith(separador) || tmpTexto.startsWith(separador))) {
                                int index =  textopedazo.lastIndexOf(separador);
                                if(index != -1){
                                    textopedazo = textopedazo.substring(0, index);
                                }
                            }
                            // The rest keeps a leading space, so on the next pass the cut skips
                            // the backtrack.
                            tmpTexto  = tmpTexto.substring(textopedazo.length(), tmpTexto.length());
                            if (!tmpTexto.startsWith(separador)) {
                                tmpTexto = separador+tmpTexto;
                            }
                        } else {
                            // The last piece takes all remaining text and empties tmpTexto.
                            tmpTexto = "";
                        }
                        float llx = XYTconcepto[0] ;
                        // Row k of this line sits k spacings below the line's first row and is
                        // lowered a further 3 points.
                        float lly = XYTconcepto[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(numero_lineas_documento+k)+3);
                        float urx = XYTconcepto[2];
                        float ury = XYTconcepto[3]- (separadorTrabajos*numero_trabajos+separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(numero_lineas_documento+k)+3);
                        PdfWriter writer = stamper.getWriter();
                        Rectangle rect = new Rectangle(llx, lly, urx, ury);
                        String name = "concepto" + (numero_lineas_documento)+k;
                        // Each piece becomes a text field added as an annotation on page npag, and
                        // the footer pass flattens it into page content.
                        TextField text = new TextField(writer, rect, name);
                        text.setText(textopedazo);
                        text.setFont(bf);
                        text.setFontSize(tamanoTextoLineas);
                        text.setAlignment(align_concepto);

                        PdfFormField field = text.getTextField();
                        stamper.addAnnotation(field, npag);
                        if (k + 1 == lineas_concepto && !tmpTexto.trim().isEmpty() && !textopedazo.trim().isEmpty()) {
                            lineas_concepto++;
                        }
                        k += 1;
                    }
                } catch (Exception e) {
                }

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas);
                    // Quantity, price and totals use decimalformat; the discount uses doble2dec
                    // followed by a percent sign.
                    cb.showTextAligned(align_cantidad, df.format(tObjetoImpresion.getLinCantidad()), XYTcantidad[0], XYTcantidad[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                if(tObjetoImpresion.getLinArticulo()!=null){
                    // Articles sold by boxes print boxes, leftover units, total units and factor;
                    // the rest print si_no_caja.
                    if (!tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                        cb.beginText();
                        try {
                            cb.setFontAndSize(bf, tamanoTextoLineas);
                            cb.showTextAligned(align_cantidad_si_no_caja, df.format(tObjetoImpresion.getLinCantidad()), XYTcantidad_si_no_caja[0], XYTcantidad_si_no_caja[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                        } catch (Exception e) {
                        }
                        cb.endText();
                    }
                }

                if(tObjetoImpresion.getLinArticulo()!=null) {
                    if (tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                        cb.beginText();
                        try {
                            cb.setFontAndSize(bf, tamanoTextoLineas);
                            // Whole boxes are the integer part of the quantity: 2.5 prints 2.
                            cb.showTextAligned(align_cantidad_caja_total, df.format(Double.valueOf(tObjetoImpresion.getLinCantidad()).intValue()), XYTcantidad_caja_total[0], XYTcantidad_caja_total[1] - (separadorTrabajos * numero_trabajos + separadorTipoLineaOrden*lineas_tipo_linea_orden  + separadorLineas * numero_lineas_documento), 0);
                        } catch (Exception e) {
                        }
                        cb.endText();
                    }
                }

                if(tObjetoImpresion.getLinArticulo()!=null) {
                    if (tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                        cb.beginText();
                        try {
                            dDatoAux = tObjetoImpresion.getLinCantidad();
                            if((tObjetoImpresion.getLinArticulo())!=null) {
                                if (tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                                    if (tObjetoImpresion.getLinArticulo().getFactorventa() != 0) {
                                        // Leftover units are quantity times factor minus whole
                                        // boxes times factor. Quantity 2.5 and factor 12 give 30 -
                                        // 24 = 6. With factor 0 the quantity itself prints.
                                        dDatoAux = ((tObjetoImpresion.getLinCantidad() * tObjetoImpresion.getLinArticulo().getFactorventa()) - (Double.valueOf(tObjetoImpresion.getLinCantidad()).intValue() * tObjetoImpresion.getLinArticulo().getFactorventa()));
                                    }
                                }
                            }
                            cb.setFontAndSize(bf, tamanoTextoLineas);
                            cb.showTextAligned(align_cantidad_caja_uds_resto, df.format(dDatoAux), XYTcantidad_caja_uds_resto[0], XYTcantidad_caja_uds_resto[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                        } catch (Exception e) {
                        }

                        cb.endText();
                    }
                }

                if(tObjetoImpresion.getLinArticulo()!=null) {
                    if (tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                        cb.beginText();
                        try {
                            dDatoAux = tObjetoImpresion.getLinCantidad();
                            if((tObjetoImpresion.getLinArticulo())!=null) {
                                if (tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                                    if (tObjetoImpresion.getLinArticulo().getFactorventa() != 0) {
                                        // Total units are quantity times factor: 2.5 boxes with
                                        // factor 12 give 30. With factor 0 the quantity prints.
                                        dDatoAux = tObjetoImpresion.getLinCantidad()*tObjetoImpresion.getLinArticulo().getFactorventa();
                                    }
                                }
                            }
                            cb.setFontAndSize(bf, tamanoTextoLineas);
                            cb.showTextAligned(align_cantidad_caja_uds_total, df.format(dDatoAux), XYTcantidad_caja_uds_total[0], XYTcantidad_caja_uds_total[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                        } catch (Exception e) {
                        }
                        cb.endText();
                    }
                }

                if(tObjetoImpresion.getLinArticulo()!=null) {
                    if (tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                        cb.beginText();
                        try {
                            cb.setFontAndSize(bf, tamanoTextoLineas);
                            cb.showTextAligned(align_cantidad_caja_factor_venta, df.format(tObjetoImpresion.getLinArticulo().getFactorventa()), XYTcantidad_caja_factor_venta[0], XYTcantidad_caja_factor_venta[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                        } catch (Exception e) {
                        }
                        cb.endText();
                    }
                }

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas);
                    cb.showTextAligned(align_precio, df.format(tObjetoImpresion.getLinPrecio()), XYTprecio[0], XYTprecio[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas);
                    cb.showTextAligned(align_descuento, df2.format(tObjetoImpresion.getLinPor_dto()) + "%", XYTdescuento[0], XYTdescuento[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas);
                    // The total column prints the line base and the total_iva column prints the
                    // line total.
                    cb.showTextAligned(align_total, df.format(tObjetoImpresion.getLinBase()), XYTtotal[0], XYTtotal[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas);
                    cb.showTextAligned(align_total_iva, df.format(tObjetoImpresion.getLinTotal()), XYTtotaliva[0], XYTtotaliva[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                //AÑADIR OBSERVACIONES CAMPOS DE TEXTO
                try {
                    // Observaciones start below the concept rows at lineaBase and use the
                    // concept's wrap rule. A box width of zero or less skips them.
                    if (!tObjetoImpresion.getLinObservaciones().trim().isEmpty()) {
                        int lineaBase = numero_lineas_documento + lineas_concepto;
                        float tamanoCampo = XYTobservaciones[2] - XYTobservaciones[0];
                        if (tamanoCampo > 0) {
                            float anchoTextoMM = bf.getWidthPoint(tObjetoImpresion.getLinObservaciones(), tamanoTextoLineas);
                            lineas_observaciones = ((int) (anchoTextoMM / tamanoCampo) + 1);

                            tmpTexto = tObjetoImpresion.getLinObservaciones();
                            int k = 0;
                            int tamanocaracteres = (int) (tmpTexto.length() * (tamanoCampo / anchoTextoMM));
                            String textopedazo = "";
                            while (k < lineas_observaciones ) {
                                textopedazo = tmpTexto;

                                if (textopedazo.length() > tamanocaracteres) {
                                    textopedazo = tmpTexto.substring(0, tamanocaracteres);
                                    if(!(textopedazo.endsWith(separador) || tmpTexto.startsWith(separador))) {
                                        int index =  textopedazo.lastIndexOf(separador);
                                        if(index != -1){
                                            textopedazo = textopedazo.substring(0, index);
                                        }
                                    }
                                    tmpTexto  = tmpTexto.substring(textopedazo.length(), tmpTexto.length());
                                    if (!tmpTexto.startsWith(separador)) {
                                        tmpTexto = separador+tmpTexto;
                                    }
                                } else {
                                    tmpTexto = "";
                                }

                                PdfWriter writer = stamper.getWriter();
                                Rectangle rect = new Rectangle(XYTobservaciones[0], XYTobservaciones[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(lineaBase+k)+3), XYTobservaciones[2], XYTobservaciones[3]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(lineaBase+k)+3));
                                String name = "observaciones" + numero_lineas_documento+k;
                                TextField text = new TextField(writer, rect, name);
                                text.setText(textopedazo);
                                text.setFont(bf);
                                text.setFontSize(tamanoTextoLineas);
                                text.setAlignment(align_observaciones);

                                PdfFormField field = text.getTextField();
                                stamper.addAnnotation(field, npag);

                                if (k + 1 == lineas_observaciones && !tmpTexto.trim().isEmpty() && !textopedazo.trim().isEmpty()) {
                                    lineas_observaciones++;
                                }
                                k += 1;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                //AÑADIR OBSERVACIONES CAMPOS DE TEXTO TEXTO AMPLIADO
                try {
                    if (!tObjetoImpresion.getLinTextoAmpliado().trim().isEmpty()) {
                        // Extended text starts below both the concept rows and the observation
                        // rows.
                        int lineaBase = numero_lineas_documento + lineas_concepto +lineas_observaciones ;
                        float tamanoCampo = XYTtexto_ampliado[2] - XYTtexto_ampliado[0];
                        if (tamanoCampo > 0) {
                            float anchoTextoMM = bf.getWidthPoint(tObjetoImpresion.getLinTextoAmpliado(), tamanoTextoLineas);
                            lineas_texto_ampliado = ((int) (anchoTextoMM / tamanoCampo) + 1);

                            tmpTexto = tObjetoImpresion.getLinTextoAmpliado();
                            int k = 0;
                            int tamanocaracteres = (int) (tmpTexto.length() * (tamanoCampo / anchoTextoMM));
                            String textopedazo = "";
                            while (k < lineas_texto_ampliado ) {
                                textopedazo = tmpTexto;

                                if (textopedazo.length() > tamanocaracteres) {
                                    textopedazo = tmpTexto.substring(0, tamanocaracteres);
                                    if(!(textopedazo.endsWith(separador) || tmpTexto.startsWith(separador))) {
                                        int index =  textopedazo.lastIndexOf(separador);
                                        if(index != -1){
                                            textopedazo = textopedazo.substring(0, index);
                                        }
                                    }
                                    tmpTexto  = tmpTexto.substring(textopedazo.length(), tmpTexto.length());
                                    if (!tmpTexto.startsWith(separador)) {
                                        tmpTexto = separador+tmpTexto;
                                    }
                                } else {
                                    tmpTexto = "";
                                }

                                PdfWriter writer = stamper.getWriter();
                                Rectangle rect = new Rectangle(XYTtexto_ampliado[0], XYTtexto_ampliado[1]- (separadorTrabajos*numero_trabajos+separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(lineaBase+k)+3), XYTtexto_ampliado[2], XYTtexto_ampliado[3]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(lineaBase+k)+3));
                                String name = "texto_ampliado" + numero_lineas_documento+k;
                                TextField text = new TextField(writer, rect, name);
                                text.setText(textopedazo);
                                text.setFont(bf);
                                text.setFontSize(tamanoTextoLineas);
                                text.setAlignment(align_texto_ampliado);

                                PdfFormField field = text.getTextField();
                                stamper.addAnnotation(field, npag);

                                if (k + 1 == lineas_texto_ampliado && !tmpTexto.trim().isEmpty() && !textopedazo.trim().isEmpty()) {
                                    lineas_texto_ampliado++;
                                }
                                k += 1;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                //AQUI EMPIEZA LAS LINEAS DE LA COPIA
                cb.beginText();
                // Copy rows use separadorLineas_copia and the copy font size, with the original's
                // alignments and heading spacings.
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_codigo, tObjetoImpresion.getLinArticulo().getArticulo_(), XYTcodigo_copia[0], XYTcodigo_copia[1]- ((separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento )), 0);
                } catch (Exception e) {
                }
                cb.endText();

                //AÑADIR NOMBRE ALIAS
                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_alias, tObjetoImpresion.getLinArticulo().getAlias(), XYTalias_copia[0], XYTalias_copia[1]- ((separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento)), 0);
                } catch (Exception e) {

                }
                cb.endText();

                //AÑADIR CONCEPTO CAMPO DE TEXTO
                try {
                    PdfWriter writer = stamper.getWriter();
                    // The copy concept is one text field holding the whole text, without the piece
                    // splitting of the original.
                    Rectangle rect = new Rectangle(XYTconcepto_copia[0], XYTconcepto_copia[1]- ((separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento ))-3, XYTconcepto_copia[2], XYTconcepto_copia[3]- ((separadorTrabajos*numero_trabajos +separadorLineas_copia*numero_lineas_documento )));
                    String name = "concepto_copia" + (numero_lineas_documento);
                    TextField text = new TextField(writer, rect, name);
                    text.setText(tObjetoImpresion.getLinConcepto());
                    text.setFont(bf);
                    text.setFontSize(tamanoTextoLineas_copia);
                    text.setAlignment(align_concepto);

                    PdfFormField field = text.getTextField();
                    stamper.addAnnotation(field, npag);
                } catch (Exception e) {
                }

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    // The copy quantity uses doble2dec, while the original used decimalformat.
                    cb.showTextAligned(align_cantidad, df2.format(tObjetoImpresion.getLinCantidad()), XYTcantidad_copia[0], XYTcantidad_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {

                }
                cb.endText();

                if(tObjetoImpresion.getLinArticulo()!=null) {
                    if (!tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                        cb.beginText();
                        try {
                            cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                            cb.showTextAligned(align_cantidad_si_no_caja, df2.format(tObjetoImpresion.getLinCantidad()), XYTcantidad_si_no_caja_copia[0], XYTcantidad_si_no_caja_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                        } catch (Exception e) {

                        }
                        cb.endText();
                    }
                }

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    // The copy prints the box columns without testing isPorCajas. Without their
                    // _copia fields they are drawn at -1000.
                    cb.showTextAligned(align_cantidad_caja_total, df.format(Double.valueOf(tObjetoImpresion.getLinCantidad()).intValue()), XYTcantidad_caja_total_copia[0], XYTcantidad_caja_total_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    dDatoAux = tObjetoImpresion.getLinCantidad();
                    if((tObjetoImpresion.getLinArticulo())!=null) {
                        if (tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                            if (tObjetoImpresion.getLinArticulo().getFactorventa() != 0) {
                                dDatoAux = ((tObjetoImpresion.getLinCantidad() * tObjetoImpresion.getLinArticulo().getFactorventa()) - (Double.valueOf(tObjetoImpresion.getLinCantidad()).intValue() * tObjetoImpresion.getLinArticulo().getFactorventa()));
                            }
                        }
                    }
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_cantidad_caja_uds_resto, df.format(dDatoAux), XYTcantidad_caja_uds_resto_copia[0], XYTcantidad_caja_uds_resto_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    dDatoAux = tObjetoImpresion.getLinCantidad();
                    if((tObjetoImpresion.getLinArticulo())!=null) {
                        if (tObjetoImpresion.getLinArticulo().getMagnitud().isPorCajas()) {
                            if (tObjetoImpresion.getLinArticulo().getFactorventa() != 0) {
                                dDatoAux = tObjetoImpresion.getLinCantidad()*tObjetoImpresion.getLinArticulo().getFactorventa();
                            }
                        }
                    }
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_cantidad_caja_uds_total, df.format(dDatoAux), XYTcantidad_caja_uds_total_copia[0], XYTcantidad_caja_uds_total_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_cantidad_caja_factor_venta, df.format(tObjetoImpresion.getLinArticulo().getFactorventa()), XYTcantidad_caja_factor_venta_copia[0], XYTcantidad_caja_factor_venta_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_precio, df.format(tObjetoImpresion.getLinPrecio()), XYTprecio_copia[0], XYTprecio_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_descuento, df2.format(tObjetoImpresion.getLinPor_dto()) + "%", XYTdescuento_copia[0], XYTdescuento_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_total, df.format(tObjetoImpresion.getLinBase()), XYTtotal_copia[0], XYTtotal_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();

                cb.beginText();
                try {
                    cb.setFontAndSize(bf, tamanoTextoLineas_copia);
                    cb.showTextAligned(align_total_iva, df.format(tObjetoImpresion.getLinTotal()), XYTtotaliva_copia[0], XYTtotaliva_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas_copia*numero_lineas_documento), 0);
                } catch (Exception e) {
                }
                cb.endText();


                //AÑADIR OBSERVACIONES CAMPOS DE TEXTO
                try {
                    // Copy observaciones run only when the template has the field, found by an x
                    // other than -1000. They use the original's spacing and font size, and
                    // overwrite lineas_observaciones, which the advance below then uses.
                    if (!tObjetoImpresion.getLinObservaciones().trim().isEmpty() && XYTobservaciones_copia[0]!= -1000) {
                        int lineaBase = numero_lineas_documento + lineas_concepto;
                        float tamanoCampo= XYTobservaciones_copia[2]-XYTobservaciones_copia[0];
                        if(tamanoCampo>0) {
                            float anchoTextoMM=bf.getWidthPoint(tObjetoImpresion.getLinObservaciones(),tamanoTextoLineas);
                            lineas_observaciones  = ((int)(anchoTextoMM/tamanoCampo)+1);

                            tmpTexto = tObjetoImpresion.getLinObservaciones();
                            int k = 0;
                            int tamanocaracteres=(int)(tmpTexto.length() * (tamanoCampo/anchoTextoMM));
                            String textopedazo ="";
                            while (k < lineas_observaciones) {
                                textopedazo = tmpTexto;

                                if (textopedazo.length() > tamanocaracteres) {
                                    textopedazo = tmpTexto.substring(0, tamanocaracteres);
                                    if(!(textopedazo.endsWith(separador) || tmpTexto.startsWith(separador))) {
                                        int index =  textopedazo.lastIndexOf(separador);
                                        if(index != -1){
                                            textopedazo = textopedazo.substring(0, index);
                                        }
                                    }
                                    tmpTexto  =tmpTexto.substring(textopedazo.length(), tmpTexto.length());
                                    if (!tmpTexto.startsWith(separador)) {
                                        tmpTexto=separador+tmpTexto;
                                    }
                                } else {
                                    tmpTexto = "";
                                }

                                PdfWriter writer = stamper.getWriter();

                                Rectangle rect = new Rectangle(XYTobservaciones_copia[0], XYTobservaciones_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(lineaBase+k)+3), XYTobservaciones_copia[2], XYTobservaciones_copia[3]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(lineaBase+k)+3));
                                String name = "observaciones_copia" + numero_lineas_documento+k;
                                TextField text = new TextField(writer, rect, name);
                                text.setText(textopedazo);
                                text.setFont(bf);
                                text.setFontSize(tamanoTextoLineas);
                                text.setAlignment(align_observaciones);

                                PdfFormField field = text.getTextField();
                                stamper.addAnnotation(field, npag);

                                if (k + 1 == lineas_observaciones && !tmpTexto.trim().isEmpty() && !textopedazo.trim().isEmpty()) {
                                    lineas_observaciones++;
                                }
                                k += 1;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                //AÑADIR OBSERVACIONES CAMPOS DE TEXTO TEXTO AMPLIADO
                try {
                    // Copy extended text follows the same rule and overwrites
                    // lineas_texto_ampliado before the advance.
                    if (!tObjetoImpresion.getLinTextoAmpliado().trim().isEmpty() && XYTtexto_ampliado_copia[0]!= -1000) {
                        int lineaBase = numero_lineas_documento + lineas_concepto +lineas_observaciones ;
                        float tamanoCampo= XYTtexto_ampliado_copia[2]-XYTtexto_ampliado_copia[0];
                        if(tamanoCampo>0) {
                            float anchoTextoMM=bf.getWidthPoint(tObjetoImpresion.getLinTextoAmpliado(),tamanoTextoLineas);
                            lineas_texto_ampliado  = ((int)(anchoTextoMM/tamanoCampo)+1);

                            tmpTexto = tObjetoImpresion.getLinTextoAmpliado();
                            int k = 0;
                            int tamanocaracteres=(int)(tmpTexto.length() * (tamanoCampo/anchoTextoMM));
                            String textopedazo ="";
                            while (k < lineas_texto_ampliado) {
                                textopedazo = tmpTexto;

                                if (textopedazo.length() > tamanocaracteres) {
                                    textopedazo = tmpTexto.substring(0, tamanocaracteres);
                                    if(!(textopedazo.endsWith(separador) || tmpTexto.startsWith(separador))) {
                                        int index =  textopedazo.lastIndexOf(separador);
                                        if(index != -1){
                                            textopedazo = textopedazo.substring(0, index);
                                        }
                                    }
                                    tmpTexto  =tmpTexto.substring(textopedazo.length(), tmpTexto.length());
                                    if (!tmpTexto.startsWith(separador)) {
                                        tmpTexto=separador+tmpTexto;
                                    }
                                } else {
                                    tmpTexto = "";
                                }

                                PdfWriter writer = stamper.getWriter();
                                Rectangle rect = new Rectangle(XYTtexto_ampliado_copia[0], XYTtexto_ampliado_copia[1]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(lineaBase+k)+3), XYTtexto_ampliado_copia[2], XYTtexto_ampliado_copia[3]- (separadorTrabajos*numero_trabajos +separadorTipoLineaOrden*lineas_tipo_linea_orden +separadorLineas*(lineaBase+k)+3));
                                String name = "texto_ampliado_copia" + numero_lineas_documento+k;
                                TextField text = new TextField(writer, rect, name);
                                text.setText(textopedazo);
                                text.setFont(bf);
                                text.setFontSize(tamanoTextoLineas);
                                text.setAlignment(align_texto_ampliado);

                                PdfFormField field = text.getTextField();
                                stamper.addAnnotation(field, npag);

                                if (k + 1 == lineas_texto_ampliado && !tmpTexto.trim().isEmpty() && !textopedazo.trim().isEmpty()) {
                                    lineas_texto_ampliado++;
                                }
                                k += 1;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                numero_lineas_documento += (lineas_concepto + lineas_observaciones + lineas_texto_ampliado);
                // The test counts rows plus jobs plus one. With lineasPorPagina 48, reaching 47
                // rows and no jobs moves to the next page.
                posicionr = numero_lineas_documento+numero_trabajos+1;
                if (posicionr >= lineasPorPagina) {
                    npag += 1;
                    // Drawing and new fields go to page npag from here, and the row count restarts
                    // at 0 for the next line.
                    cb = stamper.getUnderContent(npag);
                    if (bMostrarPagadoPendiente) {
                        // Unlike page 1, this test has no non-zero check, so a total of 0 equal to
                        // an anticipo of 0 shows the paid image here. Images on later pages always
                        // go through Bitmap and PNG encoding.
                        if (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) == ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2) ||
                                ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) > ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2)) {
                            if(ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) == ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2)) {
                                try {
                                    String param = templateFolder + File.separator + sImgPagado;
                                    image = new File(param);
                                    if (image.exists()) {
                                        if (image.isFile()) {
                                            Bitmap bmp = BitmapFactory.decodeFile(image.getPath());
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                            imagen = Image.getInstance(stream.toByteArray());
                                            imagen.setAbsolutePosition(XYpagado[0], XYpagado[1]);
                                            cb.addImage(imagen);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error Añadiendo imagen de PAGADO", e);
                                }
                            }else{
                                if (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) > ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2)) {
                                    try {
                                        String param = templateFolder + File.separator + sImgPendiente;
                                        image = new File(param);
                                        if (image.exists()) {
                                            if (image.isFile()) {
                                                Bitmap bmp = BitmapFactory.decodeFile(image.getPath());
                                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                                imagen = Image.getInstance(stream.toByteArray());
                                                imagen.setAbsolutePosition(XYpagado[0], XYpagado[1]);
                                                cb.addImage(imagen);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error Añadiendo imagen de PENDIENTE", e);
                                    }
                                }
                            }
                        }
                    }
                    numero_lineas_documento=0;
                }
            }
            // Only the pages that got lines are kept: the page moved on to after the last line is
            // left out, as no line reached it. Closing the stamper writes destFiletmp2; the output
            // stream is closed after it.
            reader.selectPages("1-" + (numero_lineas_documento > 0 || npag == 1 ? npag : npag - 1));
            reader.close();
            stamper.close();
            sal.close();
        } catch (Exception e) {
            String err = e.getMessage();
            ERPMobile.mostrarToastDesdeThread("Error generando PDF:" + err);
        }
    }

	//Imprimir un recibo
	private static void imprimirRecibo(TMovimientoCartera Movimiento){
		// Builds the receipt from the movement plus the seller, client and series loaded from the
		// database. It has no wrapping, pages or images.
		SimpleDateFormat dateformat = ERPMobile.dateFormat; 
		
		try {
			// Digits 0 to 4 replace df with a plain pattern of that many decimals, so 2 prints
			// 12.5 with two decimals. The symbols set on the first df stay only when
			// iDigitosDecimales is outside that range.
			DecimalFormat df = new DecimalFormat("######0.00");
			df.setDecimalFormatSymbols(new DecimalFormatSymbols(new Locale("us")));
			switch (ERPMobile.iDigitosDecimales) {
			case 0:	df = new DecimalFormat("######0");
				break;
			case 1:	df = new DecimalFormat("######0.0");
				break;
			case 2:	df = new DecimalFormat("######0.00");
				break;
			case 3:	df = new DecimalFormat("######0.000");
				break;
			case 4:	df = new DecimalFormat("######0.0000");
				break;
			}
	    	
	    	// The output goes straight to destFile, and stamp.close() below produces it.
	    	PdfReader reader = new PdfReader(templateFolder + File.separator + templateFile);
	        FileOutputStream fos = new FileOutputStream(destFolder + File.separator + destFile);
	        PdfStamper stamp = new PdfStamper(reader, fos);
	        AcroFields formulario = stamp.getAcroFields();
	        
	        stamp.getUnderContent(1);
	        
	        //Abrimos la base de datos y cargamos vendedor, cliente y serie del movimiento
	        ERPMobile.openDBRead();
	        
	        // The database is opened for reading only for the three loads and closed before
	        // filling. If any loaded object is null, the next getter throws into the catch, and
	        // generarReciboPDF then returns "vacio".
	        DSVendedor dsVendedor = new DSVendedor();
	        TVendedor Vendedor = dsVendedor.loadVendedor(Movimiento.getVendedor_());
	        
	        DSCliente dsCliente = new DSCliente();
	        TCliente Cliente = dsCliente.loadCliente(Movimiento.getCliente_());
	        
	        DSSerie dsSerie = new DSSerie();
	        TSerie Serie = dsSerie.loadSerie(Movimiento.getSerie_());
	        
	        //ahora cerramos la version de lectura de la base de datos.
	        ERPMobile.closeDB();
	        
	        //rellenar campos con información relativa al cliente. 
        	formulario.setField("cliente_nombre", Cliente.getNombre());
        	formulario.setField("cliente_nombre_comercial", Cliente.getNomcomercial());
        	formulario.setField("cliente_direccion", Cliente.getDireccion());
        	//si no hay código postal se muestra solo la provincia
        	String prov=Cliente.getProvincia().getNombre();
        	//si no hay código postal se muestra solo poblacion - provincia
        	String pob_prov=Cliente.getPoblacion() + " - " + Cliente.getProvincia().getNombre();
        	//si hay codigo postal se antepone a ambos
        	if (!Cliente.getCpostal().equals("")) {
        		prov=Cliente.getCpostal() + " - " +prov;
        		pob_prov=Cliente.getCpostal() + " - " +pob_prov;
        	}
        	//campo poblacion y sus variantes poblacion-provincia y cpostal-provincia
        	formulario.setField("cliente_poblacion", Cliente.getPoblacion());
        	formulario.setField("cliente_provincia", prov);
        	formulario.setField("cliente_poblacion_provincia", pob_prov);
        	formulario.setField("cliente_nif", Cliente.getNif());
        	formulario.setField("cliente_codigo", String.valueOf(Cliente.getCliente_()));
        	formulario.setField("cliente_telefono", Cliente.getNomcomercial()); // se rellena con el nombre comercial
			
        	formulario.setField("serie_nombre_fiscal", Serie.getNombre_fiscal());
			formulario.setField("serie_nombre_comercial", Serie.getNombre_comercial());
			formulario.setField("serie_direccion", Serie.getDireccion());
			formulario.setField("serie_poblacion", Serie.getPoblacion());
			// Unlike the document header, the series province here has no postcode prefix.
			formulario.setField("serie_provincia", Serie.getProvincia().getNombre());
			formulario.setField("serie_nif", Serie.getNif());
			String telefono = Serie.getTelefono1();
			if (!Serie.getTelefono2().equals("")) {
				telefono = telefono + " - " + Serie.getTelefono2();
			}
			formulario.setField("serie_telefono", telefono); 
			
			// The same series/number string fills documento_numero and recibo_referencia: series
			// 12, document 45 gives "0012/0000045".
			String numero = String.format("%04d",Movimiento.getSerie_()) + "/" + String.format("%07d",Movimiento.getDocumento_());
			formulario.setField("documento_numero", numero);
			
			formulario.setField("recibo_fecha", dateformat.format(Movimiento.getFecha()));
			// The amount printed is the movement's haber.
			formulario.setField("recibo_importe", df.format(Movimiento.getHaber()));
			formulario.setField("recibo_concepto", Movimiento.getDescripcion());
			formulario.setField("recibo_referencia", numero);
    		formulario.setField("recibo_vendedor", Vendedor.getNombre());
			
	        reader.close();
	        stamp.close();
	        fos.close();
		} catch (DocumentException de) { 
			ERPMobile.mostrarToastDesdeThread("Error generando PDF de recibo:"+de.getMessage());
		} catch (IOException ioe) { 
			ERPMobile.mostrarToastDesdeThread("Error generando PDF de recibo:"+ioe.getMessage());
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error generando PDF de recibo:"+e.getMessage());
		}
		
	}
	
	/**
	 * Calcula el número de paginas que puede ocupar como mucho el documento y establece el numero de líneas por página.
	 * @param iNumLineas recibe el número de líneas del documento
	 * @return el número de páginas necesario
	 */
	private static int calcularNumeroPaginas(int iNumLineas){
		int iPaginas=0;
		float fDistancia; //guarda la distancia entre el comienzo de la seccion (código o concepto) y el posible pié de pagina (donde están los totales).
		// Space from the first row's baseline down to 25 points above the totals' lower edge. With
		// codigo at y 600 and alturaTotales 150, this gives 425.
		fDistancia = (XYTcodigo[1]-(alturaTotales+25));
		if (fDistancia<0) { //si la separacion del margen superior hasta los totales es negativa entonces cojo la otra
			// Also taken when linea_codigo is missing, since its y then stays at -1000.
			fDistancia=(XYTconcepto[1]-(alturaTotales+25)); //solo conceptos
		}
		// Rows per page count the first row plus the whole spacings below it: 425 / 9 = 47.2, so
		// 48.
		lineasPorPagina= Double.valueOf(fDistancia / separadorLineas).intValue() + 1;
		// Wrapped rows and job headers fill a page sooner than the line count shows, but every page
		// holds at least one line, so lines + 1 pages are always enough; imprimirDatosLineas drops
		// the unused ones. This call also overwrites the static lineasPorPagina as a side effect.
		iPaginas=iNumLineas + 1; 
		return iPaginas;
	}
	
	/** crea las variables bf (fuente), bfBold(fuente negrita) y f(fuente que almacena a bf)*/
	private void initializeFonts() {
        try {
            // Built-in Helvetica in CP1252 needs no font file and is not embedded. On failure the
            // error is only printed and the fonts stay null.
            bfBold = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.CP1252, false);
            bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
            f = new Font(bf);
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

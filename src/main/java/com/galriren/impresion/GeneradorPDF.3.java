package com.galriren.impresion;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TFormaPago;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Fills an already generated temporary PDF template and writes the final file. The destination,
 * the fonts, the sizes and the VAT column coordinates are static state that must be set before
 * imprimirDatosPie runs.
 */
public class GeneradorPDF {

    private static String destFile;

    private static String destFolder;

    private static String destFiletmp2;

    /**
     * The -1000 defaults keep breakdown text off the page when a template has no matching column.
     */
    private static float[] XYTiva_base = {-1000f, -1000f}, XYTiva_por_iva = {-1000f, -1000f}, XYTiva_iva = {-1000f, -1000f},
			                  XYTiva_por_rec = {-1000f, -1000f}, XYTiva_rec = {-1000f, -1000f}, XYTiva_base_copia = {-1000f, -1000f},
			                  XYTiva_por_iva_copia = {-1000f, -1000f}, XYTiva_iva_copia = {-1000f, -1000f}, XYTiva_por_rec_copia = {-1000f, -1000f},
			                  XYTiva_rec_copia = {-1000f, -1000f};
    
    private static BaseFont bf;
    
    private static float tamanoTextoDesgloseIvas, tamanoTextoDesgloseIvas_copia,
    		             separadorDesgloseIvas, separadorDesgloseIvas_copia;
    
    private static float tamanoTextoTotales, tamanoTextoTotalesCopia;
	private static float tamanoTextoNumPagina, tamanoTextoNumPaginaCopia;
    
    // Rellena los totales del pie, numera las paginas y dibuja el desglose de IVA en la ultima pagina
    private static void imprimirDatosPie(TObjetoImpresion objetoImpresion) {
    	
    	// Formats come from ERPMobile, so decimal separators follow whatever it configures.
    	DecimalFormat doble2dec = ERPMobile.doble2dec, doble0dec = ERPMobile.doble0dec, decimalFormat = ERPMobile.decimalformat;
    	
    	try {
    		
    		PdfReader reader = new PdfReader(destFolder + File.separator + destFiletmp2);
			FileOutputStream os = new FileOutputStream(destFolder + File.separator + destFile);
			PdfStamper stamp = new PdfStamper(reader, os);
			AcroFields form = stamp.getAcroFields();

			// Every coordinate starts at -1000 so that, if a field is absent from the template,
			// anything drawn lands off the page instead of aborting the whole footer.
			float[] XYPagina = {-1000f, -1000f, -1000f, -1000f}, 
					XYTotaltotal = {-1000f, -1000f}, XYTotaltotalCopia = {-1000f, -1000f, -1000f, -1000f}, 
					XYPaginaCopia = {-1000f, -1000f, -1000f, -1000f};
			
			// getFieldPositions returns page then llx, lly, urx, ury, so this centres X between
			// llx and urx and uses lly as the baseline. For a box from 100 to 300 the text is
			// centred at 200.
			try { XYTotaltotal[0] = (float) (form.getFieldPositions("totales_total")[1] + ((form.getFieldPositions("totales_total")[3] - form.getFieldPositions("totales_total")[1])/2)); 
			      XYTotaltotal[1] = (float) (form.getFieldPositions("totales_total")[2]); } catch (Exception e) {}
			
			try { XYTotaltotalCopia[0] = (float) (form.getFieldPositions("totales_total_copia")[1] + ((form.getFieldPositions("totales_total_copia")[3] - form.getFieldPositions("totales_total_copia")[1])/2)); 
				  XYTotaltotalCopia[1] = (float) (form.getFieldPositions("totales_total_copia")[2]); } catch (Exception e) {}
			
			// Only llx and lly are used later: page numbers are right-aligned at urx (index 2
			// here) on the lly baseline (index 1).
			try {
				XYPagina[0] = (float) form.getFieldPositions("pagina")[1];
				XYPagina[1] = (float) form.getFieldPositions("pagina")[2];
				XYPagina[2] = (float) form.getFieldPositions("pagina")[3];
				XYPagina[3] = (float) form.getFieldPositions("pagina")[4]; } catch (Exception E) {}
			
			try {
				XYPaginaCopia[0] = (float) form.getFieldPositions("pagina_copia")[1];
				XYPaginaCopia[1] = (float) form.getFieldPositions("pagina_copia")[2];
				XYPaginaCopia[2] = (float) form.getFieldPositions("pagina_copia")[3];
				XYPaginaCopia[3] = (float) form.getFieldPositions("pagina_copia")[4]; } catch (Exception E) {}		
			
			//Resto de paginas
			for (int i = 1; i < reader.getNumberOfPages(); i++)
			{
				// Totals fields are removed per page so that the values set below only appear on
				// the last page. Each removal is guarded because a template may lack any of them.
				try {form.removeField("totales_subtotal", i);}catch(Exception e){}
				try {form.removeField("totales_descuento", i);}catch(Exception e){}
				try {form.removeField("totales_descuento_porcentaje", i);}catch(Exception e){}
				try {form.removeField("totales_imp_dto_lineas", i);}catch(Exception e){}
				try {form.removeField("totales_base", i);}catch(Exception e){}
				try {form.removeField("totales_iva", i);}catch(Exception e){}
				try {form.removeField("totales_recargo", i);}catch(Exception e){}
				
				PdfContentByte cb = stamp.getUnderContent(i); 			
				
		        cb.beginText();           
		        try { cb.setFontAndSize(bf, tamanoTextoTotales); cb.showTextAligned(PdfContentByte.ALIGN_CENTER, "Sigue...", XYTotaltotal[0], XYTotaltotal[1], 0); } catch(Exception e) {}
		        cb.endText();            
		       
		        cb.beginText();           
		        try { cb.setFontAndSize(bf, tamanoTextoTotalesCopia); cb.showTextAligned(PdfContentByte.ALIGN_CENTER, "Sigue...", XYTotaltotalCopia[0], XYTotaltotalCopia[1], 0); } catch(Exception e) {}
		        cb.endText();
		        
		        // The total fields are removed after their positions were read above. Reading them
		        // after removal would leave the -1000 defaults.
		        try { form.removeField("totales_total", i); } catch(Exception e) {}
		        try { form.removeField("totales_total_copia", i); } catch(Exception e) {}
				try { form.removeField("forma_pago", i); } catch(Exception e) {}
				cb.beginText();  
		        try { cb.setFontAndSize(bf, tamanoTextoNumPagina); cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, String.format("%d de %d",i, reader.getNumberOfPages()), XYPagina[2],XYPagina[1], 0);} catch(Exception e) {}
		        cb.endText();
		        cb.beginText();  
		        try { cb.setFontAndSize(bf, tamanoTextoNumPaginaCopia); cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, String.format("%d de %d",i, reader.getNumberOfPages()), XYPaginaCopia[2],XYPaginaCopia[1], 0);} catch(Exception e) {}
		        cb.endText();
			}
			
			//Ultima pagina
			PdfContentByte cb = stamp.getUnderContent(reader.getNumberOfPages());
	        cb.beginText();
	        try { cb.setFontAndSize(bf, tamanoTextoNumPagina); cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, String.format("%d de %d",reader.getNumberOfPages(), reader.getNumberOfPages()), XYPagina[2],XYPagina[1], 0);} catch(Exception e) {}
	        
	        cb.endText();
	        cb.beginText();
	        try { cb.setFontAndSize(bf, tamanoTextoNumPaginaCopia); cb.showTextAligned(PdfContentByte.ALIGN_RIGHT, String.format("%d de %d",reader.getNumberOfPages(), reader.getNumberOfPages()), XYPaginaCopia[2],XYPaginaCopia[1], 0);} catch(Exception e) {}
	        cb.endText();
	        
			// Totales
			double dSubtotal = ERPMobile.Redondear(objetoImpresion.getDocSubtotal(), ERPMobile.iDigitosDecimales);

			// setField on a missing field does not throw here, so these unguarded calls tolerate
			// templates without the field. Only the optional extras below are wrapped.
			form.setField("totales_subtotal", doble2dec.format(dSubtotal));
			form.setField("totales_descuento", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocImp_dto(), ERPMobile.iDigitosDecimales)));
			form.setField("totales_descuento_porcentaje", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocPor_dto(), ERPMobile.iDigitosDecimales)));
			try {form.setField("totales_imp_dto_lineas", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocLineasDto(), ERPMobile.iDigitosDecimales)));} catch(Exception ex) {}
			form.setField("totales_base", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocBase(), ERPMobile.iDigitosDecimales)));
			form.setField("totales_iva", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocImp_iva(), ERPMobile.iDigitosDecimales)));
			// A zero surcharge is written as a literal "0.00" rather than going through the
			// formatter.
			if(objetoImpresion.getDocImp_rec() != 0)
				form.setField("totales_recargo", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocImp_rec(), ERPMobile.iDigitosDecimales)));
			else
				form.setField("totales_recargo", "0.00");
			form.setField("totales_total", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocTotal(), ERPMobile.iDigitosDecimales)));
			form.setField("totales_total_copia", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocTotal(), ERPMobile.iDigitosDecimales)));
			TFormaPago formaPago = objetoImpresion.getDocFormaPago();
			// The placeholder name "Seleccionar..." means no payment method was chosen, so the
			// field is left blank.
			if(formaPago != null)
				if(!"Seleccionar...".equals(formaPago.getNombre()))		
					form.setField("forma_pago", objetoImpresion.getDocFormaPago().getNombre());
			try {form.setField("totales_anticipo", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocAnticipo(), ERPMobile.iDigitosDecimales)));} catch(Exception e) {}
			try {form.setField("total_materiales", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocTotalMateriales(), ERPMobile.iDigitosDecimales)));} catch(Exception e) {}
			try {form.setField("total_mano_obra", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocTotalManoObra(), ERPMobile.iDigitosDecimales)));} catch(Exception e) {}
			try {form.setField("total_maquinaria", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocTotalMaquinaria(), ERPMobile.iDigitosDecimales)));} catch(Exception e) {}
			try {form.setField("total_otros_items", doble2dec.format(ERPMobile.Redondear(objetoImpresion.getDocTotalOtrosItems(), ERPMobile.iDigitosDecimales)));} catch(Exception e) {}
			
			//Desglose de IVA
			int ix = 0;

			// ix counts rows: each VAT line is drawn separadorDesgloseIvas points lower than the
			// previous one. With a spacing of 10, the third row sits 20 points below the first. An
			// empty list draws nothing.
			for (Iterator<HashMap<String, Double>> iterator = objetoImpresion.getDocDesgloseIvas().iterator(); iterator.hasNext(); ix++) {

				HashMap<String, Double> linea = iterator.next();

				cb.beginText();
				try {
					cb.setFontAndSize(bf, tamanoTextoDesgloseIvas);
					// A missing map key makes format throw, and the catch then skips just that
					// cell.
					cb.showTextAligned(PdfContentByte.ALIGN_CENTER, doble2dec.format(linea.get("base")), XYTiva_base[0],	XYTiva_base[1] - (separadorDesgloseIvas * ix), 0);
				} catch (Exception ex) {}
				cb.endText();

				cb.beginText();
				try {
					cb.setFontAndSize(bf, tamanoTextoDesgloseIvas);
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
				try { cb.setFontAndSize(bf, tamanoTextoDesgloseIvas_copia); cb.showTextAligned(PdfContentByte.ALIGN_CENTER, doble2dec.format(linea.get("base")), XYTiva_base_copia[0], XYTiva_base_copia[1] - (separadorDesgloseIvas_copia * ix), 0); } catch (Exception ex) {}
				cb.endText();
				
				cb.beginText();
				try { cb.setFontAndSize(bf, tamanoTextoDesgloseIvas_copia); cb.showTextAligned(PdfContentByte.ALIGN_CENTER,doble0dec.format(linea.get("por_iva")) + " %", XYTiva_por_iva_copia[0], XYTiva_por_iva_copia[1] - (separadorDesgloseIvas_copia * ix), 0); } catch (Exception ex) {}
				cb.endText();

				cb.beginText();
				try { cb.setFontAndSize(bf, tamanoTextoDesgloseIvas_copia); cb.showTextAligned(PdfContentByte.ALIGN_CENTER,doble2dec.format(linea.get("imp_iva")), XYTiva_iva_copia[0], XYTiva_iva_copia[1] - (separadorDesgloseIvas_copia * ix), 0); } catch (Exception ex) {}
				cb.endText();
				
				cb.beginText();
				// The copy prints the surcharge rate with zero decimals, while the original (line
				// 167) uses two.
				try { cb.setFontAndSize(bf, tamanoTextoDesgloseIvas_copia); cb.showTextAligned(PdfContentByte.ALIGN_CENTER,doble0dec.format(linea.get("por_rec")) + " %", XYTiva_por_rec_copia[0], XYTiva_por_rec_copia[1] - (separadorDesgloseIvas_copia * ix), 0); } catch (Exception ex) {}
				cb.endText();

				cb.beginText();
				try { cb.setFontAndSize(bf, tamanoTextoDesgloseIvas_copia); cb.showTextAligned(PdfContentByte.ALIGN_CENTER,doble2dec.format(linea.get("imp_rec")), XYTiva_rec_copia[0], XYTiva_rec_copia[1] - (separadorDesgloseIvas_copia * ix), 0); } catch (Exception ex) {}
				cb.endText();
			}

			// Aplanar los campos del formulario
			stamp.setFormFlattening(true);

			// Cerrar fichero PDF
			reader.close();
			// The stamper writes the output on close. os is closed afterwards because the stamper
			// may not close it itself.
			stamp.close();
			os.close();

		} catch (DocumentException e) {
			// Any failure only shows a toast and the caller is not told. The streams are not
			// closed on that path.
			ERPMobile.mostrarToastDesdeThread("Error generando PDF:" + e.getMessage());
		} catch (IOException e) {
			ERPMobile.mostrarToastDesdeThread("Error generando PDF:" + e.getMessage());
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error generando PDF:" + e.getMessage());
		}
    }		
}

package com.galriren.impresion;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TSerie;
import com.galriren.clases.TVendedor;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSVendedor;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Genera documentos PDF a partir de plantillas.
 */
public class GeneradorPDF {
	//Variables globales
	private static float separadorLineas=0;
	private static int lineasPorPagina;
	private static float alturaTotales; //posicion Y donde comienzan los totales.
	private static String templateFolder; //carpeta donde buscará el template 
	private static String templateFile; //pdf a utilizar como plantilla (por ejemplo dibujo de albaran)
	private static String destFolder; //carpeta donde guardará el pdf generado
	private static String destFile; //pdf de salida (documento)
	
	//objetos generales para gestion de fuentes
	private static BaseFont bfBold; //Font letra Helvetica Negrita
	private static BaseFont bf; //Font letra Helvetica
	private static Font f; //Fuente Helvetica creada con las fuentes anteriores
	
	//coordenadas base de cada una de las secciones
	private static float[] XYTcodigo={-1000,-1000};
	private static float[] XYTconcepto={-1000,-1000,-1000,-1000};
	//Imprimir un recibo
	private static void imprimirRecibo(TMovimientoCartera Movimiento){
		SimpleDateFormat dateformat = ERPMobile.dateFormat; 
		
		try {
			DecimalFormat df = new DecimalFormat("######0.00");
			// These symbols apply only to the initial format. Any iDigitosDecimales from 0 to 4
			// replaces df with a new format that uses the default locale's symbols, so other
			// values keep two decimals with a dot.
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
	    	
	    	PdfReader reader = new PdfReader(templateFolder + File.separator + templateFile);
	        FileOutputStream fos = new FileOutputStream(destFolder + File.separator + destFile);
	        PdfStamper stamp = new PdfStamper(reader, fos);
	        AcroFields formulario = stamp.getAcroFields();
	        
	        // Requires the template to have at least one page. The returned canvas is not used.
	        stamp.getUnderContent(1);
	        
	        //Abrimos la base de datos y cargamos vendedor, cliente y serie del movimiento
	        ERPMobile.openDBRead();
	        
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
			formulario.setField("serie_provincia", Serie.getProvincia().getNombre());
			formulario.setField("serie_nif", Serie.getNif());
			String telefono = Serie.getTelefono1();
			// Two phones are joined as "tel1 - tel2". An empty second phone leaves only the first.
			if (!Serie.getTelefono2().equals("")) {
				telefono = telefono + " - " + Serie.getTelefono2();
			}
			formulario.setField("serie_telefono", telefono); 
			
			// Pads serie to 4 digits and documento to 7. Serie 3 and documento 45 give
			// "0003/0000045". The same string is reused as recibo_referencia.
			String numero = String.format("%04d",Movimiento.getSerie_()) + "/" + String.format("%07d",Movimiento.getDocumento_());
			formulario.setField("documento_numero", numero);
			
			formulario.setField("recibo_fecha", dateformat.format(Movimiento.getFecha()));
			formulario.setField("recibo_importe", df.format(Movimiento.getHaber()));
			formulario.setField("recibo_concepto", Movimiento.getDescripcion());
			formulario.setField("recibo_referencia", numero);
    		formulario.setField("recibo_vendedor", Vendedor.getNombre());
			
	        // The stamper writes the filled form to fos when it is closed, so fos must still be
	        // open at that point.
	        reader.close();
	        stamp.close();
	        fos.close();
		} catch (DocumentException de) { 
			ERPMobile.mostrarToastDesdeThread("Error generando PDF de recibo:"+de.getMessage());
		} catch (IOException ioe) { 
			ERPMobile.mostrarToastDesdeThread("Error generando PDF de recibo:"+ioe.getMessage());
		} catch (Exception e) {
			// Any other failure, such as a missing client, serie or vendedor record, ends here.
			// The error is only shown as a toast, and no PDF is completed.
			ERPMobile.mostrarToastDesdeThread("Error generando PDF de recibo:"+e.getMessage());
		}
		
	}
	
	/**
	 * Calcula el número de paginas que va a ocupar el documento y establece el numero de líneas por página.
	 * @param iNumLineas recibe el número de líneas del documento
	 * @return el número de páginas necesario
	 */
	private static int calcularNumeroPaginas(int iNumLineas){
		int iPaginas=0;
		float fDistancia; //guarda la distancia entre el comienzo de la seccion (código o concepto) y el posible pié de pagina (donde están los totales).
		// Measures from the section's base Y down to 25 units above the totals. The -1000 defaults
		// make this negative when the code section has no position set.
		fDistancia = (XYTcodigo[1]-(alturaTotales+25));
		// Falls back to the concepto section's Y only when the codigo section lies below the
		// totals or is unset.
		if (fDistancia<0) { //si la separacion del margen superior hasta los totales es negativa entonces cojo la otra
			fDistancia=(XYTconcepto[1]-(alturaTotales+25)); //solo conceptos
		}
		// Worked example: a distance of 200 with a line spacing of 12 gives 16 + 1 = 17 lines per
		// page. If separadorLineas is still 0, the float division yields infinity, intValue()
		// turns it into Integer.MAX_VALUE, and every document then fits on one page.
		lineasPorPagina= Double.valueOf(fDistancia / separadorLineas).intValue() + 1;
		// The integer quotient plus one is always at least 1. For example, 25 lines at 10 per page
		// gives 2 + 1 = 3 pages. This call also overwrites the static lineasPorPagina as a side
		// effect.
		iPaginas=Double.valueOf(iNumLineas / lineasPorPagina).intValue() + 1; 
		return iPaginas;
	}
	
	/** crea las variables bf (fuente), bfBold(fuente negrita) y f(fuente que almacena a bf)*/
	private void initializeFonts() {
        try {
            // CP1252 encoding without embedding keeps the standard Helvetica metrics. A failure
            // leaves the fonts null and is only printed.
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

/*
 * Models one line of a document: article, quantity, price, discount, IVA and surcharge, fees,
 * stock and cost figures, plus links to a referenced line and to a formula. It writes and reads
 * two JSON shapes: a general line, and a finished-product line that carries the formula link. The
 * readers resolve series, tax and article codes against the local database through the DS classes,
 * downloading or creating unknown articles. The general reader then calls recalcularTotalesLinea
 * unless the document type keeps the received totals. The other calculations work on the line's
 * fields in place: warehouse totals from stock_final and the finished-product unit cost; the
 * tariff base price for a client is returned rather than stored, and rounding and article import
 * follow preferences read through ERPMobile.
 */
package com.galriren.clases;

import android.content.res.Resources;
import android.util.Log;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSIva;
import com.galriren.datasources.DSSerie;
import com.galriren.datasources.DSTarifaArticulo;
import com.galriren.erp.R;

import java.text.DecimalFormat;

public class TLineaDocumento {
	/**
	 * Document type code; JSON reads for types 20, 21, 70 and 71 keep the received totals instead
	 * of recomputing them.
	 */
	int tipo_;
	int documento_;
	/**
	 * Series of the line; its tasas flag decides whether recalcularTotalesLinea and
	 * getPrecioBaseAplicar compute a per-unit fee. The copy constructor shares this object with
	 * the source line by reference.
	 */
	TSerie Serie;
	/**
	 * Starts at -1 in every constructor except the copy constructor, which takes the source line's
	 * number.
	 */
	int num_linea_;
	TArticulo Articulo;
	String concepto;
	/**
	 * Quantity as entered; when the article's magnitude is by boxes and its sale factor is
	 * nonzero, the totals use cantidad times that factor. In recalcularCosteProdTerminado it is
	 * the divisor of total_coste.
	 */
	double cantidad;
	double precio;
	/**
	 * setIva copies the tax's IVA and surcharge percentages into por_iva and por_rec; the JSON
	 * readers assign this field directly and leave those percentages to their own keys.
	 */
	TIva Iva;
	/**
	 * The por_* fields are percentages (21 means 21%), and the imp_* fields are the amounts that
	 * recalcularTotalesLinea derives from them.
	 */
	double por_iva;
	double imp_iva;
	double por_rec;
	double imp_rec;
	double por_dto;
	double imp_dto;
	double imp_tasas;
	/**
	 * Fee per unit; recalcularTotalesLinea overwrites it from the article's fee percentage when
	 * that percentage is nonzero and the series has fees.
	 */
	double tasa_ud;
	double base;
	double total;
	double stock_inicial;
	/**
	 * stock_final is the quantity that recalcularTotalesLineaParteAlmacen uses in place of
	 * cantidad.
	 */
	double stock_final;
	double coste;
	double total_coste;
	/**
	 * Percentage of total_coste charged to the unit cost in recalcularCosteProdTerminado; the
	 * non-copy constructors set it to 100.
	 */
	double imputacion_coste;
	String observaciones;
	String texto_ampliado;
	/**
	 * Link to another document line; 0 for the three codes and -1 for the line number mean no
	 * link, as isTieneReferencias checks.
	 */
	int tipo_ref;
	int serie_ref;
	int documento_ref;
	int num_linea_ref;
	int bultos;
	/**
	 * Line copy of the article's sale factor, 1 by default; on JSON read it is also pushed into
	 * Articulo so the totals see it.
	 */
	double factorventa;
	int codigo_oferta;
	String tarifa_;
	
	public boolean bAplicaOferta;
	double cantidad_aux;
	
	/**
	 * Formula link, written and read only by the finished-product JSON methods and reset to 0 by
	 * every constructor, the copy constructor included.
	 */
	int serie_formula;
	int numero_formula;
	int tipo_formula;
	int num_lin_formula;
	
	/**
	 * Builds an empty line whose Serie, Articulo and Iva are non-null, so the JSON writers and the
	 * recalculations can dereference them directly.
	 */
	public TLineaDocumento() 
	{
		tipo_ = 0;
		documento_ = 0;
		
		Serie = new TSerie();
		
		num_linea_ = -1;
		Articulo = new TArticulo();
		concepto = "";
		cantidad = 0;
		cantidad_aux = 0; 
		precio = 0;
		Iva = new TIva();
		por_iva = 0;
		imp_iva = 0;
		por_rec = 0;
		imp_rec = 0;
		por_dto = 0;
		imp_dto = 0;
		imp_tasas = 0;
		tasa_ud = 0;
		base = 0;
		total = 0;
		stock_inicial = 0;
		stock_final = 0;
		coste = 0;
		total_coste = 0;
		imputacion_coste = 0;
		observaciones = "";
		texto_ampliado = "";
		tipo_ref = 0;
		serie_ref = 0;
		documento_ref = 0;
		num_linea_ref = -1;
		bultos = 0;
		factorventa = 1;
		codigo_oferta = 0;
		tarifa_ = "";
		
		// Replaces the 0 assigned above, so a new line imputes the full cost.
		imputacion_coste = 100;
		
		serie_formula = 0;
		numero_formula = 0;
		tipo_formula = 0;
		num_lin_formula = 0;
	}
	
	/**
	 * Copies values field by field; the result never carries references, so isTieneReferencias on
	 * the copy returns false.
	 */
	public TLineaDocumento(TLineaDocumento LineaDocumento) 
	{
		tipo_ = LineaDocumento.getTipo_();
		documento_ = LineaDocumento.getDocumento_();
		// Serie and Iva are shared with the source line, so a change made to either object through
		// one line is seen by the other; Articulo is instead a new TArticulo built from the
		// source's article.
		Serie = LineaDocumento.getSerie();
		
		num_linea_ = LineaDocumento.getNum_linea_();
		Articulo = new TArticulo(LineaDocumento.getArticulo());
		concepto = LineaDocumento.getConcepto();
		cantidad = LineaDocumento.getCantidad();
		cantidad_aux = LineaDocumento.getCantidad_aux(); 
		precio = LineaDocumento.getPrecio();
		Iva = LineaDocumento.getIva();
		por_iva = LineaDocumento.getPor_iva();
		imp_iva = LineaDocumento.getImp_iva();
		por_rec = LineaDocumento.getPor_rec();
		imp_rec = LineaDocumento.getImp_rec();
		por_dto = LineaDocumento.getPor_dto();
		imp_dto = LineaDocumento.getImp_dto();
		imp_tasas = LineaDocumento.getImp_tasas();
		tasa_ud = LineaDocumento.getTasa_ud();
		base = LineaDocumento.getBase();
		total = LineaDocumento.getTotal();
		stock_inicial = LineaDocumento.getStock_inicial();
		stock_final = LineaDocumento.getStock_final();
		coste = LineaDocumento.getCoste();
		total_coste = LineaDocumento.getTotal_coste();
		imputacion_coste = LineaDocumento.getImputacion_coste();
		observaciones = LineaDocumento.getObservaciones();
		texto_ampliado = LineaDocumento.getTexto_ampliado();
		factorventa = LineaDocumento.getFactorventa();
		bultos = LineaDocumento.getBultos();
		codigo_oferta = LineaDocumento.getCodigo_oferta();
		tarifa_ = LineaDocumento.getTarifa_();
		
		// Las referencias y la fórmula no se copian.
		tipo_ref = 0;
		serie_ref = 0;
		documento_ref = 0;
		num_linea_ref = -1;
		
		serie_formula = 0;
		numero_formula = 0;
		tipo_formula = 0;
		num_lin_formula = 0;
	}
	
	// Linea vacia con el tipo y la serie indicados.
	public TLineaDocumento(int tipo_aux_, int serie_aux_) 
	{
		tipo_ = tipo_aux_;
		
		// Loads the series from the local database by number and closes the connection straight
		// away; the remaining fields match the default constructor.
		ERPMobile.openDBRead();
		DSSerie dsSerie = new DSSerie();
		Serie = dsSerie.loadSerie(serie_aux_);
		ERPMobile.closeDB();
		
		documento_ = 0;
		num_linea_ = -1;
		Articulo = new TArticulo();
		concepto = "";
		cantidad = 0;
		cantidad_aux = 0;
		precio = 0;
		Iva = new TIva();
		por_iva = 0;
		imp_iva = 0;
		por_rec = 0;
		imp_rec = 0;
		por_dto = 0;
		imp_dto = 0;
		imp_tasas = 0;
		tasa_ud = 0;
		base = 0;
		total = 0;
		stock_inicial = 0;
		stock_final = 0;
		coste = 0;
		total_coste = 0;
		imputacion_coste = 0;
		observaciones = "";
		texto_ampliado = "";
		tipo_ref = 0;
		serie_ref = 0;
		documento_ref = 0;
		num_linea_ref = -1;
		bultos = 0;
		factorventa = 1;
		codigo_oferta = 0;
		tarifa_ = "";
		
		imputacion_coste = 100;
		
		serie_formula = 0;
		numero_formula = 0;
		tipo_formula = 0;
		num_lin_formula = 0;
	}
	
	/**
	 * Writes every line field as a flat pair, reducing Serie, Articulo and Iva to their codes; the
	 * key names match those read back by lineaDocumentoFromJSONObject. The formula fields are not
	 * written here.
	 */
	public TJSONObject lineaDocumentoToJSONObject()
        throws Exception
    {
		TJSONObject JSONLineaDocumento = new TJSONObject();
		
		try
        {
            JSONLineaDocumento.addPairs("tipo_", tipo_);
            JSONLineaDocumento.addPairs("documento_", documento_);
            // Only the series code is written; the reader reloads the full series from the
            // database by this number.
            JSONLineaDocumento.addPairs("serie_", Serie.getSerie_());
            JSONLineaDocumento.addPairs("num_linea_", num_linea_);
            JSONLineaDocumento.addPairs("articulo_", Articulo.getArticulo_());
            // The selected breakdown is nested as its own object only when one exists.
            if(getArticulo().getDesgloseSeleccionado() != null)
            {
            	TJSONObject JSONDesglose = new TJSONObject();
            	JSONDesglose = Articulo.getDesgloseSeleccionado().desgloseToJSONObject();
                JSONLineaDocumento.addPairs("desglose_seleccionado", JSONDesglose);
            }
            JSONLineaDocumento.addPairs("concepto", concepto);
            JSONLineaDocumento.addPairs("cantidad", cantidad);
            JSONLineaDocumento.addPairs("cantidad_aux", cantidad_aux);
            JSONLineaDocumento.addPairs("precio", precio);
            JSONLineaDocumento.addPairs("iva_", Iva.getIva_());
            JSONLineaDocumento.addPairs("por_iva", por_iva);
            JSONLineaDocumento.addPairs("imp_iva", imp_iva);
            JSONLineaDocumento.addPairs("por_rec", por_rec);
            JSONLineaDocumento.addPairs("imp_rec", imp_rec);
            JSONLineaDocumento.addPairs("por_dto", por_dto);
            JSONLineaDocumento.addPairs("imp_dto", imp_dto);
            JSONLineaDocumento.addPairs("imp_tasas", imp_tasas);
            JSONLineaDocumento.addPairs("tasa_ud", tasa_ud);
            JSONLineaDocumento.addPairs("base", base);
            JSONLineaDocumento.addPairs("total", total);
            JSONLineaDocumento.addPairs("stock_inicial", stock_inicial);
            JSONLineaDocumento.addPairs("stock_final", stock_final);
            JSONLineaDocumento.addPairs("coste", coste);
            JSONLineaDocumento.addPairs("total_coste", total_coste);
            JSONLineaDocumento.addPairs("imputacion_coste", imputacion_coste);
            JSONLineaDocumento.addPairs("observaciones", observaciones);
            JSONLineaDocumento.addPairs("texto_ampliado", texto_ampliado);
            // The article's box magnitude goes out as "S" or "N"; the reader treats only "S" as
            // true.
            String value_ = "N";
            if(Articulo.getMagnitud().isPorCajas())
            	value_ = "S";
            JSONLineaDocumento.addPairs("magnitud_cajas", value_);
            // Some keys differ from the field names: factorventa goes out as articulo_factorventa,
            // num_linea_ref as num_lin_ref and codigo_oferta as oferta_.
            JSONLineaDocumento.addPairs("articulo_factorventa", factorventa);
            JSONLineaDocumento.addPairs("tipo_ref", tipo_ref);
            JSONLineaDocumento.addPairs("serie_ref", serie_ref);
            JSONLineaDocumento.addPairs("documento_ref", documento_ref);
            JSONLineaDocumento.addPairs("num_lin_ref", num_linea_ref);
            JSONLineaDocumento.addPairs("bultos", bultos);
            JSONLineaDocumento.addPairs("oferta_", codigo_oferta);
            JSONLineaDocumento.addPairs("tarifa_", tarifa_);
        }
        catch(Exception ex)
        {
            // Rethrows as a plain Exception that carries only the message.
            throw new Exception(ex.getMessage());
        }
		
		return JSONLineaDocumento;
		
	}

	/**
	 * Overlays the received pairs on this line: a missing key keeps the current value, except
	 * concepto, which is always reset first. Integer fields are parsed as double and then cast, so
	 * "3.0" and "3.9" both give 3.
	 */
	public void lineaDocumentoFromJSONObject(TJSONObject lineaDocumento) throws Exception 
	{
		try
		{
			// Recuperar los objetos en JSON e ir pasandolo al objeto temporal. 
			DSSerie dsSerie;
			DSArticulo dsArticulo;
			DSIva dsIva;

			if(lineaDocumento.get("tipo_") != null)
				tipo_ = (int) Double.parseDouble(lineaDocumento.get("tipo_").value.toString());
			
			if(lineaDocumento.get("documento_") != null)
				documento_ = (int) Double.parseDouble(lineaDocumento.get("documento_").value.toString());
			
			// Replaces the held series with the one loaded from the database by the received
			// number.
			if(lineaDocumento.get("serie_") != null){
				// Leer Serie.
				ERPMobile.openDBRead();
				dsSerie = new DSSerie();
				Serie = dsSerie.loadSerie((int) Double.parseDouble(lineaDocumento.get("serie_").value.toString()));
			}
			
			if(lineaDocumento.get("num_linea_") != null)
				num_linea_ = (int) Double.parseDouble(lineaDocumento.get("num_linea_").value.toString());
			
            // concepto is read before the article because it is passed to crearArticuloVacio when
            // the article has to be created locally.
            concepto = "";
			if(lineaDocumento.get("concepto") != null)
				concepto =  lineaDocumento.getString("concepto");
			
			// Opens the database for writing, since a missing article may be created or downloaded
			// here.
			if(lineaDocumento.get("articulo_") != null){
				ERPMobile.openDBWrite();
				dsArticulo = new DSArticulo();
				String articulo_ = lineaDocumento.getString("articulo_");
				
				// An unknown article code is fetched from the ERP when the
				// key_importacion_cargararticulos preference is on (default true); otherwise an
				// article is created locally from the code and concepto.
				if(!dsArticulo.existeArticulo(articulo_)){
					// Si está activada la carga de artículos, se bajan del ERP.
					Resources res = ERPMobile.context.getResources();
					if(ERPMobile.bdPrefs.getBoolean(res.getString(R.string.key_importacion_cargararticulos), true)){
						dsArticulo.getArticuloFromERP(articulo_);
					}else{
						/*Crear un artículo con el código recibido.*/
						dsArticulo.crearArticuloVacio(articulo_, concepto);
					}
				}
								
				// Only the code is set on the line's Articulo; this method does not reload its
				// other fields.
				Articulo.setArticulo_(articulo_);
			}

			
			if(lineaDocumento.get("cantidad") != null)
				cantidad = Double.parseDouble(lineaDocumento.get("cantidad").value.toString());
			
			if(lineaDocumento.get("cantidad_aux") != null)
				cantidad_aux = Double.parseDouble(lineaDocumento.get("cantidad_aux").value.toString());
			
			if(lineaDocumento.get("precio") != null)
				precio = Double.parseDouble(lineaDocumento.get("precio").value.toString());


			// Iva is assigned directly rather than through setIva, so por_iva and por_rec keep the
			// values from their own keys.
			if(lineaDocumento.get("iva_") != null){
				ERPMobile.openDBRead();
				dsIva = new DSIva();
				Iva = dsIva.loadIva((int) Double.parseDouble(lineaDocumento.get("iva_").value.toString()));
			}

			
			if(lineaDocumento.get("por_iva") != null)
				por_iva = Double.parseDouble(lineaDocumento.get("por_iva").value.toString());
			
			if(lineaDocumento.get("imp_iva") != null)
				imp_iva = Double.parseDouble(lineaDocumento.get("imp_iva").value.toString());

			if(lineaDocumento.get("por_rec") != null)
				por_rec = Double.parseDouble(lineaDocumento.get("por_rec").value.toString());

			if(lineaDocumento.get("imp_rec") != null)
				imp_rec = Double.parseDouble(lineaDocumento.get("imp_rec").value.toString());

			if(lineaDocumento.get("por_dto") != null)
				por_dto = Double.parseDouble(lineaDocumento.get("por_dto").value.toString());

			if(lineaDocumento.get("imp_dto") != null)
				imp_dto = Double.parseDouble(lineaDocumento.get("imp_dto").value.toString());
			
			if(lineaDocumento.get("imp_tasas") != null)
				imp_tasas = Double.parseDouble(lineaDocumento.get("imp_tasas").value.toString());

			if(lineaDocumento.get("tasa_ud") != null)
				tasa_ud = Double.parseDouble(lineaDocumento.get("tasa_ud").value.toString());
			
			if(lineaDocumento.get("base") != null)
				base = Double.parseDouble(lineaDocumento.get("base").value.toString());

			if(lineaDocumento.get("total") != null)
				total = Double.parseDouble(lineaDocumento.get("total").value.toString());

			if(lineaDocumento.get("coste") != null)
				coste = Double.parseDouble(lineaDocumento.get("coste").value.toString());
			
			if(lineaDocumento.get("total_coste") != null)
				total_coste = Double.parseDouble(lineaDocumento.get("total_coste").value.toString());
			
			if(lineaDocumento.get("imputacion_coste") != null)
				imputacion_coste = Double.parseDouble(lineaDocumento.get("imputacion_coste").value.toString());
			
			if(lineaDocumento.get("stock_inicial") != null)
				stock_inicial = Double.parseDouble(lineaDocumento.get("stock_inicial").value.toString());
			
			if(lineaDocumento.get("stock_final") != null)
				stock_final = Double.parseDouble(lineaDocumento.get("stock_final").value.toString());

            if(lineaDocumento.get("observaciones") != null)
            	observaciones = lineaDocumento.getString("observaciones");
            
            if(lineaDocumento.get("texto_ampliado") != null)
            	texto_ampliado = lineaDocumento.getString("texto_ampliado");
            
            // The breakdown is rebuilt from its nested object and attached to the article.
            if(lineaDocumento.get("desglose_seleccionado") != null)
            {
            	ERPMobile.openDBRead(); 
                TDesglose Desglose = new TDesglose();
                TJSONObject JSONDesglose =  lineaDocumento.getJSONObject("desglose_seleccionado");
                    
                Desglose.desgloseFromJSONObject(JSONDesglose);
                Articulo.setDesgloseSeleccionado(Desglose);
            }
            
            if(lineaDocumento.get("bultos") != null)
            	bultos = (int) Double.parseDouble(lineaDocumento.get("bultos").value.toString());
            
            if(lineaDocumento.get("oferta_") != null)
            	codigo_oferta = (int) Double.parseDouble(lineaDocumento.get("oferta_").value.toString());
            
            if(lineaDocumento.get("tarifa_") != null)
            	tarifa_ = lineaDocumento.getString("tarifa_");
            
    		// Failures while reading the magnitude or the factor are ignored and leave the
    		// previous values, so they never abort the rest of the read.
    		try{
    			//Los datos de la magnitud.
                if(lineaDocumento.get("magnitud_cajas") != null) {
                    String mag_ = lineaDocumento.get("magnitud_cajas").value.toString();
                    Articulo.getMagnitud().setPorCajas(mag_.equals("S"));
                }

                // The factor is also stored on Articulo because recalcularTotalesLinea takes the
                // factor from the article, not from this field.
                if(lineaDocumento.get("articulo_factorventa") != null) {
                    factorventa = Double.parseDouble(lineaDocumento.get("articulo_factorventa").value.toString());
                    Articulo.factorventa = factorventa;
                }
    		}catch(Exception ex){
    			
    		}
			
			// Estos tipos de documento conservan los totales recibidos.
			if (tipo_ != 71 && tipo_ != 70 && 
					tipo_ != 21 && tipo_ != 20)
				this.recalcularTotalesLinea();
		}
		catch(Exception ex)
		{
			// Any failure, including a number parse error, surfaces as a plain Exception with only
			// the message; fields assigned before the failure keep their new values.
			throw new Exception(ex.getMessage());
		}
		
	}
	
	/**
	 * Values a warehouse line using stock_final as quantity, with no IVA or surcharge. For
	 * example, with 2 decimals, stock_final 3, precio 2.50, imp_dto 0.50 and tasa_ud 0.10 give
	 * base 7.00, imp_tasas 0.30 and total 7.30; coste 1.20 then gives total_coste 3.60.
	 */
	public void recalcularTotalesLineaParteAlmacen(){
		int AppNDecimales = ERPMobile.iDigitosDecimales;
		Resources res = ERPMobile.context.getResources();
		boolean bRedondearLineas = ERPMobile.bdPrefs.getBoolean(res.getString(R.string.key_redondear_lineas), true);
		
		double dBase = stock_final * ERPMobile.Redondear(precio,AppNDecimales);
		
		dBase -= ERPMobile.Redondear(imp_dto, AppNDecimales);
		// base is stored unrounded here; only the fee, total and cost amounts are rounded.
		base = dBase;
		
		double tasa_ud_red = ERPMobile.Redondear(tasa_ud, AppNDecimales); 
		imp_tasas = ERPMobile.Redondear(stock_final * tasa_ud_red, AppNDecimales);
		
		total = base + imp_tasas; 
		total = ERPMobile.Redondear(total, AppNDecimales);
		
		double total_coste_aux = stock_final * ERPMobile.Redondear(coste, AppNDecimales);
        total_coste = ERPMobile.Redondear(total_coste_aux, AppNDecimales); 

	}
	
	/**
	 * Derives discount, base, fees, IVA, surcharge and total from precio, cantidad and the
	 * percentages; the key_redondear_lineas preference (default true) chooses rounding to the
	 * app's decimals or to 6. Example with 2 decimals and rounding on: precio 10 and cantidad 2
	 * boxes of factor 6 give 12 units and base_aux 120; por_dto 10 gives imp_dto 12 and base 108;
	 * with no fees, por_iva 21 gives 22.68, por_rec 5.2 gives 5.62, and the total is 136.30.
	 */
	public void recalcularTotalesLinea()
	{
		int AppNDecimales = ERPMobile.iDigitosDecimales;
		Resources res = ERPMobile.context.getResources();
		boolean bRedondearLineas = ERPMobile.bdPrefs.getBoolean(res.getString(R.string.key_redondear_lineas), true);
		
		// A zero factor falls back to the plain quantity, even for an article measured in boxes.
		double cant_aux = cantidad;
		if(Articulo.getMagnitud().isPorCajas() && Articulo.getFactorventa() != 0) 
			cant_aux = cantidad * Articulo.getFactorventa();
		
		// imp_dto is computed from the unrounded price times quantity, while base below applies
		// por_dto to base_aux, so the stored discount and the base can differ by a rounding step.
		double imp_dto_aux = precio * cant_aux * por_dto / 100;
		imp_dto = ERPMobile.Redondear(imp_dto_aux, AppNDecimales);
		
		// The price is cut to 6 decimals first; the product keeps 6 decimals unless line rounding
		// is on, in which case the next line recomputes it at the app's decimals.
		double base_aux = ERPMobile.Redondear(ERPMobile.Redondear(precio, 6) * cant_aux, 6);
		if(bRedondearLineas)
			base_aux = ERPMobile.Redondear(ERPMobile.Redondear(precio, 6) * cant_aux, AppNDecimales);
		
		if(bRedondearLineas){
			base = ERPMobile.Redondear(base_aux - por_dto * base_aux / 100, AppNDecimales);
    		
			// Fees apply only when the series has them. A nonzero article fee percentage
			// recomputes the unit fee from the price; otherwise the stored tasa_ud is used. The
			// fee amount is added to the base on which IVA and surcharge are charged.
			if(Serie.tasas){
    			if(Articulo.getPortasa() != 0)
    				// Tasa unitaria según el porcentaje de tasa del artículo.
    				setTasa_ud(precio  * Double.valueOf(Articulo.getPortasa()/100));
    			imp_tasas = ERPMobile.Redondear(tasa_ud * cant_aux, AppNDecimales);
    		}else
    			imp_tasas =0;
			
			imp_iva = ERPMobile.Redondear((base + imp_tasas) * (por_iva/100), AppNDecimales);
			imp_rec = ERPMobile.Redondear((base + imp_tasas) * (por_rec/100), AppNDecimales);
			total = base + imp_iva + imp_rec + imp_tasas; 
			total = ERPMobile.Redondear(total, AppNDecimales);
		}else{
			// Without line rounding, base, IVA, surcharge and total keep 6 decimals, but the fee
			// amount is still rounded to the app's decimals.
			base = ERPMobile.Redondear(base_aux - por_dto * base_aux / 100, 6);
			
    		if(Serie.tasas){
    			if(Articulo.getPortasa() != 0)
    				// Tasa unitaria según el porcentaje de tasa del artículo.
    				setTasa_ud(precio  * Double.valueOf(Articulo.getPortasa()/100));
    			imp_tasas = ERPMobile.Redondear(tasa_ud * cant_aux, AppNDecimales);
    		}else
    			imp_tasas =0;
    		
			imp_iva = ERPMobile.Redondear((base + imp_tasas) * (por_iva/100), 6);
			imp_rec = ERPMobile.Redondear((base + imp_tasas) * (por_rec/100), 6);
			total = ERPMobile.Redondear(base + imp_iva + imp_rec + imp_tasas, 6);
		}
		
	}
	
	/**
	 * Sets coste to the part of total_coste charged to each unit: total_coste / cantidad ×
	 * imputacion_coste / 100. For example, total_coste 50, cantidad 4 and imputacion_coste 80 give
	 * 10; the result is rounded to the app's decimals only when line rounding is on.
	 */
	public void recalcularCosteProdTerminado()
	{
		int AppNDecimales = ERPMobile.iDigitosDecimales;
		Resources res = ERPMobile.context.getResources();
		boolean bRedondearLineas = ERPMobile.bdPrefs.getBoolean(res.getString(R.string.key_redondear_lineas), true);
		
		coste = 0;
		
		try
		{
			// A zero quantity or a zero imputation leaves coste at 0 instead of dividing by zero.
			if(cantidad != 0 && imputacion_coste != 0)
			{
				coste = total_coste / cantidad * imputacion_coste / 100;
				if(bRedondearLineas)
					coste = ERPMobile.Redondear(coste, AppNDecimales);
			}
			else
				coste = 0;
			
		}
		catch(Exception ex)
		{
			// Errors are only logged and are not rethrown to the caller.
			Log.e("ERPMobile", "Error TLineaDocumento::recalcularCosteProdTerminado", ex);
		}

	}

	/**
	 * Any positive reference code, or a line number of 0 or more, counts as a reference; the
	 * defaults 0, 0, 0 and -1 give false.
	 */
	public boolean isTieneReferencias() {
		boolean bTieneReferencias = false;
		
		if(tipo_ref > 0 ||
				serie_ref > 0 ||
				documento_ref > 0 ||
				num_linea_ref >= 0)
			bTieneReferencias = true;
		
		return bTieneReferencias;
	}
	
	// Getters & Setters
	
	public TArticulo getArticulo() {
		return Articulo;
	}

	public void setArticulo(TArticulo articulo) {
		Articulo = articulo;
	}

	/**
	 * @return the tipo_
	 */
	public int getTipo_() {
		return tipo_;
	}
	/**
	 * @param tipo_ the tipo_ to set
	 */
	public void setTipo_(int tipo_) {
		this.tipo_ = tipo_;
	}
	/**
	 * @return the documento_
	 */
	public int getDocumento_() {
		return documento_;
	}
	/**
	 * @param documento_ the documento_ to set
	 */
	public void setDocumento_(int documento_) {
		this.documento_ = documento_;
	}
	/**
	 * @return the serie
	 */
	public TSerie getSerie() {
		return Serie;
	}
	/**
	 * @param serie the serie to set
	 */
	public void setSerie(TSerie serie) {
		Serie = serie;
	}
	/**
	 * @return the num_linea_
	 */
	public int getNum_linea_() {
		return num_linea_;
	}
	/**
	 * @param num_linea_ the num_linea_ to set
	 */
	public void setNum_linea_(int num_linea_) {
		this.num_linea_ = num_linea_;
	}
	/**
	 * @return the concepto
	 */
	public String getConcepto() {
		return concepto;
	}
	/**
	 * @param concepto the concepto to set
	 */
	public void setConcepto(String concepto) {
		this.concepto = concepto;
	}
	/**
	 * @return the cantidad
	 */
	public double getCantidad() {
		return cantidad;
	}
	/**
	 * @param cantidad the cantidad to set
	 */
	public void setCantidad(double cantidad) {
		this.cantidad = cantidad;
	}
	/**
	 * @return the precio
	 */
	public double getPrecio() {
		return precio;
	}
	/**
	 * @param precio the precio to set
	 */
	public void setPrecio(double precio) {
		this.precio = precio;
	}
	/**
	 * @return the iva
	 */
	public TIva getIva() {
		return Iva;
	}
	/**
	 * @param iva the iva to set
	 */
	public void setIva(TIva iva) {
		// Keeps por_iva and por_rec in step with the chosen tax; the percentage setters can still
		// override them afterwards.
		this.Iva = iva;
		this.por_iva = iva.getIva();
		this.por_rec = iva.getRec();
	}
	/**
	 * @return the por_iva
	 */
	public double getPor_iva() {
		return por_iva;
	}
	/**
	 * @param por_iva the por_iva to set
	 */
	public void setPor_iva(double por_iva) {
		this.por_iva = por_iva;
	}
	/**
	 * @return the imp_iva
	 */
	public double getImp_iva() {
		return imp_iva;
	}
	/**
	 * @param imp_iva the imp_iva to set
	 */
	public void setImp_iva(double imp_iva) {
		this.imp_iva = imp_iva;
	}
	/**
	 * @return the por_rec
	 */
	public double getPor_rec() {
		return por_rec;
	}
	/**
	 * @param por_rec the por_rec to set
	 */
	public void setPor_rec(double por_rec) {
		this.por_rec = por_rec;
	}
	/**
	 * @return the imp_rec
	 */
	public double getImp_rec() {
		return imp_rec;
	}
	/**
	 * @param imp_rec the imp_rec to set
	 */
	public void setImp_rec(double imp_rec) {
		this.imp_rec = imp_rec;
	}
	/**
	 * @return the por_dto
	 */
	public double getPor_dto() {
		return por_dto;
	}
	/**
	 * @param por_dto the por_dto to set
	 */
	public void setPor_dto(double por_dto) {
		this.por_dto = por_dto;
	}
	/**
	 * @return the imp_dto
	 */
	public double getImp_dto() {
		return imp_dto;
	}
	/**
	 * @param imp_dto the imp_dto to set
	 */
	public void setImp_dto(double imp_dto) {
		this.imp_dto = imp_dto;
	}
	
	/**
	 * @return the imp_tasas
	 */
	public double getImp_tasas() {
		return imp_tasas;
	}
	/**
	 * @param imp_tasas the imp_tasas to set
	 */
	public void setImp_tasas(double imp_tasas) {
		this.imp_tasas = imp_tasas;
	}
	
	/**
	 * @return the tasa_ud
	 */
	public double getTasa_ud() {
		return tasa_ud;
	}
	/**
	 * @param tasa_ud the tasa_ud to set
	 */
	public void setTasa_ud(double tasa_ud) {
		this.tasa_ud = tasa_ud;
	}
	
	/**
	 * @return the base
	 */
	public double getBase() {
		return base;
	}
	/**
	 * @param base the base to set
	 */
	public void setBase(double base) {
		this.base = base;
	}
	/**
	 * @return the total
	 */
	public double getTotal() {
		return total;
	}
	/**
	 * @param total the total to set
	 */
	public void setTotal(double total) {
		this.total = total;
	}
	/**
	 * @return the stock_inicial
	 */
	public double getStock_inicial() {
		return stock_inicial;
	}
	/**
	 * @param stock_inicial the stock_inicial to set
	 */
	public void setStock_inicial(double stock_inicial) {
		this.stock_inicial = stock_inicial;
	}
	/**
	 * @return the stock_final
	 */
	public double getStock_final() {
		return stock_final;
	}
	/**
	 * @param stock_final the stock_final to set
	 */
	public void setStock_final(double stock_final) {
		this.stock_final = stock_final;
	}
	/**
	 * @return the coste
	 */
	public double getCoste() {
		return coste;
	}
	/**
	 * @param coste the coste to set
	 */
	public void setCoste(double coste) {
		this.coste = coste;
	}
	/**
	 * @return the total_coste
	 */
	public double getTotal_coste() {
		return total_coste;
	}
	/**
	 * @param total_coste the total_coste to set
	 */
	public void setTotal_coste(double total_coste) {
		this.total_coste = total_coste;
	}
	/**
	 * @return the imputacion_coste
	 */
	public double getImputacion_coste() {
		return imputacion_coste;
	}
	/**
	 * @param imputacion_coste the imputacion_coste to set
	 */
	public void setImputacion_coste(double imputacion_coste) {
		this.imputacion_coste = imputacion_coste;
	}
	public String getObservaciones() {
		return observaciones;
	}
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
	public double getCantidad_aux() {
		return cantidad_aux;
	}
	public void setCantidad_aux(double cantidad_aux) {
		this.cantidad_aux = cantidad_aux;
	}
	public int getTipo_ref() {
		return tipo_ref;
	}
	public void setTipo_ref(int tipo_ref) {
		this.tipo_ref = tipo_ref;
	}
	public int getDocumento_ref() {
		return documento_ref;
	}
	public void setDocumento_ref(int documento_ref) {
		this.documento_ref = documento_ref;
	}
	public int getSerie_ref() {
		return serie_ref;
	}
	public void setSerie_ref(int serie_ref) {
		this.serie_ref = serie_ref;
	}
	public int getNum_linea_ref() {
		return num_linea_ref;
	}
	public void setNum_linea_ref(int linea_ref) {
		this.num_linea_ref = linea_ref;
	}

	public int getBultos() {
		return bultos;
	}

	public void setBultos(int bultos) {
		this.bultos = bultos;
	}
	public String getTexto_ampliado() {
		return texto_ampliado;
	}
	public void setTexto_ampliado(String texto_ampliado) {
		this.texto_ampliado = texto_ampliado;
	}

	public double getFactorventa() {
		return factorventa;
	}

	public void setFactorventa(double factorventa) {
		this.factorventa = factorventa;
	}
	
	public int getCodigo_oferta() {
		return codigo_oferta;
	}
	public void setCodigo_oferta(int codigo_oferta) {
		this.codigo_oferta = codigo_oferta;
	}
	public String getTarifa_() {
		return tarifa_;
	}
	public void setTarifa_(String tarifa_) {
		this.tarifa_ = tarifa_;
	}

	public int getSerie_formula() {
		return serie_formula;
	}

	public void setSerie_formula(int serie_formula) {
		this.serie_formula = serie_formula;
	}

	public int getNumero_formula() {
		return numero_formula;
	}

	public void setNumero_formula(int numero_formula) {
		this.numero_formula = numero_formula;
	}

	public int getTipo_formula() {
		return tipo_formula;
	}

	public void setTipo_formula(int tipo_formula) {
		this.tipo_formula = tipo_formula;
	}

	public int getNum_lin_formula() {
		return num_lin_formula;
	}

	public void setNum_lin_formula(int num_lin_formula) {
		this.num_lin_formula = num_lin_formula;
	}
	
	/**
	 * Returns the tariff base price for this line's article and breakdown, adjusted by the
	 * client's increment and by any fee included in the price. The line's precio and tasa_ud
	 * fields stay unchanged, because local variables of the same names shadow them.
	 */
	public double getPrecioBaseAplicar(TCliente Cliente){
		double precio = 0.0;
		try{

			Resources res = ERPMobile.context.getResources();
			boolean bPreciosIvaIncluido = ERPMobile.bdPrefs.getBoolean(res.getString(R.string.key_iva_incluido), false);

			DecimalFormat AppFormat = ERPMobile.doble2dec;

			// Tariff "1" is used when no client is given.
			String sTarifaAplicar = "1";
			if(Cliente!=null){
				sTarifaAplicar = Cliente.getTarifa_articulo_();
			}

			ERPMobile.openDBRead();
			DSTarifaArticulo dsTarifaArticulo = new DSTarifaArticulo();

			// Breakdown code 0 is passed when the article has no selected breakdown.
			TTarifaArticulo TarifaAplicar = dsTarifaArticulo.loadTarifaAplicar(this.Articulo.getArticulo_(),(Articulo.getDesgloseSeleccionado()!=null)?Articulo.getDesgloseSeleccionado().getDesglose_():0,sTarifaAplicar);
			ERPMobile.closeDB();

			precio = TarifaAplicar.getdBaseTarifa();

			// The client increment, rounded to 2 decimals, applies only when positive: a base of
			// 10 with an increment of 5 becomes 10.5.
			if(Cliente!=null){
				if(ERPMobile.Redondear(Cliente.getIncremento(), 2) > 0)
					precio = precio * (1 + (ERPMobile.Redondear(Cliente.getIncremento(), 2)/100));
			}

			// Nonzero fee amount and fee percentage from the breakdown are written onto the line's
			// Articulo, so calling this method changes the article's fee data.
			if(Articulo.getDesgloseSeleccionado() != null && Articulo.getDesgloseSeleccionado().getImptasa() != 0)
				Articulo.setImptasa(Articulo.getDesgloseSeleccionado().getImptasa());

			if(Articulo.getDesgloseSeleccionado() != null && Articulo.getDesgloseSeleccionado().getPortasa() != 0)
				Articulo.setPortasa(Articulo.getDesgloseSeleccionado().getPortasa());

			//Calculamos el importe de la tasa unitaria.
			double tasa_ud = 0;
			if(Serie.isTasas()){

				// The percentage fee is computed first, and a nonzero fixed fee amount then
				// replaces it; both values pass through ERPMobile.decimalformat and are parsed
				// back with doble2dec. When the fee is included in the tariff, it is subtracted:
				// 10.5 with a fixed fee of 0.50 returns 10.00.
				if(Articulo.getPortasa() != 0)
					tasa_ud = precio * AppFormat.parse(ERPMobile.decimalformat.format(Articulo.getPortasa()/100)).doubleValue();
				if(Articulo.getImptasa() != 0)
					tasa_ud = AppFormat.parse(ERPMobile.decimalformat.format(Articulo.getImptasa())).doubleValue();

				// La tasa va incluida en el precio de tarifa.
				if(Articulo.isTasa_inc())
					precio -= tasa_ud;

			}
			//fin tasas
		}catch(Exception ex){
			// On any error the price computed so far is returned, which is 0 if the tariff had not
			// yet been read.
			Log.e("ERPMobile", "Error en TLineaDocumento::getPrecioBaseAplicar", ex);
		}

		return precio;
	}


	/**
	 * Writes the subset of fields a finished-product line needs, plus the formula link under keys
	 * ending in an underscore; stock, fees, references, offer and tariff are not included.
	 */
	public TJSONObject lineaProductoTerminadoToJSONObject()
			throws Exception
	{
		TJSONObject JSONLineaProductoTerminado = new TJSONObject();

		try{
			JSONLineaProductoTerminado.addPairs("tipo_", tipo_);
			JSONLineaProductoTerminado.addPairs("documento_", documento_);
			JSONLineaProductoTerminado.addPairs("serie_", Serie.getSerie_());
			JSONLineaProductoTerminado.addPairs("num_linea_", num_linea_);
			
			JSONLineaProductoTerminado.addPairs("articulo_", Articulo.getArticulo_());

			if(getArticulo().getDesgloseSeleccionado() != null){
				TJSONObject JSONDesglose = new TJSONObject();

				JSONDesglose = Articulo.getDesgloseSeleccionado().desgloseToJSONObject();

				// Reloads the article's properties from the database, replacing those held on
				// Articulo, to decide whether a counter must travel with the breakdown.
				ERPMobile.openDBRead();
				DSArticulo dsArticulo = new DSArticulo();
				//Debemos traer las properties del artículo para saber si propiedades con valores dinámicos.
				Articulo.setPropiedades(dsArticulo.loadPropiedadesArticulo(Articulo.getArticulo_(),false));
				// The counter is added only for an article with exactly one property that has
				// dynamic values and a non-empty mask.
				if(Articulo.getPropiedades().size() == 1){
					if(Articulo.getPropiedades().get(0).isValoresdinamicos()){
						if(!Articulo.getPropiedades().get(0).getMascara().isEmpty()){
							JSONDesglose.addPairs("contador", 
									Articulo.getPropiedades().get(0).getContador());
						}
					}
				}
				
				JSONLineaProductoTerminado.addPairs("desglose_seleccionado", JSONDesglose);
			}
			
			JSONLineaProductoTerminado.addPairs("concepto", concepto);
			JSONLineaProductoTerminado.addPairs("iva_", Iva.getIva_());
			JSONLineaProductoTerminado.addPairs("cantidad", cantidad);
			JSONLineaProductoTerminado.addPairs("precio", precio);
			JSONLineaProductoTerminado.addPairs("por_iva", por_iva);
			JSONLineaProductoTerminado.addPairs("imp_iva", imp_iva);
			JSONLineaProductoTerminado.addPairs("por_rec", por_rec);
			JSONLineaProductoTerminado.addPairs("imp_rec", imp_rec);
			JSONLineaProductoTerminado.addPairs("por_dto", por_dto);
			JSONLineaProductoTerminado.addPairs("imp_dto", imp_dto);
			JSONLineaProductoTerminado.addPairs("base", base);
			JSONLineaProductoTerminado.addPairs("total", total);
			JSONLineaProductoTerminado.addPairs("coste", coste);
			JSONLineaProductoTerminado.addPairs("total_coste", total_coste);
			JSONLineaProductoTerminado.addPairs("imputacion_coste", imputacion_coste);
			JSONLineaProductoTerminado.addPairs("observaciones", observaciones);

			JSONLineaProductoTerminado.addPairs("serie_formula_", serie_formula);
			JSONLineaProductoTerminado.addPairs("numero_formula_", numero_formula);
			JSONLineaProductoTerminado.addPairs("tipo_formula_", tipo_formula);
			JSONLineaProductoTerminado.addPairs("numlin_formula_", num_lin_formula);

		}
		catch(Exception ex)
		{
			throw new Exception(ex.getMessage());
		}
		
		return JSONLineaProductoTerminado;
		
	}
	
	
	/**
	 * Reads the finished-product form under the same rules as lineaDocumentoFromJSONObject: absent
	 * keys keep their values, concepto is reset, and unknown articles are fetched or created. It
	 * also reads the formula keys and never recalculates the totals.
	 */
	public void lineaProductoTerminadoFromJSONObject(TJSONObject tLineaProductoTerminado) throws Exception {
			try
			{
				// Recuperar los objetos en JSON e ir pasandolo al objeto temporal. 
				DSSerie dsSerie;
				DSArticulo dsArticulo;
				DSIva dsIva;
				
				if(tLineaProductoTerminado.get("tipo_") != null)
					tipo_ = (int) Double.parseDouble(tLineaProductoTerminado.get("tipo_").value.toString());
				
				if(tLineaProductoTerminado.get("documento_") != null)
					documento_ = (int) Double.parseDouble(tLineaProductoTerminado.get("documento_").value.toString());
				
				if(tLineaProductoTerminado.get("serie_") != null){
					// Leer Serie.
					ERPMobile.openDBRead();
					dsSerie = new DSSerie();
					Serie = dsSerie.loadSerie((int) Double.parseDouble(tLineaProductoTerminado.get("serie_").value.toString()));
				}
				
				if(tLineaProductoTerminado.get("num_linea_") != null)
					num_linea_ = (int) Double.parseDouble(tLineaProductoTerminado.get("num_linea_").value.toString());
				
				concepto = "";
				if(tLineaProductoTerminado.get("concepto") != null)
					concepto =  tLineaProductoTerminado.getString("concepto");

				if(tLineaProductoTerminado.get("articulo_") != null){
					ERPMobile.openDBWrite();
					dsArticulo = new DSArticulo();
					String articulo_ = tLineaProductoTerminado.getString("articulo_");

					if(!dsArticulo.existeArticulo(articulo_)){
						// Si está activada la carga de artículos, se bajan del ERP.
						Resources res = ERPMobile.context.getResources();
						if(ERPMobile.bdPrefs.getBoolean(res.getString(R.string.key_importacion_cargararticulos), true)){
							dsArticulo.getArticuloFromERP(articulo_);
						}else{
							/*Crear un artículo con el código recibido.*/
							dsArticulo.crearArticuloVacio(articulo_, concepto);
						}
					}

					Articulo.setArticulo_(articulo_);
				}


				// As in the general reader, Iva is assigned without setIva, so the percentages
				// come from the por_iva and por_rec keys.
				if(tLineaProductoTerminado.get("iva_") != null){
					ERPMobile.openDBRead();
					dsIva = new DSIva();
					Iva = dsIva.loadIva((int) Double.parseDouble(tLineaProductoTerminado.get("iva_").value.toString()));
				}

				if(tLineaProductoTerminado.get("cantidad") != null)
					cantidad = Double.parseDouble(tLineaProductoTerminado.get("cantidad").value.toString());

				if(tLineaProductoTerminado.get("precio") != null)
					precio = Double.parseDouble(tLineaProductoTerminado.get("precio").value.toString());

				if(tLineaProductoTerminado.get("por_iva") != null)
					por_iva = Double.parseDouble(tLineaProductoTerminado.get("por_iva").value.toString());

				if(tLineaProductoTerminado.get("imp_iva") != null)
					imp_iva = Double.parseDouble(tLineaProductoTerminado.get("imp_iva").value.toString());

				if(tLineaProductoTerminado.get("por_rec") != null)
					por_rec = Double.parseDouble(tLineaProductoTerminado.get("por_rec").value.toString());

				if(tLineaProductoTerminado.get("imp_rec") != null)
					imp_rec = Double.parseDouble(tLineaProductoTerminado.get("imp_rec").value.toString());

				if(tLineaProductoTerminado.get("por_dto") != null)
					por_dto = Double.parseDouble(tLineaProductoTerminado.get("por_dto").value.toString());

				if(tLineaProductoTerminado.get("imp_dto") != null)
					imp_dto = Double.parseDouble(tLineaProductoTerminado.get("imp_dto").value.toString());

				if(tLineaProductoTerminado.get("base") != null)
					base = Double.parseDouble(tLineaProductoTerminado.get("base").value.toString());

				if(tLineaProductoTerminado.get("total") != null)
					total = Double.parseDouble(tLineaProductoTerminado.get("total").value.toString());

				if(tLineaProductoTerminado.get("coste") != null)
					coste = Double.parseDouble(tLineaProductoTerminado.get("coste").value.toString());
				
				if(tLineaProductoTerminado.get("imputacion_coste") != null)
					imputacion_coste = Double.parseDouble(tLineaProductoTerminado.get("imputacion_coste").value.toString());

				if(tLineaProductoTerminado.get("total_coste") != null)
					total_coste = Double.parseDouble(tLineaProductoTerminado.get("total_coste").value.toString());

				if(tLineaProductoTerminado.get("observaciones") != null)
					observaciones = tLineaProductoTerminado.getString("observaciones");
				
				if(tLineaProductoTerminado.get("serie_formula_") != null)
					serie_formula = (int) Double.parseDouble(tLineaProductoTerminado.get("serie_formula_").value.toString());

				if(tLineaProductoTerminado.get("numero_formula_") != null)
					numero_formula = (int) Double.parseDouble(tLineaProductoTerminado.get("numero_formula_").value.toString());

				if(tLineaProductoTerminado.get("tipo_formula_") != null)
					tipo_formula = (int) Double.parseDouble(tLineaProductoTerminado.get("tipo_formula_").value.toString());

				if(tLineaProductoTerminado.get("numlin_formula_") != null)
					num_lin_formula = (int) Double.parseDouble(tLineaProductoTerminado.get("numlin_formula_").value.toString());


				if(tLineaProductoTerminado.get("desglose_seleccionado") != null)
	            {
					// The database is opened only if it is not already open, whereas the general
					// reader opens it unconditionally at this step.
					if(!ERPMobile.database.isOpen())
						ERPMobile.openDBRead(); 
	                TDesglose Desglose = new TDesglose();
	                TJSONObject JSONDesglose =  tLineaProductoTerminado.getJSONObject("desglose_seleccionado");
	                    
	                Desglose.desgloseFromJSONObject(JSONDesglose);
	                Articulo.setDesgloseSeleccionado(Desglose);
		            	
	            }
			}
			catch(Exception ex)
			{
				// Failures surface as a plain Exception with only the message; fields assigned
				// earlier keep their new values.
				throw new Exception(ex.getMessage());
			}

	
	}


}

package com.galriren.clases;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSOferta;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.Date;

public class TOferta {	
	//Campos que vienen del servidor
	int oferta_ = 0;
	int tipo_ = 0;
	int iAplicaSobre = 0;
	boolean aplica_dto = true;
	String codigo_promocion = "";
	boolean acumula_articulo = false;
	Date fecha_inicial;
	Date fecha_final;
	double dto = 0;
	double precio = 0;
	int uds_x = 0;
	int uds_y = 0;
	double vol_min = 0;
	double vol_max = 0;
	boolean dto_en_seleccionados = false;
	boolean tiene_franjas_horarias = false;
	
	//Detalles de la oferta
	ArrayList<String[]> Articulos;
	ArrayList<String[]> Subfamilias;
	ArrayList<String[]> Marcas;
	
	/**
	 * Carga una Oferta a partir de un TJSONObj
	 * @param JSONOferta Objeto JSON de la Oferta
	 * @throws Exception
	 */
	public void ofertaFromJSONObject(TJSONObject JSONOferta)throws Exception{
		try{
			// Numeric fields arrive as strings that may carry decimals. They are parsed as double
			// and then truncated to int, so "3.0" gives 3 and "2.9" gives 2.
			if(JSONOferta.get("oferta_") != null) oferta_ = (int) Double.parseDouble(JSONOferta.getString("oferta_"));
			if(JSONOferta.get("tipo_") != null) tipo_ = (int) Double.parseDouble(JSONOferta.getString("tipo_"));
			if(JSONOferta.get("codigo_promocion") != null) codigo_promocion = JSONOferta.getString("codigo_promocion");
			// Only "S" means true, ignoring case and surrounding spaces. Any other value,
			// including an empty string, sets false. A missing key leaves the previous value
			// unchanged.
			if(JSONOferta.get("acumula_articulo") != null){
				if(JSONOferta.getString("acumula_articulo").toUpperCase().trim().equals("S"))
					acumula_articulo = true;
				else
					acumula_articulo = false;
			}
			if(JSONOferta.get("fecha_inicial") != null) fecha_inicial = ERPMobile.datetimeFormat.parse(JSONOferta.getString("fecha_inicial"));
			if(JSONOferta.get("fecha_final") != null) fecha_final = ERPMobile.datetimeFormat.parse(JSONOferta.getString("fecha_final"));
			if(JSONOferta.get("dto") != null) dto = Double.parseDouble(JSONOferta.getString("dto"));
			if(JSONOferta.get("precio") != null) precio = Double.parseDouble(JSONOferta.getString("precio"));
			if(JSONOferta.get("uds_x") != null) uds_x = (int) Double.parseDouble(JSONOferta.getString("uds_x"));
			if(JSONOferta.get("uds_y") != null) uds_y = (int) Double.parseDouble(JSONOferta.getString("uds_y"));
			if(JSONOferta.get("vol_min") != null) vol_min = Double.parseDouble(JSONOferta.getString("vol_min"));
			if(JSONOferta.get("vol_max") != null) vol_max = Double.parseDouble(JSONOferta.getString("vol_max"));
			// Unlike acumula_articulo, this flag is true only for "1". Any other value sets it to
			// false.
			if(JSONOferta.get("dto_en_seleccionados") != null){
				if(JSONOferta.getString("dto_en_seleccionados").toUpperCase().trim().equals("1"))
					dto_en_seleccionados = true;
				else
					dto_en_seleccionados = false;
			}
		}catch (Exception e) {
			// Any parse failure is rethrown with only the message, so the original exception type
			// and cause are lost. Fields assigned before the failure keep their new values.
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Devuelve un String con el texto principal de la oferta, según su tipo.
	 * Ej: Oferta 2 por 3
	 * @return Texto con la oferta, según su tipo
	 */
	public String getTextoTitulo(){
		// Unknown types, or types whose values are zero, produce an empty title. Any exception is
		// logged and whatever text was built so far is returned.
		String sTituloOferta = "";

		try{
			//El titulo de la oferta depende de si es de precio, desc % o x unidades x precio
			switch (tipo_) {
			case 1: //PRECIO - DESCUENTO
				// Price and discount are appended with no separator between them, so when both are
				// non-zero the two parts run together.
				if(precio != 0)
					sTituloOferta = sTituloOferta + "Precio: " + ERPMobile.decimalformat.format(precio) + "\u20ac";
				if(dto != 0)
					sTituloOferta = sTituloOferta + "Descuento: " + ERPMobile.doble0dec.format(dto) + "%";
				break;
			case 2: //UDS por UDS Gratis
				// Both unit counts must be non-zero, or the title stays empty. The percentage is
				// added only below 100. For example, uds_x=3, uds_y=2 and dto=50 gives "Oferta 3
				// por 2(50%)".
				if(uds_x != 0 && uds_y != 0){
					sTituloOferta = sTituloOferta + "Oferta " + String.valueOf(uds_x) + " por " + String.valueOf(uds_y);
					if(dto < 100)
						sTituloOferta = sTituloOferta + "(" + ERPMobile.doble0dec.format(dto) + "%)";
				}
				break;
			case 3: //Por volumen
				if(precio != 0)
					sTituloOferta = sTituloOferta + "Precio: " + ERPMobile.decimalformat.format(precio) + "\u20ac ";
				if(dto != 0)
					sTituloOferta = sTituloOferta + "Descuento: " + ERPMobile.doble0dec.format(dto) + "% ";
				// These three conditions cannot overlap, so at most one range phrase is added.
				// With vol_min=5 and vol_max=0 the text reads "para más de 5 uds.". With both at
				// 0, no range is shown.
				if(vol_min != 0 && vol_max == 0)
					sTituloOferta = sTituloOferta + " para más de " + ERPMobile.doble0dec.format(vol_min) + " uds.";
				if(vol_min == 0 && vol_max != 0)
					sTituloOferta = sTituloOferta + " para menos de " + ERPMobile.doble0dec.format(vol_max) + " uds.";
				if(vol_min != 0 && vol_max != 0)
					sTituloOferta = sTituloOferta + " para ventas entre " + ERPMobile.doble0dec.format(vol_min) + " y " + ERPMobile.doble0dec.format(vol_max) + " uds.";
				break;
			default:break;
			}	
		}
		catch (Exception ex) {
			Log.e("ERPMobile", "Error en TOferta::getTextoTitulo", ex);
		}
		return sTituloOferta;
	}
	
	/**
	 * Devuelve un String con el código de la promoción, o el de la oferta si no tiene promoción
	 * @return String con el código de la promo o de la oferta
	 */
	public String getTextoPromocion(){
		String sCodPromo = "";
		
		try{
			// The offer number is used when the code is null or an empty string.
			if(codigo_promocion != null && !codigo_promocion.isEmpty()){
				sCodPromo = "Código de promoción: " + codigo_promocion;
			}else{
				sCodPromo = "Código de oferta: " + String.valueOf(oferta_);
			}
		}catch (Exception ex) {
			Log.e("ERPMobile", "Error en TOferta::getTextoPromocion", ex);
		}
		return sCodPromo;
	}
	
	/**
	 * Devuelve un string con el texto con la validez de la oferta
	 * @param bEsTooltip True si el texto es para el Tooltip. Esto influye en si hay que añadir o no un \n de separación en fechas y días/horas del tooltip
	 * @return Texto con la validez de la oferta
	 */
	public String getTextoFechaValidez(boolean bEsTooltip){
		String sTextoValidez = "";
		
		try{
			//Las fecha inicial y final pueden ser nulas
			Date dFechaInicio = ERPMobile.FECHAHORA_BLANCO;
			Date dFechaFin = ERPMobile.FECHAHORA_BLANCO;
			
			//Guarda las fecha inicial y final de la oferta
			try{
				dFechaInicio = fecha_inicial; 
			}catch(Exception e){}
			try{
				dFechaFin = fecha_final;
			}catch(Exception e){}
			
			//Se compone el texto con la fecha de inicio y final
			if(dFechaInicio != null && !dFechaInicio.equals(ERPMobile.FECHAHORA_BLANCO)){ //Fecha de inicio informada
				sTextoValidez = sTextoValidez + "Válida desde el " + ERPMobile.dateFormat.format(dFechaInicio) + " a las " + ERPMobile.timeNoSecsFormat.format(dFechaInicio);
				//Si además tiene la final informada
				if(dFechaFin != null && !dFechaFin.equals(ERPMobile.FECHAHORA_BLANCO)){
					//Saltos en las fechas
					if(bEsTooltip)
						sTextoValidez = sTextoValidez + "\n";
					else
						sTextoValidez = sTextoValidez + " ";
					sTextoValidez = sTextoValidez + "hasta el " + ERPMobile.dateFormat.format(dFechaFin) + " a las " + ERPMobile.timeNoSecsFormat.format(dFechaFin);
				}
			}else{ //Sin fecha de inicio pero puede que tenga la final
				if(dFechaFin != null && !dFechaFin.equals(ERPMobile.FECHAHORA_BLANCO)){
					sTextoValidez = sTextoValidez + "Válida hasta el " + ERPMobile.dateFormat.format(dFechaFin) + " a las " + ERPMobile.timeNoSecsFormat.format(dFechaFin);
				}
			}
			
			//Si la oferta tiene franjas horarias se añade un aviso. Fuera del tooltip se añaden además los días y horas
			if(tiene_franjas_horarias){
				
				//Al Tooltip sólo se le añade texto indicando que consulte en la ventana de las ofertas
				if(bEsTooltip){
					// The tooltip gets a short notice only. The slot list is built for the offers
					// window, because only that view reads the database here.
					sTextoValidez = (sTextoValidez.isEmpty()?"":(sTextoValidez + "\n")) + "*Oferta aplicable según franjas horarias (Consultar)";
				}else{ //En la ventana de las ofertas se añaden todas las franjas horarias
					sTextoValidez = (sTextoValidez.isEmpty()?"":(sTextoValidez + "\n")) + "\nFranjas horarias de aplicación:";
					
					//Abre la BD
					ERPMobile.openDBRead();
					DSOferta dsOferta = new DSOferta();
					ArrayList<String[]> alHorarios = dsOferta.getHorariosOferta(oferta_);
					
					for(String[] sHorario:alHorarios){ //Por todas las franjas horarias que tiene la promoción 
						
						//Guarda los días en forma de texto (L M X J V S D)
						String sDias = sHorario[0];
						String sTextoDias = "";
						if(sDias.contains(String.valueOf(2)))
							sTextoDias = sTextoDias + "L ";
						if(sDias.contains(String.valueOf(3)))
							sTextoDias = sTextoDias + "M ";
						if(sDias.contains(String.valueOf(4)))
							sTextoDias = sTextoDias + "X ";
						if(sDias.contains(String.valueOf(5)))
							sTextoDias = sTextoDias + "J ";
						if(sDias.contains(String.valueOf(6)))
							sTextoDias = sTextoDias + "V ";
						if(sDias.contains(String.valueOf(7)))
							sTextoDias = sTextoDias + "S ";
						if(sDias.contains(String.valueOf(1)))
							sTextoDias = sTextoDias + "D ";
						// Each row is assumed to hold at least three columns: days, start time and
						// end time.
						sTextoValidez = sTextoValidez + "\n" + sTextoDias + " de " + sHorario[1] + " a " + sHorario[2];
					}				
				}
			}
		}catch (Exception ex) {
			Log.e("ERPMobile", "Error en TOferta::getTextoFechaValidez", ex);
		}
		return sTextoValidez;
	}
	
	/**
	 * Devuleve un str con los detalles de la oferta. Carga de BD
	 * @return Cadena con el texto con la lista de artículos, marcas y subfamilias
	 */
	public String getTextoDetalles(){
		String sTextoDetalles = ""; 
		DSOferta dsOferta;
		
		try{
			//Abre la BD
			ERPMobile.openDBRead();
			dsOferta = new DSOferta();
			
			//Obtiene el detalle de la oferta
			ArrayList<String[]> alDetalles = dsOferta.getDetallesOferta(oferta_);
			
			// The database is closed as soon as the rows are read, before the text is built.
			ERPMobile.closeDB();
			
			//Compone el texto si hay detalles
			if(alDetalles.size() > 0){
				sTextoDetalles = "Aplicable a:";
				//En el caso de que sea acumula artículo
				if(acumula_articulo)
					sTextoDetalles = "Aplicable a (Acumula por artículo):";
				//En el caso de que sea dto en seleccionados
				if(dto_en_seleccionados)
					sTextoDetalles = "Aplicable a (Dto. en seleccionados):";
				for(String[] sDetalle : alDetalles){
					sTextoDetalles = sTextoDetalles + "\n"; //Salto de línea
					// Column 0 is the detail type as a numeric string: 1 artículo, 2 marca, 3
					// subfamilia. A non-numeric value throws, and the text built so far is still
					// returned. Unknown types leave only an empty line.
					switch (Integer.valueOf(sDetalle[0])) {
						case 1:
							sTextoDetalles = sTextoDetalles + "• Artículo " + sDetalle[1] + " - " + sDetalle[2]; //Artículo, código y descripción
							break;
						case 2:
							sTextoDetalles = sTextoDetalles + "• Marca " + sDetalle[1] + " - " + sDetalle[2]; //Marca, código y descripción
							break;
						case 3:
							sTextoDetalles = sTextoDetalles + "• Subfamilia " + sDetalle[1] + " - " + sDetalle[2]; //Subfamilia, código y descripción
							break;
						default:break;
					}
					
				}
			}			
		}catch (Exception ex) {
			Log.e("ERPMobile", "Error en TOferta::getTextoDetalles", ex);
		}
		return sTextoDetalles;
	}

	/**
	 * Devuelve la información de la Oferta formateada en texto
	 * @return Cadena con el texto de la oferta
	 */
	public CharSequence getTextoToolTip(){
		CharSequence sTextoTooltip = "";
		
		try{
			//Padding del texto
			int iSizeCabecera = ERPMobile.context.getResources().getDimensionPixelSize(R.dimen.padding_l);
			int iSizeTexto = ERPMobile.context.getResources().getDimensionPixelSize(R.dimen.padding_s);
			
			//Tooltip a asignar (cabecera + cuerpo + píe)		
			//TITULO
			//El titulo de la oferta depende de si es de precio, desc % o x unidades x precio
			String sTituloOferta = this.getTextoTitulo();
			SpannableString spanTitulo = new SpannableString(sTituloOferta);
			// The size span is inclusive at both ends, so text inserted at the edges keeps the
			// header size. Bold uses exclusive bounds and does not spread.
			spanTitulo.setSpan(new AbsoluteSizeSpan(iSizeCabecera), 0, sTituloOferta.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanTitulo.setSpan(new StyleSpan(Typeface.BOLD), 0, sTituloOferta.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //CODIGO PROMO
			String sCodPromo = this.getTextoPromocion();
			SpannableString spanCodigo = new SpannableString(sCodPromo);
			spanCodigo.setSpan(new AbsoluteSizeSpan(iSizeTexto), 0, sCodPromo.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanCodigo.setSpan(new StyleSpan(Typeface.NORMAL), 0, sCodPromo.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            //FECHAS DE VALIDEZ
			String sFechas = this.getTextoFechaValidez(true);
			SpannableString spanFechas = new SpannableString(sFechas);
			// The date block is built with the tooltip flag set, so it uses line breaks and leaves
			// out the time-slot list, which would need the database.
			spanFechas.setSpan(new AbsoluteSizeSpan(iSizeTexto), 0, spanFechas.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			
			//DETALLES
			String sDetalles = this.getTextoDetalles();
			SpannableString spanDetalles = new SpannableString(sDetalles);
			spanDetalles.setSpan(new AbsoluteSizeSpan(iSizeTexto), 0, spanDetalles.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						
			//Concatena los bloques
			sTextoTooltip = TextUtils.concat(spanTitulo, "\r\n", spanCodigo, "\r\n\r\n", spanFechas, "\r\n\r\n", spanDetalles);
						
		}catch (Exception ex) {
			Log.e("ERPMobile", "Error en TOferta::getTextoToolTip", ex);
		}
		return sTextoTooltip;
	}
	
	//Getters y setters
	public int getOferta_() {
		return oferta_;
	}

	public void setOferta_(int oferta_) {
		this.oferta_ = oferta_;
	}

	public int getTipo_() {
		return tipo_;
	}

	public void setTipo_(int tipo_) {
		this.tipo_ = tipo_;
	}

	public String getCodigo_promocion() {
		return codigo_promocion;
	}

	public void setCodigo_promocion(String codigo_promocion) {
		this.codigo_promocion = codigo_promocion;
	}

	public boolean isAcumula_articulo() {
		return acumula_articulo;
	}

	public void setAcumula_articulo(boolean acumula_articulo) {
		this.acumula_articulo = acumula_articulo;
	}

	public Date getFecha_inicial() {
		return fecha_inicial;
	}

	public void setFecha_inicial(Date fecha_inicial) {
		this.fecha_inicial = fecha_inicial;
	}

	public Date getFecha_final() {
		return fecha_final;
	}

	public void setFecha_final(Date fecha_final) {
		this.fecha_final = fecha_final;
	}

	public double getDto() {
		return dto;
	}

	public void setDto(double dto) {
		this.dto = dto;
	}

	public double getPrecio() {
		return precio;
	}

	public void setPrecio(double precio) {
		this.precio = precio;
	}

	public int getUds_x() {
		return uds_x;
	}

	public void setUds_x(int uds_x) {
		this.uds_x = uds_x;
	}

	public int getUds_y() {
		return uds_y;
	}

	public void setUds_y(int uds_y) {
		this.uds_y = uds_y;
	}

	public double getVol_min() {
		return vol_min;
	}

	public void setVol_min(double vol_min) {
		this.vol_min = vol_min;
	}

	public double getVol_max() {
		return vol_max;
	}

	public void setVol_max(double vol_max) {
		this.vol_max = vol_max;
	}

	/**
	 * This is static because it depends only on string resources, not on any offer. It is used
	 * when several offers apply at once.
	 */
	public static CharSequence getTextoMultiplesOfertasToolTip() {
		CharSequence sTextoTooltip = "";
		
		try{
			//Padding del texto
			int iSizeCabecera = ERPMobile.context.getResources().getDimensionPixelSize(R.dimen.padding_l);
			int iSizeTexto = ERPMobile.context.getResources().getDimensionPixelSize(R.dimen.padding_s);
			
			String sMultiplesOfertasTitulo = ERPMobile.context.getResources().getString(R.string.multiples_ofertas);
			String sMultiplesOfertasTexto = ERPMobile.context.getResources().getString(R.string.texto_multiples_ofertas);

			//Título
            SpannableString spanTitulo = new SpannableString(sMultiplesOfertasTitulo);
			spanTitulo.setSpan(new AbsoluteSizeSpan(iSizeCabecera), 0, sMultiplesOfertasTitulo.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanTitulo.setSpan(new StyleSpan(Typeface.BOLD), 0, sMultiplesOfertasTitulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			CharSequence sTitulo = spanTitulo;
			
			//Texto
			SpannableString spanTexto = new SpannableString(sMultiplesOfertasTexto);
			spanTexto.setSpan(new AbsoluteSizeSpan(iSizeTexto), 0, sMultiplesOfertasTexto.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanTexto.setSpan(new StyleSpan(Typeface.NORMAL), 0, sMultiplesOfertasTexto.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			CharSequence sTexto = spanTexto;
			
			sTextoTooltip = TextUtils.concat(sTitulo, "\r\n", sTexto);
						
		}catch (Exception ex) {
			Log.e("ERPMobile", "Error en TOferta::getTextoMultiplesOfertasToolTip", ex);
		}
		return sTextoTooltip;
	}

	/**
	 * Obtiene de la BD los detalles de la oferta
	 */
	public void cargarDetalles(){		
		try{
			// The database is opened and left open after the three lists are read.
			ERPMobile.openDBRead();
			DSOferta dsOferta = new DSOferta();
			
			//Tipos de detalle: 1 artículo, 3 subfamilia, 2 marca
			Articulos = dsOferta.getDetallesOfertaXY(this.oferta_, 1);
			Subfamilias = dsOferta.getDetallesOfertaXY(this.oferta_, 3);
			Marcas = dsOferta.getDetallesOfertaXY(this.oferta_, 2);
		}catch (Exception ex) {
			Log.e("ERPMobile", "Error en TOferta::cargarDetalles", ex);
		}		
	}

	/**
	 * Indica si el artículo enviado como referencia puede aparecer o no en los detalles de la oferta
	 * @param iTipoOferta Tipo de detalle (1:Art; 2:Marca; 3:Subfam)
	 * @param sArticulo Código a buscar en los detalles
	 * @param bBuscarSoloAplica Si hay que buscar sólo aquellos que aplican o no
	 * @return True si el artículo está en los detalles de la oferta. False en caso contrario
	 */
	public boolean isEnDetalles(int iTipoOferta, String sArticulo, boolean bBuscarSoloAplica) {
		boolean bEsta = false;
		ArrayList<String[]> alListaDetalles = new ArrayList<>();
		try{
			//Obtiene la lista de detalles			
			switch (iTipoOferta) {
			case 1:
				alListaDetalles = Articulos;
				break;
			case 2:
				alListaDetalles = Marcas;
				break;
			case 3:
				alListaDetalles = Subfamilias;
				break;
			default:
				break;
			}
			
			//Comprueba en la lista de detalles para saber si está o no
			for(String[] sDetalle : alListaDetalles){
				// The loop does not stop at the first match, so when the same code appears more
				// than once the last matching row decides. With bBuscarSoloAplica, a match whose
				// second column is not "1" sets the result back to false.
				if(sDetalle[0].equals(sArticulo)){
					bEsta = true;
					//Comprueba si el detalle es de los que aplican oferta
					if(bBuscarSoloAplica && !sDetalle[1].equals("1"))
						bEsta = false;
				}
			}			
		}catch (Exception ex) {
			Log.e("ERPMobile", "Error en TOferta::isArticuloEnDetalles", ex);
		}
		return bEsta;
	}

	public int getiAplicaSobre() {
		return iAplicaSobre;
	}


	public void setiAplicaSobre(int iAplicaSobre) {
		this.iAplicaSobre = iAplicaSobre;
	}

	public boolean isDto_en_seleccionados() {
		return dto_en_seleccionados;
	}

	public void setDto_en_seleccionados(boolean dto_en_seleccionados) {
		this.dto_en_seleccionados = dto_en_seleccionados;
	}

	public boolean isTiene_franjas_horarias() {
		return tiene_franjas_horarias;
	}

	public void setTiene_franjas_horarias(boolean tiene_franjas_horarias) {
		this.tiene_franjas_horarias = tiene_franjas_horarias;
	}

	public boolean isAplica_dto() {
		return aplica_dto;
	}

	public void setAplica_dto(boolean aplica_dto) {
		this.aplica_dto = aplica_dto;
	}
}

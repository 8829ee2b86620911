/*
 * Models one job within a repair order: the order's keys (tipo_, serie_, documento_), the repair
 * job, four lists of lines (materials, labour, machinery and other items) and the money totals
 * built from them. An instance starts empty, or comes from a cursor row, which loads the job and
 * the four line lists through data sources and then recalculates the totals. It can also be filled
 * from a TJSONObject or written to one. recalcularTotales is the single place that rebuilds the
 * totals, and OrdenTrabajoFromJSONObject never calls it, so totals read from JSON stay as given
 * until a caller recalculates.
 */
package com.galriren.clases;

import android.database.Cursor;
import android.util.Log;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.datasources.DSLineaOrdenTrabajo;
import com.galriren.datasources.DSTrabajoReparacion;

import java.util.ArrayList;

public class TOrdenTrabajo {
	
	/**
	 * Supplies the three key values (tipo_, Serie.serie_, documento_) used for JSON and for
	 * loading the lines.
	 */
	TOrdenReparacion	OrdenReparacion	;
	/**
	 * Its trabajo_ is the fourth key for loading lines and is the id written to JSON; toString
	 * reads it too.
	 */
	TTrabajoReparacion	Trabajo			;
	/**
	 * Null only until a constructor runs; in the cursor constructor an exception before the line
	 * loads leaves all four lists null.
	 */
	ArrayList<TLineaOrdenTrabajo> LineasMateriales = null			;
	ArrayList<TLineaOrdenTrabajo> LineasManoObra = null				;
	ArrayList<TLineaOrdenTrabajo> LineasMaquinaria = null			;
	ArrayList<TLineaOrdenTrabajo> LineasOtrosItems	= null				;
	/**
	 * Overwritten by recalcularTotales with the sum of every line's coste_total, so a value read
	 * from a cursor does not survive construction.
	 */
	double				coste   				;
	/**
	 * Overwritten by recalcularTotales with base, so after a recalculation it never differs from
	 * base.
	 */
	double				venta 					;
	double				base  = 0				;
	double				iva  = 0				;
	double				rec  = 0				;
	/**
	 * Despite the name, each venta_* total sums the lines' base of its category, not a taxed
	 * amount.
	 */
	double				venta_materiales  = 0	;
	double				venta_mano_obra  = 0	;
	double				venta_maquinaria  = 0	;
	double				venta_otros_items  = 0	;
	double				coste_materiales  = 0	;
	double				coste_mano_obra  = 0	;
	double				coste_maquinaria  = 0	;
	double				coste_otros_items  = 0	;
	String				observaciones        ;
	String				concepto_fact        ;
	String				comentario_fact      ;
	String				texto_amp_fact       ;
	/**
	 * Carried only through JSON in and out; no calculation here reads it, and the cursor
	 * constructor leaves it at 0.
	 */
	int					num_lin					;
	
	
	
	
	/**
	 * Gives non-null empty lists and fresh order and job objects, which OrdenTrabajoFromJSONObject
	 * relies on because it appends lines and sets keys without null checks.
	 */
	public TOrdenTrabajo()
	{
		OrdenReparacion = new TOrdenReparacion();
		Trabajo = new TTrabajoReparacion();
		LineasMateriales =	new ArrayList<TLineaOrdenTrabajo>();
		LineasManoObra	= new ArrayList<TLineaOrdenTrabajo>();		
		LineasMaquinaria = new ArrayList<TLineaOrdenTrabajo>();
		LineasOtrosItems = new ArrayList<TLineaOrdenTrabajo>();
		coste = 0 ;
		venta = 0 ;
		base = 0 ;
		iva = 0 ;
		rec = 0 ;
		venta_materiales = 0 ;
		venta_mano_obra = 0 ;
		venta_maquinaria = 0 ;
		venta_otros_items = 0 ;
		coste_materiales = 0 ;
		coste_mano_obra = 0 ;
		coste_maquinaria = 0 ;
		coste_otros_items = 0 ;
		observaciones = "" ;
		concepto_fact = "" ;
		comentario_fact = "" ;
		texto_amp_fact = "" ;
		num_lin = 0;
	}
	
	/**
	 * Reads the row the cursor is positioned on. Any exception is logged and swallowed, so a
	 * failing row yields a partly filled object instead of an error for the caller.
	 */
	public TOrdenTrabajo(Cursor cursor)
	{
		try{
			
			OrdenReparacion = new TOrdenReparacion();
			OrdenReparacion.tipo_ = cursor.getInt(cursor.getColumnIndex("tipo_")   )   ;
			OrdenReparacion.Serie.serie_ = cursor.getInt(cursor.getColumnIndex("serie_"));
			OrdenReparacion.documento_ = cursor.getInt(cursor.getColumnIndex("documento_"));
			
			DSTrabajoReparacion dsTrabajo = new DSTrabajoReparacion();
			// Must come before the line loads below, because they pass Trabajo.trabajo_ as a key.
			Trabajo = dsTrabajo.loadTrabajoReparacion(cursor.getInt(cursor.getColumnIndex("trabajo_")));
			
			// These row values are replaced at the end by recalcularTotales, which rebuilds coste
			// and venta from the loaded lines.
			coste = cursor.getDouble(cursor.getColumnIndex("coste") );
			venta = cursor.getDouble(cursor.getColumnIndex("venta") );

			observaciones = cursor.getString(cursor.getColumnIndex("observaciones")  )     ;
			concepto_fact = cursor.getString(cursor.getColumnIndex("concepto_factura")  )  ;
			comentario_fact = cursor.getString(cursor.getColumnIndex("comentario_factura")) ;
			texto_amp_fact = cursor.getString(cursor.getColumnIndex("texto_ampliado_factura")) ;

			/*tipos de linea: 1 materiales, 2 mano de obra, 3 maquinaria, 4 otros items*/
			DSLineaOrdenTrabajo dsLineaOrdenTrabajo = new DSLineaOrdenTrabajo();
			// All four loads share the same four keys and differ only in the final line-type
			// argument.
			LineasMateriales = dsLineaOrdenTrabajo.loadLineasOrdenTrabajo(OrdenReparacion.tipo_,OrdenReparacion.Serie.serie_,OrdenReparacion.documento_,
																	Trabajo.trabajo_, 1);
			LineasManoObra = dsLineaOrdenTrabajo.loadLineasOrdenTrabajo(OrdenReparacion.tipo_,OrdenReparacion.Serie.serie_,OrdenReparacion.documento_,
																	Trabajo.trabajo_, 2);
			LineasMaquinaria = dsLineaOrdenTrabajo.loadLineasOrdenTrabajo(OrdenReparacion.tipo_,OrdenReparacion.Serie.serie_,OrdenReparacion.documento_,
																	Trabajo.trabajo_, 3);
			LineasOtrosItems = dsLineaOrdenTrabajo.loadLineasOrdenTrabajo(OrdenReparacion.tipo_,OrdenReparacion.Serie.serie_,OrdenReparacion.documento_,
																	Trabajo.trabajo_, 4);
			// Runs after all four lists are loaded so the totals cover every category.
			recalcularTotales();
			
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en TOrdenTrabajo::new cursor",e);
		}
		
	}
	
	/**
	 * Builds a JSON object whose scalar keys match the cursor column names, plus one array per
	 * line category, each line converted by its own lineaOrdenTrabajoToJSONObject. Totals are
	 * written as they stand, so callers should recalculate first if lines changed. Any failure is
	 * rethrown as a plain Exception carrying only the original message.
	 */
	public TJSONObject OrdenTrabajoToJSONObject() throws Exception
	{
		TJSONObject JSONOrdenTrabajo = new TJSONObject();
		TJSONArray JSONLineasMateriales = new TJSONArray();
		TJSONArray JSONLineasMaquinaria = new TJSONArray();
		TJSONArray JSONLineasManoObra = new TJSONArray();
		TJSONArray JSONLineasOtrosItems = new TJSONArray();
		
		try
		{
			JSONOrdenTrabajo.addPairs("tipo_" ,OrdenReparacion.tipo_  );
			JSONOrdenTrabajo.addPairs("serie_",OrdenReparacion.Serie.serie_);
			JSONOrdenTrabajo.addPairs("documento_",OrdenReparacion.documento_);
			JSONOrdenTrabajo.addPairs("trabajo_",Trabajo.trabajo_);
			JSONOrdenTrabajo.addPairs("coste",coste);
			JSONOrdenTrabajo.addPairs("venta",venta );
			JSONOrdenTrabajo.addPairs("observaciones",observaciones); 
			JSONOrdenTrabajo.addPairs("concepto_factura",concepto_fact);
			JSONOrdenTrabajo.addPairs("comentario_factura",comentario_fact  );
			JSONOrdenTrabajo.addPairs("texto_ampliado_factura",texto_amp_fact );
			// num_lin is written even though the cursor constructor never sets it.
			JSONOrdenTrabajo.addPairs("num_lin",num_lin);

			for (TLineaOrdenTrabajo LineaOrdenTrabajo:LineasMateriales)
			{
				TJSONObject JSONLineaOrdenTrabajo = LineaOrdenTrabajo.lineaOrdenTrabajoToJSONObject();
				JSONLineasMateriales.add(JSONLineaOrdenTrabajo);
			}
			// The materials array goes under "lineas_materia_prima", the key
			// OrdenTrabajoFromJSONObject reads back.
			JSONOrdenTrabajo.addPairs("lineas_materia_prima",JSONLineasMateriales);

			for (TLineaOrdenTrabajo LineaOrdenTrabajo:LineasMaquinaria)
			{	
				TJSONObject JSONLineaOrdenTrabajo = LineaOrdenTrabajo.lineaOrdenTrabajoToJSONObject();
				JSONLineasMaquinaria.add(JSONLineaOrdenTrabajo);
			}
			JSONOrdenTrabajo.addPairs("lineas_maquinaria",JSONLineasMaquinaria);

			for (TLineaOrdenTrabajo LineaOrdenTrabajo:LineasManoObra)
			{	
				TJSONObject JSONLineaOrdenTrabajo = LineaOrdenTrabajo.lineaOrdenTrabajoToJSONObject();
				JSONLineasManoObra.add(JSONLineaOrdenTrabajo);
			}
			JSONOrdenTrabajo.addPairs("lineas_mano_obra",JSONLineasManoObra);
			
			for (TLineaOrdenTrabajo LineaOrdenTrabajo:LineasOtrosItems)
			{	
				TJSONObject JSONLineaOrdenTrabajo = LineaOrdenTrabajo.lineaOrdenTrabajoToJSONObject();
				JSONLineasOtrosItems.add(JSONLineaOrdenTrabajo);
			}
			/*otros items*/ 
			JSONOrdenTrabajo.addPairs("lineas_otros_items",JSONLineasOtrosItems);
			
			return JSONOrdenTrabajo;
			
		}
		catch (Exception e)
		{

			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Applies only the keys present, so absent keys keep their current values. Line arrays are
	 * appended to the existing lists, not replacing them, so calling this twice on one object
	 * duplicates the lines. Totals are not recalculated here. Any failure is rethrown with only
	 * the original message.
	 */
	public void OrdenTrabajoFromJSONObject(TJSONObject OrdenTrabajo) throws Exception
	{
		try 
		{
			{	
				// Numbers are parsed as double and then cast, so "3.0" gives 3 and "3.9" gives 3
				// because the fraction is truncated.
				if (OrdenTrabajo.has("tipo_"	) )      OrdenReparacion.tipo_		= (int)Double.parseDouble(OrdenTrabajo.get("tipo_").value.toString());
				if (OrdenTrabajo.has("serie_"	) )     OrdenReparacion.Serie.serie_      = (int)Double.parseDouble(OrdenTrabajo.get("serie_").value.toString());
				if (OrdenTrabajo.has("documento_"	) ) OrdenReparacion.documento_  = (int)Double.parseDouble(OrdenTrabajo.get("documento_").value.toString());
				// The job is not taken from JSON fields: only its id is read, and the full job is
				// loaded from the database by that id.
				if (OrdenTrabajo.has("trabajo_"	) )     
				{
					// Opens the database for reading before the data source lookup that follows.
					ERPMobile.openDBRead();
					DSTrabajoReparacion dsTrabajoReparacion = new DSTrabajoReparacion();
					Trabajo = dsTrabajoReparacion.loadTrabajoReparacion((int)Double.parseDouble(OrdenTrabajo.get("trabajo_").value.toString()));
				}
				if (OrdenTrabajo.has("coste"	) )			  coste			= Double.parseDouble(OrdenTrabajo.get("coste").value.toString());
				if (OrdenTrabajo.has("venta"	) )			  venta			= Double.parseDouble(OrdenTrabajo.get("venta").value.toString()) ;
				if (OrdenTrabajo.has("observaciones"	)  ) observaciones	= OrdenTrabajo.get("observaciones").value.toString();
				if (OrdenTrabajo.has("concepto_factura"	) )concepto_fact	= OrdenTrabajo.get("concepto_factura").value.toString();
				if (OrdenTrabajo.has("comentario_factura"	  )) comentario_fact	  = OrdenTrabajo.get("comentario_factura").value.toString();
				if (OrdenTrabajo.has("texto_ampliado_factura"	 )) texto_amp_fact = OrdenTrabajo.get("texto_ampliado_factura").value.toString();
				if (OrdenTrabajo.has("num_lin"	 )) num_lin = (int)Double.parseDouble(OrdenTrabajo.get("num_lin").value.toString());
				
				
				// Each array element becomes a new TLineaOrdenTrabajo filled by its own JSON
				// reader and appended in array order; the same pattern repeats for the other three
				// arrays.
				if (OrdenTrabajo.has("lineas_materia_prima"))
				{
					TJSONArray JSONLineasMateriales = OrdenTrabajo.getJSONArray("lineas_materia_prima");
					for (int i=0;i<JSONLineasMateriales.size();i++)
					{
						TLineaOrdenTrabajo LineaOTMateriales = new TLineaOrdenTrabajo();
						TJSONObject JSONLineaOTMateriales = JSONLineasMateriales.getAsJsonObject(i);
						LineaOTMateriales.lineaOrdenTrabajoFromJSONObject(JSONLineaOTMateriales);
						LineasMateriales.add(LineaOTMateriales);
					}
				}
				
				if (OrdenTrabajo.has("lineas_maquinaria")){
					TJSONArray JSONLineasMaquinaria = OrdenTrabajo.getJSONArray("lineas_maquinaria");
					for (int i=0;i<JSONLineasMaquinaria.size();i++)
					{
						TLineaOrdenTrabajo LineaOTMaquinaria = new TLineaOrdenTrabajo();
						TJSONObject JSONLineaOTMaquinaria = JSONLineasMaquinaria.getAsJsonObject(i);
						LineaOTMaquinaria.lineaOrdenTrabajoFromJSONObject(JSONLineaOTMaquinaria);
						LineasMaquinaria.add(LineaOTMaquinaria);
					}
				}
				
				if (OrdenTrabajo.has("lineas_mano_obra")){
					TJSONArray JSONLineasManoObra = OrdenTrabajo.getJSONArray("lineas_mano_obra");
					for (int i=0;i<JSONLineasManoObra.size();i++)
					{
						TLineaOrdenTrabajo LineaOTManoObra = new TLineaOrdenTrabajo();
						TJSONObject JSONLineaOTManoObra = JSONLineasManoObra.getAsJsonObject(i);
						LineaOTManoObra.lineaOrdenTrabajoFromJSONObject(JSONLineaOTManoObra);
						LineasManoObra.add(LineaOTManoObra);
					}
				}
				
				if (OrdenTrabajo.has("lineas_otros_items")){
					TJSONArray JSONLineasOtrosItems = OrdenTrabajo.getJSONArray("lineas_otros_items");
					for (int i=0;i<JSONLineasOtrosItems.size();i++)
					{
						TLineaOrdenTrabajo LineaOTOtrosItems = new TLineaOrdenTrabajo();
						TJSONObject JSONLineaOTOtrosItems= JSONLineasOtrosItems.getAsJsonObject(i);
						LineaOTOtrosItems.lineaOrdenTrabajoFromJSONObject(JSONLineaOTOtrosItems);
						LineasOtrosItems.add(LineaOTOtrosItems);
					}	
				}
			}
		} 
		catch (Exception e)
		{
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Label for a list entry as "trabajo_-descripcion", for example "12-Pintura" for job 12 with
	 * that description.
	 */
	@Override
	public String toString()
	{
		// Fallback kept when reading Trabajo throws, which happens when Trabajo is null; a null
		// descripcion alone only yields the text "null".
		String spinner = "TRABAJO NO IMPORTADO";
		try
		{
			spinner = String.valueOf(Trabajo.trabajo_ + "-" + Trabajo.descripcion);
		}
		catch (Exception e){}
		return spinner;
	}
	
	
	/**
	 * Rebuilds every total from the lines. It first zeroes all totals, then for each line in
	 * materials, machinery, labour and other items it points the line back at this order, calls
	 * its calcular and adds its figures. For example, a materials line with base 100, coste_total
	 * 60, imp_iva 21 and a labour line with base 50, coste_total 30, imp_iva 10.5 give
	 * venta_materiales 100, venta_mano_obra 50, base 150, coste 90, iva 31.5 and venta 150. An
	 * exception is logged and leaves the totals partly summed.
	 */
	public void recalcularTotales()
	{
			/*fijar totales*/
			try{
				// Zeroing first is what makes repeated calls safe; without it each call would add
				// the lines on top of the previous totals.
				venta_materiales	= 0;
				venta_mano_obra		= 0;  
				venta_maquinaria	= 0; 
				venta_otros_items	= 0;
				coste_materiales	= 0;
				coste_mano_obra		= 0;
				coste_maquinaria	= 0;
				coste_otros_items	= 0;
				base = 0 ;
				iva = 0  ;
				rec = 0  ;
				venta = 0;
				coste = 0;
				
				/*Materiales*/
				for (TLineaOrdenTrabajo LineaOrdenTrabajo : LineasMateriales)	
				{
					// Set before calcular so every line, including ones added from JSON or through
					// setters, refers to the order whose totals it feeds.
					LineaOrdenTrabajo.OrdenTrabajo = this;
					LineaOrdenTrabajo.calcular();
					venta_materiales += LineaOrdenTrabajo.base;
					coste_materiales += LineaOrdenTrabajo.coste_total;
					coste			 += LineaOrdenTrabajo.coste_total;
					base += LineaOrdenTrabajo.base;
					iva  += LineaOrdenTrabajo.imp_iva;
					rec  += LineaOrdenTrabajo.imp_rec;
				}
				/*Maquinaria*/
				for (TLineaOrdenTrabajo LineaOrdenTrabajo : LineasMaquinaria )	
				{									
					LineaOrdenTrabajo.OrdenTrabajo = this;
					LineaOrdenTrabajo.calcular();
					venta_maquinaria += LineaOrdenTrabajo.base;
					coste_maquinaria += LineaOrdenTrabajo.coste_total;
					coste			 += LineaOrdenTrabajo.coste_total;
					base += LineaOrdenTrabajo.base;
					iva  += LineaOrdenTrabajo.imp_iva;
					rec  += LineaOrdenTrabajo.imp_rec;
				}
				/*Mano Obra*/
				for (TLineaOrdenTrabajo LineaOrdenTrabajo : LineasManoObra)	
				{	
					LineaOrdenTrabajo.OrdenTrabajo = this;
					LineaOrdenTrabajo.calcular();
					venta_mano_obra += LineaOrdenTrabajo.base;
					coste_mano_obra += LineaOrdenTrabajo.coste_total;
					coste			+= LineaOrdenTrabajo.coste_total;
					base += LineaOrdenTrabajo.base;
					iva  += LineaOrdenTrabajo.imp_iva;
					rec  += LineaOrdenTrabajo.imp_rec;
				}	
				/*Otros Items*/
				for (TLineaOrdenTrabajo LineaOrdenTrabajo : LineasOtrosItems)	
				{	
					LineaOrdenTrabajo.OrdenTrabajo = this;
					LineaOrdenTrabajo.calcular();
					venta_otros_items += LineaOrdenTrabajo.base;
					coste_otros_items += LineaOrdenTrabajo.coste_total;
					coste			  += LineaOrdenTrabajo.coste_total;
					base += LineaOrdenTrabajo.base;
					iva  += LineaOrdenTrabajo.imp_iva;
					rec  += LineaOrdenTrabajo.imp_rec;
				}	
				
				venta = base; /*la venta es la base, sin iva ni recargo*/
			}
			catch (Exception e)
			{
				Log.e("ERPMobile", "Error:", e);
			}
	}

	
	
	
	/**
	 * @return  the ordenReparacion
	 */
	public TOrdenReparacion getOrdenReparacion() {
		// Returns the stored reference itself, so changes to the returned object change this
		// order.
		return OrdenReparacion;
	}
	/**
	 * @param ordenReparacion  the ordenReparacion to set
	 */
	public void setOrdenReparacion(TOrdenReparacion ordenReparacion) {
		OrdenReparacion = ordenReparacion;
	}
	/**
	 * @return  the trabajo
	 */
	public TTrabajoReparacion getTrabajo() {
		return Trabajo;
	}
	/**
	 * @param trabajo  the trabajo to set
	 */
	public void setTrabajo(TTrabajoReparacion trabajo) {
		Trabajo = trabajo;
	}
	/**
	 * @return  the coste
	 */
	public double getCoste() {
		return coste;
	}
	/**
	 * @param coste  the coste to set
	 */
	public void setCoste(double coste) {
		// A value set here lasts only until the next recalcularTotales, which overwrites coste,
		// venta, base, iva, rec and every category total.
		this.coste = coste;
	}
	/**
	 * @return  the venta
	 */
	public double getVenta() {
		return venta;
	}
	/**
	 * @param venta  the venta to set
	 */
	public void setVenta(double venta) {
		this.venta = venta;
	}
	/**
	 * @return  the observaciones
	 */
	public String getObservaciones() {
		return observaciones;
	}
	/**
	 * @param observaciones  the observaciones to set
	 */
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
	/**
	 * @return  the concepto_fact
	 */
	public String getConcepto_fact() {
		return concepto_fact;
	}
	/**
	 * @param conceptoFact  the concepto_fact to set
	 */
	public void setConcepto_fact(String conceptoFact) {
		concepto_fact = conceptoFact;
	}
	/**
	 * @return  the comentario_fact
	 */
	public String getComentario_fact() {
		return comentario_fact;
	}
	/**
	 * @param comentarioFact  the comentario_fact to set
	 */
	public void setComentario_fact(String comentarioFact) {
		comentario_fact = comentarioFact;
	}
	/**
	 * @return  the texto_amp_fact
	 */
	public String getTexto_amp_fact() {
		return texto_amp_fact;
	}
	/**
	 * @param textoAmpFact  the texto_amp_fact to set
	 */
	public void setTexto_amp_fact(String textoAmpFact) {
		texto_amp_fact = textoAmpFact;
	}
	/**
	 * @return  the lineasMateriales
	 */
	public ArrayList<TLineaOrdenTrabajo> getLineasMateriales() {
		// Returns the live list, not a copy: adding or removing lines through it changes what the
		// next recalculation and serialization see.
		return LineasMateriales;
	}
	/**
	 * @param lineasMateriales  the lineasMateriales to set
	 */
	public void setLineasMateriales(
			ArrayList<TLineaOrdenTrabajo> lineasMateriales) {
		// The new list is used by the next recalcularTotales; a null list makes that loop throw,
		// and the totals are left partial after the logged error.
		LineasMateriales = lineasMateriales;
	}
	/**
	 * @return  the lineasManoObra
	 */
	public ArrayList<TLineaOrdenTrabajo> getLineasManoObra() {
		return LineasManoObra;
	}
	/**
	 * @param lineasManoObra  the lineasManoObra to set
	 */
	public void setLineasManoObra(ArrayList<TLineaOrdenTrabajo> lineasManoObra) {
		LineasManoObra = lineasManoObra;
	}
	/**
	 * @return  the lineasMaquinaria
	 */
	public ArrayList<TLineaOrdenTrabajo> getLineasMaquinaria() {
		return LineasMaquinaria;
	}
	/**
	 * @param lineasMaquinaria  the lineasMaquinaria to set
	 */
	public void setLineasMaquinaria(
			ArrayList<TLineaOrdenTrabajo> lineasMaquinaria) {
		LineasMaquinaria = lineasMaquinaria;
	}
	/**
	 * @return  the lineasOtrosItems
	 */
	public ArrayList<TLineaOrdenTrabajo> getLineasOtrosItems() {
		return LineasOtrosItems;
	}
	/**
	 * @param lineasOtrosItems  the lineasOtrosItems to set
	 */
	public void setLineasOtrosItems(
			ArrayList<TLineaOrdenTrabajo> lineasOtrosItems) {
		LineasOtrosItems = lineasOtrosItems;
	}
	/**
	 * @return  the venta_materiales
	 */
	public double getVenta_materiales() {
		return venta_materiales;
	}
	/**
	 * @param ventaMateriales  the venta_materiales to set
	 */
	public void setVenta_materiales(double ventaMateriales) {
		venta_materiales = ventaMateriales;
	}
	/**
	 * @return  the venta_mano_obra
	 */
	public double getVenta_mano_obra() {
		return venta_mano_obra;
	}
	/**
	 * @param ventaManoObra  the venta_mano_obra to set
	 */
	public void setVenta_mano_obra(double ventaManoObra) {
		venta_mano_obra = ventaManoObra;
	}
	/**
	 * @return  the venta_maquinaria
	 */
	public double getVenta_maquinaria() {
		return venta_maquinaria;
	}
	/**
	 * @param ventaMaquinaria  the venta_maquinaria to set
	 */
	public void setVenta_maquinaria(double ventaMaquinaria) {
		venta_maquinaria = ventaMaquinaria;
	}
	/**
	 * @return  the venta_otros_items
	 */
	public double getVenta_otros_items() {
		return venta_otros_items;
	}
	/**
	 * @param ventaOtrosItems  the venta_otros_items to set
	 */
	public void setVenta_otros_items(double ventaOtrosItems) {
		venta_otros_items = ventaOtrosItems;
	}
	/**
	 * @return  the coste_materiales
	 */
	public double getCoste_materiales() {
		return coste_materiales;
	}
	/**
	 * @param costeMateriales  the coste_materiales to set
	 */
	public void setCoste_materiales(double costeMateriales) {
		coste_materiales = costeMateriales;
	}
	/**
	 * @return  the coste_mano_obra
	 */
	public double getCoste_mano_obra() {
		return coste_mano_obra;
	}
	/**
	 * @param costeManoObra  the coste_mano_obra to set
	 */
	public void setCoste_mano_obra(double costeManoObra) {
		coste_mano_obra = costeManoObra;
	}
	/**
	 * @return  the coste_maquinaria
	 */
	public double getCoste_maquinaria() {
		return coste_maquinaria;
	}
	/**
	 * @param costeMaquinaria  the coste_maquinaria to set
	 */
	public void setCoste_maquinaria(double costeMaquinaria) {
		coste_maquinaria = costeMaquinaria;
	}
	/**
	 * @return  the coste_otros_items
	 */
	public double getCoste_otros_items() {
		return coste_otros_items;
	}
	/**
	 * @param costeOtrosItems  the coste_otros_items to set
	 */
	public void setCoste_otros_items(double costeOtrosItems) {
		coste_otros_items = costeOtrosItems;
	}

	
	/**
	 * @return  the iva
	 */
	public double getIva() {
		return iva;
	}

	/**
	 * @param iva  the iva to set
	 */
	public void setIva(double iva) {
		this.iva = iva;
	}

	/**
	 * @return  the base
	 */
	public double getBase() {
		return base;
	}

	/**
	 * @param base  the base to set
	 */
	public void setBase(double base) {
		this.base = base;
	}

	/**
	 * @return  the rec
	 */
	public double getRec() {
		return rec;
	}

	/**
	 * @param rec  the rec to set
	 */
	public void setRec(double rec) {
		this.rec = rec;
	}

	/**
	 * @return  the num_lin
	 */
	public int getNum_lin() {
		return num_lin;
	}

	/**
	 * @param num_lin  the num_lin to set
	 */
	public void setNum_lin(int num_lin) {
		// Affects only the JSON output, as no calculation reads num_lin.
		this.num_lin = num_lin;
	}
	
	
}

/*
 * Keeps special offers in the app's local SQLite database and imports them from the ERP server.
 * The import methods run a Callable on a single-thread executor, wait up to 60 seconds for a JSON
 * array, then write each element: offers through saveOferta plus a schedule row in oferta_horario,
 * and offer details into oferta_detalle plus a brand row in marca. The read methods build
 * SQLiteQueryBuilder queries whose projection maps alias joined columns to bare names, which
 * cursorToOferta and the row builders then read by name. Every method uses the database handle
 * taken from ERPMobile.database at construction, so that must be open before an instance is
 * created.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TOferta;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSOferta {
	
	/**
	 * Copied once in the constructor; if ERPMobile.database is later reassigned, this instance
	 * keeps the old reference.
	 */
	private SQLiteDatabase database;
	
	public DSOferta()
	{
		database = ERPMobile.database;
	}
	
	/**
	 * Upserts one offer row. Returns false only when building the values or the insert throws; the
	 * error is shown as a toast from any thread.
	 */
	public boolean saveOferta(TOferta tOferta)
	{
        boolean guardado=true;
		try
		{
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("oferta_", Integer.valueOf(tOferta.getOferta_()));
			nuevoRegistro.put("tipo_", Integer.valueOf(tOferta.getTipo_()));
			nuevoRegistro.put("codigo_promocion", tOferta.getCodigo_promocion());
			// Booleans are stored by SQLite as 1 or 0, which is why readers compare the text with
			// "1".
			nuevoRegistro.put("acumula_articulo", Boolean.valueOf(tOferta.isAcumula_articulo()));
			// getOfertasArticulo compares these stored strings as text against values from the
			// same formatter, so both sides must keep using this formatter.
			nuevoRegistro.put("fecha_inicial", ERPMobile.SQLiteDateFormat.format(tOferta.getFecha_inicial()));
			nuevoRegistro.put("fecha_final", ERPMobile.SQLiteDateFormat.format(tOferta.getFecha_final()));
			nuevoRegistro.put("dto", Double.valueOf(tOferta.getDto()));
			nuevoRegistro.put("precio", Double.valueOf(tOferta.getPrecio()));
			nuevoRegistro.put("uds_x", Integer.valueOf(tOferta.getUds_x()));
			nuevoRegistro.put("uds_y", Integer.valueOf(tOferta.getUds_y()));
			nuevoRegistro.put("vol_min", Double.valueOf(tOferta.getVol_min()));
			nuevoRegistro.put("vol_max", Double.valueOf(tOferta.getVol_max()));
			nuevoRegistro.put("dto_en_seleccionados", Boolean.valueOf(tOferta.isDto_en_seleccionados()));

			String table= "oferta";
			// With CONFLICT_REPLACE, a row that collides with an existing key replaces it instead
			// of failing.
			database.insertWithOnConflict(table, null, nuevoRegistro, SQLiteDatabase.CONFLICT_REPLACE);			
		}
		catch (Exception e)
		{
			ERPMobile.mostrarToastDesdeThread("Error guardando oferta: "+e.getMessage());
			guardado=false;
		}
        return guardado;
	}
	
	/**
	 * Returns the offer with this number, or null when no row exists or the query throws (the
	 * error is only logged).
	 */
	public TOferta loadOferta(int iOferta_)
	{
		Cursor cursor;
		TOferta mOferta = null;
		// Keys are the names the query asks for and values are the SQL emitted; the aliases strip
		// the "o." prefix so cursorToOferta can find columns by plain name.
		HashMap<String,String> mColumnMap = new HashMap<String,String> ();
		boolean bRegistroEncontrado=false;
		
		TOferta tOferta = new TOferta();
		
		try
		{
			 mColumnMap.put("o.tipo_","o.tipo_ as tipo_");
			 mColumnMap.put("o.oferta_","o.oferta_ as oferta_");
			 mColumnMap.put("o.codigo_promocion","o.codigo_promocion as codigo_promocion");
			 mColumnMap.put("o.acumula_articulo","o.acumula_articulo as acumula_articulo");
			 mColumnMap.put("o.fecha_inicial","o.fecha_inicial as fecha_inicial");
			 mColumnMap.put("o.fecha_final","o.fecha_final as fecha_final");
			 mColumnMap.put("o.dto","o.dto as dto");
			 mColumnMap.put("o.precio","o.precio as precio");
			 mColumnMap.put("o.uds_x","o.uds_x as uds_x");
			 mColumnMap.put("o.uds_y","o.uds_y as uds_y");
			 mColumnMap.put("o.vol_min","o.vol_min as vol_min");
			 mColumnMap.put("o.vol_max","o.vol_max as vol_max");
			 mColumnMap.put("o.dto_en_seleccionados","o.dto_en_seleccionados as dto_en_seleccionados");

			 SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			 String table=" oferta o";
			 queryBuilder.setTables(table);
			 // The number is an int, so concatenating it cannot break the SQL; it is the only
			 // filter because sWhere stays null.
			 queryBuilder.appendWhere("oferta_ = " + iOferta_);
			 queryBuilder.setProjectionMap(mColumnMap);
			 
			 String sGroupBy = null;
			 String sHaving = null;
			 String sOrderBy = null;
			 String sWhere=null;
			 
			 // A null projection makes the builder select every value of the projection map.
			 cursor = queryBuilder.query(database,null, sWhere, null, sGroupBy, sHaving, sOrderBy);
			 // Only the first matching row is mapped.
			 if(cursor.moveToFirst())
			 {
				 mOferta = cursorToOferta(cursor);
				 bRegistroEncontrado=true;
			 }			 
			cursor.close();					
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en DSOferta::loadOferta", e);
			bRegistroEncontrado=false;
		}
		
		// Ensures null on both the no-row path and the exception path.
		if (bRegistroEncontrado==false)			
			mOferta = null;

		return mOferta;
	}
	
	/**
	 * Returns every offer number in ascending order, an empty list when the table is empty, or
	 * null on error.
	 */
	public ArrayList<Integer> loadOfertas(){
		ArrayList<Integer> alOfertas = new ArrayList<Integer>();
		
		Cursor cursor;
		HashMap<String,String> mColumnMap = new HashMap<String,String> ();
		
		try
		{
			 mColumnMap.put("oferta_","oferta_");

			 SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			 String table=" oferta ";
			 queryBuilder.setTables(table);
			 queryBuilder.setProjectionMap(mColumnMap);
			 
			 String sGroupBy = null;
			 String sHaving = null;
			 String sOrderBy = " oferta_ ";
			 String sWhere=null;
			 
			 cursor = queryBuilder.query(database,null, sWhere, null, sGroupBy, sHaving, sOrderBy);
			 // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
			 // body never runs.
			 cursor.moveToFirst();
			 while(!cursor.isAfterLast())
			 {
				 alOfertas.add(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("oferta_"))));
				 cursor.moveToNext();
			 }		 
	
			cursor.close();					

		}
		catch (Exception e)
		{
			ERPMobile.mostrarToastDesdeThread("Error cargando ofertas: "+e.getMessage());
			alOfertas=null;
		}

		return alOfertas;	
	}
	
	//A mostrar en el detalle de la oferta				
	public ArrayList<String[]> getDetallesOferta(int iOferta_){
	
		// Each row is {kind, code, name}, where kind is "1" article, "3" subfamily or "2" brand.
		// Returns null on error. Because the joins start from oferta with left joins, an offer
		// with no detail lines still yields one row whose three entries stay null.
		ArrayList<String[]> listaDetallesOferta = new ArrayList<String[]>();

		String sArticulo_;
		String sArticulo;
		String sMarca_;
		String sMarca;
		String sSubfamilia_;
		String sSubfamilia;
		
		boolean bAplicaDto;
		
		Cursor cursorOferta;
		HashMap<String,String> mColumnMap = new HashMap<String,String> ();
		
		try
		{
			 mColumnMap.put("o.tipo_","o.tipo_ as tipo_");
			 mColumnMap.put("o.oferta_","o.oferta_ as oferta_");
			 mColumnMap.put("od.articulo_","od.articulo_ as articulo_");
			 mColumnMap.put("od.subfamilia_","od.subfamilia_ as subfamilia_");
			 mColumnMap.put("od.marca_","od.marca_ as marca_");
			 mColumnMap.put("od.aplica_dto","od.aplica_dto as aplica_dto");
			 mColumnMap.put("a.nombre","a.nombre as articulo");
			 mColumnMap.put("s.nombre","s.nombre as subfamilia");			 
			 mColumnMap.put("m.marca","m.marca as marca");

			 SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			 // Names come from the article, subfamily and brand tables; a detail code with no
			 // matching name row gets a null name and is not picked as that kind below.
			 String table="oferta o left join oferta_detalle od on o.oferta_=od.oferta_ left join articulo a on od.articulo_=a.articulo_ left join subfamilia s on od.subfamilia_=s.subfamilia_ left join marca m on od.marca_=m.marca_ ";
			 queryBuilder.setTables(table);
			 
			 String sWhere = " o.oferta_ = "+String.valueOf(iOferta_);
			 // In SQLite, NULLs sort last in descending order, so lines with an article code come
			 // first, then those with a subfamily code, then brand-only lines.
			 String sOrderBy = "articulo_ desc, subfamilia_ desc, marca_ desc";
			 
			 queryBuilder.setProjectionMap(mColumnMap);

			 cursorOferta = queryBuilder.query(database,null, sWhere, null, null, null, sOrderBy);
			 cursorOferta.moveToFirst();
			 while (!cursorOferta.isAfterLast())
			 {
				 sArticulo_ = cursorOferta.getString(cursorOferta.getColumnIndex("articulo_"));
				 sArticulo = cursorOferta.getString(cursorOferta.getColumnIndex("articulo"));
				 sSubfamilia_ = cursorOferta.getString(cursorOferta.getColumnIndex("subfamilia_"));
				 sSubfamilia = cursorOferta.getString(cursorOferta.getColumnIndex("subfamilia"));
				 sMarca_ = cursorOferta.getString(cursorOferta.getColumnIndex("marca_"));
				 sMarca = cursorOferta.getString(cursorOferta.getColumnIndex("marca"));
				 bAplicaDto=false;
				
			
				 // A null aplica_dto makes equals throw; the empty catch then leaves bAplicaDto
				 // false.
				 try
				 {
					 String disponible = cursorOferta.getString(cursorOferta.getColumnIndex("aplica_dto"));					 
					 bAplicaDto=disponible.equals("1");
				 }
				 catch (Exception e)
				 {
				 }
				 // The three checks run in sequence and each overwrites the row, so brand beats
				 // subfamily beats article. A line carrying both an article name and a brand name
				 // ends up as {"2", brand code, brand name}.
				 String[] sRow = new String[3];
				 if (sArticulo!= null && !sArticulo.isEmpty())
				 {
					sRow[0] = String.valueOf(1);
					sRow[1] = sArticulo_;
					sRow[2] = sArticulo;

				 }
				 if (sSubfamilia!= null && !sSubfamilia.isEmpty())
				 {
					 sRow[0] = String.valueOf(3);
					 sRow[1] = sSubfamilia_;
					 sRow[2] = sSubfamilia;
				 }
				 if (sMarca!= null && !sMarca.isEmpty())
				 {
					 sRow[0] = String.valueOf(2);
					 sRow[1] = sMarca_;
					 sRow[2] = sMarca;
				 }
				 if (bAplicaDto)
				 {
					 // Marks lines where the discount applies, so a name "X" is shown as "X*".
					 sRow[2]+="*";
				 }
				 listaDetallesOferta.add(sRow);
				 cursorOferta.moveToNext();
			 }		 
	
		}
		catch (Exception e)
		{
			ERPMobile.mostrarToastDesdeThread("Error cargando ofertas: "+e.getMessage());
			listaDetallesOferta=null;
		}

		return listaDetallesOferta;		
	}
	
	/**
	 * Maps the cursor's current row to a TOferta by column name, so the query must alias columns
	 * as the projection maps here do. The whole body sits in one try with an empty catch: the
	 * first read that throws (a missing column, an unparsable date) stops the mapping, and the
	 * partly filled object is still returned. Article takes precedence over brand, then subfamily,
	 * when iAplicaSobre is chosen, which is the reverse of the kind chosen in getDetallesOferta.
	 */
	private TOferta cursorToOferta(Cursor cursor) {
		TOferta tOferta = new TOferta();
		
		try
		{
			tOferta.setOferta_(cursor.getInt(cursor.getColumnIndex("oferta_")));
			tOferta.setTipo_(cursor.getInt(cursor.getColumnIndex("tipo_")));
			tOferta.setCodigo_promocion(cursor.getString(cursor.getColumnIndex("codigo_promocion")));
			// "1" means true; null or any other text means false.
			if (cursor.getString(cursor.getColumnIndex("acumula_articulo"))!=null)
				tOferta.setAcumula_articulo(cursor.getString(cursor.getColumnIndex("acumula_articulo")).equals("1"));
			else
				tOferta.setAcumula_articulo(false);
			// An exception while parsing either date ends the mapping here, and later fields keep
			// their defaults.
			tOferta.setFecha_inicial(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_inicial"))));
			tOferta.setFecha_final(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_final"))));
			tOferta.setDto(cursor.getDouble(cursor.getColumnIndex("dto")));
			tOferta.setPrecio(cursor.getDouble(cursor.getColumnIndex("precio")));
			tOferta.setUds_x(cursor.getInt(cursor.getColumnIndex("uds_x")));
			tOferta.setUds_y(cursor.getInt(cursor.getColumnIndex("uds_y")));
			tOferta.setVol_min(cursor.getDouble(cursor.getColumnIndex("vol_min")));
			tOferta.setVol_max(cursor.getDouble(cursor.getColumnIndex("vol_max")));
			if (cursor.getString(cursor.getColumnIndex("dto_en_seleccionados"))!=null)
				tOferta.setDto_en_seleccionados(cursor.getString(cursor.getColumnIndex("dto_en_seleccionados")).equals("1"));
			else
				tOferta.setDto_en_seleccionados(false);
			// Set false first so a row without a joined schedule (dias_semana null from the left
			// join) reports no time slots.
			tOferta.setTiene_franjas_horarias(false);
			// For example, days "23456" with 00:00:00 to 23:59:59 gives true because not all seven
			// days are present. "1234567" with the same hours gives false.
			if (cursor.getString(cursor.getColumnIndex("dias_semana"))!=null)
			{
				//Se que existe todo y que por lo menos alguno de los días, de la hora, sea diferente de todo el día
				if (cursor.getString(cursor.getColumnIndex("dias_semana")).equals("1234567")==false
					|| cursor.getString(cursor.getColumnIndex("desde")).equals("00:00:00")==false
					|| cursor.getString(cursor.getColumnIndex("hasta")).equals("23:59:59")==false)
				tOferta.setTiene_franjas_horarias(true);
			}
			
			//Rellomaré este dato de aplica sobre
			int iAplicaSobre=0;//Cualquier articulo
			String sArticuloOferta_ = cursor.getString(cursor.getColumnIndex("articulo_"));
			String sMarcaOferta_ = cursor.getString(cursor.getColumnIndex("marca_"));
			String sSubfamiliaOferta_ = cursor.getString(cursor.getColumnIndex("subfamilia_"));

			// For example, articulo_ null, marca_ and subfamilia_ both set gives 2, because the
			// brand is checked before the subfamily.
			if (sArticuloOferta_!=null && sArticuloOferta_.isEmpty()==false)
				iAplicaSobre=1;//Un artículo
			else
				if (sMarcaOferta_!=null && sMarcaOferta_.isEmpty()==false)
					iAplicaSobre=2;//Una marca
				else
					if (sSubfamiliaOferta_!=null && sSubfamiliaOferta_.isEmpty()==false)
						iAplicaSobre=3;//Una subfamilia
			tOferta.setiAplicaSobre(iAplicaSobre);
		}
		catch (Exception e)
		{
		}
		
		return tOferta;
	}
	
	/**
	 * Same as the three-argument form, with the weekday and time-slot filter turned off.
	 */
	public ArrayList<TOferta> getOfertasArticulo(String sArticulo_, Date dFecha)
	{
		return getOfertasArticulo(sArticulo_,dFecha,false);
	}
		
	/**
	 * Returns the distinct offers valid on dFecha that target the article itself, its subfamily or
	 * its brand. Returns an empty list when the article cannot be loaded, and on error it returns
	 * whatever was collected so far rather than null, only logging the error.
	 */
	public ArrayList<TOferta> getOfertasArticulo(String sArticulo_, Date dFecha, boolean bFiltrarFranjaHoraria){
		ArrayList<TOferta> alOfertas = new ArrayList<TOferta>();
		Cursor cursor;
		HashMap<String,String> mColumnMap = new HashMap<String,String> ();
				
		try
		{
			//Obtengo el artículo
			DSArticulo dsArticulo = new DSArticulo();
			// The article is needed for its subfamily and brand codes, which widen the match
			// below.
			TArticulo tArticulo=dsArticulo.loadArticulo(sArticulo_, false);
			if (tArticulo!=null)
			{
				 mColumnMap.put("o.tipo_","o.tipo_ as tipo_");
				 mColumnMap.put("o.oferta_","o.oferta_ as oferta_");
				 mColumnMap.put("od.articulo_","od.articulo_ as articulo_");
				 mColumnMap.put("od.marca_","od.marca_ as marca_");				 
				 mColumnMap.put("od.subfamilia_","od.subfamilia_ as subfamilia_");
				 mColumnMap.put("od.aplica_dto","od.aplica_dto as aplica_dto");
				 mColumnMap.put("o.codigo_promocion","o.codigo_promocion as codigo_promocion");
				 mColumnMap.put("o.acumula_articulo","o.acumula_articulo as acumula_articulo");
				 mColumnMap.put("o.fecha_inicial","o.fecha_inicial as fecha_inicial");
				 mColumnMap.put("o.fecha_final","o.fecha_final as fecha_final");
				 mColumnMap.put("o.dto","o.dto as dto");
				 mColumnMap.put("o.precio","o.precio as precio");
				 mColumnMap.put("o.uds_x","o.uds_x as uds_x");
				 mColumnMap.put("o.uds_y","o.uds_y as uds_y");
				 mColumnMap.put("o.vol_min","o.vol_min as vol_min");
				 mColumnMap.put("o.vol_max","o.vol_max as vol_max");
				 mColumnMap.put("oh.dias_semana","oh.dias_semana as dias_semana");
				 mColumnMap.put("oh.desde","oh.desde as desde");
				 mColumnMap.put("oh.hasta","oh.hasta as hasta");
				 mColumnMap.put("o.dto_en_seleccionados","o.dto_en_seleccionados as dto_en_seleccionados");

				 SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				 
				 // The query starts from the detail table and joins each offer and its schedule,
				 // so one offer can produce several rows (one per matching detail line and
				 // schedule row). The dedup loop below handles this.
				 String table=" oferta_detalle od left join oferta o on od.oferta_=o.oferta_ and od.tipo_=o.tipo_ left join oferta_horario oh on oh.oferta_=o.oferta_ ";
				 queryBuilder.setTables(table);
				 // Both bounds are inclusive, and the comparison is between the stored strings and
				 // text from the same formatter.
				 String sWhere = " (fecha_inicial <= '"+ERPMobile.SQLiteDateFormat.format(dFecha)+"' and fecha_final >= '"+ERPMobile.SQLiteDateFormat.format(dFecha)+"') ";
				 //1-Domingo, 2-Lunes, 3-Martes, 4-Miercoles, 5-Jueves, 6-Viernes, 7-Sábado 
				 if (bFiltrarFranjaHoraria)
				 {
					 // Calendar.DAY_OF_WEEK gives 1 for Sunday through 7 for Saturday, the same
					 // encoding getOfertasFromERP stores. On a Monday this becomes like '%2%'.
					 Calendar c = Calendar.getInstance();
					 int day = c.get(Calendar.DAY_OF_WEEK);
					 // The time check uses the device's current local time, not dFecha. The
					 // comparison is strict, so a slot is excluded at exactly its start or end
					 // second. Offers with no schedule row pass through the dias_semana is null
					 // branch.
					 sWhere+=" and ((dias_semana like '%"+String.valueOf(day)+"%' and desde < time(datetime('now', 'localtime')) and hasta > time(datetime('now', 'localtime'))) or dias_semana is null) ";
				 }
				 //Los códigos van como parámetros para no romper la consulta
				 ArrayList<String> alArgs = new ArrayList<String>();
				 // Each ? placeholder is appended together with its argument, so the order of
				 // alArgs must keep matching the order of the placeholders. The article code is
				 // always present, while the subfamily and brand clauses are added only when
				 // non-empty.
				 sWhere+= " and (articulo_=? ";
				 alArgs.add(String.valueOf(tArticulo.getArticulo_()));
				 if (tArticulo.getSubfamilia()!=null && tArticulo.getSubfamilia().getSubfamilia_().isEmpty()==false)
				 {
					 sWhere+= " or subfamilia_=?";
					 alArgs.add(tArticulo.getSubfamilia().getSubfamilia_());
				 }
				 
				 if (tArticulo.getMarca_()!=null && tArticulo.getMarca_().isEmpty()==false)
				 {
					 sWhere+= " or marca_=?";
					 alArgs.add(tArticulo.getMarca_());
				 }
				 sWhere+= " ) ";
				 
				 // Rows with an article code sort before rows without one, then those with a
				 // brand. Because the dedup keeps the first row per offer, the kept TOferta's
				 // iAplicaSobre reflects the most specific match.
				 String sOrderBy="articulo_ desc, marca_ desc, subfamilia_ desc";

				 queryBuilder.setProjectionMap(mColumnMap);

				 cursor = queryBuilder.query(database,null, sWhere, alArgs.toArray(new String[0]), null, null, sOrderBy);
				 cursor.moveToFirst();
				 while(!cursor.isAfterLast())
				 {
					 TOferta tOferta = cursorToOferta(cursor);
					 Iterator IterOfertas = alOfertas.iterator();
					 boolean bAnadir = true;
					 //Añado la oferta si no está ya
					 while(IterOfertas.hasNext())
					 {
						 TOferta OfertaAux = (TOferta) IterOfertas.next();
						 // Only oferta_ is compared, so two rows with the same number but a
						 // different tipo_ collapse into the first one seen.
						 if (OfertaAux.getOferta_() == tOferta.getOferta_())
							 bAnadir = false;
					 }
					 if (bAnadir)//Va aquí. porque tengo podo el resto de datos de la oferta
					 {
						 alOfertas.add(tOferta);
					 }
					 cursor.moveToNext();
				 }		 

				 cursor.close();					
			}
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en DSOferta::getOfertasArticulo", e);
		}	

		return alOfertas;		
	}
	
	//A mostrar en el detalle de la oferta				
	public ArrayList<String[]> getHorariosOferta(int iOferta_)
	{	
		// Each row is {dias_semana, desde, hasta}, where days use 1 for Sunday through 7 for
		// Saturday. Returns an empty list when the offer has no schedule, or null on error.
		ArrayList<String[]> listaHorarios = new ArrayList<String[]>();
		Cursor cursorOferta;
		HashMap<String,String> mColumnMap = new HashMap<String,String> ();
		
		try
		{
			 mColumnMap.put("oh.dias_semana","oh.dias_semana as dias_semana");
			 mColumnMap.put("oh.desde","oh.desde as desde");
			 mColumnMap.put("oh.hasta","oh.hasta as hasta");

			 SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			 String table="oferta_horario oh ";
			 queryBuilder.setTables(table);
			 
			 String sWhere = " oh.oferta_ = "+String.valueOf(iOferta_);
			 String sOrderBy = "desde asc";
			 
			 queryBuilder.setProjectionMap(mColumnMap);

			 cursorOferta = queryBuilder.query(database,null, sWhere, null, null, null, sOrderBy);
			 cursorOferta.moveToFirst();
			 String sDias;
			 String sDesde;
			 String sHasta;
			 while (!cursorOferta.isAfterLast())
			 {
				 sDias = cursorOferta.getString(cursorOferta.getColumnIndex("dias_semana"));
				 sDesde = cursorOferta.getString(cursorOferta.getColumnIndex("desde"));
				 sHasta = cursorOferta.getString(cursorOferta.getColumnIndex("hasta"));
				 
				 String[] sRow = new String[3];
				 sRow[0] = sDias;
				 sRow[1] = sDesde;
				 sRow[2] = sHasta;
				 listaHorarios.add(sRow);

				 cursorOferta.moveToNext();
			 }		 
		}
		catch (Exception e)
		{
			ERPMobile.mostrarToastDesdeThread("Error cargando horarios de ofertas: "+e.getMessage());
			listaHorarios=null;
		}

		return listaHorarios;				
	}
	
	                                
	/**
	 * Lists one kind of detail code for an offer as {code, aplica_dto} rows, where iTipoDetalle is
	 * 1 article, 2 brand or 3 subfamily. For any other value only aplica_dto is selected, sDato
	 * stays "", and the list comes back empty.
	 */
	public ArrayList<String[]> getDetallesOfertaXY(int iOferta_, int iTipoDetalle){
	
		ArrayList<String[]> listaDetalles = new ArrayList<String[]>();

		Cursor cursorOferta;
		HashMap<String,String> mColumnMap = new HashMap<String,String> ();
		
		try
		{
			//1-Artículo, 2-Marca, 3-Subfamilia
			switch (iTipoDetalle)
			{
				case 1:	mColumnMap.put("od.articulo_","od.articulo_ as articulo_");
						break;
				case 2: mColumnMap.put("od.marca_","od.marca_ as marca_");
						break;
				case 3: mColumnMap.put("od.subfamilia_","od.subfamilia_ as subfamilia_");
						break;
			}

			 mColumnMap.put("od.aplica_dto","od.aplica_dto as aplica_dto");
			
			 SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			 String table="oferta o left join oferta_detalle od on o.oferta_=od.oferta_ ";
			 queryBuilder.setTables(table);
			 
			 String sWhere = " o.oferta_ = "+String.valueOf(iOferta_);
			 String sOrderBy = "1 ASC";
			 
 			 queryBuilder.setProjectionMap(mColumnMap);

			 cursorOferta = queryBuilder.query(database,null, sWhere, null, null, null, sOrderBy);
			 cursorOferta.moveToFirst();
			 while (!cursorOferta.isAfterLast())
			 {
				 String sAplicaOferta;
				 String sDato="";
				 switch (iTipoDetalle)
				 {
				 	case 1:	sDato= cursorOferta.getString(cursorOferta.getColumnIndex("articulo_"));
							break;
				 	case 2:	sDato= cursorOferta.getString(cursorOferta.getColumnIndex("marca_"));
							break;
				 	case 3: sDato= cursorOferta.getString(cursorOferta.getColumnIndex("subfamilia_"));
							break;
				 }

				 // Skips lines of another kind and the all-null row the left join yields for an
				 // offer without details.
				 if (sDato!=null && sDato.isEmpty()==false)
				 {
					 sAplicaOferta = cursorOferta.getString(cursorOferta.getColumnIndex("aplica_dto"));				 

					 String[] sRow = new String[2];
					 sRow[0] = sDato;
					 sRow[1] = sAplicaOferta;
					 listaDetalles.add(sRow);
				 }
				 		
				 cursorOferta.moveToNext();
			 }		 
	
		}
		catch (Exception e)
		{
			ERPMobile.mostrarToastDesdeThread("Error getDetallesOfertaXY: "+e.getMessage());
			listaDetalles=null;
		}

		return listaDetalles;		
	}		
	
	/**
	 * Fetches one batch of offers from the ERP, with iIteracion passed through to the server, and
	 * stores them. Returns the number of elements that reached saveOferta, whatever that call
	 * returns. Returns -1 when the fetch fails, times out or yields a null array, because size()
	 * on null throws. An element that throws is logged and skipped.
	 */
	public int getOfertasFromERP(int iIteracion) throws Exception
	{
		int ret=0;

		//Preparo hilo para ir al ERP
		FutureTask<TJSONArray>futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetOfertasFromERP(iIteracion));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);
		TJSONArray JSONArrayData=null;

		try
		{
			// Blocks up to 60 seconds; a timeout or a failure inside the callable surfaces as an
			// exception and leads to -1.
			JSONArrayData = futureTaskDataFromERP.get(60L,TimeUnit.SECONDS);
			for (int i=0; i < JSONArrayData.size(); i++)
			{
				try
				{
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
					TOferta tOferta = new TOferta();					
					tOferta.ofertaFromJSONObject(JSONObjeto);
					// Default app encoding meaning every day.
					String sDias="1234567";

					try
					{
						//Tramo horario, capturo datos una a una
						Date dtDesde;
						Date dtHasta;

						// Defaults cover the whole day, so a schedule row with no hours from the
						// ERP is stored as 00:00:00 to 23:59:59.
						dtDesde = ERPMobile.timeFormat.parse("00:00:00");
						dtHasta = ERPMobile.timeFormat.parse("23:59:59");
						
						// A schedule row is written only when the ERP sends days; hours without
						// days are ignored.
						if (JSONObjeto.get("dias_semana")!=null)//La hora no cuenta
						{
							// The ERP sends seven 0/1 flags in Monday-to-Sunday order, and they
							// are rebuilt here as Sunday-first day numbers. For example, "1000001"
							// (Monday and Sunday) becomes "12". "0000000" becomes "", which the
							// like filter in getOfertasArticulo never matches. A string shorter
							// than seven characters throws in charAt, which goes to the schedule
							// catch below.
							String diasERP = JSONObjeto.getString("dias_semana").trim();
							//Si no es todos los dias, reconstruyo por si viene diferente de 1-7 en el ERP
							//<xs:totalDigits value="7"/>
							//<xs:pattern value="[0,1]{7}"/>
							if (diasERP.equals("1111111")==false)
							{
								//Reconstruyo dias semana
								String diasApp="";
								char L = diasERP.charAt(0);
								char M = diasERP.charAt(1);
								char X = diasERP.charAt(2);
								char J = diasERP.charAt(3);
								char V = diasERP.charAt(4);
								char S = diasERP.charAt(5);
								char D = diasERP.charAt(6);
							
								diasApp+=String.valueOf(D == '1' ? "1" : "");
								diasApp+=String.valueOf(L == '1' ? "2" : "");
								diasApp+=String.valueOf(M == '1' ? "3" : "");
								diasApp+=String.valueOf(X == '1' ? "4" : "");
								diasApp+=String.valueOf(J == '1' ? "5" : "");
								diasApp+=String.valueOf(V == '1' ? "6" : "");
								diasApp+=String.valueOf(S == '1' ? "7" : "");						
								
								sDias = diasApp;
							}
							//Hasta aquí los dias de forma correcta
							
							//Guardo la hora, solo cuando tenga día??
							//Tramo horario, capturo datos una a una
							
							if (JSONObjeto.get("desde")!=null && JSONObjeto.get("hasta")!=null)
							{
								dtDesde = ERPMobile.timeFormat.parse(JSONObjeto.getString("desde").trim());
								dtHasta = ERPMobile.timeFormat.parse(JSONObjeto.getString("hasta").trim());
							}
							//Guardo la hora para el día
							ContentValues nuevoHorario = new ContentValues();
							nuevoHorario.put("oferta_", Integer.valueOf(String.valueOf(tOferta.getOferta_())));
							nuevoHorario.put("dias_semana", sDias);
							nuevoHorario.put("desde", ERPMobile.timeFormat.format(dtDesde));
							nuevoHorario.put("hasta", ERPMobile.timeFormat.format(dtHasta));
							// CONFLICT_REPLACE makes a re-import overwrite a schedule row with the
							// same key instead of failing.
							database.insertWithOnConflict( "oferta_horario", null, nuevoHorario, SQLiteDatabase.CONFLICT_REPLACE);	
						}
					}
					catch (Exception e)
					{					
						// A schedule failure only shows a toast; the offer itself is still saved
						// and counted.
						ERPMobile.mostrarToastDesdeThread("Error guardando horario: "+e.getMessage());
					}
					
					//Guardo oferta
					saveOferta(tOferta);
					ret++;
				}
				catch (Exception e)
				{
					Log.e("ERPMobile", "Error almacenando ofertas: "+e.getMessage());
				}
			}				
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error importando ofertas: "+e.getMessage());
			ret=-1;
		}

		es.shutdown();
		return ret;		
	}
	
	/**
	 * Fetches one batch of detail lines for offer iOferta and inserts them. Returns how many lines
	 * were inserted, or -1 when the fetch fails, times out or yields a null array. Failures on
	 * single elements are only logged.
	 */
	public int getDetallesOfertasFromERP(int iOferta, int iIter)
	{
		int ret=0;

		//Preparo hilo para ir al ERP
		FutureTask<TJSONArray>futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetDetallesOfertasFromERP(iOferta, iIter));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);
		TJSONArray JSONArrayData=null;

		try
		{
			JSONArrayData = futureTaskDataFromERP.get(60L,TimeUnit.SECONDS);
			for (int i=0; i < JSONArrayData.size(); i++)
			{
				try
				{
					TJSONObject JSONDetalleOferta = JSONArrayData.getJSONObject(i);
					ContentValues cvDetalleOferta = new ContentValues();
					
					// Only fields present in the JSON are put, so absent ones are left to the
					// table's defaults.
					if (JSONDetalleOferta.get("oferta_")!=null)
						cvDetalleOferta.put("oferta_",Integer.valueOf(JSONDetalleOferta.getString("oferta_")));

					if (JSONDetalleOferta.get("tipo_")!=null)
						cvDetalleOferta.put("tipo_",Integer.valueOf(JSONDetalleOferta.getString("tipo_")));
								
					if (JSONDetalleOferta.get("subfamilia_")!=null)
						cvDetalleOferta.put("subfamilia_",String.valueOf(JSONDetalleOferta.getString("subfamilia_")));
	
					if (JSONDetalleOferta.get("articulo_")!=null)
						cvDetalleOferta.put("articulo_", String.valueOf(JSONDetalleOferta.getString("articulo_")));
	
					if (JSONDetalleOferta.get("marca_")!=null)
						cvDetalleOferta.put("marca_", String.valueOf(JSONDetalleOferta.getString("marca_")));
					
					if (JSONDetalleOferta.get("aplica_dto")!=null)
						cvDetalleOferta.put("aplica_dto",String.valueOf(JSONDetalleOferta.getString("aplica_dto")));
					
					// Local alias of the same shared handle.
					SQLiteDatabase database = this.database;
	
					 try
					 {
						 // insertOrThrow makes a rejected line throw. That line is then logged,
						 // not counted, and its brand is not written.
						 database.insertOrThrow("oferta_detalle", null, cvDetalleOferta);
						 //Dentro del ok de la oferta
						 try
						 {
							 //Grabo también la marca
							 ContentValues nuevaMarca = new ContentValues();
							 // The brand is upserted only after its detail line went in. If the
							 // element has neither brand field the values are empty, and any
							 // failure here is only logged, so the line stays counted.
							 if (JSONDetalleOferta.get("marca_")!=null)
								 nuevaMarca.put("marca_",String.valueOf(JSONDetalleOferta.getString("marca_")));
							 if (JSONDetalleOferta.get("marca")!=null)
								 nuevaMarca.put("marca",String.valueOf(JSONDetalleOferta.getString("marca")));
							 database.insertWithOnConflict( "marca", null, nuevaMarca, SQLiteDatabase.CONFLICT_REPLACE);	
						}
						 catch (Exception e)
						 {
							Log.e("ERPMobile", "Error guardando marca-oferta", e);
						 }
						 ret++;
					 }
					 catch (Exception e)
					 {
						 Log.e("ERPMobile", "Error almacenando detalle de oferta: "+e.getMessage());
					 }
				}
				catch (Exception e)
				{
					Log.e("ERPMobile", "Error almacenando detalle de oferta: "+e.getMessage());
				}
			}				
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error importando detalle de oferta: "+e.getMessage());
			ret=-1;
		}

		es.shutdown();
		return ret;		
	}

	
	/**
	 * Runs on the executor thread and asks the server for one offer batch using the device login
	 * JSON. On a DBXException whose lowercased message contains "session has expired" it retries
	 * once; any other error is rethrown as a plain Exception carrying only the message. A
	 * non-empty ret.error also throws. Because err is a Java String, the callee cannot change it,
	 * so server errors arrive only in ret.error. The returned array may be null.
	 */
	private static class GetOfertasFromERP implements Callable<TJSONArray>
	{
		/**
		 * Batch index passed unchanged to the server call.
		 */
		private int iIter;
				
		public GetOfertasFromERP(int iIteracion)
		{
			iIter=iIteracion;
		}
		
		@Override
		public TJSONArray call() throws Exception {
			TJSONArray JSONArrayData;
			
			// Is the task interrupted?
			Thread.sleep(0);
			String err="";

			DSProxy.TGesLanERPMobileServerMethods.GetOfertasJSONReturns ret;
			
			try 
			{
				try
				{	
					ret = ERPMobile.ServerMethods.GetOfertasJSON(ERPMobile.getJSONLoginDevice(), iIter, err);
				}
				catch (DBXException e) 
				{
					if (e.getMessage().toLowerCase().contains("session has expired")) {
						ret = ERPMobile.ServerMethods.GetOfertasJSON(ERPMobile.getJSONLoginDevice(), iIter, err);
					}
					else
					{
						throw new Exception(e.getMessage());
					}
				}
				
				if (!ret.error.isEmpty())
					throw new Exception(ret.error);				
				
				JSONArrayData=ret.returnValue;
	
				if (JSONArrayData!=null)
				{
					int iCount = JSONArrayData.size();
				}
								
				return JSONArrayData;
			}
			catch (Exception e)
			{
				throw new Exception(e.getMessage());
			}
			
		}
	}
	
	
	/**
	 * Same call-and-retry pattern as GetOfertasFromERP, for the detail lines of one offer and
	 * batch.
	 */
	private static class GetDetallesOfertasFromERP implements Callable<TJSONArray>
	{
		
		/**
		 * Offer number whose detail lines are requested.
		 */
		private int iOferta_;
		/**
		 * Batch index passed unchanged to the server call.
		 */
		private int iIteracion;
	
				
		public GetDetallesOfertasFromERP(int iOferta, int iIter)
		{
			this.iOferta_=iOferta;
			this.iIteracion=iIter;
		}
		
		@Override
		public TJSONArray call() throws Exception {
			TJSONArray JSONArrayData;
			
			// Is the task interrupted?
			Thread.sleep(0);
			String err="";

			DSProxy.TGesLanERPMobileServerMethods.GetDetallesOfertaJSONReturns ret;
			
			try 
			{
				try
				{	
					ret = ERPMobile.ServerMethods.GetDetallesOfertaJSON(ERPMobile.getJSONLoginDevice(), iOferta_, iIteracion, err);
				}
				catch (DBXException e) 
				{
					if (e.getMessage().toLowerCase().contains("session has expired")) {
						ret = ERPMobile.ServerMethods.GetDetallesOfertaJSON(ERPMobile.getJSONLoginDevice(), iOferta_, iIteracion, err);
					}
					else
					{
						throw new Exception(e.getMessage());
					}
				}
				
				if (!ret.error.isEmpty())
					throw new Exception(ret.error);				
				
				JSONArrayData=ret.returnValue;
	
				if (JSONArrayData!=null)
				{
					int iCount = JSONArrayData.size();
				}
								
				return JSONArrayData;
			}
			catch (Exception e)
			{
				throw new Exception(e.getMessage());
			}
		}
	}
		
}

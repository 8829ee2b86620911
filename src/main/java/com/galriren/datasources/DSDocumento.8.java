package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TLineaDocumento;
import com.galriren.erp.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"nls"})
public class DSDocumento
{
	private SQLiteDatabase database = ERPMobile.database;

	public ArrayList<HashMap<String, String>> loadDocumentosAccionLigero(int accion_)
	{
		ArrayList<HashMap<String, String>> ListaDocumentos = new ArrayList<HashMap<String, String>>();
		Cursor cursor;
		
		HashMap<String, String> MyMap = new HashMap<String, String>();
		
		try
		{
			MyMap.put("dc.tipo_", "dc.tipo_ as tipo_");
			MyMap.put("dc.serie_", "dc.serie_ as serie_");
			MyMap.put("dc.numero_", "dc.numero_ as documento_");
			// Only used as a presence flag: a null here means the left join found no local
			// document for this row.
			MyMap.put("d.tipo_", "d.tipo_ as existe_doc");
			MyMap.put("serie_fac", "serie_fac");
			MyMap.put("documento_fac", "documento_fac");
			MyMap.put("fecha_fac", "fecha_fac");
			MyMap.put("facturado", "facturado");			
			MyMap.put("fecha", "fecha");
			MyMap.put("imp_iva", "imp_iva");
			MyMap.put("imp_dto", "imp_dto");
			MyMap.put("base", "base");
			MyMap.put("total", "total");

			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			// The second OR branch also matches invoices (tipo_ 11 or 82) by the invoice series
			// and number of a delivery note, so existe_doc is non-null when either the document
			// itself or a document invoiced into it is stored locally.
			builder.setTables("docs_crm dc left join documento d " +
				" on (dc.tipo_ = d.tipo_ and dc.serie_ = d.serie_ and dc.numero_ = d.documento_) " +
				" or ((dc.tipo_ = 11 or dc.tipo_ = 82)" +
				" and dc.serie_ = d.serie_fac and dc.numero_ = d.documento_fac)" );
			
			// "1=1" lets the accion_ filter be appended with "and" or left out; accion_ 0 means no
			// filter, so every row of docs_crm is loaded.
			String pmWhere = "1=1 ";
			if (accion_ != 0)
				pmWhere += " and dc.accion_ = " + String.valueOf(accion_);

			builder.appendWhere(pmWhere);
			builder.setProjectionMap(MyMap);
			
			cursor = builder.query(database, null, null, null, null, null, "dc.serie_ ASC, dc.numero_ DESC");
		
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				HashMap<String, String> map = new HashMap<String, String>();
				boolean facturado = false;
				map.put("tipo_", cursor.getString(cursor.getColumnIndex("tipo_")));
				map.put("serie_", cursor.getString(cursor.getColumnIndex("serie_")));
				map.put("documento_", cursor.getString(cursor.getColumnIndex("documento_")));
				// A missing invoice series or number becomes "-1", so callers always get a
				// non-null string in these two keys.
				if (cursor.getString(cursor.getColumnIndex("serie_fac")) == null)
					map.put("serie_fac", "-1");
				else
					map.put("serie_fac", cursor.getString(cursor.getColumnIndex("serie_fac")));
				if (cursor.getString(cursor.getColumnIndex("documento_fac")) == null)
					map.put("documento_fac", "-1");
				else
					map.put("documento_fac", cursor.getString(cursor.getColumnIndex("documento_fac")));
				if (cursor.getString(cursor.getColumnIndex("facturado")) != null)
					facturado = cursor.getString(cursor.getColumnIndex("facturado")).equals("1");
				map.put("facturado", String.valueOf(facturado));
				map.put("fecha", cursor.getString(cursor.getColumnIndex("fecha")));
				// For invoiced rows the date shown is the invoice date rather than the document
				// date.
				if (facturado)
					map.put("fecha", cursor.getString(cursor.getColumnIndex("fecha_fac")));
				map.put("iva", cursor.getString(cursor.getColumnIndex("imp_iva")));
				map.put("dto", cursor.getString(cursor.getColumnIndex("imp_dto")));
				map.put("base", cursor.getString(cursor.getColumnIndex("base")));
				map.put("total", cursor.getString(cursor.getColumnIndex("total")));

				if (cursor.getString(cursor.getColumnIndex("existe_doc")) == null)
					map.put("existe_doc", "false");
				else
					map.put("existe_doc", "true");
				
				ListaDocumentos.add(map);
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "DSDocumento::loadDocumentosAccionLigero", e);
			ERPMobile.mostrarToastDesdeThread("Error cargando documentos asociados a una acción: " + e.getMessage());
			// On any error the caller gets null instead of a partial list, so callers must check
			// for null as well as for an empty list.
			ListaDocumentos = null;
		}
		
		return ListaDocumentos;	}

	public ArrayList<String> loadDocumentosDeCobros()
	{
		ArrayList<String> ListaDocumentos = new ArrayList<String>();
		Cursor cursor;
		
		HashMap<String, String> MyMap = new HashMap<String, String>();
		
		try
		{
			// The projection key equals the full expression so the builder passes it through
			// unchanged; the result is zero padded, e.g. serie 3 and documento 125 give
			// "0003/0000125".
			MyMap.put("substr('0000'||serie_, -4, 4)||'/'||substr('0000000'||documento_, -7, 7) as factura", "substr('0000'||serie_, -4, 4)||'/'||substr('0000000'||documento_, -7, 7) as factura");
			
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("movimientocartera mc");
			
			// Leaves out collection entries whose series/number already appears as the invoice of
			// a local document; rows with serie_fac or documento_fac 0 are excluded from that
			// subquery so they never hide an entry.
			String pmWhere = " (serie_||'/'||documento_) not in (select (serie_fac||'/'||documento_fac) from documento where serie_fac!=0 and documento_fac!=0)";
			builder.appendWhere(pmWhere);
			builder.setProjectionMap(MyMap);
			
			cursor = builder.query(database, null, null, null, null, null,
					"serie_ ASC, documento_ DESC, fecha DESC ");
		
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				ListaDocumentos.add(cursor.getString(cursor.getColumnIndex("factura")));
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "DSDocumento::loadDocumentosDeCobros", e);
			ERPMobile.mostrarToastDesdeThread("Error cargando facturas de cobros: " + e.getMessage());
			ListaDocumentos = null;
		}
		
		return ListaDocumentos;
	}
	
	public ArrayList<HashMap<String, String>> loadPresupuestosPosibleClienteLigero(int posible_cliente_)
	{
		ArrayList<HashMap<String, String>> ListaDocumentos = new ArrayList<HashMap<String, String>>();
		Cursor cursor;
		
		HashMap<String, String> MyMap = new HashMap<String, String>();
		
		try
		{
			MyMap.put("tipo_", "tipo_");
			MyMap.put("serie_","serie_");
			MyMap.put("almacen_", "almacen_");
			MyMap.put("documento_", "documento_");
			MyMap.put("formaenvio_", "formaenvio_");
			MyMap.put("serie_fac", "serie_fac");
			MyMap.put("documento_fac", "documento_fac");
			MyMap.put("fecha_fac", "fecha_fac");
			MyMap.put("facturado", "facturado");
			// posible_cliente_ comes from the joined table; the where clause below filters on
			// pc.posible_cliente_, so documents without a matching possible client are dropped
			// despite the left join.
			MyMap.put("posible_cliente_", "pc.posible_cliente_");
			MyMap.put("fecha", "fecha");
			MyMap.put("imp_iva", "imp_iva");
			MyMap.put("imp_dto", "imp_dto");
			MyMap.put("base", "base");
			MyMap.put("total", "total");
			MyMap.put("nombre", "nombre");
			MyMap.put("nomcomercial", "nomcomercial");

			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("documento d left join posible_cliente pc on d.posible_cliente_ = pc.posible_cliente_");

			// Only document types 8 and 79 are loaded here.
			String pmWhere = " (tipo_ = 8 or tipo_ = 79)";
			pmWhere += " and pc.posible_cliente_ = " + posible_cliente_;
			
			builder.appendWhere(pmWhere);
			builder.setProjectionMap(MyMap);
			
			cursor = builder.query(database, null, null, null, null, null,"serie_ ASC, documento_ DESC");

			String keyNombreAMostrar = ERPMobile.context.getResources().getString(R.string.key_clientes_nombre_a_mostrar);
			// The preference is stored as a string; 1 shows the trade name, 2 the legal name, and
			// any other value leaves the name empty. A non-numeric value throws and the whole load
			// returns null.
			int iTipoNombre = Integer.valueOf(ERPMobile.bdPrefs.getString(keyNombreAMostrar, "1"));			

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				HashMap<String, String> map = new HashMap<String, String>();
				String nombreAMostrar ="";
				boolean facturado = false;
				
				switch (iTipoNombre) 
				{
					case 1:		nombreAMostrar = cursor.getString(cursor.getColumnIndex("nomcomercial"));
								break;
					case 2:		nombreAMostrar = cursor.getString(cursor.getColumnIndex("nombre"));
								break;
					default:	break;
				}
				map.put("nombreamostrar", nombreAMostrar);
				
				if (cursor.getString(cursor.getColumnIndex("facturado")) != null)
					facturado = cursor.getString(cursor.getColumnIndex("facturado")).equals("1");
				
				if (facturado) 
					map.put("fecha", cursor.getString(cursor.getColumnIndex("fecha_fac")));
				else 
					map.put("fecha", cursor.getString(cursor.getColumnIndex("fecha")));


				map.put("tipo_", cursor.getString(cursor.getColumnIndex("tipo_")));
				map.put("serie_", cursor.getString(cursor.getColumnIndex("serie_")));
				map.put("documento_", cursor.getString(cursor.getColumnIndex("documento_")));
				map.put("almacen_", cursor.getString(cursor.getColumnIndex("almacen_")));
				map.put("formaenvio_", cursor.getString(cursor.getColumnIndex("formaenvio_")));
				if (cursor.getString(cursor.getColumnIndex("serie_fac")) != null)
					map.put("serie_fac", cursor.getString(cursor.getColumnIndex("serie_fac")));
				else
					map.put("serie_fac", "-1");
				if (cursor.getString(cursor.getColumnIndex("documento_fac")) != null)
					map.put("documento_fac", cursor.getString(cursor.getColumnIndex("documento_fac")));
				else
					map.put("documento_fac", "-1");
				if (cursor.getString(cursor.getColumnIndex("facturado")) != null)
					map.put("facturado", String.valueOf(cursor.getString(cursor.getColumnIndex("facturado")).equals("1")));
				else
					map.put("facturado", "false");
				
				map.put("iva", cursor.getString(cursor.getColumnIndex("imp_iva")));
				map.put("dto", cursor.getString(cursor.getColumnIndex("imp_dto")));
				map.put("base", cursor.getString(cursor.getColumnIndex("base")));
				map.put("total", cursor.getString(cursor.getColumnIndex("total")));
				// These flags start as "false" for every row; they are per-row UI state and are
				// not read from the database.
				map.put("seleccionado", "false");
				map.put("actualizando", "false");
				map.put("error", "false");
				map.put("ok", "false");
				ListaDocumentos.add(map);
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "DSDocumento::loadPresupuestosPosibleClienteLigero", e);
			ERPMobile.mostrarToastDesdeThread("Error cargando presupuestos de posibles cliente: " + e.getMessage());
			ListaDocumentos = null;
		}
		
		return ListaDocumentos;
		
	}
	
	// Returns the number of documents stored or updated, or -1 if the remote call failed or did
	// not answer within 60 seconds.
	public int getDocumentosDeCobrosFromERP(String listaDocumentos)
	{
		int ret = 0;
		
		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetDocumentosDeCobrosFromERP(listaDocumentos));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);

		// Bloqueante hasta 60 segundos o terminar antes
	    try
	    {
	    	TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
	    	
	    	for (int i=0; i<JSONArrayData.size(); i++)
	    	{
	    		// A failure on one document is logged and skipped, so ret counts only the
	    		// documents that were stored.
	    		try
	    		{
		    		TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
		    		
					TDocumento Albaran =  new TDocumento();
					Albaran.documentoFromJSONObject(JSONObjeto);
					
					// Upsert keyed on tipo_, serie_ and documento_.
					if (existeDocumento(Albaran.getTipo_(), Albaran.getSerie().getSerie_(), Albaran.getDocumento_()))
						updateDocumento(Albaran);
					else
						saveDocumento(Albaran);
					
					ret ++;
	    		}
	    		catch (Exception e)
				{
					Log.e("ERPMobile", "Error en DSDocumento::getDocumentosDeCobrosFromERP", e);
				}
				
	    	}
	    }
	    catch (Exception e)
	    {
	    	Log.e("ERPMobile", "Error en DSDocumento::getDocumentosDeCobrosFromERP", e);
	    	ret = -1;
	    }
	    
	    // Shut down on every path; a timed-out task is not cancelled and may keep running.
	    es.shutdown();
	    
	    return ret;
	}

	// Copies the stored budget into an order of type 80 with the next proposed number, carrying
	// over only the quantity still pending on each line. Returns null on any error.
	public TDocumento pasarAPedido(TDocumento Presupuesto)
	{
		TDocumento Pedido = new TDocumento();
		TDocumento PresupuestoIni;
		DSReferenciaSalida dsReferenciaSalida;
		
		dsReferenciaSalida = new DSReferenciaSalida();
		
		try
		{
			PresupuestoIni = loadDocumento(Presupuesto.getTipo_(), Presupuesto.getSerie().getSerie_(), Presupuesto.getDocumento_());
			
			// Pedido is the same object just loaded, so every change below is made on that copy
			// and not on the Presupuesto passed in.
			Pedido = PresupuestoIni;
			Pedido.setTipo_(80);	// Pedido
			Pedido.setFecha_vigencia(ERPMobile.FECHA_BLANCO);
			Pedido.setFecha_firma(ERPMobile.FECHA_BLANCO);
			Pedido.setContacto_firma(-1);
			Pedido.setFirma(null);
			Pedido.setTipo_firma(0);

			// The number is proposed for the budget's series, so the order stays in the same
			// series.
			int iPropuestaPedido = propuestaSiguienteNumDocumento(Pedido.getTipo_(), Presupuesto.getSerie().getSerie_());
			
			Pedido.setDocumento_(iPropuestaPedido);
			
			int iNumLinPedido = 0;
			Pedido.getLineas().clear();
	    	Iterator<TLineaDocumento> iterLineasPresupuesto = Presupuesto.getLineas().iterator();
	    	while (iterLineasPresupuesto.hasNext())
	    	{
	    		TLineaDocumento LineaPresupuesto = iterLineasPresupuesto.next();
	    		
	    		// cantidad_aux holds the amount already moved to an order; e.g. cantidad 10 and
	    		// cantidad_aux 4 leave 6 for the new line.
	    		double dCantRestante = LineaPresupuesto.getCantidad() - LineaPresupuesto.getCantidad_aux();
	    		
	    		// Fully converted lines are skipped, so order lines are renumbered from 0 without
	    		// gaps.
	    		if (dCantRestante != 0)
	    		{
		    		TLineaDocumento LineaPedido = new TLineaDocumento(LineaPresupuesto);
		    		LineaPedido.setTipo_(Pedido.getTipo_());
		    		LineaPedido.setSerie(Pedido.getSerie());
		    		LineaPedido.setDocumento_(Pedido.getDocumento_());
		    		LineaPedido.setNum_linea_(iNumLinPedido); 
		    		LineaPedido.setCantidad(dCantRestante);
		    		LineaPedido.setCantidad_aux((double) 0);
		    		
		    		LineaPedido.recalcularTotalesLinea();
		    		
		    		Pedido.getLineas().add(LineaPedido);
		    		iNumLinPedido++;
		    		
		    		// Actualizar presupuesto
					LineaPresupuesto.setCantidad_aux(LineaPresupuesto.getCantidad());
					
		    		// Guardar referencias entre lineas de Presupuesto y Pedido
					dsReferenciaSalida.saveReferenciaEntreLineas(LineaPresupuesto, LineaPedido);
					// Links are saved in both directions, from budget to order and from order to
					// budget.
					dsReferenciaSalida.saveReferenciaEntreLineas(LineaPedido, LineaPresupuesto);
	    		}
	    	}
	    	
	    	Pedido.recalcularDocumento();
	    	
	    	// The budget is always marked as fully converted, even when no line had a pending
	    	// quantity.
	    	Presupuesto.setEstadoPresupuesto(3); // Totalmente convertido en pedido
	    	Presupuesto.setEstadoPresupuestoPedido(1); //tienePedido = true
			
	    	// The budget is updated before the order is saved; if saving the order throws, the
	    	// budget stays marked as converted.
	    	updateDocumento(Presupuesto);
	    	
			saveDocumento(Pedido);

			
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "DSDocumento::pasarAPedido", e);
			ERPMobile.mostrarToastDesdeThread("Error pasando presupuesto a pedido: " + e.getMessage());
			Pedido = null;
		}
		
		return Pedido;
	}
	

	public boolean updateEstadoPresupuesto(TDocumento Documento)
	{
		boolean guardado = true;
		

		try
		{
			// Does nothing and still returns true when the document is not stored locally.
			if ( existeDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_()) )
			{
				ContentValues updateDocumento = new ContentValues();
				String where =
					"tipo_ = " + Documento.getTipo_() +
					" and serie_ = " + Documento.getSerie().getSerie_() +
					" and documento_ = " + Documento.getDocumento_();
				
				// Only estado is written; the other columns keep their stored values.
				updateDocumento.put("estado", Documento.getEstado());
				database.update("documento", updateDocumento, where, null);
			}
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en DSDocumento::updateEstadoPresupuesto", e);
			guardado = false;
		}
		
		return guardado;	}
	
	// Writes only anticipo and cobrado, and only when the document is stored locally.
	public boolean updateAnticipoTotal(TDocumento Documento)
	{
		boolean guardado = true;
		

		try
		{
			if ( existeDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_()) )
			{
				ContentValues updateDocumento = new ContentValues();
				String where =
					"tipo_ = " + Documento.getTipo_() +
					" and serie_ = " + Documento.getSerie().getSerie_() +
					" and documento_ = " + Documento.getDocumento_();
				
				updateDocumento.put("anticipo", Documento.getAnticipo());
				updateDocumento.put("cobrado", Documento.isCobrado());
				database.update("documento", updateDocumento, where, null);
			}
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en DSDocumento::updateAnticipoTotal", e);
			guardado = false;
		}
		
		return guardado;
	}
	
	public boolean hayFacturasNumeroMayor(int serie_, int numero_)
	{
		boolean bHayNumMayor;
		int max;
		Cursor cursor;

		try
		{
			// Looks at type 82 documents and invoiced type 10 documents in the series; with no
			// rows MAX is null and getInt gives 0.
			cursor = database.rawQuery("select MAX(documento_fac) from documento where serie_fac= " + String.valueOf(serie_) +
					" and (tipo_= 82 or (tipo_= 10 and facturado = 1))", null);

			cursor.moveToFirst();
			max = cursor.getInt(0);
			
			cursor.close();
			
			// Returns true when the number is equal as well as greater, so an already used number
			// counts as taken.
			if (max >= numero_)
				bHayNumMayor = true;
			else
				bHayNumMayor = false;
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "Error en DSDocumento::hayFacturasNumeroMayor", e);
			bHayNumMayor = false;
		}
		
		return bHayNumMayor;
	}
	
	public ArrayList<String> getAlbaranesDeFactura(int iSerie, int iFactura)
	{
		ArrayList<String> listaAlbaranes = new ArrayList<String>();
		Cursor cursor;
		
		HashMap<String, String> MyMap = new HashMap<String, String>();		
		
		try
		{
			MyMap.put("tipo_", "tipo_");
			MyMap.put("serie_", "serie_");
			MyMap.put("documento_", "documento_");
			MyMap.put("fecha", "fecha");

			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("documento");

			
			// Only invoiced type 10 documents linked to the given invoice series and number.
			String pmWhere = "tipo_ = 10" + 
					" and facturado = 1" +
					" and serie_fac = " + String.valueOf(iSerie) +
					" and documento_fac = " + String.valueOf(iFactura);
			
			builder.appendWhere(pmWhere);
			builder.setProjectionMap(MyMap);
			
			cursor = builder.query(database, null, null, null, null, null,null);
		
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				int iSerieAlb = cursor.getInt(cursor.getColumnIndex("serie_"));
				int iNumeroAlb = cursor.getInt(cursor.getColumnIndex("documento_"));
				// Dates are stored in the SQLite format and reformatted for display; a date that
				// cannot be parsed makes the whole method return null.
				String sFecha = ERPMobile.dateFormat.format(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha"))));
				String sDato = "Albarán " + String.format("%04d", iSerieAlb) + "/" + String.format("%07d", iNumeroAlb);
				sDato = sDato + "  -  Fecha " + sFecha;
				listaAlbaranes.add(sDato);				
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e("ERPMobile", "DSDocumento::getAlbaranesDeFactura", e);
			listaAlbaranes = null;
		}
		
		return listaAlbaranes;
	}
	
	public boolean getDocumentoSAFromERP(int iTipo, int iSerie, int iDocumento)
	{
		boolean res = false;
	    
	    FutureTask<TJSONObject> futureTaskDataFromERP = new FutureTask<TJSONObject>(new GetDocumentoSAFromERP(iTipo, iSerie, iDocumento));
	    ExecutorService es = Executors.newSingleThreadExecutor();
	    es.submit(futureTaskDataFromERP);

		// Bloqueante hasta 60 segundos o terminar antes
	    try 
	    {
		    TJSONObject JSONObjeto = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
		    
			try
			{
				// When the ERP reports that the document does not exist, the local copy is
				// deleted; otherwise the received document is inserted or updated.
				if (JSONObjeto.has("ERROR") && JSONObjeto.getString("ERROR").contains("DOCUMENTO NO EXISTE"))
				{
					TDocumento tDocumento = loadDocumento(iTipo, iSerie, iDocumento);
					deleteDocumento(tDocumento);
				}
				else
				{
					TDocumento tDocumento =  new TDocumento();
					tDocumento.documentoFromJSONObject(JSONObjeto);
					
					if (existeDocumento(tDocumento.getTipo_(), tDocumento.getSerie().getSerie_(), tDocumento.getDocumento_()))
						updateDocumento(tDocumento);
					else
						saveDocumento(tDocumento);
				}

				// true means the local store now matches the ERP answer; a storage error leaves
				// res false.
				res = true;
			}
			catch (Exception e)
			{
				Log.e("ERPMobile", "Error almacenando documento: " + e.getMessage());
			}
	    }
	    catch (Exception e)
	    {
	    	Log.e("ERPMobile", "Error importando documento: " + e.getMessage());
	    	res = false;
	    }
	    
	    es.shutdown();
	    
		return res;
	}
	
	

}

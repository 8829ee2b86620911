package com.galriren.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TLineaDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TPosibleCliente;
import com.galriren.clases.TSerie;
import java.util.ArrayList;
import java.util.HashMap;

public class DSDocumento {
	private SQLiteDatabase database = ERPMobile.database;

	/**
	 * Builds one TDocumento for an ERP invoice from every invoiced row (facturado = 1) sharing
	 * serie_fac/documento_fac. Amounts are summed over those rows and the remaining fields come
	 * from whichever row SQLite returns. Returns an empty TDocumento when nothing matches, and
	 * null on any exception.
	 */
	public TDocumento loadFacturaERP(int serie_fac,
								 int documento_fac)
	{
		TDocumento  Documento = new TDocumento();
		String sConsulta = "";
		
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try{
	        // Define el mapa de proyección de todos los campos (columnas)
	        // que se quiere que devuelva la consulta.
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");
			mColumnMap.put("serie_fac", "serie_fac");
			mColumnMap.put("documento_fac", "documento_fac");
			mColumnMap.put("fecha_fac", "fecha_fac");
			mColumnMap.put("facturado", "facturado");
			mColumnMap.put("cobrado", "cobrado");
			mColumnMap.put("cliente_", "cliente_");
			mColumnMap.put("posible_cliente_", "posible_cliente_");
			mColumnMap.put("vendedor_", "vendedor_");
			mColumnMap.put("repartidor", "repartidor");
			mColumnMap.put("formapago_", "formapago_");
			mColumnMap.put("almacen_", "almacen_");
			mColumnMap.put("formaenvio_", "formaenvio_");
			// The sum() entries turn the query into an aggregate, so exactly one row comes back
			// even when nothing matches. The non-aggregated columns then come from one of the
			// grouped rows.
			mColumnMap.put("sum(imp_iva) as imp_iva", "sum(imp_iva) as imp_iva");
			mColumnMap.put("sum(imp_rec) as imp_rec", "sum(imp_rec) as imp_rec");
			mColumnMap.put("sum(imp_dto) as imp_dto", "sum(imp_dto) as imp_dto");
			mColumnMap.put("sum(imp_tasas) as imp_tasas", "sum(imp_tasas) as imp_tasas");
			mColumnMap.put("sum(base) as base", "sum(base) as base");
			mColumnMap.put("sum(subtotal) as subtotal", "sum(subtotal) as subtotal");
			mColumnMap.put("sum(total) as total", "sum(total) as total");
			mColumnMap.put("sum(anticipo) as anticipo", "sum(anticipo) as anticipo");
			mColumnMap.put("conceptocartera_", "conceptocartera_");
			mColumnMap.put("subcuenta_", "subcuenta_");
			mColumnMap.put("firma_fac", "firma_fac");
			mColumnMap.put("fecha_firma_fac", "fecha_firma_fac");
			mColumnMap.put("contacto_firma_fac", "contacto_firma_fac");
			mColumnMap.put("id_terminal_fac", "id_terminal_fac");
			mColumnMap.put("tipo_firma", "tipo_firma");
			mColumnMap.put("tiene_ficheros", "tiene_ficheros");
			mColumnMap.put("num_docs", "num_docs");
	        		
	        
		     
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String table="documento";
			String columnTieneFicheros="tiene_ficheros";
			queryBuilder.setTables(table);
			queryBuilder.appendWhere("serie_fac = " + serie_fac + " and documento_fac = " + documento_fac + " and facturado = 1");
			queryBuilder.setProjectionMap(mColumnMap);
			// A null projection with a projection map selects every value of the map, so each key
			// here must be a valid SQL expression.
			Cursor cursor= queryBuilder.query(database,null,null,null,null,null,null);
    		// With no matching row an aggregate still returns one row, its columns NULL, so this
    		// branch can run for a missing invoice. fecha_fac is then null, and parsing it throws
    		// into the outer catch.
    		if (cursor.moveToFirst())
    		{
    				Documento.setTipo_(cursor.getInt(cursor.getColumnIndex("tipo_")));
    				
    				DSSerie dsSerie = new DSSerie();
    				//obtenemos la serie y la asignamos
    				Documento.getSerie().setSerie_(cursor.getInt(cursor.getColumnIndex("serie_")));
    				
    				String columnDocumento="documento_";
    				Documento.setDocumento_(cursor.getInt(cursor.getColumnIndex("documento_")));
    				
    				Documento.setSerieFac(dsSerie.loadSerie(serie_fac));
    				Documento.setDocumento_fac(documento_fac);
    				
    				Documento.setFecha_fac(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_fac"))));
    				
    				if(cursor.getString(cursor.getColumnIndex("facturado"))!=null)
    					Documento.setFacturado(cursor.getString(cursor.getColumnIndex("facturado")).equals("1")?true:false);
    				else
    					Documento.setFacturado(false);
    				
    				if (cursor.getString(cursor.getColumnIndex("cobrado"))!= null)
    				{
    					Documento.setCobrado(cursor.getString(cursor.getColumnIndex("cobrado")).equals("1")?true:false);
    				}
    				else
    					Documento.setCobrado(false);
    				
    				//obtenemos le cliente asociado
    				DSCliente dsCliente = new DSCliente();
    				int cliente_ = cursor.getInt(cursor.getColumnIndex("cliente_"));
    				TCliente Cliente = dsCliente.loadCliente(cliente_);
    				// A missing client with an id above 0 is replaced by a placeholder so the
    				// document still shows the id. With id 0 or less the result of loadCliente is
    				// kept as is, possibly null.
    				if ((Cliente  == null) && (cliente_ > 0)) { //Cliente no encontrado
						Cliente = new TCliente();
						Cliente.setCliente_(cliente_);
						Cliente.setNombre("(CLIENTE NO CARGADO) ");
						Cliente.setNomcomercial("(CLIENTE NO CARGADO) ");
					}
    				
    				Documento.setCliente(Cliente);
    				
					//Posible cliente
					DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
					int posible_cliente_ = cursor.getInt(cursor.getColumnIndex("posible_cliente_"));
					TPosibleCliente PosibleCliente = dsPosibleCliente.loadPosibleCliente(posible_cliente_);
					if ((PosibleCliente == null) && (posible_cliente_ > 0)) { //Cliente no encontrado
						PosibleCliente = new TPosibleCliente();
						PosibleCliente.setPosibleCliente_(posible_cliente_);
						PosibleCliente.setNombre("(POSIBLE CLIENTE NO CARGADO) ");
						PosibleCliente.setNomcomercial("(POSIBLE CLIENTE NO CARGADO) ");
					}
					Documento.setPosibleCliente(PosibleCliente);
					
    				DSVendedor dsVendedor = new DSVendedor();
    				Documento.setVendedor(dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("vendedor_"))));

    				Documento.setRepartidor(dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("repartidor"))));
    				
    				DSFormaPago dsFormapago = new DSFormaPago();
    				Documento.setFormaPago(dsFormapago.loadFormaPago(cursor.getInt(cursor.getColumnIndex("formapago_"))));

    				DSAlmacen dsAlmacen = new DSAlmacen();
    				Documento.setAlmacen(dsAlmacen.loadAlmacen(cursor.getString(cursor.getColumnIndex("almacen_"))));
    				
    				DSFormaEnvio dsFormaenvio = new DSFormaEnvio();
    				Documento.setFormaEnvio(dsFormaenvio.loadFormaEnvio(cursor.getString(cursor.getColumnIndex("formaenvio_"))));

    				
    				// Fecha takes the invoice date, not each albarán's own date, because the rows
    				// are merged into one invoice.
    				Documento.setFecha(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_fac"))));
    				Documento.setReferencia("");
    				Documento.setObservaciones("");
    				

    				Documento.setImp_iva(cursor.getDouble(cursor.getColumnIndex("imp_iva")));
    				Documento.setImp_rec(cursor.getDouble(cursor.getColumnIndex("imp_rec")));
    				Documento.setPor_dto(0);
    				Documento.setImp_dto(cursor.getDouble(cursor.getColumnIndex("imp_dto")));
    				Documento.setImp_tasas(cursor.getDouble(cursor.getColumnIndex("imp_tasas")));
    				Documento.setBase(cursor.getDouble(cursor.getColumnIndex("base")));
    				Documento.setSubtotal(cursor.getDouble(cursor.getColumnIndex("subtotal")));
    				Documento.setTotal(cursor.getDouble(cursor.getColumnIndex("total")));
    				Documento.setAnticipo(cursor.getDouble(cursor.getColumnIndex("anticipo")));
    				
    				if (cursor.getString(cursor.getColumnIndex("subcuenta_")) != null)
    				{
    					Documento.getSubcuenta().setNumero_( cursor.getInt(cursor.getColumnIndex("subcuenta_")));
    				}
    				
    	        	if (cursor.getBlob(cursor.getColumnIndex("firma_fac")) != null)
    	        	{
    	        		Documento.setFirma_fac(cursor.getBlob(cursor.getColumnIndex("firma_fac")));
    	        		Documento.setFirma(cursor.getBlob(cursor.getColumnIndex("firma_fac")));
    	        	}
    				
    	        	//si viene con firma, viene con la fecha de la firma
    				try
    				{
    					Documento.setFecha_firma_fac(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_firma_fac"))));
    					Documento.setFecha_firma(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_firma_fac"))));
    				}
    				catch (Exception e) {
						//no tiene firma asociada
    					Documento.setFecha_firma_fac(ERPMobile.FECHA_BLANCO);
    					Documento.setFecha_firma(ERPMobile.FECHA_BLANCO);
					}
    				
    				
        			if (cursor.getString(cursor.getColumnIndex("contacto_firma_fac")) != null)
        			{
        				Documento.setContacto_firma_fac(cursor.getInt(cursor.getColumnIndex("contacto_firma_fac")));
        				Documento.setContacto_firma(cursor.getInt(cursor.getColumnIndex("contacto_firma_fac")));
        			}

    				
        			if (cursor.getString(cursor.getColumnIndex("id_terminal_fac"))!= null)
        			{
        				Documento.setId_terminal_fac(cursor.getString(cursor.getColumnIndex("id_terminal_fac")));
        			}
        			
        			if(cursor.getString(cursor.getColumnIndex(columnTieneFicheros))!=null)
    					Documento.setTieneFicheros(cursor.getString(cursor.getColumnIndex(columnTieneFicheros)).equals("1")?true:false);
    				else
    					Documento.setTieneFicheros(false);
        			
        			if (cursor.getString(cursor.getColumnIndex("num_docs"))!=null)
        			{
        				Documento.setNum_docs(cursor.getInt(cursor.getColumnIndex("num_docs")));
        			}
        			
        			DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
        			DSConceptoCartera dsConceptoCartera =	new DSConceptoCartera ();
        			Documento.setConceptoCarteraAnticipo(dsConceptoCartera.loadConcepto(cursor.getInt(cursor.getColumnIndex("conceptocartera_"))));
        			
        			//cargamos las líneas del documento ERP
						sConsulta = "select serie_, documento_ from documento where serie_fac= " + serie_fac + " and documento_fac= " + documento_fac + " and facturado = 1";
						Cursor cursorAlbaranes = database.rawQuery(sConsulta, null);
						// moveToFirst on an empty cursor leaves it after the last row, so the loop
						// below simply does not run.
						cursorAlbaranes.moveToFirst();
						int iNumAlbaranes = 0;
						ArrayList<TLineaDocumento> LineasAlbaranes = new ArrayList<TLineaDocumento>();
						while(!cursorAlbaranes.isAfterLast())
						{
							iNumAlbaranes++;
							DSLineaDocumento dsLineaDocumento = new DSLineaDocumento();
							// columnDocumento is "documento_", the same column the outer query
							// reads.
							ArrayList<TLineaDocumento> lineasAlbaran = dsLineaDocumento.loadLineasDocumento(10,cursorAlbaranes.getInt(cursorAlbaranes.getColumnIndex("serie_")),cursorAlbaranes.getInt(cursorAlbaranes.getColumnIndex(columnDocumento)));
							LineasAlbaranes.addAll(lineasAlbaran);
							
							ArrayList<TMovimientoCartera> anticiposAlbaran = dsMovimientoCartera.loadAnticipos(10, cursorAlbaranes.getInt(cursorAlbaranes.getColumnIndex("serie_")), cursorAlbaranes.getInt(cursorAlbaranes.getColumnIndex(columnDocumento)));
							Documento.getAnticipos().addAll(anticiposAlbaran);
							cursorAlbaranes.moveToNext();
						}
						cursorAlbaranes.close();
						
						//si num_docs no coincide con los albaranes encontrados, se ajusta con la diferencia
						if (Documento.getNum_docs() != iNumAlbaranes)
						{
							// num_docs is replaced by the difference found minus stored, not by
							// the count itself. Example: stored 3 and 5 albaranes found gives 2;
							// stored 4 and 1 found gives -3. When they already match, the stored
							// value is kept.
							Documento.setNum_docs(iNumAlbaranes - Documento.getNum_docs());
						}
							
						Documento.setLineas(LineasAlbaranes);
						//Los vencimientos de la factura ERP
						ArrayList<TMovimientoCartera> vencimientosFactura = dsMovimientoCartera.loadVencimientosFactura(Documento.getSerieFac().getSerie_(), Documento.getDocumento_fac());
						// Invoice vencimientos go into the same list as the albarán anticipos, so
						// the anticipo sum below also covers them when they are of type A or C.
						Documento.getAnticipos().addAll(vencimientosFactura);
						
						//anticipo
						if (Documento.isCobrado() == true)
						{
							Documento.setAnticipo(ERPMobile.Redondear(Documento.getTotal(),2));
						}
						else
						{
							double dAnticipo	= 0.0;
							for(TMovimientoCartera MovimientoCartera : Documento.getAnticipos())
							{
								//Para calcular el anticipo sólo nos interesan los movimientos de tipo A y C
								if (MovimientoCartera.getTipo().equals("A") || MovimientoCartera.getTipo().equals("C"))
								{
									// Each haber is rounded before it is added, then the sum is
									// rounded again, so rounding happens per movement and not only
									// at the end.
									dAnticipo += ERPMobile.Redondear(MovimientoCartera.getHaber(),2);
								}
							}
							
							Documento.setAnticipo(ERPMobile.Redondear(dAnticipo, 2));
						}
						Documento.setTipo_firma(cursor.getInt(cursor.getColumnIndex("tipo_firma")));
    		}
    		cursor.close();
		}
		catch (Exception e) {
			Log.e("ERPMobile","DSDocumento::loadFacturaERP",e);
			ERPMobile.mostrarToastDesdeThread("Error cargando documento: " + e.getMessage());
			// Callers must handle null, which means the load failed. An empty object means nothing
			// was found.
			Documento = null;
		}

		return Documento;
	}

	/**
	 * Devuelve true si la factura de serie_fac/documento_fac es una
	 * factura directa (un único albarán). False en caso contrario o si no se encontró.
	 */
	public boolean esFacturaDirecta(int serie_fac, 
			int documento_fac) 
	{
		boolean esFacturaDirecta = false;
		int nAlbaranes = 0;
		try
		{
			String sConsulta = "select num_docs from documento where serie_fac= " + serie_fac + " and documento_fac= " + documento_fac +  "";
			sConsulta = sConsulta + " and (tipo_= 10 or tipo_= 81)"; 
			Cursor cursor = database.rawQuery(sConsulta, null);
			cursor.moveToFirst();
			// The query has no aggregate, so with no matching row moveToFirst returns false and
			// getInt(0) throws; the catch then shows a toast and the method returns false. With
			// several matching rows only the first row's num_docs is read.
			nAlbaranes = cursor.getInt(0);
			cursor.close();
			
			if (nAlbaranes == 1) 
				esFacturaDirecta = true;
		
		} catch (Exception e) {
			Log.e("ERPMobile","DSDocumento::esFacturaDirecta",e);
			ERPMobile.mostrarToastDesdeThread("Error en esFacturaDirecta: " + e.getMessage());
			
		}
		return esFacturaDirecta;
	}

	
	/**
	 * Devuelve el siguiente número para el tipo de documento y serie indicados.
	 * La serie no recoge aquí los prefijos ni sufijos de serie!
	 */
	public int siguienteNumDocumento(int tipo_,
			int serie_) 
	{
		
		int max = 0;
		try
		{
			DSSerie dsSerieDef = new DSSerie();
			// If loadSerie returns null, isSerieBloqueada throws, the error is logged and shown,
			// and 0 is returned instead of a document number.
			TSerie Serie = dsSerieDef.loadSerie(serie_);
			//En el caso de series bloqueadas debemos obtener el siguiente número de la serie y
			//actualizar el siguiente número de la serie
			boolean serieBloqueada = Serie.isSerieBloqueada();
			
			if (serieBloqueada == false)
			{
				//devolvemos el MAYOR + 1 solo si no está marcada como serie bloqueada
				String sConsulta = "select MAX(documento_) from documento";
				sConsulta	= sConsulta + " where serie_= " + serie_  + " and tipo_= " + tipo_;
	
				Cursor cursor = database.rawQuery(sConsulta, null);
	    		cursor.moveToFirst();
	    		
	    		// MAX over zero rows still yields one row holding NULL, and getInt on NULL reads
	    		// as 0, so an empty serie/tipo starts numbering at 1.
	    		max = cursor.getInt(0);
	    		cursor.close();
	    		max++;
			}
			else	// SERIE BLOQUEADA
			{
				// Si están bloqueadas se obtiene de las tablas de series (propios de la empresa).
				// Hay que distinguir entre numeración de albarán (Series.albaran_siguiente) y factura (Series.factura_siguiente)
				if (tipo_ == 81)
				{
					boolean hayNumeroDocumento = false;
					// Obtenemos el número que marca la serie
					int siguienteNumeroAlbaran = Serie.getAlbaran_siguiente();
					int posibleNumeroAlbaran = siguienteNumeroAlbaran;
					
					// Buscamos a partir de ese número el primero no utilizado
					while (hayNumeroDocumento == false)
					{
						String sConsulta = "select documento_ from documento ";
			    		sConsulta	= sConsulta + " where serie_=" + serie_ + " and (tipo_=81 or tipo_=10 or tipo_=82) "; 
			    		sConsulta = sConsulta + " and documento_ = " + posibleNumeroAlbaran;
	
						Cursor cursor = database.rawQuery(sConsulta, null);
						if (cursor.moveToFirst()) // Encontrado: hay que continuar buscando
						{
							// This loop ends only when it finds a free number. Each probe is one
							// query.
							posibleNumeroAlbaran++;	
						}
						else // No encontrado: se utiliza este
						{
							max = posibleNumeroAlbaran;
							// Anotamos en la serie el siguiente número.
							Serie.setAlbaran_siguiente(posibleNumeroAlbaran + 1);	
							hayNumeroDocumento = true;
						}
						cursor.close();
					
					}
					
				}
				else
				{
					// Obtenemos el número que marca la serie
					boolean hayNumeroDocumento = false;
					int siguienteNumeroFactura = Serie.getFactura_siguiente();
					int posibleNumeroFactura = siguienteNumeroFactura;
					
					// Buscamos a partir de ese número el primero no utilizado
					while (hayNumeroDocumento == false)
					{
						// A factura number counts as taken if it is an invoiced ERP albarán (tipo
						// 10, serie_fac) or a local tipo 82 in serie_. Both checks must pass
						// before the number is used.
						Cursor cursorERP = database.rawQuery("select documento_fac from documento where serie_fac="
													+ serie_ + " and tipo_=10 and facturado = 1  and documento_fac = "
													+ posibleNumeroFactura, null);
						if (cursorERP.moveToFirst()) // Encontrado: hay que continuar buscando
						{
							posibleNumeroFactura++;	
						}
						else // se verifica que tampoco aparezca en los documentos locales
						{
							Cursor cursorMOBILE = database.rawQuery("select documento_fac from documento where serie_="
									+ serie_ + " and tipo_=82 " + "  and documento_fac = "
									+ posibleNumeroFactura, null);
							if (cursorMOBILE.moveToFirst()) // Encontrado: hay que continuar buscando
							{
								posibleNumeroFactura++;	
							}
							else // No encontrado: se utiliza este
							{
								max = posibleNumeroFactura;
								// Anotamos en la serie el siguiente número.
								Serie.setFactura_siguiente(posibleNumeroFactura + 1);	
								hayNumeroDocumento = true;
							}
								
							cursorMOBILE.close();
						}
						cursorERP.close();
					
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("ERPMobile","DSDocumento::siguienteNumDocumento",e);
			ERPMobile.mostrarToastDesdeThread("Error obteniendo número de documento: " + e.getMessage());
		}
		return max;
	}
	
	
	/**
	 * Devuelve el siguiente propuesto número para el tipo de documento y serie indicados.
	 * La serie no recoge aquí los prefijos ni sufijos de serie!
	 */
	public int propuestaSiguienteNumDocumento(int tipo_,
			int serie_) 
	{
		
		int max = 0;
		try
		{
			DSSerie dsSerieDef = new DSSerie();
			TSerie Serie = dsSerieDef.loadSerie(serie_);
			//En el caso de series bloqueadas obtenemos el siguiente número a partir de la serie,
			//sin actualizarla
			boolean serieBloqueada = Serie.isSerieBloqueada();
			
			if (serieBloqueada == false)
			{
				//devolvemos el MAYOR + 1 solo si no está marcada como serie bloqueada
				String sConsulta = "select MAX(documento_) from documento";
				sConsulta	= sConsulta + " where serie_= " + serie_  + " and tipo_= " + tipo_;
	
				Cursor cursor = database.rawQuery(sConsulta, null);
	    		cursor.moveToFirst();
	    		
	    		max = cursor.getInt(0);
	    		cursor.close();
	    		max++;
			}
			else	// SERIE BLOQUEADA
			{
				// Si están bloqueadas se obtiene de las tablas de series (propios de la empresa).
				// Hay que distinguir entre numeración de albarán (Series.albaran_siguiente) y factura (Series.factura_siguiente)
				if (tipo_ == 81)
				{
					boolean hayNumeroDocumento = false;
					// Obtenemos el número que marca la serie
					int siguienteNumeroAlbaran = Serie.getAlbaran_siguiente();
					int posibleNumeroAlbaran = siguienteNumeroAlbaran;
					
					// Buscamos a partir de ese número el primero no utilizado
					while (hayNumeroDocumento == false)
					{
						String sConsulta = "select documento_ from documento ";
			    		sConsulta	= sConsulta + " where serie_=" + serie_ + " and (tipo_=81 or tipo_=10 or tipo_=82) "; 
			    		sConsulta = sConsulta + " and documento_ = " + posibleNumeroAlbaran;
	
						Cursor cursor = database.rawQuery(sConsulta, null);
						if (cursor.moveToFirst()) // Encontrado: hay que continuar buscando
						{
							posibleNumeroAlbaran++;	
						}
						else // No encontrado: se utiliza este
						{
							max = posibleNumeroAlbaran;
							hayNumeroDocumento = true;
						}
						cursor.close();
					
					}
					
				}
				else
				{
					// Obtenemos el número que marca la serie
					boolean hayNumeroDocumento = false;
					int siguienteNumeroFactura = Serie.getFactura_siguiente();
					int posibleNumeroFactura = siguienteNumeroFactura;
					
					// Buscamos a partir de ese número el primero no utilizado
					while (hayNumeroDocumento == false)
					{
						// Unlike siguienteNumDocumento, only tipo 82 rows are checked here, and by
						// serie_fac, so the proposed number can differ from the one later
						// assigned.
						Cursor cursorERP = database.rawQuery("select documento_fac from documento where serie_fac="
													+ serie_ + " and (tipo_=82) "
													+ " and documento_fac = "
													+ posibleNumeroFactura, null);
						if (cursorERP.moveToFirst()) // Encontrado: hay que continuar buscando
						{
							posibleNumeroFactura++;	
						}
						else // No encontrado: se utiliza este
						{
							max = posibleNumeroFactura;
							hayNumeroDocumento = true;
						}
							
						cursorERP.close();
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("ERPMobile","DSDocumento::propuestaSiguienteNumDocumento",e);
			ERPMobile.mostrarToastDesdeThread("Error obteniendo propuesta de número de documento: " + e.getMessage());
		}
		return max;
	}


	/**
	 * Every overload fills in defaults and ends in the full variant: inc_facturados false, empty
	 * dates and ruta, key "KEY_DOCUMENTO", false and 0.
	 */
	public ArrayList<HashMap<String,String>> loadDocumentosLigero(int serie_,
			int documento_,
			int cliente_,
			String almacen_,
			String formaenvio_,
			int tipo_doc, String fecha_ini, String fecha_fin) {
		return loadDocumentosLigero(serie_,documento_,cliente_,almacen_,formaenvio_,tipo_doc,false,fecha_ini,fecha_fin);
	}

	public ArrayList<HashMap<String,String>> loadDocumentosLigero(int serie_,
			int documento_,
			int cliente_,
			String almacen_,
			String formaenvio_,
			int tipo_doc, String fecha_ini, String fecha_fin,String ruta_) 
	{
		return loadDocumentosLigero(serie_,documento_,cliente_,almacen_,formaenvio_,tipo_doc,false,fecha_ini,fecha_fin,ruta_);
	}

	public ArrayList<HashMap<String,String>> loadDocumentosLigero(int serie_,
			int documento_,
			int cliente_,
			String almacen_,
			String formaenvio_,
			int tipo_doc) 
	{
		// Empty strings here stand for no date limit.
		return loadDocumentosLigero(serie_,documento_,cliente_,almacen_,formaenvio_,tipo_doc,false,"","");
	}
	
	
	public ArrayList<HashMap<String,String>> loadDocumentosLigero(int serie_,
			int documento_,
			int cliente_,
			String almacen_,
			String formaenvio_,
			int tipo_doc, boolean inc_facturados, String fecha_ini, String fecha_fin) 
	{
		return loadDocumentosLigero(serie_,documento_,cliente_,almacen_,formaenvio_,tipo_doc,inc_facturados,fecha_ini,fecha_fin,"");
	}

	public ArrayList<HashMap<String,String>> loadDocumentosLigero(int serie_,
			int documento_,
			int cliente_,
			String almacen_,
			String formaenvio_,
			int tipo_doc, 
			boolean inc_facturados,
			String fecha_ini,
			String fecha_fin,
			String ruta_) 
	{
		return loadDocumentosLigero(serie_,documento_,cliente_,almacen_,formaenvio_,tipo_doc,
									inc_facturados,fecha_ini,fecha_fin,"",
									"KEY_DOCUMENTO",false,0); 
	}
}

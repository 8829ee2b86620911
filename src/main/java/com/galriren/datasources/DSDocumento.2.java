package com.galriren.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TPosibleCliente;
import java.util.HashMap;

public class DSDocumento {

	/**
	 * The database reference is taken from ERPMobile.database when the instance is created. An
	 * instance keeps that reference even if the static field later changes.
	 */
	private SQLiteDatabase database = ERPMobile.database;
	
	
	
	//Obtiene los datos de un documento
	public TDocumento loadDocumento(int tipo_,int serie_,int documento_,boolean mostrarComoAlbaran){
		Cursor cursor;
		SQLiteQueryBuilder queryBuilder;
		HashMap<String, String> mColumnMap;
		String table="documento";
		
		TDocumento Documento = new TDocumento();
		
		try{						
		
			//Selecciona los campos a devolver
			mColumnMap = new HashMap<String, String>();
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");
			
			//Campos factura
			mColumnMap.put("serie_fac", "serie_fac");
			mColumnMap.put("documento_fac", "documento_fac");
			mColumnMap.put("fecha_fac", "fecha_fac");
			mColumnMap.put("facturado", "facturado");
			mColumnMap.put("cobrado", "cobrado");
			
			//Otros
			mColumnMap.put("cliente_", "cliente_");
			mColumnMap.put("posible_cliente_", "posible_cliente_");
			mColumnMap.put("vendedor_", "vendedor_");
			mColumnMap.put("repartidor", "repartidor");
			mColumnMap.put("formapago_", "formapago_");
			mColumnMap.put("almacen_", "almacen_");
			mColumnMap.put("formaenvio_", "formaenvio_");
			mColumnMap.put("fecha", "fecha");
			mColumnMap.put("referencia", "referencia");
			mColumnMap.put("observaciones", "observaciones");
			mColumnMap.put("imp_iva", "imp_iva");
			mColumnMap.put("imp_rec", "imp_rec");
			mColumnMap.put("por_dto", "por_dto");
			mColumnMap.put("imp_dto", "imp_dto");
			mColumnMap.put("imp_tasas", "imp_tasas");
			mColumnMap.put("base", "base");
			mColumnMap.put("subtotal", "subtotal");
			mColumnMap.put("total", "total");
			mColumnMap.put("anticipo", "anticipo");
			mColumnMap.put("conceptocartera_", "conceptocartera_");
			mColumnMap.put("fecha_vigencia", "fecha_vigencia");
			mColumnMap.put("fecha_entrega", "fecha_entrega");
			mColumnMap.put("estado", "estado");
			mColumnMap.put("subcuenta_", "subcuenta_");
			mColumnMap.put("envio_direccion", "envio_direccion");
			mColumnMap.put("envio_poblacion", "envio_poblacion");
			mColumnMap.put("envio_provincia", "envio_provincia");
			mColumnMap.put("envio_cpostal", "envio_cpostal");
			mColumnMap.put("envio_pais", "envio_pais");
			mColumnMap.put("envio_telefono1", "envio_telefono1");
			mColumnMap.put("envio_telefono2", "envio_telefono2");
			mColumnMap.put("envio_email", "envio_email");
			mColumnMap.put("envio_obra", "envio_obra");
			mColumnMap.put("bultos", "bultos");
			mColumnMap.put("firma", "firma");
			mColumnMap.put("fecha_firma", "fecha_firma");
			mColumnMap.put("contacto_firma", "contacto_firma");
			mColumnMap.put("id_terminal", "id_terminal");
			
			//Campos de la firma de la factura
			mColumnMap.put("firma_fac", "firma_fac");
			mColumnMap.put("fecha_firma_fac", "fecha_firma_fac");
			mColumnMap.put("contacto_firma_fac", "contacto_firma_fac");
			mColumnMap.put("id_terminal_fac", "id_terminal_fac");
			
			mColumnMap.put("tipo_firma", "tipo_firma");
			mColumnMap.put("tiene_ficheros", "tiene_ficheros");
			mColumnMap.put("num_docs", "num_docs");

			
			//Prepara el cursor, busca el documento, establece las columnas a recuperar
			queryBuilder = new SQLiteQueryBuilder();
			// Invoices of tipo_ 82 are found by serie_fac/documento_fac, because the invoice
			// number is stored on the source document that was invoiced. With mostrarComoAlbaran
			// they are found by serie_/documento_ instead, so the same row opens as a delivery
			// note. Every other tipo_ always uses serie_/documento_.
			queryBuilder.setTables(table);
			
			//Si es una factura, no se carga el documento por su clave sino por los datos de factura de su documento origen facturado
			//Si mostrarComoAlbaran == true, estamos mostrando una fac mobile como si fuera un albaran, asi que se carga por los datos de albaran (serie_ y documento_)
			if (tipo_==82 && !mostrarComoAlbaran)
				queryBuilder.appendWhere("tipo_ = " + tipo_ + " and serie_fac = " + serie_ + " and documento_fac = " + documento_);
			else
				queryBuilder.appendWhere("tipo_ = " + tipo_ + " and serie_ = " + serie_ + " and documento_ = " + documento_);
			
			
			// With a projection map set and a null projection passed to query, the query returns
			// every column listed in the map. A column left out of the map makes its
			// getColumnIndex return -1.
			queryBuilder.setProjectionMap(mColumnMap);
	
			//Lanza la selecion
			cursor = queryBuilder.query(database, null, null,
					null, null, null, null);
			
			// Only the first matching row is read. If nothing matches, the caller gets an empty
			// TDocumento rather than null. Null is returned only when an exception reaches the
			// outer catch.
			if(cursor.moveToFirst()) {
				
				Documento.setTipo_(cursor.getInt(cursor.getColumnIndex("tipo_")));
				
				DSSerie dsSerie=new DSSerie();
				Documento.setSerie(dsSerie.loadSerie(cursor.getInt(cursor.getColumnIndex("serie_"))));
				
				Documento.setDocumento_(cursor.getInt(cursor.getColumnIndex("documento_")));
				
				//Factura
				Documento.setSerieFac(dsSerie.loadSerie(cursor.getInt(cursor.getColumnIndex("serie_fac"))));
				Documento.setDocumento_fac(cursor.getInt(cursor.getColumnIndex("documento_fac")));
				// Unlike the optional dates below, fecha_fac is parsed without a local fallback. A
				// null or unparseable value throws, and the outer catch then returns null for the
				// whole document.
				Documento.setFecha_fac(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_fac"))));
				// Facturado is true only when the stored text is exactly "1". A null column or any
				// other value gives false.
				if (cursor.getString(cursor.getColumnIndex("facturado"))!=null) Documento.setFacturado(cursor.getString(cursor.getColumnIndex("facturado")).equals("1"));
				else Documento.setFacturado(false);
				
				if (cursor.getString(cursor.getColumnIndex("cobrado"))!=null) Documento.setCobrado(cursor.getString(cursor.getColumnIndex("cobrado")).equals("1"));
				else Documento.setCobrado(false);
				
				DSCliente dsCliente=new DSCliente();
				
				//Si es un documento de un cliente que no tenemos cargado en nuestra base de datos, nos cargan el documento igualmente, revisamos si el cliente del documento esta vacio y metemos uno estandar
				int clienteCodigo=cursor.getInt(cursor.getColumnIndex("cliente_"));
				TCliente Cliente=dsCliente.loadCliente(clienteCodigo);
				// A placeholder client is built only for a positive code that is not found
				// locally, so the document still opens with a visible marker name. A code of 0,
				// which is also what a null column reads as, leaves whatever loadCliente returned.
				if (Cliente==null && clienteCodigo>0) {
					Cliente=new TCliente();
					Cliente.setCliente_(clienteCodigo);
					Cliente.setNombre("(CLIENTE NO CARGADO) ");
					Cliente.setNomcomercial("(CLIENTE NO CARGADO) ");
				}
				Documento.setCliente(Cliente);
				
	
				DSPosibleCliente dsPosibleCliente=new DSPosibleCliente();
				int posibleClienteCodigo=cursor.getInt(cursor.getColumnIndex("posible_cliente_"));
				TPosibleCliente PosibleCliente=dsPosibleCliente.loadPosibleCliente(posibleClienteCodigo);
				// The same placeholder rule as for clients applies: only a positive code with no
				// local prospect gets a marker object.
				if (PosibleCliente==null && posibleClienteCodigo>0) {
					PosibleCliente=new TPosibleCliente();
					PosibleCliente.setPosibleCliente_(posibleClienteCodigo);
					PosibleCliente.setNombre("(CLIENTE NO CARGADO) ");
					PosibleCliente.setNomcomercial("(CLIENTE NO CARGADO) ");
				}
				Documento.setPosibleCliente(PosibleCliente);
				
				DSVendedor dsVendedor =new DSVendedor(); 
				Documento.setVendedor(dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("vendedor_"))));
				
				// The delivery person is looked up in the same seller table, keyed by the text in
				// repartidor.
				Documento.setRepartidor(dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("repartidor"))));
				
				DSFormaPago dsFormapago=new DSFormaPago();
				Documento.setFormaPago(dsFormapago.loadFormaPago(cursor.getInt(cursor.getColumnIndex("formapago_"))));
				
				DSAlmacen dsAlmacen=new DSAlmacen();
				Documento.setAlmacen(dsAlmacen.loadAlmacen(cursor.getString(cursor.getColumnIndex("almacen_"))));
				
				DSFormaEnvio dsFormaenvio=new DSFormaEnvio();
				Documento.setFormaEnvio(dsFormaenvio.loadFormaEnvio(cursor.getString(cursor.getColumnIndex("formaenvio_"))));
				
				Documento.setFecha(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha"))));
				Documento.setReferencia(cursor.getString(cursor.getColumnIndex("referencia")));
				Documento.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
				Documento.setImp_iva(cursor.getDouble(cursor.getColumnIndex("imp_iva")));
				Documento.setImp_rec(cursor.getDouble(cursor.getColumnIndex("imp_rec")));
				Documento.setPor_dto(cursor.getDouble(cursor.getColumnIndex("por_dto")));
				Documento.setImp_dto(cursor.getDouble(cursor.getColumnIndex("imp_dto")));
				Documento.setImp_tasas(cursor.getDouble(cursor.getColumnIndex("imp_tasas")));
				Documento.setBase(cursor.getDouble(cursor.getColumnIndex("base")));
				Documento.setSubtotal(cursor.getDouble(cursor.getColumnIndex("subtotal")));
				Documento.setTotal(cursor.getDouble(cursor.getColumnIndex("total")));
				Documento.setAnticipo(cursor.getDouble(cursor.getColumnIndex("anticipo")));
				
				DSConceptoCartera dsConceptoCartera=new DSConceptoCartera();
				Documento.setConceptoCarteraAnticipo(dsConceptoCartera.loadConcepto(cursor.getInt(cursor.getColumnIndex("conceptocartera_"))));
				
				
				// Optional dates fall back to ERPMobile.FECHA_BLANCO when null or unparseable.
				// This keeps a bad value here from discarding the whole document.
				try {Documento.setFecha_vigencia(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_vigencia"))));} catch (Exception e) {Documento.setFecha_vigencia(ERPMobile.FECHA_BLANCO);}
				try {Documento.setFecha_entrega(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_entrega"))));} catch (Exception e) {Documento.setFecha_entrega(ERPMobile.FECHA_BLANCO);}
				
				// Each null check leaves the TDocumento default in place instead of writing the 0
				// or empty value a null column would read as.
				if (cursor.getString(cursor.getColumnIndex("estado"))!=null) Documento.setEstado(cursor.getInt(cursor.getColumnIndex("estado")));
				// This sets the number on the subaccount object the document already holds. It
				// does not replace that object.
				if (cursor.getString(cursor.getColumnIndex("subcuenta_"))!=null) Documento.getSubcuenta().setNumero_(cursor.getInt(cursor.getColumnIndex("subcuenta_")));
				if (cursor.getString(cursor.getColumnIndex("envio_direccion"))!=null) Documento.setEnvio_direccion(cursor.getString(cursor.getColumnIndex("envio_direccion")));
				if (cursor.getString(cursor.getColumnIndex("envio_poblacion"))!=null) Documento.setEnvio_poblacion(cursor.getString(cursor.getColumnIndex("envio_poblacion")));
				if (cursor.getString(cursor.getColumnIndex("envio_provincia"))!=null) Documento.setEnvio_provincia(cursor.getString(cursor.getColumnIndex("envio_provincia")));
				if (cursor.getString(cursor.getColumnIndex("envio_cpostal"))!=null) Documento.setEnvio_cpostal(cursor.getString(cursor.getColumnIndex("envio_cpostal")));
				if (cursor.getString(cursor.getColumnIndex("envio_pais"))!=null) Documento.setEnvio_pais(cursor.getString(cursor.getColumnIndex("envio_pais")));
				if (cursor.getString(cursor.getColumnIndex("envio_telefono1"))!=null) Documento.setEnvio_telefono1(cursor.getString(cursor.getColumnIndex("envio_telefono1")));
				if (cursor.getString(cursor.getColumnIndex("envio_telefono2"))!=null) Documento.setEnvio_telefono2(cursor.getString(cursor.getColumnIndex("envio_telefono2")));
				if (cursor.getString(cursor.getColumnIndex("envio_email"))!=null) Documento.setEnvio_email(cursor.getString(cursor.getColumnIndex("envio_email")));
				if (cursor.getString(cursor.getColumnIndex("envio_obra"))!=null) Documento.setEnvio_obra(cursor.getString(cursor.getColumnIndex("envio_obra")));
				if (cursor.getString(cursor.getColumnIndex("bultos"))!=null) Documento.setBultos(cursor.getInt(cursor.getColumnIndex("bultos")));
				
				// The signature blob is assigned only when present, so an unsigned document keeps
				// its default.
				if (cursor.getBlob(cursor.getColumnIndex("firma"))!=null) Documento.setFirma(cursor.getBlob(cursor.getColumnIndex("firma")));
				
				try {Documento.setFecha_firma(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_firma"))));} catch (Exception e) {Documento.setFecha_firma(ERPMobile.FECHA_BLANCO);}
				
				if (cursor.getString(cursor.getColumnIndex("contacto_firma"))!=null) Documento.setContacto_firma(cursor.getInt(cursor.getColumnIndex("contacto_firma")));
				if (cursor.getString(cursor.getColumnIndex("id_terminal"))!=null) Documento.setId_terminal(cursor.getString(cursor.getColumnIndex("id_terminal")));
				
				if (cursor.getBlob(cursor.getColumnIndex("firma_fac"))!=null) Documento.setFirma_fac(cursor.getBlob(cursor.getColumnIndex("firma_fac")));
				
				try {Documento.setFecha_firma_fac(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_firma_fac"))));} catch (Exception e) {Documento.setFecha_firma_fac(ERPMobile.FECHA_BLANCO);}
				
				if (cursor.getString(cursor.getColumnIndex("contacto_firma_fac"))!=null) Documento.setContacto_firma_fac(cursor.getInt(cursor.getColumnIndex("contacto_firma_fac")));
				if (cursor.getString(cursor.getColumnIndex("id_terminal_fac"))!=null) Documento.setId_terminal_fac(cursor.getString(cursor.getColumnIndex("id_terminal_fac")));
				// As with facturado, tiene_ficheros is true only for the exact text "1".
				if (cursor.getString(cursor.getColumnIndex("tiene_ficheros"))!=null) Documento.setTieneFicheros(cursor.getString(cursor.getColumnIndex("tiene_ficheros")).equals("1"));
				else Documento.setTieneFicheros(false);
				if (cursor.getString(cursor.getColumnIndex("num_docs"))!=null) Documento.setNum_docs(cursor.getInt(cursor.getColumnIndex("num_docs")));
				
				DSLineaDocumento dsLineaDocumento=new DSLineaDocumento();
				// Lines and advances are keyed by tipo_, serie_ and documento_ from the row. When
				// an invoice is loaded by its invoice number, this therefore still reads the lines
				// of the invoiced source document. The call relies on getSerie() returning an
				// object after loadSerie.
				Documento.setLineas(dsLineaDocumento.loadLineasDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_()));
				
				//Anticipos
				DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
				Documento.setAnticipos(dsMovimientoCartera.loadAnticipos(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_()));
				
				// tipo_firma is read after lines and advances. The order has no effect because the
				// cursor row is unchanged.
				if (cursor.getString(cursor.getColumnIndex("tipo_firma"))!=null) Documento.setTipo_firma(cursor.getInt(cursor.getColumnIndex("tipo_firma")));
				
		  	}  	
	    		  		  	  	  	
	     	cursor.close();
		}
		catch(Exception e){Log.e("ERPMobile","DSDocumento::loadDocumento",e);ERPMobile.mostrarToastDesdeThread("Error cargando documento: "+e.getMessage());Documento=null;}
 			
		// The result is null after any failure, with the error logged and shown as a toast.
		// Otherwise it is the filled or empty document.
		return Documento;
				
	}
	
	//Obtiene la clave de un albaran de mobile (si tiene alguno) que lleve asociada la factura mobile que se pasa por parametro
	public TDocumento loadFacturaMobileDocumento(int tipo_, int serie_fac, int documento_fac){
		Cursor cursor;
		SQLiteQueryBuilder queryBuilder;
		HashMap<String, String> mColumnMap;
		String table="documento";

		TDocumento Documento = new TDocumento();

		try{						

			//Selecciona los campos a devolver
			mColumnMap = new HashMap<String, String>();
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");

			//Prepara el cursor, busca el documento, establece las columnas a recuperar
			queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(table);

			// The invoice number is matched on serie_fac/documento_fac, the same criterion
			// loadDocumento uses for tipo_ 82 when not shown as a delivery note.
			queryBuilder.appendWhere("tipo_ = " + tipo_ + " and serie_fac = " + serie_fac + " and documento_fac = " + documento_fac);
			
			queryBuilder.setProjectionMap(mColumnMap);

			cursor = queryBuilder.query(database, null, null, null, null, null, null);

			if(cursor.moveToFirst()) {

				Documento.setTipo_(cursor.getInt(cursor.getColumnIndex("tipo_")));

				// Only the number is written into the document's existing series object. The
				// series is not loaded from its table as in loadDocumento.
				Documento.getSerie().setSerie_(cursor.getInt(cursor.getColumnIndex("serie_")));

				Documento.setDocumento_(cursor.getInt(cursor.getColumnIndex("documento_")));

			}  	

			cursor.close();
		}
		catch(Exception e){Log.e("ERPMobile","DSDocumento::loadFacturaMobileDocumento",e);ERPMobile.mostrarToastDesdeThread("Error cargando loadFacturaMobileDocumento: "+e.getMessage());Documento=null;}


		return Documento;

	}



}

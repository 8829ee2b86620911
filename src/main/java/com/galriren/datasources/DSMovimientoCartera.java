/*
 * Stores, queries and synchronises rows of the movimientocartera SQLite table, each looked up by
 * vencimiento_ and numero_ and tied to a document by tipo_doc, serie_ and documento_, and sends
 * collections to the ERP server. Local listings build a WHERE string, fetch only the key pairs and
 * then reload each full row through loadMovimientoCartera, attaching client, seller or concept
 * data. Imports run a server call on a single-thread executor, wait up to 60 seconds, may delete
 * the affected local rows, and insert each returned JSON object with saveMovimientoCartera. Every
 * query goes through the instance's database field, which starts as ERPMobile.database but is
 * replaced by whatever connection saveAnticipos or the deleteAnticipos methods receive. Most
 * methods catch their own errors and report them as false, null, 0, -1 or a toast.
 */
package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TOrdenReparacion;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSMovimientoCartera {

	/**
	 * Connection used by every read and write of this instance. It is reassigned by saveAnticipos,
	 * deleteAnticiposDocumento and deleteAnticiposOrdenReparacion, so any call made after one of
	 * those keeps using the connection it was given.
	 */
	private SQLiteDatabase database;

	// ---------------------
	// CONSTRUCTOR
	// ---------------------
	public DSMovimientoCartera(){
		super(); 
		// The static is read once here, so an instance keeps the connection that
		// ERPMobile.database held when the instance was built.
		database = ERPMobile.database;
	}


	// ---------------------
	// METODOS PARA GUARDAR
	// ---------------------


	public boolean saveAnticipos(ArrayList<TMovimientoCartera> anticiposDocumento,
								 int num_documento_, SQLiteDatabase databaseAux) {
		// Writes a document's advance movements, stamping each with the document number first.
		// Returns false if any single save failed.
		boolean guardado = true;
		// Swapping the field makes saveMovimientoCartera below write through the caller's
		// connection, so the inserts join any transaction open on databaseAux. The swap also
		// persists for later calls on this instance.
		database = databaseAux;

		// Any failed save makes guardado false, while the remaining movements are still saved.
		// An empty list returns true without writing anything.
		Iterator<TMovimientoCartera> iter = anticiposDocumento.iterator(); 
		while (iter.hasNext()) {
			TMovimientoCartera anticipoDocumento = iter.next(); 


			if(anticipoDocumento.getTipoDoc_()==82){
				//Anticipos de un albaran: el texto del documento y la descripcion pasan a referirse al numero del albaran nuevo.
				String sSerieDoc	= String.format("%04d",anticipoDocumento.getSerie_());
				String sNumeroDoc	= String.format("%07d",num_documento_);
				// Example: serie 3 and num_documento_ 125 give "0003/0000125", so the description
				// becomes "Anticipo Alb. 0003/0000125".
				String sNumDocumento =sSerieDoc + "/" + sNumeroDoc;
				anticipoDocumento.setTextoDocumento(sNumDocumento);
				anticipoDocumento.setDescripcion("Anticipo Alb. " + sNumDocumento);
			}

			// Every movement in the list gets num_documento_, whatever its tipo_doc, and this
			// happens after the text above has been built from the same number.
			anticipoDocumento.setDocumento_(num_documento_);
			// The save is the left operand so that it still runs after an earlier failure has made
			// guardado false. With the operands reversed, && would short-circuit and skip the
			// remaining rows.
			guardado = saveMovimientoCartera(anticipoDocumento) && guardado;			
		}

		return guardado;
	}

	/**
	 * Inserts one movement with CONFLICT_REPLACE, so a row that clashes with an existing one on a
	 * unique constraint of the table replaces it instead of failing. Only a thrown exception turns
	 * the result into false, and it also raises a toast.
	 */
	public boolean saveMovimientoCartera(TMovimientoCartera movimientocartera) {
		boolean guardado = true;
		try {

			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("vencimiento_",movimientocartera.getVencimiento_());
			nuevoRegistro.put("numero_",movimientocartera.getNumero_());
			nuevoRegistro.put("numero_cobrado_",movimientocartera.getNumero_cobrado_());
			nuevoRegistro.put("cliente_",movimientocartera.getCliente_());
			nuevoRegistro.put("vendedor_",movimientocartera.getVendedor_());
			// A null date throws inside format, which the catch turns into false and a toast, so
			// nothing is inserted.
			nuevoRegistro.put("fecha",ERPMobile.SQLiteDateFormat.format(movimientocartera.getFecha()));
			nuevoRegistro.put("tipo",movimientocartera.getTipo());
			nuevoRegistro.put("subtipo",movimientocartera.getSubtipo());
			nuevoRegistro.put("concepto_",movimientocartera.getConcepto_());
			nuevoRegistro.put("descripcion",movimientocartera.getDescripcion());
			nuevoRegistro.put("debe",movimientocartera.getDebe());
			nuevoRegistro.put("haber",movimientocartera.getHaber());            
			// Booleans are bound as SQLite integers 1 or 0. loadMovimientoCartera reads them back
			// as text and compares them with "1".
			nuevoRegistro.put("cobrado", movimientocartera.isCobrado());
			// The column named factura holds the movement's document text, not a separate invoice
			// field.
			nuevoRegistro.put("factura",movimientocartera.getTextoDocumento()); 

			nuevoRegistro.put("tipo_doc",movimientocartera.getTipoDoc_()); 
			nuevoRegistro.put("serie_",movimientocartera.getSerie_()); 
			nuevoRegistro.put("documento_",movimientocartera.getDocumento_());       
			nuevoRegistro.put("modificado", movimientocartera.isModificado()); 

			database.insertWithOnConflict("movimientocartera", null, nuevoRegistro, SQLiteDatabase.CONFLICT_REPLACE);

		} catch (final Exception e) {        	        	
			ERPMobile.mostrarToastDesdeThread( "Error guardando movimiento de cartera: " + e.getMessage());
			guardado = false;
		}

		return guardado;
	}

	/**
	 * Rewrites every column except the key pair, which is used only to locate the row. If no row
	 * matches, nothing changes and the method still returns true.
	 */
	public boolean updateMovimientoCartera(TMovimientoCartera movimientocartera) {
		boolean guardado = true;
		try {                
			ContentValues updateRegistro = new ContentValues(); 
			updateRegistro.put("numero_cobrado_",movimientocartera.getNumero_cobrado_());
			updateRegistro.put("cliente_",movimientocartera.getCliente_());
			updateRegistro.put("vendedor_",movimientocartera.getVendedor_());
			updateRegistro.put("fecha",ERPMobile.SQLiteDateFormat.format(movimientocartera.getFecha()));
			updateRegistro.put("tipo",movimientocartera.getTipo());
			updateRegistro.put("subtipo",movimientocartera.getSubtipo());
			updateRegistro.put("concepto_",movimientocartera.getConcepto_());
			updateRegistro.put("descripcion",movimientocartera.getDescripcion());
			updateRegistro.put("debe",movimientocartera.getDebe());
			updateRegistro.put("haber",movimientocartera.getHaber());        
			updateRegistro.put("cobrado", movimientocartera.isCobrado());
			updateRegistro.put("factura",movimientocartera.getTextoDocumento()); 

			updateRegistro.put("tipo_doc",movimientocartera.getTipoDoc_()); 
			updateRegistro.put("serie_",movimientocartera.getSerie_()); 
			updateRegistro.put("documento_",movimientocartera.getDocumento_());        
			updateRegistro.put("modificado", movimientocartera.isModificado()); 

			// The key is spliced into the SQL as numbers, so no selection arguments are passed.
			final String where = "vencimiento_ = " + movimientocartera.getVencimiento_() + " and numero_ = " + movimientocartera.getNumero_();
			final String table ="movimientocartera";

			database.updateWithOnConflict(table, updateRegistro, where, null, SQLiteDatabase.CONFLICT_REPLACE); 

		} catch (final Exception e) {        	        	
			ERPMobile.mostrarToastDesdeThread( "Error actualizando movimiento de cartera: " + e.getMessage());
			guardado = false;
		}

		return guardado;
	}  

	// ---------------------
	// GETTERS
	// ---------------------
	public TMovimientoCartera loadMovimientoCartera(int vencimiento_ , int numero_ ) {
		// Returns the full movement for one key pair. It returns null when no row matches or when
		// any step throws, and the exception case also shows a toast.
		TMovimientoCartera movimientocartera = new TMovimientoCartera();	

		Cursor cursor;

		// With a null projection passed to query, SQLiteQueryBuilder selects all the map's values.
		// This map therefore decides which columns the cursor exposes, and a column missing here
		// would make getColumnIndex return -1 below.
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try {
			mColumnMap.put("vencimiento_", "vencimiento_");
			mColumnMap.put("numero_", "numero_");
			mColumnMap.put("numero_cobrado_", "numero_cobrado_");
			mColumnMap.put("cliente_", "cliente_");
			mColumnMap.put("vendedor_", "vendedor_");
			mColumnMap.put("fecha", "fecha");
			mColumnMap.put("tipo", "tipo"); 
			mColumnMap.put("subtipo", "subtipo"); 
			mColumnMap.put("concepto_", "concepto_"); 
			mColumnMap.put("descripcion", "descripcion"); 

			mColumnMap.put("debe", "debe");  
			mColumnMap.put("haber", "haber");  
			mColumnMap.put("cobrado", "cobrado"); 
			mColumnMap.put("factura", "factura");   

			mColumnMap.put("tipo_doc", "tipo_doc");   
			mColumnMap.put("serie_", "serie_");   
			mColumnMap.put("documento_", "documento_");   
			mColumnMap.put("modificado", "modificado");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables =" movimientocartera ";
			queryBuilder.setTables(tables);
			String where = "vencimiento_ = " + vencimiento_ + " and numero_ = " + numero_;
			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);
			// Only the first row is read. If several rows matched, the one sorted first wins,
			// which is the highest numero_ under this ordering.
			String orderBy=" vencimiento_, numero_ DESC ";
			cursor = queryBuilder.query(database, null, null,null, null, null, orderBy); 

			if (cursor.moveToFirst()) {
				movimientocartera.setVencimiento_(cursor.getInt(cursor.getColumnIndex("vencimiento_")));
				movimientocartera.setNumero_(cursor.getInt(cursor.getColumnIndex("numero_")));
				movimientocartera.setNumero_cobrado_(cursor.getInt(cursor.getColumnIndex("numero_cobrado_")));
				movimientocartera.setCliente_(cursor.getInt(cursor.getColumnIndex("cliente_")));
				movimientocartera.setVendedor_(cursor.getString(cursor.getColumnIndex("vendedor_")));  
				movimientocartera.setFecha(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha")))); 
				movimientocartera.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
				movimientocartera.setSubtipo(cursor.getString(cursor.getColumnIndex("subtipo")));
				movimientocartera.setConcepto_(cursor.getInt(cursor.getColumnIndex("concepto_")));
				movimientocartera.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));

				movimientocartera.setDebe(cursor.getDouble(cursor.getColumnIndex("debe")));
				movimientocartera.setHaber(cursor.getDouble(cursor.getColumnIndex("haber")));
				// A NULL cobrado or modificado makes getString return null and equals throw. The
				// catch then discards the whole movement and returns null.
				movimientocartera.setCobrado((cursor.getString(cursor.getColumnIndex("cobrado"))).equals("1"));
				movimientocartera.setTextoDocumento(cursor.getString(cursor.getColumnIndex("factura")));

				movimientocartera.setTipoDoc_(cursor.getInt(cursor.getColumnIndex("tipo_doc")));
				movimientocartera.setSerie_(cursor.getInt(cursor.getColumnIndex("serie_")));
				movimientocartera.setDocumento_(cursor.getInt(cursor.getColumnIndex("documento_")));
				movimientocartera.setModificado((cursor.getString(cursor.getColumnIndex("modificado"))).equals("1"));        

			}
			else{
				movimientocartera=null;
			}
			// The cursor is closed before cantidadPendiente opens its own query on the same
			// connection.
			cursor.close();

			// Pending amounts are computed only for rows with a non-zero debe, over the whole
			// vencimiento_. Example: this row has debe 100 and another row of the same
			// vencimiento_ has haber 40, so pendiente becomes 60.
			if(movimientocartera!=null && movimientocartera.getDebe()!=0){
				movimientocartera.setPendiente(cantidadPendiente(movimientocartera.getVencimiento_()));
			}

		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando movimiento de cartera: " + e.getMessage());   
			movimientocartera=null;					
		}

		return movimientocartera;
	}  

	//Cobros sin fechas de filtro ni de empleado.
	public ArrayList<TMovimientoCartera> loadCobros(int cliente_, String sTipo, String sEstado) 	{
		return loadCobros(cliente_, sTipo, sEstado, "", "");
	}

	//Cobros con filtro de fechas pero no de empleado.
	public ArrayList<TMovimientoCartera> loadCobros(int cliente_, String sTipo, String sEstado,String fecha_ini, String fecha_fin){
		// An empty employee skips the vendedor_ filter.
		return loadCobros(cliente_, sTipo, sEstado, fecha_ini, fecha_fin,"");
	}

	/**
	 * cliente_ -1 means all clients. sEstado "Pendientes" or "Cobrados" and sTipo "Anticipos" or
	 * "Vencimientos" add filters, and any other value adds none. Returns null on any exception,
	 * including an unparsable date string.
	 */
	public ArrayList<TMovimientoCartera> loadCobros(int cliente_, String sTipo, String sEstado,String fecha_ini, String fecha_fin, String sEmpleado) {

		ArrayList<TMovimientoCartera> listaCobros =  new ArrayList<TMovimientoCartera>();

		Cursor cursor;
		try {

			HashMap<String, String> mColumnMap = new HashMap<String, String>();
			mColumnMap.put("vencimiento_", "vencimiento_");
			mColumnMap.put("numero_", "numero_");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables =" movimientocartera ";
			queryBuilder.setTables(tables);

			// The always-true seed lets every optional filter below start with " and ".
			String where= " 1=1 ";

			if(cliente_!=-1){
				where += " and cliente_ = " + cliente_;
			}

			// "Pendientes" excludes every tipo 'A' row. "Cobrados" includes every tipo 'A' row
			// whatever its cobrado, plus uncollected tipo 'C' rows whose concepto_ is above 0.
			if(sEstado.equals("Pendientes")){
				where += " and (cobrado = 0 and tipo != 'A') ";
			}
			else if(sEstado.equals("Cobrados")){
				where += " and ((cobrado = 1 or tipo = 'A')"
						+ " "
						+ " or (cobrado = 0 and tipo = 'C' and concepto_>0)"
						+")";
			}

			// "Anticipos" matches both tipo 'A' and tipo 'P'.
			if(sTipo.equals("Anticipos")){
				where += " and (tipo = 'A' or tipo = 'P') ";
			}
			else if(sTipo.equals("Vencimientos")){
				where += " and tipo = 'C' ";
			}

			//AÑADO QUE FILTRE POR FECHA
			if(!fecha_ini.equals("")){
				where += " and date(fecha) >= '" + ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_ini)) + "'";
			}

			// Dates arrive in ERPMobile.dateFormat and are re-rendered with SQLiteSimpleDateFormat
			// so they compare as text against date(fecha). A parse failure jumps to the catch and
			// the method returns null.
			if(!fecha_fin.equals("")){
				where += " and date(fecha) <= '" + ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_fin)) + "'";
			}

			if(!sEmpleado.equals("") && !sEmpleado.equals("Todos")){
				where += " and (vendedor_ = " + DatabaseUtils.sqlEscapeString(sEmpleado) + ") ";
			}

			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);
			String orderBy=" vencimiento_, numero_ ASC ";
			cursor = queryBuilder.query(database, null, null,null, null, null, orderBy); 

			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs.
			cursor.moveToFirst();            
			while (!cursor.isAfterLast()) {
				TMovimientoCartera mov = loadMovimientoCartera(cursor.getInt(cursor.getColumnIndex("vencimiento_")), 
						cursor.getInt(cursor.getColumnIndex("numero_"))) ; 

				// Rows that fail to reload are dropped silently instead of aborting the list.
				if(mov!=null){

					DSCliente dsCliente=new DSCliente();
					mov.setCliente(dsCliente.loadClienteLigero(mov.getCliente_()));                            
					listaCobros.add(mov);
				}
				cursor.moveToNext();
			}

			cursor.close(); 

			if ((sTipo.equals("") || sTipo.equals("Todos") || sTipo.equals("Anticipos"))
					&& (sEstado.equals("") || sEstado.equals("Todos") || sEstado.equals("Pendientes")) ) {
				listaCobros = anadirDocumentosPendientes(listaCobros, cliente_,fecha_ini,fecha_fin, sEmpleado);
			}

		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DSMovimientoCartera::loadCobrosPendientes ", e);
			listaCobros = null;  
		} 

		return listaCobros;
	}

	/**
	 * Delegates with an empty employee, which disables the vendedor_ filter.
	 */
	public ArrayList<TMovimientoCartera> anadirDocumentosPendientes(ArrayList<TMovimientoCartera> listaMovimientosCarteraCliente, int cliente_
			,String fecha_ini, String fecha_fin) {
		return anadirDocumentosPendientes(listaMovimientosCarteraCliente, cliente_
				,fecha_ini, fecha_fin, "");
	}


	/**
	 * Turns unpaid documents of the documento table into synthetic pending movements and appends
	 * them to the given list, which is also returned. On an exception it logs and returns the list
	 * with whatever was appended before the failure, never null.
	 */
	public ArrayList<TMovimientoCartera> anadirDocumentosPendientes(ArrayList<TMovimientoCartera> listaMovimientosCarteraCliente, int cliente_
			,String fecha_ini, String fecha_fin, String sEmpleado) {
		Cursor cursor;		    	

		try {
			HashMap<String, String> mColumnMap = new HashMap<String, String>();
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("cliente_", "cliente_");
			mColumnMap.put("vendedor_", "vendedor_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");
			mColumnMap.put("fecha", "fecha");
			mColumnMap.put("serie_fac", "serie_fac");
			mColumnMap.put("documento_fac", "documento_fac");
			mColumnMap.put("fecha_fac", "fecha_fac");
			mColumnMap.put("facturado", "facturado");
			mColumnMap.put("cobrado", "cobrado");
			mColumnMap.put("estado", "estado");
			mColumnMap.put("total", "total");    
			mColumnMap.put("anticipo", "anticipo");    

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables =" documento ";
			queryBuilder.setTables(tables);
			String where="";

			where+= " anticipo >= 0 and anticipo!=total and cobrado!=1";
			where += " and ( tipo_ = 80 or tipo_ = 81 or tipo_ = 82 or tipo_ = 9 or (tipo_ = 10 and facturado = 0))";

			// -1 selects documents of every client.
			if(cliente_!=-1){
				where += " and cliente_ = " + cliente_;
			}  

			//AÑADO QUE FILTRE POR FECHA
			if(!fecha_ini.equals("")){
				where += " and date(fecha) >= '" + ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_ini)) + "'";
			}

			if(!fecha_fin.equals("")){
				where += " and date(fecha) <= '" + ERPMobile.SQLiteSimpleDateFormat.format(ERPMobile.dateFormat.parse(fecha_fin)) + "'";
			}

			if(!sEmpleado.equals("") && !sEmpleado.equals("Todos")){
				where += " and (vendedor_ = " + DatabaseUtils.sqlEscapeString(sEmpleado) + ") ";
			}            

			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);
			// The results are appended in this order after whatever movements the list already
			// holds.
			String orderBy=" serie_ ASC, documento_ DESC, fecha DESC, fecha_fac DESC ";

			cursor = queryBuilder.query(database, null, null,null, null, null, orderBy);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				boolean bIncluir=true;
				int iTipoDoc = cursor.getInt(cursor.getColumnIndex("tipo_"));

				if(iTipoDoc == 80 || iTipoDoc == 9){
					// Si no se puede leer el estado, el documento se incluye
					try{
						int iEstado = cursor.getInt(cursor.getColumnIndex("estado"));
						String sText = String.valueOf(iEstado);
						// The second character of the estado's decimal text decides. Example: 105
						// gives '0' and the document stays in, 115 gives '1' and it is dropped. A
						// single-digit estado such as 5 throws here and is therefore included.
						String sEstadoPedido = Character.toString(sText.charAt(1));

						if(!sEstadoPedido.equals("0")){ //los pedidos deben estar en estado 0
							bIncluir = false;
						}
					}
					catch(Exception e){
					}

				}

				// Runs only for tipo_ 9 documents that passed the estado check, because bIncluir
				// is tested first.
				if(bIncluir && iTipoDoc == 9){
					//si este pedido tiene referencias de albaran, se omite; si no se pueden comprobar, se incluye
					try{
						int iSerieDoc = cursor.getInt(cursor.getColumnIndex("serie_"));
						int iNumeroDoc = cursor.getInt(cursor.getColumnIndex("documento_"));

						DSReferenciaSalida dsReferenciaSalida  =new DSReferenciaSalida();
						boolean pedidoTieneReferenciasDeAlbaran = dsReferenciaSalida.pedidoTieneReferenciasDeAlbaran(iTipoDoc, iSerieDoc, iNumeroDoc);
						if(pedidoTieneReferenciasDeAlbaran){
							bIncluir = false;
						}
					}
					catch(Exception e){
					}

				}        		

				if(bIncluir) {
					boolean bFacturado = false;
					boolean bCobrado = false;

					// A NULL facturado or cobrado leaves the flag false instead of throwing.
					if(cursor.getString(cursor.getColumnIndex("facturado"))!=null){
						bFacturado = (cursor.getString(cursor.getColumnIndex("facturado"))).equals("1");
					}

					if(cursor.getString(cursor.getColumnIndex("cobrado"))!=null){
						bCobrado = (cursor.getString(cursor.getColumnIndex("cobrado"))).equals("1");
					}

					// A NULL or unparsable fecha throws outside the inner try blocks, which ends
					// the whole scan in the outer catch while keeping the entries appended so far.
					Date dtFecha = ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha")));
					int iSerieDoc = cursor.getInt(cursor.getColumnIndex("serie_"));
					int iNumeroDoc = cursor.getInt(cursor.getColumnIndex("documento_"));
					int iSerieFac = cursor.getInt(cursor.getColumnIndex("serie_fac"));
					int iNumeroFac = cursor.getInt(cursor.getColumnIndex("documento_fac"));
					int iCliente_ = cursor.getInt(cursor.getColumnIndex("cliente_"));
					double dTotal = cursor.getDouble(cursor.getColumnIndex("total"));                	                	           	
					double dAnticipo =  cursor.getDouble(cursor.getColumnIndex("anticipo"));                    
					String sVendedor_ = cursor.getString(cursor.getColumnIndex("vendedor_"));

					// Both values go through ERPMobile.Redondear with 2 before comparing. Rows
					// that differed in the SQL test but match after this step are skipped.
					if(ERPMobile.Redondear(dTotal,2) != ERPMobile.Redondear(dAnticipo,2)){

						// The factory may return null, in which case nothing is appended for this
						// document.
						TMovimientoCartera mov= TMovimientoCartera.MovimientoCarteraPendiente(dtFecha,iCliente_,dTotal
								, dAnticipo, iTipoDoc,iSerieDoc,iNumeroDoc
								,iSerieFac,iNumeroFac,sVendedor_,bCobrado,bFacturado);

						if(mov!=null){

							DSCliente dsCliente=new DSCliente();
							mov.setCliente(dsCliente.loadClienteLigero(mov.getCliente_()));     

							listaMovimientosCarteraCliente.add(mov);

						}


					}

				}     


				cursor.moveToNext();
			}

			cursor.close(); 

		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DSMovimientoCartera::anadirAlbaranesPendientes", e);
		} 

		return listaMovimientosCarteraCliente;
	}


	/**
	 * Collects modified tipo 'C' rows and modified tipo 'A' rows whose subtipo does not contain
	 * MOBILE. LIKE ignores ASCII case, so "mobile" is excluded too. A NULL subtipo makes NOT LIKE
	 * yield NULL, which excludes that advance.
	 */
	public ArrayList<TMovimientoCartera> loadMovimientosAExportar() {

		ArrayList<TMovimientoCartera> listaMovimientosCarteraCliente =  new ArrayList<TMovimientoCartera>();

		Cursor cursor;		    	

		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try {
			mColumnMap.put("vencimiento_", "vencimiento_");
			mColumnMap.put("numero_", "numero_");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables =" movimientocartera ";
			queryBuilder.setTables(tables);
			String where=" (tipo='C' and modificado = 1)  or (tipo='A' and subtipo not like '%MOBILE%' and modificado = 1) ";

			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);
			String orderBy=" vencimiento_, numero_ ASC ";
			cursor = queryBuilder.query(database, null, null,null, null, null, orderBy); 

			cursor.moveToFirst();            
			while (!cursor.isAfterLast()) {
				TMovimientoCartera mov = loadMovimientoCartera(cursor.getInt(cursor.getColumnIndex("vencimiento_")), 
						cursor.getInt(cursor.getColumnIndex("numero_"))) ; 

				DSCliente dsCliente=new DSCliente();
				// If a key fails to reload, mov is null and this call throws, so the whole method
				// returns null instead of a partial list.
				mov.setCliente(dsCliente.loadClienteLigero(mov.getCliente_()));                            
				listaMovimientosCarteraCliente.add(mov);


				cursor.moveToNext();
			}

			cursor.close(); 

		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DSMovimientoCartera::loadMovimientosAExportar", e);
			listaMovimientosCarteraCliente = null; 
		}

		return listaMovimientosCarteraCliente;
	} 

	/**
	 * Returns one more than the highest numero_ under this vencimiento_, without filling gaps.
	 * Example: numbers 1, 2 and 5 give 6.
	 */
	public int siguienteNumMovimiento(int vencimiento_) {

		Cursor cursor;    
		int max=0;
		try {
			cursor = database.rawQuery("select MAX(numero_) from movimientocartera where vencimiento_= " 
					+ vencimiento_ , null);            

			cursor.moveToFirst();
			// MAX over no rows is NULL, which Android's cursor reads as 0, so a new vencimiento_
			// yields 1. An exception also leaves max at 0 and returns 1.
			max = cursor.getInt(0);
			cursor.close();
		}catch (Exception e) {
			Log.e("ERPMobile", "Error en DSMovimientoCartera::siguienteNumMovimiento", e);
		}

		return max+1;
	} 
	/**
	 * TOTAL, unlike SUM, returns 0.0 when no row matches, so an unknown vencimiento_ yields 0.
	 * Example: debe 120.5 with haber 50 and 20.25 gives 50.25.
	 */
	public double cantidadPendiente(int vencimiento_) {

		Cursor cursor;    
		double pendiente=0;
		try {
			cursor = database.rawQuery("select ROUND((TOTAL(debe)-TOTAL(haber)),2) as "
					+ "pendiente from movimientocartera where vencimiento_= " 
					+ vencimiento_ , null);            

			cursor.moveToFirst();
			pendiente = cursor.getDouble(0);
			cursor.close();
		}catch (Exception e) {
			Log.e("ERPMobile", "Error en DSMovimientoCartera::cantidadPendiente", e);
		}

		return pendiente;
	} 

	/**
	 * Same difference, but over all rows tied to one document, with 0 when none exist or on error.
	 * The error case also shows a toast.
	 */
	public double cantidadPendiente(int tipo_, int serie_, int documento_) {

		Cursor cursor;    
		double pendiente=0;
		try {
			cursor = database.rawQuery("select * from movimientocartera where tipo_doc = " 
					+ tipo_ + " and serie_= " + serie_
					+ " and documento_= " + documento_, null);            

			if (cursor.moveToFirst()) {           
				Cursor cursorPdte = database.rawQuery("select ROUND((TOTAL(debe)-TOTAL(haber)),2) as "
						+ "pendiente from movimientocartera where tipo_doc = " 
						+ tipo_ + " and serie_= " + serie_
						+ " and documento_= " + documento_, null);    

				cursorPdte.moveToFirst();
				pendiente = cursorPdte.getDouble(0);
				cursorPdte.close();
			}

			cursor.close();
		}catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error obteniendo cantidad cobrada del documento : " + String.valueOf(serie_) 
					+ "/" + String.valueOf(documento_)  + ": " + e.getMessage());
		}

		return pendiente;
	} 

	/**
	 * Matches only serie_ and documento_, so rows of any tipo_doc with those numbers count.
	 */
	public boolean FraTieneVtos(int serie_, int documento_) {
		//devuelve si posee vencimientos; falso en caso de ocurrir error

		Cursor cursor;    
		boolean hayVtos = false;
		try {
			cursor = database.rawQuery("select * from movimientocartera where serie_= " 
					+ serie_ + " and documento_= " + documento_, null);            

			if (cursor.moveToFirst()) {                        
				hayVtos = true;
			}

			cursor.close();
		}catch (Exception e) {
			Log.e("ERPMobile", "Error en FraTieneVtos", e);
		}

		return hayVtos;
	} 

	/**
	 * Changes only the cobrado flag of one row; modificado is left as it was.
	 */
	public boolean updateCobrado(TMovimientoCartera movimiento) {
		boolean guardado = true;
		try {                
			ContentValues updateRegistro = new ContentValues();                                            
			final String where = "vencimiento_ = " + movimiento.getVencimiento_() + " and numero_ = " + movimiento.getNumero_();

			updateRegistro.put("cobrado", movimiento.isCobrado());
			database.update("movimientocartera", updateRegistro, where, null);

		} catch (final Exception e) {        	        	
			ERPMobile.mostrarToastDesdeThread( "Error actualizando cobrado movimiento cartera: " + e.getMessage());
			guardado = false;
		}

		return guardado;
	}  

	/**
	 * Sets the same cobrado value on every row of the vencimiento_, regardless of numero_.
	 */
	public boolean updateCobradoVtoCompleto(TMovimientoCartera movimiento) {
		boolean guardado = true;
		try {                
			ContentValues updateRegistro = new ContentValues();                                            
			final String where = "vencimiento_ = " + movimiento.getVencimiento_();

			updateRegistro.put("cobrado", movimiento.isCobrado());
			database.update("movimientocartera", updateRegistro, where, null);

		} catch (final Exception e) {        	        	
			ERPMobile.mostrarToastDesdeThread( "Error actualizando cobrado movimiento cartera: " + e.getMessage());
			guardado = false;
		}

		return guardado;
	}

	/**
	 * Deletes one row by key pair. A key with no match still returns true.
	 */
	public boolean deleteCobro(TMovimientoCartera cobro) {
		boolean guardado = true;

		try{
			String where = "vencimiento_ = " + cobro.getVencimiento_() + " and numero_ = " + cobro.getNumero_();

			database.delete("movimientocartera", where, null);
		}
		catch(final Exception e) {        	        	  	
			ERPMobile.mostrarToastDesdeThread( "Error eliminando cobro: " + e.getMessage());
			guardado = false;
		}

		return guardado;
	}

	/**
	 * Deletes every row with this tipo_doc, series and number.
	 */
	public boolean deleteVencimientos(int tipo_, int serie_, int documento_) {
		// Uses the current database field, which may be a connection handed to an earlier method,
		// and returns true even when nothing matched.
		boolean guardado = true;

		try{
			String where = "tipo_doc = " + tipo_ + " and serie_ = " + serie_ + " and documento_ = " + documento_;

			database.delete("movimientocartera", where, null);
		}
		catch(final Exception e) {        	        	  	
			ERPMobile.mostrarToastDesdeThread( "Error eliminando vencimientos: " + e.getMessage());
			guardado = false;
		}

		return guardado;
	}  

	/**
	 * Reconciles the local copy of an exported collection with the server's JSON reply inside one
	 * transaction. For non-advance collections the local rows are rebuilt from the reply. For
	 * advances the local row is re-keyed and cleared of its modified flag.
	 */
	public boolean cobroExportado(TMovimientoCartera cobro, String JSONArrayString){
		boolean guardado = true;
		// endTransaction throws if no transaction was begun, so the flag records whether
		// beginTransaction succeeded.
		boolean enTransaccion = false;

		try{
			database.beginTransaction();                 

			enTransaccion = true;
			if(!cobro.getTipo().equals("A")){
				//Borramos el cobro y todos sus vencimientos.
				database.execSQL("DELETE FROM MOVIMIENTOCARTERA WHERE vencimiento_ = " + cobro.getVencimiento_() + ";");             

				TJSONArray JSONArrayVencimientos = TJSONArray.Parse(JSONArrayString);

				for(int i=0;i<JSONArrayVencimientos.size();i++){
					try{ 
						TJSONObject JSONObjeto = JSONArrayVencimientos.getJSONObject(i);

						TMovimientoCartera movimientocartera = new TMovimientoCartera();
						movimientocartera.movimientocarteraFromJSONObject(JSONObjeto);            

						// A row that fails to parse or to be stored clears guardado.
						if(!saveMovimientoCartera(movimientocartera)){
							guardado = false;
						}
					}
					catch(Exception e){
						ERPMobile.mostrarToastDesdeThread( "Error almacenando cobros: " + e.getMessage());
						guardado = false;
					}                                
				}
			}
			else{ //cobro = Anticipo: se actualizan vencimiento, numero, subtipo y descripcion y se desmarca como modificado.
				// Only the first object of the reply is used, and its key pair replaces the local
				// one.
				TJSONObject JSONObjeto = TJSONArray.Parse(JSONArrayString).getJSONObject(0);

				TMovimientoCartera AnticipoActualizado = new TMovimientoCartera();
				AnticipoActualizado.movimientocarteraFromJSONObject(JSONObjeto);

				ContentValues updateRegistro = new ContentValues();   

				final String where = "vencimiento_ = " + String.valueOf(cobro.getVencimiento_()) + " and numero_ = " + String.valueOf(cobro.getNumero_());   

				updateRegistro.put("modificado", 0); 
				updateRegistro.put("vencimiento_", AnticipoActualizado.getVencimiento_());
				updateRegistro.put("numero_", AnticipoActualizado.getNumero_());
				updateRegistro.put("subtipo", AnticipoActualizado.getSubtipo());
				updateRegistro.put("descripcion", AnticipoActualizado.getDescripcion());   

				database.update("movimientocartera", updateRegistro, where, null);   
			}

			// Leaving the transaction unmarked makes endTransaction roll everything back,
			// including the earlier DELETE, when any row failed.
			if(guardado){
				database.setTransactionSuccessful();
			}

		} catch (final Exception e) { 
			Log.e("ERPMobile", "Error en DSMovimientoCartera::cobroExportado", e);
			guardado = false;
		} finally {
			if(enTransaccion){
				database.endTransaction();
			}
		}

		return guardado;
	}  

	/**
	 * Fetches movements for a client range and filters and inserts each one without a transaction.
	 * Returns the number of rows passed to saveMovimientoCartera, or -1 when the fetch fails,
	 * times out or returns null.
	 */
	public int getMovimientosCarteraFromERP(int cli_ini,int cli_fin,String rutas, String vendedores, Date desde_fecha, String pendientes) {
		int ret=0;

		FutureTask<TJSONArray> futureTaskDataFromERP = 
				new FutureTask<TJSONArray>(new GetMovimientosCarteraFromERP(cli_ini,cli_fin,rutas, desde_fecha, vendedores,pendientes));
		ExecutorService es = Executors.newSingleThreadExecutor(); 
		es.submit(futureTaskDataFromERP);         

		try {
			// On a timeout the server call keeps running on the executor thread, because shutdown
			// below only refuses new tasks and does not interrupt it.
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
			for(int i=0;i<JSONArrayData.size();i++){
				try{ 
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
					TMovimientoCartera movimientocartera = new TMovimientoCartera();
					movimientocartera.movimientocarteraFromJSONObject(JSONObjeto);

					try{
						saveMovimientoCartera(movimientocartera);
						// The count grows even when the save reports false, since
						// saveMovimientoCartera catches its own exceptions and the catch below
						// never sees them.
						ret+=1;
					}
					catch(Exception e){
						Log.e("ERPMobile", "Error almacenando movimiento de cartera: " + e.getMessage());                        
					}             

				}
				catch(Exception e){
					Log.e("ERPMobile", "Error almacenando movimiento de cartera: " + e.getMessage());
				}                               
			}
		}
		catch(Exception e){
			Log.e("ERPMobile", "Error importando movimientos de cartera: " + e.getMessage());
			ret=-1;
		}

		es.shutdown();
		return ret;
	} 


	/**
	 * Fetches an invoice's movements and replaces the local rows of tipo_doc 11 for that series
	 * and number, without a transaction. Returns the row count or -1.
	 */
	public int getMovimientosCarteraDesdeImportacionFacturaFromERP(int serie_, int documento_) {
		int ret=0;

		FutureTask<TJSONArray> futureTaskDataFromERP = 
				new FutureTask<TJSONArray>(new GetMovimientosCarteraParaFacturaFromERP(serie_,documento_));
		ExecutorService es = Executors.newSingleThreadExecutor(); 
		es.submit(futureTaskDataFromERP);         

		try {
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);

			// The delete runs only after the fetch succeeded, so a server failure leaves the local
			// rows untouched.
			deleteVencimientos(11, serie_, documento_);

			for(int i=0;i<JSONArrayData.size();i++){
				try{ 
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
					TMovimientoCartera movimientocartera = new TMovimientoCartera();
					movimientocartera.movimientocarteraFromJSONObject(JSONObjeto);

					saveMovimientoCartera(movimientocartera); 
					ret+=1;
				}
				catch(Exception e){
					ERPMobile.mostrarToastDesdeThread("Error almacenando movimiento de cartera para factura: " + e.getMessage());                        
				}

			}
		}
		catch(Exception e){
			ERPMobile.mostrarToastDesdeThread("Error importando movimientos de cartera para factura: " + e.getMessage());
			ret = -1;        	
		}
		es.shutdown();


		return ret;
	}   

	/**
	 * Same import as the previous method, but the delete and all inserts share one transaction on
	 * the database field, so they commit or roll back together.
	 */
	public int getMovimientosCarteraParaFacturaFromERP(int serie_, int documento_) {
		int ret=0;
		boolean enTransaccion = false;

		FutureTask<TJSONArray> futureTaskDataFromERP = 
				new FutureTask<TJSONArray>(new GetMovimientosCarteraParaFacturaFromERP(serie_,documento_));
		ExecutorService es = Executors.newSingleThreadExecutor(); 
		es.submit(futureTaskDataFromERP);         

		try {
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
			// The transaction starts after the fetch, so a timeout never leaves one open. In that
			// case enTransaccion stays false and endTransaction is skipped.
			database.beginTransaction();  
			enTransaccion = true;

			deleteVencimientos(11, serie_, documento_);

			for(int i=0;i<JSONArrayData.size();i++){
				try{ 
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
					TMovimientoCartera movimientocartera = new TMovimientoCartera();
					movimientocartera.movimientocarteraFromJSONObject(JSONObjeto);

					saveMovimientoCartera(movimientocartera); 
					ret+=1;
				}
				catch(Exception e){
					ERPMobile.mostrarToastDesdeThread("Error almacenando movimiento de cartera para factura: " + e.getMessage());                        
				}

			}

			// Marked successful even when single rows failed in the loop above, because those
			// failures are caught inside it. Only an exception outside the loop rolls the import
			// back.
			database.setTransactionSuccessful();
		}
		catch(Exception e){
			ERPMobile.mostrarToastDesdeThread("Error importando movimientos de cartera para factura: " + e.getMessage());
			ret = -1;        	
		}
		if(enTransaccion){
			database.endTransaction();
		}
		es.shutdown();

		return ret;
	}

	/**
	 * Returns a two-element array: the server's return value as text and "" on success, or "-1"
	 * and an error message on failure.
	 */
	public String[] putCobroToERP(TMovimientoCartera cobro) {
		String[] datosRetorno = new String[2];

		FutureTask<String[]> ftCobroToERP = 
				new FutureTask<String[]>(new ExportarCobro(cobro));
		ExecutorService executorService = Executors.newSingleThreadExecutor(); 
		executorService.submit(ftCobroToERP);         

		try {
			datosRetorno = ftCobroToERP.get(60, TimeUnit.SECONDS); 
		}
		catch (Exception e) { 
			datosRetorno[0]="-1";
			// On a timeout the message is null. On a server error it is the wrapped exception's
			// text, such as "java.lang.Exception: java.lang.Exception: <server error>", because
			// ExecutionException and ExportarCobro each wrap the cause.
			datosRetorno[1]=e.getMessage();
		} 
		executorService.shutdown();    

		return datosRetorno;
	}


	/**
	 * Reports whether any row has modificado = 1, a wider set than loadMovimientosAExportar
	 * selects. An error answers true, so a failed check counts as work to export.
	 */
	public boolean hayMovimientosPorExportar() {

		Cursor cursor;		    	
		boolean movs = false;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try {
			mColumnMap.put("vencimiento_", "vencimiento_");
			mColumnMap.put("numero_", "numero_");

			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables =" movimientocartera ";
			queryBuilder.setTables(tables);
			String where="modificado = 1"; 
			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);      
			String orderBy=null;
			cursor = queryBuilder.query(database, null, null,null, null, null, orderBy); 

			if (cursor.moveToFirst()){
				movs = true;
			}

			cursor.close(); 

		} catch (Exception e) {        	
			ERPMobile.mostrarToastDesdeThread( "Error comprobando movimientos a exportar: " + e.getMessage());
			movs = true;
		}

		return movs;
	}        

	/**
	 * Loads a document's advances with the concept name taken from the left join. A missing
	 * concept leaves nombre null rather than dropping the row.
	 */
	public ArrayList<TMovimientoCartera> loadAnticipos(int iTipoDoc,int iSerieDoc,int iNumeroDoc) {

		ArrayList<TMovimientoCartera> listaAnticipos =  new ArrayList<TMovimientoCartera>();

		Cursor cursor;		    	

		try {

			HashMap<String, String> mColumnMap = new HashMap<String, String>();
			mColumnMap.put("vencimiento_", "vencimiento_");
			mColumnMap.put("numero_", "numero_");
			mColumnMap.put("nombre", "nombre");


			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables =" movimientocartera "
					+ " left join conceptocartera on movimientocartera.concepto_=conceptocartera.concepto_ ";
			queryBuilder.setTables(tables);
			String where=" tipo = 'A' and tipo_doc = " + iTipoDoc 
					+ " and serie_ = " + iSerieDoc
					+ " and documento_ = " + iNumeroDoc;

			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);
			String orderBy=" vencimiento_, numero_ ASC ";
			cursor = queryBuilder.query(database, null, null,null, null, null, orderBy); 

			cursor.moveToFirst();            
			while (!cursor.isAfterLast()) {
				TMovimientoCartera mov = loadMovimientoCartera(cursor.getInt(cursor.getColumnIndex("vencimiento_")), 
						cursor.getInt(cursor.getColumnIndex("numero_"))) ; 

				DSCliente dsCliente=new DSCliente();
				// A key that fails to reload makes mov null and this line throw, so the whole
				// method returns null.
				mov.setCliente(dsCliente.loadClienteLigero(mov.getCliente_()));  

				DSVendedor dsVendedor=new DSVendedor();
				mov.setVendedor(dsVendedor.loadVendedor(mov.getVendedor_()));
				mov.setNombreConceptoCartera(cursor.getString(cursor.getColumnIndex("nombre")));                      
				listaAnticipos.add(mov);

				cursor.moveToNext();
			}

			cursor.close(); 

		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DSMovimientoCartera::loadAnticipos ", e);
			listaAnticipos = null;  
		}

		return listaAnticipos;
	}   
	/**
	 * Same shape as loadAnticipos, but for tipo 'C' rows under tipo_doc 11 with the given invoice
	 * series and number.
	 */
	public ArrayList<TMovimientoCartera> loadVencimientosFactura(int iSerieFac,int iNumeroFac) {

		ArrayList<TMovimientoCartera> listaVencimientos =  new ArrayList<TMovimientoCartera>();

		Cursor cursor;		    	

		try {

			HashMap<String, String> mColumnMap = new HashMap<String, String>();
			mColumnMap.put("vencimiento_", "vencimiento_");
			mColumnMap.put("numero_", "numero_");
			mColumnMap.put("nombre", "nombre");


			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables =" movimientocartera "
					+ " left join conceptocartera on movimientocartera.concepto_=conceptocartera.concepto_ ";
			queryBuilder.setTables(tables);
			String where=" tipo = 'C' and tipo_doc = 11" 
					+ " and serie_ = " + iSerieFac
					+ " and documento_ = " + iNumeroFac;

			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);
			String orderBy=" vencimiento_, numero_ ASC ";
			cursor = queryBuilder.query(database, null, null,null, null, null, orderBy); 

			cursor.moveToFirst();            
			while (!cursor.isAfterLast()) {
				TMovimientoCartera mov = loadMovimientoCartera(cursor.getInt(cursor.getColumnIndex("vencimiento_")), 
						cursor.getInt(cursor.getColumnIndex("numero_"))) ; 

				DSCliente dsCliente=new DSCliente();
				mov.setCliente(dsCliente.loadClienteLigero(mov.getCliente_()));  

				DSVendedor dsVendedor=new DSVendedor();
				mov.setVendedor(dsVendedor.loadVendedor(mov.getVendedor_()));
				mov.setNombreConceptoCartera(cursor.getString(cursor.getColumnIndex("nombre")));                      
				listaVencimientos.add(mov);

				cursor.moveToNext();
			}

			cursor.close(); 

		} catch (Exception e) {
			Log.e("ERPMobile", "Error en DSMovimientoCartera::loadVencimientosFactura ", e);
			listaVencimientos = null;  
		}

		return listaVencimientos;
	}
	/**
	 * Refills the document's advance list from the local rows of its invoice and recomputes the
	 * advance total and the collected flag.
	 */
	public void reloadVencimientosFacturaERP(TDocumento mDocumento) {

		//Se vacia antes por si ha cambiado algo
		mDocumento.getAnticipos().clear();

		Cursor cursor;		    	

		try {

			HashMap<String, String> mColumnMap = new HashMap<String, String>();
			mColumnMap.put("vencimiento_", "vencimiento_");
			mColumnMap.put("numero_", "numero_");
			mColumnMap.put("nombre", "nombre");


			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			String tables =" movimientocartera "
					+ " left join conceptocartera on movimientocartera.concepto_=conceptocartera.concepto_ ";
			queryBuilder.setTables(tables);
			String where=" tipo = 'C' and tipo_doc = 11" 
					+ " and serie_ = " + mDocumento.getSerieFac().getSerie_()
					+ " and documento_ = " + mDocumento.getDocumento_fac();

			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);
			String orderBy=" vencimiento_, numero_ ASC ";
			cursor = queryBuilder.query(database, null, null,null, null, null, orderBy); 

			cursor.moveToFirst();            
			while (!cursor.isAfterLast()) {
				TMovimientoCartera mov = loadMovimientoCartera(cursor.getInt(cursor.getColumnIndex("vencimiento_")), 
						cursor.getInt(cursor.getColumnIndex("numero_"))) ; 

				DSCliente dsCliente=new DSCliente();
				mov.setCliente(dsCliente.loadClienteLigero(mov.getCliente_()));  

				DSVendedor dsVendedor=new DSVendedor();
				mov.setVendedor(dsVendedor.loadVendedor(mov.getVendedor_()));
				mov.setNombreConceptoCartera(cursor.getString(cursor.getColumnIndex("nombre")));                      
				mDocumento.getAnticipos().add(mov);
				cursor.moveToNext();
			}
			// Example: haber amounts of 30 and 70.5 with a total of 100.5 give an advance of
			// 100.5, so the document is marked collected. Any other rounded total marks it
			// uncollected.
			double dAnticipo=0;
			for (TMovimientoCartera MovimientoCartera : mDocumento.getAnticipos()) {
				if(MovimientoCartera.getTipo().equals("A") || MovimientoCartera.getTipo().equals("C")){
					dAnticipo += ERPMobile.Redondear(MovimientoCartera.getHaber(),2);
				}
			}
			mDocumento.setAnticipo(ERPMobile.Redondear(dAnticipo,2));

			if(ERPMobile.Redondear(mDocumento.getAnticipo(),2) == ERPMobile.Redondear(mDocumento.getTotal(),2)){
				mDocumento.setCobrado(true);
			}
			else{
				mDocumento.setCobrado(false);
			}

			cursor.close(); 

		} catch (Exception e) {
			// On an exception the list keeps the rows added so far, and anticipo and cobrado keep
			// their previous values.
			Log.e("ERPMobile", "Error en DSMovimientoCartera::loadVencimientosFactura ", e);
		}

	}

	/**
	 * Deletes every row tied to the document's tipo, series and number, not only tipo 'A' rows. It
	 * also rebinds the database field to databaseAux for this and all later calls.
	 */
	public boolean deleteAnticiposDocumento(TDocumento Documento, SQLiteDatabase databaseAux) {
		boolean eliminadas = true;
		database = databaseAux;

		try{
			String where = "tipo_doc = " + Documento.getTipo_() +" and serie_ = " + Documento.getSerie().getSerie_() + " and documento_ = " + Documento.getDocumento_() ;
			String table = "movimientocartera";

			database.delete(table, where, null);
		}
		catch(final Exception e) {        	        	  	
			ERPMobile.mostrarToastDesdeThread( "Error eliminando anticipos de documento: " + e.getMessage());
			eliminadas=false;
		}

		return eliminadas;
	}

	/**
	 * Same delete keyed by the repair order's tipo, series and number, and it also rebinds the
	 * database field.
	 */
	public boolean deleteAnticiposOrdenReparacion(TOrdenReparacion OrdenReparacion, SQLiteDatabase databaseAux) {
		boolean eliminadas = true;
		database = databaseAux;

		try{
			String where = "tipo_doc = " + OrdenReparacion.getTipo_() +" and serie_ = " + OrdenReparacion.getSerie().getSerie_() + " and documento_ = " + OrdenReparacion.getDocumento_() ;
			String table = "movimientocartera";

			database.delete(table, where, null);
		}
		catch(final Exception e) {        	        	  	
			ERPMobile.mostrarToastDesdeThread( "Error eliminando lineas de OrdenReparacion: " + e.getMessage());
			eliminadas=false;
		}

		return eliminadas;
	}

	/**
	 * Passes the current database field to both steps so they use the same connection. Neither
	 * step opens a transaction here, so a caller needing all-or-nothing must wrap this call in
	 * one.
	 */
	public boolean updateAnticiposDocumento(TDocumento Documento) {
		boolean update = false;

		try{   

			// The advances are rewritten only if the delete succeeded. The return value is the
			// result of saveAnticipos.
			if (deleteAnticiposDocumento(Documento, database)) {
				update = saveAnticipos(Documento.getAnticipos(), Documento.getDocumento_(), database);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			update =false;
		}                      

		return update;
	}  

	/**
	 * Fetches the server's advances for a document, then, in one transaction, deletes the local
	 * rows for that tipo, series and number and inserts the returned ones. Returns the row count
	 * or -1.
	 */
	public int getAnticiposExportadosFromERP(int tipo_, int serie_, int documento_) {
		int ret = 0;
		boolean enTransaccion = false;

		FutureTask<TJSONArray> futureTaskDataFromERP = 
				new FutureTask<TJSONArray>(new GetAnticiposExportadosFromERP(tipo_, serie_, documento_));
		ExecutorService es = Executors.newSingleThreadExecutor(); 
		es.submit(futureTaskDataFromERP);         

		try {
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
			database.beginTransaction(); 

			enTransaccion = true;
			// The document object only carries the three key values the delete needs.
			TDocumento Documento = new TDocumento();
			Documento.setTipo_(tipo_);
			Documento.getSerie().setSerie_(serie_);
			Documento.setDocumento_(documento_);

			deleteAnticiposDocumento(Documento, database);

			for(int i=0;i<JSONArrayData.size();i++){
				try{ 
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
					TMovimientoCartera movimientocartera = new TMovimientoCartera();
					movimientocartera.movimientocarteraFromJSONObject(JSONObjeto);

					saveMovimientoCartera(movimientocartera);
					ret+=1;                            
				}
				catch(Exception e){
					ERPMobile.mostrarToastDesdeThread("Error almacenando movimiento de cartera para factura: " + e.getMessage());                        
				}                                 
			}

			database.setTransactionSuccessful();
		}
		catch(Exception e){
			ERPMobile.mostrarToastDesdeThread("Error importando movimientos de cartera para factura: " + e.getMessage());
			ret = -1;         
		}
		if(enTransaccion){
			database.endTransaction();
		}
		es.shutdown();

		return ret;
	}

	/**
	 * Server call run on an executor thread, returning the advances of one document as a JSON
	 * array, which may be null.
	 */
	private static class GetAnticiposExportadosFromERP implements Callable<TJSONArray> {
		private int tipo_;
		private int serie_;
		private int documento_;

		public GetAnticiposExportadosFromERP(int tipo_aux, int serie_aux, int documento_aux) {
			tipo_ = tipo_aux;
			serie_ = serie_aux;
			documento_ = documento_aux;
		}

		@Override
		public TJSONArray call() throws Exception { 
			Thread.sleep(0);   
			String err="";

			TJSONArray JSONArrayData =null;  

			try{ 
				DSProxy.TGesLanERPMobileServerMethods.GetAnticiposExportadosJSONReturns ret;

				try{ 
					ret = ERPMobile.ServerMethods.
							GetAnticiposExportadosJSON(ERPMobile.getJSONLoginDevice(),tipo_, serie_, documento_, err); 
				}catch (DBXException e) {                     
					try{ 
						// When the message contains "session has expired", in any letter case, the
						// call is repeated once with the same arguments. Any other DBXException,
						// or a failure of the retry, is rethrown as a plain Exception carrying
						// only its message.
						if(e.getMessage().toLowerCase().contains("session has expired") ){
							ret = ERPMobile.ServerMethods.
									GetAnticiposExportadosJSON(ERPMobile.getJSONLoginDevice(),tipo_, serie_, documento_, err);  
						}
						else{
							throw new Exception(e.getMessage());     
						}                                                               
					}catch(Exception ex){ 
						throw new Exception(ex.getMessage());  
					}
				}

				// A non-empty error text in the reply is raised as an exception, so callers see
				// the same failure path as a transport error.
				if(!ret.error.isEmpty()){
					throw new Exception(ret.error);                 
				}
				JSONArrayData = ret.returnValue;  
				if(JSONArrayData!=null){
					JSONArrayData.size();
				}                        

			}catch (Exception e){
				throw new Exception(e.getMessage()); 
			}

			return JSONArrayData;    		
		} 
	}


	/**
	 * Server call that returns cartera movements for a client range, route, start date, sellers
	 * and pending mode, with the same single retry on an expired session.
	 */
	private static class  GetMovimientosCarteraFromERP implements Callable<TJSONArray> {
		private int cliente_ini;		
		private int cliente_fin;
		private String cliente_ruta_;
		private Date fecha_desde;
		private String cliente_vendedores;
		private String pendientes;

		public GetMovimientosCarteraFromERP(int cli_ini, int cli_fin, String ruta_, Date fecha_desde_, String vendedores_,String pendientes_) {     		
			cliente_ini = cli_ini;
			cliente_fin = cli_fin;
			cliente_ruta_=ruta_;
			fecha_desde = fecha_desde_;
			cliente_vendedores=vendedores_;
			pendientes=pendientes_;
		} 

		@Override
		public TJSONArray call() throws Exception { 
			Thread.sleep(0); 
			String err="";

			TJSONArray JSONArrayData =null;  

			try{ 
				DSProxy.TGesLanERPMobileServerMethods.GetMovimientosCarteraJSON_V2Returns ret;

				try{            		
					// The route and seller strings are sent with "^" in front, in both the first
					// call and the retry. Example: route "R1" is sent as "^R1", and a null route
					// as "^null".
					ret = ERPMobile.ServerMethods.
							GetMovimientosCarteraJSON_V2(ERPMobile.getJSONLoginDevice(), cliente_ini,cliente_fin, "^" + cliente_ruta_, fecha_desde,
									"^" + cliente_vendedores,pendientes,err);                                               

				}catch (DBXException e) {                     
					try{ 
						if(e.getMessage().toLowerCase().contains("session has expired") ){
							ret = ERPMobile.ServerMethods.
									GetMovimientosCarteraJSON_V2(ERPMobile.getJSONLoginDevice(), cliente_ini,cliente_fin, "^" + cliente_ruta_, fecha_desde,
											"^" + cliente_vendedores,pendientes,err); 
						}
						else{
							throw new Exception(e.getMessage());     
						}                                                               
					}catch(Exception ex){
						throw new Exception(ex.getMessage());    	      
					}
				}   

				if(!ret.error.isEmpty()){
					throw new Exception(ret.error);                       
				}
				JSONArrayData = ret.returnValue;
				if(JSONArrayData!=null){
					JSONArrayData.size();
				}           


			}
			catch (Exception e) {                
				throw new Exception(e.getMessage());
			} 

			return JSONArrayData; 
		}                 
	} 

	/**
	 * Server call that returns the movements of one invoice by series and number, with the same
	 * single retry on an expired session.
	 */
	private static class  GetMovimientosCarteraParaFacturaFromERP implements Callable<TJSONArray> {
		private int serie_;
		private int documento_;


		public GetMovimientosCarteraParaFacturaFromERP(int serie_aux,int documento_aux) {
			serie_ = serie_aux;
			documento_ = documento_aux;

		} 

		@Override
		public TJSONArray call() throws Exception { 
			Thread.sleep(0); 
			String err="";

			TJSONArray JSONArrayData = null;

			try{ 
				DSProxy.TGesLanERPMobileServerMethods.GetMovimientosCarteraParaFacturaJSONReturns ret;

				try{            		
					ret = ERPMobile.ServerMethods.
							GetMovimientosCarteraParaFacturaJSON(ERPMobile.getJSONLoginDevice(), serie_,documento_, err);                                                           

				}catch (DBXException e) {                     
					try{ 
						if(e.getMessage().toLowerCase().contains("session has expired") ){
							ret = ERPMobile.ServerMethods.GetMovimientosCarteraParaFacturaJSON(ERPMobile.getJSONLoginDevice(), serie_,documento_, err); 
						}
						else{
							throw new Exception(e.getMessage());     
						}                                                               
					}catch(Exception ex){
						throw new Exception(ex.getMessage());    	      
					}
				} 

				if(!ret.error.isEmpty()){
					throw new Exception(ret.error);                       
				} 
				JSONArrayData = ret.returnValue; 
				if(JSONArrayData!=null){ 
					JSONArrayData.size();
				}

			}
			catch (Exception e) {
				throw new Exception(e.getMessage());
			} 

			return JSONArrayData;    		

		} 

	} 

	/**
	 * Sends one collection as JSON to the server and returns its reply value as text, with "" as
	 * the message. There is no retry on an expired session.
	 */
	private static class ExportarCobro implements Callable<String[]> {
		private TMovimientoCartera cobro;

		public ExportarCobro(TMovimientoCartera cobroAExportar) {
			cobro = cobroAExportar;
		} 

		@Override
		public String[] call() throws Exception { 
			Thread.sleep(0); 

			String[] datosRetorno = new String[2];            
			String err="";                  

			try{ 
				DSProxy.TGesLanERPMobileServerMethods.SaveMovimientoCarteraJSONReturns numNuevoCobro =
						ERPMobile.ServerMethods.SaveMovimientoCarteraJSON(cobro.movimientocarteraToJSONObject(),err);

				if(!numNuevoCobro.error.isEmpty()){
					throw new Exception(numNuevoCobro.error);
				}        

				datosRetorno[0]=String.valueOf(numNuevoCobro.returnValue);
				datosRetorno[1]="";

				return datosRetorno;
			}
			catch (Exception e) {                   	            	
				// The cause is wrapped whole, so the outer message is the cause's toString, class
				// name included.
				throw new Exception(e);
			}  

		}     
	}
}

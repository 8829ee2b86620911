/*
 * Keeps contracts in the local SQLite table "contrato" and fills it from the ERP server. Remote
 * calls run as Callables on a one-off single-thread executor, and the caller blocks on the result
 * for at most 60 seconds. The JSON that comes back is turned into TContrato objects and inserted
 * through saveContrato, which also stores each contract's lines. Local reads use the identity
 * projection map from hashmapContrato and turn each row into either a full TContrato or a flat map
 * of strings for list screens. Every instance works on the shared ERPMobile.database handle.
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
import com.galriren.clases.TCliente;
import com.galriren.clases.TContrato;
import com.galriren.utils.SpinnerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSContrato {
	
	/**
	 * Copied from ERPMobile.database when the object is built, so that static field must already
	 * be open before any DSContrato is constructed.
	 */
	private SQLiteDatabase database;
	
	public DSContrato() {
		super();
		database = ERPMobile.database;
	}
	
	
	/**
	 * Each key maps to itself. The queries pass a null projection, so SQLiteQueryBuilder selects
	 * every value of this map, which is exactly these eleven columns.
	 */
	private HashMap<String, String> hashmapContrato() {
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		
		// CAMPOS DE LA TABLA CONTRATO
		mColumnMap.put("contrato_", "contrato_");
		mColumnMap.put("tipo_", "tipo_");
		mColumnMap.put("tipo", "tipo");
		mColumnMap.put("cliente_", "cliente_");
		mColumnMap.put("vendedor_", "vendedor_");
		mColumnMap.put("operador1_", "operador1_");
		mColumnMap.put("operador2_", "operador2_");
		mColumnMap.put("fecha_alta", "fecha_alta");
		mColumnMap.put("fecha_baja", "fecha_baja");
		mColumnMap.put("formapago_", "formapago_");
		mColumnMap.put("observaciones", "observaciones");
		
		return mColumnMap;
	}
	
	
	/**
	 * Resolves the foreign keys by loading the related client, the salesman and both operators
	 * (all through one DSVendedor), and the payment method. Any exception stops the filling, and
	 * the partly filled object is still returned with the rest at TContrato defaults.
	 */
	private TContrato cursorToContrato(Cursor cursor) {
		TContrato Contrato = new TContrato();
		
		try {
			Contrato.setContrato_(cursor.getInt(cursor.getColumnIndex("contrato_")));
			Contrato.setTipo_(cursor.getString(cursor.getColumnIndex("tipo_")));
			Contrato.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
			
			DSCliente dsCliente = new DSCliente();
			Contrato.setCliente(dsCliente.loadCliente(cursor.getInt(cursor.getColumnIndex("cliente_"))));
			DSVendedor dsVendedor = new DSVendedor();
			Contrato.setVendedor(dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("vendedor_"))));
			Contrato.setOperador1(dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("operador1_"))));
			Contrato.setOperador2(dsVendedor.loadVendedor(cursor.getString(cursor.getColumnIndex("operador2_"))));
			
			// Dates are stored as text in the SQLiteDateFormat pattern and parsed back into Date
			// objects.
			Contrato.setFecha_alta(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_alta"))));
			Contrato.setFecha_baja(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_baja"))));
			
			DSFormaPago dsFormapago = new DSFormaPago();
			Contrato.setFormaPago(dsFormapago.loadFormaPago(cursor.getInt(cursor.getColumnIndex("formapago_"))));
			Contrato.setObservaciones(cursor.getString(cursor.getColumnIndex("observaciones")));
		} catch (Exception e) {
		}
		
		return Contrato;
	}
	
	/**
	 * Builds a display row for list screens. The client's display name is stored under both
	 * "cliente_principal" and "cliente". If any step throws, the whole map is replaced by an empty
	 * one rather than returned half built.
	 */
	private HashMap<String, String> cursorToHashMap(Cursor cursor) {
		HashMap<String, String> item = new HashMap<String, String>();
		
		try {
			item.put("contrato_", cursor.getString(cursor.getColumnIndex("contrato_")));
			item.put("tipo_", cursor.getString(cursor.getColumnIndex("tipo_")));
			item.put("tipo", cursor.getString(cursor.getColumnIndex("tipo")));
			
			DSCliente dsCliente = new DSCliente();
			TCliente Cliente = dsCliente.loadCliente(cursor.getInt(cursor.getColumnIndex("cliente_")));
			item.put("cliente_", String.valueOf(Cliente.getCliente_()));
			item.put("cliente_principal", Cliente.getNombreAMostrar());
			item.put("cliente_secundario", Cliente.getNombreSec());
			item.put("cliente", Cliente.getNombreAMostrar());
			
			item.put("vendedor_", cursor.getString(cursor.getColumnIndex("vendedor_")));
			item.put("operador1_", cursor.getString(cursor.getColumnIndex("operador1_")));
			item.put("operador2_", cursor.getString(cursor.getColumnIndex("operador2_")));
			
			// Reformats the stored SQLite date text into the display pattern from
			// ERPMobile.dateFormat.
			item.put("fecha_alta", ERPMobile.dateFormat.format(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_alta")))));
			item.put("fecha_baja", ERPMobile.dateFormat.format(ERPMobile.SQLiteDateFormat.parse(cursor.getString(cursor.getColumnIndex("fecha_baja")))));
			
			item.put("formapago_", cursor.getString(cursor.getColumnIndex("formapago_")));
			item.put("observaciones", cursor.getString(cursor.getColumnIndex("observaciones")));
		} catch (Exception e) {
			item = new HashMap<String, String>();
		}
		
		return item;
	}
	
	
	/**
	 * Requires non-null client, salesman, both operators, payment method and both dates, otherwise
	 * a NullPointerException is caught and false is returned. insertOrThrow makes a duplicate or
	 * constraint-violating row fail the same way, with a toast.
	 */
	public boolean saveContrato(TContrato Contrato) {
		boolean guardado = true;
		try {
			ContentValues nuevoRegistro = new ContentValues();
			nuevoRegistro.put("contrato_", Contrato.getContrato_());
			nuevoRegistro.put("tipo_", Contrato.getTipo_());
			nuevoRegistro.put("tipo", Contrato.getTipo());
			nuevoRegistro.put("cliente_", Contrato.getCliente().getCliente_());
			nuevoRegistro.put("vendedor_", Contrato.getVendedor().getVendedor_());
			nuevoRegistro.put("operador1_", Contrato.getOperador1().getVendedor_());
			nuevoRegistro.put("operador2_", Contrato.getOperador2().getVendedor_());
			nuevoRegistro.put("fecha_alta", ERPMobile.SQLiteDateFormat.format(Contrato.getFecha_alta()));
			nuevoRegistro.put("fecha_baja", ERPMobile.SQLiteDateFormat.format(Contrato.getFecha_baja()));
			nuevoRegistro.put("formapago_", Contrato.getFormaPago().getFormapago_());
			nuevoRegistro.put("observaciones", Contrato.getObservaciones());
			
			database.insertOrThrow("contrato", null, nuevoRegistro);
			
			// The lines are written only after the header insert succeeds, and they reuse the same
			// database handle.
			DSLineaContrato dsLineaContrato = new DSLineaContrato();
			dsLineaContrato.saveLineasContrato(Contrato.getLineas(), Contrato.getContrato_(), database);
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error guardando contrato: " + e.getMessage());
			guardado = false;
		}
		
		return guardado;
	}
	
	
	/**
	 * Returns an empty TContrato when no row matches, and null only when an exception occurs.
	 * Lines are attached only when the header row was found.
	 */
	public TContrato loadContrato(int contrato_) {
		TContrato Contrato = new TContrato();
		
		HashMap<String, String> aux = new HashMap<String, String>();
		
		try {
			HashMap<String, String> mColumnMap = hashmapContrato();
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("contrato");
			// The id is an int, so it is concatenated directly into the WHERE clause.
			queryBuilder.appendWhere("contrato_ = " + contrato_);
			queryBuilder.setProjectionMap(mColumnMap);
			
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				Contrato = cursorToContrato(cursor);
				DSLineaContrato dsLineaContrato = new DSLineaContrato();
				Contrato.setLineas(dsLineaContrato.loadLineasContrato(Contrato.getContrato_()));
			}
			cursor.close();
			
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando contrato: " + e.getMessage());
			Contrato = null;
		}
		
		return Contrato;
	}
	
	
	/**
	 * A value of -1 for cliente_ and empty strings for tipo_ or vendedor_ mean "no filter". For
	 * example, (5, "", "V1") gives the clause "1=1  and cliente_ = 5 and vendedor_ = 'V1' ".
	 * Returns an empty list when nothing matches and null on error, including null filter strings.
	 */
	public ArrayList<HashMap<String, String>> loadContratosLigero(int cliente_, String tipo_, String vendedor_) {
		ArrayList<HashMap<String, String>> alistContratos = new ArrayList<HashMap<String, String>>();
		
		HashMap<String, String> aux = new HashMap<String, String>();
		
		try {
			HashMap<String, String> mColumnMap = hashmapContrato();
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(" contrato ");
			
			// Starting with "1=1" lets every optional condition be appended with " and ..."
			// regardless of which filters are present.
			String where = "1=1 ";
			
			if (cliente_ != -1)
				where = where + " and cliente_ = " + cliente_;
			
			if (!tipo_.equals(""))
				where = where + " and tipo_ = " + DatabaseUtils.sqlEscapeString(tipo_) + " ";
			
			if (!vendedor_.equals(""))
				where = where + " and vendedor_ = " + DatabaseUtils.sqlEscapeString(vendedor_) + " ";
			
			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap(mColumnMap);
			String orderBy = "cliente_ ASC, tipo_ ASC";
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				aux = new HashMap<String, String>();
				// A row that fails conversion still adds an entry, as an empty map.
				aux = cursorToHashMap(cursor);
				alistContratos.add(aux);
				cursor.moveToNext();
			}
			// cerrar el cursor
			cursor.close();
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando contratos: " + e.getMessage());
			alistContratos = null;
		}
		
		return alistContratos;
	}
	
	
	/**
	 * Blocks the caller for up to 60 seconds. A timeout, a remote failure or a null array makes
	 * the result -1. Otherwise the result counts the elements that got through
	 * contratoFromJSONObject and saveContrato without throwing. saveContrato catches its own
	 * errors, so a false return from it still counts.
	 */
	public int getContratosFromERP(int cli_, boolean solo_activos) {
		int ret = 0;
		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetContratosFromERP(cli_,solo_activos));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);

		try {
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
			
			for(int i=0;i<JSONArrayData.size();i++) {
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
					
					TContrato Contrato = new TContrato();
					Contrato.contratoFromJSONObject(JSONObjeto);
					saveContrato(Contrato);
					
					ret = ret + 1;
				} catch (Exception e) {
	 				Log.e("ERPMobile", "Error almacenando contratos desde ERP: " + e.getMessage());
				}
			}//for
		} catch (Exception e) {
 			Log.e("ERPMobile", "Error almacenando contratos desde ERP: " + e.getMessage());
			ret = -1;
		}
		// Shuts down the executor created for this call so its thread can end.
		es.shutdown();
		
		return ret;
	}
	
	
	/**
	 * Unlike the sibling method, failures are rethrown as a plain Exception carrying only the
	 * message, and one bad element aborts the whole load.
	 */
	public ArrayList<Integer> getClientesConContratosFromERP(boolean bSoloActivos,int cli_ini, int cli_fin, String cli_ruta, String doc_vend) throws Exception {
		ArrayList<Integer> arrayClientesConContrato = new ArrayList<Integer>();
		FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetClientesConContratosFromERP(bSoloActivos,cli_ini,cli_fin,cli_ruta,doc_vend));
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(futureTaskDataFromERP);

		try {
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);
			
			for(int i=0;i<JSONArrayData.size();i++) {
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
					
					// The id may arrive as a numeric text with a fractional part, so it is parsed
					// as a double and truncated. For example, "123.0" becomes 123.
					Integer iCliente_ = (int)Double.parseDouble(JSONObjeto.get("cliente_").value.toString());
					arrayClientesConContrato.add(iCliente_);
				} catch (Exception e) {
	 				Log.e("ERPMobile", "Error cargando clientes con contrato desde ERP: " + e.getMessage());
	 				throw new Exception(e.getMessage());
				}
			}//for
		} catch (Exception e) {
 			Log.e("ERPMobile", "Error cargando clientes con contrato desde ERP: " + e.getMessage());
			throw new Exception(e.getMessage());
		}
		es.shutdown();
		
		return arrayClientesConContrato;
	}
	
	
	/**
	 * Empties both contract tables. Lines are deleted before their headers, and if the first
	 * DELETE fails the second is not run.
	 */
	public boolean borrarDocumentosERP() {
		boolean borrados = true;
		
		try {
			database.execSQL(" DELETE FROM lineacontrato;");
			database.execSQL("DELETE FROM contrato;");
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error eliminando contratos: " + e.getMessage());
			borrados = false;
		}
		
		return borrados;
	}

	
	/**
	 * primerElemento must be non-null because it is read before the try. A non-empty value becomes
	 * a leading entry with an empty key. The rows are the distinct (tipo_, tipo) pairs present in
	 * stored contracts, ordered by code. Returns null on a query error.
	 */
	public ArrayList<SpinnerUtils> loadTiposContrato(String primerElemento) {
		ArrayList<SpinnerUtils> alistTipos = new ArrayList<SpinnerUtils>();
		SpinnerUtils aux;
        
		if (!primerElemento.equals("")) {
			aux = new SpinnerUtils("",primerElemento); 
			alistTipos.add(aux);
		}
		
		try {
			HashMap<String, String> mColumnMap = new HashMap<String, String>();
			
			// The alias lets the code column be read and sorted as t_tipo_. The map value is used
			// verbatim as the select expression.
			mColumnMap.put("tipo_ as t_tipo_", "tipo_ as t_tipo_");
			mColumnMap.put("tipo", "tipo");
			
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setDistinct(true);
			queryBuilder.setTables("contrato");
			queryBuilder.setProjectionMap(mColumnMap);
			String orderBy = "t_tipo_ ASC";
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, orderBy);
						
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String key = cursor.getString(cursor.getColumnIndex("t_tipo_"));
				String value = cursor.getString(cursor.getColumnIndex("tipo"));
				
				aux = new SpinnerUtils(key,value); 
				alistTipos.add(aux);
				cursor.moveToNext();
			}
			// cerrar el cursor
			cursor.close();
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error cargando tipos de contratos: " + e.getMessage());
			alistTipos = null;
		}
		
		return alistTipos;
	}
	
	
	/**
	 * Fetches the contracts of one client from the server. The boolean is sent as "S" or "N".
	 */
	private static class GetContratosFromERP implements Callable<TJSONArray> {
		private int cliente_;
		private String sSoloActivos;
		
		public GetContratosFromERP(int cli_,boolean solo_activos_aux) {
			this.cliente_ = cli_;
			this.sSoloActivos = solo_activos_aux ? "S" : "N";
		}
		
		@Override
		public TJSONArray call() throws Exception {
			Thread.sleep(0);
			DBXException DBException = null;
			String err = "";

			try {
				DSProxy.TGesLanERPMobileServerMethods.GetContratosJSONReturns ret;
				
				try {
					ret = ERPMobile.ServerMethods.GetContratosJSON(ERPMobile.getJSONLoginDevice(),cliente_,sSoloActivos,err);
				} catch (DBXException e) {
					DBException = e;
					try {
						// Si la sesión ha caducado se reintenta la llamada una vez
						if (DBException.getMessage().toLowerCase().contains("session has expired")) {
							ret = ERPMobile.ServerMethods.GetContratosJSON(ERPMobile.getJSONLoginDevice(),cliente_,sSoloActivos,err);
						} else {
							throw new Exception(DBException.getMessage());
						}
					} catch (Exception eSession) {
						throw new Exception(eSession.getMessage());
					}
				} 
				// The server reports logical errors through the error field rather than by
				// throwing, so a non-empty value is turned into an exception here.
				if (!ret.error.isEmpty()) {
					throw new Exception(ret.error);
				}
				
				TJSONArray JSONArrayData = ret.returnValue;
				int iNumReg = JSONArrayData != null ? JSONArrayData.size() : 0;
				
				return JSONArrayData;
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}//try-catch
		}
	}

	
	/**
	 * Asks the server which clients have contracts, filtered by the active-only flag ("S" or "N"),
	 * the client id range, the route and the salesman values. The result is passed through
	 * unchanged.
	 */
	private static class GetClientesConContratosFromERP implements Callable<TJSONArray> {
		private boolean bSoloActivos;
		private int cliente_inicial, cliente_final;
		private String cliente_rutas,cliente_vendedores;
		
		public GetClientesConContratosFromERP(boolean bSoloActivosAux,int cli_ini, int cli_fin, String cli_ruta, String doc_vend) {
			this.bSoloActivos = bSoloActivosAux;
			this.cliente_inicial = cli_ini;
			this.cliente_final = cli_fin;
			this.cliente_rutas = cli_ruta;
			this.cliente_vendedores = doc_vend;
		}
		
		@Override
		public TJSONArray call() throws Exception {
			Thread.sleep(0);
			DBXException DBException = null;
			String err = "";

			try {
				DSProxy.TGesLanERPMobileServerMethods.GetClientesConContratosJSONReturns ret;
				
				try {
					ret = ERPMobile.ServerMethods.GetClientesConContratosJSON(ERPMobile.getJSONLoginDevice(),bSoloActivos ? "S" : "N",cliente_inicial,cliente_final,cliente_rutas,cliente_vendedores,err);
				} catch (DBXException e) {
					DBException = e;
					try {
						// Si la sesión ha caducado se reintenta la llamada una vez
						if (DBException.getMessage().toLowerCase().contains("session has expired")) {
							ret = ERPMobile.ServerMethods.GetClientesConContratosJSON(ERPMobile.getJSONLoginDevice(),bSoloActivos ? "S" : "N",cliente_inicial,cliente_final,cliente_rutas,cliente_vendedores,err);
						} else {
							throw new Exception(DBException.getMessage());
						}
					} catch (Exception eSession) {
						throw new Exception(eSession.getMessage());
					}
				} 
				// A non-empty error field from the server is raised as an exception, which ends up
				// rethrown by getClientesConContratosFromERP.
				if (!ret.error.isEmpty()) {
					throw new Exception(ret.error);
				}
				
				TJSONArray JSONArrayData = ret.returnValue;
				int iNumReg = JSONArrayData != null ? JSONArrayData.size() : 0;
				
				return JSONArrayData;
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}//try-catch
		}
	}
}

package com.galriren.datasources;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.erp.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class DSDocumento {
   // Conexion de lectura y escritura a la base de datos local
   private SQLiteDatabase database = ERPMobile.database;
	
   /**
    * Builds a list of local documents of type iTipo that are flagged as having attached files.
    * Each row becomes a map keyed by tipo_, serie_ and documento_. When nothing matches, the list
    * is empty.
    */
   public ArrayList<HashMap<String, String>> getDocumentosConFicheros(int iTipo) {
       ArrayList<HashMap<String, String>> listaDocumentos = new ArrayList<HashMap<String, String>>();
	   Cursor cursor;
	   try {
           HashMap<String, String> mColumnMap = new HashMap<String, String>();
		   mColumnMap.put("tipo_", "tipo_");
		   mColumnMap.put("serie_", "serie_");
		   mColumnMap.put("documento_", "documento_");
		   mColumnMap.put("tiene_ficheros", "tiene_ficheros");
		   SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		   String[] projection = null;
		   String Table = "documento";
		   queryBuilder.setTables(Table);
          // The filter matches tiene_ficheros as the text '1', and iTipo is concatenated straight
          // into the SQL. This is acceptable only because it is an int, so no quoting is needed.
          String where = "tiene_ficheros = '1'  and tipo_ = " + iTipo;
		   queryBuilder.appendWhere(where);
		   // With a projection map set and a null projection, the query selects every mapped
		   // column. Only tipo_, serie_ and documento_ are read back, and they are read as
		   // strings.
		   queryBuilder.setProjectionMap(mColumnMap);
		   cursor = queryBuilder.query(database, projection, null, null, null, null, null);
           // Cursor apuntando al primer elemento de la lista
		   cursor.moveToFirst();
           // Contenido de cada registro
           HashMap<String, String> item = null;
		   while (!cursor.isAfterLast()) {
               item = new HashMap<String, String>();
			   item.put("tipo_", cursor.getString(cursor.getColumnIndex("tipo_")));
			   item.put("serie_", cursor.getString(cursor.getColumnIndex("serie_")));
			   item.put("documento_", cursor.getString(cursor.getColumnIndex("documento_")));
			   listaDocumentos.add(item);
			   cursor.moveToNext();
		   }
		   cursor.close();
	   } catch (Exception ex) {
           Log.e("ERPMobile", "Error recuperando documentos con ficheros", ex);
           // On any failure the caller gets null, not an empty list, so callers must check for
           // null. If the error happens after the query, the cursor is not closed.
           listaDocumentos = null;
       }
	   return listaDocumentos;
   }
	
	/**
	 * Queries the server using the filters in JSONDatos. On success it returns the server's array,
	 * or null if the server sent no array. Errors from the server or the connection come back as a
	 * plain Exception that carries only the message.
	 */
	private static class GetFechasPresupuestosVentaFromERP implements Callable<TJSONArray>{
		private TJSONObject JSONDatos;
		public GetFechasPresupuestosVentaFromERP(TJSONObject JSONDatosAux) {
			JSONDatos = JSONDatosAux;
		}
		@Override
		public TJSONArray call() throws Exception {
			TJSONArray JSONArrayData = null;
			
			Thread.sleep(0);
				
	            String err="";
				try {
					DSProxy.TGesLanERPMobileServerMethods.GetFechasPresupuestosVentaJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetFechasPresupuestosVentaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
					} catch (DBXException e) {
						// Si la sesion ha caducado se repite la llamada
						try {
		                    if (e.getMessage().toLowerCase().contains("session has expired"))
	                        {
		                   		ret = ERPMobile.ServerMethods.GetFechasPresupuestosVentaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
	                        }else
	                        {
	                                // Relanzamos la excepcion
		                    		throw new Exception(e.getMessage());
	                        }
		    	    } catch (Exception ex)
		    	    {
		    	        // Relanzamos la excepcion
		    	        throw new Exception(ex.getMessage());
		    	    }
					}

					// Si el servidor devuelve un error se relanza
					if(!ret.error.isEmpty()){
						// An error text from the server counts as failure even when a return value
						// came with it. The check assumes ret.error is never null; a null would
						// raise a NullPointerException, which the outer catch rethrows by message.
						throw new Exception(ret.error);
					}
					// Datos devueltos en la respuesta
					JSONArrayData = ret.returnValue;
					
					// The call to size() has no effect on the result. A null returnValue is passed
					// on to the caller as null and is not turned into an empty array.
					if (JSONArrayData != null)
						JSONArrayData.size();

				} catch (Exception ex) {
					// Rethrowing by message alone drops the original exception type and stack
					// trace. Callers can only tell these failures apart by their text.
					throw new Exception(ex.getMessage());
				}
			
			return JSONArrayData;
		}

	}

	private static class GetPresupuestosVentaFromERP implements Callable<TJSONArray>{
		private TJSONObject JSONDatos;
		public GetPresupuestosVentaFromERP(TJSONObject JSONDatosAux) {
			JSONDatos = JSONDatosAux;
		}
		@Override
		public TJSONArray call() throws Exception {
			TJSONArray JSONArrayData = null;
			
			Thread.sleep(0);
				
	            String err="";
				try {
					DSProxy.TGesLanERPMobileServerMethods.GetPresupuestosVentaJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetPresupuestosVentaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
					} catch (DBXException e) {
						// Si la sesion ha caducado se repite la llamada
						try {
		                    // Only an expired session is retried, and only once: if the second
		                    // call also fails, its exception escapes through the outer catch below
		                    // with just the message kept. Any other DBXException is rethrown at
		                    // once, with no retry.
		                    if (e.getMessage().toLowerCase().contains("session has expired"))
	                        {
		                   		ret = ERPMobile.ServerMethods.GetPresupuestosVentaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
	                        }else
	                        {
	                                // Relanzamos la excepcion
		                    		throw new Exception(e.getMessage());
	                        }
		    	    } catch (Exception ex)
		    	    {
		    	        // Relanzamos la excepcion
		    	        throw new Exception(ex.getMessage());
		    	    }
					}

					// Si el servidor devuelve un error se relanza
					if(!ret.error.isEmpty()){
						throw new Exception(ret.error);
					}
					// Presupuestos devueltos en la respuesta
					JSONArrayData = ret.returnValue;
					
					if (JSONArrayData != null)
						JSONArrayData.size();

				} catch (Exception ex) {
					throw new Exception(ex.getMessage());
				}
			
			return JSONArrayData;
		}

	}	
	
	private static class GetFechasPedidosVentaFromERP implements Callable<TJSONArray>{
		private TJSONObject JSONDatos;
		public GetFechasPedidosVentaFromERP(TJSONObject JSONDatosAux) {
			JSONDatos = JSONDatosAux;
		}
		@Override
		public TJSONArray call() throws Exception {
			TJSONArray JSONArrayData = null;
			
			Thread.sleep(0);
				
	            String err="";
				try {
					DSProxy.TGesLanERPMobileServerMethods.GetFechasPedidosVentaDatosJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetFechasPedidosVentaDatosJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
					} catch (DBXException e) {
						// Si la sesion ha caducado se repite la llamada
						try {
		                    if (e.getMessage().toLowerCase().contains("session has expired"))
	                        {
		                   		ret = ERPMobile.ServerMethods.GetFechasPedidosVentaDatosJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
	                        }else
	                        {
	                                // Relanzamos la excepcion
		                    		throw new Exception(e.getMessage());
	                        }
		    	    } catch (Exception ex)
		    	    {
		    	        // Relanzamos la excepcion
		    	        throw new Exception(ex.getMessage());
		    	    }
					}

					// Si el servidor devuelve un error se relanza
					if(!ret.error.isEmpty()){
						throw new Exception(ret.error);
					}
					// Datos devueltos en la respuesta
					JSONArrayData = ret.returnValue;
					
					if (JSONArrayData != null)
						JSONArrayData.size();

				} catch (Exception ex) {
					throw new Exception(ex.getMessage());
				}
			
			return JSONArrayData;
		}

	}

	private static class GetPedidosVentaFromERP implements Callable<TJSONArray>{
		private TJSONObject JSONDatos;
		public GetPedidosVentaFromERP(TJSONObject JSONDatosAux) {
			JSONDatos = JSONDatosAux;
		}
		@Override
		public TJSONArray call() throws Exception {
			TJSONArray JSONArrayData = null;
			
			Thread.sleep(0);
				
	            String err="";
				try {
					DSProxy.TGesLanERPMobileServerMethods.GetPedidosVentaDatosJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetPedidosVentaDatosJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
					} catch (DBXException e) {
						// Si la sesion ha caducado se repite la llamada
						try {
		                    if (e.getMessage().toLowerCase().contains("session has expired"))
	                        {
		                   		ret = ERPMobile.ServerMethods.GetPedidosVentaDatosJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
	                        }else
	                        {
	                                // Relanzamos la excepcion
		                    		throw new Exception(e.getMessage());
	                        }
		    	    } catch (Exception ex)
		    	    {
		    	        // Relanzamos la excepcion
		    	        throw new Exception(ex.getMessage());
		    	    }
					}

					// Si el servidor devuelve un error se relanza
					if(!ret.error.isEmpty()){
						throw new Exception(ret.error);
					}
					// Pedidos devueltos en la respuesta
					JSONArrayData = ret.returnValue;
					
					if (JSONArrayData != null)
						JSONArrayData.size();

				} catch (Exception ex) {
					throw new Exception(ex.getMessage());
				}
			
			return JSONArrayData;
		}

	}
	
	private static class GetFechasAlbaranesVentaFromERP implements Callable<TJSONArray>{
		private TJSONObject JSONDatos;
		public GetFechasAlbaranesVentaFromERP(TJSONObject JSONDatosAux) {
			JSONDatos = JSONDatosAux;
		}
		@Override
		public TJSONArray call() throws Exception {
			TJSONArray JSONArrayData = null;
			
			Thread.sleep(0);
				
	            String err="";
				try {
					DSProxy.TGesLanERPMobileServerMethods.GetFechasAlbaranesVentaJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetFechasAlbaranesVentaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
					} catch (DBXException e) {
						// Si la sesion ha caducado se repite la llamada
						try {
		                    if (e.getMessage().toLowerCase().contains("session has expired"))
	                        {
		                   		ret = ERPMobile.ServerMethods.GetFechasAlbaranesVentaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
	                        }else
	                        {
	                                // Relanzamos la excepcion
		                    		throw new Exception(e.getMessage());
	                        }
		    	    } catch (Exception ex)
		    	    {
		    	        // Relanzamos la excepcion
		    	        throw new Exception(ex.getMessage());
		    	    }
					}

					// Si el servidor devuelve un error se relanza
					if(!ret.error.isEmpty()){
						throw new Exception(ret.error);
					}
					// Datos devueltos en la respuesta
					JSONArrayData = ret.returnValue;
					
					if (JSONArrayData != null)
						JSONArrayData.size();

				} catch (Exception ex) {
					throw new Exception(ex.getMessage());
				}
			
			return JSONArrayData;
		}

	}

	private static class GetAlbaranesVentaFromERP implements Callable<TJSONArray>{
		private TJSONObject JSONDatos;
		public GetAlbaranesVentaFromERP(TJSONObject JSONDatosAux) {
			JSONDatos = JSONDatosAux;
		}
		@Override
		public TJSONArray call() throws Exception {
			TJSONArray JSONArrayData = null;
			
			Thread.sleep(0);
				
	            String err="";
				try {
					DSProxy.TGesLanERPMobileServerMethods.GetAlbaranesVentaJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetAlbaranesVentaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
					} catch (DBXException e) {
						// Si la sesion ha caducado se repite la llamada
						try {
		                    if (e.getMessage().toLowerCase().contains("session has expired"))
	                        {
		                   		ret = ERPMobile.ServerMethods.GetAlbaranesVentaJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
	                        }else
	                        {
	                                // Relanzamos la excepcion
		                    		throw new Exception(e.getMessage());
	                        }
		    	    } catch (Exception ex)
		    	    {
		    	        // Relanzamos la excepcion
		    	        throw new Exception(ex.getMessage());
		    	    }
					}

					// Si el servidor devuelve un error se relanza
					if(!ret.error.isEmpty()){
						throw new Exception(ret.error);
					}
					// Albaranes devueltos en la respuesta
					JSONArrayData = ret.returnValue;
					
					if (JSONArrayData != null)
						JSONArrayData.size();

				} catch (Exception ex) {
					throw new Exception(ex.getMessage());
				}
			
			return JSONArrayData;
		}

	}
	
	/**
	 * Sends a local document to the server as presupuesto, pedido, albaran or factura, depending
	 * on its type code. Unlike the query tasks, it has no retry when the session has expired.
	 */
	private static class ExportarDocumento implements Callable<String[]>{
		private TDocumento documento;
		private boolean serieDefinitiva;
		public ExportarDocumento(TDocumento documentoAExportar, boolean serieDefinitivaAux) {
			// Documento a exportar 
			documento = documentoAExportar;
			
			// Indica si se debe asignar una nueva serie definitiva
			serieDefinitiva = serieDefinitivaAux;
		}
		@Override
		public String[] call() throws Exception {
			Thread.sleep(0);
			
			String[] datosRetorno = new String[2];
			
			try {
	            String err="";
	            
	            // Si se trata de un presupuesto
	            if (documento.getTipo_() == 79){
	               TJSONObject documentoJSON = documento.documentoToJSONObject();
	               // Presupuestos always send crear_tarifas as false, whatever the preferences
	               // say. The other types read the flag from the stored preferences instead.
	               documentoJSON.addPairs("crear_tarifas", "false");
	               DSProxy.TGesLanERPMobileServerMethods.SavePresupuestoJSONReturns numNuevoPrespuesto = ERPMobile.ServerMethods.SavePresupuestoJSON(documentoJSON, err);
	               if(!numNuevoPrespuesto.error.isEmpty()){
	            	   throw new Exception(numNuevoPrespuesto.error);
	               }
	               // Position 0 holds the number returned by the server, and position 1 is always
	               // left empty on success.
	               datosRetorno[0] = String.valueOf(numNuevoPrespuesto.returnValue);
	               datosRetorno[1] = "";
	            // Si se trata de un pedido
	            } else if (documento.getTipo_() == 80){
					// Recargamos las referencias de los presupuestos en el documento
					documento.cargarReferenciasPresupuestos();
	            	TJSONObject documentoJSON = documento.documentoToJSONObject();
	            	
	            	String key = ERPMobile.context.getResources().getString(R.string.key_crear_tarifas_pedidos);
	    			documentoJSON.addPairs("crear_tarifas", String.valueOf(ERPMobile.bdPrefs.getBoolean(key, false)));

	            	DSProxy.TGesLanERPMobileServerMethods.SavePedidoJSONReturns numNuevoPedido = ERPMobile.ServerMethods.SavePedidoJSON(documentoJSON, err);
	                if(!numNuevoPedido.error.isEmpty()){
	             	   throw new Exception(numNuevoPedido.error);
	                }
	                datosRetorno[0] = String.valueOf(numNuevoPedido.returnValue);
	                datosRetorno[1] = "";  
	             // Si se trata de un albaran
	            } else if (documento.getTipo_() == 81){
	               TJSONObject documentoJSON = documento.documentoToJSONObject();
	  				String key = ERPMobile.context.getResources().getString(R.string.key_crear_tarifas_albaranes);
	    			documentoJSON.addPairs("crear_tarifas", String.valueOf(ERPMobile.bdPrefs.getBoolean(key, false)));
	    			
 					// Both branches send validar_albaranes with the same value. Only
 					// serie_definitiva changes with the flag passed to the constructor.
 					if (serieDefinitiva){
	    	    		documentoJSON.addPairs("validar_albaranes", String.valueOf(ERPMobile.bdPrefs.getBoolean("validar_albaranes", false)));
	    	    		documentoJSON.addPairs("serie_definitiva", "true");
	    			}else{
	    	    		documentoJSON.addPairs("validar_albaranes", String.valueOf(ERPMobile.bdPrefs.getBoolean("validar_albaranes", false)));
	    	    		documentoJSON.addPairs("serie_definitiva", "false");
	    			}

	               DSProxy.TGesLanERPMobileServerMethods.SaveAlbaranJSONReturns numNuevoAlbaran = ERPMobile.ServerMethods.SaveAlbaranJSON(documentoJSON, err);
	               if(!numNuevoAlbaran.error.isEmpty()){
	            	   throw new Exception(numNuevoAlbaran.error);
	               }
	               datosRetorno[0] = String.valueOf(numNuevoAlbaran.returnValue);
	               datosRetorno[1] = "";
	             // Si se trata de una factura
	            } else if (documento.getTipo_() == 82){ 
                    String keyForzarSinNumero = ERPMobile.context.getString(R.string.key_exportar_sin_numero);
					boolean bforzarSinNumero = ERPMobile.bdPrefs.getBoolean(keyForzarSinNumero, false);
                	// The original number is saved before it is cleared, because the TDocumento
                	// object is shared with the caller. It is restored only after a save with no
                	// error. If the save fails or throws, the document keeps the value 0.
                	int iNumOriginal = documento.getDocumento_();
					if (bforzarSinNumero){
	            		documento.setDocumento_(0);
	                }
	               TJSONObject documentoJSON = documento.documentoToJSONObject();
	  				String key = ERPMobile.context.getResources().getString(R.string.key_crear_tarifas_facturas);
	    			documentoJSON.addPairs("crear_tarifas", String.valueOf(ERPMobile.bdPrefs.getBoolean(key, false)));

	               DSProxy.TGesLanERPMobileServerMethods.SaveFacturaJSONReturns numNuevoFactura = ERPMobile.ServerMethods.SaveFacturaJSON(documentoJSON, err);
	               if(!numNuevoFactura.error.isEmpty()){
	            	   throw new Exception(numNuevoFactura.error);
	               }
	               // Si se exporto sin numero se restaura el numero original
					if (bforzarSinNumero) {
                    // Dejamos el numero original
                    documento.setDocumento_(iNumOriginal);
                }
	               datosRetorno[0] = String.valueOf(numNuevoFactura.returnValue);
	               datosRetorno[1] = ""; 
	            }

			} catch (Exception ex) {
				// The cause is kept here by wrapping the original exception, unlike the query
				// tasks, which rethrow only its message.
				throw new Exception(ex);
			}
			
			return datosRetorno;
		}

	}
	
	/**
	 * Sends the document's signature to the server. On success, position 0 holds the server's
	 * return value and position 1 stays null.
	 */
	private static class ExportarFirma implements Callable<String[]>{
		private TDocumento documento;
		public ExportarFirma(TDocumento documentoAExportar) {
			// Documento a exportar 
			documento = documentoAExportar;
		}
		@Override
		public String[] call() throws Exception {
			Thread.sleep(0);
			
			String[] datosRetorno = new String[2];
			
			try {
	            String err="";

	            TJSONObject documentoJSON = documento.documentoToJSONObject();

	            DSProxy.TGesLanERPMobileServerMethods.SaveFirmaJSONReturns saveFirmaRet = ERPMobile.ServerMethods.SaveFirmaJSON(documentoJSON, err);
	               
	            // Si no hay error se devuelve el resultado de guardar la firma
	            if(saveFirmaRet.error.isEmpty()){
					datosRetorno[0] = String.valueOf(saveFirmaRet.returnValue);	
	    		} else{
	    			throw new Exception(saveFirmaRet.error);
	    		}

			} catch (Exception ex) {
				// These writes to datosRetorno can never reach the caller, because the exception
				// thrown next replaces the return value.
				datosRetorno[0] = "-1";
				datosRetorno[1] = ex.getMessage();
				throw new Exception(ex);
			}
			
			return datosRetorno;
		}
	}
	
	/**
	 * Asks the server for the sales documents linked to cobros. listaDocumentos is passed through
	 * to the server unchanged.
	 */
	private static class GetDocumentosDeCobrosFromERP implements Callable<TJSONArray>{
		private String listaDocumentos;
		public GetDocumentosDeCobrosFromERP(String listaDocumentosAux) {
			listaDocumentos = listaDocumentosAux;
		}
		@Override
		public TJSONArray call() throws Exception {
			TJSONArray JSONArrayData = null;
			
			Thread.sleep(0);
				
	            String err="";
				try {
					DSProxy.TGesLanERPMobileServerMethods.GetDocumentosVentaDeCobrosJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetDocumentosVentaDeCobrosJSON(ERPMobile.getJSONLoginDevice(), listaDocumentos, err);
					} catch (DBXException e) {
						// Si la sesion ha caducado se repite la llamada
						try {
		                    if (e.getMessage().toLowerCase().contains("session has expired"))
	                        {
		                   		ret = ERPMobile.ServerMethods.GetDocumentosVentaDeCobrosJSON(ERPMobile.getJSONLoginDevice(), listaDocumentos, err);
	                        }else
	                        {
	                                // Relanzamos la excepcion
		                    		throw new Exception(e.getMessage());
	                        }
		    	    } catch (Exception ex)
		    	    {
		    	        // Relanzamos la excepcion
		    	        throw new Exception(ex.getMessage());
		    	    }
					}

					// Si el servidor devuelve un error se relanza
					if(!ret.error.isEmpty()){
						throw new Exception(ret.error);
					}
					// Documentos devueltos en la respuesta
					JSONArrayData = ret.returnValue;
					
					if (JSONArrayData != null)
						JSONArrayData.size();

				} catch (Exception ex) {
					throw new Exception(ex.getMessage());
				}
			
			return JSONArrayData;
		}

	}
	
	/**
	 * Fetches a single document, identified by tipo, serie and documento, as a JSON object. It
	 * uses the same single retry on an expired session as the other query tasks.
	 */
	private static class GetDocumentoSAFromERP implements Callable<TJSONObject>{
		private int iTipo;
		private int iSerie;
		private int iDocumento;
		public GetDocumentoSAFromERP(int iTipoAux, int iSerieAux, int iDocumentoAux) {
			iTipo = iTipoAux;
			iSerie = iSerieAux;
			iDocumento = iDocumentoAux;
		}
		@Override
		public TJSONObject call() throws Exception {
			TJSONObject JSONObject = null;
			
			Thread.sleep(0);
				
	            String err="";
				try {
					DSProxy.TGesLanERPMobileServerMethods.GetDocumentoSAJSONReturns ret;
					try {
						ret = ERPMobile.ServerMethods.GetDocumentoSAJSON(ERPMobile.getJSONLoginDevice(), iTipo, iSerie, iDocumento, err);
					} catch (DBXException e) {
						// Si la sesion ha caducado se repite la llamada
						try {
		                    if (e.getMessage().toLowerCase().contains("session has expired"))
	                        {
		                   		ret = ERPMobile.ServerMethods.GetDocumentoSAJSON(ERPMobile.getJSONLoginDevice(), iTipo, iSerie, iDocumento, err);
	                        }else
	                        {
	                                // Relanzamos la excepcion
		                    		throw new Exception(e.getMessage());
	                        }
		    	    } catch (Exception ex)
		    	    {
		    	        // Relanzamos la excepcion
		    	        throw new Exception(ex.getMessage());
		    	    }
					}

					// Si el servidor devuelve un error se relanza
					if(!ret.error.isEmpty()){
						throw new Exception(ret.error);
					}
					// Documento devuelto en la respuesta
					JSONObject = ret.returnValue;

				} catch (Exception ex) {
					throw new Exception(ex.getMessage());
				}
			
			return JSONObject;
		}

	}

}

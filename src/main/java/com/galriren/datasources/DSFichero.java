/*
 * Keeps local copies of the files attached to ERP documents and articles in step with the server,
 * and uploads local files to it. Each public method wraps one server call in a Callable, runs it
 * on a new single-thread executor and blocks on its FutureTask. The list and upload calls wait at
 * most 60 seconds; the downloads wait with no limit. The list methods return the file names the
 * server reports and delete any local file in the matching folder that is not among them. The
 * download methods fetch one named file into that same folder, sending the local copy's
 * modification date, and map known server error texts to result codes.
 */
package com.galriren.datasources;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanronia.javaandroid.Base64;
import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.lanronia.javaandroid.TStream;
import com.galriren.clases.ERPMobile;
import com.galriren.utils.StrUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSFichero {

	private SQLiteDatabase database;

	public DSFichero() {
		this.database = ERPMobile.database;
	}

	/**
	 * Asks the server which files belong to document (iTipo, iSerie, iDocumento) and prunes the
	 * local folder to match. Names come back in server order. If the wait fails the exception is
	 * only logged, the list is empty and no local file is deleted, because the prune runs after
	 * the wait.
	 */
	public ArrayList<String> getListaFicherosDeDocumentoFromERP(int iTipo, int iSerie, int iDocumento) {

		ArrayList<String> alListaFicheros = new ArrayList<String>(); 

		try {
			FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetListaFicherosDeDocumentoFromERP(iTipo, iSerie, iDocumento));
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(futureTaskDataFromERP);

			// A timeout, or an exception from the Callable wrapped in ExecutionException, jumps to
			// the outer catch.
			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);

			// A failing entry is logged and skipped on its own, so one bad entry does not drop the
			// rest; entries without a "fichero" value are ignored.
			for(int i=0; i < JSONArrayData.size(); i++) {
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
					if (JSONObjeto.get("fichero")!=null) {
						alListaFicheros.add(JSONObjeto.getString("fichero"));								
					}
				}
				catch (Exception e) {
					Log.e("ERPMobile", "Error obteniendo lista de ficheros de documento ", e);				
				}
			}

			// Borra los ficheros locales que ya no estan en el ERP
			String sCarpetaDocumento = StrUtils.carpetaFicherosDocumento(iTipo, iSerie, iDocumento);
			// Only exact name matches survive. If the server returns an empty array, every file in
			// the folder is deleted.
			File dir = new File(ERPMobile.pathFilesDocs + "/" + sCarpetaDocumento);
			if (dir.isDirectory()) {
				for (String fichero: dir.list()) {
					if (!alListaFicheros.contains(fichero)) {
						File borrar = new File(dir, fichero);
						borrar.delete();
					}
				}				
			}

			es.shutdown();

		} catch (Exception e)  {
			Log.e("ERPMobile", "Error en getListaFicherosDeDocumentoFromERP ", e);
		} 

		return alListaFicheros;
	}

	/**
	 * Downloads one document file into the document's folder under the name
	 * StrUtils.extraerNombreDePath takes from sPahFichero, while the full sPahFichero goes to the
	 * server. Returns "" on success, "RES_NO_MODIFICADO", "RES_TAMANO_EXCEDIDO" or "RES_DOC_VACIO"
	 * when the server's error text says so, and "ERROR: " plus the message otherwise.
	 */
	public String getFicheroDocumentoFromERP(String sPahFichero, int iTipo, int iSerie, int iDocumento) {

		String sRes = "";
		ExecutorService es = Executors.newSingleThreadExecutor();

		try {
			Date dLastModified;
			Date fechaActual = new Date();
			String sFichero = StrUtils.extraerNombreDePath(sPahFichero);
			TStream stFichero; 
			String sCarpetaDocumento = ERPMobile.pathFilesDocs.getPath() + "/" + StrUtils.carpetaFicherosDocumento(iTipo, iSerie, iDocumento) ;

			File fFichero = new File (sCarpetaDocumento, sFichero);
			// Rejects a name that resolves outside the folder before the server is contacted. For
			// example "../x" in folder /docs/A resolves to /docs/x, which does not start with
			// "/docs/A/", so the result is an ERROR string.
			if (!estaDentroDeCarpeta(new File(sCarpetaDocumento), fFichero))
				throw new Exception("Nombre de fichero no valido: " + sFichero);
			// The local copy's modification time goes to the server as FIELD_FECHA. With no local
			// copy, ERPMobile.FECHA_BLANCO is sent instead.
			if (fFichero.exists())
				dLastModified = new Date(fFichero.lastModified());
			else
				dLastModified = ERPMobile.FECHA_BLANCO;

			FutureTask<TStream> futureTaskDataFromERP = new FutureTask<TStream>(new GetFicheroDocumentoFromERP(sPahFichero, iTipo, iSerie, iDocumento, dLastModified));
			es.submit(futureTaskDataFromERP);
			// Unlike the list and upload calls, this wait has no timeout.
			stFichero = futureTaskDataFromERP.get();

			File sdFolder = new File(sCarpetaDocumento);
			// mkdirs returns false when the folder already exists, so the exists check below, not
			// this call, decides whether there is somewhere to write.
			sdFolder.mkdirs();

			File fFicheroExiste; 
			if (sdFolder.exists()) {
				fFicheroExiste = new File(sdFolder, sFichero);
				// The old copy is removed before the new content is written.
				if (fFicheroExiste.exists())
					fFicheroExiste.delete();
				try {
					String path = fFicheroExiste.getPath();
					FileOutputStream fos = new FileOutputStream(path);
					// bEscrito turns true only after both write and close succeed. Otherwise the
					// finally block deletes the partly written file.
					boolean bEscrito = false;
					try {
						fos.write(stFichero.asByteArray());
						fos.close();//end OK
						bEscrito = true;
					} finally {
						if (!bEscrito)
							fFicheroExiste.delete();
					}
				}
				catch (NullPointerException e) {
					Log.e("ERPMobile", "Error en DSDocumento::getFicheroFromERP", e);
					sRes = "ERROR: " + e.getMessage();
				}
				catch (OutOfMemoryError e) {
					Log.e("ERPMobile", "Error en DSDocumento::getFicheroFromERP", e);
					sRes = "ERROR: " + e.getMessage();
				}
				catch (IOException e) {
					Log.e("ERPMobile", "Error en DSDocumento::getFicheroFromERP", e);	
					sRes = "ERROR: " + e.getMessage();
				}
			}
			else {
				Log.w("ERPMobile", "No existe la carpeta en la que guardar las imagenes");
			}
		} catch (Exception e)  {
			// The server's error text, rethrown by the Callable, is also in the ExecutionException
			// message. It is matched by substring after upper-casing. For example, a server error
			// "Fichero no modificado" gives RES_NO_MODIFICADO and leaves the local copy as it was.
			// Stems such as "IMAGEN NO MODIFICAD" and "FICHERO VAC" match any ending of those
			// words.
			if (e.getMessage().toUpperCase().contains("FICHERO NO MODIFICADO") || e.getMessage().toUpperCase().contains("IMAGEN NO MODIFICAD")) {
				Log.w("ERPMobile", "Error DSDocumento::getFicheroFromERP ", e);
				sRes = "RES_NO_MODIFICADO";
			}
			else if (e.getMessage().toUpperCase().contains("FICHERO TAMANO SUPERADO") ||  e.getMessage().toUpperCase().contains("IMAGEN TAMANO SUPERADO")) {
				Log.w("ERPMobile", "Error DSDocumento::getFicheroFromERP ", e);
				sRes = "RES_TAMANO_EXCEDIDO";
			}
			else if (e.getMessage().toUpperCase().contains("FICHERO VAC"))  {
				Log.w("ERPMobile", "Error DSDocumento::getFicheroFromERP ", e);
				sRes = "RES_DOC_VACIO";
			}
			else {
				Log.e("ERPMobile", "Error DSDocumento::getFicheroFromERP ", e);
				sRes = "ERROR: " + e.getMessage();
				ERPMobile.mostrarToastDesdeThread("Error importando fichero " + e.getMessage());
			}
		}

		es.shutdown();
		return sRes;
	}

	/**
	 * Same flow as getListaFicherosDeDocumentoFromERP, but for the files of article articulo_,
	 * with the same empty-list result when the wait fails.
	 */
	public ArrayList<String> getListaFicherosArticuloFromERP(String articulo_) {

		ArrayList<String> alListaDocs = new ArrayList<String>(); 

		try {
			FutureTask<TJSONArray> futureTaskDataFromERP = new FutureTask<TJSONArray>(new GetListaFicherosArticuloFromERP(articulo_));
			ExecutorService es = Executors.newSingleThreadExecutor();
			es.submit(futureTaskDataFromERP);

			TJSONArray JSONArrayData = futureTaskDataFromERP.get(60, TimeUnit.SECONDS);

			for(int i=0; i < JSONArrayData.size(); i++) {
				try {
					TJSONObject JSONObjeto = JSONArrayData.getJSONObject(i);
					if (JSONObjeto.get("fichero")!=null) {
						alListaDocs.add(JSONObjeto.getString("fichero"));								
					}
				}
				catch (Exception e) {
					Log.e("ERPMobile", "Error obteniendo lista documentos ", e);				
				}
			}

			// Borra los ficheros locales que ya no estan en el ERP
			File dir = new File(ERPMobile.pathFilesArts + "/" + articulo_);
			if (dir.isDirectory()) {
				for (String fichero: dir.list()) {
					if (!alListaDocs.contains(fichero)) {
						File borrar = new File(dir, fichero);
						borrar.delete();
					}
				}				
			}

			es.shutdown();

		} catch (Exception e)  {
			Log.e("ERPMobile", "Error en getListaDocsArticuloFromERP ", e);
		} 

		return alListaDocs;
	}

	/**
	 * Article version of getFicheroDocumentoFromERP, with the same result codes. sFichero is both
	 * the name requested and the local file name, so the containment check below is the only thing
	 * that keeps it inside the article folder.
	 */
	public String getFicheroArticuloFromERP(String sFichero, String articulo_){

		String sRes = "";
		ExecutorService es = Executors.newSingleThreadExecutor();

		try {
			Date dLastModified;
			Date fechaActual = new Date();
			TStream stDoc; 
			String sDocPath = ERPMobile.pathFilesArts.getPath() + "/" + articulo_ ;

			File fDoc = new File (sDocPath, sFichero);
			if (!estaDentroDeCarpeta(new File(sDocPath), fDoc))
				throw new Exception("Nombre de fichero no valido: " + sFichero);
			if (fDoc.exists())
				dLastModified = new Date(fDoc.lastModified());
			else
				dLastModified = ERPMobile.FECHA_BLANCO;

			FutureTask<TStream> futureTaskDataFromERP = new FutureTask<TStream>(new GetFicheroArticuloFromERP(sFichero, articulo_, dLastModified));
			es.submit(futureTaskDataFromERP);
			// Blocks with no timeout, as in the document download.
			stDoc = futureTaskDataFromERP.get();

			File sdFolder = new File(sDocPath);
			sdFolder.mkdirs();

			if (sdFolder.exists()) {

				File Doc = new File(sdFolder, sFichero);

				if (Doc.exists())
					Doc.delete();

				try{
					FileOutputStream fos = new FileOutputStream(Doc.getPath());
					boolean bEscrito = false;
					try {
						fos.write(stDoc.asByteArray());
						fos.close();
						//end OK
						bEscrito = true;
					} finally {
						if (!bEscrito)
							Doc.delete();
					}
				}
				catch (NullPointerException e) {
					Log.e("ERPMobile", "Error en DSArticulo::getFicheroFromERP", e);
					sRes = "ERROR: " + e.getMessage();
				}
				catch (OutOfMemoryError e) {
					Log.e("ERPMobile", "Error en DSArticulo::getFicheroFromERP", e);
					sRes = "ERROR: " + e.getMessage();
				}
				catch (IOException e) {
					Log.e("ERPMobile", "Error en DSArticulo::getFicheroFromERP", e);	
					sRes = "ERROR: " + e.getMessage();
				}
			}
			else {
				Log.w("ERPMobile", "No existe la carpeta en la que guardar las imagenes");
			}
		} catch (Exception e)  {
			if (e.getMessage().toUpperCase().contains("FICHERO NO MODIFICADO") || e.getMessage().toUpperCase().contains("IMAGEN NO MODIFICAD")) {
				Log.w("ERPMobile", "Error en DSArticulo::roFromERP ", e);
				sRes = "RES_NO_MODIFICADO";
			}
			else if (e.getMessage().toUpperCase().contains("FICHERO TAMANO SUPERADO") ||  e.getMessage().toUpperCase().contains("IMAGEN TAMANO SUPERADO")) {
				Log.w("ERPMobile", "Error en DSArticulo::getFicheroFromERP ", e);
				sRes = "RES_TAMANO_EXCEDIDO";
			}
			else if (e.getMessage().toUpperCase().contains("FICHERO VAC"))  {
				Log.w("ERPMobile", "Error en DSArticulo::getFicheroFromERP ", e);
				sRes = "RES_DOC_VACIO";
			}
			else {
				Log.e("ERPMobile", "Error en DSArticulo::getFicheroFromERP ", e);
				sRes = "ERROR: " + e.getMessage();
				ERPMobile.mostrarToastDesdeThread("Error importando fichero " + e.getMessage());
			}
		} 

		es.shutdown();
		return sRes;
	}

	/**
	 * Reads the file at sPath in full, encodes it with Base64 and sends it, with its name and
	 * modification date, to document (iTipo, iSerie, iDocumento). On success element 0 holds the
	 * server's return value and element 1 is null. On any failure element 0 is "-1" and element 1
	 * is the message, for example "El fichero no existe" when sPath does not exist.
	 */
	public String[] putFicheroToERP(String sPath, int iTipo, int iSerie, int iDocumento) {

		String[] datosRetorno = new String[2];
		String sEncodedFile; 
		Date dModif;
		Date dFechaActual = new Date();
		ExecutorService executorService = Executors.newSingleThreadExecutor();

		try {
			File fFichero = new File(sPath);
			if(fFichero.exists())
				dModif = new Date(fFichero.lastModified());
			else
				throw new Exception("El fichero no existe");

			String sNombre = fFichero.getName();
			// The buffer is sized from the file length cast to int and filled by one read call.
			int size = (int) fFichero.length();
			byte[] bytes = new byte[size];

			try {
				BufferedInputStream buf = new BufferedInputStream(new FileInputStream(fFichero));
				buf.read(bytes, 0, bytes.length);
				buf.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw new Exception(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				throw new Exception(e.getMessage());
			}
			sEncodedFile = Base64.encode(bytes);

			FutureTask<String[]> ftFicheroToERP = new FutureTask<String[]>(new ExportarFichero(sEncodedFile, sNombre, iTipo, iSerie, iDocumento, dModif));
			executorService.submit(ftFicheroToERP);	
			// On a timeout or a failed upload the outer catch returns "-1" with that exception's
			// message.
			datosRetorno = ftFicheroToERP.get(60, TimeUnit.SECONDS);

		} catch (Exception e) {
			datosRetorno[0] = "-1";
			datosRetorno[1] = e.getMessage();
		}

		executorService.shutdown();
		return datosRetorno;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. Adding the separator stops
	 * a sibling such as /docs/A2 from passing as inside /docs/A. If a canonical path cannot be
	 * built, IOException propagates and the callers turn it into an ERROR result.
	 */
	private static boolean estaDentroDeCarpeta(File carpeta, File fichero) throws IOException {
		String sCarpeta = carpeta.getCanonicalPath();
		String sRuta = fichero.getCanonicalPath();
		return sRuta.startsWith(sCarpeta.endsWith(File.separator) ? sCarpeta : sCarpeta + File.separator);
	}

	/**
	 * Builds the GetListaFicherosJSON request for one document and returns the server's array. A
	 * null or empty reply becomes a new empty array. Every failure is rethrown as a plain
	 * Exception carrying only the original message.
	 */
	private static class GetListaFicherosDeDocumentoFromERP implements Callable<TJSONArray> {

		int iTipo, iSerie, iDocumento;

		public GetListaFicherosDeDocumentoFromERP(int iTipo, int iSerie, int iDocumento){
			this.iTipo = iTipo;
			this.iSerie = iSerie;
			this.iDocumento = iDocumento;
		}

		@Override
		public TJSONArray call() throws Exception {
			Thread.sleep(0);
			TJSONArray JSONArrayData = new TJSONArray();
			try {
				String err = "";
				TJSONObject JSONDatos = new TJSONObject();
				// Tipo 73 is sent as 24; any other tipo is sent unchanged.
				if (iTipo == 73)
					JSONDatos.addPairs("FIELD_TIPO", 24);
				else
					JSONDatos.addPairs("FIELD_TIPO", iTipo);
				JSONDatos.addPairs("FIELD_SERIE", iSerie);
				JSONDatos.addPairs("FIELD_DOCUMENTO", iDocumento);

				DSProxy.TGesLanERPMobileServerMethods.GetListaFicherosJSONReturns ret;
				try {
					// The request is repeated once when the message contains "session has
					// expired", with the login data fetched again from
					// ERPMobile.getJSONLoginDevice(). A failing retry, or any other DBXException,
					// propagates with the same message.
					ret = ERPMobile.ServerMethods.GetListaFicherosJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);	
				} catch (DBXException e) {
					// Reintenta una vez si la sesion ha caducado
					try {
						if (e.getMessage().toLowerCase().contains("session has expired")) {
							ret = ERPMobile.ServerMethods.GetListaFicherosJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
						}
						else 
							throw new Exception(e.getMessage());
					} catch (Exception e2) {
						throw new Exception(e2.getMessage());
					}
				}

				// A non-empty error string from the server becomes the exception message that the
				// calling method logs.
				if (!ret.error.isEmpty())
					throw new Exception(ret.error);
				else {
					JSONArrayData = ret.returnValue;
				}

				if (JSONArrayData==null || JSONArrayData.size() == 0)
					JSONArrayData = new TJSONArray();								
			}
			catch (Exception e) {
				JSONArrayData = new TJSONArray();
				throw new Exception(e.getMessage()) ;
			}
			return JSONArrayData;
		}
	}

	/**
	 * Requests one document file with the date of the local copy and decodes the Base64 "fichero"
	 * field of the reply into a TStream.
	 */
	private static class GetFicheroDocumentoFromERP implements Callable<TStream> {

		private String sFichero;
		private int iTipo, iSerie, iDocumento;
		private Date dModif;

		public GetFicheroDocumentoFromERP(String sFichero, int iTipo, int iSerie, int iDocumento, Date dModif) {
			this.sFichero = sFichero;
			this.iTipo = iTipo;
			this.iSerie = iSerie;
			this.iDocumento = iDocumento;
			this.dModif = dModif;
		}

		@Override
		public TStream call() throws Exception {
			Thread.sleep(0);
			try {
				String err = "";
				byte[] decodedString;
				TJSONObject JSONDatos = new TJSONObject();
				if (iTipo == 73)
					JSONDatos.addPairs("FIELD_TIPO", 24);
				else
					JSONDatos.addPairs("FIELD_TIPO", iTipo);
				JSONDatos.addPairs("FIELD_SERIE", iSerie);
				JSONDatos.addPairs("FIELD_DOCUMENTO", iDocumento);				
				JSONDatos.addPairs("FIELD_FICHERO", sFichero);
				// dModif is either the local file's time or ERPMobile.FECHA_BLANCO, formatted with
				// the shared ERPMobile.dateFormat.
				JSONDatos.addPairs("FIELD_FECHA", ERPMobile.dateFormat.format(dModif));
				TStream StreamDocData;

				DSProxy.TGesLanERPMobileServerMethods.GetFicheroJSONReturns  ret;
				try {
					ret = ERPMobile.ServerMethods.GetFicheroJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);	
				} catch (DBXException e) {
					// Reintenta una vez si la sesion ha caducado
					try {
						// Same single retry on an expired session as in the list request.
						if (e.getMessage().toLowerCase().contains("session has expired")) {
							ret = ERPMobile.ServerMethods.GetFicheroJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
						}
						else 
							throw new Exception(e.getMessage());
					} catch (Exception e2) {
						throw new Exception(e2.getMessage());
					}
				}
				// The not-modified, size and empty cases arrive here as ret.error. Their text
				// becomes the message that getFicheroDocumentoFromERP maps to a RES_ code.
				if (!ret.error.isEmpty())
					throw new Exception(ret.error);
				else {
					decodedString = Base64.decode(ret.returnValue.getString("fichero").toString());
					StreamDocData = new TStream(decodedString);
				}
				return StreamDocData;
			}
			catch (Exception e) {
				throw new Exception(e.getMessage());
			}
		}
	}

	/**
	 * Article version of the list request. Only FIELD_ARTICULO is sent, through the same
	 * GetListaFicherosJSON server method used for documents.
	 */
	private static class GetListaFicherosArticuloFromERP implements Callable<TJSONArray> {

		String articulo;

		public GetListaFicherosArticuloFromERP(String articulo_){
			this.articulo = articulo_;
		}

		@Override
		public TJSONArray call() throws Exception {
			Thread.sleep(0);
			TJSONArray JSONArrayData = new TJSONArray();
			try {
				String err = "";
				TJSONObject JSONDatos = new TJSONObject();
				JSONDatos.addPairs("FIELD_ARTICULO", articulo);

				DSProxy.TGesLanERPMobileServerMethods.GetListaFicherosJSONReturns ret;
				try {
					ret = ERPMobile.ServerMethods.GetListaFicherosJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);	
				} catch (DBXException e) {
					// Reintenta una vez si la sesion ha caducado
					try {
						// Retries once on an expired session, as the document list request does.
						if (e.getMessage().toLowerCase().contains("session has expired")) {
							ret = ERPMobile.ServerMethods.GetListaFicherosJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
						}
						else 
							throw new Exception(e.getMessage());
					} catch (Exception e2) {
						throw new Exception(e2.getMessage());
					}
				}

				if (!ret.error.isEmpty())
					throw new Exception(ret.error);
				else {
					JSONArrayData = ret.returnValue;
				}

				// A null or empty reply is replaced by an empty array, so the caller can always
				// call size().
				if (JSONArrayData==null || JSONArrayData.size() == 0)
					JSONArrayData = new TJSONArray();								
			}
			catch (Exception e) {
				JSONArrayData = new TJSONArray();
				throw new Exception(e.getMessage()) ;
			}
			return JSONArrayData;
		}
	}

	/**
	 * Article version of the single-file download. It sends the article code, file name and date
	 * through GetFicheroJSON and decodes the Base64 reply.
	 */
	private static class GetFicheroArticuloFromERP implements Callable<TStream> {

		private String sFichero, sArt;
		private Date dModif;

		public GetFicheroArticuloFromERP(String sFichero, String sArt, Date dModif) {
			this.sFichero = sFichero;
			this.sArt = sArt;
			this.dModif = dModif;
		}

		@Override
		public TStream call() throws Exception {
			Thread.sleep(0);
			try {
				String err = "";
				byte[] decodedString;
				TJSONObject JSONDatos = new TJSONObject();
				JSONDatos.addPairs("FIELD_ARTICULO", sArt);
				JSONDatos.addPairs("FIELD_FICHERO", sFichero);
				JSONDatos.addPairs("FIELD_FECHA", ERPMobile.dateFormat.format(dModif));
				TStream StreamDocData;

				DSProxy.TGesLanERPMobileServerMethods.GetFicheroJSONReturns  ret;
				try {
					ret = ERPMobile.ServerMethods.GetFicheroJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);	
				} catch (DBXException e) {
					// Reintenta una vez si la sesion ha caducado
					try {
						if (e.getMessage().toLowerCase().contains("session has expired")) {
							ret = ERPMobile.ServerMethods.GetFicheroJSON(ERPMobile.getJSONLoginDevice(), JSONDatos, err);
						}
						else 
							throw new Exception(e.getMessage());
					} catch (Exception e2) {
						throw new Exception(e2.getMessage());
					}
				}
				// As for documents, the server's error text becomes the exception message that
				// getFicheroArticuloFromERP maps to a result code.
				if (!ret.error.isEmpty())
					throw new Exception(ret.error);
				else {
					decodedString = Base64.decode(ret.returnValue.getString("fichero").toString());
					StreamDocData = new TStream(decodedString);
				}
				return StreamDocData;
			}
			catch (Exception e) {
				throw new Exception(e.getMessage());
			}
		}
	}

	/**
	 * Sends the Base64 content, its file name as FIELD_DESCRIPCION, the document key and the
	 * modification date through SaveFicheroJSON. Unlike the other requests it passes no login
	 * data, has no retry for an expired session and sends iTipo as given.
	 */
	private static class ExportarFichero implements Callable<String[]> {

		private String sEncodedFile;
		private String sNombre;
		private int iTipo, iSerie, iDocumento;
		private Date dModif;

		public ExportarFichero(String sEncodedFile, String sNombre, int iTipo, int iSerie, int iDocumento, Date dModif) {
			this.sEncodedFile = sEncodedFile;
			this.sNombre = sNombre;
			this.iTipo = iTipo;
			this.iSerie = iSerie;
			this.iDocumento = iDocumento;
			this.dModif = dModif;
		}

		@Override
		public String[] call() throws Exception {

			Thread.sleep(0);
			String[] datosRetorno = new String[2];
			try {
				String err = "";
				TJSONObject JSONDatos = new TJSONObject();
				JSONDatos.addPairs("FIELD_TIPO", iTipo);
				JSONDatos.addPairs("FIELD_SERIE", iSerie);
				JSONDatos.addPairs("FIELD_DOCUMENTO", iDocumento);
				JSONDatos.addPairs("FIELD_FICHERO", sEncodedFile);
				JSONDatos.addPairs("FIELD_DESCRIPCION", sNombre);
				JSONDatos.addPairs("FIELD_FECHA", ERPMobile.dateFormat.format(dModif));
				DSProxy.TGesLanERPMobileServerMethods.SaveFicheroJSONReturns saveFicheroRet = ERPMobile.ServerMethods.SaveFicheroJSON(JSONDatos, err);
				// On success only element 0 is set, to the server's return value turned into a
				// string.
				if (!saveFicheroRet.error.isEmpty())
					throw new Exception(saveFicheroRet.error);
				else
					datosRetorno[0] = String.valueOf(saveFicheroRet.returnValue);
			}
			catch (Exception e) {
				datosRetorno[0] = "-1";
				datosRetorno[1] = e.getMessage();
				// The wrapped exception reaches putFicheroToERP inside an ExecutionException. Its
				// message there becomes element 1 of the "-1" result.
				throw new Exception(e) ;
			}
			return datosRetorno;
		}
	}
}

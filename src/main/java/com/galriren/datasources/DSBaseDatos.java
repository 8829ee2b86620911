package com.galriren.datasources;

import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TConexion;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSBaseDatos {
	
	/**
	 * Recupera las bases de datos de GesLan almacenadas en este dispositivo
	 */
	public ArrayList<String> getBasesDatosAlmacenadas() {  
        ArrayList<String> listaBasesDatos = new ArrayList<String>();
        File[] files = ERPMobile.pathDatabases.listFiles();
        if (files != null) {
            for (File file : files) {
            	// No hacer nada con archivos auxiliares -journal -shm -wal
            	if (!file.getName().contains("-journal") && 
            		!file.getName().contains("-shm") && 
            		!file.getName().contains("-wal")) {
            		listaBasesDatos.add(file.getName());
            	}
            }
        }
        return listaBasesDatos;  
	}	
	
	public void eliminarBaseDatos(String bbdd) {
		
		File[] files = ERPMobile.pathDatabases.listFiles();
        // Also deletes the "-journal", "-shm" and "-wal" files, so none are left behind for a
        // later database with the same name. listFiles can return null here, and then nothing is deleted.
        if (files == null) return;
        for (File file : files) {
        	if (file.getName().equals(bbdd) ||
        		file.getName().equals(bbdd+"-journal") || 
            	file.getName().equals(bbdd+"-shm") ||
            	file.getName().equals(bbdd+"-wal")) {
        		
        		file.delete();
        	}
        }
	}

	/**
	 * Only an exact file-name match counts; a leftover "-wal" file with no main file gives false.
	 */
	public boolean existeBaseDatos(String bbdd) {
		boolean existe = false;
		
		File[] files = ERPMobile.pathDatabases.listFiles();
		if (files != null) {
	        for (File file : files) {
	        	if (file.getName().equals(bbdd)) {
	        		existe = true;
	        	}
	        }
		}
		return existe;
	}	
	
	/**
	 * Recupera una lista de Bases de datos de empresas en GesLan ERP
	 * @return ArrayList con las bases de datos
	 */
	public ArrayList<TConexion> getBasesDatosERP() {
		ArrayList<TConexion> alConexiones = null;
		
		FutureTask<TJSONArray> ftGetBBDDs = new FutureTask<TJSONArray>(new GetBBDDs());
		ExecutorService es = Executors.newSingleThreadExecutor();
		es.submit(ftGetBBDDs);

		
		try {	
			TConexion Conn;
			TJSONObject JSONObjeto;
			// Waits up to 60 seconds; a timeout or any failure while parsing returns null and
			// shows a message, never a partial list.
			TJSONArray JSONConexiones = ftGetBBDDs.get(60, TimeUnit.SECONDS);
			alConexiones = new ArrayList<TConexion>();
			alConexiones.clear();			
			
			for (int i = 0; i < JSONConexiones.size(); i++) {
				JSONObjeto = JSONConexiones.getJSONObject(i);
				Conn = new TConexion();
				Conn.conexionFromJSONObject(JSONObjeto);
				alConexiones.add(Conn);		
			}
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error importando las base de datos desde GesLan ERP: " +e.getMessage());
			alConexiones = null;
		}
		// Shuts down the executor on both success and failure so no worker thread is left running.
		es.shutdown();
		
		return alConexiones;
	}
	
	/**
	 * Obtiene en formato JSONArray todas las bases de datos contra las que se puede conectar
	 */
	private class GetBBDDs implements Callable<TJSONArray> {

		public GetBBDDs() {
		}

	    public TJSONArray call() throws Exception {
	    	TJSONArray JSONBBDDs = null;
	    	
			try {
				JSONBBDDs = ERPMobile.ServerMethods.GetListaBDJSON();
			} catch (Exception e) {
				// Only the message is kept, so the original exception type is lost for callers.
				throw new Exception (e.getMessage());
			}
			return JSONBBDDs;
	    }
	}  	
}

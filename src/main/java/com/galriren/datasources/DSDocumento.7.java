package com.galriren.datasources;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.utils.StrUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class DSDocumento {

	private SQLiteDatabase database = ERPMobile.database;
	
	/**
	 * Moves a locally numbered document to its exported type in every related table. It also takes
	 * the ERP number unless numeroERP is -1. Every WHERE clause is built from the values still
	 * held in Documento, so the rows are found by their old keys even after the documento row has
	 * been rewritten. Returns false and shows a toast if any database step throws. Steps that ran
	 * before the failure are not undone.
	 */
	public boolean updateExportado(TDocumento Documento, int numeroERP){
		boolean guardado = true;
		// Starts as the current type, so a type outside 79–82 keeps its type in lines, breakdowns
		// and the folder name. Only the number changes for such a type.
		int iTipoDestino = Documento.getTipo_();
		
		try{
			ContentValues updateDocumento  = new ContentValues();
			ContentValues updateLineasDocumento  = new ContentValues();
			ContentValues updateAnticiposDocumento  = new ContentValues();
			ContentValues updateDesglosesDocumento  = new ContentValues();
			ContentValues updateDocsCRM = new ContentValues();
			ContentValues updateReferencias  = new ContentValues();
			String where;
			String whereLineas;
			String whereAnticipos;
			String whereDesglosesDocumento;
			String whereDocsCRM;
			String whereReferenciasDocumento;
			int iSerie = Documento.getSerie().getSerie_();
			int iDocumento = Documento.getDocumento_();
			// Documento
			where =  "tipo_ = " + Documento.getTipo_() + " and " +
					 "serie_ = " + Documento.getSerie().getSerie_() + " and " + 
					 "documento_ = " + Documento.getDocumento_();
			// The type mapping is 79→8, 80→9, 81→10 and 82→10. Only 82 also sets facturado to 1.
			switch(Documento.getTipo_()){
				case 79:
						iTipoDestino = 8;
						updateDocumento.put("tipo_", iTipoDestino);
						if (numeroERP != -1) updateDocumento.put("documento_", numeroERP);	
					break;
				case 80:
					iTipoDestino = 9;
					updateDocumento.put("tipo_", iTipoDestino);
					if (numeroERP != -1) updateDocumento.put("documento_", numeroERP);
					break;
				case 81:
					iTipoDestino = 10;
					updateDocumento.put("tipo_", iTipoDestino);
					if (numeroERP != -1) updateDocumento.put("documento_", numeroERP);
					break;
				case 82:
					iTipoDestino = 10;
					updateDocumento.put("tipo_", iTipoDestino);
					if (numeroERP != -1) updateDocumento.put("documento_", numeroERP);
					updateDocumento.put("facturado", 1);
					break;
			}
			// The signature flag is set whether or not the switch matched. With an unmatched type
			// and no signature, updateDocumento is empty.
			if (Documento.getFirma() != null) updateDocumento.put("tipo_firma", 1);
			database.update("documento", updateDocumento, where, null);
			// Lineas
			whereLineas = "tipo_ = " + Documento.getTipo_() + " and " +
						  "serie_ = " + Documento.getSerie().getSerie_() + " and " + 
						  "documento_ = " + Documento.getDocumento_();
			updateLineasDocumento.put("tipo_", iTipoDestino);
			if (numeroERP != -1) updateLineasDocumento.put("documento_", numeroERP);
			database.update("lineadocumento", updateLineasDocumento, whereLineas, null);
			// Anticipos
            if (Documento.getAnticipos().size() > 0){
            	whereAnticipos = "tipo_doc = " + Documento.getTipo_() + " and " +
				 				"serie_ = " + Documento.getSerie().getSerie_() + " and " + 
				 				"documento_ = " + Documento.getDocumento_();
               	// El anticipo se modifica siempre aunque no haya cambiado el numero de ERP.
               	updateAnticiposDocumento.put("modificado", "0");
               	// The description uses the ERP number when one is given. For example, series 3,
               	// document 45 and numeroERP 1200 give "0003/0001200".
               	String sSerieDoc = String.format("%04d",Documento.getSerie().getSerie_());
               	String sNumeroDoc = String.format("%07d",Documento.getDocumento_());
               	if (numeroERP != -1) sNumeroDoc = String.format("%07d", numeroERP);
               	String sNumDocumento = sSerieDoc + "/" + sNumeroDoc;
               	// Type 79 has no case here, so for 79 only modificado is written to the advance
               	// payments.
               	switch(Documento.getTipo_()){
               		case 80:
               			updateAnticiposDocumento.put("tipo_doc", 9);
       					updateAnticiposDocumento.put("descripcion", "Anticipo Pedido " + sNumDocumento);
       					if (numeroERP != -1) updateAnticiposDocumento.put("documento_", numeroERP);
       					break;
               		case 81:
               			updateAnticiposDocumento.put("tipo_doc", 10);
    					updateAnticiposDocumento.put("descripcion", "Anticipo Albarán " + sNumDocumento);
    					if (numeroERP != -1) updateAnticiposDocumento.put("documento_", numeroERP);
    					break;
	               	case 82:
               			updateAnticiposDocumento.put("tipo_doc", 10);
    					updateAnticiposDocumento.put("descripcion", "Anticipo Albarán " + sNumDocumento);
    					if (numeroERP != -1) updateAnticiposDocumento.put("documento_", numeroERP);
    					break;
               	}
               	database.update("movimientocartera", updateAnticiposDocumento, whereAnticipos, null);
            }
            // Desgloses documento
            whereDesglosesDocumento = "tipo_ = " + Documento.getTipo_() + " and " +
					 				"serie_ = " + Documento.getSerie().getSerie_() + " and " + 
					 				"documento_ = " + Documento.getDocumento_();
            updateDesglosesDocumento.put("tipo_", iTipoDestino);
            if (numeroERP != -1) updateDesglosesDocumento.put("documento_", numeroERP);
			database.update("val_prop_lin_sal", updateDesglosesDocumento, whereDesglosesDocumento, null);
			// Las facturas simplificadas se identifican en CRM por su serie y numero de factura
            if (Documento.getTipo_() == 82){
            	iSerie = Documento.getSerieFac().getSerie_();
            	iDocumento = Documento.getDocumento_fac();
            }
            // Docs_crm
            whereDocsCRM = "tipo_ = " + Documento.getTipo_() + " and " +
            			   "serie_ = " + iSerie + " and " +
            			   "numero_ = " + iDocumento;
			// CRM uses 11 for type 82, unlike the 10 written to the documento table.
			switch(Documento.getTipo_()){
				case 79:
					updateDocsCRM.put("tipo_", 8);
					if (numeroERP != -1) updateDocsCRM.put("numero_", numeroERP);
					break;
				case 80:
					updateDocsCRM.put("tipo_", 9);
					if (numeroERP != -1)	updateDocsCRM.put("numero_", numeroERP);
					break;
				case 81:
					updateDocsCRM.put("tipo_", 10);
					if (numeroERP != -1) updateDocsCRM.put("numero_", numeroERP);
					break;
				case 82:
					updateDocsCRM.put("tipo_", 11);
					if (numeroERP != -1) updateDocsCRM.put("numero_", numeroERP);
			}
			database.update("docs_crm", updateDocsCRM, whereDocsCRM, null);
			// Referencias
			whereReferenciasDocumento = "tipo = " + Documento.getTipo_() + " and " +
					   					"serie = " + Documento.getSerie().getSerie_() + " and " +
					   					"numero = " + Documento.getDocumento_();
			// References are only retyped for 79 and 80. For other types the map stays empty, and
			// the size check skips the update.
			switch(Documento.getTipo_()){
				case 79:
					updateReferencias.put("tipo", 8);
					if (numeroERP != -1) updateReferencias.put("numero", numeroERP);
					break;
				case 80:
					updateReferencias.put("tipo", 9);
					if (numeroERP != -1) updateReferencias.put("numero", numeroERP);
					break;
			}
           if (updateReferencias.size() > 0) database.update("referencia_salida", updateReferencias, whereReferenciasDocumento, null);
            // Referencias auxiliares (cogemos todas las referencias auxiliares que estemos guardando y que 
            // este documento pueda referenciar)
           updateReferencias.clear();
           String whereReferenciasAuxDocumento;
		   whereReferenciasAuxDocumento = "tipo_ref = " + Documento.getTipo_() + " and " +
						   				  "serie_ref = " + Documento.getSerie().getSerie_() + " and " +
						   				  "numero_ref = " + Documento.getDocumento_();
		   switch(Documento.getTipo_()){
		   		case 79:
		   			updateReferencias.put("tipo_ref", 8);
		   			if (numeroERP != -1)  updateReferencias.put("numero_ref", numeroERP);
						break;
		   		case 80:
		   			updateReferencias.put("tipo_ref", 9);
		   			if (numeroERP != -1)  updateReferencias.put("numero_ref", numeroERP);
						break;
		   }
		   if (updateReferencias.size() > 0) database.update("referencia_salida", updateReferencias, whereReferenciasAuxDocumento, null);
            // Renombramos la carpeta de ficheros del documento
		   try {
			   String sCarpetaOrigen = ERPMobile.pathFilesDocs.getPath() + "/" +
					   					StrUtils.carpetaFicherosDocumento(Documento.getTipo_(), 
					   							Documento.getSerie().getSerie_(),
					   							Documento.getDocumento_());
			   int iNumeroDoc = Documento.getDocumento_(); 
			   if (numeroERP != -1) iNumeroDoc = numeroERP;
			   String sCarpetaDestino = ERPMobile.pathFilesDocs.getPath() + "/" + 
					   					StrUtils.carpetaFicherosDocumento(iTipoDestino,
					   							Documento.getSerie().getSerie_(),
					   							iNumeroDoc);
			   File fFolderOrigen = new File(sCarpetaOrigen);
			   File fFolderDestino = new File(sCarpetaDestino);
			   fFolderOrigen.renameTo(fFolderDestino);
			   // After a successful rename the source path no longer exists. If the rename failed,
			   // delete only succeeds when the source folder is empty.
			   fFolderOrigen.delete();
		   } catch (Exception e){
			   Log.e("ERPMobile","DSDocumento::updateExportado::Renombrando carpeta", e);
		   }
		}catch( Exception e ) {
			Log.e("ERPMobile","DSDocumento::updateExportado", e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando documento: " + e.getMessage());
			guardado = false;
		}
		
		return guardado;
	}
	
	/**
	 * Only writes tipo_firma. When the document has no signature the update has no values.
	 */
	public boolean updateFirmaExportado(TDocumento Documento){
		boolean bFirma = true;
		try{
			ContentValues updateDocumento  = new ContentValues();
			String where;
			where =  "tipo_ = " + Documento.getTipo_() + " and " +
					 "serie_ = " + Documento.getSerie().getSerie_() + " and " + 
					 "documento_ = " + Documento.getDocumento_();
			if (Documento.getFirma() != null) updateDocumento.put("tipo_firma", 1);
			database.update("documento", updateDocumento, where, null);
		}catch (Exception e){
			Log.e("ERPMobile", "DSDocumento::updateFirmaExportado", e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando firma documento: " + e.getMessage());
			bFirma = false;
		}
		return bFirma;
	}
	
	/**
	 * Refuses the new invoice number if it already exists under type 82 or type 11 in the given
	 * series. The row is located by its current invoice series and number, not by
	 * serie_/documento_.
	 */
	public boolean updateNumeroFactura(TDocumento documento, int serie, int numero){
		boolean guardado = true;
		try{
			// Both checks run before any write. A duplicate leaves the table untouched and returns
			// false.
			if (!existeFactura(82, serie, numero) && 
				!existeFactura(11, serie, numero)){
				ContentValues updateDocumento  = new ContentValues();
				String where;
				where =  "tipo_ = 82 and " +
						 "serie_fac = " + documento.getSerieFac().getSerie_() + " and " + 
						 "documento_fac = " + documento.getDocumento_fac();
				updateDocumento.put("serie_fac", serie);
				updateDocumento.put("documento_fac", numero);
				database.update("documento", updateDocumento, where, null);
			}
			else{
				Log.e("ERPMobile", "El número de documento ya existe. No se puede actualizar.");
				ERPMobile.mostrarToastDesdeThread("El número de documento ya existe. No se puede actualizar.");
				guardado = false;
			}
		}catch(Exception e){
			Log.e("ERPMobile",  "DSDocumento::updateNumeroFactura",e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando numero de documento: " + e.getMessage());
			guardado = false;
		}
		return guardado;
	}
	
	/**
	 * Renumbers a delivery note and its advance payments, lines and breakdowns. The duplicate
	 * check always uses types 81 and 10, whatever tipo is passed. Each WHERE uses the old series
	 * and number from documento, so the object must still hold them for all four updates.
	 */
	public boolean updateNumeroAlbaran(TDocumento documento, int serie, int numero, int tipo){
		boolean guardado = true;
		try{
			if (!existeDocumento(81, serie, numero) && 
				!existeDocumento(10, serie, numero)){
				ContentValues updateDocumento  = new ContentValues();
				String where;
				where =  "tipo_ = " + tipo + " and " +
						 "serie_ = " + documento.getSerie().getSerie_() + " and " + 
						 "documento_ = " + documento.getDocumento_();
				updateDocumento.put("serie_", serie);
				updateDocumento.put("documento_", numero);
				database.update("documento", updateDocumento, where, null);
				
				ContentValues updateAnticiposDocumento  = new ContentValues();
				String whereAnticipos;
				whereAnticipos = "tipo_doc = " + tipo + " and " +
								 "serie_ = " + documento.getSerie().getSerie_() + " and " + 
								 "documento_ = " + documento.getDocumento_();
				updateAnticiposDocumento.put("serie_", serie);
				updateAnticiposDocumento.put("documento_", numero);
				// Advance payments key the type on tipo_doc rather than tipo_.
				database.update("movimientocartera", updateAnticiposDocumento, whereAnticipos, null);
				
				ContentValues updateLineasDocumento  = new ContentValues();
				String whereLineas;
				whereLineas = "tipo_ = " + tipo + " and " +
							  "serie_ = " + documento.getSerie().getSerie_() + " and " + 
							  "documento_ = " + documento.getDocumento_();
				updateLineasDocumento.put("serie_", serie);
				updateLineasDocumento.put("documento_", numero);
				database.update("lineadocumento", updateLineasDocumento, whereLineas, null);
				
				ContentValues updateDesglosesDocumento  = new ContentValues();
				String whereDesglosesDocumento;
				whereDesglosesDocumento = "tipo_ = " + tipo + " and " +
										  "serie_ = " + documento.getSerie().getSerie_() + " and " + 
										  "documento_ = " + documento.getDocumento_();
				updateDesglosesDocumento.put("serie_", serie);
				updateDesglosesDocumento.put("documento_", numero);
				database.update("val_prop_lin_sal", updateDesglosesDocumento, whereDesglosesDocumento, null);
			}else{
				Log.e("ERPMobile", "El número de documento ya existe. No se puede actualizar.");
				ERPMobile.mostrarToastDesdeThread("El número de documento ya existe. No se puede actualizar.");
				guardado = false;
			}				
		}catch(Exception e){
			Log.e("ERPMobile",  "DSDocumento::updateNumeroAlbaran",e);
			ERPMobile.mostrarToastDesdeThread("Error actualizando numero de documento: " + e.getMessage());
			guardado = false;
		}
		return guardado;
	}
	
	
	/**
	 * Runs the export on its own single-thread executor and waits at most 60 seconds. On timeout,
	 * interruption or any failure inside the task, the result is "-1" in slot 0 and the exception
	 * message in slot 1. The executor is shut down after either outcome.
	 */
	public String[] putDocumentoToERP(TDocumento documento, boolean serieDefinitiva){
		String[] datosRetorno = new String[2];
		// La exportacion se ejecuta en otro hilo y se espera su resultado con un tiempo limite
		FutureTask<String[]> ftDocumentoToERP;
		ftDocumentoToERP = new FutureTask<>(new ExportarDocumento(documento, serieDefinitiva));
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.submit(ftDocumentoToERP);
		try{
			// When get succeeds, the task's own array replaces the preallocated one. The two slots
			// are filled here only on the exception path.
			datosRetorno = ftDocumentoToERP.get(60, TimeUnit.SECONDS);
		}catch(Exception e){
			datosRetorno[0] = "-1";
			datosRetorno[1] = e.getMessage();
		}
		executorService.shutdown();
		return datosRetorno;
	}
	
	/**
	 * Same timeout and error contract as putDocumentoToERP, but for the signature export.
	 */
	public String[] putFirmaToERP(TDocumento documento){
		String[] datosRetorno = new String[2];
		FutureTask<String[]> ftDocumentoToERP;
		ftDocumentoToERP = new FutureTask<>(new ExportarFirma(documento));
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.submit(ftDocumentoToERP);
		try{
			datosRetorno = ftDocumentoToERP.get(60, TimeUnit.SECONDS);
		}catch(Exception e){
			datosRetorno[0] = "-1";
			datosRetorno[1] = e.getMessage();
		}
		executorService.shutdown();
		return datosRetorno;
	}
	
	/**
	 * True if any row of type 79, 80, 81 or 82 remains. On a query error it also returns true, so
	 * callers treat an error as pending work rather than as nothing to export.
	 */
	public boolean hayDocumentosPorExportar(){
		boolean docs = false;
		HashMap<String, String> mColumnMap = new HashMap<String, String>();
		try{
			mColumnMap.put("tipo_", "tipo_");
			mColumnMap.put("serie_", "serie_");
			mColumnMap.put("documento_", "documento_");
			// Documentos
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("documento d");
			String where;
			where = " tipo_ = 79 or tipo_ = 80 or tipo_ = 81 or tipo_ = 82";
			queryBuilder.appendWhere(where);
			queryBuilder.setProjectionMap( mColumnMap );
			// Only the first row is needed to answer, so the cursor is closed right after
			// moveToFirst.
			Cursor cursor = queryBuilder.query(database, null, null, null, null, null, null );
			if (cursor.moveToFirst()) docs = true;
			cursor.close();
		}catch (Exception e){
			Log.e("ERPMobile","DSDocumento::hayDocumentosPorExportar",e);
			ERPMobile.mostrarToastDesdeThread("Error comprobando documentos a exportar: " + e.getMessage());
			docs = true;
		}
		return docs;
	}
}

/*
 * Lists the files kept locally in a per-document folder under ERPMobile.pathFilesDocs and handles
 * opening, deleting and downloading them. filesToInterface rescans the folder and builds a fresh
 * adapter. It runs on creation, after a deletion, after a download, and when a download is
 * cancelled. Adapter callbacks arrive at onClick, which shows multimedia in the activity's gallery
 * or opens other files with an external app, and at onClickMenuContext, which asks for delete
 * confirmation. Dialog results return through onFinishFragmentDialog: request 65 starts the
 * ActualizarFicherosDocumento task, and request 28 deletes the chosen file. The task downloads the
 * ERP's file list into the folder, then rescans it.
 */
package com.galriren.fragments.documentos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbedor.dialog.SpotsDialog;
import com.galriren.adapters.DocumentoFilesAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.datasources.DSFichero;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.erp.Documento;
import com.galriren.erp.R;
import com.galriren.interfaces.ClickAdapterInterface;
import com.galriren.interfaces.ClickMenuContextAdapterInterface;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.StrUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

// Fragment para mostrar los ficheros/archivos de un documento.
public class DocumentoFilesFragment extends Fragment implements ClickAdapterInterface, ClickMenuContextAdapterInterface, ERPMobileDialogInterface {
	
	/**
	 * Host activity, read for bMostrandoGaleria when the menu is built.
	 */
	private Documento actDocumento;
	/**
	 * Set by filesToInterface; onClick resolves file names against it, so that method must have
	 * run first.
	 */
	private File fDocFolder;
	/**
	 * Static, so every instance of this fragment shares the last document assigned.
	 */
	public static TDocumento mDocumento;
	/**
	 * Absolute paths in sorted order, cleared and refilled on each rescan.
	 */
	public ArrayList<String> alFicheros;	// Todos los files de la carpeta del documento.
	private LayoutInflater mInflater;
	private DocumentoFilesAdapter mFilesAdapter;
	private GridLayoutManager lLayout;
	private LinearLayout barra_estado;
	private RecyclerView lv_ficheros;
	/**
	 * Kept in a field so the progress dialog's cancel listener can reach the running task.
	 */
	public ActualizarFicherosDocumento thActualizarThread;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mInflater = inflater;

    	View rootView = mInflater.inflate(R.layout.documento_fg_files, container, false);
        setHasOptionsMenu(true);
        try {
        	
 			actDocumento = (Documento) getActivity();
        	mDocumento = ((Documento)getActivity()).Documento;
        	alFicheros = new ArrayList<String>();
			
			lv_ficheros = (RecyclerView) rootView.findViewById(R.id.documento_files_rv_files);
			// onContextItemSelected returns true for every item without acting on it, so deletion
			// goes through the adapter's onClickMenuContext callback instead.
			registerForContextMenu(lv_ficheros);
			
			filesToInterface();
			
        	
        } 
        catch (Exception ex){
        	Log.e("ERPMobile", "Error en DocumentoFilesFragment::onCreateView", ex);
        }
        
        return rootView;
		
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean res = true;
		return res;
	}
	
	
	
	
	// RELLENAR INTERFAZ
	// Mostramos ficheros del documento.
	public void filesToInterface(){

		try {

			alFicheros.clear();
			
			// Same folder path that eliminarFichero builds, derived from document type, series and
			// number.
			String sCarpetaDocumento = ERPMobile.pathFilesDocs.getPath() + File.separator + StrUtils.carpetaFicherosDocumento(mDocumento.getTipo_(), mDocumento.getSerie().getSerie_(), mDocumento.getDocumento_());
			fDocFolder = new File(sCarpetaDocumento);
	
			// listFiles returns null when the folder does not exist or is not a directory; the
			// list then stays empty and an empty adapter is shown.
			File[] list = fDocFolder.listFiles();
			if (list != null){
				// File sorts by pathname, and all entries share the folder, so the order is by
				// file name.
				Arrays.sort(list);
				for (int i = 0; i < list.length; i++) {
					alFicheros.add(list[i].getAbsolutePath());
				}
			}
			
			// A new adapter is built on each refresh, so the listeners and the delete permission
			// must be set again every time.
			mFilesAdapter = new DocumentoFilesAdapter(getActivity(), mDocumento.getTipo_(), mDocumento.getSerie().getSerie_(), mDocumento.getDocumento_(), alFicheros);
			// Delete is disabled for types 8 to 11, or when bit 2 of getPfichero is clear. For
			// example, getPfichero 3 keeps delete for type 5 but not for type 9.
			if (mDocumento.getTipo_()==11 || mDocumento.getTipo_()==10 || mDocumento.getTipo_()==9 || mDocumento.getTipo_()==8 || (ERPMobile.vendedor.getPfichero() & 2) != 2)
				mFilesAdapter.setPermisoEliminar(false);
			mFilesAdapter.setClickListener(this);
			mFilesAdapter.setClickMenuContextListener(this);
			// A grid with span 1 gives a single-column list.
			lLayout = new GridLayoutManager(getActivity(), 1);
			lv_ficheros.setHasFixedSize(true);
			lv_ficheros.setLayoutManager(lLayout);
			lv_ficheros.setAdapter(mFilesAdapter);

			
		} catch (Exception ex) {
			Log.e("ERPMobile", "Error en DocumentoDocsFragment::filesToInterface", ex);
		}
		
	}
	
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.documento_files_menu, menu);
		
		MenuItem item_menu_share = menu.findItem(R.id.documento_files_menu_share);
		MenuItem item_menu_nuevo = menu.findItem(R.id.documento_files_menu_nuevoitem);
		
		// Same test as in filesToInterface. It disables delete on the current adapter again and
		// greys out and disables the "new" item.
		if (mDocumento.getTipo_()==11 || 
			mDocumento.getTipo_()==10 || 
			mDocumento.getTipo_()==9  || 
			mDocumento.getTipo_()==8  ||
			(ERPMobile.vendedor.getPfichero() & 2) != 2 ){
			// Para estos tipos de documento o sin permiso no se pueden añadir archivos. Poner menu en gris.
			mFilesAdapter.setPermisoEliminar(false);
			int colorfilter = ContextCompat.getColor(ERPMobile.context, R.color.negro);
			item_menu_nuevo.getIcon().setColorFilter(colorfilter, PorterDuff.Mode.SRC_IN);
			item_menu_nuevo.setEnabled(false);
		}
		
		// Menu multimedia.
		if(actDocumento.bMostrandoGaleria){
			item_menu_nuevo.setVisible(false);
		}
		else{
			item_menu_share.setVisible(false);
		}
		
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		item.getItemId();
		
		// Every item falls through to the default handling.
		return super.onOptionsItemSelected(item);
    }
	
	
    // INTENTOS DE ABRIR FICHEROS.
    // ============================
    private void tryOpenFile(File url) {
		try {
			
			Uri uri;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
				uri = Uri.fromFile(url);
			}
			else{
				uri = FileProvider.getUriForFile(ERPMobile.context, ERPMobile.context.getApplicationContext().getPackageName() + ".provider", url);
			}

	    	Intent intent = new Intent(Intent.ACTION_VIEW);
	    	// Extensions are matched by substring anywhere in the path, and the first branch that
	    	// matches wins. ".docx" is caught by the ".doc" test, and "a.pdf.jpg" goes to the PDF
	    	// branch.
	    	if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
	    		// Word document
	    		intent.setDataAndType(uri, "application/msword");
	    	} else if (url.toString().contains(".pdf")) {
	    		// PDF file
	    		intent.setDataAndType(uri, "application/pdf");
	    	} else if (url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
	    		// Powerpoint file
	    		intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
	    	} else if (url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
	    		// Excel file
	    		intent.setDataAndType(uri, "application/vnd.ms-excel");
	    	} else if (url.toString().contains(".zip") || url.toString().contains(".rar")) {
	    		// ZIP/RAR file
	    		intent.setDataAndType(uri, url.toString().contains(".zip") ? "application/zip" : "application/x-rar-compressed");
	    	} else if (url.toString().contains(".rtf")) {
	    		// RTF file
	    		intent.setDataAndType(uri, "application/rtf");
	    	} else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
	    		// WAV audio file
	    		intent.setDataAndType(uri, "audio/x-wav");
	    	} else if (url.toString().contains(".gif")) {
	    		// GIF file
	    		intent.setDataAndType(uri, "image/gif");
	    	} else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png") || url.toString().contains(".bmp")) {
	    		// JPG file
	    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
	    			uri = Uri.fromFile(url);
	    		}
	    		else{
	    			uri = FileProvider.getUriForFile(ERPMobile.context, ERPMobile.context.getApplicationContext().getPackageName() + ".provider", url);
	    		}
	    		intent.setDataAndType(uri, "image/jpeg");
	    	} else if (url.toString().contains(".txt") || url.toString().contains(".xml")) {
	    		// Text file
	    		intent.setDataAndType(uri, "text/plain");
	    	} else if (url.toString().contains(".url") || url.toString().contains(".html") || uri.toString().contains(".htm")) {
	    		// Se busca una línea "URL=" en el fichero para abrir esa dirección.
	    		StringBuilder builder = new StringBuilder();
	            String sURL= "";
	    		try {

	    			BufferedReader reader = new BufferedReader( new FileReader(url) );
	    			String line  = null;

	    			while( ( line = reader.readLine() ) != null ) {
	    				if (line.contains("URL=")){
	    					sURL = line.replace("URL=", "");
	    					reader.close();
	    				}
	    			}
	    			reader.close();

	    		} catch(FileNotFoundException e) {

	    		} catch(IOException e) {

	    		}
	    		
	    		// With a URL found, only data is set and no type, so the system resolves the
	    		// target by the URL's scheme; otherwise the file goes out with a generic type.
	    		if (!sURL.isEmpty()){
	    			Uri webpage = Uri.parse(sURL);
	    			intent.setData(webpage);
	    		}
	    		else{
	    			intent.setDataAndType(uri, "*/*");
	    		}
	    		
	    	} else if (url.toString().contains(".3gp") || url.toString().contains(".mpg") || url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
	    		// Video files
	    		intent.setDataAndType(uri, "video/*");
	    	}else {
	    		// Otras extensiones: tipo genérico, el usuario elige la aplicación.
	    		intent.setDataAndType(uri, "*/*");
	    	}
	    	
	    	// NEW_TASK and a read grant let the receiving app open the content URI.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    	getActivity().startActivity(intent);
			
		} catch (android.content.ActivityNotFoundException anf) {
    			
    		ERPMobile.mostrarToastDesdeThread("No existe ninguna aplicación para abrir este tipo de archivo");
			
		} catch (Exception ex) {
			ERPMobile.mostrarToastDesdeThread("Error abriendo el fichero: " + ex.getMessage());
		}
	    
	}

    
	/**
	 *  EVENTOS ASINCRONOS con el adapter.
	 *  
	 */ 
	@Override
	public void onClick(Intent data) {

		try {

			// File name only, not a path, as supplied by the adapter.
			String sNombre = data.getStringExtra("KEY_NOMBRE");
			
			if (ERPMobile.esMultimedia(sNombre, 1)){
				// Mostrar en otro fragment desde el mismo activity.
				Activity mActivity = getActivity();
				// The instanceof check also covers a detached fragment, where getActivity() is
				// null.
				if(mActivity != null && mActivity instanceof Documento){
				   Documento actDocumento = (Documento) mActivity;
				   actDocumento.mostrarGaleriaMultimedia(sNombre);
				}
			}
			else{
			
				// isFile is false for a missing name or a directory, and then nothing happens.
				File temp_file = new File(fDocFolder, sNombre);
	    		
		    	if (temp_file.isFile()){
		    		tryOpenFile(temp_file);
		    	}
			
			}
			
		} catch (Exception ex) {
			
			Log.e("ERPMobile", "Error en DocumentoFilesFragment::onClick", ex);
		}
	}


	@Override
	public void onClickMenuContext(Intent data) {
		
		try {
			
			String sNombre = data.getStringExtra("KEY_NOMBRE");
			
			// Request 28 ties the confirmation to the deletion branch of onFinishFragmentDialog.
			// The target fragment routes the result back here, and the file name is passed along
			// with the dialog.
			int Request = 28;
	    	String sTitulo = getResources().getString(R.string.eliminar_fichero);
	    	String sTexto = getResources().getString(R.string.eliminar_fichero_confirmar);
	    	final AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto, sNombre);
	    	dialogFragment.setTargetFragment(this, 0);
	    	dialogFragment.setNegBt(true);
	    	dialogFragment.show(getFragmentManager(), "Aviso dialogo"); 
	    							
			 
		} catch (Exception ex) {
			Log.e("ERPMobile", "Error en DocumentoFilesFragment::onClickMenuContext", ex);
		}
		
	}

    // EVENTOS VENTANAS
	@Override
	public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
    	try {
    		
    		// Only a RESULT_OK outcome acts, in both branches; any other result is ignored.
    		if (RequestCode == 65) {
    			// Actualizar ficheros.
    			
		    	Activity mActivity = getActivity();		    	
		    	if (result == Activity.RESULT_OK) {
		    		
		    		thActualizarThread = new ActualizarFicherosDocumento();
		    		thActualizarThread.execute();
		    		
		    	}
		    } 
    		else	if (RequestCode == 28) {
		    	
		    	Activity mActivity = getActivity();
		    	if (result == Activity.RESULT_OK) {
		    		
		    		// The file name comes back from the dialog under KEY_DATO.
		    		String sNombre = data.getStringExtra("KEY_DATO");
		    		eliminarFichero(sNombre);
		    		
		    	}
		    	
		    }
		    
    	} catch (Exception ex) {
    		Log.e("ERPMobile","Error en DocumentoDocsFragment::onFinishFragmentDialog", ex);
    	}
		
	}
	
	// Eliminar fichero del documento y actualizar interfaz.
	private void eliminarFichero(String sNombre){
		try {
			
			// Rebuilds the folder path independently of fDocFolder. The result of delete is not
			// checked, and the list is rescanned either way.
			String sCarpetaDocumento = ERPMobile.pathFilesDocs.getPath() + File.separator + StrUtils.carpetaFicherosDocumento(mDocumento.getTipo_(), mDocumento.getSerie().getSerie_(), mDocumento.getDocumento_());
            String sRuta = sCarpetaDocumento + File.separator + sNombre;
			
			File  fFicheroEliminar = new File(sRuta);
			if (fFicheroEliminar.exists()){
				fFicheroEliminar.delete(); // Eliminar fichero de filesystem.
			}
			
		    filesToInterface(); // Leemos carpeta y mostramos los archivos.
		    
		} catch (Exception ex) {
			Log.e("ERPMobile", "Error en DocumentoFilesFragment::onClickMenuContext", ex);
		}
	}
	

    // Thread que importa los ficheros de un documento.
	// ========================================================
	public class ActualizarFicherosDocumento extends AsyncTask<Void, String, Boolean>{


		/**
		 * Field initializers run when the task is constructed in onFinishFragmentDialog. They call
		 * getResources and getActivity, so the fragment must be attached then.
		 */
		String mensaje = getResources().getString(R.string.actualizando_ficheros);
		AlertDialog dialog = new SpotsDialog(getActivity(), mensaje, R.style.ERP_SpotsDialog);
		
		@Override
		protected void onPreExecute() {
			
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						
						// thActualizarThread is this same task. After cancel, AsyncTask calls
						// onCancelled instead of onPostExecute, so the list is rescanned here to
						// show the files downloaded so far.
						thActualizarThread.cancel(true);
						filesToInterface();
						
					}
				});
			
			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean res = false;
			
		    try {
		    	
				// Without an ERP connection, res stays false and onPostExecute shows the
				// connection-error text.
				if (ERPMobile.ComprobarConexionERP(true)){
					
					// The database is opened for writing before the DSFichero calls.
					ERPMobile.openDBWrite();
					
					// Consulta la lista de ficheros del documento en el ERP.
					DSFichero dsFichero = new DSFichero();
	    			ArrayList<String> listaFicheros = dsFichero.getListaFicherosDeDocumentoFromERP(mDocumento.getTipo_(), mDocumento.getSerie().getSerie_(), mDocumento.getDocumento_());
				
	    			// A null list downloads nothing but still counts as success.
	    			if (listaFicheros != null) {
	    			for ( String sDocName : listaFicheros){
		      			 
	      			 // Blank names are skipped; progress is published before each download so the
	      			 // dialog names the file being fetched.
	      			 if (sDocName != null && !sDocName.equals("")){
	      				 publishProgress(sDocName);
	      				 
		      			// Descarga el fichero del ERP.
	      				dsFichero.getFicheroDocumentoFromERP(sDocName, mDocumento.getTipo_(), mDocumento.getSerie().getSerie_(), mDocumento.getDocumento_());
	      			 
	      			 }
	      		 
	      		}
	    			}
			
					res = true;
					
				}
				
		    } 
		    catch (Exception ex){
		    	// Any failure in the listing or a download marks the whole update as failed.
		    	res = false;
		    }
		    
		    return res;
		}

		@Override
		protected void onProgressUpdate(String... progreso) {
			super.onProgressUpdate(progreso);

			// Runs on the UI thread, so the dialog can be updated directly.
			dialog.setMessage("Importando fichero " + progreso[0]);
		}
		
		@Override
		protected void onPostExecute(Boolean bRes) {
			super.onPostExecute(bRes);
			
			// No target fragment is set, unlike the deletion dialog, so this dialog's outcome is
			// not routed to onFinishFragmentDialog.
			int Request = 14;
		    try {
		    	
		    	String sTitulo = getResources().getString(R.string.actualizar_ficheros);
		    	String sTexto = getResources().getString(R.string.ficheros_actualizados_correctamente);
		    	if (!bRes){
		    		sTexto = getResources().getString(R.string.error_conectando_erpmobile_tip);
		    	}
			    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
			    dialogFragment.show(getFragmentManager(),"Aviso dialogo");
			   
			    // Rescans after success or failure alike, since part of the download may have
			    // completed.
			    filesToInterface(); // Leemos carpeta y mostramos los archivos.
			    
				if (dialog.isShowing()) {
					dialog.cancel();
				}
		    } catch (Exception ex) {
		    	Log.e("ERPMobile","OrdenesReparacion::CargarOrdenesReparacion::onPostExecute", ex);
		    }
			
		}//fin onPostExecute
		
	}	// Fin ActualizarFicherosDocumento
    
    
}

/*
 * Lists the files stored on the device for one repair order, opens them, deletes them after
 * confirmation, and downloads the order's files from the ERP in the background. The folder is
 * derived from the order's type, series and number under ERPMobile.pathFilesDocs. filesToInterface
 * is the single refresh point: it re-reads the folder and builds a new adapter, and it runs after
 * creation, after a delete, after a download and when a download is cancelled. The order sits in a
 * static field set in onCreateView, so that method must run before any refresh, delete or
 * download. Dialog answers come back through onFinishFragmentDialog, keyed by request code.
 */
package com.galriren.fragments.ordenesreparacion;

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
import com.galriren.clases.TOrdenReparacion;
import com.galriren.datasources.DSFichero;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.erp.OrdenReparacion;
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

public class OrdenReparacionFilesFragment extends Fragment implements ClickAdapterInterface, ClickMenuContextAdapterInterface, ERPMobileDialogInterface  {
    /**
     * Static, so every instance shares it; each onCreateView overwrites it with the host
     * activity's order, and the download task also reads it from its background thread.
     */
    public static TOrdenReparacion mOrdenReparacion;

    /**
     * Folder of the last refresh; onClick resolves tapped file names against it, so
     * filesToInterface must have run first.
     */
    private File fDocFolder;
    private LinearLayout barra_estado;
    private LayoutInflater mInflater;
    private RecyclerView lv_ficheros;
    private GridLayoutManager lLayout;
    /**
     * Kept in a field so the progress dialog's cancel listener can reach the running task.
     */
    public ActualizarFicherosOrdenReparacion thActualizarThread;
    /**
     * Absolute paths of the folder's files, cleared and refilled on each refresh and handed to the
     * adapter.
     */
    private ArrayList<String> alFicheros;

    private DocumentoFilesAdapter mFilesAdapter;


    private OrdenReparacion actOrdenReparacion;


    public OrdenReparacionFilesFragment(){}


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mInflater = inflater;

        View view = mInflater.inflate(R.layout.orden_reparacion_fg_files, container, false);
        setHasOptionsMenu(true);
        try{
            actOrdenReparacion = (OrdenReparacion) getActivity();
            mOrdenReparacion = ((OrdenReparacion) getActivity()).tOrdenReparacion;
            alFicheros = new ArrayList<>();

            lv_ficheros = view.findViewById(R.id.orden_reparacion_files_rv_files);
            // Deletions come through the adapter's onClickMenuContext callback rather than through
            // onContextItemSelected.
            registerForContextMenu(lv_ficheros);
            filesToInterface();
        }catch(Exception e){
            Log.e("ERPMobile", "Error en OrdenReparacionFilesFragment::onCreateView", e);
        }
        return view;

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Consumes every context-menu selection without acting on it.
        return true;
    }

    public void filesToInterface() {
        try{
            // Cleared first so repeated refreshes don't duplicate entries.
            alFicheros.clear();
            String sCarpetaOrdenReparacion =  ERPMobile.pathFilesDocs.getPath() + File.separator + StrUtils.carpetaFicherosDocumento(mOrdenReparacion.getTipo_(), mOrdenReparacion.getSerie().getSerie_(), mOrdenReparacion.getDocumento_());

            fDocFolder = new File(sCarpetaOrdenReparacion);
            // listFiles returns null when the folder is missing or can't be read, and the list
            // then stays empty.
            File [] list = fDocFolder.listFiles();

            if(list != null){
                // File sorts by pathname, and all entries share one folder, so they appear in
                // file-name order.
                Arrays.sort(list);

                for (int i = 0; i < list.length; i++) {
                    alFicheros.add(list[i].getAbsolutePath());
                }
            }

            // A new adapter is built on every refresh, so the delete permission is applied to it
            // again here after a delete or a download.
            mFilesAdapter = new DocumentoFilesAdapter(getActivity(), mOrdenReparacion.getTipo_(), mOrdenReparacion.getSerie().getSerie_(), mOrdenReparacion.getDocumento_(), alFicheros);
            // Worked case: a getPfichero() of 5 gives 5&2=0, so deleting is disabled even when the
            // order may be modified.
            if(!actOrdenReparacion.permisoModificarOrden() || (ERPMobile.vendedor.getPfichero() & 2) != 2){
                mFilesAdapter.setPermisoEliminar(false);
            }

            mFilesAdapter.setClickListener(this);
            mFilesAdapter.setClickMenuContextListener(this);

            // A one-column grid, so each file takes a full row.
            this.lLayout = new GridLayoutManager(getActivity(), 1);
            lv_ficheros.setHasFixedSize(true);
            lv_ficheros.setLayoutManager(lLayout);
            lv_ficheros.setAdapter(mFilesAdapter);


        }catch(Exception e){
            Log.e("ERPMobile", "Error en OrdenReparacionDocsFragment::filesToInterface", e);
        }
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu,inflater);
        inflater.inflate(R.menu.orden_reparacion_files_menu, menu);

        MenuItem item_menu_share = menu.findItem(R.id.orden_reparacion_files_menu_share);
        MenuItem item_menu_nuevo = menu.findItem(R.id.orden_reparacion_files_menu_nuevoitem);
        // Permission bit 2 on files: delete
        if(!actOrdenReparacion.permisoModificarOrden() || (ERPMobile.vendedor.getPfichero() & 2) != 2){
            // This relies on mFilesAdapter having been built by filesToInterface during
            // onCreateView.
            mFilesAdapter.setPermisoEliminar(false);
            item_menu_nuevo.getIcon().setColorFilter(ContextCompat.getColor(ERPMobile.context, R.color.negro), PorterDuff.Mode.SRC_IN);
            item_menu_nuevo.setEnabled(false);
        }

        // With the gallery showing, only share is offered; otherwise only the new-item action is.
        if(actOrdenReparacion.bMostrandoGaleria) {
            item_menu_nuevo.setVisible(false);
        }else{
            item_menu_share.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection goes to the superclass.
        switch (item.getItemId()) {

        }
        return super.onOptionsItemSelected(item);
    }




    /**
     * Builds a VIEW intent for the file. On Android N and later a FileProvider content URI with
     * authority "<package>.provider" is used, since plain file URIs can't be passed to other apps
     * there. The MIME type comes from the first extension substring found anywhere in the full
     * path, in the order written: "a.docx" matches ".doc" first, and "a.pptx" matches ".ppt". A
     * folder name containing such an extension matches the same way.
     */
    private void tryOpenFile(File url) {
        try {

            Uri uri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(ERPMobile.context , ERPMobile.context.getApplicationContext().getPackageName() + ".provider", url);
            }else{
                uri = Uri.fromFile(url);
            }

            Intent Inter = new Intent(Intent.ACTION_VIEW);
            if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
                // Word document
                Inter.setDataAndType(uri, "application/msword");
            } else if (url.toString().contains(".pdf")) {
                // PDF file
                Inter.setDataAndType(uri, "application/pdf");
            } else if (url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
                // Powerpoint file
                Inter.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if (url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
                // Excel file
                Inter.setDataAndType(uri, "application/vnd.ms-excel");
            } else if (url.toString().contains(".zip") || url.toString().contains(".rar")) {
                // Compressed file
                Inter.setDataAndType(uri , url.toString().contains(".zip") ? "application/zip" : "application/x-rar-compressed");
            } else if (url.toString().contains(".rtf")) {
                // RTF file
                Inter.setDataAndType(uri, "application/rtf");
            } else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
                // WAV audio file
                Inter.setDataAndType(uri, "audio/x-wav");
            } else if (url.toString().contains(".gif")) {
                // GIF file
                Inter.setDataAndType(uri, "image/gif");
            } else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png") || url.toString().contains(".bmp")) {
                // Image file

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(ERPMobile.context , ERPMobile.context.getApplicationContext().getPackageName() + ".provider", url);
                }else{
                    uri = Uri.fromFile(url);
                }

                Inter.setDataAndType(uri, "image/jpeg");
            } else if (url.toString().contains(".txt") || url.toString().contains(".xml")) {
                // Text file
                Inter.setDataAndType(uri, "text/plain");
            } else if (url.toString().contains(".url") || url.toString().contains(".html") || uri.toString().contains(".htm")) {
                // Link file: open the address in its "URL=" line, if any
                String ssssss = "";
                try{
                    BufferedReader br = new BufferedReader(new FileReader(url));
                    String line;
                    while ((line = br.readLine()) != null) {
                        if(line.contains("URL=")){
                            ssssss = line.replace("URL=","");
                            br.close();
                        }
                    }

                    br.close();
                }catch(FileNotFoundException e){ }catch(IOException e){ }

                if(!ssssss.isEmpty()){
                    // The intent gets only a URI, with no type, so the handler is chosen by the
                    // address itself; for example, a line "URL=x" yields x.
                    Inter.setData(Uri.parse(ssssss));
                }else {
                    Inter.setDataAndType(uri, "*/*");
                }
            } else if (url.toString().contains(".3gp") ||
                    url.toString().contains(".mpg") ||
                    url.toString().contains(".mpeg") ||
                    url.toString().contains(".mpe") ||
                    url.toString().contains(".mp4") ||
                    url.toString().contains(".avi")) {
                // Video file
                Inter.setDataAndType(uri, "video/*");
            } else {
                // Other
                Inter.setDataAndType(uri, "*/*");
            }

            Inter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the receiving app open the FileProvider URI.
            Inter.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getActivity().startActivity(Inter);

        } catch(ActivityNotFoundException anf){
            ERPMobile.mostrarToastDesdeThread("No existe ninguna aplicación para abrir este tipo de archivo");
        }catch (Exception e) {
            ERPMobile.mostrarToastDesdeThread("Error abriendo el fichero: " + e.getMessage());
        }
    }


    @Override
    public void onClick(Intent data) {

        try {
            String sNombre = data.getStringExtra("KEY_NOMBRE");

            if(ERPMobile.esMultimedia(sNombre, 1)) {
                final Activity mActivity = getActivity();

                if(mActivity != null) {

                    if (mActivity instanceof OrdenReparacion) {
                        final OrdenReparacion actOrdenReparacion = (OrdenReparacion) mActivity;
                        actOrdenReparacion.mostrarGaleriaMultimedia(sNombre);
                    }
                }
            }else{
                File temp_file = new File(fDocFolder, sNombre);

                // Skips names that no longer exist or are directories.
                if(temp_file.isFile()) {
                    tryOpenFile(temp_file);
                }
            }
        }catch(Exception e){
            Log.e("ERPMobile", "Error en OrdenReparacionDocsFragment::onClick", e);
        }

    }

    @Override
    public void onClickMenuContext(Intent data) {
        try {
            String sNombre = data.getStringExtra("KEY_NOMBRE");

            if(mOrdenReparacion.getTipo_() == 24){
                int Request = 14;
                String sTitulo = getResources().getString(R.string.eliminar_fichero);
                String sTexto = getResources().getString(R.string.no_eliminar_fichero_erp);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto, sNombre);
                dialogFragment.setTargetFragment(this, 0);
                dialogFragment.show(getFragmentManager(), "Aviso dialogo");
            }else {

                int Request = 28;
                String sTitulo = getResources().getString(R.string.eliminar_fichero);
                String sTexto = getResources().getString(R.string.eliminar_fichero_confirmar);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto, sNombre);
                dialogFragment.setTargetFragment(this, 0);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getFragmentManager(), "Aviso dialogo");
            }
        }catch(Exception e){
            Log.e("ERPMobile", "Error en OrdenReparacionFilesFragment::onClickMenuContext", e);
        }
    }

    @Override
    public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
        try {

            if (RequestCode == 65) {
                Activity activity = getActivity();
                if (result == activity.RESULT_OK) {
                    // A fresh task each time, because an AsyncTask instance can run only once.
                    thActualizarThread = new ActualizarFicherosOrdenReparacion();
                    thActualizarThread.execute();
                }
            }else if (RequestCode == 28) {
                Activity activity = getActivity();
                if (result == activity.RESULT_OK) {
                    String sNombre = data.getStringExtra("KEY_DATO");
                    eliminarFichero(sNombre);
                }
            }
        }catch(Exception e){
            Log.e("ERPMobile", "Error en OrdenReparacionDocsFragment::onFinishFragmentDialog", e);
        }
    }

    /**
     * Rebuilds the same folder path as filesToInterface, deletes the file if it exists, and
     * refreshes even when it was already gone.
     */
    private void eliminarFichero(String sNombre) {
        try{
            String sCarpetaDocumento = ERPMobile.pathFilesDocs.getPath() + File.separator + StrUtils.carpetaFicherosDocumento(mOrdenReparacion.getTipo_(), mOrdenReparacion.getSerie().getSerie_(), mOrdenReparacion.getDocumento_());
            File fFicheroEliminar = new File(sCarpetaDocumento + File.separator + sNombre);
            if(fFicheroEliminar.exists()){
                fFicheroEliminar.delete();
            }

            filesToInterface();

        }catch (Exception ex){
            Log.e("ERPMobile", "Error en DocumentoFilesFragment::onClickMenuContext", ex);
        }
    }


    /**
     * Downloads the order's files from the ERP. onPreExecute shows a cancellable spinner,
     * doInBackground fetches the name list and downloads each file, onProgressUpdate names the
     * current file, and onPostExecute reports the result and refreshes. The message and dialog are
     * built in field initializers, so the task must be created while the fragment is attached,
     * because getResources throws otherwise.
     */
    public class ActualizarFicherosOrdenReparacion extends AsyncTask<Void, String, Boolean> {

        String mensaje = OrdenReparacionFilesFragment.this.getResources().getString(R.string.actualizando_ficheros);

        AlertDialog dialog = new SpotsDialog(OrdenReparacionFilesFragment.this.getActivity(), mensaje, R.style.ERP_SpotsDialog);

        @Override
        protected void onPreExecute() {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) interrupts the background thread, and onPostExecute then
                    // doesn't run, so the list is refreshed here to show the files fetched so far.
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
                // If the ERP can't be reached, res stays false and onPostExecute shows the
                // connection-error text.
                if(ERPMobile.ComprobarConexionERP(true)) {
                    ERPMobile.openDBWrite();
                    DSFichero dsFichero = new DSFichero();

                    ArrayList<String> listaFicheros = dsFichero.getListaFicherosDeDocumentoFromERP(mOrdenReparacion.getTipo_(), mOrdenReparacion.getSerie().getSerie_(), mOrdenReparacion.getDocumento_());

                    // A null list downloads nothing and still counts as success.
                    if(listaFicheros != null) {
                        for(String sDocName : listaFicheros){

                            if(sDocName != null && !sDocName.equals("")) {
                                // Published before the download so the dialog names the file being
                                // fetched.
                                publishProgress(sDocName);

                                dsFichero.getFicheroDocumentoFromERP(sDocName, mOrdenReparacion.getTipo_(), mOrdenReparacion.getSerie().getSerie_(), mOrdenReparacion.getDocumento_());
                            }
                        }
                    }

                    res = true;
                }
            }catch(Exception ex){
                // Any failure during listing or download reports an error, and files already
                // fetched stay in the folder.
                res = false;
            }

            return res;
        }

        @Override
        protected void onProgressUpdate(String ... progreso) {
            super.onProgressUpdate(progreso);
            dialog.setMessage("Importando fichero " + progreso[0]);
        }


        //los datos procedentes del Background se reciben por parametro
        @Override
        protected void onPostExecute(Boolean bRes) {
            super.onPostExecute(bRes);

            // Request 14 isn't handled in onFinishFragmentDialog, so this dialog only informs.
            int Request = 14;
            try {
                String sTitulo = getResources().getString(R.string.actualizar_ficheros);
                String sTexto = getResources().getString(R.string.ficheros_actualizados_correctamente);

                if(bRes == false){
                    sTexto = getResources().getString(R.string.error_conectando_erpmobile_tip);
                }

                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getFragmentManager(), "Aviso dialogo");

                // Refreshes so the downloaded files appear, then closes the spinner if it is still
                // showing.
                filesToInterface();

                if (dialog.isShowing())
                    dialog.cancel();

            }catch(Exception e){
                Log.e("ERPMobile", "OrdenesReparacion::CargarOrdenesReparacion::onPostExecute", e);
            }

        }

    }

}

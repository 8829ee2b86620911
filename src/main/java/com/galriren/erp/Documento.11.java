package com.galriren.erp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.pelbedor.dialog.SpotsDialog;
import com.galriren.adapters.GaleriaAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.fragments.documentos.DocumentoFilesFragment;
import com.galriren.impresion.GeneradorPDF;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.ExecutorsActivity;
import com.galriren.utils.StrUtils;
import com.galriren.viewpageradapters.DocumentoViewPagerAdapter;
import com.ortiz.touch.ExtendedViewPager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class Documento extends ExecutorsActivity implements ERPMobileDialogInterface, View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener, ViewPager.OnPageChangeListener
{
    private File fDocFolder;
    private ExtendedViewPager evp_galeria_fullscreen;
    private ArrayList<String> alImagenes;
    private GaleriaAdapter imagesfsAdapter;
    private ArrayList<String> slTabsDocumento;
    public boolean bMostrandoGaleria;
    private DocumentoViewPagerAdapter pagerAdapter_documento;
    public TDocumento Documento;

    /**
     * Fills the fullscreen pager with the multimedia files in the document's folder and opens it
     * on sNameIndex. If no file has that name, it opens on the first image.
     */
    public void mostrarGaleriaMultimedia(String sNameIndex)
    {
        try
        {
            // Clears the previous list so images from an earlier call don't stay in the gallery.
            alImagenes.clear();
            int iImages = 0;
            int iIndex = 0;
            
            String sCarpetaDocumento = ERPMobile.pathFilesDocs.getPath() + "/" + StrUtils.carpetaFicherosDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_());
            // 	cargar los ficheros multimedia de la carpeta del documento
            fDocFolder = new File(sCarpetaDocumento);
            File[] list = fDocFolder.listFiles();
            // listFiles returns null when the folder is missing or can't be read. The gallery then
            // stays empty and the toast below is shown instead.
            if (list != null)
            {
                // Ordenar por ruta
                Arrays.sort(list);

                // Recorrer los ficheros comprobando si son multimedia,
                // si lo son, añadirlos a la galeria
                int j = 0;
                for (int i = 0; i < list.length; i++)
                {
                    if (ERPMobile.esMultimedia(list[i].getName(), 1))
                    {
                        alImagenes.add(sCarpetaDocumento + "/" + list[i].getName());

                        // iImages stays 0 here, so the start index is j, the number of multimedia
                        // files before the match. Because the list is sorted and j only counts
                        // accepted files, this equals the file's position in alImagenes. With
                        // files a.jpg, b.txt, c.jpg and sNameIndex "c.jpg", j is 1 and the pager
                        // opens on the second image.
                        if (sNameIndex.equals(list[i].getName()))
                            iIndex = j + iImages;

                        j++;
                    }
                }
            }

            if (alImagenes.size() > 0)
            {
                imagesfsAdapter = new GaleriaAdapter(this, alImagenes);
                evp_galeria_fullscreen.setAdapter(imagesfsAdapter);
                evp_galeria_fullscreen.setCurrentItem(iIndex);
                evp_galeria_fullscreen.setVisibility(View.VISIBLE);
                bMostrandoGaleria = true;
                // Rebuilds the options menu, since it depends on bMostrandoGaleria now being true.
                invalidateOptionsMenu();
            }
            else
                Toast.makeText(ERPMobile.context, "No hay archivos multimedia que mostrar", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            Log.e("ERPMobile","Error en Documento::mostrarGaleriaMultimedia",e);
        }
    }

    /**
     * Any file type is accepted. CATEGORY_OPENABLE limits the choice to content that can be opened
     * as a stream.
     */
    private void abrirFileChooser()
    {
        String sTitulo,sTexto;
        int Request;

        // Create the Intent for Handing file
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try
        {
            sTitulo = getResources().getString(R.string.selecciona_fichero);
            startActivityForResult(Intent.createChooser(intent, sTitulo),129);
        }
        catch (ActivityNotFoundException e)
        {
            Request = 14;
            sTitulo = getResources().getString(R.string.error);
            sTexto = getResources().getString(R.string.falta_gestor_ficheros);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }
    }

    private void abrirCamara()
    {
        String sTitulo,sTexto;
        int Request;

        try
        {
            Intent takePictureIntent;
            takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // When no app handles image capture, the method returns without launching anything or
            // warning the user.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null)
            {
                File photoFile = null;

                try
                {
                    // On IOException photoFile stays null, so the camera is not launched and no
                    // message is shown.
                    photoFile = createImageFile();
                } catch (IOException ex)
                {
                    // el error lo gestiona luego el if
                }

                if (photoFile != null)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        Uri photoURI = FileProvider.getUriForFile(ERPMobile.context,
                            ERPMobile.context.getApplicationContext().getPackageName() + ".provider",
                            photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        // Request code 130 identifies the camera result in the result handler, and
                        // 129 identifies the file chooser. Both must stay in sync with it.
                        startActivityForResult(takePictureIntent, 130);
                    }
                    else
                    {
                        Uri photoURI = Uri.fromFile(photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, 130);
                    }

                }

            }
        } catch (Exception e)
        {
            Request = 14;
            sTitulo = getResources().getString(R.string.error);
            sTexto = getResources().getString(R.string.falta_gestor_ficheros);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }

    }

    /**
     * Copies the chosen file into the document's folder under its own name and then refreshes the
     * Files tab.
     */
    private void guardarFicheroCarpeta(String uriPath)
    {
        String sTitulo,sTexto;
        int Request;

        File fFicheroAdjuntar = new File(uriPath);

        try
        {
            // An empty path skips the copy and reaches the catch. There the exception message is
            // appended to the error text.
            if (!uriPath.isEmpty())
            {
                String sCarpetaDocumento = ERPMobile.pathFilesDocs.getPath() + File.separator + StrUtils.carpetaFicherosDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_());
                File fFicheroDestino = new File(sCarpetaDocumento,fFicheroAdjuntar.getName());

                // Check if target dir exists, create it if it doesn't
                File sdFolder = new File(sCarpetaDocumento);
                // mkdirs returns false when the folder already exists, so success is judged by
                // exists() rather than by its result.
                sdFolder.mkdirs();
                if (!sdFolder.exists())
                {
                    Request = 14;
                    sTitulo = getResources().getString(R.string.adjuntar_fichero);
                    sTexto = getResources().getString(R.string.adjuntar_fichero_carpeta_no_existe);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
                else
                {
                    // An existing file with the same name is never overwritten. The user is warned
                    // instead.
                    if (fFicheroDestino.exists())
                    {
                        Request = 14;
                        sTitulo = getResources().getString(R.string.adjuntar_fichero);
                        sTexto = getResources().getString(R.string.adjuntar_fichero_ya_existe);
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                    }
                    else
                    {
                        // Set the 2 files for the copy
                        FileChannel src = new FileInputStream(fFicheroAdjuntar).getChannel();
                        FileChannel dst = new FileOutputStream(fFicheroDestino).getChannel();
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();

                        Request = 14;
                        sTitulo = getResources().getString(R.string.adjuntar_fichero);
                        sTexto = "El fichero " + fFicheroDestino.getName() + " se ha subido correctamente a la carpeta del documento";
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

                        // The Files tab is located by its title "Ficheros" in slTabsDocumento, so
                        // renaming that tab breaks the lookup.
                        DocumentoFilesFragment mDocumentoFilesFragment = (DocumentoFilesFragment) pagerAdapter_documento.getItem(slTabsDocumento.indexOf("Ficheros"));
                        if (mDocumentoFilesFragment != null)
                            mDocumentoFilesFragment.filesToInterface();
                    }
                }
            } else
                throw new Exception("Error desconocido, el fichero no se ha encontrado");
        } catch (Exception e)
        {
            Request = 14;
            sTitulo = getResources().getString(R.string.importar_bd);

            sTexto = getResources().getString(R.string.adjuntar_fichero_error);
            sTexto += e.getMessage();
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }
    }

    /**
     * Creates the empty target file for the camera in the document's folder and creates that
     * folder if needed. It throws IOException if the folder can't be created.
     */
    private File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image;

        String sCarpetaDocumento = ERPMobile.pathFilesDocs.getPath() + File.separator + StrUtils.carpetaFicherosDocumento(Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_());
        File fCarpetaDestino = new File(sCarpetaDocumento);
        fCarpetaDestino.mkdirs();

        if (!fCarpetaDestino.exists())
        {
            String sTexto = getResources().getString(R.string.adjuntar_fichero_carpeta_no_existe);
            throw new IOException(sTexto);

        }
        // createTempFile inserts generated characters between prefix and suffix. Two photos taken
        // in the same second still get distinct names.
        image = File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            fCarpetaDestino /* directory */
        );

        return image;
    }

    /**
     * Generates the document PDF off the UI thread, then runs the follow-up action chosen by
     * iAccionPosterior.
     */
    private class GenerarPDF extends AsyncTask<Void, Void, File>
    {
        private Context mContext;
        private AlertDialog pdGenerandoPDF;
        private String sFormato;
        private TDocumento Documento;

        private int iAccionPosterior;

        public GenerarPDF(Context context, TDocumento TDocumento, String sFormato, int iAccionPosterior)
        {
            mContext = context;
            this.iAccionPosterior = iAccionPosterior;
            this.Documento = TDocumento;
            this.sFormato = sFormato;
        }

        @Override
        protected void onPreExecute()
        {
            String mensaje;
            mensaje = getApplicationContext().getResources().getString(R.string.generando_pdf);
            // Documento.this names the outer activity. The inner field Documento shadows the
            // simple name, and a bare Documento would refer to the field.
            pdGenerandoPDF = new SpotsDialog(Documento.this, mensaje, R.style.ERP_SpotsDialog);
            // Not cancelable, so the user can't leave the dialog while the PDF is being generated.
            pdGenerandoPDF.setCancelable(false);
            pdGenerandoPDF.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pdf, null));
            pdGenerandoPDF.show();
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(Void... params)
        {
            File fDoc = null;
            String destFolder;
            String fileString;
            GeneradorPDF generadorPDF;

            generadorPDF = GeneradorPDF.getInstance();
            fileString = generadorPDF.generarDocumentoPDF(Documento, sFormato);

            destFolder = ERPMobile.pathDocs.getPath();

            File file = new File(destFolder + "/" + fileString);
            // fDoc stays null when the generator produced no file at the expected path under
            // pathDocs. That null is passed on to the follow-up action.
            if (file.exists())
                fDoc = file;

            return fDoc;
        }

        @Override
        protected void onPostExecute(File file)
        {
            // dismiss the progress dialog
            pdGenerandoPDF.dismiss();

            // Actions 1 and 3 open the PDF, and 2 and 4 mail it to the customer. Any other value
            // only closes the progress dialog.
            switch (iAccionPosterior)
            {
                case 1:
                    ERPMobile.abrirFicheroPDF(file);
                    break;

                case 2:
                    ERPMobile.abrirMailConPDF(file, Documento.getCliente().getEmail(), Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_(), Documento.getDocumento_fac(), Documento.isFacturado());
                    break;

                case 3:
                    ERPMobile.abrirFicheroPDF(file);
                    break;

                case 4:
                    ERPMobile.abrirMailConPDF(file, Documento.getCliente().getEmail(), Documento.getTipo_(), Documento.getSerie().getSerie_(), Documento.getDocumento_(), Documento.getDocumento_fac(), Documento.isFacturado());
                    break;
            }
        }
    }

}

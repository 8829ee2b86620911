/*
 * Shows the plain files in the article's folder under ERPMobile.pathFilesArts, sorted by name, in
 * a one-column RecyclerView, and handles taps from ArticuloFilesAdapter. Names that
 * ERPMobile.esMultimedia accepts go to the host Articulo activity's gallery; other files open
 * through a FileProvider URI with an ACTION_VIEW intent. The update menu item opens a confirmation
 * AvisoDialog with request code 65. When that returns RESULT_OK, an ActualizarFicherosArticulo
 * task downloads the article's files from the ERP behind a spinner and then rebuilds the list.
 * onCreateView must run first, because it sets actArticulo, the static Articulo and, through
 * filesToInterface, fArtFolder.
 */
package com.galriren.fragments.articulos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galriren.adapters.ArticuloFilesAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.datasources.DSFichero;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.erp.Articulo;
import com.galriren.erp.R;
import com.galriren.interfaces.ClickAdapterInterface;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.pelbedor.dialog.SpotsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pestaña "Ficheros" de la ficha del artículo: los ficheros de la carpeta del artículo en el
 * dispositivo. Las imágenes y vídeos se ven en la galería de la ficha y los demás con la aplicación
 * que los abra; el menú trae los ficheros del artículo desde el ERP.
 */
public class ArticuloFilesFragment extends Fragment implements ClickAdapterInterface, ERPMobileDialogInterface {

	/**
	 * Static, so every instance shares it; onCreateView replaces it with the host activity's
	 * article, and the background task reads its code.
	 */
	public static TArticulo Articulo = new TArticulo();

	private Articulo actArticulo;
	/**
	 * Set by filesToInterface; onClick resolves tapped names against it, so it stays null until
	 * the list has been built once.
	 */
	private File fArtFolder;
	public ArrayList<String> alFicheros = new ArrayList<String>();
	private RecyclerView rv_ficheros;
	private ArticuloFilesAdapter mFilesAdapter;
	/**
	 * The last update task started; each confirmed update replaces it with a new one.
	 */
	public ActualizarFicherosArticulo thActualizarThread;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.articulo_files, container, false);
		setHasOptionsMenu(true);
		try {
			rv_ficheros = (RecyclerView) view.findViewById(R.id.articulo_files_rv_files);

			// The host must be an Articulo activity; otherwise the ClassCastException is logged
			// and the view is returned with an empty list.
			actArticulo = (Articulo) getActivity();
			Articulo = actArticulo.Articulo_;
			filesToInterface();
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ArticuloFilesFragment::onCreateView", e);
		}
		return view;
	}

	// Ficheros de la carpeta del artículo, por nombre
	public void filesToInterface() {
		try {
			alFicheros.clear();
			fArtFolder = new File(ERPMobile.pathFilesArts + File.separator + Articulo.getArticulo_());
			// listFiles returns null when the folder does not exist or cannot be read; in that
			// case the adapter gets an empty list.
			File[] list = fArtFolder.listFiles();
			if (list != null) {
				// File sorts by pathname, and all entries share the same folder, so this orders
				// them by name: "a.jpg" comes before "b.pdf".
				Arrays.sort(list);
				for (File fichero : list) {
					// Subfolders are skipped.
					if (fichero.isFile()) alFicheros.add(fichero.getAbsolutePath());
				}
			}
			// A new adapter is built on every call, so a rebuild after an update replaces the old
			// rows.
			mFilesAdapter = new ArticuloFilesAdapter(getActivity(), Articulo.getArticulo_(), alFicheros);
			mFilesAdapter.setClickListener(this);
			rv_ficheros.setHasFixedSize(true);
			rv_ficheros.setLayoutManager(new GridLayoutManager(getActivity(), 1));
			rv_ficheros.setAdapter(mFilesAdapter);
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ArticuloFilesFragment::filesToInterface", e);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.articulo_files_menu, menu);
		// Con la galería abierta sólo se comparte la imagen que se ve; si no, se actualiza desde el ERP
		MenuItem item_menu_share = menu.findItem(R.id.articulo_files_menu_share);
		MenuItem item_menu_actualizar = menu.findItem(R.id.articulo_files_menu_actualizar);
		item_menu_share.setVisible(actArticulo.bMostrandoGaleria);
		item_menu_actualizar.setVisible(!actArticulo.bMostrandoGaleria);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.articulo_files_menu_actualizar) {
			// This value must match the check in onFinishFragmentDialog.
			int Request = 65;
			String sTitulo = getResources().getString(R.string.actualizar_ficheros);
			String sTexto = getResources().getString(R.string.confirmar_actualizar_files_articulo);
			AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
			dialogFragment.setTargetFragment(this, 0);
			dialogFragment.setNegBt(true);
			dialogFragment.show(getFragmentManager(), "Aviso dialogo");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(Intent data) {
		try {
			String sNombre = data.getStringExtra("KEY_NOMBRE");
			if (ERPMobile.esMultimedia(sNombre, 1)) {
				actArticulo.mostrarGaleriaMultimedia(sNombre);
			} else {
				File fichero = new File(fArtFolder, sNombre);
				// A file removed since the list was built is ignored without a message.
				if (fichero.isFile()) abrirFichero(fichero);
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ArticuloFilesFragment::onClick", e);
		}
	}

	// Abre el fichero con la aplicación del dispositivo que trate su tipo
	private void abrirFichero(File fichero) {
		try {
			// The authority is the package name plus ".provider". A file outside the provider's
			// paths throws, and the generic handler below shows that error as a toast.
			Uri uri = FileProvider.getUriForFile(ERPMobile.context, ERPMobile.context.getApplicationContext().getPackageName() + ".provider", fichero);
			// Lowercased so that "manual.PDF" gives "pdf" and maps to "application/pdf". With no
			// extension, the MIME lookup returns null.
			String sExtension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(fichero).toString()).toLowerCase();
			String sTipo = MimeTypeMap.getSingleton().getMimeTypeFromExtension(sExtension);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, sTipo != null ? sTipo : "*/*");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Lets the chosen app read the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			getActivity().startActivity(intent);
		} catch (ActivityNotFoundException anf) {
			ERPMobile.mostrarToastDesdeThread("No existe ninguna aplicación para abrir este tipo de archivo");
		} catch (Exception e) {
			ERPMobile.mostrarToastDesdeThread("Error abriendo el fichero: " + e.getMessage());
		}
	}

	@Override
	public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {
		// Cancelling the confirmation, or any other request code, does nothing.
		if (RequestCode == 65 && result == Activity.RESULT_OK) {
			thActualizarThread = new ActualizarFicherosArticulo();
			thActualizarThread.execute();
		}
	}

	/**
	 * Trae del ERP la lista de ficheros del artículo (los que ya no están en el ERP se borran del
	 * dispositivo) y cada fichero que haya cambiado.
	 */
	public class ActualizarFicherosArticulo extends AsyncTask<Void, String, Boolean> {

		/**
		 * Built when the task is created on the UI thread, so the fragment must still be attached
		 * then.
		 */
		String mensaje = ArticuloFilesFragment.this.getResources().getString(R.string.actualizando_ficheros);
		AlertDialog dialog = new SpotsDialog(ArticuloFilesFragment.this.getActivity(), mensaje, R.style.ERP_SpotsDialog);

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the spinner stays up until onPostExecute.
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean res = false;
			try {
				// With no ERP connection, res stays false and the error notice is shown.
				if (ERPMobile.ComprobarConexionERP(true)) {
					ERPMobile.openDBWrite();
					DSFichero dsFichero = new DSFichero();
					ArrayList<String> listaFicheros = dsFichero.getListaFicherosArticuloFromERP(Articulo.getArticulo_());
					for (String sFichero : listaFicheros) {
						if (sFichero != null && !sFichero.isEmpty()) {
							// Published before each download, so the spinner names the file being
							// fetched.
							publishProgress(sFichero);
							dsFichero.getFicheroArticuloFromERP(sFichero, Articulo.getArticulo_());
						}
					}
					// Only reached when every download finished; any exception leaves res false.
					res = true;
				}
			} catch (Exception ex) {
				Log.e("ERPMobile", "Error en ArticuloFilesFragment::ActualizarFicherosArticulo", ex);
				res = false;
			}
			return res;
		}

		@Override
		protected void onProgressUpdate(String... progreso) {
			super.onProgressUpdate(progreso);
			dialog.setMessage("Importando fichero " + progreso[0]);
		}

		@Override
		protected void onPostExecute(Boolean bRes) {
			super.onPostExecute(bRes);
			try {
				if (dialog.isShowing()) dialog.cancel();
				String sTitulo = getResources().getString(R.string.actualizar_ficheros);
				String sTexto = getResources().getString(bRes ? R.string.ficheros_actualizados_correctamente : R.string.error_conectando_erpmobile_tip);
				// Request code 14, which onFinishFragmentDialog ignores because it only acts on
				// 65.
				AvisoDialog dialogFragment = AvisoDialog.newInstance(14, sTitulo, sTexto);
				dialogFragment.show(getFragmentManager(), "Aviso dialogo");
				// Runs on failure too, so the list always shows what is now on disk.
				filesToInterface();
			} catch (Exception e) {
				Log.e("ERPMobile", "Error en ArticuloFilesFragment::ActualizarFicherosArticulo::onPostExecute", e);
			}
		}
	}
}

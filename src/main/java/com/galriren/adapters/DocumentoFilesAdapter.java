/*
 * A RecyclerView adapter that lists the attached files of one document from their paths, with a
 * single placeholder row when the list is null or empty. Each FileHolder shows the file name and
 * picks its icon when bound. Taps and the delete context item both send the same Intent, built by
 * datos, to their listeners. That Intent carries the file name plus the type, series and number
 * fixed at construction.
 */
package com.galriren.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.interfaces.ClickAdapterInterface;
import com.galriren.interfaces.ClickMenuContextAdapterInterface;

import java.util.ArrayList;

/**
 * Ficheros adjuntos de un documento (o de una orden de reparación), uno por fila con su miniatura o
 * el icono de su tipo; sin ficheros muestra una fila vacía. Pulsar una fila avisa al clickListener
 * con KEY_NOMBRE; su menú contextual ofrece eliminar el fichero, que confirma el
 * clickMenuContextListener, mientras el permiso de eliminar siga activo.
 */
public class DocumentoFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View type for the placeholder row; it differs from the 0 that super.getItemViewType returns
	 * for file rows.
	 */
	private static final int EMPTY_VIEW = 100;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private final ArrayList<String> listaFicheros;
	private final int tipo_, serie_, documento_;
	private ClickAdapterInterface clickListener;
	private ClickMenuContextAdapterInterface clickMenuContextListener;
	/**
	 * Read each time a context menu is built, so a change affects only menus opened afterwards.
	 */
	private boolean bPermisoEliminar = true;

	public DocumentoFilesAdapter(Context context, int tipo_, int serie_, int documento_, ArrayList<String> listaFicheros) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.tipo_ = tipo_;
		this.serie_ = serie_;
		this.documento_ = documento_;
		this.listaFicheros = listaFicheros;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == EMPTY_VIEW) {
			View view = mInflater.inflate(R.layout.item_empty, parent, false);
			((TextView) view.findViewById(R.id.item_empty_tv)).setText(mContext.getString(R.string.noficheros));
			// RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; this row
			// has no data to bind.
			return new RecyclerView.ViewHolder(view) {};
		}
		return new FileHolder(mInflater.inflate(R.layout.item_documento_files, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The placeholder is not a FileHolder, so listaFicheros.get is never called on an empty or
		// null list.
		if (holder instanceof FileHolder) ((FileHolder) holder).bind(listaFicheros.get(position));
	}

	@Override
	public int getItemCount() {
		// Three files give 3 rows; null or empty gives 1, the placeholder.
		return (listaFicheros != null && listaFicheros.size() > 0) ? listaFicheros.size() : 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Must treat null and empty exactly like getItemCount, or position 0 of an empty list
		// would become a FileHolder and get(0) would throw.
		return (listaFicheros == null || listaFicheros.size() == 0) ? EMPTY_VIEW : super.getItemViewType(position);
	}

	public void setClickListener(ClickAdapterInterface clickListener) {
		this.clickListener = clickListener;
	}

	public void setClickMenuContextListener(ClickMenuContextAdapterInterface clickMenuContextListener) {
		this.clickMenuContextListener = clickMenuContextListener;
	}

	public void setPermisoEliminar(boolean bPermisoEliminar) {
		this.bPermisoEliminar = bPermisoEliminar;
	}

	/** Los datos que viajan con cada aviso: el nombre del fichero y el documento al que pertenece. */
	private Intent datos(String sNombre) {
		// Used only as a bundle of extras for the listeners, never started.
		Intent data = new Intent();
		data.putExtra("KEY_NOMBRE", sNombre);
		data.putExtra("KEY_TIPO", tipo_);
		data.putExtra("KEY_SERIE", serie_);
		data.putExtra("KEY_DOCUMENTO", documento_);
		return data;
	}

	class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
		final ImageView iv_file;
		final TextView tv_nombre;
		/**
		 * Set by bind and read by onClick and the menu, so after recycling it always names the
		 * file last bound to this row.
		 */
		String sNombre;

		FileHolder(View itemView) {
			super(itemView);
			iv_file = (ImageView) itemView.findViewById(R.id.item_documento_files_imageview);
			tv_nombre = (TextView) itemView.findViewById(R.id.item_documento_files_tv_nombre);
			itemView.setOnClickListener(this);
			itemView.setOnCreateContextMenuListener(this);
		}

		void bind(String sFichero) {
			// Keeps the part after the last slash: "/x/fotos/Acta.JPG" gives "Acta.JPG"; with no
			// slash lastIndexOf is -1 and the whole string stays.
			sNombre = sFichero.substring(sFichero.lastIndexOf("/") + 1);
			tv_nombre.setText(sNombre);
			// Lower-cased for the extension tests, so "Acta.PDF" matches ".pdf".
			String s = sNombre.toLowerCase();
			try {
				if (ERPMobile.esMultimedia(s, 2)) {
					// Images are decoded from the full path and scaled to a 64x64 thumbnail.
					iv_file.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(sFichero), 64, 64));
				} else {
					// Tested in order, with the first match winning: video, then the known
					// document extensions; any other extension gets file_help, for example
					// "notas.odt".
					iv_file.setImageResource(ERPMobile.esMultimedia(s, 3) ? R.drawable.file_video
							: s.endsWith(".pdf") ? R.drawable.file_pdf
							: (s.endsWith(".doc") || s.endsWith(".docx") || s.endsWith(".rtf")) ? R.drawable.file_word
							: (s.endsWith(".xls") || s.endsWith(".xlsx")) ? R.drawable.file_excel
							: (s.endsWith(".ppt") || s.endsWith(".pptx")) ? R.drawable.file_powerpoint
							: (s.endsWith(".zip") || s.endsWith(".rar")) ? R.drawable.file_zip
							: (s.endsWith(".txt") || s.endsWith(".xml")) ? R.drawable.file_note_text
							: (s.endsWith(".wav") || s.endsWith(".mp3")) ? R.drawable.file_audiobook
							: (s.endsWith(".html") || s.endsWith(".htm")) ? R.drawable.file_language_html5
							: R.drawable.file_help);
				}
			} catch (Exception e) {
				// Any failure while choosing the icon falls back to the generic one, so one bad
				// file leaves the rest of the list intact.
				iv_file.setImageResource(R.drawable.file_help);
				Log.e("ERPMobile", "Error en DocumentoFilesAdapter::bind", e);
			}
		}

		@Override
		public void onClick(View v) {
			// With no listener set, taps are ignored.
			if (clickListener != null) clickListener.onClick(datos(sNombre));
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			// Without permission or listener no item is added and no title is set.
			if (!bPermisoEliminar || clickMenuContextListener == null) return;
			menu.setHeaderTitle(sNombre);
			menu.add(Menu.NONE, R.id.documento_files_menu_context_eliminar, 0, R.string.eliminar)
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							clickMenuContextListener.onClickMenuContext(datos(sNombre));
							// Returning true consumes the click, so the activity's own
							// context-item handling is not called for it.
							return true;
						}
					});
		}
	}

}

/*
 * Shows a list of file paths as rows, each with the file name taken after the last slash and an
 * icon chosen from the path's extension. Image files get a 64x64 thumbnail decoded from disk
 * instead of an icon. getItemCount and getItemViewType work together so that a null or empty list
 * still yields one placeholder row, which carries the "no files" text and is bound to nothing.
 * Each row's holder is its own click listener and sends the displayed file name in an Intent to
 * the listener set through setClickListener.
 */
package com.galriren.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.interfaces.ClickAdapterInterface;

import java.io.File;
import java.util.ArrayList;

public class ArticuloFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * View type of the placeholder row; it only has to differ from the default type 0 that
	 * super.getItemViewType returns for file rows.
	 */
	private static final int EMPTY_VIEW = 100;
	private LayoutInflater mInflater;
	private Context mContext;
	private ClickAdapterInterface clickListener;
	private ArrayList<String> listaFicheros;
	private String sArticulo;
	private int position;

	// data is passed into the constructor
	public ArticuloFilesAdapter(Context contextAux, String articulo_, ArrayList<String> listaFicherosAux) {
		this.mContext = contextAux;
		this.mInflater = LayoutInflater.from(mContext);
		this.listaFicheros = listaFicherosAux;
		this.sArticulo = articulo_;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		// EMPTY_VIEW only arrives when the list is null or empty, so the placeholder text is set
		// once here and needs no binding later.
		if (viewType == EMPTY_VIEW){
			view = mInflater.inflate(R.layout.item_empty, parent, false);
			TextView tvEmpty = (TextView) view.findViewById(R.id.item_empty_tv);
			tvEmpty.setText(mContext.getString(R.string.noficheros));
			return new EmptyViewHolder(view);			
		} else{
			view = mInflater.inflate(R.layout.item_articulo_files, parent, false);
			return new FilesHolder(mContext, view);
		}
   	}

	// binds the data to the views in each row
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The instanceof test skips the placeholder, which also keeps listaFicheros.get from
		// running on a null or empty list.
		if(holder instanceof FilesHolder) {
	        String Articulo = listaFicheros.get(position);
			((FilesHolder) holder).bindArticulo(Articulo);
	    }
	}

	// total number of rows
	@Override
	public int getItemCount() {
		// Reports 1 instead of 0 for a null or empty list so the placeholder row appears; an empty
		// list gives one row of type EMPTY_VIEW, and three paths give three rows.
		return (listaFicheros != null && listaFicheros.size()>0)?listaFicheros.size():1;
	}


	// stores and recycles views as they are scrolled off screen
    public class FilesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    	
    	TextView tv_nombre;
    	ImageView iv_file;
    	private Context context;
    	private String sFileName; 
    	    	
        public FilesHolder(Context context, View itemView) {
            super(itemView);
            // A failed lookup here only prints the trace and leaves the view fields null, and the
            // catch in bindArticulo then logs the error on every bind.
            try{
            	this.context = context;
            	iv_file = (ImageView) itemView.findViewById(R.id.item_articulo_files_imageview);
            	tv_nombre = (TextView) itemView.findViewById(R.id.item_articulo_files_tv_nombre);
            	// onClick reads sFileName as set by the latest bind, so after recycling a click
            	// reports the file the row currently shows.
            	itemView.setOnClickListener(this);
            } catch (Exception e) {
        		e.printStackTrace();
            }
        }

        public void bindArticulo(String sFile) {
        	Bitmap ThumbImage;
        	try {
        		// Keeps the text after the last '/', so "/sdcard/docs/a.pdf" becomes "a.pdf"; a
        		// path with no slash gives lastIndexOf -1 and the whole string is kept.
        		sFileName = sFile.substring(sFile.lastIndexOf("/") + 1,sFile.length());
        		tv_nombre.setText(sFileName);
        		File fFile=new File(sFile);
				Uri uri = Uri.fromFile(fFile); 
				// The tests below are substring checks on the whole lowercased URI, tried in
				// order, and the first match wins, so ".PDF" matches ".pdf" and ".docx" is caught
				// by the ".doc" test.
				String fileFormat = uri.toString().toLowerCase(); 

				if (fileFormat.contains(".bmp") || fileFormat.contains(".gif") || fileFormat.contains(".jpg") || fileFormat.contains(".jpeg") || fileFormat.contains(".png")){
					// Decodes the full image and then has ThumbnailUtils scale and center-crop it
					// to 64x64 pixels.
					ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(sFile), 64, 64);
					iv_file.setImageBitmap(ThumbImage);
					iv_file.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} else if (fileFormat.contains(".doc") || fileFormat.contains(".docx") || fileFormat.contains(".rtf")){
					// The two-argument getDrawable with a theme exists only from API 21
					// (Lollipop); older devices use the one-argument form. Icons load through
					// ERPMobile.context, not the holder's context.
					if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_word,null));
					}else{
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_word));
					}
				} else if (fileFormat.contains(".pdf")){
					if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_pdf,null));
					}else{
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_pdf));
					}
				} else if (fileFormat.contains(".ppt") || fileFormat.contains(".pptx")){
					if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_powerpoint,null));
					}else{
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_powerpoint));
					}
				} else if (fileFormat.contains(".xls") || fileFormat.contains(".xlsx")){
					if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_excel,null));
					}else{
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_excel));
					}
				} else if (fileFormat.contains(".zip") || fileFormat.contains(".rar")){
					if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_zip,null));
					}else{
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_zip));
					}
				} else if (fileFormat.contains(".html") || fileFormat.contains(".htm") || fileFormat.contains(".url")){
					if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_language_html5,null));
					}else{
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_language_html5));
					}
				} else if (fileFormat.contains(".wav") || fileFormat.contains(".mp3")){
					if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_audiobook,null));
					}else{
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_audiobook));
					}
				} else if (fileFormat.contains(".txt") || fileFormat.contains(".xml")){
					if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_note_text,null));
					}else{
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_note_text));
					}
				} else if (fileFormat.contains(".3gp") || fileFormat.contains(".mpg") || fileFormat.contains(".mpeg") || fileFormat.contains(".mpe") || fileFormat.contains(".mp4") || fileFormat.contains(".avi")){
					if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_video,null));
					}else{
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_video));
					}
				} else {
					if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_help,null));
					}else{
						iv_file.setImageDrawable(ERPMobile.context.getResources().getDrawable(R.drawable.file_help));
					}
				}	            	
            	((RelativeLayout)iv_file.getParent().getParent()).setBackground(context.getResources().getDrawable(R.drawable.selector_listview_row));
            }catch (Exception e) {
        		// Any failure during binding only logs, and the recycled row keeps whatever its
        		// earlier bind set.
        		Log.e("ERPMobile", "Error en ArticulosAdapter::getView",e);
            } 
        }
    	
		@Override
	    public void onClick(View v) {
	    	try{
	    		// Clicks send nothing until setClickListener has been called.
	    		if (clickListener != null){
	    			Intent dataClick = new Intent(); 
	    			// Only the bare file name, not the full path, goes under "KEY_NOMBRE".
	    			dataClick.putExtra("KEY_NOMBRE", sFileName);
	    			clickListener.onClick(dataClick);
	    		} 	        		
	    	}catch(Exception e){
	    		Log.e("ERPMobile", "Error en LineaOrdenTrabajoAdapter::onClick",e);
	    	}
	    }
    }
    
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
		public EmptyViewHolder(View itemView) {
			super(itemView);			
		}			
	}     

    @Override
	public int getItemViewType(int position) {
		// The choice depends only on the list's state, not on the position, so either every row is
		// a file row or there is a single placeholder.
		if((listaFicheros == null || listaFicheros.size()==0)){
			return EMPTY_VIEW;
		}else 
			return super.getItemViewType(position);
	}
	
	/**
	 * Holders read this field when a click happens, so a listener set after rows exist still
	 * receives their clicks.
	 */
	public void setClickListener(ClickAdapterInterface clickAdapterListener) {
        this.clickListener = clickAdapterListener;
    } 
   
    public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}

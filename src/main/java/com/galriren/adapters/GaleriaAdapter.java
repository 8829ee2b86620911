/*
 * Builds ViewPager pages for a list of file paths, showing each path as a zoomable image or as a
 * video player according to ERPMobile.esMultimedia. instantiateItem inflates the matching layout,
 * fills it, adds it to the container and returns the view itself as the page key. isViewFromObject
 * compares that key by identity, and destroyItem removes it. Images are decoded at a sample size
 * bounded by the larger screen side, while videos show a thumbnail until playback starts.
 * getItemPosition always returns POSITION_NONE, so every notifyDataSetChanged rebuilds the pages
 * from the current list.
 */
package com.galriren.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.ortiz.touch.TouchImageView;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.util.ArrayList;

/**
 * Adaptador para la galería de imágenes y vídeos
 */
public class GaleriaAdapter extends PagerAdapter {

    private static int REDUCCION_RESOLUCION = 1;
    /**
     * This is the caller's own list, not a copy, so clear() empties it for the caller as well.
     */
    private ArrayList<String> listaFicheros;
    private Activity activityOrigen;
    private Context context;
    /**
     * Only set and read through setPosition and getPosition; the position parameter of
     * instantiateItem hides it.
     */
    private int position;
    float zoom = (float) 1.;
    /**
     * Shared by all video pages. Each video page built overwrites it, and the scale callback reads
     * it when it fires, so it always refers to the most recently built video layout.
     */
    View mVideoLayout;
    private int mSeekPosition;
    private int cachedHeight;
    private boolean isFullscreen;

    /**
     * In each branch, the view the page does not show is a new, detached instance.
     */
    class ViewHolder {
        TouchImageView tiv_imagen;
        UniversalVideoView uvv_video;
    }

    public GaleriaAdapter(Activity activity, ArrayList<String> listaImagenesAux) {
        listaFicheros = listaImagenesAux;
        activityOrigen = activity;
        context = activity;
    }

    @Override
    public int getCount() {
        return listaFicheros.size();
    }

    //Método para establecer el nivel de zoom de las imágenes
    public void setZoom(float zoomAux) {
        this.zoom = zoomAux;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // This is the fallback result, an empty detached View returned when the path is of neither
        // kind or when building the page throws.
        View view = new View(container.getContext());
        String path;

        try {
            path = listaFicheros.get(position);

            // Reuses a child of the container already tagged with this path instead of building a
            // second page for it. That view is returned without being added again.
            if (container.findViewWithTag(path) != null) {
                return container.findViewWithTag(path);
            }

            ViewHolder holder = null;

            if(ERPMobile.esMultimedia(path, 3)){//Si es un vídeo
                LayoutInflater layoutInflater = (LayoutInflater) ERPMobile.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.gallery_videoview, null);

                holder = new ViewHolder();
                holder.tiv_imagen = new TouchImageView(activityOrigen);
                holder.tiv_imagen.setVisibility(View.GONE);

                // Los fallos al preparar el vídeo se ignoran y la vista se añade igualmente
                try {
                    holder.uvv_video = (UniversalVideoView) view.findViewById(R.id.gallery_vv_video);

                    final UniversalVideoView mUniversalVideoView = holder.uvv_video;
                    final UniversalMediaController mMediaController = (UniversalMediaController) view.findViewById(R.id.gallery_vv_media_controller);
                    // The title is the text after the last slash, so "dir/v.mp4" gives "v.mp4". A
                    // path with no slash gives the whole path, because lastIndexOf returns -1.
                    mMediaController.setTitle(path.substring(path.lastIndexOf("/") + 1, path.length()));

                    holder.uvv_video.setMediaController(mMediaController);
                    holder.uvv_video.setVideoPath(path);
                    holder.uvv_video.setContext(context);
                    holder.uvv_video.setKeepScreenOn(true);

                    // The thumbnail is set as the view background so the page shows a frame before
                    // playback starts.
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path,MediaStore.Images.Thumbnails.MINI_KIND);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(thumb);
                    holder.uvv_video.setBackground(bitmapDrawable);

                    mVideoLayout = view.findViewById(R.id.video_layout);
                    holder.uvv_video.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
                        private boolean isFullscreen;
                        @Override
                        public void onScaleChange(boolean isFullScreen) {
                            this.isFullscreen = isFullScreen;
                            if (isFullScreen) {
                                ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                mVideoLayout.setLayoutParams(layoutParams);
                            } else {
                                ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                mVideoLayout.setLayoutParams(layoutParams);
                            }
                        }

                        @Override
                        public void onPause(MediaPlayer mediaPlayer) {
                            Log.d("ERPMobile", "onPause UniversalVideoView callback");
                        }

                        @Override
                        public void onStart(MediaPlayer mediaPlayer) {
                            // Once playback begins, the thumbnail background set during setup is
                            // removed.
                            mUniversalVideoView.setBackground(null);
                            Log.d("ERPMobile", "onStart UniversalVideoView callback");
                        }

                        @Override
                        public void onBufferingStart(MediaPlayer mediaPlayer) {
                            Log.d("ERPMobile", "onBufferingStart UniversalVideoView callback");
                        }

                        @Override
                        public void onBufferingEnd(MediaPlayer mediaPlayer) {
                            Log.d("ERPMobile", "onBufferingEnd UniversalVideoView callback");
                        }
                    });
                } catch (Exception e) {
                }
            } else if(ERPMobile.esMultimedia(path, 2)){//Si es una imagen
                LayoutInflater layoutInflater = (LayoutInflater) ERPMobile.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.gallery_touchimageview, null);

                holder = new ViewHolder();
                holder.uvv_video = new UniversalVideoView(activityOrigen);
                holder.tiv_imagen = (TouchImageView) view.findViewById(R.id.gallery_tiv_imagen);

                // Decoded scaled down to the screen size; a file that cannot be decoded leaves the
                // image empty with no error.
                BitmapFactory.Options opciones = new BitmapFactory.Options();
                // This first pass fills only outWidth and outHeight and allocates no pixels.
                opciones.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opciones);
                int ladoMax = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                        context.getResources().getDisplayMetrics().heightPixels);
                opciones.inSampleSize = 1;
                // Doubles the sample size until both sides fit within ladoMax. For a 4000x3000
                // photo on a 1080x1920 screen, ladoMax is 1920. The loop goes from 1 to 2 to 4,
                // because 4000/2=2000 is still too wide while 4000/4=1000 and 3000/4=750 both fit,
                // so the bitmap is decoded at about 1000x750.
                while (opciones.outWidth / opciones.inSampleSize > ladoMax
                        || opciones.outHeight / opciones.inSampleSize > ladoMax) {
                    opciones.inSampleSize *= 2;
                }
                // This second pass decodes the pixels at the chosen sample size.
                opciones.inJustDecodeBounds = false;
                Bitmap bmp = BitmapFactory.decodeFile(path, opciones);
                holder.tiv_imagen.setVisibility(View.VISIBLE);
                holder.tiv_imagen.setImageBitmap(bmp);

                TextView tiv_title = (TextView) view.findViewById(R.id.gallery_tiv_title);
                tiv_title.setText(path.substring(path.lastIndexOf("/") + 1, path.length()));

                ImageButton ibBack = (ImageButton) view.findViewById(R.id.gallery_tiv_back_btn);
                ibBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    // Vuelve a la pantalla anterior
                    public void onClick(View v) { activityOrigen.onBackPressed(); }
                });
            } else {
                // A path of neither kind gets an empty View that is not added to the container.
                return view;
            }
        } catch (Exception e) {
            // Any failure while building the page logs the error and returns the fallback View
            // without adding it to the container.
            Log.e("ERPMobile", "Error en TouchImageAdapter::instantiateItem", e);
            return view;
        }

        try {
            // Errors from addView are swallowed, and the view is returned whether or not it was
            // added.
            container.addView(view, ViewPager.LayoutParams.FILL_PARENT, ViewPager.LayoutParams.FILL_PARENT);
        } catch (Exception e) {
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the View that instantiateItem returned, so it can be cast back and removed
        // directly.
        container.removeView(((View) object));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity is enough here because instantiateItem uses the page view itself as its key
        // object.
        return (view == object);
    }

    public String getItem(int iPosition) {
        return listaFicheros.get(iPosition);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale, so after notifyDataSetChanged the
        // pager destroys them all and calls instantiateItem again. This keeps pages in step with
        // any list change, including clear().
        return POSITION_NONE;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Vacía la lista de ficheros
     */
    public void clear() {
        // Pages already shown stay until notifyDataSetChanged is called, after which getCount
        // reports zero.
        listaFicheros.clear();
    }

}

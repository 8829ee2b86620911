/*
 * Supplies full-screen ViewPager pages, one for each article map in a filtered list. Each page
 * shows the article's code, name, family, subfamily, rate caption and price, plus a status icon
 * and an image decoded from a file path. Both lists are static, so every instance shares them. The
 * constructor points both fields at one list, and filtering replaces only the filtered one, which
 * getCount and instantiateItem read. Pages are found by a tag equal to the article code, so an
 * attached child with that tag is reused instead of inflated again. A loading footer is an empty
 * map appended to the filtered list and drawn as a progress page.
 */
package com.galriren.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.interfaces.FinFiltroInterface;
import com.galriren.listeners.ViewPagerTouchListener;
import com.galriren.utils.StrUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ArticulosFullScreenAdapter extends PagerAdapter implements Filterable {
    private Activity activityOrigen;
    private Context context;
    private int position;
    /**
     * Static, so shared by every instance; performFiltering searches it, and a blank constraint
     * makes it the shown list again.
     */
    private static ArrayList<HashMap<String, String>> listaArticulosCompleta;
    /**
     * The list the pager actually shows. It can be the same object as the full list, as it is
     * after construction or after a blank filter.
     */
    private static ArrayList<HashMap<String, String>> listaArticulosFiltrada;
    /**
     * Passed as inSampleSize, so 1 decodes at full size; 2 would halve both width and height.
     */
    private static int REDUCCION_RESOLUCION = 1;
    private FinFiltroInterface finFiltroInterface;
    float zoom = 1;
    /**
     * Fallback image decoded once in the constructor. It is set on pages whose own image is
     * missing or whose code is "." or "..".
     */
    private Bitmap bmp_default;
    /**
     * True while the last filtered entry is the empty placeholder map added by addLoadingFooter.
     */
    private boolean isLoadingAdded = false;

    public ArticulosFullScreenAdapter(Activity activity, ArrayList<HashMap<String, String>> listaArticulosAux) {
        // Both fields keep the caller's list object itself, so later add(), addLoadingFooter and
        // clearData calls change the caller's list as well.
        listaArticulosCompleta = listaArticulosAux;
        listaArticulosFiltrada = listaArticulosAux;

        activityOrigen = activity;
        bmp_default = BitmapFactory.decodeResource(ERPMobile.context.getResources(), R.drawable.photo_100);
        context = activity;
    }

    public int getCount() {
        // The count includes the empty footer map when one has been added.
        return listaArticulosFiltrada.size();
    }

    public void setZoom(float zoomAux) {
        zoom = zoomAux;
    }

    @Override
    public View instantiateItem(final ViewGroup container, final int position) {
        // Returned unchanged if reading the row throws before a page is inflated; in that case it
        // is never added to the container.
        View layoutView = new View(container.getContext());
        // A standalone layout that reaches ViewPagerTouchListener on reused and progress pages;
        // only a freshly inflated article page replaces it with its own data block.
        LinearLayout llTexto = new LinearLayout(context);
        Bitmap bmArticulo;
        String articulo_="";
        String nombre="";
        String familia_="";
        String subfamilia_="";
        String tarifa_="";
        String tarifa="";
        // With the default "0", a row with no en_oferta key shows no offer icon.
        String enOferta="0";

        // Starting at FECHA_BLANCO makes the "after FECHA_BLANCO" test below false when fechabaja
        // is absent or cannot be parsed.
        Date dFechaBaja = ERPMobile.FECHA_BLANCO;

        try {
            // Each key is read only when present, so a missing key leaves its field as an empty
            // string instead of throwing.
            if (listaArticulosFiltrada.get(position).get("articulo_")!=null)
                articulo_=listaArticulosFiltrada.get(position).get("articulo_").toString();
            if (listaArticulosFiltrada.get(position).get("nombre")!=null)
                nombre=listaArticulosFiltrada.get(position).get("nombre").toString();
            if (listaArticulosFiltrada.get(position).get("familia_")!=null)
                familia_=listaArticulosFiltrada.get(position).get("familia_").toString();
            if (listaArticulosFiltrada.get(position).get("subfamilia_")!=null)
                subfamilia_=listaArticulosFiltrada.get(position).get("subfamilia_").toString();
            if (listaArticulosFiltrada.get(position).get("nombre")!=null)
                nombre=listaArticulosFiltrada.get(position).get("nombre").toString();
            if (listaArticulosFiltrada.get(position).get("tarifa_")!=null)
                tarifa_=listaArticulosFiltrada.get(position).get("tarifa_").toString();
            if (listaArticulosFiltrada.get(position).get("tarifa")!=null)
                tarifa=listaArticulosFiltrada.get(position).get("tarifa").toString();
            try {
                // There is no null check here. A missing key throws on toString, the catch
                // swallows it, and enOferta stays "0".
                enOferta = listaArticulosFiltrada.get(position).get("en_oferta").toString();
            } catch (Exception e) {
                //No existe el campo.
            }
            try {
                // If parsing fails, the assignment is skipped and dFechaBaja keeps FECHA_BLANCO.
                if (listaArticulosFiltrada.get(position).get("fechabaja")!=null)
                    dFechaBaja = ERPMobile.SQLiteDateFormat.parse(listaArticulosFiltrada.get(position).get("fechabaja").toString());
            } catch (Exception e) {
                //No cargar fecha baja.
            }
            // The euro sign is added only to a non-empty price, so a row without tarifa shows a
            // blank price rather than a lone symbol.
            if (!tarifa.isEmpty()) {
                tarifa = tarifa + " €";
            }

            //Si no existe, crear el pager.
            if (container.findViewWithTag(articulo_)==null) {
                LayoutInflater layoutInflater = (LayoutInflater) ERPMobile.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // All three conditions must hold for the progress layout. With 20 articles plus
                // the footer, only position 20 gets the progress page.
                if (position== listaArticulosFiltrada.size()-1 && isLoadingAdded && listaArticulosFiltrada.get(position).isEmpty()) { //Es el último. Pone el progress.
                    layoutView = layoutInflater.inflate(R.layout.item_progress, null);
                    // This view is added to the container here, as in the article branch.
                    layoutView.setTag("Cargando...");
                    container.addView(layoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                } else { //No es el último. Pone el pager.
                    ViewHolder holder;
                    layoutView = layoutInflater.inflate(R.layout.item_articulos_pantalla_completa, null);
                    // The article code becomes the tag that the findViewWithTag check above relies
                    // on.
                    layoutView.setTag(articulo_);

                    //Cargar los layouts
                    holder = new ViewHolder();
                    // From here llTexto is this page's data block, which ViewPagerTouchListener
                    // receives along with the page.
                    llTexto = (LinearLayout) layoutView.findViewById(R.id.item_articulos_layout_datos);
                    holder.iv_articulo = (ImageView) layoutView.findViewById(R.id.item_articulos_imageview);
                    holder.iv_icono = (ImageView) layoutView.findViewById(R.id.item_articulos_imageview_icono);
                    holder.tv_articulo_ = (TextView) layoutView.findViewById(R.id.item_articulos_tv_articulo_);
                    holder.tv_nombre = (TextView) layoutView.findViewById(R.id.item_articulos_tv_nombre);
                    holder.tv_familia_ = (TextView) layoutView.findViewById(R.id.item_articulos_tv_familia);
                    holder.tv_subfamilia_ = (TextView) layoutView.findViewById(R.id.item_articulos_tv_subfamilia);
                    holder.tv_tarifa_titulo = (TextView) layoutView.findViewById(R.id.item_articulos_tv_tarifa_titulo);
                    holder.tv_tarifa = (TextView) layoutView.findViewById(R.id.item_articulos_tv_tarifa);
                    //Solo se cargan las referencias la primera vez. Al volver, se cargan de memoria.
                    holder.tv_articulo_.setText(articulo_);
                    holder.tv_nombre.setText(nombre);
                    holder.tv_familia_.setText(familia_);
                    holder.tv_subfamilia_.setText(subfamilia_);
                    // ": " is always appended, so an empty tarifa_ still shows ": " as the
                    // caption.
                    holder.tv_tarifa_titulo.setText(tarifa_+": ");
                    holder.tv_tarifa.setText(tarifa);

                    // The icon follows a priority order. A withdrawal date strictly between
                    // FECHA_BLANCO and now comes first, then the NO_IMPORTADO date, then offer
                    // "1", then offer "2"; anything else hides the icon. For example, an offer
                    // article with a past fechabaja shows the block icon, not the offer tag.
                    Calendar c = Calendar.getInstance();
                    if (dFechaBaja!=null && dFechaBaja.after(ERPMobile.FECHA_BLANCO) && dFechaBaja.before(c.getTime())) {
                        holder.iv_icono.setVisibility(View.VISIBLE);
                        holder.iv_icono.setImageResource(R.drawable.baseline_block_white_36);
                        holder.iv_icono.setColorFilter(ERPMobile.context.getResources().getColor(R.color.gris_oscuro));
                    } else
                    if (dFechaBaja!=null && dFechaBaja.equals(ERPMobile.NO_IMPORTADO)) {
                        holder.iv_icono.setVisibility(View.VISIBLE);
                        holder.iv_icono.setImageResource(R.drawable.baseline_warning_white_36);
                        holder.iv_icono.setColorFilter(ERPMobile.context.getResources().getColor(R.color.rojo));
                    } else
                    if (enOferta.equals("1")) {
                        holder.iv_icono.setVisibility(View.VISIBLE);
                        holder.iv_icono.setImageResource(R.drawable.baseline_local_offer_white_36);
                        holder.iv_icono.setColorFilter(ERPMobile.context.getResources().getColor(R.color.amarillo_warning));
                    } else
                    if (enOferta.equals("2")) {
                        holder.iv_icono.setVisibility(View.VISIBLE);
                        holder.iv_icono.setImageResource(R.drawable.baseline_local_offer_white_36);
                        holder.iv_icono.setColorFilter(ERPMobile.context.getResources().getColor(R.color.rojo));
                    } else {
                        holder.iv_icono.setVisibility(View.GONE);
                    }
                    //Destruir bitmap si ya hay uno.
                    try {
                        // Only a BitmapDrawable's bitmap is recycled; any other drawable is left
                        // alone, and any exception here is ignored.
                        Drawable drawable = holder.iv_articulo.getDrawable();
                        if (drawable instanceof BitmapDrawable) {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            bitmap.recycle();
                        }
                    } catch (Exception exception) { }

                    try {
                        //Si es el default se carga el drawable
                        if (!articulo_.equals(".") && !articulo_.equals("..")) {
                            //Cargar la imagen del artículo.
                            bmArticulo = cargarImagenArticulo(articulo_);
                            // A null result, from a missing path or a failed decode, falls back to
                            // bmp_default.
                            if (bmArticulo != null) {
                                holder.iv_articulo.setImageBitmap(bmArticulo);
                            } else {
                                holder.iv_articulo.setImageBitmap(bmp_default);
                            }
                        } else {
                            holder.iv_articulo.setImageBitmap(bmp_default);
                        }

                        //Quitar el touch de la imagen.
                        holder.iv_articulo.setOnTouchListener(null);
                        // With no touch listener and not clickable, the image itself does not
                        // consume touches.
                        holder.iv_articulo.setClickable(false);

                        // This is reached only if image loading did not throw. On an exception the
                        // inflated page is returned without being attached to the container.
                        container.addView(layoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    } catch (Exception exception) {
                        //Nada.
                    }
                }
            } else {
                layoutView= container.findViewWithTag(articulo_);
            }

            //Evento CLICK personalizado
            ViewPagerTouchListener viewPagerTouchListener = new ViewPagerTouchListener(context, layoutView, llTexto);
            // This is set on new and reused pages alike. For reused and progress pages, llTexto is
            // still the empty layout created at the start.
            layoutView.setOnTouchListener(viewPagerTouchListener);
        } catch (Exception ex) {
            // Any failure is logged, and the method still returns whatever layoutView holds at
            // that point.
            Log.e("ERPMobile", "Error en TouchImageAdapter::instantiateItem", ex);
        }
        return layoutView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view instantiateItem returned, because the page view itself serves
        // as the key object.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the page view itself, so comparing by reference is enough.
        return view == object;
    }

    /**
     * Returns the decoded image for an article. It returns null when no path comes back, the path
     * is empty, or decoding throws or runs out of memory.
     */
    private Bitmap cargarImagenArticulo(String articulo_) {
        Bitmap bmArticulo = null;
        int TAMANO_BITMAP = 1024;
        int ALTURA_BITMAP = 768;
        Bitmap.createBitmap(TAMANO_BITMAP, ALTURA_BITMAP, Bitmap.Config.ARGB_8888);

        try {
            String path = ERPMobile.buscarImagenArticulo(articulo_, 3);
            if (path!=null && !path.equals("")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = REDUCCION_RESOLUCION;
                // decodeFile returns null for a file it cannot decode, and the caller treats that
                // the same as no image.
                bmArticulo = BitmapFactory.decodeFile(path, options);
            }
        } catch (NullPointerException npe) {
            bmArticulo=null;
            Log.e("ERPMobile", "Error en TouchImageAdapter::cargarImagenArticulo", npe);
        } catch (OutOfMemoryError e) {
            Log.e("ERPMobile", "Error en TouchImageAdapter::cargarImagenArticulo", e);
            bmArticulo=null;
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en TouchImageAdapter::cargarImagenArticulo", e);
            bmArticulo=null;
        }
        return bmArticulo;
    }

    public static void doClick(Context context, float eventX, float eventY) {
    }

    public static void doLongClick(Context context, float eventX, float eventY) {
    }

    @Override
    public int getItemPosition(Object object) {
        //Fuerza a recrear las vistas al notificar cambios.
        return POSITION_NONE;
    }


    @Override
    public Filter getFilter() {
        // As with any android.widget.Filter, performFiltering runs on a worker thread and
        // publishResults runs back on the UI thread.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the filtered list is replaced; the full list stays the source for later
                // searches.
                listaArticulosFiltrada = (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
                // The listener, if any, is told after notifyDataSetChanged, so it already sees the
                // new count.
                if (finFiltroInterface!=null) {
                    finFiltroInterface.onFinFiltro();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<HashMap<String, String>> filteredResults = new ArrayList<HashMap<String, String>>();

                try {
                    String nombreCompleto;

                    // A null or empty constraint restores the full list object itself, not a copy,
                    // so both fields point at one list again.
                    if (constraint != null && constraint.toString().length() > 0) {
                        //Buscar y añadir en la lista.
                        synchronized (listaArticulosCompleta) {
                            for (HashMap<String, String> item : listaArticulosCompleta) {
                                // Code, name and alias are joined with spaces, and a missing key
                                // is formatted as "null". For example, code A1, name Tornillo and
                                // no alias give "A1 Tornillo null".
                                nombreCompleto=String.format("%s %s %s", item.get("articulo_"), item.get("nombre"), item.get("alias"));
                                if (StrUtils.buscarTexto(nombreCompleto, constraint.toString())) { filteredResults.add(item); }
                            }
                        }
                        results.values = filteredResults;
                        results.count = filteredResults.size();
                    } else { //No hay nada que filtrar.
                        synchronized (listaArticulosFiltrada) {
                            results.values = listaArticulosCompleta;
                            results.count = listaArticulosCompleta.size();
                        }
                    }
                } catch(Exception ex) {
                    Log.e("ERPMobile","ArticulosAdapter::getFilter:",ex);
                }
                return results;
            }
        };
    }

    public int getPosition() {
        // Only setPosition changes this value.
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
    
    /**
     * Holds one page's views only while instantiateItem runs. It is not stored as a tag, so a
     * reused page is not rebound.
     */
    class ViewHolder {
        ImageView iv_articulo;
        ImageView iv_icono;
        TextView tv_articulo_;
        TextView tv_nombre;
        TextView tv_familia_;
        TextView tv_subfamilia_;
        TextView tv_tarifa_titulo;
        TextView tv_tarifa;
    }

    public void setFinFiltroInterface(FinFiltroInterface mfinFiltroInterface) {
        finFiltroInterface = mfinFiltroInterface;
    }

    //-- MÉTODOS PARA Footer y Header ------------------------------------------------------------
    public void clearData() {
        // Lists are cleared in place, which empties the caller's original list too. When both
        // fields share one list, the second clear finds it already empty.
        listaArticulosCompleta.clear();
        listaArticulosFiltrada.clear();
        isLoadingAdded = false;
        notifyDataSetChanged();
    }

    public void addLoadingFooter() {
        // The flag turns repeated calls into no-ops until removeLoadingFooter resets it.
        if (!isLoadingAdded) {
            isLoadingAdded = true;
            //Añadir un mapa vacío al footer.
            synchronized (listaArticulosCompleta) {
                // The empty map goes only into the filtered list, or into both when they are one
                // object. No notification is sent, so the pager sees the footer only after the
                // caller notifies.
                listaArticulosFiltrada.add(new HashMap<String, String>());
            }
        }
    }

    /**
     * Adds to the filtered list and, when it is a separate list, to the full list too. Sends no
     * notification.
     */
    public void add(HashMap<String, String> Articulo) {
        synchronized (listaArticulosCompleta) {
            listaArticulosFiltrada.add(Articulo);
            if (listaArticulosCompleta != listaArticulosFiltrada) {
                listaArticulosCompleta.add(Articulo);
            }
        }
    }

    public void removeLoadingFooter() {
        // The index of the last entry, or -1 when the filtered list is empty.
        int position = listaArticulosFiltrada.size() - 1;

        if (isLoadingAdded) {
            // Removes whatever entry is last, so the footer must still be last, with no add()
            // since addLoadingFooter.
            listaArticulosFiltrada.remove(position);
            notifyDataSetChanged();
            isLoadingAdded = false;
        } else if (position==-1) {
            isLoadingAdded = false;
        }
    }

}

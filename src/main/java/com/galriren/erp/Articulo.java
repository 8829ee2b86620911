/*
 * Shows the detail screen for one article whose code arrives in the intent extra KEY_ARTICULO.
 * onCreate loads it through DSArticulo between openDBRead and closeDB, fills the header texts,
 * picks a status icon and thumbnail, and builds a six-tab ViewPager whose fragments are first
 * looked up by "android:switcher:<pagerId>:<index>" tags. Tapping the thumbnail collects the
 * article's main image, its per-breakdown images and the multimedia files of its files folder into
 * a full-screen gallery. The bMostrandoGaleria flag ties that gallery to the share menu item and
 * to back handling, which closes the gallery before leaving the screen. A long press shows an
 * offers tooltip, and while mTooltip is set, taps on the photo do not open the gallery.
 */
package com.galriren.erp;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelbedor.dialog.SpotsDialog;
import com.google.android.material.tabs.TabLayout;
import com.galriren.adapters.GaleriaAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TOferta;
import com.galriren.datasources.DSArticulo;
import com.galriren.fragments.articulos.ArticuloDatosFragment;
import com.galriren.fragments.articulos.ArticuloDesglosesFragment;
import com.galriren.fragments.articulos.ArticuloFilesFragment;
import com.galriren.fragments.articulos.ArticuloOfertasFragment;
import com.galriren.fragments.articulos.ArticuloStockFragment;
import com.galriren.fragments.articulos.ArticuloVentasFragment;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.ortiz.touch.ExtendedViewPager;
import com.ortiz.touch.TouchImageView;
import com.tooltip.OnClickListener;
import com.tooltip.OnDismissListener;
import com.tooltip.Tooltip;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Articulo extends AppCompatActivity implements ERPMobileDialogInterface {
    private ViewPager mViewPager;

    /**
     * Set once in onCreate from the database; when it is null, onCreate leaves the screen straight
     * away. The gallery and tooltip code read its code and its offers.
     */
    public TArticulo Articulo_ = null;
    private ArticuloDatosFragment mFragDatos;

    private LinearLayout barra_estado;
    /**
     * Both flags come from shared preferences and default to true when no value is stored;
     * bMostrarFotos decides whether the image block is shown at all.
     */
    public boolean bMostrarFotos = false;
    public boolean bMostrarIcono = false;
    private ImageView iv_photo;
    private ImageView iv_icono;
    public ImageView iv_photo_fs;
    /**
     * sImagen is the thumbnail path returned by buscarImagenArticulo with size 2, and stays empty
     * when no image is found or the code is "." or "..". bmp is its decoded bitmap, or null.
     */
    public Bitmap bmp = null;
    public String sImagen = "";
    private LinearLayout ll_imagen, ll_icono;
    /**
     * Defaults to -1 when the caller sends no KEY_POSITION; onBackPressed passes it back to the
     * Articulos list unchanged.
     */
    private int iPosArticulo;

    /**
     * Non-null while a tooltip is showing. The photo's click listener tests it, so a tap on the
     * photo while a tooltip is up never opens the gallery.
     */
    private Tooltip mTooltip;

    /**
     * Each tag has the form "android:switcher:<pagerId>:<index>". For example, Ficheros sits at
     * index 3 and gets "android:switcher:<pagerId>:3". They are built only after the pager exists,
     * and getItem uses them to look for an existing fragment before it creates one.
     */
    String tagArticuloDatos, tagArticuloStock, tagArticuloVentas, tagArticuloDocs, tagArticuloOfertas, tagArticuloDesgloses;

    /**
     * The array order fixes the tab positions: Datos 0, Stock 1, Desgloses 2, Ficheros 3, Ventas
     * 4, Ofertas 5. The tags, getPosition and getItem all depend on this order, so adding or
     * moving a name changes all three.
     */
    private static final String ListaTabs[] = {"Datos",
            "Stock",
            "Desgloses",
            "Ficheros",
            "Ventas",
            "Ofertas"};

    private FragmentStatePagerAdapter adapter;

    private LinearLayout layout_contenido;
    private ExtendedViewPager evp_galeria_fullscreen;
    private GaleriaAdapter imagesfsAdapter;
    /**
     * Absolute paths of the gallery items. The list is cleared and rebuilt on every call to
     * mostrarGaleriaMultimedia.
     */
    private ArrayList<String> alImagenes;
    private String defaultTab;
    private AlertDialog dialog;
    private File fArtFolder;

    /**
     * True only while the full-screen gallery is visible. Back handling and the share action both
     * branch on it.
     */
    public boolean bMostrandoGaleria = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The orientation comes from a global setting and is applied again in
            // onConfigurationChanged.
            setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            setContentView(R.layout.articulo);

            setTitle(R.string.ficha_articulo);

            barra_estado = (LinearLayout) findViewById(R.id.barra_estado);
            ERPMobile.actualizarBarraEstado(barra_estado);

            String keyMostrarFoto = ERPMobile.context.getResources().getString(R.string.key_mostrar_imagenes_articulos);
            bMostrarFotos = ERPMobile.bdPrefs.getBoolean(keyMostrarFoto, true);

            String keyMostrarIcono = ERPMobile.context.getResources().getString(R.string.key_mostrar_icono_articulos);
            bMostrarIcono = ERPMobile.bdPrefs.getBoolean(keyMostrarIcono, true);

            //Obtener el codigo del articulo.
            String articulo_ = getIntent().getStringExtra("KEY_ARTICULO");

            //Obtener posición del articulo en la lista de articulos.
            iPosArticulo = getIntent().getIntExtra("KEY_POSITION", -1);

            //El layout de la imagen.
            ll_imagen = (LinearLayout) findViewById(R.id.articulo_layout_image);
            // ll_icono's layout params are changed further down when photos are hidden.
            ll_icono = (LinearLayout) findViewById(R.id.articulo_layout_icono);

            //La imagen del artículo.
            iv_photo = (ImageView) findViewById(R.id.articulo_imageview);
            // The full-screen view is a TouchImageView, but it is stored in a plain ImageView
            // field.
            iv_photo_fs = (TouchImageView) findViewById(R.id.articulo_imageview_pantalla_completa);

            //El icono del artículo.
            iv_icono = (ImageView) findViewById(R.id.articulo_imageview_icono);

            alImagenes = new ArrayList<>();
            evp_galeria_fullscreen = (ExtendedViewPager) findViewById(R.id.articulo_evp_fullscreen_images);

            //Pestaña por defecto.
            defaultTab = "Datos";

            // The read connection is opened only for the article load and closed straight after.
            // The offer check below opens its own connection.
            ERPMobile.openDBRead();
            Articulo_ = (new DSArticulo()).loadArticulo(articulo_, false);
            ERPMobile.closeDB();

            // If the article is missing, onBackPressed runs while bMostrandoGaleria is still
            // false. It therefore finishes, or first relaunches Articulos when KEY_ACTIVITY_RETURN
            // is not set. The remaining setup sits in the else branch and is skipped.
            if (Articulo_ == null) {
                onBackPressed();
            } else if ((Articulo_.getFecha_baja() != null) && (Articulo_.getFecha_baja().equals(ERPMobile.NO_IMPORTADO))) {
                // An article whose fecha_baja holds the NO_IMPORTADO marker is treated as absent:
                // a long toast is shown and the screen is left.
                String sTexto = this.getResources().getString(R.string.aviso_articulo_no_existe);
                Toast.makeText(ERPMobile.context, sTexto, Toast.LENGTH_LONG).show();
                onBackPressed();
            } else {

                //Cargar los datos del artículo.
                ((TextView) findViewById(R.id.articulo_tv_codigo)).setText(Articulo_.getArticulo_());
                ((TextView) findViewById(R.id.articulo_tv_nombre)).setText(Articulo_.getNombre());

                // Both lines use the form "code - name". A family with code "01" and name
                // "Bebidas" shows as "01 - Bebidas".
                String familia = Articulo_.getSubfamilia().getFamilia().getFamilia_() + " - " + Articulo_.getSubfamilia().getFamilia().getNombre();
                ((TextView) findViewById(R.id.articulo_tv_familia)).setText(familia);
                String subfamilia = Articulo_.getSubfamilia().getSubfamilia_() + " - " + Articulo_.getSubfamilia().getNombre();
                ((TextView) findViewById(R.id.articulo_tv_subfamilia)).setText(subfamilia);

                // The chain order sets the icon's precedence. A discontinued article gets the grey
                // block icon even when it is also on offer, and an article with no status hides
                // the icon.
                if (Articulo_.isBaja()) {
                    iv_icono.setVisibility(LinearLayout.VISIBLE);
                    iv_icono.setImageResource(R.drawable.baseline_block_white_48);
                    iv_icono.setColorFilter(ERPMobile.context.getResources().getColor(R.color.gris_oscuro));
                } else if ((Articulo_.getFecha_baja() != null) && (Articulo_.getFecha_baja().equals(ERPMobile.NO_IMPORTADO))) {
                    iv_icono.setVisibility(LinearLayout.VISIBLE);
                    iv_icono.setImageResource(R.drawable.baseline_warning_white_48);
                    iv_icono.setColorFilter(ERPMobile.context.getResources().getColor(R.color.rojo));
                } else if (Articulo_.isEn_oferta()) {
                    iv_icono.setVisibility(LinearLayout.VISIBLE);
                    iv_icono.setImageResource(R.drawable.baseline_local_offer_white_48);

                    // The offer query's result only picks the tint: true gives amarillo_warning
                    // and false gives rojo. The icon is the offer icon either way.
                    ERPMobile.openDBRead();
                    DSArticulo dsArticuloOferta = new DSArticulo();
                    boolean ofertaAplicablePorHoras = dsArticuloOferta.articuloTieneOferta(
                            Articulo_.getArticulo_(),
                            Articulo_.getSubfamilia().getSubfamilia_(),
                            Articulo_.getMarca_(),
                            true);
                    ERPMobile.closeDB();

                    if (ofertaAplicablePorHoras)
                        iv_icono.setColorFilter(ERPMobile.context.getResources().getColor(R.color.amarillo_warning));
                    else
                        iv_icono.setColorFilter(ERPMobile.context.getResources().getColor(R.color.rojo));
                } else
                    iv_icono.setVisibility(LinearLayout.GONE);

                // For the codes "." and "..", sImagen stays empty, so no file is decoded.
                if (!articulo_.equals(".") && !articulo_.equals(".."))
                    sImagen = ERPMobile.buscarImagenArticulo(articulo_, 2);

                // BitmapFactory.decodeFile returns null for a file it cannot decode, which is why
                // the check further down also tests bmp.
                if (!sImagen.isEmpty())
                    bmp = BitmapFactory.decodeFile(sImagen);

                //La imagen del producto
                //Si se ha detectado que no se pueden mostrar las fotos, ocultar el contenedor.
                // Si no, mostrar la información del artículo y dejar que el usuario pinche en la imagen
                // para visualizarla.
                if (!bMostrarFotos) {
                    // With photos hidden, the icon container is moved to the right and aligned
                    // with the bottom of the header. Any failure here, such as params of another
                    // type, is ignored and leaves the layout as inflated.
                    ll_imagen.setVisibility(LinearLayout.GONE);
                    try {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_icono.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.articulo_layout_datos_header);
                    } catch (Exception e) {
                    }
                } else {
                    //Si se ha detectado foto ...
                    if (!sImagen.isEmpty() && bmp != null)
                        iv_photo.setImageBitmap(bmp);

                    //Al pulsar la imagen del producto se muestra la galería multimedia en pantalla completa.
                    iv_photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "" is passed as the start name. In mostrarGaleriaMultimedia, every
                            // path contains "", so the gallery opens on the last image found among
                            // the main and breakdown images.
                            if (mTooltip == null && !sImagen.isEmpty()) {
                                mostrarGaleriaMultimedia("");
                            }
                        }
                    });

                    //Al mantener pulsada la imagen se muestra el tooltip de ofertas si el icono está visible.
                    iv_photo.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The tooltip only appears when the status icon is showing. Returning
                            // false leaves the press unconsumed, so the click listener still runs
                            // on release. If a tooltip was shown, mTooltip is set by then and that
                            // listener skips the gallery.
                            if (iv_icono.getVisibility() == LinearLayout.VISIBLE)
                                mostrarToolTip(iv_photo);

                            return false;
                        }
                    });
                }

                adapter = new Articulo.ArticuloViewPagerAdapter(getSupportFragmentManager());
                mViewPager = (ViewPager) findViewById(R.id.articulo_viewpager);

                // A limit of 5 keeps all six tab fragments alive once they are created.
                mViewPager.setOffscreenPageLimit(ListaTabs.length - 1);
                mViewPager.setAdapter(adapter);
                mViewPager.setPageMargin(2);
                mViewPager.setPageMarginDrawable(R.drawable.background_tab);

                TabLayout tabLayout = (TabLayout) findViewById(R.id.articulo_tabpageindicator);
                // The tab titles come from getPageTitle, which gives the uppercase names.
                tabLayout.setupWithViewPager(mViewPager);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

                List<String> list = Arrays.asList(ListaTabs);

                // These tags use the same format as makeFragmentName, with the index taken from
                // the ListaTabs order.
                tagArticuloDatos = "android:switcher:" + mViewPager.getId() + ":" + list.indexOf("Datos");
                tagArticuloStock = "android:switcher:" + mViewPager.getId() + ":" + list.indexOf("Stock");
                tagArticuloVentas = "android:switcher:" + mViewPager.getId() + ":" + list.indexOf("Ventas");
                tagArticuloDocs = "android:switcher:" + mViewPager.getId() + ":" + list.indexOf("Ficheros");
                tagArticuloOfertas = "android:switcher:" + mViewPager.getId() + ":" + list.indexOf("Ofertas");
                tagArticuloDesgloses = "android:switcher:" + mViewPager.getId() + ":" + list.indexOf("Desgloses");
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Articulo::onCreate", ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // If there is no extras bundle, the call throws and the error is logged. A missing key
            // returns null, which leaves the current tab as it is.
            defaultTab = getIntent().getExtras().getString("KEY_TAB_DEFECTO");

            if (defaultTab != null) {
                // getPosition returns 0 for an unknown name, so an unrecognised tab opens Datos.
                // If onCreate left early, mViewPager is null and the catch logs the error.
                mViewPager.setCurrentItem(((ArticuloViewPagerAdapter) adapter).getPosition(defaultTab));
                mViewPager.setCurrentItem(((ArticuloViewPagerAdapter) adapter).getPosition(defaultTab));
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", ex.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
    }

    // Agregar el OpcionMenu del botón derecho
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.articulo_menu, menu);

        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Articulo::onCreateOptionsMenu", ex);
        }
        // Returning true shows the inflated articulo_menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.articulo_files_menu_share) {
            // Outside the gallery, or with an empty gallery, sharing is a silent no-op that still
            // reports the item as handled.
            if (!bMostrandoGaleria || evp_galeria_fullscreen.getAdapter() == null || evp_galeria_fullscreen.getAdapter().getCount() == 0)
                return true;

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // The shared file is the gallery page currently shown.
            String sImagenActual = ((GaleriaAdapter) evp_galeria_fullscreen.getAdapter()).getItem(evp_galeria_fullscreen.getCurrentItem());
            File requestFile = new File(sImagenActual);

            Uri uri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                uri = FileProvider.getUriForFile(ERPMobile.context, ERPMobile.context.getApplicationContext().getPackageName() + ".provider", requestFile);
            else
                uri = Uri.fromFile(requestFile);

            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            // setFlags replaces any flags already on the intent.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(shareIntent, "Share File Using!"));

            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The name is built by makeFragmentName. The result is null when the fragment manager holds no
     * fragment with that tag.
     */
    public Fragment getActiveFragment(ViewPager container, int position) {
        String name = makeFragmentName(container.getId(), position);
        return getSupportFragmentManager().findFragmentByTag(name);
    }

    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    @Override
    public void onBackPressed() {
        try {
            // The default is false when the extras bundle is missing (the exception is swallowed)
            // or the key is absent.
            Boolean activityReturn = false;
            try {
                activityReturn = getIntent().getExtras().getBoolean("KEY_ACTIVITY_RETURN");
            } catch (Exception exSinParametro) {
            }

            // Back has three outcomes: close the gallery, finish and return to the caller, or
            // reopen Articulos at the saved list position and then finish.
            if (!bMostrandoGaleria) {
                if (!activityReturn) {
                    Intent articuloIntent = new Intent(this, Articulos.class);
                    articuloIntent.putExtra("KEY_POSITION", iPosArticulo);
                    startActivity(articuloIntent);
                    finish();
                } else {
                    finish();
                }
            } else {
                try {
                    // The flag is cleared first so that the next back press leaves the screen.
                    // invalidateOptionsMenu rebuilds the menu once the gallery state changes.
                    // Failures while closing are ignored.
                    bMostrandoGaleria = false;
                    evp_galeria_fullscreen.setVisibility(View.GONE);
                    imagesfsAdapter.clear();
                    evp_galeria_fullscreen.getAdapter().notifyDataSetChanged();

                    invalidateOptionsMenu();
                } catch (Exception inEx) {
                }
            }
        } catch (Exception ex) {
            // Any other failure still closes the screen before it is logged.
            finish();
            Log.e("ERPMobile", "Error en Articulo::onBackPressed", ex);
        }
    }

    /**
     * Fragment dialog results are received but not acted on.
     */
    @Override
    public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {

    }

    /**
     * The adapter is an inner class because getItem reads the activity's tag fields and fragment
     * manager.
     */
    class ArticuloViewPagerAdapter extends FragmentStatePagerAdapter {

        public ArticuloViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The tab is chosen by its uppercase title, compared ignoring case. Position 2 gives
            // "DESGLOSES" and an ArticuloDesglosesFragment. Each of the six names has a branch, so
            // the final null is reached only for a name without one.
            String tab = String.valueOf(getPageTitle(position));
            FragmentManager fm = getSupportFragmentManager();

            //Datos
            if (tab.equalsIgnoreCase("Datos")) {
                Fragment ft = fm.findFragmentByTag(tagArticuloDatos);
                if (ft != null) return ft;
                else return new ArticuloDatosFragment();
            }

            //Stock
            if (tab.equalsIgnoreCase("Stock")) {
                Fragment ft = fm.findFragmentByTag(tagArticuloStock);
                if (ft != null) return ft;
                else return new ArticuloStockFragment();
            }

            //Ventas
            if (tab.equalsIgnoreCase("Ventas")) {
                Fragment ft = fm.findFragmentByTag(tagArticuloVentas);
                if (ft != null) return ft;
                else return new ArticuloVentasFragment();
            }

            //Documentos
            if (tab.equalsIgnoreCase("Ficheros")) {
                Fragment ft = fm.findFragmentByTag(tagArticuloDocs);
                if (ft != null) return ft;
                else return new ArticuloFilesFragment();
            }

            //Ofertas
            if (tab.equalsIgnoreCase("Ofertas")) {
                Fragment ft = fm.findFragmentByTag(tagArticuloOfertas);
                if (ft != null) return ft;
                else return new ArticuloOfertasFragment();
            }

            //Desgloses
            if (tab.equalsIgnoreCase("Desgloses")) {
                Fragment ft = fm.findFragmentByTag(tagArticuloDesgloses);
                if (ft != null) return ft;
                else return new ArticuloDesglosesFragment();
            }

            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the array. Position 7 maps to index 1, "STOCK".
            return ListaTabs[position % ListaTabs.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return ListaTabs.length;
        }

        /**
         * The last matching index wins, with no case sensitivity. A null or unknown name keeps the
         * default of 0; for example, "ofertas" gives 5.
         */
        public int getPosition(String sTabName) {
            int iPos = 0;
            try {

                for (int i = 0; i < ListaTabs.length; i++) {
                    if (ListaTabs[i].equalsIgnoreCase(sTabName)) iPos = i;
                }
            } catch (Exception ex) {
                Log.e("ERPMobile", "ArticuloViewPagerAdapter::getPosition", ex);
            }
            return iPos;
        }
    }

    /**
     * Gallery order is the main image first, then one image per breakdown subfolder, then the
     * multimedia files of the files folder. sNameIndex chooses the page shown first. With no
     * items, a toast is shown and the gallery stays hidden.
     */
    public void mostrarGaleriaMultimedia(String sNameIndex) {
        int iIndex;
        int iImages;
        String sImagenAux;

        try {
            alImagenes.clear();
            iIndex = 0;
            iImages = 0;

            // Images are looked up with size 3, and only paths that esMultimedia accepts with mode
            // 1 are added.
            sImagenAux = ERPMobile.buscarImagenArticulo(Articulo_.getArticulo_(), 3);

            if (ERPMobile.esMultimedia(sImagenAux, 1)) {
                alImagenes.add(sImagenAux);

                // The match uses contains on the full path, so a partial name selects the image. A
                // later match overwrites an earlier one.
                if (sImagenAux.contains(sNameIndex))
                    iIndex = iImages;

                iImages++;
            }

            File fArtImgFolder = new File(ERPMobile.pathImagesArts + "/" + Articulo_.getArticulo_());
            // listFiles returns null when the folder is missing or unreadable, and the breakdown
            // step is then skipped.
            File folderDesgloses[] = fArtImgFolder.listFiles();

            if (folderDesgloses != null) {
                for (File fFolder : folderDesgloses) {
                    // Only subdirectories count as breakdowns, and the "." and ".." names are
                    // skipped.
                    if (fFolder.isDirectory() && !fFolder.getName().equals(".") && !fFolder.getName().equals("..")) {
                        String sImagenDesg = ERPMobile.buscarImagenArticulo(Articulo_.getArticulo_(), fFolder.getName(), 3);

                        if (ERPMobile.esMultimedia(sImagenDesg, 1)) {
                            alImagenes.add(sImagenDesg);

                            if (sImagenDesg.contains(sNameIndex))
                                iIndex = iImages;

                            iImages++;
                        }
                    }
                }
            }

            fArtFolder = new File(ERPMobile.pathFilesArts + "/" + Articulo_.getArticulo_());
            File list[] = fArtFolder.listFiles();

            if (list != null) {
                // Sorting File objects orders them by pathname, so files appear in name order.
                Arrays.sort(list);

                // j counts only the multimedia files in this folder, and iImages offsets it past
                // the earlier images. With one main image and two breakdown images, iImages is 3,
                // and the third matching file (j = 2) gives iIndex 5.
                int j = 0;

                for (int i = 0; i < list.length; i++) {
                    if (ERPMobile.esMultimedia(list[i].getName(), 1)) {
                        alImagenes.add(ERPMobile.pathFilesArts + "/" + Articulo_.getArticulo_() + "/" + list[i].getName());

                        // Unlike the image checks above, a file must match the whole name exactly.
                        if (sNameIndex.equals(list[i].getName()))
                            iIndex = j + iImages;

                        j++;
                    }
                }
            }

            if (alImagenes.size() > 0) {
                // A new adapter replaces the old one on every opening. invalidateOptionsMenu lets
                // the menu reflect the visible gallery.
                imagesfsAdapter = new GaleriaAdapter(Articulo.this, alImagenes);
                evp_galeria_fullscreen.setAdapter(imagesfsAdapter);
                evp_galeria_fullscreen.setCurrentItem(iIndex);
                evp_galeria_fullscreen.setVisibility(View.VISIBLE);
                bMostrandoGaleria = true;

                invalidateOptionsMenu();
            } else
                Toast.makeText(ERPMobile.context, "No hay archivos multimedia que mostrar", Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Articulo::mostrarGaleriaMultimedia", ex);
        }
    }

    private void mostrarToolTip(View vista) {
        try {
            CharSequence sTextoTooltip;
            int iTipoTooltip = 0;
            Tooltip.Builder builder;
            TOferta tOferta;
            // Only offers that apply at the current date and time are considered. When there are
            // none, no tooltip is shown and mTooltip keeps its value.
            ArrayList<TOferta> alOfertasAplicables = Articulo_.getOfertas(new Date(), false);

            if (alOfertasAplicables.size() > 0) {
                // A single offer shows its own text with type 0. Several offers show a shared text
                // with type 1.
                if (alOfertasAplicables.size() == 1) {
                    tOferta = alOfertasAplicables.get(0);
                    sTextoTooltip = tOferta.getTextoToolTip();
                } else {
                    sTextoTooltip = TOferta.getTextoMultiplesOfertasToolTip();
                    iTipoTooltip = 1;
                }

                builder = new Tooltip.Builder(vista, R.style.TooltipOferta)
                        .setCancelable(true)
                        .setDismissOnClick(true)
                        .setText(sTextoTooltip);

                mTooltip = builder.show();
                // The type is stored on the tooltip so the click listener can read it back.
                mTooltip.setTipo(iTipoTooltip);

                mTooltip.setOnClickListener(new com.tooltip.OnClickListener() {
                    @Override
                    public void onClick(Tooltip tooltip) {
                        // Clicking a type 1 tooltip switches to the Ofertas tab (index 5) and
                        // leaves mTooltip for the dismiss listener to clear. A type 0 click clears
                        // it at once.
                        if (tooltip.getTipo() == 1)
                            mViewPager.setCurrentItem(((ArticuloViewPagerAdapter) adapter).getPosition("Ofertas"));
                        else
                            mTooltip = null;
                    }
                });

                mTooltip.setOnDismissListener(new com.tooltip.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (mTooltip != null)
                            mTooltip = null;
                    }
                });
            }
        } catch (Exception ex) {
            Log.e("ERPMobile", "Error en Articulo::mostrarToolTip", ex);
        }
    }

    /**
     * Repeats onCreate's pager, tab and tag setup while a non-cancellable SpotsDialog is shown.
     * The dialog opens in onPreExecute and closes in onPostExecute.
     */
    public class CargarFragments extends AsyncTask<Void, Void, Void> {

        /**
         * Field initialisers run when the task is constructed, so the message and dialog are built
         * before execute.
         */
        String mensaje = getResources().getString(R.string.cargando_articulos);
        AlertDialog dialog = new SpotsDialog(Articulo.this, mensaje, R.style.ERP_SpotsDialog);

        @Override
        protected void onPreExecute() {
            dialog.setCancelable(false);

            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            adapter = new Articulo.ArticuloViewPagerAdapter(getSupportFragmentManager());
            mViewPager = (ViewPager) findViewById(R.id.articulo_viewpager);

            mViewPager.setOffscreenPageLimit(ListaTabs.length - 1);
            mViewPager.setAdapter(adapter);
            mViewPager.setPageMargin(2);
            mViewPager.setPageMarginDrawable(R.drawable.background_tab);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.articulo_tabpageindicator);
            tabLayout.setupWithViewPager(mViewPager);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            List<String> list = Arrays.asList(ListaTabs);

            tagArticuloDatos = "android:switcher:" + mViewPager.getId() + ":" + list.indexOf("Datos");
            tagArticuloStock = "android:switcher:" + mViewPager.getId() + ":" + list.indexOf("Stock");
            tagArticuloVentas = "android:switcher:" + mViewPager.getId() + ":" + list.indexOf("Ventas");
            tagArticuloDocs = "android:switcher:" + mViewPager.getId() + ":" + list.indexOf("Ficheros");
            tagArticuloOfertas = "android:switcher:" + mViewPager.getId() + ":" + list.indexOf("Ofertas");
            tagArticuloDesgloses = "android:switcher:" + mViewPager.getId() + ":" + list.indexOf("Desgloses");

            return null;
        }

        @Override
        protected void onPostExecute(Void vacio) {
            try {
                // The dialog is cancelled only if it is still showing, and errors are logged.
                if (dialog.isShowing()) dialog.cancel();
            } catch (Exception ex) {
                Log.e("ERPMobile", "Articulo::CargarFragmentDatos::onPostExecute", ex);
            }
        }
    }
}

/*
 * Lists the stock documents of one kind, filtered by series and warehouse, and is where they are
 * created, opened, deleted or printed. onCreate works out the starting series and warehouses from
 * intent extras, then from the default preferences, then from the last used values. It loads those
 * records into the ParteAlmacen header field and fills the three spinners. onResume loads the list
 * itself. Each later spinner change saves the choice as the new "last used" preference, reloads
 * the list and redraws the action bar. Create, delete and the stock warning each go through an
 * AvisoDialog, whose result comes back through onFinishFragmentDialog keyed by request code.
 */
package com.galriren.erp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galriren.adapters.AlmacenesAdapter;
import com.galriren.adapters.PartesAlmacenAdapter;
import com.galriren.adapters.SeriesAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAlmacen;
import com.galriren.clases.TParteAlmacen;
import com.galriren.clases.TSerie;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSParteAlmacen;
import com.galriren.datasources.DSSerie;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements ERPMobileDialogInterface so AvisoDialog results (request codes 81, 28 and 14) come
 * back to onFinishFragmentDialog in this activity.
 */
public class PartesAlmacenCabecera extends AppCompatActivity implements ERPMobileDialogInterface {

    private LinearLayout barra_estado;

    private TextView tv_cabecera_titulo;
    private TextView tv_documento_titulo,tv_fecha_titulo,
            tv_almacen_origen_titulo, tv_almacen_destino_titulo,tv_referencia_titulo;
    private TextView tv_no_documentos;
    /**
     * The list of documents; it only becomes visible once cargarPartesAlmacen finds at least one
     * row.
     */
    private ListView listview_partesStock;

    private TextView tv_spinner_almacen_origen_titulo;
    private TextView tv_spinner_almacen_destino_titulo;
    private Spinner spinner_almacen_origen;
    private Spinner spinner_almacen_destino;
    private Spinner spinner_serie;

    /**
     * One map per row, read by the column sorts through the keys "serie_", "documento_", "fecha",
     * "almacen_origen", "almacen_destino" and "referencia". cargarPartesAlmacen replaces the list
     * on every load, and the sort handlers reorder it in place.
     */
    private ArrayList<HashMap<String, String>> listaPartes = new ArrayList<HashMap<String,String>>();
    private PartesAlmacenAdapter PartesAlmacenAdapter;
    /**
     * Built once in onCreate and attached to the ListView again after every reload, because
     * cargarPartesAlmacen creates a new adapter each time.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private ArrayList<TAlmacen> almacenesOrigenParaSpinner = new ArrayList<TAlmacen>();
    private AlmacenesAdapter almacenesOrigenAdapter;
    /**
     * False until the origin spinner's first selection callback has run; that first callback is
     * swallowed so that setting up the spinner does not count as a user change. The destination
     * and series flags below work the same way.
     */
    private boolean initAlOrigen = false;
    private ArrayList<TAlmacen> almacenesDestinoParaSpinner = new ArrayList<TAlmacen>();
    private AlmacenesAdapter almacenesDestinoAdapter;
    private boolean initAlDestino = false;
    private ArrayList<TSerie> seriesParaSpinner = new ArrayList<TSerie>();
    private SeriesAdapter seriesAdapter;
    private boolean initSerie = false;
    /**
     * ParteAlmacen holds the header selection (type, series, warehouses) and is checked by the
     * menu and by nuevoParteAlmacen; onCreateContextMenu overwrites it with the long-pressed row.
     * ParteAlmacenABorrar keeps the fully loaded record between the delete confirmation and its
     * result.
     */
    private TParteAlmacen ParteAlmacen, ParteAlmacenABorrar;
    private Menu menuActionBar;

    /**
     * Screen type from the KEY_TIPO extra, 93 if absent. It picks the header type (71 for 93,
     * otherwise 70), the layout of the title views and which warehouse filters the list query
     * uses.
     */
    private int tipo_;
    /**
     * Current filters for the list query. They start from the intent or the preferences and are
     * then kept in step with the spinners by guardarUltimos; -1 and "" mean nothing is selected.
     */
    private int serie_;
    private String almacen_origen_;
    private String almacen_destino_;
    /**
     * One direction flag shared by all five column sorts. Every tap flips it, so tapping one
     * column after another keeps alternating the direction instead of starting each column
     * ascending.
     */
    private boolean orderASC = false;

    /**
     * Read once in onCreate. While true, nuevoParteAlmacen refuses to create type 71 documents.
     */
    private boolean bDocsPendientes = false;


    /**
     * Fallbacks from the preferences: the configured default first, then the last value used on
     * this screen. Intent extras take priority over both.
     */
    int serie_def;
    String almacen_origen_def;
    String almacen_destino_def;


    /**
     * Sets up the screen in a fixed order. It resolves the filters, binds the views and sort
     * handlers, loads the header records with the database open, fills the spinners from those
     * records, then applies the layout for the type. Any exception that escapes sends the user
     * back to Principal. The list is not loaded here; onResume, which runs next, loads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Locks the orientation to the app-wide setting; onConfigurationChanged applies it
            // again.
            setRequestedOrientation (ERPMobile.SCREEN_ORIENTATION);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.partes_almacen_cabecera);

            //Barra de estado
            barra_estado = findViewById(R.id.barra_estado);
            ERPMobile.actualizarBarraEstado(barra_estado);

            // The default of 93 means that with no KEY_TIPO extra the screen behaves as type 93.
            tipo_ = getIntent().getIntExtra("KEY_TIPO", 93);

            try {
                // "serie_defecto" is stored as a string and parsed, while the last-used series is
                // stored as an int. For example, "-1" together with serie_ult_doc_cab = 5 gives
                // serie_def = 5.
                serie_def = Integer.valueOf(ERPMobile.bdPrefs.getString("serie_defecto", "-1"));
                if (serie_def == -1)
                    serie_def = ERPMobile.bdPrefs.getInt("serie_ult_doc_cab", -1);

                // Empty string means no default warehouse, so the last-used origin stored by
                // guardarUltimos is tried next; the destination below follows the same pattern.
                almacen_origen_def = ERPMobile.bdPrefs.getString("almacen_defecto", "");
                if (almacen_origen_def.equals(""))
                    almacen_origen_def = ERPMobile.bdPrefs.getString("ult_almacen_origen", "");

                almacen_destino_def = ERPMobile.bdPrefs.getString("almacen_destino_defecto", "");
                if (almacen_destino_def.equals(""))
                    almacen_destino_def = ERPMobile.bdPrefs.getString("ult_almacen_destino", "");

                // Después evaluo si me viene algo o no almacen o serie
                serie_ = getIntent().getIntExtra("KEY_SERIE", -1);
                // An extra of -1, or none at all, falls back to serie_def. A null or empty
                // warehouse extra falls back the same way in the next two blocks.
                if (serie_ == -1)
                    serie_ = serie_def;

                // getStringExtra returns null when the extra is missing, so both null and "" are
                // treated as "not supplied".
                almacen_origen_ = getIntent().getStringExtra("KEY_ALMACEN_ORIGEN");
                if ((almacen_origen_ == null) || (almacen_origen_.equals("")))
                    almacen_origen_ = almacen_origen_def;

                almacen_destino_ = getIntent().getStringExtra("KEY_ALMACEN_DESTINO");
                if ((almacen_destino_ == null) || (almacen_destino_.equals("")))
                    almacen_destino_ = almacen_destino_def;

            } catch (Exception e) {
            }

            tv_cabecera_titulo = findViewById(R.id.partes_almacen_tv_cabecera_titulo);
            tv_documento_titulo = findViewById(R.id.partes_almacen_tv_documento);
            tv_fecha_titulo = findViewById(R.id.partes_almacen_tv_fecha);
            tv_almacen_origen_titulo = findViewById(R.id.partes_almacen_tv_almacen_origen);
            tv_almacen_destino_titulo = findViewById(R.id.partes_almacen_tv_almacen_destino);
            tv_referencia_titulo = findViewById(R.id.partes_almacen_tv_referencia);

            listview_partesStock = findViewById(R.id.lv_listadocumentosstocks);
            listview_partesStock.setTextFilterEnabled(true);
            tv_no_documentos = findViewById(R.id.partes_almacen_tv_no_partes);

            tv_spinner_almacen_origen_titulo = findViewById(R.id.partes_almacen_tv_spinner_almacen_origen);
            spinner_almacen_origen = findViewById(R.id.partes_almacen_spinner_almacen_origen);
            tv_spinner_almacen_destino_titulo = findViewById(R.id.partes_almacen_tv_spinner_almacen_destino);
            spinner_almacen_destino = findViewById(R.id.partes_almacen_spinner_almacen_destino);
            spinner_serie = findViewById(R.id.partes_almacen_spinner_serie);

            // Tapping a row opens that document for editing. The item comes from whatever adapter
            // the ListView has at the time, because cargarPartesAlmacen swaps adapters on each
            // reload.
            itemClickListener = new AdapterView.OnItemClickListener() {
                public void onItemClick (AdapterView< ?> adapter, View view, int position, long id) {
                    TParteAlmacen ParteAlmacen = ((PartesAlmacenAdapter) adapter.getAdapter()).getItem(position);
                    try {
                        abrirParteAlmacen(ParteAlmacen);
                    } catch (Exception e) {
                        Toast.makeText(PartesAlmacenCabecera.this, "No se pudo recuperar el documento: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // Sorts by series and document together by joining their text and parsing the result
            // as one integer. For example, series "3" with document "45" gives 345, and series
            // "12" with document "5" gives 125. A joined value above Integer.MAX_VALUE throws, and
            // the outer catch shows the error Toast.
            tv_documento_titulo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Collections.sort(listaPartes, new Comparator<HashMap<String, String>> () {
                            @Override
                            public int compare (HashMap<String, String> i1, HashMap<String, String> i2) {
                                if (orderASC) {
                                    // orderASC is read before it is flipped below. On the first
                                    // tap it is false, so the first sort is descending.
                                    return Integer.valueOf(i1.get("serie_").toString() + i1.get("documento_").toString()).compareTo(Integer.valueOf(i2.get("serie_").toString() + i2.get("documento_").toString()));
                                } else {
                                    return Integer.valueOf(i2.get("serie_").toString() + i2.get("documento_").toString()).compareTo(Integer.valueOf(i1.get("serie_").toString() + i1.get("documento_").toString()));
                                }
                            }
                        });
                        // Flipped after sorting so the next tap on any column sorts the other way;
                        // notifyDataSetChanged then redraws the reordered rows.
                        orderASC = !orderASC;
                        PartesAlmacenAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Toast.makeText(PartesAlmacenCabecera.this, "No se pudo ordenar, error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Sorts by the "fecha" text, parsed with the shared ERPMobile.dateFormat.
            tv_fecha_titulo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Collections.sort(listaPartes, new Comparator<HashMap<String, String>> () {
                            @Override
                            public int compare (HashMap<String, String> i1, HashMap<String, String> i2) {
                                // A date that does not parse makes the pair compare as equal
                                // (return 0), so such rows stay unordered instead of stopping the
                                // sort.
                                try {
                                    Date dt1 = ERPMobile.dateFormat.parse(i1.get("fecha"));
                                    Date dt2 = ERPMobile.dateFormat.parse(i2.get("fecha"));

                                    if (orderASC)
                                        return dt1.compareTo(dt2);
                                    else
                                        return dt2.compareTo(dt1);
                                } catch (Exception e) {
                                }
                                return 0;
                            }
                        });
                        orderASC = !orderASC;
                        PartesAlmacenAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Toast.makeText(PartesAlmacenCabecera.this, "No se pudo ordenar, error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Sorts by origin warehouse code, compared as a Double so that "10" comes after "9". A
            // code that is not numeric throws NumberFormatException, which the outer catch reports
            // in a Toast. The destination and reference sorts below work the same way.
            tv_almacen_origen_titulo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Collections.sort(listaPartes, new Comparator<HashMap<String, String>> () {
                            @Override
                            public int compare (HashMap<String, String> i1, HashMap<String, String> i2) {
                                if (orderASC)
                                    return Double.valueOf(i1.get("almacen_origen").toString()).compareTo(Double.valueOf(i2.get("almacen_origen").toString()));
                                else
                                    return Double.valueOf(i2.get("almacen_origen").toString()).compareTo(Double.valueOf(i1.get("almacen_origen").toString()));
                            }
                        });
                        orderASC = !orderASC;
                        PartesAlmacenAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Toast.makeText(PartesAlmacenCabecera.this, "No se pudo ordenar, error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });


            tv_almacen_destino_titulo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Collections.sort(listaPartes, new Comparator<HashMap<String, String>> () {
                            @Override
                            public int compare (HashMap<String, String> i1, HashMap<String, String> i2) {
                                if (orderASC)
                                    return Double.valueOf(i1.get("almacen_destino").toString()).compareTo(Double.valueOf(i2.get("almacen_destino").toString()));
                                else
                                    return Double.valueOf(i2.get("almacen_destino").toString()).compareTo(Double.valueOf(i1.get("almacen_destino").toString()));
                            }
                        });
                        orderASC = !orderASC;
                        PartesAlmacenAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Toast.makeText(PartesAlmacenCabecera.this, "No se pudo ordenar, error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Sorts by reference, also compared as a number; a non-numeric reference ends in the
            // error Toast.
            tv_referencia_titulo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Collections.sort(listaPartes, new Comparator<HashMap<String,String>> (){
                            @Override
                            public int compare (HashMap<String,String> i1,
                                                HashMap<String,String> i2) {
                                if (orderASC)
                                    return Double.valueOf(i1.get("referencia").toString()).compareTo(Double.valueOf(i2.get("referencia").toString()));
                                else
                                    return Double.valueOf(i2.get("referencia").toString()).compareTo(Double.valueOf(i1.get("referencia").toString()));
                            }
                        });
                        orderASC = !orderASC;
                        PartesAlmacenAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Toast.makeText(PartesAlmacenCabecera.this, "No se pudo ordenar, error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // A fresh header object that collects the resolved type, series and warehouses before
            // the spinners are built from it.
            ParteAlmacen = new TParteAlmacen();

            ERPMobile.openDBRead();

            DSDocumento dsDocumento = new DSDocumento();
            // Checked once here; the result only matters for type 71 in nuevoParteAlmacen.
            bDocsPendientes = dsDocumento.hayDocsPendientesParaInventario();

            // Maps the screen type to the document type used everywhere afterwards: 93 becomes 71,
            // any other value becomes 70.
            if (tipo_ == 93)
                ParteAlmacen.setTipo_(71);
            else
                ParteAlmacen.setTipo_(70);

            // Each full record is loaded only when a value was resolved. Otherwise the object
            // keeps whatever TParteAlmacen sets by default, and the menu and create checks compare
            // that against -1 and "".
            if (serie_ != -1) {
                DSSerie dsSerie = new DSSerie();
                ParteAlmacen.setSerie(dsSerie.loadSerie(serie_));
            }

            if (!almacen_origen_.equals("")) {
                DSAlmacen dsAlmacen = new DSAlmacen();
                ParteAlmacen.setAlmacenOrigen(dsAlmacen.loadAlmacen(almacen_origen_));
            }

            if (!almacen_destino_.equals("")) {
                DSAlmacen dsAlmacen = new DSAlmacen();
                ParteAlmacen.setAlmacenDestino(dsAlmacen.loadAlmacen(almacen_destino_));
            }

            // The database is closed before the spinners are filled, because each cargar* method
            // opens and closes it again. Every spinner's first selection is set from the header
            // object loaded above.
            ERPMobile.closeDB();

            //init spinners
            cargarAlmacenesOrigen(ParteAlmacen.getAlmacenOrigen());
            cargarAlmacenesDestino(ParteAlmacen.getAlmacenDestino());
            cargarSeries(ParteAlmacen.getSerie());

            // Long-pressing a row opens the context menu built in onCreateContextMenu.
            registerForContextMenu(listview_partesStock);
            // Runs after the spinners exist, because it reads their adapters to set selections and
            // changes title views by type.
            initInterface();

        } catch (Exception e) {
            Log.e("ERPMobile", "PartesAlmacenCabecera::onCreate:", e);
            // Any setup failure leaves this screen for Principal instead of showing a half-built
            // one.
            volverAPrincipal();
        }
    }


    /**
     * Only changes the icon of the "new" action to show whether creating is possible;
     * onOptionsItemSelected still calls nuevoParteAlmacen, which repeats these checks and explains
     * the failure. invalidateOptionsMenu from the spinner listeners re-runs this method after each
     * change.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.partes_almacen_menu, menu);
        menuActionBar = menu;

        MenuItem item_nuevo = menu.findItem(R.id.partes_almacen_menu_anadir);

        // Bit 4 of the seller's flags is what both this method and nuevoParteAlmacen test before
        // creating. Pinventario is checked for type 71 and Ptransferencia for type 70; if the bit
        // is missing the method returns with the disabled icon.
        if (ParteAlmacen.getTipo_() == 71) {
            if ((ERPMobile.vendedor.getPinventario() & 4) != 4) {
                item_nuevo.setIcon(R.drawable.ic_actionbar_new_disabled);
                return true;
            }
        } else if (ParteAlmacen.getTipo_() == 70) {
            if ((ERPMobile.vendedor.getPtransferencia() & 4) != 4) {
                item_nuevo.setIcon(R.drawable.ic_actionbar_new_disabled);
                return true;
            }
        }

        // A missing origin warehouse or series (-1) disables creating for both types.
        if  ((ParteAlmacen.getAlmacenOrigen().getAlmacen_().equals("")) ||
                (ParteAlmacen.getSerie().getSerie_() == -1)) {
            item_nuevo.setIcon(R.drawable.ic_actionbar_new_disabled);
        } else {
            // Type 70 also needs a destination warehouse.
            if ((ParteAlmacen.getTipo_() == 70) &&
                    ((ParteAlmacen.getAlmacenOrigen().getAlmacen_().equals("") ||
                    (ParteAlmacen.getAlmacenDestino().getAlmacen_().equals("")))))
                item_nuevo.setIcon(R.drawable.ic_actionbar_new_disabled);
            else {
                // Type 70 also needs origin and destination to differ. For example, "01" and "01"
                // keep the disabled icon.
                if ((ParteAlmacen.getTipo_() == 70) &&
                        (ParteAlmacen.getAlmacenOrigen().getAlmacen_().equals(ParteAlmacen.getAlmacenDestino().getAlmacen_())))
                    item_nuevo.setIcon(R.drawable.ic_actionbar_new_disabled);
                else {
                    item_nuevo.setIcon(R.drawable.ic_actionbar_new);
                    item_nuevo.setEnabled(true);
                }
            }
        }
        return true;
    }

    /**
     * The "new" action goes through the stock warning first when tipo_ is 93 and
     * "inventario_tipo_stock" is "2" (also the default). Otherwise it goes straight to
     * nuevoParteAlmacen. The home arrow behaves like Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.partes_almacen_menu_anadir) {
            // The warning uses request code 81; only a positive answer reaches nuevoParteAlmacen,
            // through onFinishFragmentDialog.
            if ((tipo_ == 93) && (ERPMobile.bdPrefs.getString("inventario_tipo_stock", "2").equals("2")))
                avisoActualizarStock();
            else
                nuevoParteAlmacen();
            return true;

        } else if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the row menu with a custom header view and shows the print entry only when ERPMobile
     * reports a mobile printer.
     */
    @SuppressLint("InflateParams")
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        //Para el titulo del menu contextual
        View headerView = getLayoutInflater().inflate(R.layout.header_context_menu, null);
        TextView titulo = headerView.findViewById(R.id.context_menu_titulo);
        titulo.setText(R.string.menu_partes_stock);
        menu.setHeaderView(headerView);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.partes_almacen_menu_context, menu);

        MenuItem item_imprimir = menu.findItem(R.id.partes_almacen_menu_imprimir_bixolon);
        if (ERPMobile.hayImpresoraMovil()) {
            item_imprimir.setVisible(true);
            item_imprimir.setEnabled(true);
        } else {
            item_imprimir.setVisible(false);
            item_imprimir.setEnabled(false);
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Stores the pressed row in the ParteAlmacen field so that onContextItemSelected can act
        // on it; this replaces the header selection object that field held before.
        ParteAlmacen = PartesAlmacenAdapter.getItem(info.position);
    }

    /**
     * Sends each menu choice to the matching action for the row stored by onCreateContextMenu;
     * "cancel" just closes the menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.partes_almacen_menu_editar) {
            abrirParteAlmacen(ParteAlmacen);
            return true;

        } else if (itemId == R.id.partes_almacen_menu_eliminar) {
            borrarParteAlmacen(ParteAlmacen);
            return true;
        } else if (itemId == R.id.partes_almacen_menu_imprimir_bixolon) {
            imprimirParteAlmacen(ParteAlmacen);
            return true;
        } else if (itemId == R.id.partes_almacen_menu_cancelar) {
            return true;
        } else return super.onContextItemSelected(item);
    }

    /**
     * Reloads the list on every return to this screen, so changes made in the document activity
     * show up.
     */
    @Override
    protected void onResume(){
        super.onResume();
        cargarPartesAlmacen();
    }

    /**
     * Back always goes to Principal rather than to whichever activity is under this one.
     */
    public void onBackPressed (){
        volverAPrincipal();
    }

    /**
     * Applies the app's fixed orientation again after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation (ERPMobile.SCREEN_ORIENTATION);
    }

    /**
     * Asks for confirmation before creating a type-93 document, with a negative button; request 81
     * links the answer back to onFinishFragmentDialog.
     */
    private void avisoActualizarStock() {
        int Request = 81;
        try {
            String sTitulo, sTexto;

            sTitulo = getResources().getString(R.string.atencion);
            sTexto  = getResources().getString(R.string.aviso_actualizar_stock_inventario);

            // The dialog reports its result through ERPMobileDialogInterface, not through a return
            // value.
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en PartesAlmacenCabecera:avisoActualizarStock", e);
        }
    }


    /**
     * Runs a chain of checks; the first one that fails shows an error dialog with request 14,
     * which onFinishFragmentDialog ignores. Only when all pass does it open the ParteAlmacen
     * activity for a new document and close this screen.
     */
    private void nuevoParteAlmacen() {
        try {
            // Copies the current spinner choices into the header object so that every check below
            // reads what is on screen.
            interfaceToParteAlmacen();

            // Checks run in a fixed order: same warehouse, pending documents, create permission
            // (bit 4), missing origin, missing series, missing warehouses for type 70, different
            // warehouses, seller series, seller warehouse, inactive series.
            if ((ParteAlmacen.getTipo_() == 70) &&
                    (ParteAlmacen.getAlmacenOrigen().getAlmacen_() == ParteAlmacen.getAlmacenDestino().getAlmacen_())) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.error_transferencia_mismo_almacen);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else
                if  ((ParteAlmacen.getTipo_() == 71) && (bDocsPendientes)) {
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = getResources().getString(R.string.parte_almacen_hay_documentos_venta);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                } else
                    if  ((ParteAlmacen.getTipo_() == 71) && ((ERPMobile.vendedor.getPinventario() & 4) != 4)) {
                        int Request = 14;
                        String sTitulo = getResources().getString(R.string.error);
                        String sTexto = getResources().getString(R.string.usuario_sin_permiso_v2, ERPMobile.vendedor.getLogin(), getString(R.string._crear_), getString(R.string._inventarios_));
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                    } else
                        if  ((ParteAlmacen.getTipo_() == 70) && ((ERPMobile.vendedor.getPtransferencia() & 4) != 4)) {
                            int Request = 14;
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.usuario_sin_permiso_v2, ERPMobile.vendedor.getLogin(), getString(R.string._crear_), getString(R.string._transferencias_));
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        } else
                            if (ParteAlmacen.getAlmacenOrigen().getAlmacen_().equals("")) {
                                int Request = 14;
                                String sTitulo = getResources().getString(R.string.error);
                                String sTexto = getResources().getString(R.string.seleccione_almacen_crear_documento);
                                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                            } else
                                if (ParteAlmacen.getSerie().getSerie_() == -1) {
                                    int Request = 14;
                                    String sTitulo = getResources().getString(R.string.error);
                                    String sTexto = getResources().getString(R.string.seleccione_serie_crear_documento);
                                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                                } else
                                    if  ((ParteAlmacen.getTipo_() == 70) && ((ParteAlmacen.getAlmacenOrigen().getAlmacen_().equals("")) || (ParteAlmacen.getAlmacenDestino().getAlmacen_().equals("")))) {
                                        int Request = 14;
                                        String sTitulo = getResources().getString(R.string.error);
                                        String sTexto = getResources().getString(R.string.seleccione_almacen_origen_destino);
                                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                                        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                                    } else
                                        if  ((ParteAlmacen.getTipo_() == 70) && (ParteAlmacen.getAlmacenOrigen().getAlmacen_().equals(ParteAlmacen.getAlmacenDestino().getAlmacen_()))) {
                                            int Request = 14;
                                            String sTitulo = getResources().getString(R.string.error);
                                            String sTexto = getResources().getString(R.string.almacen_origen_destino_distintos);
                                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                                        } else
                                            if ((ERPMobile.vendedor.getSerie_() > 0) && (ERPMobile.vendedor.getSerie_() != ParteAlmacen.getSerie().getSerie_())) {
                                                int Request = 14;
                                                String sTitulo = getResources().getString(R.string.error);
                                                String sTexto = getResources().getString(R.string.vendedor_serie_asociada, ERPMobile.vendedor.getLogin(), String.valueOf(ERPMobile.vendedor.getSerie_()));
                                                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                                                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                                            } else
                                                if  ((ParteAlmacen.getTipo_() == 70) && (!ERPMobile.vendedor.getAlmacen_().isEmpty())) {
                                                    int Request = 14;
                                                    String sTitulo = getResources().getString(R.string.error);
                                                    String sTexto = getResources().getString(R.string.vendedor_almacen_asociado, ERPMobile.vendedor.getLogin(), ERPMobile.vendedor.getAlmacen_());
                                                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                                                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                                                } else
                                                    if  ((ParteAlmacen.getTipo_() == 71) && (!ERPMobile.vendedor.getAlmacen_().isEmpty()) && (!ERPMobile.vendedor.getAlmacen_().equals(ParteAlmacen.getAlmacenOrigen().getAlmacen_()))) {
                                                        int Request = 14;
                                                        String sTitulo = getResources().getString(R.string.error);
                                                        String sTexto = getResources().getString(R.string.vendedor_almacen_asociado, ERPMobile.vendedor.getLogin(), ERPMobile.vendedor.getAlmacen_());
                                                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                                                        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                                                    } else
                                                        if (!ParteAlmacen.getSerie().isActiva()) {
                                                            int Request = 14;
                                                            String sTitulo = getResources().getString(R.string.error);
                                                            String sTexto = getResources().getString(R.string.no_docs_serie_inactiva, String.valueOf(ParteAlmacen.getSerie().getSerie_()));
                                                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                                                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                                                        } else {
                                                            // Passes the chosen values as extras. KEY_DOCUMENTO
                                                            // carries the header's document number, which
                                                            // cargarPartesAlmacen sets to -1.
                                                            Intent nuevoParteAlmacen = new Intent(this, ParteAlmacen.class);
                                                            nuevoParteAlmacen.putExtra("KEY_TIPO", ParteAlmacen.getTipo_());
                                                            nuevoParteAlmacen.putExtra("KEY_ALMACEN_ORIGEN", ParteAlmacen.getAlmacenOrigen().getAlmacen_());
                                                            nuevoParteAlmacen.putExtra("KEY_ALMACEN_DESTINO", ParteAlmacen.getAlmacenDestino().getAlmacen_());
                                                            nuevoParteAlmacen.putExtra("KEY_SERIE", ParteAlmacen.getSerie().getSerie_());
                                                            nuevoParteAlmacen.putExtra("KEY_DOCUMENTO", ParteAlmacen.getDocumento_());
                                                            startActivity(nuevoParteAlmacen);
                                                            // This screen closes after starting the new
                                                            // document.
                                                            finish();
                                                        }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en PartesAlmacenCabecera:nuevoParteAlmacen", e);
        }
    }

    /**
     * Fills the origin spinner with every warehouse from DSAlmacen and selects the given one. The
     * listener attached afterwards reacts to user changes only.
     */
    private void cargarAlmacenesOrigen(TAlmacen Almacen) {
        try {
            ERPMobile.openDBRead();
            DSAlmacen dsAlmacen = new DSAlmacen();
            // The database is opened for the query and closed before the adapter is built, so the
            // spinner only holds the loaded list.
            almacenesOrigenParaSpinner = dsAlmacen.getAlmacenesParaSpinner("Todos");
            ERPMobile.closeDB();

            almacenesOrigenAdapter = new AlmacenesAdapter(this, R.layout.spinner_item_small, almacenesOrigenParaSpinner);
            almacenesOrigenAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinner_almacen_origen.setAdapter(almacenesOrigenAdapter);
            // getPosition looks up the given warehouse in the adapter.
            spinner_almacen_origen.setSelection(almacenesOrigenAdapter.getPosition(Almacen));

            spinner_almacen_origen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Order matters: guardarUltimos updates the filter fields that
                    // cargarPartesAlmacen reads, and invalidateOptionsMenu then recomputes the
                    // "new" icon from the updated header.
                    if (initAlOrigen) {
                        guardarUltimos();
                        cargarPartesAlmacen();
                        invalidateOptionsMenu();
                    } else
                        initAlOrigen = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en PartesAlmacenCabecera:cargarAlmacenesOrigen", e);
        }
    }

    /**
     * Same setup as the origin spinner, for the destination warehouse, with its own init flag and
     * the same save-reload-redraw sequence.
     */
    private void cargarAlmacenesDestino(TAlmacen Almacen) {
        try {
            ERPMobile.openDBRead();
            DSAlmacen dsAlmacen = new DSAlmacen();
            almacenesDestinoParaSpinner = dsAlmacen.getAlmacenesParaSpinner("Todos");
            ERPMobile.closeDB();

            almacenesDestinoAdapter = new AlmacenesAdapter(this, R.layout.spinner_item_small, almacenesDestinoParaSpinner);
            almacenesDestinoAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinner_almacen_destino.setAdapter(almacenesDestinoAdapter);
            spinner_almacen_destino.setSelection(almacenesDestinoAdapter.getPosition(Almacen));

            spinner_almacen_destino.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (initAlDestino) {
                        guardarUltimos();
                        cargarPartesAlmacen();
                        invalidateOptionsMenu();
                    } else
                        initAlDestino = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en PartesAlmacenCabecera:cargarAlmacenesDestino", e);
        }
    }

    /**
     * Same setup as the warehouse spinners, for the series list from DSSerie.
     */
    private void cargarSeries(TSerie Serie) {
        try {
            ERPMobile.openDBRead();
            DSSerie dsSerie = new DSSerie();
            seriesParaSpinner = dsSerie.getSeriesParaSpinner("Todas");
            ERPMobile.closeDB();

            seriesAdapter = new SeriesAdapter(this, R.layout.spinner_item_small, seriesParaSpinner);
            seriesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
            spinner_serie.setAdapter(seriesAdapter);
            spinner_serie.setSelection(seriesAdapter.getPosition(Serie));

            spinner_serie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (initSerie) {
                        guardarUltimos();
                        cargarPartesAlmacen();
                        invalidateOptionsMenu();
                    } else
                        initSerie = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en PartesAlmacenCabecera:cargarSeries", e);
        }
    }

    /**
     * Opens an existing document in the ParteAlmacen activity by type, series and document number;
     * this screen stays open underneath.
     */
    private void abrirParteAlmacen(TParteAlmacen ParteAlmacen) {
        Intent abrirParteAlmacen = new Intent(this, ParteAlmacen.class);
        abrirParteAlmacen.putExtra("KEY_TIPO", ParteAlmacen.getTipo_());
        abrirParteAlmacen.putExtra("KEY_SERIE", ParteAlmacen.getSerie().getSerie_());
        abrirParteAlmacen.putExtra("KEY_DOCUMENTO", ParteAlmacen.getDocumento_());
        startActivity(abrirParteAlmacen);
    }

    /**
     * Loads the full record first so that the permission check and the later delete use the stored
     * document, not the list row. If the delete permission (bit 1) is missing an error dialog is
     * shown; otherwise a confirmation dialog with request 28 is shown.
     */
    private void borrarParteAlmacen(TParteAlmacen ParteAlmacen) {
        try {
            ERPMobile.openDBRead();
            DSParteAlmacen dsParteAlmacen = new DSParteAlmacen();
            // The loaded record is kept in ParteAlmacenABorrar because the delete itself happens
            // later, in onFinishFragmentDialog.
            ParteAlmacenABorrar = dsParteAlmacen.loadParteAlmacen(ParteAlmacen.getTipo_(), ParteAlmacen.getSerie().getSerie_(), ParteAlmacen.getDocumento_());
            ERPMobile.closeDB();
            if  ((ParteAlmacenABorrar.getTipo_() == 71) && ((ERPMobile.vendedor.getPinventario() & 1) != 1)) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.usuario_sin_permiso_v2, ERPMobile.vendedor.getLogin(), getString(R.string._eliminar_), getString(R.string._inventarios_));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if  ((ParteAlmacenABorrar.getTipo_() == 70) && ((ERPMobile.vendedor.getPtransferencia() & 1) != 1)) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error);
                String sTexto = getResources().getString(R.string.usuario_sin_permiso_v2, ERPMobile.vendedor.getLogin(), getString(R.string._eliminar_), getString(R.string._transferencias_));
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else {
                // Request 28 with a negative button; only a positive answer deletes.
                int Request = 28;
                String sTitulo = getResources().getString(R.string.eliminar_documento);
                String sTexto = getResources().getString(R.string.texto_eliminar_documento);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }

        } catch (Exception e) {
            Log.e("ERPMobile", "Error PartesAlmacenCabecera::borrarParteAlmacen", e);
        }
    }

    /**
     * Opens the document like abrirParteAlmacen, with an extra "imprimir" flag that the document
     * activity receives.
     */
    private void imprimirParteAlmacen(TParteAlmacen parteAlmacen) {
        Intent abrirParteAlmacen = new Intent(this, ParteAlmacen.class);
        abrirParteAlmacen.putExtra("KEY_TIPO", parteAlmacen.getTipo_());
        abrirParteAlmacen.putExtra("KEY_SERIE", parteAlmacen.getSerie().getSerie_());
        abrirParteAlmacen.putExtra("KEY_DOCUMENTO", parteAlmacen.getDocumento_());
        //Marcar el documento para imprimir
        abrirParteAlmacen.putExtra("imprimir",true);
        startActivity(abrirParteAlmacen);
    }

    /**
     * Starts Principal and finishes this activity.
     */
    private void volverAPrincipal() {
        Intent mostrasPrincipal = new Intent(this, Principal.class);
        startActivity(mostrasPrincipal);
        finish();
    }

    /**
     * Clears the header's document number, then loads the rows for the current filters if the
     * seller has the query permission (bit 8). Without it, only the message text is set, and the
     * rows shown depend on what listaPartes already holds.
     */
    private void cargarPartesAlmacen() {
        try {
            // -1 is the document number that nuevoParteAlmacen passes on as KEY_DOCUMENTO.
            ParteAlmacen.setDocumento_(-1);

            // Pinventario is checked for type 71 and Ptransferencia for type 70; the message is
            // written into the empty-list view.
            if ((ParteAlmacen.getTipo_() == 71) && ((ERPMobile.vendedor.getPinventario() & 8) != 8)) {
                tv_no_documentos.setText(getResources().getString(R.string.usuario_sin_permiso_v2, ERPMobile.vendedor.getLogin(), getString(R.string._consultar_), getString(R.string._inventarios_)));
            } else if ((ParteAlmacen.getTipo_() == 70) && ((ERPMobile.vendedor.getPtransferencia() & 8) != 8)) {
                tv_no_documentos.setText(getResources().getString(R.string.usuario_sin_permiso_v2, ERPMobile.vendedor.getLogin(), getString(R.string._consultar_), getString(R.string._transferencias_)));
            } else {
                ERPMobile.openDBRead();
                DSParteAlmacen dsParteAlmacen = new DSParteAlmacen();
                // Type 93 ignores the destination filter by passing ""; other types filter by both
                // warehouses.
                if (tipo_ == 93)
                    listaPartes = dsParteAlmacen.loadPartesAlmacen(tipo_, serie_, almacen_origen_, "");
                else
                    listaPartes = dsParteAlmacen.loadPartesAlmacen(tipo_, serie_, almacen_origen_, almacen_destino_);
                ERPMobile.closeDB();
            }

            // A null or empty result hides the list and shows the empty-list message.
            if ((listaPartes != null) && (listaPartes.size() > 0)) {
                listview_partesStock.setVisibility(View.VISIBLE);
                tv_no_documentos.setVisibility(View.GONE);
                // A new adapter is created on each load, and the sort handlers use this field, so
                // they always act on the latest one.
                PartesAlmacenAdapter = new PartesAlmacenAdapter(this, listaPartes);

                listview_partesStock.setOnItemClickListener(itemClickListener);
                listview_partesStock.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                listview_partesStock.setAdapter(PartesAlmacenAdapter);
            } else {
                listview_partesStock.setVisibility(View.GONE);
                tv_no_documentos.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en PartesAlmacenCabecera:cargarPartesAlmacen", e);
        }
    }

    /**
     * Copies the spinner selections into the header object by position, matching each spinner's
     * list.
     */
    private void interfaceToParteAlmacen() {
        try {
            TSerie Serie = seriesParaSpinner.get(spinner_serie.getSelectedItemPosition());
            ERPMobile.openDBRead();
            DSSerie dsSerie = new DSSerie();
            // The series is reloaded by number through DSSerie rather than taken from the spinner
            // list, and nuevoParteAlmacen reads isActiva on this reloaded object.
            ParteAlmacen.setSerie(dsSerie.loadSerie(Serie.getSerie_()));

            TAlmacen AlmacenOrigen = almacenesOrigenParaSpinner.get(spinner_almacen_origen.getSelectedItemPosition());
            ParteAlmacen.setAlmacenOrigen(AlmacenOrigen);

            TAlmacen AlmacenDestino = almacenesDestinoParaSpinner.get(spinner_almacen_destino.getSelectedItemPosition());
            ParteAlmacen.setAlmacenDestino(AlmacenDestino);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en PartesAlmacenCabecera:interfaceToParteAlmacen", e);
        }
    }


    /**
     * Selects the header values in the spinners again and applies the type layout. For type 93 the
     * destination column, spinner and spinner title are hidden and the origin labels are renamed.
     */
    private void initInterface () {
        spinner_serie.setSelection(seriesAdapter.getPosition(ParteAlmacen.getSerie()));

        spinner_almacen_origen.setSelection(almacenesOrigenAdapter.getPosition(ParteAlmacen.getAlmacenOrigen()));
        spinner_almacen_destino.setSelection(almacenesDestinoAdapter.getPosition(ParteAlmacen.getAlmacenDestino()));

        // Only type 93 changes the layout; any other type keeps both warehouse columns and gets
        // the transfer list title.
        if (tipo_ == 93) {
            tv_almacen_origen_titulo.setText(R.string.almacen_);
            tv_almacen_destino_titulo.setVisibility(View.GONE);
            spinner_almacen_destino.setVisibility(View.GONE);

            tv_spinner_almacen_origen_titulo.setText(R.string.almacen);
            tv_spinner_almacen_destino_titulo.setVisibility(View.GONE);
            tv_cabecera_titulo.setText(R.string.lista_documentos_inventario);
        } else {
            tv_cabecera_titulo.setText(R.string.lista_documentos_transferencia);
        }
    }

    /**
     * Reads all three spinners and, for each one, saves it as the last-used preference and updates
     * the header object and the filter fields. onCreate reads these preferences back when no
     * default or extra is given.
     */
    private void guardarUltimos() {
        TSerie Serie = seriesAdapter.getItem(spinner_serie.getSelectedItemPosition());
        // These keys are the same ones onCreate falls back to.
        ERPMobile.setIntPref(ERPMobile.bdPrefs, "serie_ult_doc_cab", Serie.getSerie_());
        ParteAlmacen.setSerie(Serie);
        serie_ = Serie.getSerie_();

        TAlmacen AlmacenOrigen = almacenesOrigenAdapter.getItem(spinner_almacen_origen.getSelectedItemPosition());
        ERPMobile.setStringPref(ERPMobile.bdPrefs, "ult_almacen_origen", AlmacenOrigen.getAlmacen_());
        ParteAlmacen.setAlmacenOrigen(AlmacenOrigen);
        almacen_origen_ = AlmacenOrigen.getAlmacen_();

        TAlmacen AlmacenDestino= almacenesDestinoAdapter.getItem(spinner_almacen_destino.getSelectedItemPosition());
        ERPMobile.setStringPref(ERPMobile.bdPrefs, "ult_almacen_destino", AlmacenDestino.getAlmacen_());
        ParteAlmacen.setAlmacenDestino(AlmacenDestino);
        almacen_destino_ = AlmacenDestino.getAlmacen_();
    }

    /**
     * Handles dialog results. Request 81 with OK goes on to create the document, request 28 with
     * OK deletes ParteAlmacenABorrar, and other codes, such as 14, are ignored.
     */
    @Override
    public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
        try {
            // Reached only after a positive answer to the stock warning from avisoActualizarStock.
            if (RequestCode == 81 && ResultCode == Activity.RESULT_OK){
                nuevoParteAlmacen();
            }

            // Reached only after a positive answer to the delete confirmation from
            // borrarParteAlmacen.
            if (RequestCode == 28 && ResultCode == Activity.RESULT_OK) {
                // The list is reloaded only when eliminarParteAlmacen reports success; otherwise
                // nothing changes on screen.
                boolean eliminado = ParteAlmacenABorrar.eliminarParteAlmacen();
                if (eliminado) {
                    Toast.makeText(this, "El parte de almacen " + String.valueOf(ParteAlmacenABorrar.getSerie().getSerie_()) + "/" + String.valueOf(ParteAlmacenABorrar.getDocumento_()) + " se ha borrado correctamente.", Toast.LENGTH_SHORT).show();
                    cargarPartesAlmacen();
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en partesalmacencabecera::onFinishFragmentDialog", e);
        }
    }

}

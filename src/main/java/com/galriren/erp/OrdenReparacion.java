/*
 * Drives the Android screen for viewing, creating and editing one repair order, together with its
 * work lines, advance payments, signature, attached files and printed or PDF output. Start-up
 * reads intent extras and then loads the order on a background executor, from a JSON backup, from
 * the database or as a new order. The main thread then fills the header, builds the tab fragments
 * and runs a chained sequence of start-up prompts. Nearly every dialog reports back through
 * onFinishFragmentDialog, keyed by the request code it was created with, and that method resumes
 * the matching flow. Shared flags such as editado, editadoAnticipo, bImprimir, bImprimirPDF,
 * bEnviarPDF, bCerrar and iAdjuntarFichero carry intent across these asynchronous steps, so that
 * cerrarOrdenReparacion knows what to do once a save succeeds.
 */
package com.galriren.erp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.pelbedor.dialog.SpotsDialog;
import com.lanronia.javaandroid.TJSONObject;
import com.google.android.material.tabs.TabLayout;
import com.galriren.adapters.ConceptosCarteraAdapter;
import com.galriren.adapters.GaleriaAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAccion;
import com.galriren.clases.TCliente;
import com.galriren.clases.TConceptoCartera;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TLineaOrdenTrabajo;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.clases.TOrdenTrabajo;
import com.galriren.clases.TSubcuenta;
import com.galriren.datasources.DSAccion;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSConceptoCartera;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.datasources.DSOrdenReparacion;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.CambiarNDocDialog;
import com.galriren.dialogs.EditTextDialog;
import com.galriren.dialogs.FirmaDialog;
import com.galriren.dialogs.SpinnerDialog;
import com.galriren.fragments.ordenesreparacion.OrdenReparacionCobrosFragment;
import com.galriren.fragments.ordenesreparacion.OrdenReparacionDatosFragment;
import com.galriren.fragments.ordenesreparacion.OrdenReparacionFilesFragment;
import com.galriren.fragments.ordenesreparacion.OrdenReparacionTrabajosFragment;
import com.galriren.fragments.ordenesreparacion.OrdenTrabajoLineasFragment;
import com.galriren.impresion.GeneradorPDF;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.utils.BackupDocumento;
import com.galriren.utils.ExecutorsActivity;
import com.galriren.utils.SpinnerUtils;
import com.galriren.utils.StrUtils;
import com.galriren.viewpageradapters.OrdenReparacionViewPagerAdapter;
import com.galriren.viewpageradapters.OrdenesTrabajoViewPagerAdapter;
import com.ortiz.touch.ExtendedViewPager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * Activity that also acts as the result listener for its AvisoDialog, EditTextDialog,
 * SpinnerDialog and FirmaDialog instances, and as the click and long-click listener for header
 * views. Header widgets are bound to the fields of tOrdenReparacion, which is the only copy that
 * gets edited. Tab fragments call back into the public methods below, such as clickAnticipo,
 * eliminarLineaOrdenTrabajo and mostrarGaleriaMultimedia.
 */
public class OrdenReparacion extends ExecutorsActivity implements
        ERPMobileDialogInterface, View.OnLongClickListener, View.OnClickListener {

    //defino mi adaptador de pestañas
    public OrdenReparacionViewPagerAdapter mAdapter_ordenreparacion;
    //defino Viewpages
    private ViewPager mViewPager;
    /**
     * Working copy of the order shown and edited on screen. initParams creates an empty one, and
     * cargarOrdenReparacion or the backup restore replaces or fills it before any view reads it.
     */
    public TOrdenReparacion tOrdenReparacion;
    /**
     * Advance payment currently being acted on. clickAnticipo and deleteAnticipo set it. Receipt
     * printing, the delete confirmation (request 45) and the printing prompt (request 16) consume
     * it, and it is set back to null after each of those paths.
     */
    public TMovimientoCartera MovCarteraSeleccionado;
    /**
     * True once the order header or its lines have unsaved changes. It selects the discard prompt
     * in onBackPressed, forces a save before printing or attaching, and picks the save branch in
     * guardarOrdenReparacion.
     */
    public boolean editado;
    /**
     * True when advances changed in memory but were not yet written to the database. For types 24
     * and 73 the advance is written at once and this flag drops back to false straight away.
     */
    boolean editadoAnticipo;
    public boolean bNuevaOrden;
    /**
     * Result of the last save attempt. It is false whenever the save was deferred behind a dialog.
     */
    boolean guardado;
    /**
     * When true, the next onResume leaves the screen. It is also read by verPDF and
     * adjuntarPDFMail to choose the "after saving" variant of the PDF action.
     */
    boolean bCerrar;
    /**
     * Pending follow-up actions after a successful save, read in cerrarOrdenReparacion.
     * bCerrarTrasImprimir makes the screen close once the print format has been handled.
     */
    private boolean bImprimir, bImprimirPDF, bEnviarPDF, bCerrarTrasImprimir;
    /**
     * Copied from intent extras in initParams; they ask the screen to print, show a PDF or mail a
     * PDF straight after loading (see hacerComprobacionesInicio step 0).
     */
    boolean bEntrarImprimir, bEntrarImprimirPDF, bEntrarEnviarPDF;
    /**
     * Request code for the number-change activity; its result is handled in onActivityResult.
     */
    private final int CAMBIAR_NUMERO_ORDEN = 10;
    private LinearLayout barra_estado;
    private String formaenvio_;
    private File fDocFolder;
    private ArrayList<String> alImagenes;
    private TLineaOrdenTrabajo tLineaOrdenTrabajoSeleccionada;
    private ExtendedViewPager evp_galeria_fullscreen;
    /**
     * Attachment to resume after a forced save: -1 means none, 129 reopens the file picker and 130
     * reopens the camera.
     */
    int iAdjuntarFichero = -1;
    /**
     * Computed in consultarPermisos from bit 8 of the vendor's cost rights; always false for
     * finalized or invoiced orders.
     */
    public boolean permisoCostes = false;
    /**
     * bPermitirDtoImporte and bMostrarVentanaSaldo come from preferences; bPedirAnticipo and
     * bEntrarFirmar come from the intent. bStockDesvalidado records that loading removed the order
     * from stock, which leaving the screen must undo.
     */
    private boolean bPermitirDtoImporte = false, bMostrarVentanaSaldo = false,
            bPedirAnticipo = false, bStockDesvalidado = false, bPedirGuardar = false,
            bDesdeReferencia = false, bEntrarFirmar = false;
    boolean bMostrarTrabajosPrimero;
    public boolean bFragFirmado = false;
    /**
     * Order key and creation parameters taken from the intent. A value of -1 in type, series or
     * number makes cargarOrdenReparacion create a new order.
     */
    private int iTipo_, iSerie_, iDocumento_, iCliente_;
    private String sAlmacen_, sObjeto_, sEstado_;
    private RelativeLayout layout_pantalla;
    private ImageView iv_finalizado, iv_facturado, iv_validado;
    private LinearLayout layout_anticipo, layout_pendiente, ll_focus_totales_row, ll_totales_trabajo;
    private TextView tv_num_documento, tv_cliente,
            tv_cliente_cod, tv_cliente_cif, tv_fecha, tv_saldo, tv_anticipo,
            tv_pendiente, tv_almacen, tv_serie, tv_subtotal, tv_total, tv_iva, tv_tasas, tv_impdto, tv_pordto, tv_rec_eq;
    public TextView tv_trabajo_total_iva;
    public TextView tv_trabajo_total_materiales;
    public TextView tv_trabajo_total_maquinaria;
    public TextView tv_trabajo_total_mano_obra;
    public TextView tv_trabajo_total_otros;
    public TextView tv_trabajo_total;
    private InputMethodManager imm;
    /**
     * Total of the order as loaded. comprobarRiesgoyGuardar subtracts it for existing orders, so
     * only the increase counts against the client's credit risk.
     */
    private double totalOriginal;
    public TOrdenTrabajo tOrdenTrabajo;
    /**
     * Second, independent load of the same order. Updates pass its type as the stored type, and
     * volverADocumentoCabecera revalidates stock through it.
     */
    private TOrdenReparacion tOrdenReparacionOriginal;
    private final DecimalFormat df2 = ERPMobile.doble2dec;
    private TabLayout tabLayout;
    private ConstraintLayout cl_header;
    /**
     * Tab titles in display order. A tab's position in this list equals its TabLayout position, so
     * lookups such as indexOf("Cobros") give adapter indices. "Firma" is appended after loading
     * when the order carries a signature.
     */
    private ArrayList<String> slTabsOrdenesReparacion = new ArrayList<>();
    public boolean bTabTrabajosVisible = false;
    /**
     * Format choices offered by the last SpinnerDialog. The position returned in KEY_SPINNER
     * indexes this list.
     */
    private ArrayList<SpinnerUtils> slFormatosDisponibles;
    /**
     * Preference key under which the chosen print or PDF format is remembered per series;
     * pedirFormato builds it.
     */
    private String sKeyFormato;
    private GaleriaAdapter imagesfsAdapter;
    private String nombre_documento;
    /**
     * Digits typed so far by a hardware barcode scanner; dispatchKeyEvent consumes it when Enter
     * arrives.
     */
    private String codigoBarras_ = "";
    /**
     * True while the full-screen image pager covers the screen. Back then closes only the pager,
     * and the options menu hides every action.
     */
    public boolean bMostrandoGaleria = false;

    //**************************************************************************************************
    //          EVENTOS LIFECYCLE
    //**************************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is logged and the screen returns to its caller instead of
        // staying half built.
        try {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.orden_reparacion);

            // The loader stays up until mostrarOrdenReparacion's main-thread step hides it after
            // the order has loaded.
            ERPMobile.mostrarLoader(this, R.string.cargando_orden);
            ERPMobile.conectarImpresoraMovil();

            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            barra_estado = findViewById(R.id.barra_estado);
            ERPMobile.actualizarBarraEstado(barra_estado);
            // initParams must run before initInterface, because initInterface reads
            // bMostrarTrabajosPrimero and the load it starts needs the intent keys.
            initParams();
            initInterface();
        } catch (Exception e) {
            Log.e("ERPMobile", "Documento::onCreate", e);
            volverADocumentoCabecera();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Moves focus to a neutral row and hides the keyboard, so no field is left focused
            // when the screen comes back.
            ll_focus_totales_row.requestFocus();
            imm.hideSoftInputFromWindow(ll_focus_totales_row.getWindowToken(), 0);
            // A pending close set during an earlier step leaves the screen on this resume.
            if (bCerrar) {
                onBackPressed();
                return;
            } else {
                // On the first resume of a screen opened only to show or mail a PDF, the close is
                // armed here. The next resume, after the viewer or mail app returns, then leaves.
                if (bEntrarImprimirPDF || bEntrarEnviarPDF) {
                    bCerrar = true;
                }
            }

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::onResume", e);
        }

    }

    //**************************************************************************************************
    //          EVENTOS MENU
    //**************************************************************************************************

    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        try {
            getMenuInflater().inflate(R.menu.orden_reparacion_menu, menu1);
            //Ocultando y desactivando botones según permisos
            MenuItem item_nuevalinea = menu1.findItem(R.id.orden_reparacion_menu_nuevoitem);
            MenuItem item_guardar = menu1.findItem(R.id.orden_reparacion_menu_guardar);
            MenuItem item_cancelar = menu1.findItem(R.id.orden_reparacion_menu_cancelar);
            MenuItem item_imprimir = menu1.findItem(R.id.orden_reparacion_menu_imprimir);
            MenuItem item_ver_pdf = menu1.findItem(R.id.orden_reparacion_menu_ver_pdf);
            MenuItem item_enviar_email = menu1.findItem(R.id.orden_reparacion_menu_enviar_mail);

            // The add item is reset to visible and enabled each time the menu is rebuilt, and the
            // checks below only take it away.
            item_nuevalinea.setVisible(true);
            item_nuevalinea.setEnabled(true);
            item_nuevalinea.setIcon(R.drawable.ic_actionbar_new);
            // A non-editable order (see esEditable) also has its save item disabled.
            if (!esEditable()) {
                item_nuevalinea.setEnabled(false);
                item_nuevalinea.setIcon(R.drawable.ic_actionbar_new_disabled);
                item_guardar.setEnabled(false);
                item_guardar.setIcon(R.drawable.ic_actionbar_save_disabled);
            }
            // The add item is offered only on the "Cobros" tab, where it opens the advance dialog.
            // The selected tab position is used directly as an index into slTabsOrdenesReparacion.
            if (   tabLayout == null
                || tabLayout.getSelectedTabPosition() == -1
                || !slTabsOrdenesReparacion.get(tabLayout.getSelectedTabPosition()).equals("Cobros") ) {
                item_nuevalinea.setVisible(false);
                item_nuevalinea.setEnabled(false);
                item_nuevalinea.setIcon(R.drawable.ic_actionbar_new_disabled);
            }
            // The print action depends only on whether a mobile printer is configured.
            if (ERPMobile.hayImpresoraMovil()) {
                item_imprimir.setVisible(true);
                item_imprimir.setEnabled(true);
            } else {
                item_imprimir.setVisible(false);
                item_imprimir.setEnabled(false);
            }
            // The gallery overlay hides every document action until onBackPressed closes it.
            if (bMostrandoGaleria) {
                item_nuevalinea.setVisible(false);
                item_guardar.setVisible(false);
                item_cancelar.setVisible(false);
                item_imprimir.setVisible(false);
                item_ver_pdf.setVisible(false);
                item_enviar_email.setVisible(false);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparacion::onCreateOptionsMenu", e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle all of the possible menu actions.
        int itemId = item.getItemId();
        // Acts only when the selected tab is "Cobros", where it opens a new advance.
        if (itemId == R.id.orden_reparacion_menu_nuevoitem) {
            if (!slTabsOrdenesReparacion.get(tabLayout.getSelectedTabPosition()).equals("Trabajos")
                    && slTabsOrdenesReparacion.get(tabLayout.getSelectedTabPosition()).equals("Cobros")) {
                clickAnticipo();
            }
            return true;
        } else if (itemId == R.id.orden_reparacion_files_menu_nuevo_almacen) {
            // Both file actions require the "Ficheros" tab: 129 picks an existing file and 130
            // takes a photo. adjuntarFichero forces a save first when there are unsaved edits.
            if (slTabsOrdenesReparacion.get(tabLayout.getSelectedTabPosition()).equals("Ficheros")) {
                adjuntarFichero(129);
            }
            return true;
        } else if (itemId == R.id.orden_reparacion_files_menu_nuevo_camara) {
            if (slTabsOrdenesReparacion.get(tabLayout.getSelectedTabPosition()).equals("Ficheros")) {
                adjuntarFichero(130);
            }
            return true;
        } else if (itemId == R.id.orden_reparacion_menu_guardar) {
            comprobarRiesgoyGuardar();
            return true;
        } else if (itemId == R.id.orden_reparacion_menu_cancelar) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.orden_reparacion_menu_imprimir) {
            // Unsaved changes lead to a save-first prompt (request 34). Its OK sets bImprimir and
            // saves, and cerrarOrdenReparacion starts printing once the save succeeds.
            if (editado || editadoAnticipo) { //Tengo que guardar primero
                guardarImprimir();
            } else {
                iniciarImpresionMovil();
            }
            return true;
        } else if (itemId == R.id.orden_reparacion_menu_ver_pdf) {
            // With no unsaved changes bCerrar is cleared, so the PDF opens with action 1 and the
            // screen stays open afterwards.
            if (editado || editadoAnticipo) { //Tengo que guardar primero
                guardarImprimirPDF();
            } else {
                bCerrar = false;
                iniciarImpresionPDF();
            }
            return true;
        } else if (itemId == R.id.orden_reparacion_menu_enviar_mail) {
            if (editado || editadoAnticipo) { //Tengo que guardar primero
                guardarEnviarPDF();
            } else {
                // As for viewing, a cleared bCerrar picks mail action 2, which keeps the screen
                // open.
                bCerrar = false;
                iniciarEnvioMailPDF();
            }
            return true;
        } else if (itemId == R.id.orden_reparacion_files_menu_share) {
            // Shares the image currently shown in the full-screen gallery. The adapter item at the
            // current page is the image's file path.
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String sImagenActual = ((GaleriaAdapter) evp_galeria_fullscreen.getAdapter())
                    .getItem(evp_galeria_fullscreen.getCurrentItem()); //Obtengo path de la foto
            File requestFile = new File(sImagenActual);
            Uri uri;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                uri = FileProvider.getUriForFile(ERPMobile.context, ERPMobile.context.getApplicationContext().getPackageName() + ".provider", requestFile);
            } else{
                uri = Uri.fromFile(requestFile);
            }
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(shareIntent, "Share File Using!"));
            return true;
        } else if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
    }

    @Override
    public void onBackPressed() {
        try {
            // Outside the gallery, unsaved work triggers a confirmation, and otherwise the screen
            // returns to its caller.
            if (!bMostrandoGaleria) {
                if (editado || editadoAnticipo) {
                    int Request;
                    String sTitulo, sTexto, sPosTxt, sNegTxt;
                    // Header edits ask whether to discard them (request 22; OK leaves).
                    // Advance-only edits ask whether to save (request 78; OK saves, the other
                    // button leaves).
                    if (editado) { //Pedir si cancelar documento
                        Request = 22;
                        sTitulo = getResources().getString(R.string.cancelar_documento);
                        sTexto = getResources().getString(R.string.perder_cambios_documento);
                        sPosTxt = getResources().getString(R.string.si);
                        sNegTxt = getResources().getString(R.string.no);
                    } else { // tengo que guardar anticipos
                        Request = 78;
                        sTitulo = getResources().getString(R.string.anticipos_modificados);
                        sTexto = getResources().getString(R.string.guardar_anticipos);
                        sPosTxt = getResources().getString(R.string.guardar);
                        sNegTxt = getResources().getString(R.string.salir);
                    }
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.setPosTxt(sPosTxt);
                    dialogFragment.setNegTxt(sNegTxt);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                } else {
                    volverADocumentoCabecera();
                }
                return;
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::onBackPressed", e);
            return;
        }
        // Si se está mostrando la galería, el botón atrás solo la cierra
        try {
            // Gallery branch: hides the pager, empties its adapter and rebuilds the menu so the
            // document actions reappear.
            bMostrandoGaleria = false;
            evp_galeria_fullscreen.setVisibility(View.GONE);
            imagesfsAdapter.clear();
            evp_galeria_fullscreen.getAdapter().notifyDataSetChanged();
            invalidateOptionsMenu();
        } catch (Exception ignored) {}

    }

    //**************************************************************************************************
    //          PERMISOS
    //**************************************************************************************************

    public boolean esEditable() {

        // New orders need the save right and existing orders need the modify right. Exactly one of
        // the two checks applies, chosen by bNuevaOrden.
        boolean bEditable = false;
        if (bNuevaOrden) {
            if (permisoGuardarOrden())
                bEditable = true;
        }
        if (!bNuevaOrden) {
            if (permisoModificarOrden())
                bEditable = true;
        }
        return bEditable;
    }

    public boolean permisoModificarOrden() {
        boolean permisoModificar = false;

        // Finalized or invoiced orders are never modifiable. Otherwise bit 2 of the vendor's order
        // rights grants modification, and validated orders also need the editar_ordenes_validadas
        // preference, which defaults to true.
        if (!tOrdenReparacion.isFinalizado() && !tOrdenReparacion.isFacturado()) {
            if ((ERPMobile.vendedor.getPrep_orden() & 2) == 2)
                permisoModificar = true;

            boolean bEditarValidadas = ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getString(R.string.key_editar_ordenes_validadas), true);
            if (tOrdenReparacion.isValidado() && !bEditarValidadas)
                permisoModificar = false;
        }
        return permisoModificar;
    }

    public boolean permisoGuardarOrden() {
        boolean permisoGuardar = false;
        // Save right is bit 4 of the vendor's order rights and does not depend on the order's
        // state.
        if ((ERPMobile.vendedor.getPrep_orden() & 4) == 4)
            permisoGuardar = true;
        return permisoGuardar;
    }

    public boolean permisoModificarTrabajo() {
        boolean permisoModificar = false;
        // Work-line modification needs bit 2 of the vendor's work rights, and only on orders that
        // are neither finalized nor invoiced.
        if (!tOrdenReparacion.isFinalizado() && !tOrdenReparacion.isFacturado()) {
            if ((ERPMobile.vendedor.getPrep_trabajo() & 2) == 2)
                permisoModificar = true;
        }
        return permisoModificar;
    }

    public boolean permisoBorrarTrabajo() {
        boolean permisoBorrar = false;
        // Work deletion uses bit 1 of the work rights under the same state rule.
        if (!tOrdenReparacion.isFinalizado() && !tOrdenReparacion.isFacturado()) {
            if ((ERPMobile.vendedor.getPrep_trabajo() & 1) == 1)
                permisoBorrar = true;
        }
        return permisoBorrar;
    }

    public boolean permisoBorrarOrden() {
        boolean permisoBorrar = false;
        // Order deletion uses bit 1 of the order rights, again only for orders that are neither
        // finalized nor invoiced.
        if (!tOrdenReparacion.isFinalizado() && !tOrdenReparacion.isFacturado()) {
            if ((ERPMobile.vendedor.getPrep_orden() & 1) == 1)
                permisoBorrar = true;
        }
        return permisoBorrar;
    }

    public boolean permisoGuardarTrabajo() {
        boolean permisoGuardar = false;
        // Work save right is bit 4 of the work rights, with no state check.
        if ((ERPMobile.vendedor.getPrep_trabajo() & 4) == 4)
            permisoGuardar = true;
        return permisoGuardar;
    }

    private void consultarPermisos() {
        try {
            // permisoCostes starts false, so it is false for finalized or invoiced orders.
            // Otherwise it is true only when bit 8 of the vendor's cost rights is set.
            permisoCostes = false;
            // ORDENES DE TRABAJO
            if (!tOrdenReparacion.isFinalizado() && !tOrdenReparacion.isFacturado()) {
                if ((ERPMobile.vendedor.getPcostes() & 8) == 8)
                    permisoCostes = true;
                ERPMobile.vendedor.getPrep_orden();
                ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getString(R.string.key_editar_ordenes_validadas), true);
                tOrdenReparacion.isValidado();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error OrdenReparacion::consultarPermisos", e);
        }
    }

    //**************************************************************************************************
    //          NAVEGACION ENTRE VENTANAS
    //**************************************************************************************************

    private void volverADocumentoCabecera() {
        boolean activityReturn, activityReturnToClient;

        try {
            // Loading an existing order in a stockable warehouse removes it from stock (see
            // cargarOrdenReparacion). Leaving without saving puts it back through the untouched
            // original copy.
            if (bStockDesvalidado) {
                ERPMobile.openDBWrite();
                tOrdenReparacionOriginal.validarAStock();
                ERPMobile.closeDB();
            }

            // Empties the stored "last document", "last part", "last order" and "last
            // manufacturing" preference keys before leaving.
            final String keyDoc = ERPMobile.context.getResources().getString(R.string.key_ultimo_documento);
            ERPMobile.setStringPref(ERPMobile.bdPrefs, keyDoc, "");
            final String keyParte = ERPMobile.context.getResources().getString(R.string.key_ultimo_parte);
            ERPMobile.setStringPref(ERPMobile.bdPrefs, keyParte, "");

            final String KeyOrden = ERPMobile.context.getResources().getString(R.string.key_ultima_orden);
            ERPMobile.setStringPref(ERPMobile.bdPrefs, KeyOrden, "");

            final String KeyFab = ERPMobile.context.getResources().getString(R.string.key_ultima_fabricacion);
            ERPMobile.setStringPref(ERPMobile.bdPrefs, KeyFab, "");

            activityReturn = false;
            int accion_ = 0;
            activityReturnToClient = false;

            // A missing extras bundle makes getExtras() return null. The resulting exception is
            // swallowed, so the defaults (no return target) stay in force.
            try {
                activityReturn = this.getIntent().getExtras().getBoolean("KEY_ACTIVITY_RETURN");
                accion_ = this.getIntent().getIntExtra("KEY_ACCION", 0);
                activityReturnToClient = this.getIntent().getExtras().getBoolean("KEY_ACTIVITY_RETURN_TO_CLIENT");
            } catch (Exception ignored) {
            }

            // Opened from an action: go back to that action on its "Documentos" tab.
            if (activityReturn && accion_ != 0) {
                Intent abrirAccion = new Intent(this, Accion.class);
                abrirAccion.putExtra("KEY_ACCION", accion_);
                abrirAccion.putExtra("KEY_TAB_DEFECTO", "Documentos");
                startActivity(abrirAccion);
            } else if (activityReturnToClient) {
                if (bNuevaOrden) {
                    Intent abrirCliente = new Intent(this, Cliente.class);
                    abrirCliente.putExtra("KEY_CLIENTE", iCliente_);
                    abrirCliente.putExtra("KEY_TAB_DEFECTO", "Datos");

                    startActivity(abrirCliente);
                } else if (!bNuevaOrden) {
                    Intent abrirCliente = new Intent(this, Cliente.class);
                    abrirCliente.putExtra("KEY_CLIENTE", iCliente_);
                    abrirCliente.putExtra("KEY_TAB_DEFECTO", "Ventas");

                    startActivity(abrirCliente);
                }
            } else if (!activityReturn) {
                Intent mostrarDocumentoCabecera = new Intent(this, OrdenesReparacion.class);

                // si el documento de tipo 10 ha sido facturado, se muestra la lista de tipo 11
                if (tOrdenReparacion.getTipo_() == 10) {
                    if (tOrdenReparacion.isFacturado()) {
                        tOrdenReparacion.setTipo_(11);
                    }
                }
                // le digo que tipo de lista quiero que me muestre
                mostrarDocumentoCabecera.putExtra("KEY_TIPO",
                        tOrdenReparacion.getTipo_());
                startActivity(mostrarDocumentoCabecera);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error OrdenReparacion::volverADocumentoCabecera", e);
        }

        // finish runs even if building the return intent failed, so the screen always closes here.
        finish();
    }

    private void confirmarImpresionAutomatica() {
        try {
            String keyPrintDoc = getResources().getString(R.string.key_impresion_docs);
            // Printing preference: "1" (the default) never prints, "2" prints automatically and
            // "3" asks first with request 46. Every branch ends in cerrarOrdenReparacion, directly
            // or through that dialog.
            String imprimirDocumento = ERPMobile.bdPrefs.getString(keyPrintDoc, "1");

            // Automatic printing is skipped when a print is already queued by bImprimir or no
            // mobile printer is configured.
            if (!bImprimir && ERPMobile.hayImpresoraMovil()) {
                if (imprimirDocumento.equals("2")) {
                    bImprimir = true;
                    cerrarOrdenReparacion();
                } else if (imprimirDocumento.equals("3")) {
                    String sTitulo = getResources().getString(R.string.imprimir_bixolon);
                    String sTexto = getResources().getString(R.string.imprimir_orden_preguntar);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(46, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.show(getSupportFragmentManager(), "FRAG_REGISTER");
                } else {
                    cerrarOrdenReparacion();
                }
            } else {
                cerrarOrdenReparacion();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //**************************************************************************************************
    //          TRATAMIENTO DEL DOCUMENTO
    //**************************************************************************************************

    private boolean comprobarRiesgoyGuardar() {
        double totalRiesgoCalcular;
        guardado = false;
        try {
            // Risk amount is the part not yet paid, and for existing orders only the growth since
            // loading. Example: total 500, advance 100 and original total 300 give 500 - 100 - 300
            // = 100 checked against the client's risk.
            totalRiesgoCalcular = tOrdenReparacion.getTotal() - tOrdenReparacion.getAnticipo();
            if (!bNuevaOrden)
                totalRiesgoCalcular = totalRiesgoCalcular - totalOriginal;
            double excesoRiesgo = tOrdenReparacion.getCliente().excedeRiesgo(totalRiesgoCalcular);

            // excedeRiesgo returns how far the amount exceeds the client's risk; a positive value
            // stops the direct save.
            if (excesoRiesgo > 0) {
                String sTitulo, sTexto;
                AvisoDialog dialogFragment;
                // With bloquear_excesoriesgo on (the default) the save is refused outright.
                // Otherwise request 47 asks, and its OK calls guardarOrdenReparacion.
                if (ERPMobile.bdPrefs.getBoolean("bloquear_excesoriesgo", true)) {
                    sTitulo = getResources().getString(R.string.guardar_orden);
                    sTexto = getResources().getString(R.string.excedido_riesgo_orden, df2.format(excesoRiesgo));
                    dialogFragment = AvisoDialog.newInstance(14, sTitulo, sTexto);
                    dialogFragment.setPosTxt(getResources().getString(R.string.cerrar));
                    dialogFragment.show(getSupportFragmentManager(), "FRAG_REGISTER");
                } else {
                    sTitulo = getResources().getString(R.string.guardar_orden);
                    sTexto = getResources().getString(R.string.sobrepasado_riesgo_orden);
                    dialogFragment = AvisoDialog.newInstance(47, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.show(getSupportFragmentManager(), "FRAG_REGISTER");
                }
            } else
                guardado = guardarOrdenReparacion();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparacion::comprobarRiesgoyGuardar()", e);
        }
        // True only when the save ran directly and succeeded. When a dialog was shown this returns
        // false even if that dialog later saves.
        return guardado;
    }

    public boolean guardarOrdenReparacion() {
        String sTitulo, sTexto;
        guardado = false;
        int Request;
        try {
            // FECHA_BLANCO marks an empty predicted date, so a date later than it counts as set.
            boolean bTieneFechaPrevista = tOrdenReparacion.getFecha_prevista().compareTo(ERPMobile.FECHA_BLANCO) > 0;
            // Dates are compared as yyyyMMdd strings, so only the calendar day matters and the
            // time of day is ignored.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String key_fecha_prevista = getResources().getString(R.string.key_fecha_prev_obligatoria);
            boolean bFechaPrevistaObligatoria = ERPMobile.bdPrefs.getBoolean(key_fecha_prevista, false);

            final String key_pedir_firma = getResources().getString(R.string.key_pedir_firma_ordenes);
            boolean bFirmarAlSalir = ERPMobile.bdPrefs.getBoolean(key_pedir_firma, true);

            // An advance larger than the total is refused. Both values are rounded to 2 decimals
            // first, so a difference below half a cent passes.
            if (ERPMobile.Redondear(tOrdenReparacion.getTotal(), 2) < ERPMobile.Redondear(tOrdenReparacion.getAnticipo(), 2)) {
                Request = 14;
                sTitulo = getResources().getString(R.string.error);
                sTexto = getResources().getString(R.string.anticipo_mayor_total_orden);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if (bFechaPrevistaObligatoria && !bTieneFechaPrevista) {
                Request = 94;
                sTitulo = getResources().getString(R.string.error);
                sTexto = getResources().getString(R.string.no_guardar_orden_fecha_prevista);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if (bTieneFechaPrevista
                    && sdf.format(tOrdenReparacion.getFecha_prevista()).compareTo(sdf.format(tOrdenReparacion.getFecha())) < 0) {
                Request = 94;
                sTitulo = getResources().getString(R.string.error);
                sTexto = getResources().getString(R.string.fecha_entrega_anterior_orden);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if (!editado && !editadoAnticipo && !bPedirAnticipo && !bEntrarFirmar) { // No tengo nada que guardar
                Request = 14;
                sTitulo = getResources().getString(R.string.error);
                sTexto = getResources().getString(R.string.orden_no_modificada);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if (bNuevaOrden && bFirmarAlSalir && !bFragFirmado) {
                pedirFirma();
            } else if (bNuevaOrden) { // Puedo guardar Orden Nueva
                // Stamps the update time before writing. Stock flags are cleared after the write,
                // so leaving later does not revalidate stock again.
                tOrdenReparacion.setTimeupdate(new Date());
                guardado = tOrdenReparacion.saveOrdenReparacion();
                bStockDesvalidado = false;
                bPedirGuardar = false;
                //Si la orden se ha creado desde una acción, la asocio a ella
                int accion_ = this.getIntent().getIntExtra("KEY_ACCION", 0);
                if (accion_ != 0) {
                    int serie = tOrdenReparacion.getSerie().getSerie_();
                    int documento = tOrdenReparacion.getDocumento_();

                    ERPMobile.openDBWrite();
                    DSAccion dsAccion = new DSAccion();
                    // Asocio el documento con la accion
                    dsAccion.saveDocAsociado(accion_, tOrdenReparacion.getTipo_(), serie, documento);

                    TAccion Accion = dsAccion.loadAccion(accion_);
                    if (Accion.getModificada() != 1)
                        dsAccion.updateModificada(accion_, 2);
                    ERPMobile.closeDB();
                }
                // A successful save goes through the automatic-printing check, which finishes in
                // cerrarOrdenReparacion.
                if (guardado)
                    confirmarImpresionAutomatica();

            } else if (!bNuevaOrden && bPedirAnticipo) { // viniendo desde el vencimiento
                tOrdenReparacion.setTimeupdate(new Date());
                guardado = tOrdenReparacion.updateOrdenReparacion(tOrdenReparacionOriginal.getTipo_(), false, bStockDesvalidado);
                bStockDesvalidado = false;
                bPedirGuardar = false;
                if (guardado)
                    cerrarOrdenReparacion();
            } else if (!bNuevaOrden && editado && bFirmarAlSalir && !bFragFirmado) {
                if (tOrdenReparacion.getTipo_firma() != 0) {
                    Request = 93;
                    sTitulo = getResources().getString(R.string.guardar_orden);
                    sTexto = getResources().getString(R.string.sobreescribir_orden_firma);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.setNegTxt(getResources().getString(R.string.no));
                    dialogFragment.setPosTxt(getResources().getString(R.string.si));
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                } else {
                    pedirFirma();
                }
            } else if (!bNuevaOrden && editado && bFirmarAlSalir && bFragFirmado) {
                tOrdenReparacion.setTimeupdate(new Date());
                guardado = tOrdenReparacion.updateOrdenReparacion(tOrdenReparacionOriginal.getTipo_(), true, bStockDesvalidado);
                bStockDesvalidado = false;
                bPedirGuardar = false;
                if (guardado)
                    confirmarImpresionAutomatica();

            } else if (!bNuevaOrden && bEntrarFirmar && bFragFirmado) {
                tOrdenReparacion.setTimeupdate(new Date());
                guardado = tOrdenReparacion.updateOrdenReparacion(tOrdenReparacionOriginal.getTipo_(), false, bStockDesvalidado);
                bStockDesvalidado = false;
                bPedirGuardar = false;
                if (guardado)
                    confirmarImpresionAutomatica();
            } else if (!bNuevaOrden && !editado && editadoAnticipo) { //guardando anticipos desde documento
                tOrdenReparacion.setTimeupdate(new Date());
                guardado = tOrdenReparacion.updateOrdenReparacion(tOrdenReparacionOriginal.getTipo_(), false, bStockDesvalidado);
                bStockDesvalidado = false;
                bPedirGuardar = false;
                if (guardado)
                    confirmarImpresionAutomatica();
            } else if (!bNuevaOrden) {
                Request = 15;
                sTitulo = getResources().getString(R.string.guardar_orden);
                sTexto = getResources().getString(R.string.sobreescribir_orden);

                if (tOrdenReparacion.getTipo_firma() != 0 && !bFragFirmado) {
                    bFragFirmado = true;
                    tOrdenReparacion.setFecha_firma(ERPMobile.FECHA_BLANCO);
                    tOrdenReparacion.setContacto_firma(-1);
                    tOrdenReparacion.setFirma(null);
                    sTexto = getResources().getString(R.string.sobreescribir_orden_firma);
                }
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.setNegTxt(getResources().getString(R.string.no));
                dialogFragment.setPosTxt(getResources().getString(R.string.si));
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("ERPMobile", "Error en OrdenReparacion::guardarOrdenReparacion", e);
        }
        return guardado;
    }

    private void cerrarOrdenReparacion() {
        try {
            // Clearing both dirty flags first lets the final onBackPressed leave without another
            // discard prompt.
            editado = false;
            editadoAnticipo = false;
            String serie = String.valueOf(tOrdenReparacion.getSerie().getSerie_());
            // Number padded to 5 digits for the toast, e.g. series 2 and number 42 show as
            // "2/00042".
            String documento = String.format("%05d", tOrdenReparacion.getDocumento_());

            Toast.makeText(this, "Orden Reparación " + serie + "/" + documento + " guardada correctamente.", Toast.LENGTH_LONG)
                    .show();
            // A pending attachment resumes first and each one is used once. Otherwise the queued
            // print or PDF action runs, and the screen closes when nothing is queued.
            if (iAdjuntarFichero == 129) {
                iAdjuntarFichero = -1;
                adjuntarFichero(129);
            } else if (iAdjuntarFichero == 130) {
                iAdjuntarFichero = -1;
                adjuntarFichero(130);
            } else if (bImprimir) {
                // bCerrarTrasImprimir makes the format step leave the screen once printing is
                // done.
                bCerrarTrasImprimir = true;
                iniciarImpresionMovil();
            } else if (bImprimirPDF) {
                // bCerrar makes verPDF and adjuntarPDFMail use actions 3 and 4, and the next
                // onResume then leaves.
                bCerrar = true;
                iniciarImpresionPDF();
            } else if (bEnviarPDF) {
                bCerrar = true;
                iniciarEnvioMailPDF();
            } else {
                onBackPressed();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparación::cerrarOrdenReparacion()", e);
        }
    }

    //**************************************************************************************************
    //          CARGA INTERFAZ USUARIO
    //**************************************************************************************************

    public void ordenReparacionToInterface() {
        ordenReparacionToInterface(false);
    }

    public void ordenReparacionToInterface(boolean bCargarFragments) {
        try {
            // Header number is series padded to 4 digits and number to 7, e.g. 3 and 125 show as
            // "0003/0000125".
            String serie_ = String.format("%04d", tOrdenReparacion.getSerie().getSerie_());
            String documento_ = String.format("%07d", tOrdenReparacion.getDocumento_());
            tv_num_documento.setText(serie_ + "/" + documento_);

            // The linked-document icon appears for invoiced orders, or for orders linked to a
            // type-10 or type-8 document with a valid series and number. The drawable differs by
            // link type, and tapping it runs the request-153 flow in onClick.
            if (!bNuevaOrden && tOrdenReparacion.isFacturado()) {

                iv_facturado.setOnClickListener(this);
                iv_facturado.setVisibility(View.VISIBLE);
            } else if (!bNuevaOrden && tOrdenReparacion.getTipo_fac() == 10
                    && tOrdenReparacion.getSerieFac().getSerie_() != -1
                    && tOrdenReparacion.getDocumento_fac() != -1) {
                iv_facturado.setOnClickListener(this);
                iv_facturado.setImageDrawable(getResources().getDrawable(R.drawable.ic_book_add_24));
                iv_facturado.setVisibility(View.VISIBLE);
            } else if (!bNuevaOrden && tOrdenReparacion.getTipo_fac() == 8
                    && tOrdenReparacion.getSerieFac().getSerie_() != -1
                    && tOrdenReparacion.getDocumento_fac() != -1) {
                iv_facturado.setOnClickListener(this);
                iv_facturado.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_border_24));
                iv_facturado.setVisibility(View.VISIBLE);
            } else {
                iv_facturado.setVisibility(View.GONE);
            }
            // These badges are only ever made visible here and never hidden again.
            if (tOrdenReparacion.isFinalizado()) {
                iv_finalizado.setVisibility(View.VISIBLE);
            }
            if (tOrdenReparacion.isValidado()) {
                iv_validado.setVisibility(View.VISIBLE);
            }
            tv_fecha.setText(ERPMobile.dateFormat.format(tOrdenReparacion.getFecha()));
            tv_cliente.setText(tOrdenReparacion.getCliente().getNombreAMostrar());
            tv_cliente_cod.setText(TCliente.CodCliMostrar(tOrdenReparacion.getCliente().getCliente_()));
            tv_cliente_cif.setText(tOrdenReparacion.getCliente().getNif());

            // A balance that rounds to -0.0 compares equal to 0, so the integer 0 is formatted
            // instead and the display shows no minus sign on zero.
            String sSaldo = df2.format(ERPMobile.Redondear(tOrdenReparacion.getCliente().getSaldo(), 2) != 0 ? ERPMobile.Redondear(tOrdenReparacion.getCliente().getSaldo(), 2) : 0);
            tv_saldo.setText(sSaldo);
            tv_serie.setText(String.valueOf(tOrdenReparacion.getSerie().getSerie_()));
            tv_almacen.setText(tOrdenReparacion.getAlmacen().getAlmacen_());
            tv_subtotal.setText(df2.format(ERPMobile.Redondear(tOrdenReparacion.getBase(), 2)));
            tv_iva.setText(df2.format(ERPMobile.Redondear(tOrdenReparacion.getImp_iva(), 2)));
            tv_rec_eq.setText(df2.format(ERPMobile.Redondear(tOrdenReparacion.getImp_rec(), 4)));
            tv_impdto.setText(df2.format(ERPMobile.Redondear(tOrdenReparacion.getImp_dto(), 2)));
            tv_pordto.setText(df2.format(ERPMobile.Redondear(tOrdenReparacion.getPor_dto(), 2)));
            tv_tasas.setText(df2.format(ERPMobile.Redondear(tOrdenReparacion.getImp_tasas(), 2)));
            tv_total.setText(df2.format(ERPMobile.Redondear(tOrdenReparacion.getTotal(), 2)));

            // Bit 8 of the vendor's portfolio rights shows the advance and the pending amount.
            // Pending is rounded total minus rounded advance, e.g. 120.00 - 50.00 = 70.00;
            // otherwise both show "-" and the advance field is disabled.
            if ((ERPMobile.vendedor.getPvencimientos() & 8) == 8) {
                tv_anticipo.setText(df2.format(ERPMobile.Redondear(tOrdenReparacion.getAnticipo(), 2)));
                tv_anticipo.setEnabled(true);
                tv_pendiente.setText(df2.format(ERPMobile.Redondear(tOrdenReparacion.getTotal(), 2) - ERPMobile.Redondear(tOrdenReparacion.getAnticipo(), 2)));
            } else {
                tv_anticipo.setText("-");
                tv_anticipo.setEnabled(false);
                tv_pendiente.setText("-");
            }
            // Either a non-editable order or the editar_descuentos_venta preference being off (its
            // default) makes both discount fields ignore taps.
            if (!esEditable()) {
                tv_pordto.setClickable(false);
                tv_impdto.setClickable(false);
            }
            if (!ERPMobile.bdPrefs.getBoolean("editar_descuentos_venta", false)) {
                tv_pordto.setClickable(false);
                tv_impdto.setClickable(false);
            }
            // Work totals show only once a work order is selected in the Trabajos tab.
            if (tOrdenTrabajo != null) {
                tv_trabajo_total_materiales.setText(df2.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta_materiales(), 2)));
                tv_trabajo_total_mano_obra.setText(df2.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta_mano_obra(), 2)));
                tv_trabajo_total_maquinaria.setText(df2.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta_maquinaria(), 2)));
                tv_trabajo_total_otros.setText(df2.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta_otros_items(), 2)));
                tv_trabajo_total_iva.setText(df2.format(ERPMobile.Redondear(tOrdenTrabajo.getIva(), 2)));
                tv_trabajo_total.setText(df2.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta(), 2)));
            }
            // Fragments are built only on the first full load; later refreshes update the header
            // alone.
            if (bCargarFragments)
                cargarFragments();
            // Forces a new layout pass on the client code view after its text changes, then
            // rebuilds the menu for the new state.
            tv_cliente_cod.requestLayout();
            invalidateOptionsMenu();

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::ordenReparacionToInterface", e);
        }
    }

    private void cargarFragments() {
        // Shows the loader before the adapter is built off the main thread.
        ERPMobile.mostrarLoader(this, R.string.cargando_trabajos);

        //ejecutar consultas en segundo plano
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Carga asíncrona de Datos
                mAdapter_ordenreparacion = new OrdenReparacionViewPagerAdapter(getSupportFragmentManager(), OrdenReparacion.this.slTabsOrdenesReparacion);
                mAdapter_ordenreparacion.loadFragments();

                // Actualizando elementos de interfaz
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A limit of tab count minus one keeps every tab's page alive, so the
                        // methods that fetch fragments by index find them attached.
                        mViewPager.setOffscreenPageLimit(slTabsOrdenesReparacion.size() - 1);
                        mViewPager.setAdapter(mAdapter_ordenreparacion);
                        mViewPager.setPageMargin(2);
                        mViewPager.setPageMarginDrawable(R.drawable.background_tab);
                        mViewPager.getAdapter().notifyDataSetChanged();
                        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

                        tabLayout.setupWithViewPager(mViewPager);
                        tabLayout.setTabMode(TabLayout.MODE_FIXED);
                        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                        tabLayout.setSmoothScrollingEnabled(true);

                        // The listener tracks whether "Trabajos" is showing, comparing titles
                        // case-insensitively, and switches the work-totals row with it.
                        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                super.onTabSelected(tab);
                                if (tab.getText().toString().toUpperCase().equals("Trabajos".toUpperCase())) {
                                    bTabTrabajosVisible = true;
                                    TabTrabajoSelected(); // Trabajos seleccionado
                                }

                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                                super.onTabUnselected(tab);
                                if (tab.getText().toString().toUpperCase().equals("Trabajos".toUpperCase())) {

                                    bTabTrabajosVisible = false;
                                    TabTrabajoUnselected(); // Trabajos deseleccionado
                                }

                            }

                        });
                        // Once wired, the "Cobros" list is refreshed and scrolled to its last
                        // advance.
                        OrdenReparacionCobrosFragment anticiposFragment = (OrdenReparacionCobrosFragment) mAdapter_ordenreparacion.getItem(slTabsOrdenesReparacion.indexOf("Cobros"));
                        if (anticiposFragment != null) {
                            anticiposFragment.notifyAdapterChanges();
                            anticiposFragment.scrollEnd();
                        }


                    }
                });
            }
        });
    }

    /**
     * Opens a linked document in the document screen, which is told to come back here
     * (KEY_ACTIVITY_RETURN) and not to ask about saving.
     */
    public void abrirDocumento(int tipo_, int serie_, int documento_, boolean bFacturado) {
        try {
            ERPMobile.mostrarLoader(this, R.string.cargando_documento);
            int iTipoAbrir = tipo_, iSerieAbrir = serie_, iNumeroAbrir = documento_;
            boolean bMostrarComoAlbaran = true;
            // If the linked document has itself been invoiced, the invoice opens instead: type 11
            // with the invoice's series and number, shown as an invoice.
            if (bFacturado) {
                ERPMobile.openDBRead();
                DSDocumento dsDocumento = new DSDocumento();
                TDocumento tDocumento = dsDocumento.loadDocumento(tipo_, serie_, documento_);
                if (tDocumento.isFacturado()) {
                    iTipoAbrir = 11;
                    iSerieAbrir = tDocumento.getSerieFac().getSerie_();
                    iNumeroAbrir = tDocumento.getDocumento_fac();
                    bMostrarComoAlbaran = false;
                }
            }
            Intent abrirDocumento = new Intent(this, Documento.class);
            abrirDocumento.putExtra("KEY_TIPO", iTipoAbrir);
            abrirDocumento.putExtra("KEY_SERIE", iSerieAbrir);
            abrirDocumento.putExtra("KEY_DOCUMENTO", iNumeroAbrir);
            abrirDocumento.putExtra("KEY_SERIE_FAC", -1);
            abrirDocumento.putExtra("KEY_DOCUMENTO_FAC", -1);
            abrirDocumento.putExtra("KEY_FACTURADO", bFacturado);
            abrirDocumento.putExtra("KEY_MOSTRAR_COMO_ALBARAN", bMostrarComoAlbaran);
            abrirDocumento.putExtra("KEY_ACTIVITY_RETURN", true);
            abrirDocumento.putExtra("KEY_PEDIR_GUARDAR", false);
            startActivity(abrirDocumento);
            ERPMobile.ocultarLoader(this);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::abrirDocumento", e);
        }
    }

    //**************************************************************************************************
    //          ACCIONES DE DIALOGOS
    //**************************************************************************************************

    @Override
    public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {
        String sTitulo, sTexto;
        int Request;

        try {
            // Request 12 comes from a failed load; OK returns to the caller.
            if (RequestCode == 12) {
                if (ResultCode != RESULT_OK)
                    return;
                else {
                    try {
                        volverADocumentoCabecera();
                    } catch (Exception e) {
                        Log.e("ERPMobile", "Error en OrdenReparacion::onFinishFragmentDialog", e);
                    }
                    return;
                }
            } else if (RequestCode == 15) {
                if (ResultCode == RESULT_OK) { //Si

                    tOrdenReparacion.setTimeupdate(new Date());
                    guardado = tOrdenReparacion.updateOrdenReparacion(tOrdenReparacionOriginal.getTipo_(), true, bStockDesvalidado);
                    bStockDesvalidado = false;
                    bPedirGuardar = false;
                    if (guardado)
                        cerrarOrdenReparacion();

                    return;
                } else { //No
                    return;
                }
            } else if (RequestCode == 22) {
                bFragFirmado = false;
                if (ResultCode == RESULT_OK) {
                    volverADocumentoCabecera();
                }
                return;
            } else if (RequestCode == 82) {
                if (ResultCode == RESULT_OK) { //He clickado aceptar
                    try {
                        double pordto = 0;
                        String sPorDto = data.getStringExtra("KEY_DATO");
                        try {
                            // Parsed with the 2-decimal format. Empty or unparsable text leaves 0,
                            // which removes the discount.
                            if (!sPorDto.isEmpty()) pordto = df2.parse(sPorDto).doubleValue();
                        } catch (Exception ignored) {
                        }
                        // Discounts above 100 are refused. The order is recalculated and marked
                        // edited only for accepted values.
                        if (pordto > 100) {
                            Request = 14;
                            sTitulo = getResources().getString(R.string.error);
                            sTexto = getResources().getString(R.string.no_dto_mas_cien);
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,
                                    sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                            return;
                        }
                        tOrdenReparacion.setPor_dto(pordto);
                        tOrdenReparacion.recalcularDocumento();
                        ordenReparacionToInterface();
                        editado = true;
                    } catch (Exception e) {
                        Log.e("ERPMobile", "Error en OrdenReparación::pedirPorcentajeDescuento", e);
                    }
                } else { //He clickado salir
                    return;
                }
            } else if (RequestCode == 83) {
                if (ResultCode == RESULT_OK) { //He clickado aceptar
                    try {
                        double impdto = 0, total = 0;
                        String sImpDto = data.getStringExtra("KEY_DATO");
                        try {
                            if (!sImpDto.isEmpty())
                                impdto = ERPMobile.decimalformat.parse(sImpDto).doubleValue();
                        } catch (Exception ignored) {
                        }
                        total = tOrdenReparacion.getBase();
                        // The amount may not exceed the base once both are rounded to the
                        // configured number of decimals.
                        if (ERPMobile.Redondear(impdto, ERPMobile.iDigitosDecimales) > ERPMobile.Redondear(total, ERPMobile.iDigitosDecimales)) {
                            Request = 14;
                            sTitulo = getResources().getString(R.string.error);
                            sTexto = getResources().getString(R.string.no_dto_imp_mas_total, String.valueOf(total));
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,
                                    sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                            return;
                        } else {
                            // Percentage is the share of the base removed. Example: base 200 and
                            // amount 30 give (1 - 170 / 200) * 100 = 15.
                            double pordto = (1-((total - impdto) / total)) * 100;
                            tOrdenReparacion.setPor_dto(pordto);
                            tOrdenReparacion.recalcularDocumento();
                            ordenReparacionToInterface();
                            editado = true;
                        }
                    } catch (Exception e) {
                        Log.e("ERPMobile", "Error en OrdenReparacion:onFinishfragmnentdialog::pedirTotalDescuento", e);
                    }
                } else { //He clickado salir
                    return;
                }
            } else if (RequestCode == 92) {
                if (ResultCode == RESULT_OK) { // Aceptar
                    int iContacto = data.getIntExtra("KEY_CONTACTO", -1);
                    Date dFecha = new Date();
                    byte[] btFirma = data.getByteArrayExtra("KEY_FIRMA");
                    bFragFirmado = true;
                    tOrdenReparacion.setFecha_firma(dFecha);
                    tOrdenReparacion.setContacto_firma(iContacto);
                    tOrdenReparacion.setFirma(btFirma);

                    // Signature type becomes 3 for a type-24 order whose type was 1 or 3, and 2 in
                    // every other case.
                    if (tOrdenReparacion.getTipo_() == 24
                            && (tOrdenReparacion.getTipo_firma() == 1 || tOrdenReparacion.getTipo_firma() == 3))
                        tOrdenReparacion.setTipo_firma(3);
                    else
                        tOrdenReparacion.setTipo_firma(2);
                    guardarOrdenReparacion();
                } else if (ResultCode == 1) {
                    if (tOrdenReparacion.getTipo_firma() == 2 || tOrdenReparacion.getTipo_firma() == 0) { // Borrar Firma existente
                        bFragFirmado = true;
                        tOrdenReparacion.setFecha_firma(ERPMobile.FECHA_BLANCO);
                        tOrdenReparacion.setContacto_firma(-1);
                        tOrdenReparacion.setFirma(null);
                        tOrdenReparacion.setTipo_firma(0);
                        guardarOrdenReparacion();
                    } else if (tOrdenReparacion.getTipo_firma() == 3) { // Borrar Firma existente
                        bFragFirmado = true;
                        tOrdenReparacion.setFecha_firma(ERPMobile.FECHA_BLANCO);
                        tOrdenReparacion.setContacto_firma(-1);

                        Bitmap bm_firma = BitmapFactory.decodeResource(ERPMobile.context.getResources(), R.drawable.ic_firma);
                        ByteArrayOutputStream stFirma = new ByteArrayOutputStream();
                        bm_firma.compress(Bitmap.CompressFormat.PNG, 100, stFirma);
                        byte[] byteFirma = stFirma.toByteArray();
                        tOrdenReparacion.setFirma(byteFirma);
                        tOrdenReparacion.setTipo_firma(1);
                        guardarOrdenReparacion();
                    } else { // no tengo que borrar firma
                        bFragFirmado = true;
                        onBackPressed();
                    }
                } else { // cancelar o aceptar no firmar
                    if (tOrdenReparacion.getTipo_() == 24
                            && !editado) {
                        bFragFirmado = true;
                        onBackPressed();
                    } else {
                        bFragFirmado = true;
                        tOrdenReparacion.setFecha_firma(ERPMobile.FECHA_BLANCO);
                        tOrdenReparacion.setContacto_firma(-1);
                        tOrdenReparacion.setFirma(null);
                        tOrdenReparacion.setTipo_firma(0);
                        guardarOrdenReparacion();
                    }
                }
                return;
            } else if (RequestCode == 93) {
                if (ResultCode == RESULT_OK) {
                    pedirFirma();
                }
                return;
            } else if (RequestCode == 45) {
                if (ResultCode == RESULT_OK) {
                    deleteAnticipo(MovCarteraSeleccionado, false);
                } else
                    MovCarteraSeleccionado = null;
                return;
            } else if (RequestCode == 16) {
                if (ResultCode == RESULT_OK) { //Si
                    imprimirAnticipo();
                } else {
                    MovCarteraSeleccionado = null;
                    if (bPedirAnticipo)
                        guardarOrdenReparacion();
                }
                return;
            } else if (RequestCode == 78) {
                if (ResultCode == RESULT_OK) { //Si
                    comprobarRiesgoyGuardar();
                } else {
                    volverADocumentoCabecera();
                }
                return;
            } else if (RequestCode == 94) {
                try {
                    mViewPager.setCurrentItem(slTabsOrdenesReparacion.indexOf("Datos"), true);
                    OrdenReparacionDatosFragment otrosDatosFragment = (OrdenReparacionDatosFragment)
                            mAdapter_ordenreparacion.getItem(slTabsOrdenesReparacion.indexOf("Datos"));
                    if (otrosDatosFragment != null)
                        otrosDatosFragment.pedirFechaPrevista();
                } catch (Exception ex) {
                    Log.e("ERPMobile", "Error en OrdenReparacion:onFinishfragmnentdialog::REQUEST_CODE_PEDIR_FECHA_PREVISTA", ex);
                }
                return;
            } else if (RequestCode == 34) {
                if (ResultCode == RESULT_OK) { // Si guardar para imprimir
                    bImprimir = true;
                    comprobarRiesgoyGuardar();
                }
                return;
            } else if (RequestCode == 35) {
                if (ResultCode == RESULT_OK) { // Si guardar para imprimir
                    bImprimirPDF = true;
                    comprobarRiesgoyGuardar();
                }
                return;
            } else if (RequestCode == 36) {
                if (ResultCode == RESULT_OK) { //Si
                    bEnviarPDF = true;
                    comprobarRiesgoyGuardar();
                }
                return;
            } else if (RequestCode == 46) {
                if (ResultCode == RESULT_OK) { // Si imprimir
                    bImprimir = true;
                }
                cerrarOrdenReparacion();
                return;
            } else if (RequestCode == 47) {
                if (ResultCode == RESULT_OK) { // Si guardar sobrepasando el riesgo
                    guardado = guardarOrdenReparacion();
                }
                return;
            } else if (RequestCode == 105) {
                if (ResultCode == RESULT_OK) {
                    int nuevoNumLinea = 0;
                    editado = true;

                    OrdenReparacionTrabajosFragment mFragTrabajos = (OrdenReparacionTrabajosFragment) mAdapter_ordenreparacion
                            .getItem("Trabajos");

                    OrdenesTrabajoViewPagerAdapter mOrdenesTrabajoVPAdapter =
                            ((OrdenesTrabajoViewPagerAdapter) mFragTrabajos.mAdapter_ordenestrabajo);

                    OrdenTrabajoLineasFragment mLineasFrag = null;
                    Iterator<TLineaOrdenTrabajo> iterMat;
                    switch (tLineaOrdenTrabajoSeleccionada.getTipo_linea_()) {
                        case 1: // materiales
                            iterMat = tOrdenTrabajo.getLineasMateriales().iterator();
                            // Material lines are renumbered from the work number times 1000, e.g.
                            // work 3 gives 3000, 3001 and so on, in list order and skipping the
                            // removed line.
                            nuevoNumLinea = tOrdenTrabajo.getTrabajo().getTrabajo_() * 1000;
                            while (iterMat.hasNext()) {
                                TLineaOrdenTrabajo linea = iterMat.next();
                                if ((linea.getNum_linea_() == tLineaOrdenTrabajoSeleccionada.getNum_linea_())) {
                                    iterMat.remove();
                                    tOrdenTrabajo.getLineasMateriales().remove(linea);
                                } else {
                                    linea.setNum_linea_(nuevoNumLinea);
                                    nuevoNumLinea = nuevoNumLinea + 1;
                                }
                            }
                            mLineasFrag = (OrdenTrabajoLineasFragment) mOrdenesTrabajoVPAdapter
                                    .getItem("Materiales");
                            break;
                        case 2: // mano de obra
                            Iterator<TLineaOrdenTrabajo> iterMO = tOrdenTrabajo.getLineasManoObra().iterator();

                            while (iterMO.hasNext()) {
                                TLineaOrdenTrabajo linea = iterMO.next();
                                if ((linea.getNum_linea_() == tLineaOrdenTrabajoSeleccionada.getNum_linea_())) {
                                    iterMO.remove();
                                    tOrdenTrabajo.getLineasMateriales().remove(linea);
                                } else {
                                    linea.setNum_linea_(nuevoNumLinea);
                                    nuevoNumLinea = nuevoNumLinea + 1;
                                }
                            }
                            mLineasFrag = (OrdenTrabajoLineasFragment) mOrdenesTrabajoVPAdapter
                                    .getItem("Mano de obra");
                            break;
                        case 3: // maquinaria
                            Iterator<TLineaOrdenTrabajo> iterMaq = tOrdenTrabajo.getLineasMaquinaria().iterator();
                            while (iterMaq.hasNext()) {
                                TLineaOrdenTrabajo linea = iterMaq.next();
                                if ((linea.getNum_linea_() == tLineaOrdenTrabajoSeleccionada.getNum_linea_())) {
                                    iterMaq.remove();
                                    tOrdenTrabajo.getLineasMateriales().remove(linea);
                                } else {
                                    linea.setNum_linea_(nuevoNumLinea);
                                    nuevoNumLinea = nuevoNumLinea + 1;
                                }
                            }
                            mLineasFrag = (OrdenTrabajoLineasFragment) mOrdenesTrabajoVPAdapter
                                    .getItem("Maquinaria");
                            break;
                        case 4: // otros items
                            Iterator<TLineaOrdenTrabajo> iterItem = tOrdenTrabajo.getLineasOtrosItems().iterator();
                            while (iterItem.hasNext()) {
                                TLineaOrdenTrabajo linea = iterItem.next();
                                if ((linea.getNum_linea_() == tLineaOrdenTrabajoSeleccionada.getNum_linea_())) {
                                    iterItem.remove();
                                    tOrdenTrabajo.getLineasMateriales().remove(linea);
                                } else {
                                    linea.setNum_linea_(nuevoNumLinea);
                                    nuevoNumLinea = nuevoNumLinea + 1;
                                }
                            }
                            mLineasFrag = (OrdenTrabajoLineasFragment) mOrdenesTrabajoVPAdapter
                                    .getItem("Items");
                            break;
                        default:
                            break;
                    }


                    // Work totals are recalculated before the document totals. A backup is then
                    // written and the header and line list are refreshed.
                    tOrdenTrabajo.recalcularTotales();
                    tOrdenReparacion.recalcularDocumento();
                    LanzarCopiaSeguridad();
                    ordenReparacionToInterface();
                    mLineasFrag.updateInterface();
                    tLineaOrdenTrabajoSeleccionada = null;
                }
                return;
            } else if (RequestCode == 106) {
                if (ResultCode == RESULT_OK) { //Si
                    mostrarSaldoCliente();
                }
                return;
            } else if (RequestCode == 114) {
                if (ResultCode == RESULT_OK) {// Si
                    int iPosSpinner = data.getIntExtra("KEY_SPINNER", -1);
                    if (iPosSpinner >= 0) {
                        SpinnerUtils spFormatoSeleccionado = slFormatosDisponibles.get(iPosSpinner);
                        if (ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_recordar_ultimo_formato_serie), false))
                            ERPMobile.setStringPref(ERPMobile.bdPrefs, sKeyFormato, spFormatoSeleccionado.getValue());
                        imprimirMovil(spFormatoSeleccionado.getValue());
                    }
                }
                //Si he entrado para imprimir, cierro el documento
                if (bEntrarImprimir)
                    finish();
                else if (bCerrarTrasImprimir)
                    onBackPressed();
            } else if (RequestCode == 115) {
                if (ResultCode == RESULT_OK) {// Si
                    int iPosSpinner = data.getIntExtra("KEY_SPINNER", -1);
                    if (iPosSpinner >= 0) {
                        SpinnerUtils spFormatoSeleccionado = slFormatosDisponibles.get(iPosSpinner);
                        if (ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_recordar_ultimo_formato_serie), false))
                            ERPMobile.setStringPref(ERPMobile.bdPrefs, sKeyFormato, spFormatoSeleccionado.getValue());
                        verPDF(spFormatoSeleccionado.getValue());
                    }
                }
            } else if (RequestCode == 116) {
                if (ResultCode == RESULT_OK) {// Si
                    int iPosSpinner = data.getIntExtra("KEY_SPINNER", -1);
                    if (iPosSpinner >= 0) {
                        SpinnerUtils spFormatoSeleccionado = slFormatosDisponibles.get(iPosSpinner);
                        if (ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_recordar_ultimo_formato_serie), false))
                            ERPMobile.setStringPref(ERPMobile.bdPrefs, sKeyFormato, spFormatoSeleccionado.getValue());
                        adjuntarPDFMail(spFormatoSeleccionado.getValue());
                    }
                }
            } else if (RequestCode == 129) {
                if (ResultCode == RESULT_OK) {// Si
                    iAdjuntarFichero = 129;
                    comprobarRiesgoyGuardar();
                }
                return;
            } else if (RequestCode == 130) {
                if (ResultCode == RESULT_OK) {// Si
                    iAdjuntarFichero = 130;
                    comprobarRiesgoyGuardar();
                }
                return;
            } else if (RequestCode == 153) {
                if (ResultCode == RESULT_OK) {// Si
                    abrirDocumento(tOrdenReparacion.getTipo_fac(), tOrdenReparacion.getSerieFac().getSerie_(),
                            tOrdenReparacion.getDocumento_fac(), tOrdenReparacion.isFacturado());
                }
                return;
            } else if (RequestCode == 149) {
                if (ResultCode == RESULT_OK) {
                    //Si es RESULT_CANCELED no selecciono ninguna subcuenta para el documento.
                    int iSubcuentaSeleccionada = data.getIntExtra("KEY_SPINNER", -1);

                    if (iSubcuentaSeleccionada >= 0)
                        tOrdenReparacion.setSubcuenta(tOrdenReparacion.getCliente().getSubcuentas().get(iSubcuentaSeleccionada));

                    OrdenReparacionDatosFragment otrosDatosFragment = (OrdenReparacionDatosFragment)
                            mAdapter_ordenreparacion.getItem(slTabsOrdenesReparacion.indexOf("Datos"));
                    if (otrosDatosFragment != null)
                        otrosDatosFragment.datosOrdenToInterface();
                }

                hacerComprobacionesInicio(4);
            } else if (RequestCode == 38) {
                if (ResultCode == RESULT_CANCELED) { // Ver cartera
                    mostrarSaldoCliente();
                }
                hacerComprobacionesInicio(1);
            } else if (RequestCode == 95) {
                hacerComprobacionesInicio(3);
            } else if (RequestCode == 96) {
                if (ResultCode == RESULT_CANCELED) {
                    bFragFirmado = true;
                    onBackPressed();
                } else {
                    hacerComprobacionesInicio(3);
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparacion::onFinishFragmentDialog", e);
        }
    }

    /**
     * Opens the client on its "Cartera" tab, told to come back to this screen.
     */
    private void mostrarSaldoCliente() {
        try {
            Intent mostrarCliente = new Intent(this, Cliente.class);
            mostrarCliente.putExtra("KEY_CLIENTE",
                    tOrdenReparacion.getCliente().getCliente_());
            mostrarCliente.putExtra("KEY_TAB_DEFECTO", "Cartera");
            mostrarCliente.putExtra("KEY_ACTIVITY_RETURN", true);
            startActivity(mostrarCliente);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::mostrarSaldoCliente", e);
        }
    }

    /**
     * Shows the work-totals row filled from the selected work order, rounded to 2 decimals.
     */
    public void TabTrabajoSelected() {
        try {
            if (tOrdenTrabajo != null) {
                ll_totales_trabajo.setVisibility(LinearLayout.VISIBLE);
                tv_trabajo_total_materiales.setText(df2.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta_materiales(), 2)));
                tv_trabajo_total_mano_obra.setText(df2.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta_mano_obra(), 2)));
                tv_trabajo_total_maquinaria.setText(df2.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta_maquinaria(), 2)));
                tv_trabajo_total_otros.setText(df2.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta_otros_items(), 2)));
                tv_trabajo_total_iva.setText(df2.format(ERPMobile.Redondear(tOrdenTrabajo.getIva(), 2)));
                tv_trabajo_total.setText(df2.format(ERPMobile.Redondear(tOrdenTrabajo.getVenta(), 2)));
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error TabTrabajoSelected", e);
        }
    }

    /**
     * Hides the work-totals row and resets its amounts to the dash string.
     */
    public void TabTrabajoUnselected() {
        try {
            ll_totales_trabajo.setVisibility(LinearLayout.GONE);
            tv_trabajo_total_materiales.setText(getResources().getString(R.string.guion));
            tv_trabajo_total_mano_obra.setText(getResources().getString(R.string.guion));
            tv_trabajo_total_maquinaria.setText(getResources().getString(R.string.guion));
            tv_trabajo_total_otros.setText(getResources().getString(R.string.guion));
            tv_trabajo_total.setText(getResources().getString(R.string.guion));
        } catch (Exception e) {
            Log.e("ERPMobile", "Error TabTrabajoUnselected", e);
        }
    }

    //**************************************************************************************************
    //          COPIA DE SEGURIDAD
    //**************************************************************************************************

    public void LanzarCopiaSeguridad() {
        // Writes a backup of the current order through BackupDocumento's AsyncTask execution.
        try {
            new BackupDocumento(tOrdenReparacion).execute();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::LanzarCopiaSeguridad", e);
        }
    }

    //**************************************************************************************************
    //          RESULTADOS ACTIVITIES
    //**************************************************************************************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                // The number-change screen returned a new series and number, defaulting to the
                // current ones. It is written straight to the database, and edits are dropped so
                // the screen can leave without a prompt.
                case CAMBIAR_NUMERO_ORDEN:
                    if (resultCode == RESULT_OK) {
                        int serie = data.getIntExtra("KEY_SERIE", tOrdenReparacion.getSerie().getSerie_());
                        int numero = data.getIntExtra("KEY_DOCUMENTO", tOrdenReparacion.getDocumento_());
                        ERPMobile.openDBWrite();
                        DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();
                        dsOrdenReparacion.updateNumeroOrden(tOrdenReparacion, serie, numero);
                        ERPMobile.closeDB();
                        editado = false;
                        onBackPressed();
                    }
                    break;
                case 129:
                    // File picked (request 129). Adding a file invalidates an existing signature,
                    // so the signature is cleared and the user told.
                    if (resultCode == RESULT_OK) {
                        //Si tengo la orden firmada al añadir un fichero tengo que borrar la firma
                        if (tOrdenReparacion.getTipo_firma() != 0) {
                            tOrdenReparacion.setFecha_firma(ERPMobile.FECHA_BLANCO);
                            tOrdenReparacion.setContacto_firma(-1);
                            tOrdenReparacion.setFirma(null);
                            tOrdenReparacion.setTipo_firma(0);
                            String sTitulo = getResources().getString(R.string.guardar_orden);
                            String sTexto = getResources().getString(R.string.firma_eliminada);
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(14, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        }

                        // The content URI is resolved to a path and copied into the order's file
                        // folder.
                        Uri uri = data.getData();
                        String uriPath = StrUtils.getURIPath(this, uri);
                        guardarFicheroCarpeta(uriPath);
                        // Type-24 orders are written immediately, and the original copy takes on
                        // the current type so later updates pass it.
                        if (tOrdenReparacion.getTipo_() == 24) {
                            tOrdenReparacion.updateOrdenReparacion(tOrdenReparacionOriginal.getTipo_(), true, bStockDesvalidado);
                            bStockDesvalidado = false;
                            tOrdenReparacionOriginal.setTipo_(tOrdenReparacion.getTipo_());
                        }
                    }
                    break;
                // Photo taken (request 130). The camera already wrote into the order's folder via
                // createImageFile, so only the file list is refreshed.
                case 130:
                    if (resultCode == RESULT_OK) {
                        //Si tengo la orden firmada al añadir un fichero tengo que borrar la firma
                        if (tOrdenReparacion.getTipo_firma() != 0) {
                            tOrdenReparacion.setFecha_firma(ERPMobile.FECHA_BLANCO);
                            tOrdenReparacion.setContacto_firma(-1);
                            tOrdenReparacion.setFirma(null);
                            tOrdenReparacion.setTipo_firma(0);
                            String sTitulo = getResources().getString(R.string.guardar_orden);
                            String sTexto = getResources().getString(R.string.firma_eliminada);
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(14, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        }
                        OrdenReparacionFilesFragment mOrdenReparacionFilesFragment = (OrdenReparacionFilesFragment) mAdapter_ordenreparacion
                                .getItem(slTabsOrdenesReparacion.indexOf("Ficheros"));
                        if (mOrdenReparacionFilesFragment != null)
                            mOrdenReparacionFilesFragment.filesToInterface();
                        if( tOrdenReparacion.getTipo_() == 24){
                            tOrdenReparacion.updateOrdenReparacion(tOrdenReparacionOriginal.getTipo_(), true, bStockDesvalidado);
                            bStockDesvalidado = false;
                            tOrdenReparacionOriginal.setTipo_(tOrdenReparacion.getTipo_() );
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparación::onActivityResult", e);
        }
    }

    //**************************************************************************************************
    //          ACCIONES DOCUMENTO Y TRABAJOS
    //**************************************************************************************************

    public void pedirPorcentajeDescuento() { //Descuento por %
        // Request 82 dialog prefilled with the current percentage in 2-decimal format; the answer
        // is handled in onFinishFragmentDialog.
        int iRequest = 82;
        try {
            String sTitulo = getResources().getString(R.string.popup_dto_tit);
            String sTexto = getResources().getString(R.string.popup_dto_txt);
            EditTextDialog dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, ERPMobile.doble2dec.format(tOrdenReparacion.getPor_dto()));
            dialogFragment.isNumber(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparación::pedirPorcentajeDescuento", e);
        }
    }

    public void pedirTotalDescuento() { //Descuento por importe (total)
        // Request 83 dialog whose text shows the base as the upper limit; it is prefilled with the
        // current discount amount.
        int iRequest = 83;
        try {
            String sTitulo = getResources().getString(R.string.popup_dto_tit);
            String sTexto = getResources().getString(R.string.popup_imp_txt, String.valueOf(tOrdenReparacion.getBase()));
            EditTextDialog dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, ERPMobile.decimalformat.format(tOrdenReparacion.getImp_dto()));
            dialogFragment.isNumber(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparación::pedirTotalDescuento", e);
        }
    }

    private void pedirFirma() {
        // The dialog is told whether a signature already exists, and its result comes back as
        // request 92.
        int iRequest = 92;
        try {
            FirmaDialog firmaDialog = FirmaDialog.newInstance(iRequest,
                    tOrdenReparacion.getCliente().getCliente_(),
                    tOrdenReparacion.getFirma() == null ? false : true);
            firmaDialog.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception e) {
            Log.e("ERPMobile", "Error Documento::pedirFirma", e);
        }
    }

    public void eliminarLineaOrdenTrabajo(TLineaOrdenTrabajo LineaOrdenTrabajo) {
        try {
            // New orders allow removing lines without the work-modify right. Otherwise refusal
            // shows a security error and nothing is kept.
            if (bNuevaOrden || permisoModificarTrabajo()) {
                // The line is held until request 105 confirms the deletion.
                tLineaOrdenTrabajoSeleccionada = LineaOrdenTrabajo;
                int Request = 105;
                String sTitulo = getResources().getString(R.string.eliminar_linea);
                String sTexto = getResources().getString(R.string.eliminar_linea_trabajo_texto);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.setNegTxt(getResources().getString(R.string.no));
                dialogFragment.setPosTxt(getResources().getString(R.string.si));
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.error_seguridad);
                String sTexto = getResources().getString(R.string.no_permiso_eliminar_linea_trabajo);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error OrdenReparacion::eliminarLineaOrdenTrabajo", e);
        }
    }

    public void abrirFichaArticulo(TLineaOrdenTrabajo LineaOrdenTrabajo) {
        try {
            // Opens the article of the given line, told to return here afterwards.
            Intent abrirArticulo = new Intent(this, Articulo.class);
            abrirArticulo.putExtra("KEY_ARTICULO",
                    LineaOrdenTrabajo.getArticulo().getArticulo_());
            abrirArticulo.putExtra("KEY_ACTIVITY_RETURN", true);
            startActivity(abrirArticulo);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error OrdenReparacion::abrirFichaArticulo", e);
        }
    }


    /**
     * Abre el diálogo para añadir un nuevo anticipo
     */
    public void clickAnticipo() {
        clickAnticipo(null, false);
    }

    /**
     * @param pMovimientoCartera  anticipo a editar, o null para crear uno nuevo
     * @param bMostrandoPanel true para no mostrar los avisos de error
     */

    public void clickAnticipo(TMovimientoCartera pMovimientoCartera, boolean bMostrandoPanel) {
        // A null argument means a new advance; otherwise the given advance is edited.
        // bMostrandoPanel suppresses every refusal dialog below.
        final TMovimientoCartera MovimientoCartera = pMovimientoCartera;
        final boolean bEditando = (pMovimientoCartera != null);

        try {

            // Switches to the "Cobros" tab first, so the dialog opens over the advances list.
            for (int i = 0; i < slTabsOrdenesReparacion.size(); i++) {
                if (slTabsOrdenesReparacion.get(i).equals("Cobros")) {
                    mViewPager.setCurrentItem(i, true);
                    break;
                }
            }

            // Refusals are checked in order and the first match wins: the order is invoiced,
            // nothing is left to charge, a permission is missing, or the advance cannot be edited
            // by this vendor.
            if (tOrdenReparacion.isFacturado()) {
                if (!bMostrandoPanel) {
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = getResources().getString(R.string.no_anticipos_ordenes_facturadas);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
            } else if (ERPMobile.Redondear(tOrdenReparacion.getTotal(), 2) == 0 ||
                    (ERPMobile.Redondear(tOrdenReparacion.getTotal(), 2) == ERPMobile.Redondear(tOrdenReparacion.getAnticipo(), 2) && !bEditando)) {
                if (!bMostrandoPanel) {
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = getResources().getString(R.string.nada_cobrar_orden);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
            } else if (bEditando && !permisoModificarOrden()) { // No tengo permiso para modificar órdenes
                if (!bMostrandoPanel) {
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = getResources().getString(R.string.usuario_sin_permiso,
                            ERPMobile.vendedor.getLogin(), getString(R.string.modificar_ordenes));
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
            } else if (bEditando && (ERPMobile.vendedor.getPvencimientos() & 2) != 2) { // No tengo permiso para modificar vencimientos
                if (!bMostrandoPanel) {
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = getResources().getString(R.string.usuario_sin_permiso,
                            ERPMobile.vendedor.getLogin(), getString(R.string.modificar_vencimientos));
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
            } else if (bEditando && MovimientoCartera.getTipo().equals("A") && !MovimientoCartera.isModificado()) {
                if (!bMostrandoPanel) {
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = getResources().getString(R.string.editar_anticipo_erp);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
            } else if (bEditando && MovimientoCartera.getTipo().equals("A")
                    && !ERPMobile.vendedor.getVendedor_().equals(MovimientoCartera.getVendedor_())) {
                if (!bMostrandoPanel) {
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = getResources().getString(R.string.editar_anticipo_otro_vendedor);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
            } else if (!bEditando && (ERPMobile.vendedor.getPvencimientos() & 4) != 4) { // No tengo permiso para crear vencimientos
                if (!bMostrandoPanel) {
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = getResources().getString(R.string.usuario_sin_permiso,
                            ERPMobile.vendedor.getLogin(), getString(R.string.crear_vencimientos));
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
            } else {
                // Conecto la impresora móvil
                ERPMobile.conectarImpresoraMovil();

                // Concepts are read with a "Seleccionar..." placeholder in position 0.
                ERPMobile.openDBRead();
                DSConceptoCartera dsConcepto = new DSConceptoCartera();
                ArrayList<TConceptoCartera> conceptosParaSpinner =
                        dsConcepto.getConceptosParaSpinner("Seleccionar...");

                ERPMobile.closeDB();

                // More than one entry means at least one real concept besides the placeholder.
                if (conceptosParaSpinner.size() > 1) {
                    final Dialog anticipoDialog = new Dialog(this);
                    anticipoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The activity window stops resizing for the keyboard while the dialog is
                    // open.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    anticipoDialog.setContentView(R.layout.popup_anticipo);
                    // Not cancelable, so the dialog closes only through its two buttons and each
                    // one restores the keyboard mode.
                    anticipoDialog.setCancelable(false);
                    final TextView tv_fecha =  anticipoDialog.findViewById(R.id.anticipo_tv_fecha);
                    TextView tv_vendedor =  anticipoDialog
                            .findViewById(R.id.anticipo_tv_vendedor);

                    tv_vendedor.setText(ERPMobile.vendedor.getNombre());
                    final Spinner spinner_conceptos =  anticipoDialog
                            .findViewById(R.id.anticipo_spinner_concepto);

                    final SimpleDateFormat fecha = ERPMobile.dateFormat;
                    tv_fecha.setText(fecha.format(tOrdenReparacion.getFecha()));
                    final EditText et_cobrado = anticipoDialog.findViewById(R.id.anticipo_et_cantidad);

                    final ConceptosCarteraAdapter conceptosAdapter = new ConceptosCarteraAdapter(this,
                            R.layout.spinner_item_small, conceptosParaSpinner);
                    conceptosAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
                    spinner_conceptos.setAdapter(conceptosAdapter);

                    // Concepto anticipo por defecto
                    try {
                        // New advances preselect the conceptocartera_defecto preference, and edits
                        // preselect their own concept. A bad preference value or failed lookup is
                        // ignored and the placeholder stays selected.
                        int conceptoDefecto = Integer.valueOf(ERPMobile.bdPrefs.getString("conceptocartera_defecto", "-1"));

                        if (MovimientoCartera == null && conceptoDefecto != -1) {
                            ERPMobile.openDBRead();
                            DSConceptoCartera dsConceptoDefecto = new DSConceptoCartera();
                            TConceptoCartera Concepto = dsConceptoDefecto.loadConcepto(conceptoDefecto);
                            ERPMobile.closeDB();

                            spinner_conceptos.setSelection(conceptosAdapter.getPosition(Concepto));
                        } else if (MovimientoCartera != null) {
                            ERPMobile.openDBRead();
                            DSConceptoCartera dsConceptoDefecto = new DSConceptoCartera();

                            TConceptoCartera Concepto = dsConceptoDefecto.loadConcepto(MovimientoCartera.getConcepto_());
                            ERPMobile.closeDB();
                            spinner_conceptos.setSelection(conceptosAdapter.getPosition(Concepto));
                        }
                    } catch (Exception ignored) {
                    }

                    // New advances default to the pending amount, e.g. total 150 and advance 40
                    // give 110. Edits show their current amount.
                    if (MovimientoCartera == null)
                        et_cobrado.setText(df2.format(ERPMobile.Redondear(tOrdenReparacion.getTotal() - tOrdenReparacion.getAnticipo(), 2)));
                    else
                        et_cobrado.setText(df2.format(ERPMobile.Redondear(MovimientoCartera.getHaber(), 2)));

                    et_cobrado.setSelectAllOnFocus(true);
                    et_cobrado.setGravity(Gravity.RIGHT);
                    et_cobrado.setMaxLines(1);
                    et_cobrado.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    et_cobrado.requestFocusFromTouch();
                    et_cobrado.selectAll();

                    Button aceptarButton = anticipoDialog.findViewById(R.id.anticipo_bt_aceptar);
                    aceptarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Text that does not parse leaves the amount at 0, which the zero
                                // check below refuses.
                                double dImporteActual = 0, dTotalCobrado;
                                double total2dec = ERPMobile.Redondear(tOrdenReparacion.getTotal(), 2);
                                try {  // Cast de String a Double
                                    if (!et_cobrado.getText().toString().isEmpty())
                                        dImporteActual = df2.parse(
                                                et_cobrado.getText().toString()).doubleValue();
                                } catch (Exception ignored) {
                                }

                                // Editing replaces the entry's old amount in the running advance.
                                // Example: advance 80 of which this entry is 30; changing it to 50
                                // gives 80 + 50 - 30 = 100.
                                if (bEditando)
                                    dTotalCobrado = tOrdenReparacion.getAnticipo() + dImporteActual
                                            - MovimientoCartera.getHaber();
                                else
                                    dTotalCobrado = tOrdenReparacion.getAnticipo()
                                            + dImporteActual;

                                // Absolute values are compared, so a negative total allows an
                                // advance of the same magnitude.
                                if (Math.abs(dTotalCobrado) > Math.abs(total2dec)) {
                                    int Request = 14;
                                    String sTitulo = getResources().getString(R.string.error);
                                    String sTexto = getResources()
                                            .getString(R.string.no_cobrar_mas_total);
                                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,
                                            sTexto);
                                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                                } else if (spinner_conceptos.getSelectedItemPosition() == 0) {
                                    int Request = 14;
                                    String sTitulo = getResources().getString(R.string.error);
                                    String sTexto = getResources()
                                            .getString(R.string.debe_seleccionar_concepto);
                                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,
                                            sTexto);
                                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                                } else if (dImporteActual == 0) {
                                    int Request = 14;
                                    String sTitulo = getResources().getString(R.string.error);
                                    String sTexto = getResources().getString(R.string.anticipo_cero);
                                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo,
                                            sTexto);
                                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                                } else {
                                    TConceptoCartera ConceptoAnticipo = (TConceptoCartera) spinner_conceptos.getSelectedItem();

                                    // Si lo estoy editando actualizo el anticipo
                                    if (bEditando) {
                                        tOrdenReparacion.setAnticipo(dTotalCobrado);
                                        MovimientoCartera.setHaber(dImporteActual);
                                        MovimientoCartera.setConcepto_(ConceptoAnticipo.getConcepto_());
                                        editadoAnticipo = true;

                                        // Types 24 and 73 write the changed advance and the
                                        // order's advance total at once, so editadoAnticipo goes
                                        // back to false.
                                        if (tOrdenReparacion.getTipo_() == 24 || tOrdenReparacion.getTipo_() == 73) {
                                            ERPMobile.openDBWrite();
                                            DSMovimientoCartera dsMovimientoCarteraAux = new DSMovimientoCartera();
                                            dsMovimientoCarteraAux.updateMovimientoCartera(MovimientoCartera);

                                            DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();
                                            dsOrdenReparacion.updateAnticipoTotal(tOrdenReparacion);
                                            ERPMobile.closeDB();

                                            editadoAnticipo = false;
                                        }
                                        MovCarteraSeleccionado = MovimientoCartera;

                                    } else {
                                        // Nuevo anticipo
                                        int iVenc_ = -1;
                                        // Next movement number for the order when no due date (-1)
                                        // is given.
                                        int iNum_ = tOrdenReparacion.siguienteNumMovimiento(iVenc_);

                                        int iTipoDoc = tOrdenReparacion.getTipo_();
                                        int iSerie = tOrdenReparacion.getSerie().getSerie_();
                                        int iNumero = tOrdenReparacion.getDocumento_();

                                        TMovimientoCartera Anticipo = TMovimientoCartera
                                                .MovimientoCarteraAnticipo(
                                                        -1,
                                                        iNum_,
                                                        new Date(),
                                                        tOrdenReparacion.getCliente().getCliente_(),
                                                        0,
                                                        dImporteActual,
                                                        iTipoDoc,
                                                        iSerie,
                                                        iNumero,
                                                        ERPMobile.vendedor.getVendedor_(),
                                                        true,
                                                        false,
                                                        ConceptoAnticipo.getConcepto_());
                                        Anticipo.setVendedor(ERPMobile.vendedor);
                                        Anticipo.setCliente(tOrdenReparacion.getCliente());
                                        // Marked modified so that it stays editable through
                                        // clickAnticipo.
                                        Anticipo.setModificado(true);
                                        Anticipo.setNombreConceptoCartera(ConceptoAnticipo.getNombre());
                                        tOrdenReparacion.setAnticipo(dTotalCobrado);
                                        tOrdenReparacion.getAnticipos().add(Anticipo);
                                        editadoAnticipo = true;

                                        if (tOrdenReparacion.getTipo_() == 24 || tOrdenReparacion.getTipo_() == 73) {
                                            ERPMobile.openDBWrite();
                                            DSMovimientoCartera dsMovimientoCarteraAux = new DSMovimientoCartera();
                                            dsMovimientoCarteraAux.saveMovimientoCartera(Anticipo);

                                            DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();
                                            dsOrdenReparacion.updateAnticipoTotal(tOrdenReparacion);
                                            ERPMobile.closeDB();

                                            editadoAnticipo = false;
                                        }
                                        MovCarteraSeleccionado = Anticipo;
                                    }
                                    // Totals are recalculated and the header refreshed before the
                                    // dialog closes. The receipt printing check may then continue
                                    // a pending save.
                                    tOrdenReparacion.recalcularDocumento();
                                    ordenReparacionToInterface();
                                    imm.hideSoftInputFromWindow(et_cobrado.getWindowToken(), 0);
                                    getWindow().setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                    anticipoDialog.dismiss();
                                    comprobarImpresionAutomaticaAnticipo();
                                }
                            } catch (Exception e) {
                                // Any failure while applying the advance is reported as an invalid
                                // amount, and the dialog stays open.
                                int Request = 14;
                                String sTitulo = getResources().getString(R.string.error);
                                String sTexto = getResources()
                                        .getString(R.string.introduzca_cantidad_correcta);
                                AvisoDialog dialogFragment = AvisoDialog
                                        .newInstance(Request, sTitulo, sTexto);
                                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                            }
                        }
                    });

                    Button cancelarButton =  anticipoDialog.findViewById(R.id.anticipo_bt_cancelar);
                    cancelarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imm.hideSoftInputFromWindow(et_cobrado.getWindowToken(), 0);
                            getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            anticipoDialog.dismiss();
                            // A screen opened only to record an advance leaves when the dialog is
                            // cancelled.
                            if (bPedirAnticipo)
                                onBackPressed();
                        }
                    });

                    // The keyboard is shown with the dialog, because the amount field already has
                    // focus.
                    anticipoDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    anticipoDialog.show();
                } else {
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = getResources().getString(R.string.no_conceptos_cartera);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::pedirAnticipo", e);
        }
    }

    /*
     * Borrar anticipo
     */
    public void deleteAnticipo(TMovimientoCartera AnticipoEliminar, boolean bConfirmar) {
        String sTitulo, sTexto;
        try {
            // The confirmation path stores the advance and asks with request 45, whose OK calls
            // this method again with bConfirmar false.
            if (bConfirmar) {
                MovCarteraSeleccionado = AnticipoEliminar;
                sTitulo = getResources().getString(R.string.eliminar_anticipo);
                sTexto = getResources().getString(R.string.eliminar_anticipo_txt);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(
                        45, sTitulo,
                        sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(),
                        "FRAG_REGISTER");
            } else {
                Iterator<TMovimientoCartera> IterAnticipos = tOrdenReparacion.getAnticipos()
                        .iterator();
                TMovimientoCartera Anticipo;
                boolean bEncontrado = false;
                // Only the first equal advance is removed. The loop stops right after the removal,
                // so the iterator is not advanced again over the changed list.
                while (IterAnticipos.hasNext() && !bEncontrado) {
                    Anticipo = IterAnticipos.next();
                    if (Anticipo.equals(AnticipoEliminar)) {
                        tOrdenReparacion.getAnticipos().remove(AnticipoEliminar);
                        bEncontrado = true;
                        editadoAnticipo = true;
                        ERPMobile.openDBWrite();
                        DSMovimientoCartera dsMovimientoCarteraAux = new DSMovimientoCartera();
                        // The deletion and the new advance total are written at once, so the dirty
                        // flag goes back to false.
                        dsMovimientoCarteraAux.deleteCobro(AnticipoEliminar);

                        tOrdenReparacion.recalcularDocumento();

                        DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();
                        dsOrdenReparacion.updateAnticipoTotal(tOrdenReparacion);
                        ERPMobile.closeDB();
                        editadoAnticipo = false;
                    }
                }
                // The header is recalculated and refreshed even if no matching advance was found.
                tOrdenReparacion.recalcularDocumento();
                ordenReparacionToInterface();
                // When the screen was opened for an advance, removing one continues into the save.
                if (bPedirAnticipo)
                    guardarOrdenReparacion();
                MovCarteraSeleccionado = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void imprimirAnticipo() {
        try {
            // Prints the receipt of the selected advance, and continues the save when the screen
            // was opened for an advance.
            if (MovCarteraSeleccionado != null) {
                MovCarteraSeleccionado.impresionReciboMovil();
                if (bPedirAnticipo)
                    guardarOrdenReparacion();
            }
            MovCarteraSeleccionado = null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ERPMobile", "Error en OrdenReparacion::imprimirAnticipo", e);
        }
    }

    private void comprobarImpresionAutomaticaAnticipo() {
        try {
            String keyRecibos = getResources().getString(R.string.key_impresion_recibos);
            // Receipt preference: "2" prints at once and "3" asks with request 16. "1" (the
            // default) or no printer skips printing and continues a pending advance save.
            String imprimirCobro = ERPMobile.bdPrefs.getString(keyRecibos, "1");

            if (ERPMobile.hayImpresoraMovil()) {
                if (imprimirCobro.equals("2")) {
                    imprimirAnticipo();
                } else if (imprimirCobro.equals("3")) {
                    String sTitulo = getResources().getString(R.string.imprimir_recibo);
                    String sTexto = getResources().getString(R.string.imprimir_recibo_preguntar);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(
                            16, sTitulo, sTexto);
                    dialogFragment.setNegBt(true);
                    dialogFragment.show(getSupportFragmentManager(),
                            "FRAG_REGISTER");
                } else {
                    MovCarteraSeleccionado = null;
                    if (bPedirAnticipo)
                        guardarOrdenReparacion();
                }
            } else {
                MovCarteraSeleccionado = null;
                if (bPedirAnticipo)
                    guardarOrdenReparacion();
            }
        } catch (Exception e) {
            MovCarteraSeleccionado = null;
            Log.e("ERPMobile", "Error en OrdenReparacion::comprobarImpresionAutomaticaAnticipo", e);
            e.printStackTrace();
        }
    }

    public void pedirFormato(int iRequest){
        try {
            Set<String> sFormatosDisponibles = new HashSet<String>();

            // Key is built as the last-format prefix + "ORDEN_" + "FMT_" for printing or "PDF_"
            // for PDF, plus the series when there is a choice. For example series 2 and printing
            // give the prefix followed by "ORDEN_FMT_2".
            sKeyFormato = ERPMobile.context.getResources().getString(R.string.key_ultimo_formato_);
            sKeyFormato = sKeyFormato + "ORDEN_";

            switch (iRequest){
                case 114:
                    sKeyFormato = sKeyFormato + "FMT_";
                    sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_orden_movil_multi), new HashSet<String>());
                    break;
                case 115:
                case 116:
                    sKeyFormato = sKeyFormato + "PDF_";
                    sFormatosDisponibles = ERPMobile.bdPrefs.getStringSet(ERPMobile.context.getResources().getString(R.string.key_formato_orden_pdf_multi), new HashSet<String>());
                    break;
                default:
                    break;
            }
            // With several formats configured, a remembered format for this series replaces the
            // choice, so no dialog is shown.
            if (sFormatosDisponibles.size() > 1){
                sKeyFormato = sKeyFormato + String.valueOf(tOrdenReparacion.getSerie().getSerie_());
                String sFormato = ERPMobile.bdPrefs.getString(sKeyFormato, "");
                if (!sFormato.isEmpty()){
                    sFormatosDisponibles = new HashSet<>();
                    sFormatosDisponibles.add(sFormato);
                }
            }
            // Several formats: SpinnerDialog with the same request code, and the choice comes back
            // as 114, 115 or 116.
            if (sFormatosDisponibles.size() > 1){ //Mostrando lista de formatos
                slFormatosDisponibles = new ArrayList<>();
                for (String sFormato: sFormatosDisponibles) {
                    slFormatosDisponibles.add(new SpinnerUtils("", sFormato));
                }
                ArrayAdapter<SpinnerUtils> FormatosDisponiblesAdapter = new ArrayAdapter<SpinnerUtils>(this, R.layout.spinner_item,
                        slFormatosDisponibles);
                FormatosDisponiblesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
                String sTitulo = getResources().getString(R.string.imprimir_documento);
                String sTexto = getResources().getString(R.string.seleccionar_formato);
                SpinnerDialog dialogFragment = SpinnerDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.setAdapter(FormatosDisponiblesAdapter);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if (sFormatosDisponibles.size() == 1){ //Tengo un solo formato seleccionado
                // One format: the set's string form has its brackets stripped, e.g. "[A4]" becomes
                // "A4".
                String sFormato = sFormatosDisponibles.toString().replace("[", "").replace("]", "");
                switch (iRequest){
                    case 114:
                        imprimirMovil(sFormato);
                        //Si he entrado para imprimir, cierro el documento
                        if (bEntrarImprimir)
                            finish();
                        else if (bCerrarTrasImprimir)
                            onBackPressed();
                        break;
                    case 115:
                        verPDF(sFormato);
                        break;
                    case 116:
                        adjuntarPDFMail(sFormato);
                        break;
                    default:
                        break;
                }
            } else { //He llegado aquí sin tener ningún formato seleccionado
                String sTitulo = getResources().getString(R.string.imprimir_documento);
                String sTexto = getResources().getString(R.string.no_formatos_texto);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error OrdenReparacion::guardarImprimir", e);
        }
    }

    public void iniciarImpresionMovil() {
        try {
            // Request 114 selects a mobile printing format.
            pedirFormato(114);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparacion::iniciarImpresionMovil", e);
        }
    }

    public void iniciarImpresionPDF() {
        try {
            // Request 115 selects a PDF format for viewing.
            pedirFormato(115);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparacion::iniciarImpresionPDF", e);
        }
    }

    public void iniciarEnvioMailPDF() {
        try {
            // Request 116 selects a PDF format for mailing.
            pedirFormato(116);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparacion::iniciarEnvioMailPDF", e);
        }
    }

    public void imprimirMovil(String sFormato) {
        try {
            // Clears the queued print, then prints as many copies as the copias_impresion
            // preference says, e.g. "2" prints twice.
            bImprimir = false;
            int copiasDocumento = Integer.valueOf(ERPMobile.bdPrefs.getString("copias_impresion", "1"));

            for (int i = 0; i < copiasDocumento; i++)
                tOrdenReparacion.impresionMovil(sFormato);

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::imprimir", e);
        }
    }

    public void guardarImprimir() {
        // Save-before-print prompt; request 34 queues printing and saves.
        int Request = 34;
        try {
            String sTitulo = getResources().getString(R.string.imprimir_bixolon);
            String sTexto = getResources().getString(R.string.guardar_antes_imprimir);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparación::guardarImprimir", e);
        }
    }

    public void guardarImprimirPDF() {
        // Save-before-PDF prompt; request 35 queues PDF viewing and saves.
        int Request = 35;
        try {
            String sTitulo = getResources().getString(R.string.imprimir_pdf);
            String sTexto = getResources().getString(R.string.guardar_antes_imprimir);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparación::guardarImprimirPDF", e);
        }
    }

    public void guardarEnviarPDF() {
        // Save-before-mail prompt; request 36 queues PDF mailing and saves.
        int Request = 36;
        try {
            String sTitulo = getResources().getString(R.string.imprimir_pdf);
            String sTexto = getResources().getString(R.string.guardar_antes_imprimir);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparación::guardarEnviarPDF", e);
        }
    }

    public void adjuntarFichero(int requestCode) {
        try {
            // Unsaved edits must be saved first. The prompt uses 129 or 130 as its request code,
            // so onFinishFragmentDialog resumes the right attachment.
            if (editado) {
                String sTitulo = getResources().getString(R.string.anadir_fichero);
                String sTexto = getResources().getString(R.string.guardar_antes_anadir);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(requestCode, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else  if (requestCode == 129){
                abrirFileChooser();
            } else if (requestCode == 130){
                abrirCamara();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en Documento::AdjuntarFichero", e);
        }
    }

    public void verPDF(String sFormato) {
        try {
            // Clears the queued view. Action 3 is used when the screen is set to close, and action
            // 1 otherwise.
            bImprimirPDF = false;
            if (bCerrar) {
                generarPDF(tOrdenReparacion, sFormato, 3);
            } else {
                generarPDF(tOrdenReparacion, sFormato, 1);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparación::verPDF", e);
        }
    }

    public void adjuntarPDFMail(String sFormato) {
        try {
            // Clears the queued mail. Action 4 is used when the screen is set to close, and action
            // 2 otherwise.
            bEnviarPDF = false;
            if (bCerrar) {
                generarPDF(tOrdenReparacion, sFormato, 4);
            } else {
                generarPDF(tOrdenReparacion, sFormato, 2);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparación::adjuntarPDFMail", e);
        }
    }

    public void generarPDF(TOrdenReparacion tOrdenImprimir, String sFormato, int iAccionPosterior) {
        // Builds the PDF off the main thread; iAccionPosterior picks what onPostExecute does with
        // the file.
        new GenerarPDF(this, tOrdenImprimir, sFormato, iAccionPosterior).execute();
    }

    /**
     * AsyncTask that shows a non-cancelable progress dialog, generates the PDF in the background,
     * then opens it or attaches it to a mail on the main thread.
     */
    private class GenerarPDF extends AsyncTask<Void, Void, File> {

        private AlertDialog pdGenerandoPDF;
        private Context mContext;
        private int iAccionPosterior;
        private TOrdenReparacion tOrden;
        private String sFormato;

        public GenerarPDF(Context context, TOrdenReparacion tOrdenAux, String sFormato, int iAccionPosterior) {
            mContext = context;
            this.iAccionPosterior = iAccionPosterior;
            tOrden = tOrdenAux;
            this.sFormato = sFormato;
        }

        @Override
        protected void onPreExecute() {
            String mensaje = getApplicationContext().getResources().getString(
                    R.string.generando_pdf);
            // The progress dialog uses the activity as its context and stays up until
            // onPostExecute dismisses it.
            pdGenerandoPDF = new SpotsDialog(OrdenReparacion.this, mensaje, R.style.ERP_SpotsDialog);
            pdGenerandoPDF.setCancelable(false);
            pdGenerandoPDF.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pdf, null));
            pdGenerandoPDF.show();
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(Void... params) {
            String fileString;

            File fDoc = null;

            GeneradorPDF.getInstance();

            // The generator returns a file name, and the file is looked for in the documents
            // folder.
            fileString = GeneradorPDF.generarDocumentoPDF(tOrden, sFormato);

            String destFolder = ERPMobile.pathDocs.getPath();
            File file = new File(destFolder + File.separator + fileString);

            // Returns null when the generated file is not found, and that null is what
            // onPostExecute receives.
            if (file.exists()) {
                fDoc = file;
            }

            return fDoc;
        }

        @Override
        protected void onPostExecute(File file) {
            pdGenerandoPDF.dismiss();
            // Actions 1 and 3 both open the PDF, and 2 and 4 both mail it to the client's address.
            // The pairs differ only in the bCerrar state that chose them.
            switch (iAccionPosterior) {
                case 1: // mostrar
                    ERPMobile.abrirFicheroPDF(file);
                    break;
                case 3: // mostrar tras guardar
                    ERPMobile.abrirFicheroPDF(file);
                    break;
                case 2: //enviar por email
                    ERPMobile.abrirMailConPDF(file, tOrden.getCliente().getEmail(), tOrden.getTipo_(),
                            tOrden.getSerie().getSerie_(), tOrden.getDocumento_(), 0, false);
                    break;
                case 4: // enviar por email tras guardar
                    ERPMobile.abrirMailConPDF(file, tOrden.getCliente().getEmail(), tOrden.getTipo_(),
                            tOrden.getSerie().getSerie_(), tOrden.getDocumento_(), 0, false);
                    break;
                default:
                    break;
            }
        }
    }

    //**************************************************************************************************
    //          ON CLICK, ON LONG CLICK, DISPATCH KEY EVENT
    //**************************************************************************************************
    @Override
    public boolean onLongClick(View v) {
        int iItemId = v.getId();
        // Long-pressing the number opens number editing; long-pressing the client opens the
        // client's "Datos" tab.
        if (iItemId == tv_num_documento.getId()) {
            cambiarNumeroDocumento();
        } else if (iItemId == tv_cliente.getId()) {
            Intent mostrarCliente = new Intent(this, Cliente.class);
            mostrarCliente.putExtra("KEY_CLIENTE", tOrdenReparacion.getCliente().getCliente_());
            mostrarCliente.putExtra("KEY_TAB_DEFECTO", "Datos");
            mostrarCliente.putExtra("KEY_ACTIVITY_RETURN", true);
            startActivity(mostrarCliente);
        }
        // Returns false, so the long press is reported as not consumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        int iItemId = v.getId();
        if (iItemId == tv_pordto.getId()) {
            pedirPorcentajeDescuento();
        } else if (iItemId == tv_impdto.getId()) {
            // Amount discounts are offered only when the key_dto_importe preference allows them.
            if (bPermitirDtoImporte) {
                pedirTotalDescuento();
            }
        } else if (iItemId == layout_anticipo.getId() ||
                iItemId == tv_anticipo.getId()) {
            clickAnticipo();
        } else if (iItemId == tv_saldo.getId()) {
            // Tapping the balance asks (request 106) whether to open the client's portfolio.
            int Request = 106;
            String sTitulo = getResources().getString(R.string.cliente);
            String sTexto = getResources().getString(R.string.mostrar_ficha_cliente);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        } else if (iItemId == iv_facturado.getId()) {
            // Describes the linked document as a delivery note, or as a quote when the link type
            // is 8. Whether it exists on the device decides if the dialog (request 153) can open
            // it.
            int Request = 153;
            String sTitulo = getResources().getString(R.string.albaran);
            String serie_fac_ = String.format("%04d", tOrdenReparacion.getSerieFac().getSerie_());
            String documento_fac_ = String.format("%07d", tOrdenReparacion.getDocumento_fac());
            String sTexto = "Orden de reparación albaranada\r\n" + serie_fac_ + "/"
                    + documento_fac_;

            if (tOrdenReparacion.getTipo_fac() == 8) {
                sTitulo = getResources().getString(R.string.presupuesto);
                sTexto = "Orden de reparación presupuestada\r\n" + serie_fac_ + "/"
                        + documento_fac_;
            }
            boolean bExisteDoc = false;
            ERPMobile.openDBRead();
            DSDocumento dsDocumento = new DSDocumento();
            TDocumento tDocumento = dsDocumento.loadDocumento(tOrdenReparacion.getTipo_fac(),
                    tOrdenReparacion.getSerieFac().getSerie_(),
                    tOrdenReparacion.getDocumento_fac());

            // For invoiced orders the linked document is loaded. A series of -1 means it is not on
            // the device, otherwise the invoice's own series and number are shown.
            if (tOrdenReparacion.isFacturado()) {

                if (tDocumento.getSerie().getSerie_() != -1) {
                    sTitulo = getResources().getString(R.string.factura);
                    serie_fac_ = String.format("%04d", tDocumento.getSerieFac().getSerie_());
                    documento_fac_ = String.format("%07d", tDocumento.getDocumento_fac());
                    sTexto = "Orden de reparación facturada\r\n" + serie_fac_ + "/"
                            + documento_fac_;

                    // The open button is offered only if that invoice exists locally as type 11.
                    bExisteDoc = dsDocumento.existeFactura(11, tDocumento.getSerieFac().getSerie_(),
                            tDocumento.getDocumento_fac());
                } else {
                    sTitulo = getResources().getString(R.string.factura);
                    sTexto = "Orden de reparación facturada pero la factura no está cargada en el dispositivo.\r\n";
                    sTexto = sTexto + "El albarán asociado a dicha factura es el " + serie_fac_ + "/"
                            + documento_fac_;
                }
            } else {
                // Not invoiced: the link can be opened whenever the linked document was found.
                if (tDocumento.getSerie().getSerie_() != -1) {

                    bExisteDoc = true;
                }

            }
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            // If nothing can be opened, the positive button is removed and the negative button
            // explains why.
            if (bExisteDoc) {
                dialogFragment.setNegBt(true);
                dialogFragment.setPosTxt(getResources().getString(R.string.abrir_documento));
            } else {
                dialogFragment.setNegBt(true);
                dialogFragment.setNegTxt("El documento no existe");
                dialogFragment.setPosBt(false);
            }
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }
    }

    public void cambiarNumeroDocumento() {
        try {
            // Only existing orders of type 74 can be renumbered. The result arrives in
            // onActivityResult as CAMBIAR_NUMERO_ORDEN.
            if (!bNuevaOrden) { //Si estoy creando un nuevo documento no me deja cambiar el número de documento.
                if (tOrdenReparacion.getTipo_() == 74) {
                    Intent intent = new Intent(this, CambiarNDocDialog.class);
                    intent.putExtra("KEY_SERIE", tOrdenReparacion.getSerie().getSerie_());
                    intent.putExtra("KEY_DOCUMENTO", tOrdenReparacion.getDocumento_());
                    startActivityForResult(intent, CAMBIAR_NUMERO_ORDEN);
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparación::cambiarNumeroDocumento", e);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Scanner input is captured only while the "Trabajos" tab is selected.
            if (slTabsOrdenesReparacion.get(tabLayout.getSelectedTabPosition()).equals("Trabajos")) {
                // Device id -1 belongs to the virtual keyboard, so any other device is treated as
                // a hardware scanner.
                if (event.getDeviceId() != -1) { //Escaner fisico conectado
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Digits build up on key release. Enter with collected digits adds a
                        // materials line for that code and resets the buffer.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && codigoBarras_ != "") {
                            OrdenReparacionTrabajosFragment mFragTrabajos = (OrdenReparacionTrabajosFragment) mAdapter_ordenreparacion
                                    .getItem("Trabajos");
                            OrdenTrabajoLineasFragment mLineasFrag = (OrdenTrabajoLineasFragment)
                                    ((OrdenesTrabajoViewPagerAdapter)mFragTrabajos.mAdapter_ordenestrabajo)
                                    .getItem("Materiales");
                            mLineasFrag.nuevaLineaOrdenTrabajo(codigoBarras_);
                            codigoBarras_ = "";
                        } else if (event.getNumber() != 0) {
                            codigoBarras_ = codigoBarras_ + event.getNumber();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparacion::dispatchKeyEvent", e);
        }
        // Events are always passed on, so focused views still receive the keys.
        return super.dispatchKeyEvent(event);
    }

    //**************************************************************************************************
    //          GALERIA
    //**************************************************************************************************

    public void mostrarGaleriaMultimedia(String sNameIndex) {
        int iImages = 0, iIndex = 0;
        try {
            // Rebuilds the list from the order's file folder each time it is called.
            alImagenes.clear();

            String sCarpetaDocumento = ERPMobile.pathFilesDocs.getPath() + File.separator + StrUtils.carpetaFicherosDocumento(tOrdenReparacion.getTipo_(),
                    tOrdenReparacion.getSerie().getSerie_(), tOrdenReparacion.getDocumento_());

            fDocFolder = new File(sCarpetaDocumento);
            File[] list = fDocFolder.listFiles();
            if (list != null) {
                // Sorted by name. Only multimedia files are kept, and the index of the requested
                // name among them becomes the start page, e.g. a.pdf, b.jpg and c.jpg with c.jpg
                // requested start at page 1.
                Arrays.sort(list);
                int j = 0;
                for (int i = 0; i < list.length; i++) {
                    if (ERPMobile.esMultimedia(list[i].getName(), 1)) {
                        alImagenes.add(sCarpetaDocumento + File.separator + list[i].getName());
                        if (sNameIndex.equals(list[i].getName()))
                            iIndex = j + iImages;
                        j++;
                    }
                }
            }
            // An empty list gives a toast and the gallery stays hidden.
            if (alImagenes.size() > 0) {
                imagesfsAdapter = new GaleriaAdapter(this, alImagenes);
                evp_galeria_fullscreen.setAdapter(imagesfsAdapter);
                evp_galeria_fullscreen.setCurrentItem(iIndex);
                evp_galeria_fullscreen.setVisibility(View.VISIBLE);
                bMostrandoGaleria = true;
                invalidateOptionsMenu();
            } else {
                Toast.makeText(ERPMobile.context, "No hay archivos multimedia que mostrar", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparacion::mostrarGaleriaMultimedia", e);
        }
    }

    //***********************************************************************
    // FICHEROS - MENU CONTEXTUAL
    //***********************************************************************

    private void abrirFileChooser(){
        // Lets the user pick any openable file; the result comes back to onActivityResult as 129.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            String sTitulo = getResources().getString(R.string.selecciona_fichero);
            startActivityForResult(
                    Intent.createChooser(intent, sTitulo),
                    129);
        } catch (ActivityNotFoundException ex) {
            //Añado un mensaje informativo
            int Request = 14;
            String sTitulo = getResources().getString(R.string.error);
            String sTexto = getResources().getString(R.string.falta_gestor_ficheros);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }
    }

    private void abrirCamara(){
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    // The camera writes into a file created beforehand in the order's folder; if
                    // creating it fails, no camera is opened.
                    photoFile = createImageFile();
                } catch (IOException ex) {
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // API 24 and above need a FileProvider content URI, and older versions accept
                    // a plain file URI. Both end as request 130.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        Uri photoURI = FileProvider.getUriForFile(ERPMobile.context,
                                ERPMobile.context.getApplicationContext().getPackageName() + ".provider",
                                photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, 130);
                    } else{
                        Uri photoURI = Uri.fromFile(photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, 130);
                    }

                }
            }

        } catch (Exception e) {
            int Request = 14;
            String sTitulo = getResources().getString(R.string.error);
            String sTexto = getResources().getString(R.string.falta_gestor_ficheros);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }

    }

    private void guardarFicheroCarpeta(String uriPath) {
        File fFicheroAdjuntar = new File(uriPath);
        try {
            // An empty path is turned into an error, which the catch shows with its message.
            if (uriPath.isEmpty())
                throw new Exception("Error desconocido, el fichero no se ha encontrado");
            String sCarpetaDocumento = ERPMobile.pathFilesDocs.getPath() + File.separator + StrUtils.carpetaFicherosDocumento(tOrdenReparacion.getTipo_(),
                    tOrdenReparacion.getSerie().getSerie_(), tOrdenReparacion.getDocumento_());
            File fFicheroDestino = new File(sCarpetaDocumento, fFicheroAdjuntar.getName());
            File sdFolder = new File(sCarpetaDocumento);
            // Creates the order's file folder when missing, and reports an error if it still does
            // not exist.
            sdFolder.mkdirs();
            if (!sdFolder.exists()) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.adjuntar_fichero);
                String sTexto = getResources().getString(R.string.adjuntar_fichero_carpeta_no_existe);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else if (fFicheroDestino.exists()) {
                int Request = 14;
                String sTitulo = getResources().getString(R.string.adjuntar_fichero);
                String sTexto = getResources().getString(R.string.adjuntar_fichero_ya_existe);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else {
                // Copies the whole file through NIO channels, then refreshes the "Ficheros" tab if
                // it exists.
                FileChannel src = new FileInputStream(fFicheroAdjuntar).getChannel();
                FileChannel dst = new FileOutputStream(fFicheroDestino).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                int Request = 14;
                String sTitulo = getResources().getString(R.string.adjuntar_fichero);
                String sTexto = "El fichero " + fFicheroDestino.getName() + " se ha subido correctamente a la carpeta del documento";
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                OrdenReparacionFilesFragment mOrdenReparacionFilesFragment = (OrdenReparacionFilesFragment) mAdapter_ordenreparacion
                        .getItem(slTabsOrdenesReparacion.indexOf("Ficheros"));
                if (mOrdenReparacionFilesFragment != null) {
                    mOrdenReparacionFilesFragment.filesToInterface();
                }
            }
        } catch (Exception e) {
            int Request = 14;
            String sTitulo = getResources().getString(R.string.importar_bd);
            String sTexto = getResources().getString(R.string.adjuntar_fichero_error);
            sTexto += e.getMessage();
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }
    }

    /***
     * Crea un fichero de imagen temporal en la carpeta del documento, usando la hora para nombrarlo
     */
    private File createImageFile() throws IOException {

        // The name starts with "JPEG_" and the second-resolution time stamp. createTempFile adds a
        // unique part and ".jpg", so two photos in the same second do not clash.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        String sCarpetaDocumento = ERPMobile.pathFilesDocs.getPath() + File.separator + StrUtils.carpetaFicherosDocumento(tOrdenReparacion.getTipo_(),
                tOrdenReparacion.getSerie().getSerie_(), tOrdenReparacion.getDocumento_());

        File fCarpetaDestino = new File(sCarpetaDocumento);
        // The folder is created as needed; if it still does not exist, an IOException stops
        // abrirCamara from starting the camera.
        fCarpetaDestino.mkdirs();
        if (!fCarpetaDestino.exists()) {
            String sTexto = getResources().getString(R.string.adjuntar_fichero_carpeta_no_existe);
            throw new IOException(sTexto);
        }
        File image = File.createTempFile(imageFileName, ".jpg", fCarpetaDestino);
        return image;
    }

    //Si la orden está en tipo 24, la actualiza en BD y conserva su tipo como original
    public void updateTipoOrdenReparacion()
    {
        if( tOrdenReparacion.getTipo_() == 24 ){
            tOrdenReparacion.updateOrdenReparacion(tOrdenReparacionOriginal.getTipo_(), true, bStockDesvalidado);
            tOrdenReparacionOriginal.setTipo_(tOrdenReparacion.getTipo_() );
        }
    }

    //**************************************************************************************************
    //          INICIO INTERFAZ
    //**************************************************************************************************
    private void initParams() {
        try {
            // Starts from an empty order, so fields read before the background load still have an
            // object to read.
            tOrdenReparacion = new TOrdenReparacion();
            editado = false;
            editadoAnticipo = false;
            bCerrar = false;
            final String keyDtoImp = ERPMobile.context.getResources().getString(R.string.key_dto_importe);
            // Preferences: discount by amount (default off), balance notice on new orders (default
            // off) and showing "Trabajos" as the first tab (default on).
            bPermitirDtoImporte = ERPMobile.bdPrefs.getBoolean(keyDtoImp, false);

            final String keyMostrarVentanaSaldo = ERPMobile.context.getResources().getString(R.string.key_mostrar_ventana_saldo_cliente);
            bMostrarVentanaSaldo = ERPMobile.bdPrefs.getBoolean(keyMostrarVentanaSaldo, false);

            final String keyMostrarTrabajosPrimero = getResources().getString(R.string.key_mostrar_trabajos_inicio);
            bMostrarTrabajosPrimero = ERPMobile.bdPrefs.getBoolean(keyMostrarTrabajosPrimero, true);

            // Flags from the intent for an advance request, a signature request and print,
            // PDF-view or PDF-mail requests, all defaulting to false.
            bPedirAnticipo = this.getIntent().getBooleanExtra("KEY_PEDIR_ANTICIPO", false);
            bEntrarFirmar = this.getIntent().getBooleanExtra("KEY_PEDIR_FIRMAR", false);
            bEntrarImprimir = this.getIntent().getBooleanExtra("KEY_IMPRIMIR", false);
            bEntrarImprimirPDF = this.getIntent().getBooleanExtra("KEY_IMPRIMIR_PDF", false);
            bEntrarEnviarPDF = this.getIntent().getBooleanExtra("KEY_ENVIAR_PDF", false);

            // Order identity and creation data; missing values become -1 or null.
            iTipo_ = this.getIntent().getIntExtra("KEY_TIPO", -1);
            iSerie_ = this.getIntent().getIntExtra("KEY_SERIE", -1);
            iDocumento_ = this.getIntent().getIntExtra("KEY_DOCUMENTO", -1);
            iCliente_ = this.getIntent().getIntExtra("KEY_CLIENTE", -1);
            sObjeto_ = this.getIntent().getStringExtra("KEY_OBJETO_REPARACION");
            sAlmacen_ = this.getIntent().getStringExtra("KEY_ALMACEN");
            sEstado_ = this.getIntent().getStringExtra("KEY_ESTADO");

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparacion::initParams", e);
        }
    }

    private void initInterface() {
        try {
            //ARRAY IMAGENES GALERIA
            alImagenes = new ArrayList<>();
            evp_galeria_fullscreen = findViewById(R.id.orden_reparacion_evp_fullscreen_images);


            cl_header = findViewById(R.id.orden_reparacion_layout_cabecera_documento);
            ll_totales_trabajo = findViewById(R.id.orden_reparacion_layout_totales_trabajo);
            tv_trabajo_total_materiales = findViewById(R.id.orden_reparacion_totales_trabajos_tv_materiales);
            tv_trabajo_total_mano_obra = findViewById(R.id.orden_reparacion_totales_trabajos_tv_mano_obra);
            tv_trabajo_total_maquinaria = findViewById(R.id.orden_reparacion_totales_trabajos_tv_maquinaria);
            tv_trabajo_total_otros = findViewById(R.id.orden_reparacion_totales_trabajos_tv_otros);
            tv_trabajo_total_iva = findViewById(R.id.orden_reparacion_totales_trabajos_tv_iva);
            tv_trabajo_total = findViewById(R.id.orden_reparacion_totales_trabajos_tv_total);
            iv_finalizado = findViewById(R.id.orden_reparacion_iv_cabecera_doc_finalizado);
            iv_validado = findViewById(R.id.orden_reparacion_iv_cabecera_doc_validado);
            iv_facturado = findViewById(R.id.orden_reparacion_iv_cabecera_doc_facturado);
            tv_num_documento =  findViewById(R.id.orden_reparacion_tv_cabecera_doc);
            tv_fecha =  findViewById(R.id.orden_reparacion_tv_cabecera_fecha);
            tv_cliente =  findViewById(R.id.orden_reparacion_tv_cliente);
            tv_cliente_cod = findViewById(R.id.orden_reparacion_tv_cliente_id);
            tv_cliente_cif =  findViewById(R.id.orden_reparacion_tv_cliente_cif);
            tv_saldo = findViewById(R.id.orden_reparacion_tv_saldo);
            tv_serie =  findViewById(R.id.orden_reparacion_tv_serie);
            tv_almacen =  findViewById(R.id.orden_reparacion_tv_almacen);
            tv_subtotal =  findViewById(R.id.orden_reparacion_tv_subtotal);
            tv_iva =  findViewById(R.id.orden_reparacion_tv_iva);
            tv_rec_eq =  findViewById(R.id.orden_reparacion_tv_rec_eq);
            tv_impdto = findViewById(R.id.orden_reparacion_tv_impdto);
            tv_pordto = findViewById(R.id.orden_reparacion_tv_pordto);
            tv_num_documento.setOnLongClickListener(this);
            tv_pordto.setOnClickListener(this);
            tv_impdto.setOnClickListener(this);

            tv_tasas = findViewById(R.id.orden_reparacion_tv_imptasas);
            tv_total = findViewById(R.id.orden_reparacion_tv_total);
            tv_anticipo =  findViewById(R.id.orden_reparacion_tv_impcobrado);
            layout_anticipo = findViewById(R.id.orden_reparacion_ll_cobros);
            layout_pendiente = findViewById(R.id.orden_reparacion_ll_pendiente);
            tv_pendiente = findViewById(R.id.orden_reparacion_tv_imp_pte);
            ll_focus_totales_row = findViewById(R.id.orden_reparacion_layout_focusable_totales);
            layout_pantalla =  findViewById(R.id.orden_reparacion_layout_full_activity);
            mViewPager = findViewById(R.id.orden_reparacion_viewpager);
            tabLayout = findViewById(R.id.orden_reparacion_tabpageindicator);

            // Work totals start blank and hidden until a work order is chosen.
            TabTrabajoUnselected(); // Trabajos deseleccionado

            // The tab order follows the preference. With "Trabajos" first, its totals row is shown
            // from the start.
            if (bMostrarTrabajosPrimero) {
                slTabsOrdenesReparacion = new ArrayList<>(Arrays.asList("Trabajos", "Cobros",
                        "Datos", "Ficheros"));
                bTabTrabajosVisible = true;
                TabTrabajoSelected(); // Trabajos seleccionado
            } else {
                slTabsOrdenesReparacion = new ArrayList<>(Arrays.asList("Datos", "Cobros",
                        "Trabajos", "Ficheros"));
            }

            layout_anticipo.setOnClickListener(this);
            tv_anticipo.setOnClickListener(this);
            tv_saldo.setOnClickListener(this);
            tv_cliente.setOnLongClickListener(this);

            // Load starts last, after every view used by ordenReparacionToInterface has been
            // bound.
            mostrarOrdenReparacion();

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparacion::initInterface", e);
        }
    }

    private void mostrarOrdenReparacion() {
        // Loading and permission checks run on the executor thread. A failure shows request 12,
        // whose OK returns to the caller.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Carga asíncrona de Datos
                    cargarOrdenReparacion();
                    consultarPermisos();
                } catch (Exception e) {
                    int Request = 12;
                    String sTitulo = getResources().getString(R.string.error);
                    String sTexto = "Error cargando la orden de reparación: " + e.getMessage();
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
                // Actualizando elementos de interfaz
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ERPMobile.ocultarLoader(OrdenReparacion.this);
                        // Only after loading are the interface and fragments built and the startup
                        // chain started. The signature tab is added here, once the loaded order
                        // carries its signature type.
                        if (tOrdenReparacion.getTipo_firma() != 0) {
                            // The "Firma" tab is added to the list before the fragments are built
                            // from it.
                            slTabsOrdenesReparacion.add("Firma");
                        }
                        ordenReparacionToInterface(true);
                        // Step 0 of the start-up chain runs after the interface and fragments are
                        // set up.
                        hacerComprobacionesInicio(0);
                    }
                });
            }
        });
    }

    private void cargarOrdenReparacion() {
        String JSONBackup = "";

        try {
            // A missing backup extra becomes an empty string, which means no backup.
            JSONBackup = this.getIntent().getStringExtra("KEY_BACKUP");
            JSONBackup = JSONBackup == null ? "" : JSONBackup;

        } catch (Exception ignored) {
        }

        // A restored backup wins. Otherwise an existing order loads when type, series and number
        // are all given, and a new order is created if any one is -1.
        if (!comprobarBackupDocumento(JSONBackup)) {
            tOrdenReparacion.setTipo_(iTipo_);
            if (iTipo_ != -1 && iSerie_ != -1 && iDocumento_ != -1) {
                bNuevaOrden = false;

                if (bPedirGuardar)
                    editado = true;

                ERPMobile.openDBRead();
                DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();
                tOrdenReparacion = dsOrdenReparacion.loadOrdenReparacion(iTipo_, iSerie_, iDocumento_);
                // The same order is loaded a second time, giving tOrdenReparacionOriginal its own
                // independent object.
                tOrdenReparacionOriginal = new TOrdenReparacion();
                tOrdenReparacionOriginal = dsOrdenReparacion.loadOrdenReparacion(iTipo_, iSerie_, iDocumento_);
                totalOriginal = tOrdenReparacion.getTotal();

                DSAlmacen dsAlmacen = new DSAlmacen();
                // In a stockable warehouse the order's stock movements are undone while editing.
                // volverADocumentoCabecera puts them back if the user leaves without saving.
                boolean almacenStockable = dsAlmacen.esAlmacenStockable(tOrdenReparacion.getAlmacen().getAlmacen_());
                if (almacenStockable) {
                    tOrdenReparacion.desvalidarAStock();
                    bStockDesvalidado = true;
                }
                ERPMobile.closeDB();
            } else {
                bNuevaOrden = true;
                // New orders are always created with type 74, numbered with the series' next free
                // number and stamped with this device's id.
                tOrdenReparacion = new TOrdenReparacion(74, iSerie_, iCliente_, sAlmacen_, sObjeto_, sEstado_);
                DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();
                tOrdenReparacion.setDocumento_(dsOrdenReparacion.siguienteNumDocumento(iSerie_));
                tOrdenReparacion.setId_terminal(ERPMobile.DeviceId);
            }
        }
    }

    /**
     * Comprueba si existe backup del documento y le asigna su valor a la orden.
     *
     * @return devuelve true si existe un backup, si no, false
     */
    private boolean comprobarBackupDocumento(String JSONBackup) {
        boolean bBackupOk = false;
        try {
            // An empty string means no backup. Otherwise the JSON fills the current order, and the
            // order counts as new only if it is not found in the database.
            if (!JSONBackup.equals("")) {
                TJSONObject JSONUltimaOrden = new TJSONObject(new JSONObject(JSONBackup));
                tOrdenReparacion.OrdenReparacionFromJSONObject(JSONUltimaOrden);
                ERPMobile.openDBRead();
                DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();
                if (dsOrdenReparacion.existeOrdenReparacion(tOrdenReparacion.getTipo_(),
                        tOrdenReparacion.getSerie().getSerie_(),
                        tOrdenReparacion.getDocumento_()))
                    bNuevaOrden = false;
                else
                    bNuevaOrden = true;
                ERPMobile.closeDB();
                // Writes a fresh backup and marks the order edited, so leaving asks before
                // dropping the restored changes.
                LanzarCopiaSeguridad();
                editado = true;
                bBackupOk = true;
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en OrdenReparacion::comprobarBackupDocumento()", e);
        }
        return bBackupOk;
    }

    /**
     * Método para gestionar todos los avisos y muestras en secuencia
     *
     * @param iUltimaPeticion paso en el que estaba la secuencia
     */
    public void hacerComprobacionesInicio(int iUltimaPeticion) {
        // Steps run in sequence, each dialog's result calling the next: 0 handles the entry action
        // or the balance notice, 1 the signature notice, 3 the subaccount choice and 4 the advance
        // request. Step 2 does not exist.
        switch (iUltimaPeticion) {
            case 0:
                // Opening to print, view or mail a PDF, or to sign, replaces the balance notice,
                // and in those cases the chain is not continued here.
                if (bEntrarImprimir) {
                    bImprimir = false;
                    iniciarImpresionMovil();
                } else if (bEntrarImprimirPDF) {
                    bImprimirPDF = false;
                    iniciarImpresionPDF();
                } else if (bEntrarEnviarPDF) {
                    bEnviarPDF = false;
                    iniciarEnvioMailPDF();
                } else if (bEntrarFirmar) {
                    bFragFirmado = false;
                    pedirFirma();
                } else { // Mostrar Ventana Saldo Cliente
                    mostrarVentanaSaldo();
                }
                break;
            case 1:
                mostrarAvisoFirma();
                break;
            case 3:
                pedirSubcuenta();
                break;
            case 4:
                pedirAnticipos();
                break;
            default:
                break;
        }
    }

    /**
     * Muestra el saldo del cliente al crear una orden si está configurado
     */
    public void mostrarVentanaSaldo() {
        try {
            // Only new orders show the balance, and only when the preference is on and the balance
            // does not round to 0. Otherwise the chain goes straight to step 1.
            if (bNuevaOrden && bMostrarVentanaSaldo
                    && ERPMobile.Redondear(tOrdenReparacion.getCliente().getSaldo(), 2) != 0) {
                int Request = 38;
                String sTitulo = getResources().getString(R.string.saldo);
                String sSaldo = df2.format(ERPMobile.Redondear(tOrdenReparacion.getCliente().getSaldo(), 2));
                String sTexto = getResources().getString(R.string.saldo_cliente, tOrdenReparacion.getCliente().getNombreAMostrar(), sSaldo);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.setNegTxt(getResources().getString(R.string.ver_cartera));
                dialogFragment.setPosTxt(getResources().getString(R.string.continuar));
                dialogFragment.show(getSupportFragmentManager(),
                        "Aviso dialogo");
            } else { // no pide la ventana Saldo Cliente
                hacerComprobacionesInicio(1);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error OrdenReparacion::mostrarVentanaSaldo", e);
        }
    }

    public void mostrarAvisoFirma() {
        try {
            // Signed orders opened for editing get a plain notice (request 95). Opening to re-sign
            // asks with a cancel option (request 96), and in every other case the chain moves to
            // step 3.
            if (!bPedirAnticipo && tOrdenReparacion.getTipo_firma() != 0
                    && !bEntrarImprimir && !bEntrarImprimirPDF
                    && !bEntrarEnviarPDF && !bEntrarFirmar) {
                int Request = 95;
                String sTitulo = getResources().getString(R.string.firma);
                String sTexto = getResources().getString(R.string.documento_firmado_perder_firma);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.show(getSupportFragmentManager(),
                        "Aviso dialogo");
            } else if (tOrdenReparacion.getTipo_firma() != 0
                    && bEntrarFirmar) {
                int Request = 96;
                String sTitulo = getResources().getString(R.string.firma);
                String sTexto = getResources().getString(R.string.documento_firmado_volver_firmar);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            } else {
                hacerComprobacionesInicio(3);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error Documento::mostrarAvisoFirma", e);
        }
    }

    /**
     * Pide la subcuenta del cliente al crear una orden si está configurado y el cliente tiene subcuentas
     *
     */
    public void pedirSubcuenta() {
        try {
            String keyPedirSubcuenta = ERPMobile.context.getResources().getString(R.string.key_pedir_subcuenta_crear_orden);
            boolean bPedirSubcuenta = ERPMobile.bdPrefs.getBoolean(keyPedirSubcuenta, false);

            // Only new orders ask, and only when the preference is on and the client has
            // subaccounts. Otherwise the chain jumps to step 4.
            if (bNuevaOrden && bPedirSubcuenta) {
                if (tOrdenReparacion.getCliente().getSubcuentas().size() == 0)
                    hacerComprobacionesInicio(4);
                else {
                    // Offers the subaccount descriptions in client-list order, so the returned
                    // position indexes getSubcuentas().
                    ArrayList<SpinnerUtils> slSubcuentas = new ArrayList<>();
                    for (TSubcuenta sSubcuenta : tOrdenReparacion.getCliente().getSubcuentas()) {
                        slSubcuentas.add(new SpinnerUtils("", sSubcuenta.getDescripcion()));
                    }

                    ArrayAdapter<SpinnerUtils> SubcuentasDisponiblesAdapter = new ArrayAdapter<SpinnerUtils>(this, R.layout.spinner_item, slSubcuentas);
                    SubcuentasDisponiblesAdapter.setDropDownViewResource(R.layout.spinner_drowdown_item);
                    String sTitulo = getResources().getString(R.string.subcuenta_documento);
                    String sTexto = getResources().getString(R.string.seleccionar_subcuenta);

                    SpinnerDialog dialogFragment = SpinnerDialog.newInstance(149, sTitulo, sTexto);
                    dialogFragment.setAdapter(SubcuentasDisponiblesAdapter);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
            } else { // no pide el aviso de subcuenta
                hacerComprobacionesInicio(4);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error Documento::pedirSubcuenta", e);
        }
    }

    /**
     * Si se ha entrado para pedir un anticipo, abre el diálogo de nuevo anticipo o el del indicado
     *
     */
    private void pedirAnticipos() {
        try {
            if (bPedirAnticipo) {
                // Without a due date and number from the intent a new advance is opened. Otherwise
                // the advance matching both is edited with refusal dialogs suppressed.
                int iVenc_ = this.getIntent().getIntExtra("KEY_VENCIMIENTO", -1);
                int iNum_ = this.getIntent().getIntExtra("KEY_NUMERO_VENCIMIENTO", -1);
                //Sin vencimiento indicado, creo un cobro nuevo
                if (iVenc_ == -1 && iNum_ == -1) {
                    clickAnticipo();
                } else {
                    //Modifico el cobro indicado
                    TMovimientoCartera Anticipo = new TMovimientoCartera();
                    Iterator<TMovimientoCartera> IterAnticipos = tOrdenReparacion.getAnticipos().iterator();
                    boolean bEncontrado = false;
                    while (IterAnticipos.hasNext() && !bEncontrado) {
                        Anticipo = IterAnticipos.next();
                        if (Anticipo.getVencimiento_() == iVenc_ && Anticipo.getNumero_() == iNum_)
                            bEncontrado = true;
                    }
                    if (bEncontrado) {
                        clickAnticipo(Anticipo, true);
                    } else {
                        // No advance matched the intent's due date and number, so an error is
                        // shown instead of opening the dialog.
                        int Request = 148;
                        String sTitulo = getResources().getString(R.string.error);
                        String sTexto = getResources().getString(R.string.anticipo_no_encontrado);
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error Documento::pedirAnticipos", e);
        }
    }
}

/*
 * Runs the app's main menu after login. onCreate first asks the local database which kinds of
 * record still wait to be exported, applies the decimal setting, hides and sizes the menu buttons
 * from preferences, and offers to recover an unfinished document saved in preferences. Each button
 * checks ERPMobile.haySesion(), and for some a permission bit of ERPMobile.vendedor, before it
 * opens another screen and closes this one; without a session it goes back to Login. Dialog
 * answers arrive in onFinishFragmentDialog by request code. The import/export button runs
 * HacerLogin, then comprobarVersionServicio, then ventanaImportarExportar, each step started from
 * the onPostExecute of the one before.
 */
package com.galriren.erp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelbedor.dialog.SpotsDialog;
import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.Excepciones;
import com.galriren.clases.TAccion;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TObjetoReparacion;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.clases.TParteAlmacen;
import com.galriren.clases.TParteFabricacion;
import com.galriren.datasources.DSAccion;
import com.galriren.datasources.DSCliente;
import com.galriren.datasources.DSDocumento;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.datasources.DSObjetoReparacion;
import com.galriren.datasources.DSOrdenReparacion;
import com.galriren.datasources.DSParteAlmacen;
import com.galriren.datasources.DSParteFabricacion;
import com.galriren.datasources.DSPosibleCliente;
import com.galriren.datasources.DSVendedor;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.dialogs.EditTextDialog;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.lanupdates.TVersion;
import com.galriren.prefs.BDPrefs;
import com.galriren.utils.DensityTool;
import com.galriren.utils.StrUtils;
import com.galriren.utils.UtilsClasses;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * onFinishFragmentDialog, the method from ERPMobileDialogInterface, is where this screen handles
 * the answers of the AvisoDialog and EditTextDialog fragments it shows, told apart by the request
 * code passed to newInstance.
 */
public class Principal extends AppCompatActivity implements ERPMobileDialogInterface{

    /**
     * Gets the focus in onResume, so that no menu button starts out focused.
     */
    private LinearLayout layout_contenido;
    private LinearLayout layout_botones_maestros;
    private LinearLayout layout_botones_documentos;
    private LinearLayout layout_botones_otros;
    private LinearLayout layout_botones_otros_docs;
    private ImageButton botonArticulos;
    private ImageButton botonClientes;
    private ImageButton botonPosiblesClientes;
    private ImageButton botonCobros;
    private ImageButton botonContratos;
    private ImageButton botonAcciones;
    private ImageButton botonReparaciones;
    private ImageButton botonPresupuestos;
    private ImageButton botonPedidos;
    private ImageButton botonAlbaranes;
    private ImageButton botonFacturas;
    private ImageButton botonImpExp;
    private ImageButton botonInventarios;
    private ImageButton botonTransferencias;
    private ImageButton botonPartesFabricacion;
    private ImageView logoERP;
    private ImageView logoLandin;
    private LinearLayout barra_estado;

    /**
     * Set to true by listenerConfiguracion whenever any preference changes after
     * pantallaConfiguracion has registered it. onResume checks it, reloads the database settings
     * and recreates the screen, then clears it. Cleared in onCreate as well, so a recreated screen
     * does not reload again.
     */
    private boolean bRecargar;
    // SharedPreferences guarda sus listeners con referencias débiles: la pantalla lo mantiene vivo
    private final SharedPreferences.OnSharedPreferenceChangeListener listenerConfiguracion = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            bRecargar = true;
        }
    };
    /**
     * First new admin password, typed in dialog 62's follow-up (request 63). Kept in a field
     * because the second entry comes back in a separate call (request 64), which compares the two.
     */
    private String sPassNueva1;
    private boolean mostrarConfiguracion;

    /**
     * Pending-export flags, all filled by initPendientes at the start of onCreate. They drive the
     * warning icon on the import/export button, block sales documents while warehouse parts are
     * pending, and pick the default tab of ImportExport.
     */
    private boolean bDocsPendientes = false;
    private boolean bPosClisPendientes = false;
    private boolean bClisPendientes = false;
    private boolean bAccPendientes = false;
    private boolean bPartPendientes = false;
    private boolean bCobPendientes = false;
    private boolean bObjetosReparacionPendientes = false;
    private boolean bOrdenesReparacionPendientes = false;
    private boolean bPartesFabricacionPendientes = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation comes from the shared ERPMobile setting rather than the manifest, and
        // onConfigurationChanged sets it again.
        setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            setContentView(R.layout.principal);

            //Añadir la barra de estado a la pantalla
            barra_estado = findViewById(R.id.barra_estado);
            // The shared status bar is filled into this screen's barra_estado view before anything
            // else is set up.
            ERPMobile.actualizarBarraEstado(Principal.this, barra_estado);

            // variable usada para saber si estamos solo recargando la pantalla principal al cambiar de BD desde configuracion
            bRecargar = false;

            // Must run before the warning-icon test below, which reads the flags it sets; the
            // listeners read bPartPendientes later, at click time.
            initPendientes();

            // el porcentaje del ancho de pantalla de los bordes laterales es mayor en el caso de smartphones que en tablets,
            // ya que los botones son proporcionamente mas grandes en los móviles
            float fLogoBordePercent = ERPMobile.fLogoTabletBordePercent;
            if(DensityTool.isPhone(this)){
                fLogoBordePercent = ERPMobile.fLogoPhoneBordePercent;
            }

            logoERP = (ImageView) findViewById(R.id.principal_iv_geslan_erp);
            // Left and right padding come from the screen-width percentage; top and bottom use the
            // fixed principal_logo_landin_vert dimension.
            logoERP.setPadding(DensityTool.dipsForPercentWidthOfScreen(Principal.this, fLogoBordePercent),
                    (int) getResources().getDimension(R.dimen.principal_logo_landin_vert),
                    DensityTool.dipsForPercentWidthOfScreen(Principal.this, fLogoBordePercent),
                    (int) getResources().getDimension(R.dimen.principal_logo_landin_vert));

            logoLandin = (ImageView) findViewById(R.id.principal_iv_landin_informatica);
            logoLandin.setPadding(DensityTool.dipsForPercentWidthOfScreen(Principal.this, fLogoBordePercent),
                    (int) getResources().getDimension(R.dimen.principal_logo_landin_vert),
                    DensityTool.dipsForPercentWidthOfScreen(Principal.this, fLogoBordePercent),
                    (int) getResources().getDimension(R.dimen.principal_logo_landin_vert));

            botonArticulos = (ImageButton) findViewById(R.id.principal_ib_articulos);
            botonClientes = (ImageButton) findViewById(R.id.principal_ib_clientes);
            botonPosiblesClientes = (ImageButton) findViewById(R.id.principal_ib_posibles_clientes);
            botonCobros = (ImageButton) findViewById(R.id.principal_ib_cobros);
            botonContratos = (ImageButton) findViewById(R.id.principal_ib_contratos);
            botonAcciones = (ImageButton) findViewById(R.id.principal_ib_acciones);
            botonReparaciones = (ImageButton) findViewById(R.id.principal_ib_reparaciones);
            botonPartesFabricacion = (ImageButton) findViewById(R.id.principal_ib_fabricacion);
            botonPresupuestos = (ImageButton) findViewById(R.id.principal_ib_presupuestos);
            botonPedidos = (ImageButton) findViewById(R.id.principal_ib_pedidos);
            botonAlbaranes = (ImageButton) findViewById(R.id.principal_ib_albaranes);
            botonFacturas = (ImageButton) findViewById(R.id.principal_ib_facturas);
            botonInventarios = (ImageButton) findViewById(R.id.principal_ib_inventarios);
            botonTransferencias = (ImageButton) findViewById(R.id.principal_ib_transferencias);
            botonImpExp = (ImageButton) findViewById(R.id.principal_ib_imp_exp);

            // Any pending flag switches the import/export image to its warning version.
            // bPosClisPendientes counts here too.
            if(bAccPendientes || bClisPendientes || bPosClisPendientes || bCobPendientes || bDocsPendientes || bPartPendientes
                    || bObjetosReparacionPendientes || bOrdenesReparacionPendientes || bPartesFabricacionPendientes){
                botonImpExp.setImageResource(R.drawable.selector_imagebutton_imp_exp_warning);
            }

            layout_contenido = (LinearLayout)findViewById(R.id.principal_layout_contenido);
            layout_botones_maestros = (LinearLayout)findViewById(R.id.principal_layout_btmaestros) ;
            layout_botones_otros_docs = (LinearLayout)findViewById(R.id.principal_layout_btotros_docs);
            layout_botones_documentos = (LinearLayout)findViewById(R.id.principal_layout_btdocumentos) ;
            layout_botones_otros = (LinearLayout)findViewById(R.id.principal_layout_btotros) ;
            layout_contenido.setVisibility(View.VISIBLE);

            // Quantities always use the eight-decimal format, whatever the decimals preference
            // says; only prices and amounts follow the preference below.
            ERPMobile.decimalformatCantidad = ERPMobile.doble8dec;
            // Read from the database preferences as a string, with a default of "2". A value that
            // is not a number makes Integer.valueOf throw, and the generic catch at the end of
            // onCreate then stops the rest of the setup.
            int iDecimales = Integer.valueOf(ERPMobile.bdPrefs.getString(getResources().getString(R.string.key_ndecimales), "2"));
            ERPMobile.iDigitosDecimales = iDecimales;
            // Maps the preference to the shared format objects. 0 to 4 get their own formats; 5 to
            // 8 all get the four-decimal ones, while iDigitosDecimales keeps the raw number. Any
            // other value, such as 9 or -1, falls back to two decimals.
            switch (iDecimales){
                case 0:
                    ERPMobile.nDecimales = ERPMobile.ceroDecimales;
                    ERPMobile.decimalformat = ERPMobile.doble0dec;
                    break;
                case 1:
                    ERPMobile.nDecimales = ERPMobile.unDecimal;
                    ERPMobile.decimalformat = ERPMobile.doble1dec;
                    break;
                case 2:
                    ERPMobile.nDecimales = ERPMobile.dosDecimales;
                    ERPMobile.decimalformat = ERPMobile.doble2dec;
                    break;
                case 3:
                    ERPMobile.nDecimales = ERPMobile.tresDecimales;
                    ERPMobile.decimalformat = ERPMobile.doble3dec;
                    break;
                case 4:
                    ERPMobile.nDecimales = ERPMobile.cuatroDecimales;
                    ERPMobile.decimalformat = ERPMobile.doble4dec;
                    break;
                case 5:
                    ERPMobile.nDecimales = ERPMobile.cuatroDecimales;
                    ERPMobile.decimalformat = ERPMobile.doble4dec;
                    break;
                case 6:
                    ERPMobile.nDecimales = ERPMobile.cuatroDecimales;
                    ERPMobile.decimalformat = ERPMobile.doble4dec;
                    break;
                case 7:
                    ERPMobile.nDecimales = ERPMobile.cuatroDecimales;
                    ERPMobile.decimalformat = ERPMobile.doble4dec;
                    break;
                case 8:
                    ERPMobile.nDecimales = ERPMobile.cuatroDecimales;
                    ERPMobile.decimalformat = ERPMobile.doble4dec;
                    break;
                default:
                    //en default forzamos a 2 decimales
                    ERPMobile.nDecimales = ERPMobile.dosDecimales;
                    ERPMobile.decimalformat = ERPMobile.doble2dec;
                    break;
            }

            // Each module button follows the same pattern. With a session, it checks the vendor's
            // permission bit, starts the module and finishes this screen, so Back from the module
            // does not land here. Without a permission it shows a notice, and without a session it
            // shows a toast and goes to Login.
            botonClientes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v){
                    if (ERPMobile.haySesion()) {
                        // Bit 8 of the clients permission allows consulting. With a mask of 12
                        // (8+4) the test gives 8 and the screen opens; with 4 it gives 0 and the
                        // notice is shown.
                        if((ERPMobile.vendedor.getPclientes() & 8) == 8){
                            Intent clientes = new Intent(v.getContext(), Clientes.class);
                            startActivity(clientes);
                            finish();
                        } else{
                            // Request 14 is used for plain notices. onFinishFragmentDialog has no
                            // branch for it, so closing the notice does nothing more.
                            int Request = 14;
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(), Principal.this.getString(R.string.consultar_clientes));
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        }
                    }else{
                        Toast.makeText(Principal.this, "Se ha perdido la conexión. Vuelva a hacer login.",
                                Toast.LENGTH_LONG).show();
                        pantallaLogin();
                    }
                }
            });

            // Possible clients are checked against the same clients permission bit and show the
            // same consultar_clientes text when refused.
            botonPosiblesClientes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ERPMobile.haySesion()) {
                        if((ERPMobile.vendedor.getPclientes() & 8) == 8){
                            Intent posiblesclientes = new Intent(v.getContext(), PosiblesClientes.class);
                            startActivity(posiblesclientes);
                            finish();
                        } else{
                            int Request = 14;
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(), Principal.this.getString(R.string.consultar_clientes));
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        }
                    } else {
                        Toast.makeText(Principal.this, "Se ha perdido la conexión. Vuelva a hacer login.",
                                Toast.LENGTH_LONG).show();
                        pantallaLogin();
                    }
                }
            });

            // Articles use bit 8 of getParticulos().
            botonArticulos.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ERPMobile.haySesion()) {
                        if((ERPMobile.vendedor.getParticulos() & 8) == 8){
                            Intent articulos = new Intent(v.getContext(), Articulos.class);
                            startActivity(articulos);
                            finish();
                        } else{
                            int Request = 14;
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(), Principal.this.getString(R.string.consultar_articulos));
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        }
                    }else{
                        Toast.makeText(Principal.this, "Se ha perdido la conexión. Vuelva a hacer login.",
                                Toast.LENGTH_LONG).show();
                        pantallaLogin();
                    }
                }
            });

            // Contracts open with only the session check and no permission bit.
            botonContratos.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ERPMobile.haySesion()) {
                        Intent contratos = new Intent(v.getContext(), Contratos.class);
                        startActivity(contratos);
                        finish();
                    } else {
                        Toast.makeText(Principal.this, "Se ha perdido la conexión. Vuelva a hacer login.",
                                Toast.LENGTH_LONG).show();
                        pantallaLogin();
                    }
                }
            });

            // Actions are checked against bit 8 of getPcerm() and, when refused, report the
            // utilizar_crm text.
            botonAcciones.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ERPMobile.haySesion()) {
                        if((ERPMobile.vendedor.getPcerm() & 8) == 8){
                            Intent acciones = new Intent(v.getContext(), Acciones.class);
                            startActivity(acciones);
                            finish();
                        } else{
                            int Request = 14;
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(), Principal.this.getString(R.string.utilizar_crm));
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        }
                    } else {
                        Toast.makeText(Principal.this, "Se ha perdido la conexión. Vuelva a hacer login.",
                                Toast.LENGTH_LONG).show();
                        pantallaLogin();
                    }
                }
            });

            // Repair orders are checked against bit 8 of getPrep_orden().
            botonReparaciones.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ERPMobile.haySesion()) {
                        if((ERPMobile.vendedor.getPrep_orden() & 8) == 8){
                            Intent reparaciones = new Intent(v.getContext(), OrdenesReparacion.class);
                            startActivity(reparaciones);
                            finish();
                        } else{
                            int Request = 14;
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(), Principal.this.getString(R.string._consultar_ordenes_reparacion));
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        }
                    } else {
                        Toast.makeText(Principal.this, "Se ha perdido la conexión. Vuelva a hacer login.",
                                Toast.LENGTH_LONG).show();
                        pantallaLogin();
                    }
                }
            });

            // Read once here and captured by the four document listeners. A change made in
            // configuration only takes effect after onResume recreates the screen.
            final String keySuprimirFiltroInicial = getResources().getString(R.string.key_suprimir_filtro_documentos);
            final boolean bSuprimirFiltroInicial = ERPMobile.bdPrefs.getBoolean(keySuprimirFiltroInicial, false);

            // With the suppress-initial-filter option on, the button goes straight to the
            // Documentos list; otherwise it opens DocumentoCabecera. Both get the same KEY_TIPO
            // value, 95 here.
            botonPresupuestos.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ERPMobile.haySesion()) {
                        // si está marcada la opción suprimir filtro inicial, mostramos listado de documentos
                        // si no, mostramos la ventana de cabecera con botones
                        if(bSuprimirFiltroInicial){
                            Intent intentDocumentos = new Intent(v.getContext(), Documentos.class);
                            intentDocumentos.putExtra("KEY_TIPO", 95);
                            startActivity(intentDocumentos);
                            finish();
                        } else{
                            Intent documentoCabecera = new Intent(v.getContext(), DocumentoCabecera.class);
                            documentoCabecera.putExtra("KEY_TIPO", 95);
                            startActivity(documentoCabecera);
                            finish();
                        }
                    } else {
                        Toast.makeText(Principal.this, "Se ha perdido la conexión. Vuelva a hacer login.",
                                Toast.LENGTH_LONG).show();
                        pantallaLogin();
                    }
                }
            });

            // Same choice as the button above, with KEY_TIPO 90.
            botonPedidos.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ERPMobile.haySesion()) {
                        // si está marcada la opción suprimir filtro inicial, mostramos listado de documentos
                        // si no, mostramos la ventana de cabecera con botones
                        if(bSuprimirFiltroInicial){
                            Intent intentDocumentos = new Intent(v.getContext(), Documentos.class);
                            intentDocumentos.putExtra("KEY_TIPO", 90);
                            startActivity(intentDocumentos);
                            finish();
                        } else{
                            Intent documentoCabecera = new Intent(v.getContext(), DocumentoCabecera.class);
                            documentoCabecera.putExtra("KEY_TIPO", 90);
                            startActivity(documentoCabecera);
                            finish();
                        }
                    } else {
                        Toast.makeText(Principal.this,"Se ha perdido la conexión. Vuelva a hacer login.",
                                Toast.LENGTH_LONG).show();
                        pantallaLogin();
                    }
                }
            });

            // Delivery notes, with KEY_TIPO 91, are refused with the ventas_hay_partes_almacen
            // notice while bPartPendientes is set. The flag is read at click time, but it is only
            // computed in onCreate.
            botonAlbaranes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ERPMobile.haySesion()) {
                        // si hay partes de almacén pendientes de exportar, no se deja entrar
                        if(bPartPendientes){
                            int Request = 14;
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.ventas_hay_partes_almacen);
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        } else {
                            // si está marcada la opción suprimir filtro inicial, mostramos listado de documentos
                            // si no, mostramos la ventana de cabecera con botones
                            if (bSuprimirFiltroInicial) {
                                Intent intentDocumentos = new Intent(v.getContext(), Documentos.class);
                                intentDocumentos.putExtra("KEY_TIPO", 91);
                                startActivity(intentDocumentos);
                                finish();
                            } else {
                                Intent documentoCabecera = new Intent(v.getContext(), DocumentoCabecera.class);
                                documentoCabecera.putExtra("KEY_TIPO", 91);
                                startActivity(documentoCabecera);
                                finish();
                            }
                        }
                    } else {
                        Toast.makeText(Principal.this,"Se ha perdido la conexión. Vuelva a hacer login.",
                                Toast.LENGTH_LONG).show();
                        pantallaLogin();
                    }
                }
            });

            // Invoices, with KEY_TIPO 92, are guarded by bPartPendientes exactly as delivery notes
            // are.
            botonFacturas.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ERPMobile.haySesion()) {
                        // si hay partes de almacén pendientes de exportar, no se deja entrar
                        if(bPartPendientes){
                            int Request = 14;
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.ventas_hay_partes_almacen);
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        } else {
                            // si está marcada la opción suprimir filtro inicial, mostramos listado de documentos
                            // si no, mostramos la ventana de cabecera con botones
                            if (bSuprimirFiltroInicial) {
                                Intent intentDocumentos = new Intent(v.getContext(), Documentos.class);
                                intentDocumentos.putExtra("KEY_TIPO", 92);
                                startActivity(intentDocumentos);
                                finish();
                            } else {
                                Intent documentoCabecera = new Intent(v.getContext(), DocumentoCabecera.class);
                                documentoCabecera.putExtra("KEY_TIPO", 92);
                                startActivity(documentoCabecera);
                                finish();
                            }
                        }
                    } else {
                        Toast.makeText(Principal.this, "Se ha perdido la conexión. Vuelva a hacer login.",
                                Toast.LENGTH_LONG).show();
                        pantallaLogin();
                    }
                }
            });

            // Collections open with only the session check.
            botonCobros.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ERPMobile.haySesion()) {
                        Intent cobros = new Intent(v.getContext(), Cobros.class);
                        startActivity(cobros);
                        finish();
                    } else {
                        Toast.makeText(Principal.this, "Se ha perdido la conexión. Vuelva a hacer login.",
                                Toast.LENGTH_LONG).show();
                        pantallaLogin();
                    }
                }
            });

            botonImpExp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ERPMobile.haySesion()) {
                        new HacerLogin().execute();
                    } else {
                        Toast.makeText(Principal.this,"Se ha perdido la conexión. Vuelva a hacer login.",
                                Toast.LENGTH_LONG).show();
                        pantallaLogin();
                    }
                }
            });

            // Starts HacerLogin without the haySesion test; HacerLogin tries to open a server
            // connection itself whenever ERPMobile.hayConexion is false.
            botonImpExp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new HacerLogin().execute();
                }
            });

            // Inventories and transfers both open PartesAlmacenCabecera and differ only in
            // KEY_TIPO: 93 here, 94 below.
            botonInventarios.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ERPMobile.haySesion()) {
                        Intent stocks = new Intent(Principal.this, PartesAlmacenCabecera.class);
                        stocks.putExtra("KEY_TIPO", 93);
                        startActivity(stocks);
                        finish();
                    } else {
                        Toast.makeText(Principal.this, "Se ha perdido la conexión. Vuelva a hacer login.",
                                Toast.LENGTH_LONG).show();
                        pantallaLogin();
                    }
                }
            });

            botonTransferencias.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ERPMobile.haySesion()) {
                        Intent stocks = new Intent(Principal.this, PartesAlmacenCabecera.class);
                        stocks.putExtra("KEY_TIPO", 94);
                        startActivity(stocks);
                        finish();
                    } else {
                        Toast.makeText(Principal.this, "Se ha perdido la conexión. Vuelva a hacer login.",
                                Toast.LENGTH_LONG).show();
                        pantallaLogin();
                    }
                }
            });

            // Manufacturing parts are checked against bit 8 of getPfabricacion().
            botonPartesFabricacion.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ERPMobile.haySesion()) {
                        if((ERPMobile.vendedor.getPfabricacion() & 8) == 8){
                            Intent iFabricacion = new Intent(v.getContext(), PartesFabricacion.class);
                            startActivity(iFabricacion);
                            finish();
                        } else{
                            int Request = 14;
                            String sTitulo = getResources().getString(R.string.error);
                            String sTexto = getResources().getString(R.string.usuario_sin_permiso, ERPMobile.vendedor.getLogin(), Principal.this.getString(R.string._consultar_partes_fabricacion));
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        }
                    }else{
                        Toast.makeText(Principal.this,"Se ha perdido la conexión. Vuelva a hacer login.",
                                Toast.LENGTH_LONG).show();
                        pantallaLogin();
                    }
                }
            });

            boolean bDebug = ERPMobile.DEBUG;
            // All visibility flags come from the database preferences and default to false, so
            // every button shows unless its preference hides it. Some keys are literal strings and
            // others come from string resources.
            boolean bOcultarClientes = ERPMobile.bdPrefs.getBoolean("ocultar_boton_clientes", false);
            boolean bOcultarPosiblesClientes = ERPMobile.bdPrefs.getBoolean("ocultar_boton_posibles_clientes", false);
            boolean bOcultarPresupuestos = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_ocultar_boton_presupuestos), false);
            boolean bOcultarPedidos = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_ocultar_boton_pedidos), false);
            boolean bOcultarAlbaranes = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_ocultar_boton_albaranes), false);
            boolean bOcultarFacturas = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_ocultar_boton_facturas), false);
            boolean bOcultarCobros = ERPMobile.bdPrefs.getBoolean("ocultar_boton_cobros", false);
            boolean bOcultarInventarios = ERPMobile.bdPrefs.getBoolean("ocultar_boton_inventarios", false);
            boolean bOcultarTransferencias = ERPMobile.bdPrefs.getBoolean("ocultar_boton_transferencias", false);
            boolean bOcultarContratos = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_ocultar_boton_contratos), false);
            boolean bOcultarAcciones = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_ocultar_boton_acciones), false);
            boolean bOcultarOrdenesReparacion = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_ocultar_boton_ordenes_reparacion), false);
            boolean bOcultarPartesFabricación = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_ocultar_boton_partes_fabricacion), false);

            // Per-row counts of visible buttons, lowered as buttons are hidden. Articles and
            // import/export have no hide preference, so rows 1 and 4 never drop below 1.
            int iBotonesFila1 = 4;                  // Artículos, Clientes, Posibles clientes, Cobros
            int iBotonesFila2 = 4;                  // Acciones, Contratos, Reparaciones, Partes de fabricacion
            int iBotonesFila3 = 4;                  // Presupuestos, Pedidos, Albaranes, Facturas
            int iBotonesFila4 = 3;                  // Inventarios, Transferencias, Import/Export
            int iFilasBotones = 4;
            if(bOcultarClientes){
                botonClientes.setVisibility(View.GONE);
                iBotonesFila1--;
            }
            if(bOcultarPosiblesClientes){
                botonPosiblesClientes.setVisibility(View.GONE);
                iBotonesFila1--;
            }
            if(bOcultarCobros){
                botonCobros.setVisibility(View.GONE);
                iBotonesFila1--;
            }
            if(bOcultarContratos){
                botonContratos.setVisibility(View.GONE);
                iBotonesFila2--;
            }
            if(bOcultarAcciones){
                botonAcciones.setVisibility(View.GONE);
                iBotonesFila2--;
            }
            if(bOcultarOrdenesReparacion){
                botonReparaciones.setVisibility(View.GONE);
                iBotonesFila2--;
            }
            if(bOcultarPartesFabricación){
                botonPartesFabricacion.setVisibility(View.GONE);
                iBotonesFila2--;
            }
            // A row's container is hidden, and iFilasBotones lowered, only when all four of its
            // buttons are hidden. Only rows 2 and 3 can go, so iFilasBotones stays between 2 and
            // 4.
            if(bOcultarContratos && bOcultarAcciones && bOcultarOrdenesReparacion && bOcultarPartesFabricación){
                layout_botones_otros_docs.setVisibility(View.GONE);
                iFilasBotones--;
            }
            if(bOcultarPresupuestos){
                botonPresupuestos.setVisibility(View.GONE);
                iBotonesFila3--;
            }
            if(bOcultarPedidos){
                botonPedidos.setVisibility(View.GONE);
                iBotonesFila3--;
            }
            if(bOcultarAlbaranes){
                botonAlbaranes.setVisibility(View.GONE);
                iBotonesFila3--;
            }
            if(bOcultarFacturas){
                botonFacturas.setVisibility(View.GONE);
                iBotonesFila3--;
            }
            if(bOcultarPresupuestos && bOcultarPedidos && bOcultarAlbaranes && bOcultarFacturas){
                layout_botones_documentos.setVisibility(View.GONE);
                iFilasBotones--;
            }
            if(bOcultarInventarios){
                botonInventarios.setVisibility(View.GONE);
                iBotonesFila4--;
            }
            if(bOcultarTransferencias){
                botonTransferencias.setVisibility(View.GONE);
                iBotonesFila4--;
            }

            DensityTool.isPhone(this);
            float fWidthButtons = 0.25f;
            float fHeightRows = 0.14f;

            // Sorting a copy of the four counts puts the largest last. With counts 1, 0, 4, 3 the
            // sorted list is 0, 1, 3, 4 and iMaxBotonesFila is 4.
            List<Integer> list = Arrays.asList(iBotonesFila1, iBotonesFila2, iBotonesFila3, iBotonesFila4);
            ArrayList<Integer> alNumBotonesFila = new ArrayList<>(list);
            Collections.sort(alNumBotonesFila);
            int iMaxBotonesFila = alNumBotonesFila.get(alNumBotonesFila.size()-1);

            // The larger of the rows shown and the widest row sets the button width. With clients,
            // possible clients and collections hidden (row 1 = 1) and rows 2 and 3 fully hidden,
            // iFilasBotones is 2 and the widest row is 3, so iNumMaximo is 3.
            int iNumMaximo = iFilasBotones;
            if(iMaxBotonesFila > iFilasBotones){
                iNumMaximo = iMaxBotonesFila;
            }

            // Width share per button: 0.5 for 2, 0.33 for 3, and the initial 0.25 for 4 or more.
            // The example above gives 0.33.
            switch (iNumMaximo){
                case 2:
                    fWidthButtons = 0.5f;
                    break;
                case 3:
                    fWidthButtons = 0.33f;
                    break;
                default:
                    break;
            }

            // Row height share: 0.24 for 2 rows, 0.19 for 3, and 0.14 for 4. With every button
            // visible, both switches take the defaults, so the result is 0.25 wide and 0.14 high.
            switch (iFilasBotones){
                case 2:
                    fHeightRows = 0.24f;
                    break;
                case 3:
                    fHeightRows = 0.19f;
                    break;
                default:
                    break;
            }

            // Both shares become pixels of the current screen. Width is then capped at height, so
            // on a wide screen the buttons stay about square instead of stretching.
            int iPixelWidth = DensityTool.pixelsForPercentWidthOfScreen(this, fWidthButtons);
            int iPixelHeight = DensityTool.pixelsForPercentHeightOfScreen(this, fHeightRows);

            if(iPixelWidth > iPixelHeight){
                iPixelWidth = iPixelHeight;
            }

            // One LayoutParams object serves every button: fixed width, height from the image.
            // Buttons hidden with GONE take no space whatever their width.
            LinearLayout.LayoutParams lpBotones = new LinearLayout.LayoutParams(iPixelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            botonArticulos.setLayoutParams(lpBotones);
            botonClientes.setLayoutParams(lpBotones);
            botonPosiblesClientes.setLayoutParams(lpBotones);
            botonCobros.setLayoutParams(lpBotones);
            botonContratos.setLayoutParams(lpBotones);
            botonAcciones.setLayoutParams(lpBotones);
            botonReparaciones.setLayoutParams(lpBotones);
            botonPartesFabricacion.setLayoutParams(lpBotones);
            botonPresupuestos.setLayoutParams(lpBotones);
            botonPedidos.setLayoutParams(lpBotones);
            botonAlbaranes.setLayoutParams(lpBotones);
            botonFacturas.setLayoutParams(lpBotones);
            botonImpExp.setLayoutParams(lpBotones);
            botonInventarios.setLayoutParams(lpBotones);
            botonTransferencias.setLayoutParams(lpBotones);

            //Verificación de documentos almacenados cuando la aplicación se cerró abruptamente o se canceló previamente para volver después.
            comprobarDocumentoAlmacenado();
        }
        catch (NullPointerException ex) {
            // A NullPointerException anywhere in the setup sends the user back to Login. Any other
            // exception is only logged, which can leave the screen half set up, as with a
            // non-numeric decimals preference.
            Log.e("ERPMobile","Error Principal::onCreate::NullPointerException", ex);
            pantallaLogin();
        }
        catch (Exception e) {
            Log.e("ERPMobile","Error Principal::onCreate", e);
        }
    }

    // Metodo para mostrar el menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The printer item is shown and enabled only when the mobile-printer preference is on and
        // a Bluetooth printer is set. An empty string or "0" in that key counts as no printer.
        try{
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.principal_menu, menu);

            //Si se utiliza impresora móvil, se muestra la opción para conectar con la impresora.
            boolean bImpresoraMovil = ERPMobile.bdPrefs.getBoolean(getResources().getString(R.string.key_impresora_movil),false);
            if (bImpresoraMovil
                    && !ERPMobile.bdPrefs.getString(getResources().getString(R.string.key_impresora_bluetooth), "").equals("")
                    && !ERPMobile.bdPrefs.getString(getResources().getString(R.string.key_impresora_bluetooth), "").equals("0")){
                MenuItem item_conectarImpresora = menu.findItem(R.id.principal_menu_conectar_impresora);
                item_conectarImpresora.setVisible(true);
                item_conectarImpresora.setEnabled(true);
            }else{
                MenuItem item_conectarImpresora = menu.findItem(R.id.principal_menu_conectar_impresora);
                item_conectarImpresora.setVisible(false);
                item_conectarImpresora.setEnabled(false);
            }
        }
        catch (Exception ex) {
            Log.e("ERPMobile", "Error Principal::onCreateOptionsMenu", ex);
        }
        // Returns true even when inflating fails, so the menu is still shown.
        return true;
    }

    // Metodo al pulsar cada opcion del menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            // Only the config, printer, password, export and home items are handled here; any
            // other id goes to the superclass.
            int itemId = item.getItemId();
            if (itemId == R.id.principal_menu_config_bd) {
                mostrarOpcionesConfiguracion();
                return true;
            } else if (itemId == R.id.principal_menu_conectar_impresora) {
                // The flag is raised first so that conectarImpresoraMovil makes a new connection
                // attempt.
                ERPMobile.bIntentarConectarBTPrinter = true;
                ERPMobile.conectarImpresoraMovil();
                return true;
            } else if (itemId == R.id.principal_menu_cambiar_password_admin) {
                cambiarPasswordAdmin();
                return true;
            } else if (itemId == R.id.principal_menu_exportar_bd) {
                return true;
            } else if (itemId == android.R.id.home) {
                //Botón atrás de la action bar
                onBackPressed();
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
        catch (Exception e) {
            Log.e("ERPMobile", "Error Principal::onOptionsItemSelected", e);
            // An exception still reports the item as handled, so the superclass never sees it.
            return true;
        }
    }

    // Para salir de esta pantalla
    private void pantallaLogin(){

        try{
            // FLAG_ACTIVITY_CLEAR_TOP removes every screen above an existing Login instance, and
            // finish() closes this one, so Back cannot return to the menu.
            Intent login = new Intent(this, Login.class);
            // con el flag FLAG_ACTIVITY_CLEAR_TOP nos aseguramos de que se borran cualquier actividad encima de la especificada en el action para que no se pueda volver
            login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(login);

            finish();
        }
        catch (Exception ex) {
            Log.e("ERPMobile", "Error Principal::PantallaLogin", ex);
        }
    }

    private void pantallaConfiguracion(){

        try {
            // The listener is registered just before the preference screen opens, so any edit made
            // there sets bRecargar, and onResume reloads when the user comes back.
            ERPMobile.bdPrefs.registerOnSharedPreferenceChangeListener(listenerConfiguracion);
            //al ir a Configuracion forzamos la recuperación de la impresora móvil.
            ERPMobile.bIntentarConectarBTPrinter = true;
            Intent configBDPrefs = new Intent(Principal.this, BDPrefs.class);
            // BDPrefs gets the current database through KEY_BD, so it edits that database's
            // settings.
            configBDPrefs.putExtra("KEY_BD", ERPMobile.bd);
            startActivity(configBDPrefs);
        }
        catch (Exception e) {
            Log.e("ERPMobile", "Error Principal::pantallaConfiguracion", e);
        }
    }

    @Override
    protected void onResume() {
        // Focus is moved to the content layout before super.onResume, so a returning screen has no
        // button highlighted.
        layout_contenido.requestFocus();

        super.onResume();

        // After a configuration change, the shared database settings are reloaded and recreate()
        // rebuilds the screen. onCreate then reads the new decimals, visibility and filter
        // preferences.
        if (bRecargar)
        {
            ERPMobile.InitBDConfigs();
            recreate();
            bRecargar = false;
        }

        //En el onResume forzamos a que se intente conectar la impresora móvil utilizada.
        ERPMobile.bIntentarConectarBTPrinter = true;
        // Every resume asks again for the mobile printer connection, with the retry flag forced
        // on.
        ERPMobile.conectarImpresoraMovil();
    }

    private void mostrarOpcionesConfiguracion(){
        try{
            mostrarConfiguracion = false;
            // Validar la configuración para usuarios no administradores. Requerirá la contraseña del usuario administrador
            // para las opciones de configuración del menú.
            // Si el login de Administrador concuerda con la base de datos, muestra las opciones de configuración. Sino,
            // mostrará un aviso sobre la incorrecta contraseña de administrador.
            if(ERPMobile.bdPrefs.getBoolean("config_admin",false)){
                // When the config_admin preference is on, the admin password is asked first in a
                // masked dialog (request 60); onFinishFragmentDialog opens configuration only if
                // it is right. With the preference off, configuration opens at once.
                int iRequest = 60;
                String sTitulo = getResources().getString(R.string.pass_header);
                String sTexto = getResources().getString(R.string.pass_para_configuracion);
                EditTextDialog dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, "");
                dialogFragment.isPassword(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            else{
                pantallaConfiguracion();
            }
        }
        catch (Exception e){
            Log.e("ERPMobile", "Error Principal::mostrarventana configuracion", e);
        }
    }

    // Metodo para cancelar el boton fisico de volver atras
    @Override
    public void onBackPressed() {
        // Back never closes the screen directly: it asks for logout confirmation (request 61), and
        // only an OK reaches pantallaLogin.
        confirmarSalir();
    }

    // Para salir de la aplicacion
    private void confirmarSalir(){

        // setNegBt adds a cancel button, so the dialog can report a result other than RESULT_OK
        // and the session stays open.
        int Request = 61;
        try {
            // Construimos un cuadro de dialogo para confirmar el cierre de sesion

            String sTitulo = getResources().getString(R.string.cerrar_sesion);
            String sTexto = getResources().getString(R.string.confirmar_cerrar_sesion);
            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }
        catch (Exception e){
            Log.e("ERPMobile", "Error ", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // A configuration change such as rotation sets the shared orientation again.
        setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
    }

    private void cambiarPasswordAdmin(){
        // Starts the password-change chain: request 62 checks the current admin password, 63 takes
        // the new one and 64 confirms it. Cancelling any dialog ends the chain, because each
        // branch acts only on RESULT_OK.
        final int iRequest = 62;
        try{
            String sTitulo = getResources().getString(R.string.cambiar_pass_admin);
            String sTexto = getResources().getString(R.string.pass_mobile_titulo);
            EditTextDialog dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, "");
            dialogFragment.isPassword(true);
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
        }
        catch(Exception e){
            Log.e("ERPMobile", "Error Principal::cambiarPasswordAdmin", e);
        }
    }

    private void ventanaImportarExportar(){
        try{
            Intent intImportarExportar = new Intent(Principal.this, ImportExport.class);
            // With anything pending, ImportExport opens on its "Exportar" tab. bPosClisPendientes
            // is not part of this test, unlike the warning-icon test in onCreate.
            if(bAccPendientes || bClisPendientes || bCobPendientes || bDocsPendientes || bPartPendientes
                    || bObjetosReparacionPendientes || bOrdenesReparacionPendientes || bPartesFabricacionPendientes){
                intImportarExportar.putExtra("KEY_TAB_DEFECTO", "Exportar");
            }
            startActivity(intImportarExportar);
            // The menu is closed after starting ImportExport, as for every other module.
            finish();
        }
        catch (Exception e){
            Log.e("ERPMobile", "Error Principal::ventanaImportarExportar", e);
        }
    }

    /**
     * Reached only from HacerLogin's onPostExecute after a successful login. It starts the
     * version-check task, which decides whether ImportExport opens directly or after a warning.
     */
    public void comprobarVersionServicio(){

        // consulta la versión del servicio ERPMobile y abre importar/exportar si es compatible
        comprobarVersionServicio GetVersion = new comprobarVersionServicio();
        GetVersion.execute();

    }

    private void versionServicioIncompatible(){
        final int iRequest = 59;

        String sTitulo, sTexto;
        try {
            sTitulo = getResources().getString(R.string.error_version_titulo);
            // The lowest accepted version, "9.2.0", is filled into the message. The same literal
            // is used in the comparison in comprobarVersionServicio.onPostExecute.
            sTexto = String.format(getResources().getString(R.string.error_version_servicio_incompatible), "9.2.0");
            AvisoDialog dialogFragment = AvisoDialog.newInstance(iRequest, sTitulo, sTexto);
            dialogFragment.setNegBt(true);
            // The OK answer to request 59 still opens ImportExport, so an older service only
            // triggers a warning the user can accept; cancel stays on the menu.
            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");

        }
        catch(Exception ex){
            Log.e("ERPMobile", "Error Principal::VersionServicioIncompaltible", ex);
        }
    }

    /**
     * Looks for unfinished work saved in four preferences. Because of the else-if chain, at most
     * one recovery prompt is shown per onCreate, in the order document, warehouse part, repair
     * order, manufacturing part; the others wait for a later onCreate.
     */
    private void comprobarDocumentoAlmacenado(){

        try{
            //Copias de seguridad del último documento, parte u orden que quedaron sin terminar.
            String keyDoc = ERPMobile.context.getResources().getString(R.string.key_ultimo_documento);
            // An empty string, the default, means nothing is saved under that key.
            String ultimoDocumento = ERPMobile.bdPrefs.getString(keyDoc, "");
            TDocumento documento = new TDocumento();

            String keyParte = ERPMobile.context.getResources().getString(R.string.key_ultimo_parte);
            String ultimoParte = ERPMobile.bdPrefs.getString(keyParte, "");
            TParteAlmacen parte = new TParteAlmacen();

            String keyOrden = ERPMobile.context.getResources().getString(R.string.key_ultima_orden);
            String ultimaOrden = ERPMobile.bdPrefs.getString(keyOrden, "");
            TOrdenReparacion orden = new TOrdenReparacion();

            String keyFab = ERPMobile.context.getResources().getString(R.string.key_ultima_fabricacion);
            String ultimaFab = ERPMobile.bdPrefs.getString(keyFab, "");
            TParteFabricacion fabricacion = new TParteFabricacion();

            //controlamos si hay un documento pendiente de recuperar.
            if (!ultimoDocumento.equals("")){
                // Each kind of backup has its own request code, 32, 33, 119 or 124, so
                // onFinishFragmentDialog knows which key to restore and clear.
                final int Request = 32;
                String sTitulo = getResources().getString(R.string.recuperar_documento_tit);
                String sTexto = getResources().getString(R.string.recuperar_documento);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            //controlamos si se ha creado un parte de almacén.
            else if (!ultimoParte.equals("")){
                final int Request = 33;
                String sTitulo = getResources().getString(R.string.recuperar_parte_almacen_tit);
                String sTexto = getResources().getString(R.string.recuperar_parte_almacen);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            //Control para una orden de reparación.
            else if (!ultimaOrden.equals("")){
                final int Request = 119;
                String sTitulo = getResources().getString(R.string.recuperar_orden_tit);
                String sTexto = getResources().getString(R.string.recuperar_orden);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
            //Control para un parte de fabricación.
            else if (!ultimaFab.equals("")){
                final int Request = 124;
                String sTitulo = getResources().getString(R.string.recuperar_fabricacion_tit);
                String sTexto = getResources().getString(R.string.recuperar_fabricacion);
                AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                dialogFragment.setNegBt(true);
                dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
            }
        }
        catch (Exception e){
            Log.e("ERPMobile", "Error recuperando copia de seguridad", e);
        }
    }

    @Override
    public void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data) {

        try{
            // The recovery branches share one shape. A DialogInterface listener is built and
            // called directly with a null dialog, positive for RESULT_OK and negative otherwise.
            // It reopens the editor with the saved text as KEY_BACKUP and clears the key in both
            // cases.
            if(RequestCode == 32){
                final String keyDoc = ERPMobile.context.getResources().getString(R.string.key_ultimo_documento);
                final DialogInterface.OnClickListener dialogConfirmacion = new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){

                        if(which == DialogInterface.BUTTON_POSITIVE){
                            // The backup is read again when the answer arrives, and the editor
                            // opens only if it is still non-empty.
                            final String ultimoDocumento = ERPMobile.bdPrefs.getString(keyDoc, "");
                            if (!ultimoDocumento.equals("")){
                                Intent recuperarDoc = new Intent(Principal.this, Documento.class);
                                recuperarDoc.putExtra("KEY_BACKUP", ultimoDocumento);
                                startActivity(recuperarDoc);
                                finish();
                            }
                        }
                        // Clearing comes after the intent has copied the backup into KEY_BACKUP. A
                        // refused recovery is dropped for good, so the prompt does not come back.
                        ERPMobile.setStringPref(ERPMobile.bdPrefs, keyDoc, "");
                    }
                };
                if (ResultCode == AppCompatActivity.RESULT_OK) {
                    dialogConfirmacion.onClick(null, DialogInterface.BUTTON_POSITIVE);
                }
                else{
                    dialogConfirmacion.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                }
            }
            else if(RequestCode == 33){
                // Warehouse-part backup: same flow, opening ParteAlmacen.
                final String keyParte = ERPMobile.context.getResources().getString(R.string.key_ultimo_parte);
                final DialogInterface.OnClickListener dialogConfirmacion = new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){

                        if(which == DialogInterface.BUTTON_POSITIVE){
                            final String ultimoParte = ERPMobile.bdPrefs.getString(keyParte, "");
                            if (!ultimoParte.equals("")){
                                Intent recuperarDoc = new Intent(Principal.this, ParteAlmacen.class);
                                recuperarDoc.putExtra("KEY_BACKUP", ultimoParte);
                                startActivity(recuperarDoc);
                                finish();
                            }
                        }
                        ERPMobile.setStringPref(ERPMobile.bdPrefs, keyParte, "");
                    }
                };
                if (ResultCode == AppCompatActivity.RESULT_OK) {
                    dialogConfirmacion.onClick(null, DialogInterface.BUTTON_POSITIVE);
                }
                else{
                    dialogConfirmacion.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                }
            }
            else if(RequestCode == 119){
                // Repair-order backup: same flow, opening OrdenReparacion.
                final String keyOrden = ERPMobile.context.getResources().getString(R.string.key_ultima_orden);
                final DialogInterface.OnClickListener dialogConfirmacion = new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){

                        if(which == DialogInterface.BUTTON_POSITIVE){
                            final String ultimaOrden = ERPMobile.bdPrefs.getString(keyOrden, "");
                            if (!ultimaOrden.equals("")){
                                Intent recuperarOrden = new Intent(Principal.this, OrdenReparacion.class);
                                recuperarOrden.putExtra("KEY_BACKUP", ultimaOrden);
                                startActivity(recuperarOrden);
                                finish();
                            }
                        }
                        ERPMobile.setStringPref(ERPMobile.bdPrefs, keyOrden, "");
                    }
                };
                if (ResultCode == AppCompatActivity.RESULT_OK) {
                    dialogConfirmacion.onClick(null, DialogInterface.BUTTON_POSITIVE);
                }
                else{
                    dialogConfirmacion.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                }
            }
            else if(RequestCode == 124){
                // Manufacturing-part backup: same flow, opening ParteFabricacion.
                final String keyFab = ERPMobile.context.getResources().getString(R.string.key_ultima_fabricacion);
                final DialogInterface.OnClickListener dialogConfirmacion = new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){

                        if(which == DialogInterface.BUTTON_POSITIVE){
                            final String ultimaFab = ERPMobile.bdPrefs.getString(keyFab, "");
                            if (!ultimaFab.equals("")){
                                Intent recuperarFab = new Intent(Principal.this, ParteFabricacion.class);
                                recuperarFab.putExtra("KEY_BACKUP", ultimaFab);
                                startActivity(recuperarFab);
                                finish();
                            }
                        }
                        ERPMobile.setStringPref(ERPMobile.bdPrefs, keyFab, "");
                    }
                };
                if (ResultCode == AppCompatActivity.RESULT_OK) {
                    dialogConfirmacion.onClick(null, DialogInterface.BUTTON_POSITIVE);
                }
                else{
                    dialogConfirmacion.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                }
            }
            else if(RequestCode == 59){
                // OK on the incompatible-version warning goes on to import/export anyway.
                if(ResultCode == AppCompatActivity.RESULT_OK){
                    ventanaImportarExportar();
                }
            }
            else if(RequestCode == 60){
                if(ResultCode == AppCompatActivity.RESULT_OK){
                    // The typed password is checked against the admin account in the local SQLite
                    // database, opened read-only just for this check. A match opens configuration;
                    // a mismatch shows the error_contrasena_admin notice.
                    String sPass = data.getStringExtra("KEY_DATO");
                    ERPMobile.openDBRead();
                    DSVendedor dsVendedor = new DSVendedor();
                    if(dsVendedor.loginAdminSQLite(sPass)){
                        pantallaConfiguracion();
                    }
                    else{
                        int Request = 14;
                        String sTitulo = getResources().getString(R.string.configuracion_general);
                        String sTexto = getResources().getString(R.string.error_contrasena_admin);
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                    }
                    // The database is closed after either outcome of the check.
                    ERPMobile.closeDB();
                }
            }
            else if(RequestCode == 61){
                if(ResultCode == AppCompatActivity.RESULT_OK){
                    // Logout disconnects the first Bluetooth printer object that is set, either
                    // the first or the V2 one, and clears it before returning to Login.
                    if (ERPMobile.ImpresionBixolonBT != null) {
                        ERPMobile.ImpresionBixolonBT.desconectar(true);
                        ERPMobile.ImpresionBixolonBT = null;
                    } else if (ERPMobile.ImpresionBixolonBT_V2 != null){
                        ERPMobile.ImpresionBixolonBT_V2.desconectar(true);
                        ERPMobile.ImpresionBixolonBT_V2 = null;
                    }
                    pantallaLogin();
                }
            }
            else if(RequestCode == 62){
                if(ResultCode == AppCompatActivity.RESULT_OK){
                    String sPass = data.getStringExtra("KEY_DATO");
                    ERPMobile.openDBRead();
                    DSVendedor dsVendedor = new DSVendedor();
                    // The old password is only checked when a vendor named "admin" exists. Without
                    // one, the chain goes straight to asking for a new password (request 63).
                    if(dsVendedor.existeVendedor("admin") && !dsVendedor.loginAdminSQLite(sPass)){
                        int Request = 14;
                        String sTitulo = getResources().getString(R.string.cambiar_pass_admin);
                        String sTexto = getResources().getString(R.string.error_contrasena_admin);
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                    }
                    else{
                        int iRequest = 63;
                        String sTitulo = getResources().getString(R.string.cambiar_pass_admin);
                        String sTexto = getResources().getString(R.string.introduzca_nueva_pass_admin);
                        EditTextDialog dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, "");
                        dialogFragment.isPassword(true);
                        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                    }
                    ERPMobile.closeDB();
                }
            }
            else if(RequestCode == 63){
                if(ResultCode == AppCompatActivity.RESULT_OK){
                    // The first entry is kept in sPassNueva1, and the same prompt is shown again
                    // as request 64 for confirmation.
                    sPassNueva1 = data.getStringExtra("KEY_DATO");
                    int iRequest = 64;
                    String sTitulo = getResources().getString(R.string.cambiar_pass_admin);
                    String sTexto = getResources().getString(R.string.introduzca_nueva_pass_admin);
                    EditTextDialog dialogFragment = EditTextDialog.newInstance(iRequest, sTitulo, sTexto, "");
                    dialogFragment.isPassword(true);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                }
            }
            else if(RequestCode == 64){
                if(ResultCode == AppCompatActivity.RESULT_OK){
                    String sPassNueva2 = data.getStringExtra("KEY_DATO");
                    // Only matching entries are written, with the database opened for writing.
                    // Either outcome is reported by a request-14 notice; a mismatch changes
                    // nothing and shows contrasena_no_coincide.
                    if(sPassNueva1.equals(sPassNueva2)){
                        ERPMobile.openDBWrite();
                        DSVendedor dsVendedor = new DSVendedor();
                        if (dsVendedor.cambiarLoginAdminSQLite(sPassNueva1)){
                            int Request = 14;
                            String sTitulo = getResources().getString(R.string.cambiar_pass_admin);
                            String sTexto = getResources().getString(R.string.contrasena_cambiada);
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        } else{
                            int Request = 14;
                            String sTitulo = getResources().getString(R.string.cambiar_pass_admin);
                            String sTexto = getResources().getString(R.string.contrasena_no_cambiada);
                            AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                            dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                        }
                        ERPMobile.closeDB();
                    }
                    else{
                        int Request = 14;
                        String sTitulo = getResources().getString(R.string.cambiar_pass_admin);
                        String sTexto = getResources().getString(R.string.contrasena_no_coincide);
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                    }
                }
            }
        }
        catch (Exception ex){
            Log.e("ERPMobile", "Error Principal::onFinishFragmentDialog", ex);
        }
    }

    /**
     * Fills the pending-export flags from the local database. Documents and warehouse parts are
     * always checked. The remaining checks run one after another and stop at the first that finds
     * something, so at most one of those later flags is set, and only when neither documents nor
     * parts are pending.
     */
    public void initPendientes (){

        try{
            //Comprobación de líneas pendientes de exportar en el módulo de Exportación.
            ERPMobile.openDBRead();
            //Comprobación de documentos pendientes de enviar a ERPMobile.
            DSDocumento dsDocumento = new DSDocumento();
            ArrayList<HashMap<String, String>> listaDocumentos = dsDocumento.loadDocumentosAExportarLigero();
            // A null or empty list both mean nothing is pending.
            if (listaDocumentos != null && listaDocumentos.size() > 0) {
                bDocsPendientes = true;
            }
            //Comprobación de partes de almacén pendientes de enviar a ERPMobile.
            DSParteAlmacen dsParteAlmacen = new DSParteAlmacen();
            // Warehouse parts are queried with the arguments 98, -1, "" and ""; any result sets
            // bPartPendientes, which also blocks delivery notes and invoices.
            ArrayList<HashMap<String, String>> listaPartesAlmacen = dsParteAlmacen.loadPartesAlmacen(98, -1, "", "");
            if (listaPartesAlmacen != null && listaPartesAlmacen.size() > 0) {
                bPartPendientes = true;
            }
            // The nesting exists so that the screen only needs to know whether something is
            // pending, not every kind; later queries are skipped as soon as one kind is found.
            if (!bDocsPendientes) {
                //Comprobación de movimientos de cartera pendientes de enviar a ERPMobile.
                if (!bPartPendientes) {
                    DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
                    ArrayList<TMovimientoCartera> listaCobros = dsMovimientoCartera.loadMovimientosAExportar();
                    if (listaCobros != null && listaCobros.size() > 0) {
                        bCobPendientes = true;
                    }
                    //Comprobación de líneas de clientes pendientes de enviar a ERPMobile.
                    if (!bCobPendientes) {
                        DSCliente dsCliente = new DSCliente();
                        ArrayList<HashMap<String, String>> listaClientes = dsCliente.getClientesParaListViewExportar();
                        if (listaClientes != null && listaClientes.size() > 0) {
                            bClisPendientes = true;
                        }
                        //Comprobación de líneas de posibles clientes pendientes de enviar a ERPMobile.
                        if (!bClisPendientes) {
                            DSPosibleCliente dsPosibleCliente = new DSPosibleCliente();
                            ArrayList<HashMap<String, String>> listaPosiblesClientes = dsPosibleCliente.getPosiblesClientesParaListViewExportar();
                            if (listaPosiblesClientes != null && listaPosiblesClientes.size() > 0) {
                                bPosClisPendientes = true;
                            }
                            //Comprobación de líneas de acciones pendientes de enviar a ERPMobile.
                            if (!bPosClisPendientes) {
                                DSAccion dsAccion = new DSAccion();
                                ArrayList<TAccion> listaAcciones = dsAccion.loadAccionesAExportar();
                                if (listaAcciones != null && listaAcciones.size() > 0) {
                                    bAccPendientes = true;
                                }
                                //Comprobación de objetos y ordenes de reparación pendientes de enviar a ERPMobile.
                                if (!bAccPendientes){
                                    DSObjetoReparacion dsObjetoReparacion = new DSObjetoReparacion();
                                    ArrayList<TObjetoReparacion> listaObjetosReparacion = dsObjetoReparacion.loadObjetosReparacionAExportar();
                                    if (listaObjetosReparacion != null && listaObjetosReparacion.size() > 0) {
                                        bObjetosReparacionPendientes = true;
                                    }
                                    if (!bObjetosReparacionPendientes){
                                        DSOrdenReparacion dsOrdenReparacion = new DSOrdenReparacion();
                                        // Repair orders and manufacturing parts use yes/no queries
                                        // instead of lists, assigned straight to their flags.
                                        bOrdenesReparacionPendientes = dsOrdenReparacion.hayOrdenesPorExportar();
                                        //Comprobación de partes de fabricación a ERPMobile.
                                        if (!bOrdenesReparacionPendientes){
                                            DSParteFabricacion dsParteFabricacion = new DSParteFabricacion();
                                            bPartesFabricacionPendientes = dsParteFabricacion.hayPartesFabricacionPorExportar();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Closes the database opened at the start of the checks.
            ERPMobile.closeDB();
        }
        catch (Exception e){
            Log.e("ERPMobile", "Error en Principal::initPendientes", e);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        try{
            // A key release from a real input device (id not -1) takes focus off the articles
            // button and returns false, so it never reaches super. Other events go on to the
            // KEYCODE_BACK test and then to super.
            if (event.getDeviceId() != -1 && event.getAction() == KeyEvent.ACTION_UP) {
                botonArticulos.clearFocus();
                return false;
            }
            else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                // En las versiones > Lollipop la tecla de borrar del teclado hardware tb devuelve KEYCODE_BACK,
                // en vez de KEYCODE_DEL, por lo que si existe tecla física de volver, gestionará
                // el KEYCODE_BACK como eso, volver, y no como el borrar, con lo que borrará el contenido del campo.
                if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)){
                    // Only a device with a physical Back key turns KEYCODE_BACK into the logout
                    // confirmation; otherwise the event falls through to super.
                    onBackPressed();
                    return true;
                }
            }
        }
        catch(Exception e){
            Log.e("ERPMobile", "Error en Principal::dispatchKeyEvent", e);
        }
        // Reached for every event not handled above, including after an exception.
        return super.dispatchKeyEvent(event);
    }

    // --------------------------------------------------------------------------------------
    //
    // ASYNCTASK para comprobar la versión del Servicio ERPMobile del ERP
    //
    // --------------------------------------------------------------------------------------
    private class comprobarVersionServicio extends AsyncTask<Void, Integer, TVersion> {
        /**
         * Spinner shown while the version is fetched; created in onPreExecute and dismissed in
         * onPostExecute.
         */
        private AlertDialog dialog;

        @Override
        protected void onPreExecute() {
            String mensaje = getResources().getString(R.string.comprobando_version);

            dialog = new SpotsDialog(Principal.this, mensaje, R.style.ERP_SpotsDialog);
            // Not cancellable, so the user waits for the check to end.
            dialog.setCancelable(false);
            dialog.show();

            super.onPreExecute();
        }

        @Override
        protected TVersion doInBackground(Void... vacio) {

            TVersion Version = null;

            try {
                // The version call runs in its own single-thread executor so that get() can bound
                // the wait.
                FutureTask<TJSONObject> ft = new FutureTask<TJSONObject>(new UtilsClasses.GetVersionServicio());
                ExecutorService es = Executors.newSingleThreadExecutor();
                es.submit(ft);
                // Waits at most 10 seconds. A timeout or any other failure drops into the catch
                // and leaves Version null.
                TJSONObject JSONVersion = ft.get(10L, TimeUnit.SECONDS);
                Version = new TVersion(JSONVersion);
            }
            catch (Exception e) {
                // sin versión: se devuelve null
            }

            // Null means the version could not be read.
            return Version;
        }

        @Override
        protected void onPostExecute(TVersion VersionServicio) {
            //Cerrar el diálogo de Animación
            if (dialog.isShowing()){
                // The spinner is closed before any dialog or screen change.
                dialog.dismiss();
            }

            try{
                // With a null version, toString() throws, and the catch below opens import/export.
                // A failed check therefore lets the user through, as a compatible version does.
                Log.d("ERPMobile", "versión del servicio ERPMobile: " + VersionServicio.toString() );
                // A versionCompare result of zero or more means the service is at least 9.2.0: for
                // 9.2.0 or 10.0.0 ImportExport opens; for 9.1.5 the incompatibility warning
                // (request 59) is shown.
                if(StrUtils.versionCompare(VersionServicio.toString(), "9.2.0") >= 0){
                    ventanaImportarExportar();
                }
                else{
                    versionServicioIncompatible();
                }
            }
            catch(Exception e){
                ventanaImportarExportar();
            }
        }

    }

    // --------------------------------------------------------------------------------------
    //
    // ASYNCTASK para recibir y gestionar los datos de un vendedor introducidos para hacer login
    //
    // --------------------------------------------------------------------------------------
    private class HacerLogin extends AsyncTask<Void, String, Boolean> {
        /**
         * Progress spinner whose text each connection attempt changes via publishProgress.
         */
        private AlertDialog pdConectando;

        @Override
        protected void onPreExecute() {
            // Shown before any network work and not cancellable, so the menu cannot be used while
            // the task runs.
            String mensaje = getResources().getString(R.string.conectando_erpmobile);
            pdConectando = new SpotsDialog(Principal.this, mensaje, R.style.ERP_SpotsDialog);
            pdConectando.setCancelable(false);
            pdConectando.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            String err = "";

            try {
                // Se intenta conectar por orden: local HTTPS, local HTTP, público HTTPS, público HTTP
                if(!ERPMobile.hayConexion){
                    try {
                        // The first attempt only runs while ERPMobile.hayConexion is false. Each
                        // later attempt checks the flag again, so the chain stops at the first
                        // attempt after which the flag is true.
                        String sHost = ERPMobile.configPrefs.getString("host_erp_mobile_server_local", "");
                        String sPort = ERPMobile.configPrefs.getString("port_erp_mobile_server_local", "8084");
                        String sURL = "https://" + sHost + ":" + sPort;

                        String sMensaje = getResources().getString(R.string.conectando_erpmobile_url, sURL);
                        publishProgress(sMensaje);

                        FutureTask<Boolean> futureTaskConectadoLocal = new FutureTask<Boolean>(new ERPMobile.CrearConexionLocalHTTPS());
                        ExecutorService esLocal = Executors.newSingleThreadExecutor();
                        esLocal.submit(futureTaskConectadoLocal);
                        // Waits up to 60 seconds for each attempt, so four failed attempts can
                        // keep the spinner up for about four minutes. A timeout throws and is
                        // treated like any other failure.
                        futureTaskConectadoLocal.get(60L, TimeUnit.SECONDS);
                    }
                    catch (Exception e){
                        // Any failure clears the connection flag, so the next scheme or host is
                        // tried.
                        ERPMobile.hayConexion = false;
                        Log.e("ERPMobile", "Error en Principal::HacerLogin::CrearConexionLocal", e);
                    }
                }

                // Second attempt: the same local host and port over plain HTTP.
                if(!ERPMobile.hayConexion){
                    try {
                        String sHost = ERPMobile.configPrefs.getString("host_erp_mobile_server_local", "");
                        String sPort = ERPMobile.configPrefs.getString("port_erp_mobile_server_local", "8084");
                        String sURL = "http://" + sHost + ":" + sPort;

                        String sMensaje = getResources().getString(R.string.conectando_erpmobile_url, sURL);
                        publishProgress(sMensaje);

                        FutureTask<Boolean> futureTaskConectadoLocal = new FutureTask<Boolean>(new ERPMobile.CrearConexionLocalHTTP());
                        ExecutorService esLocal = Executors.newSingleThreadExecutor();
                        esLocal.submit(futureTaskConectadoLocal);
                        futureTaskConectadoLocal.get(60L, TimeUnit.SECONDS);
                    }
                    catch (Exception e){
                        ERPMobile.hayConexion = false;
                        Log.e("ERPMobile", "Error en Principal::HacerLogin::CrearConexionLocal", e);
                    }
                }

                // Third attempt: the public host and port from configPrefs over HTTPS.
                if (!ERPMobile.hayConexion){
                    try {
                        String sHost = ERPMobile.configPrefs.getString("host_erp_mobile_server_publico", "");
                        String sPort = ERPMobile.configPrefs.getString("port_erp_mobile_server_publico", "8084");
                        String sURL = "https://" + sHost + ":" + sPort;

                        String sMensaje = getResources().getString(R.string.conectando_erpmobile_url, sURL);
                        publishProgress(sMensaje);

                        FutureTask<Boolean> futureTaskConectadoPublico = new FutureTask<Boolean>(new ERPMobile.CrearConexionPublicaHTTPS());
                        ExecutorService esPublico = Executors.newSingleThreadExecutor();
                        esPublico.submit(futureTaskConectadoPublico);
                        futureTaskConectadoPublico.get(60L, TimeUnit.SECONDS);
                    }
                    catch (Exception e){
                        ERPMobile.hayConexion = false;
                        Log.e("ERPMobile", "Error en Principal::HacerLogin::CrearConexionPublica", e);
                    }
                }

                // Last attempt: the public host over plain HTTP.
                if (!ERPMobile.hayConexion){
                    try {
                        String sHost = ERPMobile.configPrefs.getString("host_erp_mobile_server_publico", "");
                        String sPort = ERPMobile.configPrefs.getString("port_erp_mobile_server_publico", "8084");
                        String sURL = "http://" + sHost + ":" + sPort;

                        String sMensaje = getResources().getString(R.string.conectando_erpmobile_url, sURL);
                        publishProgress(sMensaje);

                        FutureTask<Boolean> futureTaskConectadoPublico = new FutureTask<Boolean>(new ERPMobile.CrearConexionPublicaHTTP());
                        ExecutorService esPublico = Executors.newSingleThreadExecutor();
                        esPublico.submit(futureTaskConectadoPublico);
                        futureTaskConectadoPublico.get(60L, TimeUnit.SECONDS);
                    }
                    catch (Exception e){
                        ERPMobile.hayConexion = false;
                        Log.e("ERPMobile", "Error en Principal::HacerLogin::CrearConexionPublica", e);
                    }
                }

                // After all four attempts fail, the error_datos_conexion text becomes the
                // exception message, which the outer catch passes to
                // Excepciones.gestionarExcepcion.
                if (!ERPMobile.hayConexion){
                    String sMensaje = getResources().getString(R.string.error_datos_conexion);
                    throw new Exception(sMensaje); }

                DSProxy.TGesLanERPMobileServerMethods.LoginBDJSONReturns ret;
                try{
                    String sMensaje = getResources().getString(R.string.haciendo_login);
                    publishProgress(sMensaje);

                    try{
                        // Logs in on the server with the device's full login JSON. The result
                        // carries an error text and a boolean returnValue.
                        ret = ERPMobile.ServerMethods.LoginBDJSON(ERPMobile.getJSONLoginDeviceCompleto(), err);
                    }
                    catch (DBXException e){
                        // si la sesión ha caducado se reintenta el login una vez
                        try {
                            // Only a DBXException whose lowercased message contains "session has
                            // expired" is retried, once, with the same call; any other message is
                            // rethrown.
                            if (!e.getMessage().toLowerCase().contains("session has expired")) {
                                throw new Exception(e.getMessage());
                            }
                            ret = ERPMobile.ServerMethods.LoginBDJSON(ERPMobile.getJSONLoginDeviceCompleto(), err);
                        }
                        catch(Exception e1){
                            throw new Exception(e1.getMessage());
                        }
                    }
                }
                catch (Exception e){
                    // A failed login call also clears hayConexion, so the next try reconnects from
                    // the first address.
                    ERPMobile.hayConexion = false;
                    throw new Exception(e);
                }
                // A non-empty error text from the server counts as a failure, even when
                // returnValue is set.
                if(!ret.error.isEmpty()){
                    throw new Exception(ret.error);
                }
                Boolean login = ret.returnValue;
                return login;
            } catch (Exception e) {
                // Every failure, connection or login, is passed to Excepciones.gestionarExcepcion
                // here, on the background thread, and the task returns null.
                Excepciones.gestionarExcepcion(new Exception(e.getMessage()), Principal.this);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... mensaje) {
            super.onProgressUpdate(mensaje);
            // Runs on the UI thread and replaces the spinner text with the latest step, such as
            // the URL being tried.
            pdConectando.setMessage(mensaje[0]);
        }

        @Override
        protected void onPostExecute(Boolean login) {
            pdConectando.dismiss();
            // Null means the failure was already handled in doInBackground, so only the spinner is
            // closed. False shows a wrong-user-or-password notice and a toast; true goes on to the
            // version check.
            if (login != null) {
                if (!login) {
                    int Request = 14;
                    String sTitulo = getResources().getString(R.string.login);
                    String sTexto = getResources().getString(R.string.usuario_contrasena_incorrectos);
                    AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                    dialogFragment.show(getSupportFragmentManager(), "Aviso dialogo");
                    Toast.makeText(Principal.this, "El usuario o la contraseña no son correctas", Toast.LENGTH_LONG).show();
                }
                else
                    comprobarVersionServicio();
            }
        }
    }
}

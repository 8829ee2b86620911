/*
 * Shows the general data of one client on a read-only sheet, with a menu to edit the client or
 * start a new sales document for it. onCreateView inflates the layout and keeps its root. onResume
 * copies the host Cliente activity's client into the shared static Cliente and calls
 * clienteToInterface, which fills the labels, adds tap actions for both phones and the email, and
 * applies the preference that hides the observations block. onCreateOptionsMenu disables or hides
 * items by the salesperson's permission bits and by per-document preferences, and
 * onOptionsItemSelected starts the chosen activity and finishes the host.
 */
package com.galriren.fragments.clientes;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.erp.Cliente;
import com.galriren.erp.ClienteEdit;
import com.galriren.erp.DocumentoCabecera;
import com.galriren.erp.R;

import java.text.DecimalFormat;
import java.util.Date;

public class ClienteDatosGeneralesFragment extends Fragment {

    /**
     * Root view kept from onCreateView; clienteToInterface finds every label through it, which
     * works because onCreateView runs before onResume.
     */
    private View mView;
    /**
     * Static, so every instance of this fragment shares one client; onResume overwrites it with
     * the activity's Cliente each time.
     */
    public static TCliente Cliente;
    /**
     * Host activity, cast again on every resume; its Cliente field is what gets copied into the
     * static Cliente.
     */
    private Cliente mClienteActivity;
    /**
     * scrollview_datos and progressbar_datos are swapped by onResume: the progress bar is shown
     * while the labels are filled and the scroll view afterwards.
     */
    private ScrollView scrollview_datos;
    private ProgressBar progressbar_datos;
    private String direccionAMostrar;

    private View sp_observaciones;
    private LinearLayout ll_observaciones;
    private TextView tv_observaciones;
    private TextView tv_lopd_firmado;
    private TextView tv_lopd_fecha_firma;

    private TextView tv_fide_ptos;
    private TextView tv_fide_fecha_consol;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.cliente_datos_generales, container, false);

        // Without this call Android never calls this fragment's onCreateOptionsMenu and
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        progressbar_datos = view.findViewById(R.id.cliente_ficha_datos_loading);
        scrollview_datos = view.findViewById(R.id.cliente_ficha_datos_basicos);

        mView = view;

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();

        // The loading state is set before the try block and the content state after it, so the
        // scroll view comes back even when loading the client throws.
        progressbar_datos.setVisibility(View.VISIBLE);
        scrollview_datos.setVisibility(View.GONE);

        try {

            // A host that is not a Cliente activity throws here; the exception is only logged and
            // clienteToInterface is skipped, so the labels keep their earlier text.
            mClienteActivity = (Cliente) getActivity();
            Cliente = mClienteActivity.Cliente;
            clienteToInterface();

        } catch (Exception e) {
            Log.e("ERPMobile", e.getMessage());
        }

        progressbar_datos.setVisibility(View.GONE);
        scrollview_datos.setVisibility(View.VISIBLE);

    }

    private void clienteToInterface() {

        // Amounts (saldo, riesgo) are formatted with ERPMobile.doble2dec, while the percentages
        // below use ERPMobile.decimalformat with a literal " %" appended.
        DecimalFormat d2f = ERPMobile.doble2dec;

        // One try covers every field, so the first exception stops the fill and later labels keep
        // their previous text; for example a null provincia, pais, ruta or formapago throws when
        // getNombre() is called on it.
        try {

            ((TextView) mView.findViewById(R.id.cliente_tv_direccion)).setText(Cliente.getDireccion());
            ((TextView) mView.findViewById(R.id.cliente_tv_poblacion)).setText(Cliente.getPoblacion());
            ((TextView) mView.findViewById(R.id.cliente_tv_cp)).setText(Cliente.getCpostal());
            ((TextView) mView.findViewById(R.id.cliente_tv_provincia)).setText(Cliente.getProvincia().getNombre());
            ((TextView) mView.findViewById(R.id.cliente_tv_pais)).setText(Cliente.getPais().getNombre());
            ((CheckBox) mView.findViewById(R.id.cliente_cb_exento_iva)).setChecked(Cliente.isExentoiva());
            ((CheckBox) mView.findViewById(R.id.cliente_cb_recargo)).setChecked(Cliente.isConrecargo());

            // Teléfono 1
            TextView tfn1 = ((TextView) mView.findViewById(R.id.cliente_tv_tfn1));
            tfn1.setText(Cliente.getTlffijo());
            // The tap listener is added only when the fixed-line number is not empty, so an empty
            // label does nothing when tapped.
            if (!tfn1.getText().equals("")) {
                tfn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL places the call directly instead of opening the dialer,
                        // which is why the CALL_PHONE check below is needed.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // The number is read from the static Cliente when the label is tapped, not
                        // when the listener is added, so it always dials the current client.
                        intent.setData(Uri.parse("tel:" + Cliente.getTlffijo()));
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // Sin permiso de llamada no se hace nada
                            return;
                        }
                        getActivity().startActivity(intent);
                    }
                });
            }

            // Teléfono 2
            TextView tfn2 = ((TextView) mView.findViewById(R.id.cliente_tv_tfn2));
            tfn2.setText(Cliente.getTlfmovil());
            // Same pattern as the fixed line, using the mobile number.
            if (!tfn2.getText().equals("")) {
                tfn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + Cliente.getTlfmovil()));
                        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // Sin permiso de llamada no se hace nada
                            return;
                        }
                        getActivity().startActivity(intent);
                    }
                });
            }

            // Correo electrónico
            TextView email = ((TextView) mView.findViewById(R.id.cliente_tv_email));
            email.setText(Cliente.getEmail());
            if (!email.getText().equals("")) {
                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent em = new Intent(Intent.ACTION_SEND);
                        em.setType("plain/text");
                        // EXTRA_EMAIL takes an array of recipients; only the client's address is
                        // given, with no subject or body.
                        em.putExtra(Intent.EXTRA_EMAIL, new String[]{Cliente.getEmail()});
                        // Lanzamos el Intent
                        startActivity(Intent.createChooser(em, "Enviar correo electrónico"));
                    }
                });
            }

            ((TextView) mView.findViewById(R.id.cliente_tv_saldo)).setText(d2f.format(Cliente.getSaldo()));
            ((TextView) mView.findViewById(R.id.cliente_tv_riesgo)).setText(d2f.format(Cliente.getImpriesgo()));
            ((TextView) mView.findViewById(R.id.cliente_tv_ruta)).setText(Cliente.getRuta().getNombre());
            ((TextView) mView.findViewById(R.id.cliente_tv_ordenruta)).setText(Cliente.getOrdenruta());
            ((TextView) mView.findViewById(R.id.cliente_tv_formapago)).setText(Cliente.getFormapago().getNombre());
            ((TextView) mView.findViewById(R.id.cliente_tv_tarifa)).setText(Cliente.getTarifa_articulo_());
            ((TextView) mView.findViewById(R.id.cliente_tv_incremento)).setText(ERPMobile.decimalformat.format(Cliente.getIncremento()) + " %");
            ((TextView) mView.findViewById(R.id.cliente_tv_rec_financiero)).setText(ERPMobile.decimalformat.format(Cliente.getRecfinanciero()) + " %");
            ((TextView) mView.findViewById(R.id.cliente_tv_retencion)).setText(ERPMobile.decimalformat.format(Cliente.getPorretencion()) + " %");
            ((TextView) mView.findViewById(R.id.cliente_tv_tarifa_rep)).setText(String.valueOf(Cliente.getTarifa_rep()));
            ((TextView) mView.findViewById(R.id.cliente_tv_dto)).setText(ERPMobile.decimalformat.format(Cliente.getDto()) + " %");
            ((TextView) mView.findViewById(R.id.cliente_tv_dto_mat)).setText(ERPMobile.decimalformat.format(Cliente.getDto_mat()) + " %");
            ((TextView) mView.findViewById(R.id.cliente_tv_dto_mo)).setText(ERPMobile.decimalformat.format(Cliente.getDto_mo()) + " %");
            ((TextView) mView.findViewById(R.id.cliente_tv_dto_maq)).setText(ERPMobile.decimalformat.format(Cliente.getDto_maq()) + " %");
            ((TextView) mView.findViewById(R.id.cliente_tv_dto_item)).setText(ERPMobile.decimalformat.format(Cliente.getDto_item()) + " %");

            sp_observaciones = mView.findViewById(R.id.cliente_sp_observaciones);
            ll_observaciones = mView.findViewById(R.id.cliente_ll_observaciones);
            tv_observaciones = mView.findViewById(R.id.cliente_tv_observaciones);

            // Consultar el si está configurado para ocultar las observaciones
            String keyOcultarObservaciones = getResources().getString(R.string.key_ocultar_observaciones_clientes);
            // The preference defaults to false, so if it was never stored the observations are
            // shown.
            boolean bOcultarObservaciones = ERPMobile.bdPrefs.getBoolean(keyOcultarObservaciones,false);

            // Hiding both the separator and the container removes the whole block, and in that
            // case the observations text is never set.
            if (bOcultarObservaciones == true) {
                sp_observaciones.setVisibility(View.GONE);
                ll_observaciones.setVisibility(View.GONE);
            } else {
                tv_observaciones.setText(Cliente.getObservaciones());
            }

            tv_lopd_firmado = mView.findViewById(R.id.cliente_tv_lopd_firmado);
            tv_lopd_fecha_firma = mView.findViewById(R.id.cliente_tv_lopd_fechafirma);
            tv_fide_ptos = mView.findViewById(R.id.cliente_tv_fide_ptos);
            tv_fide_fecha_consol = mView.findViewById(R.id.cliente_tv_fide_fecha_consol);

            // Both dates start as "-" and are replaced below only when a real date is present, so
            // a refresh never leaves a date from an earlier client showing.
            tv_lopd_fecha_firma.setText("-");
            tv_fide_fecha_consol.setText("-");

            // LOPD
            tv_lopd_firmado.setText((Cliente.isLopd_firmado()) ? "Si" : "No");

            Date lopd_fecha_firma = Cliente.getLopd_fecfirma();
            // compareTo < 0 holds only when the signing date is strictly after
            // ERPMobile.FECHA_BLANCO; a date equal to it keeps "-", and a null date throws, which
            // ends the fill in the catch below.
            if (ERPMobile.FECHA_BLANCO.compareTo(lopd_fecha_firma) <0) {
                tv_lopd_fecha_firma.setText(ERPMobile.dateFormat.format(lopd_fecha_firma));
            }

            // Fidelizacion
            tv_fide_ptos.setText(String.valueOf(Cliente.getPtos_consol()));

            Date fide_fecha_consol = Cliente.getFecha_ptos_consol();
            // Same strictly-after test as the signing date: a date equal to FECHA_BLANCO keeps
            // "-".
            if (ERPMobile.FECHA_BLANCO.compareTo(fide_fecha_consol) <0) {
                tv_fide_fecha_consol.setText(ERPMobile.dateFormat.format(fide_fecha_consol));
            }

        } catch (Exception e) {
            // The throwable is passed to Log.e, so the stack trace is logged, not just the
            // message.
            Log.e("ERPMobile","Error en clientesdatos::clienteToInterface", e);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.cliente_datos_generales_menu, menu);

        // Each preference defaults to false, so if nothing is stored a document item is hidden
        // only by the permission check below.
        boolean bOcultarPresupuestos = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_ocultar_boton_presupuestos),false);
        boolean bOcultarPedidos = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_ocultar_boton_pedidos),false);
        boolean bOcultarAlbaranes = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_ocultar_boton_albaranes),false);
        boolean bOcultarFacturas = ERPMobile.bdPrefs.getBoolean(getString(R.string.key_ocultar_boton_facturas),false);

        // Consultar permiso para modificar - Opción de menú
        MenuItem item_editar= menu.findItem(R.id.cliente_menu_editar);
        // Without the edit permission the item stays visible but is disabled with a greyed icon,
        // whereas the document items below are hidden.
        if (consultarPermisoModificarClientes()==false) {
            item_editar.setIcon(R.drawable.ic_actionbar_edit_disabled);
            item_editar.setEnabled(false);
        }

        // Ocultar botones según permiso
        MenuItem item_presupuesto = menu.findItem(R.id.cliente_menu_nuevo_presupuesto);
        MenuItem item_pedido = menu.findItem(R.id.cliente_menu_nuevo_pedido);
        MenuItem item_albaran = menu.findItem(R.id.cliente_menu_nuevo_albaran);
        MenuItem item_factura = menu.findItem(R.id.cliente_menu_nueva_factura);

        // Bit value 4 of each per-document permission keeps its item: getPpresupuesto() 5 gives
        // 5&4 = 4, so the item stays; 3 gives 3&4 = 0, so it is hidden. This test and the matching
        // preference below are independent, and either one alone hides the item.
        if ((ERPMobile.vendedor.getPpresupuesto()&4)!=4) {
            item_presupuesto.setVisible(false);
            item_presupuesto.setEnabled(false);
        }
        if ((ERPMobile.vendedor.getPpedido()&4)!=4) {
            item_pedido.setVisible(false);
            item_pedido.setEnabled(false);
        }
        if ((ERPMobile.vendedor.getPalbaran()&4)!=4) {
            item_albaran.setVisible(false);
            item_albaran.setEnabled(false);
        }
        if ((ERPMobile.vendedor.getPfactura()&4)!=4) {
            item_factura.setVisible(false);
            item_factura.setEnabled(false);
        }

        // Preferencia de no mostrar presupuestos
        if (bOcultarPresupuestos == true) {
            item_presupuesto.setVisible(false);
            item_presupuesto.setEnabled(false);
        }

        // Preferencia de no mostrar Pedidos
        if (bOcultarPedidos == true) {
            item_pedido.setVisible(false);
            item_pedido.setEnabled(false);
        }

        // Preferencia de no mostrar Albaranes
        if (bOcultarAlbaranes == true) {
            item_albaran.setVisible(false);
            item_albaran.setEnabled(false);
        }

        // Preferencia de no mostrar Facturas
        if (bOcultarFacturas == true) {
            item_factura.setVisible(false);
            item_factura.setEnabled(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // Each branch starts the next activity and then finishes the host, so Back does not return
        // to this client sheet.
        if (itemId == R.id.cliente_menu_editar) {

            Intent editarCliente = new Intent(getActivity(), ClienteEdit.class);
            // Only the client's id from getCliente_() is passed, not the TCliente object.
            editarCliente.putExtra("KEY_CLIENTE", Cliente.getCliente_());
            startActivity(editarCliente);
            getActivity().finish();
            return true;

        } else if (itemId == R.id.cliente_menu_nuevo_presupuesto) {

            Intent intentNuevoPresupuesto = new Intent(getActivity(), DocumentoCabecera.class);
            // KEY_TIPO is the only extra that differs between the four document branches: 79, 80,
            // 81 and 82 for the presupuesto, pedido, albarán and factura items.
            intentNuevoPresupuesto.putExtra("KEY_TIPO", 79);
            intentNuevoPresupuesto.putExtra("KEY_CLIENTE", Cliente.getCliente_());
            // Every document branch sets this flag to true.
            intentNuevoPresupuesto.putExtra("KEY_ACTIVITY_RETURN_TO_CLIENT", true);
            startActivity(intentNuevoPresupuesto);
            getActivity().finish();
            return true;

        } else if (itemId == R.id.cliente_menu_nuevo_pedido) {

            Intent intentNuevoPedido = new Intent(getActivity(), DocumentoCabecera.class);
            intentNuevoPedido.putExtra("KEY_TIPO", 80);
            intentNuevoPedido.putExtra("KEY_CLIENTE", Cliente.getCliente_());
            intentNuevoPedido.putExtra("KEY_ACTIVITY_RETURN_TO_CLIENT", true);
            startActivity(intentNuevoPedido);
            getActivity().finish();
            return true;

        } else if (itemId == R.id.cliente_menu_nuevo_albaran) {

            Intent intentNuevoAlbaran = new Intent(getActivity(), DocumentoCabecera.class);
            intentNuevoAlbaran.putExtra("KEY_TIPO", 81);
            intentNuevoAlbaran.putExtra("KEY_CLIENTE", Cliente.getCliente_());
            intentNuevoAlbaran.putExtra("KEY_ACTIVITY_RETURN_TO_CLIENT", true);
            startActivity(intentNuevoAlbaran);
            getActivity().finish();
            return true;

        } else if (itemId == R.id.cliente_menu_nueva_factura) {

            Intent intentNuevaFactura = new Intent(getActivity(), DocumentoCabecera.class);
            intentNuevaFactura.putExtra("KEY_TIPO", 82);
            intentNuevaFactura.putExtra("KEY_CLIENTE", Cliente.getCliente_());
            intentNuevaFactura.putExtra("KEY_ACTIVITY_RETURN_TO_CLIENT", true);
            startActivity(intentNuevaFactura);
            getActivity().finish();
            return true;

        }
        else {
            // Items not handled here go to the default handling, which reports them as not
            // consumed unless a subclass changes it.
            return super.onOptionsItemSelected(item);
        }

    }

    private boolean consultarPermisoModificarClientes() {

        boolean permiso = true;

        // Bit value 2 of the client permission allows editing: getPclientes() 6 gives 6&2 = 2, so
        // true; 5 gives 5&2 = 0, so false.
        if((ERPMobile.vendedor.getPclientes()&2) != 2) permiso = false;

        return permiso;

    }

}

/*
 * Shows a client's recent sales in one of two listings, by document or grouped by article, each
 * placed as a child fragment into layout_contenido. The choice is saved in the preferences under
 * keyUltimoListado and kept in sUltimoListado and in the tag of layout_contenido, using the same
 * two literal strings. onResume rebuilds the saved listing. The menu reads that tag and offers
 * only the other listing, and picking it switches through mostrarVentasDocumentos or
 * mostrarVentasArticulos, which also rebuild the menu.
 */
package com.galriren.fragments.clientes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.dialogs.AyudaDialog;
import com.galriren.erp.Cliente;
import com.galriren.erp.R;

import java.util.concurrent.Executor;

public class ClienteDatosVentasFragment extends Fragment {

       /**
        * Column headers, all hidden in onCreateView; each show method makes exactly one visible,
        * the one that matches its listing.
        */
       private LinearLayout layout_header_documentos;
       private LinearLayout layout_header_lineas;
       private LinearLayout layout_header_lineas_agrupadas;
       private LinearLayout layout_contenido;
       /**
        * Hidden by both show methods, so only layout_contenido holds a listing.
        */
       private LinearLayout layout_contenido_lineas_docs;
       private TextView tv_titulo_listado;

       /**
        * Preference key read from a string resource; the stored value is one of the two listing
        * strings.
        */
       private String keyUltimoListado;
       private String sUltimoListado;

       private Executor executorService;
       private Handler mainHandler;

    /**
     * Static like the client in ClienteDatosGeneralesFragment, so all instances share it; it is
     * set from the host activity in onCreateView.
     */
    public static TCliente Cliente;
    private Cliente mClienteActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.cliente_datos_ventas, container, false);

        setHasOptionsMenu(true);

        layout_contenido = view.findViewById(R.id.cliente_ventas_layout_ultimas_ventas);
        layout_contenido_lineas_docs = view.findViewById(R.id.cliente_ventas_layout_ultimas_lineas_venta);
        layout_header_documentos = view.findViewById(R.id.cliente_ventasdoc_header_listview_ventas);
        layout_header_lineas = view.findViewById(R.id.cliente_ventaslin_header_listview_ventas);
        layout_header_lineas_agrupadas = view.findViewById(R.id.cliente_ventasagr_header_listview_ventas);
        layout_header_documentos.setVisibility(View.GONE);
        layout_header_lineas.setVisibility(View.GONE);
        layout_header_lineas_agrupadas.setVisibility(View.GONE);

        // Cliente, ejecutor y handler de la actividad
        mClienteActivity = (Cliente) getActivity();
        Cliente = mClienteActivity.Cliente;

        executorService = mClienteActivity.getExecutorService();
        mainHandler = mClienteActivity.getMainHandler();

        // - Obtener último listado seleccionado
        // - Mostar el último listado
        tv_titulo_listado = view.findViewById(R.id.cliente_ventas_tv_listado_titulo);

        keyUltimoListado = ERPMobile.context.getResources().getString(R.string.key_ultimo_listado_ventas);
         // With nothing stored, the documents listing is the default.
         sUltimoListado = ERPMobile.bdPrefs.getString(keyUltimoListado, "Documentos de venta a cliente");

         // The tag is set before the menu is first built so onCreateOptionsMenu can read it; the
         // show methods later set it to the same string they save.
         layout_contenido.setTag(sUltimoListado);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // sUltimoListado is read in onCreateView and updated on each switch, so a later resume
        // shows the view that was last chosen.
        if (sUltimoListado.equals("Documentos de venta a cliente")) {
            // Any stored value other than the documents string opens the articles listing.
            mostrarVentasDocumentos();
        } else {
            mostrarVentasArticulos();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.cliente_ventas, menu);

        // Ocultar o mostrar opciones según peticiones
        MenuItem item_por_documento = menu.findItem(R.id.cliente_menu_ventas_documento);
        MenuItem item_por_articulo = menu.findItem(R.id.cliente_menu_ventas_articulo);

        item_por_documento.setVisible(true);
        item_por_articulo.setVisible(true);

        // The item for the listing already on screen is hidden; a tag that matches neither string
        // leaves both items visible.
        if (layout_contenido.getTag().equals("Artículos vendidos a cliente")) {
            item_por_articulo.setVisible(false);
        } else if (layout_contenido.getTag().equals("Documentos de venta a cliente")) {
            item_por_documento.setVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == R.id.cliente_menu_ventas_ayuda) {

            Intent intent = new Intent(getActivity(), AyudaDialog.class);
            intent.putExtra("KEY_AYUDA",1);
            // KEY_AYUDA selects the help content; the request code is 0.
            startActivityForResult(intent, 0);

            return true;

        } else if (itemId == R.id.cliente_menu_ventas_documento) {

            mostrarVentasDocumentos();

            return true;

        } else if (itemId == R.id.cliente_menu_ventas_articulo) {

            mostrarVentasArticulos();

            return true;

        } else {

            return super.onOptionsItemSelected(item);

        }

    }

    private void mostrarVentasArticulos() {

        try {

            // Saving before building the view means the next onResume, or a recreated fragment,
            // reopens this listing.
            ERPMobile.setStringPref(ERPMobile.bdPrefs, keyUltimoListado, "Artículos vendidos a cliente");
            sUltimoListado = "Artículos vendidos a cliente";
            tv_titulo_listado.setText(getResources().getString(R.string.ultimas_ventas_agrupadas_articulo));

            layout_header_lineas_agrupadas.setVisibility(View.VISIBLE);
            layout_header_documentos.setVisibility(View.GONE);
            layout_header_lineas.setVisibility(View.GONE);

            layout_contenido.setVisibility(View.VISIBLE);
            layout_contenido_lineas_docs.setVisibility(View.GONE);

            // Establecer los parámetros para afiltrar el fragment
            Bundle args = new Bundle();
            // The child listing receives only the client's id, under KEY_CLIENTE.
            args.putInt("KEY_CLIENTE", Cliente.getCliente_());

            // Instanciar el fragment y añadir los parámetros
            FragmentTransaction ftChild = getChildFragmentManager().beginTransaction();
            UltimasVentasClienteAgrupadasArticuloFragment ultimasVentasLineasFrag = new UltimasVentasClienteAgrupadasArticuloFragment();
            ultimasVentasLineasFrag.setArguments(args);
            // replace removes whichever child is in layout_contenido, and addToBackStack(null)
            // adds one child back-stack entry per call, including the call made on every resume.
            ftChild.replace(layout_contenido.getId(), ultimasVentasLineasFrag);
            ftChild.addToBackStack(null);
            ftChild.commit();

            layout_contenido.setTag("Artículos vendidos a cliente");
            // invalidateOptionsMenu makes the activity rebuild the menu, so onCreateOptionsMenu
            // runs again with the new tag and hides this listing's item.
            getActivity().invalidateOptionsMenu();

        } catch (Exception ex) {
        }

    }

    private void mostrarVentasDocumentos() {

        try {

            ERPMobile.setStringPref(ERPMobile.bdPrefs, keyUltimoListado, "Documentos de venta a cliente");
            sUltimoListado = "Documentos de venta a cliente";
            // The documents title is this literal string, while the articles title comes from a
            // string resource.
            tv_titulo_listado.setText("Documentos de venta a cliente");

            layout_header_lineas_agrupadas.setVisibility(View.GONE);
            layout_header_documentos.setVisibility(View.VISIBLE);
            layout_header_lineas.setVisibility(View.GONE);

            layout_contenido.setVisibility(View.VISIBLE);
            layout_contenido_lineas_docs.setVisibility(View.GONE);

            // Establecer los parámetros para afiltrar el fragment
            Bundle args = new Bundle();
            args.putInt("KEY_CLIENTE", Cliente.getCliente_());

            // Instanciar el fragment y añadir los parámetros
            FragmentTransaction ftChild = getChildFragmentManager().beginTransaction();
            UltimasVentasClientePorDocumentosFragment ultimasVentasDocsFrag = new UltimasVentasClientePorDocumentosFragment();
            ultimasVentasDocsFrag.setArguments(args);
            ftChild.replace(layout_contenido.getId(), ultimasVentasDocsFrag);
            ftChild.addToBackStack(null);
            ftChild.commit();

            layout_contenido.setTag("Documentos de venta a cliente");
            getActivity().invalidateOptionsMenu();

        } catch (Exception ex) {
        }

    }

}

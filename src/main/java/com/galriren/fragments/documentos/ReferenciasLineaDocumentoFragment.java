/*
 * Lists the documents that reference one line of a document and opens the document the user taps.
 * The line is identified by the type, series, number and line number read from the fragment
 * arguments. setupRecyclerView loads the matching rows with DSDocumento between opening and
 * closing the database, then binds them to a DocumentosAdapter with this fragment as its click
 * listener. onItemClick starts a new Documento activity for the chosen document.
 */
package com.galriren.fragments.documentos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galriren.adapters.DocumentosAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.datasources.DSDocumento;
import com.galriren.erp.Documento;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ReferenciasLineaDocumentoFragment extends Fragment implements DocumentosAdapter.OnItemClickListener {
    private int iNumero_;
    private int iSerie_;
    private int iTipo_;
    private int iNum_lin_;
    private RecyclerView recyclerView;
    private ArrayList<HashMap<String, String>> documentosVenta;
    private DocumentosAdapter documentosVentaAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.documentos_recyclerview_fragment, container, false);
        try {
            // get the recycler view
            recyclerView = (RecyclerView) view.findViewById(R.id.rvDocumentos);

            // Bundle.getInt returns 0 for a missing key. If there are no arguments at all, the
            // exception is logged and the list is never set up.
            iTipo_ = getArguments().getInt("KEY_TIPO");
            iSerie_ = getArguments().getInt("KEY_SERIE");
            iNumero_ = getArguments().getInt("KEY_DOCUMENTO");
            iNum_lin_ = getArguments().getInt("KEY_NUM_LIN");

            setupRecyclerView();

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ReferenciasLineaDocumentoFragment::onActivityCreated", e);
        }
        return view;
    }

    /**
     * Configura el RecyclerView con los documentos que hacen referencia a la línea.
     */
    private void setupRecyclerView() {
        // The layout manager and divider are set outside the try block, so they apply even when
        // loading fails.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        try {
            ERPMobile.openDBRead();
            DSDocumento dsDocumento = new DSDocumento();

            // Each result row is a map of string values, which is the form DocumentosAdapter is
            // built from.
            documentosVenta = dsDocumento.loadDocumentosPorReferencias(iTipo_, iSerie_, iNumero_, iNum_lin_);

            ERPMobile.closeDB();

            documentosVentaAdapter = new DocumentosAdapter(getActivity(), documentosVenta);
            documentosVentaAdapter.setOnItemClickListener(this);
            recyclerView.setAdapter(documentosVentaAdapter);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en ReferenciasLineaDocumentoFragment::setupRecyclerView", e);
        }// end catch
    }

    @Override
    public void onItemClick(HashMap<String, String> item) {
        // The document comes from the adapter's getItem at its getPosition, not from the map
        // passed in, so this relies on the adapter recording the clicked position before it calls
        // back.
        TDocumento documento = documentosVentaAdapter.getItem(documentosVentaAdapter.getPosition());

        // The extras carry the keys that identify the document, its invoice series and number, its
        // warehouse and shipping form, and whether it is invoiced. The two trailing boolean flags
        // are always true from here.
        Intent abrirDocumento = new Intent(getActivity(), Documento.class);
        abrirDocumento.putExtra("KEY_TIPO", documento.getTipo_());
        abrirDocumento.putExtra("KEY_SERIE", documento.getSerie().getSerie_());
        abrirDocumento.putExtra("KEY_DOCUMENTO", documento.getDocumento_());
        abrirDocumento.putExtra("KEY_SERIE_FAC", documento.getSerieFac().getSerie_());
        abrirDocumento.putExtra("KEY_DOCUMENTO_FAC", documento.getDocumento_fac());
        abrirDocumento.putExtra("KEY_ALMACEN", documento.getAlmacen().getAlmacen_());
        abrirDocumento.putExtra("KEY_FORMAENVIO", documento.getFormaEnvio().getFormaenvio_());
        abrirDocumento.putExtra("KEY_FACTURADO", documento.isFacturado());
        abrirDocumento.putExtra("KEY_ACTIVITY_RETURN", true);
        abrirDocumento.putExtra("KEY_DESDE_REFERENCIA", true);
        startActivity(abrirDocumento);
    }
}

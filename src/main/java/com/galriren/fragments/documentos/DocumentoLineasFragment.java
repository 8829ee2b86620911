/*
 * Lists the lines of the document held by the host Documento activity and sends line actions back
 * to that activity. lineasToInterface builds the list over the document's lines and shows or hides
 * the auxiliary-quantity and boxes headers from saved preferences. It also wires a "new line" row
 * that respects the activity's permisoEdicion flag. A long press stores the chosen line on the
 * activity before the menu action runs, so the activity's eliminar, ficha and oferta methods,
 * which take no arguments, can act on it. The activity calls notifyAdapterChanges and scrollEnd
 * after it changes the lines.
 */
package com.galriren.fragments.documentos;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galriren.adapters.LineaDocumentoAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TDocumento;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.erp.Documento;
import com.galriren.erp.R;

public class DocumentoLineasFragment extends Fragment {
    /**
     * Named like the activity class. Where the name could be a variable, Java resolves it to this
     * field, so Documento.getTipo_() reads the document, while the casts still use the class.
     */
    public static TDocumento Documento;
    private LayoutInflater mInflater;
    /**
     * The host activity, not a TDocumento; line actions and the edit permission are read from it.
     */
    private Documento mDocumento;
    //Controles
    private ListView listview_lineasDocumento;
    private LineaDocumentoAdapter lineasAdapter;
    private LinearLayout layout_nueva_linea;
    private TextView tv_nueva_linea, tv_cantidad_aux, tv_cajas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = mInflater.inflate(R.layout.documento_fg_lineas, container, false);
        setHasOptionsMenu(true);
        try {
            mDocumento = (Documento) getActivity();
            Documento = ((Documento) getActivity()).Documento;

            tv_cantidad_aux = (TextView) view.findViewById(R.id.documento_tv_cantidad_aux);
            tv_cajas = (TextView) view.findViewById(R.id.documento_tv_cajas);
            listview_lineasDocumento = (ListView) view.findViewById(R.id.documento_lv_lineasdocumento);
            // Height WRAP_CONTENT with weight 0 lets the list take only its rows' height inside
            // its linear parent.
            listview_lineasDocumento.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));

            layout_nueva_linea = (LinearLayout) view.findViewById(R.id.documento_layout_nueva_linea);
            layout_nueva_linea.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            tv_nueva_linea = (TextView) view.findViewById(R.id.documento_tv_nueva_linea);
            lineasToInterface(view);


        } catch (Exception e) {
            Log.e("ERPMobile", "Error en DocumentoLineasFragment::onCreateView", e);
        }
        return view;

    }

    private void lineasToInterface(View view) {
        try {
            String keyMostrarUdsAux = getResources().getString(R.string.key_mostrar_uds_aux);
            boolean bMostrarUdsAux = ERPMobile.bdPrefs.getBoolean(keyMostrarUdsAux, false);

            String keyMostrarCajas = getResources().getString(R.string.key_mostrar_cajas);
            boolean bMostrarCajas = ERPMobile.bdPrefs.getBoolean(keyMostrarCajas, false);

            // Types 8 or 79 label the column with ped_, and types 9 or 80 with serv_, but only
            // when the preference is on. For example, type 79 with the preference on shows ped_,
            // and type 79 with it off hides the column.
            if ((Documento.getTipo_() == 8 || Documento.getTipo_() == 79) && bMostrarUdsAux) {
                tv_cantidad_aux.setText(getResources().getString(R.string.ped_));
            } else if ((Documento.getTipo_() == 9 || Documento.getTipo_() == 80) && bMostrarUdsAux) {
                tv_cantidad_aux.setText(getResources().getString(R.string.serv_));
            } else {
                tv_cantidad_aux.setVisibility(View.GONE);
            }

            // Hidden first, then shown only when the boxes preference is true, so visibility
            // always follows the preference.
            tv_cajas.setVisibility(View.GONE);
            if (bMostrarCajas) {
                tv_cajas.setVisibility(View.VISIBLE);
            }


            // Cargo Lineas
            lineasAdapter = new LineaDocumentoAdapter(getActivity(), Documento.getLineas());
            // Row taps go to the activity's listener, not to this fragment.
            listview_lineasDocumento.setOnItemClickListener(mDocumento.lineadocumentoClickListener);
            listview_lineasDocumento.setAdapter(lineasAdapter);
            layout_nueva_linea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Permission is checked at click time, so a change to permisoEdicion after the
                    // view is built still takes effect.
                    if (mDocumento.permisoEdicion) {
                        mDocumento.nuevaLineaDocumento();
                    } else {
                        int Request = 14;
                        String sTitulo = getResources().getString(R.string.error_seguridad);
                        String sTexto = getResources().getString(R.string.no_lineas_a_documento);
                        AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
                        dialogFragment.show(getActivity().getSupportFragmentManager(), "Aviso dialogo");
                    }
                }
            });

            listview_lineasDocumento.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            registerForContextMenu(listview_lineasDocumento);

            // When permission is already missing at build time, the row's text is blanked and both
            // listeners are removed, so the denial dialog above can only appear if permission is
            // withdrawn later.
            if (!mDocumento.permisoEdicion) {
                tv_nueva_linea.setText(R.string.vacio);
                tv_nueva_linea.setOnClickListener(null);
                layout_nueva_linea.setOnClickListener(null);
            }

        } catch (Exception e) {
            Log.e("ERPMobile", "Error en documentoLineasFragment::documentotointerface", e);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            // Cabecera del menú contextual
            final View headerView = mInflater.inflate(R.layout.header_context_menu, null);
            TextView titulo = (TextView) headerView.findViewById(R.id.context_menu_titulo);
            titulo.setText(R.string.menu_linea);
            menu.setHeaderView(headerView);
            MenuInflater menuInflater = getActivity().getMenuInflater();
            menuInflater.inflate(R.menu.linea_documento_menu_context, menu);

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The line number and the line object are both stored on the activity before any menu
            // action is dispatched.
            mDocumento.iLineaSeleccionada = lineasAdapter.getItem(info.position).getNum_linea_();

            // Ver oferta solo es visible si la línea tiene código de oferta
            mDocumento.LineaSeleccionada = lineasAdapter.getItem(info.position);
            MenuItem item_oferta = menu.findItem(R.id.linea_documento_menu_ver_oferta);
            item_oferta.setVisible(false);
            // The offer item appears only for a line whose offer code is above 0; a code of 0
            // keeps it hidden.
            if (mDocumento.LineaSeleccionada != null && mDocumento.LineaSeleccionada.getCodigo_oferta() > 0) {
                item_oferta.setVisible(true);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en LineaDocumento::onCreateContextMenu", e);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();
            if (itemId == R.id.linea_documento_menu_eliminar) {
                mDocumento.eliminarLineaDocumento();
                return true;
            }
            if (itemId == R.id.linea_documento_menu_ver_ficha) {
                mDocumento.abrirFichaArticulo();
                return true;
            }
            if (itemId == R.id.linea_documento_menu_ver_oferta) {
                mDocumento.mostrarToolTip();
                return true;
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en LineaDocumento::onContextItemSelected", e);
        }
        // Returns true even for ids not handled above and after an exception, so every context
        // item selection is consumed here.
        return true;
    }

    public void notifyAdapterChanges() {
        try {
            // The null check covers a call made before lineasToInterface has created the adapter.
            if (lineasAdapter != null)
                lineasAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en LineaDocumento::notifyAdapterChanges", e);
        }
    }

    public void scrollEnd() {
        try {
            if (listview_lineasDocumento != null) {
                // Selects the last row, for example position 11 when there are 12 lines.
                listview_lineasDocumento.setSelection(lineasAdapter.getCount() - 1);
            }
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en LineaDocumento::scrollEnd", e);
        }
    }

}

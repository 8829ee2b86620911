/*
 * Shows a cancelable list of database connections and returns the one tapped to the hosting
 * activity. newInstance packs the request code, title, list and empty-list text into the fragment
 * arguments, onCreate reads them back, and onCreateDialog builds the view, showing either the list
 * or the no-data message. A tap sends the chosen TConexion under KEY_CONEXION, with RESULT_OK and
 * the request code, through the activity's onFinishFragmentDialog, then dismisses the dialog;
 * closing it any other way sends nothing.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galriren.clases.TConexion;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

import java.util.ArrayList;

//Clase para mostar el diálogo con las diferentes conexiones a la BD
public class ConexionesDialog extends DialogFragment {
    private Dialog mDialog;
    private int iRequestCode;
    private String sTitulo, sTexto, sNoData;
    private ArrayList<TConexion> alConexiones;

    private TextView tv_titulo, tv_nodata;
    private ListView lv_data;
    private Context mContext;

    /**
     * Values go into the arguments rather than fields so they survive the fragment being
     * recreated; putParcelableArrayList requires TConexion to be Parcelable.
     */
    public static ConexionesDialog newInstance(int RequestCode, String sTitulo, ArrayList<TConexion> alConexiones,
                                               String sNoData){

        ConexionesDialog f = new ConexionesDialog();
        Bundle args = new Bundle();
        args.putInt("KEY_REQUEST_CODE", RequestCode);
        args.putString("KEY_TITULO", sTitulo);
        args.putParcelableArrayList("KEY_LISTA", alConexiones);
        args.putString("KEY_NO_DATA", sNoData);

        // On a fragment created just above, getArguments returns null, so the clear does not run
        // and args becomes the whole argument set.
        if (f.getArguments() != null)
            f.getArguments().clear();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is kept for the list adapter, which is built later in onCreateDialog.
        mContext = getContext();
        iRequestCode = getArguments().getInt("KEY_REQUEST_CODE");
        sTitulo = getArguments().getString("KEY_TITULO");
        alConexiones = getArguments().getParcelableArrayList("KEY_LISTA");
        sNoData = getArguments().getString("KEY_NO_DATA");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); //Hace que se mueva la actividad de atrás.
        setCancelable(true);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        try {
            LayoutInflater layoutInflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.popup_listview,null);

            tv_titulo = (TextView) view.findViewById(R.id.popup_tv_titulo);
            tv_titulo.setText(sTitulo);

            lv_data = (ListView) view.findViewById(R.id.popup_listview);
            lv_data.requestFocus();

            tv_nodata = (TextView) view.findViewById(R.id.popup_no_data);
            tv_nodata.setText(sNoData);

            // An empty list hides the ListView and shows sNoData instead; a non-empty list does
            // the reverse.
            if (alConexiones.size() > 0){
                lv_data.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);

                // Each row shows the toString text of its TConexion, which is what ArrayAdapter
                // puts in a plain text row.
                ArrayAdapter <TConexion> adapter = new ArrayAdapter <TConexion> (mContext, R.layout.preference_listitem, alConexiones);
                lv_data.setAdapter(adapter);
                lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        TConexion mConexion = alConexiones.get(position);
                        Intent data = new Intent();
                        data.putExtra("KEY_CONEXION", mConexion);

                        // The hosting activity must implement ERPMobileDialogInterface, or this
                        // cast throws ClassCastException when a row is tapped.
                        ERPMobileDialogInterface dialogInterface = (ERPMobileDialogInterface) getActivity();
                        dialogInterface.onFinishFragmentDialog(iRequestCode, Activity.RESULT_OK, data);
                        // mDialog is assigned at the end of onCreateDialog, before any row can be
                        // tapped, so it is set by the time this runs.
                        mDialog.dismiss();
                    }
                });
            }else{
                lv_data.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
            }

            // With no builder buttons, the dialog closes only through a row tap or, since it is
            // cancelable, the back key.
            mBuilder.setPositiveButton(null, null);
            mBuilder.setNegativeButton(null, null);
            mBuilder.setView(view);

        } catch (Exception e) {
            // Any failure while building the view is logged, and the builder is still turned into
            // a dialog, possibly without this content.
            Log.e("ERPMobile", "Error ConexionesDialog::onCreateDialog", e);
        }


        mDialog = mBuilder.create();
        return mDialog;
    }
}

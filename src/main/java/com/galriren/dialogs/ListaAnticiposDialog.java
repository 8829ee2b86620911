package com.galriren.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galriren.adapters.MovimientoCarteraAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;

import java.util.ArrayList;

/**
 * An activity that only hosts an AlertDialog listing advances (anticipos) for one document,
 * identified by the KEY_TIPO, KEY_SERIE and KEY_DOCUMENTO extras, each -1 when absent.
 */
public class ListaAnticiposDialog extends AppCompatActivity implements ERPMobileDialogInterface{

	// Vistas
	private ListView lv_anticipos;
	private TextView tv_noAnticipos;

	// Adapter
	private MovimientoCarteraAdapter movimientoCarteraAdapter;

	// Datos y parametros de entrada
	private ArrayList<TMovimientoCartera> listaAnticipos;
	private int iTipo;
	private int iSerie;
	private int iNumero;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transparente);

		// Recuperamos los parametros de entrada
		iTipo = getIntent().getIntExtra("KEY_TIPO", -1);
		iSerie = getIntent().getIntExtra("KEY_SERIE", -1);
		iNumero = getIntent().getIntExtra("KEY_DOCUMENTO", -1);

		// Creamos el dialogo
		AlertDialog.Builder listaAnticiposDialog = new AlertDialog.Builder(ListaAnticiposDialog.this);

		// Inflamos la vista del dialogo
		LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.popup_lista_anticipos, null);

		lv_anticipos = (ListView) view.findViewById(R.id.dialogo_lista_anticipos_lv_anticipos);
		tv_noAnticipos = (TextView) view.findViewById(R.id.dialogo_lista_anticipos_tv_no_anticipos);

		cargarAnticipos();

		// Aceptar closes the dialog and finishes the activity.
		listaAnticiposDialog.setPositiveButton(getResources().getString(R.string.aceptar), new android.content.DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialog, int which){
				ListaAnticiposDialog.this.finish();
			}
		});

		// Back finishes the activity as well as closing the dialog.
		listaAnticiposDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
			public void onCancel(android.content.DialogInterface dialog) {
				ListaAnticiposDialog.this.finish();
			}
		});

		// Cancel finishes the activity as well as closing the dialog.
		listaAnticiposDialog.setNegativeButton(getResources().getString(R.string.cancelar), new android.content.DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				ListaAnticiposDialog.this.finish();
			}
		});

		listaAnticiposDialog.setView(view);
		listaAnticiposDialog.show();
	}

	/**
	 * Loads the advances only when the seller has the permission bit. Otherwise it shows a
	 * no-permission message naming the seller's login.
	 */
	private void cargarAnticipos() {
		DSMovimientoCartera dsMovimientoCartera;

		// Permiso de consulta de vencimientos del vendedor
		if ((ERPMobile.vendedor.getPvencimientos()&8)==8){

			lv_anticipos.setVisibility(View.VISIBLE);
			tv_noAnticipos.setVisibility(View.GONE);

			// Cargamos en un array los anticipos
			ERPMobile.openDBRead();
			listaAnticipos = new ArrayList<TMovimientoCartera>();
			dsMovimientoCartera = new DSMovimientoCartera();
			listaAnticipos = dsMovimientoCartera.loadAnticipos(iTipo, iSerie, iNumero);
			ERPMobile.closeDB();

			// Complementamos el cargado de anticipos
			if (listaAnticipos != null && listaAnticipos.size()>0){
				//Enviamos al Adapter nuestra lista movimientos de cartera
				movimientoCarteraAdapter = new MovimientoCarteraAdapter(ERPMobile.context,listaAnticipos);

				// Enlazamos el ListView con el Adapter
				lv_anticipos.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				lv_anticipos.setAdapter(movimientoCarteraAdapter);
				movimientoCarteraAdapter.notifyDataSetChanged();

				// Cargamos los totales
				movimientoCarteraAdapter.getTotales();

			} else{
				// Ocultamos el listview y activamos el TextView
				lv_anticipos.setVisibility(View.GONE);
				tv_noAnticipos.setVisibility(View.VISIBLE);
				tv_noAnticipos.setText(R.string.nomovimientos);
			}
		}else{
			// Ocultamos el listview y activamos el TextView
			lv_anticipos.setVisibility(View.GONE);
			tv_noAnticipos.setVisibility(View.VISIBLE);
			tv_noAnticipos.setText(getResources().getString(R.string.usuario_sin_permiso,ERPMobile.vendedor.getLogin(),getString(R.string.consultar_vencimientos)));
		}
	}


	/**
	 * Declared to satisfy the interface. It does nothing.
	 */
	@Override
	public void onFinishFragmentDialog(int RequestCode,int result,Intent data) {
	}
	
}

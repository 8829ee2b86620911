/*
 * Lists the breakdowns of the article held by the hosting Articulo activity, and on a tap opens a
 * dialog with that breakdown's price under each tariff. onCreateView binds the views, copies the
 * activity's article into the static Articulo field, reads the tariff to show from preferences,
 * builds the click listener and then calls cargarDesgloses to fill the list. The listener stores
 * the chosen breakdown on the shared Articulo before the article's tariffs are loaded. Each
 * database read sits between ERPMobile.openDBRead and ERPMobile.closeDB.
 */
package com.galriren.fragments.articulos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galriren.adapters.DesglosesAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TTarifaArticulo;
import com.galriren.datasources.DSDesglose;
import com.galriren.datasources.DSTarifaArticulo;
import com.galriren.erp.Articulo;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticuloDesglosesFragment extends Fragment {

	/**
	 * Tariff code passed to the breakdown query; it is replaced from preferences in onCreateView
	 * and defaults to "1".
	 */
	private String sTarifaMostrar = "1";
	private String keyTarifa;
	private ArrayList<HashMap<String, String>> listaDesgloses = new ArrayList<HashMap<String, String>>();
	private RecyclerView rv_desgloses;
	private DesglosesAdapter desglosesAdapter;
	/**
	 * Static, so one article is shared by all instances; each onCreateView replaces it with the
	 * activity's article, and a tap changes its selected breakdown.
	 */
	public  static TArticulo Articulo = new TArticulo();
	private TextView tv_no_desgloses;

	private LinearLayout barra_estado;
	private DesglosesAdapter.OnItemClickListener itemClickListener;


	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.articulo_desgloses, container, false);
		setHasOptionsMenu(true);

		//Actualizamos la barra de estado
		barra_estado	= (LinearLayout) view.findViewById(R.id.barra_estado);
		ERPMobile.actualizarBarraEstado(barra_estado);

		rv_desgloses		= (RecyclerView) 	view.findViewById(R.id.articulo_desgloses_lv_articulos_desgloses);
		tv_no_desgloses		= (TextView)		view.findViewById(R.id.articulo_desgloses_tv_no_desgloses);

		// The host must be the Articulo activity, or this cast throws ClassCastException.
		Articulo = ((Articulo) getActivity()).Articulo_;

		// SharedPreferences.getString throws if the value was saved as an int, so the catch reads
		// it as an int and passes its string form to setStringPref, e.g. a stored 3 becomes "3".
		try{
			keyTarifa = getResources().getString(R.string.key_tarifa_catalogo);
			sTarifaMostrar = ERPMobile.bdPrefs.getString(keyTarifa,"1");
		}
		catch (Exception ex){
			int iTarifa = ERPMobile.bdPrefs.getInt(keyTarifa,1);
			sTarifaMostrar = String.valueOf(iTarifa);
			ERPMobile.setStringPref(ERPMobile.bdPrefs, keyTarifa, sTarifaMostrar);
		}

		// Built before cargarDesgloses runs, because the adapter created there receives this
		// listener.
		itemClickListener = new DesglosesAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(HashMap<String, String> item) {
				// The row map must hold "desglose_", "articulo_" and "nombre", and "desglose_"
				// must parse as an integer.
				final int iDesglose 	= Integer.valueOf(item.get("desglose_").toString());
				final String sArticulo 	= item.get("articulo_").toString();
				final String sDescripcion 	= item.get("nombre").toString();

				// When set, tariff totals are taken as including IVA and surcharge, and the base
				// is worked backwards from the total.
				final boolean recIncluidoEnVenta = ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_rec_incluido), false);

				final int digitos = ERPMobile.iDigitosDecimales;
				AlertDialog.Builder confirmar = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
				// With cancel disabled, the Close button is the only way to leave the dialog.
				confirmar.setCancelable(false);

				View view = inflater.inflate(R.layout.popup_mostrar_tarifas, null);
				TextView tv_cabecera = (TextView) view.findViewById(R.id.popup_tarifa_tv_cabecera);
				tv_cabecera.setText(R.string.tarifas_desglose);

				TextView tv_texto = (TextView) view.findViewById(R.id.popup_tarifa_tv_articulo_titulo);
				tv_texto.setText(sDescripcion);

				TableLayout tlTablaTarifas = (TableLayout) view.findViewById(R.id.desglose_tl_tarifas);

                // The database stays open only for the two loads and is closed before any views
                // are built.
                ERPMobile.openDBRead();
				DSDesglose	dsDesglose 	= new DSDesglose();
				TDesglose	Desglose 	= new TDesglose();
				Desglose 				= dsDesglose.loadDesglose(iDesglose, sArticulo);

				Articulo.setDesgloseSeleccionado(Desglose);

				DSTarifaArticulo 			dsTarifaArticulo = new DSTarifaArticulo();
				ArrayList<TTarifaArticulo> 	listaTarifas = dsTarifaArticulo.loadTarifasArticulo(Articulo);
				ERPMobile.closeDB();
				// One row per tariff: description, base, total. With no tariffs the header row is
				// hidden and a single message row is shown.
				if (listaTarifas.size()>0){
					for (TTarifaArticulo tTarifaArticulo : listaTarifas) {
						final TableRow row = new TableRow(ERPMobile.context);
						TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
						row.setLayoutParams(lp);

						TextView tvTituloTarifa;
						// From API 21 a TextView can take a style resource directly. Older
						// versions get the style through a ContextThemeWrapper.
						if (Build.VERSION.SDK_INT >=21) {
							tvTituloTarifa = new TextView(ERPMobile.context,null,0,R.style.ERP_FichaDatos_TextView_Titulo_small_derecha);
						}
						else{
							tvTituloTarifa = new TextView(new ContextThemeWrapper(ERPMobile.context,R.style.ERP_FichaDatos_TextView_Titulo_small_derecha),null,0);
						}
						tvTituloTarifa.setText(tTarifaArticulo.getsDescripcionTarifa()+ ": ");
						tvTituloTarifa.setPadding((int)getResources().getDimension(R.dimen.dataPadLat),0,(int)getResources().getDimension(R.dimen.dataPadLat),0);
						row.addView(tvTituloTarifa);

						// Default case: stored base and IVA are rounded to the configured decimal
						// digits, and the surcharge stays zero.
						double dBase =  ERPMobile.Redondear(tTarifaArticulo.getdBaseTarifa(), digitos);
						//iva
						double dIva  =  ERPMobile.Redondear(tTarifaArticulo.getdIvaTarifa(),digitos);
						//re
						double dRec = 0;

						// The divisor holds IVA and surcharge as one factor, e.g. IVA 21 and
						// surcharge 5.2 give (21+100+5.2)/100 = 1.262, so a total of 126.2 gives a
						// base of 100. Values from this branch are not rounded.
						if (recIncluidoEnVenta){
							double dDivisor = 0;
							dDivisor = Articulo.getIva().getIva() + 100 + Articulo.getIva().getRec();
							dDivisor = dDivisor / 100;
							//base
							dBase = tTarifaArticulo.getdTotalTarifa() / dDivisor;
							//iva
							dIva = dBase * (Articulo.getIva().getIva()/100);
							//re
							dRec = dBase * (Articulo.getIva().getRec()/100);
						}
						//importe
						double dTotal=dBase + dIva + dRec;
						// An included fee is added to both the shown base and the total. It is not
						// part of the IVA or surcharge maths.
						if (Articulo.isTasa_inc()){
							dBase	= dBase+tTarifaArticulo.getdTasaTarifa();
							dTotal 	= dTotal+tTarifaArticulo.getdTasaTarifa();
						}

						TextView tvTarifaNormal;
						if (Build.VERSION.SDK_INT >=21) {
							tvTarifaNormal = new TextView(ERPMobile.context,null,0,R.style.ERP_FichaDatos_TextView_Dato_small_derecha);
						}
						else{
							tvTarifaNormal = new TextView(new ContextThemeWrapper(ERPMobile.context,R.style.ERP_FichaDatos_TextView_Dato_small_derecha),null,0);
						}
						// First amount column shows the base, including any fee. The second shows
						// the total.
						tvTarifaNormal.setText(ERPMobile.decimalformat.format(dBase)+" €");
						tvTarifaNormal.setPadding((int)getResources().getDimension(R.dimen.dataPadLat),0,(int)getResources().getDimension(R.dimen.dataPadLat),0);
						row.addView(tvTarifaNormal);

						TextView tvTarifaIva;
						if (Build.VERSION.SDK_INT >=21) {
							tvTarifaIva = new TextView(ERPMobile.context,null,0,R.style.ERP_FichaDatos_TextView_Dato_small_derecha);
						}
						else{
							tvTarifaIva = new TextView(new ContextThemeWrapper(ERPMobile.context,R.style.ERP_FichaDatos_TextView_Dato_small_derecha),null,0);
						}
						tvTarifaIva.setText(ERPMobile.decimalformat.format(dTotal)+" €");
						tvTarifaIva.setPadding((int)getResources().getDimension(R.dimen.dataPadLat),0,(int)getResources().getDimension(R.dimen.dataPadLat),0);
						row.addView(tvTarifaIva);

						tlTablaTarifas.addView(row);
					}
				}
				else{
					TableRow trTarifas = (TableRow) view.findViewById(R.id.articulo_tr1_tarifas);
					trTarifas.setVisibility(View.GONE);

					final TableRow row = new TableRow(ERPMobile.context);
					TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
					row.setLayoutParams(lp);

					TextView tvTarifaIva;
					if (Build.VERSION.SDK_INT >=21) {
						tvTarifaIva = new TextView(ERPMobile.context,null,0,R.style.ERP_FichaDatos_TextView_Dato_small);
					}
					else{
						tvTarifaIva = new TextView(new ContextThemeWrapper(ERPMobile.context,R.style.ERP_FichaDatos_TextView_Dato_small),null,0);
					}
					tvTarifaIva.setText(getResources().getString(R.string.no_tarifas_desglose));
					tvTarifaIva.setPadding((int)getResources().getDimension(R.dimen.dataPadLat),0,(int)getResources().getDimension(R.dimen.dataPadLat),0);
					row.addView(tvTarifaIva);

					tlTablaTarifas.addView(row);
				}

				// The only button just dismisses the dialog. Nothing chosen here is saved.
				confirmar.setNegativeButton(getResources().getString(R.string.cerrar), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				confirmar.setView(view);
				confirmar.show();
			}
		};


		cargarDesgloses();

		return view;
	}

	/**
	 * No menu items are added, although options menus were enabled in onCreateView.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	/**
	 * Returning true reports every item as handled, so no other handler sees the selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	public void onPrepareOptionsMenu(Menu menu){

	}

	/**
	 * Loads the article's breakdowns for sTarifaMostrar. It shows the grid when rows exist and the
	 * empty-state text when the result is null or empty.
	 */
	public void cargarDesgloses(){
		if (Articulo!=null){
            ERPMobile.openDBRead();
			DSDesglose			dsDesgloses = new DSDesglose();
			listaDesgloses  = dsDesgloses.loadDesglosesArticuloAdapter(Articulo.getArticulo_(), sTarifaMostrar);
			if (listaDesgloses != null && listaDesgloses.size()>0) {
				rv_desgloses.setVisibility(View.VISIBLE);
				tv_no_desgloses.setVisibility(View.GONE);

				desglosesAdapter = new DesglosesAdapter(getActivity(), listaDesgloses,itemClickListener,null);

				GridLayoutManager lLayout;
				// Orientation 2 is landscape, which gets two grid columns. Portrait gets one.
				if (getResources().getConfiguration().orientation == 2){
					lLayout = new GridLayoutManager(getActivity(), 2);
				}
				else{
					lLayout = new GridLayoutManager(getActivity(),1);
				}

				rv_desgloses.setHasFixedSize(true);
				rv_desgloses.setLayoutManager(lLayout);
				rv_desgloses.setAdapter(desglosesAdapter);
			}
			else{
				rv_desgloses.setVisibility(View.GONE);
				tv_no_desgloses.setVisibility(View.VISIBLE);
			}
			// Closed in both branches, so every call with an article opens and closes the database
			// exactly once.
			ERPMobile.closeDB();
		}
		else{
			// With no article there is nothing to show, so the host activity is closed.
			getActivity().finish();
		}
	}



}

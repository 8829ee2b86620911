/*
 * Shows the data sheet of one article: when the view is created it reads two surcharge
 * preferences, takes the article from the host activity into the static Articulo field, and fills
 * labels with unit, sales factor, VAT and surcharge rates, cost prices, tax, discounts, texts,
 * dates and brand. The article's tariffs are loaded from the database through DSTarifaArticulo and
 * drawn as table rows, each with a base price and a total price. The options menu adds one entry
 * that opens the article's document folder in an external viewer. Exceptions while loading or
 * drawing are logged and leave the view partly filled.
 */
package com.galriren.fragments.articulos;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TTarifaArticulo;
import com.galriren.datasources.DSTarifaArticulo;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.erp.Articulo;
import com.galriren.erp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ArticuloDatosFragment extends Fragment {
	//parametros
	private String articulo_; 
	//views
	private View sp_texto_libre;
	private LinearLayout ll_texto_libre;
	private TextView tv_texto_libre;
	private TextView tv_texto_ampliado;
	private TextView tv_fecha_alta;
	private TextView tv_fecha_baja;
	private TextView tv_marca;
	private TextView tv_precio_coste_base;
	private TextView tv_precio_coste_iva;
	/**
	 * Static, so every instance of this fragment shares one article; onCreateView replaces it each
	 * time a view is built, and articuloToInterface and abrirCarpetaDocumentos read it rather than
	 * a per-instance copy.
	 */
	public static TArticulo Articulo = new TArticulo();

	/**
	 * When set, tariff prices and the cost base are worked back from a total that includes the
	 * surcharge, instead of being taken from stored base values.
	 */
	private boolean recIncluidoEnVenta, recIncluidoEnCompra;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.articulo_datos, container, false);
		// Needed so that onCreateOptionsMenu is called and the document-folder item is added.
		setHasOptionsMenu(true);
		try {
			
			// Read before articuloToInterface runs, because its tariff and cost calculations
			// depend on these flags; both default to false when the key is absent.
			recIncluidoEnVenta = ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_rec_incluido), false); 
			recIncluidoEnCompra = ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_rec_compra_incluido), false);

			//objetos
			articulo_ = getActivity().getIntent().getStringExtra("KEY_ARTICULO");
			// Replaces the shared static Articulo with the host activity's Articulo_, so the host
			// must be an Articulo activity; any other host throws ClassCastException, which is
			// caught and logged, leaving the view empty.
			Articulo = ((Articulo) getActivity()).Articulo_;
			
			// A null article closes the host activity, but the inflated view is still returned,
			// unfilled.
			if (Articulo == null){
				getActivity().finish();
			}else{
				//cargar la vista
				articuloToInterface(view);
			}	

		} catch (Exception e) {
			// Any exception here, including one thrown while filling the view, is only logged, and
			// the view is returned as far as it was filled.
			Log.e("ERPMobile", "Error en ArticuloDatos::onCreateView", e);
		}			

		return view;
	}

	/**
	 * Fills the given view from the static Articulo, so Articulo must be set first; it also stores
	 * the freshly loaded tariff list on the article. An exception stops filling at that step, and
	 * the labels after it keep their layout defaults.
	 */
	public void articuloToInterface(View view){
		SimpleDateFormat sdfDate=ERPMobile.dateFormat;
		try {
			
			// Unit shown as code and name, with " (C)" appended when the unit counts by boxes.
			String magnitud = Articulo.getMagnitud().getMagnitud_()+" - "+Articulo.getMagnitud().getNombre();
			if (Articulo.getMagnitud().isPorCajas())
				magnitud+=" (C)";
			((TextView) view.findViewById(R.id.articulo_tv_magnitud)).setText(magnitud);

			// A zero sales factor is shown as "1"; for example 0.0 gives "1", and 12.0 gives
			// "12.0".
			String factor = "1";
			if (Articulo.getFactorventa() != 0.0) 
				factor = String.valueOf(Articulo.getFactorventa());
			((TextView) view.findViewById(R.id.articulo_tv_factor)).setText(factor);

			sp_texto_libre = view.findViewById(R.id.articulo_sp_texto_libre);
			ll_texto_libre = (LinearLayout) view.findViewById(R.id.articulo_ll_texto_libre);
			tv_texto_libre = (TextView) view.findViewById(R.id.articulo_tv_texto_libre);
			tv_texto_ampliado = (TextView) view.findViewById(R.id.articulo_tv_texto_ampliado);
			tv_precio_coste_base = (TextView) view.findViewById(R.id.articulo_tv_coste_base);
			tv_precio_coste_iva = (TextView) view.findViewById(R.id.articulo_tv_coste_iva);

			String iva = ERPMobile.doble2dec.format(Articulo.getIva().getIva())+" %";
			((TextView) view.findViewById(R.id.articulo_tv_iva)).setText(iva);

			String req = ERPMobile.doble2dec.format(Articulo.getIva().getRec())+" %";
			((TextView) view.findViewById(R.id.articulo_tv_rec)).setText(req);

			//calculo precios tarifas
			ERPMobile.bdPrefs.getBoolean(ERPMobile.context.getResources().getString(R.string.key_iva_incluido), false);
			// Number of decimals used to round the stored tariff base and VAT below.
			int digitos=ERPMobile.iDigitosDecimales;

			TableLayout tlTablaTarifas = (TableLayout) view.findViewById(R.id.articulo_tl_tarifas);

			//obtener tarifas del articulo
			ERPMobile.openDBRead();
			DSTarifaArticulo dsTarifaArticulo = new DSTarifaArticulo();
			ArrayList<TTarifaArticulo> listaTarifas = dsTarifaArticulo.loadTarifasArticulo(Articulo);
			// Puts the tariffs on the shared article, so any other code that reads Articulo sees
			// the same list.
			Articulo.setTarifas(listaTarifas);
			ERPMobile.closeDB();

			//calculo y presentacion de las tarifas
			if (listaTarifas.size() > 0){
				// One row per tariff with three columns: description, base price and total price.
				for (TTarifaArticulo tTarifaArticulo : listaTarifas) {
					//fila de la tabla
					TableRow row = new TableRow(ERPMobile.context);
					TableRow.LayoutParams lp = new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,  
							TableRow.LayoutParams.WRAP_CONTENT);
					row.setLayoutParams(lp);

					//columna tarifa
					TextView tvTituloTarifa;
					// The TextView constructor that takes a style resource exists only from API
					// 21; older versions get the same style by wrapping the context in a theme.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						tvTituloTarifa = new TextView(ERPMobile.context, null, 0, R.style.ERP_FichaDatos_TextView_Titulo_small_derecha);
					else					
						tvTituloTarifa = new TextView(new ContextThemeWrapper(ERPMobile.context, R.style.ERP_FichaDatos_TextView_Titulo_small_derecha), null, 0);

					tvTituloTarifa.setText(tTarifaArticulo.getsDescripcionTarifa()+": ");
					tvTituloTarifa.setPadding((int) getResources().getDimension(R.dimen.dataPadLat), 0, (int) getResources().getDimension(R.dimen.dataPadLat), 0);

					row.addView(tvTituloTarifa);  

					//calcular precios
					double dBase, dIva, dRec, dTotal;

					// By default base and VAT come from the stored tariff values rounded to
					// digitos, and the surcharge stays zero.
					dBase = ERPMobile.Redondear(tTarifaArticulo.getdBaseTarifa(), digitos);
					dIva = ERPMobile.Redondear(tTarifaArticulo.getdIvaTarifa(), digitos);
					dRec = 0;

					if (recIncluidoEnVenta){
						// Works back from the stored total. For example, total 124.2 with VAT 21
						// and surcharge 5.2 gives a divisor of 1.262, so base ≈ 98.42, VAT ≈ 20.67
						// and surcharge ≈ 5.12, which add back to 124.2; these values are not
						// rounded.
						dBase = tTarifaArticulo.getdTotalTarifa() / ((Articulo.getIva().getIva() + 100 +Articulo.getIva().getRec())/100);
						dIva = dBase * (Articulo.getIva().getIva()/100);
						dRec = dBase * (Articulo.getIva().getRec()/100);
					}

					dTotal = dBase + dIva + dRec;

					// The tariff tax is added after the total is computed, so it counts once in
					// each column; for example base 10, VAT 2.1 and tax 0.5 show 10.5 and 12.6.
					if(Articulo.isTasa_inc()) {
						dBase += tTarifaArticulo.getdTasaTarifa();
						dTotal += tTarifaArticulo.getdTasaTarifa();
					}

					//columna base
					TextView tvTarifaNormal;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						tvTarifaNormal = new TextView(ERPMobile.context, null, 0, R.style.ERP_FichaDatos_TextView_Dato_small_derecha);
					else					
						tvTarifaNormal = new TextView(new ContextThemeWrapper(ERPMobile.context, R.style.ERP_FichaDatos_TextView_Dato_small_derecha), null, 0);

					tvTarifaNormal.setText(ERPMobile.decimalformat.format(dBase)+" €");
					tvTarifaNormal.setPadding((int) getResources().getDimension(R.dimen.dataPadLat), 0, (int) getResources().getDimension(R.dimen.dataPadLat), 0);
					row.addView(tvTarifaNormal);


					//columna total iva
					TextView tvTarifaIva;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						tvTarifaIva = new TextView(ERPMobile.context, null, 0, R.style.ERP_FichaDatos_TextView_Dato_small_derecha);
					else					
						tvTarifaIva = new TextView(new ContextThemeWrapper(ERPMobile.context, R.style.ERP_FichaDatos_TextView_Dato_small_derecha), null, 0);


					tvTarifaIva.setText(ERPMobile.decimalformat.format(dTotal)+" €");
					tvTarifaIva.setPadding((int) getResources().getDimension(R.dimen.dataPadLat), 0, (int) getResources().getDimension(R.dimen.dataPadLat), 0);
					row.addView(tvTarifaIva); 

					// Rows are appended after the rows the layout already has, so the header row
					// stays on top.
					tlTablaTarifas.addView(row);

				}
			}else{//sin tarifas
				((TableRow) view.findViewById(R.id.articulo_tr1_tarifas)).setVisibility(View.GONE);

				// With no tariffs the header row is hidden, and one row with the no-tariffs text
				// takes the place of the price rows.
				TableRow row = new TableRow(ERPMobile.context);
				TableRow.LayoutParams lp = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,  
						TableRow.LayoutParams.WRAP_CONTENT);
				row.setLayoutParams(lp);

				TextView tvTarifaIva;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					tvTarifaIva = new TextView(ERPMobile.context, null, 0, R.style.ERP_FichaDatos_TextView_Dato_small);
				else					
					tvTarifaIva = new TextView(new ContextThemeWrapper(ERPMobile.context, R.style.ERP_FichaDatos_TextView_Dato_small), null, 0);
				tvTarifaIva.setText(getResources().getString(R.string.no_tarifas));
				tvTarifaIva.setPadding((int) getResources().getDimension(R.dimen.dataPadLat), 0, (int) getResources().getDimension(R.dimen.dataPadLat), 0);
				row.addView(tvTarifaIva); 

				tlTablaTarifas.addView(row);
			}

			tv_fecha_alta = (TextView) view.findViewById(R.id.articulo_tv_fecha_alta);
			tv_fecha_baja = (TextView) view.findViewById(R.id.articulo_tv_fecha_baja);
			tv_marca = (TextView) view.findViewById(R.id.articulo_tv_marca);

			// Bit value 8 of the seller's cost-permission mask gates purchase VAT, purchase
			// surcharge and the cost prices; when it is clear, these labels keep their layout
			// content.
			if ((ERPMobile.vendedor.getPcostes()&8) == 8){
				String ivacompra = ERPMobile.doble2dec.format(Articulo.getIvaCompra().getIva())+" %";
				((TextView) view.findViewById(R.id.articulo_tv_iva_compra)).setText(ivacompra);

				String reqcompra = ERPMobile.doble2dec.format(Articulo.getIvaCompra().getRec())+" %";
				((TextView) view.findViewById(R.id.articulo_tv_rec_compra)).setText(reqcompra);

				String coste_base = ERPMobile.decimalformat.format(Articulo.getCoste());
				coste_base+=" €";
				tv_precio_coste_base.setText(coste_base);
				// Total cost is cost times (1 + purchase VAT/100); for example cost 50 with VAT 21
				// gives 60.5.
				double dIvaCoste = Double.valueOf(Articulo.getCoste() * (Articulo.getIvaCompra().getIva()/100));
				double dTotalCoste = Articulo.getCoste() + dIvaCoste;
				String coste_iva = ERPMobile.decimalformat.format(dTotalCoste);
				coste_iva+=" €";
				tv_precio_coste_iva.setText(coste_iva);
				// When the purchase surcharge is included, the shown base is replaced by the VAT
				// total divided by (VAT + 100 + surcharge)/100; for example 60.5 / 1.262 ≈ 47.94,
				// so the shown base then differs from the raw cost.
				if(recIncluidoEnCompra){
					double dCosteBase = dTotalCoste / ((Articulo.getIvaCompra().getIva() + 100 + Articulo.getIvaCompra().getRec())/100);
					String coste_base1 = ERPMobile.decimalformat.format(dCosteBase);
					coste_base1+=" €";
					tv_precio_coste_base.setText(coste_base1);
				}
			}
			((TextView) view.findViewById(R.id.articulo_tv_desc_tasa)).setText(Articulo.getDesc_tasa());
			((TextView) view.findViewById(R.id.articulo_tv_imptasa)).setText(ERPMobile.decimalformat.format(Articulo.getImptasa())+" €");
			((TextView) view.findViewById(R.id.articulo_tv_portasa)).setText(ERPMobile.decimalformat.format(Articulo.getPortasa())+" %");
			((TextView) view.findViewById(R.id.articulo_tv_tasa_inc)).setText(Articulo.isTasa_inc() ? "Si" : "No");
			((TextView) view.findViewById(R.id.articulo_tv_litros)).setText(String.valueOf(Articulo.getLitros()));
			((TextView) view.findViewById(R.id.articulo_tv_peso)).setText(String.valueOf(Articulo.getPeso()));

			// A value of -1 means no maximum discount and shows "-"; any other value, 0 included,
			// is shown as a percentage.
			if (Articulo.getDto_max() != -1){
				((TextView) view.findViewById(R.id.articulo_tv_dto_max)).setText(ERPMobile.decimalformat.format(Articulo.getDto_max())+" %");
			}else
				((TextView) view.findViewById(R.id.articulo_tv_dto_max)).setText("-");

			// Unlike the maximum discount, a zero repair-material discount shows "-".
			if (Articulo.getDto_material_rep() != 0){
				((TextView) view.findViewById(R.id.articulo_tv_dto_rep)).setText(ERPMobile.decimalformat.format(Articulo.getDto_material_rep())+" %");
			}else
				((TextView) view.findViewById(R.id.articulo_tv_dto_rep)).setText("-");

			String keyOcultarTextoLibre = getResources().getString(R.string.key_ocultar_texto_libre_articulos); 
			boolean bOcultarTextoLibre = ERPMobile.bdPrefs.getBoolean(keyOcultarTextoLibre, false);

			// Hiding both the separator and the container removes the whole free-text block;
			// otherwise only the text is filled.
			if (bOcultarTextoLibre){
				sp_texto_libre.setVisibility(View.GONE);
				ll_texto_libre.setVisibility(View.GONE);
			}else
				tv_texto_libre.setText(Articulo.getTexto());

			tv_texto_ampliado.setText(Articulo.getTexto_ampliado());

			Date fecha_alta = Articulo.getFecha_alta();
			Date fecha_baja = Articulo.getFecha_baja();

			// Both dates default to "-" and are replaced only when strictly later than
			// ERPMobile.FECHA_BLANCO, so that date or any earlier one shows as blank.
			tv_fecha_alta.setText("-");
			tv_fecha_baja.setText("-");

			if (ERPMobile.FECHA_BLANCO.compareTo(fecha_alta)<0)
				tv_fecha_alta.setText(sdfDate.format(fecha_alta));

			if (ERPMobile.FECHA_BLANCO.compareTo(fecha_baja)<0)
				tv_fecha_baja.setText(sdfDate.format(fecha_baja));

			tv_marca.setText(Articulo.getDesc_marca());
		}catch(Exception e){
			Log.e("ERPMobile", "Error en ArticuloDatos::articuloToInterface", e);
		}
	}

	//region ( Metodos menú. )

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Adds the document-folder entry, which onOptionsItemSelected handles.
		inflater.inflate(R.menu.articulo_datos_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the document-folder item is handled here; every other item goes to the superclass.
		if (item.getItemId() == R.id.articulo_datos_menu_carpeta_documentos) {
			abrirCarpetaDocumentos();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	//endregion

	private void abrirCarpetaDocumentos() {
		try {
			// The folder URI is the article files path plus the article code from the static
			// Articulo, with a trailing slash.
			Uri selectedUri = Uri.parse(ERPMobile.pathFilesArts+"/"+Articulo.getArticulo_()+"/");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The wildcard type lets any activity that views content of any type resolve the
			// intent.
			intent.setDataAndType(selectedUri, "*/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Checking that an activity resolves avoids starting an intent nobody handles. If none
			// does, a store listing for a file-manager app is opened instead, and if no app
			// handles that either, a warning dialog with request code 14 asks the user to install
			// one.
			if (intent.resolveActivityInfo(getActivity().getPackageManager(), 0) != null)
			{
				startActivity(intent);
			}
			else {
				getActivity().getPackageManager();
				try {
					// sin gestor de archivos: abrir la tienda para instalar uno
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.asus.filemanager"));
					startActivity(i);
				} catch (ActivityNotFoundException e1) {
					int Request =14;
					String sTitulo = getResources().getString(R.string.error);
					String sTexto = "Por favor instala un gestor de archivos.";
					AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
					dialogFragment.show(getActivity().getSupportFragmentManager(), "Aviso dialogo");
				}
			}

		}
		catch (Exception e) {
			// Any other failure is only logged, and the user gets no feedback.
			Log.e("ERPMobile", "Error abriendo carpeta", e);
		}
	}

}

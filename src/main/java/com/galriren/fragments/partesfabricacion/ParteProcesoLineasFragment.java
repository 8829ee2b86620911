/*
 * Shows and edits one of the four line lists of the TParteProceso held by the ParteFabricacion
 * host. The "KEY_TIPO" argument picks the list: 1 getLineasMateriales, 2 getLineasManoObra, 3
 * getLineasMaquinaria, 4 getLineasOtrosItems. A tap on a row opens the LineaParteProceso activity
 * with request 26, and a tap on the new-line area opens it with request 25. onActivityResult then
 * merges the returned JSON line back into the list, recalculates totals, asks the host for a
 * backup and a refresh, and marks it as edited. For some type 1 lines, anadirLineaConLotes splits
 * the quantity across the article's desgloses that still have stock.
 */
package com.galriren.fragments.partesfabricacion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanronia.javaandroid.TJSONObject;
import com.galriren.adapters.LineaParteProcesoAdapter;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TArticulo;
import com.galriren.clases.TDesglose;
import com.galriren.clases.TLineaParteProceso;
import com.galriren.clases.TParteProceso;
import com.galriren.clases.TStock;
import com.galriren.datasources.DSAlmacen;
import com.galriren.datasources.DSArticulo;
import com.galriren.datasources.DSDesglose;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.erp.LineaParteProceso;
import com.galriren.erp.ParteFabricacion;
import com.galriren.erp.R;
import com.galriren.interfaces.ClickAdapterInterface;
import com.galriren.interfaces.ERPMobileDialogInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The host activity must be a ParteFabricacion; this fragment keeps the same TParteProceso
 * reference the host exposes and changes its lists in place.
 */
public class ParteProcesoLineasFragment extends Fragment
		implements ClickAdapterInterface, ERPMobileDialogInterface {

	/**
	 * Which list is shown, 1 to 4; any other value leaves the adapter null and every later use of
	 * it ends in a caught exception.
	 */
	private int iTipoLineas;
	/**
	 * Adapter over the selected list; stays null when the host had no tParteProceso at creation.
	 */
	public LineaParteProcesoAdapter lineaParteProcesoAdapter;
	private TParteProceso tParteProceso;
	private RecyclerView rv_lineas_proceso;
	private LinearLayout layout_nueva_linea;
	private TextView tv_nueva_linea;
	/**
	 * Host activity, used for esEditable, permisoModificarParte, LanzarCopiaSeguridad,
	 * partefabricacionToInterface and the editado flag.
	 */
	private ParteFabricacion mParteFabricacionActivity;
	private LayoutInflater mInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.mInflater = inflater;
		View Viewun = inflater.inflate(R.layout.parte_proceso_fg_lineas, container, false);

		try {
			// Needs non-null arguments carrying "KEY_TIPO"; otherwise the exception is caught and
			// logged below, and the view is returned with nothing bound.
			iTipoLineas = getArguments().getInt("KEY_TIPO");

			// Throws ClassCastException under any other activity, which the same catch only logs.
			mParteFabricacionActivity = (ParteFabricacion) getActivity();
			tParteProceso = mParteFabricacionActivity.tParteProceso;

			rv_lineas_proceso = (RecyclerView) Viewun
					.findViewById(R.id.trabajo_rv_lineastrabajo);
			rv_lineas_proceso.setHasFixedSize(false);



			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			rv_lineas_proceso.setLayoutManager(linearLayoutManager);


			// With no TParteProceso nothing below runs: no adapter and no click handler on the
			// new-line area.
			if (tParteProceso != null) {
				// Both views get TableLayout.LayoutParams with weight 0: the list wraps its rows,
				// while the new-line area is MATCH_PARENT in both directions.
				rv_lineas_proceso
						.setLayoutParams(new TableLayout.LayoutParams(
								TableLayout.LayoutParams.MATCH_PARENT,
								TableLayout.LayoutParams.WRAP_CONTENT, 0));

				layout_nueva_linea = (LinearLayout) Viewun
						.findViewById(R.id.trabajo_layout_nueva_linea);

				layout_nueva_linea
						.setLayoutParams(new TableLayout.LayoutParams(
								TableLayout.LayoutParams.MATCH_PARENT,
								TableLayout.LayoutParams.MATCH_PARENT, 0));

				tv_nueva_linea =  (TextView) Viewun
						.findViewById(R.id.trabajo_tv_nueva_linea);

				lineasToInterface(Viewun);
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ParteProcesoLineasFragment::onCreateView", e);
		}

		return Viewun;
	}

	/**
	 * Builds the adapter for iTipoLineas, then applies the empty-list rules and wires clicks;
	 * updateInterface must come after the adapter exists because it calls the adapter.
	 */
	private void lineasToInterface(View Viewun) {
		try {
			
			switch (iTipoLineas) {
			case 1:
				lineaParteProcesoAdapter = new LineaParteProcesoAdapter(getActivity(),
						tParteProceso.getLineasMateriales(), getResources().getString(R.string.nolineas));
				break;

			case 2:
				lineaParteProcesoAdapter = new LineaParteProcesoAdapter(getActivity(),
						tParteProceso.getLineasManoObra(), getResources().getString(R.string.nolineas));
				break;

			case 3:
				lineaParteProcesoAdapter = new LineaParteProcesoAdapter(getActivity(),
						tParteProceso.getLineasMaquinaria(),getResources().getString(R.string.nolineas));
				break;

			case 4:
				lineaParteProcesoAdapter = new LineaParteProcesoAdapter(getActivity(),
						tParteProceso.getLineasOtrosItems(), getResources().getString(R.string.nolineas));
				break;

			}


			updateInterface();

			lineaParteProcesoAdapter.setClickListener(this);

			rv_lineas_proceso.setAdapter(lineaParteProcesoAdapter);

			registerForContextMenu(rv_lineas_proceso);
					
			// Only an editable document gets a handler on the new-line area; otherwise the label
			// becomes R.string.vacio and both views are made non-clickable, so no new line can be
			// started here.
			if (mParteFabricacionActivity.esEditable()) {
				layout_nueva_linea.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						nuevaLineaParteProceso();
					}
				});
			} else {
				tv_nueva_linea.setText(R.string.vacio);
				tv_nueva_linea.setOnClickListener(null);
				tv_nueva_linea.setClickable(false);
				layout_nueva_linea.setOnClickListener(null);
				layout_nueva_linea.setClickable(false);
			}
		} catch (Exception e) {
			Log.e("ERPMobile",
					"Error en documentoLineasFragment::documentotointerface", e);
		}

	}

	/**
	 * Called by the adapter with the tapped position in "KEY_POSITION" (-1 if absent). The line
	 * goes to the editor as JSON plus the keys that place it in its document. Request 26 in
	 * onActivityResult later adds the returned copy back.
	 */
	@Override
	public void onClick(Intent data) {
		try {
			int iPos = data.getIntExtra("KEY_POSITION", -1);
			TLineaParteProceso LineaParteProceso = lineaParteProcesoAdapter.getLineaParteProceso(iPos);
			
			// abro la linea

			Intent abrirLinea = new Intent(getActivity(), LineaParteProceso.class);

			abrirLinea.putExtra("KEY_LINEA_PARTE_PROCESO", LineaParteProceso.lineaParteProcesoToJSONObject().toString());
			abrirLinea.putExtra("KEY_TIPO", LineaParteProceso.getParteProceso().getParteFabricacion().getTipo_());
			abrirLinea.putExtra("KEY_SERIE", LineaParteProceso.getParteProceso().getParteFabricacion().getSerie().getSerie_());
			abrirLinea.putExtra("KEY_PARTE_FABRICACION", LineaParteProceso.getParteProceso().getParteFabricacion().getDocumento_());
			abrirLinea.putExtra("KEY_PARTE_PROCESO", LineaParteProceso.getParteProceso().getProceso().getProceso_());
			abrirLinea.putExtra("KEY_TIPO_LINEA", LineaParteProceso.getTipo_linea_());
			abrirLinea.putExtra("KEY_NUM_LIN", LineaParteProceso.getNum_linea_());
			abrirLinea.putExtra("KEY_ALBARANADO", tParteProceso.getParteFabricacion().isAlbaranado());
			abrirLinea.putExtra("KEY_VALIDADA", tParteProceso.getParteFabricacion().isValidado());

			// la linea se quita de la lista mientras se edita; al volver se vuelve a añadir
			switch (LineaParteProceso.getTipo_linea_()) {
			case 1:
				tParteProceso.getLineasMateriales().remove(LineaParteProceso);
				// Points the shared ERPMobile.LineasProcesoParaComprobacion at the list returned
				// by getLineasMateriales(), after the line being edited was removed from it.
				ERPMobile.LineasProcesoParaComprobacion = new ArrayList<TLineaParteProceso>();
				ERPMobile.LineasProcesoParaComprobacion = tParteProceso.getLineasMateriales();
				
				break;
			case 2:
				tParteProceso.getLineasManoObra().remove(LineaParteProceso);
				break;
			case 3:
				tParteProceso.getLineasMaquinaria().remove(LineaParteProceso);
				break;
			case 4:
				tParteProceso.getLineasOtrosItems().remove(LineaParteProceso);
				break;
			}
			
			// Request 26 is the edit case in onActivityResult; the line stays out of its list
			// until that result arrives.
			startActivityForResult(abrirLinea, 26);
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en parteprocesolineasfragment::onClick", e);
		}
	}

	/**
	 * Starts a new line without a barcode; the empty string makes the overload skip
	 * "KEY_CODIGO_BARRAS".
	 */
	public void nuevaLineaParteProceso() {
		nuevaLineaParteProceso("");
	}
	
	/**
	 * Opens the editor with request 25, sending the document keys, the whole process as JSON and
	 * iTipoLineas as the line type. Only type 1 also sends the origin warehouse and a non-empty
	 * barcode, and sets the shared check list. A null codigosbarras throws on isEmpty, and the
	 * catch only logs it.
	 */
	public void nuevaLineaParteProceso(String codigosbarras) {
		try {
			Intent nuevaLinea = new Intent(getActivity(), LineaParteProceso.class);
			nuevaLinea.putExtra("KEY_TIPO", tParteProceso.getParteFabricacion().getTipo_());
			nuevaLinea.putExtra("KEY_SERIE", tParteProceso.getParteFabricacion().getSerie().getSerie_());
			nuevaLinea.putExtra("KEY_PARTE_FABRICACION", tParteProceso.getParteFabricacion().getDocumento_());
			nuevaLinea.putExtra("KEY_PARTE_PROCESO", tParteProceso.getProceso().getProceso_());
			nuevaLinea.putExtra("KEY_PARTE_PROCESO_COMPLETO", tParteProceso.ParteProcesoToJSONObject().toString());
			nuevaLinea.putExtra("KEY_TIPO_LINEA", iTipoLineas);

			switch (iTipoLineas){
			case 1:
				ERPMobile.LineasProcesoParaComprobacion = new ArrayList<TLineaParteProceso>();
				ERPMobile.LineasProcesoParaComprobacion = tParteProceso.getLineasMateriales();
				nuevaLinea.putExtra("KEY_ALMACEN", tParteProceso.getParteFabricacion().getAlmacenOrigen().getAlmacen_());
				if (!codigosbarras.isEmpty()) nuevaLinea.putExtra("KEY_CODIGO_BARRAS", codigosbarras); 
				break;
			}
				
			// Request 25 is the new-line case in onActivityResult.
			startActivityForResult(nuevaLinea, 25);

		} catch (Exception e) {
			Log.e("ERPMobile", "Error en parteprocesolineasfragment::nuevaLineaParteProceso", e);
		}
	}
	
	
	/**
	 * Request 25 adds a line only on RESULT_OK. Request 26 always puts the edited line back,
	 * whatever the result, and recalculates only on RESULT_OK. Other request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 25) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The new line is bound to this process and typed by iTipoLineas before it is
					// filled from the editor's JSON.
					TLineaParteProceso mLineaParteProceso = new TLineaParteProceso(tParteProceso, iTipoLineas);
					TJSONObject JSONLinea = new TJSONObject(new JSONObject(data.getStringExtra("KEY_LINEA_PARTE_PROCESO")));
					mLineaParteProceso.lineaParteProcesoFromJSONObject(JSONLinea);
					
					boolean bAnadida = false;

					// Material lines need the article's desgloses, its properties and whether the
					// line's warehouse is stockable before choosing how to add them; each lookup
					// opens and closes the database on its own.
					if (iTipoLineas == 1) {
						ERPMobile.openDBRead();
						DSDesglose dsDesglose = new DSDesglose();
						mLineaParteProceso.getArticulo().setDesglosesPosibles(
								dsDesglose.loadDesglosesArticulo(mLineaParteProceso.getArticulo().getArticulo_()));
						ERPMobile.closeDB();
						
						ERPMobile.openDBRead();
						DSArticulo dsArticulo = new DSArticulo();
						TArticulo ArticuloAux = dsArticulo.loadArticulo(mLineaParteProceso.getArticulo().getArticulo_(), true);
						ERPMobile.closeDB();
						
						mLineaParteProceso.getArticulo().setPropiedades(ArticuloAux.getPropiedades());
						
						ERPMobile.openDBRead();
						DSAlmacen dsAlmacen = new DSAlmacen();
						boolean almacenStockable = dsAlmacen.esAlmacenStockable(mLineaParteProceso.getAlmacen().getAlmacen_());
						ERPMobile.closeDB();
						
						// Lot splitting needs all of these: a positive quantity, exactly one
						// article property with isValoresdinamicos, a "metodo_salida_stock"
						// preference (default "1") other than "1", and a stockable warehouse.
						if (mLineaParteProceso.getCantidad() > 0.0 
								&& mLineaParteProceso.getArticulo().getPropiedades().size() == 1
								&& mLineaParteProceso.getArticulo().getPropiedades().get(0).isValoresdinamicos()
								&& !ERPMobile.bdPrefs.getString("metodo_salida_stock", "1").equals("1")
								&& almacenStockable) {

							anadirLineaConLotes(mLineaParteProceso);

							// Set even when anadirLineaConLotes places no lot at all, so the
							// unsplit line is then not added either.
							bAnadida = true;
						}
					}
					
					// si no se ha añadido con lotes se añade la linea normalmente
					if (!bAnadida) {
						switch (iTipoLineas) {
						case 1:
							// Material line numbers are offset by the process number times 1000.
							// For example, process 3 with 4 material lines gives 3 * 1000 + 4 + 1
							// = 3005. The other types count from the list size alone, so 4
							// existing lines give 5.
							int iMultiplicadorLinea = tParteProceso.getProceso().getProceso_()*1000;
							mLineaParteProceso.setNum_linea_(tParteProceso.getLineasMateriales().size() + 1 + iMultiplicadorLinea);
							tParteProceso.getLineasMateriales().add(mLineaParteProceso);
							break;
						case 2:
							mLineaParteProceso.setNum_linea_(tParteProceso.getLineasManoObra().size() + 1);
							tParteProceso.getLineasManoObra().add(mLineaParteProceso);
							break;
						case 3:
							mLineaParteProceso.setNum_linea_(tParteProceso.getLineasMaquinaria().size() + 1);
							tParteProceso.getLineasMaquinaria().add(mLineaParteProceso);
							break;
						case 4:
							mLineaParteProceso.setNum_linea_(tParteProceso.getLineasOtrosItems().size() + 1);
							tParteProceso.getLineasOtrosItems().add(mLineaParteProceso);
							break;
						}
					}

					// actualizo los totales.				
					tParteProceso.recalcularTotales();

					// recalculo el parte de fabricacion
					tParteProceso.getParteFabricacion().recalcularDocumento();

					// realizo copia de seguridad
					mParteFabricacionActivity.LanzarCopiaSeguridad();

					// actualizo la interface del padre
					mParteFabricacionActivity.partefabricacionToInterface();

					// actualizo mi interface.
					updateInterface();

					// indico que he modificado una linea.
					mParteFabricacionActivity.editado = true;

				} catch (Exception e) {
					// Any failure while adding shows an AvisoDialog with request 14 and the
					// exception message. commitAllowingStateLoss lets the transaction run even
					// after the activity has saved its state, where commit would throw.
					int Request = 14;
					String sTitulo = getResources().getString(R.string.error);
					String sTexto = getResources().getString(
							R.string.error_txt,
							getResources().getString(
									R.string.no_pudo_actualizar_parte),
							e.getMessage());
					AvisoDialog dialogFragment = AvisoDialog.newInstance(
							Request, sTitulo, sTexto);

					FragmentTransaction ft = getActivity()
							.getSupportFragmentManager().beginTransaction();
					ft.add(dialogFragment, "Aviso dialogo");
					ft.commitAllowingStateLoss();
				}
			}
		} else if (requestCode == 26) {
			try {
				// The returned JSON is parsed into a new line object and added at the end of the
				// list named by its own getTipo_linea_, so an edited line ends up last in its
				// list.
				TLineaParteProceso LineaParteProceso = new TLineaParteProceso();

				TJSONObject JSONLinea = new TJSONObject(new JSONObject(
						data.getStringExtra("KEY_LINEA_PARTE_PROCESO")));
				
				LineaParteProceso.lineaParteProcesoFromJSONObject((JSONLinea));

				// devuelvo la linea editada a su lista
				switch (LineaParteProceso.getTipo_linea_()) {
				case 1:
					tParteProceso.getLineasMateriales().add(LineaParteProceso);
					break;
				case 2:
					tParteProceso.getLineasManoObra().add(LineaParteProceso);
					break;
				case 3:
					tParteProceso.getLineasMaquinaria().add(LineaParteProceso);
					break;
				case 4:
					tParteProceso.getLineasOtrosItems().add(LineaParteProceso);
					break;
				}

				// Only a confirmed edit recalculates, backs up and refreshes the host, and editado
				// is set only when permisoModificarParte allows it.
				if (resultCode == Activity.RESULT_OK) {
					// actualizo los totales.
					tParteProceso.recalcularTotales();

					// recalculo el parte de fabricacion
					tParteProceso.getParteFabricacion().recalcularDocumento();

					// realizo copia de seguridad
					mParteFabricacionActivity.LanzarCopiaSeguridad();

					// actualizo mi interface y la del padre
					lineaParteProcesoAdapter.notifyDataSetChanged();

					mParteFabricacionActivity.partefabricacionToInterface();

					// indico que he modificado una linea.
					if (mParteFabricacionActivity.permisoModificarParte())
						mParteFabricacionActivity.editado = true;

				}

				// Refreshes in every case, because the line was removed when the editor opened and
				// re-added above.
				lineaParteProcesoAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				int Request = 14;
				String sTitulo = getResources().getString(R.string.error);
				String sTexto = getResources().getString(
						R.string.error_txt,
						getResources().getString(
								R.string.no_pudo_actualizar_parte),
						e.getMessage());
				AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,
						sTitulo, sTexto);

				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				ft.add(dialogFragment, "Aviso dialogo");
				ft.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Splits the line's quantity over the article's desgloses. Each pass checks the stock of every
	 * remaining desglose in the document's origin warehouse, passed through
	 * tParteProceso.restarStockProceso. It then picks one desglose by the "metodo_salida_stock"
	 * rule and adds a line for the smaller of the remaining quantity and that stock. The loop ends
	 * when the quantity is covered or a pass finds no stock; the original line itself is never
	 * added.
	 */
	private void anadirLineaConLotes(TLineaParteProceso LineaParteProceso) {
		try {
			double cantidadRestante = LineaParteProceso.getCantidad();
			
			// Changed in place: a desglose whose stock is used up is removed, so later passes skip
			// it.
			ArrayList<TDesglose> desglosesPosibles = LineaParteProceso.getArticulo().getDesglosesPosibles();
			TArticulo ArticuloAux = LineaParteProceso.getArticulo();
			
			Iterator<TDesglose> iterDesglosesPosibles;
			TDesglose DesgloseAux;
			TStock StockAux;
			TLineaParteProceso LineaConLote;
			TDesglose DesgloseAnadido;
			TDesglose DesgloseASeleccionar;
			TStock StockASeleccionar;
			// True only to enter the loop; each pass resets it and sets it again only if some
			// desglose has stock.
			boolean hayStock = true;
			String concepto; 

			// reparto la cantidad entre los desgloses con stock segun el metodo de salida
			while (cantidadRestante > 0 && hayStock) {
					DesgloseASeleccionar = null;
					StockASeleccionar = null;
					iterDesglosesPosibles = desglosesPosibles.iterator();
					hayStock = false;

					while (iterDesglosesPosibles.hasNext()) {
						DesgloseAux = iterDesglosesPosibles.next();

						// loadStockEnAlmacen reads the stock of the article's selected desglose,
						// so each candidate is selected first; the article is left with the last
						// candidate selected.
						ArticuloAux.setDesgloseSeleccionado(DesgloseAux);
						StockAux = ArticuloAux.loadStockEnAlmacen(tParteProceso
								.getParteFabricacion().getAlmacenOrigen()
								.getAlmacen_());
						
						StockAux = tParteProceso.restarStockProceso(LineaParteProceso, StockAux);

						// A desglose counts only with stock above 0, and the first such one found
						// is the starting choice.
						if (StockAux != null && StockAux.getStock() > 0) {
							hayStock = true;

							if (DesgloseASeleccionar == null) {
								DesgloseASeleccionar = DesgloseAux;
								StockASeleccionar = StockAux;
							} else {
								String tipo_salida = ERPMobile.bdPrefs.getString("metodo_salida_stock", "1");
								// With preference "1", or unless the article has exactly one
								// property with isValoresfechacaducidad, candidates are compared
								// by the stock's getFecha_alta: "2" keeps the earliest and "3" the
								// latest. Otherwise they are compared by the desgloses'
								// getFecha_caducidad the same way. The comparisons are strict, so
								// ties keep the one found first, and "1" keeps the first found.
								if (tipo_salida.equals("1") || LineaParteProceso.getArticulo().getPropiedades().size() != 1 || (!LineaParteProceso.getArticulo().getPropiedades().get(0).isValoresfechacaducidad())){
									if (tipo_salida.equals("2") && StockAux.getFecha_alta().before(StockASeleccionar.getFecha_alta())){
										DesgloseASeleccionar = DesgloseAux;
										StockASeleccionar = StockAux;
									} else if (tipo_salida.equals("3") && StockAux.getFecha_alta().after(StockASeleccionar.getFecha_alta())){
										DesgloseASeleccionar = DesgloseAux;
										StockASeleccionar = StockAux;
									}
								} else {
									Date fechaCadAux = DesgloseAux.getFecha_caducidad();
									Date fechaCadSeleccionada = DesgloseASeleccionar.getFecha_caducidad();
									if (tipo_salida.equals("2") && fechaCadAux.before(fechaCadSeleccionada)){
										DesgloseASeleccionar = DesgloseAux;
										StockASeleccionar = StockAux;
									} if (tipo_salida.equals("3") && fechaCadAux.after(fechaCadSeleccionada)){
										DesgloseASeleccionar = DesgloseAux;
										StockASeleccionar = StockAux;
									} 
								}
							}
						}
					}

					if (DesgloseASeleccionar != null) {
						// Each lot line is built from the original line, with its own new
						// TDesglose made from the chosen one.
						LineaConLote = new TLineaParteProceso(LineaParteProceso);

						DesgloseAnadido = new TDesglose(DesgloseASeleccionar);
						LineaConLote.getArticulo().setDesgloseSeleccionado(DesgloseAnadido);

						// Example: a quantity of 10 and a chosen lot with stock 6 give a line of
						// 6; that desglose is dropped and 4 is left. On the next pass, a lot with
						// stock 8 gives a line of 4 and the loop stops at 0. When the remainder
						// equals the stock, the desglose stays in the list, but nothing is left to
						// place.
						if (cantidadRestante > StockASeleccionar.getStock()) {
							LineaConLote.setCantidad(StockASeleccionar.getStock());
							desglosesPosibles.remove(DesgloseASeleccionar);
						} else {
							LineaConLote.setCantidad(cantidadRestante);
						}

						cantidadRestante = cantidadRestante - LineaConLote.getCantidad();

						// Appends "; name: value" to the concept, taken from the first property
						// and the selected desglose's first value. For properties with
						// isValoresfechacaducidad it then adds the date in
						// ERPMobile.dateFormatCaducidad, or " -" when the date is not after
						// ERPMobile.FECHA_BLANCO.
						concepto = LineaConLote.getConcepto() 
								+ "; " + LineaConLote.getArticulo().getPropiedades().get(0).getNombre() + ": " 
								+ LineaConLote.getArticulo().getDesgloseSeleccionado().getValoresPropiedades().get(0).getValor(); 
						// situo la fecha de caducidad
						if (LineaConLote.getArticulo().getPropiedades().get(0).isValoresfechacaducidad()){
							if (LineaConLote.getArticulo().getDesgloseSeleccionado().getFecha_caducidad().compareTo(ERPMobile.FECHA_BLANCO) > 0){
								concepto = concepto 
										+ " " + ERPMobile.dateFormatCaducidad.format(LineaConLote.getArticulo().getDesgloseSeleccionado().getFecha_caducidad());		
							} else concepto = concepto + " -"; 
						}
						
						LineaConLote.setConcepto(concepto);
						
						// Called after setCantidad and setConcepto, so it works on the lot's own
						// quantity.
						LineaConLote.calcular();

						// Same numbering as plain material lines, counted from the list size
						// before this lot is added. The original line gets the same number, though
						// only the lot line is added.
						int iMultiplicadorLinea = tParteProceso.getProceso().getProceso_()*1000;  

						LineaParteProceso.setNum_linea_(tParteProceso.getLineasMateriales().size() + 1 + iMultiplicadorLinea);
						LineaConLote.setNum_linea_(tParteProceso.getLineasMateriales().size() + 1 + iMultiplicadorLinea);
						tParteProceso.getLineasMateriales().add(LineaConLote);
					} else {
						// No desglose had stock, so an error dialog is shown. Because hayStock is
						// now false the loop ends and any remaining quantity is not placed; on the
						// first pass this means no line is added at all.
						int Request = 14;
						String sTitulo = getResources().getString(
								R.string.error);
						String sTexto = getResources()
								.getString(
										R.string.no_pudo_actualizar_parte_seleccionando_desglose);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(
								Request, sTitulo, sTexto);

						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						ft.add(dialogFragment, "Aviso dialogo");
						ft.commitAllowingStateLoss();
					}
			}

			// Only the process totals and a backup here; the caller then recalculates the document
			// and refreshes the host and this list.
			tParteProceso.recalcularTotales();

			// realizo copia de seguridad
			mParteFabricacionActivity.LanzarCopiaSeguridad();

			lineaParteProcesoAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			int Request = 14;
			String sTitulo = getResources().getString(R.string.error);
			String sTexto = getResources().getString(
					R.string.error_txt,
					getResources()
							.getString(R.string.no_pudo_actualizar_parte),
					e.getMessage());
			AvisoDialog dialogFragment = AvisoDialog.newInstance(Request,
					sTitulo, sTexto);

			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.add(dialogFragment, "Aviso dialogo");
			ft.commitAllowingStateLoss();
		}

	}
	
	/**
	 * Required by ERPMobileDialogInterface; the results of the AvisoDialog shown here are not
	 * acted on.
	 */
	@Override
	public void onFinishFragmentDialog(int RequestCode, int result, Intent data) {


	}

	
	/**
	 * For the shown list: if it is empty and the document is editable, the RecyclerView is hidden.
	 * If it is empty and not editable, setEmptyView(100) is called on the adapter and visibility
	 * is left as it was, so a list hidden earlier stays hidden. Otherwise the list is made
	 * visible. The adapter is notified at the end in every case.
	 */
	public void updateInterface(){
		try{
			switch (iTipoLineas) {
			case 1:
				// ocultar o no el recyclerview
				if (tParteProceso.getLineasMateriales().size() == 0
						&& mParteFabricacionActivity.esEditable()) {
					rv_lineas_proceso
							.setVisibility(View.GONE);
				} else if (tParteProceso.getLineasMateriales().size() == 0
						&& !mParteFabricacionActivity.esEditable()) {
					lineaParteProcesoAdapter
							.setEmptyView(100);
				} else
					rv_lineas_proceso
							.setVisibility(View.VISIBLE);
				break;

			case 2:
				// ocultar o no el recyclerview
				if (tParteProceso.getLineasManoObra().size() == 0
						&& mParteFabricacionActivity.esEditable()) {
					rv_lineas_proceso
							.setVisibility(View.GONE);
				} else if (tParteProceso.getLineasManoObra().size() == 0
						&& !mParteFabricacionActivity.esEditable()) {
					lineaParteProcesoAdapter
							.setEmptyView(100);
				} else
					rv_lineas_proceso
							.setVisibility(View.VISIBLE);
				break;

			case 3:
				// ocultar o no el recyclerview
				if (tParteProceso.getLineasMaquinaria().size() == 0
						&& mParteFabricacionActivity.esEditable()) {
					rv_lineas_proceso
							.setVisibility(View.GONE);
				} else if (tParteProceso.getLineasMaquinaria().size() == 0
						&& !mParteFabricacionActivity.esEditable()) {
					lineaParteProcesoAdapter
							.setEmptyView(100);
				} else
					rv_lineas_proceso
							.setVisibility(View.VISIBLE);
				break;

			case 4:
				// ocultar o no el recyclerview
				if (tParteProceso.getLineasOtrosItems().size() == 0
						&& mParteFabricacionActivity.esEditable()) {
					rv_lineas_proceso
							.setVisibility(View.GONE);
				} else if (tParteProceso.getLineasOtrosItems().size() == 0
						&& !mParteFabricacionActivity.esEditable()) {
					lineaParteProcesoAdapter
							.setEmptyView(100);
				} else
					rv_lineas_proceso
							.setVisibility(View.VISIBLE);
				break;

			}

			// actualizo la interface del adapter
			lineaParteProcesoAdapter.notifyDataSetChanged();
			
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ParteProcesoLineasFragment::onFinishFragmentDialog", e);
		}

	}
	
	

}

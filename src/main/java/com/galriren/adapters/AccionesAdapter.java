/*
 * Supplies the rows of an Android list of TAccion records and supports two row layouts: an export
 * layout with a selection checkbox, progress bar and status icon, and a detail layout without
 * them. getView looks up the row's TAccion and the one before it. It hides the party header when
 * both rows belong to the same client, supplier or possible client. It then fills the text fields
 * and tints the background by the record's state colour. Last, it picks one of checkbox, spinner
 * or result icon from the record's flags. Selection is stored on each TAccion rather than in the
 * adapter, so the checkbox listener, ExpandAll and getView all read and write the same flags.
 */
package com.galriren.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TAccion;
import com.galriren.erp.Acciones;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.Iterator;

public class AccionesAdapter extends BaseAdapter {
    	/**
    	 * Holds the caller's list itself, so edits made elsewhere show up on the next redraw. Only
    	 * getCount tolerates it being null.
    	 */
    	private ArrayList<TAccion> alAcciones;
		private LayoutInflater mInflater;
		private Context context;


		/**
		 * Keeps the passed context because clickAccion casts it to the hosting Acciones screen and
		 * getView reads colours and drawables from it.
		 */
		public AccionesAdapter(Context contextAux, ArrayList<TAccion> alAccionesAux) {
			context = contextAux;
			mInflater = LayoutInflater.from(context);
			alAcciones = alAccionesAux;	
		}

		@Override
		public int getCount() {			
			// A null list is reported as zero rows, so the list view draws nothing instead of
			// failing.
			int count = 0;
			if (alAcciones!=null){
				count = alAcciones.size();
			}
			return count;
		}
		
		/**
		 * Forwards a tap to the host screen only when the context is an Acciones instance; with
		 * any other context the call does nothing.
		 */
		private void clickAccion(String tipo_, int tercero_, String nombre) {
			if (context instanceof Acciones){
				((Acciones)context).clickAccion(tipo_, tercero_, nombre);
			}						
		}
				
		
		/**
		 * Sets or clears the selection flag on every record but does not redraw rows itself. It
		 * throws NullPointerException if the list is null.
		 */
		public void ExpandAll(boolean seleccionada) {
			Iterator<TAccion> iterAcciones= alAcciones.iterator();
			while (iterAcciones.hasNext()){
				TAccion Accion = iterAcciones.next();
				Accion.setSeleccionado(seleccionada);				
			}				
		}

		public TAccion getItem(int position) {
			TAccion Accion = alAcciones.get(position);
			return Accion;
		}

		/**
		 * The row id is the record's own action number rather than its position, so ids stay
		 * stable when rows move.
		 */
		public long getItemId(int position) {
			TAccion Accion = alAcciones.get(position);
			return Accion.getAccion_();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Any failure while binding is caught and logged, and the possibly partly filled view
			// is still returned.
			try {
				boolean exportando = false;
				final CheckBox todosSeleccionados;
				// Export mode is detected by walking two levels up from the list view and finding
				// the select-all checkbox there. A missing checkbox leaves exportando false, and a
				// failed cast is caught by the outer try.
				View header = (View) parent.getParent().getParent();
				todosSeleccionados = (CheckBox) header.findViewById(R.id.online_export_cb_acciones_todos);
				if (todosSeleccionados!=null){
					exportando=true;
				}

				TAccion Accion = alAcciones.get(position);

				// -9999 marks that there is no previous row; no real id takes that value, so the
				// first row never counts as a repeat of its party.
				int cliente_ant=-9999;
				int proveedor_ant=-9999;
				int pos_cliente_ant=-9999;
				
				String cliente="";
				cliente=Accion.getCliente().getNombreAMostrar();
				int cliente_ = Accion.getCliente().getCliente_();
				int proveedor_ = Accion.getProveedor_();
				Accion.getPosibleCliente().getNombreAMostrar();
				int pos_cliente_ = Accion.getPosibleCliente().getPosibleCliente_();
				
				// For position 0, get(-1) throws IndexOutOfBoundsException, which is swallowed so
				// the -9999 markers stay in place.
				try{
					TAccion Accion_ant = alAcciones.get(position-1);
					if (Accion_ant!=null){
						cliente_ant=Accion_ant.getCliente().getCliente_();
						proveedor_ant=Accion_ant.getProveedor_();
						pos_cliente_ant=Accion_ant.getPosibleCliente().getPosibleCliente_();
					}
				}catch(Exception ex) {
				}



				// A holder is built only when a fresh row is inflated; recycled rows reuse the
				// holder stored in their tag, so every field below must be reset on each call.
				if (convertView == null) {
					holder = new ViewHolder();

					if (parent.getId()==R.id.online_export_lv_lista_acciones) {
						convertView = mInflater.inflate(R.layout.item_export_accion_cb, null);
						holder.checkbox = (CheckBox) convertView.findViewById(R.id.item_accion_checkbox);
						holder.progressbar = (ProgressBar) convertView.findViewById(R.id.item_accion_pb_item);
						holder.imageview = (ImageView) convertView.findViewById(R.id.item_accion_ok_item);

						// These three TextViews are created in code rather than found in the row,
						// so text and colours set on them never appear on screen.
						holder.tv_cliente_id = new TextView(convertView.getContext());
						holder.tv_cliente = (TextView) convertView.findViewById(R.id.item_accion_tv_cliente);
						holder.tv_cliente_sec = new TextView(convertView.getContext());
						holder.tv_ruta_titulo = new TextView(convertView.getContext());
						holder.tv_ruta = (TextView) convertView.findViewById(R.id.item_accion_tv_ruta);

						holder.tv_accion = (TextView) convertView.findViewById(R.id.item_accion_tv_accion);
						holder.tv_canal = (TextView) convertView.findViewById(R.id.item_accion_tv_canal);
						holder.tv_estado = (TextView) convertView.findViewById(R.id.item_accion_tv_estado);
						holder.tv_fecha_inicio = (TextView) convertView.findViewById(R.id.item_accion_tv_fecha_ini);
						holder.tv_emp_destino = (TextView) convertView.findViewById(R.id.item_accion_tv_emp_destino);
						holder.tv_asunto = (TextView) convertView.findViewById(R.id.item_accion_tv_asunto);
						holder.tv_descripcion = (TextView) convertView.findViewById(R.id.item_accion_tv_descripcion);
						holder.tv_resultado = (TextView) convertView.findViewById(R.id.item_accion_tv_resultado);

						// Fires only on a user tap, not on setChecked from getView. A manual
						// change to one row therefore unticks the select-all box without binding
						// side effects.
						holder.checkbox.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								todosSeleccionados.setChecked(false);
							}
						});

						// Writes the tick back to the record at the position stored in the tag.
						// Since setChecked in getView also triggers this listener, the tag must
						// already hold the current position when that happens.
						holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								int getPosition = (Integer) buttonView.getTag();
								alAcciones.get(getPosition).setSeleccionado(buttonView.isChecked());
							}
						});
					}else{
						// In the detail layout the checkbox, spinner and icon are built in code so
						// the status logic further down can run without null checks.
						convertView = mInflater.inflate(R.layout.item_accion_detalle, null);

						holder.checkbox = new CheckBox(convertView.getContext());
						holder.progressbar = new ProgressBar(convertView.getContext());
						holder.imageview= new ImageView(convertView.getContext());

						holder.tv_cliente_id = new TextView(convertView.getContext());
						holder.tv_cliente = new TextView(convertView.getContext());
						holder.tv_cliente_sec = new TextView(convertView.getContext());
						holder.tv_ruta_titulo = new TextView(convertView.getContext());
						holder.tv_ruta = new TextView(convertView.getContext());

						holder.tv_accion = (TextView) convertView.findViewById(R.id.item_accion_tv_accion);
						holder.tv_canal = (TextView) convertView.findViewById(R.id.item_accion_tv_canal);
						holder.tv_estado = (TextView) convertView.findViewById(R.id.item_accion_tv_estado);
						holder.tv_fecha_inicio = (TextView) convertView.findViewById(R.id.item_accion_tv_fecha_ini);
						holder.tv_emp_destino = (TextView) convertView.findViewById(R.id.item_accion_tv_emp_destino);
						holder.tv_asunto = (TextView) convertView.findViewById(R.id.item_accion_tv_asunto);
						holder.tv_descripcion = (TextView) convertView.findViewById(R.id.item_accion_tv_descripcion);
						holder.tv_resultado = (TextView) convertView.findViewById(R.id.item_accion_tv_resultado);
					}

					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}



				if (parent.getId()==R.id.lv_cliente_listaacciones){
				}



				// These containers are looked up on every call instead of being cached in the
				// holder.
				LinearLayout llCliente = (LinearLayout) convertView.findViewById(R.id.item_accion_layout_cliente);
				View llSeparador = convertView.findViewById(R.id.item_accion_layout_cliente_separator);
				LinearLayout llContenido = (LinearLayout) convertView.findViewById(R.id.item_accion_layout_contenido);
				View llSeparadorFinal = convertView.findViewById(R.id.item_accion_layout_cliente_separator_final);

				ImageView iv_validada = (ImageView) convertView.findViewById(R.id.item_accion_validada);
				// Hidden first and shown only for validated records, because a recycled row may
				// still show the icon from its previous record.
				iv_validada.setVisibility(View.GONE);
				if (Accion.isValidado()) {
					iv_validada.setVisibility(View.VISIBLE);
				}


				// Restores the grouping containers in export mode, since a recycled row may have
				// had its header hidden for an earlier record.
				if (exportando) {
					holder.tv_ruta_titulo.setVisibility(View.GONE);
					holder.tv_ruta.setVisibility(View.GONE);
					llCliente.setVisibility(View.VISIBLE);
					llSeparador.setVisibility(View.VISIBLE);
					llContenido.setVisibility(View.VISIBLE);
					llSeparadorFinal.setVisibility(View.VISIBLE);
				}

				// Groups consecutive actions under one header. If client, supplier or possible
				// client (ignoring -1) equals the previous row's, the header is hidden. Example:
				// client ids 15, 15, 20 show a header on rows 0 and 2 only. Outside export mode
				// the header branch always runs.
				if (exportando && ((cliente_!=-1 && cliente_==cliente_ant) || (proveedor_!=-1 && proveedor_==proveedor_ant) || (pos_cliente_!=-1 && pos_cliente_==pos_cliente_ant))) {
					llSeparador.setVisibility(View.GONE);
					llCliente.setVisibility(View.GONE);
				}else{
					holder.tv_ruta_titulo.setVisibility(View.GONE);
					holder.tv_ruta.setVisibility(View.GONE);
					// Party is chosen in order: a client when its id is not -1, else a supplier
					// with id above 0, else a possible client with id above 0. If none applies,
					// the header texts keep whatever the recycled row held.
					if (cliente_ != -1) {
                        // A client id with no display name is shown in red as not imported.
                        if (cliente != null) {
							holder.tv_cliente_id.setText(String.valueOf(Accion.getCliente().getCliente_()));
							holder.tv_cliente.setText(Accion.getCliente().getNombreAMostrar());
							holder.tv_cliente_sec.setText(Accion.getCliente().getNombreSec());
							holder.tv_cliente_id.setTextColor(context.getResources().getColor(R.color.negro));
							holder.tv_cliente.setTextColor(context.getResources().getColor(R.color.negro));
							holder.tv_cliente_sec.setTextColor(context.getResources().getColor(R.color.negro));
							// Colour is reset to black first, then set green for modificado 1 or
							// orange for 2; other values stay black.
							if (Accion.getCliente().getModificado() == 1) {
								holder.tv_cliente_id.setTextColor(context.getResources().getColor(R.color.verde));
								holder.tv_cliente.setTextColor(context.getResources().getColor(R.color.verde));
								holder.tv_cliente_sec.setTextColor(context.getResources().getColor(R.color.verde));
							} else if (Accion.getCliente().getModificado() == 2) {
								holder.tv_cliente_id.setTextColor(context.getResources().getColor(R.color.naranja));
								holder.tv_cliente.setTextColor(context.getResources().getColor(R.color.naranja));
								holder.tv_cliente_sec.setTextColor(context.getResources().getColor(R.color.naranja));
							}
							String ruta = Accion.getCliente().getRuta().getRuta_();
							String ordenruta = Accion.getCliente().getOrdenruta();
							// Strips leading zeros but keeps at least one digit: "0007" becomes
							// "7" and "000" becomes "0". With ruta "R1" this gives "R1/7"; an
							// empty ruta shows no route even when an order exists.
							ordenruta = ordenruta.replaceFirst("^0+(?!$)", "");
							String textoRuta = "";
							if (!ruta.isEmpty()) {
								textoRuta = ruta;
								if (!ordenruta.isEmpty()) {
									textoRuta += "/" + ordenruta;
								}
							}
							if (!textoRuta.isEmpty()) {
								holder.tv_ruta_titulo.setVisibility(View.VISIBLE);
								holder.tv_ruta.setVisibility(View.VISIBLE);
								holder.tv_ruta.setText(textoRuta);
							}
						}else {
							holder.tv_cliente_id.setText(String.valueOf(Accion.getCliente().getCliente_()));
							holder.tv_cliente.setText("CLIENTE NO IMPORTADO");
							holder.tv_cliente_sec.setText("CLIENTE NO IMPORTADO");
							holder.tv_cliente_id.setTextColor(context.getResources().getColor(R.color.rojo));
							holder.tv_cliente.setTextColor(context.getResources().getColor(R.color.rojo));
							holder.tv_cliente_sec.setTextColor(context.getResources().getColor(R.color.rojo));
						}
					} else if (Accion.getProveedor_() > 0) {
						holder.tv_cliente_id.setText("(PROV.) " + String.valueOf(Accion.getProveedor_()));
						holder.tv_cliente_sec.setText("");
						holder.tv_cliente.setText(Accion.getProveedor());
					} else if (Accion.getPosibleCliente().getPosibleCliente_() > 0) {
						holder.tv_cliente_id.setText(String.valueOf(Accion.getPosibleCliente().getPosibleCliente_()));
						holder.tv_cliente.setText(Accion.getPosibleCliente().getNombreAMostrar());
						holder.tv_cliente_sec.setText(Accion.getPosibleCliente().getNombreSec());
					}
				}

				holder.tv_accion.setText(Accion.getsAccion_());
				holder.tv_canal.setText("Can.: " + Accion.getCanal().getCanal_());
				holder.tv_estado.setText("Est.: " + Accion.getEstado().getEstado_());
				holder.tv_fecha_inicio.setText("Fec.Ini: " + ERPMobile.datetimeNoSecsFormat.format(Accion.getFecha_prevista_ini()));
				holder.tv_emp_destino.setText("Emp.Dest: " + Accion.getEmpleadoDestino().getVendedor_());
				holder.tv_asunto.setText("Asunto: " + Accion.getAsunto());
				holder.tv_descripcion.setText("Descripci\u00f3n: " + Accion.getDescripcion());
				holder.tv_resultado.setText("Resultado:" + Accion.getResultado());

				// An empty channel or state code is shown as "-" instead of a bare label.
				if (Accion.getCanal().getCanal_().equals("")) {
					holder.tv_canal.setText("Can.: -");
				}

				if (Accion.getEstado().getEstado_().equals("")) {
					holder.tv_estado.setText("Est.: -");
				}

				// A state colour of -1 means none and falls back to the standard row selector.
				// Otherwise the RGB is kept with alpha 55 of 255, giving a light tint. The pressed
				// state is added before the empty catch-all state because StateListDrawable uses
				// the first match.
				if (Accion.getEstado().getColor() != -1) {
					int red = Color.red(Accion.getEstado().getColor());
					int green = Color.green(Accion.getEstado().getColor());
					int blue = Color.blue(Accion.getEstado().getColor());
					int color_fondo = Color.argb(55, red, green, blue);

					GradientDrawable gd = new GradientDrawable();
					gd.setColor(color_fondo); // Changes this drawable to use a single color instead of a gradient

					StateListDrawable states = new StateListDrawable();
					states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.DKGRAY));
					states.addState(new int[]{}, gd);

					llContenido.setBackgroundDrawable(states);
				} else {
					llContenido.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_listview_row));
				}


				// Dates on or before FECHA_BLANCO count as unset and replace the formatted date
				// with "-".
				if (ERPMobile.FECHA_BLANCO.compareTo(Accion.getFecha_prevista_ini()) >= 0) {
					holder.tv_fecha_inicio.setText("Fec.Ini: -");
				}


				// All fields go back to normal weight first, because a recycled row may carry bold
				// text from another record.
				holder.tv_accion.setTypeface(null, Typeface.NORMAL);
				holder.tv_canal.setTypeface(null, Typeface.NORMAL);
				holder.tv_estado.setTypeface(null, Typeface.NORMAL);
				holder.tv_fecha_inicio.setTypeface(null, Typeface.NORMAL);
				holder.tv_emp_destino.setTypeface(null, Typeface.NORMAL);
				holder.tv_asunto.setTypeface(null, Typeface.NORMAL);
				holder.tv_descripcion.setTypeface(null, Typeface.NORMAL);
				holder.tv_resultado.setTypeface(null, Typeface.NORMAL);

				// Only outside export mode: modificada 1 is drawn bold italic and 2 bold.
				if (!exportando) {
					if (Accion.getModificada() == 1) {
						holder.tv_accion.setTypeface(null, Typeface.BOLD_ITALIC);
						holder.tv_canal.setTypeface(null, Typeface.BOLD_ITALIC);
						holder.tv_estado.setTypeface(null, Typeface.BOLD_ITALIC);
						holder.tv_fecha_inicio.setTypeface(null, Typeface.BOLD_ITALIC);
						holder.tv_emp_destino.setTypeface(null, Typeface.BOLD_ITALIC);
						holder.tv_asunto.setTypeface(null, Typeface.BOLD_ITALIC);
						holder.tv_descripcion.setTypeface(null, Typeface.BOLD_ITALIC);
						holder.tv_resultado.setTypeface(null, Typeface.BOLD_ITALIC);
					} else if (Accion.getModificada() == 2) {
						holder.tv_accion.setTypeface(null, Typeface.BOLD);
						holder.tv_canal.setTypeface(null, Typeface.BOLD);
						holder.tv_estado.setTypeface(null, Typeface.BOLD);
						holder.tv_fecha_inicio.setTypeface(null, Typeface.BOLD);
						holder.tv_emp_destino.setTypeface(null, Typeface.BOLD);
						holder.tv_asunto.setTypeface(null, Typeface.BOLD);
						holder.tv_descripcion.setTypeface(null, Typeface.BOLD);
						holder.tv_resultado.setTypeface(null, Typeface.BOLD);
					}
				}


				// Set before setChecked below so the change listener updates this row's record and
				// not the one the recycled checkbox last showed.
				holder.checkbox.setTag(position);
				Boolean seleccionado = alAcciones.get(position).isSeleccionado();
				Boolean actualizando = alAcciones.get(position).isActualizando();
				Boolean error = alAcciones.get(position).isError();
				Boolean ok = alAcciones.get(position).isOk();

				//Si está actualizando, no se muestra CB. Mostrar un ProgressBar
				if (actualizando) {
					holder.progressbar.setVisibility(View.VISIBLE);
					holder.checkbox.setVisibility(View.GONE);
					holder.imageview.setVisibility(View.GONE);
				} else if (error) {
					holder.imageview.setVisibility(View.VISIBLE);
					holder.imageview.setImageResource(R.drawable.ic_actionbar_cancel_color);
					holder.checkbox.setVisibility(View.GONE);
					holder.progressbar.setVisibility(View.GONE);
				} else if (ok) {
					holder.imageview.setVisibility(View.VISIBLE);
					holder.imageview.setImageResource(R.drawable.ic_actionbar_ok_color);
					holder.checkbox.setVisibility(View.GONE);
					holder.progressbar.setVisibility(View.GONE);
				} else if (seleccionado) {
					holder.checkbox.setVisibility(View.VISIBLE);
					holder.checkbox.setChecked(true);
					holder.progressbar.setVisibility(View.GONE);
					holder.imageview.setVisibility(View.GONE);
				} else {
					holder.checkbox.setVisibility(View.VISIBLE);
					holder.checkbox.setChecked(false);
					holder.progressbar.setVisibility(View.GONE);
					holder.imageview.setVisibility(View.GONE);
				}

			}catch(Exception ex){
				Log.e("ERPMobile", ex.getMessage());
			}

			return convertView;
		}	    

		
		/**
		 * Caches the row's widgets so a recycled row skips findViewById for them. In the detail
		 * layout several of these widgets are created in code and are not part of the row.
		 */
		class ViewHolder {		
			TextView tv_cliente_id;
			TextView tv_cliente;
			TextView tv_ruta_titulo;
			TextView tv_ruta;
			TextView tv_cliente_sec;
			TextView tv_accion;
			TextView tv_canal;
			TextView tv_estado;
			TextView tv_fecha_inicio;
			TextView tv_emp_destino;
			TextView tv_asunto;
			TextView tv_descripcion;
			TextView tv_resultado;
			CheckBox checkbox;
			ProgressBar progressbar;
			ImageView imageview;
		}
		
	}

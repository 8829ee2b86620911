/*
 * Shows a list of TMovimientoCartera entries (advances and collections) in a RecyclerView, with a
 * single placeholder row when the list is null or empty. getItemCount and getItemViewType decide
 * between that placeholder and data rows, and onCreateViewHolder builds the matching holder.
 * MovimientoCarteraHolder fills each row, sends taps and context-menu actions to the hosting
 * Documento or OrdenReparacion activity, and can change a movement's date and save it through
 * DSMovimientoCartera. The Context passed in must be an Activity, because the context menu and the
 * date picker cast it to one.
 */
package com.galriren.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galriren.clases.ERPMobile;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.datasources.DSMovimientoCartera;
import com.galriren.dialogs.AvisoDialog;
import com.galriren.erp.Documento;
import com.galriren.erp.OrdenReparacion;
import com.galriren.erp.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import mirko.android.datetimepicker.date.DatePickerDialog;

public class AnticiposAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The caller's list object itself is kept, not a copy, so the caller's changes show up after
	 * it calls notifyDataSetChanged.
	 */
	private ArrayList<TMovimientoCartera> listaAnticipos;
	private LayoutInflater mInflater;
	/**
	 * Static, so setEmptyView changes the placeholder type for every instance of this adapter, not
	 * just one.
	 */
	private static int EMPTY_VIEW =100;
	private Context mContext;
	private String sEmptyText;

	public AnticiposAdapter(Context context, ArrayList<TMovimientoCartera> movimientosCartera, String emptyText) {
		mInflater = LayoutInflater.from(context);
		listaAnticipos = movimientosCartera;
		mContext = context;
		sEmptyText = emptyText;
	}

	/**
	 * onCreateViewHolder only knows 100 (message row) and 101 (blank row), so only those two
	 * values give a placeholder holder.
	 */
	public void setEmptyView(int iEmptyView) {
		EMPTY_VIEW = iEmptyView;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// View type 100 inflates a message row: with an empty sEmptyText it shows the
		// R.string.nocobros text, otherwise it shows the caller's text.
		if (viewType == 100) {
			View view = mInflater.inflate(R.layout.item_empty, parent, false);
			TextView tvEmpty = (TextView) view.findViewById(R.id.item_empty_tv);
			if (sEmptyText.isEmpty()) {
				tvEmpty.setText(mContext.getString(R.string.nocobros));
			} else {
				tvEmpty.setText(sEmptyText);
			}
			return new EmptyViewHolder(view);
		} else if (viewType == 101){
			return new EmptyViewHolder(new View(mContext));
		} else {
			// Every other type, including the default 0 that getItemViewType returns for data
			// rows, inflates a movement row.
			View view = mInflater.inflate(R.layout.item_anticipo, parent, false);
			return new MovimientoCarteraHolder(mContext, view);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Placeholder holders show fixed content, so only movement rows need binding.
		if(holder instanceof MovimientoCarteraHolder) {
			TMovimientoCartera MovimientoCartera = listaAnticipos.get(position);
			((MovimientoCarteraHolder) holder).bindMovimientoCartera(MovimientoCartera);
		}

	}

	@Override
	public int getItemCount() {
		// Returns 1 when the list is null or empty, so the RecyclerView still asks for one row and
		// shows the placeholder.
		return (listaAnticipos !=null && listaAnticipos.size()>0) ? listaAnticipos.size() : 1 ;
	}

	@Override
	public int getItemViewType(int position) {
		// Data rows use the base adapter's type (0); an empty or null list gives EMPTY_VIEW, which
		// routes position 0 to a placeholder holder.
		return (listaAnticipos != null && listaAnticipos.size() != 0) ? super.getItemViewType(position) : EMPTY_VIEW;
	}

	public class EmptyViewHolder extends RecyclerView.ViewHolder {

		public EmptyViewHolder(View itemView) {
			super(itemView);
		}


	}

	/**
	 * One reused row view. Click and context-menu listeners are attached once here, and each bind
	 * swaps the movement they act on.
	 */
	public class MovimientoCarteraHolder  extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener, View.OnTouchListener {
		TextView tv_fecha;
		TextView tv_ccartera;
		TextView tv_descripcion;
		LinearLayout ll_descripcion;
		TextView tv_importe;
		TextView tv_vendedor;
		/**
		 * The movement bound last. onClick, the context menu and the menu actions all read it, so
		 * it must be set by bindMovimientoCartera first.
		 */
		private TMovimientoCartera MovimientoCartera;
		private Context mContext;

		public MovimientoCarteraHolder(Context context, View itemView) {
			super(itemView);
			// A failure while finding views is only printed, which leaves null view fields that
			// the bind then hits.
			try {
				mContext = context;
				tv_fecha = (TextView) itemView.findViewById(R.id.item_anticipo_tv_fecha);
				tv_ccartera = (TextView) itemView.findViewById(R.id.item_anticipo_tv_ccartera);
				tv_descripcion = (TextView) itemView.findViewById(R.id.item_anticipo_tv_descripcion);
				ll_descripcion = (LinearLayout) itemView.findViewById(R.id.item_anticipo_ll_descripcion);
				tv_importe = (TextView) itemView.findViewById(R.id.item_anticipo_tv_importe);
				tv_vendedor = (TextView) itemView.findViewById(R.id.item_anticipo_tv_vendedor);
				itemView.setOnClickListener(this);
				itemView.setOnCreateContextMenuListener(this);
			} catch ( Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Fills the row from the movement. Any exception is logged and leaves the row partly
		 * updated.
		 */
		public void bindMovimientoCartera(TMovimientoCartera MovimientoCartera) {
			try {
				this.MovimientoCartera = MovimientoCartera;
				SimpleDateFormat stdDate = ERPMobile.dateFormat;
				DecimalFormat d2f = ERPMobile.doble2dec;
				tv_fecha.setText(stdDate.format(MovimientoCartera.getFecha()));
				// Unmodified collections ("C") show their description as the concept and hide the
				// separate description row. With haber 0 the debe amount is shown, so debe 50 and
				// haber 0 displays 50 in the doble2dec format.
				if (MovimientoCartera.getTipo().equals("C") && !MovimientoCartera.isModificado() && MovimientoCartera.getHaber() == 0) {
					tv_ccartera.setText(MovimientoCartera.getDescripcion());
					ll_descripcion.setVisibility(View.GONE);
					tv_descripcion.setText(MovimientoCartera.getDescripcion());
					tv_importe.setText(d2f.format(MovimientoCartera.getDebe()));
				} else if (MovimientoCartera.getTipo().equals("C") && !MovimientoCartera.isModificado() && MovimientoCartera.getDebe() == 0) {
					tv_ccartera.setText(MovimientoCartera.getDescripcion());
					ll_descripcion.setVisibility(View.GONE);
					tv_descripcion.setText(MovimientoCartera.getDescripcion());
					tv_importe.setText(d2f.format(MovimientoCartera.getHaber()));
				} else {
					String sCCartera = MovimientoCartera.getConcepto_() + "-" + MovimientoCartera.getNombreConceptoCartera();
					tv_ccartera.setText(sCCartera);
					ll_descripcion.setVisibility(View.VISIBLE);
					tv_descripcion.setText(MovimientoCartera.getDescripcion());
					tv_importe.setText(d2f.format(MovimientoCartera.getHaber()));
				}
				// With no vendedor the text in tv_vendedor is cleared.
				if (MovimientoCartera.getVendedor() != null ) {
					tv_vendedor.setText(MovimientoCartera.getVendedor().getNombre());
				} else {
					tv_vendedor.setText("");
				}

				// Struck through when the amounts match, when it is marked collected, or when it
				// is a "C" with debe 0. For example, debe 30 and haber 30 is struck, while debe 30
				// and haber 10 on an uncollected "A" is not.
				if (MovimientoCartera.getHaber() == MovimientoCartera.getDebe() || MovimientoCartera.isCobrado() || (MovimientoCartera.getTipo().equals("C") && MovimientoCartera.getDebe() == 0)) {
					tv_fecha.setPaintFlags(tv_fecha.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					tv_ccartera.setPaintFlags(tv_ccartera.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					tv_descripcion.setPaintFlags(tv_descripcion.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					tv_importe.setPaintFlags(tv_importe.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					tv_vendedor.setPaintFlags(tv_vendedor.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					tv_fecha.setPaintFlags(tv_fecha.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					tv_ccartera.setPaintFlags(tv_ccartera.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					tv_descripcion.setPaintFlags(tv_descripcion.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					tv_importe.setPaintFlags(tv_importe.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					tv_vendedor.setPaintFlags(tv_vendedor.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				}
				// Modified movements are drawn green and the rest red. Both branches set every
				// field, so a recycled row never keeps an old colour.
				if (MovimientoCartera.isModificado()) {
					tv_fecha.setTextColor(mContext.getResources().getColor(R.color.verde));
					tv_ccartera.setTextColor(mContext.getResources().getColor(R.color.verde));
					tv_descripcion.setTextColor(mContext.getResources().getColor(R.color.verde));
					tv_importe.setTextColor(mContext.getResources().getColor(R.color.verde));
					tv_vendedor.setTextColor(mContext.getResources().getColor(R.color.verde));
				} else {
					tv_fecha.setTextColor(mContext.getResources().getColor(R.color.rojo));
					tv_ccartera.setTextColor(mContext.getResources().getColor(R.color.rojo));
					tv_descripcion.setTextColor(mContext.getResources().getColor(R.color.rojo));
					tv_importe.setTextColor(mContext.getResources().getColor(R.color.rojo));
					tv_vendedor.setTextColor(mContext.getResources().getColor(R.color.rojo));
				}
			} catch (Exception e) {
				Log.e("ERPMobile", "Error en AnticiposAdapter::getView", e);
			}
		}

		@Override
		public void onClick(View v) {
			try {
				// Does nothing unless a movement is bound and the host is a Documento; types other
				// than "A" and "C" are ignored.
				if (this.MovimientoCartera != null && mContext instanceof Documento) {
					if (this.MovimientoCartera.getTipo().equals("A")) {
						((Documento) mContext).clickAnticipo(this.MovimientoCartera);
					} else 	if (this.MovimientoCartera.getTipo().equals("C")) {
						// For collections a tap opens the same context menu a long press opens.
						v.showContextMenu();
					}
				}
			} catch (Exception e) {
				Log.e("ERPMobile", "Error en AnticiposAdapter::onClick", e);
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			try {
				// The date-change option depends on a stored preference that defaults to false
				// when it is absent.
				String keyCambioFechaCobro = ERPMobile.context.getResources().getString(R.string.key_permitir_cambio_fecha_cobros);
				boolean bPermitirCambioFechaCobro = ERPMobile.bdPrefs.getBoolean(keyCambioFechaCobro, false);
				View headerView =	mInflater.inflate(R.layout.header_context_menu,
						null);
				TextView titulo = (TextView) headerView.findViewById(R.id.context_menu_titulo);
				titulo.setText(R.string.menu_anticipos);
				menu.setHeaderView(headerView);
				// Casts the context to Activity to get its MenuInflater, which is where the
				// Activity requirement comes from.
				MenuInflater menuInflater =((Activity) mContext).getMenuInflater();
				menuInflater.inflate(R.menu.anticipos_menu_context, menu);

				MenuItem item_generar_cobro = menu.findItem(R.id.anticipo_menu_generar_cobro);
				MenuItem item_eliminar = menu.findItem(R.id.anticipo_menu_eliminar);
				MenuItem item_imprimir = menu.findItem(R.id.anticipo_menu_imprimir);
				MenuItem item_ver_pdf = menu.findItem(R.id.anticipo_menu_ver_pdf);
				MenuItem item_adjuntar_mail = menu.findItem(R.id.anticipo_menu_adjuntar_mail);
				MenuItem item_cancelar = menu.findItem(R.id.anticipo_menu_cancelar);
				MenuItem item_cambiar_fecha = menu.findItem(R.id.anticipo_menu_cambiar_fecha);

				// Printing is offered only when ERPMobile reports a mobile printer.
				if (!ERPMobile.hayImpresoraMovil()) {
					item_imprimir.setVisible(false);
				}
				// Only modified movements can be deleted from the menu; the vendor and permission
				// checks come later in onMenuItemClick.
				if (!MovimientoCartera.isModificado()) {
					item_eliminar.setVisible(false);
				} else if (MovimientoCartera.getVendedor_().equals(ERPMobile.vendedor.getVendedor_())) {
					ERPMobile.vendedor.getPvencimientos();
				}
				// Generating a collection is offered only for unmodified, uncollected movements
				// that are not "A", for example an unmodified "C" that is not yet collected.
				if (MovimientoCartera.getTipo().equals("A") || MovimientoCartera.isModificado()) {
					item_generar_cobro.setVisible(false);
				} else if (MovimientoCartera.getTipo().equals("C") && MovimientoCartera.isCobrado()) {
					item_generar_cobro.setVisible(false);
				}
				// The date option is only ever made visible here, never hidden. It needs the
				// preference on, type "A", "P" or "C", and either "MOBILE" in the subtype or local
				// changes.
				if (bPermitirCambioFechaCobro &&
						(MovimientoCartera.getTipo().equals("A") || MovimientoCartera.getTipo().equals("P") || MovimientoCartera.getTipo().equals("C"))
						&& (MovimientoCartera.getSubtipo().contains("MOBILE") || MovimientoCartera.isModificado())) {
					item_cambiar_fecha.setVisible(true);
				}

				// Every item routes to onMenuItemClick, which picks the action by item id.
				item_generar_cobro.setOnMenuItemClickListener(this);
				item_eliminar.setOnMenuItemClickListener(this);
				item_imprimir.setOnMenuItemClickListener(this);
				item_ver_pdf.setOnMenuItemClickListener(this);
				item_adjuntar_mail.setOnMenuItemClickListener(this);
				item_cancelar.setOnMenuItemClickListener(this);
				item_cambiar_fecha.setOnMenuItemClickListener(this);
			} catch (Exception e) {
				Log.e("ERPMobile", "Error en AnticiposAdapter::onCreateContextMenu", e);
			}
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			try {
				int itemId = item.getItemId();
				// Collecting is handed to the Documento host; with any other host the item does
				// nothing.
				if (itemId == R.id.anticipo_menu_generar_cobro) {
					if (mContext instanceof Documento) {
						((Documento) mContext).realizarCobro(MovimientoCartera);
					}
				} else if (itemId == R.id.anticipo_menu_eliminar) {
					// Deleting runs the checks in order: a movement from another vendor is refused
					// first, then missing permission, and only then does the delete go to the host
					// by type.
					if (!MovimientoCartera.getVendedor_().equals( ERPMobile.vendedor.getVendedor_())) {
						int Request = 14;
						String sTitulo = mContext.getResources().getString(R.string.eliminar_cobro);
						String sTexto = mContext.getResources().getString(R.string.no_eliminar_cobro_otro_vendedor);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						if (mContext instanceof Documento) {
							FragmentManager fm = ((Documento) mContext).getSupportFragmentManager();
							dialogFragment.show(fm, "Aviso dialogo");
						} else if (mContext instanceof OrdenReparacion)  {
							FragmentManager fm = ((OrdenReparacion) mContext).getSupportFragmentManager();
							dialogFragment.show(fm, "Aviso dialogo");
						}
					} else if (( ERPMobile.vendedor.getPvencimientos() &1) != 1) {
						int Request = 14;
						String sTitulo = mContext.getResources().getString(R.string.eliminar_cobro);
						String sTexto = mContext.getResources().getString(R.string.no_permiso_eliminar_cobro);
						AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
						// The warning is shown only when the host is a Documento or an
						// OrdenReparacion; with any other host nothing appears.
						if (mContext instanceof Documento) {
							FragmentManager fm = ((Documento) mContext).getSupportFragmentManager();
							dialogFragment.show(fm, "Aviso dialogo");
						} else if (mContext instanceof OrdenReparacion)  {
							FragmentManager fm = ((OrdenReparacion) mContext).getSupportFragmentManager();
							dialogFragment.show(fm, "Aviso dialogo");
						}
					} else if (MovimientoCartera.getTipo().equals("A")) {
						// Advances can be deleted from either host type.
						if (mContext instanceof Documento) {
							((Documento) mContext).deleteAnticipo(MovimientoCartera, true);
						} else if (mContext instanceof OrdenReparacion)  {
							((OrdenReparacion) mContext).deleteAnticipo(MovimientoCartera, true);
						}
					} else	if (MovimientoCartera.getTipo().equals("C")) {
						// Collections are deleted only when the host is a Documento.
						if (mContext instanceof Documento) {
							((Documento) mContext).deleteCobro(MovimientoCartera, true);
						}
					}
				} else if (itemId == R.id.anticipo_menu_imprimir) {
					MovimientoCartera.impresionReciboMovil();
				} else if (itemId == R.id.anticipo_menu_adjuntar_mail) {
					MovimientoCartera.adjuntarPDFMail();
				} else if (itemId == R.id.anticipo_menu_ver_pdf) {
					MovimientoCartera.verPDF();
				} else if (itemId == R.id.anticipo_menu_cancelar) {
					// Cancelar solo cierra el menú
				} else if (itemId == R.id.anticipo_menu_cambiar_fecha) {
					// The calendar starts at the movement's current date so the picker opens on
					// it. The listener then changes this same instance.
					final Calendar fechaCobro = Calendar.getInstance();
					fechaCobro.setTime(MovimientoCartera.getFecha());
					final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
									// The calendar is changed before the year check, but nothing
									// is saved unless the confirmation below is accepted.
									fechaCobro.set(year,monthOfYear,dayOfMonth);
									// A picked year of 1900 ends the change here without showing
									// the confirmation.
									if (year != 1900) {
										final int Request = 14;
										final String sTitulo = mContext.getResources().getString(R.string.actualizar_cobro);
										String sTexto = mContext.getResources().getString(R.string.cambiar_fecha_cobro);
										final AvisoDialog dialogFragment = AvisoDialog.newInstance(Request, sTitulo, sTexto);
										// Adds a negative button, so the user can back out and
										// leave the stored date as it was.
										dialogFragment.setNegBt(true);
										dialogFragment.setCallbackClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// On confirm the new date is written to the movement
												// and saved with a writable database. The whole list
												// is then redrawn so the row shows the new date.
												MovimientoCartera.setFecha(fechaCobro.getTime());
												ERPMobile.openDBWrite();
												DSMovimientoCartera dsMovimientoCartera = new DSMovimientoCartera();
												dsMovimientoCartera.updateMovimientoCartera(MovimientoCartera);
												notifyDataSetChanged();
												dialogFragment.dismiss();
											}
										});
										if (mContext instanceof Documento) {
											dialogFragment.show(((Documento) mContext).getSupportFragmentManager(), "Aviso dialogo");
										} else if (mContext instanceof OrdenReparacion)  {
											dialogFragment.show(((OrdenReparacion)mContext).getSupportFragmentManager(), "Aviso dialogo");
										}
									}
								}
							}, fechaCobro.get(Calendar.YEAR), fechaCobro.get(Calendar.MONTH), fechaCobro.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.setDeleteButtonText(mContext.getResources().getString(R.string.cancelar));
					// The picker uses the framework FragmentManager of the Activity, while the
					// confirmation uses the support manager of the host.
					datePickerDialog.show(((Activity) mContext).getFragmentManager(), "DateDialogFragment");


				}
			} catch (Exception e) {
				Log.e("ERPMobile", "Error en AnticiposAdapter::onCreateContextMenu", e);
			}
			// Always returns true, so the click counts as handled even when an action fails or is
			// ignored.
			return true;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the touch event unconsumed, so normal click and long-press
			// handling still happen.
			return false;
		}
	}
}

package com.galriren.fragments;

import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;
import com.galriren.notifications.TNotification;

/**
 * Screen that runs an online import from the ERP and reports each step. Every import section
 * (series/almacenes, artículos, clientes, contratos/acciones, documentos, cobros, reparaciones,
 * fabricación) has three widgets in the same slot: a CheckBox shown before the run, a ProgressBar
 * while the section runs, and an ImageView with the result once it ends. At most one of the three
 * is meant to be visible at a time.
 */
public class OnlineImportFragment extends Fragment implements ERPMobileDialogInterface {

	private LinearLayout layout_log;
	public TNotification Notificacion;
	/**
	 * Selects which section displays the cartera (portfolio movements) steps 45, 46 and 100. When
	 * true they are shown on the cobros row, and when false on the documentos row. Codes 45, 46
	 * and 100 must all read this same flag, or the progress bar started on one row would be
	 * stopped on the other.
	 */
	private boolean importar_cobros;
	/**
	 * When true, the next progress update first deletes the row at index 1 of layout_log. Steps
	 * that announce work in progress set it so their line is overwritten by the result that
	 * follows.
	 */
	boolean borrarUltimo = false;
	
	private CheckBox cb_series_almacenes;
	private CheckBox cb_articulos;
	private CheckBox cb_clientes;
	private CheckBox cb_contratos_acciones;
	private CheckBox cb_documentos;
	private CheckBox cb_cobros;
	private CheckBox cb_reparaciones;
	private CheckBox cb_fabricacion;
	
	private ProgressBar pb_series_almacenes;
	private ProgressBar pb_articulos;
	private ProgressBar pb_clientes;
	private ProgressBar pb_contratos_acciones;
	private ProgressBar pb_documentos;
	private ProgressBar pb_cobros;
	private ProgressBar pb_reparaciones;
	private ProgressBar pb_fabricacion;
	
	private ImageView ok_series_almacenes;
	private ImageView ok_articulos;
	private ImageView ok_clientes;
	private ImageView ok_contratos_acciones;
	private ImageView ok_documentos;
	private ImageView ok_cobros;
	private ImageView ok_reparaciones;
	private ImageView ok_fabricacion;
		
	/**
	 * Background import whose onProgressUpdate turns numeric step codes into log lines,
	 * notification text and per-section icons. Codes come in pairs: an even "start" code arms
	 * borrarUltimo and logs an "Importando..." line, and the following code logs the count. A
	 * count of "-1" means the step failed. A failure switches that section's icon to the cancel
	 * image, and that image stays until the section is started again.
	 */
	public class CargarDesdeERP extends AsyncTask<Void, String, Boolean> {
		
		// progreso[0]: import step code; progreso[1]: count ("-1" on error) or item name; progreso[2]: detail
		@Override
		protected void onProgressUpdate(String... progreso) {
			super.onProgressUpdate(progreso);
	
			try {
				// Only the detail slot is cleaned here. Any failure is swallowed on purpose: an
				// update shorter than three elements, or with a null detail, must still reach the
				// switch below. Later cases that read progreso[2] will throw for such updates, and
				// the outer catch then drops them.
				progreso[2] = progreso[2].replaceAll("java.lang.Exception:", "");
			} catch (Exception e) { }
			
			if (OnlineImportFragment.this.borrarUltimo == true) { 
				// The row at index 1 of layout_log is removed before anything else is drawn. A
				// step that set borrarUltimo on the previous update therefore has its transient
				// "Importando..." line replaced by whatever this update logs, instead of stacking
				// one line per step. The flag is reset right away so that only one line is removed
				// per armed update.
				OnlineImportFragment.this.layout_log.removeViewAt(1);
				OnlineImportFragment.this.borrarUltimo = false;
			}
					
			try {
				// The step code arrives as text. A code that does not parse as an integer throws,
				// and the outer catch discards the whole update silently. Nothing is logged and no
				// widget changes. Code values are a contract with the task that publishes
				// progress, so renumbering a case here needs the same change on the publishing
				// side.
				switch (Integer.valueOf(progreso[0])) {
					// Final state of the whole run. Every section drops its progress bar and
					// checkbox and shows its result icon, whatever it was set to during the run. A
					// section that never ran still shows its icon here. The closing text in
					// progreso[1] is logged at level 3, the same level used for the permissions
					// message in case 135.
					case 0:
						OnlineImportFragment.this.pb_series_almacenes.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_series_almacenes.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.cb_series_almacenes.setVisibility(View.GONE);
						OnlineImportFragment.this.pb_articulos.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_articulos.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.cb_articulos.setVisibility(View.GONE);
						OnlineImportFragment.this.pb_clientes.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_clientes.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.cb_clientes.setVisibility(View.GONE);
						OnlineImportFragment.this.pb_contratos_acciones.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_contratos_acciones.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.cb_contratos_acciones.setVisibility(View.GONE);
						OnlineImportFragment.this.pb_documentos.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_documentos.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.cb_documentos.setVisibility(View.GONE);
						OnlineImportFragment.this.pb_cobros.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_cobros.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.cb_cobros.setVisibility(View.GONE);
						OnlineImportFragment.this.pb_reparaciones.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_reparaciones.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.cb_reparaciones.setVisibility(View.GONE);
						OnlineImportFragment.this.pb_fabricacion.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_fabricacion.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.cb_fabricacion.setVisibility(View.GONE);
						OnlineImportFragment.this.log(progreso[1], 3);
						
						break;
		
					// Start of the series/almacenes section. It hides the checkbox, shows the
					// spinner and pushes an indeterminate, non-auto-cancelling notification. The
					// notification needs setAutoCancel(false) so it is not dismissed while the
					// import is still going. The same block is repeated for every section start
					// (45, 55, 57, 61, 97, 115, 172), differing only in the widgets and the second
					// text line.
					case 10:
						OnlineImportFragment.this.pb_series_almacenes.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.ok_series_almacenes.setVisibility(View.GONE);
						OnlineImportFragment.this.cb_series_almacenes.setVisibility(View.GONE);
						OnlineImportFragment.this.Notificacion.setBigTitulo(OnlineImportFragment.this.getString(R.string.notificacion_importar_titulo));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea1(OnlineImportFragment.this.getString(R.string.notificacion_importar_series_almacenes));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea2(OnlineImportFragment.this.getString(R.string.notificacion_acceder));
						OnlineImportFragment.this.Notificacion.setAutoCancel(false);
						OnlineImportFragment.this.Notificacion.setProgressIndeterminate(true);
						OnlineImportFragment.this.Notificacion.setSmallIcon(R.drawable.ic_anim_erpimport);
						OnlineImportFragment.this.Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
						OnlineImportFragment.this.Notificacion.updateNotification();
						// Armed so that "Importando series..." is replaced by the count line of
						// case 11.
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando series...");
						
						break;
					
					// "-1" in progreso[1] is the only failure signal. Any other text, including a
					// count of "0", is treated as success.
					case 11:
						// A successful series count explicitly sets the ok image. This section has
						// no other place where the icon is reset to ok before the run, unlike the
						// sections started by 45, 55, 57, 61, 97, 115 and 172.
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importadas " + progreso[1] + " series.");
							OnlineImportFragment.this.ok_series_almacenes.setImageResource(R.drawable.ic_actionbar_ok_color);
						}
						else {
							OnlineImportFragment.this.log("Error importando series.");
							OnlineImportFragment.this.ok_series_almacenes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 20:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando almacenes...");
						
						break;	
						
					// End of series/almacenes: the spinner started in case 10 is hidden here, not
					// in case 11, because almacenes are imported under the same row after series.
					case 21:
						OnlineImportFragment.this.pb_series_almacenes.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_series_almacenes.setVisibility(View.VISIBLE);
						
						// A failed almacenes import only switches the shared icon to cancel. A
						// success leaves whatever series set, so an earlier series failure stays
						// visible.
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importados " + progreso[1] + " almacenes.");
						}
						else {
							OnlineImportFragment.this.log("Error importando almacenes.");
							OnlineImportFragment.this.ok_series_almacenes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 31:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando tipos de iva...");
						
						break;	
						
					case 32:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importados " + progreso[1]+ " tipos de iva.");
						}
						else {
							OnlineImportFragment.this.log("Error importando tipos de iva.");
							// Sub-steps of artículos report failure on the artículos row even
							// though the artículos section is only started in case 57. If one of
							// them fails before 57, the cancel image is overwritten with ok when
							// 57 runs.
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
							
						break;	
						
					case 33:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando magnitudes...");
						
						break;	
							
					case 34:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importadas " + progreso[1]+ " magnitudes.");
						}
						else {
							OnlineImportFragment.this.log("Error importando magnitudes.");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;		
									
					case 35:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando familias...");
						
						break;	
					
					case 36:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importadas " + progreso[1]+ " familias.");
						}
						else {
							OnlineImportFragment.this.log("Error importando familias..");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
					
					case 37:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando subfamilias...");
						
						break;	
						
					case 38:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importadas " + progreso[1]+ " subfamilias.");
						}
						else {
							OnlineImportFragment.this.log("Error importando subfamilias.");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					// Start of artículos, either overall or for one family. An empty progreso[1]
					// selects the generic text, and any other value is taken as the family name.
					// Both branches arm borrarUltimo, so consecutive per-family lines replace one
					// another.
					case 39:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando artículos...");
						}
						else {
							OnlineImportFragment.this.log("Importando artículos de la familia " + progreso[1]);
						}
						
						break;	
						
					case 40:	
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " + progreso[1] + " artículos de la familia " + progreso[2]);
						}
						else {
							// On error the family comes from progreso[2], the detail slot, which
							// is also where the success branch takes it from. progreso[1] only
							// holds "-1" here.
							OnlineImportFragment.this.log("Error importando artículos de la familia " + progreso[2]);
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
	
					case 41:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando formas de pago...");
						
						break;	
					
					case 42:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importadas " + progreso[1]+ " formas de pago.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando formas de pago.");
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 43:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando rutas...");
						
						break;	
						
					case 44:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importadas " + progreso[1]+ " rutas.");			
						}
						else {
							OnlineImportFragment.this.log("Error importando rutas.");
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					// Start of cartera movements. The row chosen follows importar_cobros, and the
					// icon is reset to ok up front so that a later failure alone can turn it to
					// cancel.
					case 45:
						if(OnlineImportFragment.this.importar_cobros==true){
							OnlineImportFragment.this.pb_cobros.setVisibility(View.VISIBLE);
							OnlineImportFragment.this.ok_cobros.setVisibility(View.GONE);
							OnlineImportFragment.this.cb_cobros.setVisibility(View.GONE);
							OnlineImportFragment.this.ok_cobros.setImageResource(R.drawable.ic_actionbar_ok_color);
						}else{
							OnlineImportFragment.this.pb_documentos.setVisibility(View.VISIBLE);
							OnlineImportFragment.this.ok_documentos.setVisibility(View.GONE);
							OnlineImportFragment.this.cb_documentos.setVisibility(View.GONE);
							OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_ok_color);
						}
						OnlineImportFragment.this.Notificacion.setBigTitulo(OnlineImportFragment.this.getString(R.string.notificacion_importar_titulo));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea1(OnlineImportFragment.this.getString(R.string.notificacion_importar_cobros));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea2(OnlineImportFragment.this.getString(R.string.notificacion_acceder));
						OnlineImportFragment.this.Notificacion.setAutoCancel(false);
						OnlineImportFragment.this.Notificacion.setProgressIndeterminate(true);
						OnlineImportFragment.this.Notificacion.setSmallIcon(R.drawable.ic_anim_erpimport);
						OnlineImportFragment.this.Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
						OnlineImportFragment.this.Notificacion.updateNotification();
						OnlineImportFragment.this.borrarUltimo = true;		
						
						OnlineImportFragment.this.log("Importando movimientos de cartera...");       			
						
						break;	
						
					// Count of cartera movements. An empty detail means the count is global, and
					// otherwise progreso[2] names the ruta. A success always sets the row icon
					// back to ok, even if an earlier cartera update in the same run set cancel. On
					// failure the row chosen by importar_cobros gets the cancel image.
					case 46:
						if (!progreso[1].equals("-1")) {
							if (progreso[2].isEmpty()) {
								if (progreso[1] == String.valueOf(0)) {
									OnlineImportFragment.this.borrarUltimo = true;
								}
								
								OnlineImportFragment.this.log("Importados " + progreso[1] + " movimientos de cartera");
							}
							else {
								if (progreso[1] == String.valueOf(0)) {
									OnlineImportFragment.this.borrarUltimo = true;
								}
								
								OnlineImportFragment.this.log("Importados " + progreso[1] + " movimientos de cartera de la ruta " + progreso[2]);
							}
							
							if (OnlineImportFragment.this.importar_cobros == true) {
								OnlineImportFragment.this.ok_cobros.setImageResource(R.drawable.ic_actionbar_ok_color);
							}
							else {
								OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_ok_color);
							}
						}
						else {
							OnlineImportFragment.this.log("Error importando movimientos de cartera.");
							
							if (OnlineImportFragment.this.importar_cobros == true) {
								OnlineImportFragment.this.ok_cobros.setImageResource(R.drawable.ic_actionbar_cancel_color);
							}
							else {
								OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_cancel_color);
							}
						}
				        		
						break;	
	
					case 47:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando tarifas de venta...");
						
						break;	
						
					// Lines per tariff/family, with the name in progreso[2]. A failure marks
					// clientes, as does case 85.
					case 48:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " lineas de la tarifa/familia " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando tarifa de venta " + progreso[2]);
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 49:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando pedidos...");
						
						break;	
						
					// Orders per day. A failure marks documentos.
					case 50:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " pedidos del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando pedidos del día " + progreso[2]);
							OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 51:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando albaranes y facturas...");
						
						break;	
						
					// Delivery notes and invoices per day. A failure marks documentos. Case 171 is
					// the variant that always arms removal.
					case 52:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " alb. y facts. del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando albaranes del día " + progreso[2]);
							OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					// Clients are announced per ruta. An empty detail produces "sin ruta" rather
					// than an empty name. progreso[2] must be present, or the update is dropped by
					// the outer catch.
					case 53:
						String sClienteRutaInicio = "sin ruta";
						
						if (!progreso[2].isEmpty()) {
							sClienteRutaInicio = "de la ruta " + progreso[2];
						}
						
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando clientes " + sClienteRutaInicio);
						
						break;	
						
					// Same ruta wording as case 53. This count does not arm borrarUltimo, so each
					// per-ruta result stays in the log while the start line before it is replaced.
					case 54:
						String sClienteRuta = "sin ruta";
						
						if (!progreso[2].isEmpty()) {
							sClienteRuta = "de la ruta " + progreso[2];
						}
						
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importados " + progreso[1] + " clientes " + sClienteRuta);
						}
						else {
							OnlineImportFragment.this.log("Error importando clientes " + sClienteRuta);
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 55:
						// Start of clientes. Resetting the icon to ok here is what lets the many
						// clientes sub-steps (42, 44, 48, 54, 60, 66, 85, 104, 114, 118, 137, 145)
						// flag cancel independently later.
						OnlineImportFragment.this.pb_clientes.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.ok_clientes.setVisibility(View.GONE);
						OnlineImportFragment.this.cb_clientes.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_ok_color);
						OnlineImportFragment.this.Notificacion.setBigTitulo(OnlineImportFragment.this.getString(R.string.notificacion_importar_titulo));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea1(OnlineImportFragment.this.getString(R.string.notificacion_importar_clientes));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea2(OnlineImportFragment.this.getString(R.string.notificacion_acceder));
						OnlineImportFragment.this.Notificacion.setAutoCancel(false);
						OnlineImportFragment.this.Notificacion.setProgressIndeterminate(true);
						OnlineImportFragment.this.Notificacion.setSmallIcon(R.drawable.ic_anim_erpimport);
						OnlineImportFragment.this.Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
						OnlineImportFragment.this.Notificacion.updateNotification();
						
						break;	
						
					case 56:
						// End of clientes: only visibility changes, so the icon keeps whatever
						// ok/cancel state the sub-steps left.
						OnlineImportFragment.this.pb_clientes.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_clientes.setVisibility(View.VISIBLE);
						
						break;	
						
					case 57:
						// Start of artículos, resetting its icon to ok. The end is case 58.
						OnlineImportFragment.this.pb_articulos.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.ok_articulos.setVisibility(View.GONE);
						OnlineImportFragment.this.cb_articulos.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_ok_color);
						OnlineImportFragment.this.Notificacion.setBigTitulo(OnlineImportFragment.this.getString(R.string.notificacion_importar_titulo));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea1(OnlineImportFragment.this.getString(R.string.notificacion_importar_articulos));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea2(OnlineImportFragment.this.getString(R.string.notificacion_acceder));
						OnlineImportFragment.this.Notificacion.setAutoCancel(false);
						OnlineImportFragment.this.Notificacion.setProgressIndeterminate(true);
						OnlineImportFragment.this.Notificacion.setSmallIcon(R.drawable.ic_anim_erpimport);
						OnlineImportFragment.this.Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
						OnlineImportFragment.this.Notificacion.updateNotification();
						
						break;
								
					case 58:
						OnlineImportFragment.this.pb_articulos.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_articulos.setVisibility(View.VISIBLE);
						
						break;		
										
					case 59:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando vendedores...");
						
						break;	
						
					case 60:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importados " +  progreso[1] +  " vendedores.");
						}
						else {
							OnlineImportFragment.this.log("Error importando vendedores.");
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
	
					case 61:
						// Start of documentos. Pedidos, albaranes, presupuestos, referencias and
						// envíos report against this row.
						OnlineImportFragment.this.pb_documentos.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.ok_documentos.setVisibility(View.GONE);
						OnlineImportFragment.this.cb_documentos.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_ok_color);
						OnlineImportFragment.this.Notificacion.setBigTitulo(OnlineImportFragment.this.getString(R.string.notificacion_importar_titulo));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea1(OnlineImportFragment.this.getString(R.string.notificacion_importar_documentos));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea2(OnlineImportFragment.this.getString(R.string.notificacion_acceder));
						OnlineImportFragment.this.Notificacion.setAutoCancel(false);
						OnlineImportFragment.this.Notificacion.setProgressIndeterminate(true);
						OnlineImportFragment.this.Notificacion.setSmallIcon(R.drawable.ic_anim_erpimport);
						OnlineImportFragment.this.Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
						OnlineImportFragment.this.Notificacion.updateNotification();
						
						break;	
						
					case 62:
						OnlineImportFragment.this.pb_documentos.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_documentos.setVisibility(View.VISIBLE);
						
						break;
						
					case 63:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando formas de envío...");
						
						break;	
						
					case 64:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importadas " +  progreso[1] +  " formas de envío");
						}
						else {
							OnlineImportFragment.this.log("Error importando formas de envío.");
							OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
							
					case 65:
						
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando conceptos de cartera...");
				        		    		
						break;	
							
					case 66:
						if (!progreso[1].equals("-1")) {					
							OnlineImportFragment.this.log("Importados " +  progreso[1] +  " conceptos de cartera.");
						}
						else {
							OnlineImportFragment.this.log("Error importando conceptos de cartera.");
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
							
					case 67:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando propiedades...");
				        		    		
						break;	
						
					case 68:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1]+ " propiedades ");				
						}
						else {
							OnlineImportFragment.this.log("Error importando propiedades");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;		
						
					case 69:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando desgloses...");
						}
						else {
							OnlineImportFragment.this.log("Importando desgloses de la familia " + progreso[1]);
						}
						
						break;		
						
					case 70:		
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " desgloses de la familia " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando desgloses");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 71:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando valores de propiedades...");
						}
						else {
							OnlineImportFragment.this.log("Importando valores de la prop. " + progreso[1]);
						}
						
						break;
						
					case 72:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " valores de la prop. " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando valores de propiedades");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 73:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando stocks de desgloses...");
						}
						else {
							OnlineImportFragment.this.log("Importando stocks de desgloses de la familia " + progreso[1]);
						}
						
						break;
						
					case 74:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " + progreso[1] + " stocks de desgloses de la familia " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando stocks de desgloses");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 75:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando valores de desgloses...");
						}
						else {
							OnlineImportFragment.this.log("Importando valores de desgloses de la familia " +  progreso[1]);
						}
						
						break;
						
					case 76:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " valores de desgloses de la familia " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando valores de desgloses");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
										
						break;
							
					case 79:
						OnlineImportFragment.this.borrarUltimo = true;
						OnlineImportFragment.this.log("Importando valores de propiedades de documentos...");
						
						break;
						
					// Document property values per day. A failure marks artículos.
					case 80:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " valores" + " del día " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando valores de props de docs del día " +  progreso[2]);
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 81:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando stocks...");
						}
						else {
							OnlineImportFragment.this.log("Importando stocks de la familia " + progreso[1]);
						}
						
						break;	
						
					case 82:			
						if (!progreso[1].equals("-1")) {							
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " stocks de la familia " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando stocks");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 83:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando códigos de barras...");
						}
						else {
							OnlineImportFragment.this.log("Importando cód. barras de la familia " +  progreso[1]);
						}
						
						break;	
						
					case 84:			
						if (!progreso[1].equals("-1")) {							
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " cód. barras de la familia " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando códigos de barras");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					// Sale tariff lines reported without a start code of their own. A failure
					// marks clientes.
					case 85:					
						if (!progreso[1].equals("-1")) {							
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " lineas de la tarifa " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando tarifa de venta " + progreso[2]);
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 86:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando contratos de clientes...");
						
						break;
						
					// Contracts per client, with the client in progreso[2]. A failure marks
					// contratos/acciones.
					case 87:
						if (!progreso[1].equals("-1")) {							
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " contratos del cliente " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando contratos del cliente " + progreso[2]);
							OnlineImportFragment.this.ok_contratos_acciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 88:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando acciones de clientes...");
						
						break;
						
					// Actions per client. A failure marks contratos/acciones.
					case 89:
						if (!progreso[1].equals("-1")) {							
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1]+ " acciones del cliente " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando acciones del cliente " + progreso[2]);
							OnlineImportFragment.this.ok_contratos_acciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 90:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando canales...");
						
						break;
						
					case 91:
						if (!progreso[1].equals("-1")) {														
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " canales.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando canales.");
							OnlineImportFragment.this.ok_contratos_acciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 92:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando estados...");
						
						break;	
						
					case 93:
						if (!progreso[1].equals("-1")) {							
													
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " estados.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando estados.");
							OnlineImportFragment.this.ok_contratos_acciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 94:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando datos de acciones...");
						
						break;	
						
					case 95:
						if (!progreso[1].equals("-1")) {														
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " documentos asociados.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando documentos asociados.");
							OnlineImportFragment.this.ok_contratos_acciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					// Closing line for associated data. It still arms borrarUltimo, so it is
					// removed by the very next update.
					case 96:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Finalizada importación de datos asociados");
						
						break;
						
					case 97:
						// Start of contratos/acciones. The end is case 98.
						OnlineImportFragment.this.pb_contratos_acciones.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.ok_contratos_acciones.setVisibility(View.GONE);
						OnlineImportFragment.this.cb_contratos_acciones.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_contratos_acciones.setImageResource(R.drawable.ic_actionbar_ok_color);
						OnlineImportFragment.this.Notificacion.setBigTitulo(OnlineImportFragment.this.getString(R.string.notificacion_importar_titulo));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea1(OnlineImportFragment.this.getString(R.string.notificacion_importar_contratos_acciones));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea2(OnlineImportFragment.this.getString(R.string.notificacion_acceder));
						OnlineImportFragment.this.Notificacion.setAutoCancel(false);
						OnlineImportFragment.this.Notificacion.setProgressIndeterminate(true);
						OnlineImportFragment.this.Notificacion.setSmallIcon(R.drawable.ic_anim_erpimport);
						OnlineImportFragment.this.Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
						OnlineImportFragment.this.Notificacion.updateNotification();
						
						break;	
						
					case 98:
						OnlineImportFragment.this.pb_contratos_acciones.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_contratos_acciones.setVisibility(View.VISIBLE);
						
						break;
						
					// End of cartera. It must pick the same row as case 45, which is why it tests
					// importar_cobros again instead of always stopping the cobros spinner.
					case 100:
						if(OnlineImportFragment.this.importar_cobros==true){
							OnlineImportFragment.this.pb_cobros.setVisibility(View.GONE);
							OnlineImportFragment.this.ok_cobros.setVisibility(View.VISIBLE);
						}else{
							OnlineImportFragment.this.pb_documentos.setVisibility(View.GONE);
							OnlineImportFragment.this.ok_documentos.setVisibility(View.VISIBLE);
						}
						
						break;	
						
					// Success arms borrarUltimo on every count, so each cobros-linked count
					// replaces the previous one. Only case 102 leaves a permanent summary.
					case 101:
						if (!progreso[1].equals("-1")) {	
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " documentos asociados a cobros");				
						}
						else {
							OnlineImportFragment.this.log("Error importando documentos asociados a cobros");
							OnlineImportFragment.this.ok_cobros.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					// Summary line that does not arm borrarUltimo, so it stays in the log.
					// progreso[1] carries the total.
					case 102: 					
						
						OnlineImportFragment.this.log("Finalizada importación de " +  progreso[1] + " documentos asociados a cobros");
						
						break;
						
					case 103:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando posibles clientes...");
						
						break;	
						
					// Prospective clients count. A failure marks clientes.
					case 104:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " posibles clientes");				
						}
						else {
							OnlineImportFragment.this.log("Error importando posibles clientes");
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 105:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando acciones de posibles clientes...");
						
						break;	
						
					// Actions per prospective client. A failure marks contratos/acciones rather
					// than clientes.
					case 106:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1]+ " acciones del pos. cliente " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando acciones del pos. cliente " + progreso[2]);
							OnlineImportFragment.this.ok_contratos_acciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;					
						
					// An empty progreso[1] announces the step. Any other value is treated as a
					// file path and only its last backslash-separated segment is shown. For
					// "C:\fotos\a.jpg", lastIndexOf gives 8 and the line shows "a.jpg". A value
					// with no backslash gives -1 + 1 = 0, so the whole string is shown.
					case 107:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando imagenes de artículos...");
						}
						else {
							OnlineImportFragment.this.log("Importada imagen " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()));
						}
						
						break;
						
					case 108:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1]+ " imagenes de artículos");				
						}
						else {
							OnlineImportFragment.this.log("Error importando imagenes de artículos");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 109:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando presupuestos...");
						
						break;	
						
					// Quotes per day. A failure marks documentos.
					case 110:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " presupuestos del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando presupuestos del día " + progreso[2]);
							OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 111:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando referencias de líneas...");
						
						break;	
						
					// Line references per day. A failure marks documentos.
					case 112:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " referencias del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando referencias de líneas");
							OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
					
					case 113:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando subcuentas de clientes...");
						
						break;	
					
					case 114:
						// A count of "-1" is the failure marker. Any other value is logged with
						// the client from progreso[2].
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}

							if (progreso[1] == String.valueOf(1)) {
								OnlineImportFragment.this.log("Importada " +  progreso[1] + " subcuenta del cliente " + progreso[2]);
							}
							else {
								OnlineImportFragment.this.log("Importadas " +  progreso[1] + " subcuentas del cliente " + progreso[2]);
							}
						}
						else {
							OnlineImportFragment.this.log("Error importando subcuentas del cliente " + progreso[2]);
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}

						break;
					
					// Start of reparaciones. The end is case 116. Repair items, states, orders and
					// their properties flag this row, while objetos de reparación (case 118)
					// report on clientes.
					case 115:
						OnlineImportFragment.this.pb_reparaciones.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.ok_reparaciones.setVisibility(View.GONE);
						OnlineImportFragment.this.cb_reparaciones.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_reparaciones.setImageResource(R.drawable.ic_actionbar_ok_color);
						OnlineImportFragment.this.Notificacion.setBigTitulo(OnlineImportFragment.this.getString(R.string.notificacion_importar_titulo));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea1(OnlineImportFragment.this.getString(R.string.notificacion_importar_reparaciones));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea2(OnlineImportFragment.this.getString(R.string.notificacion_acceder));
						OnlineImportFragment.this.Notificacion.setAutoCancel(false);
						OnlineImportFragment.this.Notificacion.setProgressIndeterminate(true);
						OnlineImportFragment.this.Notificacion.setSmallIcon(R.drawable.ic_anim_erpimport);
						OnlineImportFragment.this.Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
						OnlineImportFragment.this.Notificacion.updateNotification();
						
						break;	
						
					case 116:
						OnlineImportFragment.this.pb_reparaciones.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_reparaciones.setVisibility(View.VISIBLE);
						
						break;
						
					case 117:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando objetos de reparaciones de clientes...");
						
						break;	
						
					// Repair objects per client. A failure marks the clientes row, not
					// reparaciones.
					case 118:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " objetos del cliente " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando objetos del cliente " + progreso[2]);
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 119:
						OnlineImportFragment.this.borrarUltimo = true;
				
						OnlineImportFragment.this.log("Importando trabajos de reparación...");
				
						break;	
				
					case 120:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " trabajos de reparación.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando trabajos de reparación.");
							OnlineImportFragment.this.ok_reparaciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
					
					case 121:
						OnlineImportFragment.this.borrarUltimo = true;
				
						OnlineImportFragment.this.log("Importando estados de reparación...");
				
						break;	
				
					case 122:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " estados de reparación.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando estados de reparación.");
							OnlineImportFragment.this.ok_reparaciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
					
					case 123:
						OnlineImportFragment.this.borrarUltimo = true;
				
						OnlineImportFragment.this.log("Importando items y máquinas ...");
				
						break;	
				
					case 124:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " items y máquinas.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando items y máquinas.");
							OnlineImportFragment.this.ok_reparaciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
					
					case 125:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando órdenes de reparación...");
						
						break;	
						
					// Orders per day, with the day in progreso[2]. A failure marks reparaciones.
					case 126:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " órdenes del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando órdenes del día " + progreso[2]);
							OnlineImportFragment.this.ok_reparaciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 127:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando propiedades de órdenes de reparación...");
						
						break;	
						
					// Order properties per day. A failure marks reparaciones.
					case 128:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " propiedades de órdenes del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando propiedades de órdenes del día " + progreso[2]);
							OnlineImportFragment.this.ok_reparaciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 129:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando ficheros de artículos...");
						}
						else {
							OnlineImportFragment.this.log("Importando ficheros del artículo " + progreso[1]);		
						}
						
						break;	
						
					// Files per article. This case never arms removal, so every article's count
					// line stays.
					case 130:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " ficheros del artículo " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando ficheros");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
					
						break;	
				
					// File cases 131 to 134, 138 and 139 only log a line and leave borrarUltimo
					// alone. Their line therefore survives, and the row index 1 logic is not
					// disturbed. The name is cut after the last backslash: "D:\doc\x.pdf" shows
					// "x.pdf".
					case 131:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " del artículo " + progreso[2] + " no modificado. No importado.");
						
						break;	
						
					case 132:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " del artículo " + progreso[2] + " supera tamaño máximo. No importado.");
						
						break;
									
					case 133:
						OnlineImportFragment.this.log("Imagen " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " no modificada. No importada.");
				        		
						break;	
						
					case 134:
						OnlineImportFragment.this.log("Imagen " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " supera tamaño máximo. No importado.");
				        		
						break;
						
					// Logged at level 3 and never armed for removal, so the permission message
					// stays visible.
					case 135:
						OnlineImportFragment.this.log("ERPMobile no tiene permisos de escritura. Conceda permisos a esta aplicación desde el gestor de aplicaciones.", 3);
				        		
						break;
					
					case 136:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando contactos de clientes...");
						
						break;
						
					// Contacts per client. The client name is quoted in the error line so that an
					// empty name is still visible.
					case 137:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
	
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " contactos del cliente " + progreso[2]);		
						}
						else {
							OnlineImportFragment.this.log("Error importando contactos del cliente '" + progreso[2] + "'");
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}

						break;
						
					case 138:
						OnlineImportFragment.this.log("Error importando fichero: " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + ": " + progreso[2]);
						
						break;	
						
					case 139:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " del artículo " + progreso[2] + " esta vacio o es erroneo. No importado.");
						
						break;
						
					// Cases 140 to 147 are the variants of the per-family counts that arm
					// borrarUltimo on every success, not only on some counts. The next family's
					// line therefore always replaces this one.
					case 140:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " valores de la prop. " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando valores de propiedades");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;		
						
					case 141:		
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " desgloses de la familia " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando desgloses");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 142:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " valores de desgloses de la familia " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando valores de desgloses");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
							
						break;
						
					case 143:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " + progreso[1] + " stocks de desgloses de la familia " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando stocks de desgloses");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
									
						break;
						
					case 144:			
						if (!progreso[1].equals("-1")) {							
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " cód. barras de la familia " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando códigos de barras");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					// Ruta wording as in case 53. Each success arms removal, so only the latest
					// ruta count remains.
					case 145:
						String sClienteRutaSplit = "sin ruta";
				
						if (!progreso[2].isEmpty()) {
							sClienteRutaSplit = "de la ruta " + progreso[2];
						}
				
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " clientes " + sClienteRutaSplit);				
						}
						else {
							OnlineImportFragment.this.log("Error importando clientes " + sClienteRutaSplit);
							OnlineImportFragment.this.ok_clientes.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 146:			
						if (!progreso[1].equals("-1")) {							
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " artículos de la familia " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando artículos");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 147:			
						if (!progreso[1].equals("-1")) {							
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importados " +  progreso[1]+ " stocks de la familia " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando stocks");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 148:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando relaciones artículo-propiedad...");
						
						break;	
						
					// Count of article-property relations. A failure marks artículos.
					case 149:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " relaciones artículo-propiedad");
						}
						else {
							OnlineImportFragment.this.log("Error importando relaciones artículo-propiedad");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					// Only an empty progreso[1] logs a line. Any other value logs nothing but
					// still arms borrarUltimo, so the next update removes the row that was
					// previously at index 1. Case 160 behaves the same way.
					case 150:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando ofertas...");
						}
						
						break;
						
					case 151:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " ofertas.");
						}
						else {
							OnlineImportFragment.this.log("Error importando ofertas");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					// Count of offers. A failure marks artículos.
					case 152:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " ofertas.");
						}
						else {
							OnlineImportFragment.this.log("Error importando ofertas");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 153:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando detalles de ofertas...");
						}
						else {
							OnlineImportFragment.this.log("Importando detalles de la oferta " + progreso[1]);
						}
						
						break;
						
					// The success text says "Importando": the count is shown as in progress and
					// armed for replacement by the next update, typically the matching case 155.
					// Case 164 pairs with 165 the same way.
					case 154:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importando " +  progreso[1] + " detalles de la oferta " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando detalles de ofertas");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					// Count for one offer's details. The offer identifier comes from progreso[2],
					// and a failure marks the artículos row.
					case 155:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " detalles de la oferta " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando detalles de ofertas");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
					
					case 160:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando tarifas de artículos...");
						}
						
						break;
						
					case 161:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " tarifas de artículos.");
						}
						else {
							OnlineImportFragment.this.log("Error importando tarifas de artículos");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 162:
						// Count of article tariffs. A failure marks artículos.
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " tarifas de artículos.");
						}
						else {
							OnlineImportFragment.this.log("Error importando tarifas de artículos");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 163:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando detalles de tarifas de artículos...");
						}
						else {
							OnlineImportFragment.this.log("Importando detalles de la tarifa " + progreso[1]);
						}
						
						break;
						
					case 164:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importando " +  progreso[1] + " detalles de la tarifa " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando detalles de tarifas de artículos");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					// Count for one tariff's details, pairing with the "Importando" line of case
					// 164. A failure marks artículos.
					case 165:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " detalles de la tarifa " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando detalles de tarifas de artículos");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
							
					// Informational only. It reports what the configuration skipped, does not
					// touch any icon, and does not arm removal.
					case 170:
						OnlineImportFragment.this.log("No importados " + progreso[1] + " por configuración");
					
						break;
						
					case 171:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							                         
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " alb. y facts. del día " + progreso[2]);				
						}
						else {
							OnlineImportFragment.this.log("Error importando albaranes " + progreso[2]);
							OnlineImportFragment.this.ok_documentos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 172:
						// Start of fabricación. The end is case 173, and sub-steps 175, 177, 179,
						// 181 and 182 flag cancel on this row.
						OnlineImportFragment.this.pb_fabricacion.setVisibility(View.VISIBLE);
						OnlineImportFragment.this.ok_fabricacion.setVisibility(View.GONE);
						OnlineImportFragment.this.cb_fabricacion.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_fabricacion.setImageResource(R.drawable.ic_actionbar_ok_color);
						OnlineImportFragment.this.Notificacion.setBigTitulo(OnlineImportFragment.this.getString(R.string.notificacion_importar_titulo));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea1(OnlineImportFragment.this.getString(R.string.notificacion_importar_fabricacion));
						OnlineImportFragment.this.Notificacion.setBigTextoLinea2(OnlineImportFragment.this.getString(R.string.notificacion_acceder));
						OnlineImportFragment.this.Notificacion.setAutoCancel(false);
						OnlineImportFragment.this.Notificacion.setProgressIndeterminate(true);
						OnlineImportFragment.this.Notificacion.setSmallIcon(R.drawable.ic_anim_erpimport);
						OnlineImportFragment.this.Notificacion.setLargeIcon(R.drawable.ic_actionbar_erpmobile);
						OnlineImportFragment.this.Notificacion.updateNotification();
						
						break;	
						
					case 173:
						OnlineImportFragment.this.pb_fabricacion.setVisibility(View.GONE);
						OnlineImportFragment.this.ok_fabricacion.setVisibility(View.VISIBLE);
						
						break;	
						
					case 174:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando procesos de fabricación...");
						
						break;	
						
					case 175:
						if (!progreso[1].equals("-1")) {								                      
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " procesos de fabricación.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando procesos de fabricación.");
							OnlineImportFragment.this.ok_fabricacion.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					case 176:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando partes de fabricación...");
						
						break;	
						
					// Fabrication parts per day. A failure marks fabricación.
					case 177:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " partes de fabricación del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando partes de fabricación del día " + progreso[2]);
							OnlineImportFragment.this.ok_fabricacion.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 178:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando propiedades de partes de fabricación...");
						
						break;	
						
					// Part properties per day. A failure marks fabricación.
					case 179:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " propiedades de partes de fabricación del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando propiedades de partes de fabricación del día " + progreso[2]);
							OnlineImportFragment.this.ok_fabricacion.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 180:
						OnlineImportFragment.this.borrarUltimo = true;
						
						OnlineImportFragment.this.log("Importando fórmulas de fabricación...");
						
						break;	
						
					case 181:
						if (!progreso[1].equals("-1")) {                   		                  
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " fórmulas de fabricación.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando fórmulas de fabricación.");
							OnlineImportFragment.this.ok_fabricacion.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					// Items and machines counted under fabricación. Same text as case 124, but a
					// failure marks fabricación instead of reparaciones.
					case 182:
						if (!progreso[1].equals("-1")) {                   		                  
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " items y máquinas.");				
						}
						else {
							OnlineImportFragment.this.log("Error importando items y máquinas.");
							OnlineImportFragment.this.ok_fabricacion.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;
						
					case 183:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando ficheros de documentos...");
						}
						else {
							OnlineImportFragment.this.log("Importando ficheros del documento " + progreso[1]);		
						}
						
						break;	
						
					// Document file counts report failure on the artículos row. Case 190 does the
					// same for order files.
					case 184:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " ficheros del documento " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando fichero");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
					
						break;	
						
					case 185:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " del documento " + progreso[2] + " no modificado. No importado.");
						
						break;
						
					case 186:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " del documento " + progreso[2] + " supera tamaño máximo. No importado.");
						
						break;
						
					case 187:
						OnlineImportFragment.this.log("Error importando fichero: " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + ": " + progreso[2]);
						
						break;
						
					case 188:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " del documento " + progreso[2] + " esta vacio o es erroneo. No importado.");
						
						break;
					
					case 189:
						OnlineImportFragment.this.borrarUltimo = true;
						
						if (progreso[1].equals("")) {
							OnlineImportFragment.this.log("Importando ficheros de ordenes de reparación...");
						}
						else {
							OnlineImportFragment.this.log("Importando ficheros de la orden " + progreso[1]);		
						}
						
						break;	
						
					case 190:
						if (!progreso[1].equals("-1")) {
							if (progreso[1] == String.valueOf(0)) {
								OnlineImportFragment.this.borrarUltimo = true;
							}
							
							OnlineImportFragment.this.log("Importados " +  progreso[1] + " ficheros de la orden " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando fichero");
							OnlineImportFragment.this.ok_articulos.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
					
						break;	
				
					case 191:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " de la orden " + progreso[2] + " no modificado. No importado.");
						
						break;
						
					case 192:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " de la orden " + progreso[2] + " supera tamaño máximo. No importado.");
						
						break;
						
					case 193:
						OnlineImportFragment.this.log("Error importando fichero: " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + ": " + progreso[2]);
						
						break;
						
					case 194:
						OnlineImportFragment.this.log("Fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()) + " de la orden " + progreso[2] + " esta vacio o es erroneo. No importado.");
						
						break;
						
					// Case 195 strips the path to its last backslash segment, while 196 and 197
					// log progreso[1] exactly as given.
					case 195:
						OnlineImportFragment.this.log("Importado fichero " + progreso[1].substring(progreso[1].lastIndexOf("\\") + 1, progreso[1].length()));
						
						break;	
						
					case 196:
						OnlineImportFragment.this.log("Importado fichero " + progreso[1]);
						
						break;
					
					case 197:
						OnlineImportFragment.this.log("Importado fichero " + progreso[1]);
						
						break;
					
					// Each successful order count arms removal, so only the latest day's line
					// stays. A failure keeps its line and marks reparaciones as cancelled.
					case 198:
						if (!progreso[1].equals("-1")) {
							OnlineImportFragment.this.borrarUltimo = true;
							
							OnlineImportFragment.this.log("Importadas " +  progreso[1] + " órdenes del día " + progreso[2]);
						}
						else {
							OnlineImportFragment.this.log("Error importando órdenes " + progreso[2]);
							OnlineImportFragment.this.ok_reparaciones.setImageResource(R.drawable.ic_actionbar_cancel_color);
						}
						
						break;	
						
					// Any code without a case logs progreso[1] at level 2. Unknown steps still
					// show their text as long as progreso[1] exists.
					default: OnlineImportFragment.this.log(progreso[1], 2);
				}
			}
			catch (Exception e) { }
		}
	}
	
}

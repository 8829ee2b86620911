package com.galriren.fragments;

import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.interfaces.ERPMobileDialogInterface;
import java.util.Calendar;
import java.util.Date;

/**
 * Fragment that shows, for each kind of online import, a short summary of the filters stored in
 * ERPMobile.bdPrefs. It also works out the start dates for breakdowns, documents, contracts and
 * actions, repair orders and production reports. The five Calendar fields hold those start dates.
 * Each one is rebuilt on every call to cargarTips, so its value reflects the preferences at the
 * time of that call.
 */
public class OnlineImportFragment extends Fragment implements ERPMobileDialogInterface {
	private Calendar fechaDesgloses, fechaDocumentos, fechaContratosAcciones,
			fechaOrdenesReparacion, fechaPartesFabricacion;

	private TextView tv_series_almacenes_tip;
	private TextView tv_articulos_tip;
	private TextView tv_documentos_tip;
	private TextView tv_contratos_acciones_tip;
	private TextView tv_clientes_tip;
	private TextView tv_reparaciones_tip;
	private TextView tv_fabricacion_tip;
	private TextView tv_cobros_tip;

	private void log(String texto) {
		log(texto, 1);
	}

	/**
	 * Reads every import preference, computes the start dates and writes one summary per section
	 * into the tip TextViews. All eight TextViews must already be assigned before this runs,
	 * because the final setText calls dereference them without a check. A non-numeric period
	 * quantity makes Integer.valueOf throw NumberFormatException, which is not caught here and
	 * leaves this method without updating any tip.
	 */
	private void cargarTips() {
		// Breve espera antes de leer las preferencias
		try {
			// This blocks the calling thread for 250 ms. An interruption is swallowed, so the
			// method carries on as if the wait had finished.
			Thread.sleep(250);
		} catch (Exception e) {
		}

		/************ SERIES Y ALMACENES ************************/
		String ser_import = "";
		String alm_import = "";
		String ul_ser = "";
		String ul_alm = "";
		String sSeriesInactivas;
		// An empty stored value means no filter was applied, so it is shown as "Todas". The same
		// empty-means-all rule applies to every vendor, route, family and responsible filter
		// below.
		ul_ser = ERPMobile.bdPrefs.getString("ult_ser_import", "");
		if (ul_ser.equals("")) {
			ser_import = "Todas";
		} else {
			ser_import = ul_ser;
		}
		
		sSeriesInactivas = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_SERIES_INACTIVAS", false)) ? "Si" : "No";
		
		ul_alm = ERPMobile.bdPrefs.getString("ult_alm_import", "");
		if (ul_alm.equals("")) {
			alm_import = "Todos";
		} else {
			alm_import = ul_alm;
		}

		/************ ARTICULOS ************************/
		String art_ini = "";
		String art_fin = "";
		String art_fam = "";
		String art_desg = "-";
		String bArticulosImagenes = "";
		String bArticulosFicheros = "";
		String bArticulosEliminar = "";

		// When no earlier range is stored, the start and end codes fall back to a single space and
		// a resource string. They are shown quoted so that a blank start code stays visible.
		art_ini = ERPMobile.bdPrefs.getString("ult_art_ini_import", " ");
		art_fin = ERPMobile.bdPrefs.getString("ult_art_fin_import",
				getResources().getString(R.string.zzzzzzzz));
		art_fam = ERPMobile.bdPrefs.getString("ult_fam_import", "");
		if (art_fam.equals(""))
			art_fam = "Todas";
		bArticulosImagenes = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_IMAGENES_ARTICULOS", true)) ? "Si" : "No";
		bArticulosFicheros = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_DOCUMENTOS_ARTICULOS", true)) ? "Si" : "No";
		bArticulosEliminar = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_ELIMINAR_ARTICULOS", true)) ? "Si" : "No";
		art_desg = ERPMobile.bdPrefs.getString("PREF_IMPORT_DESGLOSES_TIPO",
				getResources().getString(R.string.desg_solo_positivos));
		// This is reset to now on every call. It is only moved back when the breakdown type is the
		// "desde fecha" option. For any other type it stays at the current moment, and the tip
		// shows just the type text.
		fechaDesgloses = Calendar.getInstance();
		if (art_desg
				.equals(getResources().getString(R.string.desg_desde_fecha))) {
			String art_desg_cantidad = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_DESGLOSES_PERIODO_CANTIDAD", "1");
			String art_desg_unidad = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_DESGLOSES_PERIODO_UNIDAD",
					getResources().getString(R.string.semana_s));
			// The tip text gets the quantity and unit appended before the date is computed. For
			// example, a quantity of 3 with the month unit adds " 3 " plus the month unit text and
			// moves the date back three months.
			art_desg += " " + art_desg_cantidad + " " + art_desg_unidad;
			if (art_desg_unidad
					.equals(getResources().getString(R.string.dia_s)))
				fechaDesgloses.add(Calendar.DATE, Integer.valueOf(
						art_desg_cantidad).intValue() * -1);
			else if (art_desg_unidad.equals(getResources().getString(
					R.string.semana_s)))
				fechaDesgloses.add(Calendar.WEEK_OF_YEAR, Integer.valueOf(
						art_desg_cantidad).intValue() * -1);
			else if (art_desg_unidad.equals(getResources().getString(
					R.string.mes_es)))
				fechaDesgloses.add(Calendar.MONTH, Integer.valueOf(
						art_desg_cantidad).intValue() * -1);
			else if (art_desg_unidad.equals(getResources().getString(
					R.string.ano_s)))
				fechaDesgloses.add(Calendar.YEAR,
						Integer.valueOf(art_desg_cantidad).intValue() * -1);
		}

		/************ CLIENTES ************************/
		String cli_ini = "";
		String cli_fin = "";
		String cli_vend = "";
		String cli_ruta = "";
		String cli_cont = "";
		String cli_acc = "";
		String cli_trf = "";
		String pos_cli = "";

		// The default client range comes from the CEROS and NUEVES resources when no earlier range
		// is stored.
		cli_ini = ERPMobile.bdPrefs.getString("ult_cli_ini_import",
				getResources().getString(R.string.CEROS));
		cli_fin = ERPMobile.bdPrefs.getString("ult_cli_fin_import",
				getResources().getString(R.string.NUEVES));
		cli_vend = ERPMobile.bdPrefs.getString("ult_cli_vend_import", "");
		if (cli_vend.equals(""))
			cli_vend = "Todos";
		cli_ruta = ERPMobile.bdPrefs.getString("ult_cli_ruta_import", "");
		if (cli_ruta.equals(""))
			cli_ruta = "Todas";
		cli_trf = (ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_TARIFAS",
				true)) ? "Si" : "No";
		pos_cli = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_POSIBLES_CLIENTES", true)) ? "Si" : "No";
		String obj_rep = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_OBJETOS_REPARACION", true)) ? "Si" : "No";

		// The choice between a calendar date and a relative period for contracts and actions is
		// read from the PREF_IMPORT_CLIENTES_* keys, not from the PREF_IMPORT_CONTRATOS_ACCIONES_*
		// ones.
		boolean bContratos_acciones_desdefecha = 
			ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_TIPO_FECHA_CALENDARIO", false);
		String sContratos_acciones_desde = "";
		if (bContratos_acciones_desdefecha) {
			sContratos_acciones_desde = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_CLIENTES_FECHA_DESDE", "");
			if (sContratos_acciones_desde.equals(""))
				sContratos_acciones_desde = "Siempre";

			// The field is only replaced after parse succeeds. If the stored date does not match
			// ERPMobile.dateFormat, the exception is swallowed and fechaContratosAcciones keeps
			// whatever it held before, which may be null on the first call. The tip still shows
			// the raw stored text.
			try {
				Date dContratos_acciones_desde;
				java.text.DateFormat dateFormat = ERPMobile.dateFormat;
				// "Siempre" is the text shown to the user, but the date actually used is the fixed
				// 01/01/2013. That date is parsed with the same format, so a change to
				// ERPMobile.dateFormat must keep this literal parseable.
				if (sContratos_acciones_desde.equals("Siempre"))
					dContratos_acciones_desde = dateFormat
							.parse("01/01/2013");
				else
					dContratos_acciones_desde = dateFormat
							.parse(sContratos_acciones_desde);
				fechaContratosAcciones = Calendar.getInstance();
				fechaContratosAcciones.setTime(dContratos_acciones_desde);
			} catch (Exception e) {
			}
		} else {
			String cantidad = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_CLIENTES_PERIODO_CANTIDAD", "1");
			String periodo = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_CLIENTES_PERIODO_UNIDAD", getResources()
							.getString(R.string.semana_s));
			
			sContratos_acciones_desde = "Últim@s " + cantidad + " " + periodo;
			// This starts from the current moment and moves back by the stored quantity in the
			// stored unit. For example, quantity "2" with the week unit gives the date two weeks
			// before now. If the unit matches none of the four resource strings, no branch runs
			// and the date stays at now. Month and year steps are clamped by Calendar, so 31 March
			// minus 1 month gives the last day of February.
			fechaContratosAcciones = Calendar.getInstance();
			if (periodo.equals(getResources().getString(R.string.dia_s)))
				fechaContratosAcciones.add(Calendar.DATE,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources()
					.getString(R.string.semana_s)))
				fechaContratosAcciones.add(Calendar.WEEK_OF_YEAR,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.mes_es)))
				fechaContratosAcciones.add(Calendar.MONTH,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.ano_s)))
				fechaContratosAcciones.add(Calendar.YEAR,
						Integer.valueOf(cantidad).intValue() * -1);
			// %td, %tm and %tY print the zero-padded day, zero-padded month and four-digit year.
			// This gives dd/mm/yyyy, for example 05/03/2024.
			Log.d("ERPMobile", "Se van a importar contratos y acciones desde: "
						+ String.format("%td", fechaContratosAcciones)
						+ "/"
						+ String.format("%tm", fechaContratosAcciones)
						+ "/"
						+ String.format("%tY", fechaContratosAcciones));
			
		}

		cli_cont = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_CLIENTES_CONTRATOS", true)) ? "Si" : "No";
		cli_acc = (ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_CLIENTES_ACCIONES",
				true)) ? "Si" : "No";
		
		/************ CONTRATOS Y ACCIONES ************************/
		String cont_acc_cli_ini = "";
		String cont_acc_cli_fin = "";
		String cont_acc_vend = "";
		String cont_acc_cli_ruta = "";
		
		cont_acc_cli_ini = ERPMobile.bdPrefs.getString(
				"PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_INI", getResources()
						.getString(R.string.CEROS));
		cont_acc_cli_fin = ERPMobile.bdPrefs.getString(
				"PREF_IMPORT_CONTRATOS_ACCIONES_CLIENTE_FIN", getResources()
						.getString(R.string.NUEVES));
		cont_acc_vend = ERPMobile.bdPrefs.getString(
				"PREF_IMPORT_CONTRATOS_ACCIONES_VENDEDORES", "");
		if (cont_acc_vend.equals(""))
			cont_acc_vend = "Todos";
		cont_acc_cli_ruta = ERPMobile.bdPrefs.getString(
				"PREF_IMPORT_CONTRATOS_ACCIONES_RUTAS", "");
		if (cont_acc_cli_ruta.equals(""))
			cont_acc_cli_ruta = "Todas";
		
		/************ DOCUMENTOS ************************/
		String sDocPresupuestos = "";
		String sDocPedidos = "";
		String sDocAlbaranes = "";
		String sDocEliminar = "";
		String sDocFicheros = "";
		String sDocClientesVendedores = "";
		String sDocVendedores = "";

		sDocPresupuestos = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_DOCUMENTOS_PRESUPUESTOS", true)) ? "Si" : "No";
		// The order and delivery-note flags are read from ult_* keys, unlike the PREF_IMPORT_*
		// keys used for the other document flags. Both default to true.
		sDocPedidos = (ERPMobile.bdPrefs.getBoolean("ult_doc_ped_import", true)) ? "Si"
				: "No";
		sDocAlbaranes = (ERPMobile.bdPrefs.getBoolean("ult_doc_alb_import",
				true)) ? "Si" : "No";
		sDocEliminar = (ERPMobile.bdPrefs.getBoolean("ult_doc_elim_import", true)) ? "Si"
				: "No";
		sDocFicheros = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_DOCUMENTOS_FICHEROS", false)) ? "Si" : "No";
		sDocClientesVendedores = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_DOCUMENTOS_CLIENTES_VENDEDORES", false)) ? "Si"
				: "No";

		boolean docs_desdefecha = ERPMobile.bdPrefs.getBoolean(
				"ult_doc_rbfecha_import", false);
		String doc_desde = "";
		if (docs_desdefecha) {
			doc_desde = ERPMobile.bdPrefs.getString("ult_doc_desde_import", "");
			if (doc_desde.equals(""))
				doc_desde = "Siempre";

			// This follows the same rule as the contracts date. "Siempre" is shown in the tip but
			// is computed as 01/01/2013. A parse failure leaves fechaDocumentos unchanged.
			try {
				Date documentos_desde;
				java.text.DateFormat dateFormat = ERPMobile.dateFormat;
				if (doc_desde.equals("Siempre"))
					documentos_desde = dateFormat.parse("01/01/2013");
				else
					documentos_desde = dateFormat.parse(doc_desde);
				fechaDocumentos = Calendar.getInstance();
				fechaDocumentos.setTime(documentos_desde);
			} catch (Exception e) {
			}
		} else {
			String cantidad = ERPMobile.bdPrefs.getString(
					"ult_doc_periodocantidad_import", "1");
			String periodo = ERPMobile.bdPrefs.getString(
					"ult_doc_periodounidad_import", getResources().getString(
							R.string.semana_s));
			
			doc_desde = "Últim@s " + cantidad + " " + periodo;
			// This uses the same relative-period rule as the contracts date, with the ult_doc_*
			// keys. The defaults are 1 and the week unit, so with nothing stored the documents
			// start one week before now.
			fechaDocumentos = Calendar.getInstance();
			if (periodo.equals(getResources().getString(R.string.dia_s)))
				fechaDocumentos.add(Calendar.DATE, Integer.valueOf(cantidad)
						.intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.semana_s)))
				fechaDocumentos.add(Calendar.WEEK_OF_YEAR,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.mes_es)))
				fechaDocumentos.add(Calendar.MONTH, Integer.valueOf(cantidad)
						.intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.ano_s)))
				fechaDocumentos.add(Calendar.YEAR, Integer.valueOf(cantidad)
						.intValue() * -1);

			Log.d("ERPMobile", "Se van a importar documentos desde: "
						+ String.format("%td", fechaDocumentos) + "/"
						+ String.format("%tm", fechaDocumentos) + "/"
						+ String.format("%tY", fechaDocumentos));
			
		}
		sDocVendedores = ERPMobile.bdPrefs.getString("ult_doc_vend_import", "");
		if (sDocVendedores.equals(""))
			sDocVendedores = "Todos";
		
		/************ COBROS ************************/
		String sCobrosClientes = "";
		String sCobrosDocumentosAsociados = "";

		sCobrosClientes = (ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_COBROS_CLIENTES", true)) ? "Si"
				: "No";
		sCobrosDocumentosAsociados = (ERPMobile.bdPrefs.getBoolean("PREF_IMPORT_COBROS_DOCUMENTOS_ASOCIADOS",
						true)) ? "Si" : "No";
		
		/************ ORDENES REPARACION ************************/

		String ord_rep_finalizadas = "";
		String ord_rep_eliminar = "";
		String sOrdenesReparacionFicheros = "";
		String sOrdenesResponsables = "";
		boolean bOrdenes_reparacion_desde;
		String sOrdenes_reparacion_desde="";

		ord_rep_finalizadas = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_ORDENES_REPARACION_FINALIZADAS", false)) ? "Si"
				: "No";
		ord_rep_eliminar = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_ORDENES_REPARACION_ELIMINAR", false)) ? "Si"
				: "No";
		sOrdenesReparacionFicheros = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_ORDENES_REPARACION_FICHEROS", false)) ? "Si" : "No";
		sOrdenesResponsables = ERPMobile.bdPrefs.getString(
				"PREF_IMPORT_ORDENES_REPARACION_RESPONSABLES", "");
		if (sOrdenesResponsables.equals(""))
			sOrdenesResponsables = "Todos";


		bOrdenes_reparacion_desde = ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_ORDENES_REPARACION_TIPO_FECHA_CALENDARIO",
				false);
			if (bOrdenes_reparacion_desde) {
			sOrdenes_reparacion_desde = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_ORDENES_REPARACION_FECHA_DESDE",
					"");
			if (sOrdenes_reparacion_desde.equals(""))
				sOrdenes_reparacion_desde = "Siempre";

			// This follows the same rule. The empty string becomes "Siempre", which is then
			// computed as 01/01/2013. A parse failure is swallowed and leaves
			// fechaOrdenesReparacion unchanged.
			try {
				Date dOrdenes_reparacion_desde;
				if (sOrdenes_reparacion_desde.equals("Siempre"))
					dOrdenes_reparacion_desde = ERPMobile.dateFormat
							.parse("01/01/2013");
				else
					dOrdenes_reparacion_desde = ERPMobile.dateFormat
							.parse(sOrdenes_reparacion_desde);
				fechaOrdenesReparacion = Calendar.getInstance();
				fechaOrdenesReparacion.setTime(dOrdenes_reparacion_desde);
			} catch (Exception e) {
			}
		} else {
			String cantidad = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_ORDENES_REPARACION_PERIODO_CANTIDAD", "1");
			String periodo = ERPMobile.bdPrefs
					.getString(
							"PREF_IMPORT_ORDENES_REPARACION_PERIODO_UNIDAD",
							getResources().getString(R.string.semana_s));
			sOrdenes_reparacion_desde = "Últim@s " + cantidad + " " + periodo;
			// This uses the same relative-period rule, with its own
			// PREF_IMPORT_ORDENES_REPARACION_* keys. An unknown unit leaves the date at now.
			fechaOrdenesReparacion = Calendar.getInstance();
			if (periodo.equals(getResources().getString(R.string.dia_s)))
				fechaOrdenesReparacion.add(Calendar.DATE,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources()
					.getString(R.string.semana_s)))
				fechaOrdenesReparacion.add(Calendar.WEEK_OF_YEAR,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.mes_es)))
				fechaOrdenesReparacion.add(Calendar.MONTH,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.ano_s)))
				fechaOrdenesReparacion.add(Calendar.YEAR,
						Integer.valueOf(cantidad).intValue() * -1);
			Log.d("ERPMobile", "Se van a importar ordenes de reparación desde: "
						+ String.format("%td", fechaOrdenesReparacion)
						+ "/"
						+ String.format("%tm", fechaOrdenesReparacion)
						+ "/"
						+ String.format("%tY", fechaOrdenesReparacion));
			
		}
		
		/************ PARTES DE FABRICACION ************************/

		String fab_validados = "";
		String fab_eliminar = "";
		boolean bFabricacion_desde;
		String sFabricacion_desde = "";

		fab_validados = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_PARTES_FABRICACION_VALIDADOS", false)) ? "Si"
				: "No";
		fab_eliminar = (ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_PARTES_FABRICACION_ELIMINAR", false)) ? "Si" : "No";
		bFabricacion_desde = ERPMobile.bdPrefs.getBoolean(
				"PREF_IMPORT_PARTES_FABRICACION_TIPO_FECHA_CALENDARIO", false);
		if (bFabricacion_desde) {
			sFabricacion_desde = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_PARTES_FABRICACION_FECHA_DESDE", "");
			if (sFabricacion_desde.equals(""))
				sFabricacion_desde = "Siempre";

			// This follows the same rule. The empty string becomes "Siempre", which is then
			// computed as 01/01/2013. A parse failure is swallowed and leaves
			// fechaPartesFabricacion unchanged.
			try {
				Date dFabricacion_desde;
				if (sFabricacion_desde.equals("Siempre"))
					dFabricacion_desde = ERPMobile.dateFormat
							.parse("01/01/2013");
				else
					dFabricacion_desde = ERPMobile.dateFormat
							.parse(sFabricacion_desde);
				fechaPartesFabricacion = Calendar.getInstance();
				fechaPartesFabricacion.setTime(dFabricacion_desde);
			} catch (Exception e) {
			}
		} else {
			String cantidad = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_PARTES_FABRICACION_PERIODO_CANTIDAD", "1");
			String periodo = ERPMobile.bdPrefs.getString(
					"PREF_IMPORT_PARTES_FABRICACION_PERIODO_UNIDAD",
					getResources().getString(R.string.semana_s));
			sFabricacion_desde = "Últim@s " + cantidad + " " + periodo;
			// This uses the same relative-period rule, with its own
			// PREF_IMPORT_PARTES_FABRICACION_* keys. An unknown unit leaves the date at now.
			fechaPartesFabricacion = Calendar.getInstance();
			if (periodo.equals(getResources().getString(R.string.dia_s)))
				fechaPartesFabricacion.add(Calendar.DATE,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources()
					.getString(R.string.semana_s)))
				fechaPartesFabricacion.add(Calendar.WEEK_OF_YEAR,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.mes_es)))
				fechaPartesFabricacion.add(Calendar.MONTH,
						Integer.valueOf(cantidad).intValue() * -1);
			else if (periodo.equals(getResources().getString(R.string.ano_s)))
				fechaPartesFabricacion.add(Calendar.YEAR,
						Integer.valueOf(cantidad).intValue() * -1);
			Log.d("ERPMobile", "Se van a importar partes de fabricación desde: "
						+ String.format("%td", fechaPartesFabricacion)
						+ "/"
						+ String.format("%tm", fechaPartesFabricacion)
						+ "/"
						+ String.format("%tY", fechaPartesFabricacion));
			
		}

		/************ TIPS ************************/
		tv_series_almacenes_tip.setText("Series: " + ser_import
				+ ";   Importar inactivas: " + sSeriesInactivas
				+ "\nAlmacenes: " + alm_import);

		// The delete flag appears twice in the article tip, once after the range and again after
		// Ficheros.
		tv_articulos_tip.setText("Del: '" + art_ini + "' al '" + art_fin
				+ "'\nEliminar: " + bArticulosEliminar + ";\nFamilias: " + art_fam
				+ ";  Imágenes: " + bArticulosImagenes + ";\nFicheros: "
				+ bArticulosFicheros + ";  Eliminar: " + bArticulosEliminar
				+ ";\nDesgloses: " + art_desg);

		tv_clientes_tip.setText("Del: " + cli_ini + " al " + cli_fin
				+ "\nVended.: " + cli_vend + ";   Rutas: " + cli_ruta
				+ ";\nTarifas: " + cli_trf + ";   Pos. Cli.: " + pos_cli
				+ ";\nObjs. Reparación: " + obj_rep + ";");

		tv_documentos_tip.setText("Eliminar: " + sDocEliminar + ";   Vended.: "
				+ sDocVendedores + ";\nPptos: " + sDocPresupuestos
				+ ";   Peds: " + sDocPedidos + ";   Albs y Fras: " + sDocAlbaranes 
				+ ";\nFicheros: "	+ sDocFicheros + ";   Docs cli/vend: "
				+ sDocClientesVendedores + ";\nDesde: " + doc_desde);

		tv_contratos_acciones_tip.setText("Contratos: " + cli_cont + ";   Acciones: "
				+ cli_acc + "\nClientes: " + cont_acc_cli_ini + " al "
				+ cont_acc_cli_fin + "\nVended.: " + cont_acc_vend
				+ ";   Rutas: " + cont_acc_cli_ruta + ";\nDesde: " + sContratos_acciones_desde);

		tv_cobros_tip.setText("Clientes: " + sCobrosClientes
				+ " (Docs asociados: "+ sCobrosDocumentosAsociados+ ");");

		tv_reparaciones_tip.setText("Eliminar: " + ord_rep_eliminar + ";   Finalizadas: "
				+ ord_rep_finalizadas + ";\nFicheros: " + sOrdenesReparacionFicheros 
				+ ";   Vended.: " + sOrdenesResponsables + ";\nDesde: " + sOrdenes_reparacion_desde);

		tv_fabricacion_tip.setText("Eliminar: " + fab_eliminar + ";   Validados: "
				+ fab_validados + ";\nDesde: " + sFabricacion_desde);
	}
}

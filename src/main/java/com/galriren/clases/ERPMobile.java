package com.galriren.clases;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galriren.datasources.DSArticulo;
import com.galriren.erp.R;
import com.galriren.lanupdates.TVersion;
import com.galriren.utils.SpinnerUtils;
import com.pelbedor.dialog.SpotsDialog;

import com.galriren.impresion.ImpresionBTDefecto;
import com.galriren.impresion.ImpresionBixolonBT;
import com.galriren.impresion.ImpresionBixolonBT_V2;
import com.galriren.impresion.ImpresionSunmiV1;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.DSRESTConnection;
import com.lanronia.javaandroid.TJSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Estado de la aplicación: contexto, base de datos de la empresa abierta, preferencias, formatos,
 * vendedor, conexión con el servidor ERP e impresoras móviles. La aplicación (manifest) crea la
 * instancia y onCreate inicializa lo que depende del dispositivo.
 */
public class ERPMobile extends Application {

	public static Context context;

	// Formatos de fecha: pantalla y servidor (dd/MM/yyyy...), SQLite (yyyy-MM-dd...)
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	public static SimpleDateFormat dateFormatShort = new SimpleDateFormat("dd/MM/yy");
	public static SimpleDateFormat dateFormatCaducidad = new SimpleDateFormat("yyyy/MM/dd");
	public static SimpleDateFormat datetimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	public static SimpleDateFormat datetimeNoSecsFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	public static SimpleDateFormat timeNoSecsFormat = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat SQLiteDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat SQLiteSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	// Fecha en blanco (fecha cero del ERP) y marca de artículo no importado
	public static Date FECHA_BLANCO = fecha("30/12/1899 00:00:00");
	public static Date FECHAHORA_BLANCO = fecha("30/12/1899 00:00:00");
	/**
	 * A marker value, not a blank date: it is older than FECHA_BLANCO, so the two never compare
	 * equal.
	 */
	public static Date NO_IMPORTADO = fecha("01/01/1800 00:00:00");

	// Formatos numéricos (separadores españoles)
	private static final DecimalFormatSymbols simbolos = new DecimalFormatSymbols(new Locale("es", "ES"));
	public static DecimalFormat doble0dec = new DecimalFormat("#,##0", simbolos);
	public static DecimalFormat doble2dec = new DecimalFormat("#,##0.00", simbolos);
	/**
	 * Starts at two decimals. InitBDConfigs replaces it with the format of the open company.
	 */
	public static DecimalFormat decimalformat = doble2dec;
	public static int iDigitosDecimales = 2;

	// Preferencias: del dispositivo y de la base de datos de empresa abierta
	public static SharedPreferences configPrefs;
	public static SharedPreferences bdPrefs;

	// Carpetas
	public static File pathDatabases;
	public static File pathDocs;
	public static File pathFormatos;
	public static File pathFilesDocs;
	public static File pathFilesArts;
	public static File pathImagesArts;

	// Base de datos de empresa
	public static final int VERSION_BD = 99;
	public static String bd;
	public static ERPMobileSQLiteHelper DBHelper;
	public static SQLiteDatabase database;

	// Sesión y opciones
	public static TVendedor vendedor;
	public static String DeviceId = "";
	public static int iPageSizeItems = 25;
	public static boolean bMostrarTarifaConIva = false;
	public static boolean bMostrarIconosOfertas = true;
	public static boolean bExistenOfertas = false;

	// Conexión con el servidor ERP
	public static DSRESTConnection conn;
	public static DSProxy.TGesLanERPMobileServerMethods ServerMethods;
	public static boolean hayConexion = false;
	public static boolean haySesionERP = false;

	// Impresoras móviles
	public static ImpresionBixolonBT ImpresionBixolonBT;
	public static ImpresionBixolonBT_V2 ImpresionBixolonBT_V2;
	public static ImpresionBTDefecto ImpresionBTDefecto;
	public static ImpresionSunmiV1 ImpresionSunmiV1;
	public static boolean bMostrarMensajeBT = true;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		configPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// ANDROID_ID can be null. DeviceId then stays "" and the login JSON sends it empty.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null) DeviceId = id;
		leerVersion();

		pathDatabases = context.getDatabasePath("bd").getParentFile();
		File base = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, so the folders go
		// to internal storage instead.
		if (base == null) base = context.getFilesDir();
		pathDocs = carpeta(base, "Documentos");
		pathFormatos = carpeta(base, "Formatos");
		pathFilesDocs = carpeta(base, "Ficheros/Documentos");
		pathFilesArts = carpeta(base, "Ficheros/Articulos");
		pathImagesArts = carpeta(base, "Imagenes/Articulos");
	}

	private static File carpeta(File base, String nombre) {
		File dir = new File(base, nombre);
		// The result is ignored: a folder that already exists is fine, and later writes fail if it
		// could not be made.
		dir.mkdirs();
		return dir;
	}

	private static Date fecha(String texto) {
		try {
			return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(texto);
		} catch (Exception e) {
			// A text that cannot be parsed gives null, not an exception, so these constants can be
			// null.
			return null;
		}
	}

	/**
	 * Abre la base de datos de empresa bd (fichero en pathDatabases) y sus preferencias. Si cambia
	 * bd se cierra la anterior.
	 */
	private static void prepararBD() {
		// The helper is rebuilt only when the company name changes. Repeated opens of the same bd
		// reuse it, along with its bdPrefs.
		if (DBHelper == null || !DBHelper.getDatabaseName().equals(bd)) {
			if (DBHelper != null) DBHelper.close();
			DBHelper = new ERPMobileSQLiteHelper(context, bd, null, VERSION_BD);
			// Each company keeps its own preferences file, named after bd.
			bdPrefs = context.getSharedPreferences(bd, Context.MODE_PRIVATE);
		}
	}

	public static void openDBRead() {
		prepararBD();
		// Overwrites the shared database field. Code holding the previous reference sees whatever
		// the helper returns now.
		database = DBHelper.getReadableDatabase();
	}

	public static void openDBWrite() {
		prepararBD();
		database = DBHelper.getWritableDatabase();
	}

	public static void closeDB() {
		if (database != null && database.isOpen()) {
			// The callers (TMovimientoCartera.generarCobro, TDocumento, TCliente ...) begin a
			// transaction on database and leave it to closeDB to end it.
			if (database.inTransaction()) database.endTransaction();
			database.close();
		}
	}

	public static double Redondear(double valor, int decimales) {
		if (Double.isNaN(valor) || Double.isInfinite(valor)) return valor;
		// Uses the decimal text of the double, not its binary value. 2.675 is stored as 2.67499…,
		// but its text "2.675" rounds HALF_UP to 2.68. NaN and infinities are returned unchanged
		// because BigDecimal rejects them.
		return new BigDecimal(Double.toString(valor)).setScale(decimales, RoundingMode.HALF_UP).doubleValue();
	}

	public static void setIntPref(SharedPreferences prefs, String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public static void setStringPref(SharedPreferences prefs, String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public static void mostrarToastDesdeThread(final String mensaje) {
		// Posts to the main looper, so this can be called from any thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Identifica ante el servidor ERP el dispositivo, la base de datos de empresa y el vendedor.
	 */
	public static TJSONObject getJSONLoginDevice() {
		TJSONObject JSONLogin = new TJSONObject();
		JSONLogin.addPairs("id_dispositivo", DeviceId);
		JSONLogin.addPairs("bd", bd);
		// Without a vendor, an empty vendor is sent.
		JSONLogin.addPairs("vendedor", vendedor != null ? vendedor.getVendedor_() : "");
		return JSONLogin;
	}

	// ---------------------------------------------------------------------------------------------
	// La sesión, la configuración de la empresa y la conexión con el servidor ERP
	// ---------------------------------------------------------------------------------------------

	/** Versión de la aplicación (versionName, "a.b.c.d") y la del servicio ERPMobile del servidor. */
	public static String version = "0.0.0.0";
	public static TVersion VersionServicio;
	public static boolean DEBUG = false;

	// Bordes laterales de los logos de Principal, en porcentaje del ancho de pantalla
	public static float fLogoTabletBordePercent = 15f;
	public static float fLogoPhoneBordePercent = 25f;

	// Decimales de importes (key_ndecimales): factor de redondeo y formatos
	public static final double ceroDecimales = 1;
	public static final double unDecimal = 10;
	public static final double dosDecimales = 100;
	public static final double tresDecimales = 1000;
	public static final double cuatroDecimales = 10000;
	/**
	 * A factor of 10^decimals: with 2 decimals, a value is rounded through a factor of 100.
	 */
	public static double nDecimales = dosDecimales;
	public static DecimalFormat doble1dec = new DecimalFormat("#,##0.0", simbolos);
	public static DecimalFormat doble3dec = new DecimalFormat("#,##0.000", simbolos);
	public static DecimalFormat doble4dec = new DecimalFormat("#,##0.0000", simbolos);
	public static DecimalFormat doble8dec = new DecimalFormat("#,##0.########", simbolos);
	public static DecimalFormat decimalformatCantidad = doble8dec;

	/** Medidas de la duración de las acciones (clave D, H, M, S). */
	public static ArrayList<SpinnerUtils> DuracionAcciones = new ArrayList<>(Arrays.asList(
			new SpinnerUtils("D", "Días"), new SpinnerUtils("H", "Horas"),
			new SpinnerUtils("M", "Minutos"), new SpinnerUtils("S", "Segundos")));

	/** Tiempos de espera de la conexión con el servidor ERP (ms). */
	private static final int TIMEOUT_CONEXION = 15000;
	private static final int TIMEOUT_COMUNICACION = 60000;

	/** Lee la versión de la aplicación y si es una compilación de depuración. */
	private static void leerVersion() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (info.versionName != null && !info.versionName.isEmpty()) version = info.versionName;
			DEBUG = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ERPMobile::leerVersion", e);
		}
	}

	/**
	 * Hay sesión: una base de datos de empresa elegida y un vendedor identificado en ella (Login).
	 * La base de datos se abre y se cierra en cada acceso, por eso no se mira si está abierta.
	 */
	public static boolean haySesion() {
		return bd != null && DBHelper != null && vendedor != null
				&& vendedor.getVendedor_() != null && !vendedor.getVendedor_().isEmpty();
	}

	/**
	 * Lee de las preferencias de la empresa abierta (bdPrefs) los formatos y opciones que usan las
	 * pantallas: los decimales de los importes (key_ndecimales) y si hay ofertas en la base de datos.
	 */
	public static void InitBDConfigs() {
		if (bdPrefs == null) return;
		int iDecimales;
		try {
			// The preference is stored as text. A missing or non-numeric value falls back to 2
			// decimals.
			iDecimales = Integer.parseInt(bdPrefs.getString(context.getString(R.string.key_ndecimales), "2"));
		} catch (Exception e) {
			iDecimales = 2;
		}
		decimalformatCantidad = doble8dec;
		switch (iDecimales) {
			case 0: nDecimales = ceroDecimales; decimalformat = doble0dec; break;
			case 1: nDecimales = unDecimal; decimalformat = doble1dec; break;
			case 3: nDecimales = tresDecimales; decimalformat = doble3dec; break;
			// From 4 to 8 decimals, amounts are shown with 4. iDigitosDecimales still keeps the
			// stored value, for example 6.
			case 4: case 5: case 6: case 7: case 8: nDecimales = cuatroDecimales; decimalformat = doble4dec; break;
			// Any other value, such as -1 or 9, is normalised to 2.
			default: iDecimales = 2; nDecimales = dosDecimales; decimalformat = doble2dec; break;
		}
		iDigitosDecimales = iDecimales;
		try {
			// Opens the read connection as a side effect. If that or the query fails, offer icons
			// behave as if there were no offers.
			openDBRead();
			bExistenOfertas = new DSArticulo().existenOfertas();
		} catch (Exception e) {
			bExistenOfertas = false;
			Log.e("ERPMobile", "Error en ERPMobile::InitBDConfigs", e);
		}
	}

	/**
	 * Identifica ante el servidor ERP el dispositivo, la base de datos, el vendedor con su login y
	 * contraseña (LoginBDJSON los comprueba) y la versión y el modelo del dispositivo.
	 */
	public static TJSONObject getJSONLoginDeviceCompleto() {
		TJSONObject JSONLogin = getJSONLoginDevice();
		// Without a vendor, login and pass go out empty, and LoginBDJSON decides the result.
		JSONLogin.addPairs("login", vendedor != null ? vendedor.getLogin() : "");
		JSONLogin.addPairs("pass", vendedor != null ? vendedor.getPass() : "");
		JSONLogin.addPairs("version", version);
		JSONLogin.addPairs("marca", MARCA);
		JSONLogin.addPairs("modelo", MODELO);
		return JSONLogin;
	}

	/** Muestra en la barra de estado de una pantalla la empresa abierta y el vendedor. */
	public static void actualizarBarraEstado(Context ctx, LinearLayout barra_estado) {
		if (barra_estado == null) return;
		barra_estado.removeAllViews();
		TextView tv = new TextView(ctx);
		String texto = bd != null ? bd : "";
		// Builds "bd - nombre - ERP". The last part appears only while the ERP session is open.
		if (vendedor != null) texto += " - " + vendedor.getNombre();
		if (haySesionERP) texto += " - ERP";
		tv.setText(texto);
		barra_estado.addView(tv);
	}

	public static void actualizarBarraEstado(LinearLayout barra_estado) {
		if (barra_estado != null) actualizarBarraEstado(barra_estado.getContext(), barra_estado);
	}

	public static void showKeyboard(Activity activity) {
		if (activity == null) return;
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/** Diálogo de espera de las pantallas (mostrarLoader / ocultarLoader). */
	private static AlertDialog loader;
	private static Activity loaderActivity;

	public static void mostrarLoader(Activity activity) {
		mostrarLoader(activity, R.string.cargando_datos);
	}

	/** Muestra sobre la pantalla el diálogo de espera con el texto idMensaje. */
	public static void mostrarLoader(final Activity activity, final int idMensaje) {
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A dialog cannot be shown on a window that is closing, so nothing is shown for a
				// finishing screen.
				if (activity.isFinishing()) return;
				// El de una pantalla ya cerrada se fue con su ventana
				if (loader != null && loader.isShowing() && !loaderActivity.isDestroyed()) loader.dismiss();
				loader = new SpotsDialog(activity, activity.getString(idMensaje), R.style.ERP_SpotsDialog);
				// Back cannot dismiss it. Only ocultarLoader, or a later mostrarLoader, closes it.
				loader.setCancelable(false);
				loader.show();
				// Recorded after show, so ocultarLoader from another screen cannot close this one.
				loaderActivity = activity;
			}
		});
	}

	/** Cierra el diálogo de espera de la pantalla. */
	public static void ocultarLoader(final Activity activity) {
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A call from a screen that did not open the current loader does nothing. A newer
				// screen's loader stays up.
				if (loader != null && loaderActivity == activity) {
					if (loader.isShowing()) loader.dismiss();
					loader = null;
					loaderActivity = null;
				}
			}
		});
	}

	/**
	 * Conecta con el servidor ERP en protocolo://host:puerto de los ajustes del dispositivo
	 * (configPrefs) y comprueba que responde (Conectado). Si responde, conn y ServerMethods quedan
	 * apuntando a él.
	 */
	private static boolean crearConexion(String protocolo, String keyHost, String keyPort) throws Exception {
		String sHost = configPrefs.getString(keyHost, "").trim();
		// An empty host skips this route without touching the network, and the caller tries the
		// next one.
		if (sHost.isEmpty()) return false;
		DSRESTConnection conexion = new DSRESTConnection();
		conexion.setProtocol(protocolo);
		conexion.setHost(sHost);
		// The port defaults to 8084. A non-numeric port throws, and ComprobarConexionERP logs it
		// and moves on to the next route.
		conexion.setPort(Integer.parseInt(configPrefs.getString(keyPort, "8084").trim()));
		conexion.setConnectionTimeout(TIMEOUT_CONEXION);
		conexion.setCommunicationTimeout(TIMEOUT_COMUNICACION);
		DSProxy.TGesLanERPMobileServerMethods metodos = new DSProxy.TGesLanERPMobileServerMethods(conexion);
		// The globals are replaced only on success, so a failed attempt leaves the previous conn
		// and ServerMethods as they were.
		if (!metodos.Conectado()) return false;
		conn = conexion;
		ServerMethods = metodos;
		hayConexion = true;
		// A new connection carries no login, so LoginBDJSON must run again before the session
		// counts.
		haySesionERP = false;
		return true;
	}

	public static class CrearConexionLocalHTTPS implements Callable<Boolean> {
		@Override
		public Boolean call() throws Exception {
			return crearConexion("https", "host_erp_mobile_server_local", "port_erp_mobile_server_local");
		}
	}

	public static class CrearConexionLocalHTTP implements Callable<Boolean> {
		@Override
		public Boolean call() throws Exception {
			return crearConexion("http", "host_erp_mobile_server_local", "port_erp_mobile_server_local");
		}
	}

	public static class CrearConexionPublicaHTTPS implements Callable<Boolean> {
		@Override
		public Boolean call() throws Exception {
			return crearConexion("https", "host_erp_mobile_server_publico", "port_erp_mobile_server_publico");
		}
	}

	public static class CrearConexionPublicaHTTP implements Callable<Boolean> {
		@Override
		public Boolean call() throws Exception {
			return crearConexion("http", "host_erp_mobile_server_publico", "port_erp_mobile_server_publico");
		}
	}

	public static boolean ComprobarConexionERP() {
		return ComprobarConexionERP(false);
	}

	/**
	 * Comprueba que hay conexión con el servidor ERP y, si no, la crea en el orden de
	 * Principal.HacerLogin (local HTTPS, local HTTP, público HTTPS, público HTTP). Con bLogin se
	 * abre además la sesión de la empresa y el vendedor (LoginBDJSON) si no estaba abierta.
	 */
	public static boolean ComprobarConexionERP(boolean bLogin) {
		if (hayConexion && ServerMethods != null) {
			try {
				// An existing connection is checked first. An exception counts as no connection
				// and triggers a new attempt below.
				hayConexion = ServerMethods.Conectado();
			} catch (Exception e) {
				hayConexion = false;
			}
		}
		if (!hayConexion) {
			haySesionERP = false;
			List<Callable<Boolean>> intentos = Arrays.asList(new CrearConexionLocalHTTPS(), new CrearConexionLocalHTTP(),
					new CrearConexionPublicaHTTPS(), new CrearConexionPublicaHTTP());
			for (Callable<Boolean> intento : intentos) {
				try {
					// Stops at the first route that answers. Exceptions are logged and the next
					// route is tried.
					if (intento.call()) break;
				} catch (Exception e) {
					Log.e("ERPMobile", "Error en ERPMobile::ComprobarConexionERP", e);
				}
			}
		}
		if (!hayConexion) return false;
		if (bLogin && !haySesionERP) {
			try {
				DSProxy.TGesLanERPMobileServerMethods.LoginBDJSONReturns ret =
						ServerMethods.LoginBDJSON(getJSONLoginDeviceCompleto(), "");
				// An error text makes the session false whatever returnValue says. Only an empty
				// error lets returnValue decide.
				haySesionERP = ret.error == null || ret.error.isEmpty() ? ret.returnValue : false;
			} catch (Exception e) {
				Log.e("ERPMobile", "Error en ERPMobile::ComprobarConexionERP::LoginBDJSON", e);
				haySesionERP = false;
			}
			// With bLogin, the result is the session, not merely the connection.
			return haySesionERP;
		}
		return true;
	}

	/** Handler del hilo principal: avisos a la interfaz desde otros hilos (PreferenceAutoCompleteAdapter). */
	public static Handler handler = new Handler(Looper.getMainLooper());

	/** Oculta el teclado en pantalla de la actividad (al cerrar los diálogos y formularios). */
	public static void hideKeyboard(Activity activity) {
		if (activity == null) return;
		View view = activity.getCurrentFocus();
		// With no focused view, the decor view supplies the window token the input method needs.
		if (view == null) view = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Orientación que fijan las pantallas (setRequestedOrientation); por defecto la del dispositivo. */
	public static int SCREEN_ORIENTATION = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/** Marca y modelo del dispositivo (registro de LogShow, lectores integrados). */
	public static String MARCA = android.os.Build.BRAND;
	public static String MODELO = android.os.Build.MODEL;
	/** Pide volver a conectar la impresora Bluetooth (la pierde BTBroadcastReceiver, la piden Principal y los ajustes). */
	public static boolean bIntentarConectarBTPrinter = true;

	/** Cierra la base de datos de empresa abierta y la sesión del vendedor: no queda ninguna abierta (bd == null). */
	public static void disconnectDB() {
		// Runs first so that any open transaction ends and the connection closes before the helper
		// is closed.
		closeDB();
		if (DBHelper != null) DBHelper.close();
		DBHelper = null;
		database = null;
		bdPrefs = null;
		// Clearing bd makes haySesion false and forces prepararBD to build a new helper on the
		// next open.
		bd = null;
		vendedor = null;
		haySesionERP = false;
	}

	public static void setBooleanPref(SharedPreferences prefs, String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	/** Clases de impresora móvil que elige conectarImpresoraMovil. */
	public static final int IMPRESORA_NINGUNA = 0;
	public static final int IMPRESORA_BIXOLON = 1;
	public static final int IMPRESORA_BIXOLON_V2 = 2;
	public static final int IMPRESORA_BT_DEFECTO = 3;
	/** Dirección Bluetooth a la que se conectó la impresora actual. */
	private static String sDireccionImpresora = "";

	/**
	 * La impresora que eligen los ajustes: con key_impresora_movil, la dirección Bluetooth de
	 * key_impresora_bluetooth ("" o "0": ninguna) y el nombre del dispositivo emparejado con esa
	 * dirección. Los Bixolon de primera generación (SPP-R200, SPP-R300, SPP-R400) van con su SDK
	 * propio (ImpresionBixolonBT); el resto de Bixolon (SPP-, SRP-, FEC-) con JavaPOS
	 * (ImpresionBixolonBT_V2); cualquier otra impresora Bluetooth (Rongta RPP200/RPP300 ...) con
	 * ImpresionBTDefecto.
	 */
	public static int tipoImpresoraMovil() {
		if (bdPrefs == null || context == null) return IMPRESORA_NINGUNA;
		if (!bdPrefs.getBoolean(context.getString(R.string.key_impresora_movil), false)) return IMPRESORA_NINGUNA;
		String sDireccion = bdPrefs.getString(context.getString(R.string.key_impresora_bluetooth), "");
		// "" and "0" both mean no printer has been chosen.
		if (sDireccion == null || sDireccion.equals("") || sDireccion.equals("0")) return IMPRESORA_NINGUNA;
		// An address that is not paired, or no Bluetooth adapter, gives "", which ends up as
		// IMPRESORA_BT_DEFECTO.
		String sNombre = nombreDispositivoBT(sDireccion).toUpperCase(Locale.ROOT);
		// The exact models are checked before the prefixes, because they also start with "SPP-".
		if (sNombre.equals("SPP-R200") || sNombre.equals("SPP-R300") || sNombre.equals("SPP-R400")) return IMPRESORA_BIXOLON;
		if (sNombre.startsWith("SPP-") || sNombre.startsWith("SRP-") || sNombre.startsWith("FEC-")) return IMPRESORA_BIXOLON_V2;
		return IMPRESORA_BT_DEFECTO;
	}

	/** Terminal Sunmi con impresora integrada, si los ajustes usan impresora móvil. */
	public static boolean hayImpresoraSunmi() {
		return bdPrefs != null && context != null
				&& bdPrefs.getBoolean(context.getString(R.string.key_impresora_movil), false)
				&& "SUNMI".equalsIgnoreCase(MARCA);
	}

	// Nombre del dispositivo emparejado con esa dirección ("" si no lo hay o no hay Bluetooth)
	private static String nombreDispositivoBT(String sDireccion) {
		try {
			android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
			if (adapter != null && adapter.getBondedDevices() != null) {
				for (android.bluetooth.BluetoothDevice device : adapter.getBondedDevices()) {
					if (sDireccion.equalsIgnoreCase(device.getAddress()) && device.getName() != null) return device.getName();
				}
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ERPMobile::nombreDispositivoBT", e);
		}
		return "";
	}

	/**
	 * Crea la impresora móvil que eligen los ajustes y la conecta. Las pantallas la llaman al
	 * abrirse: una impresora ya conectada a la misma dirección se deja como está y, tras un intento
	 * fallido, no se vuelve a intentar hasta que se pide (bIntentarConectarBTPrinter: Principal,
	 * su menú, BTBroadcastReceiver). Las impresoras de otra clase se desconectan y se quitan.
	 */
	public static void conectarImpresoraMovil() {
		try {
			int iTipo = tipoImpresoraMovil();
			// When no printer is chosen, the address is "", so choosing any printer later counts
			// as a different address.
			String sDireccion = iTipo == IMPRESORA_NINGUNA ? "" : bdPrefs.getString(context.getString(R.string.key_impresora_bluetooth), "");
			// The comparison uses the address of the previous call and must come before
			// sDireccionImpresora is updated below.
			boolean bOtraDireccion = !sDireccion.equals(sDireccionImpresora);

			// An instance survives only if its class is still the one chosen and its address has
			// not changed. After this step, at most the instance for iTipo remains.
			if (ImpresionBixolonBT != null && (iTipo != IMPRESORA_BIXOLON || bOtraDireccion)) {
				ImpresionBixolonBT.desconectar(true);
				ImpresionBixolonBT = null;
			}
			if (ImpresionBixolonBT_V2 != null && (iTipo != IMPRESORA_BIXOLON_V2 || bOtraDireccion)) {
				ImpresionBixolonBT_V2.desconectar(true);
				ImpresionBixolonBT_V2 = null;
			}
			if (ImpresionBTDefecto != null && (iTipo != IMPRESORA_BT_DEFECTO || bOtraDireccion)) {
				ImpresionBTDefecto.desconectar(true);
				ImpresionBTDefecto = null;
			}
			sDireccionImpresora = sDireccion;

			// La impresora integrada de Sunmi: se enlaza con su servicio una vez
			if (!hayImpresoraSunmi()) {
				ImpresionSunmiV1 = null;
			} else if (ImpresionSunmiV1 == null) {
				ImpresionSunmiV1 = new ImpresionSunmiV1();
				ImpresionSunmiV1.conectar();
			}

			if (iTipo == IMPRESORA_NINGUNA) return;
			boolean bNueva = false;
			if (iTipo == IMPRESORA_BIXOLON && ImpresionBixolonBT == null) {
				ImpresionBixolonBT = new ImpresionBixolonBT();
				bNueva = true;
			} else if (iTipo == IMPRESORA_BIXOLON_V2 && ImpresionBixolonBT_V2 == null) {
				ImpresionBixolonBT_V2 = new ImpresionBixolonBT_V2(context);
				bNueva = true;
			} else if (iTipo == IMPRESORA_BT_DEFECTO && ImpresionBTDefecto == null) {
				ImpresionBTDefecto = new ImpresionBTDefecto();
				bNueva = true;
			}
			// A new instance always connects. An existing one reconnects only when asked to and
			// not already connected.
			if (!bNueva && (!bIntentarConectarBTPrinter || impresoraBTConectada())) return;

			// The flag is cleared before connecting, so a failed attempt is not repeated on every
			// screen until something asks again.
			bIntentarConectarBTPrinter = false;
			bMostrarMensajeBT = true;
			// Only one of the three can be non-null here, the one matching iTipo.
			if (ImpresionBixolonBT != null) ImpresionBixolonBT.conectar();
			else if (ImpresionBixolonBT_V2 != null) ImpresionBixolonBT_V2.conectar();
			else if (ImpresionBTDefecto != null) ImpresionBTDefecto.conectar();
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ERPMobile::conectarImpresoraMovil", e);
		}
	}

	private static boolean impresoraBTConectada() {
		return (ImpresionBixolonBT != null && ImpresionBixolonBT.conectado)
				|| (ImpresionBixolonBT_V2 != null && ImpresionBixolonBT_V2.conectado)
				|| (ImpresionBTDefecto != null && ImpresionBTDefecto.conectado);
	}

	/**
	 * Hay impresora móvil para imprimir: la que eligen los ajustes está creada
	 * (conectarImpresoraMovil). Sin ella las pantallas ocultan la opción de imprimir.
	 */
	public static boolean hayImpresoraMovil() {
		if (bdPrefs == null || context == null) return false;
		if (!bdPrefs.getBoolean(context.getString(R.string.key_impresora_movil), false)) return false;
		// Counts a printer as soon as it is created, whether or not it has connected yet.
		return ImpresionBixolonBT != null || ImpresionBixolonBT_V2 != null || ImpresionBTDefecto != null || ImpresionSunmiV1 != null;
	}

	// Uri del fichero para otra aplicación: por el FileProvider de la aplicación desde Android N
	private static android.net.Uri uriFichero(File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return androidx.core.content.FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
		}
		return android.net.Uri.fromFile(file);
	}

	/**
	 * Abre el PDF con el visor que tenga el dispositivo. Sin fichero (no se generó) o sin visor se
	 * avisa con un mensaje.
	 */
	public static void abrirFicheroPDF(File file) {
		try {
			if (file == null || !file.exists()) {
				Toast.makeText(context, "No se ha podido generar el documento en PDF.", Toast.LENGTH_LONG).show();
				return;
			}
			android.content.Intent pdfIntent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
			pdfIntent.setDataAndType(uriFichero(file), "application/pdf");
			pdfIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// context is the application context, which needs NEW_TASK to start an activity.
			pdfIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
			// Lets the viewer read the content Uri without holding storage permission.
			pdfIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				context.startActivity(pdfIntent);
			} catch (android.content.ActivityNotFoundException e) {
				Toast.makeText(context, "No hay aplicaciones disponibles para ver formatos PDF."
						+ "  Descargue la aplicación Acrobat Reader desde Google Play.", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ERPMobile::abrirFicheroPDF", e);
			Toast.makeText(context, "No se ha podido generar el documento en PDF.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Prepara un correo al cliente con el PDF adjunto. El asunto nombra el documento por su tipo
	 * (79 presupuesto, 80 pedido, 81 albarán, 82 factura), serie y número; un documento facturado
	 * con número de factura se nombra como su factura.
	 */
	public static void abrirMailConPDF(File file, String email, int tipo, int serie, int documento, int documento_fac, boolean facturado) {
		try {
			if (file == null || !file.exists()) {
				Toast.makeText(context, "No se ha podido generar el documento en PDF.", Toast.LENGTH_LONG).show();
				return;
			}
			String sTipo;
			switch (tipo) {
				case 79: sTipo = "presupuesto"; break;
				case 80: sTipo = "pedido"; break;
				case 81: sTipo = "albarán"; break;
				case 82: sTipo = "factura"; break;
				default: sTipo = "documento"; break;
			}
			int iNumero = documento;
			// A document_fac of 0 or less keeps the original type and number even when facturado
			// is true.
			if (facturado && documento_fac > 0) {
				sTipo = "factura";
				iNumero = documento_fac;
			}
			// Type 81, series 2, number 345 gives "albarán 2/0000345". Invoiced with documento_fac
			// 12, it gives "factura 2/0000012".
			String sDocumento = sTipo + " " + serie + "/" + String.format(Locale.ROOT, "%07d", iNumero);
			android.content.Intent emailIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("application/pdf");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email != null ? email : ""});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Remitimos " + sDocumento);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Adjunto se remite " + sDocumento);
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uriFichero(file));
			emailIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
			emailIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(emailIntent);
			} catch (android.content.ActivityNotFoundException e) {
				Toast.makeText(context, "No hay aplicaciones de correo disponibles.", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ERPMobile::abrirMailConPDF", e);
			Toast.makeText(context, "No se ha podido enviar el documento en PDF.", Toast.LENGTH_LONG).show();
		}
	}

	/** Líneas de producto terminado del parte abierto, sin la que se edita (imputación de costes en LineaProdTerminado). */
	public static ArrayList<TLineaDocumento> LineasDocumentoParaComprobacion = new ArrayList<>();
	/** Líneas de materiales del proceso abierto, sin la que se edita (stock de lotes en LineaParteProceso). */
	public static ArrayList<TLineaParteProceso> LineasProcesoParaComprobacion = new ArrayList<>();
	/** El dispositivo tiene lector de códigos integrado que avisa por difusión (erpmobile.action.SCANNER). */
	public static boolean bIsLectorIntegrado = false;

	/** Cierra una conexión propia con la base de datos de empresa (cargas en segundo plano). */
	public static void closeDB(SQLiteDatabase db) {
		// Leaves the shared database field untouched.
		if (db != null && db.isOpen()) db.close();
	}

	private static final String[] EXT_IMAGENES = {".jpg", ".jpeg", ".png", ".bmp", ".gif"};
	private static final String[] EXT_VIDEOS = {".3gp", ".mpg", ".mpeg", ".mpe", ".mp4", ".avi"};

	/**
	 * Si el fichero es multimedia por su extensión. iTipo: 1 imagen o vídeo, 2 imagen, 3 vídeo.
	 */
	public static boolean esMultimedia(String sFichero, int iTipo) {
		if (sFichero == null) return false;
		String nombre = sFichero.toLowerCase();
		boolean imagen = false, video = false;
		for (String ext : EXT_IMAGENES) imagen |= nombre.endsWith(ext);
		for (String ext : EXT_VIDEOS) video |= nombre.endsWith(ext);
		switch (iTipo) {
			case 2: return imagen;
			case 3: return video;
			// Any iTipo other than 2 or 3, including 1, accepts either kind. The check is
			// case-insensitive, and null gives false.
			default: return imagen || video;
		}
	}

	/** Imagen del artículo (carpeta pathImagesArts/articulo_), o "" si no tiene. */
	public static String buscarImagenArticulo(String articulo_, int iTipoVista) {
		return buscarImagen(new File(pathImagesArts, articulo_), iTipoVista);
	}

	/** Imagen del desglose del artículo (carpeta pathImagesArts/articulo_/desglose_), o "" si no tiene. */
	public static String buscarImagenArticulo(String articulo_, String desglose_, int iTipoVista) {
		return buscarImagen(new File(new File(pathImagesArts, articulo_), desglose_), iTipoVista);
	}

	/**
	 * La carpeta guarda la imagen y su miniatura "th_" (DSArticulo.getImagenFromERP). La lista
	 * (iTipoVista 1) usa la miniatura si la hay; la galería, la ficha y la pantalla completa, la imagen.
	 */
	private static String buscarImagen(File carpeta, int iTipoVista) {
		String[] ficheros = carpeta.list();
		// null when the folder does not exist or cannot be read, which means no image.
		if (ficheros == null) return "";
		// Sorted so the same file is chosen on every call, whatever order the file system lists
		// them in.
		Arrays.sort(ficheros);
		for (String nombre : ficheros) {
			// Skips thumbnails, files that are not images, and subfolders such as desglose folders
			// inside the article folder.
			if (nombre.startsWith("th_") || !esMultimedia(nombre, 2) || !new File(carpeta, nombre).isFile()) continue;
			File miniatura = new File(carpeta, "th_" + nombre);
			// If the list asks for a thumbnail and there is none, the full image is returned
			// instead.
			if (iTipoVista == 1 && miniatura.isFile()) return miniatura.getPath();
			return new File(carpeta, nombre).getPath();
		}
		return "";
	}

	/**
	 * Líneas de materiales de la orden de trabajo abierta: OrdenTrabajoLineasFragment las deja
	 * aquí antes de abrir LineaOrdenTrabajo, que resta sus cantidades del stock que muestra.
	 */
	public static ArrayList<TLineaOrdenTrabajo> LineasOrdenParaComprobacion = new ArrayList<>();
}

package com.galriren.clases;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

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
import java.util.Date;
import java.util.Locale;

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
	public static Date NO_IMPORTADO = fecha("01/01/1800 00:00:00");

	// Formatos numéricos (separadores españoles)
	private static final DecimalFormatSymbols simbolos = new DecimalFormatSymbols(new Locale("es", "ES"));
	public static DecimalFormat doble0dec = new DecimalFormat("#,##0", simbolos);
	public static DecimalFormat doble2dec = new DecimalFormat("#,##0.00", simbolos);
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
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null) DeviceId = id;

		pathDatabases = context.getDatabasePath("bd").getParentFile();
		File base = context.getExternalFilesDir(null);
		if (base == null) base = context.getFilesDir();
		pathDocs = carpeta(base, "Documentos");
		pathFormatos = carpeta(base, "Formatos");
		pathFilesDocs = carpeta(base, "Ficheros/Documentos");
		pathFilesArts = carpeta(base, "Ficheros/Articulos");
		pathImagesArts = carpeta(base, "Imagenes/Articulos");
	}

	private static File carpeta(File base, String nombre) {
		File dir = new File(base, nombre);
		dir.mkdirs();
		return dir;
	}

	private static Date fecha(String texto) {
		try {
			return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(texto);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Abre la base de datos de empresa bd (fichero en pathDatabases) y sus preferencias. Si cambia
	 * bd se cierra la anterior.
	 */
	private static void prepararBD() {
		if (DBHelper == null || !DBHelper.getDatabaseName().equals(bd)) {
			if (DBHelper != null) DBHelper.close();
			DBHelper = new ERPMobileSQLiteHelper(context, bd, null, VERSION_BD);
			bdPrefs = context.getSharedPreferences(bd, Context.MODE_PRIVATE);
		}
	}

	public static void openDBRead() {
		prepararBD();
		database = DBHelper.getReadableDatabase();
	}

	public static void openDBWrite() {
		prepararBD();
		database = DBHelper.getWritableDatabase();
	}

	public static void closeDB() {
		if (database != null && database.isOpen()) database.close();
	}

	public static double Redondear(double valor, int decimales) {
		if (Double.isNaN(valor) || Double.isInfinite(valor)) return valor;
		return new BigDecimal(Double.toString(valor)).setScale(decimales, RoundingMode.HALF_UP).doubleValue();
	}

	public static void setIntPref(SharedPreferences prefs, String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public static void setStringPref(SharedPreferences prefs, String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public static void mostrarToastDesdeThread(final String mensaje) {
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
		JSONLogin.addPairs("vendedor", vendedor != null ? vendedor.getVendedor_() : "");
		return JSONLogin;
	}

	/** Hay sesión: una base de datos de empresa abierta y un vendedor identificado en ella. */
	public static boolean haySesion() {
		return bd != null && database != null && database.isOpen() && vendedor != null
				&& vendedor.getVendedor_() != null && !vendedor.getVendedor_().isEmpty();
	}

	/** Lee de las preferencias de la empresa abierta (bdPrefs) las opciones que usan las pantallas. */
	public static void InitBDConfigs() {
		if (bdPrefs == null) return;
	}

	// b-principal
	/** Handler del hilo principal: avisos a la interfaz desde otros hilos (PreferenceAutoCompleteAdapter). */
	public static Handler handler = new Handler(Looper.getMainLooper());

	/** Oculta el teclado en pantalla de la actividad (al cerrar los diálogos y formularios). */
	public static void hideKeyboard(Activity activity) {
		if (activity == null) return;
		View view = activity.getCurrentFocus();
		if (view == null) view = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// b-shared
	/** Orientación que fijan las pantallas (setRequestedOrientation); por defecto la del dispositivo. */
	public static int SCREEN_ORIENTATION = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	/** Marca y modelo del dispositivo (registro de LogShow, lectores integrados). */
	public static String MARCA = android.os.Build.BRAND;
	public static String MODELO = android.os.Build.MODEL;
	/** Pide volver a conectar la impresora Bluetooth (la pierde BTBroadcastReceiver, la piden Principal y los ajustes). */
	public static boolean bIntentarConectarBTPrinter = true;

	/** Cierra la base de datos de empresa abierta y la sesión del vendedor: no queda ninguna abierta (bd == null). */
	public static void disconnectDB() {
		closeDB();
		if (DBHelper != null) DBHelper.close();
		DBHelper = null;
		database = null;
		bdPrefs = null;
		bd = null;
		vendedor = null;
	}
}

/*
 * Connects to a Bluetooth receipt printer through the JavaPOS POSPrinter API and prints business
 * data by interpreting line-based text templates with tags such as DOCUMENTO, LINEA, DATO,
 * ETIQUETA, DETALLE, DESGLOSE_IVA and TOTALES. A caller constructs the object, calls init to
 * create the data holder, calls conectar to open, claim and enable the printer on a background
 * thread, then calls the Imprimir methods or set methods and finally desconectar. To print,
 * leerPlantilla loads the chosen template into plantilla, and imprimirPlantilla walks it. It
 * builds text in a string whose columns come from the X, ALIGN and MAXCHAR attributes, and flushes
 * that string through printText whenever the size or attribute changes. The printer, the template
 * state and the data holder are static and shared by every instance, while the conectado flag
 * belongs to the instance and is cleared by printer events.
 */
package com.galriren.impresion;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.fenvilia.config.editor.BXLConfigLoader;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TContacto;
import com.galriren.clases.TDocumento;
import com.galriren.clases.TMovimientoCartera;
import com.galriren.clases.TOrdenReparacion;
import com.galriren.clases.TParteFabricacion;
import com.galriren.clases.TVendedor;
import com.galriren.erp.R;
import com.galriren.notifications.TNotification;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

public class ImpresionBixolonBT_V2 implements ErrorListener, OutputCompleteListener, StatusUpdateListener, DirectIOListener, DataListener
{
	/**
	 * Single printer object shared by all instances and by the static print helpers; each
	 * constructor call replaces it and registers the new instance as its listener.
	 */
	private static POSPrinter mPosPrinter;
	/**
	 * Folder that holds the template files and logo images, taken from ERPMobile.pathFormatos in
	 * the constructor; leerPlantilla and defineNvImage resolve file names against it.
	 */
	private static String templateFolder;
    /**
     * Name of the template file to load next; imprimir and ImprimirCobro set it just before
     * calling leerPlantilla.
     */
    private static String templateFile;
    
    /**
     * Holder of the document, order, cobro or parte being printed, and of its related contact,
     * seller and signature; it is created by init, so init must run before any Imprimir or set
     * method.
     */
    private static TObjetoImpresion tObjetoImpresion;
    /**
     * Document-wide defaults read from the DOCUMENTO tag; LINEA, PAGADO, NOPAGADO and TOTALES
     * lines that lack their own SIZE or ATTR fall back to them.
     */
    private static int defaultAlign;
	private static int defaultAttr;
	private static int defaultSize;
	/**
	 * Bitmap width used for IMG_FIRMA when the tag has no parsable WIDTH attribute.
	 */
	private static int defaultWidth = 300;
	private static int defaultLevel = 25;
	
	/**
	 * Notification handle, reassigned on the main thread each time sendNotification or
	 * cancelNotification runs.
	 */
	private TNotification Notificacion = null;
	private static String Impresion = "Impresión Bixolon";
	
	public static final int CODE_PAGE_858_EURO = 858;

	/**
	 * Alignment flags are separate bits so that printText can test them with a bitwise AND;
	 * getAlign only ever returns one of them.
	 */
	public static final int ALIGNMENT_LEFT = 1;
	public static final int ALIGNMENT_CENTER = 1 << 1;
	public static final int ALIGNMENT_RIGHT = 1 << 2;

	/**
	 * Text attribute bits are ORed together (for example FONT_A | BOLD = 1 | 8 = 9), and printText
	 * appends one escape sequence for each bit that is set.
	 */
	public static final int ATTRIBUTE_FONT_A = 1;
	public static final int ATTRIBUTE_FONT_B = 1 << 1;
	public static final int ATTRIBUTE_FONT_C = 1 << 2;
	public static final int ATTRIBUTE_BOLD = 1 << 3;
	public static final int ATTRIBUTE_UNDERLINE = 1 << 4;
	public static final int ATTRIBUTE_REVERSE = 1 << 5;
	public static final int ATTRIBUTE_FONT_D = 1 << 6;
	public static final int ATTRIBUTE_NORMAL = 0;

	/**
	 * Vertical magnification is packed in the three low bits, giving values 0 to 7; for example
	 * VERTICAL4 = 0b011 = 3 and VERTICAL8 = 0b111 = 7.
	 */
	public static final int TEXT_SIZE_VERTICAL1 = 0;
	public static final int TEXT_SIZE_VERTICAL2 = 0x1 << 0;
	public static final int TEXT_SIZE_VERTICAL3 = 0x1 << 1;
	public static final int TEXT_SIZE_VERTICAL4 = 0x1 << 1 | 0x1 << 0;

	public static final int TEXT_SIZE_VERTICAL5 = 0x1 << 2;
	public static final int TEXT_SIZE_VERTICAL6 = 0x1 << 2 | 0x1 << 0;
	public static final int TEXT_SIZE_VERTICAL7 = 0x1 << 2 | 0x1 << 1;
	public static final int TEXT_SIZE_VERTICAL8 = 0x1 << 2 | 0x1 << 1 | 0x1 << 0;


	/**
	 * Horizontal magnification uses bits 4 to 6 so that it can be ORed with a vertical value; for
	 * example HORIZONTAL4 = 0x30 and HORIZONTAL4 | VERTICAL4 = 0x33.
	 */
	public static final int TEXT_SIZE_HORIZONTAL1 = 0;
	public static final int TEXT_SIZE_HORIZONTAL2 = 0x1 << 4;
	public static final int TEXT_SIZE_HORIZONTAL3 = 0x1 << 5;
	public static final int TEXT_SIZE_HORIZONTAL4 = 0x1 << 5 | 0x1 << 4;

	public static final int TEXT_SIZE_HORIZONTAL5 = 0x1 << 6;
	public static final int TEXT_SIZE_HORIZONTAL6 = 0x1 << 6 | 0x1 << 4;
	public static final int TEXT_SIZE_HORIZONTAL7 = 0x1 << 6 | 0x1 << 5;
	public static final int TEXT_SIZE_HORIZONTAL8 = 0x1 << 6 | 0x1 << 5 | 0x1 << 4;
	
	/**
	 * Context passed to the POSPrinter and to the configuration loader; it is set first in the
	 * constructor because both need it.
	 */
	private Context context = null;
	
	/**
	 * JavaPOS configuration store; setTargetDevice rewrites the entry for the printer's logical
	 * name before each open.
	 */
	private BXLConfigLoader bxlConfigLoader = null;
	private final String DEVICE_ADDRESS_START=" (";
	private final String DEVICE_ADDRESS_END=")";
	/**
	 * List of "name (address)" strings for the bonded devices, rebuilt by setPairedDevices.
	 */
	private final ArrayList<CharSequence> bondedDevices = new ArrayList<>();

	/**
	 * True only after open, claim and enable have all succeeded. It goes false on a failed
	 * connect, on error event code 3000 and on status 2004, and imprimir and ImprimirCobro skip
	 * printing while it is false.
	 */
	public boolean conectado = false;
	private static String ConnectedDeviceName = "";
	
	/**
	 * Non-blank lines of the current template, in file order; leerPlantilla replaces the list on
	 * each call, and it stays empty when the file is missing.
	 */
	private static ArrayList<String> plantilla = new ArrayList<>();
	
	static final String R300 = "SPP-R3"; 
	static final String R400 = "SPP-R4"; 

	static final int MESSAGE_END_WORK = Integer.MAX_VALUE - 3; /* 2147483644 */
    static final int MESSAGE_START_WORK = Integer.MAX_VALUE - 2; /* 2147483645 */
    static final int REQUEST_CODE_SELECT_FIRMWARE = Integer.MAX_VALUE; /* 2147483647 */
    static final int RESULT_CODE_SELECT_FIRMWARE = Integer.MAX_VALUE - 1; /* 2147483646 */
    
    
    /**
     * The order of steps matters. The bonded device list is read first, then the POSPrinter is
     * created and this instance is registered for its status, error, output-complete and direct IO
     * events, then the configuration file is opened or created. Any exception is only logged,
     * which can leave later fields such as templateFolder unset.
     */
    public ImpresionBixolonBT_V2(Context context)
	{
    	try{
    		this.context = context;
    		setPairedDevices();
    		// Initiate POSPrinter
    		mPosPrinter = new POSPrinter(this.context);
    		mPosPrinter.addStatusUpdateListener(this);
    		mPosPrinter.addErrorListener(this);
    		mPosPrinter.addOutputCompleteListener(this);
    		mPosPrinter.addDirectIOListener(this);
    		bxlConfigLoader = new BXLConfigLoader(this.context);
    		// Abrir el fichero de configuración o crear uno nuevo si no se puede abrir
    		try {
    			bxlConfigLoader.openFile();
    		} catch (Exception e) {
    			// A configuration file that cannot be opened is replaced by a fresh one, so
    			// setTargetDevice always has a store to write to.
    			bxlConfigLoader.newFile();
    		}
    		templateFolder = ERPMobile.pathFormatos.getPath();
    	} catch (Exception e){
			Log.e("ERPMobile","Error en ImpresionBixolonBT_V2",e);
    	}
	}

    /**
     * Replaces the data holder with an empty one. Data set before this call is therefore lost, and
     * every print or set call depends on this having run once.
     */
    public void init(){
			try {
				tObjetoImpresion = new TObjetoImpresion();
			} catch (Exception e){
				Log.e("ERPMobile", "Error en ImpresionBixolonBT", e);
			}
	}
	
	/**
	 * Runs the connection on a worker thread so that the Bluetooth open and the claim, which may
	 * wait up to 10 seconds, do not block the caller. The failure toast is posted to the main
	 * looper because a Toast must be shown from a thread that has a Looper.
	 */
	public void conectar(){
		try{
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Handler mainHandler = new Handler(Looper.getMainLooper());
			executor.execute(() -> {
			threadConectar();
			// Both this message and the one in threadConectar check ERPMobile.bMostrarMensajeBT
			// and clear it, so at most one of them appears until something sets the flag again.
			if (!conectado && ERPMobile.bMostrarMensajeBT) {
				ERPMobile.bMostrarMensajeBT = false;
				mainHandler.post(() -> Toast.makeText(ERPMobile.context, "Error en la conexión con la impresora Bluetooth", Toast.LENGTH_SHORT).show());
			}
			});
		} catch (Exception e) {
			Log.e("ERPMobile", "Error ImpresionBixolonBT_V2::conectar", e);
	}}
	
	/**
	 * Looks up the saved printer address, resolves it to the bonded device's name, writes a
	 * configuration entry under that name and then opens the device with it. If the address
	 * matches no bonded device, the empty name is still used. If the configuration entry cannot be
	 * written, nothing is opened and conectado keeps its value.
	 */
	private void threadConectar(){
		try {
			int portType;
			String deviceAddress;
			String logicalName;
			if (ERPMobile.bMostrarMensajeBT) {
				ERPMobile.bMostrarMensajeBT = false;
				ERPMobile.mostrarToastDesdeThread("Conectando impresora Bixolon V2");
			}
			portType = 0;
			// Bluetooth
			deviceAddress = ERPMobile.bdPrefs.getString(ERPMobile.context.getResources().getString(R.string.key_impresora_bluetooth), "");
			// The bonded device name becomes the JavaPOS logical name, so the configuration entry,
			// open() and the notifications all use the same string.
			logicalName = getLogicalName(deviceAddress);
			if (setTargetDevice(portType, logicalName, 2, deviceAddress)) {

				try {
					mPosPrinter.open(logicalName);
					// claim waits up to 10000 ms for exclusive access; setDeviceEnabled has to
					// follow a successful claim, and printText and the image methods refuse to
					// print while the device is not enabled.
					mPosPrinter.claim(10000);
					mPosPrinter.setDeviceEnabled(true);
					// By default, the output will be executed synchronously. If you want to execute asynchronously, set AsyncMode true.
					mPosPrinter.setAsyncMode(true);
					sendNotification("Impresora " + logicalName + " conectada",
							"La impresora " + logicalName + " se ha conectado correctamente.",
							 R.drawable.ic_actionbar_print);
					// Set last, so the flag is true only when every step above has succeeded.
					conectado = true;
				} catch (JposException e) {
					conectado = false;
					sendNotification("Impresora " + logicalName + " no conectada",
							"No se ha podido conectar la impresora " + logicalName,
							R.drawable.ic_actionbar_print_error);
					e.printStackTrace();
					try {
						// Closing after a failure releases whatever open() acquired, so the next
						// conectar can open the same logical name again.
						mPosPrinter.close();
					} catch (JposException e2) {
						e2.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			Log.e("ERPMobile","Error ImpresionBixolonBT_V2::threadConectar", e);
		}
	}
	
	/**
	 * Scans the adapter's bonded devices for the given address and returns the name of the last
	 * match, or "" when nothing matches or Bluetooth access throws.
	 */
	private String getLogicalName(String address) {
		String logicalName = "";
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			Set<BluetoothDevice> deviceSet = bluetoothAdapter.getBondedDevices();
			for (BluetoothDevice device : deviceSet) {
				if(device.getAddress().equals(address))
					logicalName = device.getName();
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "Error getLogicalName", e);
			Toast.makeText(ERPMobile.context, e.getMessage().toString(), Toast.LENGTH_SHORT).show();
		}
		return logicalName;
	}
	
	/**
	 * Builds the notification on the main thread. The title comes from the app name, the first
	 * message is used as both the content text and the first big-text line, and the second message
	 * is the second line. Either message is skipped when it is empty.
	 */
	private void sendNotification(final String msg1,final String msg2,final int ico) {
		try {
			// Post a Runnable to the main thread to show the notification
			android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					TNotification.getInstance(3).showNotification();
					Notificacion = TNotification.getInstance(3);
	 					Notificacion.setContentTitulo(ERPMobile.context.getResources().getString(R.string.erp_mobile));
					Notificacion.setBigTitulo(ERPMobile.context.getResources().getString(R.string.erp_mobile));
					if (!msg1.isEmpty())
					{	Notificacion.setContentTexto(msg1);
						Notificacion.setBigTextoLinea1(msg1);
					}
					if (!msg2.isEmpty()) Notificacion.setBigTextoLinea2(msg2);
					Notificacion.setAutoCancel(true);
					Notificacion.setProgressIndeterminate(false);
					Notificacion.setSmallIcon(ico);
					Notificacion.setLargeIcon(ico);
					Notificacion.showNotification();
				}
			});
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ImpresionBixolonBT_V2::sendNotification", e);
		}
	}
	
	/**
	 * Posts the cancel to the main thread, for the same reason as sendNotification, and works on
	 * the same TNotification instance.
	 */
	public void cancelNotification() {
		try {
			// Post a Runnable to the main thread to cancel the notification
			android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					Notificacion = TNotification.getInstance(3);
					Notificacion.cancelNotification();
				}
			});

		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ImpresionBixolonBT_V2::cancelNotification", e);
		}
	}
	
	/**
	 * Undoes the connection in reverse order: disable, release, close. It does this only while the
	 * device is claimed, so it can be called again without failing. With bSalir set, it also
	 * removes the connection notification.
	 */
	public void desconectar(boolean bSalir)
	{try
		{
            try
            {
                // If device already claimed 
                if( mPosPrinter.getClaimed() )
                {
                	// The device is disabled before release because a JavaPOS device is normally
                	// released from a disabled state.
                	mPosPrinter.setDeviceEnabled(false);
                    // Release device
                	mPosPrinter.release();
                	// Close POSPrinter
                	mPosPrinter.close();
                }
            }
            catch ( JposException e )
            {
                e.printStackTrace();
            }
         
        // The notification is cancelled even when the disconnect above threw, because that
        // exception is caught inside.
        if (bSalir) cancelNotification();
		} catch (Exception e) {
			Log.e("ERPMobile", "Error en ImpresionBixolonBT_V2::desconectar", e);
	}}
	
	/**
	 * Static name accessor; this class only stores the value and never sets it during connection.
	 */
	public static String getNombreImpresora() {
		return ConnectedDeviceName;
	}

	public static void setNombreImpresora(String nombre) {
		ConnectedDeviceName = nombre;
	}

	/**
	 * Loads the document into the holder and prints it with the named template. Any exception,
	 * such as a JposException rethrown by imprimirPlantilla, is turned into a synthetic error
	 * event with code 3000. That event clears conectado, so later prints are skipped until
	 * conectar succeeds again.
	 */
	public void ImprimirDocumento(TDocumento DocumentoAux,String sFormato)
	{
		try{
			tObjetoImpresion.setDocumento(DocumentoAux);
			imprimir(sFormato);
		} catch (Exception e){
		errorOccurred(new ErrorEvent(ImpresionBixolonBT_V2.mPosPrinter, 3000, 0, 0, 0));
		Log.e("ERPMobile","Error en ImpresionBixolonBT_V2::ImprimirDocumento", e);
		}
	}
	
	/**
	 * Same path as ImprimirDocumento for a repair order, but a failure is only logged and
	 * conectado is left unchanged.
	 */
	public void ImprimirOrden(TOrdenReparacion tOrdenReparacionAux,String sFormato)
	{
		try {
			tObjetoImpresion.setOrdenReparacion(tOrdenReparacionAux);
			imprimir(sFormato);
		} catch (Exception e) {
			Log.e("ERPMobile","Error en ImpresionBixolonBT_V2::ImprimirDocumento", e);
		}
	}

	/**
	 * Same path for a parte de fabricación; a failure is only logged.
	 */
	public void ImprimirParteFabricacion(TParteFabricacion tParteFabricacion, String sFormato)
	{
		try {
			tObjetoImpresion.setParteFabricacion(tParteFabricacion);
			imprimir(sFormato);
		} catch (Exception e) {
			Log.e("ERPMobile","Error en ImpresionBixolonBT_V2::ImprimirParteFabricacion", e);
		}
	}

	/**
	 * Prints only while conectado is true. Otherwise it just logs and returns, so the caller gets
	 * no exception when the printer is disconnected.
	 */
	private void imprimir(String sFormato) throws JposException
	{
		if (this.conectado)
		{
			Log.i(Impresion, "Iniciando carga de plantilla");
			templateFile = sFormato;
			leerPlantilla();
			imprimirPlantilla();
			Log.i(Impresion,"Final de la impresión");
		}
		else Log.d(Impresion,"No conectado en ImpresionBixolonBT");
	}

	/**
	 * The receipt template name comes from the preference key_formato_recibo_movil instead of a
	 * parameter. The movement is stored in the holder even when the printer is not connected.
	 */
	public void ImprimirCobro(TMovimientoCartera MovimientoCarteraAux)
	{
		try {
		tObjetoImpresion.setMovimientoCartera(MovimientoCarteraAux);
		if (this.conectado)
		{	Log.i(Impresion,"Iniciando carga de plantilla de cobro");

			templateFile = ERPMobile.bdPrefs.getString(ERPMobile.context.getResources().getString(R.string.key_formato_recibo_movil), "");
			leerPlantilla();
			imprimirPlantilla();
			Log.i(Impresion,"Final de la impresión de cobro");
		}
		else Log.d(Impresion,"No conectado en ImpresionBixolonBT");
		} catch (Exception e) {
			Log.e("ERPMobile","Error en ImpresionBixolonBT_V2::ImprimirCobro", e);
	}}

	/**
	 * These setters write into the shared holder and have no try block, so calling them before
	 * init throws to the caller.
	 */
	public void setVendedorCobro(TVendedor VendedorAux)
	{	tObjetoImpresion.setCobrador(VendedorAux);
	}	

	public void setContactoFirma(TContacto ContactoAux)
	{	tObjetoImpresion.setContacto(ContactoAux);
	}	

	public void setDocumentoCobro(TDocumento DocumentoAux)
	{	tObjetoImpresion.setDocumento(DocumentoAux);
	}	

	/**
	 * Reads the template as text in the platform default charset and drops empty lines. Because
	 * every tag test elsewhere works on whole lines, each template element has to be on its own
	 * line. A missing file only shows a toast and leaves plantilla empty, so the print that
	 * follows produces nothing.
	 */
	private static void leerPlantilla()
	{	try {
		plantilla = new ArrayList<>();
		InputStream in = null;
		try {
			File f = new File(templateFolder,templateFile);
				if (f.exists() && f.isFile()) {
					in = new FileInputStream(f);
				BufferedReader miBuff = new BufferedReader(new InputStreamReader(in));
				String linea;
				while ((linea = miBuff.readLine()) != null) {
					if (!linea.equals(""))	plantilla.add(linea);
				}
			} else Toast.makeText(ERPMobile.context, "No hay formato seleccionado.", Toast.LENGTH_LONG).show();
		} catch (IOException ex) {
			// Read errors are logged and the lines read so far are kept, so a partly read template
			// is still printed.
			Log.e("Error", ex.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				Log.e("Error", ex.getMessage());
			}
		}
		} catch (Exception e){
			if (e.getMessage() != null) Log.e("ERPMobile", e.getMessage());
		}

	}
	
	/**
	 * Interprets the template line by line. Text for consecutive LINEA blocks is built up in
	 * documento and only sent to the printer when a LINEA with a different size or attribute
	 * begins, or at TOTALES, LOGO, IMG_FIRMA, PAGADO, NOPAGADO or the closing DOCUMENTO. The
	 * reason is that printText applies one size and one attribute to everything it sends.
	 * JposException is rethrown so that the caller can react; other exceptions stop the print
	 * silently.
	 */
	private static void imprimirPlantilla() throws JposException
	{
		try {
			String documento = "";
			Iterator<String> iterPlantilla = plantilla.iterator();
			String linea;
			ArrayList<String> plantillaDetalle;
			ArrayList<String> plantillaDesglose;
			ArrayList<String> plantillaTotales;

			String lineaDetalleCabecera;
			String lineaDetalle;
			String lineaAnterior = "";
			String lineaDesglose;
			String lineaTotales;
			String texto;
			String textoAnterior = "";
			int size;
			int sizeAux = -1;
			int attr;
			int attrAux = -1;
			boolean flagImprimir = false;
			while (iterPlantilla.hasNext()) {
				linea = iterPlantilla.next();
				if (linea.contains("<DOCUMENTO")) {
					// The DOCUMENTO tag sets the defaults for the whole document; with no
					// attributes these are left alignment, font A and size 0, which printText
					// treats like size 1.
					defaultAlign = getAlign(linea, ALIGNMENT_LEFT);
					defaultAttr = getAttr(linea, ATTRIBUTE_FONT_A);
					defaultSize = getSize(linea, TEXT_SIZE_VERTICAL1 | TEXT_SIZE_HORIZONTAL1);

				} else if (linea.contains("<LINEA")) {
					// Trabajamos con la línea.
					// En función del tamaño tenemos que imprimir o no las líneas anteriores
					// Antes de procesar una linea imprimimos las anteriores.
					size = getSize(linea, defaultSize);
					// sizeAux and attrAux hold the format of the text already waiting in
					// documento. For example, a LINEA with SIZE="H1" after normal lines sees size
					// 3 against sizeAux 0, so the earlier text is printed at size 0 before this
					// line starts.
					attr = getAttr(linea, defaultAttr);
					if (flagImprimir && (size != sizeAux || attr != attrAux)) {
						printText(documento, defaultAlign, attrAux, sizeAux);
						documento = "";
						textoAnterior = "";
					}
					String texto_;
					// Consumes the template lines of this LINEA up to and including its closing
					// tag, so after the loop linea is normally "</LINEA>" and lineaAnterior is the
					// line just before it.
					while (iterPlantilla.hasNext() && ! linea.contains("</LINEA>")) {
						lineaAnterior = linea;
						String lineaPosicion;
						texto_ = "";
						lineaPosicion = iterPlantilla.next();
						linea = lineaPosicion;
						// Si es grupo procesamos internamente lo que está entre las etiquetas
						// <GRUPO><DATO.../><DATO.../></GRUPO>
						// Una línea con MAXCHAR se corta por el número máximo de caracteres.
						// Si contiene MAXLINES puede imprimir más de una línea.
						String lineaImprimirCampo;
							// A GRUPO joins the text of its DATO and ETIQUETA lines and places the
							// result at the column given by the GRUPO line itself, not by its
							// members.
							if (linea.contains("<GRUPO")) {
							while (iterPlantilla.hasNext() && ! linea.contains("</GRUPO>"))
							{	linea = iterPlantilla.next();
								texto_ = generarTexto(linea, texto_);
							}
							documento = colocarTexto(lineaPosicion, texto_, documento);
							} else if (linea.contains("<PAGADO")) {
							int sizeCampo = getSize(linea, defaultSize);
							attr = getAttr(linea, defaultAttr);
							// Sólo se imprime si el documento tiene importe y está pagado por completo
							if (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) != 0
									&& ERPMobile.Redondear(tObjetoImpresion.getDocTotal(), 2) == ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(), 2)) {
									// Pending text is printed first with its own format, then the
									// label is printed with the PAGADO line's size and attribute.
									// The empty printText call then sends only the option prefix
									// with the earlier format, before any later text.
									printText(documento, defaultAlign, attrAux, sizeAux);
									// linea del campo sin realizar el reemplazo
									String textoCampo = getLabel(linea);
									lineaImprimirCampo = colocarTextoRelativo(linea, textoCampo, documento);
									printText(lineaImprimirCampo, defaultAlign, attr, sizeCampo);
									documento = "";
									printText(documento, defaultAlign, attrAux, sizeAux);
									textoAnterior = "";
								}
							// Restoring size and attr to the format of the pending text keeps this
							// field from changing the format recorded for the line, which is saved
							// into sizeAux and attrAux after the loop.
							size = sizeAux;
							attr = attrAux;
							} else if (linea.contains("<NOPAGADO")) {
							int sizeCampo = getSize(linea, defaultSize);
							int attrCampo = getAttr(linea, defaultAttr);
							// Sólo se imprime si queda importe pendiente de pago
							if (ERPMobile.Redondear(tObjetoImpresion.getDocTotal(),2) >  ERPMobile.Redondear(tObjetoImpresion.getDocAnticipo(),2)) {
								printText(documento, defaultAlign, attrAux, sizeAux);
								// linea del campo sin realizar el reemplazo
								String textoCampo = getLabel(linea);
								lineaImprimirCampo = colocarTextoRelativo(linea, textoCampo, documento);
								printText(lineaImprimirCampo, defaultAlign, attrCampo, sizeCampo);
								documento = "";
								printText(documento, defaultAlign, attrAux, sizeAux);
								textoAnterior = "";
							}
							size = sizeAux;
							attr = attrAux;
						} else {
								// A plain field: its text is cut at MAXCHAR (default 1000). With
								// MAXLINES, the rest continues on further rows at the same column;
								// without it, the rest is dropped.
								texto = generarTexto(linea, "");
								int maxchar = getMaxChar(linea);
								if (texto.length() > maxchar) {
									// En el caso de que sea mayor y tenga máximo de líneas
									String textoImprimir = texto.substring(0, maxchar);
									documento = colocarTexto(lineaPosicion, textoImprimir, documento);
									texto = texto.substring(maxchar, texto.length());
									if (linea.contains("MAXLINES")) {
										if (texto.length() > 0) {
											int maxlines = getMaxLines(linea);
											documento = documento + "\n";
											for (int lineasImpresas = 1; lineasImpresas <= maxlines && texto.length() > 0; lineasImpresas++) {
												if (texto.length() > maxchar) {
													String textoRestante = texto.substring(0, maxchar);
													documento = colocarTexto(lineaPosicion, textoRestante, documento);
													documento = documento + "\n";
													texto = texto.substring(maxchar, texto.length());
												} else {
													String textoRestante = texto.substring(0, texto.length());
													documento = colocarTexto(lineaPosicion, textoRestante, documento);
													documento = documento + "\n";
													texto = "";
												}
											}
										}
									}
								} else {
									documento = colocarTexto(lineaPosicion, texto, documento);
								}
								// textoAnterior records whether this field left text on the
								// current row; the closing LINEA check uses it to decide whether a
								// newline is needed.
								if (! linea.contains("</LINEA")) {
									// Quiere decir que es un campo interno a la línea
									if (texto.isEmpty()) {
										// Hemos completado la impresión de la linea.  La pasamos al anterior
										int ultRetorno = documento.lastIndexOf("\n");
										documento.length();
										// The last row of documento is taken from its last
										// newline, and trim removes that newline and any padding,
										// so an all-blank row counts as empty.
										if (ultRetorno != -1) textoAnterior = documento.substring(ultRetorno, documento.length()).trim();
										else textoAnterior = documento;
									}
									else textoAnterior = texto;
								  }
							}
					}
					
					// Una vez procesada la linea habrá que ver si su tamaño tiene que cambiar o no
					// Al final de la linea se comprobará si hay que imprimir o no.
					sizeAux = size;
					// The format of this line becomes the format of the pending text, and
					// flagImprimir allows the comparison at the next LINEA.
					attrAux = attr;
					flagImprimir = true;
				
				} else if (linea.contains("<DETALLE")) {
					// Comienza el detalle.
					lineaDetalleCabecera = linea;
					// The whole DETALLE block, including its opening and closing tags, is
					// collected first because it has to be replayed once for every document line.
					lineaDetalle = linea;
					plantillaDetalle = new ArrayList<>();
					plantillaDetalle.add(linea);
					while (iterPlantilla.hasNext() && ! lineaDetalle.contains("</DETALLE>"))
					{	lineaDetalle = iterPlantilla.next();
						plantillaDetalle.add(lineaDetalle);}
					documento = imprimirDetalleDocumento(plantillaDetalle, lineaDetalleCabecera, documento);
					// por si ahora hay un campo impreso marcamos la cadena anterior a vacia
					textoAnterior = "";
				} else if (linea.contains("<DESGLOSE_IVA")) {
					// Comienza el desglose de ivas.
					lineaDesglose = linea;
					// The DESGLOSE_IVA block is collected in the same way and replayed once for
					// every VAT breakdown entry.
					plantillaDesglose = new ArrayList<>();
					plantillaDesglose.add(linea);
					while (iterPlantilla.hasNext() && ! lineaDesglose.contains("</DESGLOSE_IVA>"))
					{	lineaDesglose = iterPlantilla.next();
						plantillaDesglose.add(lineaDesglose);}
					documento = imprimirDesgloseIvaDocumento(plantillaDesglose, documento);
					// por si ahora hay un campo impreso marcamos la cadena anterior a vacia
					textoAnterior = "";
				} else if (linea.contains("<TOTALES")) {
					// Comienzan los totales.
					lineaTotales = linea;
					plantillaTotales = new ArrayList<>();
					plantillaTotales.add(linea);
					while (iterPlantilla.hasNext() && ! lineaTotales.contains("</TOTALES>"))
					{	lineaTotales = iterPlantilla.next();
						plantillaTotales.add(lineaTotales);}
					// En la función hay que calcular dónde va cada campo, en cada linea
					// Hay que imprimir la cadena acumulada por si no lo está.
					printText(documento, defaultAlign, attrAux, sizeAux);

					// Totals are printed field by field inside the helper, so the pending text is
					// flushed just before and documento starts again empty afterwards; the
					// helper's return value is not needed.
					imprimirTotalesDocumento(plantillaTotales, documento);

					documento = "";
					// por si ahora hay un campo impreso marcamos la cadena anterior a vacia
					textoAnterior = "";
				} else if (linea.contains("<LOGO")) {
						// The logo's VALUE must parse as a non-negative integer; it is then
						// printed as a stored image with that code. A missing or non-numeric value
						// only logs an error.
						printText(documento, defaultAlign, attrAux, sizeAux);
						documento = "";
						textoAnterior = "";
						int id = -1;
						try {
							id = Integer.valueOf(getLabel(linea));
						} catch (Exception e){Log.e("ERPMobile","Error en ImpresionBixolonBT_V2::imprimiendo logo",e);}
						if (id >= 0) {
							printNVImage(id);
						}
	
					} else if (linea.contains("<IMG_FIRMA")) {
						if (tObjetoImpresion.getFirma() != null) {
							// A newline is added before the signature so that the image starts
							// below the pending text instead of after it on the same row.
							if (!documento.endsWith("\n")) {
								documento = documento + "\n";
							}
						}
						printText(documento, defaultAlign, attrAux, sizeAux);
						documento = "";
						textoAnterior = "";
						if (tObjetoImpresion.getFirma() != null) {
							// WIDTH falls back to 300 and ALIGN to centre when they are missing.
							int iWidth = getBMPWidth(linea, defaultWidth);
							int iAlign = getAlign(linea, ALIGNMENT_CENTER);
							Bitmap bmpFirma = BitmapFactory.decodeByteArray(tObjetoImpresion.getFirma(), 0, tObjetoImpresion.getFirma().length);
							// The crop is taken from the top-left corner, with the full bitmap
							// width and a height equal to that width, limited to the bitmap height.
							Bitmap croppedBitmap = Bitmap.createBitmap(bmpFirma, 0, 0, bmpFirma.getWidth(), Math.min(bmpFirma.getWidth(), bmpFirma.getHeight()));
							// The signature goes through printBitmap instead of printText, so the
							// current text format does not apply to it.
							printImage(croppedBitmap, iWidth, iAlign);
						}
					} else if (linea.contains("</DOCUMENTO>")) {
						// The closing DOCUMENTO tag flushes whatever text is still pending;
						// without that tag, the last rows would never be printed.
						printText(documento, defaultAlign, attrAux, sizeAux);
					}
				// A closing LINEA starts a new row when the line had no fields at all, which
				// prints a blank row, or when its last plain field left text on the current row.
				if (linea.contains("</LINEA>")) {
					if (lineaAnterior.contains("<LINEA") || !textoAnterior.isEmpty()) documento = documento + "\n";
				}
			}
		} catch (JposException e){
			Log.e("ERPMobile","Error en ImpresionBixolon::imprimirPlantilla", e);
			throw e;
		} catch (Exception e){
			Log.e("ERPMobile","Error en ImpresionBixolon::imprimirPlantilla", e);
		}
	}
	
	/**
	 * Renders the DETALLE block once for every document line, selecting each line in the holder
	 * before the template is replayed. posLineaOriginal marks the end of the row where the current
	 * line starts. Fields that come after a multi-row field are inserted at that point, so they
	 * stay on the first row instead of after the last wrapped row. Any exception ends the detail
	 * and returns the text built so far.
	 */
	private static String imprimirDetalleDocumento(ArrayList<String> detalle,String lineaDetalleCabecera,String documento)
	{	try {
		String texto;
		Iterator<String> iterDetalle;
		String lineaDetalle;
		String sTextoAmpliado;
		String sObservaciones;
		String[] sLineasAmpliado;
		String[] sLineasObservaciones;
		int posLineaOriginal;
		String restoDocumento;
		String textoAux;
		int iLin;
		int iLinea = 0;
		while (iLinea < tObjetoImpresion.getNumLineas()) {
			tObjetoImpresion.setLineaAImprimir(iLinea);
			posLineaOriginal = documento.length();
			iterDetalle = detalle.iterator();
			while (iterDetalle.hasNext()) {
				lineaDetalle = iterDetalle.next();
				texto = "";
				String lineaPosicion = lineaDetalle;
				// The opening DETALLE line only holds block attributes and produces no text.
				if (lineaDetalle.contains("<DETALLE")) {
					// La primera linea no se imprime.
					// Es la cabecera
				} else if (lineaDetalle.contains("LINEA_COMENTARIO") || lineaDetalle.contains("LINEA_OBSERVACIONES")) {
					//Continuación de la línea anterior
					sObservaciones = getTextoAMostrar(lineaDetalle);
					// Comments and observations start on a new row and are split on CRLF pairs,
					// with each piece placed at the field's column; text that uses lone LF breaks
					// stays as a single piece.
					if (! sObservaciones.isEmpty()) {
						documento = documento + "\n";
						sLineasObservaciones = sObservaciones.split("\r\n");
						for (iLin = 0; iLin < sLineasObservaciones.length; iLin++) {
							documento = colocarTexto(lineaPosicion, sLineasObservaciones[iLin], documento);
							if (iLin < sLineasObservaciones.length - 1) documento = documento + "\n";
						}
					}
				} else if (lineaDetalle.contains("LINEA_TEXTO_AMPLIADO")) {
					//Continuación de la línea anterior
					sTextoAmpliado = getTextoAMostrar(lineaDetalle);
					if (! sTextoAmpliado.isEmpty()) {
						documento = documento + "\n";
						sLineasAmpliado = sTextoAmpliado.split("\r\n");
						for (iLin = 0; iLin < sLineasAmpliado.length; iLin++) {
							documento = colocarTexto(lineaPosicion, sLineasAmpliado[iLin], documento);
							if (iLin < sLineasAmpliado.length - 1) documento = documento + "\n";
						}
					}
				} else if (lineaDetalle.contains("<TRABAJO")) {
					// Cabecera de trabajo: sólo se imprime cuando cambia el trabajo
					String textoCampo = "";
					// The template line right after TRABAJO is consumed as the header field or
					// group. If the tag is the last line, next() throws and the detail ends early
					// through the outer catch.
					lineaDetalle = iterDetalle.next();
					lineaPosicion = lineaDetalle;
					if (lineaDetalle.contains("<GRUPO")) {
						while (iterDetalle.hasNext() && ! lineaDetalle.contains("</GRUPO>")) {
							lineaDetalle = iterDetalle.next();
							textoCampo = generarTexto(lineaDetalle, textoCampo);
						}
					}
					else textoCampo = getTextoAMostrar(lineaDetalle);
					// The header is printed only when the holder reports a new job, so consecutive
					// lines of the same job share one header.
					if (tObjetoImpresion.isNuevoTrabajo()){
						if (!lineaDetalle.contains("TRABAJO_OBSERVACIONES") || textoCampo.isEmpty()) {
							if (! textoCampo.isEmpty()) documento = colocarTexto(lineaPosicion, textoCampo, documento);
						} else {
							sLineasObservaciones = textoCampo.split("\r\n");
							for (iLin = 0; iLin < sLineasObservaciones.length; iLin++) {
								documento = colocarTexto(lineaPosicion, sLineasObservaciones[iLin], documento);
								if (iLin < sLineasObservaciones.length - 1) documento = documento + "\n";
							}
						}
					}
				} else if (lineaDetalle.contains("<TIPO_LINEA")) {
					// Cabecera de tipo de línea: sólo se imprime cuando cambia el tipo
					String textoCampo = "";
					// A TIPO_LINEA header works like TRABAJO: the next template line is its field,
					// and it is printed only when the line type changes.
					lineaDetalle = iterDetalle.next();
					lineaPosicion = lineaDetalle;
					if (lineaDetalle.contains("<GRUPO")) {
						while (iterDetalle.hasNext() && ! lineaDetalle.contains("</GRUPO>")) {
							lineaDetalle = iterDetalle.next();
							textoCampo = generarTexto(lineaDetalle, textoCampo);
						}
					}
					else textoCampo = getTextoAMostrar(lineaDetalle);
					if (tObjetoImpresion.isNuevoTipoLinea()) {
						documento = colocarTexto(lineaPosicion, textoCampo, documento);
					}
				} else if (lineaDetalle.contains("<DATO") && lineaDetalle.contains("LINEA_CONCEPTO") && lineaDetalle.contains("MAXLINES")) {
					// Es un campo que se envía a imprimir por si hay más de una línea.
					String textoCampo = getTextoAMostrar(lineaDetalle);
					// The concept wraps at word boundaries. Example with MAXCHAR="10" MAXLINES="2"
					// and "Tornillo de acero": the slice "Tornillo d" is cut back to its last
					// space, giving "Tornillo", and " de acero" is printed on the next row.
					int maxChars, lineasImpresas;
					maxChars = getMaxChar(lineaDetalle);
					lineasImpresas = 1;
					while (getMaxLines(lineaDetalle) >= lineasImpresas && textoCampo.length() > 0) {
						String textoImprimir;
						lineasImpresas++;
						textoImprimir = textoCampo;
						if (textoImprimir.length() > maxChars) {
							textoImprimir = textoCampo.substring(0, maxChars);
							if (! textoImprimir.endsWith(" ") && ! textoCampo.startsWith(" ")) {
								int espacio = textoImprimir.lastIndexOf(" ");
								if (espacio != -1) textoImprimir = textoImprimir.substring(0, espacio);
							}
							// The cut is taken by length, so any space that was trimmed off the
							// slice stays at the start of the remainder. A leading space is added
							// when missing so that the next row starts indented by one.
							textoCampo = textoCampo.substring(textoImprimir.length(), textoCampo.length());
							if (! textoCampo.startsWith(" ")) textoCampo = " " + textoCampo;
						}
						else textoCampo = "";
						documento = colocarTexto(lineaDetalle, textoImprimir, documento);
						// Guardando la posición de su línea original podremos reordenar después todos los campos de la línea
						if (lineasImpresas == 2) posLineaOriginal = documento.length();
						if (getMaxLines(lineaDetalle) >= lineasImpresas && textoCampo.length() > 0) documento = documento + "\n";
					}
				} else if (lineaDetalle.contains("</DETALLE>")) {
					// Each document line ends its rendering with a newline.
					documento = documento + "\n";
				} else if (lineaDetalle.contains("</TRABAJO>")) {
					// The newline after a job header is added only if a header was printed and the
					// text does not already end in one, which avoids an empty row.
					if (tObjetoImpresion.isNuevoTrabajo() && !documento.endsWith("\n")) documento = documento + "\n";
				} else if (lineaDetalle.contains("</TIPO_LINEA>")) {
					if (tObjetoImpresion.isNuevoTipoLinea()) documento = documento + "\n";
				} else {
					if (lineaDetalle.contains("<GRUPO")) {
						while (iterDetalle.hasNext() && ! lineaDetalle.contains("</GRUPO>")) {
							lineaDetalle = iterDetalle.next();
							texto = generarTexto(lineaDetalle, texto);
						}
						// documento is split at posLineaOriginal so that colocarTexto measures the
						// column against the original row. The rest is appended back afterwards,
						// and the mark moves past the inserted text.
						restoDocumento = documento.substring(posLineaOriginal, documento.length());
						documento = documento.substring(0, posLineaOriginal);
						documento = colocarTexto(lineaPosicion, texto, documento);
						posLineaOriginal = documento.length();
						documento = documento + restoDocumento;
					} else {
						textoAux = getTextoAMostrar(lineaDetalle);
						if (textoAux.length() > 0) {
							// The same split and rejoin as for groups; an empty value adds nothing
							// and leaves the mark where it was.
							restoDocumento = documento.substring(posLineaOriginal, documento.length());
							documento = documento.substring(0, posLineaOriginal);
							documento = colocarTexto(lineaDetalle, textoAux, documento);
							posLineaOriginal = documento.length();
							documento = documento + restoDocumento;
						}
					}
				}
			}
			iLinea++;
		}
	} catch (Exception e){
		if (e.getMessage() != null) Log.e("ERPMobile", e.getMessage());
	}
		
	return documento;
}

	/**
	 * Produces one row for each VAT breakdown map in the holder, replaying the template's fields
	 * with that map's values. A newline separates the rows but is not added after the last one, so
	 * the caller decides what follows.
	 */
	private static String imprimirDesgloseIvaDocumento(ArrayList<String> plantillaDesglose,String documento)
	{	Iterator<String> iterPlantillaDesglose;
		String lineaPlantillaDesglose;
		Iterator<HashMap<String, Double>> IterDesgloseIvas;
		HashMap<String, Double> desgloseIva;
		String texto;
		try {
			IterDesgloseIvas = tObjetoImpresion.getDocDesgloseIvas().iterator();
			while (IterDesgloseIvas.hasNext()) {
				desgloseIva = IterDesgloseIvas.next();
				iterPlantillaDesglose = plantillaDesglose.iterator();
				while (iterPlantillaDesglose.hasNext()) {

					lineaPlantillaDesglose = iterPlantillaDesglose.next();
					if (lineaPlantillaDesglose.contains("<DESGLOSE_IVA")) {
						// La primera linea no se imprime.
					} else if (lineaPlantillaDesglose.contains("</DESGLOSE_IVA>")) {
						if (IterDesgloseIvas.hasNext()) {
							documento = documento + "\n";
						}
					} else {
						String lineaPosicion = lineaPlantillaDesglose;
						texto = getValorDesgloseIva(lineaPlantillaDesglose, desgloseIva);
						// Colocamos el texto
						documento = colocarTexto(lineaPosicion, texto, documento);
					}
					
				}
			}
		} catch (Exception e) {
			if (e.getMessage() != null) Log.e("ERPMobile",e.getMessage());
		}
		return documento;
	}

	/**
	 * Prints the totals immediately and piece by piece, each field with its own SIZE and ATTR or
	 * the document defaults. lineaImprimirTotal keeps what has been sent on the current row so
	 * that the next field can be padded relative to it. The documento argument is returned
	 * unchanged.
	 */
	private static String imprimirTotalesDocumento(ArrayList<String> plantillaTotales,String documento)
	{	String texto;
		int size, attr;
		String lineaPosicion;
		Iterator<String> IterPlantillaTotales;
		String lineaPlantillaTotales;
		// Una línea está compuesta de pares etiqueta dato.
		String lineaImprimirCampo;
		String lineaImprimirTotal = "";
		try {
			IterPlantillaTotales = plantillaTotales.iterator();
			while (IterPlantillaTotales.hasNext()) {
				lineaPlantillaTotales = IterPlantillaTotales.next();
				// Las líneas no tienen un tamaño predefinido
				size = getSize(lineaPlantillaTotales, defaultSize);
				attr = getAttr(lineaPlantillaTotales, defaultAttr);
				// The opening LINEA and the block tags produce no text; "</LINEA>" does not
				// contain "<LINEA", so it reaches the next branch.
				if (lineaPlantillaTotales.contains("<LINEA") || lineaPlantillaTotales.contains("<TOTALES") || lineaPlantillaTotales.contains("/TOTALES>")) {
					// La primera linea no se imprime.
				} else if (lineaPlantillaTotales.contains("</LINEA>")) {
					// Hay que añadir el caracter de retorno de carro.
					printText("\n",defaultAlign, attr, size);
					lineaImprimirTotal = "";
				} else {
					lineaPosicion = lineaPlantillaTotales;

					texto = getTextoAMostrar(lineaPlantillaTotales);
					// Example: a field at X="30" with left alignment, after 12 characters on the
					// row, gets 18 spaces before its text; it is then appended to the row record
					// and printed.
					lineaImprimirCampo = colocarTextoRelativo(lineaPosicion, texto, lineaImprimirTotal);
					lineaImprimirTotal = lineaImprimirTotal + lineaImprimirCampo;
					printText(lineaImprimirCampo, defaultAlign, attr, size);
				}
			}
		} catch (Exception e) {
			if (e.getMessage() != null) Log.e("ERPMobile",e.getMessage());
		}
		return documento;
	}
	
	// Añade los espacios necesarios hasta la posición del campo en la última línea y después el texto
	private static String colocarTexto(String linea, String textoAux, String documentoAux){
        // Pads the last row of documento up to the field's column and appends the text. The row
        // length is measured from the last newline, including that newline. For "AB\nCDE" the
        // length is 6 - 2 = 4, so a field at column 10 gets 6 spaces. Empty text leaves documento
        // unchanged, even without padding.
        String texto = textoAux;
		String documento = documentoAux;
		try{
			if (!texto.isEmpty()) {
				int posicion, tamanoUltLinea;
				int ultRetorno;
				posicion = getAbsXPos(linea, texto);
				ultRetorno = documento.lastIndexOf("\n");
				tamanoUltLinea = documento.length();
				if (ultRetorno != -1) tamanoUltLinea = tamanoUltLinea - ultRetorno;
				// When the row is already past the column, the count is zero or negative,
				// anadirEspacios adds nothing, and the text follows directly.
				int espaciosNecesarios = posicion - tamanoUltLinea;
				documento = anadirEspacios(espaciosNecesarios, documento);
				documento = documento + texto;

			}
		} catch (Exception e){
			Log.e("ERPMobile","Error enImpresionBixolonBT_V2::colocarTexto", e);
		}
		return documento;
	}

	/**
	 * Returns only the padding and the text, without the existing row, which suits fields that are
	 * printed separately. The padding is the column minus the length already printed on the row,
	 * and an error yields "".
	 */
	private static String colocarTextoRelativo(String linea,String texto,String lineaImprimirTotal)
	{	String textoSalida = "";
		int posicion = 0;
		try{	
			posicion = getAbsXPos(linea, texto);
			textoSalida = anadirEspacios(posicion - lineaImprimirTotal.length() , "");
			textoSalida = textoSalida + texto;
		} catch (Exception e){
			Log.e("ERPMobile","Error en ImpresionBixolonBT_V2::colocarTextoRelativo", e);
		}
		return textoSalida;
	}
	
	/**
	 * These checks mirror the LINK conditions in generarTexto. Each returns false when the related
	 * object is missing or has a non-positive number or an empty value, and keeps true if the
	 * check itself throws.
	 */
	private static boolean tieneSubcuenta()
	{	boolean bSubcuenta = true;
		try{ if (tObjetoImpresion.getSubcuenta() == null) bSubcuenta = false;
		else if (tObjetoImpresion.getSubcuenta().getNumero_() <= 0) bSubcuenta = false;
		} catch (Exception e){Log.e("ERPMobile","Error en ImpresionBixolonBT_V2::tieneSubcuenta", e);}
		return bSubcuenta;
	}	
	
	private static boolean tieneObjetoReparacion()
	{	boolean bObjetoReparacion = true;
		try{ if (tObjetoImpresion.getObjetoReparacion() == null) bObjetoReparacion = false;
		else if (tObjetoImpresion.getObjetoReparacion().getObjeto_().isEmpty()) bObjetoReparacion = false;
		} catch (Exception e){Log.e("ERPMobile","Error en ImpresionBixolonBT_V2::tieneObjetoReparacion", e);}
		return bObjetoReparacion;
	}	
	
	private static boolean tieneFirma()
	{	boolean bFirma = true;
		try{ if (tObjetoImpresion.getFirma() == null) bFirma = false; } catch (Exception e){Log.e("ERPMobile","Error en ImpresionBixolonBT_V2::tieneFirma", e);}
		return bFirma;
	}	
	
	private static boolean tieneContactoFirma()
	{	boolean bContacto = true;
		try{ if (tObjetoImpresion.getContacto() == null) bContacto = false;
		else if (tObjetoImpresion.getContacto().getNumero_() <= 0) bContacto = false;
		} catch (Exception e){Log.e("ERPMobile","Error en ImpresionBixolonBT_V2::tieneContactoFirma", e);}
		return bContacto;
	}	
	
	private static boolean tieneFormaPago()
	{	boolean bFormaPago = true;
		try{ if (tObjetoImpresion.getDocFormaPago() == null) bFormaPago = false;
		else if (tObjetoImpresion.getDocFormaPago().getFormapago_() <= 0) bFormaPago = false;
		} catch (Exception e){Log.e("ERPMobile","Error en ImpresionBixolonBT_V2::tieneFormaPago", e);}
		return bFormaPago;
	}	

	/**
	 * Appends the text of one DATO or ETIQUETA line to the text built so far for a group. A LINK
	 * attribute blanks the text when the data it refers to is absent, so labels and values for
	 * missing data vanish together. Any other line, such as the closing GRUPO, returns the
	 * accumulated text unchanged.
	 */
	private static String generarTexto(String linea, String textoAux)
	{	String texto;
		String textoGrupo = textoAux;
		String sLink;
		String sCondiciones;
		String sFormaPago;
		String[] StrCondiciones;
		Boolean bCumpleCondicion;
		try{
		if (linea.contains("<DATO") || linea.contains("<ETIQUETA"))
		{	texto = getTextoAMostrar(linea);
			sLink = getLink(linea);
			if (sLink.equals("SUBCTA")) {
				if (tObjetoImpresion.getSubcuenta() == null || tObjetoImpresion.getSubcuenta().getNumero_() <= 0) texto = "";
			} else if (sLink.equals("OBJ_REP")) {
				if (tObjetoImpresion.getObjetoReparacion() == null || tObjetoImpresion.getObjetoReparacion().getObjeto_().isEmpty()) texto = "";
			} else if (sLink.equals("FIRMA")) {
				if (tObjetoImpresion.getFirma() == null) texto = "";
			} else if (sLink.equals("CTO_FIRMA")) {
				if (tObjetoImpresion.getContacto() == null || tObjetoImpresion.getContacto().getNumero_() <= 0) texto = "";
				else if (tObjetoImpresion.getContacto().getNumero_() == -1) texto = "";
			} else if (sLink.equals("FORMA_PAGO")){
				if (tObjetoImpresion.getDocFormaPago() == null || tObjetoImpresion.getDocFormaPago().getFormapago_() <= 0) texto = "";
				else {
					try {
						//Condiciones
						sCondiciones = getCond(linea);
						sFormaPago = String.valueOf(tObjetoImpresion.getDocFormaPago().getFormapago_());
						if (! sCondiciones.isEmpty()) {
							bCumpleCondicion = false;
							StrCondiciones = sCondiciones.split(",");
							for (int i = 0; i < StrCondiciones.length; ++i) {
								if (sFormaPago.toUpperCase().equals(StrCondiciones[i].toUpperCase())) {
									bCumpleCondicion = true;
								}
							}
							if (!bCumpleCondicion) texto = "";
						}
					} catch (Exception e) {
						Log.e("ERPMobile","Error comprobando condición de forma de pago para imprimir",e);
					}
				}
			} else if (sLink.equals("CLIENTE_CP")) {
			if (tObjetoImpresion.getDocCliente() == null) texto = "";
			else if (tObjetoImpresion.getDocCliente().getCpostal().isEmpty()) texto = "";
		    }
			textoGrupo = textoGrupo + texto;
		}
		} catch (Exception e){Log.e("ERPMobile","ImpresionBixolonBT_V2::generarTexto", e);}
		return textoGrupo;
	}
	
	/**
	 * Labels return their VALUE text as written, while data fields resolve VALUE as a field name
	 * and are trimmed. Any other line, or any failure while parsing, gives "".
	 */
	private static String getTextoAMostrar(String linea){
		String texto = "";
		try{
			if (linea.contains("<ETIQUETA")) {
				texto = getLabel(linea);
			} else if (linea.contains("<DATO")) {
				texto = getData(linea);
				texto = texto.trim();
			}
		} catch (Exception e) {
			if (e.getMessage() != null) Log.e("ERPMobile", e.getMessage());
		}
		return texto;
	}
	
	/**
	 * Reads MAXLINES="n"; if no number can be parsed the result is 1.
	 */
	private static int getMaxLines(String line)
	{	int lines = 1;
		int ini, fin;
		try{ ini = line.indexOf("MAXLINES=\"") + 10;
		fin = line.indexOf("\"", ini);
		try{ lines = Integer.valueOf(line.substring(ini, fin)); } catch (Exception e){}
		} catch (Exception e){
			if (e.getMessage() != null) Log.e("ERPMobile", e.getMessage());		
		}
		return lines;
	}
	
	/**
	 * Returns the LINK attribute or "". A match at index 0 is ignored, which is harmless because
	 * template lines start with a tag.
	 */
	private static String getLink(String line)
	{	String link = "";
		int ini, fin;
		ini = line.indexOf("LINK=\"");
		fin = line.indexOf("\"", ini + 6);
		try{ if (ini > 0) link = line.substring(ini + 6, fin); } catch (Exception e){}
		return link;
	}
	
	/**
	 * Returns the IF attribute in the same way as getLink, or "" when it is absent.
	 */
	private static String getCond(String line)
	{	String link = "";
		int ini, fin;
		ini = line.indexOf("IF=\"");
		fin = line.indexOf("\"", ini + 4);
		try{ if (ini > 0) link = line.substring(ini + 4, fin); } catch (Exception e){}
		return link;
	}	
	
	/**
	 * Returns the SYMBOL suffix, such as a currency sign, or "" when it is absent.
	 */
	private static String getSymbol(String line)
	{	String sym = "";
		int ini, fin;
		ini = line.indexOf("SYMBOL=\"");
		fin = line.indexOf("\"", ini + 8);
		try{ if (ini > 0) sym = line.substring(ini + 8, fin); } catch (Exception e){}
		return sym;
	}
	
	/**
	 * Looks up the field named in VALUE through the holder, with DECIMAL (or -1 when absent) and a
	 * character limit of 1000, then appends SYMBOL. Locating VALUE happens outside the try, so a
	 * line without it throws to getTextoAMostrar, which logs and returns "".
	 */
	private static String getData(String linea)
	{	String dato = "";
		int ini, fin, dec;
		String campo, symbol;
		ini = linea.indexOf("VALUE=\"") + 7;
		fin = linea.indexOf("\"", ini);
		campo = linea.substring(ini,fin);
		try{
			dec = getDecimals(linea);
			symbol = getSymbol(linea);
			dato = getValorCampo(campo, dec, 1000, linea);
			dato = dato + symbol;
		} catch (Exception e){}
		return dato;
	}

	/**
	 * Only the exact words CENTER, LEFT or RIGHT change the result; any other text, or a missing
	 * attribute, keeps the default.
	 */
	private static int getAlign(String line, int defaultAlign)
	{	int align = defaultAlign;
		String alineacion;
		int ini, fin;
		ini = line.indexOf("ALIGN=\"") + 7;
		fin = line.indexOf("\"", ini);
		try{
			alineacion = line.substring(ini, fin);
			if (alineacion.equals("CENTER")) {
				align = ALIGNMENT_CENTER;
			} else if (alineacion.equals("LEFT")) {
				align = ALIGNMENT_LEFT;
			} else if (alineacion.equals("RIGHT")) {
				align = ALIGNMENT_RIGHT;
			}
		} catch (Exception e){}
		return align;
	}
	
	/**
	 * Attributes are ORed into the default and never removed. For example, a default of FONT_A (1)
	 * with ATTR="BOLD" gives 9, and ATTR="FONT_B" gives 3.
	 */
	private static int getAttr(String line, int defaultAttr)
	{	int font = defaultAttr;
		int ini, fin;
		String attr;
		ini = line.indexOf("ATTR=\"") + 6;
		fin = line.indexOf("\"", ini);
		try{
			attr = line.substring(ini, fin);
			if (attr.contains("BOLD")) font = font | ATTRIBUTE_BOLD;
			if (attr.contains("FONT_A")) font = font | ATTRIBUTE_FONT_A;
			if (attr.contains("FONT_B")) font = font | ATTRIBUTE_FONT_B;
		} catch (Exception e){}
		return font;
	}
	
	/**
	 * H1, H2 and H3 map to sizes 3, 2 and 1, which printText turns into its size sequences; any
	 * other value keeps the default.
	 */
	private static int getSize(String line, int defaultSize)
	{	int size = defaultSize;
		int ini, fin;
		String tamano;
		ini = line.indexOf("SIZE=\"") + 6;
		fin = line.indexOf("\"", ini);
		try{
			tamano = line.substring(ini, fin);
			if (tamano.equals("H1")) {
				size = 3;
			} else if (tamano.equals("H2")) {
				size = 2;
			} else if (tamano.equals("H3")) {
				size = 1;
			}
		} catch (Exception e){}
		return size;
	}

	/**
	 * Returns the WIDTH attribute, or the given default when it is missing or not an integer.
	 */
	private static int getBMPWidth(String line, int defaultWidth){
		int iWidth;
		int ini, fin;
		String sWidth;
		ini = line.indexOf("WIDTH=\"") + 7;
		fin = line.indexOf("\"", ini);
		try{
			sWidth = line.substring(ini, fin);
			iWidth = Integer.valueOf(sWidth);
		} catch (Exception e){
			iWidth = defaultWidth;
		}
		return iWidth;
	}
	
	/**
	 * Turns the template's X into the starting column for this text. Example with X="20" and
	 * "12.50": left gives 20, centre gives 20 - 5/2 = 18, right gives 15. A negative result just
	 * means no padding in colocarTexto.
	 */
	private static int getAbsXPos(String linea, String texto)
	{	int x, absX;
		absX = getXPos(linea);
		x = absX;
		switch (getAlign(linea, ALIGNMENT_LEFT)) {
		case ALIGNMENT_LEFT:
			absX = x;
			break;
		case ALIGNMENT_CENTER:
			absX = x - (texto.length() / 2);
			break;
		case ALIGNMENT_RIGHT:
			absX = x - texto.length();
			break;
		}
		return absX;
	}
	
	/**
	 * Returns the X attribute, or 0 when it is missing or not an integer.
	 */
	private static int getXPos(String line){
			int x = 0;
		int ini, fin;
		ini = line.indexOf("X=\"") + 3;
		fin = line.indexOf("\"", ini);
		try{ x = Integer.valueOf(line.substring(ini, fin)); } catch (Exception e){}
		return x;
	}
	
	/**
	 * -1 means no DECIMAL attribute; getValorDesgloseIva then keeps its two-digit format.
	 */
	private static int getDecimals(String line)
	{	int dec = -1;
		int ini, fin;
		ini = line.indexOf("DECIMAL=\"") + 9;
		fin = line.indexOf("\"", ini);
		try{ dec = Integer.valueOf(line.substring(ini, fin)); } catch (Exception e){}
		return dec;
	}
	
	/**
	 * Without a parsable MAXCHAR the limit is 1000, so normal text is never cut.
	 */
	private static int getMaxChar(String line)
	{	int ch = 1000;
		int ini, fin;
		ini = line.indexOf("MAXCHAR=\"") + 9;
		fin = line.indexOf("\"", ini);
		try{ ch = Integer.valueOf(line.substring(ini, fin)); } catch (Exception e){}
		return ch;
	}
	
	/**
	 * Appends the given number of spaces; zero or a negative count returns the text unchanged.
	 */
	private static String anadirEspacios(int espacios, String textoAux){
		String texto = textoAux;
		for (int i = 0; i < espacios; i++) { texto = texto + " "; }
		return texto;
	}
	
	/**
	 * Returns the text between VALUE=" and the next quote; unlike getData, a failure here throws
	 * to the caller.
	 */
	private static String getLabel(String line){
		int ini, fin;
		ini = line.indexOf("VALUE=\"") + 7;
		fin = line.indexOf("\"", ini);
		String etiqueta = line.substring(ini, fin);
		return etiqueta;
	}
	
	/**
	 * Resolves the field name through the holder, which also receives the whole template line so
	 * that it can read further attributes.
	 */
	private static String getValorCampo(String campo, int dec, int maxchar, String linea){
		return tObjetoImpresion.getValorCampo(campo, dec, maxchar, linea);
	}
	
	/**
	 * Formats one value from a VAT breakdown map. DECIMAL from 0 to 4 selects both the pattern and
	 * the rounding digits; any other value keeps two. For example DECIMAL="1" uses "######0.0"
	 * with rounding to one digit. Unknown field names give "" apart from the symbol, and any
	 * failure gives "".
	 */
	private static String getValorDesgloseIva( String lineaPlantillaDesglose,HashMap<String, Double> desgloseIva)
	{	String texto;
		String dato;
		int ini, fin, dec, iDigitosDecimales;
		String symbol;
		DecimalFormat df;
		texto = "";
		try{
			if (lineaPlantillaDesglose.contains("<ETIQUETA")) {
				texto = getLabel(lineaPlantillaDesglose);
			} else if (lineaPlantillaDesglose.contains("<DATO")) {
				ini = lineaPlantillaDesglose.indexOf("VALUE=\"") + 7;
				fin = lineaPlantillaDesglose.indexOf("\"", ini);
				dato = lineaPlantillaDesglose.substring(ini, fin);

				dec = getDecimals(lineaPlantillaDesglose);
				symbol = getSymbol(lineaPlantillaDesglose);

				df = new DecimalFormat("######0.00");
				DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("us"));
				df.setDecimalFormatSymbols(symbols);
				iDigitosDecimales = 2;
				switch (dec) {
					case 0:
						df = new DecimalFormat("######0");
						iDigitosDecimales = 0;
						break;
					case 1:
						df = new DecimalFormat("######0.0");
						iDigitosDecimales = 1;
						break;
					case 2:
						df = new DecimalFormat("######0.00");
						iDigitosDecimales = 2;
						break;
					case 3:
						df = new DecimalFormat("######0.000");
						iDigitosDecimales = 3;
						break;
					case 4:
						df = new DecimalFormat("######0.0000");
						iDigitosDecimales = 4;
						break;
				}
				if (dato.equals("DESGLOSE_IVA_BASE")) {
					texto = df.format(ERPMobile.Redondear(desgloseIva.get("base"), iDigitosDecimales));
				} else if (dato.equals("DESGLOSE_IVA_PORIVA")) {
					texto = df.format(ERPMobile.Redondear(desgloseIva.get("por_iva"), iDigitosDecimales));
				} else if (dato.equals("DESGLOSE_IVA_IMPIVA")) {
					texto = df.format(ERPMobile.Redondear(desgloseIva.get("imp_iva"), iDigitosDecimales));
				} else if (dato.equals("DESGLOSE_IVA_PORREC")) {
					texto = df.format(ERPMobile.Redondear(desgloseIva.get("por_rec"), iDigitosDecimales));
				} else if (dato.equals("DESGLOSE_IVA_IMPREC")) {
					texto = df.format(ERPMobile.Redondear(desgloseIva.get("imp_rec"), iDigitosDecimales));
				}

				if (!symbol.equals("")) texto = texto + symbol;
			}
		} catch (Exception e){
			Log.e("ERPMobile","Error en ImpresionBixolonBT_V2::getDesgloseIva", e);
			texto = "";
		}
		return texto;
	}

	/**
	 * Sends the text to the receipt station, preceded by escape sequences built from the flags.
	 * The sequence from index 0 always comes first, then one for each alignment bit, font bit and
	 * style bit that is set, then a pair chosen by the size. Returns false without printing when
	 * the device is not enabled, and rethrows printer errors to the caller.
	 */
	public static boolean printText( String data, int alignment, int attribute, int textSize ) throws JposException {
		boolean ret = true;
		try {
			if( !mPosPrinter.getDeviceEnabled() )
			{
				return false;
			}
			String strOption = "";
			strOption = EscapeSequence.getString(0);
			if( ( alignment & ALIGNMENT_LEFT ) == ALIGNMENT_LEFT )
			{
				strOption += EscapeSequence.getString(4);
			}
			if( ( alignment & ALIGNMENT_CENTER ) == ALIGNMENT_CENTER )
			{
				strOption += EscapeSequence.getString(5);
			}
			if( ( alignment & ALIGNMENT_RIGHT ) == ALIGNMENT_RIGHT )
			{
				strOption += EscapeSequence.getString(6);
			}
			if( ( attribute & ATTRIBUTE_FONT_A ) == ATTRIBUTE_FONT_A )
			{
				strOption += EscapeSequence.getString(1);
			}
			if( ( attribute & ATTRIBUTE_FONT_B ) == ATTRIBUTE_FONT_B )
			{
				strOption += EscapeSequence.getString(2);
			}
			if( ( attribute & ATTRIBUTE_FONT_C ) == ATTRIBUTE_FONT_C )
			{
				strOption += EscapeSequence.getString(3);
			}
			if( ( attribute & ATTRIBUTE_FONT_D ) == ATTRIBUTE_FONT_D )
			{
				strOption += EscapeSequence.getString(33);
			}
			if( ( attribute & ATTRIBUTE_BOLD ) == ATTRIBUTE_BOLD )
			{
				strOption += EscapeSequence.getString(7);
			}
			if( ( attribute & ATTRIBUTE_UNDERLINE ) == ATTRIBUTE_UNDERLINE )
			{
				strOption += EscapeSequence.getString(9);
			}
			if( ( attribute & ATTRIBUTE_REVERSE ) == ATTRIBUTE_REVERSE )
			{
				strOption += EscapeSequence.getString(11);
			}

			// Ampliación de alto y ancho según el tamaño (1 a 8)
			switch (textSize) {
				// Sizes 1 to 8 each select a pair of sequences; 0 and any other value outside that
				// range use the same pair as size 1.
				case 1:
					strOption += EscapeSequence.getString(17);
					strOption += EscapeSequence.getString(25);
					break;
				case 2:
					strOption += EscapeSequence.getString(18);
					strOption += EscapeSequence.getString(26);
					break;
				case 3:
					strOption += EscapeSequence.getString(19);
					strOption += EscapeSequence.getString(27);
					break;
				case 4:
					strOption += EscapeSequence.getString(20);
					strOption += EscapeSequence.getString(28);
					break;
				case 5:
					strOption += EscapeSequence.getString(21);
					strOption += EscapeSequence.getString(29);
					break;
				case 6:
					strOption += EscapeSequence.getString(22);
					strOption += EscapeSequence.getString(30);
					break;
				case 7:
					strOption += EscapeSequence.getString(23);
					strOption += EscapeSequence.getString(31);
					break;
				case 8:
					strOption += EscapeSequence.getString(24);
					strOption += EscapeSequence.getString(32);
					break;
				default:
					strOption += EscapeSequence.getString(17);
					strOption += EscapeSequence.getString(25);
			}
			
			// Option prefix and text go out in one printNormal call, so the format applies to the
			// whole block; an empty data string sends only the format.
			mPosPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, strOption + data);
		}
		catch( JposException e )
		{
			e.printStackTrace();
			throw e;
		}
		return ret;
	}
	
	/**
	 * Data events are not handled; only the printer's status, error, output-complete and direct IO
	 * listeners are registered in the constructor.
	 */
	@Override
	public void dataOccurred( DataEvent dataEvent )
	{
	}

	@Override
	public void directIOOccurred(DirectIOEvent directIOEvent)
	{
		Log.e("ERPMobile","directIOOccurred");
	}

	/**
	 * Error code 3000 clears conectado, whether it comes from the printer or from the synthetic
	 * event raised by ImprimirDocumento, so later prints are skipped until reconnection.
	 */
	@Override
	public void errorOccurred( ErrorEvent errorEvent )
	{
		Log.e("ERPMobile","Error imprimiendo code: " + errorEvent.getErrorCode() + " - " + errorEvent.getErrorCodeExtended());
		 if (errorEvent.getErrorCode() == 3000)
		 {	conectado = false;}
	}

	/**
	 * With asynchronous output, this event marks the end of a queued job; here it is only logged.
	 */
	@Override
	public void outputCompleteOccurred( OutputCompleteEvent outputCompleteEvent )
	{
		Log.d("ERPMobile","outputCompleteOccurred");
	}

	@Override
	public void statusUpdateOccurred(StatusUpdateEvent statusUpdateEvent) {
		Log.i("ERPMobile","statusUpdateOccurred");
		if (statusUpdateEvent.getStatus() == 2004)
		{	conectado = false;
		}
	}
	
	/**
	 * Replaces any configuration entry with this logical name with a new one, using the given port
	 * type, category and address, and saves the file. Only the first matching entry is removed.
	 * Any failure returns false, and threadConectar then skips opening the device.
	 */
	private boolean setTargetDevice( int PortType, String logicalName, int deviceCategory, String address )
	{
		try
		{
			 for(Object entry : bxlConfigLoader.getEntries())
				 {
				JposEntry jposEntry = (JposEntry)entry;
				if( jposEntry.getLogicalName().equals(logicalName) )
                {
                    bxlConfigLoader.removeEntry(logicalName);
                    break;
                }
            }
            bxlConfigLoader.addEntry( logicalName, deviceCategory, getProductName(logicalName), PortType, address );
            bxlConfigLoader.saveFile();
		}
		catch( Exception ex )
		{
            ex.printStackTrace();
            return false;            
		}
		return true;
	}
	
	/**
	 * Returns the name unchanged when it exactly equals one of the model strings listed below. Any
	 * other name, for example a device name with a suffix, gets the fallback set in the first
	 * line.
	 */
	private String getProductName( String name )
    {
        String productName = "SPP-R200II";
        if( name.equals("SPP-R200III")) 
        {
            productName = "SPP-R200III";    
        }
        else if( name.equals("SPP-R210") )
        {    
            productName = "SPP-R210";
        }
        else if( name.equals("SPP-R215") )
        {    
            productName = "SPP-R215";
        }
        else if( name.equals("SPP-R220") )    
        {
            productName = "SPP-R220";
        }
        else if( name.equals("SPP-C200") )
        {    
            productName = "SPP-C200";
        }
        else if( name.equals("SPP-R300") )
        {    
            productName = "SPP-R300";
        }
        else if( name.equals("SPP-R310") )
        {    
            productName = "SPP-R310";
        }
        else if( name.equals("SPP-R318") )
        {    
            productName = "SPP-R318";
        }
        else if( name.equals("SPP-C300") )
        {    
            productName = "SPP-C300";
        }
        else if( name.equals("SPP-R400") )
        {
            productName = "SPP-R400";
        }
        else if( name.equals("SPP-R410") )
        {
            productName = "SPP-R410";
        }
        else if( name.equals("SPP-R418") )
        {
            productName = "SPP-R418";
        }
        else if( name.equals("SPP-100II") )
        {    
            productName = "SPP-100II";
        }
        else if( name.equals("SRP-350IIOBE") )
        {    
            productName = "SRP-350IIOBE";
        }
        else if( name.equals("SRP-350III") )
        {
            productName = "SRP-350III";
        }
        else if( name.equals("SRP-352III") )
        {
            productName = "SRP-352III";
        }
        else if( name.equals("SRP-350V") )
        {
            productName = "SRP-350V";
        }
        else if( name.equals("SRP-352V") )
        {
            productName = "SRP-352V";
        }
        else if( name.equals("SRP-350plusIII") )
        {    
            productName = "SRP-350plusIII";
        }
        else if( name.equals("SRP-352plusIII") )
        {    
            productName = "SRP-352plusIII";
        }
        else if( name.equals("SRP-350plusV") )
        {    
            productName = "SRP-350plusV";
        }
        else if( name.equals("SRP-352plusV") )
        {    
            productName = "SRP-352plusV";
        }
        
        else if( name.equals("SRP-380") )
        {    
            productName = "SRP-380";
        }
        else if( name.equals("SRP-382") )
        {    
            productName = "SRP-382";
        }
        else if( name.equals("SRP-383") )
        {    
            productName = "SRP-383";
        }
        else if( name.equals("SRP-380II") )
        {    
            productName = "SRP-380II";
        }
        else if( name.equals("SRP-382II") )
        {    
            productName = "SRP-382II";
        }
        else if( name.equals("SRP-340II") )
        {
            productName = "SRP-340II";
        }
        else if( name.equals("SRP-342II") )
        {    
            productName = "SRP-342II";
        }
        else if( name.equals("SRP-Q200") )
        {    
            productName = "SRP-Q200";
        }
        else if( name.equals("SRP-Q300") )
        {    
            productName = "SRP-Q300";
        }
        else if( name.equals("SRP-Q302") )
        {    
            productName = "SRP-Q302";
        }
        else if( name.equals("SRP-Q300II") )
        {    
            productName = "SRP-Q300II";
        }
        else if( name.equals("SRP-QE300") )
        {    
            productName = "SRP-QE300";
        }
        else if( name.equals("SRP-QE302") )
        {    
            productName = "SRP-QE302";
        }
        else if( name.equals("SRP-E300") )
        {    
            productName = "SRP-E300";
        }
        else if( name.equals("SRP-E302") )
        {    
            productName = "SRP-E302";
        }
        else if( name.equals("SRP-B300") )
        {    
            productName = "SRP-B300";
        }
        else if( name.equals("SRP-330II") )
        {    
            productName = "SRP-330II";
        }
        else if( name.equals("SRP-332II") )
        {    
            productName = "SRP-332II";
        }
        else if( name.equals("SRP-330III") )
        {    
            productName = "SRP-330III";
        }
        else if( name.equals("SRP-332III") )
        {    
            productName = "SRP-332III";
        }
        else if( name.equals("SRP-S200") )
        {    
            productName = "SRP-S200";
        }
        else if( name.equals("SRP-S300") )
        {    
            productName = "SRP-S300";
        }
        else if( name.equals("SRP-S320") )
        {    
            productName = "SRP-S320";
        }
        else if( name.equals("SRP-S3000") )
        {    
            productName = "SRP-S3000";
        }
        else if( name.equals("SRP-F310") )
        {    
            productName = "SRP-F310";
        }
        else if( name.equals("SRP-F312") )
        {    
            productName = "SRP-F312";
        }
        else if( name.equals("SRP-F310II") )
        {    
            productName = "SRP-F310II";
        }
        else if( name.equals("SRP-F312II") )
        {    
            productName = "SRP-F312II";
        }
        else if( name.equals("SRP-F313II") )
        {    
            productName = "SRP-F313II";
        }
        else if( name.equals("SRP-275III") )
        {    
            productName = "SRP-275III";
        }
        else if( name.equals("BK3-2") )
        {    
            productName = "BK3-2";
        }
        else if( name.equals("BK3-3") )
        {    
            productName = "BK3-3";
        }
        else if( name.equals("SMB6350") )
        {    
            productName = "SMB6350";
        }
        else if( name.equals("SLP X-Series") )
        {    
            productName = "SLP X-Series";
        }

        else if( name.equals("SLP-DX420") )
        {
            productName = "SLP-DX420";
        }

        else if( name.equals("SPP-L410II") )
        {
            productName = "SPP-L410II";
        }
        
        else if( name.equals("XM7-40") )
        {    
            productName = "XM7-40";
        }
        else if( name.equals("MSR") )
        {    
            productName = "MSR";
        }
        else if( name.equals("CashDrawer") )
        {    
            productName = "CashDrawer";
        }
        else if( name.equals("LocalSmartCardRW") )
        {
            productName = "LocalSmartCardRW";
        }
        else if( name.equals("SmartCardRW") )
        {
            productName = "SmartCardRW";
        }
        else if( name.equals("FEC-90IIT") )
        {
            productName = "FEC-90IIT";
        }
        else if( name.equals("FEC-90IIIT") )
        {
            productName = "FEC-90IIIT";
        }
        else if( name.equals("FEC-92IIT") )
        {
            productName = "FEC-92IIT";
        }
        else if( name.equals("FEC-92IIIT") )
        {
            productName = "FEC-92IIIT";
        }
        return productName;
    }
	
	/**
	 * Rebuilds the bonded device list as "name (address)" entries; a failure, for example no
	 * Bluetooth adapter, is logged and leaves the list empty or partly filled.
	 */
	private void setPairedDevices()
	{	String deviceItem;
		try {
		bondedDevices.clear();
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> deviceSet = bluetoothAdapter.getBondedDevices();
			for (BluetoothDevice device : deviceSet)
				{
				deviceItem = device.getName() + DEVICE_ADDRESS_START + device.getAddress() + DEVICE_ADDRESS_END;
				bondedDevices.add(deviceItem);
				}
			}
			catch (Exception e) { Log.e("ERPMobile","Error en ImpresionBixolonBT_V2::setPairedDevices", e); }
	}

	/**
	 * Prints an image stored in the printer by sending EscapeSequence.ESCAPE_CHARACTERS followed
	 * by the code in decimal and a "B"; for example code 1 sends the prefix plus "1B". Returns
	 * false when the device is disabled or printing fails.
	 */
	public static boolean printNVImage( int code )	{

				try
				{
					if (!mPosPrinter.getDeviceEnabled()) return false;

					String nvCode = EscapeSequence.ESCAPE_CHARACTERS + String.format("%dB", code);
					mPosPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, nvCode);
				} catch (JposException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

		/**
		 * Maps the class's alignment flag to the JavaPOS bitmap alignment by exact equality, so
		 * any value other than left or centre prints right-aligned. The four bytes are read back
		 * as one int in ByteBuffer's default big-endian order and passed as printBitmap's first
		 * argument.
		 */
		public static boolean printImage( Bitmap bitmap, int width, int alignment)	{

			boolean ret = true;
			int align;

			try
			{
				if (!mPosPrinter.getDeviceEnabled()) return false;

				if (alignment == ALIGNMENT_LEFT)
					align = POSPrinterConst.PTR_BM_LEFT;
				else if (alignment == ALIGNMENT_CENTER)
					align = POSPrinterConst.PTR_BM_CENTER;
				else
					align = POSPrinterConst.PTR_BM_RIGHT;

				ByteBuffer buf = ByteBuffer.allocate(4);
				buf.put((byte) 0x02);
				buf.put((byte) 0x32);
				buf.put((byte) 0x00);
				buf.put((byte) 0x00);
				int intLittle = buf.getInt(0);
				mPosPrinter.printBitmap( intLittle, bitmap, width, align);
			} catch (JposException e) {
				e.printStackTrace();
				ret = false;
			}
			return ret;
		}

	/**
	 * Stores an image from the template folder in the printer and prints it once. Only the image
	 * bounds are decoded, to get its pixel width for setBitmap. The same four-byte value as in
	 * printImage is passed. A missing file only shows a toast and still returns true, while a
	 * printer error returns false.
	 */
	public static boolean defineNvImage(String path, int code, int width) {
		try {
			if (!mPosPrinter.getDeviceEnabled()) return false;
			// NV image id for store in printer
			int nv_id = 0;

			ByteBuffer buf1 = ByteBuffer.allocate(4);
			buf1.put((byte) 0x02);
			buf1.put((byte) 0x32);
			buf1.put((byte) 0x00);
			buf1.put((byte) 0x00);
			int id = buf1.getInt(0);
			File fLogo = new File(templateFolder,path);
			if (fLogo.exists() && fLogo.isFile()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(fLogo.getAbsolutePath(), options);
				mPosPrinter.setBitmap(0, id, fLogo.getPath(), options.outWidth, 2);
				ImpresionBixolonBT_V2.printNVImage(nv_id);
			} else {
				Toast.makeText(ERPMobile.context, "El fichero no existe.", Toast.LENGTH_LONG).show();
				Log.e("ERPMobile", "Error en ImpresionBixolonBT_V2::setNVImage.  El fichero no existe.");
			}
		} catch (JposException e) {
			e.printStackTrace();
			Toast.makeText(ERPMobile.context, "Error: "+e.getMessage(), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
}

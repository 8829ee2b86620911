/*
 * Finds the device's Wi-Fi IPv4 address, expands two-digit years, and runs the app's self-update
 * flow. GetUltimaVersionDisponible compares the newest published version with the installed one
 * and with the server's service version, then reports the result through the calling activity,
 * which must implement BuscarActualizacionInterface. DescargarActualizacion and
 * DescargarVersionBeta stream an APK into the public Downloads folder and check that its package
 * name and signatures match the installed app. After that check passes, they launch the package
 * installer and finish the activity. Shared state lives in static ERPMobile fields (version,
 * VersionServicio, context), and the two Callables run on single-thread executors whose results
 * are awaited with timeouts.
 */
package com.galriren.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.pelbedor.dialog.SpotsDialog;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.TJSONObject;
import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;
import com.galriren.interfaces.BuscarActualizacionInterface;
import com.galriren.lanupdates.LanUpdates;
import com.galriren.lanupdates.TVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class UtilsClasses {

	/**
	 * Returns the current Wi-Fi address as dotted text, or an empty string when Wi-Fi is off, the
	 * manager is unavailable, or any exception occurs; failures are only logged.
	 */
	public static String getIpAddress(Context context) {
		String ip = "";
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null && wifiManager.isWifiEnabled()) {
			  WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			  int ipAddress = wifiInfo.getIpAddress();
			  ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));
			}
			else {
				Log.e("ERPMobile","El Wi-Fi no está habilitado.");
			}
		} catch (Exception e) {
			Log.e("ERPMobile", "UtilsClasses::getIpAddress",e);
		}
		return ip;
	}	

	/**
	 * Values of 100 and above pass through unchanged; smaller values are placed in a century using
	 * a pivot of 69.
	 */
	public static int convertYear4Digits(int year){
		int year4Digits = year;

		if (year<100){
			// With this pivot, 68 becomes 2068, 69 becomes 1969 and 5 becomes 2005.
			if (year < 69) year4Digits = 2000 + year; else year4Digits = 1900 + year;
		}

		return year4Digits;
	}


	/**
	 * Background check that decides which version to offer. The result is either the installed
	 * version (nothing newer), a newer version that may be downloaded, or an empty TVersion when a
	 * newer version exists but is blocked.
	 */
	public static class GetUltimaVersionDisponible extends AsyncTask<Void, Integer, TVersion> {
		
		// Constructor:
		public GetUltimaVersionDisponible(Activity acActivity) {
			cContext = acActivity;
			// The activity must implement BuscarActualizacionInterface; otherwise this cast throws
			// ClassCastException when the task is constructed.
			listener = (BuscarActualizacionInterface) acActivity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected TVersion doInBackground(Void... vacio) {
			TVersion VersionDisponible;
			VersionDisponible = LanUpdates.ultimaVersionDisponible("EMOA",ERPMobile.configPrefs);

			// A null lookup or a published version that is not newer than ERPMobile.version
			// (compare result <= 0) yields a TVersion built from the installed version.
			if (VersionDisponible == null || StrUtils.versionCompare(VersionDisponible.toLongString(),ERPMobile.version)<=0)
				VersionDisponible = new TVersion(ERPMobile.version);
			else {
				// Comprobamos la versión de Servicio
				try {
					TJSONObject JSONVersion;
					// The service version is cached in ERPMobile.VersionServicio, so the server is
					// queried only until one lookup succeeds.
					if (ERPMobile.VersionServicio==null) {
						FutureTask<TJSONObject> ft = new FutureTask<TJSONObject>(new GetVersionServicio());
						ExecutorService es = Executors.newSingleThreadExecutor();
						es.submit(ft);
						// Waits at most 10 seconds. A timeout or an exception inside
						// GetVersionServicio surfaces here and falls to the catch below, which
						// blocks the update.
						JSONVersion = ft.get(10, TimeUnit.SECONDS);
						if (JSONVersion != null) {
							ERPMobile.VersionServicio = new TVersion(JSONVersion);
						}
					}
					if (ERPMobile.VersionServicio!=null) {
						// A negative comparison means the service is behind the available app
						// version by this check, so the newer app is reported to the user but not
						// offered.
						if (StrUtils.versionCompareHastaMinor(ERPMobile.VersionServicio.toString(), VersionDisponible.toString()) < 0) {
							String sMensaje = "Nueva versión encontrada: "+VersionDisponible.toString()+". No descargada porque el servicio no está actualizado: "+ERPMobile.VersionServicio.toString();
							Log.w("ERPMobile", sMensaje);
							listener.showMessage(sMensaje);
							// An empty TVersion is returned instead of the installed version, so
							// the listener receives a value distinct from both cases above.
							VersionDisponible = new TVersion();
						}
					}
					else {
						String sMensaje = "Nueva versión encontrada: "+VersionDisponible.toString()+". No descargada porque no se pudo comprobar la versión del servicio (Debe tener conexión a ERPMobile Server para actualizar).";
						Log.w("ERPMobile", sMensaje);
						listener.showMessage(sMensaje);
						VersionDisponible = new TVersion();
					}
				}
				catch (Exception e) {
					// Any failure, including the 10-second timeout, is treated like an
					// unverifiable service: no update is offered.
					VersionDisponible = new TVersion();
				}
			}

			return VersionDisponible;
		}

		@Override
		protected void onPostExecute(TVersion VersionAux) {
			// Runs on the UI thread, so the listener receives the decided version there.
			listener.onBuscarActualizacionCompleted(VersionAux);
		}

		private AlertDialog alertDialog;		
		private BuscarActualizacionInterface listener;
		private Context cContext;
		
	}	

	
	/**
	 * Downloads the release APK behind a non-cancelable progress dialog, verifies it, and on
	 * success starts the installer. Progress and completion are also forwarded to the activity's
	 * BuscarActualizacionInterface.
	 */
	public static class DescargarActualizacion extends AsyncTask<Void, Integer, Boolean> {
		
		// Constructor:
		public DescargarActualizacion(Activity acActivity, TVersion VersionDisponible) {
			this.VersionDisponible = VersionDisponible;
			cContext = acActivity;
			listener = (BuscarActualizacionInterface) acActivity;
			aActivity = acActivity;
		}

		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        String mensaje = ERPMobile.context.getResources().getString(R.string.descargando_actualizacion);
	        alertDescargandoActualizacion = new SpotsDialog(cContext,mensaje,R.style.ERP_SpotsDialog);
	        alertDescargandoActualizacion.setCancelable(false);
	        alertDescargandoActualizacion.show();
	    }

	    @Override
	    protected Boolean doInBackground(Void... vacio) {
	    	// A download log entry is attempted first and awaited for up to 60 seconds; any
	    	// failure or timeout is swallowed so the download still proceeds.
	    	FutureTask<Void> ftInsertLog = new FutureTask<Void>(new InsertERPLog(VersionDisponible.toString()));
			ExecutorService es = Executors.newSingleThreadExecutor();			
			es.submit(ftInsertLog);
			try {
				ftInsertLog.get(60, TimeUnit.SECONDS);
			} catch (Exception e) {}		
			
	        try {
	            URL url = new URL("http://downloads.example/actualizaciones/ERPMobile/APK/ERPMobile.apk");
	            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	            urlConnection.setRequestMethod("GET");
	            urlConnection.setDoOutput(true);
	            urlConnection.connect();
	            // DESCARGA EN: DOWNLOAD
	            File PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

	            // Nombre del fichero
	            File outputFile = new File(PATH, "ERPMobile.apk");

	            FileOutputStream fos = new FileOutputStream(outputFile);
	            InputStream is = urlConnection.getInputStream();
	            
	            byte[] buffer = new byte[1024];
	            int bufferLength = 0;
	            int totalSize = urlConnection.getContentLength();
	            int downloadedSize=0;
	            while ((bufferLength = is.read(buffer)) != -1) {
	                fos.write(buffer, 0, bufferLength);
	                downloadedSize += bufferLength;
	                // Integer percentage of the declared content length: with 500,000 of 2,000,000
	                // bytes read, 500,000*100/2,000,000 = 25.
	                int progress = (downloadedSize * 100) / totalSize;
	                publishProgress(progress);
	            }
	            fos.close();
	            is.close();

	            // A file that fails verification is deleted before returning false, so no
	            // unverified APK stays in Downloads for the install step.
	            if (!firmaCoincide(cContext, outputFile)) {
	            	outputFile.delete();
	            	ERPMobile.mostrarToastDesdeThread("La actualización descargada no es válida.");
	            	return false;
	            }

	            return true;
	            
	        } catch (IOException e) {	            
	            ERPMobile.mostrarToastDesdeThread("Error descargando la actualización.");
	        	return false;
	        }
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... progreso) {
	    	// Called on the UI thread with each published percentage; it updates both the dialog
	    	// text and the listener.
	    	alertDescargandoActualizacion.setMessage("Descargando... "+progreso[0]+" %");
	    	listener.onProgressDownload(progreso[0]);
	    }

	    @Override
	    protected void onPostExecute(Boolean descarga_ok) {

	    	alertDescargandoActualizacion.dismiss();
	        // The listener is told the download finished whether it succeeded or not; the install
	        // only happens when descarga_ok is true.
	        listener.onDownloadCompleted();

	        if (descarga_ok){
		        try {
		            // Instalamos el APK
	        		File    PATH    = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	        		File    apkFile = new File(PATH, "ERPMobile.apk");
		            Intent  intent  = new Intent(Intent.ACTION_VIEW);
		            Uri 	downloadedPath;

	   			 	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		   			 	// From Android N, file URIs cannot be handed to other apps, so a
		   			 	// FileProvider content URI is built. Its authority, package name plus
		   			 	// ".provider", must match the app's declared provider.
		   			 	downloadedPath = FileProvider.getUriForFile(ERPMobile.context, ERPMobile.context.getApplicationContext().getPackageName() + ".provider", apkFile);
		            } else {
		            	downloadedPath = Uri.fromFile(apkFile);;
		            }            

		            intent.setDataAndType(downloadedPath, "application/vnd.android.package-archive");
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            // The read grant lets the installer open the content URI.
		            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		            cContext.startActivity(intent);
	        		// The activity is finished only if startActivity did not throw; both exception
	        		// types below just log.
	        		aActivity.finish();
		        } 
		        catch (ActivityNotFoundException anfe) {
		            Log.e("ERPMobile", "Error UtilsClasses::DescargarActualización", anfe);
		        }	
		        catch (Exception e) {
		    		Log.e("ERPMobile", "Error UtilsClasses::DescargarActualización", e);
		        }
	        }
	    }

	    // Comprueba que el APK descargado es del mismo paquete y está firmado con el mismo certificado que la app instalada
	    private static boolean firmaCoincide(Context ctx, File apk) {
	    	try {
	    		PackageManager pm = ctx.getPackageManager();
	    		PackageInfo nueva = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
	    		PackageInfo actual = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
	    		// Rejects the file when it cannot be parsed as a package, carries no signatures,
	    		// or the installed package reports none.
	    		if (nueva == null || nueva.signatures == null || nueva.signatures.length == 0 || actual.signatures == null) return false;
	    		if (!ctx.getPackageName().equals(nueva.packageName)) return false;
	    		// Arrays.equals compares element by element in order, so both signer lists must
	    		// have the same length and order.
	    		return Arrays.equals(nueva.signatures, actual.signatures);
	    	} catch (Exception e) {
	    		Log.e("ERPMobile", "Error UtilsClasses::firmaCoincide", e);
	    		// Any exception, for example a missing installed package, counts as a mismatch.
	    		return false;
	    	}
	    }

	    private AlertDialog alertDescargandoActualizacion;
		TVersion VersionDisponible;
		Context cContext;
		private BuscarActualizacionInterface listener;
		Activity	aActivity;
		
	}

	/**
	 * Same download, verify and install sequence as DescargarActualizacion, but for the beta APK
	 * file name. It has no listener callbacks and makes no log entry before downloading.
	 */
	public static class DescargarVersionBeta extends AsyncTask<Void, Integer, Boolean> {

		// Constructor:
		public DescargarVersionBeta(Activity acActivity) {
			cContext = acActivity;
			aActivity = acActivity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			String mensaje = ERPMobile.context.getResources().getString(R.string.descargando_version_beta);
			alertDescargandoActualizacion = new SpotsDialog(cContext,mensaje,R.style.ERP_SpotsDialog);
			alertDescargandoActualizacion.setCancelable(false);
			alertDescargandoActualizacion.show();
		}

		@Override
		protected Boolean doInBackground(Void... vacio) {

			try {
				URL url = new URL("http://downloads.example/actualizaciones/ERPMobile/APK/ERPMobile_beta.apk");
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(true);
				urlConnection.connect();
				// DESCARGA EN: DOWNLOAD
				File PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

				// Nombre del fichero
				File outputFile = new File(PATH, "ERPMobile_beta.apk");

				FileOutputStream fos = new FileOutputStream(outputFile);
				InputStream is = urlConnection.getInputStream();

				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				int totalSize = urlConnection.getContentLength();
				int downloadedSize=0;
				while ((bufferLength = is.read(buffer)) != -1) {
					fos.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					int progress = (downloadedSize * 100) / totalSize;
					publishProgress(progress);
				}
				fos.close();
				is.close();

				// Calls the private helper of the sibling nested class; Java allows this because
				// both are nested in UtilsClasses.
				if (!DescargarActualizacion.firmaCoincide(cContext, outputFile)) {
					outputFile.delete();
					ERPMobile.mostrarToastDesdeThread("La actualización descargada no es válida.");
					return false;
				}

				return true;

			} catch (IOException e) {
				// Unlike the release task, the IOException is also logged before the toast.
				Log.e("ERPMobile","Error descargando version BETA",e);
				ERPMobile.mostrarToastDesdeThread("Error descargando versión beta.");
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progreso) {
			alertDescargandoActualizacion.setMessage("Descargando... "+progreso[0]+" %");
		}

		@Override
		protected void onPostExecute(Boolean descarga_ok) {

			alertDescargandoActualizacion.dismiss();

			if (descarga_ok){
				try {
					// Instalamos el APK
					File PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					File apkFile = new File(PATH, "ERPMobile_beta.apk");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri     downloadedPath;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						downloadedPath = FileProvider.getUriForFile(ERPMobile.context, ERPMobile.context.getApplicationContext().getPackageName() + ".provider", apkFile);
					} else {
						downloadedPath = Uri.fromFile(apkFile);;
					}

					intent.setDataAndType(downloadedPath, "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					cContext.startActivity(intent);
					aActivity.finish();
				}
				catch (ActivityNotFoundException anfe) {
					Log.e("ERPMobile", "Error UtilsClasses::DescargarVersionBeta", anfe);
				}
				catch (Exception e) {
					Log.e("ERPMobile", "Error UtilsClasses::DescargarVersionBeta", e);
				}
			}
		}

		private AlertDialog alertDescargandoActualizacion;
		Context cContext;
		Activity aActivity;

	}

	/**
	 * Callable run on an executor before the release download; it always returns null and turns
	 * unexpected failures into a plain Exception.
	 */
	public static class InsertERPLog implements Callable<Void> {

		public InsertERPLog(String ultimaVersionDisponible) {
			this.ultimaVersion = ultimaVersionDisponible;
		}
		
		@Override
		public Void call() throws Exception {           
			 try {
				try{
				 	String ipadress = "";
				 	
					// Walks every interface. Because each match overwrites ipadress, it ends up
					// holding the last non-loopback address enumerated, which may be IPv4 or IPv6.
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress()) {
								ipadress=inetAddress.getHostAddress().toString();
							}
						}
					}		 	
			 	} catch (SocketException ex) {
			 		// An interface enumeration failure is logged and execution continues with an
			 		// empty address.
			 		Log.e("ERPMobile", ex.toString());
		    	}

		    	Settings.Secure.getString(ERPMobile.context.getContentResolver(), Settings.Secure.ANDROID_ID);

		    	// Fields are joined with "::": with version 1.2.3 and ultimaVersion 1.2.4 this
		    	// gives "updateLicencia::ERPMobile::1.2.3::1.2.4".
		    	String parametros = "updateLicencia::ERPMobile::"+ERPMobile.version+"::"+ultimaVersion;
    	 	} catch (Exception e) {
    	 		// Rewrapping keeps only the message; FutureTask.get reports it as an
    	 		// ExecutionException, which the download task ignores.
    	 		throw new Exception(e.getMessage());
    	 	}
	    	return null;
		}
		
		String ultimaVersion;

	}

	/**
	 * Fetches the service version as JSON from the server proxy for GetUltimaVersionDisponible.
	 */
	public static class GetVersionServicio implements Callable<TJSONObject> {

		@Override
		public TJSONObject call() throws Exception {
        	String error = "";
        	TJSONObject JSONVersion = null;

		   	try{
		   		// Returns null without contacting the server when no ERP connection is available,
		   		// which leaves ERPMobile.VersionServicio unset and blocks the update.
		   		if (ERPMobile.ComprobarConexionERP()) {
		   			DSProxy.TGesLanERPMobileServerMethods.GetVersionServicioJSONReturns ret = ERPMobile.ServerMethods.GetVersionServicioJSON(error);
					// A non-empty error string from the server becomes an exception instead of a
					// returned value.
					if (!ret.error.isEmpty()) throw new Exception(ret.error);
   					JSONVersion = ret.returnValue;
		   		}
		   	} 
		    catch (Exception e) {
			 	// Rethrown with only its message; the caller sees it through FutureTask.get and
			 	// treats it as a failed check.
			 	throw new Exception(e.getMessage());
		    }
		    	
	    	return JSONVersion;
		}
		
	}

}

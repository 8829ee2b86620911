/*
 * Static helpers that check Android runtime permissions and ask for missing ones, choosing each
 * permission set by API level. Each public verificar method passes a fixed request code to
 * requestPermission. That method requests only the permissions not yet granted, then on API 23 and
 * later calls the activity's onRequestPermissionsResult directly. Write access can also open
 * system screens: all-files access on API 30 and later, and the write-system-settings screen
 * through verifySettingsPermission. comprobarPermisosEscritura only checks, and shows a toast when
 * access is missing.
 */
package com.galriren.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.galriren.clases.ERPMobile;
import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.List;

public class Permisos {

	public final static int REQUEST_PERMISSION = 0;
	private static String[] PERMISSIONS_STORAGE_READ = {
	        Manifest.permission.READ_EXTERNAL_STORAGE
	};
	private static String[] PERMISSIONS_STORAGE_WRITE = {
	        Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	private static String[] PERMISSIONS_CAMERA = {
	        Manifest.permission.CAMERA
	};
	private static String[] PERMISSIONS_NOTIFY = {
			Manifest.permission.POST_NOTIFICATIONS
	};
	private static String[] PERMISSIONS_BLUETOOTH = {
			Manifest.permission.BLUETOOTH,
			Manifest.permission.BLUETOOTH_ADMIN,
			Manifest.permission.BLUETOOTH_PRIVILEGED,
			Manifest.permission.BLUETOOTH_SCAN,
			Manifest.permission.BLUETOOTH_CONNECT
	};
	private static String[] PERMISSIONS_STORAGE_33 = {
			Manifest.permission.READ_MEDIA_IMAGES,
			Manifest.permission.READ_MEDIA_AUDIO,
			Manifest.permission.READ_MEDIA_VIDEO
	};
	/**
	 * Public, unlike the other sets, and the only one here that includes location permissions.
	 */
	public static String[] PERMISSIONS_BIXOLON = {
	        Manifest.permission.READ_EXTERNAL_STORAGE,
	        Manifest.permission.WRITE_EXTERNAL_STORAGE,
	        Manifest.permission.ACCESS_COARSE_LOCATION,
	        Manifest.permission.ACCESS_FINE_LOCATION
	};
	private static String[] PERMISSIONS_BLUETOOTH_33 = {
			Manifest.permission.BLUETOOTH_CONNECT,
			Manifest.permission.BLUETOOTH_SCAN
	};

	private static String[] getPermissionsStorageRead() {
		// From API 33, both read and write map to the same three media-type permissions.
		if (android.os.Build.VERSION.SDK_INT >= 33) // Version API 33: ANDROID 13
			return PERMISSIONS_STORAGE_33;
		else
			return PERMISSIONS_STORAGE_READ;
	}

	private static String[] getPermissionsStorageWrite() {
		if (android.os.Build.VERSION.SDK_INT >= 33) // Version API 33: ANDROID 13
			return PERMISSIONS_STORAGE_33;
		else
			return PERMISSIONS_STORAGE_WRITE;
	}

	private static String[] getPermissionsBluetooth() {
		// From API 33 only CONNECT and SCAN are requested; below that, all five listed permissions
		// are.
		if (android.os.Build.VERSION.SDK_INT >= 33) // Version API 33: ANDROID 13
			return PERMISSIONS_BLUETOOTH_33;
		else
			return PERMISSIONS_BLUETOOTH;
	}

	private static String[] getPermissionsCamera() {
	    return PERMISSIONS_CAMERA;
	}
	private static String[] getPermissionsNotify() {
	    return PERMISSIONS_NOTIFY;
	}

	/**
	 * checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, so any state other than
	 * granted gives false.
	 */
	public static boolean checkPermission(Activity activity, String permiso){
	    int permissionCheck = ActivityCompat.checkSelfPermission(activity,permiso);
	    return (permissionCheck ==
	            PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Asks for all missing permissions together in one request with the given code.
	 */
	private static void requestPermission(Activity activity, String[] permisos, int iRequest){
		// Only missing permissions are collected. When all are already granted, for example
		// camera, the list is empty and no system dialog appears.
		List<String> faltan = new ArrayList<>();
		for (String permiso: permisos){
			if (!checkPermission(activity,permiso)) {
				faltan.add(permiso);
			}
		}
		if (!faltan.isEmpty()) {
			ActivityCompat.requestPermissions(activity, faltan.toArray(new String[0]), iRequest);
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
			// Runs right away on every call, whether or not a request was made, before the user
			// answers any dialog. The activity receives iRequest with {"-"} and an empty results
			// array. The outcome of an actual request arrives later through the same callback.
			activity.onRequestPermissionsResult(iRequest, new String[] {"-"}, new int[] {});
		}
	}

	public static void verifySettingsPermission(Activity activity) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Settings.System.canWrite tells whether the app may change system settings. It
                // exists only from API 23, hence the version check.
                boolean retVal = android.provider.Settings.System.canWrite(ERPMobile.context);
                if (!retVal) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
							Uri.parse("package:" + ERPMobile.context.getPackageName()));
					Toast.makeText(ERPMobile.context,
							"Para un correcto funcionamiento de ERPMobile debe habilitar los permisos de sistema " ,
							Toast.LENGTH_LONG).show();
					// 121 is the request code the activity's onActivityResult receives when the
					// settings screen closes.
					activity.startActivityForResult(intent, 121);
				}
            }
        }catch(Exception e) {}
	}

    public static void verificarPermisosEscritura(Activity activity) {
		try {
			if (android.os.Build.VERSION.SDK_INT >= 30){
				// On API 30 and later all-files access can only be granted in system settings, so
				// a toast explains it and that screen is opened. The runtime request below runs
				// either way.
				if (!Environment.isExternalStorageManager()) {
					Toast.makeText(ERPMobile.context, ERPMobile.context.getResources().getString(R.string.necesario_permiso_almacenamiento), Toast.LENGTH_SHORT).show();
					Intent getpermission = new Intent();
					getpermission.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
					activity.startActivity(getpermission);
				}
				// Both branches make the same request. On API 33 and later
				// getPermissionsStorageWrite returns the media permissions.
				requestPermission(activity,getPermissionsStorageWrite(), 145);
			}else{
				requestPermission(activity,getPermissionsStorageWrite(), 145);
			}
		} catch (Exception e) {
			Log.e("ERPMobile","Error en Permisos::verificarPermisosEscritura",e);
		}
	}

	public static boolean comprobarPermisosEscritura() {
		boolean bPermiso = false;
		try {
			if (android.os.Build.VERSION.SDK_INT >= 30){
				// On API 30 and later only all-files access counts; a WRITE_EXTERNAL_STORAGE grant
				// is not consulted.
				if (Environment.isExternalStorageManager()) {
					bPermiso = true;
				}
			}else{
				int permissionCheck = ActivityCompat.checkSelfPermission(ERPMobile.context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
					bPermiso = true;
				}
			}
		} catch (Exception e) {
			bPermiso = false;
			Log.e("ERPMobile","Error en Permisos::comprobarPermisosEscritura",e);
		}
		// The toast appears whenever the result is false, including after an exception.
		if (!bPermiso) {
			Toast.makeText(ERPMobile.context, ERPMobile.context.getResources().getString(R.string.no_permiso_almacenamiento), Toast.LENGTH_SHORT).show();
		}
		return bPermiso;
	}

	public static void verificarPermisosLectura(Activity activity) {
		try {
			if (android.os.Build.VERSION.SDK_INT >= 30){
				// Both branches make the same request with code 144.
				requestPermission(activity,getPermissionsStorageRead(), 144);
			}else{
				requestPermission(activity,getPermissionsStorageRead(), 144);
			}
		} catch (Exception e) {
			Log.e("ERPMobile","Error en Permisos::verificarPermisosLectura",e);
		}
	}

	/**
	 * Request codes let onRequestPermissionsResult tell the calls apart: 141 Bluetooth, 142
	 * camera, 143 notifications, 144 storage read, 145 storage write.
	 */
	public static void verificarPermisosBluetooth(Activity activity) {
	    requestPermission(activity,getPermissionsBluetooth(), 141);
	}

	public static void verificarPermisosCamara(Activity activity) {
		requestPermission(activity,getPermissionsCamera(), 142);
	}

	public static void verificarPermisosNotificaciones(Activity activity) {
		requestPermission(activity,getPermissionsNotify(), 143);
	}

}

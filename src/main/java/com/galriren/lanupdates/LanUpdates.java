package com.galriren.lanupdates;

import android.content.SharedPreferences;

import com.lanronia.javaandroid.DSRESTConnection;
import com.lanronia.javaandroid.DSSARAProxy;

import java.util.Date;

/**
 * Licencia y actualizaciones de una aplicación a través del servidor de licencias (la clase TSARA
 * del servidor DataSnap, DSSARAProxy). El servidor se indica en las preferencias del dispositivo
 * (KEY_HOST_LICENCIAS, KEY_PORT_LICENCIAS) y la licencia recibida, la huella (THuella), se guarda
 * en esas mismas preferencias.
 */
public class LanUpdates {

	public static final String KEY_HOST_LICENCIAS = "host_servidor_licencias";
	public static final String KEY_PORT_LICENCIAS = "port_servidor_licencias";
	/**
	 * Used when no port is set. A port value that is not numeric makes servidorLicencias throw
	 * NumberFormatException.
	 */
	public static final String PUERTO_LICENCIAS_DEFECTO = "8090";

	private static final int TIMEOUT_CONEXION = 15000;
	private static final int TIMEOUT_COMUNICACION = 30000;

	/** Proxy del servidor de licencias de los ajustes. */
	private static DSSARAProxy.TSARA servidorLicencias(SharedPreferences Prefs) throws Exception {
		String sHost = Prefs.getString(KEY_HOST_LICENCIAS, "").trim();
		// A blank host stops every call before any connection is made. The register and download
		// calls throw, and ultimaVersionDisponible returns null.
		if (sHost.isEmpty())
			throw new Exception("No se ha indicado el servidor de licencias.");
		DSRESTConnection conexion = new DSRESTConnection();
		conexion.setProtocol("http");
		conexion.setHost(sHost);
		conexion.setPort(Integer.parseInt(Prefs.getString(KEY_PORT_LICENCIAS, PUERTO_LICENCIAS_DEFECTO).trim()));
		conexion.setConnectionTimeout(TIMEOUT_CONEXION);
		conexion.setCommunicationTimeout(TIMEOUT_COMUNICACION);
		return new DSSARAProxy.TSARA(conexion);
	}

	/**
	 * La licencia vale si es de un cliente registrado, trae la huella del dispositivo, se cargó
	 * entera y su fecha límite (si la tiene) no ha pasado.
	 */
	public static boolean licenciaVigente(THuella Huella) {
		// A missing limit date means no expiry. A limit equal to the current instant still counts
		// as valid.
		return Huella != null && Huella.getCliente() > 0
				&& Huella.getHuella() != null && !Huella.getHuella().isEmpty()
				&& Huella.getFechaHuella() != null
				&& (Huella.getFechaLimite() == null || !Huella.getFechaLimite().before(new Date()));
	}

	/** La licencia guardada en las preferencias. */
	public static THuella huellaGuardada(SharedPreferences Prefs) {
		// What is stored may be incomplete or missing, so check it with licenciaVigente before
		// use.
		THuella Huella = new THuella();
		Huella.loadHuella(Prefs);
		return Huella;
	}

	/**
	 * Pide al servidor de licencias la huella de un dispositivo ya registrado y la guarda si es
	 * válida. Si el servidor la niega, la excepción lleva su mensaje.
	 */
	public static THuella descargarHuella(String APP, String idDispositivo, SharedPreferences Prefs) throws Exception {
		DSSARAProxy.TSARA.GetHuellaDispositivoJSONReturns ret =
				servidorLicencias(Prefs).GetHuellaDispositivoJSON(APP, idDispositivo, "");
		// A non-empty error from the server takes priority over any return value.
		if (ret.error != null && !ret.error.isEmpty()) throw new Exception(ret.error);
		// A null return value becomes a null licence, which guardarHuella rejects.
		return guardarHuella(ret.returnValue == null ? null : new THuella(ret.returnValue), Prefs);
	}

	/**
	 * Registra el dispositivo con los datos de registro del cliente (cliente, contrato, bundle y
	 * detalle del contrato) y guarda la huella que devuelve el servidor si es válida. Si el servidor
	 * niega el registro, la excepción lleva su mensaje.
	 */
	public static THuella registrarDispositivo(String APP, String VersionAPP, int Cliente, int Contrato, int Bundle,
			int DetContrato, String datosDispositivo, String idDispositivo, SharedPreferences Prefs) throws Exception {
		DSSARAProxy.TSARA.RegistrarDispositivoJSONReturns ret = servidorLicencias(Prefs).RegistrarDispositivoJSON(
				APP, VersionAPP, Cliente, Contrato, Bundle, DetContrato, datosDispositivo, idDispositivo, "");
		if (ret.error != null && !ret.error.isEmpty()) throw new Exception(ret.error);
		return guardarHuella(ret.returnValue == null ? null : new THuella(ret.returnValue), Prefs);
	}

	private static THuella guardarHuella(THuella Huella, SharedPreferences Prefs) throws Exception {
		// Only a valid licence is saved, so an invalid reply never overwrites the one already
		// stored.
		if (!licenciaVigente(Huella))
			throw new Exception("El servidor de licencias no ha devuelto una licencia válida.");
		Huella.saveHuella(Prefs);
		return Huella;
	}

	/**
	 * La última versión de la aplicación que el servidor de licencias ofrece al cliente de la
	 * licencia guardada; null si no se puede saber.
	 */
	public static TVersion ultimaVersionDisponible(String APP, SharedPreferences Prefs) {
		try {
			THuella Huella = huellaGuardada(Prefs);
			// Without a valid stored licence the server is not contacted.
			if (!licenciaVigente(Huella)) return null;
			DSSARAProxy.TSARA.GetUltimaVersionJSONReturns ret =
					servidorLicencias(Prefs).GetUltimaVersionJSON(APP, Huella.getCliente(), "");
			if ((ret.error != null && !ret.error.isEmpty()) || ret.returnValue == null) return null;
			return new TVersion(ret.returnValue);
		} catch (Exception e) {
			return null;
		}
	}
}

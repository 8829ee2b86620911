package com.galriren.interfaces;

import com.galriren.lanupdates.TVersion;

/**
 * Implemented by the activity that looks for and downloads a new version of the application
 * (UtilsClasses.GetUltimaVersionDisponible, DescargarActualizacion, DescargarVersionBeta).
 */
public interface BuscarActualizacionInterface {

	/** A message for the user found while checking for a new version. */
	void showMessage(String sMensaje);

	/**
	 * The version found: the running one when there is nothing newer, a version 0.0.0 when a newer
	 * one may not be installed yet.
	 */
	void onBuscarActualizacionCompleted(TVersion VersionDisponible);

	/** Percentage of the download done. */
	void onProgressDownload(int progreso);

	/**
	 * The download of the new version has ended.
	 */
	void onDownloadCompleted();

}

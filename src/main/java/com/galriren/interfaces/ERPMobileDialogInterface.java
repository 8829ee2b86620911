package com.galriren.interfaces;

import android.content.Intent;

/**
 * Implemented by the activities and fragments that open the program's dialogs. A dialog hands its
 * result back through onFinishFragmentDialog with the request code it was opened with, its result
 * code and the data it collected.
 */
public interface ERPMobileDialogInterface {

	/**
	 * RequestCode tells apart dialogs that share one listener. ArticuloFilesFragment compares
	 * ResultCode with Activity.RESULT_OK.
	 */
	void onFinishFragmentDialog(int RequestCode, int ResultCode, Intent data);

}

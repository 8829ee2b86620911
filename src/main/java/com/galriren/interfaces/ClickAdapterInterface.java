package com.galriren.interfaces;

import android.content.Intent;
import android.view.View;

/**
 * Receives the clicks on the rows of a list adapter. The Intent carries the row's data (for
 * example KEY_POSITION, KEY_NOMBRE or KEY_ARTICULO).
 */
public interface ClickAdapterInterface {

	/**
	 * The extras depend on the adapter that sends the click, so a listener should read only the
	 * keys its adapter sets.
	 */
	void onClick(Intent data);

	/**
	 * A long press on a row; vToolTip is the view to anchor a tool tip to. Listeners that do not
	 * handle long presses ignore it.
	 */
	default void onLongClick(Intent data, View vToolTip) {
	}

}

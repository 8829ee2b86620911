package com.galriren.interfaces;

import android.content.Intent;

/**
 * Receives the item chosen in a row's context menu; the Intent carries the row's data.
 */
public interface ClickMenuContextAdapterInterface {

	/**
	 * The listener can tell the row only from the Intent's extras.
	 */
	void onClickMenuContext(Intent data);

}

package com.galriren.interfaces;

/**
 * Implemented by the screens whose list adapters filter in the background: the adapter calls
 * onFinFiltro once the filtered rows have been published.
 */
public interface FinFiltroInterface {

	/**
	 * Runs only after the filtered rows are published, so the listener sees the adapter's new
	 * contents.
	 */
	void onFinFiltro();

}

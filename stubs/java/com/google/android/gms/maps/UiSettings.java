// Stand-in for com.google.android.gms.maps.UiSettings of Google Maps for Android: whether the map
// answers gestures (scroll and zoom). Taps on the map and its markers are not gestures.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean gesturesEnabled = true;

	/**
	 * Only stored here, and nothing reads it; Google Maps turns off the scroll, zoom, tilt and
	 * rotate gestures.
	 */
	public void setAllGesturesEnabled(boolean enabled) {
		gesturesEnabled = enabled;
	}
}

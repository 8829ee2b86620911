// Stand-in for com.google.android.gms.maps.model.Marker of Google Maps for Android: a marker kept
// by the stand-in GoogleMap. showInfoWindow builds the window's view through the map's
// InfoWindowAdapter (getInfoWindow, else getInfoContents), as the map does before drawing it.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private LatLng position;
	private View infoWindow;

	public Marker(GoogleMap map, LatLng position) {
		this.map = map;
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	/**
	 * This stub only builds and keeps the view and draws nothing; Google Maps shows the window on
	 * the map.
	 */
	public void showInfoWindow() {
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		infoWindow = null;
		if (adapter != null) {
			infoWindow = adapter.getInfoWindow(this);
			if (infoWindow == null) infoWindow = adapter.getInfoContents(this);
		}
	}
}

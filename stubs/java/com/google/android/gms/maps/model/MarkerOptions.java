// Stand-in for com.google.android.gms.maps.model.MarkerOptions of Google Maps for Android: the
// position of a marker to be added with GoogleMap.addMarker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}

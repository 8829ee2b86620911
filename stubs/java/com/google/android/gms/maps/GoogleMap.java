// Stand-in for com.google.android.gms.maps.GoogleMap of Google Maps for Android (Play services,
// which no open registry serves). No map service is rebuilt and no tiles are drawn: the map keeps
// its camera, its markers, its listeners and its info-window adapter, and turns a tap on its
// MapView into a LatLng with the Web Mercator projection of the current camera, so that a tap on a
// marker reaches the OnMarkerClickListener and any other tap the OnMapClickListener.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	/** Side of the world map at zoom 0, in dp, as the Maps tiles measure it. */
	private static final double TILE_DP = 256.0;
	/** A tap this close to a marker, in dp, is a tap on the marker. */
	private static final double MARKER_TOUCH_DP = 24.0;

	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private final List<Marker> markers = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;

	GoogleMap() {
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options.getPosition());
		markers.add(marker);
		return marker;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/** World size in pixels at the camera's zoom. */
	private double worldSize(float density) {
		return TILE_DP * Math.pow(2, camera.zoom) * density;
	}

	private static double[] toWorld(LatLng p, double size) {
		double siny = Math.sin(Math.toRadians(p.latitude));
		siny = Math.min(Math.max(siny, -0.9999), 0.9999);
		double x = (p.longitude + 180.0) / 360.0 * size;
		double y = (0.5 - Math.log((1 + siny) / (1 - siny)) / (4 * Math.PI)) * size;
		return new double[]{x, y};
	}

	/** The point under the pixel (x, y) of a view of the given size centred on the camera. */
	LatLng fromScreen(float x, float y, int width, int height, float density) {
		// Only the camera's target and zoom are used; the real projection also turns with the
		// camera's bearing and tilt.
		double size = worldSize(density);
		double[] c = toWorld(camera.target, size);
		double wx = c[0] + (x - width / 2.0);
		double wy = c[1] + (y - height / 2.0);
		double lon = wx / size * 360.0 - 180.0;
		double n = Math.PI - 2.0 * Math.PI * wy / size;
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(lat, lon);
	}

	/** A tap on the map view: the nearest marker within reach gets it, otherwise the map. */
	void onTap(float x, float y, int width, int height, float density) {
		double size = worldSize(density);
		double[] c = toWorld(camera.target, size);
		Marker hit = null;
		double best = MARKER_TOUCH_DP * density;
		for (Marker m : markers) {
			double[] w = toWorld(m.getPosition(), size);
			double d = Math.hypot(w[0] - c[0] + width / 2.0 - x, w[1] - c[1] + height / 2.0 - y);
			if (d <= best) {
				best = d;
				hit = m;
			}
		}
		if (hit != null) {
			// As on the map: unless the listener consumes the tap, the camera centres on the
			// marker and its info window opens.
			if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
				camera = new CameraPosition(hit.getPosition(), camera.zoom);
				hit.showInfoWindow();
			}
		} else if (mapClickListener != null) {
			mapClickListener.onMapClick(fromScreen(x, y, width, height, density));
		}
	}
}

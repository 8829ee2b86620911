// Stand-in for com.google.android.gms.maps.MapView of Google Maps for Android (Play services,
// which no open registry serves): a plain view that owns one stand-in GoogleMap. getMapAsync hands
// that map to the callback on the main thread, as the map does once it is ready; the lifecycle
// calls the host forwards have nothing to start or stop; a tap on the view is passed to the map,
// which finds the marker or the point under it.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final GoogleMap map = new GoogleMap();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}

	/**
	 * These are empty here; the real MapView needs these lifecycle calls to load and draw the map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			map.onTap(event.getX(), event.getY(), getWidth(), getHeight(), getResources().getDisplayMetrics().density);
			performClick();
		}
		return true;
	}
}

/*
 * Lets the user pick a new map position for a client and return it to the caller. onCreate reads
 * the starting point, zoom and marker texts from the intent, then asks the MapView for its map.
 * onMapReady places the camera and a single marker, and each tap moves that marker and overwrites
 * situacion. Save returns situacion with the camera's current zoom. Cancel, Up and Back all end
 * with RESULT_CANCELED.
 */
package com.galriren.erp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galriren.clases.ERPMobile;

/**
 * Moves the client's position on the map: a tap on the map moves the marker there, and Save
 * returns it to the client card (request 30 of ClienteMapaFragment) as the extras "latitud",
 * "longitud" and "zoom". Started with those extras plus "nombre" and "direccion" for the marker's
 * window.
 */
public class ClienteMapaEdit extends AppCompatActivity implements OnMapReadyCallback {

	private MapView mapView;
	private GoogleMap googleMap;
	private Marker marcador;
	/**
	 * Point chosen so far. It starts as the intent's position, which is 0,0 when the extras are
	 * missing, and each map tap replaces it, so Save returns the last tap.
	 */
	private LatLng situacion;
	private float zoom;
	private String nombre, direccion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.cliente_mapa_editar);

		situacion = new LatLng(getIntent().getDoubleExtra("latitud", 0), getIntent().getDoubleExtra("longitud", 0));
		// 15 is used when the caller passes no zoom.
		zoom = getIntent().getFloatExtra("zoom", 15);
		nombre = getIntent().getStringExtra("nombre");
		direccion = getIntent().getStringExtra("direccion");
		setTitle(nombre);

		mapView = (MapView) findViewById(R.id.cliente_mapa_editar_map);
		// MapView needs the saved state and every lifecycle event forwarded to it; the overrides
		// at the end of the class forward the rest.
		mapView.onCreate(savedInstanceState);
		// onMapReady runs later, so googleMap and marcador stay null until the map is ready.
		mapView.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the default info-window frame; only its contents come from
				// getInfoContents.
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				View v = getLayoutInflater().inflate(R.layout.mapa_popup, null);
				((TextView) v.findViewById(R.id.mapa_popup_tv_nombre)).setText(nombre);
				((TextView) v.findViewById(R.id.mapa_popup_tv_direccion)).setText(direccion);
				return v;
			}
		});
		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(situacion).zoom(zoom).build()));
		marcador = googleMap.addMarker(new MarkerOptions().position(situacion));
		// The window with the client's name and address is open from the start and reopened after
		// each move.
		marcador.showInfoWindow();
		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// Only the stored point and the marker move; the camera stays where the user left
				// it.
				situacion = point;
				marcador.setPosition(point);
				marcador.showInfoWindow();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mapa_editar_menu, menu);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ERPMobile.SCREEN_ORIENTATION);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.mapa_editar_menu_guardar) {
			Intent resultado = new Intent();
			resultado.putExtra("latitud", situacion.latitude);
			resultado.putExtra("longitud", situacion.longitude);
			// Returns the zoom the user ended with; before the map is ready, the starting zoom is
			// returned unchanged.
			resultado.putExtra("zoom", googleMap != null ? googleMap.getCameraPosition().zoom : zoom);
			setResult(RESULT_OK, resultado);
			finish();
			return true;
		} else if (id == R.id.mapa_editar_menu_cancelar || id == android.R.id.home) {
			// Cancel and Up share the Back path, so every way out without saving gives
			// RESULT_CANCELED.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Forwarded so the map starts, resumes, pauses, stops and is destroyed together with the
		// activity.
		mapView.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		mapView.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}

/*
 * Shows a client's location on a map that cannot be moved, inside the client activity, and lets a
 * permitted user open an editor for it. On each resume it requests the map. Once the map is ready,
 * a single background thread picks a position from the stored coordinates, or by geocoding the
 * address, or else a fixed fallback point. It then posts the camera move and a marker to the main
 * thread. The chosen position and zoom stay in fields so the edit menu can pass them on, and
 * lifecycle callbacks are forwarded to the MapView, which needs them to render.
 */
package com.galriren.fragments.clientes;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galriren.clases.ERPMobile;
import com.galriren.clases.TCliente;
import com.galriren.erp.Cliente;
import com.galriren.erp.ClienteMapaEdit;
import com.galriren.erp.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ClienteMapaFragment extends Fragment implements OnMapReadyCallback {

    private View view;
    private MapView mapView;
    private Cliente mClienteActivity;
    /**
     * Static and shared by every instance; onCreateView replaces it with the host activity's
     * client, so later reads in this fragment use that activity's data.
     */
    public static TCliente Cliente = new TCliente();
    /**
     * Written by the background locating task and read on the main thread by updateMapLocation and
     * the edit menu; it is null until a position has been chosen.
     */
    private LatLng situacion;
    private float zoom;
    /**
     * Multi-line text of street, town, then "postcode - province"; shown in the marker popup and
     * passed to the editor.
     */
    private String direccionAMostrar;

    private GoogleMap googleMap;
    private Executor executorService;
    private Handler mainHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.cliente_mapa, container, false);
        setHasOptionsMenu(true);
        // Assumes the host is the Cliente activity; with any other host this cast throws.
        mClienteActivity = (Cliente) getActivity();
        Cliente = mClienteActivity.Cliente;

        // One worker thread, so locating tasks from repeated onMapReady calls run one after
        // another.
        executorService = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());

        mapView = view.findViewById(R.id.cliente_map_situacion);
        // MapView must get the saved state in onCreate before it can draw; the lifecycle overrides
        // at the end of the class forward the other calls for the same reason.
        mapView.onCreate(savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Runs on every resume, so each resume requests the map again and repeats the locating
        // work in onMapReady.
        mapaToInterface();
    }

    private void mapaToInterface() {
        try {
            mapView.getMapAsync(this);
            // A failure here, for example a null province, is logged and leaves the previous text
            // in place.
            direccionAMostrar = Cliente.getDireccion() + "\n" + Cliente.getPoblacion() + "\n" + Cliente.getCpostal() + " - " + Cliente.getProvincia().getNombre();
        } catch (Exception e) {
            Log.e("ERPMobile", "Error localizando con el mapa", e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.cliente_mapa_menu, menu);
        final MenuItem item_editar = menu.findItem(R.id.cliente_mapa_menu_editar);
        // Bit 2 of the seller's client permissions allows editing; without it the item stays
        // visible but is greyed out and disabled.
        if ((ERPMobile.vendedor.getPclientes() & 2) != 2) {
            item_editar.setIcon(R.drawable.ic_actionbar_edit_disabled);
            item_editar.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cliente_mapa_menu_editar) {
            // Sends the current position and zoom so the editor opens on what this map shows; the
            // result returns to the activity under request code 30, not to this fragment.
            Intent abrirMapa = new Intent(getActivity(), ClienteMapaEdit.class);
            abrirMapa.putExtra("longitud", situacion.longitude);
            abrirMapa.putExtra("latitud", situacion.latitude);
            abrirMapa.putExtra("zoom", zoom);
            abrirMapa.putExtra("nombre", Cliente.getNombreAMostrar());
            abrirMapa.putExtra("direccion", direccionAMostrar);
            getActivity().startActivityForResult(abrirMapa, 30);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            this.googleMap = googleMap;
            // Returning null from getInfoWindow keeps the default window frame, which is filled
            // with the view from getInfoContents.
            this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    View v = mClienteActivity.getLayoutInflater().inflate(R.layout.mapa_popup, null);
                    TextView tv_nombre = (TextView) v.findViewById(R.id.mapa_popup_tv_nombre);
                    TextView tv_direccion = (TextView) v.findViewById(R.id.mapa_popup_tv_direccion);
                    tv_nombre.setText(Cliente.getNombreAMostrar());
                    tv_direccion.setText(direccionAMostrar);
                    return v;
                }
            });

            // Locating runs off the main thread because Geocoder can do network I/O; map calls are
            // not made here but posted through updateMapLocation.
            executorService.execute(() -> {
                try {
                    boolean localizado = false;
                    // Stored coordinates count only when both are non-zero; for example lat 43.0
                    // with lon 0 is treated as missing and goes on to geocoding.
                    if (Cliente.getLon() != 0 && Cliente.getLat() != 0) {
                        localizado = true;
                        situacion = new LatLng(Cliente.getLat(), Cliente.getLon());
                        zoom = 15;
                        updateMapLocation();
                    } else if (!Cliente.getDireccion().equals("") || !Cliente.getPoblacion().equals("")) {
                        Geocoder gc = new Geocoder(mClienteActivity);
                        // The query reads "street, town - postcode province, España", and only the
                        // first match is asked for.
                        String direccionCompleta = Cliente.getDireccion() + ", " + Cliente.getPoblacion() + " - " + Cliente.getCpostal() + " " + Cliente.getProvincia().getNombre() + ", España";
                        try {
                            List<Address> lista = gc.getFromLocationName(direccionCompleta, 1);
                            if (lista.size() > 0) {
                                localizado = true;
                                Address direccionMapa = lista.get(0);
                                situacion = new LatLng(direccionMapa.getLatitude(), direccionMapa.getLongitude());
                                zoom = 15;
                                updateMapLocation();
                            }
                        } catch (IOException e) {
                            Log.e("ERPMobile", "Error localizando con el MAP", e);
                        }
                    }

                    // Reached when the coordinates are missing and geocoding found no match, threw
                    // an error, or had no address to try; shows a fixed point at zoom 7, wider
                    // than the zoom 15 used for a located client.
                    if (!localizado) { //no se ha encontrado.
                        situacion = new LatLng(42.90816, -7.888184);
                        zoom = 7;
                        updateMapLocation();
                    }
                } catch (Exception e) {
                    Log.e("ERPMobile", "Error en onMapReady", e);
                } finally {
                    // Hides the loader on the main thread whether locating succeeded or failed.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ERPMobile.ocultarLoader(mClienteActivity);
                        }
                    });
                }
            });

            final GoogleMap.OnMarkerClickListener mClickHandler = new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Locale.ENGLISH keeps a dot as the decimal separator in %f so the geo URI
                    // parses; the zoom in the URI is fixed at 7.
                    String uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&q=%f,%f (%s)", marker.getPosition().latitude, marker.getPosition().longitude, 7, marker.getPosition().latitude, marker.getPosition().longitude, Cliente.getNombreAMostrar());
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    getActivity().startActivity(intent);
                    // Returning false also lets the map run its default marker behaviour.
                    return false;
                }
            };
            this.googleMap.setOnMarkerClickListener(mClickHandler);

            GoogleMap.OnMapClickListener mMapClickHandler = new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                }
            };
            this.googleMap.setOnMapClickListener(mMapClickHandler);
            // Display only: gestures are off and the map click listener does nothing.
            this.googleMap.getUiSettings().setAllGesturesEnabled(false);
        } catch (Exception e) {
            Log.e("ERPMobile", "Error en onMapReady", e);
        }
    }

    /**
     * Reads situacion and zoom when the posted runnable runs on the main thread, not when it is
     * posted; each call adds a new marker and opens its info window.
     */
    private void updateMapLocation() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CameraPosition camPos = new CameraPosition.Builder().target(situacion).zoom(zoom).build();
                CameraUpdate camUpd3 = CameraUpdateFactory.newCameraPosition(camPos);
                googleMap.moveCamera(camUpd3);
                final Marker marcador = googleMap.addMarker(new MarkerOptions().position(situacion));
                marcador.showInfoWindow();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }
}

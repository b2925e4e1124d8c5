/*
 * Shows a map with a fixed marker at the destination passed in the intent. Once a location fix
 * arrives, a second marker is added for the device and the camera is fitted to both points.
 * onCreate reads the extras and requests the map asynchronously. onMapReady places the destination
 * and then either starts location updates or asks for fine-location permission, whose answer
 * returns through onRequestPermissionsResult under the same code 99. iniciarLocalizacion listens
 * on the network provider, and onLocationChanged handles the first fix and stops listening;
 * onDestroy stops listening too in case no fix ever arrived.
 */
package com.prironex.restaurantes;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * El camino desde la ubicación del usuario hasta un restaurante: el mapa marca los dos puntos y
 * la cámara los encuadra. Recibe LatitudDestino, LongitudDestino (double) y NombreRest.
 */
public class ComoLlegarActivity extends FragmentActivity implements OnMapReadyCallback, LocationListener {

    /**
     * Set in onMapReady. The permission callback and onLocationChanged both use it, and the
     * permission request and location updates that lead to them are both started from onMapReady.
     */
    private GoogleMap mMap;
    /**
     * Built in onCreate, before the map is requested, so it is ready when onMapReady places its
     * marker.
     */
    private LatLng destino;
    /**
     * Stays null until iniciarLocalizacion runs, which does not happen when permission is denied;
     * onDestroy checks for that.
     */
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_como_llegar);

        Bundle extras = getIntent().getExtras();
        String nombreRest = "";
        // Without extras the destination stays at 0,0 and the title is empty. A missing key also
        // gives 0, because getDouble falls back to 0.
        double latitudDestino = 0, longitudDestino = 0;
        if (extras != null) {
            latitudDestino = extras.getDouble("LatitudDestino");
            longitudDestino = extras.getDouble("LongitudDestino");
            nombreRest = extras.getString("NombreRest");
        }
        destino = new LatLng(latitudDestino, longitudDestino);

        TextView txtTituloComoLlegar = (TextView) findViewById(R.id.txtTituloComoLlegar);
        txtTituloComoLlegar.setText(nombreRest);

        ImageButton butAtras = (ImageButton) findViewById(R.id.butAtrasComoLlegar);
        butAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so nothing in onCreate may touch mMap.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so that the system back key closes the screen with the same animation
        // as the header button.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // El restaurante se marca de una vez; el usuario se agrega con la primera ubicación.
        mMap.addMarker(new MarkerOptions().position(destino).draggable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_ubicacion)));
        // Zoom 15 centres on the restaurant until a fix arrives and onLocationChanged reframes the
        // camera.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destino, 15));

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);

        // setMyLocationEnabled requires the fine-location permission at runtime, so it is called
        // only after the permission is known to be granted, here or in the permission callback.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            iniciarLocalizacion();
        } else {
            // 99 is the request code echoed back to onRequestPermissionsResult; the two values
            // must stay equal.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 99) {
            // An empty result array means the request was interrupted, and it is treated the same
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
                iniciarLocalizacion();
            } else {
                // Sin permiso el mapa queda solo con el restaurante.
                Toast.makeText(this, "Permiso denegado al GPS", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void iniciarLocalizacion() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Solo se usa la primera ubicación; onLocationChanged deja de escuchar.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        // The dialog is skipped while the activity is finishing, when it has no window to show in.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !isFinishing()) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText("Ubicación apagada")
                    .setContentText("El GPS se encuentra apagado.").setConfirmText("Ok").show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Removing updates first means later fixes add no further user markers.
        locationManager.removeUpdates(this);

        LatLng origen = new LatLng(location.getLatitude(), location.getLongitude());
        mMap.addMarker(new MarkerOptions().position(origen).draggable(false));

        // La cámara encuadra al usuario y al restaurante.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(origen);
        builder.include(destino);
        // The 100-pixel padding keeps both markers away from the map edges.
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100), null);
    }

    /**
     * Status and provider changes are ignored; a disabled provider is reported only by the check
     * in iniciarLocalizacion.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before any fix arrived. When a fix did arrive, updates were already
        // removed and this second removal does nothing.
        if (locationManager != null) locationManager.removeUpdates(this);
    }
}

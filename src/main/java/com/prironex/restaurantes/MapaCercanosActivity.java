/*
 * Shows nearby points of sale on a map around the device's location, with a selectable search
 * radius of 1, 5, 10, 15 or 20 km. onCreate shows the loading panel, requests the map and wires
 * the buttons. onMapReady checks the location permission and starts location updates. The first
 * fix triggers a 5 km query. The radius buttons recolor the selector and query again with the
 * stored location. getRestCercanos fetches the JSON off the UI thread, then draws one marker per
 * result, a circle of radius rango and a camera zoom fitted to that radius. Tapping a marker finds
 * its entry in the parsed response by the index stored in its snippet and opens a detail dialog
 * with a route button.
 */
package com.prironex.restaurantes;

import ClasesJson.jsonPuntoVentaCercanos;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MapaCercanosActivity extends FragmentActivity implements OnMapReadyCallback, LocationListener {

    /**
     * Null until onMapReady runs. The query, marker and circle code only run after a location fix,
     * and location tracking is started from onMapReady.
     */
    private GoogleMap mMap;
    /**
     * Last parsed server response, replaced on every parse whatever its return code. Markers refer
     * to entries of this object by index, and the list button stays inactive while it is null.
     */
    private jsonPuntoVentaCercanos.PuntosDeVentaCercaniaResult puntosDeVentaCercania;
    private Gson gson = new Gson();
    /**
     * Radius selector chips. The chips up to and including the selected radius are orange and the
     * rest are grey.
     */
    private TextView txt1Km,txt5Km,txt10Km,txt15Km,txt20Km;
    /**
     * Segments between chips. A segment is orange when the radius at its right end is less than or
     * equal to the selected radius.
     */
    private FrameLayout linea1a5,linea5a10,linea10a15,linea15a20;
    /**
     * Selected radius in kilometres. The default of 5 matches the first automatic query and the
     * initial chip colors set in onCreate. It is multiplied by 1000 for the circle and the camera
     * bounds.
     */
    private int rango = 5;
    private ArrayList<jsonPuntoVentaCercanos.PuntosDeVentaCercanInfo> PuntosVentaFiltro = new ArrayList<>();
    /**
     * First fix received from the network provider, or null before it arrives. Every radius click
     * reuses it instead of asking for a new fix.
     */
    private Location localizacionActual;

    //Ubicación
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa_cercanos);

        // The loading panel stays up until iniciarLocalizacion fails or the first query's
        // onPostExecute dismisses it.
        PanelCargando.showLoading(this);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        ImageButton bAtras = (ImageButton)findViewById(R.id.butAtrasMapCercanos);
        bAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
            }
        });

        ImageButton bLista = (ImageButton)findViewById(R.id.butLista);
        bLista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing until at least one response has been parsed.
                if (puntosDeVentaCercania != null) {
                    Intent intent = new Intent(MapaCercanosActivity.this, ListaPuntosVentasCercanosActivity.class);
                    intent.putExtra("Lista", PuntosVentaFiltro);
                    // Sends PuntosVentaFiltro when it has entries, and otherwise the full info
                    // list of the last response, under the same "Lista" key.
                    if (PuntosVentaFiltro.size() != 0)
                        intent.putExtra("Lista", PuntosVentaFiltro);
                    else
                        intent.putExtra("Lista", puntosDeVentaCercania.getPuntosDeVentaCercaniaResult().getInfo());

                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
                }
            }
        });

        txt1Km = (TextView)findViewById(R.id.txt1Km);
        txt5Km = (TextView)findViewById(R.id.txt5Km);
        txt10Km = (TextView)findViewById(R.id.txt10Km);
        txt15Km = (TextView)findViewById(R.id.txt15Km);
        txt20Km = (TextView)findViewById(R.id.txt20Km);

        txt1Km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click1Km();
            }
        });

        txt5Km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click5Km();
            }
        });

        txt10Km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click10Km();
            }
        });

        txt15Km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click15Km();
            }
        });

        txt20Km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click20Km();
            }
        });

        // Initial state reproduces the visuals of click5Km so that the selector matches rango = 5.
        txt1Km.setBackgroundResource(R.drawable.circulo_layout_naranja);
        txt5Km.setBackgroundResource(R.drawable.circulo_layout_naranja);
        txt10Km.setBackgroundResource(R.drawable.circulo_layout_gris);
        txt15Km.setBackgroundResource(R.drawable.circulo_layout_gris);
        txt20Km.setBackgroundResource(R.drawable.circulo_layout_gris);

        linea1a5 = (FrameLayout)findViewById(R.id.linea1a5);
        linea5a10 = (FrameLayout)findViewById(R.id.linea5a10);
        linea10a15 = (FrameLayout)findViewById(R.id.linea10a15);
        linea15a20 = (FrameLayout)findViewById(R.id.linea15a20);

        //Se coloca el color naranja porque pila con el rango inicial
        linea1a5.setBackgroundColor(ContextCompat.getColor(this, R.color.NaranjaBrillanteWingz));
        linea5a10.setBackgroundColor(0xFFBEBEBE);
        linea10a15.setBackgroundColor(0xFFBEBEBE);
        linea15a20.setBackgroundColor(0xFFBEBEBE);
    }

    /**
     * The isFinishing guard keeps the dialog from being shown on an activity that is already
     * closing. Dismissing the dialog in any way also finishes the activity.
     */
    public void UbicacionDesactivada(){
        if (!isFinishing())
        {
            SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("Ubicación desactivada");
            pDialog.setContentText("La aplicación no puede acceder al GPS.");
            pDialog.setConfirmText("Ok");

            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface arg0) {
                    finish();
                    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
                }
            });

            pDialog.show();
        }
    }

    /**
     * Each clickNKm method follows the same pattern: recolor chips and segments, store the radius,
     * then query with the stored fix. If no fix has arrived yet, it shows the location-off dialog,
     * which closes the screen.
     */
    public void click1Km(){
        //Naranja
        txt1Km.setBackgroundResource(R.drawable.circulo_layout_naranja);

        //Gris
        txt5Km.setBackgroundResource(R.drawable.circulo_layout_gris);
        txt10Km.setBackgroundResource(R.drawable.circulo_layout_gris);
        txt15Km.setBackgroundResource(R.drawable.circulo_layout_gris);
        txt20Km.setBackgroundResource(R.drawable.circulo_layout_gris);

        // At 1 km no segment lies fully inside the radius, so all four segments are grey,
        // including linea1a5.
        linea1a5.setBackgroundColor(0xFFBEBEBE);
        linea5a10.setBackgroundColor(0xFFBEBEBE);
        linea10a15.setBackgroundColor(0xFFBEBEBE);
        linea15a20.setBackgroundColor(0xFFBEBEBE);

        rango = 1;

        if(localizacionActual == null)
            UbicacionDesactivada();
        else
            cargarPuntosVentaCercanos("1", String.valueOf(localizacionActual.getLongitude()), String.valueOf(localizacionActual.getLatitude()));
    }

    public void click5Km(){
        //Naranja
        txt1Km.setBackgroundResource(R.drawable.circulo_layout_naranja);
        txt5Km.setBackgroundResource(R.drawable.circulo_layout_naranja);

        //Gris
        txt10Km.setBackgroundResource(R.drawable.circulo_layout_gris);
        txt15Km.setBackgroundResource(R.drawable.circulo_layout_gris);
        txt20Km.setBackgroundResource(R.drawable.circulo_layout_gris);

        linea1a5.setBackgroundColor(ContextCompat.getColor(this, R.color.NaranjaBrillanteWingz));
        linea5a10.setBackgroundColor(0xFFBEBEBE);
        linea10a15.setBackgroundColor(0xFFBEBEBE);
        linea15a20.setBackgroundColor(0xFFBEBEBE);

        rango = 5;

        if(localizacionActual == null)
            UbicacionDesactivada();
        else
            cargarPuntosVentaCercanos("5", String.valueOf(localizacionActual.getLongitude()), String.valueOf(localizacionActual.getLatitude()));
    }

    public void click10Km(){
        //Naranja
        txt1Km.setBackgroundResource(R.drawable.circulo_layout_naranja);
        txt5Km.setBackgroundResource(R.drawable.circulo_layout_naranja);
        txt10Km.setBackgroundResource(R.drawable.circulo_layout_naranja);

        //Gris
        txt15Km.setBackgroundResource(R.drawable.circulo_layout_gris);
        txt20Km.setBackgroundResource(R.drawable.circulo_layout_gris);

        linea1a5.setBackgroundColor(ContextCompat.getColor(this, R.color.NaranjaBrillanteWingz));
        linea5a10.setBackgroundColor(ContextCompat.getColor(this, R.color.NaranjaBrillanteWingz));
        linea10a15.setBackgroundColor(0xFFBEBEBE);
        linea15a20.setBackgroundColor(0xFFBEBEBE);

        rango = 10;

        if(localizacionActual == null)
            UbicacionDesactivada();
        else
            cargarPuntosVentaCercanos("10", String.valueOf(localizacionActual.getLongitude()), String.valueOf(localizacionActual.getLatitude()));
    }

    public void click15Km(){
        //Naranja
        txt1Km.setBackgroundResource(R.drawable.circulo_layout_naranja);
        txt5Km.setBackgroundResource(R.drawable.circulo_layout_naranja);
        txt10Km.setBackgroundResource(R.drawable.circulo_layout_naranja);
        txt15Km.setBackgroundResource(R.drawable.circulo_layout_naranja);

        //Gris
        txt20Km.setBackgroundResource(R.drawable.circulo_layout_gris);

        linea1a5.setBackgroundColor(ContextCompat.getColor(this, R.color.NaranjaBrillanteWingz));
        linea5a10.setBackgroundColor(ContextCompat.getColor(this, R.color.NaranjaBrillanteWingz));
        linea10a15.setBackgroundColor(ContextCompat.getColor(this, R.color.NaranjaBrillanteWingz));
        linea15a20.setBackgroundColor(0xFFBEBEBE);

        rango = 15;

        if(localizacionActual == null)
            UbicacionDesactivada();
        else
            cargarPuntosVentaCercanos("15", String.valueOf(localizacionActual.getLongitude()), String.valueOf(localizacionActual.getLatitude()));
    }

    public void click20Km(){
        //Naranja
        txt1Km.setBackgroundResource(R.drawable.circulo_layout_naranja);
        txt5Km.setBackgroundResource(R.drawable.circulo_layout_naranja);
        txt10Km.setBackgroundResource(R.drawable.circulo_layout_naranja);
        txt15Km.setBackgroundResource(R.drawable.circulo_layout_naranja);
        txt20Km.setBackgroundResource(R.drawable.circulo_layout_naranja);

        linea1a5.setBackgroundColor(ContextCompat.getColor(this, R.color.NaranjaBrillanteWingz));
        linea5a10.setBackgroundColor(ContextCompat.getColor(this, R.color.NaranjaBrillanteWingz));
        linea10a15.setBackgroundColor(ContextCompat.getColor(this, R.color.NaranjaBrillanteWingz));
        linea15a20.setBackgroundColor(ContextCompat.getColor(this, R.color.NaranjaBrillanteWingz));

        rango = 20;

        if(localizacionActual == null)
            UbicacionDesactivada();
        else
            cargarPuntosVentaCercanos("20", String.valueOf(localizacionActual.getLongitude()), String.valueOf(localizacionActual.getLatitude()));
    }

    /**
     * Stores the list index as the snippet so the click listener can find the same entry again.
     * This only holds while puntosDeVentaCercania is the response that drew the markers, which is
     * why cargarPuntosVentaCercanos clears the map before each new request.
     */
    public void AgregarMarker(int posicion){
        LatLng posicionGPS = new LatLng(puntosDeVentaCercania.getPuntosDeVentaCercaniaResult().getInfo().get(posicion).getLatitud(), puntosDeVentaCercania.getPuntosDeVentaCercaniaResult().getInfo().get(posicion).getLongitud());
        mMap.addMarker(new MarkerOptions().position(posicionGPS).draggable(false).snippet(String.valueOf(posicion)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_ubicacion)));
    }

    public void AgregarCirculo(){
        // Radius is in metres: rango 5 gives a 5000 m circle centred on the stored fix, not on
        // later movement of the device.
        mMap.addCircle(new CircleOptions().center(new LatLng(localizacionActual.getLatitude(), localizacionActual.getLongitude())).radius(rango*1000).strokeWidth(4).fillColor(Color.parseColor("#140F5FF4")).strokeColor(Color.parseColor("#FF0F5FF4"))).setVisible(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Every later map call depends on this assignment.
        mMap = googleMap;

        //Nos paramos en el centro de Colombia
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(5.0106681, -73.3861637), 5.2f));

        // API 23 and above need a runtime permission check. Below that, the permission is granted
        // at install, so tracking starts straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
                iniciarLocalizacion();
            } else {
                // Show rationale and request permission.
                checkLocationPermission();
            }
        } else {
            mMap.setMyLocationEnabled(true);
            iniciarLocalizacion();
        }

        //Mapa normal
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        //Para borrar el botón de ubicación
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        //Quitar la brujula del mapa
        mMap.getUiSettings().setCompassEnabled(false);

        // The listener is set once, and it resolves each marker against whatever response is
        // current when the tap happens.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Parses the snippet written by AgregarMarker back into a list index, for example
                // "3" gives the fourth entry of getInfo().
                final jsonPuntoVentaCercanos.PuntosDeVentaCercanInfo puntoVenta = puntosDeVentaCercania.getPuntosDeVentaCercaniaResult().getInfo().get(Integer.valueOf(marker.getSnippet()));

                final Dialog dialog = new Dialog(MapaCercanosActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_detalle_restaurante);

                TextView nombre = (TextView) dialog.findViewById(R.id.txtTitulo);
                nombre.setText(puntoVenta.getNombre());

                TextView distancia = (TextView) dialog.findViewById(R.id.txtDistancia);
                distancia.setText(String.valueOf(puntoVenta.getDistancia()) + " km");

                TextView Direccion = (TextView) dialog.findViewById(R.id.txtDireccion);
                Direccion.setText(puntoVenta.getDireccion());

                TextView Horario = (TextView) dialog.findViewById(R.id.txtHorario);
                // Builds the opening hours text as the lower-cased opening value, then " hasta ",
                // then the lower-cased closing value.
                Horario.setText(puntoVenta.getAbreAlas().toLowerCase() + " hasta " + puntoVenta.getCierraAlas().toLowerCase());


                //Botón que cierra el diálogo
                Button butCerrar = Utilidades.buttonColorNaranja((Button) dialog.findViewById(R.id.butCerrar));
                butCerrar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                //Botón que abre la ruta hacia el restaurante
                Button butComoLlegar = Utilidades.buttonColorVerde((Button) dialog.findViewById(R.id.butComoLlegar));
                butComoLlegar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent intent = new Intent(MapaCercanosActivity.this, ComoLlegarActivity.class);
                        // Destination coordinates and name are passed to ComoLlegarActivity as
                        // extras, and the dialog is dismissed after that activity starts.
                        intent.putExtra("LongitudDestino", puntoVenta.getLongitud());
                        intent.putExtra("LatitudDestino", puntoVenta.getLatitud());
                        intent.putExtra("NombreRest", puntoVenta.getNombre());
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
                        dialog.dismiss();
                    }
                });

                dialog.show();

                // Returning false lets the map also run its default marker-click behaviour in
                // addition to the dialog.
                return false;
            }
        });
    }

    /**
     * Both branches issue the same request with code 99. The answer arrives later in
     * onRequestPermissionsResult. The method returns false whenever a request was issued and true
     * when the permission is already held.
     */
    public boolean checkLocationPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only answers to the request issued with code 99 are handled here.
        if (requestCode == 99) {
            // An empty result array, which is what a cancelled request returns, is treated the
            // same as a denial: a toast is shown and the screen closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Repeats the onMapReady setup that was skipped while the permission was
                    // missing.
                    mMap.setMyLocationEnabled(true);
                    iniciarLocalizacion();
                }
            } else {
                // permission denied
                Toast.makeText(this, "Permiso denegado al GPS", Toast.LENGTH_LONG).show();
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
            }
        }
    }

    /**
     * Registers this activity as a listener on the network provider only. Any fix delivered then
     * goes to onLocationChanged.
     */
    private void iniciarLocalizacion() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //Exigir permiso de ubicación
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PanelCargando.dismiss(this);
            UbicacionDesactivada();
            return;
        }
        // Minimum time of 0 ms and minimum distance of 0 m, so the first available fix is
        // delivered as soon as possible.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

        // The enabled check runs after registration. With the provider off, no fix arrives, so the
        // loading panel is dismissed and a dialog is shown that closes the screen when dismissed.
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!network_enabled) {
            PanelCargando.dismiss(this);

            if (!isFinishing()) {
                SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("Ubicación apagada");
                pDialog.setContentText("El GPS se encuentra apagado.");
                pDialog.setConfirmText("Ok");

                pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface arg0) {
                        finish();
                        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
                    }
                });

                pDialog.show();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Same permission guard as in iniciarLocalizacion. Without it the fix is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Stops tracking after the first fix, so only one automatic query runs. Later queries come
        // from the radius buttons with the stored location.
        locationManager.removeUpdates(this);

        // Arguments go in longitude, latitude order, matching the method signature.
        // localizacionActual is assigned right after this call, before onPostExecute can run on
        // the UI thread and read it for the circle and the bounds.
        cargarPuntosVentaCercanos("5", String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
        localizacionActual = location;
    }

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
        // Covers the case where the activity closes before any fix arrived, so the listener would
        // otherwise still be registered.
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    /**
     * Takes longitude before latitude as parameters but puts latitude before longitude in the URL
     * path, which has the form base/srv.svc/key/puntosdeventa/Cercania/radius/lat/lon.
     */
    public void cargarPuntosVentaCercanos(String radioKM, String longitud, String latitud){
        // Removes the old markers and circle before the request, so no marker can point at an
        // index in a response that is about to be replaced.
        mMap.clear();
        // A fresh key is taken for every request and placed in the URL path.
        String claveDinamica = Utilidades.claveWebService();

        new getRestCercanos().execute(Constantes.dominioURL + "/srv.svc/" + claveDinamica + "/puntosdeventa/Cercania/" + radioKM + "/" + latitud + "/" + longitud);
    }

    /*** Esto es para obtener el zoom de las coordenadas maximas ***/
    public static LatLngBounds boundsWithCenterAndLatLngDistance(LatLng center, float latitudeDistanceInMeters, float longitudeDistanceInMeters) {
        // Finds, separately for east, north and south, the offset in degrees that covers the
        // requested distance in metres. Each search ends once the measured distance is within 1%
        // of the target. West reuses the east offset mirrored around the centre.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        float[] result = new float[1];
        // Each search starts at 1 degree. previousDistance holds the last offset that came out too
        // short, or 0 if none has yet.
        double distanceToEastSide = 1;
        double previousDistance = 0;
        boolean searching = false;

        // Busqueda: se duplica la distancia hasta pasarse y luego se ajusta por mitades
        do {
            Location.distanceBetween(center.latitude, center.longitude, center.latitude, center.longitude + distanceToEastSide, result);
            // True when the current offset still falls short of the target distance.
            boolean answerIsHigher = result[0] - longitudeDistanceInMeters < 0;
            if (answerIsHigher) {
                // Before the first overshoot the offset doubles. After that it moves up by half
                // the gap to the last short offset. For 5000 m near the equator, where a degree of
                // longitude spans about 111 km, the offset halves 1, 0.5 and so on down to 0.03125
                // (about 3.5 km), then rises to 0.046875 (about 5.2 km), then narrows until it is
                // within 50 m.
                double nextDistance = !searching ? distanceToEastSide * 2 : distanceToEastSide + (distanceToEastSide - previousDistance) / 2;
                previousDistance = distanceToEastSide;
                distanceToEastSide = nextDistance;
            } else {
                // On an overshoot the offset moves halfway back toward previousDistance, and from
                // then on the search only narrows.
                distanceToEastSide -= (distanceToEastSide - previousDistance) / 2;
                searching = true;
            }
        } while (Math.abs(result[0] - longitudeDistanceInMeters) > (longitudeDistanceInMeters * 0.01f));
        builder.include(new LatLng(center.latitude, center.longitude + distanceToEastSide));
        builder.include(new LatLng(center.latitude, center.longitude - distanceToEastSide));

        // Resets the search state so the north search starts again from 1 degree with no known
        // short offset.
        searching = false;
        double distanceToNorthSide = 1;
        previousDistance = 0;
        do {
            Location.distanceBetween(center.latitude, center.longitude, center.latitude + distanceToNorthSide, center.longitude, result);
            boolean answerIsHigher = result[0] - latitudeDistanceInMeters < 0;
            if (answerIsHigher) {
                double nextDistance = !searching ? distanceToNorthSide * 2 : distanceToNorthSide + (distanceToNorthSide - previousDistance) / 2;
                previousDistance = distanceToNorthSide;
                distanceToNorthSide = nextDistance;
            } else {
                distanceToNorthSide -= (distanceToNorthSide - previousDistance) / 2;
                searching = true;
            }
        } while (Math.abs(result[0] - latitudeDistanceInMeters) > (latitudeDistanceInMeters * 0.01f));
        // North and south are measured independently because the distance covered by a degree of
        // latitude changes with latitude.
        builder.include(new LatLng(center.latitude + distanceToNorthSide, center.longitude));

        searching = false;
        double distanceToSouthSide = 1;
        previousDistance = 0;
        do {
            Location.distanceBetween(center.latitude, center.longitude, center.latitude - distanceToSouthSide, center.longitude, result);
            boolean answerIsHigher = result[0] - latitudeDistanceInMeters < 0;
            if (answerIsHigher) {
                double nextDistance = !searching ? distanceToSouthSide * 2 : (distanceToSouthSide - previousDistance) / 2 + distanceToSouthSide;
                previousDistance = distanceToSouthSide;
                distanceToSouthSide = nextDistance;
            } else {
                distanceToSouthSide -= (distanceToSouthSide - previousDistance) / 2;
                searching = true;
            }
        } while (Math.abs(result[0] - latitudeDistanceInMeters) > (latitudeDistanceInMeters * 0.01f));
        builder.include(new LatLng(center.latitude - distanceToSouthSide, center.longitude));

        // The bounds hold four points: east, west, north and south of the centre.
        return builder.build();
    }

    /**
     * A single-use task: each query creates a new instance. The body returned in onPostExecute is
     * parsed and drawn on the UI thread.
     */
    public class getRestCercanos extends AsyncTask<String, String, String> {

        /**
         * Kept as a field so the finally block can disconnect it even when an exception is raised
         * after the connection is opened.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            // The panel is shown again for every query, including the radius clicks, and
            // onPostExecute dismisses it.
            PanelCargando.showLoading(MapaCercanosActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            // Lines are appended with no separators, so the body ends up as a single string
            // without line breaks.
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                // Reading the input stream sends the GET request. An HTTP error status raises an
                // exception here, which is caught below.
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch (Exception e) {
                // On failure the text read so far is returned. That is an empty string when the
                // error happens before any data arrives, and onPostExecute handles the empty case
                // separately.
                e.printStackTrace();
            } finally {
                try {
                    if (urlConnection != null)
                        urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs after the finally block has disconnected.
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissed before any outcome is handled, so no result path leaves the panel showing.
            PanelCargando.dismiss(MapaCercanosActivity.this);

            // An empty body, for example after a failed connection, shows the empty-response
            // message and leaves the map cleared.
            if (result.isEmpty()) {
                Utilidades.mensajeJsonVacio(MapaCercanosActivity.this);

            } else {

                try {
                    // Replaces the response used by the markers and the list button, even when the
                    // return code turns out to be other than 1.
                    puntosDeVentaCercania = gson.fromJson(result, jsonPuntoVentaCercanos.PuntosDeVentaCercaniaResult.class);

                    // Only return code 1 draws results. Any other code shows mensajeRetornoJson0
                    // and the map stays empty.
                    if (puntosDeVentaCercania.getPuntosDeVentaCercaniaResult().getRetorno().getCodigo() == 1) {

                        // One marker per entry, with each marker's snippet set to its index i.
                        for (int i = 0; i < puntosDeVentaCercania.getPuntosDeVentaCercaniaResult().getInfo().size(); i++) {
                            AgregarMarker(i);
                        }

                        // add circle
                        AgregarCirculo();

                        // add bounds animation to zoom into it.
                        LatLngBounds bounds = boundsWithCenterAndLatLngDistance(new LatLng(localizacionActual.getLatitude(), localizacionActual.getLongitude()), rango*1000, rango*1000);
                        // Fits the camera to the computed bounds with 10 px of padding, so the
                        // circle of radius rango kilometres fills the view.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10), null);

                    } //Fin if.
                    else {
                        // The map was already cleared, so nothing is drawn for this response.
                        Utilidades.mensajeRetornoJson0(MapaCercanosActivity.this);
                    }
                } catch (Exception je) {
                    // Any exception during parsing or drawing, including a missing field in the
                    // JSON, is reported with the same message as an empty body.
                    Utilidades.mensajeJsonVacio(MapaCercanosActivity.this);
                }
            }
        }
    }

}

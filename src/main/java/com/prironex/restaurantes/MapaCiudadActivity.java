/*
 * Shows on a Google map the points of sale of the city held by MiApp.getciudadMSeleccionada, which
 * are fetched as JSON once the map is ready. onCreate leaves early when no city is chosen;
 * otherwise it asks the map fragment for its map. onMapReady sets up the camera and marker taps,
 * then starts the getRestCiudad task. That task downloads the text in the background, parses it
 * with Gson into the puntosDeVentas field on the main thread, and adds one marker per point, with
 * the point's index in the list as the marker's snippet. A marker tap reads that index back from
 * the same field to open the detail dialog, so the markers and the list must stay in step.
 */
package com.prironex.restaurantes;

import ClasesJson.jsonPuntosVentas2;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Los restaurantes de la ciudad escogida en CiudadesActivity (modo GPS, MiApp.getciudadMSeleccionada)
 * sobre el mapa. Tocar un restaurante muestra su detalle y el botón "Cómo llegar".
 */
public class MapaCiudadActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Assigned in onMapReady. getRestCiudad adds markers and moves the camera through it, and that
     * task is started only after this field is set.
     */
    private GoogleMap mMap;
    private Gson gson = new Gson();
    /**
     * Parsed response, kept after onPostExecute so a marker tap can map its snippet index back to
     * a point. It is null until the task has parsed a response.
     */
    private jsonPuntosVentas2.PuntosDeVentas2Result puntosDeVentas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa_ciudad);

        ImageButton butAtras = (ImageButton) findViewById(R.id.butAtrasMapaCiudad);
        butAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before overridePendingTransition lets the given pair of animations
                // replace the default exit transition. onBackPressed uses the same pair, so both
                // ways out look alike.
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
            }
        });

        // Sin ciudad escogida no hay nada que mostrar.
        if (((MiApp) getApplicationContext()).getciudadMSeleccionada() == null) {
            // Returning right after finish keeps the title and the map request from running, so
            // onMapReady never reads a null city.
            finish();
            return;
        }

        TextView txtTitulo = (TextView) findViewById(R.id.txtTituloMapaCiudad);
        txtTitulo.setText(((MiApp) getApplicationContext()).getciudadMSeleccionada().getNombre());

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Los puntos se piden cuando el mapa está listo, para poder marcarlos.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        //Nos paramos en el centro de Colombia
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(5.0106681, -73.3861637), 5.2f));

        // setMyLocationEnabled needs the fine location permission, so it is turned on only when
        // the check passes. This screen never requests that permission itself.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // With the location button off, the device's position dot can show, but there is no button
        // to jump to it.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);

        // For a marker added with snippet "3", Integer.valueOf yields 3 and the dialog gets entry
        // 3 of getInfo().
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // El snippet guarda la posición del punto en la lista.
                mostrarDetalleRestaurante(puntosDeVentas.getPuntosDeVenta2Result().getInfo().get(Integer.valueOf(marker.getSnippet())));
                // Returning false keeps the map's default marker behaviour, which centres on the
                // marker and shows its info window, alongside the dialog.
                return false;
            }
        });

        // Como la lista de ciudades del modo GPS (/ciudades/M), los puntos se piden con "M".
        new getRestCiudad().execute(Constantes.dominioURL + "/srv.svc/" + Utilidades.claveWebService() + "/puntosdeventa/"
                + ((MiApp) getApplicationContext()).getciudadMSeleccionada().getId() + "/M");
    }

    /**
     * Builds a new dialog on each tap from activity_detalle_restaurante. Hours are lower-cased and
     * joined with " hasta ", so "11:00 AM" and "10:00 PM" become "11:00 am hasta 10:00 pm".
     * puntoVenta is final so both button listeners can use it after this method returns.
     */
    private void mostrarDetalleRestaurante(final jsonPuntosVentas2.PuntosDeVentas2Info puntoVenta) {
        final Dialog dialog = new Dialog(MapaCiudadActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_detalle_restaurante);

        ((TextView) dialog.findViewById(R.id.txtTitulo)).setText(puntoVenta.getNombre());
        // Aquí no hay distancia: el punto no se buscó por cercanía.
        dialog.findViewById(R.id.txtDistancia).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.txtDireccion)).setText(puntoVenta.getDireccion());
        ((TextView) dialog.findViewById(R.id.txtHorario)).setText(puntoVenta.getAbreAlas().toLowerCase() + " hasta " + puntoVenta.getCierraAlas().toLowerCase());

        // Utilidades.buttonColorNaranja returns the button it was given, so the listener is set on
        // the view that is in the dialog.
        Button butCerrar = Utilidades.buttonColorNaranja((Button) dialog.findViewById(R.id.butCerrar));
        butCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button butComoLlegar = Utilidades.buttonColorVerde((Button) dialog.findViewById(R.id.butComoLlegar));
        butComoLlegar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The destination goes to ComoLlegarActivity as separate latitude and longitude
                // extras plus the name. The dialog is dismissed after the start call, so it is
                // gone when the user comes back.
                Intent intent = new Intent(MapaCiudadActivity.this, ComoLlegarActivity.class);
                intent.putExtra("LongitudDestino", puntoVenta.getLongitud());
                intent.putExtra("LatitudDestino", puntoVenta.getLatitud());
                intent.putExtra("NombreRest", puntoVenta.getNombre());
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Pide los puntos de venta de la ciudad y los marca en el mapa.
     */
    public class getRestCiudad extends AsyncTask<String, String, String> {

        /**
         * Kept as a field so the finally block can disconnect it even when opening or reading
         * failed partway. It stays null if building the URL throws.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            // The loading panel shown here is dismissed at the top of onPostExecute, before any
            // branch, so every outcome removes it.
            PanelCargando.showLoading(MapaCiudadActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            // Lines are appended without separators, which drops the line breaks but keeps JSON
            // parseable.
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                // Any failure, such as a bad URL, an HTTP error status (getInputStream throws for
                // these) or a read error, is only logged. Whatever was read so far is returned,
                // usually an empty string, which onPostExecute treats as an empty response.
                e.printStackTrace();
            } finally {
                try {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            PanelCargando.dismiss(MapaCiudadActivity.this);
            // An empty body means nothing was read, typically because the request failed.
            if (result.isEmpty()) {
                Utilidades.mensajeJsonVacio(MapaCiudadActivity.this);
                return;
            }

            try {
                puntosDeVentas = gson.fromJson(result, jsonPuntosVentas2.PuntosDeVentas2Result.class);
                // Markers are added only when the service's return code is 1. Any other code shows
                // mensajeRetornoJson0 and leaves the map without markers.
                if (puntosDeVentas.getPuntosDeVenta2Result().getRetorno().getCodigo() == 1) {
                    for (int i = 0; i < puntosDeVentas.getPuntosDeVenta2Result().getInfo().size(); i++) {
                        jsonPuntosVentas2.PuntosDeVentas2Info punto = puntosDeVentas.getPuntosDeVenta2Result().getInfo().get(i);
                        // Each marker's snippet is its loop index as text, which is the key the
                        // marker listener parses back. draggable(false) keeps markers at their
                        // point.
                        mMap.addMarker(new MarkerOptions().position(new LatLng(punto.getLatitud(), punto.getLongitud())).draggable(false)
                                .snippet(String.valueOf(i))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_ubicacion)));
                    }

                    // La cámara va al punto del medio de la lista, como en ToGoActivity.
                    int centro = puntosDeVentas.getPuntosDeVenta2Result().getInfo().size() / 2;
                    // centro is size / 2 by integer division, so 5 points give index 2 and 4
                    // points also give index 2, the later of the two middle ones. With an empty
                    // list, get(0) throws and the catch below shows the empty-response message.
                    jsonPuntosVentas2.PuntosDeVentas2Info puntoCentro = puntosDeVentas.getPuntosDeVenta2Result().getInfo().get(centro);
                    // Zoom 11 moves in on the city from the country-wide 5.2 set in onMapReady.
                    // The null callback means nothing runs when the animation ends.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(puntoCentro.getLatitud(), puntoCentro.getLongitud()), 11), null);
                } else {
                    Utilidades.mensajeRetornoJson0(MapaCiudadActivity.this);
                }
            } catch (Exception e) {
                // A parse failure, a null field in the parsed object or an index out of range all
                // end here and show the same message as an empty response.
                Utilidades.mensajeJsonVacio(MapaCiudadActivity.this);
            }
        }
    }

}

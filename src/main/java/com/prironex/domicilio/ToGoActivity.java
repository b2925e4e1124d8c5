/*
 * Shows the points of sale of the city held by MiApp as markers on a Google map and as a list,
 * opens a detail dialog for one point, asks the server whether that point is attending, and hands
 * the chosen point back to the calling screen. onCreate reads the caller's mode, requests the map
 * and starts getRest for the city. getRest parses the reply into puntosDeVentas, which the
 * markers, the list adapter, mostrarDetalleRestaurante and siguienteActivity all read by index.
 * The map and the reply can arrive in either order, so markers are added in both places. The order
 * button stores the index, runs getHorarioPuntoDeVentaAtencion, and its answer leads to
 * siguienteActivity.
 */
package com.prironex.domicilio;

import ClasesJson.jsonPuntoDeVentaAtencion;
import ClasesJson.jsonPuntosVentas2;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.prironex.restaurantes.Clases.Ciudad2List;
import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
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
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class ToGoActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Stays null until onMapReady runs. The marker and camera calls made from getRest sit inside
     * catches so that a reply arriving earlier does not crash.
     */
    private GoogleMap mMap;
    private Gson gson = new Gson();
    private ListView listViewPuntos;
    /**
     * Index of the point whose order button was pressed. It is kept here because the attention
     * reply arrives later and carries no index of its own.
     */
    private int indexSeleccionado = 0;
    /**
     * Last parsed reply of the point list. It is cleared before each request and replaced when
     * getRest finishes. List positions and marker snippets are indexes into its getInfo() list.
     */
    private jsonPuntosVentas2.PuntosDeVentas2Result puntosDeVentas;
    /**
     * Mode passed by the caller under the "TipoActivity" extra. It stays null without extras, and
     * then siguienteActivity stores the point but takes neither finishing branch.
     */
    Utilidades.TipoActivityToGo tipoActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_togo);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra is cast straight to the enum, so a value of another type would throw
            // ClassCastException here.
            tipoActivity = (Utilidades.TipoActivityToGo) bundle.get("TipoActivity");
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is delivered later to onMapReady, which may run before or after the points
        // reply.
        mapFragment.getMapAsync(this);

        ImageButton imgButtonAtras = findViewById(R.id.butAtrasToGo);
        imgButtonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Every backward exit in this class plays this same animation pair.
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
            }
        });

        TextView txtTitulo = findViewById(R.id.txtTituloToGo);
        // Without a selected city there is nothing to show, so the activity closes. The later city
        // check repeats the test so that cargarPuntosVenta never runs without a city.
        if (txtTitulo != null && ((MiApp) getApplicationContext()).getciudadSeleccionada() != null) {
            txtTitulo.setText(((MiApp) getApplicationContext()).getciudadSeleccionada().getNombre());
        } else {
            finish();
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
        }

        listViewPuntos = findViewById(R.id.listViewPuntos);
        listViewPuntos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches the index in puntosDeVentas' info list, because the adapter
                // is built from that same list.
                mostrarDetalleRestaurante(position);
            }
        });

        try {
            // A failure here is only logged and the screen carries on.
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(((MiApp) getApplicationContext()).getciudadSeleccionada() != null) {
            cargarPuntosVenta(String.valueOf(((MiApp) getApplicationContext()).getciudadSeleccionada().getId()));
        }else{
            finish();
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
    }


    /**
     * Builds a GET URL from the domain, Utilidades.claveWebService(), the city id and the
     * sale-type value in MiApp, giving the form .../srv.svc/{key}/puntosdeventa/{city}/{type}.
     * Without a sale type it shows a dialog instead, and confirming it closes the activity.
     */
    public void cargarPuntosVenta(String pIdCiudad){
        if(((MiApp) getApplicationContext()).tipoVenta != null){
            // Clearing first means a detail dialog opened while the request is pending shows empty
            // fields rather than the previous city's data.
            puntosDeVentas = null;
            String link = (Constantes.dominioURL + "/srv.svc/" + Utilidades.claveWebService() + "/puntosdeventa/" + pIdCiudad + "/" + ((MiApp) getApplicationContext()).tipoVenta.Valor());
            new getRest().execute(link);
        }else{
            // No dialog is built while the activity is already closing.
            if(!isFinishing()){
                new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).setTitleText("Información")
                        .setContentText("No se selecciono el tipo de venta, por favor intente nuevamente.").setConfirmText("Ok")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                finish();
                                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
                            }
                        }).show();
            }
        }
    }

    /**
     * Reads the latitude and longitude of the point at index from puntosDeVentas and places a
     * fixed, non-draggable marker there.
     */
    public void AgregarMarkerCiudad(int index) {
        try {
            // Any exception here, including a null mMap before the map is ready, skips only this
            // marker; onMapReady adds the markers of points loaded before it.
            LatLng coor = new LatLng(puntosDeVentas.getPuntosDeVenta2Result().getInfo().get(index).getLatitud(),
                    puntosDeVentas.getPuntosDeVenta2Result().getInfo().get(index).getLongitud());
            // The snippet keeps the list index so a marker click can open its detail
            mMap.addMarker(new MarkerOptions().position(coor).draggable(false)
                    .snippet(String.valueOf(index))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_ubicacion)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when fine location is already granted. Otherwise it starts the system
     * request with code 99 and returns false. Both rationale branches make the same request.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * GETs the URL given as its only argument and fills the map and the list from the reply.
     * PanelCargando is shown from before the request until the reply is handled.
     */
    public class getRest extends AsyncTask<String, String, String> {

        /**
         * Held in a field so the finally block can disconnect it even when reading failed partway.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(ToGoActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // Lines are joined without separators, which leaves JSON text intact.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                // A failure is only logged, and whatever was read so far, possibly nothing, is
                // still returned.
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
            PanelCargando.dismiss(ToGoActivity.this);
            // An empty body, which includes a failed connection, shows the generic empty-reply
            // message. puntosDeVentas then stays null, as cargarPuntosVenta left it.
            if (result.isEmpty()) {
                Utilidades.mensajeJsonVacio(ToGoActivity.this);
                return;
            }

            puntosDeVentas = gson.fromJson(result, jsonPuntosVentas2.PuntosDeVentas2Result.class);
            // Code 1 means points were found. Any other code empties the list and suggests
            // choosing another city.
            if (puntosDeVentas.getPuntosDeVenta2Result().getRetorno().getCodigo() == 1) {
                // One marker is added per point. If the map is not ready yet, each call is skipped
                // and onMapReady adds the markers instead.
                for (int i = 0; i <= puntosDeVentas.getPuntosDeVenta2Result().getInfo().size() - 1; i++) {
                    AgregarMarkerCiudad(i);
                }

                // Integer division already floors, so Math.round has no effect: 5 points give 5/2
                // = 2 and 4 points also give 2, the third entry in both cases. The camera then
                // zooms to that point at level 11.
                int centro = Math.round(puntosDeVentas.getPuntosDeVenta2Result().getInfo().size() / 2);
                LatLng destino = new LatLng(puntosDeVentas.getPuntosDeVenta2Result().getInfo().get(centro).getLatitud(),
                        puntosDeVentas.getPuntosDeVenta2Result().getInfo().get(centro).getLongitud());
                // The catch covers a map that is not ready yet. In that case the view stays where
                // onMapReady put it.
                try {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(destino, 11), null);
                } catch (Exception e) {

                }

                // The adapter gets the same info list, which keeps row positions aligned with
                // marker snippets.
                Ciudad2List listViewAdapter = new Ciudad2List(ToGoActivity.this, puntosDeVentas.getPuntosDeVenta2Result().getInfo());
                listViewPuntos.setAdapter(listViewAdapter);
            } else {
                listViewPuntos.setAdapter(null);
                if (!isFinishing()) {
                    new SweetAlertDialog(ToGoActivity.this, SweetAlertDialog.NORMAL_TYPE).setTitleText("Información")
                            .setContentText("No se encontraron restaurantes cercanos.\n\nIntenta cambiar de ciudad en la parte superior.")
                            .setConfirmText("Ok").show();
                }
            }
        }
    }

    /**
     * Opens a dialog without a title showing the name, address and hours of the point at index. It
     * is reached both from a list row and from a marker click.
     */
    private void mostrarDetalleRestaurante(final int index) {
        final Dialog dialog = new Dialog(ToGoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_detalle_punto_venta_togo);
        TextView txtTitulo = dialog.findViewById(R.id.txtTitulo);
        TextView txtDireccion = dialog.findViewById(R.id.txtDireccion);
        TextView txtHorario = dialog.findViewById(R.id.txtHorario);
        String vbrId = "";
        // With no loaded points, the dialog keeps its layout's default texts and the id stays
        // empty.
        if(puntosDeVentas != null){
            jsonPuntosVentas2.PuntosDeVentas2Info objellevar = puntosDeVentas.getPuntosDeVenta2Result().getInfo().get(index);
            vbrId = String.valueOf(objellevar.getId());
            txtTitulo.setText(objellevar.getNombre());
            txtDireccion.setText(objellevar.getDireccion());
            // Both times are lowercased and joined with " hasta ", as they came from the server.
            txtHorario.setText(objellevar.getAbreAlas().toLowerCase() + " hasta " + objellevar.getCierraAlas().toLowerCase());
        }

        Button butCerrar = dialog.findViewById(R.id.butCerrar);
        Utilidades.buttonColorNaranja(butCerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Copied into a final local so the anonymous listener can capture it.
        final String finalVbrId = vbrId;
        Button butPedirAqui = dialog.findViewById(R.id.butPedirAqui);
        Utilidades.buttonColorVerde(butPedirAqui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the request starts, because the request itself carries only the
                // point id.
                indexSeleccionado = index;
                // The dialog closes while the loading panel from the task's onPreExecute covers
                // the screen.
                new getHorarioPuntoDeVentaAtencion().execute(finalVbrId);
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * POSTs the JSON that MiApp builds for the point id. From the reply code it decides whether to
     * continue at once or to show the opening hours first.
     */
    public class getHorarioPuntoDeVentaAtencion extends AsyncTask<String, String, String> {

        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(ToGoActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();
            try{
                URL url = new URL(Constantes.dominioURL + "/Srv.svc/PuntoDeVenta/Atencion");
                urlConnection = (HttpURLConnection) url.openConnection();
                // Output must be enabled and the method set to POST before getOutputStream can
                // send the body.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                String vbrId = args[0];
                // The whole request body comes from MiApp, built from the id alone.
                String jsonAtencion = ((MiApp) getApplicationContext()).jsonValidarPuntoDeVentaAtencion(vbrId);
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(jsonAtencion);
                // Flushing sends the buffered body before getInputStream waits for the response.
                writer.flush();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e){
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
            PanelCargando.dismiss(ToGoActivity.this);
            if (result.isEmpty()) {
                Utilidades.mensajeJsonVacio(ToGoActivity.this);
                return;
            }

            jsonPuntoDeVentaAtencion.jsonCiudadAtencionResult objRespuestaAtencion = gson.fromJson(result, jsonPuntoDeVentaAtencion.jsonCiudadAtencionResult.class);
            // If the reply parses to null, nothing more happens; the loading panel is already
            // gone.
            if(objRespuestaAtencion != null){
                // Code 1 continues straight away. Any other code shows the hours from the reply,
                // and the same point is continued only when the user confirms. While closing, no
                // dialog is shown and nothing continues.
                if(objRespuestaAtencion.getPuntoDeVentaAtencionResult().getCodigo() == 1){
                    siguienteActivity(indexSeleccionado);
                } else {
                    if (!isFinishing()) {
                        new SweetAlertDialog(ToGoActivity.this, SweetAlertDialog.NORMAL_TYPE).setTitleText("Información")
                                .setContentText("El horario de atención es de " + objRespuestaAtencion.getPuntoDeVentaAtencionResult().getHoraInic() + " a " + objRespuestaAtencion.getPuntoDeVentaAtencionResult().getHoraFina() + "\n\n" + "Continua navegando y antojandote de nuestro menú.")
                                .setConfirmText("Ok")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // Confirming still selects the point, so the user goes on
                                        // even outside the hours shown.
                                        siguienteActivity(indexSeleccionado);
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                }).show();
                    }
                }
            }
        }

    }

    /**
     * Publishes the chosen point through MiApp.puntosDeVentaSeleccionado so the caller can read it
     * after RESULT_OK. Both recognised modes finish in the same way. Any other mode, including
     * null, stores the point but leaves the activity open.
     */
    private void siguienteActivity(int index){
        if(puntosDeVentas != null){
            ((MiApp) getApplicationContext()).puntosDeVentaSeleccionado = puntosDeVentas.getPuntosDeVenta2Result().getInfo().get(index);
            if(tipoActivity == Utilidades.TipoActivityToGo.DomicilioToGo){
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.activity_open_translate_up, R.anim.activity_close_scale);
            }else if(tipoActivity == Utilidades.TipoActivityToGo.Redencion){
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.activity_open_translate_up, R.anim.activity_close_scale);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        LatLng coordZoom = new LatLng(5.0106681, -73.3861637);
        // Fixed starting view at zoom 5.2, kept until a points reply moves the camera.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordZoom, 5.2f));

        // Below Android 6.0, permissions are granted at install time, so the layer is enabled
        // without a runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            } else {
                // Asks for the permission instead of turning on the location layer. The boolean
                // result is not used here.
                checkLocationPermission();
            }
        } else {
            mMap.setMyLocationEnabled(true);
        }

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The my-location button and the compass are hidden, while the location dot itself stays
        // on when allowed.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);

        // Points that arrived before the map was ready got no marker then.
        if (puntosDeVentas != null && puntosDeVentas.getPuntosDeVenta2Result().getRetorno().getCodigo() == 1) {
            for (int i = 0; i <= puntosDeVentas.getPuntosDeVenta2Result().getInfo().size() - 1; i++) {
                AgregarMarkerCiudad(i);
            }
        }

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The snippet holds the info-list index set in AgregarMarkerCiudad. Returning
                // false keeps the map's default handling, which centres the marker and shows its
                // info window.
                mostrarDetalleRestaurante(Integer.valueOf(marker.getSnippet()));
                return false;
            }
        });
    }

}

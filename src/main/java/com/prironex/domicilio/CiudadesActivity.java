/*
 * Shows a list of cities fetched from a web service and lets the user pick one, either by tapping
 * a row or by turning the device's network location into a municipality name and matching it
 * against the loaded list. The launching intent's "TipoActivity" extra picks the list to request,
 * the JSON result class it is parsed into, and the MiApp setter that receives the chosen city.
 * That same three-way choice is repeated in the row click handler, the parser and the location
 * match, so the branches must stay in step. The location path runs from the button through the
 * permission check, network-provider updates and onLocationChanged to a POST to the geolocation
 * service, whose reply is compared with the list getCiudades already loaded. A chosen city always
 * ends in retornoCiudad, which either opens the city map screen or returns RESULT_OK to the
 * caller.
 */
package com.prironex.domicilio;

import ClasesJson.jsonCiudades;
import ClasesJson.jsonCiudadesM;
import ClasesJson.jsonCiudadesP;
import ClasesJson.jsonGeolocalizacion;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prironex.domicilio.Clases.CiudadesList;
import com.prironex.domicilio.Clases.CiudadesMList;
import com.prironex.domicilio.Clases.CiudadesPList;
import com.prironex.restaurantes.MapaCiudadActivity;
import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the LocationManager as the listener, so location fixes arrive in
 * onLocationChanged on this same instance.
 */
public class CiudadesActivity extends Activity implements LocationListener {

    private ListView listViewCiudades;
    /**
     * Stays null until the current-city button is pressed; onDestroy and the permission callback
     * rely on it having been set by butCiudadActualClick.
     */
    private LocationManager locationManager;

    /**
     * Only one of these three results is filled on a given screen, chosen by tipoActivity; the
     * other two stay null for the life of the activity.
     */
    private jsonCiudadesP.CiudadesPResult ciudadesP = null;
    private jsonCiudadesM.CiudadesMResult ciudadesM = null;
    private jsonCiudades.CiudadesResult ciudades= null;

    /**
     * Shared by the list parser in getCiudades and by the request body serialization in
     * getCiudadActual2.
     */
    private Gson gson = new Gson();

    /**
     * Null when the intent carries no extras; a null value falls into the final else branch
     * everywhere it is tested, so it behaves like the M list, and retornoCiudad treats it as a
     * non-GPS return.
     */
    Utilidades.TipoActivityCiudad tipoActivity = null;

    /**
     * Evento onCreate
     *
     * @param savedInstanceState Estado guardado de la clase
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ciudades);

        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            // The extra is read with an unchecked cast, so it must be put into the intent as a
            // Utilidades.TipoActivityCiudad value; a missing key leaves tipoActivity null.
            tipoActivity = (Utilidades.TipoActivityCiudad) bundle.get("TipoActivity");
        }

        Button butCiudadActual = findViewById(R.id.butCiudadActual);
        butCiudadActual = Utilidades.buttonColorMorado(butCiudadActual);
        butCiudadActual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                butCiudadActualClick();
            }
        });

        ImageButton butAtras = findViewById(R.id.butAtras);
        butAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Every path that leaves this screen back to the caller uses this same animation
                // pair, so the closing transition looks the same whichever way the user exits.
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);

            }
        });

        listViewCiudades = findViewById(R.id.listViewCiudades);
        listViewCiudades.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The row position indexes straight into the info list of the result the adapter
                // was built from, so this branch must match the one in getCiudades.onPostExecute.
                // Rows exist only after that result was parsed and carried codigo 1, so the result
                // object is non-null whenever a row can be tapped.
                if (tipoActivity == Utilidades.TipoActivityCiudad.Domicilio || tipoActivity == Utilidades.TipoActivityCiudad.RedencionDomicilio) {
                    ((MiApp) getApplicationContext()).setciudadPSeleccionada(ciudadesP.getCiudadesPResult().getInfo().get(position));
                }else if (tipoActivity == Utilidades.TipoActivityCiudad.ToGo) {
                    ((MiApp) getApplicationContext()).setciudadSeleccionada(ciudades.getCiudadesResult().getInfo().get(position));
                }else{
                    ((MiApp) getApplicationContext()).setciudadMSeleccionada(ciudadesM.getCiudadesMResult().getInfo().get(position));
                }
                // The selection has already been stored in MiApp at this point, so retornoCiudad
                // only has to decide where to go next.
                retornoCiudad();
            }
        });


        //Carga las ciudades
        new getCiudades().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation is set after super.onBackPressed, which finishes the activity, so it
        // replaces the default closing transition.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fix that never came leaves the listener registered; it goes with the screen.
        if (locationManager != null) {
            // removeUpdates is only reached when the button was pressed and the manager was
            // created.
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Busca la ciudad actual
     */
    private void butCiudadActualClick() {
        // The loading panel is dismissed later by onLocationChanged, by a denied permission, or by
        // the provider check at the end of this method.
        PanelCargando.showLoading(this);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // From Android M on, location needs a runtime permission; without it the request is sent
        // from onRequestPermissionsResult once the user grants it, instead of here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            } else {
                checkLocationPermission();
            }
        } else {
            // Below M the permission is granted at install time, so only a failure to register the
            // listener is handled; the dialog's Ok button closes the screen.
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            } catch (Exception ex) {
                if (!isFinishing()) {
                    new SweetAlertDialog(CiudadesActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Información")
                            .setContentText("No se pudo activar el GPS.")
                            .setConfirmText("Ok")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    finish();
                                    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
                                }
                            })
                            .show();
                }
            }
        }

        // Runs even after updates were requested. If the network provider is off, the panel is
        // dismissed and the user is told, but the listener stays registered until a fix or
        // onDestroy.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // The panel is dismissed here because no fix will arrive while the provider is off,
            // and nothing else would close it.
            PanelCargando.dismiss(this);
            if (!isFinishing()) {
                new SweetAlertDialog(CiudadesActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Ubicación desactivada")
                        .setContentText("El GPS se encuentra apagado.")
                        .setConfirmText("Ok")
                        .show();
            }
        }
    }

    /**
     * Comprueba si se aceptan los permisos
     *
     * @return boolean
     */
    public boolean checkLocationPermission() {
        // Requests the permission with request code 99, which onRequestPermissionsResult matches.
        // Returns true only when the permission is already granted; false means a request dialog
        // was started and the answer arrives asynchronously.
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

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 99 is the code passed to requestPermissions in checkLocationPermission; other
            // request codes fall through without action.
            case 99: {
                // grantResults can be empty when the permission dialog is dismissed without an
                // answer, so the length is checked before reading index 0.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Uses the locationManager created in butCiudadActualClick, which runs
                        // before checkLocationPermission on this screen.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                    }
                } else {
                    // The loading panel shown by the button click is closed here because no
                    // location request will follow.
                    PanelCargando.dismiss(this);
                    Toast.makeText(this, "Permiso denegado al GPS", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Retorno de ciudad
     */
    public void retornoCiudad() {
        // The GPS type goes on to the map screen instead of returning. Other types return
        // RESULT_OK with no data; the chosen city reaches the caller only through the MiApp
        // setters called before this method.
        if (tipoActivity == Utilidades.TipoActivityCiudad.GPS) {
            Intent intent = new Intent(CiudadesActivity.this, MapaCiudadActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_open_translate_up, R.anim.activity_close_scale);
            finish();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
        }

    }

    /**
     * Cacha la lat y long cuando se actualiza la localización.
     *
     * @param location Ubicación actual del dispositivo.
     */
    @Override
    public void onLocationChanged(Location location) {
        // The panel is dismissed before any early return so a fix never leaves the spinner
        // showing.
        PanelCargando.dismiss(this);
        // Returns only when both fine and coarse permissions are missing on M or later; in that
        // case the listener stays registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The updates were requested with zero minimum time and distance, so the listener is
        // removed on the first fix; that way only one geolocation lookup runs per button press.
        locationManager.removeUpdates(this);

            // Coordinates travel as strings, e.g. a latitude of 4.6097 becomes "4.6097", and
            // getCiudadActual2 parses them back with Double.valueOf.
            String _sLatitude = String.valueOf(location.getLatitude());
            String _sLongitude = String.valueOf(location.getLongitude());

        ((MiApp) CiudadesActivity.this.getApplicationContext()).Longitud = _sLongitude;
        ((MiApp) CiudadesActivity.this.getApplicationContext()).Latitud = _sLatitude;

        // Latitude is passed as args[0] and longitude as args[1]; getCiudadActual2 reads them in
        // that order.
        new getCiudadActual2().execute(_sLatitude, _sLongitude);
    }

    /**
     * The provider status callbacks are required by LocationListener; this screen does not react
     * to them.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Enabling a provider does not restart the lookup; the user must press the button again.
     */
    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Disabling the provider while waiting for a fix leaves the panel and listener as they are.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Busca las ciudades y muestra la lista de ciudades
     */
    public class getCiudades extends AsyncTask<String, String, String> {

        /**
         * Kept as a field so the finally block can disconnect whichever connection was opened,
         * even when an exception cut the request short.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the panel is visible for the whole
            // download.
            PanelCargando.showLoading(CiudadesActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            // Stays empty on any failure before data arrives, and an empty string is what
            // onPostExecute treats as a connection error.
            StringBuilder result = new StringBuilder();

            try {
                // The key returned by Utilidades.claveWebService is placed as a path segment of
                // every list URL.
                String clave = Utilidades.claveWebService();

                URL url = null;
                // Domicilio and RedencionDomicilio ask for "/ciudades/P", ToGo appends the value
                // of MiApp's tipoVenta, and every other type, null included, asks for
                // "/ciudades/M". For example Domicilio builds dominioURL + "/srv.svc/" + key +
                // "/ciudades/P".
                if (tipoActivity == Utilidades.TipoActivityCiudad.Domicilio) {
                    url = new URL(Constantes.dominioURL + "/srv.svc/" + clave + "/ciudades/P");
                }else if (tipoActivity == Utilidades.TipoActivityCiudad.ToGo) {
                    url = new URL(Constantes.dominioURL + "/srv.svc/" + clave + "/ciudades/"+((MiApp) getApplicationContext()).tipoVenta.Valor());
                }else if (tipoActivity == Utilidades.TipoActivityCiudad.RedencionDomicilio) {
                    url = new URL(Constantes.dominioURL + "/srv.svc/" + clave + "/ciudades/P");
                }else{
                    url = new URL(Constantes.dominioURL + "/srv.svc/" + clave + "/ciudades/M");
                }

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // readLine drops the line breaks and the lines are joined with no separator, which
                // keeps a JSON body valid.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                // Exceptions are printed and swallowed; whatever was read before the failure is
                // still returned.
                e.printStackTrace();
            } finally {
                try {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The panel is dismissed first so that every outcome below, including the catch,
                // leaves it closed.
                PanelCargando.dismiss(CiudadesActivity.this);
                // An empty body means the request failed or returned nothing; the dialog's Ok
                // button closes the screen.
                if (result.isEmpty()) {
                    if (!isFinishing()) {
                        new SweetAlertDialog(CiudadesActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Conexión")
                                .setContentText("No se puedo conectar al servidor. Por favor intente mas tarde o verifica tu conexión a internet.")
                                .setConfirmText("Ok")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                        finish();
                                        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
                                    }
                                })
                                .show();
                    }
                } else {
                    // Parsing follows the list requested: Domicilio and RedencionDomicilio into
                    // ciudadesP, ToGo into ciudades, every other type, null included, into
                    // ciudadesM.
                    if (tipoActivity == Utilidades.TipoActivityCiudad.Domicilio || tipoActivity == Utilidades.TipoActivityCiudad.RedencionDomicilio) {
                        // A null parse result shows neither the list nor a dialog. A codigo other
                        // than 1 shows mensajeRetorno0, and a null nested result throws, which the
                        // outer catch turns into the connection dialog.
                        ciudadesP = gson.fromJson(result, jsonCiudadesP.CiudadesPResult.class);
                        if (ciudadesP != null) {
                            if (ciudadesP.getCiudadesPResult().getRetorno().getCodigo() == 1) {
                                CiudadesPList adapter = new CiudadesPList(CiudadesActivity.this, ciudadesP.getCiudadesPResult().getInfo());
                                listViewCiudades.setAdapter(adapter);
                            } else {
                                mensajeRetorno0();
                            }
                        }
                    }else if (tipoActivity == Utilidades.TipoActivityCiudad.ToGo) {
                        ciudades = gson.fromJson(result, jsonCiudades.CiudadesResult.class);
                        if (ciudades != null) {
                            // The adapter receives the same info list that the row click handler
                            // and the location match index into.
                            if (ciudades.getCiudadesResult().getRetorno().getCodigo() == 1) {
                                CiudadesList adapter = new CiudadesList(CiudadesActivity.this, ciudades.getCiudadesResult().getInfo());
                                listViewCiudades.setAdapter(adapter);
                            } else {
                                mensajeRetorno0();
                            }
                        }
                    }else {
                        ciudadesM = gson.fromJson(result, jsonCiudadesM.CiudadesMResult.class);
                        if (ciudadesM != null) {
                            if (ciudadesM.getCiudadesMResult().getRetorno().getCodigo() == 1) {
                                // This branch also serves a null tipoActivity, so the M list is
                                // what appears when the screen is opened without the extra.
                                CiudadesMList adapter = new CiudadesMList(CiudadesActivity.this, ciudadesM.getCiudadesMResult().getInfo());
                                listViewCiudades.setAdapter(adapter);
                            } else {
                                mensajeRetorno0();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Catches Gson parse errors as well as null pointers from a reply with missing
                // nested fields, and reports them with the same closing dialog as an empty body.
                if (!isFinishing()) {
                    new SweetAlertDialog(CiudadesActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Conexión")
                            .setContentText("No se puedo conectar al servidor. Por favor intente mas tarde o verifica tu conexión a internet.")
                            .setConfirmText("Ok")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    finish();
                                    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
                                }
                            })
                            .show();
                }
            }
        }
    }

    /**
     * Mensaje de retorno cuando el codigo es 0
     */
    public void mensajeRetorno0() {
        // The isFinishing guard avoids showing a dialog on an activity that is already closing; on
        // Ok the dialog also closes this screen.
        if (!isFinishing()) {
            new SweetAlertDialog(CiudadesActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Conexión")
                    .setContentText("No se puedo conectar al servidor.")
                    .setConfirmText("Ok")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            finish();
                            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
                        }
                    })
                    .show();
        }
    }

    /**
     * Retorna la ciudad actual
     */
    public class getCiudadActual2 extends AsyncTask<String, String, String> {

        /**
         * Kept as a field for the same reason as in getCiudades, so the finally block can
         * disconnect it.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            // Shows the panel again because onLocationChanged dismissed the earlier one before
            // this lookup started.
            PanelCargando.showLoading(CiudadesActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

            try {
                // The request is a POST to Constantes.geolocalizacionURL whose JSON body is the
                // Gson form of a Geolocalizacion object holding the coordinates.
                URL url = new URL((Constantes.geolocalizacionURL));
                urlConnection = (HttpURLConnection) url.openConnection();
                // setDoOutput must be true before getOutputStream can send a body; writing the
                // body before getInputStream means the request goes out with it.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                jsonGeolocalizacion.Geolocalizacion geolocalizacion = new jsonGeolocalizacion.Geolocalizacion();
                // A non-numeric argument throws NumberFormatException, which the catch below
                // swallows, leaving the result empty.
                geolocalizacion.lat = Double.valueOf(args[0]);
                geolocalizacion.lon = Double.valueOf(args[1]);

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(gson.toJson(geolocalizacion));
                // The writer is flushed so the whole body is sent before the response is read.
                wr.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {

            PanelCargando.dismiss(CiudadesActivity.this);

            // An empty result covers both a failed connection and an empty reply, and both are
            // reported through Utilidades.mensajeJsonVacio.
            if (result.isEmpty()) {
                Utilidades.mensajeJsonVacio(CiudadesActivity.this);
            } else {
                try {

                    String ciudadActual = "";
                    // The reply must have "estado" equal to "1" and a "salida" object with a
                    // "municipio" string; a missing key throws JSONException and reaches the catch
                    // below.
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("estado").equalsIgnoreCase("1")) {
                        jsonObject = jsonObject.getJSONObject("salida");
                        // The name is trimmed, lowercased and passed through removerTildes, and
                        // every list name below goes through the same steps, so both sides are
                        // compared in the same form. For example " Medellín " becomes "medellín"
                        // before removerTildes.
                        ciudadActual = jsonObject.getString("municipio").trim().toLowerCase();
                        ciudadActual = Utilidades.removerTildes(ciudadActual);

                        // Searches the same result that getCiudades parsed for this type; if the
                        // list load has not finished or failed, that field is null and the code
                        // falls through to the not-found warning.
                        if (tipoActivity == Utilidades.TipoActivityCiudad.ToGo) {
                            if (ciudades != null) {
                                if (ciudades.getCiudadesResult() != null) {
                                    if (ciudades.getCiudadesResult().getInfo() != null) {
                                        if (ciudades.getCiudadesResult().getInfo().size() > 0) {

                                            for (int i = 0; i < ciudades.getCiudadesResult().getInfo().size(); i++) {
                                                if (ciudades.getCiudadesResult().getInfo().get(i).getNombre() != null) {
                                                    String ciudad = Utilidades.removerTildes(ciudades.getCiudadesResult().getInfo().get(i).getNombre().trim().toLowerCase());


                                                    // The first match in list order wins, so if two
                                                    // entries normalize to the same name the earlier one
                                                    // is selected.
                                                    if (ciudadActual.equalsIgnoreCase(ciudad)) {
                                                        ((MiApp) getApplicationContext()).setciudadSeleccionada(ciudades.getCiudadesResult().getInfo().get(i));
                                                        retornoCiudad();
                                                        return;
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }else if (tipoActivity == Utilidades.TipoActivityCiudad.Domicilio || tipoActivity == Utilidades.TipoActivityCiudad.RedencionDomicilio) {
                            // Domicilio and RedencionDomicilio search ciudadesP, matching the list
                            // shown to the user for those types.
                            if (ciudadesP != null) {
                                if (ciudadesP.getCiudadesPResult() != null) {
                                    if (ciudadesP.getCiudadesPResult().getInfo() != null) {
                                        if (ciudadesP.getCiudadesPResult().getInfo().size() > 0) {

                                            for (int i = 0; i < ciudadesP.getCiudadesPResult().getInfo().size(); i++) {
                                                if (ciudadesP.getCiudadesPResult().getInfo().get(i).getNombre() != null) {
                                                    String ciudad = Utilidades.removerTildes(ciudadesP.getCiudadesPResult().getInfo().get(i).getNombre().trim().toLowerCase());

                                                    if (ciudadActual.equalsIgnoreCase(ciudad)) {
                                                        ((MiApp) getApplicationContext()).setciudadPSeleccionada(ciudadesP.getCiudadesPResult().getInfo().get(i));
                                                        retornoCiudad();
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }else {
                            // Every other type, null included, searches ciudadesM, mirroring the
                            // final branch of the parser.
                            if (ciudadesM != null) {
                                if (ciudadesM.getCiudadesMResult() != null) {
                                    if (ciudadesM.getCiudadesMResult().getInfo() != null) {
                                        if (ciudadesM.getCiudadesMResult().getInfo().size() > 0) {

                                            for (int i = 0; i < ciudadesM.getCiudadesMResult().getInfo().size(); i++) {
                                                if (ciudadesM.getCiudadesMResult().getInfo().get(i).getNombre() != null) {
                                                    String ciudad = Utilidades.removerTildes(ciudadesM.getCiudadesMResult().getInfo().get(i).getNombre().trim().toLowerCase());

                                                    if (ciudadActual.equalsIgnoreCase(ciudad)) {
                                                        ((MiApp) getApplicationContext()).setciudadMSeleccionada(ciudadesM.getCiudadesMResult().getInfo().get(i));
                                                        retornoCiudad();
                                                        return;
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }

                    // Reached when estado is not "1" or no name matched. In the first case
                    // ciudadActual is still empty, so the message shows a blank name. The dialog
                    // leaves the screen open so the user can pick a city by hand.
                    if (!isFinishing()) {
                        new SweetAlertDialog(CiudadesActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Información")
                                .setContentText("La ciudad " + ciudadActual + " no se encontró. Por favor seleccione una para continuar.")
                                .setConfirmText("Ok")
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only JSONException is caught here; it covers malformed text and missing keys
                    // in the reply.
                    Utilidades.mensajeRetornoJson0(CiudadesActivity.this);
                }
            }
        }
    }

    /**
     * Retorna la ciudad actual
     */
    public class getCiudadActual extends AsyncTask<String, String, String> {

        /**
         * Kept as a field so the finally block can disconnect the connection it opened.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(CiudadesActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

            try {
                // Unlike getCiudadActual2, the full URL is supplied by the caller in args[0] and
                // fetched with a plain request.
                URL url = new URL((args[0]));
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
                e.printStackTrace();
            } finally {
                try {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {

            PanelCargando.dismiss(CiudadesActivity.this);

            if (result.isEmpty()) {
                Utilidades.mensajeJsonVacio(CiudadesActivity.this);
            } else {
                try {

                    String ciudadActual = "";
                    JSONObject jsonObject = new JSONObject(result);
                    // Expects a geocoding reply with "status" "OK", and reads the address
                    // components of the first entry in "results". An empty results array makes
                    // getJSONObject(0) throw JSONException, which the catch below handles.
                    if (jsonObject.getString("status").equalsIgnoreCase("OK")) {

                        JSONArray JSONLocation = jsonObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");

                        for (int i = 0; i < JSONLocation.length(); i++) {
                            JSONObject locationTitleJson = JSONLocation.getJSONObject(i);

                            JSONArray arrayTypes = locationTitleJson.getJSONArray("types");
                            // Only the first entry of each component's "types" array is checked,
                            // so a locality listed under a later type is not seen.
                            String tipo = arrayTypes.getString(0);

                            if (tipo.equalsIgnoreCase("locality")) {
                                // Uses the same trim, lowercase and removerTildes steps as the
                                // list names below, so the two sides are compared in the same
                                // form.
                                ciudadActual = locationTitleJson.getString("long_name").trim().toLowerCase();
                                ciudadActual = Utilidades.removerTildes(ciudadActual);
                                // Domicilio, ToGo and RedencionDomicilio search ciudadesP here;
                                // every other type searches ciudadesM.
                                if (tipoActivity == Utilidades.TipoActivityCiudad.Domicilio || tipoActivity == Utilidades.TipoActivityCiudad.ToGo || tipoActivity == Utilidades.TipoActivityCiudad.RedencionDomicilio) {
                                    if (ciudadesP != null) {
                                        if (ciudadesP.getCiudadesPResult() != null) {
                                            if (ciudadesP.getCiudadesPResult().getInfo() != null) {
                                                if (ciudadesP.getCiudadesPResult().getInfo().size() > 0) {

                                                    for (int j = 0; j < ciudadesP.getCiudadesPResult().getInfo().size(); j++) {
                                                        if (ciudadesP.getCiudadesPResult().getInfo().get(j).getNombre() != null) {
                                                            String ciudad = Utilidades.removerTildes(ciudadesP.getCiudadesPResult().getInfo().get(j).getNombre().trim().toLowerCase());

                                                            // The first matching entry is stored in MiApp and
                                                            // the method returns. When nothing matches, the
                                                            // outer loop goes on to later components.
                                                            if (ciudadActual.equalsIgnoreCase(ciudad)) {
                                                                ((MiApp) getApplicationContext()).setciudadPSeleccionada(ciudadesP.getCiudadesPResult().getInfo().get(j));
                                                                retornoCiudad();
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    if (ciudadesM != null) {
                                        if (ciudadesM.getCiudadesMResult() != null) {
                                            if (ciudadesM.getCiudadesMResult().getInfo() != null) {
                                                if (ciudadesM.getCiudadesMResult().getInfo().size() > 0) {

                                                    for (int j = 0; j < ciudadesM.getCiudadesMResult().getInfo().size(); j++) {
                                                        if (ciudadesM.getCiudadesMResult().getInfo().get(j).getNombre() != null) {
                                                            String ciudad = Utilidades.removerTildes(ciudadesM.getCiudadesMResult().getInfo().get(j).getNombre().trim().toLowerCase());

                                                            if (ciudadActual.equalsIgnoreCase(ciudad)) {
                                                                ((MiApp) getApplicationContext()).setciudadMSeleccionada(ciudadesM.getCiudadesMResult().getInfo().get(j));
                                                                retornoCiudad();
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Reached when status is not "OK", when no locality component exists, or when
                    // no list name matched; ciudadActual holds the last locality seen, or an empty
                    // string.
                    if (!isFinishing()) {
                        new SweetAlertDialog(CiudadesActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Información")
                                .setContentText("La ciudad " + ciudadActual + " no se encontró. Por favor seleccione una para continuar.")
                                .setConfirmText("Ok")
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or missing keys end here and are reported by
                    // Utilidades.mensajeRetornoJson0 instead of the not-found warning.
                    Utilidades.mensajeRetornoJson0(CiudadesActivity.this);
                }
            }
        }
    }


}

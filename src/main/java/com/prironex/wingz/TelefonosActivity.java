/*
 * Screen listing the client's phone numbers, either for one city or for all cities. onCreate reads
 * the CiudadId extra, wires the add and back buttons, and calls cargarTelefonos. cargarTelefonos
 * builds a GET URL from the web-service key, the client guid and, when a city is set, ciudadId,
 * then runs getTelefonos. getTelefonos.onPostExecute repeats the same ciudadId test to choose the
 * JSON type, then fills the list with TelefonosList. Returning from the add screen with RESULT_OK
 * under request 123 reloads the list.
 */
package com.prironex.wingz;

import ClasesJson.jsonTelefonos;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.prironex.wingz.Clases.TelefonosList;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TelefonosActivity extends AppCompatActivity {

    /**
     * Parsed reply for the all-cities request; set in onPostExecute.
     */
    private jsonTelefonos.Telefonos telefonos;
    /**
     * Parsed reply for the single-city request; set in onPostExecute.
     */
    private jsonTelefonos.TelefonosCiud telefonosCiud;

    /**
     * Stays "" when there are no extras. If the extras lack CiudadId, String.valueOf(null) yields
     * the text "null", which is why every check also rejects "null".
     */
    private String ciudadId = "";

    private Gson gson = new Gson();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telefonos);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            ciudadId = String.valueOf(extras.get("CiudadId"));
        }

        ImageButton butGuardar = findViewById(R.id.butAgregarTelefono);
        butGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TelefonosActivity.this, AgregarEditarTelefonosActivity.class);

                // Same three-part city test as in cargarTelefonos. With a city, the name and id
                // come from MiApp's selected city, not from ciudadId, and the city cannot be
                // changed. Without one, the add screen lets the user pick a city.
                if (ciudadId != null && !ciudadId.isEmpty() && !ciudadId.equals("null")) {
                    intent.putExtra("CambiaCiudad", false);
                    intent.putExtra("NombreCiudad", ((MiApp) getApplicationContext()).getciudadPSeleccionada().getNombre());
                    intent.putExtra("IdCiudad", ((MiApp) getApplicationContext()).getciudadPSeleccionada().getId());
                } else {
                    intent.putExtra("CambiaCiudad", true);
                    intent.putExtra("NombreCiudad", "");
                    intent.putExtra("IdCiudad", "");
                }

                intent.putExtra("Descripcion", "");
                intent.putExtra("Telefono", "");
                // IdTelefono -1 together with Agregar true marks a new phone rather than an edit.
                intent.putExtra("IdTelefono", -1);
                intent.putExtra("Agregar", true);
                // Request code 123 is the value onActivityResult checks before reloading.
                startActivityForResult(intent, 123);

                overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
            }
        });


        ImageButton butAtras = findViewById(R.id.butAtrasTelefono);
        butAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish comes before overridePendingTransition so the closing animation applies
                // to this exit.
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
            }
        });


        cargarTelefonos();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the same exit animation as the back button in the toolbar.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
    }

    public void cargarTelefonos() {
        // The key becomes a path segment of both URLs below.
        String key = Utilidades.claveWebService();


        // The test must match the one in onPostExecute, because the reply is parsed as
        // TelefonosCiud or Telefonos depending on it. ciudadId is not changed after onCreate, so
        // both tests agree.
        if (ciudadId != null && !ciudadId.isEmpty() && !ciudadId.equals("null")) {

            // Single-city request: the client guid and then ciudadId go in the path.
            String postSolicitar = Constantes.dominioURL + "/Srv.svc/" + key + "/Clientes/Telefonos/Ciud/Get/" + ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid() + "/" + ciudadId;
            new getTelefonos().execute(postSolicitar);
        } else {
            // All-cities request: only the client guid goes in the path.
            String postSolicitar = Constantes.dominioURL + "/Srv.svc/" + key + "/Clientes/Telefonos/Get/" + ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid();
            new getTelefonos().execute(postSolicitar);
        }
    }

    //******************************* RETORNO DE AGREGAR TELEFONO ****************************************
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only after a successful return from the add screen; a cancel leaves the list as
        // it is.
        if (requestCode == 123 && resultCode == RESULT_OK) cargarTelefonos();
    }

    /**
     * ********************************************************************************************************
     * ******************************************* obtener telefonos ********************************************
     * ********************************************************************************************************
     */
    private class getTelefonos extends AsyncTask<String, String, String> {
        /**
         * Field so the finally block can disconnect it after success or failure.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the request; onPostExecute dismisses it.
            PanelCargando.showLoading(TelefonosActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            // Stays empty if the request fails before any data arrives, and onPostExecute reports
            // that as an empty response.
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // No request method is set, so HttpURLConnection sends a GET to args[0].
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch (Exception e) {
                // Errors are only printed; the partial or empty text is still returned.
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
        protected void onPostExecute(String resultado) {
            PanelCargando.dismiss(TelefonosActivity.this);

            // An empty reply shows the empty-response message and leaves the list unchanged.
            if (resultado.isEmpty()) {
                Utilidades.mensajeJsonVacio(TelefonosActivity.this);
            } else {

                try {

                    // The reply type is chosen from ciudadId, not from the reply itself, so it
                    // follows the URL that cargarTelefonos requested.
                    if (ciudadId != null && !ciudadId.isEmpty() && !ciudadId.equals("null")) {
                        //*********************************** TELEFONOS DE CIUDAD ESPECIFICA **********************************************

                        telefonosCiud = gson.fromJson(resultado, jsonTelefonos.TelefonosCiud.class);

                        // Only Codigo 1 fills the list; any other code shows the error message.
                        if (telefonosCiud.getClientesTelefonosCiudGetResult().getCodigo() == 1) {
                            // The third argument is true for the single-city list and false in the
                            // all-cities branch below.
                            TelefonosList telefonosAdapter = new TelefonosList(TelefonosActivity.this, telefonosCiud.getClientesTelefonosCiudGetResult().getCiudTele(), true);
                            ListView listView = findViewById(R.id.listViewTelefonos);
                            listView.setAdapter(telefonosAdapter);
                            // Height is set after setAdapter so the helper sees the new rows.
                            Utilidades.setListViewHeightBasedOnChildren(listView);
                        } else {
                            Utilidades.mensajeRetornoJson0(TelefonosActivity.this);
                        }

                    } else {
                        //*********************************** TODOS LOS TELEFONOS **********************************************

                        telefonos = gson.fromJson(resultado, jsonTelefonos.Telefonos.class);

                        if (telefonos.getClientesTelefonosGetResult().getCodigo() == 1) {
                            TelefonosList telefonosAdapter = new TelefonosList(TelefonosActivity.this, telefonos.getClientesTelefonosGetResult().getCiudTele(), false);
                            ListView listView = findViewById(R.id.listViewTelefonos);
                            listView.setAdapter(telefonosAdapter);
                            Utilidades.setListViewHeightBasedOnChildren(listView);
                        } else {
                            Utilidades.mensajeRetornoJson0(TelefonosActivity.this);
                        }

                    }

                } catch (Exception e) {
                    // A parse failure or a missing result object shows the same message as an
                    // empty reply.
                    Utilidades.mensajeJsonVacio(TelefonosActivity.this);
                }

            }
        }
    }

}

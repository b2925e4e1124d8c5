/*
 * Shows a form for adding or editing one of the client's phone numbers and posts it to the server.
 * onCreate reads the Intent extras, fills the fields and uses the Agregar flag to choose add or
 * update mode. When CambiaCiudad is set, tapping the city row opens CiudadesActivity with request
 * code 1, and onActivityResult copies the chosen city into the city label. The label's tag carries
 * the city id between these steps, and the save handler checks and sends it. Saving builds a
 * Telefono payload, serializes it with Gson and runs setTelefono, which posts it off the UI thread
 * and, on code 1, returns RESULT_OK and closes.
 */
package com.prironex.wingz;

import ClasesJson.jsonAgregarEditarTelefonos;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prironex.domicilio.CiudadesActivity;
import com.prironex.sweetalert.SweetAlertDialog;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class AgregarEditarTelefonosActivity extends AppCompatActivity {

    //invocar a json
    private Gson gson = new Gson();

    //items del layout que se modifican en el activity
    private TextView txtNombreCiudad;

    //Lo elementos que se reciben por el Extras
    private String nombreCiudad;//Nombre de la ciudad
    /**
     * Kept as a String because it ends up as the city label's tag, which the save handler parses
     * back with Integer.valueOf.
     */
    private String idCiudad;//Id de la ciudad
    private String descripcion;//Descripcion de la direccion o telefono
    private String telefono;//Numero de la direccion o telefono
    /**
     * Server id of the phone being edited; only update mode sends it as Id, while add mode sends
     * 0.
     */
    private int idDireccion; //int de la Direccion
    private boolean agregar; //Si es true es agregar, si es false es actualizar
    private boolean cambiaCiudad; //Si es false deja seleccionada la ciudad del Extra
    /**
     * Zone id sent back unchanged on update; add mode sends -1 instead.
     */
    private int zonaId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_editar_telefono);

        //Recibo las variables
        Bundle extras = getIntent().getExtras();
        // Without extras every field keeps its default: strings stay null and both flags stay
        // false, so the screen opens in update mode.
        if (extras != null) {
            cambiaCiudad = extras.getBoolean("CambiaCiudad");
            // String.valueOf turns a missing extra into the text "null", so an absent key shows
            // that word rather than an empty field.
            nombreCiudad = String.valueOf(extras.get("NombreCiudad"));
            idCiudad = String.valueOf(extras.get("IdCiudad"));
            descripcion = String.valueOf(extras.get("Descripcion"));
            telefono = String.valueOf(extras.get("Telefono"));
            // getInt yields 0 when the key is missing, the same value add mode sends as Id.
            idDireccion = extras.getInt("IdDireccion");
            agregar = extras.getBoolean("Agregar");
            zonaId = extras.getInt("ZonaId");
        }

        final EditText txtDescripcion = findViewById(R.id.txtDescripcion);
        txtDescripcion.setText(descripcion);
        final EditText txtTelefono = findViewById(R.id.txtCelular);
        txtTelefono.setText(telefono);

        txtNombreCiudad = findViewById(R.id.txtNombreCiudad);
        TextView txtTituloTelefono = findViewById(R.id.txtTituloTelefono);
        // In add mode with CambiaCiudad set, the label gets no tag, so saving is blocked until a
        // city is picked. In the other case the passed city is shown and its id is stored in the
        // tag.
        if (agregar) {
            txtTituloTelefono.setText("Agregar teléfono");
            if (cambiaCiudad) {
                txtNombreCiudad.setText("Selecciona una ciudad");
            } else {
                txtNombreCiudad.setText(nombreCiudad);
                txtNombreCiudad.setTag(idCiudad);
            }
        } else {
            // Update mode starts from the passed city; it changes only if CambiaCiudad also
            // enabled the picker below.
            txtTituloTelefono.setText("Actualizar teléfono");
            txtNombreCiudad.setText(nombreCiudad);
            txtNombreCiudad.setTag(idCiudad);
        }

        // The city row reacts to taps only when CambiaCiudad is true; otherwise the city set above
        // cannot be changed.
        if (cambiaCiudad) {
            RelativeLayout relativeLayoutCiudad = findViewById(R.id.relativeLayoutCiudad);
            relativeLayoutCiudad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AgregarEditarTelefonosActivity.this, CiudadesActivity.class);
                    intent.putExtra("TipoActivity", Utilidades.TipoActivityCiudad.DireccionesTelefonos);
                    // Request code 1 is matched in onActivityResult, which reads the pick from the
                    // application object rather than from the result Intent.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.activity_open_translate_up, R.anim.activity_close_scale);
                }
            });
        }

        //ImageButton atras de toolbar del titulo
        ImageButton butAtrasTelefono = findViewById(R.id.butAtrasTelefono);

        butAtrasTelefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result, so the caller receives RESULT_CANCELED.
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
            }
        });

        ImageButton butGuardarActualizar = findViewById(R.id.butGuardarActualizar);

        butGuardarActualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order city, description, phone. The first failure shows a
                // single warning and returns, so one tap yields at most one message. The
                // isFinishing guards skip the dialog when the activity is already closing.
                if (txtNombreCiudad.getTag() == null) {
                    if (!isFinishing()) {
                        new SweetAlertDialog(AgregarEditarTelefonosActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Información")
                                .setContentText("Debe de seleccionar una ciudad.")
                                .setConfirmText("Ok")
                                .show();
                    }
                    return;
                }
                if (txtDescripcion.getText().toString().isEmpty()) {
                    if (!isFinishing()) {
                        new SweetAlertDialog(AgregarEditarTelefonosActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Información")
                                .setContentText("Debe de ingresar una descripción.")
                                .setConfirmText("Ok")
                                .show();
                    }
                    return;
                }
                if (txtTelefono.getText().toString().isEmpty()) {
                    if (!isFinishing()) {
                        new SweetAlertDialog(AgregarEditarTelefonosActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Información")
                                .setContentText("Debe de ingresar un teléfono.")
                                .setConfirmText("Ok")
                                .show();
                    }
                    return;
                }

                jsonAgregarEditarTelefonos.JsonAgregarTelefono jsonAgregarTelefono = new jsonAgregarEditarTelefonos.JsonAgregarTelefono();

                jsonAgregarEditarTelefonos.Telefono telefono1 = new jsonAgregarEditarTelefonos.Telefono();
                //Si es agregar envio en 0
                if (agregar) {
                    // Add mode sends Id 0 and ZonaId -1; update mode sends back the ids received
                    // in the extras.
                    telefono1.Id = 0;
                    telefono1.ZonaId = -1;
                } else {
                    telefono1.Id = idDireccion;
                    telefono1.ZonaId = zonaId;
                }

                telefono1.Descripcion = txtDescripcion.getText().toString();
                telefono1.Telefono = txtTelefono.getText().toString();
                // The tag holds either the extra string or the id set in onActivityResult;
                // toString followed by Integer.valueOf turns either one into the int city id.
                telefono1.CiudId = Integer.valueOf(txtNombreCiudad.getTag().toString());
                // The type follows the typed length: "2345678" has 7 characters and is sent as
                // FIJ, while "3001234567" has 10 and is sent as MOV.
                if (txtTelefono.getText().length() <= 7) {
                    telefono1.Tipo = "FIJ";
                } else {
                    telefono1.Tipo = "MOV";
                }

                // No position is captured on this screen, so both coordinates are sent as zero.
                telefono1.Latitud = 0.0;
                telefono1.Longitud = 0.0;

                // Ties the phone to the logged-in client through the GUID held by the application
                // object, which requires a stored login.
                telefono1.GuidClient = ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid();

                jsonAgregarTelefono.ptTelefono = telefono1;

                // The same payload goes to the Add or the Upd endpoint, and onPostExecute checks
                // the same agregar flag to choose the matching result class.
                if (agregar) {
                    new setTelefono().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Telefonos/Add", gson.toJson(jsonAgregarTelefono));
                } else {
                    new setTelefono().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Telefonos/Upd", gson.toJson(jsonAgregarTelefono));
                }
            }
        });
    }

    /**
     * Only RESULT_OK for request code 1 updates the label; a cancelled pick keeps the previous
     * city and tag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Resultado de la seleccion de ciudad
        if (requestCode == 1) {
            // Cuando se devulve el activity
            if (resultCode == Activity.RESULT_OK) {
                txtNombreCiudad.setText(((MiApp) getApplicationContext()).getciudadMSeleccionada().getNombre());
                txtNombreCiudad.setTag(((MiApp) getApplicationContext()).getciudadMSeleccionada().getId());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same exit animation as the toolbar back button.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
    }

    /**
     * Clase AsyncTask para agregar o actualizar un telefono
     */
    public class setTelefono extends AsyncTask<String, String, String> {

        /**
         * Kept as a field so the finally block can disconnect it even when opening or writing
         * throws.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request; onPostExecute dismisses the panel as its
            // first step.
            PanelCargando.showLoading(AgregarEditarTelefonosActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            // Collects the reply body. It stays empty when any step throws, and onPostExecute
            // treats that as no response.
            StringBuilder sb = new StringBuilder();

            try {
                // args[0] is the endpoint URL and args[1] the JSON body, in the order they were
                // passed to execute.
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(args[1]);
                wr.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String linea;
                // readLine drops line breaks, so a reply spread over several lines is joined into
                // one string before parsing.
                while ((linea = reader.readLine()) != null) {
                    sb.append(linea);
                }

            } catch (Exception e) {
                // Errors are only logged; whatever text was read so far, possibly none, is still
                // returned.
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
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String result) {

            PanelCargando.dismiss(AgregarEditarTelefonosActivity.this);
            // An empty text means the request failed or the server sent nothing; a generic message
            // appears and the form stays open.
            if (result.isEmpty()) {
                Utilidades.mensajeJsonVacio(AgregarEditarTelefonosActivity.this);
                return;
            }
            // Add and update replies are wrapped in different result classes, so the flag decides
            // which one Gson parses.
            if (agregar) {
                jsonAgregarEditarTelefonos.TelefonosAddResult oAddresult = gson.fromJson(result, jsonAgregarEditarTelefonos.TelefonosAddResult.class);

                // Codigo 1 means success: RESULT_OK is reported to the calling activity and the
                // screen closes. Any other code shows a generic message and keeps the form for
                // another try.
                if (oAddresult.getClientesTelefonosAddResult().getCodigo() == 1) {

                    setResult(Activity.RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
                } else {
                    Utilidades.mensajeRetornoJson0(AgregarEditarTelefonosActivity.this);
                }
            } else {
                jsonAgregarEditarTelefonos.TelefonosUpdResult oUpdresult = gson.fromJson(result, jsonAgregarEditarTelefonos.TelefonosUpdResult.class);

                // Same success rule as the add branch, applied to the update result wrapper.
                if (oUpdresult.getClientesTelefonosUpdResult().getCodigo() == 1) {

                    setResult(Activity.RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
                } else {
                    Utilidades.mensajeRetornoJson0(AgregarEditarTelefonosActivity.this);
                }
            }
        }
    }
}

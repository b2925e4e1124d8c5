/*
 * Lets the logged-in client change their password. The button handler checks the three fields,
 * hashes the old and new passwords with Utilidades.sha1, adds the client GUID to a Gson payload
 * and starts getCambiarClave. That task posts the JSON off the UI thread. On code 1 it shows a
 * success dialog whose dismissal closes the screen; any other code shows a warning and leaves the
 * form open.
 */
package com.prironex.wingz;

import ClasesJson.jsonCambiarClave;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.prironex.sweetalert.SweetAlertDialog;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class CambiarClaveActivity extends AppCompatActivity {

    //Invocar a la libreria json para que pueda datos desde el servidor JSon
    private Gson gson = new Gson();

    //Campos que se modifican en el layout
    private EditText txtClaveAnterior;
    private EditText txtNuevaClave;
    private EditText txtConfirmarClave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiar_clave);

        Button butCambiarClave = findViewById(R.id.butCambiarClave);
        Utilidades.buttonColorVerde(butCambiarClave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                butCambiarClaveClick();
            }
        });

        ImageButton butAtras = findViewById(R.id.butAtras);
        butAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
            }
        });

        //Captura los datos y objetos de la interfaz del usuario de respuestas
        txtClaveAnterior = findViewById(R.id.txtClaveAnterior);
        // The fields are looked up after the listener is attached; that order works because the
        // handler only reads them on a later tap.
        txtNuevaClave = findViewById(R.id.txtNuevaClave);
        txtConfirmarClave = findViewById(R.id.txtConfirmarClave);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
    }

    /**
     * Invocacion a la clase AsyncTask para cambiar la clave del cliente
     */
    private void butCambiarClaveClick() {
        // Clears earlier error marks so that only the field failing this attempt shows one.
        txtClaveAnterior.setError(null);
        txtNuevaClave.setError(null);
        txtConfirmarClave.setError(null);

        // A length of 5 or less is rejected, so "abc12" fails and "abc123" (6) passes. Checks stop
        // at the first failing field, which receives focus.
        if (txtClaveAnterior.getText().length() <= 5) {
            txtClaveAnterior.setError("La contraseña debe de ser mayor a 5 digitos.");
            txtClaveAnterior.requestFocus();
            return;
        }

        if (txtNuevaClave.getText().length() <= 5) {
            txtNuevaClave.setError("La contraseña debe de ser mayor a 5 digitos.");
            txtNuevaClave.requestFocus();
            return;
        }

        if (txtConfirmarClave.getText().length() <= 5) {
            txtConfirmarClave.setError("La contraseña debe de ser mayor a 5 digitos.");
            txtConfirmarClave.requestFocus();
            return;
        }

        // Only the new password and its confirmation are compared here; the old one is checked for
        // length and then sent.
        if (!txtConfirmarClave.getText().toString().equals(txtNuevaClave.getText().toString())) {
            txtConfirmarClave.setError("La verificación no coinciden con la contraseña.");
            txtConfirmarClave.requestFocus();
            return;
        }

        //Ocultar teclado
        Utilidades.ocultarTeclado(CambiarClaveActivity.this);

        jsonCambiarClave.cambiarClave jcambiaClave = new jsonCambiarClave.cambiarClave();

        jsonCambiarClave.ClienteClave clienteClave = new jsonCambiarClave.ClienteClave();
        clienteClave.GuidClient = ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid();
        // Both passwords are sent only as Utilidades.sha1 results, not as typed text.
        clienteClave.ClavAnte = Utilidades.sha1(txtClaveAnterior.getText().toString());
        clienteClave.ClavNuev = Utilidades.sha1(txtNuevaClave.getText().toString());

        jcambiaClave.ptClienteClave = clienteClave;

        // The URL comes first and the body second, matching how doInBackground reads args.
        new getCambiarClave().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Cuenta/CambiarClave", gson.toJson(jcambiaClave));
    }

    /**
     * Clase AsyncTask para cambiar clave
     */
    public class getCambiarClave extends AsyncTask<String, String, String> {

        /**
         * Kept as a field so the finally block can disconnect it after a failure partway through.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(CambiarClaveActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            // Stays empty if any step throws, which onPostExecute reports as an empty response.
            StringBuilder sb = new StringBuilder();

            try {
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
                while ((linea = reader.readLine()) != null) {
                    sb.append(linea);
                }

            } catch (Exception e) {
                // The exception is only logged, and the text read so far is returned.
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

            PanelCargando.dismiss(CambiarClaveActivity.this);
            // An empty reply shows a generic message and keeps the form open.
            if (result.isEmpty()) {
                Utilidades.mensajeJsonVacio(CambiarClaveActivity.this);
                return;
            }

            jsonCambiarClave.cambiarClaveResult oCambiaClaveResult = gson.fromJson(result, jsonCambiarClave.cambiarClaveResult.class);

            // Codigo 1 means the change was accepted; any other code goes to the warning branch.
            if (oCambiaClaveResult.getClientesCuentaCambiarClaveResult().getCodigo() == 1) {
                if (!CambiarClaveActivity.this.isFinishing()) {
                    SweetAlertDialog dialog = new SweetAlertDialog(CambiarClaveActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                    dialog.setTitleText("Información");
                    dialog.setContentText("El cambio de clave se realizó con exito.");
                    dialog.setConfirmText("Ok");
                    // finish runs when the dialog is dismissed, so the user sees the confirmation
                    // before the screen closes; no result code is set for the caller.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface di) {
                            finish();
                        }
                    });
                    dialog.show();
                }
            } else {
                // On failure the typed values stay in the fields so the user can correct them and
                // try again.
                if (!CambiarClaveActivity.this.isFinishing()) {
                    new SweetAlertDialog(CambiarClaveActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Información")
                            .setContentText("No se pudo cambiar la clave. Por favor verificar los datos.")
                            .setConfirmText("Ok")
                            .show();
                }
            }
        }
    }
}

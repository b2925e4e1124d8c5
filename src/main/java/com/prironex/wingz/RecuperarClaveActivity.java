/*
 * Runs a two-step password recovery screen. In step one a single field holds either an email or a
 * digits-only document number, which is posted as JSON to the matching server endpoint; on success
 * a dialog appears, and dismissing it moves the email into the step-two field. Step two posts the
 * email and a numeric code, and if the server accepts them it opens the password-change screen
 * with request code 100. When that screen returns OK, this one also returns OK and closes.
 * tipoRecuperacion records which step-one request was sent, so the shared reply handler knows
 * which reply class to parse.
 */
package com.prironex.wingz;

import ClasesJson.jsonRecuperarClaveEmail;
import ClasesJson.jsonRecuperarClaveNumeDocu;
import ClasesJson.jsonValidarCodigoRecuperacion;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.prironex.sweetalert.SweetAlertDialog;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class RecuperarClaveActivity extends AppCompatActivity {

    /**
     * Step-one input, holding either an email or a document number; it is emptied after a
     * successful step one.
     */
    private AutoCompleteTextView txtDocumentoCorreo;
    /**
     * Step-two email, either typed by the user or filled from the step-one result when the success
     * dialog is dismissed.
     */
    private AutoCompleteTextView txtCorreo;
    /**
     * Step-two code; it must be all digits, and its text is passed on to the next screen as the
     * extra Codigo.
     */
    private AutoCompleteTextView txtNumeVeri;

    /**
     * Set just before each step-one request starts and read when its reply arrives, to pick the
     * class the reply is parsed into.
     */
    private TipoRecuperacion tipoRecuperacion;

    public enum TipoRecuperacion {
        Email,
        Documento
    }

    @Override
    protected void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperar_clave);

        ImageButton butAtras = findViewById(R.id.butAtrasRecuperar);
        butAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
            }
        });

        // These fields are kept because the click handlers and the later reply callbacks all read
        // or write them.
        txtDocumentoCorreo = (AutoCompleteTextView) findViewById(R.id.txtDocumentoCorreo);
        txtCorreo = (AutoCompleteTextView) findViewById(R.id.txtCorreo);
        txtNumeVeri = (AutoCompleteTextView) findViewById(R.id.txtNumeVeri);

        Button butRecuperar = Utilidades.buttonColorVerde((Button) findViewById(R.id.butRecuperarCorreo));
        butRecuperar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                butRecuperarCorreoClick();
            }
        });

        Button butVerificar = Utilidades.buttonColorVerde((Button) findViewById(R.id.butRecuperarCodigo));
        butVerificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                butRecuperarCodigoClick();
            }
        });
    }

    /**
     * One instance serves both to build request bodies and to parse replies, including inside the
     * inner task classes.
     */
    private Gson gson = new Gson();

    /**
     * Closes with the same animation pair as the back arrow in onCreate.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
    }
    /**
     * Checks step one in a fixed order: empty, then email, then all digits, and the first match
     * wins. Text that Utilidades.esEmail accepts is therefore never sent as a document. For
     * example, "12345" reaches RecuperarClaveNumeDocu only if esEmail rejects it, while text that
     * passes neither check gets the error and sends no request.
     */
    public void butRecuperarCorreoClick()
    {
        // The old error is cleared first so that it never lingers once the input is acceptable.
        txtDocumentoCorreo.setError(null);

        if(txtDocumentoCorreo.getText().toString().isEmpty()) {
            txtDocumentoCorreo.setError("Debe de ingresar un correo o un documento.");
            txtDocumentoCorreo.requestFocus();
        } else {
            if(Utilidades.esEmail(txtDocumentoCorreo.getText().toString())) {
                Utilidades.ocultarTeclado(RecuperarClaveActivity.this);
                RecuperarClaveEmail(txtDocumentoCorreo.getText().toString());
            } else {
                // matches needs the whole string to be digits, so a space or a dash inside the
                // number leads to the error branch.
                if(txtDocumentoCorreo.getText().toString().matches("[0-9]+")) {
                    Utilidades.ocultarTeclado(RecuperarClaveActivity.this);
                    RecuperarClaveNumeDocu(txtDocumentoCorreo.getText().toString());
                } else {
                    txtDocumentoCorreo.setError("Debe de ingresar un correo o un documento valido.");
                    txtDocumentoCorreo.requestFocus();
                }
            }
        }
    }

    /**
     * Checks step two in order: empty email, empty code, email format, then a digits-only code.
     * Each failure marks only the first bad field and stops, so at most one error shows at a time.
     */
    public void butRecuperarCodigoClick()
    {
        txtCorreo.setError(null);
        txtNumeVeri.setError(null);

        if(txtCorreo.getText().toString().isEmpty()) {
            txtCorreo.setError("Debe de ingresar un correo.");
            txtCorreo.requestFocus();
        } else {
            if(txtNumeVeri.getText().toString().isEmpty()) {
                txtNumeVeri.setError("Debe de ingresar el número de verificación.");
                txtNumeVeri.requestFocus();
            } else {
                if(Utilidades.esEmail(txtCorreo.getText().toString())) {
                    if(txtNumeVeri.getText().toString().matches("[0-9]+")) {
                        Utilidades.ocultarTeclado(RecuperarClaveActivity.this);
                        ValidarCodigo(txtCorreo.getText().toString(), txtNumeVeri.getText().toString());
                    } else {
                        txtNumeVeri.setError("Debe de ingresar el número de verificación valido.");
                        txtNumeVeri.requestFocus();
                    }
                } else {
                    txtCorreo.setError("Debe de ingresar un correo valido.");
                    txtCorreo.requestFocus();
                }
            }
        }
    }

    /**
     * Wraps the email under ptValor and records Email mode before execute, since the reply handler
     * branches on that mode.
     */
    public void RecuperarClaveEmail(String correo) {

        jsonRecuperarClaveEmail.recuperarClaveEmail jsonRecuperarClave = new jsonRecuperarClaveEmail.recuperarClaveEmail();

        jsonRecuperarClaveEmail.ValorRecuperarClaveEmail jsonEnviarRecuperarClave = new jsonRecuperarClaveEmail.ValorRecuperarClaveEmail();
        jsonEnviarRecuperarClave.Email = correo;

        jsonRecuperarClave.ptValor = jsonEnviarRecuperarClave;

        tipoRecuperacion = TipoRecuperacion.Email;

        getRecuperarClave recuperar = new getRecuperarClave();
        recuperar.execute(Constantes.dominioURL + "/Srv.svc/Clientes/Cuenta/RecuperarClaveEmail",gson.toJson(jsonRecuperarClave));
    }

    /**
     * Same as the email path, but sends NumeDocu to the document endpoint and records Documento
     * mode. Here the email shown to the user comes from the server reply.
     */
    public void RecuperarClaveNumeDocu(String documento) {

        jsonRecuperarClaveNumeDocu.recuperarClaveNumeDocu jsonRecuperarClave = new jsonRecuperarClaveNumeDocu.recuperarClaveNumeDocu();

        jsonRecuperarClaveNumeDocu.ValorRecuperarClaveNumeDocu jsonEnviarRecuperarClave = new jsonRecuperarClaveNumeDocu.ValorRecuperarClaveNumeDocu();
        jsonEnviarRecuperarClave.NumeDocu = documento;

        jsonRecuperarClave.ptValor = jsonEnviarRecuperarClave;

        tipoRecuperacion = TipoRecuperacion.Documento;

        getRecuperarClave recuperar = new getRecuperarClave();
        recuperar.execute(Constantes.dominioURL + "/Srv.svc/Clientes/Cuenta/RecuperarClaveNumeDocu",gson.toJson(jsonRecuperarClave));
    }

    /**
     * Sends the email and code wrapped under ptValidacion. It leaves tipoRecuperacion alone,
     * because this reply has a single shape and its own task class.
     */
    public  void  ValidarCodigo(String correo,String numeroVerificacion) {

        jsonValidarCodigoRecuperacion.codigoRecuperacion jsonCodigoRecuperacion = new jsonValidarCodigoRecuperacion.codigoRecuperacion();

        jsonValidarCodigoRecuperacion.ValidacionCodigoRecuperacion jsonEnviarCodigoRecuperacion = new jsonValidarCodigoRecuperacion.ValidacionCodigoRecuperacion();
        jsonEnviarCodigoRecuperacion.Email = correo;
        jsonEnviarCodigoRecuperacion.Codigo = numeroVerificacion;

        jsonCodigoRecuperacion.ptValidacion = jsonEnviarCodigoRecuperacion;

        getValidarCodigo validarCodigo = new getValidarCodigo();
        validarCodigo.execute(Constantes.dominioURL + "/Srv.svc/Clientes/Validacion/Codigo",gson.toJson(jsonCodigoRecuperacion));

    }

    /**
     * Request code 100 matches the launch made after a valid code. On OK this screen passes
     * RESULT_OK to its own caller and closes, so the whole recovery flow ends together; any other
     * result leaves it open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Runs one step-one request: it shows the loading panel, posts the body off the main thread,
     * and then reports on the main thread. A new instance is made for each call, because an
     * AsyncTask can run only once.
     */
    public class getRecuperarClave extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(RecuperarClaveActivity.this);
        }

        /**
         * params[0] is the URL and params[1] the JSON body. Any exception is printed and
         * swallowed, so a failure before any reply line arrives yields an empty string, which
         * onPostExecute reports.
         */
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // setDoOutput(true) is needed to write a request body, and the method is then set
                // to POST explicitly.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(params[1]);
                wr.flush();

                // getInputStream sends the request and throws on an HTTP error status, which lands
                // in the catch.
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // Lines are joined with no separators, which does no harm to JSON, where line
                // breaks only act as whitespace between tokens.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnect runs on success and on failure alike; urlConnection stays null if the
                // URL or openConnection failed, which is why it is checked.
                try {
                    if (urlConnection != null)
                        urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result.toString();
        }

        /**
         * Runs on the main thread, so it may touch views. An empty body, a Codigo other than 1, or
         * any parse exception all lead to the same Utilidades.mensajeJsonVacio message.
         */
        @Override
        protected void onPostExecute(String result) {
            PanelCargando.dismiss(RecuperarClaveActivity.this);
            if (result.isEmpty())
                Utilidades.mensajeJsonVacio(RecuperarClaveActivity.this);
            else {
                try {

                    // The two endpoints reply with different classes, so the recorded mode decides
                    // which one is parsed.
                    if(tipoRecuperacion == TipoRecuperacion.Email) {
                        jsonRecuperarClaveEmail.ClientesCuentaRecuperarClave jsonRecuperarClave = gson.fromJson(result, jsonRecuperarClaveEmail.ClientesCuentaRecuperarClave.class);
                        if (jsonRecuperarClave.getClientesCuentaRecuperarClaveEmailResult().getCodigo() == 1) {
                            // The dialog is shown only while the activity is not finishing, so
                            // that none is attached to a screen that is closing.
                            if (!isFinishing()) {
                                final SweetAlertDialog alert = new SweetAlertDialog(RecuperarClaveActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                alert.setTitleText("Contraseña recuperada");
                                // The email shown is the typed text, read when the reply arrives.
                                alert.setContentText("Se envio un correo a\n" + txtDocumentoCorreo.getText().toString() + "\nCon el número de verificación.\n\nIngresa el número de verificación en el Paso 2.");
                                alert.setConfirmText("Ok");
                                // On dismissal the email moves to step two, step one is emptied
                                // and the code field gets focus, ready for the code.
                                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        txtCorreo.setText(txtDocumentoCorreo.getText().toString());
                                        txtDocumentoCorreo.setText("");
                                        txtNumeVeri.requestFocus();
                                    }
                                });
                                alert.show();
                            }
                        } else
                            Utilidades.mensajeJsonVacio(RecuperarClaveActivity.this);
                    }
                    else if(tipoRecuperacion == TipoRecuperacion.Documento) {
                        // Final because the dismiss listener below reads the returned email from
                        // it.
                        final jsonRecuperarClaveNumeDocu.ClientesCuentaRecuperarClave jsonRecuperarClave = gson.fromJson(result, jsonRecuperarClaveNumeDocu.ClientesCuentaRecuperarClave.class);
                        if (jsonRecuperarClave.getClientesCuentaRecuperarClaveNumeDocuResult().getCodigo() == 1) {
                            if (!isFinishing()) {
                                final SweetAlertDialog alert = new SweetAlertDialog(RecuperarClaveActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                alert.setTitleText("Contraseña recuperada");
                                // The address comes from the server reply, since the user typed
                                // only a document number.
                                alert.setContentText("Se envio un correo a\n" + jsonRecuperarClave.getClientesCuentaRecuperarClaveNumeDocuResult().getEmail() + "\nCon el número de verificación.\n\nIngresa el número de verificación en el Paso 2.");
                                alert.setConfirmText("Ok");
                                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        txtCorreo.setText(jsonRecuperarClave.getClientesCuentaRecuperarClaveNumeDocuResult().getEmail());
                                        txtDocumentoCorreo.setText("");
                                        txtNumeVeri.requestFocus();
                                    }
                                });
                                alert.show();
                            }
                        } else
                            Utilidades.mensajeJsonVacio(RecuperarClaveActivity.this);
                    }
                } catch (Exception ex) {
                    Utilidades.mensajeJsonVacio(RecuperarClaveActivity.this);
                }
            }
        }
    }

    /**
     * Uses the same POST routine as getRecuperarClave; only the reply handling differs.
     */
    public class getValidarCodigo extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(RecuperarClaveActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(params[1]);
                wr.flush();

                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (urlConnection != null)
                        urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result.toString();
        }

        /**
         * On Codigo 1 it opens the password-change screen with three extras: the typed code, the
         * server's GuidClient and the typed email. The fields are read when the reply arrives, so
         * their current text is what gets passed on.
         */
        @Override
        protected void onPostExecute(String result) {
            PanelCargando.dismiss(RecuperarClaveActivity.this);
            if (result.isEmpty())
                Utilidades.mensajeJsonVacio(RecuperarClaveActivity.this);
            else {
                try {
                    jsonValidarCodigoRecuperacion.ClientesValidacionCodigo validacionCodigo = gson.fromJson(result, jsonValidarCodigoRecuperacion.ClientesValidacionCodigo.class);
                    if (validacionCodigo.getClientesValidacionCodigoResult().getCodigo()==1) {
                        Intent intentCambiarClave = new Intent(RecuperarClaveActivity.this, CambiarClaveRecuperadaActivity.class);
                        intentCambiarClave.putExtra("Codigo", txtNumeVeri.getText().toString());
                        intentCambiarClave.putExtra("GuidClient", validacionCodigo.getClientesValidacionCodigoResult().getGuidClient());
                        intentCambiarClave.putExtra("Correo", txtCorreo.getText().toString());
                        // Request code 100 is what onActivityResult checks before it closes this
                        // screen.
                        startActivityForResult(intentCambiarClave,100);
                    }
                    else
                        Utilidades.mensajeJsonVacio(RecuperarClaveActivity.this);
                } catch (Exception ex) {
                    // A malformed reply or one without its result shows the same message as a
                    // rejection.
                    Utilidades.mensajeJsonVacio(RecuperarClaveActivity.this);
                }
            }
        }
    }
}

package com.prironex.wingz;

import ClasesJson.jsonCambiarClaveCodigo;
import ClasesJson.jsonInicioSesion;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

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

public class CambiarClaveRecuperadaActivity extends AppCompatActivity {
    private EditText txtNuevaClave;
    private Gson gson = new Gson();
    private String codigoVerificacion,GuidClient,correo;
    private EditText txtConfirmarClave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiar_clave_recuperada);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            codigoVerificacion = extras.getString("Codigo");
            GuidClient = extras.getString("GuidClient");
            correo = extras.getString("Correo");
        }

        Button butCambiarClave = Utilidades.buttonColorVerde((Button) findViewById(R.id.butCambiarClave));
        butCambiarClave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                butCambiarClaveClick();
            }
        });

        ImageButton butAtras = (ImageButton) findViewById(R.id.butAtras);
        butAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
            }
        });

        txtNuevaClave = (EditText) findViewById(R.id.txtNuevaClave);
        txtConfirmarClave = (EditText) findViewById(R.id.txtConfirmarClave);
    }

    /**
     * Este método nos sirve para sobreescribir el evento
     * del botón "Atrás".
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
    }

    /**
     * El método butCambiarClave se ejecuta al momento de hacer click en el botón.
     */
    private void butCambiarClaveClick(){
        txtNuevaClave.setError(null);
        txtConfirmarClave.setError(null);
        if(txtNuevaClave.getText().length() <= 5){
            txtNuevaClave.setError("La contraseña debe de ser mayor a 5 digitos.");
            txtNuevaClave.requestFocus();
            return;
        }
        if(txtConfirmarClave.getText().length() <= 5){
            txtConfirmarClave.setError("La contraseña debe de ser mayor a 5 digitos.");
            txtConfirmarClave.requestFocus();
            return;
        }
        if(!txtConfirmarClave.getText().toString().equals(txtNuevaClave.getText().toString())){
            txtConfirmarClave.setError("La verificación no coinciden con la contraseña.");
            txtConfirmarClave.requestFocus();
            return;
        }
        //El teclado se oculta.
        Utilidades.ocultarTeclado(CambiarClaveRecuperadaActivity.this);

        //El parametro cambiar clave tiene la información del Id del cliente, código de verificación y la nueva clave para hacer el proceso del cambio de clave en el web service.
        jsonCambiarClaveCodigo.cambiarClave parametroCambiarClave = new jsonCambiarClaveCodigo.cambiarClave();
        jsonCambiarClaveCodigo.ClienteClaveCodigo ptClienteClaveCodigo = new jsonCambiarClaveCodigo.ClienteClaveCodigo();
        ptClienteClaveCodigo.GuidClient=GuidClient;
        ptClienteClaveCodigo.Codigo=codigoVerificacion;
        //La nueva clave que se va a cambiar va encriptada, por eso se le aplica el método sha1.
        ptClienteClaveCodigo.ClavNuev = Utilidades.sha1(txtNuevaClave.getText().toString());
        parametroCambiarClave.ptClienteClaveCodigo=ptClienteClaveCodigo;
        String parametroJSON = gson.toJson(parametroCambiarClave);
        //Ejecuta el método getCambiarClave
        new getCambiarClave().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Cuenta/CambiarClave/Codigo", parametroJSON);
    }

    public void iniciarSesion(){
        jsonInicioSesion.ptValidacion parametros = new jsonInicioSesion.ptValidacion();
        jsonInicioSesion.InicioSesionEmail email=new jsonInicioSesion.InicioSesionEmail();
        email.Email = correo;
        email.Clave = Utilidades.sha1(txtNuevaClave.getText().toString());
        parametros.ptValidacion=email;
        String parametroJSON = gson.toJson(parametros);
        new getInicioSesion().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Validacion/Email", parametroJSON);
    }

    /**
     * Clase getInicioSesion nos sirve para iniciar sesion con el Email y Clave del cliente.
     */
    public class getInicioSesion extends AsyncTask<String,String ,String> {

        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            //Muestra el panel cargando "PanelCargando".
            PanelCargando.showLoading(CambiarClaveRecuperadaActivity.this);
        }

        /**
         * El doInBackground se ejecuta en un segundo plano "asyncrono", para mandar la información al web servicer.
         * @param args El método doInBackground tiene como parametro editableargumento "args".
         * @return regresa el valor JSON completo.
         */
        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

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
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch(Exception e){
                e.printStackTrace();
            }finally{
                try {
                    if (urlConnection != null)
                        urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Regresa un valor JSON.
            return result.toString();
        }

        /**
         * El "onPostExecute" se ejecuta al terminar el proceso de doInBackground.
         * @param resultado El parametro resultado nos envia todo el valor Json.
         */
        @Override
        protected void onPostExecute(String resultado) {
            //Quitar panel cargando.
            PanelCargando.dismiss(CambiarClaveRecuperadaActivity.this);
            if(resultado.isEmpty() == true){
                //Muestra el mensaje si la respuesta viene vacia.
                Utilidades.mensajeJsonVacio(CambiarClaveRecuperadaActivity.this);
            }else{
                //Obtiene la respuesta del web service.
                jsonInicioSesion.ClientesValidacionEmailResult clientesValidacionEmailResult = gson.fromJson(resultado, jsonInicioSesion.ClientesValidacionEmailResult.class);
                //En "iniciarSesionResult" se obtiene la información recibida del web service.
                jsonInicioSesion.IdentificacionResult iniciarSesionResult = clientesValidacionEmailResult.getClientesValidacionEmailResult();
                //Si el inicio de sesión fue correcto.
                if (iniciarSesionResult.getCodigo() == 1) {
                    Context context=getApplicationContext();
                    String jsonRespuesta = gson.toJson(iniciarSesionResult);
                    Utilidades.guardarSesion(context.getFilesDir(), jsonRespuesta);

                    //Con getApplicationContext se puede acceder fuera de la activty en este caso a la clase MiApp.java
                    MiApp myApp = ((MiApp) getApplicationContext());
                    myApp.setUsuarioLogin(gson.fromJson(jsonRespuesta, jsonInicioSesion.IdentificacionResult.class));

                    setResult(RESULT_OK);
                    Toast.makeText(CambiarClaveRecuperadaActivity.this, "Bienvenido de nuevo " + iniciarSesionResult.getInfo().getNombres() + ".", Toast.LENGTH_SHORT).show();

                    finish();
                }else{
                    //Muestra el mensaje cuando el Codigo fue 0
                    Utilidades.mensajeRetornoJson0(CambiarClaveRecuperadaActivity.this);
                }
            }
        }

    }

    /**
     * La clase getCambiarClave
     * hace una conexión con el web service para cambiar la clave.
     *
     */
    public class getCambiarClave extends AsyncTask<String,String ,String> {

        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            //Muestra el panel cargando "PanelCargando".
            PanelCargando.showLoading(CambiarClaveRecuperadaActivity.this);
        }

        /**
         * El doInBackground se ejecuta en un segundo plano "asyncrono", para mandar la información al web servicer.
         * @param args El método doInBackground tiene como parametro editableargumento "args".
         * @return regresa el valor JSON completo.
         */
        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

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
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch(Exception e){
                e.printStackTrace();
            }finally{
                try {
                    if (urlConnection != null)
                        urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Regresa un valor JSON.
            return result.toString();
        }

        /**
         * El "onPostExecute" se ejecuta al terminar el proceso de doInBackground.
         * @param resultado El parametro resultado nos envia todo el valor Json.
         */
        @Override
        protected void onPostExecute(String resultado) {
            //Quitar panel cargando.
            PanelCargando.dismiss(CambiarClaveRecuperadaActivity.this);
            if(resultado.isEmpty() == true){
                //Muestra el mensaje si la respuesta viene vacia.
                Utilidades.mensajeJsonVacio(CambiarClaveRecuperadaActivity.this);
            }else{
                jsonCambiarClaveCodigo.cambiarClaveResult CambiarClaveResult = gson.fromJson(resultado, jsonCambiarClaveCodigo.cambiarClaveResult.class);
                jsonCambiarClaveCodigo.InfoClaveResult infoClaveResult = CambiarClaveResult.getClientesCuentaCambiarClaveCodigoResult();
                if(infoClaveResult.getCodigo() == 1){
                    if(!(CambiarClaveRecuperadaActivity.this.isFinishing())) {
                        //Crear el mensaje.
                        SweetAlertDialog pDialog = new SweetAlertDialog(CambiarClaveRecuperadaActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                        pDialog.setTitleText("Información");//Titulo
                        pDialog.setContentText("El cambio de contraseña se realizó con exito.");//Mensaje
                        pDialog.setConfirmText("Ok");
                        //Al cerrar el mensaje se inicia sesión con la nueva clave.
                        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                iniciarSesion();
                            }
                        });
                        pDialog.show();
                    }
                }else{
                    if(!(CambiarClaveRecuperadaActivity.this.isFinishing())) {
                        //Muestra el mensaje cuando el Codigo fue 0
                        SweetAlertDialog pDialog = new SweetAlertDialog(CambiarClaveRecuperadaActivity.this, SweetAlertDialog.WARNING_TYPE);//Crea el dialogo
                        pDialog.setTitleText("Información");//Define el titulo
                        pDialog.setContentText("No se pudo cambiar la contraseña. Por favor verificar los datos.");//Define el mensaje
                        pDialog.setConfirmText("Ok");//Define el texto del botón
                        pDialog.show();//Muestra el mensaje
                    }
                }
            }
        }

    }


}

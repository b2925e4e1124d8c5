package com.prironex.wingz;

import ClasesJson.jsonDirecciones;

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

import com.prironex.wingz.Clases.DireccionesList;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DireccionesActivity extends AppCompatActivity {
    private Gson gson = new Gson();
    private String ciudadId="";
    /** Sin ciudad, escoger una dirección la devuelve al que llamó (SeleccionarDireccion). */
    protected boolean seleccionar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direcciones);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ciudadId = String.valueOf(extras.get("CiudadId"));
        }

        ImageButton butAgregarDireccion = (ImageButton) findViewById(R.id.butAgregarDireccion);
        butAgregarDireccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent AgregarEditarDireccionesActivity = new Intent(DireccionesActivity.this, com.prironex.wingz.AgregarEditarDireccionesActivity.class);
                if(ciudadId == null || ciudadId.isEmpty() || ciudadId.equals("null")) {
                    AgregarEditarDireccionesActivity.putExtra("CambiaCiudad",true);
                    AgregarEditarDireccionesActivity.putExtra("NombreCiudad","");
                    AgregarEditarDireccionesActivity.putExtra("IdCiudad","");
                }else{
                    AgregarEditarDireccionesActivity.putExtra("CambiaCiudad",false);
                    AgregarEditarDireccionesActivity.putExtra("NombreCiudad", ((MiApp) getApplicationContext()).getciudadPSeleccionada().getNombre());
                    AgregarEditarDireccionesActivity.putExtra("IdCiudad", ((MiApp) getApplicationContext()).getciudadPSeleccionada().getId());
                }
                AgregarEditarDireccionesActivity.putExtra("Descripcion","");
                AgregarEditarDireccionesActivity.putExtra("Direccion", "");
                AgregarEditarDireccionesActivity.putExtra("IdDireccion",-1);
                AgregarEditarDireccionesActivity.putExtra("Agregar", true);
                startActivityForResult(AgregarEditarDireccionesActivity, 123);
                overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
            }
        });

        ImageButton butAtrasDirecciones = (ImageButton) findViewById(R.id.butAtrasDirecciones);
        butAtrasDirecciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
            }
        });

        cargarDirecciones();
    }

    /**
     * Este método nos sirve para sobreescribir el evento
     * del botón "Atrás".
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
    }

    /**
     * El método cargarDirecciones consulta las direcciones del cliente, filtradas por ciudad si se recibió una.
     */
    public void cargarDirecciones(){
        //Obtiene la clave del web service.
        String claveWebService = Utilidades.claveWebService();
        if(ciudadId == null || ciudadId.isEmpty() || ciudadId.equals("null")) {
            new getDirecciones().execute(Constantes.dominioURL + "/Srv.svc/" + claveWebService + "/Clientes/Direcciones/Get/All/" + ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid());
        }else{
            new getDirecciones().execute(Constantes.dominioURL + "/Srv.svc/" + claveWebService + "/Clientes/Direcciones/Ciud/Get/All/" + ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid()+"/"+ciudadId);
        }
    }

    /**
     * Cargar las direcciones del cliente.
     */
    public class getDirecciones extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            //Mostrar panel cargando.
            PanelCargando.showLoading(DireccionesActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                //Hacemos la conexión con el web service para obtener las direcciones.
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null){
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

            return result.toString();
        }

        /**
         * El "onPostExecute" se ejecuta al terminar el proceso de doInBackground.
         * @param resultado El parametro resultado nos envia todo el valor Json.
         */
        @Override
        protected void onPostExecute(String resultado) {
            //Quitar panel cargando.
            PanelCargando.dismiss(DireccionesActivity.this);
            if(resultado.isEmpty() == true){
                //Muestra el mensaje si la respuesta viene vacia.
                Utilidades.mensajeJsonVacio(DireccionesActivity.this);
            }else {
                try {
                    //En el caso de recibir todas las direcciones sin filtrar por ciudad.
                    if(ciudadId == null || ciudadId.isEmpty() || ciudadId.equals("null")) {
                        jsonDirecciones.Direcciones direcciones = gson.fromJson(resultado, jsonDirecciones.Direcciones.class);
                        if (direcciones.getClientesDireccionesGetResult().getCodigo() == 1) {

                            //Indica si las direcciones tienen la ciudad asociada.
                            boolean ciudadAgregada = seleccionar;
                            //cargar el listview.
                            ListView lstDirecciones;
                            DireccionesList direccionesestado = new DireccionesList(DireccionesActivity.this, direcciones.getClientesDireccionesGetResult().getCiudDire(), ciudadAgregada);
                            lstDirecciones = findViewById(R.id.listViewDirecciones);
                            lstDirecciones.setAdapter(direccionesestado);
                            Utilidades.setListViewHeightBasedOnChildren(lstDirecciones);
                        } else {
                            //Muestra el mensaje cuando el Codigo fue 0
                            Utilidades.mensajeRetornoJson0(DireccionesActivity.this);
                        }
                    }else{
                        jsonDirecciones.DireccionesCiud direcciones = gson.fromJson(resultado, jsonDirecciones.DireccionesCiud.class);
                        if (direcciones.getClientesDireccionesCiudGetAllResult().getCodigo() == 1) {

                            //Indica si las direcciones tienen la ciudad asociada.
                            boolean ciudadAgregada = true;
                            //cargar el listview.
                            ListView lstDirecciones;
                            DireccionesList direccionesestado = new DireccionesList(DireccionesActivity.this, direcciones.getClientesDireccionesCiudGetAllResult().getCiudDire(), ciudadAgregada);
                            lstDirecciones = findViewById(R.id.listViewDirecciones);
                            lstDirecciones.setAdapter(direccionesestado);
                            Utilidades.setListViewHeightBasedOnChildren(lstDirecciones);
                        } else {
                            //Muestra el mensaje cuando el Codigo fue 0
                            Utilidades.mensajeRetornoJson0(DireccionesActivity.this);
                        }
                    }
                } catch (Exception ex) {
                    Utilidades.mensajeJsonVacio(DireccionesActivity.this);
                }
            }
        }
    }

    /**
     * Evento que se ejecuta cuando hace el cambio en la dirección.
     * @param requestCode El código de solicitud, en este caso es el 123.
     * @param resultCode El código permitido que es RESULT_OK.
     * @param data Los datos devueltos por la actividad.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        //Si el requestCode es 123 significa que se agrego una direción nueva.
        if(requestCode == 123){
            if(resultCode == RESULT_OK){
                //Hace un recarga de las direcciones.
                cargarDirecciones();
            }
        }
    }

}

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

/**
 * Lista todas las direcciones del cliente, agrupadas por ciudad, para escoger la del domicilio.
 * La dirección escogida la devuelve DireccionesItemList.seleccionarDireccion al que llamó.
 */
public class SeleccionarDireccion extends AppCompatActivity {
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleccionar_direccion);

        ImageButton butAgregarDireccion = (ImageButton) findViewById(R.id.butAgregarDireccion);
        butAgregarDireccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // La ciudad todavía no se conoce: se escoge en la pantalla de agregar.
                Intent AgregarEditarDireccionesActivity = new Intent(SeleccionarDireccion.this, com.prironex.wingz.AgregarEditarDireccionesActivity.class);
                AgregarEditarDireccionesActivity.putExtra("CambiaCiudad", true);
                AgregarEditarDireccionesActivity.putExtra("NombreCiudad", "");
                AgregarEditarDireccionesActivity.putExtra("IdCiudad", "");
                AgregarEditarDireccionesActivity.putExtra("Descripcion", "");
                AgregarEditarDireccionesActivity.putExtra("Direccion", "");
                AgregarEditarDireccionesActivity.putExtra("IdDireccion", -1);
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

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
    }

    /**
     * Consulta todas las direcciones del cliente, sin filtrar por ciudad.
     */
    public void cargarDirecciones(){
        String claveWebService = Utilidades.claveWebService();
        new getDirecciones().execute(Constantes.dominioURL + "/Srv.svc/" + claveWebService + "/Clientes/Direcciones/Get/All/" + ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid());
    }

    /**
     * Cargar las direcciones del cliente.
     */
    public class getDirecciones extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(SeleccionarDireccion.this);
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

        @Override
        protected void onPostExecute(String resultado) {
            PanelCargando.dismiss(SeleccionarDireccion.this);
            if(resultado.isEmpty()){
                Utilidades.mensajeJsonVacio(SeleccionarDireccion.this);
            }else {
                try {
                    jsonDirecciones.Direcciones direcciones = gson.fromJson(resultado, jsonDirecciones.Direcciones.class);
                    if (direcciones.getClientesDireccionesGetResult().getCodigo() == 1) {
                        // Modo selección: escoger una dirección la devuelve y cierra la pantalla.
                        DireccionesList direccionesestado = new DireccionesList(SeleccionarDireccion.this, direcciones.getClientesDireccionesGetResult().getCiudDire(), true);
                        ListView lstDirecciones = findViewById(R.id.listViewDirecciones);
                        lstDirecciones.setAdapter(direccionesestado);
                        Utilidades.setListViewHeightBasedOnChildren(lstDirecciones);
                    } else {
                        Utilidades.mensajeRetornoJson0(SeleccionarDireccion.this);
                    }
                } catch (Exception ex) {
                    Utilidades.mensajeJsonVacio(SeleccionarDireccion.this);
                }
            }
        }
    }

    /**
     * Una dirección agregada, o editada desde la lista (DireccionesItemList), vuelve con el
     * código 123: se recargan las direcciones.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 123){
            if(resultCode == RESULT_OK){
                cargarDirecciones();
            }
        }
    }

}

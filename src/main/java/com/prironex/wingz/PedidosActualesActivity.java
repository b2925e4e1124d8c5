/*
 * Lists the customer's current orders and keeps them fresh. getPedidosActuales runs on creation,
 * on each refresh tap, and whenever the whole app returns to the foreground, through a
 * process-wide lifecycle observer registered in onCreate and removed in onDestroy. The task builds
 * its URL in the background from the logged-in client's GUID; with no login it sends nothing and
 * the screen stays as it is. A success code fills the list, while any other code, a null parse or
 * an exception closes the screen.
 */
package com.prironex.wingz;

import ClasesJson.JsonPedidosActuales;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.prironex.wingz.Clases.PedidosActualesList;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PedidosActualesActivity extends AppCompatActivity implements LifecycleObserver {

    /* ****************************************************************************************************
    *                                              ATRIBUTOS
    * ****************************************************************************************************/
    private Gson gson = new Gson();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedidos_actuales);

        /* ****************************************************************************************************
        *                                              BOTONES
        * ****************************************************************************************************/
        ImageButton butPedidosActuales = (ImageButton) findViewById(R.id.butAtrasMapCercanos);
        butPedidosActuales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home closes this screen; the process observer is removed later in onDestroy.
                finish();
                overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
            }
        });


        /* ****************************************************************************************************
        *                                              REFRESCAR
        * ****************************************************************************************************/
        ImageButton butRefrescarPedidosActuales = (ImageButton) findViewById(R.id.butRefrescarPedidoActual);
        butRefrescarPedidosActuales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap needs a new task instance because an AsyncTask object can be executed
                // only once.
                new getPedidosActuales().execute();
            }
        });

        new getPedidosActuales().execute();


        /* ****************************************************************************************************
        *                                              APP BACKGROUND
        * ****************************************************************************************************/
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }

    @Override
    protected void onDestroy() {
        // Removal is needed because the process lifecycle outlives this activity. Without it,
        // later foreground events would keep calling into a destroyed screen.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
    }

    /* ****************************************************************************************************
    *                                              APP BACKGROUND
    * ****************************************************************************************************/
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // Called through the adapter on the process ON_START event. When the observer is added
        // while the app is already started, the lifecycle delivers ON_START at once, so opening
        // the screen fetches a second time right after the onCreate request.
        new getPedidosActuales().execute();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
    }

    /*****************************************************************************************************
    *                                              ASYNCTASKS
    *****************************************************************************************************/
    private class getPedidosActuales extends AsyncTask<String, String, String> {

        /**
         * A field so finally can disconnect it. It remains null when no login exists, since no
         * connection is opened then.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on every run, including foreground and refresh triggers. onPostExecute
            // dismisses it on every path, including the silent empty return.
            PanelCargando.showLoading(PedidosActualesActivity.this);

        }

        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

            try {

                // The login checks run here on the worker thread. If either value is null, the try
                // body does nothing and an empty string is returned.
                if(((MiApp) getApplicationContext()).getUsuarioLogin() != null)
                {
                    if(((MiApp) getApplicationContext()).getUsuarioLogin().getInfo() != null)
                    {

                        String clave = Utilidades.claveWebService();

                        // p1 is the key from claveWebService and p2 the client GUID. Both are read
                        // fresh on each run, so a changed login is picked up.
                        URL url = new URL(Constantes.dominioURL + "/Srv.svc/Cliente/Ordenes/Get/Noti/?p1=" + clave + "&p2=" +
                                ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid());
                        urlConnection = (HttpURLConnection)url.openConnection();

                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("Accept", "application/json");

                        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                    }
                }
            }
            catch( Exception e) {
                // Failures are only logged, leaving the result empty or partial.
                e.printStackTrace();
            }
            finally {
                try{
                    if(urlConnection != null)
                    {
                        urlConnection.disconnect();
                    }
                }catch(Exception ignore){
                    ignore.printStackTrace();
                }
            }

            return result.toString();

        }

        @Override
        protected void onPostExecute(String result) {
            PanelCargando.dismiss(PedidosActualesActivity.this);

            // An empty result returns silently, without a message and without closing the screen,
            // unlike the failure branches below.
            if(result.isEmpty())
            {
                return;
            }

            try {
                JsonPedidosActuales.PedidosActualesResult pedidosActuales = gson.fromJson(result, JsonPedidosActuales.PedidosActualesResult.class);

                // A null parse result closes the screen in the same way as a failure code.
                if(pedidosActuales != null)
                {
                    // Code 1 means there are current orders to show. The info list is passed to
                    // the adapter unchanged.
                    if (pedidosActuales.getClienteOrdenesGetNotiResult().getRetorno().getCodigo() == 1)
                    {
                        // The list view is looked up for each result rather than kept as a field,
                        // and each refresh replaces its adapter.
                        ListView listViewActuales = (ListView)findViewById(R.id.listViewActuales);

                        PedidosActualesList pedidosActualesList = new PedidosActualesList(PedidosActualesActivity.this,
                                pedidosActuales.getClienteOrdenesGetNotiResult().getInfo());
                        listViewActuales.setAdapter(pedidosActualesList);
                    }
                    else
                    {
                        //Finalizar actividad
                        finish();
                        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
                    }
                }
                else
                {
                    //Finalizar actividad
                    finish();
                    overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
                }
            }
            catch (Exception ex)
            {
                //Finalizar actividad
                finish();
                // Parse errors and null getters also end the screen, so an unreadable response
                // closes it rather than leaving the old list showing.
                overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
            }
        }

    }
}

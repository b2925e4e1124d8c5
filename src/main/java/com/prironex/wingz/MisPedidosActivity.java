/*
 * Shows the logged-in customer's past orders and opens one in a detail screen. onCreate wires the
 * home button and the list clicks, then starts getMisPedidos only when a login with info exists,
 * using a URL that carries the service key and the client GUID. The task fetches JSON off the UI
 * thread, parses it in onPostExecute and stores it in ordenes. The click listener later reads
 * ordenes by row position to fill the detail screen's extras. Without a login no request is sent
 * and the list stays empty.
 */
package com.prironex.wingz;

import ClasesJson.jsonMisPedidos;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.prironex.wingz.Clases.MisPedidosList;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MisPedidosActivity extends AppCompatActivity {

    /* ****************************************************************************************************
    *                                              ATRIBUTOS MAIN
    * ****************************************************************************************************/
    private ListView listViewMisPedidos;

    private Gson gson = new Gson();
    /**
     * Parsed response kept after loading. The item click listener indexes its info list with the
     * clicked row position, so it must be the same list that was handed to the adapter.
     */
    private jsonMisPedidos.ordenesResult ordenes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_pedidos);

        /* ****************************************************************************************************
        *                                              BOTONES
        * ****************************************************************************************************/
        ImageButton butHome = (ImageButton) findViewById(R.id.butInicioMisPedidos);
        butHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Applies the exit animation right after finish, so closing this screen uses these
                // transitions instead of the default ones.
                overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
            }
        });


        /* ****************************************************************************************************
        *                                              LISTENERS
        * ****************************************************************************************************/
        listViewMisPedidos = (ListView)findViewById(R.id.listViewMisPedidos);
        listViewMisPedidos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(MisPedidosActivity.this,MisPedidosDetalleActivity.class);
                // Every extra comes from the same info entry at the clicked position. The detail
                // screen reads these keys by name, so their spelling must match there.
                intent.putExtra("IdPedido",ordenes.getClienteOrdenesGetResult().getInfo().get(position).getGuid());
                intent.putExtra("Direccion",ordenes.getClienteOrdenesGetResult().getInfo().get(position).getDire());
                intent.putExtra("Telefono",ordenes.getClienteOrdenesGetResult().getInfo().get(position).getTele());
                intent.putExtra("Pago",ordenes.getClienteOrdenesGetResult().getInfo().get(position).getPago());
                intent.putExtra("Observacion",ordenes.getClienteOrdenesGetResult().getInfo().get(position).getObse());

                // Subtotal is the total minus the delivery charge; for example, a total of 25000
                // and a reca of 3000 give 22000. The detail screen reads SubTotal and Total with
                // getDouble and Domicilio with getInt, and a Bundle returns 0 when the stored type
                // differs, so the value types put here must stay in step with those reads.
                intent.putExtra("SubTotal",ordenes.getClienteOrdenesGetResult().getInfo().get(position).getTota() -
                        ordenes.getClienteOrdenesGetResult().getInfo().get(position).getReca());

                intent.putExtra("Domicilio",ordenes.getClienteOrdenesGetResult().getInfo().get(position).getReca());
                intent.putExtra("Total",ordenes.getClienteOrdenesGetResult().getInfo().get(position).getTota());


                intent.putExtra("Pol",ordenes.getClienteOrdenesGetResult().getInfo().get(position).getPol());
                intent.putExtra("RPol",ordenes.getClienteOrdenesGetResult().getInfo().get(position).getRPol());
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
            }
        });

        /* ****************************************************************************************************
        *                                              UTILIDADES
        * ****************************************************************************************************/
        String clave = Utilidades.claveWebService();


        /* ****************************************************************************************************
        *                                              PEDIDOS
        * ****************************************************************************************************/
        if(((MiApp) getApplicationContext()).getUsuarioLogin() != null)
        {
            if(((MiApp) getApplicationContext()).getUsuarioLogin().getInfo() != null)
            {
                // p1 carries the key from claveWebService and p2 the client GUID. Both nested null
                // checks must pass or no task runs.
                new getMisPedidos().execute(Constantes.dominioURL + "/Srv.svc/Cliente/Ordenes/Get/?p1=" + clave + "&p2=" +
                        ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid());
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
    }


    /* ****************************************************************************************************
    *                                              ASYNCTASKS
    * ****************************************************************************************************/
    public class getMisPedidos extends AsyncTask<String, String, String> {

        /**
         * Kept as a field so the finally block can disconnect it even when opening or reading
         * fails. It stays null if creating the URL throws.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the loading panel is up
            // before the request starts.
            PanelCargando.showLoading(MisPedidosActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection)url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // readLine drops line breaks, so a multi-line body is joined into one string. JSON
                // parsing is unaffected because line breaks between tokens are only whitespace.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            }
            catch( Exception e) {
                // A network or read failure is only logged. Whatever was read so far, often
                // nothing, is returned and judged in onPostExecute.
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
            // Dismissed first so the panel closes on every outcome, including the early return and
            // the catch below.
            PanelCargando.dismiss(MisPedidosActivity.this);

            // An empty body means the request failed or returned nothing. The user sees the
            // empty-response message and the list is left unchanged.
            if(result.isEmpty())
            {
                Utilidades.mensajeJsonVacio(MisPedidosActivity.this);
                return;
            }

            try {
                ordenes = gson.fromJson(result, jsonMisPedidos.ordenesResult.class);

                // Codigo 1 is the only value treated as success; any other code shows the
                // return-code message. A null result, a missing retorno or malformed JSON throws
                // here and lands in the catch.
                if(ordenes.getClienteOrdenesGetResult().getRetorno().getCodigo() == 1)
                {
                    // With code 1 but no info list, nothing is shown and no message appears.
                    if(ordenes.getClienteOrdenesGetResult().getInfo() != null)
                    {
                        MisPedidosList misPedidosList = new
                                MisPedidosList(MisPedidosActivity.this,ordenes.getClienteOrdenesGetResult().getInfo());
                        listViewMisPedidos.setAdapter(misPedidosList);
                    }
                }
                else
                {
                    Utilidades.mensajeRetornoJson0(MisPedidosActivity.this);
                }


            }
            catch (Exception exp)
            {
                Utilidades.mensajeJsonVacio(MisPedidosActivity.this);
            }
        }

    }
}

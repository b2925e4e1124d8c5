/*
 * Shows one order. Its header fields arrive as intent extras from the orders list and are written
 * straight into text views, while its items are fetched from the service by order GUID. onCreate
 * must read the extras before building the URL, because IdPedido is its p2 parameter.
 * getDetallePedido shows a loading panel and downloads the JSON off the UI thread. On success it
 * binds the items to the list through MisPedidoDetalleList; on failure it only shows a message and
 * leaves the header as it is.
 */
package com.prironex.wingz;

import ClasesJson.jsonDetallePedido;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prironex.wingz.Clases.MisPedidoDetalleList;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MisPedidosDetalleActivity extends AppCompatActivity {

    /* ****************************************************************************************************
    *                                              ATRIBUTOS MAIN
    * ****************************************************************************************************/
    private String IdPedido;
    private String Direccion;
    private String Telefono;
    private String Pago;
    private String Observacion;

    private String Pol;
    private String RPol;

    /**
     * Amounts arrive already computed: SubTotal is the total minus delivery, Domicilio is the
     * delivery charge and Total is the full amount.
     */
    private double SubTotal;
    private int Domicilio;
    private double Total;
    private ListView listViewDetallePedido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_pedidos_detalle);


        /* ****************************************************************************************************
        *                                              VARIABLES RECIBIDAS
        * ****************************************************************************************************/
        Bundle extras = getIntent().getExtras();
        // Without extras every field keeps its default, null for strings and 0 for amounts, and
        // those defaults are what the views and the request below use.
        if (extras != null) {
            this.IdPedido = extras.getString("IdPedido");
            this.Direccion = extras.getString("Direccion");
            this.Telefono = extras.getString("Telefono");
            this.Pago = extras.getString("Pago");
            this.Observacion = extras.getString("Observacion");

            // getDouble and getInt return 0 when the key is missing or was stored with another
            // type, so these reads depend on the types the sender used.
            this.SubTotal = extras.getDouble("SubTotal");

            this.Domicilio = extras.getInt("Domicilio");
            this.Total = extras.getDouble("Total");

            this.Pol = extras.getString("Pol");
            this.RPol = extras.getString("RPol");
        }

        /* ****************************************************************************************************
        *                                              INFO
        * ****************************************************************************************************/
        TextView txtDireccion = findViewById(R.id.txtDireccion);
        txtDireccion.setText(Direccion);

        TextView txtCelular = findViewById(R.id.txtCelular);
        txtCelular.setText(Telefono);

        TextView txtFormaPago = findViewById(R.id.txtFormaPago);
        // The payment line joins the method, Pol and RPol; for example, "Cash", "A" and "B" give
        // "Cash. A B". A null part is printed as the word null.
        txtFormaPago.setText(Pago + ". " + Pol + " " + RPol);

        TextView txtObservacion = (TextView) findViewById(R.id.txtObservacion);
        txtObservacion.setText(Observacion);

        TextView txtSubTotal = (TextView) findViewById(R.id.txtSubTotal);
        // All three amounts go through convertirDinero for display. Domicilio is passed as an int
        // while the other two are doubles.
        txtSubTotal.setText(Utilidades.convertirDinero(SubTotal));

        TextView txtDomicilio = (TextView) findViewById(R.id.txtDomicilio);
        txtDomicilio.setText(Utilidades.convertirDinero(Domicilio));

        TextView txtTotal = (TextView) findViewById(R.id.txtTotal);
        txtTotal.setText(Utilidades.convertirDinero(Total));


        /* ****************************************************************************************************
        *                                              BOTONES
        * ****************************************************************************************************/
        ImageButton butHome = (ImageButton) findViewById(R.id.butInicioMisPedidosDetalle);
        butHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Closing with these transitions mirrors onBackPressed, so both exits animate the
                // same way.
                overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_left);
            }
        });


        // Kept as a field because onPostExecute, which runs later, fills it with the adapter. The
        // request started below runs only after this assignment, so the field is set by the time
        // the result arrives.
        listViewDetallePedido = (ListView) findViewById(R.id.listViewDetallePedido);

        /* ****************************************************************************************************
        *                                              UTILIDADES
        * ****************************************************************************************************/
        String clave = Utilidades.claveWebService();


        /* ****************************************************************************************************
        *                                              PEDIDOS
        * ****************************************************************************************************/
        new getDetallePedido().execute(Constantes.dominioURL + "/Srv.svc/Cliente/Ordenes/Get/Items/?p1=" + clave + "&p2=" +
        this.IdPedido);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_left);
    }

    /* ****************************************************************************************************
    *                                              ASYNCTASKS
    * ****************************************************************************************************/
    private class getDetallePedido extends AsyncTask<String, String, String> {

        /**
         * Held as a field so finally can disconnect it. It is null if the URL or connection call
         * throws before assignment.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PanelCargando.showLoading(MisPedidosDetalleActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection)url.openConnection();

                // Both headers declare JSON. The call is still a GET with no body, since nothing
                // sets a method or writes output.
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // Lines are appended without separators, which does not change how the JSON
                // parses.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            }
            catch( Exception e) {
                // Failures are only logged, and the possibly empty text read so far is returned.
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
            // Runs on the UI thread. The panel is dismissed before any branch so it never stays
            // up.
            PanelCargando.dismiss(MisPedidosDetalleActivity.this);

            if(result.isEmpty())
            {
                Utilidades.mensajeJsonVacio(MisPedidosDetalleActivity.this);
                return;
            }

            try {
                // A fresh Gson parses the body. A null result, a missing retorno or malformed text
                // throws and is reported by the catch as an empty response.
                jsonDetallePedido.ordenesResult ordenesResult = new Gson().fromJson(result, jsonDetallePedido.ordenesResult.class);

                // Only code 1 counts as success. Then the item list is bound if present; otherwise
                // the list stays empty and no message appears.
                if(ordenesResult.getClienteOrdenesGetItemsResult().getRetorno().getCodigo() == 1)
                {
                    if(ordenesResult.getClienteOrdenesGetItemsResult().getInfo() != null)
                    {
                        MisPedidoDetalleList misPedidoDetalleList = new
                                MisPedidoDetalleList(MisPedidosDetalleActivity.this,ordenesResult.getClienteOrdenesGetItemsResult().getInfo());
                        listViewDetallePedido.setAdapter(misPedidoDetalleList);
                    }
                }
                else
                {
                    // Any other code shows the return-code message, while the header fields stay
                    // on screen.
                    Utilidades.mensajeRetornoJson0(MisPedidosDetalleActivity.this);
                }

            }
            catch (Exception exp)
            {
                Utilidades.mensajeJsonVacio(MisPedidosDetalleActivity.this);
            }
        }

    }
}

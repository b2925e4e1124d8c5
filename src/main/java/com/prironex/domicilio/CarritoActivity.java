/*
 * Shows the shopping cart kept in the shared MiApp object and drives checkout from it. Confirming
 * needs a logged-in user. It then asks MiApp's totals task for the order values and checks the
 * minimum order for the sale type. Next it asks the server whether the city or point of sale is
 * attending, fetches the enabled payment methods, and finally opens ConfirmarPedidoActivity with
 * those flags and the totals. Each network step is an AsyncTask that POSTs JSON and starts the
 * next step from its onPostExecute, so the chain fixes the order, while a shared loading panel is
 * shown and dismissed along the way.
 */
package com.prironex.domicilio;

import ClasesJson.JsonEstadoPagoTarjetaCredito;
import ClasesJson.JsonTiposMediosPagos;
import ClasesJson.jsonHorarioAtencion;
import ClasesJson.jsonPuntoDeVentaAtencion;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prironex.domicilio.Clases.DiviListCarrito;
import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.IniciarRegistrarUsuarioActivity;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Acts as the delegate of MiApp's totals task, so onTaskCalcularTotales is where checkout resumes
 * once confirmarPedido's calculation finishes.
 */
public class CarritoActivity extends AppCompatActivity implements MiApp.CalcularTotalesTaskWithDelegate.CalcularTotalesDelegate {

    //region Variables
    private TextView txtTotalCarrito2;
    /**
     * Bound in onCreate and bound again to a new adapter in onActivityResult when the confirmation
     * screen returns RESULT_OK.
     */
    private ListView listViewCarrito = null;
    /**
     * One Gson instance serves both for building request bodies and for parsing every server reply
     * in the inner tasks.
     */
    private Gson gson = new Gson();
    /**
     * Null until the first totals callback; getTiposPagos and getEstadoTarjetaCredito open the
     * confirmation screen only once this holds a value.
     */
    private MiApp.ValoresPedido valoresPedido = null;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrito);

        //region ToolBar
        RelativeLayout toolBar = findViewById(R.id.toolBarCarrito);
        // Tapping the toolbar closes the cart with the same exit animation that onBackPressed
        // uses.
        toolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
            }
        });
        //endregion

        //region Asociamos el ListView
        /* Carrito*/
        this.listViewCarrito = (ListView) findViewById(R.id.listViewCarrito);
        // Items come from the shared MiApp list, the same list confirmarPedido hands to the totals
        // task, so the list shown and the totals computed use the same data.
        DiviListCarrito diviListAdapter = new DiviListCarrito(this, ((MiApp) getApplicationContext()).ItemsCarrito, true);
        listViewCarrito.setAdapter(diviListAdapter);
        /* Texto total de carrito */
        this.txtTotalCarrito2 = (TextView) findViewById(R.id.txtTotalCarrito2);
        //endregion

        //region Boton para confirmar pedido
        Button butConfirmarPedido = Utilidades.buttonColorNaranjaOscuro((Button) findViewById(R.id.butConfirmarPedido));
        // Confirming is the entry point of the whole checkout chain, starting either at login or
        // directly at the totals calculation.
        butConfirmarPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Validamos si hay una sesion activa
                if (((MiApp) getApplicationContext()).getUsuarioLogin() == null) {
                    // Request code 50 ties this login screen to onActivityResult, which resumes
                    // confirmation only on RESULT_OK, so cancelling login leaves the cart as it
                    // was.
                    Intent intent = new Intent(CarritoActivity.this, IniciarRegistrarUsuarioActivity.class);
                    startActivityForResult(intent, 50);
                    overridePendingTransition(R.anim.activity_open_translate_up, R.anim.activity_close_scale);
                } else {
                    confirmarPedido();
                }
            }
        });
        //endregion

        /* Si el pedido es en mesa o llevar ocultamos el costo del domicilio*/
        if(((MiApp) getApplicationContext()).tipoVenta==Utilidades.TipoVenta.Mesa || ((MiApp) getApplicationContext()).tipoVenta==Utilidades.TipoVenta.Llevar)
        {
            // For Mesa and Llevar the delivery amount and its label are hidden; every other sale
            // type keeps both visible.
            findViewById(R.id.txtDomicilioCarrito).setVisibility(View.GONE);
            findViewById(R.id.txtDomicilioCarritoTexto).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The transition is overridden after super.onBackPressed so that leaving by the back
        // button looks the same as tapping the toolbar.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Request code 1 is the confirmation screen opened by the payment tasks; 50 is the login
        // screen opened by the confirm button.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // A new adapter over the shared items redraws the list after the
                        // confirmation screen returns RESULT_OK.
                        DiviListCarrito diviListAdapter = new DiviListCarrito(this, ((MiApp) getApplicationContext()).ItemsCarrito, true);
                        listViewCarrito.setAdapter(diviListAdapter);
                        return;
                }

            // A non-OK result for request 1 has no break in the inner switch, so control falls
            // into this case; its RESULT_OK check is then false and the method returns without
            // doing anything.
            case 50:
                if(resultCode == Activity.RESULT_OK)
                {
                    confirmarPedido();
                }
                return;
        }
    }

    //region Confirmar Pedido
    private void confirmarPedido() {
        // The panel shown here is dismissed in onTaskCalcularTotales, and each later network task
        // shows it again on its own.
        PanelCargando.showLoading(CarritoActivity.this);
        MiApp.ValoresCalcularTotales valoresCalcularTotales=new MiApp.ValoresCalcularTotales();
        valoresCalcularTotales.itemsCarrito=((MiApp) getApplicationContext()).ItemsCarrito;
        valoresCalcularTotales.tipoVenta=((MiApp) getApplicationContext()).tipoVenta;
        // Recargo limits come from the selected zone for Domicilio and from the selected point of
        // sale for Llevar or Mesa. Any other tipoVenta, or Domicilio with no zone selected, leaves
        // them at their defaults; onTaskCalcularTotales then asks for a city.
        if(((MiApp) getApplicationContext()).tipoVenta== Utilidades.TipoVenta.Domicilio && ((MiApp) getApplicationContext()).ZonaSeleccionada != null) {
            valoresCalcularTotales.RecaMaxi=((MiApp) getApplicationContext()).ZonaSeleccionada.getRecaMaxi();
            valoresCalcularTotales.RecaMini=((MiApp) getApplicationContext()).ZonaSeleccionada.getRecaMini();
            valoresCalcularTotales.RecaPorc=((MiApp) getApplicationContext()).ZonaSeleccionada.getRecaPorc();
        }
        else if(((MiApp) getApplicationContext()).tipoVenta==Utilidades.TipoVenta.Llevar||((MiApp) getApplicationContext()).tipoVenta==Utilidades.TipoVenta.Mesa)
        {
            valoresCalcularTotales.RecaMaxi=((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getRecaMaxi();
            valoresCalcularTotales.RecaMini=((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getRecaMini();
            valoresCalcularTotales.RecaPorc=((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getRecaPorc();
        }
        ((MiApp.CalcularTotalesTaskWithDelegate) new MiApp.CalcularTotalesTaskWithDelegate().execute(valoresCalcularTotales)).delegate=this;
    }

    @Override
    public void onTaskCalcularTotales(MiApp.ValoresPedido valoresPedido) {
        // Closes the panel from confirmarPedido before any check, so every branch below starts
        // with no loader showing.
        PanelCargando.dismiss(CarritoActivity.this);
        // Stored before branching so the payment tasks at the end of the chain can send it to the
        // confirmation screen.
        this.valoresPedido=valoresPedido;
        if(((MiApp) getApplicationContext()).tipoVenta==Utilidades.TipoVenta.Domicilio) {
            // The minimum check is inclusive on subtotal plus delivery: with RecaMini 20000, a
            // subtotal of 15000 plus delivery 3000 gives 18000 and shows the warning, while 17000
            // plus 3000 gives 20000 and goes on to the city schedule check.
            if (((MiApp) getApplicationContext()).ZonaSeleccionada != null) {
                /* Validamos que el pedido alcance el pedido minimo de domicilios de la zona*/
                if ((valoresPedido.subTotal+valoresPedido.domicilio) >= ((MiApp) getApplicationContext()).ZonaSeleccionada.getRecaMini()) {
                    //Validamos Si el establecimiento tiene horario de atencion programado.
                    new getHorarioAtencion().execute();
                } else {
                    // Each dialog is guarded by isFinishing because this callback arrives
                    // asynchronously and the activity may already be closing.
                    if (!isFinishing()) {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(CarritoActivity.this, SweetAlertDialog.WARNING_TYPE);
                        sweetAlertDialog.setTitleText("Información");
                        // The warning shows the zone's RecaMini formatted as money by
                        // Utilidades.convertirDinero.
                        sweetAlertDialog.setContentText("El pedido minimo es " + Utilidades.convertirDinero(((MiApp) getApplicationContext()).ZonaSeleccionada.getRecaMini()));
                        sweetAlertDialog.setConfirmText("Ok");
                        sweetAlertDialog.show();
                    }

                }
            } else {
                // With Domicilio but no zone selected, the confirm button of this dialog closes
                // the cart, so checkout cannot go on from here.
                if (!isFinishing()) {
                    /* Si no hay zona seleccionada pedimos que seleccione una ciudad */
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText("Información");
                    sweetAlertDialog.setContentText("Por favor seleccione una ciudad para continuar.");
                    sweetAlertDialog.setConfirmText("Aceptar");
                    sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            //region Cerramos el carrito
                            finish();
                            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
                            //endregion
                        }
                    });
                    sweetAlertDialog.show();
                }
            }
        }
        else if(((MiApp) getApplicationContext()).tipoVenta==Utilidades.TipoVenta.Llevar || ((MiApp) getApplicationContext()).tipoVenta==Utilidades.TipoVenta.Mesa)
        {
            // Llevar and Mesa have no zone minimum, and the only check is a total above zero, so
            // an empty cart stops here; a sale type matching neither branch ends the flow once the
            // panel is dismissed.
            if ((valoresPedido.subTotal+valoresPedido.domicilio) > 0) {
                //Validamos Si el establecimiento tiene horario de atencion programado.
                new getHorarioPuntoDeVentaAtencion().execute();
            } else {
                if (!isFinishing()) {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(CarritoActivity.this, SweetAlertDialog.WARNING_TYPE);
                    sweetAlertDialog.setTitleText("Información");
                    sweetAlertDialog.setContentText("Debe de agregar productos para confirmar el pedido.");
                    sweetAlertDialog.setConfirmText("Ok");
                    sweetAlertDialog.show();
                }
            }

        }
    }

    /**
     * Asks the server whether the selected point of sale is attending now, for Llevar and Mesa
     * orders; on success it chains getTiposPagos, otherwise it shows the attention hours taken
     * from the reply.
     */
    public class getHorarioPuntoDeVentaAtencion extends AsyncTask<String, String, String> {
        /**
         * Kept as a field so the finally block can disconnect it whichever step failed; it stays
         * null if openConnection never ran.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(CarritoActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(Constantes.dominioURL + "/Srv.svc/PuntoDeVenta/Atencion");
                urlConnection = (HttpURLConnection) url.openConnection();
                // setDoOutput(true) allows the JSON body to be written, and the two headers
                // declare JSON for both the body and the expected reply.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                String idPuntoDeVenta=String.valueOf(((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getId());
                // The body is built by MiApp from the point of sale id, so the JSON shape of this
                // request is defined there.
                String jsonInputString = ((MiApp) getApplicationContext()).jsonValidarPuntoDeVentaAtencion(idPuntoDeVenta);

                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(jsonInputString);

                // The body is flushed before getInputStream so it is fully written before the
                // reply is read.
                writer.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());// Stream
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // readLine drops the line breaks, so a reply spread over several lines is joined
                // into one string, which Gson still parses as JSON.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch (Exception e) {
                // Any failure, including an HTTP error status that makes getInputStream throw, is
                // only logged; whatever text was read is returned, usually an empty string that
                // onPostExecute reports.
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
        protected void onPostExecute(String res) {
            // An empty string means the request failed or the server sent nothing; the panel is
            // closed and the generic empty-reply message is shown.
            if (res.isEmpty()) {
                PanelCargando.dismiss(CarritoActivity.this);
                Utilidades.mensajeJsonVacio(CarritoActivity.this);
                return;
            }

            //Parseamos el resultados
            try
            {
                jsonPuntoDeVentaAtencion.jsonCiudadAtencionResult jsonPuntoDeVentaAtencion  = gson.fromJson(res, jsonPuntoDeVentaAtencion.jsonCiudadAtencionResult.class);
                // Codigo 1 means the point of sale is attending; the panel is left showing because
                // getTiposPagos dismisses it when it finishes.
                if(jsonPuntoDeVentaAtencion.getPuntoDeVentaAtencionResult().getCodigo()==1)
                {
                    //Obtenemos los tipos de medios de pagos
                    new getTiposPagos().execute();
                }
                else
                {
                    // Any other code closes the panel and shows the start and end hours carried in
                    // the same reply.
                    PanelCargando.dismiss(CarritoActivity.this);
                    if (!isFinishing()) {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(CarritoActivity.this, SweetAlertDialog.WARNING_TYPE);
                        sweetAlertDialog.setTitleText("Información");
                        sweetAlertDialog.setContentText("El horario de atención es de\n\n" + jsonPuntoDeVentaAtencion.getPuntoDeVentaAtencionResult().getHoraInic() + " a " + jsonPuntoDeVentaAtencion.getPuntoDeVentaAtencionResult().getHoraFina());
                        sweetAlertDialog.setConfirmText("Ok");
                        sweetAlertDialog.show();
                    }
                }
            } catch (Exception ex) {
                // Malformed JSON, or a missing nested result that makes the getter chain throw, is
                // reported the same way as an empty reply.
                PanelCargando.dismiss(CarritoActivity.this);
                Utilidades.mensajeJsonVacio(CarritoActivity.this);
            }
        }
    }

    /**
     * Same request pattern and flow as getHorarioPuntoDeVentaAtencion, but for Domicilio orders:
     * it asks whether the selected city is attending before the payment methods are fetched.
     */
    public class getHorarioAtencion extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(CarritoActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();

            try {
                // Only the endpoint and the body differ from the point of sale check; the
                // connection setup and reply reading are the same.
                URL url = new URL(Constantes.dominioURL + "/Srv.svc/Ciudades/Atencion");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                String idCiudad = String.valueOf(((MiApp) getApplicationContext()).getciudadPSeleccionada().getId());
                // The city comes from getciudadPSeleccionada, not from the zone
                // onTaskCalcularTotales checked, and the sale type is always sent as Domicilio's
                // value because only the Domicilio branch starts this task.
                String jsonInputString = ((MiApp) getApplicationContext()).jsonValidarHorarioCiudad(idCiudad, String.valueOf(Utilidades.TipoVenta.Domicilio.Valor()));

                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(jsonInputString);

                writer.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());// Stream
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch (Exception e) {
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
            // Returns the joined reply text, or an empty string when nothing could be read.
            return result.toString();
        }

        @Override
        protected void onPostExecute(String res) {
            // An empty reply closes the panel here since no later task will dismiss it.
            if (res.isEmpty()) {
                PanelCargando.dismiss(CarritoActivity.this);
                Utilidades.mensajeJsonVacio(CarritoActivity.this);
                return;
            }

            //Parseamos el resultados
            try
            {
                jsonHorarioAtencion.jsonCiudadAtencionResult jsonAtencion = gson.fromJson(res, jsonHorarioAtencion.jsonCiudadAtencionResult.class);
                // Codigo 1 means the city is attending and the chain moves on to the payment
                // methods, with the panel still showing.
                if(jsonAtencion.getCiudadesAtencionResult().getCodigo()==1)
                {
                    //Obtenemos los tipos de medios de pagos
                    new getTiposPagos().execute();
                }
                else
                {
                    // Outside the schedule the panel closes and the reply's start and end hours
                    // are shown.
                    PanelCargando.dismiss(CarritoActivity.this);
                    if (!isFinishing()) {
                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(CarritoActivity.this, SweetAlertDialog.WARNING_TYPE);
                        sweetAlertDialog.setTitleText("Información");
                        sweetAlertDialog.setContentText("El horario de atención es de\n\n" + jsonAtencion.getCiudadesAtencionResult().getHoraInic() + " a " + jsonAtencion.getCiudadesAtencionResult().getHoraFina());
                        sweetAlertDialog.setConfirmText("Ok");
                        sweetAlertDialog.show();
                    }
                }
            } catch (Exception ex) {
                // Parsing errors or a missing result object end here, reported as an empty reply.
                PanelCargando.dismiss(CarritoActivity.this);
                Utilidades.mensajeJsonVacio(CarritoActivity.this);
            }
        }
    }

    /**
     * Asks whether electronic card payment is active and opens the confirmation screen with that
     * single flag and the totals; unlike getTiposPagos it sends no other payment flags.
     */
    public class getEstadoTarjetaCredito extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(CarritoActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(Constantes.dominioURL + "/Srv.svc/Pago/Elec/Acti");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                // The body is an envelope whose ptPagoElecActi member holds a freshly constructed
                // PagoElecActi, serialized by Gson.
                JsonEstadoPagoTarjetaCredito.estadoPagoTarjetaCredito estadoPagoTarjetaCredito = new JsonEstadoPagoTarjetaCredito.estadoPagoTarjetaCredito();
                estadoPagoTarjetaCredito.ptPagoElecActi = new JsonEstadoPagoTarjetaCredito.PagoElecActi();
                String jsonInputString = gson.toJson(estadoPagoTarjetaCredito);

                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(jsonInputString);

                writer.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());// Stream
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch (Exception e) {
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
        protected void onPostExecute(String res) {
            // Dismissing first means every exit from this method, including the empty and error
            // paths, leaves the panel closed.
            PanelCargando.dismiss(CarritoActivity.this);

            if (res.isEmpty()) {
                Utilidades.mensajeJsonVacio(CarritoActivity.this);
                return;
            }

            //Parseamos el resultados
            try
            {
                if (valoresPedido != null) {

                    JsonEstadoPagoTarjetaCredito.JsonPagoElecActiResult jsonPagoElecActiResult = gson.fromJson(res, JsonEstadoPagoTarjetaCredito.JsonPagoElecActiResult.class);
                    // Card payment counts as active only when codigo is 1 and Activo reads SI in
                    // any letter case: codigo 1 with "si" gives true, while codigo 1 with "NO" or
                    // codigo 0 with "SI" gives false.
                    Boolean estadoPagoTarjetaCredito =(jsonPagoElecActiResult.getPagoElecActiResult().getCodigo()==1 && jsonPagoElecActiResult.getPagoElecActiResult().getActivo().toUpperCase().equals("SI"));

                    Intent intent = new Intent(CarritoActivity.this, ConfirmarPedidoActivity.class);
                    intent.putExtra("EstadoPagoTarjetaCredito", estadoPagoTarjetaCredito);
                    intent.putExtra("ValoresPedido", valoresPedido);
                    // Request code 1 makes onActivityResult redraw the cart when the confirmation
                    // screen returns RESULT_OK.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
                }
            }catch (Exception ex)
            {
                // Reached when the reply cannot be parsed or a nested value needed for the flag is
                // missing.
                Utilidades.mensajeJsonVacio(CarritoActivity.this);
            }
        }
    }

    /**
     * Fetches which payment methods the platform enables and turns the reply into one boolean per
     * method for ConfirmarPedidoActivity; both schedule checks end by starting this task.
     */
    public class getTiposPagos extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(CarritoActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(Constantes.dominioURL + "/Srv.svc/Plat/Pago");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                JsonTiposMediosPagos.tiposMediosPagos tiposMediosPagos = new JsonTiposMediosPagos.tiposMediosPagos();
                // The body is an envelope holding a freshly constructed PlatPago, serialized by
                // Gson like the other requests.
                tiposMediosPagos.ptPlatPago = new JsonTiposMediosPagos.PlatPago();
                String jsonInputString = gson.toJson(tiposMediosPagos);

                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(jsonInputString);

                writer.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());// Stream
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch (Exception e) {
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
        protected void onPostExecute(String res) {
            // The panel that survived the schedule check is closed here on every path.
            PanelCargando.dismiss(CarritoActivity.this);

            if (res.isEmpty()) {
                Utilidades.mensajeJsonVacio(CarritoActivity.this);
                return;
            }

            //Parseamos el resultados
            try
            {
                // With no totals stored there is nothing to confirm, so the reply is ignored and
                // the user stays on the cart.
                if (valoresPedido != null) {
                    JsonTiposMediosPagos.JsonPlatPagoResult jsonPlatPagoResult=gson.fromJson(res, JsonTiposMediosPagos.JsonPlatPagoResult.class);
                    // Every flag starts false, so a method is enabled only when its code appears
                    // in the list.
                    boolean EstadoPagoEfectivo=false;
                    boolean EstadoPagoDatafono=false;
                    boolean EstadoPagoTarjetaCredito=false;
                    boolean EstadoPagoPSE=false;
                    boolean EstadoPagoTarjetaCreditoRedeban =false;

                    // A retorno codigo other than 1 falls back to EstadoPagoEfectivo and
                    // EstadoPagoDatafono only, leaving card, PSE and Redeban card off.
                    if(jsonPlatPagoResult.getPlatPagoResult().getRetorno().getCodigo()==1)
                    {
                        List<JsonTiposMediosPagos.platPagoInfo> tiposPagos=jsonPlatPagoResult.getPlatPagoResult().getInfo();

                        // Codes are compared as the strings "1" to "5"; unknown codes are ignored
                        // and repeats just set the same flag again, so codes 1, 4 and 9 enable
                        // EstadoPagoEfectivo and EstadoPagoPSE and leave the rest false. A null
                        // list or null code throws and ends in the catch below.
                        for (JsonTiposMediosPagos.platPagoInfo platPagoInfo :  tiposPagos){
                            if(platPagoInfo.getCodigo().equals("1")){
                                EstadoPagoEfectivo=true;
                            }

                            if(platPagoInfo.getCodigo().equals("2")){
                                EstadoPagoDatafono=true;
                            }

                            if(platPagoInfo.getCodigo().equals("3")){
                                EstadoPagoTarjetaCredito=true;
                            }

                            if(platPagoInfo.getCodigo().equals("4")){
                                EstadoPagoPSE=true;
                            }

                            if(platPagoInfo.getCodigo().equals("5")){
                                EstadoPagoTarjetaCreditoRedeban=true;
                            }
                        }
                    }else {
                        EstadoPagoEfectivo=true;
                        EstadoPagoDatafono=true;
                    }

                    // ConfirmarPedidoActivity receives the five flags and the totals under these
                    // exact key names.
                    Intent intent = new Intent(CarritoActivity.this, ConfirmarPedidoActivity.class);
                    intent.putExtra("EstadoPagoEfectivo", EstadoPagoEfectivo);
                    intent.putExtra("EstadoPagoDatafono", EstadoPagoDatafono);
                    intent.putExtra("EstadoPagoTarjetaCredito", EstadoPagoTarjetaCredito);
                    intent.putExtra("EstadoPagoPSE", EstadoPagoPSE);
                    intent.putExtra("EstadoPagoTarjetaCreditoRedeban", EstadoPagoTarjetaCreditoRedeban);
                    intent.putExtra("ValoresPedido", valoresPedido);
                    // Request code 1 links the result back to the adapter rebuild in
                    // onActivityResult.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
                }
            }catch (Exception ex)
            {
                // A parse error skips navigation entirely and shows the generic empty-reply
                // message, with the panel already closed above.
                Utilidades.mensajeJsonVacio(CarritoActivity.this);
            }
        }
    }

    //endregion
}

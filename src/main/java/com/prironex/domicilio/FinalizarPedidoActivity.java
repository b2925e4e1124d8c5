/*
 * Shows the order summary before checkout and, once the user confirms, runs a chain of background
 * HTTP requests. The chain goes: a service-hours check, a PayU availability ping for card
 * payments, order creation, and then the card charge or PSE hand-off chosen by tipoPagoId. Each
 * AsyncTask starts the next one from its onPostExecute, so the steps run in that order, and the
 * loading panel opened by the hours check stays up until a branch ends the chain and dismisses it.
 * Order data comes from the intent extras read in onCreate and from shared MiApp state: cart, sale
 * type, selected city or point of sale, logged-in user, order code and coordinates.
 * finalizarPedido resets the shared cart and order code after success, while errorPagoOnline gives
 * the order code a fresh value and closes the screen.
 */
package com.prironex.domicilio;

import ClasesJson.JsonPagoPayu;
import ClasesJson.JsonPayu;
import ClasesJson.jsonHorarioAtencion;
import ClasesJson.jsonPedido;
import ClasesJson.jsonPuntoDeVentaAtencion;
import ClasesJson.jsonRedebanPago;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.ItemsCarrito;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Redeban;
import ClasesUtilidades.Utilidades;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prironex.domicilio.Clases.DiviListCarrito;
import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.MainActivity;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

public class FinalizarPedidoActivity extends AppCompatActivity {

    /**
     * Payer fields start as "" so they hold text even for payment types that never read the
     * extras. direccion, telefono and celular are set only for the sale type that uses them.
     * observacion becomes the text "null" when its extra is absent, because String.valueOf of a
     * missing value gives that.
     */
    private String formaPago, tipoPagoId, tarjetaLastFour = "", direccionPagador = "", telefonoPagador = "", emailPagador = "", direccion, telefono, celular, token = "", observacion;
    private MiApp.ValoresPedido valoresPedido;
    /**
     * Ids read with getInt, which yields 0 when a key is missing. enviarPedido copies DireccionId
     * and TelefonoId into every order, but ZonaId only into home-delivery orders.
     */
    public int ZonaId, TelefonoId, DireccionId;
    private Gson gson = new Gson();
    /**
     * numeroOrden is set by getEnviarPedido and read later by the payment callbacks when they show
     * the success dialog. firebaseToken is filled asynchronously by the listener in onCreate and
     * stays "" until it fires.
     */
    private String numeroOrden = "", firebaseToken = "";
    private String xmlPagoOnline = "";
    private int numeroIntento = 0;
    /**
     * Card data arrives only for tipoPagoId "3" and is read only by generarJsonPagoPayu. For every
     * other payment type these fields stay empty.
     */
    private String numeroTarjetaCredito = "", mes = "", año = "", cvv = "", tipoTarjetaCredito = "";
    /**
     * PayU takes the installment count as an int extra, while Redeban receives it as a string that
     * the Redeban task parses with Double.valueOf, so the default "1" becomes 1.0.
     */
    private int numeroCuotas = 1;
    private String numeroCuotasRedeban = "1";
    private String nombreTitular = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalizar_pedido);

        // The header back button closes the screen with the same animation pair as onBackPressed.
        ImageButton butAtrasFinalizar = (ImageButton) findViewById(R.id.butAtrasFinalizar);
        butAtrasFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
            }
        });

        ListView listViewFinalizarPedido = (ListView) findViewById(R.id.listViewFinalizarPedido);
        // The list is backed by the shared MiApp cart, the same list enviarPedido later walks to
        // build items and finalizarPedido clears after success.
        listViewFinalizarPedido.setAdapter(new DiviListCarrito(this, ((MiApp) this.getApplicationContext()).ItemsCarrito, false));

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // valoresPedido carries the subtotal, delivery charge, total and redemption amounts.
            // They are shown below and later used for the order body and as the amount charged by
            // either card gateway.
            valoresPedido = (MiApp.ValoresPedido) bundle.getSerializable("ValoresPedido");
            // String.valueOf on bundle.get turns a missing key into the text "null", so tipoPagoId
            // is not null when the bundle exists, and an absent id simply matches none of the
            // payment branches.
            formaPago = String.valueOf(bundle.get("FormaPago"));
            tipoPagoId = String.valueOf(bundle.get("TipoPagoId"));
            observacion = String.valueOf(bundle.get("Observacion"));

            ZonaId = bundle.getInt("ZonaId");
            TelefonoId = bundle.getInt("TelefonoId");
            DireccionId = bundle.getInt("DireccionId");

            // Only home delivery reads Direccion and Telefono. Pickup and table sales read Celular
            // instead, so the other two fields stay null for those sales.
            if (((MiApp) this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {
                direccion = String.valueOf(bundle.get("Direccion"));
                telefono = String.valueOf(bundle.get("Telefono"));
            } else if (((MiApp) this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
                celular = String.valueOf(bundle.get("Celular"));
            }

            // Redeban ("5") receives a card token and the last four digits instead of raw card
            // data. The token is later sent as card.token in the debit request.
            if (tipoPagoId.equals("5")) {
                token = bundle.getString("Token");
                tarjetaLastFour = bundle.getString("TarjetaLastFour");
                numeroCuotasRedeban = bundle.getString("NumeroCuotas");
            } else if (tipoPagoId.equals("3")) {
                nombreTitular = bundle.getString("NombreTitular");
                // Spaces are stripped, so a number typed in groups of four is sent as one run of
                // digits.
                numeroTarjetaCredito = String.valueOf(bundle.get("NumeroTarjetaCredito")).replace(" ", "");
                mes = bundle.getString("Mes");
                año = bundle.getString("Año");
                cvv = String.valueOf(bundle.get("CVV"));
                tipoTarjetaCredito = bundle.getString("TipoTarjetaCredito");
                numeroCuotas = bundle.getInt("NumeroCuotas");
                direccionPagador = bundle.getString("DireccionPagador");
                telefonoPagador = bundle.getString("TelefonoPagador");
                emailPagador = bundle.getString("EmailPagador");

                // Missing payer details fall back to the delivery address and phone, which are
                // null for pickup or table sales, and then to the logged-in user's email.
                if (direccionPagador == null)
                    direccionPagador = direccion;
                if (telefonoPagador == null)
                    telefonoPagador = telefono;
                if (emailPagador == null)
                    emailPagador = ((MiApp) this.getApplicationContext()).getUsuarioLogin().getInfo().getEmail();
            }
        }

        TextView txtSubTotal = (TextView) findViewById(R.id.txtSubTotal);
        TextView txtDomicilio = (TextView) findViewById(R.id.txtDomicilio);
        TextView txtTotal = (TextView) findViewById(R.id.txtTotal);

        // Amounts are formatted by Utilidades.convertirDinero; valoresPedido has to come from the
        // ValoresPedido extra for these lines to run.
        txtSubTotal.setText(Utilidades.convertirDinero(valoresPedido.subTotal));
        txtDomicilio.setText(Utilidades.convertirDinero(valoresPedido.domicilio));
        txtTotal.setText(Utilidades.convertirDinero(valoresPedido.total));

        RelativeLayout relativeLayoutRedencion = (RelativeLayout) findViewById(R.id.relativeLayoutredencion);
        RelativeLayout relativeLayoutTextos = (RelativeLayout) findViewById(R.id.relativeLayoutTextos);
        TextView txtTotalRedencion = (TextView) findViewById(R.id.txtTotalRedencion);
        TextView txtTotalRedencionDesc = (TextView) findViewById(R.id.txtTotalRedencionDesc);

        // One row serves both redemption kinds. If a discount and a coupon or voucher value are
        // both positive, the coupon value is written last and wins, so 5000 and 8000 show 8000.
        if (valoresPedido.totalDescuento > 0 || valoresPedido.valorCuponBono > 0) {
            txtTotalRedencionDesc.setText(valoresPedido.textoRegalo);
            if (valoresPedido.totalDescuento > 0) {
                txtTotalRedencion.setText(Utilidades.convertirDinero(valoresPedido.totalDescuento));
            }
            if (valoresPedido.valorCuponBono > 0) {
                txtTotalRedencion.setText(Utilidades.convertirDinero(valoresPedido.valorCuponBono));
            }
        } else {
            relativeLayoutRedencion.setVisibility(View.GONE);
            // Sin redención, el panel de textos queda en 160dp
            final float scale = getResources().getDisplayMetrics().density;
            // Half-pixel rounding before the cast: with density 2.625, 160 × 2.625 + 0.5 = 420.5,
            // which becomes 420 pixels.
            int pixels = (int) (160 * scale + 0.5f);
            ViewGroup.LayoutParams parms = relativeLayoutTextos.getLayoutParams();
            parms.height = pixels;
        }

        final TextView txtCliente = (TextView) findViewById(R.id.txtCliente);
        TextView txtCiudad = (TextView) findViewById(R.id.txtCiudad);
        TextView txtDireccion = (TextView) findViewById(R.id.txtDireccion);
        TextView txtCelular = (TextView) findViewById(R.id.txtCelular);
        TextView txtFormaPago = (TextView) findViewById(R.id.txtFormaPago);
        TextView txtObservacion = (TextView) findViewById(R.id.txtObservacion);
        ImageView imageViewPSE = (ImageView) findViewById(R.id.imageViewPSE);

        // Without the user's info the screen is closed. The name shown here, the order body and
        // the PayU buyer all read from this same info object.
        if (((MiApp) this.getApplicationContext()).getUsuarioLogin().getInfo() != null) {
            txtCliente.setText(((MiApp) this.getApplicationContext()).getUsuarioLogin().getInfo().getNombres() + " " + ((MiApp) this.getApplicationContext()).getUsuarioLogin().getInfo().getApellidos());
        } else {
            finish();
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
        }

        // Home delivery shows the selected city with the entered address and phone. Pickup and
        // table sales hide the delivery-charge panel and show the point of sale's city and address
        // with the mobile number, relabelling the phone title.
        if (((MiApp) this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {
            txtCiudad.setText(((MiApp) this.getApplicationContext()).getciudadPSeleccionada().getNombre());
            txtDireccion.setText(direccion);
            txtCelular.setText(telefono);
        } else if (((MiApp) this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
            findViewById(R.id.panelRecardoDomicilio).setVisibility(View.GONE);
            txtCiudad.setText(((MiApp) this.getApplicationContext()).puntosDeVentaSeleccionado.getCiudadDesc());
            txtDireccion.setText(((MiApp) this.getApplicationContext()).puntosDeVentaSeleccionado.getDireccion());
            txtCelular.setText(celular);
            ((TextView) findViewById(R.id.txtTituloTelefono)).setText("Celular:");
        }

        // The payment label follows tipoPagoId: Redeban appends the card's last four digits, PSE
        // shows a fixed label and its image, and any other type shows the FormaPago text.
        if (tipoPagoId.equals("5")) {
            txtFormaPago.setText(formaPago + " " + tarjetaLastFour);
            imageViewPSE.setVisibility(View.GONE);
        } else if (tipoPagoId.equals("4")) {
            imageViewPSE.setVisibility(View.VISIBLE);
            txtFormaPago.setText("Débito - PSE");
        } else {
            txtFormaPago.setText(formaPago);
            imageViewPSE.setVisibility(View.GONE);
        }

        txtObservacion.setText(observacion);

        // Each tap starts a new chain from the hours check, which opens the loading panel before
        // any request is sent.
        Button butFinalizarPedido = Utilidades.imageButtonColorVerde((Button) findViewById(R.id.butFinalizarPedido));
        butFinalizarPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new getHorarioAtencion().execute();
            }
        });

        // The Firebase token arrives asynchronously and is stored for enviarPedido, which sends
        // whatever firebaseToken holds at that moment, "" if the listener has not fired yet.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        firebaseToken = instanceIdResult.getToken();
                    }
                });
    }

    /**
     * First step of checkout: posts an availability request that depends on the sale type. Code 1
     * moves on to the PayU ping or to enviarPedido; any other code ends the chain and shows the
     * returned service hours.
     */
    public class getHorarioAtencion extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            // Opens the loading panel that the later tasks leave in place. Each terminal branch of
            // the chain dismisses it, either directly or before showing its result.
            PanelCargando.showLoading(FinalizarPedidoActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();

            try {
                URL url = null;
                String json = "";

                // Home delivery checks the selected city's hours, passing the delivery sale value.
                // Pickup and table sales check the selected point of sale by its id.
                if (((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {
                    int ciudadId = ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).getciudadPSeleccionada().getId();
                    json = ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).jsonValidarHorarioCiudad(String.valueOf(ciudadId), String.valueOf(Utilidades.TipoVenta.Domicilio.Valor()));
                    url = new URL(Constantes.dominioURL + "/Srv.svc/Ciudades/Atencion");
                } else if (((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
                    String PuntoDeVentaId = String.valueOf(((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).puntosDeVentaSeleccionado.getId());
                    json = ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).jsonValidarPuntoDeVentaAtencion(PuntoDeVentaId);
                    url = new URL(Constantes.dominioURL + "/Srv.svc/PuntoDeVenta/Atencion");
                }

                // The JSON body is written in one piece, and the response is read line by line
                // into result. Line breaks are dropped, which does not affect the JSON parse in
                // onPostExecute.
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(json);
                wr.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch (Exception e) {
                // Any exception lands here and leaves result with whatever was read so far,
                // normally nothing. This includes a failed connection or an HTTP error status that
                // makes getInputStream throw, and onPostExecute treats the empty text as a failed
                // request.
                e.printStackTrace();
            } finally {
                try {
                    // disconnect runs whether or not the request succeeded; urlConnection is null
                    // only if opening the connection never happened.
                    if (urlConnection != null)
                        urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty response dismisses the panel and shows the generic empty-response message.
            // A reply Gson cannot map ends the same way through the catch below.
            if (result.isEmpty()) {
                PanelCargando.dismiss(FinalizarPedidoActivity.this);
                Utilidades.mensajeJsonVacio(FinalizarPedidoActivity.this);
            } else {
                try {
                    String horaInicial = "";
                    String horaFinal = "";
                    int codigo = 0;

                    // Both response classes carry the same code, start-hour and end-hour fields
                    // under different wrappers, so only the parse target changes with the sale
                    // type.
                    if (((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {
                        jsonHorarioAtencion.jsonCiudadAtencionResult json = gson.fromJson(result, jsonHorarioAtencion.jsonCiudadAtencionResult.class);
                        codigo = json.getCiudadesAtencionResult().getCodigo();
                        horaInicial = json.getCiudadesAtencionResult().getHoraInic();
                        horaFinal = json.getCiudadesAtencionResult().getHoraFina();
                    } else if (((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
                        jsonPuntoDeVentaAtencion.jsonCiudadAtencionResult json = gson.fromJson(result, jsonPuntoDeVentaAtencion.jsonCiudadAtencionResult.class);
                        codigo = json.getPuntoDeVentaAtencionResult().getCodigo();
                        horaInicial = json.getPuntoDeVentaAtencionResult().getHoraInic();
                        horaFinal = json.getPuntoDeVentaAtencionResult().getHoraFina();
                    }

                    // Code 1 continues checkout; any other code stops here and shows the start and
                    // end hours returned by the server.
                    if (codigo == 1) {
                        // El pago con tarjeta de crédito (PayU) verifica primero el servicio
                        if (tipoPagoId.equals("3")) {
                            new getPingPayu().execute();
                        } else {
                            enviarPedido();
                        }
                    } else {
                        PanelCargando.dismiss(FinalizarPedidoActivity.this);
                        // isFinishing is checked because the activity may have been closed while
                        // the request was running, and showing a dialog on a finishing activity
                        // fails.
                        if (!isFinishing()) {
                            new SweetAlertDialog(FinalizarPedidoActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("Información")
                                    .setContentText("El horario de atención es de\n\n" + horaInicial + " a " + horaFinal)
                                    .setConfirmText("Ok")
                                    .show();
                        }
                    }
                } catch (Exception ex) {
                    PanelCargando.dismiss(FinalizarPedidoActivity.this);
                    Utilidades.mensajeJsonVacio(FinalizarPedidoActivity.this);
                }
            }
        }
    }

    /**
     * Runs only for PayU card payments. It sends a PING command with the merchant credentials and
     * goes on to enviarPedido only when the reply code is SUCCESS, so no order is created while
     * the gateway does not answer that way.
     */
    private class getPingPayu extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(Constantes.URLPayu);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                JsonPayu.jsonPayu json = new JsonPayu.jsonPayu();
                JsonPayu.MerchantPayu merchant = new JsonPayu.MerchantPayu();
                json.command = "PING";
                json.language = "es";
                // test takes Constantes.estadoTest, the same flag generarJsonPagoPayu puts in the
                // real transaction, so the ping and the charge use the same mode.
                json.test = Constantes.estadoTest;
                merchant.apiLogin = Constantes.apiLogin;
                merchant.apiKey = Constantes.apiKey;
                json.merchant = merchant;

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(gson.toJson(json));
                wr.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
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

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.isEmpty()) {
                PanelCargando.dismiss(FinalizarPedidoActivity.this);
                Utilidades.mensajeJsonVacio(FinalizarPedidoActivity.this);
            } else {
                JsonPayu.ResultadoPayu resultadoPayu = gson.fromJson(result, JsonPayu.ResultadoPayu.class);

                // Any code other than SUCCESS dismisses the panel and shows the online-payment
                // error; no order request is sent in that case.
                if (resultadoPayu.getCode().equals("SUCCESS")) {
                    enviarPedido();
                } else {
                    PanelCargando.dismiss(FinalizarPedidoActivity.this);
                    Utilidades.mensajeErrorPagoOnline(FinalizarPedidoActivity.this);
                }
            }
        }
    }

    /**
     * Posts the order body built by enviarPedido, with args[0] as the endpoint and args[1] as the
     * JSON. On code 1 it records the order number and routes by payment type, so the order is
     * created before any card charge is attempted.
     */
    public class getEnviarPedido extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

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

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.isEmpty()) {
                PanelCargando.dismiss(FinalizarPedidoActivity.this);
                Utilidades.mensajeJsonVacio(FinalizarPedidoActivity.this);
            } else {
                try {
                    jsonPedido.PedidoResult json = gson.fromJson(result, jsonPedido.PedidoResult.class);

                    // numeroOrden keeps the display number from getOrderNumber. The payment
                    // requests instead receive the separate getOrderNumberL value as their
                    // reference.
                    if (json.getOrdenesAddResult().getCodigo() == 1) {
                        numeroOrden = String.valueOf(json.getOrdenesAddResult().getOrderNumber());
                        // 5: Redeban, 3: PayU, 4: PSE; el resto finaliza sin pago en línea
                        if (tipoPagoId.equals("5")) {
                            new getEnviarPagoRedeban().execute(json.getOrdenesAddResult().getOrderNumberL());
                        } else if (tipoPagoId.equals("3")) {
                            new getEnviarPagoPayu().execute(json.getOrdenesAddResult().getOrderNumberL());
                        } else {
                            PanelCargando.dismiss(FinalizarPedidoActivity.this);
                            // PSE dismisses the panel and passes the bank redirect URL, return URL
                            // and order number to DebitoPSEActivity. finalizarPedido is not called
                            // on this path, so the cart and order code stay as they are.
                            if (tipoPagoId.equals("4")) {
                                Intent i = new Intent(FinalizarPedidoActivity.this, DebitoPSEActivity.class);
                                i.putExtra("UrlEnviPSE", json.getOrdenesAddResult().getPse().getUrlEnvi());
                                i.putExtra("UrlRespPSE", json.getOrdenesAddResult().getPse().getUrlResp());
                                i.putExtra("NumeroOrden", numeroOrden);
                                FinalizarPedidoActivity.this.startActivity(i);
                                FinalizarPedidoActivity.this.overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
                            } else {
                                // Payment types without an online step finish at once, with an
                                // empty approval number so the dialog shows only the order number.
                                finalizarPedido(numeroOrden, "");
                            }
                        }
                    } else {
                        // A code other than 1 shows Utilidades.mensajeRetornoJson0 and ends the
                        // chain without any payment.
                        PanelCargando.dismiss(FinalizarPedidoActivity.this);
                        Utilidades.mensajeRetornoJson0(FinalizarPedidoActivity.this);
                    }
                } catch (Exception ex) {
                    PanelCargando.dismiss(FinalizarPedidoActivity.this);
                    Utilidades.mensajeJsonVacio(FinalizarPedidoActivity.this);
                }
            }
        }
    }

    /**
     * Charges the tokenized card through the Redeban debit endpoint, with args[0] as the order
     * reference. A new auth token is computed from the app code and key on every call.
     */
    private class getEnviarPagoRedeban extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(Constantes.dominioGlobalPlay + "/v2/transaction/debit/");
                // The token is obtained before the connection opens and is sent in the Auth-Token
                // header. If generating it throws, the catch leaves result empty and the user sees
                // the payment error.
                String autheoToken = Redeban.getAuthToken(Constantes.REDEBAN_SERVER_APP_CODE, Constantes.REDEBAN_SERVER_APP_KEY);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Auth-Token", autheoToken);

                jsonRedebanPago.Pago pago = new jsonRedebanPago.Pago();
                jsonRedebanPago.Card card = new jsonRedebanPago.Card();
                jsonRedebanPago.User user = new jsonRedebanPago.User();
                jsonRedebanPago.Order order = new jsonRedebanPago.Order();

                card.token = token;
                user.id = ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid();
                user.email = ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).getUsuarioLogin().getInfo().getEmail();
                // The charged amount is valoresPedido.total, the same value placed in the order's
                // single payment line. dev_reference links the charge to the created order.
                order.amount = valoresPedido.total;
                order.description = "Wingz App Android";
                order.dev_reference = args[0];
                // Double.valueOf parses the string count, so "3" becomes 3.0. A null or
                // non-numeric count throws inside the try and the task ends with an empty result.
                order.installments = Double.valueOf(numeroCuotasRedeban);
                order.vat = 0.0;
                pago.card = card;
                pago.user = user;
                pago.order = order;

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(gson.toJson(pago));
                wr.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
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

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            // The panel is dismissed before the result is examined, so both the success dialog and
            // the error dialog appear over the normal screen.
            PanelCargando.dismiss(FinalizarPedidoActivity.this);
            if (result.isEmpty()) {
                errorPagoOnline("");
            } else {
                jsonRedebanPago.PagoResult json = gson.fromJson(result, jsonRedebanPago.PagoResult.class);
                // Success needs both no error object and a transaction status of exactly
                // "success". Otherwise the status and message, or the error type, become the
                // detail text of the error dialog before the screen closes.
                if (json.getError() == null) {
                    if (json.getTransaction().getStatus().equals("success")) {
                        finalizarPedido(numeroOrden, json.getTransaction().getAuthorization_code());
                    } else {
                        errorPagoOnline(json.getTransaction().getStatus() + "\n\n" + json.getTransaction().getMessage());
                    }
                } else {
                    errorPagoOnline(json.getError().getType());
                }
            }
        }
    }

    /**
     * Submits the card charge built by generarJsonPagoPayu, using args[0] as the reference code
     * and the order total as the value.
     */
    private class getEnviarPagoPayu extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(Constantes.URLPayu);
                String jsonPayu;

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                // The body is built on the background thread from the activity fields filled in
                // onCreate; none of them change after onCreate.
                jsonPayu = generarJsonPagoPayu(args[0], valoresPedido.total);

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(jsonPayu);
                wr.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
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

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            PanelCargando.dismiss(FinalizarPedidoActivity.this);
            if (result.isEmpty()) {
                errorPagoOnline("");
            } else {
                JsonPagoPayu.ResultadoPayuPago resultadoPayuPago = gson.fromJson(result, JsonPagoPayu.ResultadoPayuPago.class);

                // Approval needs both the top-level code SUCCESS and the transaction state
                // APPROVED. Any other state shows that state and the response code, and a code
                // other than SUCCESS shows the error with no detail.
                if (resultadoPayuPago.getCode().equals("SUCCESS")) {
                    if (resultadoPayuPago.getTransactionResponse().getState().equals("APPROVED")) {
                        finalizarPedido(numeroOrden, resultadoPayuPago.getTransactionResponse().getAuthorizationCode());
                    } else {
                        errorPagoOnline(resultadoPayuPago.getTransactionResponse().getState() + "\n\n" + resultadoPayuPago.getTransactionResponse().getResponseCode());
                    }
                } else {
                    errorPagoOnline("");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same closing animation pair as the header back button and the failure path.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
    }

    /**
     * Builds the order JSON from the user's data, the sale-type fields, the cart and the payment,
     * then starts getEnviarPedido. It runs on the main thread, called from either the hours check
     * or the PayU ping.
     */
    private void enviarPedido() {
        jsonPedido.Pedido jsonPedido = new jsonPedido.Pedido();
        jsonPedido.ptOrden ptOrden = new jsonPedido.ptOrden();
        jsonPedido.PedidoPagos pedidoItemsPagos = new jsonPedido.PedidoPagos();

        // Appends the installed app version to whatever Version value a new ptOrden starts with,
        // joined by a dash.
        ptOrden.Version = ptOrden.Version+"-"+Utilidades.getVersionInstalada(this);
        ptOrden.Id = "";
        ptOrden.Marca = 6;
        ptOrden.ClienteId = ((MiApp) this.getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid();
        ptOrden.Email = ((MiApp) this.getApplicationContext()).getUsuarioLogin().getInfo().getEmail();
        ptOrden.TipoDocu = ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).getUsuarioLogin().getInfo().getTipoDocu();
        ptOrden.Documento = ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).getUsuarioLogin().getInfo().getNumeDocu();
        ptOrden.RazoSoci = "";
        ptOrden.Nombres = ((MiApp) this.getApplicationContext()).getUsuarioLogin().getInfo().getNombres();
        ptOrden.Apellidos = ((MiApp) this.getApplicationContext()).getUsuarioLogin().getInfo().getApellidos();
        ptOrden.Observaciones = observacion;
        ptOrden.DireId = DireccionId;
        ptOrden.TeleId = TelefonoId;

        ptOrden.Lon = ((MiApp) this.getApplicationContext()).Longitud;
        ptOrden.Lat = ((MiApp) this.getApplicationContext()).Latitud;
        // codigoPedido is the shared order code. errorPagoOnline replaces it with a new UUID and
        // finalizarPedido clears it, so an order sent again after a failed payment carries a
        // different code.
        ptOrden.Codigo = ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).codigoPedido;
        ptOrden.Guid = "";
        ptOrden.Numero = 0.0;
        // Recargo gets the delivery charge and Total gets the subtotal, not valoresPedido.total;
        // the full total appears only in the payment line built below.
        ptOrden.Recargo = valoresPedido.domicilio;
        ptOrden.Total = valoresPedido.subTotal;
        ptOrden.Vtv = ((MiApp) this.getApplicationContext()).tipoVenta.Valor();

        ptOrden.TokeNoti = firebaseToken;
        ptOrden.Plataforma = "Android " + Build.MANUFACTURER + " " + Build.MODEL;

        // Home delivery sends the city, the selected zone's Vbr id, the zone id and the entered
        // address and phone. Pickup and table sales send the point of sale's city, its id as Vbr,
        // zone -1, no address, and the mobile number as both Telefono and Movil.
        if (((MiApp) this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {
            ptOrden.CiudId = ((MiApp) this.getApplicationContext()).getciudadPSeleccionada().getId();
            ptOrden.Vbr = ((MiApp) this.getApplicationContext()).ZonaSeleccionada.getVbrId();
            ptOrden.ZonaId = ZonaId;

            ptOrden.Direccion = direccion;
            ptOrden.Telefono = telefono;
            ptOrden.Movil = "";
        } else if (((MiApp) this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
            ptOrden.CiudId = ((MiApp) this.getApplicationContext()).puntosDeVentaSeleccionado.getCiudadId();
            ptOrden.Vbr = ((MiApp) this.getApplicationContext()).puntosDeVentaSeleccionado.getId();
            ptOrden.ZonaId = -1;

            ptOrden.Direccion = "";
            ptOrden.Telefono = celular;
            ptOrden.Movil = celular;
        }

        ArrayList<jsonPedido.PedidoItems> pedidoItemsList = new ArrayList<>();

        // Products and redemption products become order items, numbered by their 1-based cart
        // position. With a cart of product, coupon, product, the two items are numbered 1 and 3.
        for (int i = 0; i < ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).ItemsCarrito.size(); i++) {
            ItemsCarrito item = ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).ItemsCarrito.get(i);

            if (item.tipoItem == Utilidades.TipoItemCarrito.productoRedencion || item.tipoItem == Utilidades.TipoItemCarrito.producto) {
                jsonPedido.PedidoItems pedidoItems = new jsonPedido.PedidoItems();

                pedidoItems.NumeItem = i + 1;
                pedidoItems.ProductoId = item.ProductoId;
                pedidoItems.DiviId = item.DiviId;
                pedidoItems.DiviCant = item.DiviCant;
                pedidoItems.DiviDetaId = item.DiviDetaId;
                pedidoItems.DiviDetaCant = item.DiviDetaCant;
                pedidoItems.SaborId = item.SaborId;
                pedidoItems.PrecioId = item.PrecioId;
                pedidoItems.Precio = item.PrecioUnitario;

                ArrayList<jsonPedido.PedidoSubItems> pedidoSubItemsList = new ArrayList<>();

                // A null SubItem list still yields an empty SubItems list, not a null one.
                if (item.SubItem != null) {
                    for (int e = 0; e < item.SubItem.size(); e++) {
                        jsonPedido.PedidoSubItems pedidoSubItems = new jsonPedido.PedidoSubItems();

                        pedidoSubItems.DiviId = item.SubItem.get(e).DiviId;
                        pedidoSubItems.DiviCant = item.SubItem.get(e).DiviCant;
                        pedidoSubItems.DiviDetaId = item.SubItem.get(e).DiviDetaId;
                        pedidoSubItems.DiviDetaCant = item.SubItem.get(e).DiviDetaCant;
                        pedidoSubItems.SaborId = item.SubItem.get(e).SaborId;
                        pedidoSubItems.PrecioId = item.SubItem.get(e).PrecioId;
                        pedidoSubItems.Precio = item.SubItem.get(e).Precio;

                        pedidoSubItemsList.add(pedidoSubItems);
                    }
                }

                pedidoItems.SubItems = pedidoSubItemsList;

                pedidoItemsList.add(pedidoItems);
            } else if (item.tipoItem == Utilidades.TipoItemCarrito.bono || item.tipoItem == Utilidades.TipoItemCarrito.convenio || item.tipoItem == Utilidades.TipoItemCarrito.cupon || item.tipoItem == Utilidades.TipoItemCarrito.descuento || item.tipoItem == Utilidades.TipoItemCarrito.regalo) {
                ArrayList<jsonPedido.RedeProd> redeProdList = new ArrayList<>();
                ArrayList<jsonPedido.Rede> rede = ptOrden.Rede != null ? ptOrden.Rede : new ArrayList<jsonPedido.Rede>();
                jsonPedido.Rede redeJson = new jsonPedido.Rede();

                redeJson.Id = (int) item.redencion.getDetaId();
                redeJson.Codigo = item.codigoTipo;
                redeJson.Codigo1 = item.codigo1;
                redeJson.Codigo2 = item.codigo2;

                // La redención no puede superar el valor del pedido
                if ((valoresPedido.subTotal + valoresPedido.domicilio) >= item.Valor) {
                    redeJson.Valor = item.Valor;
                } else {
                    redeJson.Valor = valoresPedido.subTotal + valoresPedido.domicilio;
                }
                redeJson.Referencia = "";

                // Every redemption product in the cart is attached to each Rede entry, with
                // NumeItem matching the cart position used for the same product in the item list.
                for (int a = 0; a < ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).ItemsCarrito.size(); a++) {
                    ItemsCarrito itemProductoRedencion = ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).ItemsCarrito.get(a);

                    if (itemProductoRedencion.tipoItem == Utilidades.TipoItemCarrito.productoRedencion) {
                        jsonPedido.RedeProd pedidoRedeProd = new jsonPedido.RedeProd();

                        pedidoRedeProd.VrgpId = itemProductoRedencion.VrgpId;
                        pedidoRedeProd.VrgpdId = itemProductoRedencion.VrgpdId;
                        pedidoRedeProd.VpId = itemProductoRedencion.ProductoId;
                        pedidoRedeProd.DescCort = itemProductoRedencion.Nombre;
                        pedidoRedeProd.CantTota = itemProductoRedencion.DiviCant;
                        pedidoRedeProd.ValoUnit = itemProductoRedencion.PrecioUnitario;
                        pedidoRedeProd.NumeItem = a + 1;

                        redeProdList.add(pedidoRedeProd);
                    }
                }

                redeJson.Prod = redeProdList;
                rede.add(redeJson);
                ptOrden.Rede = rede;
            }
        }

        ptOrden.Items = pedidoItemsList;

        ArrayList<jsonPedido.PedidoPagos> pedidoItemsPagosArray = new ArrayList<>();

        // A total of 0 or less sends an empty Pagos list instead of a payment line; otherwise
        // there is exactly one line, of the chosen type, for the full total.
        if (valoresPedido.total > 0) {
            pedidoItemsPagos.Tipo = tipoPagoId;
            pedidoItemsPagos.Valor = valoresPedido.total;
            pedidoItemsPagos.Referencia = "";
            pedidoItemsPagos.Observaciones = "";
            pedidoItemsPagosArray.add(pedidoItemsPagos);
        }

        ptOrden.Pagos = pedidoItemsPagosArray;

        jsonPedido.ptOrden = ptOrden;

        // The chain continues in getEnviarPedido with the order endpoint and the Gson-serialized
        // body.
        new getEnviarPedido().execute(Constantes.dominioURL + "/Srv.svc/Ordenes/Add", gson.toJson(jsonPedido));
    }

    /**
     * Runs after the order is confirmed, and after an approved charge when one applies. It resets
     * the shared cart, order code and coordinates before the isFinishing check, so they are
     * cleared even when no dialog can be shown.
     */
    public void finalizarPedido(final String numeroPedido, String numeroAprobacion) {
        ((MiApp) this.getApplicationContext()).ItemsCarrito.clear();
        ((MiApp) this.getApplicationContext()).codigoPedido = "";
        ((MiApp) this.getApplicationContext()).Longitud = "0";
        ((MiApp) this.getApplicationContext()).Latitud = "0";

        if (!isFinishing()) {
            final SweetAlertDialog alert = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
            alert.setTitleText("Pedido enviado con exito");

            // An empty approval number, as passed for payments without an online step, leaves the
            // approval line out of the message.
            if (numeroAprobacion.isEmpty()) {
                alert.setContentText("Número de pedido \n\n" + numeroPedido);
            } else {
                alert.setContentText("Número de pedido \n\n" + numeroPedido + "\n\nNúmero de aprobación " + numeroAprobacion);
            }
            alert.setConfirmText("Aceptar");
            // Both buttons return to MainActivity with FLAG_ACTIVITY_CLEAR_TOP. Confirm passes
            // TusPedidos false, while the cancel button, labelled to view orders, passes
            // PedidosActuales true.
            alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    alert.dismiss();
                    Intent i = new Intent(FinalizarPedidoActivity.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("TusPedidos", false);
                    FinalizarPedidoActivity.this.startActivity(i);
                }
            });
            alert.setCancelText("Ver pedidos");
            alert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    alert.dismiss();
                    Intent i = new Intent(FinalizarPedidoActivity.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("PedidosActuales", true);
                    FinalizarPedidoActivity.this.startActivity(i);
                }
            });
            alert.show();
        }
    }

    /**
     * Shared failure path of both card-charge tasks; mensaje adds detail after the fixed text and
     * may be empty.
     */
    public void errorPagoOnline(String mensaje) {
        // Nuevo código para que el reintento se registre como otro pedido
        ((MiApp) this.getApplicationContext()).codigoPedido = UUID.randomUUID().toString();

        if (!isFinishing()) {
            final SweetAlertDialog alert = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
            alert.setTitleText("Conexión");
            alert.setContentText("No se pudo procesar la solicitud de pago.\n\n" + mensaje);
            alert.setConfirmText("Ok");
            // Closing the dialog in any way sets RESULT_CANCELED and finishes this screen,
            // returning to the previous step with the cart untouched.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    setResult(RESULT_CANCELED);
                    finish();
                    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
                }
            });
            alert.show();
        }
    }

    /**
     * Builds the PayU SUBMIT_TRANSACTION body for a direct authorization and capture with the card
     * data from the extras. referenceCode ties the charge to the created order and also feeds the
     * signature. For pickup or table sales, ciudad holds the point of sale's name.
     */
    public String generarJsonPagoPayu(String referenceCode, double valor) {
        String ciudad = "";

        if (((MiApp) this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {
            ciudad = ((MiApp) this.getApplicationContext()).getciudadPSeleccionada().getNombre();
        } else if (((MiApp) this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
            ciudad = ((MiApp) this.getApplicationContext()).puntosDeVentaSeleccionado.getNombre();
        }

        JsonPagoPayu jsonPagoPayu = new JsonPagoPayu();
        JsonPagoPayu.Merchant merchant = new JsonPagoPayu.Merchant();
        JsonPagoPayu.Transaction transaction = new JsonPagoPayu.Transaction();
        JsonPagoPayu.Order order = new JsonPagoPayu.Order();
        JsonPagoPayu.Payer payer = new JsonPagoPayu.Payer();
        JsonPagoPayu.CreditCard creditCard = new JsonPagoPayu.CreditCard();
        JsonPagoPayu.ExtraParameters extraParameters = new JsonPagoPayu.ExtraParameters();

        merchant.apiLogin = Constantes.apiLogin;
        merchant.apiKey = Constantes.apiKey;
        jsonPagoPayu.merchant = merchant;

        transaction.type = "AUTHORIZATION_AND_CAPTURE";
        transaction.paymentCountry = "CO";
        transaction.ipAddress = "127.0.0.1";
        // paymentMethod is the card type extra passed through as received.
        transaction.paymentMethod = tipoTarjetaCredito;

        JsonPagoPayu.AdditionalValues additionalValue = new JsonPagoPayu.AdditionalValues();
        JsonPagoPayu.Buyer buyer = new JsonPagoPayu.Buyer();
        JsonPagoPayu.ShippingAddress shippingAddress = new JsonPagoPayu.ShippingAddress();
        // For pickup or table sales direccion and telefono are null, and Gson's default settings
        // leave null fields out of the JSON.
        shippingAddress.street1 = direccion;
        shippingAddress.street2 = "";
        shippingAddress.city = ciudad;
        shippingAddress.state = "";
        shippingAddress.country = "CO";
        shippingAddress.postalCode = "";
        shippingAddress.phone = telefono;

        order.accountId = Constantes.accountId;
        order.referenceCode = referenceCode;
        order.description = "Wingz App Android";
        order.language = "es";
        // The signature uses the same referenceCode and String.valueOf of the double value, so a
        // total of 50000 is signed as "50000.0".
        order.signature = generarFirmaPayu(referenceCode, String.valueOf(valor));
        order.notifyUrl = "http://payu.tienda.example/confirmacion";

        JsonPagoPayu.Tx_value tx_value = new JsonPagoPayu.Tx_value();
        tx_value.currency = "COP";
        tx_value.value = valor;
        additionalValue.TX_VALUE = tx_value;

        JsonPagoPayu.Tx_tax tx_tax = new JsonPagoPayu.Tx_tax();
        tx_tax.currency = "COP";
        // TX_TAX is 0.08 of the value and TX_TAX_RETURN_BASE is the remainder, so a value of 50000
        // gives 4000 and 46000.
        tx_tax.value = valor * 0.08;
        additionalValue.TX_TAX = tx_tax;

        JsonPagoPayu.Tx_tax_return_base tx_tax_return_base = new JsonPagoPayu.Tx_tax_return_base();
        tx_tax_return_base.currency = "COP";
        tx_tax_return_base.value = valor - tx_tax.value;
        additionalValue.TX_TAX_RETURN_BASE = tx_tax_return_base;

        // The buyer is the logged-in user, while the payer below is the cardholder, with the name
        // and contact details from the extras or their fallbacks.
        buyer.merchantBuyerId = ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).getUsuarioLogin().getInfo().getNumeDocu();
        buyer.fullName = ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).getUsuarioLogin().getInfo().getNombres() + " " + ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).getUsuarioLogin().getInfo().getApellidos();
        buyer.emailAddress = ((MiApp) FinalizarPedidoActivity.this.getApplicationContext()).getUsuarioLogin().getInfo().getEmail();
        buyer.contactPhone = telefono;
        buyer.dniNumber = "";
        buyer.shippingAddress = shippingAddress;

        order.additionalValues = additionalValue;
        order.buyer = buyer;
        order.shippingAddress = shippingAddress;
        transaction.order = order;

        JsonPagoPayu.BillingAddress billingAddress = new JsonPagoPayu.BillingAddress();
        payer.merchantPayerId = "";
        payer.fullName = nombreTitular;
        payer.emailAddress = emailPagador;
        payer.contactPhone = telefonoPagador;
        payer.dniNumber = "";
        billingAddress.street1 = direccionPagador;
        billingAddress.street2 = "";
        billingAddress.city = ciudad;
        billingAddress.state = "";
        billingAddress.country = "CO";
        billingAddress.postalCode = "";
        billingAddress.phone = telefonoPagador;

        payer.billingAddress = billingAddress;
        transaction.payer = payer;

        creditCard.number = numeroTarjetaCredito;
        creditCard.securityCode = cvv;
        // The expiration date is sent as year, a slash, then month, from the two separate extras.
        creditCard.expirationDate = año + "/" + mes;
        creditCard.name = nombreTitular;
        transaction.creditCard = creditCard;

        // numeroCuotas holds the int extra, which getInt makes 0 when the key is missing,
        // replacing the field's starting value of 1.
        extraParameters.INSTALLMENTS_NUMBER = numeroCuotas;
        transaction.extraParameters = extraParameters;

        jsonPagoPayu.test = Constantes.estadoTest;
        jsonPagoPayu.language = "es";
        jsonPagoPayu.command = "SUBMIT_TRANSACTION";
        jsonPagoPayu.transaction = transaction;
        return gson.toJson(jsonPagoPayu);
    }

    /**
     * Returns Utilidades.md5 over apiKey, merchantId, referenceCode, amount and the currency code
     * joined by "~". For reference 123 and amount "50000.0", the input ends in "~123~50000.0~COP".
     */
    public String generarFirmaPayu(String referenceCode, String amount) {
        return Utilidades.md5(Constantes.apiKey + "~" + Constantes.merchantId + "~" + referenceCode + "~" + amount + "~COP");
    }
}

/*
 * Collects a credit card from a CreditCardForm, either typed in or filled from a card.io scan,
 * checks it together with a holder name, and builds a jsonRedebanAddCard.AddCard that also carries
 * the logged-in user's id and email. The request is serialized with Gson and posted as JSON by the
 * getAgregarTarjeta AsyncTask to the "/v2/card/add" endpoint under Constantes.dominioGlobalPlay.
 * onPostExecute parses the reply and shows one dialog per outcome. Only the "valid" and "review"
 * statuses set RESULT_OK and close the screen once the dialog is confirmed. onCreate also copies
 * order data from the launching intent's extras into fields.
 */
package com.prironex.domicilio;

import ClasesJson.jsonRedebanAddCard;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Redeban;
import ClasesUtilidades.Utilidades;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.devmarvel.creditcardentry.library.CardValidCallback;
import com.devmarvel.creditcardentry.library.CreditCard;
import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;
import com.google.gson.Gson;

import io.card.payment.CardIOActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class AgregarTarjetaCreditoActivity extends AppCompatActivity {
    private EditText txtNombreTitular;
    /**
     * One Gson instance serves both directions: serializing the request in the add button's
     * listener and parsing the reply in onPostExecute.
     */
    private Gson gson = new Gson();
    private CreditCardForm creditCardForm;
    private Button butAgregarTarjetaCredito;
    private MiApp.ValoresPedido valoresPedido;
    /**
     * Filled with String.valueOf on the extra's Object value, so a missing extra becomes the
     * four-character text "null", not a null reference.
     */
    private String direccion, observacion, telefono, celular, formaPago, tipoPagoId;
    /**
     * Bundle.getInt returns 0 for any of these keys that are absent from the extras.
     */
    public int ZonaId,TelefonoId, DireccionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_tarjeta_credito);

        // When the activity is started without extras, every order field keeps its default of null
        // or 0.
        Bundle extra_get = getIntent().getExtras();
        if (extra_get != null) {
            valoresPedido = (MiApp.ValoresPedido) extra_get.getSerializable("ValoresPedido");

            // Which contact extras are read depends on the app-wide tipoVenta. Domicilio reads
            // Direccion and Telefono, Llevar or Mesa read Celular, and any other value reads
            // neither.
            if ((((MiApp) this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio)) {
                direccion = String.valueOf(extra_get.get("Direccion"));
                telefono = String.valueOf(extra_get.get("Telefono"));
            } else if (((MiApp) this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar
                    || ((MiApp) this.getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
                celular = String.valueOf(extra_get.get("Celular"));
            }

            formaPago = String.valueOf(extra_get.get("FormaPago"));
            tipoPagoId = String.valueOf(extra_get.get("TipoPagoId"));
            observacion = String.valueOf(extra_get.get("Observacion"));
            ZonaId = extra_get.getInt("ZonaId");
            TelefonoId = extra_get.getInt("TelefonoId");
            DireccionId = extra_get.getInt("DireccionId");
        }

        txtNombreTitular= ((EditText) findViewById(R.id.txtNombreTitular));
        // The AllCaps filter upper-cases the name as it is typed, so card.holder_name is always
        // sent in capitals.
        txtNombreTitular.setFilters(new InputFilter [] {new InputFilter.AllCaps()});

        ((ImageButton) findViewById(R.id.butAtras)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // The same animation pair is used by onBackPressed and by the success dialogs, so
                // every way of leaving this screen animates alike.
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
            }
        });

        ((TextView) findViewById(R.id.butEscanearTarjeta)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent scanIntent = new Intent(AgregarTarjetaCreditoActivity.this, CardIOActivity.class);
                // The scan insists on expiry and CVV but not on a postal code. Manual entry inside
                // the scanner is suppressed, so the scanner only returns scanned data.
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
                scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_INSTRUCTIONS, "Mantén la tarjeta aquí.\n" + "Se escaneará automáticamente.");
                // Request code 100 is the value onActivityResult checks before it reads the scan
                // result.
                startActivityForResult(scanIntent, 100);
            }
        });

        creditCardForm = (CreditCardForm) findViewById(R.id.creditCardForm);
        creditCardForm.requestFocus();
        creditCardForm.setOnCardValidCallback(new CardValidCallback() {
            @Override
            public void cardValid(CreditCard creditCard) {


            }
        });

        butAgregarTarjetaCredito = (Button) findViewById(R.id.butAgregarTarjetaCredito);
        // The reference is replaced with whatever imageButtonColorVerde returns, and the click
        // listener below is attached to that returned instance.
        butAgregarTarjetaCredito = Utilidades.imageButtonColorVerde(butAgregarTarjetaCredito);
        butAgregarTarjetaCredito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card is validated first and the holder name second, so an invalid card
                // reports the card error even when the name is empty as well.
                if (creditCardForm.isCreditCardValid()) {
                    // The name must have at least two characters, so a single letter such as "A"
                    // is rejected with the holder-name dialog.
                    if (txtNombreTitular.getText().length() > 1) {
                        // Disabling the button blocks a second submission while the request runs.
                        // onPostExecute re-enables it whatever the outcome.
                        butAgregarTarjetaCredito.setEnabled(false);
                        String cardType = "";

                        PanelCargando.showLoading(AgregarTarjetaCreditoActivity.this);

                        // Each recognised brand name reported by the form library maps to a
                        // two-letter code. Any other name falls to the default, and the request is
                        // then sent with an empty type.
                        switch (creditCardForm.getCreditCard().getCardType().name) {
                            case "MasterCard":
                                cardType = "mc";
                                break;
                            case "DINERS_CLUB":
                                cardType = "di";
                                break;
                            case "American Express":
                                cardType = "ax";
                                break;
                            case "VISA":
                                cardType = "vi";
                                break;
                            case "JCB":
                                cardType = "jc";
                                break;
                            case "Discover":
                                cardType = "dc";
                                break;
                            default:
                                cardType = "";
                        }


                        // Spaces are stripped from the formatted number, so "1234 5678" becomes
                        // "12345678".
                        String number = creditCardForm.getCreditCard().getCardNumber().trim().replace(" ", "");
                        int expiry_month = creditCardForm.getCreditCard().getExpMonth();
                        // The form holds a two-digit year, and adding 2000 turns 27 into 2027 for
                        // the request.
                        int expiry_year = creditCardForm.getCreditCard().getExpYear() + 2000;
                        String cvc = creditCardForm.getCreditCard().getSecurityCode();


                        jsonRedebanAddCard.AddCard addCard =  new jsonRedebanAddCard.AddCard();
                        jsonRedebanAddCard.Card card = new jsonRedebanAddCard.Card();
                        jsonRedebanAddCard.User user = new jsonRedebanAddCard.User();

                        card.number=number;
                        card.holder_name=txtNombreTitular.getText().toString();
                        card.expiry_month=expiry_month;
                        card.expiry_year=expiry_year;
                        card.cvc=cvc;
                        card.type=cardType;

                        // The id and email come from the login stored in MiApp, so this path
                        // expects a user to be logged in.
                        user.id=((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid();
                        user.email=((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getEmail();

                        addCard.card = card;
                        addCard.user = user;

                        // The serialized JSON is the only argument, and doInBackground reads it as
                        // args[0].
                        new getAgregarTarjeta().execute(gson.toJson(addCard));
                    } else {
                        if (!isFinishing()) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(AgregarTarjetaCreditoActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("Información")
                                    .setContentText("Ingrese el nombre del titular de la tarjeta de crédito para continuar.")
                                    .setConfirmText("Ok")
                                    .show();
                        }
                    }
                } else {
                    if (!isFinishing()) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(AgregarTarjetaCreditoActivity.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("Información")
                                .setContentText("La tarjeta de crédito ingresada no es valida.")
                                .setConfirmText("Ok")
                                .show();
                    }
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A scan result is used only for request 100 and only when the returned intent carries
        // EXTRA_SCAN_RESULT. A scan with no data or no result extra leaves the form unchanged.
        if (requestCode == 100 && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            io.card.payment.CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            // The form is filled only when the scanned expiry is valid and a CVV was read.
            // Otherwise the scan is ignored.
            if (scanResult.isExpiryValid() && scanResult.cvv != null) {
                // This reverses the +2000 applied on submit and zero-pads the month. For example,
                // month 3 and year 2027 give "03/27", the MM/YY text that setExpDate receives.
                String Years = String.valueOf(scanResult.expiryYear - 2000);
                String Months = scanResult.expiryMonth < 10 ? "0" + scanResult.expiryMonth : String.valueOf(scanResult.expiryMonth);

                creditCardForm.setCardNumber(scanResult.cardNumber, true);
                creditCardForm.setExpDate(Months + "/" + Years, true);
                creditCardForm.setSecurityCode(scanResult.cvv, true);
            }
        }
    }

    /**
     * Runs the add-card HTTP call off the main thread. It takes the request JSON, returns the raw
     * response body, and updates the UI from onPostExecute.
     */
    public class getAgregarTarjeta extends AsyncTask<String, String, String> {
        /**
         * The connection is kept as a field so the finally block can disconnect it whether the
         * request succeeds or throws.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            // The click handler has already shown the same loading panel, and onPostExecute
            // dismisses it once with PanelCargando.dismiss.
            PanelCargando.showLoading(AgregarTarjetaCreditoActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();
            try {
                // A fresh auth token is fetched before every request and is sent in the Auth-Token
                // header.
                String authToken = Redeban.getAuthToken(Constantes.REDEBAN_CLIENT_APP_CODE, Constantes.REDEBAN_CLIENT_APP_KEY);
                URL url = new URL(Constantes.dominioGlobalPlay + "/v2/card/add");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Auth-Token", authToken);
                // The body is written and flushed before getResponseCode, because reading the
                // response code is what completes the request.
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(args[0]);
                wr.flush();

                InputStream in;
                // For any status other than 200, the error stream is read instead, so the server's
                // error body still reaches onPostExecute and can be parsed for its error object.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    in = urlConnection.getErrorStream();
                } else {
                    in = urlConnection.getInputStream();
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                // Lines are concatenated without separators, which keeps a JSON body intact but
                // drops its line breaks.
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
            // An empty return value is the signal onPostExecute uses to show the empty-response
            // message.
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            PanelCargando.dismiss(AgregarTarjetaCreditoActivity.this);
            // The button is re-enabled before the result is checked, so the user can retry after
            // any failure.
            butAgregarTarjetaCredito.setEnabled(true);
            // An empty body is reported with mensajeJsonVacio and returns early, without trying to
            // parse it.
            if (result.isEmpty()) {
                Utilidades.mensajeJsonVacio(AgregarTarjetaCreditoActivity.this);
                return;
            }
            try {
                jsonRedebanAddCard.CardsResult respuesta =
                        gson.fromJson(result, jsonRedebanAddCard.CardsResult.class);

                // A reply with no error object is handled by its card status. A reply with an
                // error object shows that error's type in an error dialog.
                if (respuesta.getError() == null) {
                    switch (respuesta.getCards().getStatus()) {
                        case "valid":
                            // Each dialog is shown only while the activity is not finishing, so
                            // nothing is shown on a screen that is closing.
                            if (!isFinishing()) {
                                final SweetAlertDialog pDialog = new SweetAlertDialog(AgregarTarjetaCreditoActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("Tarjeta de crédito");
                                pDialog.setContentText("Agregada con exito.");
                                pDialog.setConfirmText("Ok");
                                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                        // RESULT_OK is set only when the confirm button is
                                        // pressed. If the activity is closed another way, the
                                        // caller does not get RESULT_OK from this path.
                                        setResult(RESULT_OK);
                                        finish();
                                        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
                                    }
                                });
                                pDialog.show();
                            }
                            break;
                        // A card under review is treated like a valid one: the caller gets
                        // RESULT_OK and the screen closes.
                        case "review":
                            if (!isFinishing()) {
                                final SweetAlertDialog pDialog = new SweetAlertDialog(AgregarTarjetaCreditoActivity.this, SweetAlertDialog.WARNING_TYPE);
                                pDialog.setTitleText("Tarjeta de crédito");
                                pDialog.setContentText("En revisión.");
                                pDialog.setConfirmText("Ok");
                                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        pDialog.dismiss();
                                        setResult(RESULT_OK);
                                        finish();
                                        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
                                    }
                                });
                                pDialog.show();
                            }
                            break;
                        // A rejected card keeps the user on this screen with the form still filled
                        // in, and the dialog appends the card's type field to the text.
                        case "rejected":
                            if (!isFinishing()) {
                                new SweetAlertDialog(AgregarTarjetaCreditoActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Tarjeta de crédito")
                                        .setContentText("Rechazada. " + respuesta.getCards().getType())
                                        .setConfirmText("Ok")
                                        .show();
                            }
                            break;
                        // Any status other than valid, review or rejected shows only the card's
                        // type field and also leaves the screen open.
                        default:
                            if (!isFinishing()) {
                                new SweetAlertDialog(AgregarTarjetaCreditoActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Tarjeta de crédito")
                                        .setContentText(respuesta.getCards().getType())
                                        .setConfirmText("Ok")
                                        .show();
                            }
                            break;
                    }
                } else {
                    if (!isFinishing()) {
                        new SweetAlertDialog(AgregarTarjetaCreditoActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Tarjeta de crédito")
                                .setContentText(respuesta.getError().getType())
                                .setConfirmText("Ok")
                                .show();
                    }
                }
            } catch (Exception e1) {
                if (!isFinishing()) {
                    new SweetAlertDialog(AgregarTarjetaCreditoActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Tarjeta de crédito")
                            .setContentText("Error al agregar la tarjeta")
                            .setConfirmText("Ok")
                            .show();
                }
            }
        }
    }
}

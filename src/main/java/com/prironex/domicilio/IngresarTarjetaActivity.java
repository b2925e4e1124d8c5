/*
 * Collects the card for an online order payment, typed into a CreditCardForm or scanned with
 * card.io, and passes it on to the next screen with the order data received from the previous one.
 * On creation it sends a PING to the gateway at Constantes.URLPayu. Only a SUCCESS reply starts a
 * second request for the payment methods, whose parsed result is kept in resultadoMediosPagos and
 * shown in a grid. validarTarjetaCreditoPayU checks a card's brand against that stored list, so
 * until the second reply arrives every brand is reported as unavailable. The Siguiente button runs
 * its checks in a fixed order before activitySiguiente builds the outgoing Intent, and any failed
 * gateway reply shows an error and closes the screen.
 */
package com.prironex.domicilio;

import ClasesJson.JsonCalcImpu;
import ClasesJson.JsonMediosPagosPayu;
import ClasesJson.JsonPayu;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.devmarvel.creditcardentry.library.CardValidCallback;
import com.devmarvel.creditcardentry.library.CreditCard;
import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.prironex.domicilio.Clases.MediosPagosGrid;
import com.prironex.domicilio.Clases.MediosPagosPayUGrid;
import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;
import com.google.gson.Gson;

import io.card.payment.CardIOActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Order extras read in onCreate are kept in fields and copied unchanged into the next Intent by
 * activitySiguiente, so both methods must use the same keys.
 */
public class IngresarTarjetaActivity extends AppCompatActivity
{
    private EditText txtNombreTitular;
    private TextView txtNumeroCuota;
    private CreditCardForm creditCardForm;
    /**
     * One Gson instance serves all three AsyncTasks, both for the request bodies and for parsing
     * the replies; they use it only on the main thread (onPostExecute) or one at a time in
     * sequence.
     */
    private Gson gson =new Gson();
    /**
     * Set only by getMediosPagoPayu.onPostExecute and kept even when the code is not SUCCESS;
     * buscarMedioPagoPayU treats null as no methods available.
     */
    private JsonMediosPagosPayu.ResultadoMediosPagos resultadoMediosPagos;
    /**
     * Read with String.valueOf(extras.get(...)), so a missing key becomes the text "null" instead
     * of null. direccion and telefono are filled only for Domicilio sales, and celular only for
     * Llevar or Mesa.
     */
    private String direccion,telefono,celular,formaPago,observacion,tipoPagoId;
    /**
     * Serializable order values, passed unchanged to the next screen; getCalcImpu also reads its
     * total field.
     */
    private MiApp.ValoresPedido valoresPedido;
    /**
     * Read with Bundle.getInt, which yields 0 when the key is missing; forwarded as int extras
     * under the same names.
     */
    public int DireccionId,TelefonoId,ZonaId;
    /**
     * Filled only by getCalcImpu and searched by buscarMedioPagoRedeban.
     */
    private JsonCalcImpu.jsonCalcImpuResult calcImpuResult;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingresar_tarjeta);

        // Without extras every order field stays null or 0, and activitySiguiente forwards those
        // values as they are.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            valoresPedido = (MiApp.ValoresPedido)extras.getSerializable("ValoresPedido");

            // The sale type held in the MiApp application object decides which contact extras
            // exist; activitySiguiente repeats this branch so the next screen receives the same
            // keys.
            if(((MiApp)getApplicationContext()).tipoVenta==Utilidades.TipoVenta.Domicilio)
            {
                direccion=String.valueOf(extras.get("Direccion"));
                telefono=String.valueOf(extras.get("Telefono"));
            }
            else if(((MiApp)getApplicationContext()).tipoVenta==Utilidades.TipoVenta.Llevar || ((MiApp)getApplicationContext()).tipoVenta==Utilidades.TipoVenta.Mesa)
            {
                celular=String.valueOf(extras.get("Celular"));
            }
            formaPago=String.valueOf(extras.get("FormaPago"));
            tipoPagoId=String.valueOf(extras.get("TipoPagoId"));
            observacion=String.valueOf(extras.get("Observacion"));
            ZonaId= extras.getInt("ZonaId");
            TelefonoId= extras.getInt("TelefonoId");
            DireccionId= extras.getInt("DireccionId");
        }
        txtNombreTitular = (EditText) findViewById(R.id.txtNombreTitular);
        // AllCaps upper-cases the holder name as it is typed, in line with the upper-cased account
        // name it is later compared with.
        txtNombreTitular.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        ImageButton btnAtras = (ImageButton)findViewById(R.id.butAtras);
        btnAtras.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Finish and the reverse transition are the same pair used by onBackPressed and
                // the error paths, so every way out of the screen animates alike.
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
            }
        });
        TextView btnEscanear = (TextView) findViewById((R.id.butEscanearTarjeta));
        btnEscanear.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The scanner is set to require expiry and CVV, skip the postal code and suppress
                // manual entry; the card comes back through onActivityResult.
                Intent intent = new Intent(IngresarTarjetaActivity.this, CardIOActivity.class);
                intent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
                intent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
                intent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
                intent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
                intent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
                intent.putExtra(CardIOActivity.EXTRA_SCAN_INSTRUCTIONS,"Mantén la tarjeta aquí.\nSe escaneará automáticamente.");
                // Request code 100 must match the check in onActivityResult, or the scan result is
                // ignored.
                startActivityForResult(intent, 100);
            }
        });

        creditCardForm = (CreditCardForm) findViewById(R.id.creditCardForm);
        creditCardForm.requestFocus();
        // The library calls this when it judges the card complete. The brand is checked at once,
        // so the unavailable-brand dialog appears before Siguiente is pressed; a null card is
        // skipped.
        creditCardForm.setOnCardValidCallback(new CardValidCallback() {
            @Override
            public void cardValid(CreditCard card)
            {
                if(card!=null)
                {
                    validarTarjetaCreditoPayU(card);
                }
            }
        });
        final Button btnSiguiente = (Button) findViewById(R.id.butSiguiente);
        Utilidades.imageButtonColorVerde(btnSiguiente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Checks run in order: form valid, holder name longer than one character, brand
                // offered by the gateway, then name comparison. Each failure stops the flow with a
                // dialog; the brand dialog is shown inside validarTarjetaCreditoPayU.
                if(creditCardForm.isCreditCardValid())
                {
                    if(txtNombreTitular.getText().length()>1)
                    {
                        if(validarTarjetaCreditoPayU(creditCardForm.getCreditCard()))
                        {
                            // The account holder name is built from the logged-in user's names and
                            // surnames, each upper-cased, trimmed and passed through
                            // Utilidades.removerTildes, then joined with one space.
                            String nombreTitular= Utilidades.removerTildes(((MiApp)getApplicationContext()).getUsuarioLogin().getInfo().getNombres().toUpperCase().trim());
                            String apellidoTitular=Utilidades.removerTildes(((MiApp)getApplicationContext()).getUsuarioLogin().getInfo().getApellidos().toUpperCase().trim());
                            nombreTitular=nombreTitular+" "+apellidoTitular;
                            String nombreTitularTarjeta=Utilidades.removerTildes(txtNombreTitular.getText().toString().trim());
                            // When a word of the entered name is found in the account name, the
                            // flow goes straight to FinalizarPedidoActivity; otherwise
                            // DatosPagadorActivity. Both receive the name as typed, not the
                            // removerTildes version.
                            if(compararNombreTitular(nombreTitularTarjeta,nombreTitular))
                            {
                                activitySiguiente(FinalizarPedidoActivity.class,txtNombreTitular.getText().toString());
                            }
                            else
                            {
                                // isFinishing guards keep the activity from starting screens or
                                // showing dialogs once it is closing, because Android cannot
                                // attach windows to a finishing activity.
                                if (!isFinishing())
                                {
                                    activitySiguiente(DatosPagadorActivity.class,txtNombreTitular.getText().toString());
                                }
                            }
                        }
                    }
                    else
                    {
                        if (!isFinishing())
                        {
                            new SweetAlertDialog(IngresarTarjetaActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Información").setContentText("Ingrese el nombre del titular de la tarjeta de crédito para continuar.").setConfirmText("Ok").show();
                            return;
                        }
                    }
                }
                else
                {
                    if (!isFinishing())
                    {
                        new SweetAlertDialog(IngresarTarjetaActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Información").setContentText("La tarjeta de crédito ingresada no es valida.").setConfirmText("Ok").show();
                        return;
                    }
                }
            }
        });
        txtNumeroCuota=(TextView)findViewById(R.id.txtNumeroCuota);
        RelativeLayout btnCuota = (RelativeLayout) findViewById(R.id.ralativeLayoutNumeroCuotas);
        btnCuota.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Offers 36 choices; the list index is one less than the label, so which = 0 shows
                // "1" and which = 35 shows "36".
                final int limiteCuotas =36;
                final String[] cantidades = new String[limiteCuotas];
                for (int i = 0; i < limiteCuotas; i++)
                {
                    cantidades[i] = String.valueOf(i + 1);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(IngresarTarjetaActivity.this);
                builder.setTitle("Número de cuotas");
                builder.setItems(cantidades, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String cantidad = cantidades[which];
                        // The chosen count is kept only as label text; activitySiguiente parses it
                        // back with Integer.valueOf.
                        txtNumeroCuota.setText(cantidad);
                    }
                });
                builder.create();
                builder.show();
            }
        });
        // Starts the gateway chain: ping first, then the payment methods list on success.
        new getPingPayu().execute();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Applies the same exit animation as the back arrow button.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a request-100 result carrying a scan extra is used; a cancelled scan has no such
        // extra, so the form keeps what it had.
        if ((requestCode == 100) && (data != null) && (data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)))
        {
            // The fully qualified io.card.payment.CreditCard avoids a clash with the form
            // library's CreditCard imported above.
            io.card.payment.CreditCard scanResult = (io.card.payment.CreditCard) data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            // The form is filled only when the expiry is valid and a CVV was captured; otherwise
            // nothing is copied.
            if (scanResult.isExpiryValid() && (scanResult.cvv != null))
            {
                // The expiry is turned into MM/YY for setExpDate: year 2027 becomes "27", month 3
                // is padded to "03", giving "03/27"; month 11 stays "11".
                String anio=scanResult.expiryYear - 2000+"";
                String mes="";
                if(scanResult.expiryMonth<10)
                {
                    mes="0"+scanResult.expiryMonth;
                }
                else
                {
                    mes=scanResult.expiryMonth+"";
                }
                creditCardForm.setCardNumber(scanResult.cardNumber, true);
                creditCardForm.setExpDate(mes+"/"+anio, true);
                creditCardForm.setSecurityCode(scanResult.cvv, true);
            }
        }
    }
    public void activitySiguiente(Class<?> siguienteActivity,String nombre)
    {
        // Month, year and CVV are checked for null in turn. The first one missing shows its own
        // dialog and returns, without leaving the screen.
        if(creditCardForm.getCreditCard().getExpMonth()==null)
        {
            if (!isFinishing())
            {
                new SweetAlertDialog(IngresarTarjetaActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Información").setContentText("Por favor ingrese el MES de la Tarjeta de crédito.").setConfirmText("Ok").show();
            }
            return;
        }
        if(creditCardForm.getCreditCard().getExpYear()==null)
        {
            if (!isFinishing())
            {
                new SweetAlertDialog(IngresarTarjetaActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Información").setContentText("Por favor ingrese el AÑO de la Tarjeta de crédito.").setConfirmText("Ok").show();
            }
            return;
        }
        if(creditCardForm.getCreditCard().getSecurityCode()==null)
        {
            if (!isFinishing())
            {
                new SweetAlertDialog(IngresarTarjetaActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Información").setContentText("Por favor ingrese el CVV  de la Tarjeta de crédito.").setConfirmText("Ok").show();
            }
            return;
        }
        // Maps the library's card type names to the gateway brand codes. The default "VISA" is
        // overwritten in every branch, and an unrecognised name ends up as "".
        String tipoTarjeta="VISA";
        if(creditCardForm.getCreditCard().getCardType().name.equals("VISA"))
        {
            tipoTarjeta="VISA";
        }
        else if(creditCardForm.getCreditCard().getCardType().name.equals("MasterCard"))
        {
            tipoTarjeta="MASTERCARD";
        }
        else if(creditCardForm.getCreditCard().getCardType().name.equals("American Express"))
        {
            tipoTarjeta="AMEX";
        }
        else if(creditCardForm.getCreditCard().getCardType().name.equals("DINERS_CLUB"))
        {
            tipoTarjeta="DINERS";
        }
        else if(creditCardForm.getCreditCard().getCardType().name.equals("Discover"))
        {
            tipoTarjeta="DISCOVER";
        }
        else
        {
            tipoTarjeta="";
        }
        String numeroTarjeta =creditCardForm.getCreditCard().getCardNumber().trim();
        // The null checks above make these unboxings to int valid. The form holds a two-digit
        // year, so 27 is sent as 2027.
        int mes =creditCardForm.getCreditCard().getExpMonth();
        int anio =creditCardForm.getCreditCard().getExpYear()+2000;
        String CVV =creditCardForm.getCreditCard().getSecurityCode();

        // Target activity is chosen by the caller: FinalizarPedidoActivity or
        // DatosPagadorActivity.
        Intent intent = new Intent(IngresarTarjetaActivity.this, siguienteActivity);
        if(((MiApp)getApplicationContext()).tipoVenta==Utilidades.TipoVenta.Domicilio)
        {
            intent.putExtra("Direccion", direccion);
            intent.putExtra("Telefono",telefono);
        }
        else if(((MiApp)getApplicationContext()).tipoVenta==Utilidades.TipoVenta.Llevar || ((MiApp)getApplicationContext()).tipoVenta==Utilidades.TipoVenta.Mesa)
        {
            intent.putExtra("Celular", celular);
        }
        intent.putExtra("FormaPago", formaPago);
        intent.putExtra("TipoPagoId", tipoPagoId);
        intent.putExtra("Observacion", observacion);
        intent.putExtra("DireccionId", DireccionId);
        intent.putExtra("TelefonoId", TelefonoId);
        intent.putExtra("ZonaId", ZonaId);
        intent.putExtra("NombreTitular",nombre);
        intent.putExtra("NumeroTarjetaCredito", numeroTarjeta);
        // Integer.valueOf requires the cuotas label to hold only digits, as written by the cuotas
        // dialog.
        intent.putExtra("NumeroCuotas", Integer.valueOf(txtNumeroCuota.getText().toString()));
        // Month is sent as two digits: 7 becomes "07", 12 stays "12".
        if(mes<10)
        {
            intent.putExtra("Mes", "0"+String.valueOf(mes));
        }
        else
        {
            intent.putExtra("Mes", String.valueOf(mes));
        }
        // The key uses "Año" with the tilde; the receiving activity must read the same key.
        intent.putExtra("Año",String.valueOf(anio));
        intent.putExtra("CVV", CVV);
        intent.putExtra("TipoTarjetaCredito", tipoTarjeta);
        intent.putExtra("ValoresPedido",valoresPedido);

        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
    }
    /**
     * Sends the PING command with the merchant credentials from Constantes, language "es" and the
     * test flag. A SUCCESS code chains getMediosPagoPayu; any other code shows the online-payment
     * error and closes the screen.
     */
    public class getPingPayu extends AsyncTask<String, String, String>
    {
        /**
         * Kept as a field so the finally block can disconnect even when the failure happened after
         * the connection was opened.
         */
        HttpURLConnection urlConnection;
        @Override
        protected void onPreExecute()
        {
            // The loading panel is shown on the UI thread before the request, and onPostExecute
            // dismisses it whatever the outcome.
            PanelCargando.showLoading(IngresarTarjetaActivity.this);
        }

        @Override
        protected String doInBackground(String... args)
        {
            StringBuilder result = new StringBuilder();
            try
            {
                URL url = new URL(Constantes.URLPayu);
                urlConnection = (HttpURLConnection) url.openConnection();
                // setDoOutput with POST lets the JSON body be written below; the request headers
                // declare JSON in both directions.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                JsonPayu.jsonPayu json = new JsonPayu.jsonPayu();
                JsonPayu.MerchantPayu merchant = new JsonPayu.MerchantPayu();
                json.command="PING";
                json.language="es";
                json.test=Constantes.estadoTest;
                merchant.apiLogin=Constantes.apiLogin;
                merchant.apiKey=Constantes.apiKey;
                json.merchant=merchant;

                // The body is written and flushed before getInputStream, which sends the request
                // and waits for the reply.
                OutputStreamWriter stream = new OutputStreamWriter(urlConnection.getOutputStream());
                stream.write(gson.toJson(json));
                stream.flush();
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // Lines are joined without separators; the JSON parser does not need them.
                while((line = reader.readLine()) != null)
                {
                    result.append(line);
                }
            }
            catch(Exception ex)
            {
                // Any exception is only logged, including the IOException that
                // HttpURLConnection.getInputStream throws for error statuses. Whatever was
                // collected is returned, usually an empty string.
                ex.printStackTrace();
            }
            finally
            {
                try
                {
                    if(urlConnection != null)
                    {
                        urlConnection.disconnect();
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result)
        {
            PanelCargando.dismiss(IngresarTarjetaActivity.this);
            // An empty reply shows only the empty-JSON message and leaves the screen open, so the
            // methods list is never loaded.
            if(result.isEmpty())
            {
                Utilidades.mensajeJsonVacio(IngresarTarjetaActivity.this);
            }
            else
            {
                JsonPayu.ResultadoPayu jsonResult=gson.fromJson(result, JsonPayu.ResultadoPayu.class);
                // Only the exact code "SUCCESS" starts the second request, so the two calls always
                // run one after the other, never together.
                if(jsonResult.getCode().equals("SUCCESS"))
                {
                    new getMediosPagoPayu().execute();
                }
                else
                {
                    Utilidades.mensajeErrorPagoOnline(IngresarTarjetaActivity.this);
                    finish();
                    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);

                }

            }
        }
    }
    /**
     * Uses the same transport and credentials as getPingPayu with the GET_PAYMENT_METHODS command.
     * It keeps the parsed reply for later brand checks and shows the method descriptions in the
     * grid.
     */
    public class getMediosPagoPayu extends AsyncTask<String, String, String>
    {
        HttpURLConnection urlConnection;
        @Override
        protected void onPreExecute()
        {
            PanelCargando.showLoading(IngresarTarjetaActivity.this);
        }

        @Override
        protected String doInBackground(String... args)
        {
            StringBuilder result = new StringBuilder();
            try
            {
                URL url = new URL(Constantes.URLPayu);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                JsonPayu.jsonPayu json = new JsonPayu.jsonPayu();
                JsonPayu.MerchantPayu merchant = new JsonPayu.MerchantPayu();
                json.command="GET_PAYMENT_METHODS";
                json.language="es";
                json.test=Constantes.estadoTest;
                merchant.apiLogin=Constantes.apiLogin;
                merchant.apiKey=Constantes.apiKey;
                json.merchant=merchant;

                OutputStreamWriter stream = new OutputStreamWriter(urlConnection.getOutputStream());
                stream.write(gson.toJson(json));
                stream.flush();
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while((line = reader.readLine()) != null)
                {
                    result.append(line);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                try
                {
                    if(urlConnection != null)
                    {
                        urlConnection.disconnect();
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result)
        {
            PanelCargando.dismiss(IngresarTarjetaActivity.this);
            if(result.isEmpty())
            {
                Utilidades.mensajeJsonVacio(IngresarTarjetaActivity.this);
            }
            else
            {
                // Stored in the field before the code check, so buscarMedioPagoPayU can search it
                // from then on.
                resultadoMediosPagos=gson.fromJson(result, JsonMediosPagosPayu.ResultadoMediosPagos.class);
                if(resultadoMediosPagos.getCode().equals("SUCCESS"))
                {
                    ArrayList<String> listaMedios = new ArrayList<String>();
                    // The grid shows only the descriptions, after Utilidades.removeDuplicates. The
                    // full method objects stay in resultadoMediosPagos for buscarMedioPagoPayU.
                    for(int i=0;i<resultadoMediosPagos.getPaymentMethods().size();i++)
                    {
                        listaMedios.add(resultadoMediosPagos.getPaymentMethods().get(i).getDescription());
                    }
                    ArrayList listaMediosSinDuplicados=Utilidades.removeDuplicates(listaMedios);

                    MediosPagosPayUGrid adapter = new MediosPagosPayUGrid(IngresarTarjetaActivity.this,listaMediosSinDuplicados);
                    GridView gridView = (GridView) findViewById(R.id.gridViewTarjetas);
                    gridView.setAdapter(adapter);
                }
                else
                {
                    // A non-SUCCESS code closes the screen, since no brand could pass
                    // validarTarjetaCreditoPayU without the list.
                    Utilidades.mensajeErrorPagoOnline(IngresarTarjetaActivity.this);
                    finish();
                    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
                }
            }
        }
    }
    /**
     * Posts the order total to the URL passed as the first execute argument. When the reply's
     * Codigo is 1, it stores the result in MiApp and in calcImpuResult and shows its tarjetas in
     * the same grid.
     */
    public class getCalcImpu extends AsyncTask<String, String, String>
    {
        HttpURLConnection urlConnection;
        @Override
        protected void onPreExecute()
        {
            PanelCargando.showLoading(IngresarTarjetaActivity.this);
        }

        @Override
        protected String doInBackground(String... args)
        {
            StringBuilder result = new StringBuilder();
            try
            {
                // args[0] is required; calling execute without arguments throws inside the try, is
                // logged, and yields an empty reply.
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                JsonCalcImpu.jsonCalcImpu json = new JsonCalcImpu.jsonCalcImpu();
                JsonCalcImpu.PtPolParaCalcImpu ptPolParaCalcImpu = new JsonCalcImpu.PtPolParaCalcImpu();
                // The total comes from valoresPedido, so the order extras must have been received
                // in onCreate.
                ptPolParaCalcImpu.Valor=valoresPedido.total;
                json.ptPolParaCalcImpu=ptPolParaCalcImpu;

                OutputStreamWriter stream = new OutputStreamWriter(urlConnection.getOutputStream());
                stream.write(gson.toJson(json));
                stream.flush();
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while((line = reader.readLine()) != null)
                {
                    result.append(line);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                try
                {
                    if(urlConnection != null)
                    {
                        urlConnection.disconnect();
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String result)
        {
            PanelCargando.dismiss(IngresarTarjetaActivity.this);
            if(result.isEmpty())
            {
                Utilidades.mensajeJsonVacio(IngresarTarjetaActivity.this);
            }
            else
            {
                // Unlike the other two tasks, parsing is wrapped here, so malformed JSON or a
                // missing nested object shows the empty-JSON message instead of throwing.
                try
                {
                    calcImpuResult = gson.fromJson(result, JsonCalcImpu.jsonCalcImpuResult.class);
                    // Codigo 1 counts as success; any other value shows the payment error and
                    // closes the screen.
                    if (calcImpuResult.getPolParaCalcImpuResult().getCodigo() == 1)
                    {
                        ((MiApp) getApplicationContext()).setCalcImpuResult(calcImpuResult);

                        // Uses the same grid as getMediosPagoPayu, so whichever task finishes last
                        // decides what the grid shows.
                        MediosPagosGrid adapter = new MediosPagosGrid(IngresarTarjetaActivity.this, calcImpuResult.getPolParaCalcImpuResult().getTarjetas());
                        GridView gridView = (GridView) findViewById(R.id.gridViewTarjetas);
                        gridView.setAdapter(adapter);
                    }
                    else
                    {
                        Utilidades.mensajeErrorPagoOnline(IngresarTarjetaActivity.this);
                        finish();
                        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
                    }
                }
                catch (Exception ex)
                {
                    Utilidades.mensajeJsonVacio(IngresarTarjetaActivity.this);
                }
            }
        }
    }
    /**
     * Case-insensitive exact match of id against each payment method description. Example: "visa"
     * matches a "VISA" description but not "VISA_DEBIT". Returns false while the list is not
     * loaded.
     */
    public boolean buscarMedioPagoPayU(String id)
    {
        if (resultadoMediosPagos!=null && resultadoMediosPagos.getPaymentMethods()!=null)
        {
            for (int i = 0; i < resultadoMediosPagos.getPaymentMethods().size(); i++)
            {
                if (id.toUpperCase().equals(resultadoMediosPagos.getPaymentMethods().get(i).getDescription().toUpperCase()))
                {
                    return true;
                }
            }
        }
        return false;
    }
    public boolean validarTarjetaCreditoPayU(CreditCard tarjeta)
    {
        // A card with no detected type is rejected without a dialog, unlike a recognised but
        // unmapped type, which reaches the last branch.
        if(tarjeta.getCardType()==null)
            return false;

        // Each brand looks up its gateway code: VISA to VISA, MasterCard to MASTERCARD, American
        // Express to AMEX, DINERS_CLUB to DINERS, Discover to DISCOVER. activitySiguiente uses the
        // same mapping for TipoTarjetaCredito.
        if(tarjeta.getCardType().name.equals("VISA"))
        {
            if(buscarMedioPagoPayU("VISA"))
            {
                return true;
            }
            else
            {
                // The dialog is shown only while the activity is not finishing. false is returned
                // either way, so the Siguiente flow stops.
                if (!isFinishing())
                {
                    new SweetAlertDialog(IngresarTarjetaActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Conexión").setContentText("La tarjeta de crédito Visa no se encuentra disponible en este momento, por favor intentar mas tarde.").setConfirmText("Ok").show();
                }
                return false;
            }
        }
        else if(tarjeta.getCardType().name.equals("MasterCard"))
        {
            if(buscarMedioPagoPayU("MASTERCARD"))
            {
                return true;
            }
            else
            {
                if (!isFinishing())
                {
                    new SweetAlertDialog(IngresarTarjetaActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Conexión").setContentText("La tarjeta de crédito MasterCard no se encuentra disponible en este momento, por favor intentar mas tarde.").setConfirmText("Ok").show();
                }
                return false;
            }
        }
        else if(tarjeta.getCardType().name.equals("American Express"))
        {
            if(buscarMedioPagoPayU("AMEX"))
            {
                return true;
            }
            else
            {
                if (!isFinishing())
                {
                    new SweetAlertDialog(IngresarTarjetaActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Conexión").setContentText("La tarjeta de crédito American Express no se encuentra disponible en este momento, por favor intentar mas tarde.").setConfirmText("Ok").show();
                }
                return false;
            }
        }
        else if(tarjeta.getCardType().name.equals("DINERS_CLUB"))
        {
            if(buscarMedioPagoPayU("DINERS"))
            {
                return true;
            }
            else
            {
                if (!isFinishing())
                {
                    new SweetAlertDialog(IngresarTarjetaActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Conexión").setContentText("La tarjeta de crédito Diners Club no se encuentra disponible en este momento, por favor intentar mas tarde.").setConfirmText("Ok").show();
                }
                return false;
            }
        }
        else if(tarjeta.getCardType().name.equals("Discover"))
        {
            if(buscarMedioPagoPayU("DISCOVER"))
            {
                return true;
            }
            else
            {
                if (!isFinishing())
                {
                    new SweetAlertDialog(IngresarTarjetaActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Conexión").setContentText("La tarjeta de crédito Discover no se encuentra disponible en este momento, por favor intentar mas tarde.").setConfirmText("Ok").show();
                }
                return false;
            }
        }
        else
        {
            // Any other type name, for example one the library reports but this method does not
            // map, is refused with a general unavailable message.
            if (!isFinishing())
            {
                new SweetAlertDialog(IngresarTarjetaActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Conexión").setContentText("La tarjeta de credito ingresada no se encuentra disponible en este momento.").setConfirmText("Ok").show();
            }
            return false;
        }
    }
    /**
     * Compares id case-insensitively with the getClave value of each card in calcImpuResult. It
     * returns false until getCalcImpu has stored a result.
     */
    public boolean buscarMedioPagoRedeban(String id)
    {
        if (calcImpuResult!=null && calcImpuResult.getPolParaCalcImpuResult()!=null)
        {
            for (int i = 0; i < calcImpuResult.getPolParaCalcImpuResult().getTarjetas().size(); i++)
            {
                if (id.toUpperCase().equals(calcImpuResult.getPolParaCalcImpuResult().getTarjetas().get(i).getClave().toUpperCase()))
                {
                    return true;
                }
            }
        }
        return false;
    }
    // Coincide si alguna palabra del nombre en la tarjeta aparece en el nombre de la cuenta
    public boolean compararNombreTitular(String nombreTitularTarjeta,String nombreTitularCuenta)
    {
        // Only the card name is upper-cased here; the account name must already be upper case, as
        // the Siguiente handler builds it.
        nombreTitularTarjeta=nombreTitularTarjeta.toUpperCase();
        // Splitting on single spaces gives empty items for doubled spaces, which the isEmpty check
        // below skips.
        String[] nombreTarjeta=nombreTitularTarjeta.split(" ");

        for(String item:nombreTarjeta)
        {
            // contains is a substring test on the whole account name. So "JUAN P" matches "JUAN
            // PEREZ" on its first word, and "ANA" also matches "JUANA PEREZ".
            if(!item.isEmpty() && nombreTitularCuenta.contains(item))
            {
                return  true;
            }
        }
        // No word matched, including the case where the card name is empty or only spaces.
        return false;
    }
}

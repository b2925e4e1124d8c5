/*
 * Shows the logged-in customer's saved payment cards from the payment gateway and lets the user
 * add or delete them. getListaTarjetas fetches the list with a fresh auth token and binds it to
 * the ListView through TarjetasList, whose delete callback starts getEliminarTarjeta. That task
 * posts the deletion and, on a parseable reply, starts getListaTarjetas again, so the screen
 * redraws from the server's answer instead of editing the list locally. Reloads also run on
 * create, on every resume and when the add-card screen returns RESULT_OK. The SeleccionaTarjeta
 * extra changes only the adapter's mode and the exit animation.
 */
package com.prironex.domicilio;

import ClasesJson.jsonRedebanAddCard;
import ClasesJson.jsonRedebanDeleteCard;
import ClasesJson.jsonRedebanGetCards;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Redeban;
import ClasesUtilidades.Utilidades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.prironex.domicilio.Clases.TarjetasList;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class ListaTarjetasCreditoActivity extends AppCompatActivity {

    private Context mContext;
    private Gson gson = new Gson();
    private ListView listViewTarjetas;
    /**
     * Holds the last parsed card-list reply and is replaced on each successful reload.
     */
    jsonRedebanGetCards.CardsResult jsonCardsResult;
    private Button butAgregarTarjetaCredito;
    /**
     * Read from the extras with getBoolean, which yields false when the key is absent.
     */
    private Boolean seleccionaTarjeta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_tarjetas_credito);

        mContext = this;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            seleccionaTarjeta = extras.getBoolean("SeleccionaTarjeta");
        }

        ImageButton butAtras = findViewById(R.id.butAtras);
        butAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListaTarjetasCreditoActivity.this.finish();
                // The screen slides out to the left when it was opened to pick a card and slides
                // upward otherwise; onBackPressed applies the same rule.
                if (seleccionaTarjeta) {
                    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
                } else {
                    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
                }
            }
        });

        butAgregarTarjetaCredito = findViewById(R.id.butAgregarTarjetaCredito);
        butAgregarTarjetaCredito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListaTarjetasCreditoActivity.this, AgregarTarjetaCreditoActivity.class);
                // Request code 1 is matched in onActivityResult, which reloads the list after a
                // card has been added.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
            }
        });

        listViewTarjetas = findViewById(R.id.listViewTarjetas);

        new getListaTarjetas().execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow closes the screen without the custom exit animation used by
            // the other two back paths.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (seleccionaTarjeta) {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
        } else {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which also follows onCreate on first start and onActivityResult
        // after the add-card screen, so the list can be requested more than once in a row.
        new getListaTarjetas().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                new getListaTarjetas().execute();
            }
        }
    }

    /**
     * Fetches the saved cards by building an auth token and sending a GET for the logged-in
     * client's guid. It returns the raw body text, which is empty when the request fails before
     * any line is read.
     */
    public class getListaTarjetas extends AsyncTask<String, String, String> {

        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(ListaTarjetasCreditoActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

            try {

                //Redeban

                String redeban_auth_token = Redeban.getAuthToken(Constantes.REDEBAN_SERVER_APP_CODE, Constantes.REDEBAN_SERVER_APP_KEY);

                // The client guid of the user logged in through MiApp is the only query parameter.
                URL url = new URL(Constantes.dominioGlobalPlay + "/v2/card/list?uid=" + ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid());
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(false);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Auth-Token", redeban_auth_token);

                InputStream in;

                // A non-200 reply still has its body read, from the error stream, so onPostExecute
                // can parse it. If getErrorStream returns null, building the reader throws, the
                // catch logs it and the empty result is returned.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {

                    in = urlConnection.getErrorStream();

                } else {

                    in = urlConnection.getInputStream();

                }

                //Leer la respuesta del servidor.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // urlConnection is still null when the failure comes before openConnection,
                    // hence the check.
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
        protected void onPostExecute(String result) {

            PanelCargando.dismiss(ListaTarjetasCreditoActivity.this);

            // Empty text means the request failed, so the empty-response message is shown and the
            // list keeps its current contents.
            if (result.isEmpty()) {
                Utilidades.mensajeJsonVacio(ListaTarjetasCreditoActivity.this);
                return;
            }

            try {

                // Any exception while parsing the reply or building the adapter falls into the
                // catch and shows the same empty-response message.
                jsonCardsResult = gson.fromJson(result, jsonRedebanGetCards.CardsResult.class);

                TarjetasList tarjetasLista;

                // The adapter receives the selection flag and a delete callback that starts
                // getEliminarTarjeta with the tapped card's token.
                tarjetasLista = new TarjetasList(ListaTarjetasCreditoActivity.this, seleccionaTarjeta, jsonCardsResult.getCards(), new TarjetasList.OnEliminarTarjetaClickListener() {
                    @Override
                    public void onItemClick(jsonRedebanGetCards.Cards item) {
                        new getEliminarTarjeta().execute(item.getToken());
                    }
                });

                listViewTarjetas.setAdapter(tarjetasLista);

            } catch (Exception e) {
                Utilidades.mensajeJsonVacio(ListaTarjetasCreditoActivity.this);
            }

        }

    }

    /**
     * Deletes one card: args[0] must be its token, which is sent together with the client guid as
     * a JSON POST, and the reply is returned as text.
     */
    public class getEliminarTarjeta extends AsyncTask<String, String, String> {

        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(ListaTarjetasCreditoActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

            try {

                //Redeban

                String redeban_auth_token = Redeban.getAuthToken(Constantes.REDEBAN_SERVER_APP_CODE, Constantes.REDEBAN_SERVER_APP_KEY);

                URL url = new URL(Constantes.dominioGlobalPlay + "/v2/card/delete/");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Auth-Token", redeban_auth_token);

                // The request body is Gson's serialization of DeleteCard, which holds the card
                // token and the user id.
                jsonRedebanDeleteCard.DeleteCard deleteCard = new jsonRedebanDeleteCard.DeleteCard();
                jsonRedebanDeleteCard.Card card = new jsonRedebanDeleteCard.Card();
                jsonRedebanDeleteCard.User user = new jsonRedebanDeleteCard.User();

                card.token = args[0];
                user.id = ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid();

                deleteCard.card = card;
                deleteCard.user = user;

                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(gson.toJson(deleteCard));
                // Flushing sends the buffered JSON before the response code is read.
                writer.flush();

                InputStream in;

                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {

                    in = urlConnection.getErrorStream();

                } else {

                    in = urlConnection.getInputStream();

                }

                //Leer la respuesta del servidor.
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
        protected void onPostExecute(String result) {

            PanelCargando.dismiss(ListaTarjetasCreditoActivity.this);

            if (result.isEmpty()) {
                Utilidades.mensajeJsonVacio(ListaTarjetasCreditoActivity.this);
                return;
            }

            try {

                // An error body from the gateway means the card was not deleted.
                if (gson.fromJson(result, jsonRedebanAddCard.CardsResult.class).getError() != null) {
                    // The reply is parsed with the add-card result class and only its error field
                    // is read; the reload that follows runs whether or not this message was shown.
                    Utilidades.mensajeRetornoJson0(ListaTarjetasCreditoActivity.this);
                }

                //re-cargar la lista de tarjetas
                new getListaTarjetas().execute();

            } catch (Exception e) {
                // When the reply cannot be parsed, the reload is skipped too, so the list stays as
                // it was until the next resume.
                Utilidades.mensajeJsonVacio(ListaTarjetasCreditoActivity.this);
            }

        }

    }

}

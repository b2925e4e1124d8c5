/*
 * Shows the product categories for the current order and starts a new order, using shared state
 * held in the MiApp application object. onCreate first checks that a sale type's required
 * selection exists and finishes at once if it is missing. It then gives the order a fresh random
 * code, wires the grid, back button, cart bar and redemption button, computes totals and runs
 * getCategorias. That task fetches the categories as JSON on a background thread and onPostExecute
 * stores them in categorias, which the grid click listener later reads by position. Totals come
 * back asynchronously through onTaskCalcularTotales, which refreshes the total text, the badge and
 * the cart bar.
 */
package com.prironex.domicilio;

import ClasesJson.jsonCategorias;

import ClasesUtilidades.BadgeView;
import ClasesUtilidades.Constantes;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prironex.domicilio.Clases.CategoriasGrid;
import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;
import com.prironex.wingz.Redencion.RedimirPromocionActivity;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Implementing CalcularTotalesDelegate lets the MiApp totals task report back to
 * onTaskCalcularTotales on this activity.
 */
public class CategoriaActivity extends AppCompatActivity implements MiApp.CalcularTotalesTaskWithDelegate.CalcularTotalesDelegate {

    private BadgeView badgeView;
    private GridView gridCategorias;
    /**
     * Stays null until onPostExecute parses a response. Gson assigns it even when the return code
     * is not 1. The click listener indexes its info list by grid position, which matches because
     * the adapter is built from that same list.
     */
    private jsonCategorias.CategoriasResult categorias = null;
    private Gson gson = new Gson();
    /**
     * Visible only while the shared cart holds at least one item; onTaskCalcularTotales toggles
     * it.
     */
    private RelativeLayout statusBarCategorias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categoria);

        // For delivery, both the zone and the city are needed. Returning right after finish()
        // keeps the rest of onCreate from running, because calcularTotales and getCategorias both
        // read ZonaSeleccionada.
        if (((MiApp)getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio){
            if (((MiApp)getApplicationContext()).ZonaSeleccionada == null){
                finish();
                overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
                return;
            }
            if (((MiApp)getApplicationContext()).getciudadPSeleccionada() == null){
                finish();
                overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
                return;
            }
            Toast toast = Toast.makeText(getApplicationContext(), "Ciudad seleccionada "+((MiApp)getApplicationContext()).getciudadPSeleccionada().getNombre(), Toast.LENGTH_SHORT);
            toast.show();
        }else if (((MiApp)getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp)getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa){
            if (((MiApp)getApplicationContext()).puntosDeVentaSeleccionado == null){
                finish();
                overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
                return;
            }
            Toast toast = Toast.makeText(getApplicationContext(), ((MiApp)getApplicationContext()).puntosDeVentaSeleccionado.getNombre(), Toast.LENGTH_SHORT);
            toast.show();
        }

        ((MiApp)getApplicationContext()).codigoPedido = UUID.randomUUID().toString();

        gridCategorias = findViewById(R.id.gridCategorias);
        int w = gridCategorias.getWidth() /2;
        gridCategorias.setColumnWidth(w);
        // Opens the product list for the tapped category and passes its id, name and a color
        // string on to ProductosActivity.
        gridCategorias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                Intent i = new Intent(CategoriaActivity.this, ProductosActivity.class);
                i.putExtra("IdCategoria", categorias.getCategoriasResult().getInfo().get(position).getId());
                i.putExtra("NombreCategoria", categorias.getCategoriasResult().getInfo().get(position).getNombre());
                // A category with no color gets the fixed fallback string "F47920", so
                // ColorCategoria is never null for the next screen.
                if (categorias.getCategoriasResult().getInfo().get(position).getColor() != null){
                    i.putExtra("ColorCategoria", categorias.getCategoriasResult().getInfo().get(position).getColor());
                }else{
                    i.putExtra("ColorCategoria", "F47920");
                }
                startActivity(i);
                overridePendingTransition(R.anim.activity_open_translate_left,R.anim.activity_close_scale);
            }
        });

        // Mirrors onBackPressed. With items in the cart, the user must confirm before leaving.
        // Confirming empties the cart, blanks codigoPedido and resets both coordinates to "0".
        final ImageButton butAtras = findViewById(R.id.butInicioCategoria);
        butAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((MiApp)getApplicationContext()).ItemsCarrito.size() > 0){
                    if (!isFinishing()){
                        new SweetAlertDialog(CategoriaActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Cancelar pedido")
                                .setContentText("Tienes productos agregados al carrito. \n\n¿Seguro que quieres cancelar el pedido?")
                                .setCancelText("No")
                                .setConfirmText("SI")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog) {
                                        dialog.dismissWithAnimation();
                                        ((MiApp)getApplicationContext()).ItemsCarrito.clear();
                                        ((MiApp)getApplicationContext()).codigoPedido = "";
                                        ((MiApp)getApplicationContext()).Longitud = "0";
                                        ((MiApp)getApplicationContext()).Latitud = "0";
                                        finish();
                                        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
                                    }
                                })
                                .show();
                    }
                }else{
                    ((MiApp)getApplicationContext()).Longitud = "0";
                    ((MiApp)getApplicationContext()).Latitud = "0";
                    // With an empty cart, only the coordinates are reset before closing.
                    // codigoPedido is left as it is, and the next onCreate assigns a new one.
                    finish();
                    overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
                }
            }
        });

        statusBarCategorias = findViewById(R.id.statusBarCategoria);
        // Opens the cart screen. When the user returns, onResume recomputes the totals, so edits
        // made there show up here.
        statusBarCategorias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CategoriaActivity.this, CarritoActivity.class);
                startActivityForResult(i,1);
                overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
            }
        });

        final ImageButton buttonCarrito = findViewById(R.id.butCarritoCategorias);
        badgeView = new BadgeView(this, buttonCarrito);

        ImageButton buttonCodigoRedencion = findViewById(R.id.butAgregarCodigo);
        // The button is hidden when redemptions are inactive, but its listener is still attached.
        if (!((MiApp)getApplicationContext()).RedencionesActivas){
            buttonCodigoRedencion.setVisibility(View.GONE);
        }
        buttonCodigoRedencion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When TieneRedencion returns true, the redemption screen is not opened.
                if (((MiApp)getApplicationContext()).TieneRedencion(CategoriaActivity.this)) return;
                Intent i = new Intent(CategoriaActivity.this, RedimirPromocionActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.activity_open_translate_up,R.anim.activity_close_scale);
            }
        });

        // Runs before the category fetch so the total and the badge reflect the existing cart
        // right away.
        calcularTotales();

        new getCategorias().execute();

    }


    @Override
    public void onResume(){
        // Recomputes on every return to this screen, since ProductosActivity or CarritoActivity
        // may have changed the shared cart. On first launch this runs a second totals task after
        // the one started in onCreate.
        super.onResume();
        calcularTotales();
    }

    @Override
    public void onBackPressed(){
        // Uses the same confirm-then-clear flow as the on-screen back button. Any exception thrown
        // inside is caught and ignored.
        try{
            if (((MiApp)getApplicationContext()).ItemsCarrito.size() > 0){
                if (!isFinishing()){
                    new SweetAlertDialog(CategoriaActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Cancelar pedido")
                            .setContentText("Tienes productos agregados al carrito. \n\n¿Seguro que quieres cancelar el pedido?")
                            .setCancelText("No")
                            .setConfirmText("SI")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog dialog) {
                                    dialog.dismissWithAnimation();
                                    ((MiApp)getApplicationContext()).ItemsCarrito.clear();
                                    ((MiApp)getApplicationContext()).codigoPedido = "";
                                    ((MiApp)getApplicationContext()).Longitud = "0";
                                    ((MiApp)getApplicationContext()).Latitud = "0";
                                    finish();
                                    overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate_up);
                                }
                            })
                            .show();
                }
            }else{
                super.onBackPressed();
                overridePendingTransition(R.anim.activity_open_scale,
                        R.anim.activity_close_translate_up);
            }
        }catch (Exception e){

        }
    }

    /**
     * Builds the input for the shared totals task from the cart, the sale type and the RecaMaxi,
     * RecaMini and RecaPorc values. These come from the zone for delivery and from the point of
     * sale for takeaway or table. For other sale types, those three stay at the defaults of
     * ValoresCalcularTotales.
     */
    public void calcularTotales(){
        MiApp.ValoresCalcularTotales valoresCalcularTotales = new MiApp.ValoresCalcularTotales();
        valoresCalcularTotales.itemsCarrito = ((MiApp)getApplicationContext()).ItemsCarrito;
        valoresCalcularTotales.tipoVenta = ((MiApp)getApplicationContext()).tipoVenta;
        if (((MiApp)getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio){
            valoresCalcularTotales.RecaMaxi = ((MiApp)getApplicationContext()).ZonaSeleccionada.getRecaMaxi();
            valoresCalcularTotales.RecaMini = ((MiApp)getApplicationContext()).ZonaSeleccionada.getRecaMini();
            valoresCalcularTotales.RecaPorc = ((MiApp)getApplicationContext()).ZonaSeleccionada.getRecaPorc();
        }else if (((MiApp)getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp)getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa){
            valoresCalcularTotales.RecaMaxi = ((MiApp)getApplicationContext()).puntosDeVentaSeleccionado.getRecaMaxi();
            valoresCalcularTotales.RecaMini = ((MiApp)getApplicationContext()).puntosDeVentaSeleccionado.getRecaMini();
            valoresCalcularTotales.RecaPorc = ((MiApp)getApplicationContext()).puntosDeVentaSeleccionado.getRecaPorc();
        }
        // The task's result arrives through the delegate callback, not through a return value
        // here.
        MiApp.CalcularTotalesTaskWithDelegate task =  (MiApp.CalcularTotalesTaskWithDelegate) new MiApp.CalcularTotalesTaskWithDelegate().execute(valoresCalcularTotales);
        task.delegate = this;
    }

    @Override
    public void onTaskCalcularTotales(MiApp.ValoresPedido valoresPedido) {
        // The total is formatted by Utilidades.convertirDinero, and the badge shows the task's
        // totalItems count.
        final TextView totalOrdenCategoria = findViewById(R.id.txtTotalCategoria);
        totalOrdenCategoria.setText("Total: " + Utilidades.convertirDinero(valoresPedido.total));
        badgeView.setText(String.valueOf(valoresPedido.totalItems));
        badgeView.show();

        // Visibility follows the live cart size, not valoresPedido.totalItems.
        if (((MiApp)getApplicationContext()).ItemsCarrito.size() > 0){
            statusBarCategorias.setVisibility(View.VISIBLE);
        }else{
            statusBarCategorias.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the category list for the current sale point. The loading panel is shown in
     * onPreExecute and dismissed first thing in onPostExecute.
     */
    private class getCategorias extends AsyncTask<String, String, String> {

        /**
         * Kept as a field so the finally block can disconnect it whether or not the read
         * succeeded.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute(){
            PanelCargando.showLoading(CategoriaActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            // Remains empty on any failure, and onPostExecute treats an empty string as an
            // empty-response case.
            StringBuilder result = new StringBuilder();

            try {

                // The URL has the form dominioURL + "/srv.svc/" + key + "/categorias/V2/" + id +
                // "/" + sale type value. For delivery the id is the zone's VbrId; otherwise it is
                // the point of sale id, for example 7 giving ".../categorias/V2/7/" followed by
                // the type's Valor().
                String clave = Utilidades.claveWebService();
                URL url = null;
                if (((MiApp)getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio){
                    int puntoDeVentaId = ((MiApp)getApplicationContext()).ZonaSeleccionada.getVbrId();
                    url = new URL(Constantes.dominioURL+"/srv.svc/" + clave + "/categorias/V2/"+puntoDeVentaId+"/"+ Utilidades.TipoVenta.Domicilio.Valor());
                }else if (((MiApp)getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp)getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa){
                    int puntoDeVentaId = ((MiApp)getApplicationContext()).puntosDeVentaSeleccionado.getId();
                    url = new URL(Constantes.dominioURL+"/srv.svc/" + clave + "/categorias/V2/"+puntoDeVentaId+"/"+((MiApp)getApplicationContext()).tipoVenta.Valor());
                }

                // If the sale type matched neither branch, url is still null. The resulting
                // exception is caught below, so an empty string is returned.
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;

                // Lines are joined with no separator, which leaves the JSON content intact.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally{
                try{
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return result.toString();

        }

        @Override
        protected void onPostExecute(String result) {

            // Dismissed before any checks so that the panel closes on every path, including the
            // early return.
            PanelCargando.dismiss(CategoriaActivity.this);

            if (result.isEmpty()){
                Utilidades.mensajeJsonVacio(CategoriaActivity.this);
                return;
            }

            try {
                // A return code of 1 means success and fills the grid. Any other code shows
                // mensajeRetornoJson0. Malformed JSON or a missing nested object throws, and that
                // shows the empty-response message instead.
                categorias = gson.fromJson(result, jsonCategorias.CategoriasResult.class);
                if (categorias != null && categorias.getCategoriasResult().getRetorno().getCodigo() == 1){
                    CategoriasGrid adapter = new CategoriasGrid(CategoriaActivity.this, categorias.getCategoriasResult().getInfo());
                    // Looked up again before setting the adapter.
                    gridCategorias = findViewById(R.id.gridCategorias);
                    gridCategorias.setAdapter(adapter);
                }else{
                    Utilidades.mensajeRetornoJson0(CategoriaActivity.this);
                }
            }catch (Exception e){
                Utilidades.mensajeJsonVacio(CategoriaActivity.this);
            }

        }

    }

}

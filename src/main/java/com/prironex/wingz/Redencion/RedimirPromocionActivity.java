/*
 * Redeems a promotion code that is typed, scanned or passed in the "Codigo" extra. The code is
 * posted to a validation service, and a successful answer adds one redemption line to the cart
 * shared through MiApp. The code then walks the chosen group's products one at a time. For each
 * product, agregarProductos starts a getProductoGrupo lookup. Its result either adds a cart line
 * at once, asks for a flavor, or opens DiviDetaRedencionActivity with request code 300, and an OK
 * from that activity in onActivityResult moves indexProductoActual to the next product. The walk
 * ends in finalizarRedencion, which returns RESULT_OK, while a refused or unanswered product
 * lookup takes the redemption's lines back out of the cart.
 */
package com.prironex.wingz.Redencion;

import ClasesJson.jsonProducto;
import ClasesJson.jsonRedenciones;
import ClasesJson.jsonRedimir;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.ItemsCarrito;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;
import com.prironex.wingz.Redencion.Clases.GruposGrid;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class RedimirPromocionActivity extends Activity {

    /**
     * One parser shared by both tasks: it serializes the validation request and parses both kinds
     * of response.
     */
    private Gson gson = new Gson();
    /**
     * Holds the code to redeem. It is filled by typing, by the scanner result or by the "Codigo"
     * extra, and clickButRedimir reads it.
     */
    private EditText txtCodigo;

    /**
     * Parsed validation answer. getRedimir.onPostExecute sets it just before calling
     * crearRedencion, and the group grid's click callback reads it again later.
     */
    private jsonRedenciones.RedencionesResult redencionesResult;
    /**
     * Stays null when the redemption has no groups, but both paths that leave it null go straight
     * to finalizarRedencion. agregarProductos and the product-line builders therefore only run
     * after it has been set.
     */
    private jsonRedenciones.Grupos grupoSeleccionado;
    /**
     * Index into grupoSeleccionado.getProd() of the product being resolved; it goes back to 0
     * only when a lookup gets no answer.
     */
    private int indexProductoActual=0;
    /**
     * Set by agregarProductos right before each lookup. The lookup's callbacks take the quantity,
     * unit price and group-product id for the cart line from it.
     */
    private jsonRedenciones.Productos productoRedencionSeleccionado;
    /**
     * Branch or zone id placed in the product lookup URL and passed to the preparation screen as
     * "VbrId". It stays 0 for a sale type that onCreate does not handle.
     */
    private int VbrSeleccionado=0;
    /**
     * Bundle.getString returns null when the extra is absent, so the check in onCreate covers both
     * null and empty.
     */
    private String vCodigo="";
    /**
     * Direct mode, set when the code came in through the extra. The form is hidden in that mode,
     * so failure dialogs and a cancelled preparation close the activity instead of leaving a blank
     * screen.
     */
    private Boolean vMisPromociones =false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Reading the extra before super.onCreate only touches the launching intent, so this order
        // has no effect on the layout setup.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            vCodigo = extras.getString("Codigo");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redimir_promocion);

        // Closes with the same animation pair as onBackPressed so both exits look alike.
        final ImageButton butAtrasRedimirPromocion = (ImageButton) findViewById(R.id.butAtrasRedimirPromocion);
        butAtrasRedimirPromocion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
            }
        });

        //***** Configuración del boton escanear QR *****//
        final TextView butEscanearCodigo = (TextView) findViewById(R.id.butEscanearCodigo);
        butEscanearCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The scanner needs the camera. Request code 1 is matched in
                // onRequestPermissionsResult, which opens the scanner only after a grant.
                if (ContextCompat.checkSelfPermission(RedimirPromocionActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(RedimirPromocionActivity.this,
                            new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    abrirEscanearQR();
                }
            }
        });

        // buttonColorNaranja's return value is used as the button, so the listener is attached to
        // what it returns.
        Button butRedimir = Utilidades.buttonColorNaranja((Button)findViewById(R.id.butRedimir));

        butRedimir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickButRedimir();
            }
        });

        txtCodigo = (EditText)findViewById(R.id.txtCodigo);

        // AllCaps upper-cases letters as they enter the field, for example "ab12" becomes "AB12",
        // so the code is always sent in upper case.
        txtCodigo.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        // Direct mode hides the input areas and validates at once. The validation answer is
        // delivered on the main thread only after onCreate returns, so VbrSeleccionado below is
        // already set before any product lookup reads it.
        if (vCodigo !=null && !vCodigo.isEmpty()){
            vMisPromociones =true;
            ((FrameLayout)findViewById(R.id.frameLayout4)).setVisibility(View.INVISIBLE);
            ((ScrollView)findViewById(R.id.scrollView)).setVisibility(View.INVISIBLE);
            ((RelativeLayout)findViewById(R.id.layoutEscanearCodigo)).setVisibility(View.GONE);
            txtCodigo.setText(vCodigo);
            clickButRedimir();
        }

        // Delivery takes the id from the selected zone, while pickup and table take the id of the
        // selected point of sale.
        if (((MiApp)getApplicationContext()).tipoVenta== Utilidades.TipoVenta.Domicilio){
            VbrSeleccionado=((MiApp)getApplicationContext()).ZonaSeleccionada.getVbrId();
        }else if (((MiApp)getApplicationContext()).tipoVenta== Utilidades.TipoVenta.Llevar ||
                ((MiApp)getApplicationContext()).tipoVenta== Utilidades.TipoVenta.Mesa){
            VbrSeleccionado=((MiApp)getApplicationContext()).puntosDeVentaSeleccionado.getId();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same close animation as the back button on screen.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission was requested under code 1, so only the first result is checked. A
        // denial leaves the screen as it is.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                abrirEscanearQR();
            }
        }
    }

    //***** Se obtiene el resultado de la ventana para escanear QR y de la selección de la preparación *****//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dismisses the loading panel that abrirEscanearQR showed before starting the scanner. It
        // runs for every returning request.
        PanelCargando.dismiss(this);
        switch(requestCode) {
            // Request 100 is the QR scanner started by abrirEscanearQR.
            case 100:
                switch(resultCode){
                    case Activity.RESULT_OK:
                        Bundle extras = data.getExtras();
                        String vaCodigo= extras.getString("Codigo");

                        if (vaCodigo!=null){
                            // Dashes are stripped before the code is shown and redeemed, for
                            // example "AB-12-CD" becomes "AB12CD". clickButRedimir strips again,
                            // which changes nothing at that point.
                            txtCodigo.setText(vaCodigo.replace("-","").trim());
                            clickButRedimir();
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
                break;
            // Request 300 is DiviDetaRedencionActivity, opened for a product that needs a
            // preparation. OK means that product is done, so the walk moves to the next index of
            // the group.
            case 300:
                switch(resultCode){
                    case Activity.RESULT_OK:
                        indexProductoActual++;
                        agregarProductos(indexProductoActual);
                        break;
                    // Any other result removes nothing from the cart. In direct mode the activity
                    // closes, otherwise the screen stays open.
                    default:
                        if (vMisPromociones)
                            finish();
                        break;
                }
                break;
        }
    }

    public void abrirEscanearQR(){
        // The panel stays up while the scanner runs and is dismissed in onActivityResult when
        // request 100 returns.
        PanelCargando.showLoading(RedimirPromocionActivity.this);
        Intent intent = new Intent(this, EscanearQRActivity.class);
        startActivityForResult(intent,100);
        overridePendingTransition(R.anim.activity_open_translate_up , R.anim.activity_close_scale);
    }

    public void clickButRedimir(){
        // When MiApp.TieneRedencion returns true, nothing is validated. Any message it shows is
        // its own.
        if (((MiApp)getApplicationContext()).TieneRedencion(this)){
            return;
        }

        // Clears an earlier error so it only reappears if the field is still empty now.
        txtCodigo.setError(null);

        // The check runs on the raw text. A code made only of dashes or spaces passes it and
        // becomes an empty CodiComp after the stripping below.
        if (txtCodigo.getText().toString().isEmpty()){
            txtCodigo.setError("Debe de ingresar el codigo.");
            txtCodigo.requestFocus();
            return;
        }

        jsonRedimir.RedimirComp comp = new jsonRedimir.RedimirComp();
        // Dashes are removed and the ends trimmed, for example " AB-12 " becomes "AB12".
        comp.CodiComp = txtCodigo.getText().toString().replace("-","").trim();

        String url= Constantes.dominioValidarURL +"/Srv.svc/Valida/Redencion/Digi/Comp";
        // The URL and the JSON body are the two task arguments. The answer is handled in
        // getRedimir.onPostExecute.
        new getRedimir().execute(url,gson.toJson(comp));
    }

    /**
     * Adds exactly one redemption line, then decides how to go on from the number of groups.
     * Several groups go through a grid dialog, one group is taken directly, and none or a null
     * list skips products. The value cap passed to agregarRedencion is the group's ValoPago when a
     * group exists, and 0 otherwise.
     */
    public void crearRedencion(){
        //Se abre una ventana para seleccionar el grupo de niveles
        if (redencionesResult.getRedencion().getGrupos()!=null){
            // With several groups nothing is added until one is tapped. The cancel button only
            // closes the dialog and leaves the cart and the screen as they were.
            if (redencionesResult.getRedencion().getGrupos().size()>1){
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_redencion_grupos);

                Button butCancelarGrupo = Utilidades.buttonColorNaranja((Button)dialog.findViewById(R.id.butCancelarGrupo));
                butCancelarGrupo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                GridView gridGrupos = (GridView) dialog.findViewById(R.id.gridGrupos);
                gridGrupos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Position indexes the same list that is handed to GruposGrid below, so
                        // each cell maps to its group.
                        grupoSeleccionado=redencionesResult.getRedencion().getGrupos().get(position);

                        agregarRedencion(redencionesResult.getRedencion(),
                                redencionesResult.getRedencion().getTipo(),
                                redencionesResult.getRedencion().getCodigo1(),
                                redencionesResult.getRedencion().getCodigo2(),
                                grupoSeleccionado.getValoPago());

                        // indexProductoActual is 0 on a first pass, so the walk starts at the
                        // group's first product.
                        agregarProductos(indexProductoActual);

                        dialog.dismiss();
                    }
                });

                // Setting the adapter after the listener is fine, because taps only arrive once
                // the dialog is shown.
                gridGrupos.setAdapter(new GruposGrid(this,redencionesResult.getRedencion().getGrupos()));

                dialog.show();
            } else if (redencionesResult.getRedencion().getGrupos().size()==1){
                grupoSeleccionado=redencionesResult.getRedencion().getGrupos().get(0);
                agregarRedencion(redencionesResult.getRedencion(),
                        redencionesResult.getRedencion().getTipo(),
                        redencionesResult.getRedencion().getCodigo1(),
                        redencionesResult.getRedencion().getCodigo2(),
                        grupoSeleccionado.getValoPago());

                agregarProductos(indexProductoActual);
            }else if (redencionesResult.getRedencion().getGrupos().size()==0){
                agregarRedencion(redencionesResult.getRedencion(),
                        redencionesResult.getRedencion().getTipo(),
                        redencionesResult.getRedencion().getCodigo1(),
                        redencionesResult.getRedencion().getCodigo2(),
                        0);

                finalizarRedencion();
            }
        }else{
            agregarRedencion(redencionesResult.getRedencion(),
                    redencionesResult.getRedencion().getTipo(),
                    redencionesResult.getRedencion().getCodigo1(),
                    redencionesResult.getRedencion().getCodigo2(),
                    0);

            finalizarRedencion();
        }
    }

    /** Only the redemption's lines leave the cart; the client's own products stay. */
    private void quitarRedencionDelCarrito(){
        // Walking backwards keeps each removal from shifting the items not yet visited. A forward
        // loop would skip the item right after each removed one.
        for (int i = ((MiApp) getApplicationContext()).ItemsCarrito.size() - 1; i >= 0; i--)
            if (((MiApp) getApplicationContext()).ItemsCarrito.get(i).tipoItem != Utilidades.TipoItemCarrito.producto)
                ((MiApp) getApplicationContext()).ItemsCarrito.remove(i);
    }

    public void agregarProductos(int vaIndex){
        // End of the walk: no product list, or an index past the last product. For example, with 3
        // products an index of 3 finalizes, and an empty list finalizes on the first call.
        if (grupoSeleccionado.getProd() == null || grupoSeleccionado.getProd().size()<=vaIndex ){
            finalizarRedencion();
            return;
        }

        // The web service key becomes a path segment of the lookup URL.
        String claveWS=Utilidades.claveWebService();
        productoRedencionSeleccionado=grupoSeleccionado.getProd().get(vaIndex);
        // Path segments, in order: key, branch or zone id, the group product's VpId, and the sale
        // type's value.
        String url=Constantes.dominioURL+"/srv.svc/"+claveWS+"/producto/"+ VbrSeleccionado+"/"+productoRedencionSeleccionado.getVpId()+"/"+((MiApp)getApplicationContext()).tipoVenta.Valor();
        // The lookup is asynchronous, so the index only moves forward inside its callbacks or in
        // onActivityResult.
        new RedimirPromocionActivity.getProductoGrupo().execute(url);
    }

    /**
     * Builds the redemption's own cart line. The server value is capped at vaValorMaximo, for
     * example 15000 with a cap of 10000 gives 10000 while 8000 stays 8000. The type code then
     * decides which amount goes into Valor.
     */
    public void agregarRedencion(jsonRedenciones.RedencionRetorno vaRedencion,String vaTipo, String vaCodigo1, String vaCodigo2,double vaValorMaximo){

        double valor_actual=vaRedencion.getValor();

        if(valor_actual>vaValorMaximo){
            valor_actual=vaValorMaximo;
        }

        ItemsCarrito nItem = new ItemsCarrito();
        nItem.ProductoId = vaRedencion.getCabeId();
        nItem.Nombre = vaRedencion.getDescripcion();
        nItem.NombreSabor = vaRedencion.getEncabezado();

        nItem.redencion = vaRedencion;
        nItem.codigoTipo = vaTipo;
        nItem.codigo1=vaCodigo1;
        nItem.codigo2=vaCodigo2;

        // The type is matched as a string. Any other code still adds the line, but without setting
        // tipoItem, Valor or the image here.
        switch (vaTipo){
            case "10": //Convenio
                nItem.tipoItem = Utilidades.TipoItemCarrito.convenio;
                // The int cast truncates, so a capped value of 9999.75 is stored as 9999.
                nItem.Valor =(int) valor_actual;
                nItem.ImagenProducto= ContextCompat.getDrawable(this, R.drawable.ic_alianzas);
                break;

            case "20": //Descuento
                // A discount sets no Valor here.
                nItem.tipoItem = Utilidades.TipoItemCarrito.descuento;
                nItem.ImagenProducto= ContextCompat.getDrawable(this, R.drawable.ic_descuento);
                break;

            case "30": //Regalo
                nItem.tipoItem = Utilidades.TipoItemCarrito.regalo;
                nItem.Valor =(int) valor_actual;
                nItem.ImagenProducto= ContextCompat.getDrawable(this, R.drawable.ic_regalo);
                break;

            case "40": //Cupon
                nItem.tipoItem = Utilidades.TipoItemCarrito.cupon;
                // A coupon takes the cap itself, not the capped value. For example, a value of
                // 3000 with a cap of 5000 stores 5000.
                nItem.Valor =(int) vaValorMaximo;
                nItem.ImagenProducto= ContextCompat.getDrawable(this, R.drawable.ic_cupon);
                break;

            case "50": //Bonos
                nItem.tipoItem = Utilidades.TipoItemCarrito.bono;
                // A bonus takes the balance and ignores both the value and the cap.
                nItem.Valor=(int) vaRedencion.getSaldo();
                nItem.ImagenProducto= ContextCompat.getDrawable(this, R.drawable.ic_bono);
                break;
        }

        ((MiApp)getApplicationContext()).ItemsCarrito.add(nItem);
    }

    /**
     * Reached when the product walk ends or when there are no groups. The isFinishing guard keeps
     * a dialog from being shown on an activity that is closing.
     */
    public void finalizarRedencion(){

        if (isFinishing()) { return; }
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("Redención exitosa");
        pDialog.setContentText("Se agrego al carrito la redencion.");
        pDialog.setConfirmText("Aceptar");
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                pDialog.dismiss();
                // RESULT_OK is set only here. Every other exit leaves the activity's default
                // cancelled result for the caller.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
            }
        });

        pDialog.show();
    }

    /*************************************************************************************************************************/
    /*Procesos de conexion al servidor*/
    /*************************************************************************************************************************/

    //Redimir codigos de redencion
    public class getRedimir extends AsyncTask<String, String, String> {
        /**
         * Kept as a field so the finally block can disconnect whatever was opened.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            // Dismissed at the start of onPostExecute.
            PanelCargando.showLoading(RedimirPromocionActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Required before getOutputStream so the body can be written.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(args[1]);
                // Flushing pushes the buffered JSON out before getInputStream sends the request
                // and waits for the answer.
                wr.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                // Lines are joined with no separators, which is enough for a JSON body.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            }catch (Exception e) {
                // HttpURLConnection.getInputStream throws for an HTTP error status, so server
                // errors also end up here. Whatever was appended so far is returned, usually
                // nothing.
                e.printStackTrace();
            }finally {
                try{
                    // Runs on success and failure so the connection is always released.
                    if (urlConnection!=null)
                        urlConnection.disconnect();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            return result.toString();
        }


        @Override
        protected void onPostExecute(String jsonRedimir) {
            PanelCargando.dismiss(RedimirPromocionActivity.this);

            // An empty body means no connection or an HTTP error, and nothing is parsed.
            if(jsonRedimir.isEmpty()){
                Utilidades.mensajeJsonVacio(RedimirPromocionActivity.this);
                return;
            }

            try {
                redencionesResult = gson.fromJson(jsonRedimir, jsonRedenciones.RedencionesResult.class);
                // Codigo 1 is the only value treated as a valid code. The cart work happens from
                // crearRedencion onward.
                if (redencionesResult!=null && redencionesResult.getCodigo()==1){
                    crearRedencion();

                }else if(redencionesResult!=null && redencionesResult.getMensaje()!=null){
                    if (!isFinishing()) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(RedimirPromocionActivity.this, SweetAlertDialog.WARNING_TYPE);
                        pDialog.setTitleText("Información");
                        pDialog.setContentText(redencionesResult.getMensaje());
                        pDialog.setConfirmText("Ok");
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // In direct mode there is no form to return to, so the activity
                                // closes.
                                if(vMisPromociones)
                                    finish();
                            }
                        });
                        pDialog.show();
                    }
                }else{
                    if (!isFinishing()) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(RedimirPromocionActivity.this, SweetAlertDialog.WARNING_TYPE);
                        pDialog.setTitleText("Información");
                        pDialog.setContentText("No se pudo realizar la validación.");
                        pDialog.setConfirmText("Ok");
                        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                if(vMisPromociones)
                                    finish();
                            }
                        });
                        pDialog.show();
                    }
                }
            } catch (Exception ex) {
                if (!isFinishing()) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(RedimirPromocionActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("Conexión");
                    pDialog.setContentText("No se puedo conectar al servidor. Por favor intente mas tarde y verifica tu conexión a internet.");
                    pDialog.setConfirmText("Ok");
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            if(vMisPromociones)
                                finish();
                        }
                    });
                    pDialog.show();
                }
            }
        }
    }


    //Get de productos
    public class getProductoGrupo extends AsyncTask<String, String, String> {

        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(RedimirPromocionActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(args[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // No request method is set, so HttpURLConnection uses its default GET.
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

            }catch (Exception e) {
                // An HTTP error status also throws from getInputStream and leaves the result
                // empty.
                e.printStackTrace();
            }finally {
                try{
                    if (urlConnection!=null)
                        urlConnection.disconnect();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            return result.toString();
        }


        @Override
        protected void onPostExecute(String jsonRedimir) {
            /*
            * Este procesos consulta un producto desde la web service y si es flexible lo envia a
            * seleccionar la preparación. Si no es flexible y tiene sabores envia a seleccionar
            * un sabor, y si no tiene nada mas lo agrega directamente al carrito.
            * */

            PanelCargando.dismiss(RedimirPromocionActivity.this);

            // An empty body (no connection or an HTTP error) stops the chain: the redemption's
            // lines leave the cart, as on a refused lookup, and a new try starts from its first
            // product.
            if(jsonRedimir.isEmpty()){
                quitarRedencionDelCarrito();
                indexProductoActual=0;
                Utilidades.mensajeJsonVacio(RedimirPromocionActivity.this);
                return;
            }

            try {
                // A missing inner result or return object makes the getters below throw, which
                // lands in the catch at the end.
                jsonProducto.ProductosResult productos = gson.fromJson(jsonRedimir, jsonProducto.ProductosResult.class);

                if (productos!=null && productos.getProductosResult().getRetorno().getCodigo()==1) {
                    final jsonProducto.ProductoInfo productoInfo = productos.getProductosResult().getInfo();

                    // Three cases. A fixed product without flavors is added at once. Flexible "SI"
                    // goes to the preparation screen, after a flavor choice if it has flavors.
                    // Otherwise, with flavors, a flavor dialog adds the line itself. toUpperCase
                    // makes "no" match "NO" as well.
                    if (productoInfo.getFlexible().toUpperCase().equals("NO") && productoInfo.getSabores().size()==0) {

                        //Si el producto es fijo, no tiene sabor ni preparacion, entonces se agrega de inmediato al carrito.
                        ItemsCarrito ItemsCarrito = new ItemsCarrito();
                        ItemsCarrito.ProductoId = productoInfo.getId();
                        ItemsCarrito.DiviId=productoInfo.getDiviId();
                        // Both quantities come from the group product, not from the product
                        // lookup.
                        ItemsCarrito.DiviCant=productoRedencionSeleccionado.getCantTota();
                        ItemsCarrito.DiviDetaId=productoInfo.getDiviDetaId();
                        ItemsCarrito.DiviDetaCant=productoRedencionSeleccionado.getCantTota();
                        ItemsCarrito.SaborId=0;
                        ItemsCarrito.NombreSabor="";
                        ItemsCarrito.PrecioId=productoInfo.getPrecioId();
                        ItemsCarrito.PrecioUnitario=(int) productoRedencionSeleccionado.getValoUnit();
                        // The cast truncates the unit price before it is multiplied. For example,
                        // 2500.9 with a quantity of 3 gives 2500 × 3 = 7500.
                        ItemsCarrito.PrecioTotal=(int)productoRedencionSeleccionado.getValoUnit() * productoRedencionSeleccionado.getCantTota();
                        ItemsCarrito.SubItem=null;

                        // The cart name prefers NombCarr and falls back to Nombre when it is null.
                        if (productoInfo.getNombCarr() == null)
                            ItemsCarrito.Nombre=productoInfo.getNombre();
                        else
                            ItemsCarrito.Nombre=productoInfo.getNombCarr();

                        // This type is not producto, so quitarRedencionDelCarrito removes these
                        // lines together with the redemption line.
                        ItemsCarrito.tipoItem = Utilidades.TipoItemCarrito.productoRedencion;
                        ItemsCarrito.urlImagen = productoInfo.getImagen();
                        ItemsCarrito.ImagenProducto= null;
                        // Links the line to the chosen group and to its group product.
                        ItemsCarrito.VrgpId=grupoSeleccionado.getId();
                        ItemsCarrito.VrgpdId=productoRedencionSeleccionado.getId();

                        ((MiApp) getApplicationContext()).ItemsCarrito.add(ItemsCarrito);

                        indexProductoActual++;

                        // Starts the next lookup. The chain repeats until agregarProductos finds
                        // the end and finalizes.
                        agregarProductos(indexProductoActual);
                    } else {
                        if (productoInfo.getFlexible().toUpperCase().equals("SI")) {
                            // A flexible product with flavors asks for the flavor first and passes
                            // it on to the preparation screen.
                            if (productoInfo.getSabores().size() > 0) {
                                String nombreProducto;

                                if (productoInfo.getNombCarr() == null)
                                    nombreProducto = productoInfo.getNombre();
                                else
                                    nombreProducto = productoInfo.getNombCarr();

                                // A final copy so the dialog's anonymous listener can capture it.
                                final String finalNombreProducto = nombreProducto;

                                //Si el producto si tiene sabores, pero no es un producto fijo,
                                // entonces primero se debe de seleccionar el sabor y la preparación y luego se agrega al carrito.

                                String[] listSabores = new String[productoInfo.getSabores().size()];
                                for (int i = 0; i < listSabores.length; i++) {
                                    // Names are listed in the same order as getSabores, so the
                                    // tapped index picks the matching flavor below.
                                    listSabores[i] = productoInfo.getSabores().get(i).getNombre();
                                }

                                // If the activity is closing, no dialog is shown and the walk
                                // stops here.
                                if (isFinishing()) { return; }
                                AlertDialog.Builder builder = new AlertDialog.Builder(RedimirPromocionActivity.this);
                                builder.setTitle("Sabor " + finalNombreProducto)
                                        .setItems(listSabores, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                Intent ProductoSabor = new Intent(RedimirPromocionActivity.this, DiviDetaRedencionActivity.class);
                                                ProductoSabor.putExtra("NombreProducto",finalNombreProducto);
                                                ProductoSabor.putExtra("Cantidad",productoRedencionSeleccionado.getCantTota());
                                                ProductoSabor.putExtra("ProductoPrecio",productoRedencionSeleccionado.getValoUnit());
                                                ProductoSabor.putExtra("ProductoDiviDetaId", productoInfo.getDiviDetaId());
                                                ProductoSabor.putExtra("ProductoDiviId", productoInfo.getDiviId());
                                                ProductoSabor.putExtra("ProductoId", productoInfo.getId());
                                                ProductoSabor.putExtra("ProductoPrecioId", productoInfo.getPrecioId());
                                                ProductoSabor.putExtra("SaborId",productoInfo.getSabores().get(which).getId());
                                                ProductoSabor.putExtra("NombreSabor",productoInfo.getSabores().get(which).getNombre());
                                                // The preparation screen gets a full image URL,
                                                // while cart lines store only the image name.
                                                ProductoSabor.putExtra("ImagenURL",Constantes.dominioURL+"/product/"+productoInfo.getImagen());
                                                ProductoSabor.putExtra("VrgpId",grupoSeleccionado.getId());
                                                ProductoSabor.putExtra("VrgpdId",productoRedencionSeleccionado.getId());
                                                ProductoSabor.putExtra("VbrId",VbrSeleccionado);
                                                // Request 300: onActivityResult moves to the next
                                                // product on OK.
                                                startActivityForResult(ProductoSabor, 300);
                                            }
                                        });

                                AlertDialog dialog = builder.create();
                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogModalAnimacion;
                                // With outside taps ignored and the back key consumed below, a
                                // flavor must be picked to leave the dialog.
                                dialog.setCanceledOnTouchOutside(false);

                                dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                        // Returning true consumes the back key, so it neither
                                        // dismisses the dialog nor reaches the activity.
                                        if (keyCode == KeyEvent.KEYCODE_BACK)
                                            return true;
                                        return false;
                                    }
                                });
                                dialog.show();

                            }else{
                                //Si el producto tiene preparacion pero no sabores, de todas formas se debe de seleccionar la preparación. y luego se agrega al carrito.
                                final Intent ProductoDiviDeta = new Intent(RedimirPromocionActivity.this, DiviDetaRedencionActivity.class);

                                if (productoInfo.getNombCarr() == null)
                                    ProductoDiviDeta.putExtra("NombreProducto",productoInfo.getNombre());
                                else
                                    ProductoDiviDeta.putExtra("NombreProducto",productoInfo.getNombCarr());


                                ProductoDiviDeta.putExtra("Cantidad",productoRedencionSeleccionado.getCantTota());
                                ProductoDiviDeta.putExtra("ProductoPrecio",productoRedencionSeleccionado.getValoUnit());
                                ProductoDiviDeta.putExtra("ProductoDiviDetaId", productoInfo.getDiviDetaId());
                                ProductoDiviDeta.putExtra("ProductoDiviId", productoInfo.getDiviId());
                                ProductoDiviDeta.putExtra("ProductoId", productoInfo.getId());
                                ProductoDiviDeta.putExtra("ProductoPrecioId", productoInfo.getPrecioId());
                                ProductoDiviDeta.putExtra("SaborId",0);
                                ProductoDiviDeta.putExtra("NombreSabor","");
                                ProductoDiviDeta.putExtra("ImagenURL",Constantes.dominioURL+"/product/"+productoInfo.getImagen());
                                ProductoDiviDeta.putExtra("VrgpId",grupoSeleccionado.getId());
                                ProductoDiviDeta.putExtra("VrgpdId",productoRedencionSeleccionado.getId());
                                ProductoDiviDeta.putExtra("VbrId",VbrSeleccionado);
                                startActivityForResult(ProductoDiviDeta, 300);
                            }
                        } else {

                            // Reached for Flexible "NO" with flavors, since "NO" without flavors
                            // was handled above, and for any Flexible value other than "SI".
                            if (productoInfo.getSabores().size() > 0) {

                                String nombreProducto="";

                                if (productoInfo.getNombCarr() == null)
                                    nombreProducto = productoInfo.getNombre();
                                else
                                    nombreProducto = productoInfo.getNombCarr();

                                final String finalNombreProducto = nombreProducto;

                                String[] listSabores = new String[productoInfo.getSabores().size()];
                                for (int i = 0; i < listSabores.length; i++) {
                                    listSabores[i] = productoInfo.getSabores().get(i).getNombre();
                                }

                                if (isFinishing()) { return; }
                                //Si el producto no tiene divi pero tiene sabores, se debe de seleccionar el sabor.
                                AlertDialog.Builder builder = new AlertDialog.Builder(RedimirPromocionActivity.this);
                                // Not cancelable, together with the outside-touch and back-key
                                // settings below, so the walk only continues through a flavor
                                // choice.
                                builder.setCancelable(false);
                                builder.setTitle("Sabor " + finalNombreProducto)
                                        .setItems(listSabores, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                ItemsCarrito ItemsCarrito = new ItemsCarrito();
                                                ItemsCarrito.ProductoId = productoInfo.getId();
                                                ItemsCarrito.DiviId=productoInfo.getDiviId();
                                                ItemsCarrito.DiviCant=productoRedencionSeleccionado.getCantTota();
                                                ItemsCarrito.DiviDetaId=productoInfo.getDiviDetaId();
                                                ItemsCarrito.DiviDetaCant=productoRedencionSeleccionado.getCantTota();
                                                ItemsCarrito.SaborId=productoInfo.getSabores().get(which).getId();
                                                ItemsCarrito.PrecioId=productoInfo.getPrecioId();
                                                ItemsCarrito.PrecioUnitario=(int)productoRedencionSeleccionado.getValoUnit();
                                                // Same truncation as the fixed-product line: 2500.9
                                                // with a quantity of 3 gives 7500.
                                                ItemsCarrito.PrecioTotal=(int)productoRedencionSeleccionado.getValoUnit() * productoRedencionSeleccionado.getCantTota();
                                                ItemsCarrito.SubItem=null;
                                                ItemsCarrito.Nombre=finalNombreProducto;
                                                ItemsCarrito.NombreSabor=productoInfo.getSabores().get(which).getNombre();
                                                ItemsCarrito.tipoItem = Utilidades.TipoItemCarrito.productoRedencion;
                                                ItemsCarrito.urlImagen = productoInfo.getImagen();
                                                ItemsCarrito.ImagenProducto= null;
                                                ItemsCarrito.VrgpId=grupoSeleccionado.getId();
                                                ItemsCarrito.VrgpdId=productoRedencionSeleccionado.getId();

                                                ((MiApp) getApplicationContext()).ItemsCarrito.add(ItemsCarrito);

                                                indexProductoActual++;

                                                // The flavor choice finishes this product, so the
                                                // next lookup starts directly from the dialog.
                                                agregarProductos(indexProductoActual);

                                            }
                                        });

                                AlertDialog dialog = builder.create();
                                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogModalAnimacion;
                                dialog.setCanceledOnTouchOutside(false);

                                dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK)
                                            return true;
                                        return false;
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                }else{
                    // A refused lookup removes the redemption lines before any message. Dismissing
                    // the dialogs below closes the activity with the usual animation.
                    quitarRedencionDelCarrito();
                    if (productos!=null && productos.getProductosResult().getRetorno().getCodigo()==0){
                        if (!isFinishing()) {
                            // A non-empty server message is shown as is. An empty one falls back
                            // to the generic text.
                            if (!productos.getProductosResult().getRetorno().getMensaje().isEmpty()) {
                                SweetAlertDialog pDialog = new SweetAlertDialog(RedimirPromocionActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("Información");
                                pDialog.setContentText(productos.getProductosResult().getRetorno().getMensaje());
                                pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
                                    }
                                });
                                pDialog.setConfirmText("Ok");
                                pDialog.show();
                            }else if(!isFinishing()){
                                SweetAlertDialog pDialog = new SweetAlertDialog(RedimirPromocionActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("Información");
                                pDialog.setContentText("No se encontraron productos. " + "0");
                                pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
                                    }
                                });
                                pDialog.setConfirmText ("Ok");
                                pDialog.show();
                            }
                        }
                    }else{
                        // No parsed result, or a return code other than 0 and 1.
                        if (!isFinishing()) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(RedimirPromocionActivity.this, SweetAlertDialog.ERROR_TYPE);
                            pDialog.setTitleText("Información");
                            pDialog.setContentText("No se encontraron productos. " + "0");
                            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_up);
                                }
                            });
                            pDialog.setConfirmText("Ok");
                            pDialog.show();
                        }
                    }
                }
            } catch (Exception ex) {
                // A parse failure or missing field shows the empty-answer message. Unlike the
                // branches above, nothing is removed from the cart here and the index is kept.
                Utilidades.mensajeJsonVacio(RedimirPromocionActivity.this);
            }
        }
    }
}

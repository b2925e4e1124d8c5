/*
 * Shows one product's option screen. It reads the product from the launching intent, fetches the
 * product's option groups from the web service on a background task, and builds one group view per
 * returned Info entry. A group uses check boxes when its maximo exceeds 1 and radio buttons
 * otherwise. Each row click leads the user through flavor and quantity dialogs and stores the
 * picks as view tags, then calls validarPrecioDivi, which rebuilds the running price from those
 * tags into the tags of txtTotalDivi. The add button runs validarDivis against every group's
 * limits, reads the same tags to append an ItemsCarrito to the cart held by MiApp, and finishes;
 * both steps rely on child i of linearLayout matching Info entry i, which crearDiviDeta guarantees
 * by adding groups in list order.
 */
package com.prironex.domicilio;

import ClasesJson.jsonDiviDeta;

import ClasesUtilidades.BadgeView;
import ClasesUtilidades.Constantes;
import ClasesUtilidades.ItemsCarrito;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;
import com.prironex.wingz.Redencion.RedimirPromocionActivity;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Implements the MiApp totals delegate so that calcularTotales can receive the cart totals back
 * through onTaskCalcularTotales on this same activity.
 */
public class DiviDetaActivity extends AppCompatActivity implements MiApp.CalcularTotalesTaskWithDelegate.CalcularTotalesDelegate{

    private String nombreProducto;
    /**
     * Units requested, from the Cantidad extra. It scales the base price, each option's cost in
     * validarPrecioDivi, and each sub-item's DiviDetaCant in butAgregarClick.
     */
    private int cantidad;
    /**
     * Base unit price as an int. It is copied into the precioUnitario tag of txtTotalDivi, and
     * validarPrecioDivi reads it back from that tag rather than from this field.
     */
    private int productoPrecio;
    private int productoDiviDetaId;
    private int productoDiviId;
    private int productoId;
    private int productoPrecioId;
    private int saborId;
    private String nombreSabor;
    /**
     * When true, the cart bar and the promo-code button are hidden whatever the cart holds.
     */
    private boolean pedidoSugerido;
    /**
     * Parsed web-service response, set in onPostExecute. crearDiviDeta, validarDivis and
     * butAgregarClick all index its Info list in the same order as the group views.
     */
    private jsonDiviDeta.ProductosDetalleResult DiviDeta = null;
    private Gson gson = new Gson();
    private String colorCategoria;
    /**
     * Decoded from the ImagenProducto byte extra for display only. The cart item takes its image
     * from MiApp.getImagenTemp instead.
     */
    private Bitmap imagenProducto;
    private TextView txtTotalDiviDeta;
    private RelativeLayout statusBarDiviDeta;
    /**
     * Container for the group views. crearDiviDeta appends exactly one child per Info entry, so
     * child index i always pairs with Info index i.
     */
    private LinearLayout linearLayout;
    /**
     * Holds the product's price state as tags: precioUnitario, cantidad and precioTotal.
     * validarPrecioDivi rewrites precioTotal and the text, and butAgregarClick copies precioTotal
     * into the cart item.
     */
    private TextView txtTotalDivi;
    private BadgeView badgeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_divi_deta);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // String.valueOf turns a missing NombreProducto extra into the text "null" rather than
            // a null reference, so the title always gets some string.
            nombreProducto = String.valueOf(extras.get("NombreProducto"));
            // getInt returns 0 for a missing key, so an absent Cantidad extra makes every price
            // computed on this screen 0.
            cantidad = extras.getInt("Cantidad");
            productoPrecio = extras.getInt("ProductoPrecio");
            productoDiviDetaId = extras.getInt("ProductoDiviDetaId");
            productoDiviId = extras.getInt("ProductoDiviId");
            productoId = extras.getInt("ProductoId");
            productoPrecioId = extras.getInt("ProductoPrecioId");
            saborId = extras.getInt("SaborId");
            nombreSabor = extras.getString("NombreSabor");
            // An explicit false default, so a missing extra behaves as a normal, non-suggested
            // order.
            pedidoSugerido = extras.getBoolean("PedidoSugerido", false);

            byte[] b = extras.getByteArray("ImagenProducto");
            if(b != null) {
                imagenProducto = BitmapFactory.decodeByteArray(b, 0, b.length);
            }

            // ColorCategoria must be hex digits without the leading '#', such as FF8800. It is
            // prefixed with '#' below and parsed by Color.parseColor, which throws on anything
            // else, including the text "null" that String.valueOf yields for a missing extra.
            colorCategoria = String.valueOf(extras.get("ColorCategoria"));

            FrameLayout frameLayout =  findViewById(R.id.frameLayoutDiviDeta);
            frameLayout.setBackgroundColor(Color.parseColor("#" + colorCategoria));

            // setStatusBarColor exists only from API 21, hence the guard. The two flag changes let
            // the window draw its own status bar background so the category color takes effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.parseColor("#" + colorCategoria));
            }
        }

        ImageView imageViewProducto = (ImageView)findViewById(R.id.imageViewProducto);
        // With no image extra, imagenProducto stays null and the view shows no bitmap.
        imageViewProducto.setImageBitmap(imagenProducto);

        ImageButton butAtras = (ImageButton) findViewById(R.id.butAtrasDirecciones);
        // Guarded because colorCategoria stays null when the intent carried no extras at all.
        if(colorCategoria != null && !colorCategoria.isEmpty()) {
            butAtras.setBackgroundColor(Color.parseColor("#" + colorCategoria));
        }
        butAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                // Called right after finish so the exit uses the same transition as onBackPressed.
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
            }
        });

        final ImageButton butAgregarCodigo = (ImageButton) findViewById(R.id.butAgregarCodigo);
        // Redemption can be switched off app-wide through the RedencionesActivas flag on MiApp, in
        // which case the button never shows.
        if(!((MiApp) getApplicationContext()).RedencionesActivas){
            butAgregarCodigo.setVisibility(View.GONE);
        }
        butAgregarCodigo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When TieneRedencion returns true, the click ends here and the redemption screen
                // is not opened.
                if(((MiApp) getApplicationContext()).TieneRedencion(DiviDetaActivity.this)){
                    return;
                }

                Intent intent = new Intent(DiviDetaActivity.this, RedimirPromocionActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open_translate_up, R.anim.activity_close_scale);
            }
        });

        TextView txtTittleDivi = (TextView) findViewById(R.id.txtTituloDiviDeta);
        txtTittleDivi.setText(nombreProducto);

        txtTotalDivi = (TextView) findViewById(R.id.txtTotalDivi);
        // Example: productoPrecio 8000 and cantidad 3 show 24000 here, and the three tags below
        // store 8000, 24000 and 3.
        txtTotalDivi.setText(Utilidades.convertirDinero(productoPrecio * cantidad));
        // These tags start with no options selected, so precioTotal is just the unit price times
        // the quantity until validarPrecioDivi runs.
        txtTotalDivi.setTag(R.id.precioUnitario, productoPrecio);
        txtTotalDivi.setTag(R.id.precioTotal, productoPrecio * cantidad);
        txtTotalDivi.setTag(R.id.cantidad, cantidad);

        TextView txtCantidadDivi = (TextView) findViewById(R.id.txtCantidadDivi);
        txtCantidadDivi.setText("Cantidad: " + cantidad);

        Button butAgregar = (Button) findViewById(R.id.butAgregarDivi);
        // buttonColorVerde returns the button it styles, so the reference is reassigned before the
        // listener is attached.
        butAgregar = Utilidades.buttonColorVerde(butAgregar);
        butAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                butAgregarClick();
            }
        });

        ImageButton butCarrito = (ImageButton) findViewById(R.id.butCarritoDiviDeta);

        statusBarDiviDeta = (RelativeLayout) findViewById(R.id.statusBarDiviDeta);
        statusBarDiviDeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiviDetaActivity.this, CarritoActivity.class);
                // Request code 1 is the one onActivityResult checks to refresh the bar and totals
                // when the cart screen returns.
                DiviDetaActivity.this.startActivityForResult(intent,1);
                overridePendingTransition(R.anim.activity_open_translate_up, R.anim.activity_close_scale);
            }
        });

        // INVISIBLE rather than GONE keeps the bar's height in the layout, which
        // onWindowFocusChanged measures before it collapses the bar.
        if(((MiApp) getApplicationContext()).ItemsCarrito.size() > 0){
            statusBarDiviDeta.setVisibility(View.VISIBLE);
        }else{
            statusBarDiviDeta.setVisibility(View.INVISIBLE);
        }

        // Runs after the cart check so it overrides a bar that check had made visible.
        if(pedidoSugerido){
            statusBarDiviDeta.setVisibility(View.INVISIBLE);
            butAgregarCodigo.setVisibility(View.GONE);
        }

        txtTotalDiviDeta = (TextView)findViewById(R.id.txtTotalDiviDeta);
        // The badge is anchored to the cart button and later shows the item count from
        // onTaskCalcularTotales.
        badgeView = new BadgeView(this, butCarrito);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

        // All views used by both async callbacks are bound before either task starts:
        // onTaskCalcularTotales writes to txtTotalDiviDeta and badgeView, and crearDiviDeta fills
        // linearLayout.
        calcularTotales();
        new getDiviDeta().execute();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Read before the visibility change, while the bar still occupies layout space.
        int h = statusBarDiviDeta.getHeight();
        // The GONE check makes the shrink happen once per collapse, because later focus changes
        // see GONE and skip. Example: a 300 px bottom area with a 100 px bar becomes 200 px.
        if(((MiApp) getApplicationContext()).ItemsCarrito.size() <= 0 && statusBarDiviDeta.getVisibility() != View.GONE) {

            RelativeLayout relativeLayoutBottom = (RelativeLayout) findViewById(R.id.relativeLayoutBottom);
            statusBarDiviDeta.setVisibility(View.GONE);

            ViewGroup.LayoutParams params = relativeLayoutBottom.getLayoutParams();
            params.height = relativeLayoutBottom.getHeight() - h;
            relativeLayoutBottom.setLayoutParams(params);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used when the cart screen was opened. Totals are recomputed
        // only while items remain, and an emptied cart hides the bar.
        if (requestCode == 1) {
            if (((MiApp) getApplicationContext()).ItemsCarrito.size() > 0) {
                statusBarDiviDeta.setVisibility(View.VISIBLE);
                calcularTotales();
            }else{
                statusBarDiviDeta.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
    }

    /**
     * Gathers the cart list plus the surcharge maximum, minimum and percentage for the current
     * sale type, and hands them to a MiApp task. The result comes back in onTaskCalcularTotales.
     */
    public void calcularTotales(){

        MiApp.ValoresCalcularTotales mParams = new MiApp.ValoresCalcularTotales();
        mParams.itemsCarrito = ((MiApp) getApplicationContext()).ItemsCarrito;
        mParams.tipoVenta = ((MiApp) getApplicationContext()).tipoVenta;
        // Domicilio takes the surcharge values from the selected zone, while Llevar and Mesa take
        // them from the selected point of sale. Any other sale type leaves the Reca fields of the
        // params at their defaults.
        if(((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {
            mParams.RecaMaxi = ((MiApp) getApplicationContext()).ZonaSeleccionada.getRecaMaxi();
            mParams.RecaMini = ((MiApp) getApplicationContext()).ZonaSeleccionada.getRecaMini();
            mParams.RecaPorc = ((MiApp) getApplicationContext()).ZonaSeleccionada.getRecaPorc();
        }else if(((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar
                || ((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
            mParams.RecaMaxi = ((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getRecaMaxi();
            mParams.RecaMini = ((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getRecaMini();
            mParams.RecaPorc = ((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getRecaPorc();
        }

        MiApp.CalcularTotalesTaskWithDelegate task = new MiApp.CalcularTotalesTaskWithDelegate();
        task.execute(mParams);
        task.delegate = this;
    }

    @Override
    public void onTaskCalcularTotales(MiApp.ValoresPedido result){
        txtTotalDiviDeta.setText("Total: " + Utilidades.convertirDinero(result.total));

        badgeView.setText(String.valueOf(result.totalItems));
        badgeView.show();
    }

    /**
     * Adds the configured product to the shared cart. Nothing is added unless validarDivis passes,
     * and the option rows' tags supply every sub-item field.
     */
    private void butAgregarClick(){
        if(!validarDivis()){
            return;
        }

        ItemsCarrito carrito = new ItemsCarrito();
        carrito.ProductoId = productoId;
        carrito.DiviId = productoDiviId;
        // Both product-level divi quantities are set to the requested unit count.
        carrito.DiviCant = cantidad;
        carrito.DiviDetaId = productoDiviDetaId;
        carrito.DiviDetaCant = cantidad;
        carrito.SaborId = saborId;
        carrito.PrecioId = productoPrecioId;
        carrito.PrecioUnitario = productoPrecio;
        // Taken from the precioTotal tag rather than recomputed, so it includes the options priced
        // by the last validarPrecioDivi call.
        carrito.PrecioTotal = Integer.valueOf(txtTotalDivi.getTag(R.id.precioTotal).toString());
        carrito.Nombre = nombreProducto;
        carrito.NombreSabor = nombreSabor;
        // The cart image comes from the application's temporary image, not from the bitmap decoded
        // in onCreate.
        carrito.ImagenProducto = ((MiApp) getApplicationContext()).getImagenTemp();

        ArrayList<ItemsCarrito.SubItemsCarrito> subItemsCarrito = new ArrayList<>();
        // Walks groups and rows in the order crearDiviDeta built them, so child i pairs with Info
        // entry i, and that entry's maximo tells which control each row holds.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            RelativeLayout relativeDivi = (RelativeLayout) linearLayout.getChildAt(i);
            int maximo = DiviDeta.getProductosDetalleResult().getInfo().get(i).getMaximo();

            LinearLayout Ly = (LinearLayout) relativeDivi.findViewById(R.id.linearLayoutDivi);
            for (int z = 0; z < Ly.getChildCount(); z++) {

                ItemsCarrito.SubItemsCarrito subItem = new ItemsCarrito.SubItemsCarrito();
                RelativeLayout relativeDiviDeta = (RelativeLayout) Ly.getChildAt(z);

                // A group maximo above 1 means check-box rows, otherwise radio rows. The two row
                // layouts use different view ids, so each branch reads its own.
                if(maximo > 1){
                    CheckBox c = relativeDiviDeta.findViewById(R.id.chkDiviDeta);
                    if(c.isChecked()){
                        // The row's tag is the ProductosDiviDeta object that crearDiviDeta
                        // attached to it.
                        jsonDiviDeta.ProductosDiviDeta obj = (jsonDiviDeta.ProductosDiviDeta) relativeDiviDeta.getTag();

                        // ProductoId and DiviDetaId both take the option's own id.
                        subItem.ProductoId = obj.getId();
                        subItem.DiviId = obj.getDiviId();
                        subItem.DiviCant = cantidad;
                        subItem.DiviDetaId = obj.getId();

                        TextView txtCantidad = relativeDiviDeta.findViewById(R.id.txtCantidadDiviDeta);
                        // The picked per-unit quantity is scaled by the product quantity. Example:
                        // cantidad 2 and a picked quantity of 3 give DiviDetaCant 6.
                        subItem.DiviDetaCant = cantidad * Integer.valueOf(txtCantidad.getTag().toString());

                        TextView txtSabor = relativeDiviDeta.findViewById(R.id.txtSaborDiviDeta);
                        // A null flavor tag, meaning the option had no flavor list or none was
                        // kept, is stored as SaborId 0.
                        if(txtSabor.getTag() != null) {
                            subItem.SaborId = Integer.valueOf(txtSabor.getTag().toString());
                        }else{
                            subItem.SaborId = 0;
                        }

                        subItem.PrecioId = obj.getPrecioId();
                        subItem.Precio = obj.getPrecio();
                        subItem.Nombre = obj.getNombre();
                        subItem.NombreSabor = txtSabor.getText().toString();

                        subItemsCarrito.add(subItem);
                    }
                }else{
                    // Radio rows fill the sub-item the same way as check-box rows, reading the
                    // radio layout's view ids.
                    RadioButton c =  relativeDiviDeta.findViewById(R.id.radioDiviDeta);
                    if(c.isChecked()){
                        jsonDiviDeta.ProductosDiviDeta obj = (jsonDiviDeta.ProductosDiviDeta) relativeDiviDeta.getTag();

                        subItem.ProductoId = obj.getId();
                        subItem.DiviId = obj.getDiviId();
                        subItem.DiviCant = cantidad;
                        subItem.DiviDetaId = obj.getId();

                        TextView txtCantidad = relativeDiviDeta.findViewById(R.id.txtCantidadDiviDetaRadio);
                        subItem.DiviDetaCant = cantidad * Integer.valueOf(txtCantidad.getTag().toString());

                        TextView txtSabor = relativeDiviDeta.findViewById(R.id.txtSaborDiviDetaRadio);
                        if(txtSabor.getTag() != null) {
                            subItem.SaborId = Integer.valueOf(txtSabor.getTag().toString());
                        }else{
                            subItem.SaborId = 0;
                        }

                        subItem.PrecioId = obj.getPrecioId();
                        subItem.Precio = obj.getPrecio();
                        subItem.Nombre = obj.getNombre();
                        subItem.NombreSabor = txtSabor.getText().toString();

                        subItemsCarrito.add(subItem);
                    }
                }
            }
        }

        // The sub-item list can be empty when no row is selected and every group's minimo is 0.
        carrito.SubItem = subItemsCarrito;
        ((MiApp) getApplicationContext()).ItemsCarrito.add(carrito);
        // Sets RESULT_OK for a caller that started this screen for a result.
        setResult(RESULT_OK);

        Toast.makeText(getApplicationContext(), "Producto agregado.", Toast.LENGTH_SHORT).show();
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
    }

    /**
     * Fetches the product's option groups over HTTP off the main thread. It returns the raw JSON
     * text, and onPostExecute parses it and builds the views.
     */
    public class getDiviDeta extends AsyncTask<String, String, String> {
        /**
         * Kept as a field so the finally block can disconnect whatever connection was opened.
         */
        HttpURLConnection urlConnection;
        @Override
        protected void onPreExecute() {
            // The loading panel stays up until onPostExecute dismisses it.
            PanelCargando.showLoading(DiviDetaActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();
            try {
                String sKey = Utilidades.claveWebService();
                URL url = null;
                // Domicilio builds the path from the zone's VbrId and the Domicilio code. Llevar
                // and Mesa use the point of sale id and the current sale type's code. Both paths
                // also carry the key from claveWebService and the product id.
                if(((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {
                    int idVbr = ((MiApp) getApplicationContext()).ZonaSeleccionada.getVbrId();
                    url = new URL(Constantes.dominioURL + "/srv.svc/" + sKey + "/productos/detalle/" + idVbr + "/" + productoId + "/" + Utilidades.TipoVenta.Domicilio.Valor());
                }else if(((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar
                        || ((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
                    int idVte = ((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getId();
                    url = new URL(Constantes.dominioURL + "/srv.svc/" + sKey + "/productos/detalle/" + idVte + "/" + productoId + "/" + ((MiApp) getApplicationContext()).tipoVenta.Valor());
                }

                // If the sale type matched neither branch, url is still null here, so this call
                // throws and the catch leaves the result empty.
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // Lines are joined without separators, which the JSON parser does not need.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } catch(Exception e) {
                // Any failure is only logged, and whatever text was read so far, possibly none, is
                // returned.
                e.printStackTrace();
            }finally {
                try{
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            return result.toString();
        }


        @Override
        protected void onPostExecute(String jsonString) {
            // Dismissed first so the panel closes on every outcome below.
            PanelCargando.dismiss(DiviDetaActivity.this);

            // An empty string covers both a failed request and an empty body.
            if(jsonString.isEmpty()){
                Utilidades.mensajeJsonVacio(DiviDetaActivity.this);
                return;
            }

            try {
                DiviDeta = gson.fromJson(jsonString, jsonDiviDeta.ProductosDetalleResult.class);
                // Codigo 1 is treated as success. A null parse or any other code shows the return
                // message and builds no views.
                if (DiviDeta == null || DiviDeta.getProductosDetalleResult().getRetorno().getCodigo() != 1) {
                    Utilidades.mensajeRetornoJson0(DiviDetaActivity.this);
                    return;
                }

                crearDiviDeta();
            }
            catch (Exception e)
            {
                // Malformed JSON, or a missing nested object reached by the getters, throws here
                // and is reported as an empty response.
                Utilidades.mensajeJsonVacio(DiviDetaActivity.this);
            }
        }
    }

    /**
     * Builds one group view per Info entry and one row per option inside it, keeping all selection
     * state in view tags. Rows in groups whose maximo exceeds 1 get check boxes for several picks;
     * other groups get radio rows for a single pick.
     */
    private void crearDiviDeta(){
        final ArrayList<jsonDiviDeta.ProductosDetalleInfo> diviDetas = DiviDeta.getProductosDetalleResult().getInfo();

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < diviDetas.size(); i++) {

            View view = inflater.inflate(R.layout.list_divi, linearLayout, false);
            final TextView txtNombreDiviProducto = (TextView) view.findViewById(R.id.txtNombreDiviProducto);
            txtNombreDiviProducto.setText(diviDetas.get(i).getNombre());
            txtNombreDiviProducto.setBackgroundColor(Color.parseColor("#" + colorCategoria));

            final LinearLayout linearLayoutDivi = (LinearLayout)view.findViewById(R.id.linearLayoutDivi);
            // Min and max are stored on the row container. validarPrecioDivi reads maximo from
            // here, while validarDivis reads both from DiviDeta.
            linearLayoutDivi.setTag(R.id.minimoDivi, diviDetas.get(i).getMinimo());
            linearLayoutDivi.setTag(R.id.maximoDivi, diviDetas.get(i).getMaximo());

            // This is the group's maximo and chooses the row layout. Each option's own maximo,
            // checked inside the click handlers, decides whether a quantity dialog appears.
            if(diviDetas.get(i).getMaximo() > 1) {
                for (int z = 0; z < diviDetas.get(i).getDiviDeta().size(); z++) {
                    final jsonDiviDeta.ProductosDiviDeta diviDeta = diviDetas.get(i).getDiviDeta().get(z);
                    View viewDeta = inflater.inflate(R.layout.list_divi_deta_checkbox, linearLayoutDivi, false);

                    final RelativeLayout relativeLayoutDiviDetas = viewDeta.findViewById(R.id.relativeItemDiviDetaCheckBox);
                    // The row carries its option object so butAgregarClick can read ids, prices
                    // and names without looking them up again.
                    relativeLayoutDiviDetas.setTag(diviDeta);

                    final TextView txtCantidadDiviDeta = (TextView) relativeLayoutDiviDetas.findViewById(R.id.txtCantidadDiviDeta);
                    // Quantity and flavor start empty with null tags. A null quantity tag marks a
                    // row with no quantity chosen yet, and validarPrecioDivi guards against it.
                    txtCantidadDiviDeta.setText("");
                    txtCantidadDiviDeta.setTag(null);

                    final TextView txtSaborDiviDeta = (TextView) relativeLayoutDiviDetas.findViewById(R.id.txtSaborDiviDeta);
                    txtSaborDiviDeta.setText("");
                    txtSaborDiviDeta.setTag(null);

                    TextView txtNombreDiviDeta = (TextView) relativeLayoutDiviDetas.findViewById(R.id.txtNombreDiviDeta);
                    txtNombreDiviDeta.setText(diviDeta.getNombre());

                    final TextView txtPrecioDiviDeta = (TextView) relativeLayoutDiviDetas.findViewById(R.id.txtPrecioDiviDeta);
                    txtPrecioDiviDeta.setText(Utilidades.convertirDinero(diviDeta.getPrecio()));
                    // The price is also kept as an int tag, which validarPrecioDivi multiplies by
                    // the chosen quantity.
                    txtPrecioDiviDeta.setTag(diviDeta.getPrecio());

                    final CheckBox chkDiviDeta = (CheckBox) relativeLayoutDiviDetas.findViewById(R.id.chkDiviDeta);

                    // The whole row is the click target, so the check box state is flipped by hand
                    // and the new state then chooses the branch.
                    relativeLayoutDiviDetas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chkDiviDeta.setChecked(!chkDiviDeta.isChecked());

                            if(chkDiviDeta.isChecked()){
                                // Options with a flavor list ask for a flavor first. Flavor names
                                // are listed in list order, so the picked index maps straight back
                                // to getSabores().
                                if(diviDeta.getSabores() != null){
                                    String[] sSabores = new String[diviDeta.getSabores().size()];
                                    for(int d = 0; d < diviDeta.getSabores().size(); d++){
                                        sSabores[d] = diviDeta.getSabores().get(d).getNombre();
                                    }

                                    AlertDialog.Builder builder = new AlertDialog.Builder(DiviDetaActivity.this);
                                    builder.setNegativeButton("Cancelar", null);
                                    builder.setTitle("Selecciona un sabor")
                                            .setItems(sSabores, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, final int whichSabor) {

                                                    // An option maximo above 1 chains a quantity dialog
                                                    // after the flavor pick. The flavor is shown at once
                                                    // and written again when the quantity is chosen.
                                                    if(diviDeta.getMaximo() > 1){
                                                        if(chkDiviDeta.isChecked()){
                                                            txtSaborDiviDeta.setText(diviDeta.getSabores().get(whichSabor).getNombre());
                                                            txtSaborDiviDeta.setTag(diviDeta.getSabores().get(whichSabor).getId());
                                                        }

                                                        // Builds the choices 1 to maximo. Example: maximo 3
                                                        // gives 1, 2 and 3, and picking position 1 stores
                                                        // the Integer 2 as the quantity tag.
                                                        String[] listaItems = new String[diviDeta.getMaximo()];
                                                        for(int d = 0; d < diviDeta.getMaximo(); d++){
                                                            listaItems[d] = String.valueOf(d + 1);
                                                        }

                                                        final String[] finalListaItems = listaItems;
                                                        AlertDialog.Builder builderMultiples = new AlertDialog.Builder(DiviDetaActivity.this);
                                                        builderMultiples.setTitle("Selecciona la cantidad")
                                                                .setItems(listaItems, new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int position) {
                                                                        // Applied only while the row is still checked.
                                                                        if(chkDiviDeta.isChecked()){
                                                                            txtCantidadDiviDeta.setText(finalListaItems[position]);
                                                                            txtCantidadDiviDeta.setTag(Integer.valueOf(finalListaItems[position]));

                                                                            // The flavor is written again together with the
                                                                            // quantity, so both tags come from the same
                                                                            // completed pick.
                                                                            txtSaborDiviDeta.setText(diviDeta.getSabores().get(whichSabor).getNombre());
                                                                            txtSaborDiviDeta.setTag(diviDeta.getSabores().get(whichSabor).getId());

                                                                            // Recomputed after both tags are set, so this row's
                                                                            // price times its quantity enters the total.
                                                                            validarPrecioDivi();
                                                                        }
                                                                    }
                                                                });

                                                        // Dismissal also follows an item pick, so this
                                                        // listener runs after onClick as well as on back or
                                                        // an outside touch. The text check decides whether
                                                        // the row is reset and unchecked.
                                                        builderMultiples.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                            @Override
                                                            public void onDismiss(DialogInterface dialog) {
                                                                if(txtCantidadDiviDeta.getText() == ""){
                                                                    txtCantidadDiviDeta.setText("");
                                                                    txtCantidadDiviDeta.setTag(null);

                                                                    txtSaborDiviDeta.setText("");
                                                                    txtSaborDiviDeta.setTag(null);

                                                                    chkDiviDeta.setChecked(false);
                                                                }
                                                            }
                                                        });

                                                        builderMultiples.create();
                                                        builderMultiples.show();
                                                    }else{
                                                        // For a single-unit option, the flavor is kept and
                                                        // the quantity tag is fixed at 1 without a dialog.
                                                        // The quantity text stays empty.
                                                        if(chkDiviDeta.isChecked()){
                                                            txtSaborDiviDeta.setText(diviDeta.getSabores().get(whichSabor).getNombre());
                                                            txtSaborDiviDeta.setTag(diviDeta.getSabores().get(whichSabor).getId());
                                                            txtCantidadDiviDeta.setTag(1);

                                                            validarPrecioDivi();
                                                        }
                                                    }
                                                }
                                            });

                                    // Runs for Cancel, back and outside touch on the flavor
                                    // dialog, and also after a pick. The flavor text check decides
                                    // whether the row is reset and unchecked.
                                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            if(txtSaborDiviDeta.getText() == ""){
                                                txtCantidadDiviDeta.setText("");
                                                txtCantidadDiviDeta.setTag(null);

                                                txtSaborDiviDeta.setText("");
                                                txtSaborDiviDeta.setTag(null);

                                                chkDiviDeta.setChecked(false);
                                            }
                                        }
                                    });

                                    builder.create();
                                    builder.show();
                                }else{

                                    // With no flavor list, only the quantity dialog is shown, and
                                    // only when the option's maximo exceeds 1.
                                    if(diviDeta.getMaximo() > 1){
                                        String[] listaItems = new String[diviDeta.getMaximo()];
                                        for(int d = 0; d < diviDeta.getMaximo(); d++){
                                            listaItems[d] = String.valueOf(d + 1);
                                        }

                                        final String[] finalListaItems = listaItems;
                                        AlertDialog.Builder builderMultiples = new AlertDialog.Builder(DiviDetaActivity.this);
                                        builderMultiples.setTitle("Selecciona la cantidad")
                                                .setItems(listaItems, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int position) {
                                                        if(chkDiviDeta.isChecked()){
                                                            txtCantidadDiviDeta.setText(finalListaItems[position]);
                                                            txtCantidadDiviDeta.setTag(Integer.valueOf(finalListaItems[position]));

                                                            validarPrecioDivi();
                                                        }
                                                    }
                                                });

                                        builderMultiples.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if(txtCantidadDiviDeta.getText() == ""){
                                                    txtCantidadDiviDeta.setText("");
                                                    txtCantidadDiviDeta.setTag(null);

                                                    txtSaborDiviDeta.setText("");
                                                    txtSaborDiviDeta.setTag(null);

                                                    chkDiviDeta.setChecked(false);
                                                }
                                            }
                                        });

                                        builderMultiples.create();
                                        builderMultiples.show();
                                    }else{
                                        // A single-unit option without flavors takes a quantity
                                        // tag of 1 and updates the price at once.
                                        txtCantidadDiviDeta.setTag(1);
                                        validarPrecioDivi();
                                    }
                                }
                            }else{
                                // Unchecking clears both tags and recomputes, which drops this
                                // row's price from the total.
                                txtCantidadDiviDeta.setText("");
                                txtCantidadDiviDeta.setTag(null);
                                txtSaborDiviDeta.setText("");
                                txtSaborDiviDeta.setTag(null);

                                validarPrecioDivi();
                            }
                        }
                    });

                    linearLayoutDivi.addView(viewDeta);
                }
            }else{
                // Radio groups allow one selected option. Selecting a row clears every row of the
                // same group before applying the same flavor and quantity flow as the check-box
                // rows.
                for (int z = 0; z < diviDetas.get(i).getDiviDeta().size(); z++) {
                    final jsonDiviDeta.ProductosDiviDeta diviDeta = diviDetas.get(i).getDiviDeta().get(z);
                    View viewDeta = inflater.inflate(R.layout.list_divi_deta_radiobutton, linearLayoutDivi, false);

                    final RelativeLayout relativeLayoutDiviDetas = viewDeta.findViewById(R.id.relativeItemDiviDetaRadioButton);
                    relativeLayoutDiviDetas.setTag(diviDeta);

                    final TextView txtCantidadDiviDeta = (TextView) relativeLayoutDiviDetas.findViewById(R.id.txtCantidadDiviDetaRadio);
                    txtCantidadDiviDeta.setText("");
                    txtCantidadDiviDeta.setTag(null);

                    final TextView txtSaborDiviDeta = (TextView) relativeLayoutDiviDetas.findViewById(R.id.txtSaborDiviDetaRadio);
                    txtSaborDiviDeta.setText("");
                    txtSaborDiviDeta.setTag(null);

                    TextView txtNombreDiviDeta = (TextView) relativeLayoutDiviDetas.findViewById(R.id.txtNombreDiviDetaRadio);
                    txtNombreDiviDeta.setText(diviDeta.getNombre());

                    TextView txtPrecioDiviDeta = (TextView) relativeLayoutDiviDetas.findViewById(R.id.txtPrecioDiviDetaRadio);
                    txtPrecioDiviDeta.setText(Utilidades.convertirDinero(diviDeta.getPrecio()));
                    txtPrecioDiviDeta.setTag(diviDeta.getPrecio());

                    final RadioButton radioDiviDeta = (RadioButton) relativeLayoutDiviDetas.findViewById(R.id.radioDiviDeta);

                    relativeLayoutDiviDetas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking a selected row toggles it off, unlike a plain RadioButton,
                            // and the else branch then clears it.
                            radioDiviDeta.setChecked(!radioDiviDeta.isChecked());

                            if(radioDiviDeta.isChecked()){
                                //Desmarcar y limpiar todos los elementos del grupo
                                for(int d = 0; d < linearLayoutDivi.getChildCount(); d++) {
                                    // Every row in the group is reset, including the clicked one,
                                    // so no earlier flavor or quantity survives the switch.
                                    RelativeLayout relativeGroup = (RelativeLayout) linearLayoutDivi.getChildAt(d);

                                    // This loop-local radioDiviDeta is each row's button. After
                                    // the loop the name again means the clicked row's button.
                                    RadioButton radioDiviDeta = (RadioButton) relativeGroup.findViewById(R.id.radioDiviDeta);
                                    TextView tSabor = (TextView) relativeGroup.findViewById(R.id.txtSaborDiviDetaRadio);
                                    TextView tCantidad = (TextView) relativeGroup.findViewById(R.id.txtCantidadDiviDetaRadio);

                                    tSabor.setTag(null);
                                    tSabor.setText("");
                                    tCantidad.setTag(null);
                                    tCantidad.setText("");
                                    radioDiviDeta.setChecked(false);
                                }

                                // Recomputed while the whole group is empty, so a previously
                                // chosen option's price drops out before the new pick is priced.
                                validarPrecioDivi();
                                // The clear loop also unchecked this row, so it is checked again
                                // here.
                                radioDiviDeta.setChecked(true);

                                // Same flavor-then-quantity flow as the check-box rows, with the
                                // radio checked in place of the check box.
                                if(diviDeta.getSabores() != null){
                                    String[] sSabores = new String[diviDeta.getSabores().size()];
                                    for(int z = 0; z < diviDeta.getSabores().size(); z++){
                                        sSabores[z] = diviDeta.getSabores().get(z).getNombre();
                                    }

                                    AlertDialog.Builder builder = new AlertDialog.Builder(DiviDetaActivity.this);
                                    builder.setNegativeButton("Cancelar", null);
                                    builder.setTitle("Selecciona un sabor")
                                            .setItems(sSabores, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, final int position) {

                                                    if(diviDeta.getMaximo() > 1){
                                                        if(radioDiviDeta.isChecked()){
                                                            txtSaborDiviDeta.setText(diviDeta.getSabores().get(position).getNombre());
                                                            txtSaborDiviDeta.setTag(diviDeta.getSabores().get(position).getId());
                                                        }

                                                        String[] listaItems = new String[diviDeta.getMaximo()];
                                                        for(int d = 0; d < diviDeta.getMaximo(); d++){
                                                            listaItems[d] = String.valueOf(d + 1);
                                                        }

                                                        final String[] finalListaItems = listaItems;
                                                        AlertDialog.Builder builderMultiples = new AlertDialog.Builder(DiviDetaActivity.this);
                                                        builderMultiples.setTitle("Selecciona la cantidad")
                                                                .setItems(listaItems, new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int whichCantidad) {
                                                                        if(radioDiviDeta.isChecked()){
                                                                            txtCantidadDiviDeta.setText(finalListaItems[whichCantidad]);
                                                                            txtCantidadDiviDeta.setTag(Integer.valueOf(finalListaItems[whichCantidad]));

                                                                            txtSaborDiviDeta.setText(diviDeta.getSabores().get(position).getNombre());
                                                                            txtSaborDiviDeta.setTag(diviDeta.getSabores().get(position).getId());

                                                                            validarPrecioDivi();
                                                                        }
                                                                    }
                                                                });

                                                        builderMultiples.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                            @Override
                                                            public void onDismiss(DialogInterface dialog) {
                                                                if(txtCantidadDiviDeta.getText() == ""){
                                                                    txtCantidadDiviDeta.setText("");
                                                                    txtCantidadDiviDeta.setTag(null);

                                                                    txtSaborDiviDeta.setText("");
                                                                    txtSaborDiviDeta.setTag(null);

                                                                    // Rolling back also unchecks the radio, which leaves
                                                                    // the group with no selection.
                                                                    radioDiviDeta.setChecked(false);
                                                                }
                                                            }
                                                        });

                                                        builderMultiples.create();
                                                        builderMultiples.show();
                                                    }else{
                                                        if(radioDiviDeta.isChecked()){
                                                            txtSaborDiviDeta.setText(diviDeta.getSabores().get(position).getNombre());
                                                            txtSaborDiviDeta.setTag(diviDeta.getSabores().get(position).getId());
                                                            txtCantidadDiviDeta.setTag(1);

                                                            validarPrecioDivi();
                                                        }
                                                    }
                                                }
                                            });

                                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // Leaving the flavor dialog without a kept flavor
                                            // resets this row and unchecks its radio.
                                            if(txtSaborDiviDeta.getText() == ""){
                                                txtCantidadDiviDeta.setText("");
                                                txtCantidadDiviDeta.setTag(null);

                                                txtSaborDiviDeta.setText("");
                                                txtSaborDiviDeta.setTag(null);

                                                radioDiviDeta.setChecked(false);
                                            }
                                        }
                                    });

                                    builder.create();
                                    builder.show();
                                }else {

                                    // With no flavor list, a quantity dialog appears only when the
                                    // option's maximo exceeds 1.
                                    if(diviDeta.getMaximo() > 1){
                                        String[] listaItems = new String[diviDeta.getMaximo()];
                                        for(int d = 0; d < diviDeta.getMaximo(); d++){
                                            listaItems[d] = String.valueOf(d + 1);
                                        }

                                        final String[] finalListaItems = listaItems;
                                        AlertDialog.Builder builderMultiples = new AlertDialog.Builder(DiviDetaActivity.this);
                                        builderMultiples.setTitle("Selecciona la cantidad")
                                                .setItems(listaItems, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int position) {
                                                        if(radioDiviDeta.isChecked()){
                                                            txtCantidadDiviDeta.setText(finalListaItems[position]);
                                                            txtCantidadDiviDeta.setTag(Integer.valueOf(finalListaItems[position]));

                                                            validarPrecioDivi();
                                                        }
                                                    }
                                                });

                                        builderMultiples.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if(txtCantidadDiviDeta.getText() == ""){
                                                    txtCantidadDiviDeta.setText("");
                                                    txtCantidadDiviDeta.setTag(null);

                                                    txtSaborDiviDeta.setText("");
                                                    txtSaborDiviDeta.setTag(null);

                                                    radioDiviDeta.setChecked(false);
                                                }
                                            }
                                        });

                                        builderMultiples.create();
                                        builderMultiples.show();
                                    }else{
                                        // The row is already checked at this point. The quantity
                                        // is fixed at 1 and priced at once.
                                        radioDiviDeta.setChecked(true);
                                        txtCantidadDiviDeta.setTag(1);
                                        validarPrecioDivi();
                                    }
                                }
                            }else{
                                // Deselecting the row clears its tags and recomputes, which
                                // removes its price from the total.
                                txtCantidadDiviDeta.setText("");
                                txtCantidadDiviDeta.setTag(null);
                                txtSaborDiviDeta.setText("");
                                txtSaborDiviDeta.setTag(null);

                                validarPrecioDivi();
                            }
                        }
                    });

                    linearLayoutDivi.addView(viewDeta);
                }
            }

            // The group view is appended after all its rows, keeping child index equal to Info
            // index.
            linearLayout.addView(view);
        }

    }

    /**
     * Checks each group's summed picked quantity against its minimo and maximo. It shows a message
     * for the first group that fails and returns false.
     */
    private boolean validarDivis(){
        try{

            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                // Limits and name come from DiviDeta at the same index as the group view.
                int minimo = DiviDeta.getProductosDetalleResult().getInfo().get(i).getMinimo();
                int maximo = DiviDeta.getProductosDetalleResult().getInfo().get(i).getMaximo();
                String nombre  = DiviDeta.getProductosDetalleResult().getInfo().get(i).getNombre();

                RelativeLayout relativeDivi = (RelativeLayout) linearLayout.getChildAt(i);
                LinearLayout Ly = (LinearLayout) relativeDivi.findViewById(R.id.linearLayoutDivi);

                int countSeleccionados = 0;
                for (int z = 0; z < Ly.getChildCount(); z++) {

                    RelativeLayout relativeDiviDeta = (RelativeLayout)Ly.getChildAt(z);
                    // Quantities are summed, not rows. Example: minimo 2 and maximo 4 with checked
                    // rows of quantities 1 and 2 count 3 and pass; a single row of quantity 1
                    // counts 1 and fails the minimum.
                    if(maximo > 1){
                        CheckBox c = relativeDiviDeta.findViewById(R.id.chkDiviDeta);
                        if(c.isChecked()){
                            int cantidad = Integer.valueOf(relativeDiviDeta.findViewById(R.id.txtCantidadDiviDeta).getTag().toString());
                            countSeleccionados += cantidad;
                        }
                    }else{
                        RadioButton c =  relativeDiviDeta.findViewById(R.id.radioDiviDeta);
                        if(c.isChecked()){
                            int cantidad = Integer.valueOf(relativeDiviDeta.findViewById(R.id.txtCantidadDiviDetaRadio).getTag().toString());
                            countSeleccionados += cantidad;
                        }
                    }
                }

                if(minimo > countSeleccionados){
                    // The alert is skipped while the activity is finishing, but the method still
                    // returns false.
                    if(!isFinishing()) {
                        new SweetAlertDialog(DiviDetaActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("Información")
                                .setContentText("Debe de seleccionar minimo " + String.valueOf(minimo) + " " + nombre)
                                .setConfirmText("Ok")
                                .show();
                    }

                    return false;
                }

                if(maximo < countSeleccionados){
                    if(!isFinishing()) {
                        new SweetAlertDialog(DiviDetaActivity.this, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("Información")
                                .setContentText("Debe de seleccionar maximo " + String.valueOf(maximo) + " " + nombre)
                                .setConfirmText("Ok")
                                .show();
                    }

                    return false;
                }
            }
        }catch(Exception e){
            // Any exception inside the checks makes the method return false without showing a
            // message.
            return false;
        }

        // Reached when every group passes, or when no groups were built.
        return true;
    }

    /**
     * Rebuilds the product total from the view tags: base unit price times quantity, plus the
     * per-unit option cost times the same quantity. It writes the result to the precioTotal tag
     * and the label.
     */
    private void validarPrecioDivi(){

        // Quantity and unit price are read from the tags set in onCreate, not from the fields.
        int cantidad = Integer.valueOf(txtTotalDivi.getTag(R.id.cantidad).toString());
        int precio = Integer.valueOf(txtTotalDivi.getTag(R.id.precioUnitario).toString());
        int totalPrecio = precio * cantidad;
        int totalPrecioDivi = 0;
        int cantidadDiviDeta = 0;
        int precioDiviDeta = 0;

        //Recorer las diferentes Dividetas que tengo
        for (int i = 0; i < linearLayout.getChildCount(); i++) {

            RelativeLayout relativeDivi = (RelativeLayout) linearLayout.getChildAt(i);
            LinearLayout Ly = (LinearLayout) relativeDivi.findViewById(R.id.linearLayoutDivi);

            // The group's maximo tag picks which row ids to read, the same choice crearDiviDeta
            // made.
            int maximo = Integer.valueOf(Ly.getTag(R.id.maximoDivi).toString());

            for (int z = 0; z < Ly.getChildCount(); z++) {

                RelativeLayout relativeDiviDeta = (RelativeLayout)Ly.getChildAt(z);

                if(maximo > 1){
                    CheckBox c = relativeDiviDeta.findViewById(R.id.chkDiviDeta);
                    if(c.isChecked()){
                        // Tags are read only when present and non-empty, so a checked row still
                        // waiting for a quantity does not throw here.
                        if(relativeDiviDeta.findViewById(R.id.txtCantidadDiviDeta).getTag() != null && !relativeDiviDeta.findViewById(R.id.txtCantidadDiviDeta).getTag().toString().isEmpty()){
                            cantidadDiviDeta = Integer.valueOf(relativeDiviDeta.findViewById(R.id.txtCantidadDiviDeta).getTag().toString());
                        }

                        if(relativeDiviDeta.findViewById(R.id.txtPrecioDiviDeta).getTag() != null && !relativeDiviDeta.findViewById(R.id.txtPrecioDiviDeta).getTag().toString().isEmpty()){
                            precioDiviDeta = Integer.valueOf(relativeDiviDeta.findViewById(R.id.txtPrecioDiviDeta).getTag().toString());
                        }

                        // Adds this row's price times its picked quantity to the per-unit option
                        // cost.
                        totalPrecioDivi += precioDiviDeta * cantidadDiviDeta;
                    }
                }else{
                    RadioButton c =  relativeDiviDeta.findViewById(R.id.radioDiviDeta);
                    if(c.isChecked()){
                        if(relativeDiviDeta.findViewById(R.id.txtCantidadDiviDetaRadio).getTag() != null && !relativeDiviDeta.findViewById(R.id.txtCantidadDiviDetaRadio).getTag().toString().isEmpty()){
                            cantidadDiviDeta = Integer.valueOf(relativeDiviDeta.findViewById(R.id.txtCantidadDiviDetaRadio).getTag().toString());
                        }

                        if(relativeDiviDeta.findViewById(R.id.txtPrecioDiviDetaRadio).getTag() != null && !relativeDiviDeta.findViewById(R.id.txtPrecioDiviDetaRadio).getTag().toString().isEmpty()){
                            precioDiviDeta = Integer.valueOf(relativeDiviDeta.findViewById(R.id.txtPrecioDiviDetaRadio).getTag().toString());
                        }

                        totalPrecioDivi += precioDiviDeta * cantidadDiviDeta;
                    }
                }
            }
        }

        // Example: unit price 10000, cantidad 2, one checked option at 1500 with quantity 2 gives
        // 20000 + (1500 × 2) × 2 = 26000.
        int total = totalPrecio + (totalPrecioDivi * cantidad);
        // butAgregarClick reads this tag as the cart item's PrecioTotal.
        txtTotalDivi.setTag(R.id.precioTotal, total);
        txtTotalDivi.setText(Utilidades.convertirDinero(total));
    }
}

/*
 * Shows the products of one category, fetched in the background from a web service and listed in
 * the category colour, and lets the user put them in a cart list kept on the MiApp application
 * object. onCreate reads the category extras and wires the buttons, the row-click dialog and the
 * cart bar, then starts a totals calculation and the getProductos task. That task parses the
 * response into the productos field, which the row-click dialog and butAgregarProductoClick later
 * index by list position. agregarProducto either appends an ItemsCarrito to the cart at once or
 * passes the product to DiviDetaActivity with request code 1, which onActivityResult handles.
 * Totals come back asynchronously from MiApp.CalcularTotalesTaskWithDelegate through
 * onTaskCalcularTotales.
 */
package com.prironex.domicilio;

import ClasesJson.jsonProductos;

import ClasesUtilidades.BadgeView;
import ClasesUtilidades.Constantes;
import ClasesUtilidades.ItemsCarrito;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.prironex.domicilio.Clases.ProductosList;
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

/**
 * Implements the totals delegate so that calcularTotales can register this activity to receive
 * onTaskCalcularTotales.
 */
public class ProductosActivity extends AppCompatActivity  implements MiApp.CalcularTotalesTaskWithDelegate.CalcularTotalesDelegate {

    /**
     * Read with String.valueOf, so a missing "IdCategoria" extra becomes the text "null"; it is
     * used as a path segment of the product request URL.
     */
    private String idCategoria;
    /**
     * Hex colour digits without the leading '#', which is prepended before each Color.parseColor
     * call, e.g. "FF8800" becomes "#FF8800". It tints the header, status bar, buttons and list
     * rows, and is passed on to DiviDetaActivity.
     */
    private String colorCategoria;
    /**
     * Stays null until getProductos parses a response; its info list is indexed by the same
     * position the adapter uses for each row.
     */
    private jsonProductos.ProductosResult productos = null;
    private Gson gson = new Gson();
    private ListView listViewProductos;
    /**
     * Bar that opens the cart; it is shown only while the shared cart list has items.
     */
    private RelativeLayout statusBarProductos;
    private TextView txtTotalProducto;
    private BadgeView badgeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productos);
        // Without extras there is no category to load, so the else branch closes the screen
        // straight away.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idCategoria = String.valueOf(extras.get("IdCategoria"));
            TextView txtTituloProductos = (TextView) findViewById(R.id.txtTituloProductos);
            txtTituloProductos.setText(String.valueOf(extras.get("NombreCategoria")));
            colorCategoria = String.valueOf(extras.get("ColorCategoria"));
            View frameLayoutProducto = findViewById(R.id.frameLayoutProducto);
            // Color.parseColor accepts only forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for any other text.
            frameLayoutProducto.setBackgroundColor(Color.parseColor("#" + colorCategoria));
            // Window.setStatusBarColor exists only from API 21, so older devices keep the default
            // status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Api >= 21
                Window window = getWindow();
                // The status bar colour is only drawn when the window draws the system bar
                // backgrounds and the translucent status flag is cleared.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.parseColor("#" + colorCategoria));
            }
            ImageButton butAtras = (ImageButton) findViewById(R.id.butAtrasProductos);
            ImageButton butAgregarCodigo = (ImageButton) findViewById(R.id.butAgregarCodigo);
            // The code button is hidden whenever the application's RedencionesActivas flag is
            // false.
            if(!((MiApp) getApplicationContext()).RedencionesActivas)
                butAgregarCodigo.setVisibility(View.GONE);

            if (colorCategoria != null && !colorCategoria.isEmpty()) {
                butAtras.setBackgroundColor(Color.parseColor("#" + colorCategoria));
                butAgregarCodigo.setBackgroundColor(Color.parseColor("#" + colorCategoria));
            }

            butAtras.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
                }
            });

            butAgregarCodigo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // When TieneRedencion reports true for this activity, the redemption screen is
                    // not opened.
                    if (((MiApp) getApplicationContext()).TieneRedencion(ProductosActivity.this))
                        return;

                    Intent intent = new Intent(ProductosActivity.this, RedimirPromocionActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_open_translate_up, R.anim.activity_close_scale);
                }
            });

            listViewProductos = (ListView) findViewById(R.id.listViewProductos);
            // Clicking a row opens a detail dialog that combines the row's own views with the
            // product at the same position in productos.
            listViewProductos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    final jsonProductos.ProductosInfo producto = productos.getProductosResult().getInfo().get(position);


                    final Dialog dialog = new Dialog(ProductosActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//Remove title bar
                    dialog.setContentView(R.layout.activity_agregar);

                    // Name, price text and image are copied from the views the adapter filled for
                    // this row, not read again from the product object.
                    final String nombreProducto = ((TextView) view.findViewById(R.id.txtNombreProducto)).getText().toString();

                    TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
                    txtTitulo.setText(nombreProducto);

                    TextView txtDescripcion = (TextView) dialog.findViewById(R.id.txtDescripcion);
                    // The dialog's description field shows the row's price text, while getTexto of
                    // the product fills the sale-type text below it.
                    txtDescripcion.setText(((TextView) view.findViewById(R.id.txtPrecioProducto)).getText());

                    TextView txtDescripcionTipoVenta = (TextView) dialog.findViewById(R.id.txtDescripcionTipoVenta);
                    txtDescripcionTipoVenta.setText(producto.getTexto());

                    final ImageView imagenDetalleProducto = dialog.findViewById(R.id.imagenQR);
                    imagenDetalleProducto.setImageDrawable(((ImageView) view.findViewById(R.id.ImagenPromocion)).getDrawable());

                    Button butCerrar = Utilidades.buttonColorNaranja((Button) dialog.findViewById(R.id.butCerrarDetalleProducto));
                    butCerrar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // This text field is the only store of the chosen quantity; the plus and minus
                    // buttons parse it and write it back, and Aceptar parses it again.
                    final TextView txtCantidadDetalleProducto = (TextView) dialog.findViewById(R.id.txtCantidadDetalleProducto);

                    // Agregar producto sin modificadores.
                    Button butAceptar = Utilidades.buttonColorVerde((Button) dialog.findViewById(R.id.butAceptar));
                    butAceptar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Passes the parsed quantity to agregarProducto, which decides whether
                            // the item goes to the cart directly or to another screen.
                            agregarProducto(producto, nombreProducto, Integer.valueOf(txtCantidadDetalleProducto.getText().toString()), imagenDetalleProducto.getDrawable());
                            dialog.dismiss();
                        }
                    });

                    Button butMasDetalleProducto = Utilidades.buttonColorMasMenos((Button) dialog.findViewById(R.id.butMasDetalleProducto));
                    butMasDetalleProducto.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            int cantidad = Integer.valueOf(txtCantidadDetalleProducto.getText().toString());
                            // Keeps the quantity within 1 to 20: at 20 a plus click writes 20
                            // again, and at 1 a minus click writes 1 again.
                            if(cantidad < 20)
                                cantidad++;

                            txtCantidadDetalleProducto.setText(String.valueOf(cantidad));
                        }
                    });

                    Button butMenosDetalleProducto = Utilidades.buttonColorMasMenos((Button) dialog.findViewById(R.id.butMenosDetalleProducto));
                    butMenosDetalleProducto.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            int cantidad = Integer.valueOf(txtCantidadDetalleProducto.getText().toString());
                            if(cantidad > 1)
                                cantidad--;

                            txtCantidadDetalleProducto.setText(String.valueOf(cantidad));
                        }
                    });

                    dialog.show();
                }
            });

            // Opens the cart with request code 1, so onActivityResult can update the bar and
            // totals when the user comes back.
            statusBarProductos = (RelativeLayout) findViewById(R.id.statusBarProductos);
            statusBarProductos.setVisibility(View.GONE);
            statusBarProductos.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(ProductosActivity.this, CarritoActivity.class);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.activity_open_translate_up, R.anim.activity_close_scale);
                }
            });

            // Sets the initial visibility of the bar from the current size of the shared cart.
            if(((MiApp) getApplicationContext()).ItemsCarrito.size() > 0)
                statusBarProductos.setVisibility(View.VISIBLE);
            else
                statusBarProductos.setVisibility(View.GONE);

            txtTotalProducto = (TextView) findViewById(R.id.txtTotalProducto);

            ImageButton butCarrito = (ImageButton) findViewById(R.id.butCarritoProductos);
            // The badge is attached to the cart button and shows the item count set in
            // onTaskCalcularTotales.
            badgeView = new BadgeView(ProductosActivity.this, butCarrito);

            // Totals depend only on the shared cart, so they are requested before the product list
            // has loaded.
            calcularTotales();
            new getProductos().execute();
        } else {
            finish();
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
        }
    }

    /**
     * The cart lives on the application object, so totals are computed again each time this screen
     * returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        calcularTotales();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used both for CarritoActivity and for DiviDetaActivity; an empty cart
        // hides the bar, otherwise the bar is shown and totals are computed again.
        if(requestCode == 1){
            if(((MiApp) getApplicationContext()).ItemsCarrito.size() > 0){
                statusBarProductos.setVisibility(View.VISIBLE);
                calcularTotales();
            }
            else
                statusBarProductos.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The transition override comes after super.onBackPressed, so it applies to the closing of
        // this activity.
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
    }

    /**
     * Quick add from a row button: the button's tag must hold the row position as an Integer, and
     * its parent view must contain the row's name and image views. The quantity is always 1.
     */
    public void butAgregarProductoClick(View view){
        int position = (Integer)view.getTag();
        jsonProductos.ProductosInfo producto = productos.getProductosResult().getInfo().get(position);
        String nombreProducto = ((TextView) ((View) view.getParent()).findViewById(R.id.txtNombreProducto)).getText().toString();
        ImageView imageView = ((View) view.getParent()).findViewById(R.id.ImagenPromocion);

        // Agregar producto sin modificadores.
        agregarProducto(producto, nombreProducto, 1, imageView.getDrawable());
    }

    /**
     * Collects the cart, the sale type and the three Reca values, then runs the totals task. For
     * Domicilio the Reca values come from ZonaSeleccionada, for Llevar or Mesa from
     * puntosDeVentaSeleccionado; for any other sale type they keep the defaults of
     * ValoresCalcularTotales.
     */
    public void calcularTotales() {

        MiApp.ValoresCalcularTotales calcularTotales = new MiApp.ValoresCalcularTotales();
        calcularTotales.itemsCarrito = ((MiApp) getApplicationContext()).ItemsCarrito;
        calcularTotales.tipoVenta = ((MiApp) getApplicationContext()).tipoVenta;

        if(((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio){
            calcularTotales.RecaMaxi = ((MiApp) getApplicationContext()).ZonaSeleccionada.getRecaMaxi();
            calcularTotales.RecaMini = ((MiApp) getApplicationContext()).ZonaSeleccionada.getRecaMini();
            calcularTotales.RecaPorc = ((MiApp) getApplicationContext()).ZonaSeleccionada.getRecaPorc();
        }else if(((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
            calcularTotales.RecaMaxi = ((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getRecaMaxi();
            calcularTotales.RecaMini = ((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getRecaMini();
            calcularTotales.RecaPorc = ((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getRecaPorc();
        }

        ((MiApp.CalcularTotalesTaskWithDelegate) new MiApp.CalcularTotalesTaskWithDelegate().execute(calcularTotales)).delegate = this;
    }

    @Override
    public void onTaskCalcularTotales(MiApp.ValoresPedido valoresPedido) {
        // Writes the formatted total and the item count of the finished calculation into the
        // bottom bar and the cart badge.
        txtTotalProducto.setText("Total: " + Utilidades.convertirDinero(valoresPedido.total));
        badgeView.setText(String.valueOf(valoresPedido.totalItems));
        badgeView.show();
    }

    /**
     * Chooses among three paths from getFlexible and the flavour list. "NO" with no flavours adds
     * the item at once; "SI" goes to DiviDetaActivity, first asking for a flavour if there are
     * any; any other case with flavours asks for a flavour and then adds directly. A product with
     * no flavours whose flag is neither "NO" nor "SI" adds nothing.
     */
    public void agregarProducto(final jsonProductos.ProductosInfo producto, final String nombreProducto, final int cantidad, Drawable imagenProducto) {
        if (producto.getFlexible().equalsIgnoreCase("NO") && producto.getSabores().size() == 0) {
            // Si no tiene modificadores, ir directo al carrito.
            ItemsCarrito itemsCarrito = new ItemsCarrito();
            itemsCarrito.ProductoId = producto.getId();
            itemsCarrito.DiviId = producto.getDiviId();
            // Both quantity fields take the chosen quantity, and PrecioTotal is unit price times
            // quantity, e.g. a price of 12000 with a quantity of 3 gives 36000.
            itemsCarrito.DiviCant = cantidad;// Cantidad seleccionada.
            itemsCarrito.DiviDetaId = producto.getDiviDetaId();
            itemsCarrito.DiviDetaCant = cantidad; // Cantidad seleccionada.
            // SaborId 0 and an empty NombreSabor mark an item without a flavour, the same values
            // the flexible branch without flavours sends to DiviDetaActivity.
            itemsCarrito.SaborId = 0;
            itemsCarrito.PrecioId = producto.getPrecioId();
            itemsCarrito.PrecioUnitario = producto.getPrecio();
            itemsCarrito.PrecioTotal = (producto.getPrecio() * cantidad);
            itemsCarrito.SubItem = null;
            itemsCarrito.Nombre = nombreProducto;
            itemsCarrito.NombreSabor = "";
            itemsCarrito.ImagenProducto = imagenProducto;

            ((MiApp) getApplicationContext()).ItemsCarrito.add(itemsCarrito);

            // The bar is shown before totals are computed so the total appears in a visible bar.
            Utilidades.mostrarStatusBar(statusBarProductos);
            calcularTotales();
            Toast.makeText(getApplicationContext(), "Producto agregado.", Toast.LENGTH_SHORT).show();
        } else if (producto.getFlexible().equalsIgnoreCase("SI")) {
            // Si el producto es flexible, ir a sublista categoria de detalle.
            if (producto.getSabores().size() > 0) {
                // The name array keeps the order of getSabores, so the index i the dialog returns
                // selects the same flavour in that list.
                final String[] stringSabores = new String[producto.getSabores().size()];
                for(int i = 0; i < stringSabores.length; i++) {
                    stringSabores[i] = producto.getSabores().get(i).getNombre();
                }

                // Si el producto tiene sabores, mostrar opción para escoger sabor.
                if(!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Selecciona un sabor")
                            .setItems(stringSabores, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int i) {
                                    Intent intentSabor = new Intent(ProductosActivity.this, DiviDetaActivity.class);
                                    intentSabor.putExtra("NombreProducto", nombreProducto);
                                    intentSabor.putExtra("Cantidad", cantidad);
                                    intentSabor.putExtra("ColorCategoria", colorCategoria);

                                    // DiviDetaActivity receives the product's ids and price as
                                    // separate extras, together with the chosen flavour's id and
                                    // name.
                                    intentSabor.putExtra("ProductoPrecio", producto.getPrecio());
                                    intentSabor.putExtra("ProductoDiviDetaId", producto.getDiviDetaId());
                                    intentSabor.putExtra("ProductoDiviId", producto.getDiviId());
                                    intentSabor.putExtra("ProductoId", producto.getId());
                                    intentSabor.putExtra("ProductoPrecioId", producto.getPrecioId());

                                    intentSabor.putExtra("SaborId", producto.getSabores().get(i).getId());
                                    intentSabor.putExtra("NombreSabor", producto.getSabores().get(i).getNombre());

                                    // The image is sent as bytes only when there is one, while
                                    // setImagenTemp always receives the drawable, even when it is
                                    // null.
                                    if(imagenProducto != null)
                                        intentSabor.putExtra("ImagenProducto", Utilidades.convertirImagenToByte(imagenProducto));

                                    ((MiApp) getApplicationContext()).setImagenTemp(imagenProducto);
                                    // Request code 1 makes onActivityResult update the cart bar
                                    // and totals when DiviDetaActivity returns.
                                    startActivityForResult(intentSabor, 1);
                                    overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
                                }
                            });
                    builder.create();
                    builder.show();
                }
            } else {
                // A flexible product without flavours goes straight to DiviDetaActivity with
                // SaborId 0 and an empty flavour name.
                Intent intentSub = new Intent(this, DiviDetaActivity.class);
                intentSub.putExtra("NombreProducto", nombreProducto);
                intentSub.putExtra("Cantidad", cantidad);

                intentSub.putExtra("ProductoPrecio", producto.getPrecio());
                intentSub.putExtra("ProductoDiviDetaId", producto.getDiviDetaId());
                intentSub.putExtra("ProductoDiviId", producto.getDiviId());
                intentSub.putExtra("ProductoId", producto.getId());
                intentSub.putExtra("ProductoPrecioId", producto.getPrecioId());
                intentSub.putExtra("ColorCategoria", colorCategoria);
                intentSub.putExtra("SaborId", 0);
                intentSub.putExtra("NombreSabor", "");

                if(imagenProducto != null)
                    intentSub.putExtra("ImagenProducto", Utilidades.convertirImagenToByte(imagenProducto));

                ((MiApp) getApplicationContext()).setImagenTemp(imagenProducto);
                startActivityForResult(intentSub, 1);
                overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
            }

        } else if(producto.getSabores().size() > 0) {
            // A product that is not flexible but has flavours only needs the flavour choice, so
            // the item is built here once the user picks one.
            final String[] stringSabores = new String[producto.getSabores().size()];
            for(int i = 0; i < stringSabores.length; i++) {
                stringSabores[i] = producto.getSabores().get(i).getNombre();
            }

            // Si el producto tiene sabores, mostrar opción para escoger sabor.
            if(!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Selecciona un sabor")
                        .setItems(stringSabores, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                ItemsCarrito itemsCarrito = new ItemsCarrito();
                                itemsCarrito.ProductoId = producto.getId();
                                itemsCarrito.DiviId = producto.getDiviId();
                                itemsCarrito.DiviCant = cantidad;// Cantidad seleccionada.
                                itemsCarrito.DiviDetaId = producto.getDiviDetaId();
                                itemsCarrito.DiviDetaCant = cantidad; // Cantidad seleccionada.
                                // Unlike the direct path, the item takes the id and name of the
                                // flavour chosen at index i.
                                itemsCarrito.SaborId = producto.getSabores().get(i).getId();
                                itemsCarrito.PrecioId = producto.getPrecioId();
                                itemsCarrito.PrecioUnitario = producto.getPrecio();
                                itemsCarrito.PrecioTotal = (producto.getPrecio() * cantidad);
                                itemsCarrito.SubItem = null;
                                itemsCarrito.Nombre = nombreProducto;
                                itemsCarrito.NombreSabor = producto.getSabores().get(i).getNombre();
                                itemsCarrito.ImagenProducto = imagenProducto;

                                ((MiApp) getApplicationContext()).ItemsCarrito.add(itemsCarrito);
                                Utilidades.mostrarStatusBar(statusBarProductos);
                                calcularTotales();
                                Toast.makeText(getApplicationContext(), "Producto agregado.", Toast.LENGTH_SHORT).show();
                            }
                        });
                builder.create();
                builder.show();
            }
        }
    }

    /**
     * Loads this category's products: onPreExecute shows the loading panel, doInBackground
     * downloads the JSON text, and onPostExecute removes the panel and binds the list.
     */
    public class getProductos extends AsyncTask<String, String, String> {
        /**
         * Kept as a field so the finally block can disconnect it whether or not reading succeeded.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(ProductosActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {

            StringBuilder result = new StringBuilder();

            try {
                // The URL is dominioURL + "/srv.svc/" + the key + "/productos/V2/" + an id + "/" +
                // idCategoria + "/" + the sale type's Valor(), where the id is the zone's VbrId
                // for Domicilio or the point of sale's Id for Llevar and Mesa.
                String clave = Utilidades.claveWebService();
                URL url = null;

                if(((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {
                    int vbrId = ((MiApp) getApplicationContext()).ZonaSeleccionada.getVbrId();
                    url = new URL(Constantes.dominioURL + "/srv.svc/" + clave + "/productos/V2/" + vbrId + "/" + idCategoria + "/" + Utilidades.TipoVenta.Domicilio.Valor());
                }else if(((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
                    int id = ((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getId();
                    url = new URL(Constantes.dominioURL + "/srv.svc/" + clave + "/productos/V2/" + id + "/" + idCategoria + "/" + ((MiApp) getApplicationContext()).tipoVenta.Valor());
                }

                this.urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                // The body is read line by line and joined without line breaks, which leaves the
                // JSON content unchanged.
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try{
                    if(this.urlConnection != null)
                        this.urlConnection.disconnect();
                }catch (Exception e) {e.printStackTrace();}
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // The loading panel is dismissed before any check, so it closes on the success and the
            // error paths alike.
            PanelCargando.dismiss(ProductosActivity.this);
            if (result.isEmpty()) {
                Utilidades.mensajeJsonVacio(ProductosActivity.this);
                return;
            }

            try {
                // Gson throws on malformed JSON, and that is caught below and reported with the
                // same empty-response message.
                productos = gson.fromJson(result, jsonProductos.ProductosResult.class);

                // Si el estatus es 1, se carga la lista.
                if (productos != null) {
                    // Only a return code of 1 binds the adapter; any other code leaves the list
                    // empty with no message.
                    if (productos.getProductosResult().getRetorno().getCodigo() == 1) {
                                ProductosList productosList = new ProductosList(ProductosActivity.this,
                                        productos.getProductosResult().getInfo(),
                                        Color.parseColor("#" + colorCategoria));
                                // Looks up the same list view again and gives it an adapter that
                                // colours rows with the category colour.
                                listViewProductos = (ListView) findViewById(R.id.listViewProductos);
                                listViewProductos.setAdapter(productosList);
                    }
                }
            } catch (Exception ex) {
                Utilidades.mensajeJsonVacio(ProductosActivity.this);
            }
        }
    }
}

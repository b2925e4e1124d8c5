/*
 * Shows a redeemed product's option groups, lets the user pick options with flavors and
 * quantities, keeps a running price and adds the result to the app-wide cart. onCreate reads the
 * product from the intent extras, shows its base total and starts getDiviDeta, whose parsed reply
 * is stored in DiviDeta and turned into one view per group by crearDiviDeta. Row clicks open
 * flavor and quantity dialogs that store the choices as view tags and call validarPrecioDivi,
 * which rewrites the total held on txtTotalDivi. The add button runs validarDivis against each
 * group's minimo and maximo, then copies the tagged choices into an ItemsCarrito and finishes with
 * RESULT_OK. Group views and the parsed info list are matched by index, so both must keep the same
 * order.
 */
package com.prironex.wingz.Redencion;

import ClasesJson.jsonDiviDeta;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.ItemsCarrito;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DiviDetaRedencionActivity extends Activity {
    /**
     * Pairs the product image with its progress bar so the loader callbacks below reach both
     * through one final reference.
     */
    static class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
    }
    /**
     * Shows the running total and also carries the price state as tags (R.id.precioUnitario,
     * R.id.cantidad, R.id.precioTotal), which validarPrecioDivi and butAgregarClick read and
     * rewrite.
     */
    private TextView txtTotalDivi;
    private ImageView imagenProducto;
    /**
     * Product data copied from the intent extras in onCreate; cantidad multiplies both the base
     * price and each chosen option's quantity.
     */
    private int productoId, cantidad, productoDiviId, productoDiviDetaId;
    private int productoPrecioId, productoPrecio, saborId;
    private String nombreProducto, nombreSabor;
    /**
     * Parsed service reply; stays null until getDiviDeta succeeds, and its info list is indexed in
     * step with the group views in linearLayout.
     */
    private jsonDiviDeta.ProductosDetalleResult DiviDeta = null;
    private LinearLayout linearLayout;
    private Gson gson = new Gson();
    /**
     * Carried unchanged from the extras into the cart item; VbrId is also a path segment of the
     * detail request URL.
     */
    private double VrgpId, VrgpdId;
    private int VbrId;
    /**
     * Passed to cargarImagenProducto, which calls isEmpty on it, so it must be non-null.
     */
    private String imagenURL;

    /**
     * Reads the product, shows its base total, then starts the option fetch and the image load;
     * nothing waits for the fetch, so the option groups appear only once onPostExecute builds
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Sets the animation style used when this window enters and leaves.
        this.getWindow().getAttributes().windowAnimations = R.style.DialogModalAnimacion;

        setContentView(R.layout.activity_redencion_divi_deta);

        //Datos del producto seleccionado
        Bundle extra = getIntent().getExtras();
        // Without extras every field keeps its default, 0 or null.
        if (extra != null) {
            nombreProducto = String.valueOf(extra.get("NombreProducto"));
            cantidad = extra.getInt("Cantidad");
            // The double is cast to int, dropping the fraction: 12500.75 becomes 12500, and every
            // later total is a whole number.
            productoPrecio = (int) extra.getDouble("ProductoPrecio");
            productoDiviDetaId = extra.getInt("ProductoDiviDetaId");
            productoDiviId = extra.getInt("ProductoDiviId");
            productoId = extra.getInt("ProductoId");
            productoPrecioId = extra.getInt("ProductoPrecioId");
            saborId = extra.getInt("SaborId");
            nombreSabor = extra.getString("NombreSabor");
            imagenURL = extra.getString("ImagenURL");

            VrgpId = extra.getDouble("VrgpId");
            VrgpdId = extra.getDouble("VrgpdId");
            VbrId = extra.getInt("VbrId");
        }

        ((TextView) findViewById(R.id.txtTituloDiviDeta)).setText(nombreProducto);
        txtTotalDivi = (TextView) findViewById(R.id.txtTotalDivi);
        // Base total is unit price times quantity, e.g. 12500 × 2 = 25000, before any option is
        // chosen.
        txtTotalDivi.setText(Utilidades.convertirDinero(productoPrecio * cantidad));
        // These tags seed the price state that validarPrecioDivi recomputes; precioTotal holds the
        // base total until an option changes it.
        txtTotalDivi.setTag(R.id.precioUnitario, productoPrecio);
        txtTotalDivi.setTag(R.id.precioTotal, productoPrecio * cantidad);
        txtTotalDivi.setTag(R.id.cantidad, cantidad);
        ((TextView) findViewById(R.id.txtCantidadDivi)).setText("Cantidad: " + cantidad);

        Button butAgregar = (Button) findViewById(R.id.butAgregarDivi);
        // buttonColorVerde hands back the same button, so the listener is attached in the same
        // chain.
        Utilidades.buttonColorVerde(butAgregar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                butAgregarClick();
            }
        });

        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        imagenProducto = (ImageView) findViewById(R.id.imageViewProducto);

        calcularTotales();
        // Runs the request off the main thread; its onPostExecute later fills linearLayout.
        new getDiviDeta().execute();
        cargarImagenProducto(imagenURL);
    }

    /**
     * Loads the image through the shared ImageLoader, showing the progress bar while it downloads
     * and keeping the image fully transparent until it completes; an empty URL skips the load and
     * leaves the views as laid out.
     */
    private void cargarImagenProducto(String imagen_url) {
        if (!imagen_url.isEmpty()) {
            // Caches in memory and on disk, honors EXIF orientation and decodes to RGB_565, two
            // bytes per pixel with no alpha channel.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            final ViewHolder holder = new ViewHolder();
            holder.imageView = imagenProducto;
            holder.progressBar = (ProgressBar) findViewById(R.id.gridProgressDiviDeta);
            // Determinate mode so onProgressUpdate can show a 0 to 100 percentage.
            holder.progressBar.setIndeterminate(false);
            ImageLoader.getInstance().displayImage(imagen_url, holder.imageView,
                    options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // Progress restarts at 0 for each load.
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setVisibility(View.VISIBLE);

                            holder.imageView.setAlpha(0f);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.progressBar.setVisibility(View.GONE);

                            // On failure the progress bar goes away and the image stays
                            // transparent.
                            holder.imageView.setAlpha(0f);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.progressBar.setVisibility(View.GONE);

                            // The image becomes visible only once the bitmap is complete.
                            holder.imageView.setAlpha(1f);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            // Percentage of bytes loaded: 512 of 2048 gives round(25.0) = 25.
                            holder.progressBar.setProgress(Math.round(100.0f * current / total));
                        }
                    });
        }
    }

    /**
     * The empty body swallows the back key; in this class the screen closes only through finish
     * after a successful add.
     */
    @Override
    public void onBackPressed() {

    }

    public void calcularTotales() {

    }

    /**
     * Validates every group, refreshes the total, builds the cart item from the extras and each
     * checked row, adds it to MiApp's list and closes. Nothing else happens when validarDivis
     * fails, since it has already shown the warning. With no groups loaded (empty or failed reply)
     * both loops run zero times and the item is added with an empty sub-item list.
     */
    private void butAgregarClick() {
        if (validarDivis()) {
            // Recomputes the total from the current tags so PrecioTotal below matches the
            // selections being saved.
            validarPrecioDivi();
            ItemsCarrito item = new ItemsCarrito();
            item.ProductoId = productoId;
            item.DiviId = productoDiviId;
            item.DiviCant = cantidad;
            item.DiviDetaId = productoDiviDetaId;
            item.DiviDetaCant = cantidad;
            item.SaborId = saborId;
            item.PrecioId = productoPrecioId;
            item.PrecioUnitario = productoPrecio;
            // Read from the tag rather than the text, which holds the formatted money string.
            item.PrecioTotal = Integer.valueOf(txtTotalDivi.getTag(R.id.precioTotal).toString());
            item.Nombre = nombreProducto;
            item.NombreSabor = nombreSabor;
            // Takes whatever drawable the image view shows at this moment; a load still in
            // progress is not waited for.
            item.ImagenProducto = imagenProducto.getDrawable();
            item.VrgpId = VrgpId;
            item.VrgpdId = VrgpdId;
            item.tipoItem = Utilidades.TipoItemCarrito.productoRedencion;
            ArrayList<ItemsCarrito.SubItemsCarrito> arraySubItems = new ArrayList<ItemsCarrito.SubItemsCarrito>();

            // Group view i is paired with info entry i of DiviDeta, which relies on crearDiviDeta
            // adding groups in list order.
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                RelativeLayout view = (RelativeLayout) linearLayout.getChildAt(i);
                jsonDiviDeta.ProductosDetalleInfo divi = DiviDeta.getProductosDetalleResult().getInfo().get(i);
                int maximo = divi.getMaximo();

                LinearLayout divis = (LinearLayout) view.findViewById(R.id.linearLayoutDivi);

                for (int j = 0; j < divis.getChildCount(); j++) {
                    ItemsCarrito.SubItemsCarrito subItem = new ItemsCarrito.SubItemsCarrito();
                    RelativeLayout diviDeta = (RelativeLayout) divis.getChildAt(j);
                    // The group's maximo picks the widget just as crearDiviDeta did: above 1 the
                    // rows are checkboxes, otherwise radio buttons.
                    if (maximo > 1) {
                        CheckBox option = (CheckBox) diviDeta.findViewById(R.id.chkDiviDeta);
                        if (option.isChecked()) {
                            // Each row's tag is the option object set when the row was built.
                            jsonDiviDeta.ProductosDiviDeta item_divi = (jsonDiviDeta.ProductosDiviDeta) diviDeta.getTag();
                            subItem.ProductoId = item_divi.getId();
                            subItem.DiviId = item_divi.getDiviId();
                            subItem.DiviCant = cantidad;
                            subItem.DiviDetaId = item_divi.getId();
                            // Per-unit quantity from the tag times the product quantity: 3 chosen
                            // with cantidad 2 gives 6. validarDivis has already parsed this tag
                            // for every checked row.
                            subItem.DiviDetaCant = (cantidad * Integer.valueOf(((TextView) diviDeta.findViewById(R.id.txtCantidadDiviDeta)).getTag().toString()));
                            TextView valorSabor = (TextView) diviDeta.findViewById(R.id.txtSaborDiviDeta);
                            // A null flavor tag means the option has no flavor or none was stored,
                            // and SaborId is saved as 0.
                            if (valorSabor.getTag() != null) {
                                subItem.SaborId = Integer.valueOf(valorSabor.getTag().toString());
                            } else {
                                subItem.SaborId = 0;
                            }

                            subItem.PrecioId = item_divi.getPrecioId();
                            subItem.Precio = item_divi.getPrecio();
                            subItem.Nombre = item_divi.getNombre();
                            subItem.NombreSabor = valorSabor.getText().toString();
                            arraySubItems.add(subItem);
                        }
                    } else {
                        // Radio rows are read the same way through their own view ids.
                        RadioButton option = (RadioButton) diviDeta.findViewById(R.id.radioDiviDeta);
                        if (option.isChecked()) {
                            jsonDiviDeta.ProductosDiviDeta item_divi = (jsonDiviDeta.ProductosDiviDeta) diviDeta.getTag();
                            subItem.ProductoId = item_divi.getId();
                            subItem.DiviId = item_divi.getDiviId();
                            subItem.DiviCant = cantidad;

                            subItem.DiviDetaId = item_divi.getId();
                            subItem.DiviDetaCant = (cantidad * Integer.valueOf(((TextView) diviDeta.findViewById(R.id.txtCantidadDiviDetaRadio)).getTag().toString()));
                            TextView valorSabor = (TextView) diviDeta.findViewById(R.id.txtSaborDiviDetaRadio);
                            if (valorSabor.getTag() != null) {
                                subItem.SaborId = Integer.valueOf(valorSabor.getTag().toString());
                            } else {
                                subItem.SaborId = 0;
                            }

                            subItem.PrecioId = item_divi.getPrecioId();
                            subItem.Precio = item_divi.getPrecio();
                            subItem.Nombre = item_divi.getNombre();
                            subItem.NombreSabor = valorSabor.getText().toString();
                            arraySubItems.add(subItem);
                        }
                    }
                }
            }

            item.SubItem = arraySubItems;

            ((MiApp) getApplicationContext()).ItemsCarrito.add(item);

            // RESULT_OK tells the caller an item was added.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Builds one list_divi view per info entry, each holding one row per option: checkbox rows
     * when the group's maximo is above 1, radio rows otherwise. Every row keeps its option object
     * as its tag and uses two text views' tags as state, the quantity view holding the chosen
     * quantity as an Integer and the flavor view holding the flavor id, both null while unset.
     * Click handlers fill these through dialogs and call validarPrecioDivi; validarDivis and
     * butAgregarClick read them later.
     */
    private void crearDiviDeta() {
        ArrayList<jsonDiviDeta.ProductosDetalleInfo> informacion = DiviDeta.getProductosDetalleResult().getInfo();
        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < informacion.size(); i++) {
            // Inflated without attaching, so layout params come from linearLayout and the view is
            // added only once its rows are filled.
            View view = inflater.inflate(R.layout.list_divi, linearLayout, false);

            final TextView nombreDiviProducto = (TextView) view.findViewById(R.id.txtNombreDiviProducto);
            nombreDiviProducto.setText(informacion.get(i).getNombre());
            final LinearLayout layoutOpciones = (LinearLayout) view.findViewById(R.id.linearLayoutDivi);
            // Group limits kept on the options container; validarPrecioDivi reads the maximum from
            // here.
            layoutOpciones.setTag(R.id.minimoDivi, informacion.get(i).getMinimo());
            layoutOpciones.setTag(R.id.maximoDivi, informacion.get(i).getMaximo());

            if (informacion.get(i).getMaximo() > 1) {
                for (int j = 0; j < informacion.get(i).getDiviDeta().size(); j++) {
                    final jsonDiviDeta.ProductosDiviDeta diviDeta = informacion.get(i).getDiviDeta().get(j);
                    View viewOpciones = inflater.inflate(R.layout.list_divi_deta_checkbox, layoutOpciones, false);
                    RelativeLayout relativeOpciones = (RelativeLayout) viewOpciones.findViewById(R.id.relativeItemDiviDetaCheckBox);
                    // The option object rides on the row so butAgregarClick can read its ids,
                    // price and name.
                    relativeOpciones.setTag(diviDeta);

                    final TextView txtCantidadDiviDeta = (TextView) relativeOpciones.findViewById(R.id.txtCantidadDiviDeta);
                    txtCantidadDiviDeta.setText("");
                    // A null quantity tag marks the row as not yet chosen.
                    txtCantidadDiviDeta.setTag(null);

                    final TextView txtSaborDiviDeta = (TextView) relativeOpciones.findViewById(R.id.txtSaborDiviDeta);
                    txtSaborDiviDeta.setText("");
                    txtSaborDiviDeta.setTag(null);

                    ((TextView) relativeOpciones.findViewById(R.id.txtNombreDiviDeta)).setText(diviDeta.getNombre());

                    TextView txtPrecioDiviDeta = (TextView) relativeOpciones.findViewById(R.id.txtPrecioDiviDeta);
                    txtPrecioDiviDeta.setText(Utilidades.convertirDinero(diviDeta.getPrecio()));
                    // The price tag is parsed with Integer.valueOf in validarPrecioDivi, so
                    // getPrecio must print as a whole number.
                    txtPrecioDiviDeta.setTag(diviDeta.getPrecio());

                    final CheckBox chkDiviDeta = (CheckBox) relativeOpciones.findViewById(R.id.chkDiviDeta);
                    // A click anywhere on the row toggles the checkbox and then runs the flavor
                    // and quantity flow below.
                    relativeOpciones.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The toggle happens first, so the branch below sees the new state.
                            chkDiviDeta.setChecked(!chkDiviDeta.isChecked());

                            if (chkDiviDeta.isChecked()) {
                                // Options with flavors ask for a flavor first, then for a quantity
                                // when their own maximo is above 1.
                                if (diviDeta.getSabores() != null) {

                                    // Flavor names in list order, so which in the click handler
                                    // indexes getSabores directly.
                                    final String[] sabores = new String[diviDeta.getSabores().size()];
                                    for (int i = 0; i < sabores.length; i++) {
                                        sabores[i] = diviDeta.getSabores().get(i).getNombre();
                                    }

                                    AlertDialog.Builder builder = new AlertDialog.Builder(DiviDetaRedencionActivity.this);
                                    // Cancelar just closes; the dismiss listener below then resets
                                    // the row because no flavor was written.
                                    builder.setNegativeButton("Cancelar", null);
                                    builder.setTitle("Selecciona un sabor").setItems(sabores, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // This is the option's own maximo, not the group's, so
                                            // a checkbox group can hold options limited to one
                                            // unit.
                                            if (diviDeta.getMaximo() > 1) {
                                                // Sabor elegido en este dialogo, usado al elegir la cantidad
                                                final int saborElegido = which;
                                                // Written now, so closing this dialog does not clear and uncheck the row.
                                                txtSaborDiviDeta.setText(diviDeta.getSabores().get(saborElegido).getNombre());
                                                txtSaborDiviDeta.setTag(diviDeta.getSabores().get(saborElegido).getId());
                                                // One entry per allowed quantity: maximo 3 gives
                                                // "1", "2", "3".
                                                final String[] cantidades = new String[diviDeta.getMaximo()];

                                                for (int i = 0; i < cantidades.length; i++) {
                                                    cantidades[i] = String.valueOf(i + 1);
                                                }

                                                AlertDialog.Builder builder = new AlertDialog.Builder(DiviDetaRedencionActivity.this);
                                                builder.setTitle("Selecciona la cantidad").setItems(cantidades, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Skips the write if the row was unchecked while the
                                                        // dialog was open.
                                                        if (chkDiviDeta.isChecked()) {
                                                            txtCantidadDiviDeta.setText(cantidades[which]);
                                                            txtCantidadDiviDeta.setTag(Integer.valueOf(cantidades[which]));

                                                            // Rewrites the flavor chosen in the first dialog,
                                                            // kept in saborElegido by the closure.
                                                            txtSaborDiviDeta.setText(diviDeta.getSabores().get(saborElegido).getNombre());
                                                            txtSaborDiviDeta.setTag(diviDeta.getSabores().get(saborElegido).getId());

                                                            validarPrecioDivi();
                                                        }
                                                    }
                                                });

                                                // Picking an item closes the list dialog, so this
                                                // also runs after onClick; the reset applies only
                                                // when no quantity text was written, such as on back
                                                // or an outside touch.
                                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        // The test compares by reference with "" and, when
                                                        // it holds, clears both tags and unchecks the row,
                                                        // so it is not left checked without a quantity.
                                                        if (txtCantidadDiviDeta.getText() == "") {
                                                            txtCantidadDiviDeta.setText("");
                                                            txtCantidadDiviDeta.setTag(null);

                                                            txtSaborDiviDeta.setText("");
                                                            txtSaborDiviDeta.setTag(null);

                                                            chkDiviDeta.setChecked(false);
                                                        }
                                                    }
                                                });

                                                AlertDialog dialog2 = builder.create();
                                                dialog2.show();
                                            } else {
                                                // Single-unit options take quantity 1 straight away;
                                                // only the tag is set, so the quantity text stays
                                                // blank.
                                                if (chkDiviDeta.isChecked()) {
                                                    txtSaborDiviDeta.setText(diviDeta.getSabores().get(which).getNombre());
                                                    txtSaborDiviDeta.setTag(diviDeta.getSabores().get(which).getId());

                                                    txtCantidadDiviDeta.setTag(1);
                                                    validarPrecioDivi();
                                                }
                                            }
                                        }
                                    });

                                    // Same reset for the flavor dialog: unless a flavor was
                                    // written, in the branch above or when the quantity dialog
                                    // opened, the row goes back to unchecked.
                                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            if (txtSaborDiviDeta.getText() == "") {
                                                txtCantidadDiviDeta.setText("");
                                                txtCantidadDiviDeta.setTag(null);

                                                txtSaborDiviDeta.setText("");
                                                txtSaborDiviDeta.setTag(null);

                                                chkDiviDeta.setChecked(false);
                                            }
                                        }
                                    });

                                    AlertDialog dialog2 = builder.create();
                                    dialog2.show();
                                } else {
                                    // Without flavors only the quantity is asked for, or it is
                                    // fixed at 1 when the option's maximo is 1 or less.
                                    if (diviDeta.getMaximo() > 1) {
                                        final String[] cantidades = new String[diviDeta.getMaximo()];

                                        for (int i = 0; i < cantidades.length; i++) {
                                            cantidades[i] = String.valueOf(i + 1);
                                        }

                                        AlertDialog.Builder builder = new AlertDialog.Builder(DiviDetaRedencionActivity.this);
                                        builder.setTitle("Selecciona la cantidad").setItems(cantidades, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (chkDiviDeta.isChecked()) {
                                                    txtCantidadDiviDeta.setText(cantidades[which]);
                                                    txtCantidadDiviDeta.setTag(Integer.valueOf(cantidades[which]));

                                                    validarPrecioDivi();
                                                }
                                            }
                                        });

                                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (txtCantidadDiviDeta.getText() == "") {
                                                    txtCantidadDiviDeta.setText("");
                                                    txtCantidadDiviDeta.setTag(null);

                                                    txtSaborDiviDeta.setText("");
                                                    txtSaborDiviDeta.setTag(null);

                                                    chkDiviDeta.setChecked(false);
                                                }
                                            }
                                        });

                                        AlertDialog dialog2 = builder.create();
                                        dialog2.show();
                                    } else {
                                        txtCantidadDiviDeta.setTag(1);
                                        validarPrecioDivi();
                                    }
                                }
                            } else {
                                // Unchecking clears the row's choices and drops its amount from
                                // the total.
                                txtCantidadDiviDeta.setText("");
                                txtCantidadDiviDeta.setTag(null);
                                txtSaborDiviDeta.setText("");
                                txtSaborDiviDeta.setTag(null);
                                validarPrecioDivi();
                            }
                        }
                    });
                    layoutOpciones.addView(viewOpciones);
                }
            } else {
                // Radio groups, whose maximo is 1 or less, follow the same flow plus clearing the
                // other rows, so at most one row stays selected.
                for (int j = 0; j < informacion.get(i).getDiviDeta().size(); j++) {
                    final jsonDiviDeta.ProductosDiviDeta diviDeta = informacion.get(i).getDiviDeta().get(j);

                    View viewOpciones = inflater.inflate(R.layout.list_divi_deta_radiobutton, layoutOpciones, false);
                    RelativeLayout relativeOpciones = (RelativeLayout) viewOpciones.findViewById(R.id.relativeItemDiviDetaRadioButton);
                    relativeOpciones.setTag(diviDeta);

                    final TextView txtCantidadDiviDeta = (TextView) relativeOpciones.findViewById(R.id.txtCantidadDiviDetaRadio);
                    txtCantidadDiviDeta.setText("");
                    txtCantidadDiviDeta.setTag(null);

                    final TextView txtSaborDiviDeta = (TextView) relativeOpciones.findViewById(R.id.txtSaborDiviDetaRadio);
                    txtSaborDiviDeta.setText("");
                    txtSaborDiviDeta.setTag(null);

                    ((TextView) relativeOpciones.findViewById(R.id.txtNombreDiviDetaRadio)).setText(diviDeta.getNombre());
                    TextView txtPrecioDiviDeta = (TextView) relativeOpciones.findViewById(R.id.txtPrecioDiviDetaRadio);
                    txtPrecioDiviDeta.setText(Utilidades.convertirDinero(diviDeta.getPrecio()));
                    txtPrecioDiviDeta.setTag(diviDeta.getPrecio());

                    final RadioButton radioDiviDeta = (RadioButton) relativeOpciones.findViewById(R.id.radioDiviDeta);
                    relativeOpciones.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row click toggles the radio, so clicking the selected row again
                            // deselects it.
                            radioDiviDeta.setChecked(!radioDiviDeta.isChecked());
                            if (radioDiviDeta.isChecked()) {
                                // Every row in the group, this one included, loses its flavor,
                                // quantity and check, because exclusivity is kept by hand here.
                                for (int i = 0; i < layoutOpciones.getChildCount(); i++) {
                                    RelativeLayout view2 = (RelativeLayout) layoutOpciones.getChildAt(i);
                                    RadioButton radioButton = (RadioButton) view2.findViewById(R.id.radioDiviDeta);
                                    TextView sabor = (TextView) view2.findViewById(R.id.txtSaborDiviDetaRadio);
                                    TextView cantidad = (TextView) view2.findViewById(R.id.txtCantidadDiviDetaRadio);

                                    sabor.setTag(null);
                                    sabor.setText("");
                                    cantidad.setTag(null);
                                    cantidad.setText("");
                                    radioButton.setChecked(false);
                                }
                                // Runs while every radio in the group is unchecked, so the total
                                // drops the old choice and this row's still-null quantity tag is
                                // never read; the row is checked again only afterwards.
                                validarPrecioDivi();

                                radioDiviDeta.setChecked(true);

                                // Same flavor and quantity dialogs as the checkbox rows, guarded
                                // by the radio's state instead.
                                if (diviDeta.getSabores() != null) {
                                    final String[] sabores = new String[diviDeta.getSabores().size()];
                                    for (int i = 0; i < sabores.length; i++) {
                                        sabores[i] = diviDeta.getSabores().get(i).getNombre();
                                    }

                                    AlertDialog.Builder builder = new AlertDialog.Builder(DiviDetaRedencionActivity.this);
                                    builder.setNegativeButton("Cancelar", null);
                                    builder.setTitle("Selecciona un sabor").setItems(sabores, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (diviDeta.getMaximo() > 1) {
                                                // Sabor elegido en este dialogo, usado al elegir la cantidad
                                                final int saborElegido = which;
                                                // Written now, so closing this dialog does not clear and uncheck the row.
                                                txtSaborDiviDeta.setText(diviDeta.getSabores().get(saborElegido).getNombre());
                                                txtSaborDiviDeta.setTag(diviDeta.getSabores().get(saborElegido).getId());

                                                final String[] cantidades = new String[diviDeta.getMaximo()];

                                                for (int i = 0; i < cantidades.length; i++) {
                                                    cantidades[i] = String.valueOf(i + 1);
                                                }

                                                AlertDialog.Builder builder = new AlertDialog.Builder(DiviDetaRedencionActivity.this);
                                                builder.setTitle("Selecciona la cantidad").setItems(cantidades, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (radioDiviDeta.isChecked()) {
                                                            txtCantidadDiviDeta.setText(cantidades[which]);
                                                            txtCantidadDiviDeta.setTag(Integer.valueOf(cantidades[which]));

                                                            txtSaborDiviDeta.setText(diviDeta.getSabores().get(saborElegido).getNombre());
                                                            txtSaborDiviDeta.setTag(diviDeta.getSabores().get(saborElegido).getId());

                                                            validarPrecioDivi();
                                                        }
                                                    }
                                                });

                                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        if (txtCantidadDiviDeta.getText() == "") {
                                                            txtCantidadDiviDeta.setText("");
                                                            txtCantidadDiviDeta.setTag(null);

                                                            txtSaborDiviDeta.setText("");
                                                            txtSaborDiviDeta.setTag(null);

                                                            radioDiviDeta.setChecked(false);
                                                        }
                                                    }
                                                });

                                                AlertDialog dialog2 = builder.create();
                                                dialog2.show();
                                            } else {
                                                if (radioDiviDeta.isChecked()) {
                                                    txtSaborDiviDeta.setText(diviDeta.getSabores().get(which).getNombre());
                                                    txtSaborDiviDeta.setTag(diviDeta.getSabores().get(which).getId());

                                                    txtCantidadDiviDeta.setTag(1);
                                                    validarPrecioDivi();
                                                }
                                            }
                                        }
                                    });

                                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            if (txtSaborDiviDeta.getText() == "") {
                                                txtCantidadDiviDeta.setText("");
                                                txtCantidadDiviDeta.setTag(null);

                                                txtSaborDiviDeta.setText("");
                                                txtSaborDiviDeta.setTag(null);

                                                radioDiviDeta.setChecked(false);
                                            }
                                        }
                                    });

                                    AlertDialog dialog2 = builder.create();
                                    dialog2.show();
                                } else {
                                    if (diviDeta.getMaximo() > 1) {
                                        final String[] cantidades = new String[diviDeta.getMaximo()];

                                        for (int i = 0; i < cantidades.length; i++) {
                                            cantidades[i] = String.valueOf(i + 1);
                                        }

                                        AlertDialog.Builder builder = new AlertDialog.Builder(DiviDetaRedencionActivity.this);
                                        builder.setTitle("Selecciona la cantidad").setItems(cantidades, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (radioDiviDeta.isChecked()) {
                                                    txtCantidadDiviDeta.setText(cantidades[which]);
                                                    txtCantidadDiviDeta.setTag(Integer.valueOf(cantidades[which]));

                                                    validarPrecioDivi();
                                                }
                                            }
                                        });

                                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                if (txtCantidadDiviDeta.getText() == "") {
                                                    txtCantidadDiviDeta.setText("");
                                                    txtCantidadDiviDeta.setTag(null);

                                                    txtSaborDiviDeta.setText("");
                                                    txtSaborDiviDeta.setTag(null);

                                                    radioDiviDeta.setChecked(false);
                                                }
                                            }
                                        });

                                        AlertDialog dialog2 = builder.create();
                                        dialog2.show();
                                    } else {
                                        // Quantity fixed at 1 for single-unit options without
                                        // flavors.
                                        radioDiviDeta.setChecked(true);
                                        txtCantidadDiviDeta.setTag(1);
                                        validarPrecioDivi();
                                    }
                                }
                            } else {
                                // Deselecting clears this row and recomputes the total.
                                txtCantidadDiviDeta.setText("");
                                txtCantidadDiviDeta.setTag(null);
                                txtSaborDiviDeta.setText("");
                                txtSaborDiviDeta.setTag(null);
                                validarPrecioDivi();
                            }
                        }
                    });

                    layoutOpciones.addView(viewOpciones);
                }
            }

            // Added in info order, which the index pairing in validarDivis and butAgregarClick
            // depends on.
            linearLayout.addView(view);
        }
    }

    /**
     * Checks each group in order, summing the chosen quantities of its checked rows and comparing
     * the sum with the group's minimo and maximo. The first failing group shows a warning and
     * returns false; later groups are not checked. Example: minimo 1, maximo 3 and two rows of
     * quantity 2 sum to 4, so the maximum warning appears.
     */
    private boolean validarDivis() {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            //Datos de las condiciones generales de la divi
            int minimo = DiviDeta.getProductosDetalleResult().getInfo().get(i).getMinimo();
            int maximo = DiviDeta.getProductosDetalleResult().getInfo().get(i).getMaximo();
            String nombre = DiviDeta.getProductosDetalleResult().getInfo().get(i).getNombre();

            //Layout de la divi
            RelativeLayout view = (RelativeLayout) linearLayout.getChildAt(i);
            LinearLayout divis = (LinearLayout) view.findViewById(R.id.linearLayoutDivi);

            int cantidadElegida = 0;
            for (int j = 0; j < divis.getChildCount(); j++) {
                RelativeLayout itemDiviDeta = (RelativeLayout) divis.getChildAt(j);
                if (maximo > 1) {
                    CheckBox option = (CheckBox) itemDiviDeta.findViewById(R.id.chkDiviDeta);
                    if (option.isChecked()) {
                        // Sums the per-unit quantities stored in the tags, not the product
                        // quantity, so the limits apply per unit of product.
                        int cantidad = Integer.valueOf(((TextView) itemDiviDeta.findViewById(R.id.txtCantidadDiviDeta)).getTag().toString());
                        cantidadElegida += cantidad;
                    }
                } else {
                    RadioButton option = (RadioButton) itemDiviDeta.findViewById(R.id.radioDiviDeta);
                    if (option.isChecked()) {
                        int cantidad = Integer.valueOf(((TextView) itemDiviDeta.findViewById(R.id.txtCantidadDiviDetaRadio)).getTag().toString());
                        cantidadElegida += cantidad;
                    }
                }
            }

            if (minimo > cantidadElegida) {
                // isFinishing keeps the warning from being shown on an activity that is closing.
                if (!isFinishing()) {
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Información")
                            .setContentText("Debe de seleccionar minimo " + String.valueOf(minimo) + " " + nombre)
                            .setConfirmText("Ok")
                            .show();
                }
                return false;
            } else if (maximo < cantidadElegida) {
                if (!isFinishing()) {
                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Información")
                            .setContentText("Debe de seleccionar maximo " + String.valueOf(maximo) + " " + nombre)
                            .setConfirmText("Ok")
                            .show();
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Recomputes the total as unit price times quantity plus, for each checked row, option price
     * times option quantity, multiplied again by the product quantity. Example: unit 10000,
     * quantity 2 and one option at 1500 with quantity 2 give 20000 + 3000 × 2 = 26000. The result
     * is written to both the precioTotal tag and the shown text.
     */
    private void validarPrecioDivi() {
        int cantidadProducto = Integer.valueOf(txtTotalDivi.getTag(R.id.cantidad).toString());
        int precioProducto = Integer.valueOf(txtTotalDivi.getTag(R.id.precioUnitario).toString()) * cantidadProducto;

        int precioOpciones = 0;
        int cantidadOpcion = 0;
        int precioOpcion = 0;

        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            RelativeLayout view = (RelativeLayout) linearLayout.getChildAt(i);
            LinearLayout divis = (LinearLayout) view.findViewById(R.id.linearLayoutDivi);
            // The group's maximo, stored as a tag by crearDiviDeta, picks checkbox or radio ids
            // just as at build time.
            int maximoDivi = Integer.valueOf(divis.getTag(R.id.maximoDivi).toString());
            for (int j = 0; j < divis.getChildCount(); j++) {
                RelativeLayout itemDiviDeta = (RelativeLayout) divis.getChildAt(j);
                if (maximoDivi > 1) {
                    CheckBox option = (CheckBox) itemDiviDeta.findViewById(R.id.chkDiviDeta);
                    if (option.isChecked()) {
                        // The tags hold Integers, whose toString is never empty, so this test
                        // passes for any non-null tag.
                        if (!((TextView) itemDiviDeta.findViewById(R.id.txtCantidadDiviDeta)).getTag().toString().isEmpty()) {
                            cantidadOpcion = Integer.valueOf(((TextView) itemDiviDeta.findViewById(R.id.txtCantidadDiviDeta)).getTag().toString());
                        }

                        if (!((TextView) itemDiviDeta.findViewById(R.id.txtPrecioDiviDeta)).getTag().toString().isEmpty()) {
                            precioOpcion = Integer.valueOf(((TextView) itemDiviDeta.findViewById(R.id.txtPrecioDiviDeta)).getTag().toString());
                        }
                    } else {
                        // Unchecked rows add nothing to the total.
                        continue;
                    }
                } else {
                    RadioButton option = (RadioButton) itemDiviDeta.findViewById(R.id.radioDiviDeta);
                    if (option.isChecked()) {
                        if (!((TextView) itemDiviDeta.findViewById(R.id.txtCantidadDiviDetaRadio)).getTag().toString().isEmpty()) {
                            cantidadOpcion = Integer.valueOf(((TextView) itemDiviDeta.findViewById(R.id.txtCantidadDiviDetaRadio)).getTag().toString());
                        }

                        if (!((TextView) itemDiviDeta.findViewById(R.id.txtPrecioDiviDetaRadio)).getTag().toString().isEmpty()) {
                            precioOpcion = Integer.valueOf(((TextView) itemDiviDeta.findViewById(R.id.txtPrecioDiviDetaRadio)).getTag().toString());
                        }
                    } else {
                        continue;
                    }
                }
                // Option price times its per-unit quantity, e.g. 1500 × 2 = 3000, summed across
                // every group.
                precioOpciones += precioOpcion * cantidadOpcion;
            }
        }
        // Option costs are per unit of product, hence the multiplication by cantidadProducto.
        precioProducto += precioOpciones * cantidadProducto;
        txtTotalDivi.setTag(R.id.precioTotal, precioProducto);
        txtTotalDivi.setText(Utilidades.convertirDinero(precioProducto));
    }

    /**
     * Fetches the product detail JSON and hands the body to onPostExecute, with the loading panel
     * shown in between.
     */
    public class getDiviDeta extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(DiviDetaRedencionActivity.this);
        }

        @Override
        protected String doInBackground(String... args) {
            StringBuilder result = new StringBuilder();

            try {
                //consume el servicio web
                String claveWS = Utilidades.claveWebService();
                // Path carries the service key, then VbrId, productoId and the app's sale type
                // value; the reply decides which groups appear.
                URL url = new URL(Constantes.dominioURL + "/srv.svc/" + claveWS + "/productos/detalle/" + VbrId + "/" + productoId + "/" + ((MiApp) getApplication()).tipoVenta.Valor());
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                // Reads the whole body line by line; readLine drops line breaks, which JSON does
                // not need.
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) result.append(line);
            } catch (Exception e) {
                // Any failure is only logged; whatever text was read, possibly none, still goes to
                // onPostExecute.
                e.printStackTrace();
            } finally {
                try {
                    if (urlConnection != null) urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // The loading panel is dismissed first, whatever the outcome.
            PanelCargando.dismiss(DiviDetaRedencionActivity.this);
            // An empty body, including one left by a failed request, gets the empty-reply message
            // and no groups are built.
            if (result.isEmpty()) {
                Utilidades.mensajeJsonVacio(DiviDetaRedencionActivity.this);
            } else {
                try {
                    DiviDeta = gson.fromJson(result, jsonDiviDeta.ProductosDetalleResult.class);
                    // Only retorno codigo 1 builds the groups; any other code shows
                    // mensajeRetornoJson0 instead.
                    if (DiviDeta != null && DiviDeta.getProductosDetalleResult().getRetorno().getCodigo() == 1) {
                        crearDiviDeta();
                    } else {
                        Utilidades.mensajeRetornoJson0(DiviDetaRedencionActivity.this);
                    }
                } catch (Exception ex) {
                    // Parse errors leave the screen with no option groups, and say so.
                    System.out.println(ex.getMessage());
                    Utilidades.mensajeJsonVacio(DiviDetaRedencionActivity.this);
                }
            }
        }
    }
}

/*
 * Runs the final checkout step before an order is placed. It shows the delivery or pickup details
 * and collects a phone, a payment method and, for pickup or table orders, a pickup time. On open
 * it posts the whole cart as an order to the suggestions service. Any products that come back are
 * offered in a bottom sheet, and picks go either straight into the shared cart or through a detail
 * screen. Pressing continue recomputes totals in an async task whose callback runs the checks in
 * siguienteActivity. Those checks may first save the address or phone on the server before
 * activityFinalizarPedido picks the next screen from the payment type. State is shared through the
 * MiApp application object: the cart, sale type, zone and store, plus the address, phone and zone
 * ids that the network tasks write back.
 */
package com.prironex.domicilio;

import ClasesJson.jsonAgregarEditarDirecciones;
import ClasesJson.jsonAgregarEditarTelefonos;
import ClasesJson.jsonPedido;
import ClasesJson.jsonProductos;

import ClasesUtilidades.Constantes;
import ClasesUtilidades.ItemsCarrito;
import ClasesUtilidades.MyRadioGroup;
import ClasesUtilidades.PanelCargando;
import ClasesUtilidades.Utilidades;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.prironex.domicilio.Clases.ProductosList;
import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.R;
import com.prironex.wingz.TelefonosActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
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

/**
 * Implements the totals delegate so that the async totals calculation started in calcularTotales
 * reports back through onTaskCalcularTotales on this activity.
 */
public class ConfirmarPedidoActivity extends AppCompatActivity implements MiApp.CalcularTotalesTaskWithDelegate.CalcularTotalesDelegate {

    /**
     * Holds the payment choices. activityFinalizarPedido parses the visible label text of the
     * checked button, so the wording of those labels decides which payment type id is sent.
     */
    private MyRadioGroup radioGroupFormaPago = null;
    /**
     * Pickup time choices, used only for Llevar and Mesa orders; getCheckedRadioButtonId returns
     * -1 while nothing is chosen, which siguienteActivity rejects.
     */
    private RadioGroup radioGroupTiempoToGo = null;

    private TextView txtDireccion = null;
    private TextView txtTelefono = null;
    private TextView txtCelular = null;
    private TextView txtObservacion = null;

    /**
     * Starts as the totals passed in the intent and is replaced by every totals calculation. Its
     * total decides whether a payment method is required (above zero) or the order goes out as a
     * redemption (exactly zero).
     */
    private MiApp.ValoresPedido valoresPedido;
    private String descripcionDireccion = "";

    private Gson gson = new Gson();

    /**
     * Created only in abrirDialogoPedidoSugerido once suggestions arrive; later code dismisses it
     * after a product is added or a detail screen returns RESULT_OK.
     */
    private BottomSheetDialog dialogSugerido;
    /**
     * Parsed suggestions response; its info list is both the adapter data and what row positions
     * index into when a product is picked.
     */
    private jsonProductos.ProductosResult productosSugeridos;

    /**
     * Filled asynchronously by the Firebase listener registered in onCreate and copied into the
     * order as TokeNoti; it stays empty until that listener fires.
     */
    private String firebaseToken = "";

    /**
     * The payment flags come from the starting intent and set which payment radios are visible.
     * The credit-card flag and the second card flag also choose between payment type 3 and 5 later
     * on.
     */
    private boolean estadoPagoEfectivo = false;
    private boolean estadoPagoDatafono = false;
    private boolean estadoPagoTarjetaCredito = false;
    private boolean estadoPagoTarjetaCreditoRedeban = false;

    private boolean estadoPagoPSE = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmar_pedido);
        // Keeps the soft keyboard closed when the screen opens, even though it has editable phone
        // and note fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        radioGroupFormaPago = (MyRadioGroup) findViewById(R.id.radioGroupFormaPago);
        radioGroupTiempoToGo = (RadioGroup) findViewById(R.id.radioGroupTiempoToGo);

        RadioButton radioTarjetaCredito = (RadioButton) findViewById(R.id.radioTarjetaCredito);
        RadioButton radioDatafono = (RadioButton) findViewById(R.id.radioDatafono);
        RadioButton radioEfectivo = (RadioButton) findViewById(R.id.radioEfectivo);
        RadioButton radioDebitoPSE = (RadioButton) findViewById(R.id.radioDebitoPSE);

        ImageButton butBuscarTelefono = (ImageButton) findViewById(R.id.butBuscarTelefono);
        ImageButton butBuscarCelular = (ImageButton) findViewById(R.id.butBuscarCelular);
        txtDireccion = (TextView) findViewById(R.id.txtDireccion);
        txtTelefono = (TextView) findViewById(R.id.txtTelefono);
        txtCelular = (TextView) findViewById(R.id.txtCelular);
        txtObservacion = (TextView) findViewById(R.id.txtObservacion);
        RelativeLayout panelDomicilio = (RelativeLayout) findViewById(R.id.PanelDomicilio);
        RelativeLayout panelToGo = (RelativeLayout) findViewById(R.id.PanelToGo);
        RelativeLayout panelFormaPago = (RelativeLayout) findViewById(R.id.PanelFormaPago);


        //Obtenemos el extra traido desde la activity anterior. es opcional
        Bundle extras = getIntent().getExtras();
        // Without extras the payment radios keep their layout visibility and valoresPedido stays
        // unset.
        if (extras != null) {
            valoresPedido = (MiApp.ValoresPedido) extras.getSerializable("ValoresPedido");
            estadoPagoEfectivo = extras.getBoolean("EstadoPagoEfectivo");
            estadoPagoDatafono = extras.getBoolean("EstadoPagoDatafono");
            estadoPagoTarjetaCredito = extras.getBoolean("EstadoPagoTarjetaCredito");
            estadoPagoTarjetaCreditoRedeban = extras.getBoolean("EstadoPagoTarjetaCreditoRedeban");
            estadoPagoPSE = extras.getBoolean("EstadoPagoPSE");


            if (estadoPagoEfectivo) {
                radioEfectivo.setVisibility(View.VISIBLE);
            } else {
                radioEfectivo.setVisibility(View.GONE);
            }

            if (estadoPagoDatafono) {
                radioDatafono.setVisibility(View.VISIBLE);
            } else {
                radioDatafono.setVisibility(View.GONE);
            }

            // A single card radio serves both card flags. Which card flow runs is decided later
            // from estadoPagoTarjetaCreditoRedeban, not from the radio.
            if (estadoPagoTarjetaCredito || estadoPagoTarjetaCreditoRedeban) {
                radioTarjetaCredito.setVisibility(View.VISIBLE);
            } else {
                radioTarjetaCredito.setVisibility(View.GONE);
            }

            if (estadoPagoPSE) {
                radioDebitoPSE.setVisibility(View.VISIBLE);
            } else {
                radioDebitoPSE.setVisibility(View.GONE);
            }
        }

        // Delivery orders hide the pickup-time panel and need a selected city, whose name and the
        // stored address text fill the delivery panel.
        if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {
            panelToGo.setVisibility(View.GONE);
            // With no city the user gets an error dialog whose confirm button closes the screen.
            // The return skips everything below, so no buttons are wired, no token is requested
            // and no suggestions are loaded.
            if (((MiApp) getApplicationContext()).getciudadPSeleccionada() == null) {
                if (!isFinishing()) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(ConfirmarPedidoActivity.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("Información");
                    pDialog.setContentText("Por favor seleccione una ciudad para continuar.");
                    pDialog.setConfirmText("Aceptar");
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            finish();
                            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
                        }
                    });
                    pDialog.show();
                }

                return;
            }
            ((TextView) findViewById(R.id.txtNombreCiudad)).setText(((MiApp) getApplicationContext()).getciudadPSeleccionada().getNombre());
            ((TextView) findViewById(R.id.txtDireccion)).setText(((MiApp) getApplicationContext()).Direccion);
        } else if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
            // Pickup and table orders hide the delivery panel and show the selected store's name
            // and address instead.
            panelDomicilio.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txtDireccionRest)).setText(((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getDireccion());
            ((TextView) findViewById(R.id.txtNombreRest)).setText(((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getNombre());

            // Cash and card-terminal options are hidden for these sale types even when the intent
            // flags enabled them, which leaves only the card and PSE radios.
            radioDatafono.setVisibility(View.GONE);
            radioEfectivo.setVisibility(View.GONE);
        }

        // With nothing to pay, the payment panel is hidden and the card radio unchecked so no
        // method stays selected. onTaskCalcularTotales shows the panel again if added suggestions
        // raise the total.
        if (valoresPedido.total == 0) {
            panelFormaPago.setVisibility(View.GONE);
            radioTarjetaCredito.setChecked(false);
        }

        //Boton Atras
        ImageButton butAtrasConfirmarPedido = (ImageButton) findViewById(R.id.butAtrasConfirmarPedido);
        // Leaving through the header button reports RESULT_OK, matching onBackPressed, so the
        // caller gets the same result either way.
        butAtrasConfirmarPedido.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
            }
        });

        //Buscar telefono
        butBuscarTelefono.setOnClickListener(new View.OnClickListener() {
            // Opens the phone list with request code 2 for the selected city; the choice comes
            // back in onActivityResult. Any earlier validation error on the field is cleared.
            public void onClick(View v) {
                Intent myIntent = new Intent(ConfirmarPedidoActivity.this, TelefonosActivity.class);
                myIntent.putExtra("CiudadId",((MiApp) getApplicationContext()).getciudadPSeleccionada().getId());
                ConfirmarPedidoActivity.this.startActivityForResult(myIntent, 2);
                overridePendingTransition(R.anim.activity_open_translate_up, R.anim.activity_close_scale);

                //Remover error
                txtTelefono.setError(null);
            }
        });

        //Buscar celular
        butBuscarCelular.setOnClickListener(new View.OnClickListener() {
            // Same list for the cellphone, but keyed by the selected store's city with request
            // code 3.
            public void onClick(View v) {
                Intent myIntent = new Intent(ConfirmarPedidoActivity.this, TelefonosActivity.class);
                myIntent.putExtra("CiudadId",((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getCiudadId());
                myIntent.putExtra("CiudadNombre",((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getCiudadDesc());
                ConfirmarPedidoActivity.this.startActivityForResult(myIntent, 3);
                overridePendingTransition(R.anim.activity_open_translate_up, R.anim.activity_close_scale);
                //Remover error
                txtCelular.setError(null);
            }
        });

        //Cambio Texto
        txtTelefono.addTextChangedListener(new TextWatcher() {
            // Any edit zeroes TelefonoId so a typed number counts as new. For Llevar and Mesa that
            // sends it through guardarTelefono before finishing, while a number picked from the
            // list keeps its id because onActivityResult assigns it after setText.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((MiApp) getApplicationContext()).TelefonoId = 0;
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        //Cambio Texto
        txtCelular.addTextChangedListener(new TextWatcher() {
            // Same reset for the cellphone field; both watchers write the single shared
            // TelefonoId.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((MiApp) getApplicationContext()).TelefonoId = 0;
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });


        //Calcular totales
        Button butSiguienteConfirmar = Utilidades.buttonColorVerde((Button) findViewById(R.id.butSiguienteConfirmar));
        // Continue does not validate directly. It first recomputes totals, so items added from the
        // suggestions are priced, and validation resumes in onTaskCalcularTotales.
        butSiguienteConfirmar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                calcularTotales();
            }
        });

        //ObtenerFirebaseToken
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                firebaseToken = instanceIdResult.getToken();
            }
        });

        // Runs last because it reads valoresPedido and the application state set up above.
        CargarPedidoSugerido();
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK before the system back handling finishes the activity, then applies
        // the same closing animation as the header back button.
        setResult(RESULT_OK);
        super.onBackPressed();

        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate_left);
    }

    /**
     * Gathers the cart and sale type for the totals task. Delivery orders take the surcharge
     * maximum, minimum and percentage from the selected zone; pickup and table orders take them
     * from the selected store. Any other sale type leaves those three values at their defaults.
     */
    public void calcularTotales() {
        MiApp.ValoresCalcularTotales valoresCalcularTotales = new MiApp.ValoresCalcularTotales();
        valoresCalcularTotales.itemsCarrito = ((MiApp) getApplicationContext()).ItemsCarrito;
        valoresCalcularTotales.tipoVenta = ((MiApp) getApplicationContext()).tipoVenta;

        if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {
            valoresCalcularTotales.RecaMaxi = ((MiApp) getApplicationContext()).ZonaSeleccionada.getRecaMaxi();
            valoresCalcularTotales.RecaMini = ((MiApp) getApplicationContext()).ZonaSeleccionada.getRecaMini();
            valoresCalcularTotales.RecaPorc = ((MiApp) getApplicationContext()).ZonaSeleccionada.getRecaPorc();
        } else if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
            valoresCalcularTotales.RecaMaxi = ((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getRecaMaxi();
            valoresCalcularTotales.RecaMini = ((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getRecaMini();
            valoresCalcularTotales.RecaPorc = ((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getRecaPorc();
        }
        // The result comes back through onTaskCalcularTotales on this activity because the
        // delegate is set to this instance right after execute.
        MiApp.CalcularTotalesTaskWithDelegate mTaskWithDelegate = new MiApp.CalcularTotalesTaskWithDelegate();
        mTaskWithDelegate.execute(valoresCalcularTotales);
        mTaskWithDelegate.delegate = this;
    }

    //Retorno Task Calcular totales
    public void onTaskCalcularTotales(MiApp.ValoresPedido valoresPedido) {
        // Replacing the intent totals here means every later check and the extras sent onward use
        // the freshly computed total.
        this.valoresPedido = valoresPedido;
        // A product added from the suggestions can leave something to pay after a zero total.
        if (valoresPedido.total > 0) findViewById(R.id.PanelFormaPago).setVisibility(View.VISIBLE);
        siguienteActivity();
    }


    /**
     * Validates the form for the current sale type and then starts whichever save or navigation
     * step applies. Each failed check shows an error or dialog and returns without going further.
     */
    public void siguienteActivity() {
        if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {

            //Remover error
            txtTelefono.setError(null);
            // Any number of five characters or fewer is rejected: "12345" shows the error,
            // "123456" passes.
            if (txtTelefono.getText().toString().length() <= 5) {
                txtTelefono.setError("Por favor ingresé un telefono válido.");
                txtTelefono.requestFocus();
                return;
            }

            // A payment method is required only when something is left to pay; zero-total
            // redemptions skip this check.
            if (valoresPedido.total > 0) {
                if (radioGroupFormaPago.getCheckedRadioButtonId() == -1) {
                    if (!isFinishing()) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                        pDialog.setTitleText("Información");
                        pDialog.setContentText("Por favor seleccione una forma de pago.");
                        pDialog.setConfirmText("Ok");
                        pDialog.show();
                    }
                    return;
                }
            }

            // A zone id of 0 is the out-of-coverage case: the user is told and the order stops
            // here.
            if (((MiApp) getApplicationContext()).ZonaId == 0) {
                if (!isFinishing()) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText("Información");
                    pDialog.setContentText("La dirección seleccionada no esta en nuestra area de cobertura de domicilio.\n\nTe invitamos a acercarte a nuestros restaurante más cercano.");
                    pDialog.setConfirmText("Ok");
                    pDialog.show();
                }
                return;
            }


            // Passing "true" makes updateDireccion continue into activityFinalizarPedido once the
            // server answers with code 1. Any other zone id goes straight to finishing with the
            // phone id currently held; the delivery path does not call guardarTelefono here.
            if (((MiApp) getApplicationContext()).ZonaId == -1)//-1 indica que no se ha consultado la zona de la dirección
            {
                actualizarDireccion(((MiApp) getApplicationContext()).DireccionId, txtDireccion.getText().toString(), ((MiApp) getApplicationContext()).ZonaId, "true");
            } else {
                activityFinalizarPedido("", "", "0");
            }

        } else if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
            //Remover error
            txtCelular.setError(null);
            // Same five-character minimum as the delivery phone, applied to the cellphone field.
            if (txtCelular.getText().toString().length() <= 5) {
                txtCelular.setError("Por favor ingresé un celular válido.");
                txtCelular.requestFocus();
                return;
            }

            // Pickup and table orders must choose a pickup time, which activityFinalizarPedido
            // turns into the note prefix.
            if (radioGroupTiempoToGo.getCheckedRadioButtonId() == -1) {
                if (!isFinishing()) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText("Información");
                    pDialog.setContentText("Por favor seleccione una tiempo de entrega.");
                    pDialog.setConfirmText("Ok");
                    pDialog.show();
                }
                return;
            }

            //guardar telefono
            if (((MiApp) getApplicationContext()).TelefonoId == 0) {
                guardarTelefono();
            } else {
                activityFinalizarPedido("", "", "0");
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatches on the request code used when each child screen was started.
        switch (requestCode) {
            case 2://Telefonos
                if (resultCode == RESULT_OK) {
                    // setText fires the text watcher, which zeroes TelefonoId, so the id from the
                    // result must be assigned after the text or it would be lost.
                    String telefono = data.getExtras().getString("Telefono");
                    txtTelefono.setText(telefono);

                    ((MiApp) getApplicationContext()).TelefonoId = data.getExtras().getInt("TelefonoId");
                }
                break;

            // Cellphone result; the same order of text then id applies because of the cellphone
            // watcher.
            case 3://Celulares
                if (resultCode == RESULT_OK) {
                    String celular = data.getExtras().getString("Telefono");
                    txtCelular.setText(celular);

                    ((MiApp) getApplicationContext()).TelefonoId = data.getExtras().getInt("TelefonoId");
                }
                break;

            // An address result only replaces the visible address text; the stored address and
            // zone ids are not touched here.
            case 4://Crear Direccion
                if (resultCode == RESULT_OK) {
                    String direccion = data.getExtras().getString("Direccion");
                    txtDireccion.setText(direccion);
                }
                break;

            // A detail screen opened from a suggestion returned OK, so the suggestions sheet is
            // closed.
            case 5://pedido sugerido

                if (resultCode == RESULT_OK) {

                    if (!isFinishing() && dialogSugerido.isShowing()) {
                        dialogSugerido.dismiss();
                    }
                }
                break;

            // The card list returns a token, a card number and an installment count. Calling
            // activityFinalizarPedido again with a non-empty token skips reopening the card list
            // and goes to the finish screen.
            case 6://tarjetas de credito
                if (resultCode == RESULT_OK) {
                    activityFinalizarPedido(data.getExtras().getString("Token"), data.getExtras().getString("NumeroTarjeta"), data.getExtras().getString("NumeroCuotas"));
                }
                break;
        }
    }

    /**
     * Marks the zone as not yet known and posts the typed address as a new record with id 0, zero
     * coordinates and zone -1. setDireccion stores the address and zone ids from the reply and
     * continues the flow.
     */
    public void guardarDireccion() {

        ((MiApp) getApplicationContext()).ZonaId = -1;

        jsonAgregarEditarDirecciones.JsonAgregarDireccion jsonAgregarDireccion = new jsonAgregarEditarDirecciones.JsonAgregarDireccion();
        jsonAgregarEditarDirecciones.Direcciones direcciones = new jsonAgregarEditarDirecciones.Direcciones();
        direcciones.Id = 0;
        direcciones.Descripcion = descripcionDireccion;
        direcciones.Direccion = txtDireccion.getText().toString();
        direcciones.CiudId = ((MiApp) getApplicationContext()).getciudadPSeleccionada().getId();
        direcciones.Latitud = 0.0;
        direcciones.Longitud = 0.0;
        direcciones.ZonaId = -1;
        direcciones.GuidClient = ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid();
        jsonAgregarDireccion.ptDireccion = direcciones;
        new setDireccion().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Direcciones/Add/Geoc", gson.toJson(jsonAgregarDireccion));
    }

    /**
     * Posts an update of an existing address. The flag travels as the third String argument
     * because the task takes String parameters, and only the exact text "true" continues into
     * finishing.
     */
    public void actualizarDireccion(int id, String direccion, int zonaId, String mostrarFinalizarPedido) {

        jsonAgregarEditarDirecciones.JsonAgregarDireccion jsonAgregarDireccion = new jsonAgregarEditarDirecciones.JsonAgregarDireccion();
        jsonAgregarEditarDirecciones.Direcciones direcciones = new jsonAgregarEditarDirecciones.Direcciones();
        direcciones.Id = id;
        direcciones.CiudId = ((MiApp) getApplicationContext()).getciudadPSeleccionada().getId();
        direcciones.Direccion = direccion;
        direcciones.Latitud = 0.0;
        direcciones.Longitud = 0.0;
        direcciones.ZonaId = zonaId;
        direcciones.GuidClient = ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid();
        jsonAgregarDireccion.ptDireccion = direcciones;
        new updateDireccion().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Direcciones/Upd/Geoc", gson.toJson(jsonAgregarDireccion), mostrarFinalizarPedido);
    }

    /**
     * Posts the entered number as a new phone record with id 0. The sale type decides whether the
     * delivery phone or the pickup cellphone is sent, and the setTelefono reply supplies the new
     * TelefonoId.
     */
    public void guardarTelefono() {

        jsonAgregarEditarTelefonos.JsonAgregarTelefono jsonAgregarTelefono = new jsonAgregarEditarTelefonos.JsonAgregarTelefono();
        jsonAgregarEditarTelefonos.Telefono telefonos = new jsonAgregarEditarTelefonos.Telefono();
        telefonos.Id = 0;//id telefono

        if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {
            telefonos.Descripcion = descripcionDireccion;
            telefonos.CiudId = ((MiApp) getApplicationContext()).getciudadPSeleccionada().getId();
            telefonos.Telefono = txtTelefono.getText().toString();
            // Seven characters or fewer is labelled "FIJ", anything longer "MOV": "6041234" (7) is
            // FIJ, "3001234567" (10) is MOV.
            if (txtTelefono.getText().length() <= 7) {
                telefonos.Tipo = "FIJ";
            } else {
                telefonos.Tipo = "MOV";
            }
        } else if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
            // Pickup and table phones carry the fixed description "SinFila" and the store's city
            // instead of the selected city.
            telefonos.Descripcion = "SinFila";
            telefonos.CiudId = ((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getCiudadId();
            telefonos.Telefono = txtCelular.getText().toString();
            if (txtCelular.getText().length() <= 7) {
                telefonos.Tipo = "FIJ";
            } else {
                telefonos.Tipo = "MOV";
            }
        }

        telefonos.Latitud = 0.0;
        telefonos.Longitud = 0.0;
        telefonos.ZonaId = -1;
        telefonos.GuidClient = ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid();
        jsonAgregarTelefono.ptTelefono = telefonos;
        new setTelefono().execute(Constantes.dominioURL + "/Srv.svc/Clientes/Telefonos/Add", gson.toJson(jsonAgregarTelefono));

    }

    //task para guardar la dirección en el servidor
    public class setDireccion extends AsyncTask<String, String, String> {
        /**
         * Kept as a field so the finally block can disconnect even when an exception interrupted
         * the request.
         */
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(ConfirmarPedidoActivity.this);
        }

        @Override
        protected String doInBackground(String... arg) {

            // Stays empty if the request fails before any reply is read, and onPostExecute treats
            // empty as a failed call.
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(arg[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Enables a request body, which carries the JSON built by guardarDireccion as
                // arg[1].
                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

                wr.write(arg[1]);
                wr.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));

                String line;
                // readLine drops line breaks, so a multi-line reply is joined into one JSON
                // string.
                while ((line = bufferedReader.readLine()) != null) {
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

        protected void onPostExecute(String result) {

            // Empty reply: close the loading panel and show the shared empty-response message.
            if (result.isEmpty()) {
                PanelCargando.dismiss(ConfirmarPedidoActivity.this);
                //mostrar mensaje
                Utilidades.mensajeJsonVacio(ConfirmarPedidoActivity.this);
            } else {
                try {
                    jsonAgregarEditarDirecciones.DireccionesAddGeocResult direccionesGeocResult = gson.fromJson(result, jsonAgregarEditarDirecciones.DireccionesAddGeocResult.class);

                    ((MiApp) getApplicationContext()).DireccionId = direccionesGeocResult.getClientesDireccionesAddGeocResult().getGuidAddress();
                    ((MiApp) getApplicationContext()).ZonaId = direccionesGeocResult.getClientesDireccionesAddGeocResult().getZonaId();

                    // Code 1 is success.
                    if (direccionesGeocResult.getClientesDireccionesAddGeocResult().getCodigo() == 1) {
                        //Guardar telefono
                        if (((MiApp) getApplicationContext()).TelefonoId == 0) {
                            guardarTelefono();
                        } else {
                            PanelCargando.dismiss(ConfirmarPedidoActivity.this);
                            activityFinalizarPedido("", "", "0");
                        }
                    } else {
                        PanelCargando.dismiss(ConfirmarPedidoActivity.this);
                        if (!direccionesGeocResult.getClientesDireccionesAddGeocResult().getMensaje().isEmpty()) {
                            if (!isFinishing()) {
                                SweetAlertDialog pDialog = new SweetAlertDialog(ConfirmarPedidoActivity.this, SweetAlertDialog.WARNING_TYPE);
                                pDialog.setTitleText("Información");
                                pDialog.setContentText(direccionesGeocResult.getClientesDireccionesAddGeocResult().getMensaje());
                                pDialog.setConfirmText("Ok");
                                pDialog.show();
                            }
                        } else {
                            if (!isFinishing()) {
                                SweetAlertDialog pDialog = new SweetAlertDialog(ConfirmarPedidoActivity.this, SweetAlertDialog.WARNING_TYPE);
                                pDialog.setTitleText("Información");
                                pDialog.setContentText("En el momento no podemos atenderte en este lugar. En la línea 01 8000 93 9000 te podemos brindar más información al respecto.");
                                pDialog.setConfirmText("Ok");
                                pDialog.show();
                            }
                        }
                    }
                } catch (Exception e) {
                    PanelCargando.dismiss(ConfirmarPedidoActivity.this);
                    Utilidades.mensajeJsonVacio(ConfirmarPedidoActivity.this);
                }
            }
        }
    }

    /**
     * Posts an address update; the reply sets ZonaId and, on code 1, may continue into finishing
     * depending on the third argument.
     */
    public class updateDireccion extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;
        /**
         * Overwritten in doInBackground from arg[2]; true stands only until then.
         */
        boolean mostrarActivityFinalizarPedido = true;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(ConfirmarPedidoActivity.this);
        }

        @Override
        protected String doInBackground(String... arg) {

            StringBuilder result = new StringBuilder();

            try {
                // Read before the connection is opened, so the flag is set even when the request
                // later fails.
                mostrarActivityFinalizarPedido = arg[2].equals("true");
                URL url = new URL(arg[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

                wr.write(arg[1]);
                wr.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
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

        protected void onPostExecute(String result) {

            if (result.isEmpty()) {
                PanelCargando.dismiss(ConfirmarPedidoActivity.this);
                //mostrar mensaje
                Utilidades.mensajeJsonVacio(ConfirmarPedidoActivity.this);
            } else {
                // Unlike setDireccion, parsing here has no surrounding try, so a malformed body
                // throws from onPostExecute.
                jsonAgregarEditarDirecciones.DireccionesUpdGeocResult direccionesGeocResult = gson.fromJson(result, jsonAgregarEditarDirecciones.DireccionesUpdGeocResult.class);

                ((MiApp) getApplicationContext()).ZonaId = direccionesGeocResult.getClientesDireccionesUpdGeocResult().getZonaId();

                if (direccionesGeocResult.getClientesDireccionesUpdGeocResult().getCodigo() == 1) {
                    PanelCargando.dismiss(ConfirmarPedidoActivity.this);
                    // With "false" a successful update only closes the loading panel and leaves
                    // the user on this screen.
                    if (mostrarActivityFinalizarPedido) {
                        activityFinalizarPedido("", "", "0");
                    }

                } else {
                    // Failure shows the server message, or the fixed coverage text when that
                    // message is empty.
                    PanelCargando.dismiss(ConfirmarPedidoActivity.this);
                    if (!direccionesGeocResult.getClientesDireccionesUpdGeocResult().getMensaje().isEmpty()) {
                        if (!isFinishing()) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(ConfirmarPedidoActivity.this, SweetAlertDialog.WARNING_TYPE);
                            pDialog.setTitleText("Información");
                            pDialog.setContentText(direccionesGeocResult.getClientesDireccionesUpdGeocResult().getMensaje());
                            pDialog.setConfirmText("Ok");
                            pDialog.show();
                        }
                    } else {
                        if (!isFinishing()) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(ConfirmarPedidoActivity.this, SweetAlertDialog.WARNING_TYPE);
                            pDialog.setTitleText("Información");
                            pDialog.setContentText("En el momento no podemos atenderte en este lugar. En la línea 01 8000 93 9000 te podemos brindar más información al respecto.");
                            pDialog.setConfirmText("Ok");
                            pDialog.show();
                        }
                    }
                }
            }
        }
    }

    //task para guardar los telefonos en el servidor
    public class setTelefono extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(ConfirmarPedidoActivity.this);
        }

        @Override
        protected String doInBackground(String... arg) {

            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(arg[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

                wr.write(arg[1]);
                wr.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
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

        protected void onPostExecute(String result) {

            // The loading panel is closed first here, since every branch below ends the busy
            // state.
            PanelCargando.dismiss(ConfirmarPedidoActivity.this);

            if (result.isEmpty()) {
                //mostrar mensaje
                Utilidades.mensajeJsonVacio(ConfirmarPedidoActivity.this);
            } else {
                jsonAgregarEditarTelefonos.TelefonosAddResult telefonosAddResult = gson.fromJson(result, jsonAgregarEditarTelefonos.TelefonosAddResult.class);
                // Code 1 is success; the new TelefonoId is read from the reply's getGuidAddress
                // value and sent onward as an extra.
                if (telefonosAddResult.getClientesTelefonosAddResult().getCodigo() == 1) {
                    ((MiApp) getApplicationContext()).TelefonoId = telefonosAddResult.getClientesTelefonosAddResult().getGuidAddress();
                    activityFinalizarPedido("", "", "0");

                } else {
                    //mostrar mensaje
                    Utilidades.mensajeRetornoJson0(ConfirmarPedidoActivity.this);
                }
            }
        }
    }

    /**
     * Picks the next screen and fills its extras. For pickup and table orders it turns the chosen
     * time into a note prefix. A payable order goes to the card list, the card entry screen or the
     * finish screen depending on the payment type. A zero total goes to the finish screen as a
     * redemption.
     */
    public void activityFinalizarPedido(String token, String numeroTarjeta, String numeroCuotas) {
        //pasar a la activity de finalizar pedido
        try {

            String observacion = "";

            //Verificar tiempo para mesa o llevar
            if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
                // get selected radio button from radioGroup
                int selectedId = radioGroupTiempoToGo.getCheckedRadioButtonId();
                // find the radiobutton by returned id
                RadioButton radioTiempo = (RadioButton) radioGroupTiempoToGo.findViewById(selectedId);

                // Compares view identity with each time radio; an unmatched selection leaves the
                // prefix empty.
                if (radioTiempo == findViewById(R.id.radio15_30)) {
                    // The line separator puts the user's own note on the next line, for example
                    // "Entregar entre 15 y 30 minutos." followed by "sin cebolla".
                    observacion = "Entregar entre 15 y 30 minutos." + System.getProperty("line.separator");
                } else if (radioTiempo == findViewById(R.id.radio30_45)) {
                    observacion = "Entregar entre 30 y 45 minutos." + System.getProperty("line.separator");
                } else if (radioTiempo == findViewById(R.id.radio45_60)) {
                    observacion = "Entregar entre 45 y 60 minutos." + System.getProperty("line.separator");
                }
            }

            if (valoresPedido.total > 0) {
                // get selected radio button from radioGroup
                int selectedId = radioGroupFormaPago.getCheckedRadioButtonId();
                // find the radiobutton by returned id
                RadioButton radioFormaPago = (RadioButton) radioGroupFormaPago.findViewById(selectedId);
                String TipoPagoId = "1";// 1 efectivo, 2 datafono, 3 Tarjeta de credito Directo, 4 Pse, 5 Tarjeta de credito Redeban
                // Matching is a lowercase substring test tried in the order efectivo, datafono,
                // credito, pse. A label that matches none keeps the default "1".
                if (radioFormaPago.getText().toString().toLowerCase().contains("efectivo")) {
                    TipoPagoId = "1";
                } else if (radioFormaPago.getText().toString().toLowerCase().contains("datafono")) {
                    TipoPagoId = "2";
                } else if (radioFormaPago.getText().toString().toLowerCase().contains("credito")) {

                    //Si tiene habilitado Redeban
                    if (estadoPagoTarjetaCreditoRedeban) {
                        TipoPagoId = "5";
                    } else {
                        TipoPagoId = "3";
                    }

                } else if (radioFormaPago.getText().toString().toLowerCase().contains("pse")) {
                    TipoPagoId = "4";
                }

                // First pass for type 5: with no token yet, the card list opens with request code
                // 6. Its result calls back here with the token, and that second pass falls through
                // to the finish screen.
                if (TipoPagoId.equals("5") && token.isEmpty()) {
                    Intent myIntent = new Intent(ConfirmarPedidoActivity.this, ListaTarjetasCreditoActivity.class);
                    myIntent.putExtra("SeleccionaTarjeta", true);
                    ConfirmarPedidoActivity.this.startActivityForResult(myIntent, 6);
                    overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
                } else if (TipoPagoId.equals("3")) {
                    Intent myIntent = new Intent(ConfirmarPedidoActivity.this, IngresarTarjetaActivity.class);

                    if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {
                        myIntent.putExtra("Direccion", txtDireccion.getText().toString());
                        myIntent.putExtra("Telefono", txtTelefono.getText().toString());
                    } else if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
                        myIntent.putExtra("Celular", txtCelular.getText().toString());
                    }

                    myIntent.putExtra("ValoresPedido", valoresPedido);

                    myIntent.putExtra("FormaPago", radioFormaPago.getText().toString());
                    myIntent.putExtra("TipoPagoId", TipoPagoId);// 1 efectivo, 2 datafono, 3 Tarjeta de credito Directo, 4 Pse, 5 Tarjeta de credito Redeban
                    myIntent.putExtra("Observacion", observacion + txtObservacion.getText().toString());

                    myIntent.putExtra("DireccionId", ((MiApp) getApplicationContext()).DireccionId);
                    myIntent.putExtra("TelefonoId", ((MiApp) getApplicationContext()).TelefonoId);
                    myIntent.putExtra("ZonaId", ((MiApp) getApplicationContext()).ZonaId);

                    startActivity(myIntent);
                    overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
                } else {
                    Intent myIntent = new Intent(ConfirmarPedidoActivity.this, FinalizarPedidoActivity.class);

                    if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {
                        myIntent.putExtra("Direccion", txtDireccion.getText().toString());
                        myIntent.putExtra("Telefono", txtTelefono.getText().toString());
                    } else if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
                        myIntent.putExtra("Celular", txtCelular.getText().toString());
                    }

                    myIntent.putExtra("ValoresPedido", valoresPedido);

                    myIntent.putExtra("FormaPago", radioFormaPago.getText().toString());
                    myIntent.putExtra("TipoPagoId", TipoPagoId);// 1 efectivo, 2 datafono, 3 Tarjeta de credito Directo, 4 Pse,5 Tarjeta de credito Redeban
                    myIntent.putExtra("Observacion", observacion + txtObservacion.getText().toString());
                    myIntent.putExtra("Token", token);
                    myIntent.putExtra("TarjetaLastFour", numeroTarjeta);
                    myIntent.putExtra("NumeroCuotas", numeroCuotas);

                    myIntent.putExtra("DireccionId", ((MiApp) getApplicationContext()).DireccionId);
                    myIntent.putExtra("TelefonoId", ((MiApp) getApplicationContext()).TelefonoId);
                    myIntent.putExtra("ZonaId", ((MiApp) getApplicationContext()).ZonaId);

                    startActivity(myIntent);
                    overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
                }

            } else if (valoresPedido.total == 0) {
                //pasar a la activity de finalizar pedido
                Intent myIntent = new Intent(ConfirmarPedidoActivity.this, FinalizarPedidoActivity.class);

                if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {
                    myIntent.putExtra("Direccion", txtDireccion.getText().toString());
                    myIntent.putExtra("Telefono", txtTelefono.getText().toString());
                } else if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {
                    myIntent.putExtra("Celular", txtCelular.getText().toString());
                }

                myIntent.putExtra("ValoresPedido", valoresPedido);

                myIntent.putExtra("FormaPago", "Redención");
                myIntent.putExtra("TipoPagoId", "");
                myIntent.putExtra("Observacion", observacion + txtObservacion.getText().toString());

                myIntent.putExtra("DireccionId", ((MiApp) getApplicationContext()).DireccionId);
                myIntent.putExtra("TelefonoId", ((MiApp) getApplicationContext()).TelefonoId);
                myIntent.putExtra("ZonaId", ((MiApp) getApplicationContext()).ZonaId);

                startActivity(myIntent);
                overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
            }
        } catch (Exception ex) {
            if (!isFinishing()) {
                SweetAlertDialog pDialog = new SweetAlertDialog(ConfirmarPedidoActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("Información");
                pDialog.setContentText("Debe de seleccionar una forma de pago.");
                pDialog.setConfirmText("Ok");
                pDialog.show();
            }
        }

    }

    /**
     * Builds a full order from the logged-in profile, location, totals and cart, and posts it to
     * the suggestions service. The service reply is what can open the suggestions sheet.
     */
    public void CargarPedidoSugerido() {

        jsonPedido.Pedido pedido = new jsonPedido.Pedido();

        jsonPedido.ptOrden ptOrden = new jsonPedido.ptOrden();
        jsonPedido.PedidoPagos ptPedidoPagos = new jsonPedido.PedidoPagos();

        String versionInstalada = Utilidades.getVersionInstalada(this);
        // Appends the installed app version to the order's default Version value, separated by a
        // hyphen.
        ptOrden.Version = ptOrden.Version + "-" + versionInstalada;
        ptOrden.Id = "";

        ptOrden.Marca = 6;
        ptOrden.ClienteId = ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getClientGuid();
        ptOrden.Email = ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getEmail();
        ptOrden.TipoDocu = ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getTipoDocu();
        ptOrden.Documento = ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getNumeDocu();
        ptOrden.RazoSoci = "";
        ptOrden.Nombres = ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getNombres();
        ptOrden.Apellidos = ((MiApp) getApplicationContext()).getUsuarioLogin().getInfo().getApellidos();
        ptOrden.Observaciones = "";
        // Address and phone ids are 0 and the text fields empty because the user has not confirmed
        // them when this runs at screen open.
        ptOrden.DireId = 0;
        ptOrden.TeleId = 0;
        ptOrden.Lon = ((MiApp) getApplicationContext()).Longitud;
        ptOrden.Lat = ((MiApp) getApplicationContext()).Latitud;
        ptOrden.Codigo = ((MiApp) getApplicationContext()).codigoPedido;
        ptOrden.Guid = "";
        ptOrden.Numero = 0.0;
        // Recargo takes the delivery charge and Total takes the subtotal from the current totals.
        ptOrden.Recargo = valoresPedido.domicilio;
        ptOrden.Total = valoresPedido.subTotal;
        ptOrden.Vtv = ((MiApp) getApplicationContext()).tipoVenta.Valor();
        // Whatever the token holds at this moment is sent; if the Firebase listener has not fired
        // yet this is still the initial empty value.
        ptOrden.TokeNoti = firebaseToken;


        // Delivery orders use the zone's Vbr id and zone 0; pickup and table orders use the
        // store's city and id, with zone -1.
        if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Domicilio) {
            ptOrden.CiudId = ((MiApp) getApplicationContext()).getciudadPSeleccionada().getId();
            ptOrden.Vbr = ((MiApp) getApplicationContext()).ZonaSeleccionada.getVbrId();

            ptOrden.ZonaId = 0;
            ptOrden.Direccion = "";
            ptOrden.Telefono = "";
            ptOrden.Movil = "";

        } else if (((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Llevar || ((MiApp) getApplicationContext()).tipoVenta == Utilidades.TipoVenta.Mesa) {

            ptOrden.CiudId = ((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getCiudadId();
            ptOrden.Vbr = ((MiApp) getApplicationContext()).puntosDeVentaSeleccionado.getId();

            ptOrden.ZonaId = -1;
            ptOrden.Direccion = "";
            ptOrden.Telefono = "";
            ptOrden.Movil = "";
        }

        ArrayList<jsonPedido.PedidoItems> pedidoItemsArrayList = new ArrayList<>();

        //recorrer items carrito
        for (int i = 0; i < ((MiApp) getApplicationContext()).ItemsCarrito.size(); i++) {

            ItemsCarrito itemsCarrito = ((MiApp) getApplicationContext()).ItemsCarrito.get(i);

            // Only regular and redemption products become order lines; other cart entries are
            // skipped.
            if (itemsCarrito.tipoItem == Utilidades.TipoItemCarrito.productoRedencion || itemsCarrito.tipoItem == Utilidades.TipoItemCarrito.producto) {

                jsonPedido.PedidoItems ptPedidoItems = new jsonPedido.PedidoItems();

                ptPedidoItems.NumeItem = i + 1;
                ptPedidoItems.ProductoId = itemsCarrito.ProductoId;
                ptPedidoItems.DiviId = itemsCarrito.DiviId;
                ptPedidoItems.DiviCant = itemsCarrito.DiviCant;
                ptPedidoItems.DiviDetaId = itemsCarrito.DiviDetaId;
                ptPedidoItems.DiviDetaCant = itemsCarrito.DiviDetaCant;
                ptPedidoItems.SaborId = itemsCarrito.SaborId;
                ptPedidoItems.PrecioId = itemsCarrito.PrecioId;
                ptPedidoItems.Precio = (double) itemsCarrito.PrecioUnitario;

                ArrayList<jsonPedido.PedidoSubItems> pedidoSubItemsArrayList = new ArrayList<>();

                // A cart item with no sub-items still sends an empty list rather than null.
                if (itemsCarrito.SubItem != null) {
                    for (int a = 0; a < itemsCarrito.SubItem.size(); a++) {

                        jsonPedido.PedidoSubItems ptPedidoSubItems = new jsonPedido.PedidoSubItems();

                        ptPedidoSubItems.DiviId = itemsCarrito.SubItem.get(a).DiviId;
                        ptPedidoSubItems.DiviCant = itemsCarrito.SubItem.get(a).DiviCant;
                        ptPedidoSubItems.DiviDetaId = itemsCarrito.SubItem.get(a).DiviDetaId;
                        ptPedidoSubItems.DiviDetaCant = itemsCarrito.SubItem.get(a).DiviDetaCant;
                        ptPedidoSubItems.SaborId = itemsCarrito.SubItem.get(a).SaborId;
                        ptPedidoSubItems.PrecioId = itemsCarrito.SubItem.get(a).PrecioId;
                        ptPedidoSubItems.Precio = (double) itemsCarrito.SubItem.get(a).Precio;

                        pedidoSubItemsArrayList.add(ptPedidoSubItems);
                    }
                }

                ptPedidoItems.SubItems = pedidoSubItemsArrayList;
                pedidoItemsArrayList.add(ptPedidoItems);
            }
        }

        ptOrden.Items = pedidoItemsArrayList;

        ArrayList<jsonPedido.PedidoPagos> pedidoPagosArrayList = new ArrayList<>();
        // A single payment entry of type "0" carrying the full total is sent only when something
        // is payable; otherwise the payment list is empty.
        if (valoresPedido.total > 0) {
            ptPedidoPagos.Tipo = "0";
            ptPedidoPagos.Valor = valoresPedido.total;
            ptPedidoPagos.Referencia = "";
            ptPedidoPagos.Observaciones = "";

            pedidoPagosArrayList.add(ptPedidoPagos);
        }

        ptOrden.Pagos = pedidoPagosArrayList;
        pedido.ptOrden = ptOrden;
        new getProductosSugeridos().execute(gson.toJson(pedido));
    }

    /**
     * Builds a new bottom sheet each time it runs, listing the suggested products with the
     * highlight color passed to the adapter.
     */
    public void abrirDialogoPedidoSugerido() {


        dialogSugerido = new BottomSheetDialog(this);
        dialogSugerido.setContentView(R.layout.activity_productos_sugeridos);

        ProductosList adaptadorProductos = new ProductosList(ConfirmarPedidoActivity.this, productosSugeridos.getProductosResult().getInfo(), ContextCompat.getColor(this, R.color.NaranjaBrillanteWingz));
        ListView listViewProductosSugeridos = (ListView) dialogSugerido.findViewById(R.id.listViewProductos);
        listViewProductosSugeridos.setAdapter(adaptadorProductos);

        //No Gracias
        Button butNoGracias = Utilidades.buttonColorVerde((Button) dialogSugerido.findViewById(R.id.butNoGracias));
        // Declining just closes the sheet; the cart and totals are left as they were.
        butNoGracias.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isFinishing()) {
                    if (dialogSugerido.isShowing()) {
                        dialogSugerido.dismiss();
                    }
                }
            }
        });


        // Tapping a row opens a detail dialog for that product. The position indexes the same info
        // list given to the adapter.
        listViewProductosSugeridos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {

                jsonProductos.ProductosInfo productosInfo = productosSugeridos.getProductosResult().getInfo().get(position);

                final Dialog dialog = new Dialog(ConfirmarPedidoActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_agregar);

                // Name, price text and image are copied from the tapped row view rather than read
                // from the model.
                final String nombreProducto = ((TextView) v.findViewById(R.id.txtNombreProducto)).getText().toString();

                TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
                txtTitulo.setText(nombreProducto);

                TextView txtDescripcion = (TextView) dialog.findViewById(R.id.txtDescripcion);
                txtDescripcion.setText(((TextView) v.findViewById(R.id.txtPrecioProducto)).getText());

                TextView txtDescripcionTipoVenta = (TextView) dialog.findViewById(R.id.txtDescripcionTipoVenta);
                txtDescripcionTipoVenta.setText(productosInfo.getTexto());

                final ImageView imagenDetalleProducto = (ImageView) dialog.findViewById(R.id.imagenQR);
                imagenDetalleProducto.setImageDrawable(((ImageView) v.findViewById(R.id.ImagenPromocion)).getDrawable());

                Button butCerrarDetalleProducto = Utilidades.buttonColorNaranja((Button) dialog.findViewById(R.id.butCerrarDetalleProducto));
                butCerrarDetalleProducto.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The starting quantity is whatever text the layout puts in this field.
                final TextView txtCantidadDetalleProducto = (TextView) dialog.findViewById(R.id.txtCantidadDetalleProducto);

                //Aceptar Boton
                Button butAceptar = Utilidades.buttonColorVerde((Button) dialog.findViewById(R.id.butAceptar));
                butAceptar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Integer.valueOf parses the shown quantity, which the plus and minus
                        // buttons keep inside 1 to 20.
                        agregarProducto(productosInfo, nombreProducto, Integer.valueOf(txtCantidadDetalleProducto.getText().toString()), imagenDetalleProducto.getDrawable());
                        dialog.dismiss();
                    }
                });


                //Boton Mas cantidad
                Button butMasDetalleProducto = Utilidades.buttonColorMasMenos((Button) dialog.findViewById(R.id.butMasDetalleProducto));
                butMasDetalleProducto.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int cantidadAux = Integer.valueOf(txtCantidadDetalleProducto.getText().toString());
                        // Upper bound 20: at 19 a press gives 20, and at 20 it stays 20.
                        if (cantidadAux < 20) {
                            cantidadAux = cantidadAux + 1;
                        }
                        txtCantidadDetalleProducto.setText(String.valueOf(cantidadAux));
                    }
                });

                //Boton Menos cantidad
                Button butMenosDetalleProducto = Utilidades.buttonColorMasMenos((Button) dialog.findViewById(R.id.butMenosDetalleProducto));
                butMenosDetalleProducto.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int cantidadAux = Integer.valueOf(txtCantidadDetalleProducto.getText().toString());
                        // Lower bound 1: at 2 a press gives 1, and at 1 it stays 1.
                        if (cantidadAux > 1) {
                            cantidadAux = cantidadAux - 1;
                        }
                        txtCantidadDetalleProducto.setText(String.valueOf(cantidadAux));
                    }
                });

                dialog.show();
            }
        });

        dialogSugerido.show();
    }


    /**
     * Adds a suggested product in one of three ways. A Flexible value of "NO" with no flavors goes
     * straight into the cart. "SI" opens the detail screen, after a flavor choice when flavors
     * exist. Any other value with flavors asks for a flavor and then adds directly. Totals are not
     * recomputed here; calcularTotales picks up the cart change on the next continue.
     */
    public void agregarProducto(jsonProductos.ProductosInfo productosInfo, final String nombreProducto, int cantidad, final Drawable imagenProducto) {

        // Both quantity fields take the chosen amount. PrecioTotal is price times quantity, so a
        // price of 12000 with quantity 3 gives 36000.
        if (productosInfo.getFlexible().equalsIgnoreCase("NO") && productosInfo.getSabores().size() == 0) {
            ItemsCarrito itemsCarrito = new ItemsCarrito();
            itemsCarrito.ProductoId = productosInfo.getId();
            itemsCarrito.DiviId = productosInfo.getDiviId();
            itemsCarrito.DiviCant = cantidad;
            itemsCarrito.DiviDetaId = productosInfo.getDiviDetaId();
            itemsCarrito.DiviDetaCant = cantidad;
            itemsCarrito.SaborId = 0;
            itemsCarrito.PrecioId = productosInfo.getPrecioId();
            itemsCarrito.PrecioUnitario = productosInfo.getPrecio();
            itemsCarrito.PrecioTotal = productosInfo.getPrecio() * cantidad;
            itemsCarrito.SubItem = null;
            itemsCarrito.Nombre = nombreProducto;
            itemsCarrito.NombreSabor = "";
            itemsCarrito.ImagenProducto = imagenProducto;
            ((MiApp) getApplicationContext()).ItemsCarrito.add(itemsCarrito);

            // The sheet closes after a direct add; if it were left open, the user could pick more
            // products.
            if (!isFinishing()) {
                if (dialogSugerido.isShowing()) {
                    dialogSugerido.dismiss();
                }
            }
            Toast.makeText(getApplicationContext(), "Producto agregado.", Toast.LENGTH_SHORT).show();
        } else if (productosInfo.getFlexible().equalsIgnoreCase("SI")) {
            //Mostrar el activity para seleccionar las cosas flexibles
            if (productosInfo.getSabores().size() > 0) {
                String[] array = new String[productosInfo.getSabores().size()];

                for (int i = 0; i < productosInfo.getSabores().size(); i++) {
                    array[i] = productosInfo.getSabores().get(i).getNombre();
                }

                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmarPedidoActivity.this);
                    // which is the index of the tapped flavor name, and it indexes the same flavor
                    // list the names came from.
                    builder.setTitle("Selecciona un sabor").setItems(array, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item

                            Intent myIntent = new Intent(ConfirmarPedidoActivity.this, DiviDetaActivity.class);

                            myIntent.putExtra("NombreProducto", nombreProducto);
                            myIntent.putExtra("Cantidad", cantidad);
                            myIntent.putExtra("ColorCategoria", "F39200");
                            myIntent.putExtra("ProductoPrecio", productosInfo.getPrecio());
                            myIntent.putExtra("ProductoDiviDetaId", productosInfo.getDiviDetaId());//Id de presentacion
                            myIntent.putExtra("ProductoDiviId", productosInfo.getDiviId());//Id de division
                            myIntent.putExtra("ProductoId", productosInfo.getId());//Id Producto
                            myIntent.putExtra("ProductoPrecioId", productosInfo.getPrecioId());

                            myIntent.putExtra("SaborId", productosInfo.getSabores().get(which).getId());
                            myIntent.putExtra("NombreSabor", productosInfo.getSabores().get(which).getNombre());
                            // PedidoSugerido marks the detail screen as opened from the
                            // suggestions, and its OK result under request code 5 closes the sheet
                            // in onActivityResult.
                            myIntent.putExtra("PedidoSugerido", true);

                            if (imagenProducto != null) {
                                // The image goes as bytes only when present; it is also handed to
                                // MiApp through setImagenTemp.
                                myIntent.putExtra("ImagenProducto", Utilidades.convertirImagenToByte(imagenProducto));
                            }

                            ((MiApp) getApplicationContext()).setImagenTemp(imagenProducto);

                            ConfirmarPedidoActivity.this.startActivityForResult(myIntent, 5);
                            overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
                        }
                    });
                    builder.create();

                    builder.show();
                }

            } else {
                // With no flavors the detail screen opens directly, with flavor id 0 and an empty
                // flavor name.
                Intent myIntent = new Intent(ConfirmarPedidoActivity.this, DiviDetaActivity.class);

                myIntent.putExtra("NombreProducto", nombreProducto);
                myIntent.putExtra("Cantidad", cantidad);
                myIntent.putExtra("ProductoPrecio", productosInfo.getPrecio());
                myIntent.putExtra("ProductoDiviDetaId", productosInfo.getDiviDetaId());//Id de presentacion
                myIntent.putExtra("ProductoDiviId", productosInfo.getDiviId());//Id de division
                myIntent.putExtra("ProductoId", productosInfo.getId());//Id Producto
                myIntent.putExtra("ProductoPrecioId", productosInfo.getPrecioId());
                myIntent.putExtra("ColorCategoria", "F39200");
                myIntent.putExtra("SaborId", 0);
                myIntent.putExtra("NombreSabor", "");
                myIntent.putExtra("PedidoSugerido", true);
                if (imagenProducto != null) {
                    myIntent.putExtra("ImagenProducto", Utilidades.convertirImagenToByte(imagenProducto));
                }

                ((MiApp) getApplicationContext()).setImagenTemp(imagenProducto);
                startActivityForResult(myIntent, 5);
                overridePendingTransition(R.anim.activity_open_translate_left, R.anim.activity_close_scale);
            }
        } else if (productosInfo.getSabores().size() > 0) {

            String[] array = new String[productosInfo.getSabores().size()];

            for (int i = 0; i < productosInfo.getSabores().size(); i++) {
                array[i] = productosInfo.getSabores().get(i).getNombre();
            }

            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmarPedidoActivity.this);
                builder.setTitle("Selecciona un sabor").setItems(array, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item

                        ItemsCarrito itemsCarrito = new ItemsCarrito();
                        itemsCarrito.ProductoId = productosInfo.getId();
                        itemsCarrito.DiviId = productosInfo.getDiviId();
                        itemsCarrito.DiviCant = cantidad;
                        itemsCarrito.DiviDetaId = productosInfo.getDiviDetaId();
                        itemsCarrito.DiviDetaCant = cantidad;
                        // The flavor id and name come from the tapped index; every other field
                        // mirrors the direct add above.
                        itemsCarrito.SaborId = productosInfo.getSabores().get(which).getId();
                        itemsCarrito.PrecioId = productosInfo.getPrecioId();
                        itemsCarrito.PrecioUnitario = productosInfo.getPrecio();
                        itemsCarrito.PrecioTotal = productosInfo.getPrecio() * cantidad;
                        itemsCarrito.SubItem = null;
                        itemsCarrito.Nombre = nombreProducto;
                        itemsCarrito.NombreSabor = productosInfo.getSabores().get(which).getNombre();
                        itemsCarrito.ImagenProducto = imagenProducto;
                        ((MiApp) getApplicationContext()).ItemsCarrito.add(itemsCarrito);

                        if (!isFinishing()) {
                            if (dialogSugerido.isShowing()) {
                                dialogSugerido.dismiss();
                            }
                        }

                        Toast.makeText(getApplicationContext(), "Producto agregado.", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.create();

                builder.show();
            }
        }
    }

    /**
     * A public handler taking a View, the form the platform uses for XML onClick attributes. It
     * expects the button's tag to hold the row position and its parent to hold the product name
     * and image views.
     */
    public void butAgregarProductoClick(View v) {
        int position = (int) v.getTag();

        View vista = (View) v.getParent();
        String nombreProducto = ((TextView) vista.findViewById(R.id.txtNombreProducto)).getText().toString();
        Drawable imagenProducto = ((ImageView) vista.findViewById(R.id.ImagenPromocion)).getDrawable();

        jsonProductos.ProductosInfo productosInfo = productosSugeridos.getProductosResult().getInfo().get(position);

        // The add button skips the detail dialog and always adds a quantity of 1.
        agregarProducto(productosInfo, nombreProducto, 1, imagenProducto);

    }

    //task para cargar los productos sugeridos desde el servidor
    public class getProductosSugeridos extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;

        @Override
        protected void onPreExecute() {
            PanelCargando.showLoading(ConfirmarPedidoActivity.this);
        }

        @Override
        protected String doInBackground(String... arg) {

            StringBuilder result = new StringBuilder();

            try {
                // The URL is fixed here, so arg[0] carries only the request body.
                URL url = new URL(Constantes.dominioURL + "/srv.svc/productos/suge");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());

                wr.write(arg[0]);
                wr.flush();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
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

        protected void onPostExecute(String result) {

            // The loading panel is closed before any check, so a failed call leaves the screen
            // usable.
            PanelCargando.dismiss(ConfirmarPedidoActivity.this);

            // An empty reply shows nothing and the checkout continues without suggestions.
            if (result.isEmpty()) {

            } else {
                try {
                    productosSugeridos = gson.fromJson(result, jsonProductos.ProductosResult.class);

                    if (productosSugeridos != null) {
                        // The sheet opens only when the result code is 1 and at least one product
                        // is returned.
                        if (productosSugeridos.getProductosResult().getRetorno().getCodigo() == 1) {
                            if (productosSugeridos.getProductosResult().getInfo().size() > 0) {
                                abrirDialogoPedidoSugerido();
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }
}

package com.prironex.wingz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.google.android.material.navigation.NavigationView;
import com.prironex.domicilio.AgregarTarjetaCreditoActivity;
import com.prironex.domicilio.ConfirmarPedidoActivity;
import com.prironex.domicilio.ListaTarjetasCreditoActivity;
import com.prironex.sweetalert.SweetAlertDialog;

import ClasesJson.jsonInicioSesion;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;

import servidor.ServidorWingz;

/** Helpers of the card and online payment tests. */
public abstract class PruebaTarjetas extends PruebaApp {

    /** "Mis tarjetas" opened from the drawer of the app's start, its list loaded. */
    protected static ListaTarjetasCreditoActivity abrirMisTarjetas() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.itemMisTarjetas, 0);
        ListaTarjetasCreditoActivity lista = (ListaTarjetasCreditoActivity) siguiente(main);
        ListView filas = lista.findViewById(R.id.listViewTarjetas);
        esperar(() -> filas.getAdapter() != null);
        return lista;
    }

    /** The add-card screen, reached from "Mis tarjetas". */
    protected static AgregarTarjetaCreditoActivity abrirAgregarTarjeta() {
        ListaTarjetasCreditoActivity lista = abrirMisTarjetas();
        clic(lista, R.id.butAgregarTarjetaCredito);
        return (AgregarTarjetaCreditoActivity) siguiente(lista);
    }

    /**
     * A pick-up order up to its confirmation, through the app's screens from its start: sale type
     * "para llevar", the first city, its first restaurant, the side dishes, "Papas francesas" into
     * the cart, the cart confirmed. The chain's clock is set to its opening hours.
     */
    protected static ConfirmarPedidoActivity confirmarPedidoParaLlevar() {
        servidor.fijarHora(LocalDate.now(ServidorWingz.ZONA).atTime(13, 0));
        // The user lets the restaurants' map show where they are.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clic(main, R.id.butNuevoPedido);
        esperar(() -> ultimoDialogo() != null && ultimoDialogo().findViewById(R.id.butLlevar) != null);
        ultimoDialogo().findViewById(R.id.butLlevar).performClick();

        Activity ciudades = siguiente(main);
        ListView listaCiudades = ciudades.findViewById(R.id.listViewCiudades);
        esperar(() -> listaCiudades.getAdapter() != null && listaCiudades.getAdapter().getCount() > 0);
        listaCiudades.performItemClick(null, 0, 0);
        devolver(ciudades, main);

        Activity togo = siguiente(main);
        ListView puntos = togo.findViewById(R.id.listViewPuntos);
        esperar(() -> puntos.getAdapter() != null && puntos.getAdapter().getCount() > 0);
        puntos.performItemClick(null, 0, 0);
        ultimoDialogo().findViewById(R.id.butPedirAqui).performClick();
        esperar(togo::isFinishing);
        devolver(togo, main);

        esperar(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity categorias = siguiente(main);
        GridView grid = categorias.findViewById(R.id.gridCategorias);
        esperar(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, 3, 0);

        Activity productos = siguiente(categorias);
        ListView listaProductos = productos.findViewById(R.id.listViewProductos);
        esperar(() -> listaProductos.getAdapter() != null && listaProductos.getAdapter().getCount() > 0);
        fila(listaProductos, 0).findViewById(R.id.butAgregarProducto).performClick();
        clic(productos, R.id.statusBarProductos);

        Activity carrito = siguiente(productos);
        esperar(() -> ((TextView) carrito.findViewById(R.id.txtTotalCarrito2)).length() > 0 && carrito.findViewById(R.id.butConfirmarPedido).isEnabled());
        clic(carrito, R.id.butConfirmarPedido);
        esperar(() -> shadowOf(carrito).peekNextStartedActivity() != null);
        return (ConfirmarPedidoActivity) siguiente(carrito);
    }

    /**
     * On the confirmation of a pick-up order: the mobile number, the first delivery time and the
     * given payment option, then "Siguiente"; waits for the screen the payment leads to.
     */
    protected static void elegirPago(ConfirmarPedidoActivity confirmar, int formaPago) {
        ((TextView) confirmar.findViewById(R.id.txtCelular)).setText("3001234567");
        clic(confirmar, R.id.radio15_30);
        clic(confirmar, formaPago);
        clic(confirmar, R.id.butSiguienteConfirmar);
        esperar(() -> shadowOf(confirmar).peekNextStartedActivity() != null);
    }

    /** A card saved at the gateway for this user beforehand. */
    protected static void guardarTarjeta(jsonInicioSesion.IdentificacionResult sesion, String numero) throws Exception {
        post("/globalpay/v2/card/add", "{\"card\":{\"number\":\"" + numero + "\",\"holder_name\":\"ANA RUIZ\",\"expiry_month\":12,"
                + "\"expiry_year\":2035,\"cvc\":\"123\",\"type\":\"vi\"},\"user\":{\"id\":\"" + sesion.getInfo().getClientGuid() + "\"}}");
    }

    @After
    public void relojReal() {
        servidor.reloj = Clock.system(ServidorWingz.ZONA);
    }

    /** The card form's number, expiry and code fields. */
    protected static EditText[] campos(Activity a) {
        CreditCardForm form = a.findViewById(R.id.creditCardForm);
        ViewGroup fila = (ViewGroup) form.getChildAt(1);
        return new EditText[]{(EditText) form.getChildAt(0), (EditText) fila.getChildAt(0), (EditText) fila.getChildAt(1)};
    }

    /** Types a card into the form and the holder's name. */
    protected static void escribirTarjeta(Activity a, String numero, String vence, String codigo, String titular) {
        EditText[] c = campos(a);
        c[0].setText(numero);
        c[1].setText(vence);
        c[2].setText(codigo);
        ((EditText) a.findViewById(R.id.txtNombreTitular)).setText(titular);
    }

    /** Waits for a new alert (not the loading panel) to show and returns it. */
    protected static SweetAlertDialog esperarAlerta() {
        Dialog antes = ultimoDialogo();
        esperar(() -> {
            Dialog d = ultimoDialogo();
            return d != antes && d instanceof SweetAlertDialog && d.isShowing();
        });
        return (SweetAlertDialog) ultimoDialogo();
    }

    /** Hands the result the finished child set back to the activity that started it. */
    protected static void devolver(Activity hija, Activity madre) {
        shadowOf(madre).receiveResult(hija.getIntent(), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
    }

    protected static View fila(ListView lista, int posicion) {
        return lista.getAdapter().getView(posicion, null, lista);
    }

    protected static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The user's cards as the gateway lists them. */
    protected static String tarjetasEnPasarela(String uid) throws Exception {
        try (InputStream i = new URL(servidor.getUrl() + "/globalpay/v2/card/list?uid=" + uid).openStream()) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

package com.prironex.wingz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.google.android.material.navigation.NavigationView;
import com.prironex.domicilio.AgregarTarjetaCreditoActivity;
import com.prironex.domicilio.ListaTarjetasCreditoActivity;
import com.prironex.sweetalert.SweetAlertDialog;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

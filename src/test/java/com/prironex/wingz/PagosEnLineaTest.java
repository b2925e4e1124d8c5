/*
 * Drives checkout payment from ConfirmarPedidoActivity to FinalizarPedidoActivity for three online
 * methods, against the test server and card gateway. Saved-card tests store a card at the gateway,
 * pick it from the card list, and check the gateway's rejection text. PayU tests remove payment
 * method "5" from the shared server catalog while they run, so the card is typed in
 * IngresarTarjetaActivity and payer data may be asked for in DatosPagadorActivity. PSE tests play
 * the WebView engine's part: they fetch bank pages over HTTP, pass navigation to the app's
 * WebViewClient and give page HTML to the app's evaluated-script callback. Shared server state is
 * restored in finally blocks so later tests see it unchanged.
 */
package com.prironex.wingz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;

import com.prironex.domicilio.ConfirmarPedidoActivity;
import com.prironex.domicilio.DatosPagadorActivity;
import com.prironex.domicilio.DebitoPSEActivity;
import com.prironex.domicilio.IngresarTarjetaActivity;
import com.prironex.domicilio.FinalizarPedidoActivity;
import com.prironex.domicilio.ListaTarjetasCreditoActivity;
import com.prironex.sweetalert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ClasesJson.jsonInicioSesion;
import servidor.Catalogo;

/** Paying an order online: a saved card, a card through PayU, a PSE bank debit. */
public class PagosEnLineaTest extends PruebaTarjetas {

    @Test
    public void unPedidoSePagaConUnaTarjetaGuardadaYSeMuestraElRechazo() throws Exception {
        jsonInicioSesion.IdentificacionResult sesion = entrar("pagos.guardada@correo.co");
        guardarTarjeta(sesion, "4111111111111111");
        ConfirmarPedidoActivity confirmar = confirmarPedidoParaLlevar();
        elegirPago(confirmar, R.id.radioTarjetaCredito);

        ListaTarjetasCreditoActivity lista = (ListaTarjetasCreditoActivity) siguiente(confirmar);
        ListView filas = lista.findViewById(R.id.listViewTarjetas);
        esperar(() -> filas.getAdapter() != null && filas.getAdapter().getCount() == 1);
        View tarjeta = fila(filas, 0);
        // When the list is opened for payment, its rows hide the delete button.
        assertEquals(View.GONE, tarjeta.findViewById(R.id.butBorrar).getVisibility());
        tarjeta.performClick();
        // Picks item 2 of the dialog the row opens; the list then finishes and returns the card to
        // the confirm screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(lista.isFinishing());
        devolver(lista, confirmar);

        FinalizarPedidoActivity finalizar = (FinalizarPedidoActivity) siguiente(confirmar);
        // The payment label ends with the card's last four digits.
        assertEquals("Tarjeta de credito 1111", texto(finalizar.findViewById(android.R.id.content), R.id.txtFormaPago));
        clic(finalizar, R.id.butFinalizarPedido);
        SweetAlertDialog rechazo = esperarAlerta();
        // The message is a fixed opening followed by the gateway's status and its message, each
        // after a blank line.
        assertEquals("No se pudo procesar la solicitud de pago.\n\nfailure\n\nNot Authorized", rechazo.getContentText());
        rechazo.getConfirmButton().performClick();
        esperar(finalizar::isFinishing);
    }

    @Test
    public void unaTarjetaGuardadaQueLaPasarelaYaNoTieneMuestraElErrorDeLaPasarela() throws Exception {
        jsonInicioSesion.IdentificacionResult sesion = entrar("pagos.guardada.borrada@correo.co");
        guardarTarjeta(sesion, "5500000000000004");
        ConfirmarPedidoActivity confirmar = confirmarPedidoParaLlevar();
        elegirPago(confirmar, R.id.radioTarjetaCredito);
        ListaTarjetasCreditoActivity lista = (ListaTarjetasCreditoActivity) siguiente(confirmar);
        ListView filas = lista.findViewById(R.id.listViewTarjetas);
        esperar(() -> filas.getAdapter() != null && filas.getAdapter().getCount() == 1);
        fila(filas, 0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        devolver(lista, confirmar);
        FinalizarPedidoActivity finalizar = (FinalizarPedidoActivity) siguiente(confirmar);

        // The token the list returned for the chosen card is deleted directly at the gateway, so
        // the payment refers to a card the gateway no longer has.
        String token = shadowOf(lista).getResultIntent().getStringExtra("Token");
        post("/globalpay/v2/card/delete", "{\"card\":{\"token\":\"" + token + "\"},\"user\":{\"id\":\"" + sesion.getInfo().getClientGuid() + "\"}}");
        clic(finalizar, R.id.butFinalizarPedido);
        assertEquals("No se pudo procesar la solicitud de pago.\n\nLa tarjeta no existe.", esperarAlerta().getContentText());
    }

    @Test
    public void unPedidoSePagaConTarjetaPorPayuConOtroPagadorYSeMuestraElRechazo() throws Exception {
        entrar("pagos.payu@correo.co");
        // Everything inside runs while method "5" is absent from the catalog and is restored even
        // if an assertion fails.
        sinTarjetasGuardadas(() -> {
            ConfirmarPedidoActivity confirmar = confirmarPedidoParaLlevar();
            elegirPago(confirmar, R.id.radioTarjetaCredito);

            IngresarTarjetaActivity ingresar = (IngresarTarjetaActivity) siguiente(confirmar);
            GridView marcas = ingresar.findViewById(R.id.gridViewTarjetas);
            esperar(() -> marcas.getAdapter() != null);
            assertEquals(4, marcas.getAdapter().getCount());
            // Picking item 1 in the installments dialog is what shows up as INSTALLMENTS_NUMBER 2
            // in the PayU request below.
            escribirTarjeta(ingresar, "5500 0000 0000 0004", "12/35", "123", "luis gomez");
            clic(ingresar, R.id.ralativeLayoutNumeroCuotas);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            clic(ingresar, R.id.butSiguiente);

            // The holder name differs from the account's, so the payer-data screen opens before
            // finalizing.
            DatosPagadorActivity pagador = (DatosPagadorActivity) siguiente(ingresar);
            ((EditText) pagador.findViewById(R.id.txtDireccion)).setText("Calle 10 # 5-20");
            ((EditText) pagador.findViewById(R.id.txtCelular)).setText("3109876543");
            ((EditText) pagador.findViewById(R.id.txtEmail)).setText("luis@correo.co");
            clic(pagador, R.id.butSiguiente);

            FinalizarPedidoActivity finalizar = (FinalizarPedidoActivity) siguiente(pagador);
            // The order keeps the account's phone; the payer's phone appears only in the PayU
            // payer block.
            assertEquals("3001234567", texto(finalizar.findViewById(android.R.id.content), R.id.txtCelular));
            // Builds the PayU request directly to inspect it: the holder is upper-cased, the
            // spaces are removed from the number, and "12/35" becomes "2035/12".
            String pago = finalizar.generarJsonPagoPayu("WZ0", 1);
            assertTrue(pago.contains("\"payer\":{\"merchantPayerId\":\"\",\"fullName\":\"LUIS GOMEZ\",\"emailAddress\":\"luis@correo.co\",\"contactPhone\":\"3109876543\""));
            assertTrue(pago.contains("\"creditCard\":{\"number\":\"5500000000000004\",\"securityCode\":\"123\",\"expirationDate\":\"2035/12\""));
            assertTrue(pago.contains("\"INSTALLMENTS_NUMBER\":2"));
            clic(finalizar, R.id.butFinalizarPedido);
            SweetAlertDialog rechazo = esperarAlerta();
            assertEquals("No se pudo procesar la solicitud de pago.\n\nDECLINED\n\nPAYMENT_NETWORK_REJECTED", rechazo.getContentText());
            rechazo.getConfirmButton().performClick();
            esperar(finalizar::isFinishing);
            // Handing the finished screen's result back to the payer screen closes that screen as
            // well.
            devolver(finalizar, pagador);
            assertTrue(pagador.isFinishing());
        });
    }

    @Test
    public void payuAceptaSoloSusMarcasYElTitularSeComparaConLaCuenta() throws Exception {
        entrar("pagos.titular@correo.co");
        sinTarjetasGuardadas(() -> {
            ConfirmarPedidoActivity confirmar = confirmarPedidoParaLlevar();
            elegirPago(confirmar, R.id.radioTarjetaCredito);
            IngresarTarjetaActivity ingresar = (IngresarTarjetaActivity) siguiente(confirmar);
            GridView marcas = ingresar.findViewById(R.id.gridViewTarjetas);
            esperar(() -> marcas.getAdapter() != null);

            // A Discover number is refused as soon as it is typed, and Siguiente then starts
            // nothing.
            escribirTarjeta(ingresar, "6011 0000 0000 0004", "12/35", "123", "ANA RUIZ");
            assertEquals("La tarjeta de crédito Discover no se encuentra disponible en este momento, por favor intentar mas tarde.",
                    ((SweetAlertDialog) ultimoDialogo()).getContentText());
            clic(ingresar, R.id.butSiguiente);
            assertNull(shadowOf(ingresar).getNextStartedActivity());

            // A holder that matches the account name apart from accents and case skips the payer
            // data and goes straight to finalizing.
            escribirTarjeta(ingresar, "4111 1111 1111 1111", "12/35", "123", "Ána Ruíz");
            clic(ingresar, R.id.butSiguiente);
            assertEquals(FinalizarPedidoActivity.class.getName(), shadowOf(ingresar).getNextStartedActivity().getComponent().getClassName());

            ((EditText) ingresar.findViewById(R.id.txtNombreTitular)).setText("LUIS  GOMEZ");
            clic(ingresar, R.id.butSiguiente);
            DatosPagadorActivity pagador = (DatosPagadorActivity) siguiente(ingresar);
            EditText direccion = pagador.findViewById(R.id.txtDireccion), celular = pagador.findViewById(R.id.txtCelular),
                    email = pagador.findViewById(R.id.txtEmail);
            // Each payer field is checked in turn, address then phone then email, and no screen
            // starts while any of them fails.
            clic(pagador, R.id.butSiguiente);
            assertEquals("Por favor ingresé una dirección.", direccion.getError());
            direccion.setText("Calle 10 # 5-20");
            celular.setText("12345");
            clic(pagador, R.id.butSiguiente);
            assertEquals("Por favor ingresé un telefono válido.", celular.getError());
            celular.setText("3109876543");
            email.setText("luis@correo");
            clic(pagador, R.id.butSiguiente);
            assertEquals("Por favor ingresé un email valida.", email.getError());
            assertNull(shadowOf(pagador).getNextStartedActivity());
        });
    }

    @Test
    public void unPedidoSePagaPorPseEnLaPaginaDelBancoYSeFinaliza() throws Exception {
        entrar("pagos.pse@correo.co");
        ConfirmarPedidoActivity confirmar = confirmarPedidoParaLlevar();
        elegirPago(confirmar, R.id.radioDebitoPSE);
        FinalizarPedidoActivity finalizar = (FinalizarPedidoActivity) siguiente(confirmar);
        assertEquals("Débito - PSE", texto(finalizar.findViewById(android.R.id.content), R.id.txtFormaPago));
        clic(finalizar, R.id.butFinalizarPedido);
        // The PSE screen is started only after the server answers, so the test waits for the
        // intent before taking it.
        esperar(() -> shadowOf(finalizar).peekNextStartedActivity() != null);

        DebitoPSEActivity pse = (DebitoPSEActivity) siguiente(finalizar);
        WebView web = pse.findViewById(R.id.webView);
        String banco = shadowOf(web).getLastLoadedUrl();
        // The first page loaded is a bank page on the test server, and the payment URLs below
        // extend it.
        assertTrue(banco.startsWith(servidor.getUrl() + "/pse/banco/"));
        String pagina = cargar(web);
        assertTrue(pagina.contains("Valor a pagar"));

        clic(pse, R.id.butAtrasPSE);
        // Going back makes the app read the page through a script; since this page is unpaid, it
        // asks before leaving, and cancelling keeps the screen.
        paginaLeida(web, pagina);
        SweetAlertDialog salir = (SweetAlertDialog) ultimoDialogo();
        assertEquals("¿Seguro no quiere continuar con el pago?", salir.getContentText());
        salir.getCancelButton().performClick();
        assertFalse(pse.isFinishing());

        // Submitting this bank while pagosAprobados is set makes the server answer with an
        // approved page; the flag goes back to false in finally because the server is shared by
        // every test.
        navegar(web, banco + "/pagar?banco=1007");
        servidor.pagosAprobados = true;
        try {
            pagina = cargar(web);
        } finally {
            servidor.pagosAprobados = false;
        }
        assertTrue(pagina.contains("Transacción Aprobada"));
        // Going back from an approved page finalizes the order: a success alert with the order
        // number, an empty cart, and on confirm MainActivity opens on current orders.
        pse.onBackPressed();
        paginaLeida(web, pagina);

        SweetAlertDialog fin = (SweetAlertDialog) ultimoDialogo();
        assertEquals("Pedido enviado con exito", fin.getTitleText());
        assertTrue(fin.getContentText().startsWith("Número de pedido \n\n"));
        assertTrue(app().ItemsCarrito.isEmpty());
        fin.getConfirmButton().performClick();
        Intent inicio = shadowOf(pse).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());
        assertTrue(inicio.getBooleanExtra("PedidosActuales", false));
    }

    @Test
    public void pseSinPagarPreguntaAntesDeSalirYLaDireccionDeRetornoFinalizaElPedido() throws Exception {
        entrar("pagos.pse.rechazo@correo.co");
        ConfirmarPedidoActivity confirmar = confirmarPedidoParaLlevar();
        elegirPago(confirmar, R.id.radioDebitoPSE);
        FinalizarPedidoActivity finalizar = (FinalizarPedidoActivity) siguiente(confirmar);
        clic(finalizar, R.id.butFinalizarPedido);
        esperar(() -> shadowOf(finalizar).peekNextStartedActivity() != null);
        DebitoPSEActivity pse = (DebitoPSEActivity) siguiente(finalizar);
        WebView web = pse.findViewById(R.id.webView);
        String banco = shadowOf(web).getLastLoadedUrl();

        // Without pagosAprobados this bank's page says the transaction was rejected.
        navegar(web, banco + "/pagar?banco=1051");
        String pagina = cargar(web);
        assertTrue(pagina.contains("Transacción Rechazada"));
        pse.onBackPressed();
        paginaLeida(web, pagina);
        // Leaving after a rejection closes the PSE screen and gives the app a new order code, so
        // the retry below loads a different bank URL.
        String codigo = app().codigoPedido;
        ((SweetAlertDialog) ultimoDialogo()).getConfirmButton().performClick();
        assertTrue(pse.isFinishing());
        assertNotEquals(codigo, app().codigoPedido);

        clic(finalizar, R.id.butFinalizarPedido);
        esperar(() -> shadowOf(finalizar).peekNextStartedActivity() != null);
        DebitoPSEActivity otra = (DebitoPSEActivity) siguiente(finalizar);
        WebView otraWeb = otra.findViewById(R.id.webView);
        assertNotEquals(banco, shadowOf(otraWeb).getLastLoadedUrl());
        // Navigating to the return URL passed under "UrlRespPSE" finalizes the order without any
        // page being read.
        navegar(otraWeb, otra.getIntent().getStringExtra("UrlRespPSE"));
        assertEquals("Pedido enviado con exito", ((SweetAlertDialog) ultimoDialogo()).getTitleText());
        assertTrue(app().ItemsCarrito.isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private interface Paso { void dar() throws Exception; }

    /** Runs with the service not offering saved cards ("5"), so a card is paid through PayU. */
    private static void sinTarjetasGuardadas(Paso paso) throws Exception {
        // Removes method "5" at its index and puts it back at the same index in finally, so the
        // catalog order is the same for later tests even if the step throws.
        Catalogo.MedioPago guardada = servidor.catalogo.medioPago("5");
        int i = servidor.catalogo.mediosPago.indexOf(guardada);
        servidor.catalogo.mediosPago.remove(i);
        try {
            paso.dar();
        } finally {
            servidor.catalogo.mediosPago.add(i, guardada);
        }
    }

    /** The page the WebView shows, as its engine fetches it. */
    private static String cargar(WebView web) throws Exception {
        // Fetches whatever URL the WebView last loaded, including one the app loaded in response
        // to navegar, and reads the body as UTF-8.
        try (InputStream i = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The WebView's engine navigating to a link or a form's action. */
    private static void navegar(WebView web, String url) {
        // Calls the app's WebViewClient directly and ignores its return value; whatever the client
        // loads is what cargar fetches next.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Hands the page's HTML to the script the app evaluated, as the engine returns it (a JSON string). */
    private static void paginaLeida(WebView web, String html) {
        // The app must already have evaluated a script on the WebView, because only the last
        // evaluated script's callback receives the value.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson("<html>" + html + "</html>"));
    }

    private static MiApp app() {
        return (MiApp) RuntimeEnvironment.getApplication();
    }
}

/*
 * Exercises the card list and add-card screens against the card gateway. It covers adding a typed
 * card, filling the form from a card.io scan result, deleting a card, and the messages for an
 * invalid card, a missing holder name and a duplicate card. The tests go from the list to the add
 * screen, then hand the add screen's result back to the list and wait for its rows to change. The
 * scan test gives scan results straight to the add activity instead of running the scanner.
 */
package com.prironex.wingz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.prironex.domicilio.AgregarTarjetaCreditoActivity;
import com.prironex.domicilio.ListaTarjetasCreditoActivity;
import com.prironex.sweetalert.SweetAlertDialog;

import org.junit.Test;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/** "Mis tarjetas": the user's cards at the card gateway, added (typed or scanned) and deleted. */
public class MisTarjetasTest extends PruebaTarjetas {

    @Test
    public void misTarjetasAgregaUnaTarjetaEscritaYLaBorra() throws Exception {
        entrar("tarjetas.mis@correo.co");
        ListaTarjetasCreditoActivity lista = abrirMisTarjetas();
        ListView filas = lista.findViewById(R.id.listViewTarjetas);
        // A fresh account starts with no saved cards.
        assertEquals(0, filas.getAdapter().getCount());

        clic(lista, R.id.butAgregarTarjetaCredito);
        AgregarTarjetaCreditoActivity agregar = (AgregarTarjetaCreditoActivity) siguiente(lista);
        escribirTarjeta(agregar, "4111 1111 1111 1111", "12/35", "123", "ana ruiz");
        clic(agregar, R.id.butAgregarTarjetaCredito);
        SweetAlertDialog exito = esperarAlerta();
        assertEquals("Agregada con exito.", exito.getContentText());
        exito.getConfirmButton().performClick();
        assertTrue(agregar.isFinishing());
        // Hands the add screen's result back to the list; rows change only after that, so the
        // count is awaited rather than read at once.
        devolver(agregar, lista);

        esperar(() -> filas.getAdapter().getCount() == 1);
        // The row masks the number down to its last four digits and shows the holder typed as "ana
        // ruiz" in upper case.
        assertEquals("**** 1111", texto(fila(filas, 0), R.id.txtNumeroTarjeta));
        assertEquals("ANA RUIZ", texto(fila(filas, 0), R.id.txtNombreTitular));

        // Deleting asks first, with a message naming the last four digits; the row goes away only
        // after the confirm button.
        fila(filas, 0).findViewById(R.id.butBorrar).performClick();
        SweetAlertDialog confirmar = (SweetAlertDialog) ultimoDialogo();
        assertTrue(confirmar.getContentText().contains("terminada en 1111"));
        confirmar.getConfirmButton().performClick();
        esperar(() -> filas.getAdapter().getCount() == 0);
    }

    @Test
    public void laTarjetaEscaneadaLlenaElFormularioSoloConVencimientoYCodigo() throws Exception {
        String uid = entrar("tarjetas.escaneo@correo.co").getInfo().getClientGuid();
        AgregarTarjetaCreditoActivity agregar = abrirAgregarTarjeta();
        clic(agregar, R.id.butEscanearTarjeta);
        Intent escaner = shadowOf(agregar).getNextStartedActivity();
        assertEquals(CardIOActivity.class.getName(), escaner.getComponent().getClassName());

        // A scan result with a number and expiry but no security code leaves the number field
        // empty: the form is filled only when the code is present too.
        shadowOf(agregar).receiveResult(escaner, RESULTADO_CARD_IO, escaneo(new CreditCard("5500000000000004", 7, 2034, null, null, null)));
        assertEquals("", campos(agregar)[0].getText().toString());

        shadowOf(agregar).receiveResult(escaner, RESULTADO_CARD_IO, escaneo(new CreditCard("5500000000000004", 7, 2034, "321", null, null)));
        EditText[] c = campos(agregar);
        assertEquals("5500000000000004", c[0].getText().toString());
        // Month 7 and year 2034 become "07/34", a two-digit month followed by the last two digits
        // of the year.
        assertEquals("07/34", c[1].getText().toString());
        assertEquals("321", c[2].getText().toString());

        ((EditText) agregar.findViewById(R.id.txtNombreTitular)).setText("ANA RUIZ");
        clic(agregar, R.id.butAgregarTarjetaCredito);
        assertEquals("Agregada con exito.", esperarAlerta().getContentText());
        // The gateway's list keeps only the last four digits and a brand code, "mc" for this
        // number.
        assertTrue(tarjetasEnPasarela(uid).contains("\"number\":\"0004\",\"type\":\"mc\""));
    }

    @Test
    public void sinTarjetaValidaONombreNoSeEnviaYElRechazoDeLaPasarelaSeMuestra() throws Exception {
        entrar("tarjetas.errores@correo.co");
        ListaTarjetasCreditoActivity lista = abrirMisTarjetas();
        clic(lista, R.id.butAgregarTarjetaCredito);
        AgregarTarjetaCreditoActivity agregar = (AgregarTarjetaCreditoActivity) siguiente(lista);
        // This number differs from the valid one only in its last digit and is refused on the
        // device as invalid.
        escribirTarjeta(agregar, "4111 1111 1111 1112", "12/35", "123", "ANA RUIZ");
        clic(agregar, R.id.butAgregarTarjetaCredito);
        assertEquals("La tarjeta de crédito ingresada no es valida.", ((SweetAlertDialog) ultimoDialogo()).getContentText());

        // A one-letter holder name is refused, and the add button stays enabled so the user can
        // correct it.
        escribirTarjeta(agregar, "4111 1111 1111 1111", "12/35", "123", "A");
        clic(agregar, R.id.butAgregarTarjetaCredito);
        assertEquals("Ingrese el nombre del titular de la tarjeta de crédito para continuar.", ((SweetAlertDialog) ultimoDialogo()).getContentText());
        assertTrue(agregar.findViewById(R.id.butAgregarTarjetaCredito).isEnabled());

        // With valid data the card is added and the screen sets RESULT_OK for the list.
        escribirTarjeta(agregar, "4111 1111 1111 1111", "12/35", "123", "ANA RUIZ");
        clic(agregar, R.id.butAgregarTarjetaCredito);
        esperarAlerta().getConfirmButton().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(agregar).getResultCode());

        // Adding the same card from a second add screen is refused by the gateway as already
        // registered; that screen stays open with its button enabled.
        clic(lista, R.id.butAgregarTarjetaCredito);
        AgregarTarjetaCreditoActivity otra = (AgregarTarjetaCreditoActivity) siguiente(lista);
        escribirTarjeta(otra, "4111 1111 1111 1111", "12/35", "123", "ANA RUIZ");
        clic(otra, R.id.butAgregarTarjetaCredito);
        assertEquals("La tarjeta ya está registrada.", esperarAlerta().getContentText());
        assertFalse(otra.isFinishing());
        assertTrue(otra.findViewById(R.id.butAgregarTarjetaCredito).isEnabled());
    }

    /** card.io's own result code is set when its class loads; the app reads only the data. */
    private static final int RESULTADO_CARD_IO = Activity.RESULT_FIRST_USER;

    /**
     * Puts the card under card.io's scan-result extra, where the add screen reads it from the
     * scanner's result.
     */
    private static Intent escaneo(CreditCard tarjeta) {
        return new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, tarjeta);
    }
}

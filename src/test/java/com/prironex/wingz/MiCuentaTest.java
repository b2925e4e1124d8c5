/*
 * Exercises the account screens reached from the home "Mi cuenta" dialog and checks both what the
 * screens show and what the server keeps afterwards. Each test signs in with its own email. It
 * then either builds MainActivity and clicks through the dialog, or starts the target activity
 * directly on a session stored in MiApp. Password tests confirm the change by validating the old
 * and new passwords against the server. The account-data test reads the saved client record back.
 * Validation tests check the field errors and that the screen stays open when the server refuses.
 */
package com.prironex.wingz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import ClasesJson.jsonInicioSesion;

public class MiCuentaTest extends PruebaCuenta {

    /**
     * Alert text the update screen shows when the server refuses the change; here it appears for
     * an email that belongs to another account.
     */
    private static final String SIN_CONEXION = "No fue posible conectarse con el servidor. Verifica tu conexión a internet e intenta nuevamente.";

    /**
     * Clicks the home button and takes the newest dialog, so it must run right after MainActivity
     * is set up and before anything else opens a dialog.
     */
    private static Dialog abrirMiCuenta(MainActivity main) {
        clic(main, R.id.butMiCuenta);
        return ultimoDialogo();
    }

    /** Sesión iniciada sin pasar por la pantalla principal. */
    private static void conSesion(String email) throws Exception {
        // Storing the signed-in session in MiApp lets activities started directly with iniciar
        // find a logged-in user without going through MainActivity.
        jsonInicioSesion.IdentificacionResult sesion = entrar(email);
        ((MiApp) RuntimeEnvironment.getApplication()).setUsuarioLogin(sesion);
    }

    /**
     * Waits until the document-type field carries a tag, which these tests treat as the sign that
     * the form has been filled from the server; the tests edit fields only after that.
     */
    private static Activity cuentaCargada() {
        Activity aca = iniciar(ActualizarCuentaActivity.class, null);
        esperar(() -> aca.findViewById(R.id.txtTipoDocumento).getTag() != null);
        return aca;
    }

    @Test
    public void cambiaLaClaveDesdeMiCuenta() throws Exception {
        // Signing in before building MainActivity lets the dialog show the account's first name as
        // the server returns it.
        entrar("carlos.clave@correo.co");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog miCuenta = abrirMiCuenta(main);
        assertEquals("Ana", ((TextView) miCuenta.findViewById(R.id.txtNombreUsuario)).getText().toString());
        miCuenta.findViewById(R.id.butCambiarClave).performClick();
        Activity cca = siguiente(main);

        escribir(cca, R.id.txtClaveAnterior, "clave123");
        escribir(cca, R.id.txtNuevaClave, "nueva789");
        escribir(cca, R.id.txtConfirmarClave, "nueva789");
        clic(cca, R.id.butCambiarClave);
        // The success alert's confirm button closes the screen; idling the main looper runs the
        // pending finish before isFinishing is checked.
        esperarAlerta("El cambio de clave se realizó con exito.").getConfirmButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(cca.isFinishing());
        // Code 1 means the email and password are accepted and 0 that they are refused, so after
        // the change only the new password works.
        assertEquals(1, validar("carlos.clave@correo.co", "nueva789").getCodigo());
        assertEquals(0, validar("carlos.clave@correo.co", "clave123").getCodigo());
    }

    @Test
    public void claveAnteriorEquivocadaOCamposCortosNoLaCambian() throws Exception {
        conSesion("carlos.anterior@correo.co");
        Activity cca = iniciar(CambiarClaveActivity.class, null);

        // Each bad field gets its own error, checked in this order with one click per fix: a
        // 5-character old password, then a short new one, then a confirmation that differs by one
        // character.
        escribir(cca, R.id.txtClaveAnterior, "clave");
        clic(cca, R.id.butCambiarClave);
        assertEquals("La contraseña debe de ser mayor a 5 digitos.", error(cca, R.id.txtClaveAnterior).toString());
        escribir(cca, R.id.txtClaveAnterior, "clave123");
        escribir(cca, R.id.txtNuevaClave, "nueva");
        clic(cca, R.id.butCambiarClave);
        assertEquals("La contraseña debe de ser mayor a 5 digitos.", error(cca, R.id.txtNuevaClave).toString());
        escribir(cca, R.id.txtNuevaClave, "nueva789");
        escribir(cca, R.id.txtConfirmarClave, "nueva788");
        clic(cca, R.id.butCambiarClave);
        assertEquals("La verificación no coinciden con la contraseña.", error(cca, R.id.txtConfirmarClave).toString());

        // With every field valid on the device but the wrong old password, the server refuses: an
        // alert shows, the screen stays open and the original password still validates.
        escribir(cca, R.id.txtClaveAnterior, "otra1234");
        escribir(cca, R.id.txtConfirmarClave, "nueva789");
        clic(cca, R.id.butCambiarClave);
        esperarAlerta("No se pudo cambiar la clave. Por favor verificar los datos.");
        assertFalse(cca.isFinishing());
        assertEquals(1, validar("carlos.anterior@correo.co", "clave123").getCodigo());
    }

    @Test
    public void actualizaLosDatosDeLaCuentaDesdeMiCuenta() throws Exception {
        // The session is kept to compare the document number and client id with what the form
        // shows and what the server saves.
        jsonInicioSesion.IdentificacionResult sesion = entrar("carlos.datos@correo.co");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        abrirMiCuenta(main).findViewById(R.id.butMisDatosPersonales).performClick();
        Activity aca = siguiente(main);

        // El formulario se llena con lo que tiene el servicio.
        esperar(() -> aca.findViewById(R.id.txtTipoDocumento).getTag() != null);
        assertEquals("Ana", texto(aca, R.id.txtNombres));
        assertEquals("Ruiz", texto(aca, R.id.txtApellidos));
        assertEquals("carlos.datos@correo.co", texto(aca, R.id.txtEmail));
        assertEquals(sesion.getInfo().getNumeDocu(), texto(aca, R.id.txtDocumento));
        assertEquals("Cédula de ciudadanía", texto(aca, R.id.txtTipoDocumento));
        // The birth date is held as a Date in the view's tag, so it is formatted here rather than
        // read from the field's text.
        assertEquals("1990-01-01", new SimpleDateFormat("yyyy-MM-dd").format((Date) aca.findViewById(R.id.txtFechaNacimiento).getTag()));
        assertTrue(((RadioButton) aca.findViewById(R.id.radioFemenino)).isChecked());
        assertFalse(((Switch) aca.findViewById(R.id.switchRecibirCorreo)).isChecked());

        escribir(aca, R.id.txtNombres, "Anabel");
        ((Switch) aca.findViewById(R.id.switchRecibirCorreo)).setChecked(true);
        // Picks position 1 in the document-type list dialog; the saved record then shows TipoDocu
        // 2.
        clic(aca, R.id.ralativeLayoutTiposDocumentos);
        ListView tipos = ((AlertDialog) ultimoDialogo()).getListView();
        tipos.performItemClick(tipos.getAdapter().getView(1, null, tipos), 1, 1);
        clic(aca, R.id.butActualizarCuenta);
        esperarAlerta("Los cambios se realizaron con exito.").getConfirmButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(aca.isFinishing());

        // The saved record keeps the untouched values too: surname, gender "F" from the checked
        // radio, and the birth date as dd/MM/yyyy, while the form reads it as yyyy-MM-dd; the
        // switch turned on is stored as "SI".
        JsonObject guardado = datosCliente(sesion.getInfo().getClientGuid());
        assertEquals("Anabel", guardado.get("Nombres").getAsString());
        assertEquals("Ruiz", guardado.get("Apellidos").getAsString());
        assertEquals(2, guardado.get("TipoDocu").getAsInt());
        assertEquals("SI", guardado.get("EnviMail").getAsString());
        assertEquals("F", guardado.get("Genero").getAsString());
        assertEquals("01/01/1990", guardado.get("FechNaci").getAsString());
    }

    @Test
    public void datosDeCuentaSeRevisanYUnCorreoAjenoSeRechaza() throws Exception {
        // This first sign-in only creates a second account, whose email is later typed into this
        // account's form.
        entrar("carlos.ajeno@correo.co");
        conSesion("carlos.propio@correo.co");
        Activity aca = cuentaCargada();

        // "carlos@" fails the email check and "Ru" fails the surname check; each shows up as an
        // error on its own field.
        escribir(aca, R.id.txtEmail, "carlos@");
        clic(aca, R.id.butActualizarCuenta);
        assertEquals("Por favor ingresé un correo valida.", error(aca, R.id.txtEmail).toString());
        escribir(aca, R.id.txtEmail, "carlos.propio@correo.co");
        escribir(aca, R.id.txtApellidos, "Ru");
        clic(aca, R.id.butActualizarCuenta);
        assertEquals("Por favor ingresé un apellido válido.", error(aca, R.id.txtApellidos).toString());

        escribir(aca, R.id.txtApellidos, "Ruiz");
        // A well-formed email owned by another account passes the checks on the device, but the
        // update gets the connection alert and the screen stays open.
        escribir(aca, R.id.txtEmail, "carlos.ajeno@correo.co");
        clic(aca, R.id.butActualizarCuenta);
        esperarAlerta(SIN_CONEXION);
        assertFalse(aca.isFinishing());
    }

    @Test
    public void entradasDeMiCuentaAbrenSusPantallas() throws Exception {
        entrar("carlos.entradas@correo.co");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog miCuenta = abrirMiCuenta(main);
        // Buttons and expected activities are paired by index; getNextStartedActivity removes the
        // intent it returns, so each pass checks only the screen its own click started.
        int[] botones = {R.id.butMisDatosPersonales, R.id.butMisDirecciones, R.id.butMisTelefonos, R.id.butCambiarClave};
        Class<?>[] pantallas = {ActualizarCuentaActivity.class, DireccionesActivity.class, TelefonosActivity.class, CambiarClaveActivity.class};
        for (int i = 0; i < botones.length; i++) {
            miCuenta.findViewById(botones[i]).performClick();
            assertEquals(pantallas[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

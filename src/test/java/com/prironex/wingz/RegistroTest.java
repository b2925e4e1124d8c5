/*
 * Robolectric tests of the sign-up tab of IniciarRegistrarUsuarioActivity. One test follows the
 * whole path from MainActivity's register button to a saved client with an open session. One
 * checks that an existing document or email is flagged when its field is left, and again by the
 * service on submit. One walks each form validation message. pantallaDeRegistro opens the tab and
 * clears its opening alert so tests start at the form, and llenar rewrites all six text fields in
 * one call.
 */
package com.prironex.wingz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import ClasesUtilidades.Utilidades;

public class RegistroTest extends PruebaCuenta {

    /** La pestaña de registro con los tipos de documento ya cargados. */
    private static Activity pantallaDeRegistro() {
        // This launch passes the "Registrar" extra as true, unlike the login screen in SesionTest,
        // which is opened with no intent at all.
        Activity iru = iniciar(IniciarRegistrarUsuarioActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IniciarRegistrarUsuarioActivity.class).putExtra("Registrar", true));
        // The document-type field only gets a tag once the types have loaded, so waiting for a
        // non-null tag keeps the test from using the form before then.
        esperar(() -> iru.findViewById(R.id.txtTipoDocumento).getTag() != null);
        // The screen opens with an informative alert, and it is closed here so the form can be
        // used.
        esperarAlerta("Si ya te encuentras registrado en tienda.example.\n\nInicia sesión con tus datos.").dismiss();
        return iru;
    }

    /**
     * Every call overwrites all six fields, so each validation case differs from the valid set
     * only in the field it breaks.
     */
    private static void llenar(Activity iru, String documento, String email, String nombres, String apellidos, String clave, String repetir) {
        escribir(iru, R.id.txtDocumento, documento);
        escribir(iru, R.id.txtEmail, email);
        escribir(iru, R.id.txtNombres, nombres);
        escribir(iru, R.id.txtApellidos, apellidos);
        escribir(iru, R.id.txtClave, clave);
        escribir(iru, R.id.txtRepetirClave, repetir);
    }

    @Test
    public void registraUnClienteNuevoQueQuedaConSesion() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clic(main, R.id.butRegistrate);
        Activity iru = siguiente(main);
        // Tab index 1 is the registration side, so this proves the register button did not land on
        // the login tab.
        assertEquals(1, ((TabHost) iru.findViewById(android.R.id.tabhost)).getCurrentTab());
        esperarAlerta("Si ya te encuentras registrado en tienda.example.\n\nInicia sesión con tus datos.").dismiss();

        // Tipos de documento del servicio; el primero queda elegido.
        esperar(() -> iru.findViewById(R.id.txtTipoDocumento).getTag() != null);
        assertEquals("Cédula de ciudadanía", texto(iru, R.id.txtTipoDocumento));
        clic(iru, R.id.ralativeLayoutTiposDocumentos);
        AlertDialog tipos = (AlertDialog) ultimoDialogo();
        ListView lista = tipos.getListView();
        // The service returns three types. Clicking position 2 picks the third, "Pasaporte", and
        // the saved record later holds TipoDocu 3, so what is sent is the type's own code, not the
        // list position.
        assertEquals(3, lista.getAdapter().getCount());
        lista.performItemClick(lista.getAdapter().getView(2, null, lista), 2, 2);
        assertEquals("Pasaporte", texto(iru, R.id.txtTipoDocumento));

        clic(iru, R.id.relativeLayoutFechaNacimiento);
        DatePickerDialog fecha = (DatePickerDialog) ultimoDialogo();
        // Calendar.MAY is month 4, counted from zero, yet the saved date reads "15/05/1990". The
        // positive button stores the choice, and idling the main looper runs that callback before
        // the tag is checked.
        fecha.updateDate(1990, Calendar.MAY, 15);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(iru.findViewById(R.id.txtFechaNacimiento).getTag());

        // These values pass every rule checked in formularioDeRegistroRevisaSusCampos: an 8-digit
        // document, names longer than two letters, and matching 8-character passwords.
        llenar(iru, "80222333", "marta.nueva@correo.co", "Marta", "Gómez", "clave123", "clave123");
        ((RadioButton) iru.findViewById(R.id.radioFemenino)).setChecked(true);
        ((Switch) iru.findViewById(R.id.switchRecibirCorreo)).setChecked(true);
        ((Switch) iru.findViewById(R.id.switchPoliticas)).setChecked(true);
        clic(iru, R.id.butRegistrarCuenta);
        // The activity finishes only after the account is created and the user signed in, so this
        // wait covers the service round trip.
        esperar(iru::isFinishing);

        // El cliente nuevo entra con su correo y su clave.
        assertEquals(Activity.RESULT_OK, shadowOf(iru).getResultCode());
        MiApp app = (MiApp) iru.getApplicationContext();
        assertEquals("marta.nueva@correo.co", app.getUsuarioLogin().getInfo().getEmail());
        // The session is also written to a file in the app's files directory, which is what
        // SesionTest reads back on a fresh MainActivity.
        assertTrue(Utilidades.leerSesion(iru.getFilesDir()).contains("marta.nueva@correo.co"));

        // Reading the stored client by its GUID checks what was actually sent. The Femenino radio
        // becomes "F", and the email switch being on becomes "SI".
        JsonObject guardado = datosCliente(app.getUsuarioLogin().getInfo().getClientGuid());
        assertEquals(3, guardado.get("TipoDocu").getAsInt());
        assertEquals("80222333", guardado.get("NumeDocu").getAsString());
        assertEquals("15/05/1990", guardado.get("FechNaci").getAsString());
        assertEquals("F", guardado.get("Genero").getAsString());
        assertEquals("SI", guardado.get("EnviMail").getAsString());
    }

    @Test
    public void documentoOCorreoYaRegistradoSeAvisa() throws Exception {
        // The client exists before the screen opens, so both its document and its email count as
        // taken.
        crearCliente("pedro.existe@correo.co", "80333444", "clave123");
        Activity iru = pantallaDeRegistro();
        TextView documento = iru.findViewById(R.id.txtDocumento);
        TextView email = iru.findViewById(R.id.txtEmail);
        TextView nombres = iru.findViewById(R.id.txtNombres);

        // Al dejar el campo se consulta si ya existen.
        escribir(iru, R.id.txtEmail, "pedro.otro@correo.co");
        // Leaving a field is what triggers its existence check. The email is set to a new address
        // first, so only the document check fires here.
        documento.requestFocus();
        escribir(iru, R.id.txtDocumento, "80333444");
        nombres.requestFocus();
        esperarAlerta("El número de documento 80333444 ya se encuentra registrado.").getConfirmButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the alert puts focus back on the document field so it can be corrected.
        assertTrue(documento.hasFocus());

        // A fresh document avoids a second document alert. Focusing the email and then the names
        // leaves the email field, which triggers the email check.
        escribir(iru, R.id.txtDocumento, "80333999");
        escribir(iru, R.id.txtEmail, "pedro.existe@correo.co");
        email.requestFocus();
        nombres.requestFocus();
        esperarAlerta("El email pedro.existe@correo.co ya se encuentra registrado.").getConfirmButton().performClick();

        // Registrarlo igual: el servicio lo rechaza.
        llenar(iru, "80333999", "pedro.existe@correo.co", "Pedro", "Pérez", "clave123", "clave123");
        ((Switch) iru.findViewById(R.id.switchPoliticas)).setChecked(true);
        // The focus checks do not block submitting, so here the service itself refuses. The screen
        // stays open and no user is logged in.
        clic(iru, R.id.butRegistrarCuenta);
        esperarAlerta("El número de documento o el email se encuentra registrados.\n\nPor favor intenté nuevamente.");
        assertFalse(iru.isFinishing());
        assertNull(((MiApp) iru.getApplicationContext()).getUsuarioLogin());
    }

    @Test
    public void formularioDeRegistroRevisaSusCampos() {
        Activity iru = pantallaDeRegistro();
        ((Switch) iru.findViewById(R.id.switchPoliticas)).setChecked(true);

        // Five digits draws the no-document message, while seven characters containing a letter
        // draws the invalid-document one.
        llenar(iru, "12345", "sofia@correo.co", "Sofía", "Lara", "clave123", "clave123");
        clic(iru, R.id.butRegistrarCuenta);
        assertEquals("Por favor ingresé un número de documento.", error(iru, R.id.txtDocumento).toString());
        llenar(iru, "123456A", "sofia@correo.co", "Sofía", "Lara", "clave123", "clave123");
        clic(iru, R.id.butRegistrarCuenta);
        assertEquals("Por favor ingresé un número de documento válido.", error(iru, R.id.txtDocumento).toString());
        llenar(iru, "80444555", "", "Sofía", "Lara", "clave123", "clave123");
        clic(iru, R.id.butRegistrarCuenta);
        assertEquals("Por favor ingresé un correo.", error(iru, R.id.txtEmail).toString());
        llenar(iru, "80444555", "sofia@", "Sofía", "Lara", "clave123", "clave123");
        clic(iru, R.id.butRegistrarCuenta);
        assertEquals("Por favor ingresé un correo valida.", error(iru, R.id.txtEmail).toString());
        // Two-letter names and surnames are rejected, while "Sofía" and "Lara" pass.
        llenar(iru, "80444555", "sofia@correo.co", "So", "Lara", "clave123", "clave123");
        clic(iru, R.id.butRegistrarCuenta);
        assertEquals("Por favor ingresé un nombre válido.", error(iru, R.id.txtNombres).toString());
        llenar(iru, "80444555", "sofia@correo.co", "Sofía", "La", "clave123", "clave123");
        clic(iru, R.id.butRegistrarCuenta);
        assertEquals("Por favor ingresé un apellido válido.", error(iru, R.id.txtApellidos).toString());
        // A five-character password such as "clave" is rejected.
        llenar(iru, "80444555", "sofia@correo.co", "Sofía", "Lara", "clave", "clave");
        clic(iru, R.id.butRegistrarCuenta);
        assertEquals("La contraseña debe de ser mayor a 5 digitos.", error(iru, R.id.txtClave).toString());
        llenar(iru, "80444555", "sofia@correo.co", "Sofía", "Lara", "clave123", "clave124");
        clic(iru, R.id.butRegistrarCuenta);
        assertEquals("La verificación no coinciden con la contraseña.", error(iru, R.id.txtRepetirClave).toString());

        llenar(iru, "80444555", "sofia@correo.co", "Sofía", "Lara", "clave123", "clave123");
        ((Switch) iru.findViewById(R.id.switchPoliticas)).setChecked(false);
        clic(iru, R.id.butRegistrarCuenta);
        assertNotNull(alerta("Para registrarte debe de aceptar las politicas de privacidad y uso."));
        // The pending tasks are run before checking, so the screen still being open is not just a
        // matter of work not yet done.
        terminarTareas();
        assertFalse(iru.isFinishing());
    }
}

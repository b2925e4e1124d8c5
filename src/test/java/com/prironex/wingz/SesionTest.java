/*
 * Robolectric tests of the login tab. They cover signing in by email or by document number, and
 * the session file that restores the user on a new MainActivity. They also cover rejected
 * passwords, whose message depends on the identifier type, and local checks that stop bad input
 * before any request. The last test logs out from the side menu. Each test creates or signs in its
 * client through PruebaCuenta first, and ingresar fills the two fields and presses the login
 * button.
 */
package com.prironex.wingz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.prironex.sweetalert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ClasesUtilidades.Utilidades;

public class SesionTest extends PruebaCuenta {

    private static Activity pantallaDeIngreso() {
        // Opened with no intent, the activity shows the login tab, where ingresar's fields live.
        return iniciar(IniciarRegistrarUsuarioActivity.class, null);
    }

    private static void ingresar(Activity iru, String usuario, String clave) {
        escribir(iru, R.id.txtDocumentoEmailSesion, usuario);
        escribir(iru, R.id.txtPasswordSesion, clave);
        clic(iru, R.id.butIngresarSesion);
    }

    @Test
    public void iniciaSesionPorCorreoYSeRestauraAlVolverAAbrir() throws Exception {
        crearCliente("luis.sesion@correo.co", "70111222", "clave123");
        // The controller is kept so the same MainActivity can later be paused and resumed.
        ActivityController<MainActivity> principal = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = principal.get();

        clic(main, R.id.butIniciarSesion);
        Activity iru = siguiente(main);
        ingresar(iru, "luis.sesion@correo.co", "clave123");
        esperar(iru::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(iru).getResultCode());
        assertEquals("Bienvenido de nuevo Luis.", ShadowToast.getTextOfLatestToast());
        MiApp app = (MiApp) RuntimeEnvironment.getApplication();
        assertEquals("luis.sesion@correo.co", app.getUsuarioLogin().getInfo().getEmail());
        // Pausing and resuming lets the main screen rebuild its menu and buttons for the user who
        // just logged in.
        principal.pause().resume();
        assertNotNull(menuLateral(main).getMenu().findItem(R.id.itemSalir));
        assertEquals(View.VISIBLE, main.findViewById(R.id.butMiCuenta).getVisibility());

        // Siguiente arranque de la app: la sesión sale del archivo.
        app.setUsuarioLogin(null);
        MainActivity otra = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("luis.sesion@correo.co", app.getUsuarioLogin().getInfo().getEmail());
        assertNotNull(menuLateral(otra).getMenu().findItem(R.id.itemSalir));
    }

    @Test
    public void iniciaSesionPorNumeroDeDocumento() throws Exception {
        crearCliente("luis.documento@correo.co", "70111333", "clave123");
        Activity iru = pantallaDeIngreso();
        // An identifier made only of digits is taken as a document number.
        ingresar(iru, "70111333", "clave123");
        esperar(iru::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(iru).getResultCode());
        assertTrue(Utilidades.leerSesion(iru.getFilesDir()).contains("luis.documento@correo.co"));
        assertEquals("luis.documento@correo.co", ((MiApp) iru.getApplicationContext()).getUsuarioLogin().getInfo().getEmail());
    }

    @Test
    public void claveEquivocadaSeRechazaConSuMensaje() throws Exception {
        crearCliente("luis.equivocado@correo.co", "70111444", "clave123");
        Activity iru = pantallaDeIngreso();

        ingresar(iru, "luis.equivocado@correo.co", "otra999");
        // The message names the identifier type used, "correo" for an email and "documento" for
        // digits. The first alert is dismissed so the next wait finds the document one.
        SweetAlertDialog porCorreo = esperarAlerta("El correo o la contraseña son inválidos.");
        porCorreo.dismiss();
        ingresar(iru, "70111444", "otra999");
        esperarAlerta("El documento o la contraseña son inválidos.");

        assertFalse(iru.isFinishing());
        assertNull(((MiApp) iru.getApplicationContext()).getUsuarioLogin());
        // A failed login writes no session, so the file reads back as an empty string.
        assertEquals("", Utilidades.leerSesion(iru.getFilesDir()));
    }

    @Test
    public void ingresoSinDatosValidosNoConsultaAlServicio() {
        Activity iru = pantallaDeIngreso();
        // The three cases are an empty identifier, an empty password, and "luis-70111", which is
        // neither an email nor digits only. Each leaves an error on its field, and after the
        // pending tasks run the screen is still open.
        ingresar(iru, "", "clave123");
        assertEquals("Debe de ingresar un documento o un correo.", error(iru, R.id.txtDocumentoEmailSesion).toString());
        ingresar(iru, "luis@correo.co", "");
        assertEquals("Debe de ingresar una contraseña.", error(iru, R.id.txtPasswordSesion).toString());
        ingresar(iru, "luis-70111", "clave123");
        assertEquals("Debe de digitar un correo o un documento valido para ingresar.", error(iru, R.id.txtDocumentoEmailSesion).toString());
        terminarTareas();
        assertFalse(iru.isFinishing());
    }

    @Test
    public void cierraLaSesionDesdeElMenu() throws Exception {
        // A session is in place before MainActivity is built, so the screen starts with the
        // logged-in menu.
        entrar("ana.salir@correo.co");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MiApp app = (MiApp) main.getApplicationContext();

        elegirDelMenu(main, R.id.itemSalir);
        SweetAlertDialog pregunta = esperarAlerta("¿Seguro que quieres cerrar la sesión?");
        // Cancelling must leave both the in-memory user and the session file as they were.
        pregunta.getCancelButton().performClick();
        assertNotNull(app.getUsuarioLogin());
        assertFalse(Utilidades.leerSesion(main.getFilesDir()).isEmpty());

        elegirDelMenu(main, R.id.itemSalir);
        // Confirming clears the user and the file, removes the exit item, and switches the header
        // and buttons back to the signed-out layout.
        esperarAlerta("¿Seguro que quieres cerrar la sesión?").getConfirmButton().performClick();
        assertNull(app.getUsuarioLogin());
        assertEquals("", Utilidades.leerSesion(main.getFilesDir()));
        assertNull(menuLateral(main).getMenu().findItem(R.id.itemSalir));
        assertTrue(cabecera(main).contains("Inicia sesión o regístrate"));
        assertEquals(View.GONE, main.findViewById(R.id.butMiCuenta).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lineaLayoutSinCuenta).getVisibility());
    }
}

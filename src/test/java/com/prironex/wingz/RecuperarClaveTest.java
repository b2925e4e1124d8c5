/*
 * Drives the password-recovery screens from start to finish against the test server. Each case
 * creates an account, asks for a code by email or document number, types back the code the server
 * issued and sets a new password. The main case checks three things: the app ends up logged in
 * with the session written to disk, the old password stops validating, and each screen passes
 * RESULT_OK back to the one before it. The other cases check field errors, refused accounts and
 * codes, and that a refused change leaves the old password working.
 */
package com.prironex.wingz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.prironex.sweetalert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ClasesUtilidades.Utilidades;

public class RecuperarClaveTest extends PruebaCuenta {

    /**
     * An unknown account and a wrong code both end in this alert, so the tests compare its exact
     * text.
     */
    private static final String SIN_CONEXION = "No fue posible conectarse con el servidor. Verifica tu conexión a internet e intenta nuevamente.";

    private static SweetAlertDialog esperarRecuperada() {
        // Matching the title skips the loading panel and any earlier alert that is still the last
        // dialog.
        esperar(() -> ultimoDialogo() instanceof SweetAlertDialog && ultimoDialogo().isShowing()
                && "Contraseña recuperada".equals(((SweetAlertDialog) ultimoDialogo()).getTitleText()));
        return (SweetAlertDialog) ultimoDialogo();
    }

    @Test
    public void recuperaLaClavePorCorreoYQuedaConSesion() throws Exception {
        crearCliente("rosa.olvido@correo.co", "90111222", "vieja123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clic(main, R.id.butIniciarSesion);
        Activity iru = siguiente(main);
        clic(iru, R.id.butRecuperarClave);
        // Kept so that, at the end, the same request can be answered with RESULT_OK toward the
        // login screen.
        Intent aRecuperar = shadowOf(iru).peekNextStartedActivity();
        Activity rca = siguiente(iru);

        // Paso 1: pedir el código.
        escribir(rca, R.id.txtDocumentoCorreo, "rosa.olvido@correo.co");
        clic(rca, R.id.butRecuperarCorreo);
        SweetAlertDialog enviado = esperarRecuperada();
        assertTrue(enviado.getContentText().contains("rosa.olvido@correo.co"));
        enviado.getConfirmButton().performClick();
        // Runs the work the confirm click posted, so the fields are read only after the screen has
        // moved the address into txtCorreo and cleared the input.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("rosa.olvido@correo.co", texto(rca, R.id.txtCorreo));
        assertEquals("", texto(rca, R.id.txtDocumentoCorreo));

        // Paso 2: el código que llegó al correo.
        escribir(rca, R.id.txtNumeVeri, servidor.codigoRecuperacion("rosa.olvido@correo.co"));
        clic(rca, R.id.butRecuperarCodigo);
        esperar(() -> shadowOf(rca).peekNextStartedActivity() != null);
        // Kept for the same reason as the earlier intent: to answer the recovery screen later.
        Intent aCambiar = shadowOf(rca).peekNextStartedActivity();
        Activity ccr = siguiente(rca);

        // Nueva clave: se cambia y entra con ella.
        escribir(ccr, R.id.txtNuevaClave, "nueva456");
        escribir(ccr, R.id.txtConfirmarClave, "nueva456");
        clic(ccr, R.id.butCambiarClave);
        esperarAlerta("El cambio de contraseña se realizó con exito.").getConfirmButton().performClick();
        esperar(ccr::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ccr).getResultCode());
        MiApp app = (MiApp) RuntimeEnvironment.getApplication();
        assertEquals("rosa.olvido@correo.co", app.getUsuarioLogin().getInfo().getEmail());
        assertTrue(Utilidades.leerSesion(ccr.getFilesDir()).contains("rosa.olvido@correo.co"));
        // validar gives 1 for a password that still works, as the refused-change case shows, so 0
        // here means the old password no longer logs in.
        assertEquals(0, validar("rosa.olvido@correo.co", "vieja123").getCodigo());

        // Cada pantalla devuelve OK a la anterior hasta la de inicio de sesión.
        shadowOf(rca).receiveResult(aCambiar, Activity.RESULT_OK, null);
        assertTrue(rca.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rca).getResultCode());
        shadowOf(iru).receiveResult(aRecuperar, Activity.RESULT_OK, null);
        assertTrue(iru.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(iru).getResultCode());
    }

    @Test
    public void porDocumentoElCodigoVaAlCorreoQueDaElServicio() throws Exception {
        crearCliente("rosa.documento@correo.co", "90111333", "vieja123");
        // Started directly, without the login screen, because only the lookup by document is under
        // test.
        Activity rca = iniciar(RecuperarClaveActivity.class, null);
        escribir(rca, R.id.txtDocumentoCorreo, "90111333");
        clic(rca, R.id.butRecuperarCorreo);
        SweetAlertDialog enviado = esperarRecuperada();
        // The alert names the email the service holds for document 90111333, which was never
        // typed.
        assertTrue(enviado.getContentText().contains("rosa.documento@correo.co"));
        enviado.getConfirmButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("rosa.documento@correo.co", texto(rca, R.id.txtCorreo));
        assertNotNull(servidor.codigoRecuperacion("rosa.documento@correo.co"));
    }

    @Test
    public void cuentaDesconocidaOCodigoEquivocadoSeRechazan() throws Exception {
        crearCliente("rosa.codigo@correo.co", "90111444", "vieja123");
        Activity rca = iniciar(RecuperarClaveActivity.class, null);

        escribir(rca, R.id.txtDocumentoCorreo, "nadie.aqui@correo.co");
        clic(rca, R.id.butRecuperarCorreo);
        // Dismissed so that the next alert is a new one the following wait can tell apart.
        esperarAlerta(SIN_CONEXION).dismiss();
        // "90-111" is refused on the field itself, with an error and no alert.
        escribir(rca, R.id.txtDocumentoCorreo, "90-111");
        clic(rca, R.id.butRecuperarCorreo);
        assertEquals("Debe de ingresar un correo o un documento valido.", error(rca, R.id.txtDocumentoCorreo).toString());

        escribir(rca, R.id.txtDocumentoCorreo, "rosa.codigo@correo.co");
        clic(rca, R.id.butRecuperarCorreo);
        esperarRecuperada().getConfirmButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String bueno = servidor.codigoRecuperacion("rosa.codigo@correo.co");
        escribir(rca, R.id.txtNumeVeri, "12ab");
        clic(rca, R.id.butRecuperarCodigo);
        assertEquals("Debe de ingresar el número de verificación valido.", error(rca, R.id.txtNumeVeri).toString());
        // Any six digits other than the issued code: "000000", or "000001" when the issued code
        // happens to be "000000".
        escribir(rca, R.id.txtNumeVeri, bueno.equals("000000") ? "000001" : "000000");
        clic(rca, R.id.butRecuperarCodigo);
        esperarAlerta(SIN_CONEXION);
        // A refused code starts no password screen.
        assertNull(shadowOf(rca).peekNextStartedActivity());
    }

    @Test
    public void nuevaClaveSeRevisaYUnCodigoVencidoNoLaCambia() throws Exception {
        crearCliente("rosa.vencido@correo.co", "90111555", "vieja123");
        String guid = validar("rosa.vencido@correo.co", "vieja123").getInfo().getClientGuid();
        // Opened with a code the test never asked the server for, so the field checks can pass
        // while the service refuses the change.
        Activity ccr = iniciar(CambiarClaveRecuperadaActivity.class, new Intent(RuntimeEnvironment.getApplication(), CambiarClaveRecuperadaActivity.class)
                .putExtra("Codigo", "123456").putExtra("GuidClient", guid).putExtra("Correo", "rosa.vencido@correo.co"));

        // Five characters, one short of what the length rule accepts.
        escribir(ccr, R.id.txtNuevaClave, "corta");
        clic(ccr, R.id.butCambiarClave);
        assertEquals("La contraseña debe de ser mayor a 5 digitos.", error(ccr, R.id.txtNuevaClave).toString());
        escribir(ccr, R.id.txtNuevaClave, "nueva456");
        escribir(ccr, R.id.txtConfirmarClave, "nueva457");
        clic(ccr, R.id.butCambiarClave);
        assertEquals("La verificación no coinciden con la contraseña.", error(ccr, R.id.txtConfirmarClave).toString());

        escribir(ccr, R.id.txtConfirmarClave, "nueva456");
        clic(ccr, R.id.butCambiarClave);
        esperarAlerta("No se pudo cambiar la contraseña. Por favor verificar los datos.");
        assertFalse(ccr.isFinishing());
        // The refusal leaves the account untouched: the old password still validates with 1.
        assertEquals(1, validar("rosa.vencido@correo.co", "vieja123").getCodigo());
    }
}

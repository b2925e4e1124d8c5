/*
 * Robolectric tests of what MainActivity does when it starts: the manifest launcher, restoring a
 * saved session or showing the guest menu, banner pages, the notice for an order in progress, the
 * debug warnings tied to the configured domains, the rating prompt and the store-version update
 * prompt. Expected values are read from the running app or from the servidor field's own responses
 * where they can change, so the tests follow the data rather than fixed counts. Tests that change
 * shared state (the Constantes domains, the server clock) put it back in a finally block, so tests
 * that run later see the defaults even after a failed assertion.
 */
package com.prironex.wingz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.prironex.sweetalert.SweetAlertDialog;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;

import ClasesJson.jsonInicioSesion;
import ClasesUtilidades.Constantes;
import servidor.ServidorWingz;

public class ArranqueTest extends PruebaCuenta {

    @Test
    public void lanzadorDelManifiestoAbreLaPantallaPrincipal() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MiApp);
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), lanzador.getComponent().getClassName());

        MainActivity a = Robolectric.buildActivity(MainActivity.class, lanzador).setup().get();
        // The same version string is the baseline of
        // versionDeLaTiendaSoloPideActualizarSiEsMasNueva, so a version bump has to change both
        // tests.
        assertEquals("1.4.7", texto(a, R.id.txtVersion));
        assertNotNull(a.findViewById(R.id.butNuevoPedido));
    }

    @Test
    public void sesionGuardadaSeRestauraConElMenuDeCuenta() throws Exception {
        // The session is set up before the activity is built, because restoring it is expected to
        // happen during setup.
        entrar("ana@correo.co");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pending tasks are run out before the asserts so that work started during setup has
        // reached the menu and the header.
        terminarTareas();

        assertEquals("ana@correo.co", ((MiApp) a.getApplicationContext()).getUsuarioLogin().getInfo().getEmail());
        assertNotNull(menuLateral(a).getMenu().findItem(R.id.itemSalir));
        assertNotNull(menuLateral(a).getMenu().findItem(R.id.itemMisTarjetas));
        // A count of exactly one checks that the signed-in header takes the place of the other one
        // instead of being added next to it.
        assertEquals(1, menuLateral(a).getHeaderCount());
        assertTrue(cabecera(a).contains("Sesión iniciada"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lineaLayoutConCuenta).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lineaLayoutSinCuenta).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.butMiCuenta).getVisibility());
    }

    @Test
    public void sinSesionMuestraElMenuDeInvitado() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        terminarTareas();

        assertNull(((MiApp) a.getApplicationContext()).getUsuarioLogin());
        assertNull(menuLateral(a).getMenu().findItem(R.id.itemSalir));
        assertNull(menuLateral(a).getMenu().findItem(R.id.itemMisTarjetas));
        assertNotNull(menuLateral(a).getMenu().findItem(R.id.itemNuestrosProductos));
        assertEquals(1, menuLateral(a).getHeaderCount());
        assertTrue(cabecera(a).contains("Inicia sesión o regístrate"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lineaLayoutSinCuenta).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lineaLayoutConCuenta).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.butMiCuenta).getVisibility());
    }

    @Test
    public void rotadorMuestraLosBannersDelServicio() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        SliderView rotador = a.findViewById(R.id.imageSlider);
        // Child 1 of the SliderView holds one dot per page and child 0 holds the pages, so these
        // indexes depend on how the library lays out its children.
        ViewGroup puntos = (ViewGroup) rotador.getChildAt(1);
        // The banners arrive after setup, so the test waits for at least one dot before it counts
        // them.
        esperar(() -> puntos.getChildCount() > 0);

        // Una página (un punto) por banner vigente del servicio.
        try (InputStream i = new URL(servidor.getUrl() + "/Srv.svc/clave/Rotador/V2").openStream()) {
            // The expected count is the size of RotadorResult.Info in the same endpoint's answer,
            // so three banners in the answer mean three dots.
            JsonObject r = JsonParser.parseString(new String(i.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(r.getAsJsonObject("RotadorResult").getAsJsonArray("Info").size(), puntos.getChildCount());
        }
    }

    @Test
    public void pedidoEnCursoMuestraElAvisoQueLlevaASuEstado() throws Exception {
        jsonInicioSesion.IdentificacionResult sesion = entrar("pedido.curso@correo.co");
        // Pins the server clock at 15:00 today in the server's zone, so the order posted next gets
        // the same time on every run.
        servidor.fijarHora(LocalDate.now(ServidorWingz.ZONA).atTime(15, 0));
        try {
            // The order is created on the service for this client's GUID before the activity
            // exists, so the startup check has something to find.
            post("/Srv.svc/Ordenes/Add", "{\"ptOrden\":{\"ClienteId\":\"" + sesion.getInfo().getClientGuid()
                    + "\",\"Vtv\":2,\"Vbr\":1,\"CiudId\":1,\"Total\":18900,\"Items\":[{\"ProductoId\":101}]}}");

            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            View aviso = a.findViewById(R.id.relativeLayoutPedidoActual);
            // The notice becomes visible only after the startup query answers, hence the wait.
            esperar(() -> aviso.getVisibility() == View.VISIBLE);

            aviso.performClick();
            assertEquals(PedidosActualesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Put back in finally so that a failed assertion does not leave later tests with the
            // clock pinned at 15:00.
            servidor.reloj = Clock.system(ServidorWingz.ZONA);
        }
    }

    @Test
    public void avisoDeServidorDePruebasSoloFueraDeProduccion() {
        // With the default Constantes domains, both debug warnings are expected on launch.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(alerta("Esta en modo DEBUG."));
        assertNotNull(alerta("Esta en modo DEBUG REDENCIONES."));
        // Both are dismissed before the second launch, so that the null checks below concern only
        // that launch.
        alerta("Esta en modo DEBUG.").dismiss();
        alerta("Esta en modo DEBUG REDENCIONES.").dismiss();

        String dominio = Constantes.dominioURL, validar = Constantes.dominioValidarURL;
        // Other domains make the app behave as production, and neither warning may appear.
        Constantes.dominioURL = "http://wsapp.example";
        Constantes.dominioValidarURL = "http://wsval.example";
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertNull(alerta("Esta en modo DEBUG."));
            assertNull(alerta("Esta en modo DEBUG REDENCIONES."));
        } finally {
            // The saved values go back even if an assertion fails, because Constantes is static
            // and shared by every test.
            Constantes.dominioURL = dominio;
            Constantes.dominioValidarURL = validar;
        }
    }

    @Test
    public void calificacionSePideSegunSusConteos() {
        Application app = RuntimeEnvironment.getApplication();
        // Three days is 3 × 86,400,000 = 259,200,000 ms, kept in long arithmetic by the L suffix.
        long hace3Dias = System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000;
        // commit writes synchronously, so the install date is stored before the first launch reads
        // it.
        app.getSharedPreferences("RateThisApp", 0).edit().putLong("fecha_instalacion", hace3Dias).commit();

        // Instalada hace 3 días: la pide a la tercera apertura.
        assertNull(abrirYVerCalificacion());
        // Second launch: still below the count of openings needed.
        assertNull(abrirYVerCalificacion());
        // Third launch after three days: the prompt is expected now.
        AlertDialog pedido = abrirYVerCalificacion();
        assertNotNull(pedido);
        assertEquals(app.getString(R.string.my_own_title), shadowOf(pedido).getTitle().toString());

        // "Más tarde" vuelve a contar desde hoy: tres aperturas más no bastan sin los 2 días.
        pedido.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling the main looper lets the work posted by the click run before the next launches
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // After the reset none of the next three launches may show the prompt, because two days
        // have not passed since the reset.
        assertNull(abrirYVerCalificacion());
        assertNull(abrirYVerCalificacion());
        assertNull(abrirYVerCalificacion());
    }

    /**
     * Compares the newest AlertDialog before and after one launch by identity, so a dialog left
     * over from an earlier launch never counts. If no dialog has ever been shown, both are null,
     * the comparison is false and isShowing is never called on null.
     */
    private AlertDialog abrirYVerCalificacion() {
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog despues = ShadowAlertDialog.getLatestAlertDialog();
        return despues != antes && despues.isShowing() ? despues : null;
    }

    @Test
    public void versionDeLaTiendaSoloPideActualizarSiEsMasNueva() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The real store lookup runs and ends first, so the calls to versionDeLaTienda that follow
        // are the only source of a version.
        terminarTareas();
        // La consulta a la tienda falla aquí (sin red hacia fuera) y no pide nada.
        assertNull(alertaActualizar());

        // Each one is not newer than 1.4.7: equal, a lower third part, a lower second part, an
        // all-zero version with four parts, and text with no digits.
        for (String noMasNueva : new String[]{"1.4.7", "1.4.6", "1.3.9", "0.0.0.0", "Varía según el dispositivo"}) {
            versionDeLaTienda(a, noMasNueva);
            // The version is passed as the assertion message, so a failure names the value that
            // wrongly asked for an update.
            assertNull(noMasNueva, alertaActualizar());
        }

        // As strings "1.4.10" sorts before "1.4.7", so the prompt appearing here shows that the
        // parts are compared as numbers (10 > 7).
        versionDeLaTienda(a, "1.4.10");
        SweetAlertDialog actualizar = alertaActualizar();
        assertEquals("Hay una nueva versión disponible. Por favor, actualiza a la versión 1.4.10", actualizar.getContentText());
        actualizar.getConfirmButton().performClick();
        // Confirming opens the store's market URI for this package.
        assertEquals("market://details?id=com.prironex.wingz", shadowOf(a).getNextStartedActivity().getData().toString());
        // No se deja cerrar: al cerrarse vuelve a aparecer.
        actualizar.dismiss();
        // The looper is idled so that anything posted by the dismissal runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alertaActualizar());
    }

    /** Lo que hace la app con la versión que leyó de la página de la tienda. */
    private static void versionDeLaTienda(MainActivity a, String version) throws Exception {
        // The class is loaded by name because it is a nested class of MainActivity that the test
        // cannot reach directly.
        Class<?> tarea = Class.forName(MainActivity.class.getName() + "$getVersionActual");
        // The constructor takes a MainActivity because the class is inner and needs its outer
        // instance as the first argument.
        Constructor<?> c = tarea.getDeclaredConstructor(MainActivity.class);
        c.setAccessible(true);
        // onPostExecute(String) is called directly, which skips the network read and hands the app
        // exactly the version under test.
        Method alTerminar = tarea.getDeclaredMethod("onPostExecute", String.class);
        alTerminar.setAccessible(true);
        alTerminar.invoke(c.newInstance(a), version);
    }

    /**
     * Returns the first shown dialog that is a SweetAlertDialog, is still showing and starts with
     * the update text, or null if none is. A dismissed prompt is skipped, so after a dismissal a
     * non-null result means the prompt was shown again.
     */
    private static SweetAlertDialog alertaActualizar() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SweetAlertDialog && d.isShowing() && ((SweetAlertDialog) d).getContentText().startsWith("Hay una nueva versión")) {
                return (SweetAlertDialog) d;
            }
        }
        return null;
    }
}

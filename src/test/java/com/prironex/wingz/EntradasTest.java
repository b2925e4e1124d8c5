/*
 * Tests of the other entries of the side menu and of the main screen, each checking which screen
 * or address opens. Most of them read the next started intent from the Robolectric shadow instead
 * of launching the screen, so only the target class, the data and the extras are checked. The
 * social-network test changes the package manager so that an intent with no handler fails, and it
 * adds handlers step by step to choose between the web page and the app.
 */
package com.prironex.wingz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.prironex.domicilio.CiudadesActivity;
import com.prironex.domicilio.ListaTarjetasCreditoActivity;
import com.prironex.restaurantes.MapaCercanosActivity;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import ClasesUtilidades.Utilidades;

/** Las demás entradas del menú lateral y de la pantalla principal. */
public class EntradasTest extends PruebaCuenta {

    /**
     * Only for explicit intents: getComponent is null for an implicit one and the call would
     * throw.
     */
    private static String pantalla(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void politicasYEncuestaAbrenSusPaginas() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        elegirDelMenu(main, R.id.itemPoliticasPrivacidad);
        Activity politicas = siguiente(main);
        WebView web = politicas.findViewById(R.id.webView);
        // The pages are checked by the last URL loaded and by JavaScript being on.
        assertEquals("https://app.example/terminosycondiciones", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The back button must finish the screen.
        clic(politicas, R.id.butAtrasCrearCuenta);
        assertTrue(politicas.isFinishing());

        elegirDelMenu(main, R.id.itemCalificarExperiencia);
        Activity encuesta = siguiente(main);
        WebView webEncuesta = encuesta.findViewById(R.id.webView);
        assertEquals("https://encuesta.example/app/#/datos_tienda/", shadowOf(webEncuesta).getLastLoadedUrl());
        assertTrue(webEncuesta.getSettings().getJavaScriptEnabled());

        // También desde el formulario de registro.
        clic(main, R.id.butRegistrate);
        Activity registro = siguiente(main);
        clic(registro, R.id.butPoliticas);
        assertEquals(PoliticasActivity.class.getName(), pantalla(shadowOf(registro).getNextStartedActivity()));
    }

    @Test
    public void menuYBotonesDeLaPantallaPrincipalAbrenSusPantallas() throws Exception {
        entrar("elena.menu@correo.co");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        elegirDelMenu(main, R.id.itemTusPedidos);
        assertEquals(MisPedidosActivity.class.getName(), pantalla(shadowOf(main).getNextStartedActivity()));
        clic(main, R.id.butPedidosRecientes);
        assertEquals(MisPedidosActivity.class.getName(), pantalla(shadowOf(main).getNextStartedActivity()));

        elegirDelMenu(main, R.id.itemMisTarjetas);
        Intent tarjetas = shadowOf(main).getNextStartedActivity();
        assertEquals(ListaTarjetasCreditoActivity.class.getName(), pantalla(tarjetas));
        // The default is true, so the assertion passes only if the extra is there and false, which
        // means the cards screen is opened to manage cards rather than to pick one.
        assertFalse(tarjetas.getBooleanExtra("SeleccionaTarjeta", true));

        // The menu entry and the main button must open the same dialog, so both are run through
        // the same checks.
        for (Runnable abrir : new Runnable[]{() -> elegirDelMenu(main, R.id.itemRestaurante), () -> clic(main, R.id.butRestaurantes)}) {
            abrir.run();
            Dialog restaurantes = ultimoDialogo();
            restaurantes.findViewById(R.id.butCercanos).performClick();
            assertEquals(MapaCercanosActivity.class.getName(), pantalla(shadowOf(main).getNextStartedActivity()));
            restaurantes.findViewById(R.id.butCiudades).performClick();
            Intent ciudades = shadowOf(main).getNextStartedActivity();
            assertEquals(CiudadesActivity.class.getName(), pantalla(ciudades));
            assertEquals(Utilidades.TipoActivityCiudad.GPS, ciudades.getSerializableExtra("TipoActivity"));
            // Dismissed so that the next pass works on the dialog it opens itself.
            restaurantes.dismiss();
        }
    }

    /** El diálogo de tipos de venta, cuando llega la respuesta del servicio. */
    private static Dialog esperarTiposDeVenta() {
        // Waits until the newest dialog is showing and holds butDomicilio, which tells the
        // sale-type dialog apart from other dialogs that may be open.
        esperar(() -> ultimoDialogo() != null && ultimoDialogo().isShowing() && ultimoDialogo().findViewById(R.id.butDomicilio) != null);
        return ultimoDialogo();
    }

    @Test
    public void nuevoPedidoMuestraLosTiposDeVentaDelServicio() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        clic(main, R.id.butNuevoPedido);
        Dialog tipos = esperarTiposDeVenta();
        assertEquals("Domicilio", ((Button) tipos.findViewById(R.id.butDomicilio)).getText().toString());
        assertEquals("Para llevar", ((Button) tipos.findViewById(R.id.butLlevar)).getText().toString());
        assertEquals("En el restaurante", ((Button) tipos.findViewById(R.id.butMesa)).getText().toString());
        tipos.dismiss();

        elegirDelMenu(main, R.id.itemNuestrosProductos);
        esperarTiposDeVenta().dismiss();

        // La página del rotador lleva al mismo lugar.
        SliderView rotador = main.findViewById(R.id.imageSlider);
        // Child 0 of the slider holds the pages, unlike the dots in child 1.
        ViewGroup paginas = (ViewGroup) rotador.getChildAt(0);
        esperar(() -> paginas.getChildCount() > 0);
        paginas.getChildAt(0).performClick();
        esperarTiposDeVenta();
    }

    @Test
    public void direccionFueraDeCoberturaSeAvisaEnDosParrafos() throws Exception {
        entrar("elena.cobertura@correo.co");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clic(main, R.id.butNuevoPedido);
        esperarTiposDeVenta().findViewById(R.id.butDomicilio).performClick();
        Intent seleccionar = shadowOf(main).getNextStartedActivity();
        assertEquals(SeleccionarDireccion.class.getName(), pantalla(seleccionar));

        // A result built by hand, as if the address screen had returned city 9 and zone 0.
        Intent elegida = new Intent().putExtra("Descripcion", "Casa").putExtra("Direccion", "Calle 1 # 2-3")
                .putExtra("DireccionId", 7).putExtra("ZonaId", 0).putExtra("CiudId", 9).putExtra("NombreCiudad", "Lejos")
                .putExtra("Latitud", 0.0).putExtra("Longitud", 0.0);
        // Handing the result to main runs the same path as a real return from
        // SeleccionarDireccion.
        shadowOf(main).receiveResult(seleccionar, Activity.RESULT_OK, elegida);
        // The message is two paragraphs separated by a blank line, "\n\n".
        assertNotNull(alerta("La dirección seleccionada no esta en nuestra area de cobertura de domicilio.\n\nTe invitamos a acercarte a nuestros restaurante más cercano."));
    }

    @Test
    public void redesSocialesAbrenSuAppOSuPaginaWeb() {
        // Sólo hay un navegador: las direcciones propias de cada app caen a su página web.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        instalar("navegador", "http", "https");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        int[] iconos = {R.id.imageFacebook, R.id.imageTwitter, R.id.imageInstagram, R.id.imageYouTube};
        // The Instagram address is the same with or without the app, so the second part checks
        // only the other two.
        String[] paginas = {"https://www.facebook.com/ExampleBrand", "https://twitter.com/examplebrand",
                "http://instagram.com/_u/examplebrand", "https://www.youtube.com/user/ExampleBrand"};
        for (int i = 0; i < iconos.length; i++) {
            clic(main, iconos[i]);
            Intent abierta = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, abierta.getAction());
            assertEquals(paginas[i], abierta.getDataString());
        }

        // Once activities that handle these schemes exist, the icons open the app URIs instead of
        // the web pages.
        instalar("twitter", "twitter");
        instalar("youtube", "youtube");
        clic(main, R.id.imageTwitter);
        assertEquals("twitter://user?screen_name=examplebrand", shadowOf(main).getNextStartedActivity().getDataString());
        clic(main, R.id.imageYouTube);
        assertEquals("youtube://www.youtube.com/user/ExampleBrand", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Registers an activity named org.<app>.Principal that handles VIEW with the DEFAULT category
     * for each given scheme. addActivityIfNotPresent keeps a second call for the same app from
     * adding the activity twice.
     */
    private static void instalar(String app, String... esquemas) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName actividad = new ComponentName("org." + app, "org." + app + ".Principal");
        pm.addActivityIfNotPresent(actividad);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        for (String e : esquemas) filtro.addDataScheme(e);
        pm.addIntentFilterForActivity(actividad, filtro);
    }
}

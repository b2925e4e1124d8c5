package com.prironex.wingz.Redencion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.prironex.domicilio.CategoriaActivity;
import com.prironex.domicilio.CiudadesActivity;
import com.prironex.domicilio.ToGoActivity;
import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.MainActivity;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.PruebaApp;
import com.prironex.wingz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Clock;
import java.time.LocalDateTime;
import java.util.ArrayList;

import ClasesUtilidades.ItemsCarrito;
import ClasesUtilidades.Utilidades;
import servidor.ServidorWingz;

public class RedencionTest extends PruebaApp {

    @Before
    public void abrirRestaurantes() {
        servidor.fijarHora(LocalDateTime.of(2025, 3, 12, 13, 0));
    }

    @After
    public void soltarReloj() {
        servidor.reloj = Clock.system(ServidorWingz.ZONA);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void unCuponSeRedimeDesdeLasCategoriasYQuedaEnElCarrito() {
        CategoriaActivity categorias = categoriasParaLlevar();
        RedimirPromocionActivity redimir = abrirRedimir(categorias);

        redimir(redimir, "CUPON-4001");

        SweetAlertDialog exito = (SweetAlertDialog) ultimoDialogo();
        assertEquals("Redención exitosa", exito.getTitleText());
        ItemsCarrito cupon = carrito().get(0);
        assertEquals(Utilidades.TipoItemCarrito.cupon, cupon.tipoItem);
        assertEquals(5000, cupon.Valor, 0);
        exito.getConfirmButton().performClick();
        assertTrue(redimir.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** From the launcher: new order, to take away, the first city, its first restaurant. */
    private CategoriaActivity categoriasParaLlevar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(() -> app().RedencionesActivas);
        clic(main, R.id.butNuevoPedido);
        esperar(() -> ultimoDialogo() != null && ultimoDialogo().findViewById(R.id.butLlevar) != null);
        ultimoDialogo().findViewById(R.id.butLlevar).performClick();

        CiudadesActivity ciudades = (CiudadesActivity) siguiente(main);
        ListView listaCiudades = ciudades.findViewById(R.id.listViewCiudades);
        esperar(() -> listaCiudades.getAdapter() != null && listaCiudades.getAdapter().getCount() > 0);
        listaCiudades.performItemClick(null, 0, 0);
        devolver(main, ciudades);

        ToGoActivity togo = (ToGoActivity) siguiente(main);
        ListView puntos = togo.findViewById(R.id.listViewPuntos);
        esperar(() -> puntos.getAdapter() != null && puntos.getAdapter().getCount() > 0);
        puntos.performItemClick(null, 0, 0);
        ultimoDialogo().findViewById(R.id.butPedirAqui).performClick();
        esperar(togo::isFinishing);
        devolver(main, togo);

        esperar(() -> shadowOf(main).peekNextStartedActivity() != null);
        return (CategoriaActivity) siguiente(main);
    }

    private static RedimirPromocionActivity abrirRedimir(Activity desde) {
        clic(desde, R.id.butAgregarCodigo);
        return (RedimirPromocionActivity) siguiente(desde);
    }

    /** Types the code, presses Redimir and waits for the screen's answer. */
    private static void redimir(RedimirPromocionActivity redimir, String codigo) {
        Dialog antes = ultimoDialogo();
        ((EditText) redimir.findViewById(R.id.txtCodigo)).setText(codigo);
        clic(redimir, R.id.butRedimir);
        esperar(() -> ultimoDialogo() != antes && ultimoDialogo() instanceof SweetAlertDialog && ultimoDialogo().isShowing());
    }

    /** Hands the result the child activity set back to the activity that started it. */
    private static void devolver(Activity padre, Activity hija) {
        shadowOf(padre).receiveResult(hija.getIntent(), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
    }

    private static MiApp app() {
        return (MiApp) org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static ArrayList<ItemsCarrito> carrito() {
        return app().ItemsCarrito;
    }
}

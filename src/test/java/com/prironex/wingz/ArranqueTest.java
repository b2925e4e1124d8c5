package com.prironex.wingz;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ArranqueTest extends PruebaApp {
    @Test
    public void lanzadorAbreLaPantallaPrincipal() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.butNuevoPedido));
    }

    @Test
    public void sesionGuardadaSeRestauraAlArrancar() throws Exception {
        entrar("ana@correo.co");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("ana@correo.co", ((MiApp) a.getApplicationContext()).getUsuarioLogin().getInfo().getEmail());
    }
}

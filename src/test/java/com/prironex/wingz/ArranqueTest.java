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
}

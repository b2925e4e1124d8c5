/*
 * Tests the "Restaurantes" section: the nearby-restaurants map and its list, the route screen, the
 * city list with its city map, and the pick-up map reached while ordering. Each test enters from a
 * fresh home screen through restaurantes(), which presses one button of the section's dialog and
 * opens the started screen. The device position is faked through the network provider with
 * ubicar(), and only after mapa() has the map, so the fix reaches a screen whose map is ready.
 * Permission and provider state set by a test stay set until that test changes them.
 */
package com.prironex.restaurantes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.prironex.domicilio.CiudadesActivity;
import com.prironex.domicilio.PruebaPedido;
import com.prironex.domicilio.ToGoActivity;
import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.MainActivity;
import com.prironex.wingz.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class RestaurantesTest extends PruebaPedido {

    /** Home → "Restaurantes" → one of its two buttons. */
    private static <T extends android.app.Activity> T restaurantes(int boton) {
        MainActivity main = inicio();
        clic(main, R.id.butRestaurantes);
        // Every TextView text contains "", so this takes the newest showing dialog with any text,
        // here the section's dialog.
        dialogo("").findViewById(boton).performClick();
        return abrir(main);
    }

    /** The nearby-restaurants map with the device at Wingz Usaquén, loaded for 5 km. */
    private static MapaCercanosActivity cercanosEnUsaquen() {
        permitirUbicacion();
        MapaCercanosActivity mapa = restaurantes(R.id.butCercanos);
        GoogleMap m = mapa(mapa);
        ubicar(4.6995, -74.0310);
        // The search circle appearing is taken as the sign that the first 5 km search has been
        // drawn.
        esperar(() -> !m.getCircles().isEmpty());
        return mapa;
    }

    @Test
    public void cercanosDentroDelRadioConCirculoDetalleYComoLlegar() {
        MapaCercanosActivity cercanos = cercanosEnUsaquen();
        GoogleMap m = mapa(cercanos);
        assertEquals(1, m.getMarkers().size());
        Circle circulo = m.getCircles().get(0);
        // The radius is in metres: 5000 is the 5 km default, centred on the faked position.
        assertEquals(5000, circulo.getRadius(), 0);
        assertEquals(4.6995, circulo.getCenter().latitude, 1e-9);
        assertEquals(-74.0310, circulo.getCenter().longitude, 1e-9);

        // At 10 km a second restaurant appears, and the circle is replaced rather than added, so
        // one circle remains at 10000 m.
        clic(cercanos, R.id.txt10Km);
        esperar(() -> m.getMarkers().size() == 2);
        assertEquals(10000, m.getCircles().get(0).getRadius(), 0);
        assertEquals(1, m.getCircles().size());
        assertEquals(4.6995, m.getCameraPosition().target.latitude, 0.01);

        // Marker 1 is expected to be Chapinero; the dialog lookup by its name fails the test if
        // the order differs.
        Marker chapinero = m.getMarkers().get(1);
        m.clickMarker(chapinero);
        Dialog detalle = dialogo("Wingz Chapinero");
        assertEquals("Carrera 13 # 63-21", texto(detalle.getWindow().getDecorView(), R.id.txtDireccion));
        assertEquals("12:00 pm hasta 11:00 pm", texto(detalle.getWindow().getDecorView(), R.id.txtHorario));
        // The distance has one decimal, so any value from 6.0 to 6.9 km passes.
        assertTrue(texto(detalle.getWindow().getDecorView(), R.id.txtDistancia).matches("6\\.\\d km"));

        detalle.findViewById(R.id.butComoLlegar).performClick();
        ComoLlegarActivity camino = abrir(cercanos);
        assertEquals("Wingz Chapinero", texto(camino, R.id.txtTituloComoLlegar));
        GoogleMap c = mapa(camino);
        ubicar(4.6995, -74.0310);
        // The route screen waits for its own fix; marker 0 is the restaurant and marker 1 the
        // device.
        esperar(() -> c.getMarkers().size() == 2);
        assertEquals(chapinero.getPosition().latitude, c.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(4.6995, c.getMarkers().get(1).getPosition().latitude, 1e-9);
    }

    @Test
    public void listaDeLosCercanosYElCaminoDesdeUnaFila() {
        MapaCercanosActivity cercanos = cercanosEnUsaquen();
        clic(cercanos, R.id.txt20Km);
        // Waits for all three markers at 20 km so the list opened next has every row.
        esperar(() -> mapa(cercanos).getMarkers().size() == 3);
        clic(cercanos, R.id.butLista);
        ListaPuntosVentasCercanosActivity lista = abrir(cercanos);
        ListView filas = lista.findViewById(R.id.listViewPuntosCercanos);
        // The rows follow increasing distance: Usaquén at 0.0 km, where the device is, then
        // Chapinero (inside 10 km), then Chía (beyond it).
        assertEquals(Arrays.asList("Wingz Usaquén", "Wingz Chapinero", "Wingz Chía"), textos(filas, R.id.txtNombrePunto));
        assertEquals("0.0 km", texto(fila(filas, 0), R.id.txtDistanciaPunto));
        clicFila(filas, 2);
        ComoLlegarActivity camino = abrir(lista);
        assertEquals("Wingz Chía", texto(camino, R.id.txtTituloComoLlegar));
        destruir(camino);
        // After destroy the route screen must no longer be registered for location updates.
        LocationManager lm = (LocationManager) camino.getSystemService(android.content.Context.LOCATION_SERVICE);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(camino));
    }

    @Test
    public void sinRestaurantesEnElRadioSeAvisa() {
        permitirUbicacion();
        MapaCercanosActivity cercanos = restaurantes(R.id.butCercanos);
        GoogleMap m = mapa(cercanos);
        // A position with no restaurant within the radius gives the error dialog and leaves the
        // map without markers or circles.
        ubicar(5.5353, -73.3678);
        dialogo("No fue posible procesar la solicitud.");
        assertTrue(m.getMarkers().isEmpty());
        assertTrue(m.getCircles().isEmpty());
    }

    @Test
    public void sinUbicacionElMapaDeCercanosSeCierra() {
        permitirUbicacion();
        // With the network provider off, closing the GPS-off dialog finishes the screen, and once
        // destroyed it is no longer listening.
        proveedorDeRed(false);
        MapaCercanosActivity apagado = restaurantes(R.id.butCercanos);
        mapa(apagado);
        cerrar(dialogo("El GPS se encuentra apagado."));
        assertTrue(apagado.isFinishing());
        destruir(apagado);
        LocationManager lm = (LocationManager) apagado.getSystemService(android.content.Context.LOCATION_SERVICE);
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(apagado));

        // The provider is on but no fix is faked, so asking for 15 km has no position and shows
        // the no-access dialog.
        proveedorDeRed(true);
        MapaCercanosActivity sinPosicion = restaurantes(R.id.butCercanos);
        mapa(sinPosicion);
        clic(sinPosicion, R.id.txt15Km);
        cerrar(dialogo("La aplicación no puede acceder al GPS."));
        assertTrue(sinPosicion.isFinishing());

        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapaCercanosActivity sinPermiso = restaurantes(R.id.butCercanos);
        mapa(sinPermiso);
        // The denied answer is delivered by hand, and it must give the toast and finish the
        // screen.
        sinPermiso.onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permiso denegado al GPS", ShadowToast.getTextOfLatestToast());
        assertTrue(sinPermiso.isFinishing());
    }

    @Test
    public void ciudadesAbreElMapaConLosRestaurantesDeLaCiudad() {
        CiudadesActivity ciudades = restaurantes(R.id.butCiudades);
        ListView lista = ciudades.findViewById(R.id.listViewCiudades);
        // Seven cities are listed; row 0 opens Bogotá's map and the city list finishes itself.
        assertEquals(7, textos(lista, R.id.txtNombreCiudad).size());
        clicFila(lista, 0);
        MapaCiudadActivity mapa = abrir(ciudades);
        assertTrue(ciudades.isFinishing());
        assertEquals("Bogotá", texto(mapa, R.id.txtTituloMapaCiudad));
        GoogleMap m = mapa(mapa);
        esperar(() -> m.getMarkers().size() == 2);
        assertEquals(11, m.getCameraPosition().zoom, 0);
        assertEquals(4.6486, m.getCameraPosition().target.latitude, 1e-9);

        m.clickMarker(m.getMarkers().get(0));
        Dialog detalle = dialogo("Wingz Usaquén");
        detalle.findViewById(R.id.butComoLlegar).performClick();
        assertEquals("Wingz Usaquén", texto(abrir(mapa), R.id.txtTituloComoLlegar));
    }

    @Test
    public void ciudadesTomaLaCiudadDeLaPosicion() {
        CiudadesActivity ciudades = restaurantes(R.id.butCiudades);
        // Waits for the list to load before asking for the current city; the fix comes after the
        // click so the screen is already waiting for it.
        fila(ciudades.findViewById(R.id.listViewCiudades), 0);
        permitirUbicacion();
        clic(ciudades, R.id.butCiudadActual);
        ubicar(6.2100, -75.5700);
        MapaCiudadActivity mapa = abrir(ciudades);
        assertEquals("Medellín", texto(mapa, R.id.txtTituloMapaCiudad));
        GoogleMap m = mapa(mapa);
        esperar(() -> m.getMarkers().size() == 1);
    }

    @Test
    public void unaCiudadSinRestaurantesLoDice() {
        CiudadesActivity ciudades = restaurantes(R.id.butCiudades);
        // Row 6, the last of the seven, is a city with no restaurants.
        clicFila(ciudades.findViewById(R.id.listViewCiudades), 6);
        MapaCiudadActivity mapa = abrir(ciudades);
        dialogo("No fue posible procesar la solicitud.");
        assertTrue(mapa(mapa).getMarkers().isEmpty());
    }

    @Test
    public void elMapaDeRecogerMarcaLosRestaurantesYUnMarcadorEscogeUno() {
        // 15:00 falls within opening hours, so pedirAqui ends with ToGo finishing rather than with
        // the hours dialog.
        hora(15);
        MainActivity main = inicio();
        Dialog tipos = tiposDeVenta(main);
        tipos.findViewById(R.id.butSinFilas).performClick();
        tipos.findViewById(R.id.butLlevar).performClick();
        CiudadesActivity ciudades = abrir(main);
        clicFila(ciudades.findViewById(R.id.listViewCiudades), 0);
        // Robolectric does not deliver activity results by itself, so the city choice is handed
        // back to main before it starts ToGo.
        devolver(main, ciudades);
        ToGoActivity togo = abrir(main);
        GoogleMap m = mapa(togo);
        esperar(() -> m.getMarkers().size() == 2);
        assertEquals(4.6486, m.getCameraPosition().target.latitude, 1e-9);
        assertEquals(11, m.getCameraPosition().zoom, 0);

        m.clickMarker(m.getMarkers().get(0));
        pedirAqui(togo);
        assertTrue(togo.isFinishing());
        // Choosing a restaurant returns RESULT_OK and stores it app-wide as the selected
        // restaurant.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(togo).getResultCode());
        assertEquals("Wingz Usaquén", app().puntosDeVentaSeleccionado.getNombre());
    }
}

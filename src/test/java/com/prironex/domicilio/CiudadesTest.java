/*
 * Robolectric tests of the city list: which cities each caller gets, which MiApp field receives
 * the chosen city, and how the city is picked from the device location. The screen is reached
 * either through the home screen or by launching CiudadesActivity directly with a TipoActivity
 * extra.
 */
package com.prironex.domicilio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.prironex.wingz.MainActivity;
import com.prironex.wingz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ClasesUtilidades.Utilidades;

public class CiudadesTest extends PruebaPedido {

    /** Home → "Nuestros productos" → pick-up or table: the city screen. */
    private static CiudadesActivity ciudadesPara(int boton) {
        MainActivity main = inicio();
        Dialog tipos = tiposDeVenta(main);
        tipos.findViewById(R.id.butSinFilas).performClick();
        tipos.findViewById(boton).performClick();
        return abrir(main);
    }

    private static CiudadesActivity ciudades(Utilidades.TipoActivityCiudad tipo) {
        // Launches the screen with only the TipoActivity extra. setup() takes it through create,
        // start and resume, so the list loads as it would on screen.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CiudadesActivity.class).putExtra("TipoActivity", tipo);
        return Robolectric.buildActivity(CiudadesActivity.class, i).setup().get();
    }

    @Test
    public void lasListasDeCadaLlamador() {
        // Pick-up lists five cities and table service four, without Soacha; the out-of-list test
        // relies on that gap.
        assertEquals(Arrays.asList("Bogotá", "Chía", "Soacha", "Medellín", "Envigado"),
                textos(ciudadesPara(R.id.butLlevar).findViewById(R.id.listViewCiudades), R.id.txtNombreCiudad));
        assertEquals(Arrays.asList("Bogotá", "Chía", "Medellín", "Envigado"),
                textos(ciudadesPara(R.id.butMesa).findViewById(R.id.listViewCiudades), R.id.txtNombreCiudad));

        CiudadesActivity direcciones = ciudades(Utilidades.TipoActivityCiudad.DireccionesTelefonos);
        ListView lista = direcciones.findViewById(R.id.listViewCiudades);
        assertEquals(7, textos(lista, R.id.txtNombreCiudad).size());
        // Row 6 is the last of the seven. In directions mode the pick goes to
        // getciudadMSeleccionada and the screen returns RESULT_OK.
        clicFila(lista, 6);
        assertEquals("Tunja", app().getciudadMSeleccionada().getNombre());
        assertEquals(Activity.RESULT_OK, shadowOf(direcciones).getResultCode());
    }

    @Test
    public void laRedencionADomicilioEscogeEntreLasCiudadesConDomicilio() {
        clicFila(ciudades(Utilidades.TipoActivityCiudad.RedencionDomicilio).findViewById(R.id.listViewCiudades), 0);
        // In home-delivery redemption mode, row 0 is stored in getciudadPSeleccionada instead.
        assertEquals("Bogotá", app().getciudadPSeleccionada().getNombre());
    }

    @Test
    public void laCiudadSaleDeLaPosicionDelDispositivo() {
        CiudadesActivity ciudades = ciudadesPara(R.id.butLlevar);
        fila(ciudades.findViewById(R.id.listViewCiudades), 0);
        permitirUbicacion();
        clic(ciudades, R.id.butCiudadActual);
        // These coordinates resolve to Chía. The city lands in getciudadSeleccionada, and the
        // latitude is kept as text, with 4.8630 becoming "4.863".
        ubicar(4.8630, -74.0330);
        esperar(ciudades::isFinishing);
        assertEquals("Chía", app().getciudadSeleccionada().getNombre());
        assertEquals(Activity.RESULT_OK, shadowOf(ciudades).getResultCode());
        assertEquals("4.863", app().Latitud);
    }

    @Test
    public void unaPosicionFueraDeLaListaDelLlamadorNoEscogeCiudad() {
        CiudadesActivity ciudades = ciudadesPara(R.id.butMesa);
        fila(ciudades.findViewById(R.id.listViewCiudades), 0);
        permitirUbicacion();
        clic(ciudades, R.id.butCiudadActual);
        // Coordinates that resolve to Soacha fall outside the table caller's list, so a message
        // names the city in lower case and no city is selected.
        ubicar(4.5800, -74.2160);
        dialogo("La ciudad soacha no se encontró");
        assertNull(app().getciudadSeleccionada());
        assertFalse(ciudades.isFinishing());
    }

    @Test
    public void sinRedDeUbicacionOSinPermisoSeAvisa() {
        CiudadesActivity ciudades = ciudadesPara(R.id.butLlevar);
        permitirUbicacion();
        // With the network location provider off, the current-city button reports the GPS as off
        // instead of waiting for a fix.
        proveedorDeRed(false);
        clic(ciudades, R.id.butCiudadActual);
        dialogo("El GPS se encuentra apagado.");

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        clic(ciudades, R.id.butCiudadActual);
        // The denied permission result is delivered directly, which shows the toast and leaves no
        // city chosen.
        ciudades.onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permiso denegado al GPS", ShadowToast.getTextOfLatestToast());
        assertNull(app().getciudadSeleccionada());
    }
}

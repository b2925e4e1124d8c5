/*
 * Checks the dialog that offers the sale types (home delivery, pick-up, in the restaurant). The
 * first test reaches it from each of three entry points, and the second trims the shared
 * catalogue's list of sale types to see which buttons stay. Every test starts a fresh home screen
 * with inicio(), and tiposDeVenta or dialogoTiposDeVenta waits until the dialog is showing.
 */
package com.prironex.domicilio;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.navigation.NavigationView;
import com.prironex.wingz.MainActivity;

import com.prironex.wingz.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import servidor.Catalogo;

public class TiposVentaTest extends PruebaPedido {

    @Test
    public void nuestrosProductosMuestraLosTiposDeVentaDelServicio() {
        MainActivity main = inicio();
        Dialog d = tiposDeVenta(main);
        assertEquals("Domicilio", ((Button) d.findViewById(R.id.butDomicilio)).getText().toString());
        assertEquals("Para llevar", ((Button) d.findViewById(R.id.butLlevar)).getText().toString());
        assertEquals("En el restaurante", ((Button) d.findViewById(R.id.butMesa)).getText().toString());
        cerrar(d);

        NavigationView menu = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(menu.getMenu().findItem(R.id.itemNuestrosProductos));
        // The drawer entry must show the same dialog, found by its butDomicilio button; it is
        // closed so the banner check below finds a new one.
        cerrar(dialogoTiposDeVenta());

        ViewGroup banner = main.findViewById(R.id.imageSlider);
        // The slider fills its pages asynchronously, so this waits for the first page to have a
        // slide before clicking it.
        esperar(() -> ((ViewGroup) banner.getChildAt(0)).getChildCount() > 0);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        dialogoTiposDeVenta();
    }

    @Test
    public void losTiposQueNoSeOfrecenSeOcultan() {
        List<Catalogo.TipoVenta> todos = servidor.catalogo.tiposVenta;
        // The server catalogue is shared by later tests, so the finally block puts the full list
        // back even when an assertion fails.
        try {
            servidor.catalogo.tiposVenta = new ArrayList<>(todos.subList(0, 1));
            Dialog d = tiposDeVenta(inicio());
            assertEquals(View.VISIBLE, d.findViewById(R.id.butDomicilio).getVisibility());
            // With only the first sale type, butSinFilas is hidden while butDomicilio shows.
            assertEquals(View.GONE, d.findViewById(R.id.butSinFilas).getVisibility());
            cerrar(d);

            // With only the third type (the in-restaurant one), butSinFilas shows but hides its
            // pick-up button, leaving butMesa.
            servidor.catalogo.tiposVenta = new ArrayList<>(todos.subList(2, 3));
            d = tiposDeVenta(inicio());
            assertEquals(View.GONE, d.findViewById(R.id.butDomicilio).getVisibility());
            assertEquals(View.VISIBLE, d.findViewById(R.id.butSinFilas).getVisibility());
            assertEquals(View.GONE, d.findViewById(R.id.butLlevar).getVisibility());
            assertEquals(View.VISIBLE, d.findViewById(R.id.butMesa).getVisibility());

            // An empty list gives no dialog of types, only the notice that no restaurants are
            // available.
            servidor.catalogo.tiposVenta = new ArrayList<>();
            clic(inicio(), R.id.butNuevoPedido);
            dialogo("no hay restaurantes disponibles");
        } finally {
            servidor.catalogo.tiposVenta = todos;
        }
    }
}

/*
 * Covers pickup (Llevar) and in-restaurant (Mesa) ordering from the home screen. A sale type, a
 * city and a restaurant are chosen, then the category grid or one category's product list is
 * checked against what MiApp stores. A restaurant outside its 12:00 PM to 11:00 PM hours shows
 * those hours twice, once from the restaurant list and once back on the home screen. Navigation
 * still reaches the categories after that.
 */
package com.prironex.domicilio;

import static org.junit.Assert.*;

import android.widget.GridView;

import com.prironex.wingz.R;

import org.junit.Test;

import android.app.Dialog;

import com.prironex.wingz.MainActivity;

import java.util.Arrays;

import ClasesUtilidades.Utilidades;

public class LlevarMesaTest extends PruebaPedido {

    @Test
    public void paraLlevarCiudadRestauranteYCategorias() {
        hora(15);
        // The closed-restaurant test clicks city row 0 and restaurant row 1 by hand and also ends
        // at Wingz Chapinero.
        CategoriaActivity categorias = categoriasEnRestaurante(R.id.butLlevar, 0, 1);
        assertEquals(Utilidades.TipoVenta.Llevar, app().tipoVenta);
        assertEquals("Bogotá", app().getciudadSeleccionada().getNombre());
        assertEquals("Wingz Chapinero", app().puntosDeVentaSeleccionado.getNombre());
        GridView grid = categorias.findViewById(R.id.gridCategorias);
        fila(grid, 0);
        assertEquals(6, grid.getAdapter().getCount());
    }

    @Test
    public void enElRestauranteSeOfrecenLosProductosDeMesa() {
        hora(15);
        // Under Mesa, category position 4 lists exactly these three drinks, in this order.
        ProductosActivity bebidas = productos(categoriasEnRestaurante(R.id.butMesa, 0, 0), 4);
        assertEquals(Utilidades.TipoVenta.Mesa, app().tipoVenta);
        assertEquals(Arrays.asList("Gaseosa 350 ml", "Limonada natural", "Cerveza nacional"),
                textos(bebidas.findViewById(R.id.listViewProductos), R.id.txtNombreProducto));
    }

    @Test
    public void unRestauranteCerradoMuestraSusHorasYSeSigueNavegando() {
        hora(3);
        MainActivity main = inicio();
        Dialog tipos = tiposDeVenta(main);
        tipos.findViewById(R.id.butSinFilas).performClick();
        tipos.findViewById(R.id.butLlevar).performClick();
        CiudadesActivity ciudades = abrir(main);
        clicFila(ciudades.findViewById(R.id.listViewCiudades), 0);
        devolver(main, ciudades);
        ToGoActivity togo = abrir(main);
        clicFila(togo.findViewById(R.id.listViewPuntos), 1);
        pedirAqui(togo);
        confirmar(dialogo("El horario de atención es de 12:00 PM a 11:00 PM"));
        // Even while closed, picking the restaurant finishes the list screen and keeps the
        // restaurant selected.
        assertTrue(togo.isFinishing());
        assertEquals("Wingz Chapinero", app().puntosDeVentaSeleccionado.getNombre());
        devolver(main, togo);
        // Back on the home screen the same hours dialog appears a second time before the
        // categories open.
        confirmar(dialogo("El horario de atención es de 12:00 PM a 11:00 PM"));
        fila(((CategoriaActivity) abrir(main)).findViewById(R.id.gridCategorias), 0);
    }
}

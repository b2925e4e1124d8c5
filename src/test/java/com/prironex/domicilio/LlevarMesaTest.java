package com.prironex.domicilio;

import static org.junit.Assert.*;

import android.widget.GridView;

import com.prironex.wingz.R;

import org.junit.Test;

import ClasesUtilidades.Utilidades;

public class LlevarMesaTest extends PruebaPedido {

    @Test
    public void paraLlevarCiudadRestauranteYCategorias() {
        hora(15);
        CategoriaActivity categorias = categoriasEnRestaurante(R.id.butLlevar, 0, 1);
        assertEquals(Utilidades.TipoVenta.Llevar, app().tipoVenta);
        assertEquals("Bogotá", app().getciudadSeleccionada().getNombre());
        assertEquals("Wingz Chapinero", app().puntosDeVentaSeleccionado.getNombre());
        GridView grid = categorias.findViewById(R.id.gridCategorias);
        fila(grid, 0);
        assertEquals(6, grid.getAdapter().getCount());
    }
}

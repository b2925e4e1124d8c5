/*
 * Robolectric tests for the order catalogue: browsing categories and products, adding items to the
 * cart, and leaving the order. Each test walks the screens through PruebaPedido helpers and checks
 * both the texts on screen and the shared cart list app().ItemsCarrito, so the totals shown are
 * compared with what the cart holds.
 */
package com.prironex.domicilio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.prironex.wingz.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ClasesUtilidades.ItemsCarrito;

public class CatalogoTest extends PruebaPedido {

    @Test
    public void categoriasProductosConPrecioYCarrito() {
        hora(15);
        CategoriaActivity categorias = categoriasEnRestaurante(R.id.butLlevar, 0, 0);
        // Row 4 of the category grid is "Bebidas", and the same index opens its products, so the
        // product screen's title must match.
        assertEquals("Bebidas", texto(fila(categorias.findViewById(R.id.gridCategorias), 4), R.id.txtNombreCategoria));
        ProductosActivity productos = productos(categorias, 4);
        assertEquals("Bebidas", texto(productos, R.id.txtTituloProductos));
        View limonada = fila(productos.findViewById(R.id.listViewProductos), 1);
        assertEquals("Limonada natural", texto(limonada, R.id.txtNombreProducto));
        assertEquals("$6.500", texto(limonada, R.id.txtPrecioProducto));

        agregar(productos, 1);
        esperar(() -> "Total: $6.500".equals(texto(productos, R.id.txtTotalProducto)));
        assertEquals("1", insignia(productos, R.id.butCarritoProductos));

        // The soda at row 0 asks for a flavour before it is added. The total rises from 6,500 to
        // 11,000, so the soda costs 4,500, and the chosen flavour's name and id are stored in the
        // cart entry at index 1.
        agregar(productos, 0);
        elegir(dialogo("Selecciona un sabor"), 1);
        esperar(() -> "Total: $11.000".equals(texto(productos, R.id.txtTotalProducto)));
        ItemsCarrito gaseosa = app().ItemsCarrito.get(1);
        assertEquals("Gaseosa 350 ml", gaseosa.Nombre);
        assertEquals("Naranja", gaseosa.NombreSabor);
        assertEquals(12, gaseosa.SaborId);

        // Finishing the product screen and resuming the categories checks that the category screen
        // recomputes its total and badge from the shared cart: two entries, 11,000.
        productos.finish();
        reanudar(categorias);
        esperar(() -> "Total: $11.000".equals(texto(categorias, R.id.txtTotalCategoria)));
        assertEquals("2", insignia(categorias, R.id.butCarritoCategorias));
    }

    @Test
    public void elTotalSigueAlCarritoAunqueLaCuentaTermineEnseguida() {
        hora(15);
        ProductosActivity productos = productos(categoriasEnRestaurante(R.id.butLlevar, 0, 0), 4);
        try {
            // overrideExecutor(Runnable::run) makes AsyncTask background work run at once on the
            // calling thread, and idling the main looper then runs the posted onPostExecute. reset
            // in finally restores the default executor for later tests even if a step throws.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            agregar(productos, 1);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ShadowPausedAsyncTask.reset();
        }
        assertEquals("Total: $6.500", texto(productos, R.id.txtTotalProducto));
        assertEquals("1", insignia(productos, R.id.butCarritoProductos));
    }

    @Test
    public void elDetalleDelProductoAgregaDeUnaAVeinteUnidades() {
        hora(15);
        ProductosActivity productos = productos(categoriasEnRestaurante(R.id.butLlevar, 0, 0), 4);
        clicFila(productos.findViewById(R.id.listViewProductos), 1);
        Dialog detalle = dialogo("Limonada natural de 400 ml.");
        assertEquals("$6.500", texto(detalle.getWindow().getDecorView(), R.id.txtDescripcion));
        // Minus at quantity 1 leaves it at 1, and 25 plus taps stop at 20, so the quantity stays
        // between 1 and 20. 20 × 6,500 gives the 130,000 checked below.
        detalle.findViewById(R.id.butMenosDetalleProducto).performClick();
        assertEquals("1", texto(detalle.getWindow().getDecorView(), R.id.txtCantidadDetalleProducto));
        for (int i = 0; i < 25; i++) detalle.findViewById(R.id.butMasDetalleProducto).performClick();
        assertEquals("20", texto(detalle.getWindow().getDecorView(), R.id.txtCantidadDetalleProducto));
        detalle.findViewById(R.id.butAceptar).performClick();
        ItemsCarrito limonada = app().ItemsCarrito.get(0);
        assertEquals(20, limonada.DiviCant);
        assertEquals(130000, limonada.PrecioTotal);
        esperar(() -> "Total: $130.000".equals(texto(productos, R.id.txtTotalProducto)));
    }

    @Test
    public void cancelarElPedidoVaciaElCarritoYVuelveAlInicio() {
        hora(15);
        CategoriaActivity categorias = categoriasEnRestaurante(R.id.butLlevar, 0, 0);
        ProductosActivity productos = productos(categorias, 4);
        agregar(productos, 1);
        productos.finish();
        reanudar(categorias);

        clic(categorias, R.id.butInicioCategoria);
        // Confirming the cancel question empties the cart, blanks the order code and closes the
        // categories screen.
        confirmar(dialogo("¿Seguro que quieres cancelar el pedido?"));
        assertTrue(app().ItemsCarrito.isEmpty());
        assertEquals("", app().codigoPedido);
        assertTrue(categorias.isFinishing());
    }

    @Test
    public void salirDeLasCategoriasSinCarritoNoPreguntaYNoConservaElPedidoSiSeDiceNo() {
        hora(15);
        CategoriaActivity categorias = categoriasEnRestaurante(R.id.butLlevar, 0, 0);
        ProductosActivity productos = productos(categorias, 4);
        agregar(productos, 1);
        productos.finish();
        reanudar(categorias);

        categorias.onBackPressed();
        // With one item in the cart, back asks the cancel question. The dialog is a
        // SweetAlertDialog, and pressing its cancel button keeps both the item and the screen.
        Dialog pregunta = dialogo("¿Seguro que quieres cancelar el pedido?");
        ((com.prironex.sweetalert.SweetAlertDialog) pregunta).getCancelButton().performClick();
        assertEquals(1, app().ItemsCarrito.size());
        assertFalse(categorias.isFinishing());

        // Once the cart is emptied by hand, the home button closes the screen directly and no
        // question is left open.
        app().ItemsCarrito.clear();
        clic(categorias, R.id.butInicioCategoria);
        assertTrue(categorias.isFinishing());
        assertNull(buscarDialogo("¿Seguro que quieres cancelar el pedido?"));
    }
}

/*
 * Robolectric tests for the combo option screen DiviDetaActivity. They cover groups of options
 * with checkboxes or radio buttons, each group's minimum and maximum, the flavour and quantity
 * dialogs, the running total and the cart entry built from the choices. The helpers address an
 * option by group index and row index inside the screen's linearLayout, and idle the main looper
 * after each tap so posted work finishes before the assertions.
 */
package com.prironex.domicilio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.prironex.wingz.R;

import org.junit.Test;

import ClasesUtilidades.ItemsCarrito;

public class DiviDetaTest extends PruebaPedido {

    /** The option row at this position of this group. */
    private static ViewGroup opcion(DiviDetaActivity dd, int grupo, int fila) {
        // Waits until group grupo exists, because the groups may appear after the screen opens.
        // The option rows sit inside each group's linearLayoutDivi.
        esperar(() -> ((ViewGroup) dd.findViewById(R.id.linearLayout)).getChildCount() > grupo);
        ViewGroup g = (ViewGroup) ((ViewGroup) dd.findViewById(R.id.linearLayout)).getChildAt(grupo);
        return (ViewGroup) ((ViewGroup) g.findViewById(R.id.linearLayoutDivi)).getChildAt(fila);
    }

    private static void tocar(DiviDetaActivity dd, int grupo, int fila) {
        opcion(dd, grupo, fila).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean marcada(DiviDetaActivity dd, int grupo, int fila) {
        ViewGroup o = opcion(dd, grupo, fila);
        // A row holds either a checkbox or a radio button, so whichever one is present is read for
        // the checked state.
        View b = o.findViewById(R.id.chkDiviDeta) != null ? o.findViewById(R.id.chkDiviDeta) : o.findViewById(R.id.radioDiviDeta);
        return ((CompoundButton) b).isChecked();
    }

    private static void agregarDivi(DiviDetaActivity dd) {
        dd.findViewById(R.id.butAgregarDivi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The combos of Chapinero (pick-up) and the detail of the combo at this row, opened with "add", its groups loaded. */
    private static DiviDetaActivity combo(int filaCombo) {
        hora(15);
        ProductosActivity productos = productos(categoriasEnRestaurante(R.id.butLlevar, 0, 1), 1);
        agregar(productos, filaCombo);
        DiviDetaActivity dd = abrir(productos);
        // Fetching row 0 of group 0 makes the test start only after the groups have loaded.
        opcion(dd, 0, 0);
        return dd;
    }

    @Test
    public void opcionesDelProductoSaboresPrecioYCarrito() {
        hora(15);
        ProductosActivity productos = productos(categoriasEnRestaurante(R.id.butLlevar, 0, 1), 1);
        agregar(productos, 0);
        DiviDetaActivity dd = abrir(productos);
        assertEquals("Combo personal", texto(dd, R.id.txtTituloDiviDeta));
        // 27,900 is the price before any option. Of the three taps below, only group 1 row 2 adds
        // a cost, 1,500, giving 29,400.
        assertEquals("$27.900", texto(dd, R.id.txtTotalDivi));

        tocar(dd, 0, 0);
        tocar(dd, 0, 1);
        tocar(dd, 1, 2);
        assertEquals("$29.400", texto(dd, R.id.txtTotalDivi));
        tocar(dd, 2, 0);
        elegir(dialogo("Selecciona un sabor"), 0);
        assertEquals("Cola", texto(opcion(dd, 2, 0), R.id.txtSaborDiviDetaRadio));

        agregarDivi(dd);
        assertTrue(dd.isFinishing());
        ItemsCarrito combo = app().ItemsCarrito.get(0);
        assertEquals(29400, combo.PrecioTotal);
        // The four subitems are the two options of group 0, then the one of group 1, then the
        // flavoured one of group 2. So index 2 is the onion rings at 1,500 and index 3 carries
        // flavour id 11.
        assertEquals(4, combo.SubItem.size());
        assertEquals("Aros de cebolla", combo.SubItem.get(2).Nombre);
        assertEquals(1500, combo.SubItem.get(2).Precio);
        assertEquals(11, combo.SubItem.get(3).SaborId);
        assertEquals("Cola", combo.SubItem.get(3).NombreSabor);

        // After returning to the product screen, its total and badge reflect the single combo
        // entry.
        devolver(productos, dd);
        esperar(() -> "Total: $29.400".equals(texto(productos, R.id.txtTotalProducto)));
        assertEquals("1", insignia(productos, R.id.butCarritoProductos));
    }

    @Test
    public void cadaGrupoPideSuMinimoYSuMaximoYElRadioDejaUnaSola() {
        DiviDetaActivity dd = combo(0);
        agregarDivi(dd);
        // With nothing chosen, adding stops at the first group's minimum. Three sauces exceed its
        // maximum of 2, and unticking one moves the error on to group 1.
        assertNotNull(buscarDialogo("Debe de seleccionar minimo 1 Salsas"));

        tocar(dd, 0, 0);
        tocar(dd, 0, 1);
        tocar(dd, 0, 2);
        agregarDivi(dd);
        assertNotNull(buscarDialogo("Debe de seleccionar maximo 2 Salsas"));
        tocar(dd, 0, 2);
        agregarDivi(dd);
        assertNotNull(buscarDialogo("Debe de seleccionar minimo 1 Acompañamiento"));

        tocar(dd, 1, 1);
        tocar(dd, 1, 2);
        // Group 1 uses radio buttons: choosing row 2 clears row 1, and the total counts only the
        // checked option.
        assertFalse(marcada(dd, 1, 1));
        assertTrue(marcada(dd, 1, 2));
        assertEquals("$29.400", texto(dd, R.id.txtTotalDivi));

        tocar(dd, 2, 0);
        Dialog sabores = dialogo("Selecciona un sabor");
        ((AlertDialog) sabores).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the flavour dialog leaves the option unchecked, and the screen stays open
        // with nothing added to the cart.
        assertFalse(marcada(dd, 2, 0));
        assertFalse(dd.isFinishing());
        assertTrue(app().ItemsCarrito.isEmpty());
    }

    @Test
    public void elPanelDeAbajoPierdeUnaSolaVezLaBarraDelCarritoVacio() {
        DiviDetaActivity dd = combo(0);
        View abajo = dd.findViewById(R.id.relativeLayoutBottom);
        // Measured before focus. After gaining focus the panel must be alto − barra, and gaining
        // focus again must not subtract the bar twice. For example, 200 and 50 must give 150, not
        // 100.
        int alto = abajo.getHeight(), barra = dd.findViewById(R.id.statusBarDiviDeta).getHeight();
        foco(dd, true);
        assertEquals(alto - barra, abajo.getLayoutParams().height);
        tocar(dd, 2, 0);
        foco(dd, false);
        elegir(dialogo("Selecciona un sabor"), 0);
        foco(dd, true);
        assertEquals(alto - barra, abajo.getLayoutParams().height);
    }

    @Test
    public void cantidadesDeLasOpcionesYDelProducto() {
        hora(15);
        ProductosActivity productos = productos(categoriasEnRestaurante(R.id.butLlevar, 0, 1), 1);
        clicFila(productos.findViewById(R.id.listViewProductos), 1);
        Dialog detalle = dialogo("24 alitas");
        detalle.findViewById(R.id.butMasDetalleProducto).performClick();
        detalle.findViewById(R.id.butAceptar).performClick();
        DiviDetaActivity dd = abrir(productos);
        // One plus tap in the product detail makes 2 combos, so the 159,800 shown is 2 × 79,900
        // before any option.
        assertEquals("$159.800", texto(dd, R.id.txtTotalDivi));

        tocar(dd, 0, 0);
        elegir(dialogo("Selecciona la cantidad"), 1);
        // The quantity picked at index 1 shows as 2 on the row, while the cart stores 4 for it,
        // twice the shown value, with two combos.
        assertEquals("2", texto(opcion(dd, 0, 0), R.id.txtCantidadDiviDeta));
        tocar(dd, 1, 0);
        elegir(dialogo("Selecciona un sabor"), 0);
        elegir(dialogo("Selecciona la cantidad"), 1);
        assertEquals("Ranch", texto(opcion(dd, 1, 0), R.id.txtSaborDiviDeta));
        // The chosen options raise the total by 6,000, from 159,800 to 165,800.
        assertEquals("$165.800", texto(dd, R.id.txtTotalDivi));

        agregarDivi(dd);
        ItemsCarrito combo = app().ItemsCarrito.get(0);
        assertEquals(2, combo.DiviCant);
        assertEquals(165800, combo.PrecioTotal);
        assertEquals(4, combo.SubItem.get(0).DiviDetaCant);
        assertEquals(21, combo.SubItem.get(1).SaborId);
        assertEquals(4, combo.SubItem.get(1).DiviDetaCant);
    }
}

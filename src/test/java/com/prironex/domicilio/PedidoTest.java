/*
 * Tests the cart, order confirmation and order submission against a running service whose clock is
 * set to 13:00 before each test and reset to the system clock after it. There are two setup
 * styles. categoriasDomicilio and categoriasLlevar walk MainActivity by feeding it the results the
 * address or restaurant screens would return, while domicilio writes the same selections straight
 * into MiApp. From there carrito, confirmacion and siguienteConfirmar move forward one screen at a
 * time, each waiting until the next activity starts or a stop is shown. totales runs the app's own
 * total calculation, and tusPedidos reads back what the service stored.
 */
package com.prironex.domicilio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.IniciarRegistrarUsuarioActivity;
import com.prironex.wingz.MainActivity;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.PruebaApp;
import com.prironex.wingz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;

import ClasesJson.jsonCiudades;
import ClasesJson.jsonCiudadesP;
import ClasesJson.jsonPuntosVentas2;
import ClasesJson.jsonRedenciones;
import ClasesJson.jsonZona;
import ClasesUtilidades.ItemsCarrito;
import ClasesUtilidades.Utilidades;
import servidor.ServidorWingz;

/** El carrito, la confirmación del pedido y su envío (issue 12). */
public class PedidoTest extends PruebaApp {

    /**
     * Confirmation and submission succeed by default; tests that need closed hours move this
     * shared clock themselves after setup.
     */
    @Before
    public void prepararPedido() throws Exception {
        // Los restaurantes de Bogotá atienden de 11:00 a 22:00.
        servidor.fijarHora(LocalDateTime.of(2030, 3, 5, 13, 0));
    }

    @After
    public void relojReal() {
        // Resets the shared service clock so that an hour moved by one test does not carry into
        // the next.
        servidor.reloj = Clock.system(ServidorWingz.ZONA);
    }

    // ------------------------------------------------------------------ trabajos

    @Test
    public void carritoMuestraCantidadesYTotalesBorraLineasYSeCierraVacio() throws Exception {
        // Category position 3 holds Papas francesas at row 0 and Aros de cebolla at row 1.
        ProductosActivity productos = productos(categoriasDomicilio("carrito@correo.co"), 3);
        ListView lista = productos.findViewById(R.id.listViewProductos);
        lista.performItemClick(lista.getChildAt(0), 0, 0);          // Papas francesas, cantidad 2
        // The detail dialog starts at one unit, so a single press of plus makes the quantity 2.
        Dialog detalle = ultimoDialogo();
        detalle.findViewById(R.id.butMasDetalleProducto).performClick();
        detalle.findViewById(R.id.butAceptar).performClick();
        lista.getChildAt(1).findViewById(R.id.butAgregarProducto).performClick();   // Aros de cebolla
        clic(productos, R.id.statusBarProductos);
        CarritoActivity carrito = (CarritoActivity) siguiente(productos);
        // The totals work out as 2 × 6.900 = 13.800, plus 7.900 for the onion rings, giving
        // 21.700. Ten percent of that is 2.170, below the zone minimum, so the fee is 3.000 and
        // the total 24.700.
        esperarTotal(carrito, "$24.700");

        ListView lineas = carrito.findViewById(R.id.listViewCarrito);
        assertEquals("Papas francesas", texto(lineas.getChildAt(0), R.id.txtNombreDiviCarritoProducto));
        assertEquals("2", texto(lineas.getChildAt(0), R.id.txtDiviCantidadCarrito));
        assertEquals("$13.800", texto(lineas.getChildAt(0), R.id.txtTotalDiviCarrito));
        assertEquals("$21.700", texto(carrito, R.id.txtSubTotalCarrito));
        assertEquals("$3.000", texto(carrito, R.id.txtDomicilioCarrito));
        assertEquals("Total: $24.700", texto(carrito, R.id.txtTotalCarrito));

        borrar(lineas, 0);
        // Removing the fries leaves 7.900 + 3.000 = 10.900.
        esperarTotal(carrito, "$10.900");
        assertEquals(1, app().ItemsCarrito.size());
        borrar(lineas, 0);
        // Deleting the last line closes the cart on its own and empties ItemsCarrito.
        esperar(carrito::isFinishing);
        assertTrue(app().ItemsCarrito.isEmpty());
    }

    @Test
    public void confirmarSinSesionAbreElIngresoYLuegoLosPagosDelTipoDeVenta() throws Exception {
        CategoriaActivity categorias = categoriasLlevar();
        entrar("llevar@correo.co");       // la cuenta existe, pero en la app no se ha iniciado sesión
        app().ItemsCarrito.add(producto(301, "Hamburguesa Wingz", 22900, 1));
        // Tapping the status bar of the categories opens the cart.
        clic(categorias, R.id.statusBarCategoria);
        CarritoActivity carrito = (CarritoActivity) siguiente(categorias);
        esperarTotal(carrito, "$22.900");
        // Pickup carries no delivery fee, so its row is hidden.
        assertEquals(View.GONE, carrito.findViewById(R.id.txtDomicilioCarrito).getVisibility());

        clic(carrito, R.id.butConfirmarPedido);
        // Without a session in the app, confirming starts the sign-in screen instead of the
        // confirmation.
        Intent pedidoIngreso = shadowOf(carrito).getNextStartedActivity();
        assertEquals(IniciarRegistrarUsuarioActivity.class.getName(), pedidoIngreso.getComponent().getClassName());
        IniciarRegistrarUsuarioActivity ingreso = Robolectric.buildActivity(IniciarRegistrarUsuarioActivity.class, pedidoIngreso).setup().get();
        ((TextView) ingreso.findViewById(R.id.txtDocumentoEmailSesion)).setText("llevar@correo.co");
        ((TextView) ingreso.findViewById(R.id.txtPasswordSesion)).setText("clave123");
        clic(ingreso, R.id.butIngresarSesion);
        esperar(ingreso::isFinishing);
        // The sign-in result is handed back to the cart by hand with receiveResult, and only then
        // does the cart go on to the confirmation screen.
        shadowOf(carrito).receiveResult(pedidoIngreso, shadowOf(ingreso).getResultCode(), shadowOf(ingreso).getResultIntent());

        esperar(() -> shadowOf(carrito).peekNextStartedActivity() != null);
        ConfirmarPedidoActivity confirmar = (ConfirmarPedidoActivity) siguiente(carrito);
        assertEquals("Wingz Usaquén", texto(confirmar, R.id.txtNombreRest));
        assertEquals("Calle 119 # 6-20", texto(confirmar, R.id.txtDireccionRest));
        // For pickup only credit card and PSE are offered; cash and card terminal stay hidden.
        assertEquals(View.GONE, confirmar.findViewById(R.id.radioEfectivo).getVisibility());
        assertEquals(View.GONE, confirmar.findViewById(R.id.radioDatafono).getVisibility());
        assertEquals(View.VISIBLE, confirmar.findViewById(R.id.radioTarjetaCredito).getVisibility());
        assertEquals(View.VISIBLE, confirmar.findViewById(R.id.radioDebitoPSE).getVisibility());
    }

    @Test
    public void confirmacionDomicilioLlevaDireccionTelefonoPagoYComentarios() throws Exception {
        CategoriaActivity categorias = categoriasDomicilio("confirmar@correo.co");
        app().ItemsCarrito.add(producto(102, "Alitas x12", 34900, 1));
        ConfirmarPedidoActivity confirmar = confirmacion(categorias);
        assertEquals("Bogotá", texto(confirmar, R.id.txtNombreCiudad));
        assertEquals("Calle 100 # 15-20", texto(confirmar, R.id.txtDireccion));
        for (int radio : new int[]{R.id.radioEfectivo, R.id.radioDatafono, R.id.radioTarjetaCredito, R.id.radioDebitoPSE}) {
            assertEquals(View.VISIBLE, confirmar.findViewById(radio).getVisibility());
        }
        // A dialog with a No gracias button appears over the confirmation and must be dismissed
        // before the form is filled.
        esperar(() -> ultimoDialogo() != null && ultimoDialogo().findViewById(R.id.butNoGracias) != null);
        ultimoDialogo().findViewById(R.id.butNoGracias).performClick();

        // Cash maps to payment type id 1, and the zone found for the address travels as ZonaId.
        Intent finalizar = siguienteConfirmar(confirmar, "3001234567", R.id.radioEfectivo, "Sin cebolla");
        assertEquals(FinalizarPedidoActivity.class.getName(), finalizar.getComponent().getClassName());
        assertEquals("Calle 100 # 15-20", finalizar.getStringExtra("Direccion"));
        assertEquals("3001234567", finalizar.getStringExtra("Telefono"));
        assertEquals("Efectivo", finalizar.getStringExtra("FormaPago"));
        assertEquals("1", finalizar.getStringExtra("TipoPagoId"));
        assertEquals("Sin cebolla", finalizar.getStringExtra("Observacion"));
        assertEquals(1, finalizar.getIntExtra("ZonaId", 0));
        // 34.900 plus a fee of 3.490, cut down to 3.400, gives 38.300.
        assertEquals(38300.0, ((MiApp.ValoresPedido) finalizar.getSerializableExtra("ValoresPedido")).total, 0);
    }

    @Test
    public void pedidoEnEfectivoSeEnviaVuelveAlInicioYQuedaEnTusPedidos() throws Exception {
        CategoriaActivity categorias = categoriasDomicilio("enviar@correo.co");
        app().ItemsCarrito.add(producto(302, "Hamb. de pollo", 19900, 2));
        ConfirmarPedidoActivity confirmar = confirmacion(categorias);
        FinalizarPedidoActivity finalizar = (FinalizarPedidoActivity) construir(siguienteConfirmar(confirmar, "3001234567", R.id.radioEfectivo, "Timbre dañado"));
        assertEquals("Ana Ruiz", texto(finalizar, R.id.txtCliente));
        assertEquals("Bogotá", texto(finalizar, R.id.txtCiudad));
        assertEquals("Calle 100 # 15-20", texto(finalizar, R.id.txtDireccion));
        assertEquals("3001234567", texto(finalizar, R.id.txtCelular));
        assertEquals("Efectivo", texto(finalizar, R.id.txtFormaPago));
        assertEquals("Timbre dañado", texto(finalizar, R.id.txtObservacion));
        // 2 × 19.900 = 39.800. Ten percent is 3.980, cut to 3.900, for a total of 43.700.
        assertEquals("$39.800", texto(finalizar, R.id.txtSubTotal));
        assertEquals("$3.900", texto(finalizar, R.id.txtDomicilio));
        assertEquals("$43.700", texto(finalizar, R.id.txtTotal));

        SweetAlertDialog exito = finalizarPedido(finalizar);
        assertEquals("Pedido enviado con exito", exito.getTitleText());
        assertTrue(app().ItemsCarrito.isEmpty());
        // The content text holds the order number after a fixed prefix. The prefix is stripped so
        // the number can be matched with the service's order list.
        String numero = exito.getContentText().replace("Número de pedido \n\n", "");
        exito.getConfirmButton().performClick();
        Intent inicio = shadowOf(finalizar).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());
        assertTrue((inicio.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // MainActivity is rebuilt from the returned intent and shows the current-order panel once
        // it has loaded the order.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, inicio).setup().get();
        esperar(() -> main.findViewById(R.id.relativeLayoutPedidoActual).getVisibility() == View.VISIBLE);
        // The fresh client has only this order, so it sits at index 0.
        JsonObject pedido = tusPedidos().get(0).getAsJsonObject();
        assertEquals(numero, pedido.get("Nume").getAsString());
        assertEquals("Efectivo", pedido.get("Pago").getAsString());
        assertEquals(43700, pedido.get("Tota").getAsInt());
        assertEquals("Timbre dañado", pedido.get("Obse").getAsString());
    }

    // ------------------------------------------------------------------ reglas del carrito

    @Test
    public void borrarDosLineasSeguidasQuitaEsasDos() throws Exception {
        // The rule tests set state through domicilio and add lines straight into ItemsCarrito
        // instead of browsing products.
        domicilio("borrardos@correo.co");
        app().ItemsCarrito.add(producto(401, "Papas francesas", 6900, 1));
        app().ItemsCarrito.add(producto(103, "Boneless x10", 24900, 1));
        app().ItemsCarrito.add(producto(102, "Alitas x12", 34900, 1));
        CarritoActivity carrito = carrito();
        esperarTotal(carrito, "$72.700");
        ListView lineas = carrito.findViewById(R.id.listViewCarrito);
        // populateItems lays out the rows so that getChildAt returns views.
        shadowOf(lineas).populateItems();
        // Both delete buttons are pressed before the looper runs. Alitas x12 being left shows that
        // the two lines on screen went, not the line that would slide into position 1 after the
        // first removal.
        lineas.getChildAt(0).findViewById(R.id.butBorrarCarrito).performClick();
        lineas.getChildAt(1).findViewById(R.id.butBorrarCarrito).performClick();
        // Advancing the main looper by one second lets the pending deletions run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, app().ItemsCarrito.size());
        assertEquals("Alitas x12", app().ItemsCarrito.get(0).Nombre);
    }

    @Test
    public void domicilioEsElPorcentajeCortadoACentenasEntreElMinimoYElMaximoDeLaZona() throws Exception {
        domicilio("recargo@correo.co");   // zona Bogotá: 10 %, entre 3.000 y 6.000
        // 34.900 × 10 % = 3.490, cut down to 3.400.
        assertEquals(3400, totales(producto(102, "Alitas x12", 34900, 1)).domicilio);
        // 13.800 × 10 % = 1.380, raised to the 3.000 minimum.
        assertEquals(3000, totales(producto(401, "Papas francesas", 6900, 2)).domicilio);
        // 159.800 × 10 % = 15.980, capped at the 6.000 maximum.
        assertEquals(6000, totales(producto(202, "Combo familiar", 79900, 2)).domicilio);
        // For pickup, totales copies no zone limits and the fee comes out 0.
        app().tipoVenta = Utilidades.TipoVenta.Llevar;
        assertEquals(0, totales(producto(202, "Combo familiar", 79900, 2)).domicilio);
    }

    @Test
    public void redencionesGuardanSuValorYSuTexto() throws Exception {
        domicilio("valores@correo.co");
        MiApp.ValoresPedido conDescuento = totales(producto(202, "Combo familiar", 79900, 1), redencion("DESC2001"));
        // DESC2001 is a 15 % discount, and its text is kept as textoRegalo.
        assertEquals(79900 * 0.15, conDescuento.totalDescuento, 0.01);
        assertEquals("Descuento por compra", conDescuento.textoRegalo);
        // The fee stays at the 6.000 maximum, so the total is 67.915 + 6.000.
        assertEquals(79900 * 0.85 + 6000, conDescuento.total, 0.01);

        MiApp.ValoresPedido conBono = totales(producto(401, "Papas francesas", 6900, 1), redencion("BONO5001"));
        // The bond's 30.000 value exceeds 6.900 + 3.000, and the total stops at 0 instead of going
        // negative.
        assertEquals(30000, conBono.valorCuponBono, 0);
        assertEquals(0, conBono.total, 0);
    }

    @Test
    public void lineasConSubItemsYCuponMuestranSuDetalleYLaRedencion() throws Exception {
        domicilio("detalle@correo.co");
        ItemsCarrito combo = producto(201, "Combo personal", 29400, 1);
        combo.SubItem = new ArrayList<>();
        // opcion derives the group id from the option id, so 2102 gives DiviId 21.
        combo.SubItem.add(opcion(2102, "Picante", 2, ""));
        combo.SubItem.add(opcion(2203, "Aros de cebolla", 1, ""));
        combo.SubItem.add(opcion(2301, "Gaseosa 350 ml", 1, "Cola"));
        app().ItemsCarrito.add(combo);
        app().ItemsCarrito.add(redencion("CUPON4001"));
        CarritoActivity carrito = carrito();
        esperarTotal(carrito, "$27.400");   // 29.400 + 3.000 de domicilio - 5.000 del cupón

        ListView lineas = carrito.findViewById(R.id.listViewCarrito);
        shadowOf(lineas).populateItems();
        ListView subItems = lineas.getChildAt(0).findViewById(R.id.listViewDiviDetaCarritoProductos);
        // Sub-item rows are built straight from the nested adapter, with position 0 being Picante.
        View picante = subItems.getAdapter().getView(0, null, subItems);
        assertEquals("Picante", texto(picante, R.id.txtNombreDiviDetaCarrito));
        assertEquals("2", texto(picante, R.id.txtCantidadDiviDetaCarrito));
        // An empty flavour hides the flavour text, while Cola at position 2 shows it.
        assertEquals(View.GONE, picante.findViewById(R.id.txtSaborDiviDetaCarrito).getVisibility());
        assertEquals("Cola", texto(subItems.getAdapter().getView(2, null, subItems), R.id.txtSaborDiviDetaCarrito));
        // The coupon line shows its value and offers no delete button.
        assertEquals("$5.000", texto(lineas.getChildAt(1), R.id.txtTotalDiviCarrito));
        assertEquals(View.GONE, lineas.getChildAt(1).findViewById(R.id.butBorrarCarrito).getVisibility());

        assertEquals(View.VISIBLE, carrito.findViewById(R.id.relativeLayoutredencion).getVisibility());
        assertEquals("Cupón de $5.000", texto(carrito, R.id.txtTotalRedencionDesc));
        assertEquals("$5.000", texto(carrito, R.id.txtTotalRedencion));
    }

    // ------------------------------------------------------------------ reglas de la confirmación

    @Test
    public void sinProductosNoSeConfirmaPorElPedidoMinimo() throws Exception {
        domicilio("minimo@correo.co");
        app().ItemsCarrito.add(redencion("CUPON4002"));
        CarritoActivity carrito = carrito();
        // A coupon alone leaves a total of 0.
        esperarTotal(carrito, "$0");
        clic(carrito, R.id.butConfirmarPedido);
        esperar(() -> ultimoDialogo() instanceof SweetAlertDialog);
        assertEquals("El pedido minimo es $3.000", ((SweetAlertDialog) ultimoDialogo()).getContentText());
        // The minimum check stops the flow, so no activity is started.
        assertNull(shadowOf(carrito).getNextStartedActivity());
    }

    @Test
    public void sinZonaSePideEscogerUnaCiudad() throws Exception {
        domicilio("sinzona@correo.co");
        // Clearing the zone after setup is enough to bring up the city prompt.
        app().ZonaSeleccionada = null;
        app().ItemsCarrito.add(producto(401, "Papas francesas", 6900, 1));
        CarritoActivity carrito = carrito();
        clic(carrito, R.id.butConfirmarPedido);
        esperar(() -> ultimoDialogo() instanceof SweetAlertDialog);
        assertEquals("Por favor seleccione una ciudad para continuar.", ((SweetAlertDialog) ultimoDialogo()).getContentText());
    }

    @Test
    public void fueraDelHorarioSeMuestraElHorarioYNoSeConfirma() throws Exception {
        domicilio("horario@correo.co");
        app().ItemsCarrito.add(producto(401, "Papas francesas", 6900, 1));
        CarritoActivity carrito = carrito();
        esperarTotal(carrito, "$9.900");
        // The clock moves to 23:30 only after the cart has loaded, so the hours check falls on the
        // confirm press.
        servidor.fijarHora(LocalDateTime.of(2030, 3, 5, 23, 30));
        clic(carrito, R.id.butConfirmarPedido);
        esperar(() -> ultimoDialogo() instanceof SweetAlertDialog);
        assertEquals("El horario de atención es de\n\n11:00 AM a 10:00 PM", ((SweetAlertDialog) ultimoDialogo()).getContentText());
        assertNull(shadowOf(carrito).getNextStartedActivity());
    }

    @Test
    public void confirmacionExigeTelefonoPagoYDireccionConCobertura() throws Exception {
        domicilio("cobertura@correo.co");
        app().ItemsCarrito.add(producto(401, "Papas francesas", 6900, 1));
        ConfirmarPedidoActivity confirmar = confirmacion(carrito());

        // Five digits are rejected as a phone number: the error is set on the field and nothing
        // starts.
        assertNull(siguienteConfirmar(confirmar, "12345", R.id.radioEfectivo, ""));
        assertEquals("Por favor ingresé un telefono válido.", ((TextView) confirmar.findViewById(R.id.txtTelefono)).getError());

        ((RadioButton) confirmar.findViewById(R.id.radioEfectivo)).setChecked(false);
        // The earlier call left cash checked, so it was unchecked first. With no payment chosen, a
        // dialog asks for one.
        assertNull(siguienteConfirmar(confirmar, "3001234567", 0, ""));
        assertEquals("Por favor seleccione una forma de pago.", ((SweetAlertDialog) ultimoDialogo()).getContentText());

        // ZonaId 0 means the address has no coverage, and it blocks the order.
        app().ZonaId = 0;
        assertNull(siguienteConfirmar(confirmar, "3001234567", R.id.radioDatafono, ""));
        assertTrue(((SweetAlertDialog) ultimoDialogo()).getContentText().startsWith("La dirección seleccionada no esta en nuestra area de cobertura"));

        app().ZonaId = -1;   // zona sin consultar: se geocodifica la dirección y se sigue
        Intent finalizar = siguienteConfirmar(confirmar, "3001234567", R.id.radioDatafono, "");
        // The card terminal maps to payment type id 2, and the geocoded address comes back in zone
        // 1.
        assertEquals("2", finalizar.getStringExtra("TipoPagoId"));
        assertEquals(1, finalizar.getIntExtra("ZonaId", 0));
    }

    @Test
    public void paraLlevarPideCelularYTiempoYGuardaElCelular() throws Exception {
        entrar("celular@correo.co");
        categoriasLlevar();
        app().ItemsCarrito.add(producto(301, "Hamburguesa Wingz", 22900, 1));
        ConfirmarPedidoActivity confirmar = confirmacion(carrito());

        TextView celular = confirmar.findViewById(R.id.txtCelular);
        celular.setText("300");
        // Passing null leaves the phone field alone, since pickup validates the mobile field
        // instead.
        assertNull(siguienteConfirmar(confirmar, null, 0, ""));
        assertEquals("Por favor ingresé un celular válido.", celular.getError());
        celular.setText("3109876543");
        assertNull(siguienteConfirmar(confirmar, null, 0, ""));
        // A valid mobile number still needs a delivery time before the flow continues.
        assertEquals("Por favor seleccione una tiempo de entrega.", ((SweetAlertDialog) ultimoDialogo()).getContentText());

        ((RadioButton) confirmar.findViewById(R.id.radio30_45)).setChecked(true);
        Intent finalizar = siguienteConfirmar(confirmar, null, R.id.radioDebitoPSE, "Sin hielo");
        assertEquals("3109876543", finalizar.getStringExtra("Celular"));
        assertEquals("4", finalizar.getStringExtra("TipoPagoId"));
        // The chosen time text is put before the comments, separated by the platform line
        // separator. PSE maps to payment type id 4.
        assertEquals("Entregar entre 30 y 45 minutos." + System.lineSeparator() + "Sin hielo", finalizar.getStringExtra("Observacion"));
        // The mobile number is saved, and its positive id travels with the order.
        assertTrue(finalizar.getIntExtra("TelefonoId", 0) > 0);
    }

    @Test
    public void productoSugeridoActualizaLosTotalesYDejaEscogerElPago() throws Exception {
        domicilio("sugerido@correo.co");
        app().ItemsCarrito.add(redencion("CONV1001"));   // convenio de 10.000: cubre el pedido
        app().ItemsCarrito.add(producto(501, "Gaseosa", 4500, 1));
        ConfirmarPedidoActivity confirmar = confirmacion(carrito());
        // With the 10.000 agreement covering 4.500 + 3.000, no payment is asked for and the
        // payment panel is hidden.
        assertEquals(View.GONE, confirmar.findViewById(R.id.PanelFormaPago).getVisibility());

        // The suggested-products sheet appears by itself once the confirmation screen opens.
        esperar(() -> ultimoDialogo() != null && ultimoDialogo().findViewById(R.id.listViewProductos) != null);
        Dialog hoja = ultimoDialogo();
        ListView sugeridos = hoja.findViewById(R.id.listViewProductos);
        shadowOf(sugeridos).populateItems();
        // Row 3 of the suggestions is Brownie con helado, whose add button is painted in the brand
        // orange.
        View brownie = sugeridos.getChildAt(3);
        assertEquals("Brownie con helado", texto(brownie, R.id.txtNombreProducto));
        View agregar = brownie.findViewById(R.id.butAgregarProducto);
        assertEquals(ContextCompat.getColor(confirmar, R.color.NaranjaBrillanteWingz), ((ColorDrawable) agregar.getBackground()).getColor());
        // Adding it shows a toast, closes the sheet and leaves three cart lines.
        agregar.performClick();
        assertEquals("Producto agregado.", ShadowToast.getTextOfLatestToast());
        assertFalse(hoja.isShowing());
        assertEquals(3, app().ItemsCarrito.size());

        // 4.500 + 9.900 + 3.000 de domicilio - 10.000 del convenio
        assertNull(siguienteConfirmar(confirmar, "3001234567", 0, ""));
        // Now something remains to be paid, so the first Siguiente stops and reveals the payment
        // panel.
        assertEquals(View.VISIBLE, confirmar.findViewById(R.id.PanelFormaPago).getVisibility());
        // With cash chosen, the second press goes on to the finalize screen.
        Intent finalizar = siguienteConfirmar(confirmar, "3001234567", R.id.radioEfectivo, "");
        assertEquals("1", finalizar.getStringExtra("TipoPagoId"));
        assertEquals(7400.0, ((MiApp.ValoresPedido) finalizar.getSerializableExtra("ValoresPedido")).total, 0);
    }

    // ------------------------------------------------------------------ reglas del envío

    @Test
    public void datafonoConCuponSeEnviaYVerPedidosAbreLosActuales() throws Exception {
        domicilio("datafono@correo.co");
        app().ItemsCarrito.add(producto(103, "Boneless x10", 24900, 1));
        app().ItemsCarrito.add(redencion("CUPON4003"));
        // The fee is 24.900 × 10 % = 2.490, raised to 3.000; minus the 5.000 coupon, that gives
        // 22.900.
        FinalizarPedidoActivity finalizar = (FinalizarPedidoActivity) construir(siguienteConfirmar(confirmacion(carrito()), "3001234567", R.id.radioDatafono, ""));
        assertEquals("Datafono", texto(finalizar, R.id.txtFormaPago));
        assertEquals("Cupón de $5.000", texto(finalizar, R.id.txtTotalRedencionDesc));
        assertEquals("$5.000", texto(finalizar, R.id.txtTotalRedencion));
        assertEquals("$22.900", texto(finalizar, R.id.txtTotal));
        SweetAlertDialog exito = finalizarPedido(finalizar);
        // The cancel button opens the current orders instead of returning home.
        exito.getCancelButton().performClick();
        assertTrue(shadowOf(finalizar).getNextStartedActivity().getBooleanExtra("PedidosActuales", false));
        JsonObject pedido = tusPedidos().get(0).getAsJsonObject();
        // The service stores the payment name as Datáfono, with an accent, while the app labels it
        // Datafono.
        assertEquals("Datáfono", pedido.get("Pago").getAsString());
        assertEquals(22900, pedido.get("Tota").getAsInt());
    }

    @Test
    public void dosRedencionesVanConElPedido() throws Exception {
        domicilio("dosredenciones@correo.co");
        app().ItemsCarrito.add(producto(202, "Combo familiar", 79900, 1));
        // This bond carries a 50.000 balance, unlike the 30.000 of BONO5001, and both redemptions
        // go with the same order.
        app().ItemsCarrito.add(redencion("BONO5002"));
        app().ItemsCarrito.add(redencion("DESC2002"));
        finalizarPedido((FinalizarPedidoActivity) construir(siguienteConfirmar(confirmacion(carrito()), "3001234567", R.id.radioEfectivo, "")));
        // 79.900 - 15 % + 6.000 de domicilio - 50.000 del bono
        assertEquals(23915, tusPedidos().get(0).getAsJsonObject().get("Tota").getAsInt());
    }

    @Test
    public void finalizarFueraDelHorarioNoEnviaElPedido() throws Exception {
        domicilio("tarde@correo.co");
        app().ItemsCarrito.add(producto(103, "Boneless x10", 24900, 1));
        FinalizarPedidoActivity finalizar = (FinalizarPedidoActivity) construir(siguienteConfirmar(confirmacion(carrito()), "3001234567", R.id.radioEfectivo, ""));
        // The clock moves to 9:00 the next day, before opening hours, only after the finalize
        // screen is built.
        servidor.fijarHora(LocalDateTime.of(2030, 3, 6, 9, 0));
        clic(finalizar, R.id.butFinalizarPedido);
        esperar(() -> ultimoDialogo() instanceof SweetAlertDialog);
        assertEquals("El horario de atención es de\n\n11:00 AM a 10:00 PM", ((SweetAlertDialog) ultimoDialogo()).getContentText());
        // A refused submission keeps the cart and sends nothing to the service.
        assertEquals(1, app().ItemsCarrito.size());
        assertEquals(0, tusPedidos().size());
    }

    @Test
    public void tarjetaGuardadaMuestraSusUltimosDigitos() throws Exception {
        domicilio("digitos@correo.co");
        app().ItemsCarrito.add(producto(103, "Boneless x10", 24900, 1));
        // The finalize screen is built directly with the extras a saved-card payment carries,
        // skipping the confirmation screen.
        Intent intent = new Intent(app(), FinalizarPedidoActivity.class);
        intent.putExtra("ValoresPedido", totales(app().ItemsCarrito.get(0)));
        intent.putExtra("FormaPago", "Tarjeta de credito");
        intent.putExtra("TipoPagoId", "5");
        intent.putExtra("Direccion", "Calle 100 # 15-20");
        intent.putExtra("Telefono", "3001234567");
        intent.putExtra("Observacion", "");
        intent.putExtra("Token", "tok_1");
        intent.putExtra("TarjetaLastFour", "4242");
        intent.putExtra("NumeroCuotas", "1");
        FinalizarPedidoActivity finalizar = (FinalizarPedidoActivity) construir(intent);
        // The last four digits follow the payment name.
        assertEquals("Tarjeta de credito 4242", texto(finalizar, R.id.txtFormaPago));
    }

    // ------------------------------------------------------------------ ayudas

    private static MiApp app() {
        // The Robolectric application is the app's MiApp, which holds the sale type, zone and cart
        // shared by every screen.
        return (MiApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the text of a TextView found by id in an activity.
     */
    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the text of a TextView found by id inside a row or other view.
     */
    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Builds and sets up whichever activity an intent names, so a test can go on from a recorded
     * start.
     */
    private static Activity construir(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /**
     * Plain GET against the test service, returning the whole body as UTF-8 text.
     */
    private static String get(String ruta) throws Exception {
        try (InputStream i = new URL(servidor.getUrl() + ruta).openStream()) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Parses a service answer into a Gson tree for field lookups.
     */
    private static JsonObject json(String texto) {
        return new Gson().fromJson(texto, JsonObject.class);
    }

    /** "Tus pedidos" del cliente en sesión, según el servicio. */
    private static JsonArray tusPedidos() throws Exception {
        // Needs a signed-in user: the guid comes from MiApp's login, then keys the order list
        // request.
        String guid = app().getUsuarioLogin().getInfo().getClientGuid();
        return json(get("/Srv.svc/Cliente/Ordenes/Get/?p1=" + Utilidades.claveWebService() + "&p2=" + guid))
                .getAsJsonObject("ClienteOrdenesGetResult").getAsJsonArray("Info");
    }

    /** Una dirección de Bogotá guardada en el servicio para el cliente. */
    private static Intent direccionBogota(String guid) throws Exception {
        // ZonaId -1 asks the service to find the zone, and the response gives back the new address
        // id and the zone it found.
        JsonObject r = json(post("/Srv.svc/Clientes/Direcciones/Add/Geoc", "{\"ptDireccion\":{\"Id\":0,\"Descripcion\":\"Casa\","
                + "\"Direccion\":\"Calle 100 # 15-20\",\"CiudId\":1,\"ZonaId\":-1,\"GuidClient\":\"" + guid + "\"}}"))
                .getAsJsonObject("ClientesDireccionesAddGeocResult");
        // The intent carries the extras that SeleccionarDireccion returns for a chosen address.
        Intent d = new Intent();
        d.putExtra("Descripcion", "Casa");
        d.putExtra("Direccion", "Calle 100 # 15-20");
        d.putExtra("DireccionId", r.get("GuidAddress").getAsInt());
        d.putExtra("ZonaId", r.get("ZonaId").getAsInt());
        d.putExtra("CiudId", 1);
        d.putExtra("NombreCiudad", "Bogotá");
        return d;
    }

    /**
     * Domicilio desde el inicio: con sesión, el usuario escoge Domicilio y una dirección de Bogotá
     * (SeleccionarDireccion la devuelve con la petición 10); MainActivity consulta zona y horario y
     * abre las categorías.
     */
    private CategoriaActivity categoriasDomicilio(String email) throws Exception {
        // entrar signs the client in before MainActivity starts, so the activity starts with a
        // session.
        String guid = entrar(email).getInfo().getClientGuid();
        MainActivity main = iniciar(MainActivity.class, null);
        app().tipoVenta = Utilidades.TipoVenta.Domicilio;
        // Calls onActivityResult directly instead of opening the address screen.
        main.onActivityResult(10, Activity.RESULT_OK, direccionBogota(guid));
        // Waits until MainActivity has started the categories after its zone and hours lookups.
        esperar(() -> shadowOf(main).peekNextStartedActivity() != null);
        return (CategoriaActivity) siguiente(main);
    }

    /**
     * Para llevar desde el inicio: ciudad Bogotá y el restaurante de Usaquén como los dejan
     * CiudadesActivity y ToGoActivity; MainActivity consulta su horario y abre las categorías.
     */
    private CategoriaActivity categoriasLlevar() throws Exception {
        MainActivity main = iniciar(MainActivity.class, null);
        app().tipoVenta = Utilidades.TipoVenta.Llevar;
        // The city and restaurant are set as the pickup screens would leave them. The restaurant
        // is the first one the service lists for city 1.
        app().setciudadSeleccionada(new Gson().fromJson("{\"Id\":1,\"Nombre\":\"Bogotá\"}", jsonCiudades.CiudadesInfo.class));
        app().puntosDeVentaSeleccionado = new Gson().fromJson(get("/Srv.svc/" + Utilidades.claveWebService() + "/PuntosDeVenta/1/2"),
                jsonPuntosVentas2.PuntosDeVentas2Result.class).getPuntosDeVenta2Result().getInfo().get(0);
        // Request code 20 with no data makes MainActivity check the restaurant's hours and open
        // the categories.
        main.onActivityResult(20, Activity.RESULT_OK, null);
        esperar(() -> shadowOf(main).peekNextStartedActivity() != null);
        return (CategoriaActivity) siguiente(main);
    }

    /** La app arrancada con sesión, y lo que deja MainActivity tras escoger Domicilio y una dirección de Bogotá. */
    private void domicilio(String email) throws Exception {
        // Unlike categoriasDomicilio, nothing past MainActivity runs; the selections are written
        // straight into MiApp.
        entrar(email);
        iniciar(MainActivity.class, null);
        Intent d = direccionBogota(app().getUsuarioLogin().getInfo().getClientGuid());
        // The saved address is updated with ZonaId -1, while MiApp is given zone 1 below.
        post("/Srv.svc/Clientes/Direcciones/Upd/Geoc", "{\"ptDireccion\":{\"Id\":" + d.getIntExtra("DireccionId", 0)
                + ",\"CiudId\":1,\"Direccion\":\"Calle 100 # 15-20\",\"ZonaId\":-1,\"GuidClient\":\"" + app().getUsuarioLogin().getInfo().getClientGuid() + "\"}}");
        app().tipoVenta = Utilidades.TipoVenta.Domicilio;
        app().DireccionId = d.getIntExtra("DireccionId", 0);
        app().ZonaId = 1;
        app().Direccion = "Calle 100 # 15-20";
        jsonCiudadesP.CiudadesPInfo ciudad = new jsonCiudadesP.CiudadesPInfo();
        ciudad.setId(1);
        ciudad.setNombre("Bogotá");
        app().setciudadPSeleccionada(ciudad);
        // The zone comes from the service's zone 1 answer, so the fee tests use its minimum,
        // maximum and percentage.
        app().ZonaSeleccionada = new Gson().fromJson(get("/Srv.svc/" + Utilidades.claveWebService() + "/Zona/Vent/1/1"),
                jsonZona.ZonaDireccion.class).getZonaVentResult().getInfo();
        // Each call gets a fresh random order code.
        app().codigoPedido = java.util.UUID.randomUUID().toString();
    }

    /** Los productos de la categoría en la posición dada, cargados. */
    private static ProductosActivity productos(CategoriaActivity categorias, int posicion) {
        GridView grid = categorias.findViewById(R.id.gridCategorias);
        // The click by position needs no row view, only an adapter, so the method waits for that
        // first.
        esperar(() -> grid.getAdapter() != null);
        grid.performItemClick(null, posicion, 0);
        ProductosActivity productos = (ProductosActivity) siguiente(categorias);
        ListView lista = productos.findViewById(R.id.listViewProductos);
        // Waits for the products, then lays out their rows so callers can use getChildAt.
        esperar(() -> lista.getAdapter() != null);
        shadowOf(lista).populateItems();
        return productos;
    }

    /** El carrito abierto como lo abre CategoriaActivity. */
    private static CarritoActivity carrito() {
        return Robolectric.buildActivity(CarritoActivity.class, new Intent(app(), CarritoActivity.class)).setup().get();
    }

    private static void esperarTotal(CarritoActivity carrito, String total) {
        TextView txtTotal = carrito.findViewById(R.id.txtTotalCarrito2);
        // The wait also requires the confirm button to be enabled, so callers act only after the
        // cart has finished updating.
        esperar(() -> txtTotal.getText().toString().equals(total) && carrito.findViewById(R.id.butConfirmarPedido).isEnabled());
    }

    private static void borrar(ListView lineas, int posicion) {
        // Rows are laid out first, then the delete is pressed, then the looper is advanced one
        // second so the delete completes before the caller checks.
        shadowOf(lineas).populateItems();
        lineas.getChildAt(posicion).findViewById(R.id.butBorrarCarrito).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Confirmar desde el carrito de las categorías dadas. */
    private static ConfirmarPedidoActivity confirmacion(CategoriaActivity categorias) {
        clic(categorias, R.id.statusBarCategoria);
        return confirmacion((CarritoActivity) siguiente(categorias));
    }

    /** Confirmar el carrito (con sesión): horario, medios de pago y la pantalla de confirmación. */
    private static ConfirmarPedidoActivity confirmacion(CarritoActivity carrito) {
        // Waits for a non-empty total and an enabled button before pressing confirm.
        esperar(() -> ((TextView) carrito.findViewById(R.id.txtTotalCarrito2)).length() > 0 && carrito.findViewById(R.id.butConfirmarPedido).isEnabled());
        clic(carrito, R.id.butConfirmarPedido);
        esperar(() -> shadowOf(carrito).peekNextStartedActivity() != null);
        return (ConfirmarPedidoActivity) siguiente(carrito);
    }

    /**
     * Llena teléfono (si no es null), forma de pago (si no es 0) y comentarios, pulsa Siguiente y
     * devuelve la pantalla siguiente que se abrió, o null si la confirmación se detuvo.
     */
    private static Intent siguienteConfirmar(ConfirmarPedidoActivity confirmar, String telefono, int pago, String comentarios) {
        if (telefono != null) ((TextView) confirmar.findViewById(R.id.txtTelefono)).setText(telefono);
        if (pago != 0) ((RadioButton) confirmar.findViewById(pago)).setChecked(true);
        ((TextView) confirmar.findViewById(R.id.txtObservacion)).setText(comentarios);
        // The dialog already showing is remembered, so only a newly shown dialog counts as a stop.
        Dialog antes = ultimoDialogo();
        TextView txtTelefono = confirmar.findViewById(R.id.txtTelefono);
        TextView txtCelular = confirmar.findViewById(R.id.txtCelular);
        // Old errors are cleared so that an error left by a previous call cannot end the wait
        // early.
        txtTelefono.setError(null);
        txtCelular.setError(null);
        clic(confirmar, R.id.butSiguienteConfirmar);
        esperar(() -> shadowOf(confirmar).peekNextStartedActivity() != null || txtTelefono.getError() != null || txtCelular.getError() != null
                || ultimoDialogo() != antes && ultimoDialogo() instanceof SweetAlertDialog && ultimoDialogo().isShowing());
        // getNextStartedActivity returns null when the click stopped on an error or a dialog.
        return shadowOf(confirmar).getNextStartedActivity();
    }

    /** Pulsa Finalizar y espera el aviso de éxito. */
    private static SweetAlertDialog finalizarPedido(FinalizarPedidoActivity finalizar) {
        clic(finalizar, R.id.butFinalizarPedido);
        // The wait looks for the success title itself, since other SweetAlertDialogs may show
        // first.
        esperar(() -> ultimoDialogo() instanceof SweetAlertDialog && "Pedido enviado con exito".equals(((SweetAlertDialog) ultimoDialogo()).getTitleText()));
        return (SweetAlertDialog) ultimoDialogo();
    }

    /** Los totales que calcula la app para estas líneas con la venta actual. */
    private static MiApp.ValoresPedido totales(ItemsCarrito... lineas) {
        MiApp.ValoresCalcularTotales v = new MiApp.ValoresCalcularTotales();
        // Zone limits are filled only for delivery; for other sale types they keep their defaults,
        // which the pickup case tests as a fee of 0.
        v.itemsCarrito = new ArrayList<>(java.util.Arrays.asList(lineas));
        v.tipoVenta = app().tipoVenta;
        if (app().tipoVenta == Utilidades.TipoVenta.Domicilio) {
            v.RecaMini = app().ZonaSeleccionada.getRecaMini();
            v.RecaMaxi = app().ZonaSeleccionada.getRecaMaxi();
            v.RecaPorc = app().ZonaSeleccionada.getRecaPorc();
        }
        // A one-element array lets the delegate lambda store its result.
        MiApp.ValoresPedido[] r = new MiApp.ValoresPedido[1];
        MiApp.CalcularTotalesTaskWithDelegate tarea = new MiApp.CalcularTotalesTaskWithDelegate();
        tarea.delegate = valores -> r[0] = valores;
        tarea.execute(v);
        // Blocks until the app's task delivers its values through the delegate.
        esperar(() -> r[0] != null);
        return r[0];
    }

    /** Una línea de producto sin opciones, como la deja ProductosActivity. */
    private static ItemsCarrito producto(int id, String nombre, int precio, int cantidad) {
        ItemsCarrito i = new ItemsCarrito();
        // Every id field gets the same id, and PrecioTotal is precio × cantidad; for example
        // 19.900 × 2 = 39.800.
        i.ProductoId = id;
        i.DiviId = id;
        i.DiviCant = cantidad;
        i.DiviDetaId = id;
        i.DiviDetaCant = cantidad;
        i.PrecioId = id;
        i.PrecioUnitario = precio;
        i.PrecioTotal = precio * cantidad;
        i.Nombre = nombre;
        i.NombreSabor = "";
        return i;
    }

    /** Una opción escogida de un producto flexible, como la deja DiviDetaActivity. */
    private static ItemsCarrito.SubItemsCarrito opcion(int id, String nombre, int cantidad, String sabor) {
        ItemsCarrito.SubItemsCarrito s = new ItemsCarrito.SubItemsCarrito();
        s.ProductoId = id;
        // The group id is the option id divided by 100, so 2203 gives 22.
        s.DiviId = id / 100;
        s.DiviCant = 1;
        s.DiviDetaId = id;
        s.DiviDetaCant = cantidad;
        s.PrecioId = id;
        s.Nombre = nombre;
        s.NombreSabor = sabor;
        return s;
    }

    /** La línea de una redención validada por el servicio, como la deja RedimirPromocionActivity. */
    private static ItemsCarrito redencion(String codigo) throws Exception {
        // The code is validated through the service's redemption endpoint, and the returned
        // redemption fills the line.
        jsonRedenciones.RedencionRetorno r = new Gson().fromJson(post("/validar/Srv.svc/Valida/Redencion/Digi/Comp",
                "{\"CodiComp\":\"" + codigo + "\"}"), jsonRedenciones.RedencionesResult.class).getRedencion();
        ItemsCarrito i = new ItemsCarrito();
        i.ProductoId = r.getCabeId();
        i.Nombre = r.getDescripcion();
        i.NombreSabor = r.getEncabezado();
        i.redencion = r;
        i.codigoTipo = r.getTipo();
        i.codigo1 = r.getCodigo1();
        i.codigo2 = r.getCodigo2();
        // Tipo picks the line type. 10 (convenio) and 40 (cupón) take getValor, 50 (bono) takes
        // getSaldo, and 20 (descuento) sets no Valor. Any other tipo leaves tipoItem unset.
        switch (r.getTipo()) {
            case "10": i.tipoItem = Utilidades.TipoItemCarrito.convenio; i.Valor = (int) r.getValor(); break;
            case "20": i.tipoItem = Utilidades.TipoItemCarrito.descuento; break;
            case "40": i.tipoItem = Utilidades.TipoItemCarrito.cupon; i.Valor = (int) r.getValor(); break;
            case "50": i.tipoItem = Utilidades.TipoItemCarrito.bono; i.Valor = (int) r.getSaldo(); break;
        }
        return i;
    }
}

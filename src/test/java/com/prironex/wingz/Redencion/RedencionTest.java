/*
 * Tests the redemption of promotion codes against the test server's catalogue. Codes are typed or
 * scanned on the redemption screen, and the test checks the cart lines, option screens, messages
 * and order totals that follow. Agreements open a group dialog and, for combos, an options screen
 * whose result is handed back; coupons, discounts, gifts and bonuses add their lines as soon as
 * they are accepted. All tests share the app's cart and the server. So the setup pins the server
 * clock and adds this class's own codes once, the teardown restores the real clock, and tests
 * empty the cart between redemptions. Helpers either walk the real screens from the launcher or
 * set the app's sale type and restaurant directly.
 */
package com.prironex.wingz.Redencion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.prironex.domicilio.CarritoActivity;
import com.prironex.domicilio.CategoriaActivity;
import com.prironex.domicilio.CiudadesActivity;
import com.prironex.domicilio.ProductosActivity;
import com.prironex.domicilio.ToGoActivity;
import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.MainActivity;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.PruebaApp;
import com.prironex.wingz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Clock;
import java.time.LocalDateTime;
import java.util.ArrayList;

import ClasesJson.jsonPuntosVentas2;
import ClasesUtilidades.Constantes;
import ClasesUtilidades.ItemsCarrito;
import ClasesUtilidades.Utilidades;
import servidor.Catalogo;
import servidor.ServidorWingz;

public class RedencionTest extends PruebaApp {

    @Before
    public void abrirRestaurantes() {
        // A fixed day and an afternoon hour, so opening hours and promotion dates are judged
        // against the same moment in every test.
        servidor.fijarHora(LocalDateTime.of(2025, 3, 12, 13, 0));
    }

    /**
     * Codes of the data file's promotions for this class alone, since orders placed by other tests
     * use up the file's codes: agreement 1, discount 2, gift 3, coupon 4, bonus 5 (with its balance).
     */
    @Before
    public void codigosPropios() {
        // Each row holds a promotion id, a code and a balance; only the bonus codes carry a
        // balance, which later becomes the bonus line's value.
        Object[][] codigos = {{1, "CONV1901", 0}, {1, "CONV1902", 0}, {2, "DESC2901", 0}, {2, "DESC2902", 0},
                {2, "DESC2903", 0}, {3, "REGALO3901", 0}, {3, "REGALO3902", 0}, {4, "CUPON4901", 0}, {4, "CUPON4902", 0},
                {4, "CUPON4903", 0}, {5, "BONO5901", 30000}, {5, "BONO5902", 50000}};
        // The catalogue is shared by every test on the server, so the check and the additions run
        // under its lock.
        synchronized (servidor) {
            // BONO5902 is the last code in the list, so finding it means every code is already
            // present and adding them again would duplicate them.
            if (servidor.catalogo.promocion(5).Codigos.stream().anyMatch(c -> c.Codigo.equals("BONO5902"))) return;
            for (Object[] c : codigos) {
                Catalogo.CodigoPromocion codigo = new Catalogo.CodigoPromocion();
                codigo.Codigo = (String) c[1];
                codigo.Saldo = (Integer) c[2];
                servidor.catalogo.promocion((Integer) c[0]).Codigos.add(codigo);
            }
        }
    }

    @After
    public void soltarReloj() {
        // Undoes the pinned clock so the tests that follow run on real time.
        servidor.reloj = Clock.system(ServidorWingz.ZONA);
    }

    // ------------------------------------------------------------------ redeeming a code

    @Test
    public void unCuponSeRedimeDesdeLasCategoriasYQuedaEnElCarritoConSuIcono() {
        CategoriaActivity categorias = categoriasParaLlevar();
        RedimirPromocionActivity redimir = abrirRedimir(categorias);

        // Typed with a dash, yet it matches CUPON4901, so the screen drops dashes before the
        // lookup.
        redimir(redimir, "CUPON-4901");
        SweetAlertDialog exito = (SweetAlertDialog) ultimoDialogo();
        assertEquals("Redención exitosa", exito.getTitleText());
        exito.getConfirmButton().performClick();
        // Confirming the success alert closes the redemption screen.
        assertTrue(redimir.isFinishing());

        // The coupon is the only cart line, so it is the cart's first row.
        View linea = primeraLinea(abrirCarrito(categorias, R.id.statusBarCategoria));
        assertEquals("Cupón de $5.000", texto(linea, R.id.txtNombreDiviCarritoProducto));
        assertEquals("$5.000", texto(linea, R.id.txtTotalDiviCarrito));
        assertIcono(R.drawable.ic_cupon, ((ImageView) linea.findViewById(R.id.imageViewCarrito)).getDrawable());
    }

    @Test
    public void cadaTipoDeRedencionEntraComoSuLineaConSuIconoYSuValor() {
        redimirParaLlevar("DESC2901");
        ItemsCarrito descuento = carrito().get(0);
        assertEquals(Utilidades.TipoItemCarrito.descuento, descuento.tipoItem);
        assertIcono(R.drawable.ic_descuento, descuento.ImagenProducto);

        // The cart is emptied before each code, since a second redemption is refused while one is
        // already in the cart.
        carrito().clear();
        redimirParaLlevar("REGALO3901");
        assertEquals(Utilidades.TipoItemCarrito.regalo, carrito().get(0).tipoItem);
        assertIcono(R.drawable.ic_regalo, carrito().get(0).ImagenProducto);
        // A gift adds two lines: its own, then the free product with a total of 0.
        ItemsCarrito papas = carrito().get(1);
        assertEquals(Utilidades.TipoItemCarrito.productoRedencion, papas.tipoItem);
        assertEquals("Papas francesas", papas.Nombre);
        assertEquals(0, papas.PrecioTotal);
        assertEquals(31, papas.VrgpId, 0);

        carrito().clear();
        redimirParaLlevar("BONO5901");
        ItemsCarrito bono = carrito().get(0);
        assertEquals(Utilidades.TipoItemCarrito.bono, bono.tipoItem);
        // A bonus line carries its code's balance, 30,000 for BONO5901, and adds no product line.
        assertEquals(30000, bono.Valor, 0);
        assertIcono(R.drawable.ic_bono, bono.ImagenProducto);
        assertEquals(1, carrito().size());
    }

    @Test
    public void unCodigoVacioInexistenteOFueraDeTemporadaSeRechazaConSuMensaje() {
        // Null opens the screen without redeeming anything.
        RedimirPromocionActivity redimir = redimirParaLlevar(null);
        // An empty code is caught on the field, with no request and no alert.
        clic(redimir, R.id.butRedimir);
        assertEquals("Debe de ingresar el codigo.", ((EditText) redimir.findViewById(R.id.txtCodigo)).getError().toString());

        redimir(redimir, "ZZZ-999");
        assertEquals("El código no existe.", ((SweetAlertDialog) ultimoDialogo()).getContentText());
        ((SweetAlertDialog) ultimoDialogo()).getConfirmButton().performClick();

        // A code that exists but whose promotion is outside its dates gets a message of its own.
        redimir(redimir, "NAVIDAD6001");
        assertEquals("La promoción no está vigente.", ((SweetAlertDialog) ultimoDialogo()).getContentText());
        ((SweetAlertDialog) ultimoDialogo()).getConfirmButton().performClick();

        // No refused code touched the cart or closed the screen.
        assertTrue(carrito().isEmpty());
        assertFalse(redimir.isFinishing());
    }

    @Test
    public void unaSegundaRedencionSeRechaza() {
        // The success alert is dismissed rather than confirmed, so the screen stays open for the
        // second code.
        RedimirPromocionActivity redimir = redimirParaLlevar("BONO5902");
        ((SweetAlertDialog) ultimoDialogo()).dismiss();

        redimir(redimir, "CUPON4902");
        assertEquals("Ya tienes una redención agregada.", ((SweetAlertDialog) ultimoDialogo()).getContentText());
        // The refused code left the bonus as the only line.
        assertEquals(1, carrito().size());

        // categoriasParaLlevar waits for the launcher to set this flag; it is set by hand here
        // because this categories screen is built without the launcher.
        app().RedencionesActivas = true;
        CategoriaActivity categorias = Robolectric.buildActivity(CategoriaActivity.class).setup().get();
        clic(categorias, R.id.butAgregarCodigo);
        assertEquals("Ya tienes una redención agregada.", ((SweetAlertDialog) ultimoDialogo()).getContentText());
        // The refusal starts no screen at all.
        assertNull(shadowOf(categorias).getNextStartedActivity());
    }

    @Test
    public void unCodigoEscaneadoSeRedimeSinSusGuiones() throws Exception {
        // The scanner screen needs the camera permission to be granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RedimirPromocionActivity redimir = redimirParaLlevar(null);
        clic(redimir, R.id.butEscanearCodigo);
        EscanearQRActivity escaner = (EscanearQRActivity) siguiente(redimir);

        // The camera reads a code: the scanner's own callback gets it, as its decoder would hand it over.
        BarcodeView camara = ((DecoratedBarcodeView) escaner.findViewById(R.id.barcodeScanner)).getBarcodeView();
        // The decoder reports through BarcodeView's private callback field, so the test reads it
        // by reflection to deliver a result the same way.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(camara)).barcodeResult(new BarcodeResult(new Result("BONO-5902", null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(escaner.isFinishing());
        // The scanner finished with its result, and that result is handed back to the redemption
        // screen; the parent comes first in this class's helper.
        devolver(redimir, escaner);
        esperar(() -> ultimoDialogo() instanceof SweetAlertDialog && ultimoDialogo().isShowing());

        assertEquals("Redención exitosa", ((SweetAlertDialog) ultimoDialogo()).getTitleText());
        // The field holds the scanned code without its dash, and the redemption ran without anyone
        // pressing Redimir.
        assertEquals("BONO5902", ((EditText) redimir.findViewById(R.id.txtCodigo)).getText().toString());
        // BONO5902's balance of 50,000 becomes the bonus line's value.
        assertEquals(50000, carrito().get(0).Valor, 0);
    }

    // ------------------------------------------------------------------ groups and their products

    @Test
    public void unConvenioLlevaElComboDelGrupoElegidoConSusOpciones() {
        CategoriaActivity categorias = categoriasParaLlevar();
        RedimirPromocionActivity redimir = abrirRedimir(categorias);
        // CONV1901 offers two groups in the dialog; the first one leads to an options screen.
        redimir(redimir, "CONV1901");
        GridView grupos = ultimoDialogo().findViewById(R.id.gridGrupos);
        assertEquals(2, grupos.getAdapter().getCount());
        grupos.performItemClick(null, 0, 0);

        DiviDetaRedencionActivity opciones = abrirOpciones(redimir);
        fila(opciones, 0, 0).performClick();                 // Salsas: BBQ
        fila(opciones, 0, 1).performClick();                 // Salsas: Picante
        fila(opciones, 1, 1).performClick();                 // Papas en casco, +1.000
        fila(opciones, 2, 0).performClick();                 // Gaseosa, then its flavour
        elegir(1);                                           // Naranja
        assertEquals("$28.900", ((TextView) opciones.findViewById(R.id.txtTotalDivi)).getText().toString());
        clic(opciones, R.id.butAgregarDivi);
        devolver(redimir, opciones);
        // The options screen's result reaches the redemption screen, which then shows its success
        // alert.
        esperar(() -> "Redención exitosa".equals(titulo()));

        ItemsCarrito convenio = carrito().get(0);
        assertEquals(Utilidades.TipoItemCarrito.convenio, convenio.tipoItem);
        // The agreement line holds 8,000, and the combo after it carries the 28,900 shown on the
        // options screen.
        assertEquals(8000, convenio.Valor, 0);
        assertIcono(R.drawable.ic_alianzas, convenio.ImagenProducto);
        ItemsCarrito combo = carrito().get(1);
        assertEquals("Combo personal", combo.Nombre);
        assertEquals(28900, combo.PrecioTotal);
        assertEquals(11, combo.VrgpId, 0);
        assertEquals(111, combo.VrgpdId, 0);
        // One sub-item per pick: two sauces, the wedges and the soda, with the soda's flavour on
        // the fourth.
        assertEquals(4, combo.SubItem.size());
        assertEquals("Naranja", combo.SubItem.get(3).NombreSabor);
        assertEquals(12, combo.SubItem.get(3).SaborId);
    }

    @Test
    public void unProductoFijoConSaboresEntraConElSaborElegidoYCancelarElGrupoNoAgregaNada() {
        // The dialog is cancelled before any group is chosen.
        RedimirPromocionActivity redimir = redimirParaLlevar("CONV1902");
        ultimoDialogo().findViewById(R.id.butCancelarGrupo).performClick();
        assertTrue(carrito().isEmpty());

        redimir(redimir, "CONV1902");
        ((GridView) ultimoDialogo().findViewById(R.id.gridGrupos)).performItemClick(null, 1, 0);
        // This flavour list is an androidx dialog, unlike the android.app list dialogs that elegir
        // handles on the options screen.
        esperar(() -> ultimoDialogo() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ultimoDialogo()).getListView().performItemClick(null, 1, 0);   // Picante
        esperar(() -> "Redención exitosa".equals(titulo()));

        // The agreement line of CONV1902 holds 10,000, and the chosen product follows it with its
        // flavour.
        assertEquals(10000, carrito().get(0).Valor, 0);
        ItemsCarrito alitas = carrito().get(1);
        assertEquals("Alitas x12", alitas.Nombre);
        assertEquals("Picante", alitas.NombreSabor);
        assertEquals(2, alitas.SaborId);
        assertEquals(34900, alitas.PrecioTotal);
    }

    @Test
    public void lasOpcionesPidenSuMinimoYUnaConSaborYCantidadSePuedeElegir() {
        // Promotion 90 holds one group with product 202, added to the test catalogue once.
        promocionDePrueba(90, "COMBO9001", 202);
        RedimirPromocionActivity redimir = redimirParaLlevar("COMBO9001");
        DiviDetaRedencionActivity opciones = abrirOpciones(redimir);

        // Adding with nothing picked fails the group's minimum; the alert names the group and the
        // screen stays open.
        clic(opciones, R.id.butAgregarDivi);
        assertEquals("Debe de seleccionar minimo 1 Salsas", ((SweetAlertDialog) ultimoDialogo()).getContentText());
        assertFalse(opciones.isFinishing());

        fila(opciones, 0, 0).performClick();                 // BBQ, up to 2
        elegir(1);                                           // 2
        fila(opciones, 1, 0).performClick();                 // Salsa extra, $1.500, with flavours, up to 3
        elegir(0);                                           // Ranch
        elegir(2);                                           // 3
        assertEquals("$84.400", ((TextView) opciones.findViewById(R.id.txtTotalDivi)).getText().toString());
        clic(opciones, R.id.butAgregarDivi);
        // Once the minimum is met, adding closes the options screen.
        assertTrue(opciones.isFinishing());

        ItemsCarrito combo = carrito().get(1);
        assertEquals(84400, combo.PrecioTotal);
        ItemsCarrito.SubItemsCarrito salsa = combo.SubItem.get(1);
        assertEquals("Salsa extra", salsa.Nombre);
        assertEquals("Ranch", salsa.NombreSabor);
        assertEquals(21, salsa.SaborId);
        // Quantity lists start at one unit: position 1 gave 2 and position 2 gave 3.
        assertEquals(3, salsa.DiviDetaCant);
        assertEquals(2, combo.SubItem.get(0).DiviDetaCant);
    }

    @Test
    public void unProductoQueNoSeConsigueQuitaLaRedencionPeroNoLosProductosDelCliente() {
        promocionDePrueba(91, "CERVEZA9101", 503);   // sold only at the table
        // A product of the customer's own, to check that it survives the failed redemption.
        ItemsCarrito brownie = producto(9900, 1);
        carrito().add(brownie);

        RedimirPromocionActivity redimir = redimirParaLlevar("CERVEZA9101");
        assertEquals("El producto no está disponible.", ((SweetAlertDialog) ultimoDialogo()).getContentText());
        ((SweetAlertDialog) ultimoDialogo()).getConfirmButton().performClick();

        // Confirming the alert closes the redemption screen.
        esperar(redimir::isFinishing);
        assertEquals(1, carrito().size());
        // The same object, so the customer's line was left as it was and not rebuilt.
        assertSame(brownie, carrito().get(0));
    }

    @Test
    public void unProductoSinRespuestaQuitaLaRedencionYAvisa() {
        ItemsCarrito brownie = producto(9900, 1);
        carrito().add(brownie);
        String servicio = Constantes.dominioURL;
        Constantes.dominioURL = "http://127.0.0.1:1";   // the product lookup finds no server
        // The finally puts the service address back even if the redemption throws, so later tests
        // still reach the server.
        try {
            redimirParaLlevar("REGALO3902");
        } finally {
            Constantes.dominioURL = servicio;
        }
        // The failed lookup shows an alert titled "Conexión" and removes the redemption again.
        assertEquals("Conexión", titulo());
        assertEquals(1, carrito().size());
        assertSame(brownie, carrito().get(0));
    }

    // ------------------------------------------------------------------ totals

    @Test
    public void elCarritoDescuentaElPorcentajeQueDaElServicioSobreLosProductos() {
        CategoriaActivity categorias = categoriasParaLlevar();
        GridView grid = categorias.findViewById(R.id.gridCategorias);
        esperar(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        grid.performItemClick(null, 5, 0);                      // Postres
        ProductosActivity postres = (ProductosActivity) siguiente(categorias);
        ListView lista = postres.findViewById(R.id.listViewProductos);
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);   // Brownie, $9.900
        Dialog agregar = ultimoDialogo();
        // Two presses of "more" raise the brownie to 3 units, so 3 × 9,900 = 29,700 goes into the
        // cart.
        agregar.findViewById(R.id.butMasDetalleProducto).performClick();
        agregar.findViewById(R.id.butMasDetalleProducto).performClick();
        agregar.findViewById(R.id.butAceptar).performClick();

        RedimirPromocionActivity redimir = abrirRedimir(postres);
        // DESC2902's promotion takes off the percentage the service gives, 10 % here.
        redimir(redimir, "DESC2902");
        ((SweetAlertDialog) ultimoDialogo()).getConfirmButton().performClick();

        CarritoActivity carrito = abrirCarrito(postres, R.id.statusBarProductos);
        TextView total = carrito.findViewById(R.id.txtTotalCarrito2);
        primeraLinea(carrito);
        esperar(() -> "$26.730".equals(total.getText().toString()));      // 29.700 less 10 %
        // The subtotal label shows the same discounted figure as the total.
        assertEquals("$26.730", texto(carrito.findViewById(android.R.id.content), R.id.txtSubTotalCarrito));
    }

    @Test
    public void losTotalesRestanCuponYBonoNoElRegaloSubenElDescuentoPorTramoYNuncaBajanDeCero() {
        carrito().add(producto(22500, 2));
        redimirParaLlevar("DESC2903");
        // 45,000 × 15 % = 6,750 off, which leaves 38,250.
        assertEquals(38250, totales().total, 0);               // 45.000 reaches the 15 % step

        carrito().clear();
        carrito().add(producto(15000, 1));
        redimirParaLlevar("DESC2903");
        assertEquals(15000, totales().total, 0);               // below the first step

        carrito().clear();
        carrito().add(producto(9900, 1));
        redimirParaLlevar("CUPON4903");
        // The coupon takes its 5,000 off: 9,900 − 5,000 = 4,900.
        assertEquals(4900, totales().total, 0);

        carrito().clear();
        carrito().add(producto(9900, 1));
        redimirParaLlevar("REGALO3902");
        assertEquals(9900, totales().total, 0);                // the gift's fries cost nothing and take nothing off

        carrito().clear();
        carrito().add(producto(9900, 1));
        // The 30,000 bonus is more than the 9,900 bought.
        redimirParaLlevar("BONO5901");
        MiApp.ValoresPedido conBono = totales();
        // The total stops at 0 instead of going below it, while the subtotal keeps the full 9,900.
        assertEquals(0, conBono.total, 0);
        assertEquals(9900, conBono.subTotal, 0);
    }

    @Test
    public void unDescuentoQueNoEsPorcentajeNoSeTomaComoFraccionDelSubtotal() {
        // Promotion 92 is added once under the server's lock, like the other test promotions; its
        // discount kind is "VAL", with one flat step of 3,000.
        synchronized (servidor) {
            if (servidor.catalogo.promocion(92) == null) {
                Catalogo.Promocion pr = new Catalogo.Promocion();
                pr.Id = 92; pr.Tipo = "20"; pr.Descripcion = "Descuento de $3.000"; pr.Encabezado = "Descuento";
                pr.TipoDesc = "VAL"; pr.Desde = "2020-01-01"; pr.Hasta = "2099-12-31";
                Catalogo.Tramo tramo = new Catalogo.Tramo();
                tramo.Valor = 3000;
                pr.Expresion.add(tramo);
                Catalogo.CodigoPromocion c = new Catalogo.CodigoPromocion();
                c.Codigo = "VALOR9201";
                pr.Codigos.add(c);
                servidor.catalogo.promociones.add(pr);
            }
        }
        ItemsCarrito brownie = producto(15000, 1);
        carrito().add(brownie);
        redimirParaLlevar("VALOR9201");
        // The 3,000 is not applied as a share of the 15,000: the subtotal stays whole and the
        // product line's Valor stays 0.
        assertEquals(15000, totales().subTotal, 0);
        assertEquals(0, brownie.Valor, 0);
    }

    // ------------------------------------------------------------------ helpers

    /** From the launcher: new order, to take away, the first city, its first restaurant. */
    private CategoriaActivity categoriasParaLlevar() {
        // The user lets the city and restaurant screens know where they are.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the launcher has set the redemption flag, which the categories' add-code
        // button depends on.
        esperar(() -> app().RedencionesActivas);
        clic(main, R.id.butNuevoPedido);
        esperar(() -> ultimoDialogo() != null && ultimoDialogo().findViewById(R.id.butLlevar) != null);
        ultimoDialogo().findViewById(R.id.butLlevar).performClick();

        // proxima rather than siguiente, because the city screen may first start an intent that
        // has no component.
        CiudadesActivity ciudades = (CiudadesActivity) proxima(main);
        ListView listaCiudades = ciudades.findViewById(R.id.listViewCiudades);
        esperar(() -> listaCiudades.getAdapter() != null && listaCiudades.getAdapter().getCount() > 0);
        listaCiudades.performItemClick(null, 0, 0);
        // The chosen city goes back to the launcher, which then starts the restaurant list.
        devolver(main, ciudades);

        ToGoActivity togo = (ToGoActivity) proxima(main);
        ListView puntos = togo.findViewById(R.id.listViewPuntos);
        esperar(() -> puntos.getAdapter() != null && puntos.getAdapter().getCount() > 0);
        puntos.performItemClick(null, 0, 0);
        ultimoDialogo().findViewById(R.id.butPedirAqui).performClick();
        // "Pedir aquí" closes the restaurant list, and its result is then handed to the launcher.
        esperar(togo::isFinishing);
        devolver(main, togo);

        // The launcher answers the restaurant list's result by opening the categories.
        return (CategoriaActivity) proxima(main);
    }

    /** The next screen started, past the location permission prompts of the city and restaurant screens. */
    private static Activity proxima(Activity desde) {
        // Polls until a screen with a component is next; intents without a component are consumed
        // and dropped along the way, so a permission prompt never counts as the next screen.
        esperar(() -> {
            Intent i = shadowOf(desde).peekNextStartedActivity();
            if (i != null && i.getComponent() == null) shadowOf(desde).getNextStartedActivity();
            return i != null && i.getComponent() != null;
        });
        return siguiente(desde);
    }

    /**
     * The redemption screen as the take-away path leaves the app (launcher's image loader, sale type,
     * restaurant 1); with a code, redeems it and waits for the answer.
     */
    private static RedimirPromocionActivity redimirParaLlevar(String codigo) {
        // Sets what the launcher path would otherwise have set, because the redemption screen is
        // built directly here.
        MainActivity.initImageLoader(app());
        app().tipoVenta = Utilidades.TipoVenta.Llevar;
        // Restaurant 1, parsed from JSON into the same type the restaurant list stores.
        app().puntosDeVentaSeleccionado = new Gson().fromJson("{\"Id\":1,\"Nombre\":\"Wingz Usaqu\u00e9n\"}", jsonPuntosVentas2.PuntosDeVentas2Info.class);
        RedimirPromocionActivity redimir = Robolectric.buildActivity(RedimirPromocionActivity.class).setup().get();
        if (codigo != null) redimir(redimir, codigo);
        return redimir;
    }

    private static RedimirPromocionActivity abrirRedimir(Activity desde) {
        clic(desde, R.id.butAgregarCodigo);
        return (RedimirPromocionActivity) siguiente(desde);
    }

    /** Types the code, presses Redimir and waits for the dialog or the options screen that answers it. */
    private static void redimir(RedimirPromocionActivity redimir, String codigo) {
        // Recorded first, so a dialog left over from an earlier step cannot end the wait.
        Dialog antes = ultimoDialogo();
        ((EditText) redimir.findViewById(R.id.txtCodigo)).setText(codigo);
        clic(redimir, R.id.butRedimir);
        // The wait ends on either a new showing dialog that is not the loading panel, or a started
        // screen such as the options screen.
        esperar(() -> (ultimoDialogo() != antes && ultimoDialogo().isShowing() && !esPanelCargando(ultimoDialogo()))
                || shadowOf(redimir).peekNextStartedActivity() != null);
    }

    private static boolean esPanelCargando(Dialog d) {
        // The loading panel is a plain Dialog; the group dialog is one too, but only it holds
        // gridGrupos, which tells them apart.
        return d.getClass() == Dialog.class && d.findViewById(R.id.gridGrupos) == null;
    }

    /** The options screen the redemption started, with its groups loaded. */
    private static DiviDetaRedencionActivity abrirOpciones(RedimirPromocionActivity redimir) {
        // The options screen fills in its groups after it opens, so the rows are awaited before
        // any of them is clicked.
        esperar(() -> shadowOf(redimir).peekNextStartedActivity() != null);
        DiviDetaRedencionActivity opciones = (DiviDetaRedencionActivity) siguiente(redimir);
        LinearLayout grupos = opciones.findViewById(R.id.linearLayout);
        esperar(() -> grupos.getChildCount() > 0);
        return opciones;
    }

    /** Row j of option group i. */
    private static View fila(DiviDetaRedencionActivity opciones, int i, int j) {
        LinearLayout grupos = opciones.findViewById(R.id.linearLayout);
        // Each child of linearLayout is one group, and that group's rows sit inside its
        // linearLayoutDivi.
        return ((LinearLayout) grupos.getChildAt(i).findViewById(R.id.linearLayoutDivi)).getChildAt(j);
    }

    /** Picks item i of the list dialog on top (flavour or quantity), once what was pending on screen has run. */
    private static void elegir(int i) {
        // The first idle lets the list dialog appear; the second runs what the pick set off, such
        // as the next list or the new total.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ultimoDialogo()).getListView().performItemClick(null, i, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cart screen, opened from the bar of the given screen. */
    private static CarritoActivity abrirCarrito(Activity desde, int barra) {
        clic(desde, barra);
        return (CarritoActivity) siguiente(desde);
    }

    private static View primeraLinea(CarritoActivity carrito) {
        ListView lista = carrito.findViewById(R.id.listViewCarrito);
        // The row is built straight from the adapter, so it exists even before the list has been
        // laid out.
        return lista.getAdapter().getView(0, null, lista);
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String titulo() {
        // Null when the top dialog is not an alert, so a comparison with an expected title simply
        // fails.
        return ultimoDialogo() instanceof SweetAlertDialog ? ((SweetAlertDialog) ultimoDialogo()).getTitleText() : null;
    }

    private static void assertIcono(int drawable, Drawable imagen) {
        // Robolectric's shadow keeps the resource id a drawable was loaded from, and that id is
        // compared with the expected icon.
        assertEquals(drawable, shadowOf(imagen).getCreatedFromResId());
    }

    /** Hands the result the child activity set back to the activity that started it. */
    private static void devolver(Activity padre, Activity hija) {
        // The parent comes first here, the reverse of the parameter order in
        // PruebaTarjetas.devolver.
        shadowOf(padre).receiveResult(hija.getIntent(), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
    }

    /** A plain product line of the cart, as the products screen adds it. */
    private static ItemsCarrito producto(int precio, int cantidad) {
        ItemsCarrito p = new ItemsCarrito();
        p.ProductoId = 601;
        p.Nombre = "Brownie";
        p.DiviCant = cantidad;
        p.PrecioUnitario = precio;
        // The line's total is price times quantity, for example 22,500 × 2 = 45,000.
        p.PrecioTotal = precio * cantidad;
        return p;
    }

    /** The cart's totals as the screens get them, from the redemption values and the service's discount. */
    private static MiApp.ValoresPedido totales() {
        MiApp.ValoresCalcularTotales datos = new MiApp.ValoresCalcularTotales();
        datos.itemsCarrito = carrito();
        datos.tipoVenta = Utilidades.TipoVenta.Llevar;
        // A one-slot array lets the delegate lambda pass its result out.
        MiApp.ValoresPedido[] r = new MiApp.ValoresPedido[1];
        MiApp.CalcularTotalesTaskWithDelegate tarea = new MiApp.CalcularTotalesTaskWithDelegate();
        tarea.delegate = v -> r[0] = v;
        // The task delivers its result through the delegate, so the test waits until the slot is
        // filled.
        tarea.execute(datos);
        esperar(() -> r[0] != null);
        return r[0];
    }

    /** An agreement of one group with one product, for the cases the data file has none of. */
    private static void promocionDePrueba(int id, String codigo, int producto) {
        synchronized (servidor) {
            // Added once per server; a later call with the same id keeps the first promotion.
            if (servidor.catalogo.promocion(id) != null) return;
            Catalogo.Promocion pr = new Catalogo.Promocion();
            pr.Id = id; pr.Tipo = "10"; pr.Descripcion = "Convenio de prueba"; pr.Encabezado = "Convenio";
            pr.Valor = 10000; pr.VmpId = 10; pr.Desde = "2020-01-01"; pr.Hasta = "2099-12-31";
            Catalogo.CodigoPromocion c = new Catalogo.CodigoPromocion();
            c.Codigo = codigo;
            pr.Codigos.add(c);
            Catalogo.Grupo g = new Catalogo.Grupo();
            // The ids come from the promotion's id: 90 gives group 900 and entry 9000.
            g.Id = id * 10; g.Descripcion = "Grupo de prueba"; g.ValoPago = 10000;
            Catalogo.ProductoGrupo pg = new Catalogo.ProductoGrupo();
            pg.Id = id * 100; pg.VpId = producto; pg.CantTota = 1;
            // The entry's unit price is the catalogue price of that product, so the product must
            // exist.
            pg.ValoUnit = servidor.catalogo.producto(producto).Precio;
            g.Prod.add(pg);
            pr.Grupos.add(g);
            servidor.catalogo.promociones.add(pr);
        }
    }

    private static MiApp app() {
        return (MiApp) RuntimeEnvironment.getApplication();
    }

    private static ArrayList<ItemsCarrito> carrito() {
        // The app's own cart list, which the screens and the tests change in place.
        return app().ItemsCarrito;
    }
}

/*
 * Robolectric tests of the order screens, run against the web service started by PruebaApp with
 * its clock fixed by PruebaPantallas. Most tests log a client in with entrar, which writes a
 * session file, place an order straight at the service with pedir, then open MainActivity, whose
 * start restores that session. Moving the service clock with fijarHora changes which status events
 * the screens are expected to show for the order. procesoNuevo runs before an activity is built in
 * tests that depend on ProcessLifecycleOwner, so activities left started by earlier tests in the
 * same JVM do not count.
 */
package com.prironex.wingz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import ClasesJson.jsonCiudadesP;
import ClasesJson.jsonPedido;
import ClasesUtilidades.Utilidades;

import com.prironex.domicilio.DebitoPSEActivity;
import com.prironex.domicilio.FinalizarPedidoActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

public class PedidosTest extends PruebaPantallas {
    /** Places at the stand-in a delivery order in Bogotá: two burgers with bacon, paid in cash; returns its number. */
    static int pedir(String guid) throws Exception {
        // Builds the body the Ordenes/Add call takes, ptOrden wrapped in a Pedido. The sums match
        // what the detail screen is asserted to show: burgers 2 × 22900 = 45800, bacon option 2 ×
        // 3000 = 6000, so Total 51800 is the subtotal, and Recargo 3000 on top gives 54800, the
        // one cash payment.
        jsonPedido.ptOrden o = new jsonPedido.ptOrden();
        o.ClienteId = guid;
        // A fresh random code on each call, so two orders placed in one run never share one.
        o.Codigo = UUID.randomUUID().toString();
        o.Vtv = 1;
        o.Vbr = 1;
        o.ZonaId = 1;
        o.CiudId = 1;
        o.Direccion = "Carrera 7 # 1-10";
        o.Telefono = "3001112233";
        o.Observaciones = "Sin cebolla";
        o.Recargo = 3000;
        o.Total = 51800;
        jsonPedido.PedidoItems item = new jsonPedido.PedidoItems();
        item.NumeItem = 1;
        item.ProductoId = 301;
        item.DiviCant = 2;
        item.Precio = 22900;
        jsonPedido.PedidoSubItems tocineta = new jsonPedido.PedidoSubItems();
        tocineta.DiviDetaId = 3201;
        tocineta.DiviDetaCant = 2; // as DiviDetaActivity sends it: the option's count × the product's quantity
        tocineta.Precio = 3000;
        item.SubItems = new ArrayList<>();
        item.SubItems.add(tocineta);
        o.Items = new ArrayList<>();
        o.Items.add(item);
        jsonPedido.PedidoPagos efectivo = new jsonPedido.PedidoPagos();
        // Tipo "1" is the same payment id that finalizar sends with FormaPago "Efectivo", and the
        // detail screen is expected to list it as Efectivo.
        efectivo.Tipo = "1";
        efectivo.Valor = 54800;
        o.Pagos = new ArrayList<>();
        o.Pagos.add(efectivo);
        jsonPedido.Pedido p = new jsonPedido.Pedido();
        p.ptOrden = o;
        // Reads back the number the service gave the order; the screens' rows are later searched
        // by it. A failed HTTP call throws and fails the calling test.
        return new Gson().fromJson(post("/Srv.svc/Ordenes/Add", new Gson().toJson(p)), jsonPedido.PedidoResult.class)
                .getOrdenesAddResult().getOrderNumber();
    }

    @Test
    public void tusPedidosYElDetalleDeUno() throws Exception {
        // entrar registers the account and writes the session file, so the MainActivity started
        // below restores the logged-in client.
        String guid = entrar("pedidos1@correo.co").getInfo().getClientGuid();
        int numero = pedir(guid);
        MainActivity main = iniciar(MainActivity.class, null);
        clic(main, R.id.butPedidosRecientes);
        MisPedidosActivity mis = (MisPedidosActivity) siguiente(main);
        // The list is filled by a background fetch, so the test waits for a row showing the order
        // number instead of checking at once.
        esperar(() -> fila(mis, String.valueOf(numero)) != null);
        // textos joins each visible non-empty text of the row with "|"; the time comes from the
        // service clock fixed at HORA, and the total is 54800 printed with a dot as thousands
        // separator.
        assertEquals("Pedido N°|" + numero + "|Fecha:|10/03/2026 3:00 PM|Ciudad:|Bogotá|Total:|$54.800|", textos(fila(mis, String.valueOf(numero))));

        tocar(fila(mis, String.valueOf(numero)));
        // Tapping the row starts the detail screen; siguiente builds and resumes it from the
        // intent MisPedidosActivity started.
        MisPedidosDetalleActivity detalle = (MisPedidosDetalleActivity) siguiente(mis);
        esperar(() -> fila(detalle, "Hamburguesa Wingz") != null);
        assertEquals("Detalle del pedido|Dirección:|Carrera 7 # 1-10|Teléfono:|3001112233|Forma de pago:|Efectivo.  |"
                + "Observación:|Sin cebolla|Subtotal:|$51.800|Domicilio:|$3.000|Total:|$54.800|"
                + "2|Hamburguesa Wingz|$45.800|2|Tocineta|$6.000|Total:|$51.800|", textos(detalle.getWindow().getDecorView()));
    }

    @Test
    public void tusPedidosSinSesionQuedaVacio() {
        // No entrar here, so no session file is written and the screen starts with no client.
        MainActivity main = iniciar(MainActivity.class, null);
        clic(main, R.id.butPedidosRecientes);
        MisPedidosActivity mis = (MisPedidosActivity) siguiente(main);
        // After a second of looper time the list must still have no adapter, meaning nothing was
        // loaded, and the screen stays open instead of closing itself.
        pasar(1000);
        assertNull(((android.widget.ListView) mis.findViewById(R.id.listViewMisPedidos)).getAdapter());
        assertFalse(mis.isFinishing());
    }

    /**
     * A new process: Android starts the content providers of the manifest, among them the one that
     * starts ProcessLifecycleOwner (Robolectric does not); and as ProcessLifecycleOwner is one per
     * process, the activities earlier tests in this JVM left started are not counted.
     */
    static void procesoNuevo() throws Exception {
        // Finds the manifest entry of ProcessLifecycleOwnerInitializer to reuse its authority; the
        // assertion fails the test if the manifest no longer declares it.
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo inicio = null;
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            if (p.name.equals(ProcessLifecycleOwnerInitializer.class.getName())) inicio = p;
        }
        assertNotNull("el manifiesto no inicia ProcessLifecycleOwner", inicio);
        // Creating the provider runs its onCreate, which hooks ProcessLifecycleOwner to the
        // application as a real process start does.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, inicio.authority);
        Object dueño = ProcessLifecycleOwner.get();
        // Private library fields reset by reflection: both counters at zero and both sent flags
        // true is the state after the app went to the background, so the next activity start
        // starts the process lifecycle again. A renamed field makes getDeclaredField throw.
        for (String campo : new String[]{"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
            Field f = ProcessLifecycleOwner.class.getDeclaredField(campo);
            f.setAccessible(true);
            if (f.getType() == int.class) f.setInt(dueño, 0); else f.setBoolean(dueño, true);
        }
        LifecycleRegistry registro = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The registry keeps its state across tests; lowering it to CREATED lets the next start
        // emit ON_START again. Below STARTED it is left as is.
        if (registro.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) registro.setCurrentState(Lifecycle.State.CREATED);
    }

    @Test
    public void pedidosActualesConSusEventosSeRefrescanAlVolverLaApp() throws Exception {
        String guid = entrar("pedidos2@correo.co").getInfo().getClientGuid();
        int numero = pedir(guid);
        // Ten minutes after the order, the row asserted below is expected to hold the received
        // event and one at 3:05 PM.
        servidor.fijarHora(HORA.plusMinutes(10));
        procesoNuevo();
        // Built with its controller kept, unlike iniciar, so the test can pause and stop
        // MainActivity itself later.
        ActivityController<MainActivity> inicio = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = inicio.get();
        // MainActivity loads the current orders in the background; the test waits until the banner
        // for one is shown.
        esperar(() -> main.findViewById(R.id.relativeLayoutPedidoActual).isShown());
        clic(main, R.id.relativeLayoutPedidoActual);
        // The screen is built from the intent the banner click started, and its controller is kept
        // for the background round trip below.
        ActivityController<PedidosActualesActivity> pantalla = Robolectric.buildActivity(PedidosActualesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // MainActivity is covered by the new screen, so it is paused and stopped as Android would;
        // still started, it would keep the app from ever reaching the background.
        inicio.pause().stop();
        PedidosActualesActivity actuales = pantalla.get();
        esperar(() -> fila(actuales, "En preparación") != null);
        assertEquals("Pedido N°|" + numero + "|Fecha:|10/03/2026 3:00 PM|Restaurante:|Wingz Usaquén|Ciudad:|Bogotá|Teléfono:|3001112233|"
                + "Dirección:|Carrera 7 # 1-10|Domicilio:|$3.000|Total:|$54.800|3:00 PM|Pedido recibido|3:05 PM|En preparación|",
                textos(fila(actuales, String.valueOf(numero))));

        // The order moves on; the screen shows it once the app comes back from the background.
        PruebaCuenta.terminarTareas();   // the screen's second fetch (ON_START) is answered before the clock moves
        servidor.fijarHora(HORA.plusMinutes(30));
        // With the clock moved but the app still in front, a second of looper time must not bring
        // the new status.
        pasar(1000);
        assertNull(fila(actuales, "En camino"));
        // Stopping the last started screen and letting a second pass gives ProcessLifecycleOwner
        // time for its delayed stop, so the app counts as in the background.
        pantalla.pause().stop();
        pasar(1000);
        // Coming back to the front starts the process lifecycle again, which is what makes the
        // screen load the orders anew.
        pantalla.restart().start().resume();
        esperar(() -> fila(actuales, "En camino") != null);
        // Through the adapter the lifecycle compiler made, which lifecycle-common finds by its name.
        Method observador = Class.forName("androidx.lifecycle.Lifecycling").getDeclaredMethod("lifecycleEventObserver", Object.class);
        observador.setAccessible(true);
        // The static method is invoked with a null receiver; the class name of the wrapper it
        // returns shows the generated adapter is used.
        assertEquals("SingleGeneratedAdapterObserver", observador.invoke(null, actuales).getClass().getSimpleName());
    }

    @Test
    public void sinPedidosEnCursoNoHayAvisoYLaPantallaSeCierraDelTodo() throws Exception {
        String guid = entrar("pedidos3@correo.co").getInfo().getClientGuid();
        pedir(guid);
        // Fifty minutes after the order the service is expected to report no order in progress.
        servidor.fijarHora(HORA.plusMinutes(50));
        procesoNuevo();
        // The PedidosActuales extra makes MainActivity open the current orders screen on start,
        // without a click on the banner.
        ActivityController<MainActivity> inicio = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("PedidosActuales", true)).setup();
        MainActivity main = inicio.get();
        ActivityController<PedidosActualesActivity> pantalla = Robolectric.buildActivity(PedidosActualesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // With no order in progress the screen closes itself once its load returns, and
        // MainActivity shows no banner.
        esperar(() -> pantalla.get().isFinishing());
        assertFalse(main.findViewById(R.id.relativeLayoutPedidoActual).isShown());
        pantalla.pause().stop().destroy();

        // Closed, it no longer fetches when the app comes back from the background.
        int antes = ShadowDialog.getShownDialogs().size();
        // A background and foreground round trip of MainActivity, with a second each way for
        // ProcessLifecycleOwner's delayed events.
        inicio.pause().stop();
        pasar(1000);
        inicio.restart().start().resume();
        pasar(1000);
        // Only dialogs shown after the count taken before the round trip are checked; none may
        // have the closed screen as owner.
        for (Dialog d : ShadowDialog.getShownDialogs().subList(antes, ShadowDialog.getShownDialogs().size())) {
            assertNotSame(pantalla.get(), d.getOwnerActivity());
        }
    }

    /** The end-of-order screen of a delivery order paid in cash, as ConfirmarPedidoActivity opens it. */
    static FinalizarPedidoActivity finalizar() {
        // The screen reads MiApp state: sale type Domicilio and a selected city with id 1,
        // matching CiudId in pedir.
        MiApp app = (MiApp) RuntimeEnvironment.getApplication();
        app.tipoVenta = Utilidades.TipoVenta.Domicilio;
        jsonCiudadesP.CiudadesPInfo bogota = new jsonCiudadesP.CiudadesPInfo();
        bogota.setId(1);
        bogota.setNombre("Bogotá");
        app.setciudadPSeleccionada(bogota);
        // The extras carry an empty ValoresPedido plus the payment id, address and phone that
        // pedir sends, so the screen sees a cash delivery order.
        return iniciar(FinalizarPedidoActivity.class, new Intent(app, FinalizarPedidoActivity.class)
                .putExtra("ValoresPedido", new MiApp.ValoresPedido()).putExtra("FormaPago", "Efectivo").putExtra("TipoPagoId", "1")
                .putExtra("Observacion", "").putExtra("Direccion", "Carrera 7 # 1-10").putExtra("Telefono", "3001112233"));
    }

    @Test
    public void alTerminarElPedidoVerPedidosLlevaALosPedidosActuales() throws Exception {
        String guid = entrar("pedidos4@correo.co").getInfo().getClientGuid();
        int numero = pedir(guid);
        // One minute after the order it is expected to still be in progress, so the current orders
        // screen lists it as received.
        servidor.fijarHora(HORA.plusMinutes(1));
        iniciar(MainActivity.class, null);
        FinalizarPedidoActivity fin = finalizar();
        // Called directly with the number pedir got back; the second argument is left empty.
        fin.finalizarPedido(String.valueOf(numero), "");
        assertEquals("Pedido enviado con exito", alerta().getTitleText());
        // The cancel button leads to the orders: FinalizarPedidoActivity starts MainActivity,
        // which in turn starts PedidosActualesActivity.
        alerta().getCancelButton().performClick();
        MainActivity inicio = (MainActivity) siguiente(fin);
        PedidosActualesActivity actuales = (PedidosActualesActivity) siguiente(inicio);
        esperar(() -> fila(actuales, String.valueOf(numero)) != null);
        assertNotNull(fila(actuales, "Pedido recibido"));
    }

    @Test
    public void alTerminarElPedidoAceptarVuelveAlInicioYTusPedidosAbreTusPedidos() throws Exception {
        entrar("pedidos5@correo.co");
        iniciar(MainActivity.class, null);
        FinalizarPedidoActivity fin = finalizar();
        // No order is placed for this account; only the navigation after the alert is checked.
        fin.finalizarPedido("1", "");
        // The confirm button goes home: MainActivity gets FLAG_ACTIVITY_CLEAR_TOP and must open no
        // other screen on its own.
        alerta().getConfirmButton().performClick();
        MainActivity inicio = (MainActivity) siguiente(fin);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, inicio.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertNull(shadowOf(inicio).getNextStartedActivity());

        // The TusPedidos extra makes MainActivity open MisPedidosActivity on start.
        MainActivity conTusPedidos = iniciar(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("TusPedidos", true));
        assertTrue(siguiente(conTusPedidos) instanceof MisPedidosActivity);

        // DebitoPSEActivity gets a bank URL on the test server and an empty response URL before
        // its own finalizarPedido is called.
        DebitoPSEActivity pse = iniciar(DebitoPSEActivity.class, new Intent(RuntimeEnvironment.getApplication(), DebitoPSEActivity.class)
                .putExtra("UrlEnviPSE", servidor.getUrl() + "/pse/banco/x").putExtra("UrlRespPSE", "").putExtra("NumeroOrden", "WZ1"));
        pse.finalizarPedido("WZ1");
        alerta().getConfirmButton().performClick();
        // After confirming it returns to MainActivity with PedidosActuales set, the extra that
        // opens the current orders screen.
        Intent vuelta = shadowOf(pse).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), vuelta.getComponent().getClassName());
        assertTrue(vuelta.getBooleanExtra("PedidosActuales", false));
    }
}

/*
 * Covers choosing a delivery address from home and picking a phone on the order-confirmation
 * screen, against the test server. Addresses and phones are created with the helpers of
 * DireccionesTest and TelefonosTest. The flow runs through MainActivity's new-order dialog and
 * SeleccionarDireccion. The assertions check the values left in MiApp for later screens and what
 * the server stores. pedirDomicilio and abrioCategorias are package-visible so other tests can
 * reuse them.
 */
package com.prironex.wingz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.prironex.domicilio.CategoriaActivity;
import com.prironex.domicilio.ConfirmarPedidoActivity;

import ClasesJson.jsonCiudadesP;
import ClasesUtilidades.Utilidades;

import org.junit.Test;


public class PedidoDomicilioTest extends PruebaPantallas {
    /** From home: new order, delivery; the list of the client's addresses to pick from. */
    static SeleccionarDireccion pedirDomicilio(MainActivity main) {
        clic(main, R.id.butNuevoPedido);
        // The dialog's content may not exist yet when the click returns, so the test waits for the
        // delivery button.
        esperar(() -> ultimoDialogo().findViewById(R.id.butDomicilio) != null);
        ultimoDialogo().findViewById(R.id.butDomicilio).performClick();
        return (SeleccionarDireccion) siguiente(main);
    }

    static boolean abrioCategorias(MainActivity main) {
        // peekNextStartedActivity leaves the intent in place, so esperar can poll this repeatedly
        // without using it up.
        Intent i = shadowOf(main).peekNextStartedActivity();
        return i != null && i.getComponent().getClassName().equals(CategoriaActivity.class.getName());
    }

    @Test
    public void domicilioEscogeDireccionSeGeocodificaYSigueALasCategorias() throws Exception {
        String guid = entrar("pedido1@correo.co").getInfo().getClientGuid();
        DireccionesTest.direccion(guid, 2, "Calle 5 # 6-7", "Casa");
        MainActivity main = iniciar(MainActivity.class, null);
        SeleccionarDireccion seleccionar = pedirDomicilio(main);
        esperar(() -> fila(seleccionar, "Calle 5 # 6-7") != null);
        tocar(fila(seleccionar, "Calle 5 # 6-7"));

        Bundle e = shadowOf(seleccionar).getResultIntent().getExtras();
        // Right after picking, the address still has ZonaId -1 and zero coordinates, and the city
        // id passed to DireccionesTest.direccion comes back as CiudId.
        assertEquals("[Casa, Calle 5 # 6-7, -1, 2, Chía, 0.0, 0.0]", java.util.Arrays.asList(e.getString("Descripcion"), e.getString("Direccion"),
                e.getInt("ZonaId"), e.getInt("CiudId"), e.getString("NombreCiudad"), e.getDouble("Latitud"), e.getDouble("Longitud")).toString());
        assertTrue(e.getInt("DireccionId") > 0);
        volver(seleccionar, main);
        esperar(() -> abrioCategorias(main));
        MiApp app = (MiApp) main.getApplication();
        assertEquals(e.getInt("DireccionId"), app.DireccionId);
        assertEquals("Calle 5 # 6-7", app.Direccion);
        assertEquals("Chía", app.getciudadPSeleccionada().getNombre());
        assertEquals(4, app.ZonaSeleccionada.getVbrId());
        // Geocoding on the way to the categories stores ZonaId 2 on the address, while the app's
        // selected zone carries VbrId 4.
        assertTrue(get("/Srv.svc/x/Clientes/Direcciones/Get/All/" + guid).contains("\"ZonaId\":2"));
    }

    /** A new address outside the coverage is refused when geocoded, and from then on by its zone; one with its zone known goes on. */
    @Test
    public void zonaDeLaDireccionEscogida() throws Exception {
        String guid = entrar("pedido2@correo.co").getInfo().getClientGuid();
        DireccionesTest.direccion(guid, 7, "Calle 20 # 10-5", "Casa");
        DireccionesTest.direccion(guid, 4, "Carrera 43 # 1-1", "Oficina");
        // Geocodes the newest address, the one in Carrera 43, so it has its zone before the flow
        // starts while the Calle 20 one does not.
        post("/Srv.svc/Clientes/Direcciones/Upd/Geoc", "{\"ptDireccion\":{\"Id\":" + (ultimaDireccion(guid)) + ",\"GuidClient\":\"" + guid + "\"}}");
        MainActivity main = iniciar(MainActivity.class, null);

        SeleccionarDireccion seleccionar = pedirDomicilio(main);
        esperar(() -> fila(seleccionar, "Calle 20 # 10-5") != null);
        tocar(fila(seleccionar, "Calle 20 # 10-5"));
        volver(seleccionar, main);
        // The first pick of the uncovered address fails while being geocoded, with the generic
        // error.
        esperar(() -> "No fue posible procesar la solicitud. Por favor intenta nuevamente.".equals(alerta().getContentText()));

        SeleccionarDireccion otraVez = pedirDomicilio(main);
        esperar(() -> fila(otraVez, "Calle 20 # 10-5") != null);
        tocar(fila(otraVez, "Calle 20 # 10-5"));
        volver(otraVez, main);
        assertEquals("La dirección seleccionada no esta en nuestra area de cobertura de domicilio.\n\n"
                + "Te invitamos a acercarte a nuestros restaurante más cercano.", alerta().getContentText());
        // Lets a second of scheduler time pass to show that the categories never open after the
        // coverage message.
        pasar(1000);
        assertFalse(abrioCategorias(main));

        SeleccionarDireccion conZona = pedirDomicilio(main);
        esperar(() -> fila(conZona, "Carrera 43 # 1-1") != null);
        tocar(fila(conZona, "Carrera 43 # 1-1"));
        volver(conZona, main);
        esperar(() -> abrioCategorias(main));
        assertEquals(5, ((MiApp) main.getApplication()).ZonaSeleccionada.getVbrId());
    }

    private static int ultimaDireccion(String guid) throws Exception {
        String r = get("/Srv.svc/x/Clientes/Direcciones/Get/All/" + guid);
        // The greedy ".*" makes the capture the last "Id" in the response: for
        // ...{"Id":3,...},{"Id":4,...}... it yields 4. "ZonaId" never matches because the pattern
        // needs a quote right before Id.
        return Integer.parseInt(r.replaceAll(".*\"Id\":(\\d+).*", "$1"));
    }

    @Test
    public void confirmarPedidoEscogeTelefonoDeLaCiudadYMuestraLaDireccion() throws Exception {
        // As MainActivity leaves the app once an address in Bogotá is picked for delivery.
        String guid = entrar("pedido3@correo.co").getInfo().getClientGuid();
        // Only the phone created with city 1 should be offered, since city 1 is the selected city;
        // the one with city 4 must not appear.
        int id = TelefonosTest.telefono(guid, 1, "3001112233", "Celular");
        TelefonosTest.telefono(guid, 4, "3004445566", "Medellín");
        MiApp app = (MiApp) iniciar(MainActivity.class, null).getApplication();
        app.tipoVenta = Utilidades.TipoVenta.Domicilio;
        jsonCiudadesP.CiudadesPInfo bogota = new jsonCiudadesP.CiudadesPInfo();
        bogota.setId(1);
        bogota.setNombre("Bogotá");
        app.setciudadPSeleccionada(bogota);
        app.Direccion = "Carrera 7 # 1-10";
        // The zone is built from JSON with only these fields set, and ValoresPedido starts empty.
        app.ZonaSeleccionada = new com.google.gson.Gson().fromJson("{\"VbrId\":1,\"RecaMaxi\":6000,\"RecaMini\":3000,\"RecaPorc\":10}",
                ClasesJson.jsonZona.ZonaVentInfo.class);
        ConfirmarPedidoActivity confirmar = iniciar(ConfirmarPedidoActivity.class,
                new Intent(app, ConfirmarPedidoActivity.class).putExtra("ValoresPedido", new MiApp.ValoresPedido()));
        assertEquals("Carrera 7 # 1-10", ((TextView) confirmar.findViewById(R.id.txtDireccion)).getText().toString());

        clic(confirmar, R.id.butBuscarTelefono);
        TelefonosActivity telefonos = (TelefonosActivity) siguiente(confirmar);
        esperar(() -> fila(telefonos, "3001112233") != null);
        assertNull(fila(telefonos, "3004445566"));
        // Ticking the phone's checkbox picks it; returning the result fills the confirm screen and
        // stores the phone's id in MiApp.
        fila(telefonos, "3001112233").findViewById(R.id.checkBoxTelefono).performClick();
        volver(telefonos, confirmar);
        assertEquals("3001112233", ((TextView) confirmar.findViewById(R.id.txtTelefono)).getText().toString());
        assertEquals(id, app.TelefonoId);
    }
}

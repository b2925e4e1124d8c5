/*
 * Drives the delivery ordering path from start to finish. Each test registers a client address
 * through the service, walks the home screen to Domicilio and that address, then checks what the
 * app keeps in MiApp and what it shows. clienteConDireccion must run before pedirADomicilio,
 * because pedirADomicilio picks the first address row the service lists for that client. The hour
 * given to hora decides whether the 11:00 AM to 10:00 PM hours dialog interrupts the flow. An
 * address outside coverage leaves no zone selected.
 */
package com.prironex.domicilio;

import static org.junit.Assert.*;

import android.widget.GridView;
import android.widget.ListView;

import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.MainActivity;
import com.prironex.wingz.R;
import com.prironex.wingz.SeleccionarDireccion;

import org.junit.Test;

import com.google.gson.JsonParser;

import ClasesUtilidades.Utilidades;

public class DomicilioTest extends PruebaPedido {

    /** A client with one address in this town, its zone still to be found (as the app adds them); the address's body. */
    private static String clienteConDireccion(String email, int ciudad) throws Exception {
        // The client's guid comes from entrar, and the same guid keys both the add request and the
        // body this method returns.
        String guid = entrar(email).getInfo().getClientGuid();
        String r = post("/Srv.svc/Clientes/Direcciones/Add/Geoc", "{\"ptDireccion\":{\"GuidClient\":\"" + guid + "\",\"CiudId\":" + ciudad
                + ",\"Direccion\":\"Calle 100 # 10-20\",\"Descripcion\":\"Casa\"}}");
        // The service answers with the new address id under GuidAddress. The returned body carries
        // only guid, id and town, the shape that unaDireccionSinCobertura later posts to Upd/Geoc.
        int id = JsonParser.parseString(r).getAsJsonObject().getAsJsonObject("ClientesDireccionesAddGeocResult").get("GuidAddress").getAsInt();
        return "{\"ptDireccion\":{\"GuidClient\":\"" + guid + "\",\"Id\":" + id + ",\"CiudId\":" + ciudad + "}}";
    }

    /** Home → "Nuestros productos" → Domicilio → the client's first address. */
    private static MainActivity pedirADomicilio() {
        MainActivity main = inicio();
        tiposDeVenta(main).findViewById(R.id.butDomicilio).performClick();
        SeleccionarDireccion seleccion = abrir(main);
        // Row 0 of the address list holds its own list with the same id. The click goes to that
        // inner list's first row, which is the address just added.
        ListView porCiudad = seleccion.findViewById(R.id.listViewDirecciones);
        clicFila(fila(porCiudad, 0).findViewById(R.id.listViewDirecciones), 0);
        // Handing the selection back to MainActivity is what lets it open the categories that
        // callers then reach with abrir(main).
        devolver(main, seleccion);
        return main;
    }

    @Test
    public void domicilioDireccionZonaHorarioYCategorias() throws Exception {
        hora(15);
        clienteConDireccion("domicilio1@correo.co", 1);
        CategoriaActivity categorias = abrir(pedirADomicilio());
        assertEquals(Utilidades.TipoVenta.Domicilio, app().tipoVenta);
        assertEquals("Bogotá", app().getciudadPSeleccionada().getNombre());
        // Zone 1 carries the 3.000 minimum and 6.000 maximum delivery charge that
        // elDomicilioSeCobraDentroDelRangoDeLaZona relies on.
        assertEquals(1, app().ZonaSeleccionada.getVbrId());
        assertEquals(3000, app().ZonaSeleccionada.getRecaMini());
        assertEquals(6000, app().ZonaSeleccionada.getRecaMaxi());
        GridView grid = categorias.findViewById(R.id.gridCategorias);
        fila(grid, 0);
        assertEquals(6, grid.getAdapter().getCount());
    }

    @Test
    public void fueraDeHorarioSeMuestranLasHorasYSeSigueNavegando() throws Exception {
        hora(3);
        clienteConDireccion("domicilio2@correo.co", 1);
        MainActivity main = pedirADomicilio();
        // At hour 3 the hours dialog appears, yet once it is confirmed the categories still open
        // with the zone already set.
        confirmar(dialogo("El horario de atención es de 11:00 AM a 10:00 PM"));
        CategoriaActivity categorias = abrir(main);
        fila(categorias.findViewById(R.id.gridCategorias), 0);
        assertEquals(3000, app().ZonaSeleccionada.getRecaMini());
    }

    @Test
    public void elDomicilioSeCobraDentroDelRangoDeLaZona() throws Exception {
        hora(15);
        clienteConDireccion("domicilio3@correo.co", 1);
        ProductosActivity productos = productos(abrir(pedirADomicilio()), 2);
        ListView lista = productos.findViewById(R.id.listViewProductos);
        agregar(productos, 1);
        // The totals fit a unit price of 19.900 plus a fee of 10 %, cut to hundreds and held
        // between 3.000 and 6.000. One unit gives 19.900 + 3.000 = 22.900.
        esperar(() -> "Total: $22.900".equals(texto(productos, R.id.txtTotalProducto)));

        clicFila(lista, 1);
        android.app.Dialog detalle = dialogo("Pechuga apanada");
        detalle.findViewById(R.id.butMasDetalleProducto).performClick();
        detalle.findViewById(R.id.butAceptar).performClick();
        // One press of plus makes the detail add two units: 3 × 19.900 = 59.700, the fee 5.970 is
        // cut to 5.900, and the total is 65.600.
        esperar(() -> "Total: $65.600".equals(texto(productos, R.id.txtTotalProducto)));

        clicFila(lista, 1);
        detalle = dialogo("Pechuga apanada");
        for (int i = 0; i < 19; i++) detalle.findViewById(R.id.butMasDetalleProducto).performClick();
        detalle.findViewById(R.id.butAceptar).performClick();
        // Nineteen presses add twenty units: 23 × 19.900 = 457.700, the fee is capped at 6.000,
        // and the total is 463.700.
        esperar(() -> "Total: $463.700".equals(texto(productos, R.id.txtTotalProducto)));
    }

    @Test
    public void unaDireccionSinCoberturaLoDice() throws Exception {
        // The address is added in town 7 and sent again to Upd/Geoc before ordering starts. The
        // app then reports no coverage and leaves ZonaSeleccionada null.
        post("/Srv.svc/Clientes/Direcciones/Upd/Geoc", clienteConDireccion("domicilio4@correo.co", 7));
        pedirADomicilio();
        SweetAlertDialog aviso = (SweetAlertDialog) dialogo("no esta en nuestra area de cobertura de domicilio");
        assertTrue(aviso.getContentText().contains("domicilio.\n\nTe invitamos"));
        assertNull(app().ZonaSeleccionada);
    }
}

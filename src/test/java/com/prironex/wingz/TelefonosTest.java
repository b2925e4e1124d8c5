/*
 * Robolectric tests of the phone list and its add/edit screen. They cover the list grouped by city
 * with add, edit and delete, deleting a row after scrolling a shortened city list, and the
 * required-field alerts. They also cover the picker mode, opened with a "CiudadId" extra, which
 * returns the tapped phone as the activity result. Phones are seeded through the telefono helper,
 * rows are found with fila, and screen texts are compared as one string joined with "|". Where the
 * service record matters, a GET on the client's phone list confirms it.
 */
package com.prironex.wingz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import ClasesJson.jsonCiudadesP;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;

public class TelefonosTest extends PruebaPantallas {

    /** Adds a phone for the client straight at the stand-in; returns its id. */
    static int telefono(String guid, int ciudad, String telefono, String descripcion) throws Exception {
        // The JSON is built by concatenation with Id 0 for a new phone, ZonaId -1 and type MOV.
        // Arguments are inserted raw, so they must not contain quotes or backslashes.
        String r = post("/Srv.svc/Clientes/Telefonos/Add", "{\"ptTelefono\":{\"Id\":0,\"ZonaId\":-1,\"CiudId\":" + ciudad + ",\"Telefono\":\""
                + telefono + "\",\"Descripcion\":\"" + descripcion + "\",\"Tipo\":\"MOV\",\"GuidClient\":\"" + guid + "\"}}");
        // The new phone's id comes back as a number in the result's GuidAddress field.
        return com.google.gson.JsonParser.parseString(r).getAsJsonObject().getAsJsonObject("ClientesTelefonosAddResult").get("GuidAddress").getAsInt();
    }

    @Test
    public void misTelefonosAgrupadosAgregarEditarYBorrar() throws Exception {
        String guid = entrar("telefonos1@correo.co").getInfo().getClientGuid();
        // City id 1 is listed under "Bogotá", as the text assertion below shows.
        telefono(guid, 1, "6011234", "Casa");
        MainActivity main = iniciar(MainActivity.class, null);
        clic(main, R.id.butMiCuenta);
        // The phone list is reached through the account dialog that butMiCuenta opens.
        ultimoDialogo().findViewById(R.id.butMisTelefonos).performClick();
        TelefonosActivity lista = (TelefonosActivity) siguiente(main);
        esperar(() -> fila(lista, "6011234") != null);

        clic(lista, R.id.butAgregarTelefono);
        AgregarEditarTelefonosActivity agregar = (AgregarEditarTelefonosActivity) siguiente(lista);
        escogerCiudad(agregar, "Medellín");
        escribir(agregar, R.id.txtDescripcion, "Celular");
        escribir(agregar, R.id.txtCelular, "3001234567");
        clic(agregar, R.id.butGuardarActualizar);
        esperar(agregar::isFinishing);
        volver(agregar, lista);
        esperar(() -> fila(lista, "3001234567") != null);
        // Texts read in screen order: the title, then each city header followed by its rows'
        // description and number. The Medellín phone forms its own group after Bogotá.
        assertEquals("Mis teléfonos|Bogotá|Casa|6011234|Medellín|Celular|3001234567|", textos(lista.getWindow().getDecorView()));

        // Edit it: another number, description and city.
        fila(lista, "3001234567").findViewById(R.id.butEditar).performClick();
        AgregarEditarTelefonosActivity editar = (AgregarEditarTelefonosActivity) siguiente(lista);
        escogerCiudad(editar, "Bogotá");
        escribir(editar, R.id.txtDescripcion, "Trabajo");
        escribir(editar, R.id.txtCelular, "3109876543");
        clic(editar, R.id.butGuardarActualizar);
        esperar(editar::isFinishing);
        volver(editar, lista);
        esperar(() -> fila(lista, "3109876543") != null);
        // Moving the phone to Bogotá empties the Medellín group, which disappears, and the edited
        // row joins Bogotá after Casa.
        assertEquals("Mis teléfonos|Bogotá|Casa|6011234|Trabajo|3109876543|", textos(lista.getWindow().getDecorView()));

        fila(lista, "6011234").findViewById(R.id.butBorrar).performClick();
        // The confirmation names the phone by its description.
        assertEquals("¿Esta seguro de eliminar el teléfono Casa?", alerta().getContentText());
        alerta().getConfirmButton().performClick();
        // Time is advanced 400 ms on each poll, so a removal that happens after a delay can
        // finish.
        esperar(() -> { pasar(400); return fila(lista, "6011234") == null; });
        assertEquals("Mis teléfonos|Bogotá|Trabajo|3109876543|", textos(lista.getWindow().getDecorView()));
    }

    /** A city's list that shows fewer rows than it holds is scrolled down; a lower row is deleted. */
    @Test
    public void borrarUnTelefonoDeLaListaDesplazada() throws Exception {
        String guid = sesion("telefonos4@correo.co");
        // Five phones, 6010001 to 6010005, all in city 1 and so in one group.
        for (int i = 1; i <= 5; i++) telefono(guid, 1, "601000" + i, "Casa");
        TelefonosActivity lista = iniciar(TelefonosActivity.class, null);
        esperar(() -> fila(lista, "6010005") != null);
        // The row's parent is its city's ListView. Shrinking it to 200 pixels and scrolling by 400
        // puts the last row in view only after scrolling.
        ListView ciudad = (ListView) fila(lista, "6010005").getParent();
        ciudad.getLayoutParams().height = 200;
        ciudad.requestLayout();
        dibujar(lista);
        ciudad.scrollListBy(400);

        fila(lista, "6010005").findViewById(R.id.butBorrar).performClick();
        alerta().getConfirmButton().performClick();
        // One of the five rows is gone, and the GET checks that the service no longer holds the
        // number.
        esperar(() -> { pasar(400); return ciudad.getAdapter().getCount() == 4; });
        assertFalse(get("/Srv.svc/x/Clientes/Telefonos/Get/" + guid).contains("6010005"));
    }

    @Test
    public void agregarTelefonoPideCiudadDescripcionYNumero() throws Exception {
        sesion("telefonos2@correo.co");
        TelefonosActivity lista = iniciar(TelefonosActivity.class, null);
        clic(lista, R.id.butAgregarTelefono);
        AgregarEditarTelefonosActivity agregar = (AgregarEditarTelefonosActivity) siguiente(lista);
        // Each save raises one alert for the first missing field, in the order city, description,
        // number.
        clic(agregar, R.id.butGuardarActualizar);
        assertEquals("Debe de seleccionar una ciudad.", alerta().getContentText());
        escogerCiudad(agregar, "Soacha");
        clic(agregar, R.id.butGuardarActualizar);
        assertEquals("Debe de ingresar una descripción.", alerta().getContentText());
        escribir(agregar, R.id.txtDescripcion, "Casa");
        clic(agregar, R.id.butGuardarActualizar);
        assertEquals("Debe de ingresar un teléfono.", alerta().getContentText());
        assertFalse(agregar.isFinishing());
    }

    /** As ConfirmarPedidoActivity opens it: the order's city only; an added phone stays in that city; a row tap picks. */
    @Test
    public void escogerTelefonoDeLaCiudadDelPedido() throws Exception {
        String guid = sesion("telefonos3@correo.co");
        // This phone is in city 4, so it must not show in a list limited to city 1.
        telefono(guid, 4, "3004445566", "Medellín");
        jsonCiudadesP.CiudadesPInfo bogota = new jsonCiudadesP.CiudadesPInfo();
        bogota.setId(1);
        bogota.setNombre("Bogotá");
        ((MiApp) RuntimeEnvironment.getApplication()).setciudadPSeleccionada(bogota);
        TelefonosActivity lista = iniciar(TelefonosActivity.class, new Intent(RuntimeEnvironment.getApplication(), TelefonosActivity.class).putExtra("CiudadId", 1));
        // No city-1 phone exists yet, so the wait is for the adapter, not for a row.
        esperar(() -> ((ListView) lista.findViewById(R.id.listViewTelefonos)).getAdapter() != null);

        clic(lista, R.id.butAgregarTelefono);
        AgregarEditarTelefonosActivity agregar = (AgregarEditarTelefonosActivity) siguiente(lista);
        assertEquals("Bogotá", ((TextView) agregar.findViewById(R.id.txtNombreCiudad)).getText().toString());
        escribir(agregar, R.id.txtDescripcion, "Oficina");
        escribir(agregar, R.id.txtCelular, "6017654");
        clic(agregar, R.id.butGuardarActualizar);
        esperar(agregar::isFinishing);
        volver(agregar, lista);
        esperar(() -> fila(lista, "6017654") != null);
        // Only the Bogotá group appears, which confirms the city-4 phone is filtered out.
        assertEquals("Mis teléfonos|Bogotá|Oficina|6017654|", textos(lista.getWindow().getDecorView()));

        // Tapping a row in this mode finishes the screen with the number and its id. The id must
        // match the service record saved with description "Oficina".
        tocar(fila(lista, "6017654"));
        assertTrue(lista.isFinishing());
        Intent r = shadowOf(lista).getResultIntent();
        assertEquals("6017654", r.getStringExtra("Telefono"));
        assertTrue(get("/Srv.svc/x/Clientes/Telefonos/Get/" + guid).contains("{\"Id\":" + r.getIntExtra("TelefonoId", 0) + ",\"Descripcion\":\"Oficina\""));
    }
}

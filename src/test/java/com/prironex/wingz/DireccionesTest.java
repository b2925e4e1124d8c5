/*
 * Tests for the address screens: the list grouped by city with adding, editing and deleting, the
 * order of checks on the add form, deleting from a scrolled list, and cancelling a delete.
 * Addresses are created on the service through direccion before a screen opens. Results are
 * checked on screen through textos, which joins the visible texts with "|", and on the service
 * through the Clientes/Direcciones/Get/All endpoint for the client's GUID.
 */
package com.prironex.wingz;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.prironex.sweetalert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DireccionesTest extends PruebaPantallas {

    /** Adds an address for the client straight at the stand-in. */
    static void direccion(String guid, int ciudad, String direccion, String etiqueta) throws Exception {
        // Descripcion receives the label such as Casa or Otro and Direccion the street; Id is 0
        // and ZonaId is -1, and CiudId is the city number.
        post("/Srv.svc/Clientes/Direcciones/Add/Geoc", "{\"ptDireccion\":{\"Id\":0,\"ZonaId\":-1,\"CiudId\":" + ciudad
                + ",\"Direccion\":\"" + direccion + "\",\"Descripcion\":\"" + etiqueta + "\",\"GuidClient\":\"" + guid + "\"}}");
    }

    @Test
    public void misDireccionesAgrupadasAgregarEditarYBorrar() throws Exception {
        String guid = entrar("direcciones1@correo.co").getInfo().getClientGuid();
        direccion(guid, 1, "Carrera 7 # 1-10", "Casa");
        // The address list is reached through the account dialog, as a user would reach it.
        MainActivity main = iniciar(MainActivity.class, null);
        clic(main, R.id.butMiCuenta);
        ultimoDialogo().findViewById(R.id.butMisDirecciones).performClick();
        DireccionesActivity lista = (DireccionesActivity) siguiente(main);
        esperar(() -> fila(lista, "Carrera 7 # 1-10") != null);

        // Add one in another city, picked from the list of cities.
        clic(lista, R.id.butAgregarDireccion);
        AgregarEditarDireccionesActivity agregar = (AgregarEditarDireccionesActivity) siguiente(lista);
        escogerCiudad(agregar, "Chía");
        // The street goes into txtCelular and the extra into txtDescripcion; the list later shows
        // both joined by a space.
        escribir(agregar, R.id.txtCelular, "Calle 3 # 4-5");
        escribir(agregar, R.id.txtDescripcion, "Apto 301");
        // The label chosen becomes the group line above the address.
        agregar.findViewById(R.id.checkBoxOtro).performClick();
        clic(agregar, R.id.butGuardarActualizar);
        esperar(agregar::isFinishing);
        // volver returns from the form to the list so that the list can refresh.
        volver(agregar, lista);
        esperar(() -> fila(lista, "Calle 3 # 4-5 Apto 301") != null);
        // Each city shows its name, then each address as its label followed by the street and
        // extra, so "Chía|Otro|Calle 3 # 4-5 Apto 301" is the new entry.
        assertEquals("Mis direcciones|Bogotá|Casa|Carrera 7 # 1-10|Chía|Otro|Calle 3 # 4-5 Apto 301|",
                textos(lista.getWindow().getDecorView()));

        // Edit it: the label moves from one box to another.
        fila(lista, "Calle 3 # 4-5 Apto 301").findViewById(R.id.butEditar).performClick();
        AgregarEditarDireccionesActivity editar = (AgregarEditarDireccionesActivity) siguiente(lista);
        editar.findViewById(R.id.checkBoxOficina).performClick();
        clic(editar, R.id.butGuardarActualizar);
        esperar(editar::isFinishing);
        volver(editar, lista);
        // Editing keeps the city and address and moves the entry under Oficina.
        esperar(() -> textos(lista.getWindow().getDecorView()).contains("Chía|Oficina|Calle 3 # 4-5 Apto 301|"));

        // Delete the first one after confirming.
        fila(lista, "Carrera 7 # 1-10").findViewById(R.id.butBorrar).performClick();
        // The question names the address by its label, not by its street.
        assertEquals("¿Esta seguro de eliminar la direccion Casa?", alerta().getContentText());
        alerta().getConfirmButton().performClick();
        // Each poll advances 400 ms, so steps after the confirm that wait on time can run before
        // the row is looked for again.
        esperar(() -> { pasar(400); return fila(lista, "Carrera 7 # 1-10") == null; });
        assertEquals("Mis direcciones|Bogotá|Chía|Oficina|Calle 3 # 4-5 Apto 301|", textos(lista.getWindow().getDecorView()));
    }

    /** A city's list that shows fewer rows than it holds (on a phone, long addresses wrap) is scrolled down; a lower row is deleted. */
    @Test
    public void borrarUnaDireccionDeLaListaDesplazada() throws Exception {
        // Five addresses in city 1 give one group with five rows.
        String guid = sesion("direcciones4@correo.co");
        for (int i = 1; i <= 5; i++) direccion(guid, 1, "Calle " + i, "Otro");
        DireccionesActivity lista = iniciar(DireccionesActivity.class, null);
        esperar(() -> fila(lista, "Calle 5") != null);
        ListView ciudad = (ListView) fila(lista, "Calle 5").getParent();
        // A height of 200 px keeps the five rows from all fitting in the list.
        ciudad.getLayoutParams().height = 200;
        ciudad.requestLayout();
        // The list is laid out before scrolling, since a list that has not been measured has
        // nothing to scroll.
        dibujar(lista);
        // Scrolling by 400 px brings the lower rows into view, so the row deleted is one not shown
        // at first.
        ciudad.scrollListBy(400);

        fila(lista, "Calle 5").findViewById(R.id.butBorrar).performClick();
        alerta().getConfirmButton().performClick();
        // Five rows become four once the delete goes through.
        esperar(() -> { pasar(400); return ciudad.getAdapter().getCount() == 4; });
        // The service must have lost the address too, not only the screen.
        assertFalse(get("/Srv.svc/x/Clientes/Direcciones/Get/All/" + guid).contains("Calle 5"));
    }

    @Test
    public void agregarDireccionPideCiudadDescripcionDireccionYEtiqueta() throws Exception {
        String guid = sesion("direcciones2@correo.co");
        DireccionesActivity lista = iniciar(DireccionesActivity.class, null);
        clic(lista, R.id.butAgregarDireccion);
        AgregarEditarDireccionesActivity agregar = (AgregarEditarDireccionesActivity) siguiente(lista);
        // The checks run in this order: city, description, address, label; each step fixes one and
        // triggers the next.
        clic(agregar, R.id.butGuardarActualizar);
        assertEquals("Debe de seleccionar una ciudad.", alerta().getContentText());
        escogerCiudad(agregar, "Envigado");
        clic(agregar, R.id.butGuardarActualizar);
        assertEquals("Debe de ingresar una descripción.", alerta().getContentText());
        escribir(agregar, R.id.txtDescripcion, "Int 2");
        clic(agregar, R.id.butGuardarActualizar);
        assertEquals("Debe de ingresar una dirección.", alerta().getContentText());
        escribir(agregar, R.id.txtCelular, "Calle 9");
        agregar.findViewById(R.id.checkBoxCasa).performClick();
        // A second click unchecks Casa, so no label is chosen and the label check is reached.
        agregar.findViewById(R.id.checkBoxCasa).performClick();
        clic(agregar, R.id.butGuardarActualizar);
        assertEquals("Debe seleccionar una opción entre casa, oficina u otro.", alerta().getContentText());

        agregar.findViewById(R.id.checkBoxOficina).performClick();
        // Checking Casa unchecks Oficina, so at most one label is checked at a time.
        agregar.findViewById(R.id.checkBoxCasa).performClick();
        assertFalse(((CheckBox) agregar.findViewById(R.id.checkBoxOficina)).isChecked());
        clic(agregar, R.id.butGuardarActualizar);
        esperar(agregar::isFinishing);
        // The saved record shows the result: label Casa, street and extra joined as "Calle 9 Int
        // 2", and CiudId 5 for Envigado.
        assertTrue(get("/Srv.svc/x/Clientes/Direcciones/Get/All/" + guid).contains(
                "\"Descripcion\":\"Casa\",\"Direccion\":\"Calle 9 Int 2\",\"CiudId\":5"));
    }

    @Test
    public void agregarSinEtiquetaDeEntradaPideEtiqueta() throws Exception {
        sesion("direcciones5@correo.co");
        // Opened to add with the city given in the extras, so the city check passes and only the
        // label is missing.
        AgregarEditarDireccionesActivity agregar = iniciar(AgregarEditarDireccionesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AgregarEditarDireccionesActivity.class)
                        .putExtra("Agregar", true).putExtra("NombreCiudad", "Bogotá").putExtra("IdCiudad", 1));
        escribir(agregar, R.id.txtCelular, "Calle 9");
        escribir(agregar, R.id.txtDescripcion, "Int 2");
        clic(agregar, R.id.butGuardarActualizar);
        assertEquals("Debe seleccionar una opción entre casa, oficina u otro.", alerta().getContentText());
        // The form stays open while the label error is shown.
        assertFalse(agregar.isFinishing());
    }

    @Test
    public void borrarDireccionSeCancelaConNo() throws Exception {
        String guid = sesion("direcciones3@correo.co");
        direccion(guid, 1, "Carrera 8 # 2-20", "Casa");
        DireccionesActivity lista = iniciar(DireccionesActivity.class, null);
        esperar(() -> fila(lista, "Carrera 8 # 2-20") != null);
        fila(lista, "Carrera 8 # 2-20").findViewById(R.id.butBorrar).performClick();
        SweetAlertDialog pregunta = alerta();
        assertEquals("Eliminar dirección", pregunta.getTitleText());
        // Choosing No must leave both the row and the service record in place.
        pregunta.getCancelButton().performClick();
        // Time is advanced so that the dialog can finish closing before isShowing is checked.
        pasar(400);
        assertFalse(pregunta.isShowing());
        assertNotNull(fila(lista, "Carrera 8 # 2-20"));
        assertTrue(get("/Srv.svc/x/Clientes/Direcciones/Get/All/" + guid).contains("Carrera 8 # 2-20"));
    }
}

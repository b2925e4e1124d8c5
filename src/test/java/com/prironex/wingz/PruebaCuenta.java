/*
 * Helpers for login, account and home screen tests: they call the web service over HTTP to create
 * clients, check credentials and read stored client data, and drive or read the views of running
 * activities. Passwords are hashed with Utilidades.sha1 before sending, as the app sends them.
 * terminarTareas and esperarAlerta rely on esperar from PruebaApp, which keeps idling the main
 * looper, so background AsyncTasks and their results can finish while a test waits.
 */
package com.prironex.wingz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prironex.sweetalert.SweetAlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import ClasesJson.jsonInicioSesion;
import ClasesJson.jsonRegistrarCliente;
import ClasesUtilidades.Utilidades;

/** Ayudas de las pruebas de inicio, cuenta y pantalla principal. */
public abstract class PruebaCuenta extends PruebaApp {

    /** Crea un cliente en el servicio sin guardar sesión en la app. */
    protected static void crearCliente(String email, String documento, String clave) throws Exception {
        // Unlike entrar in PruebaApp, no session file is written, so the app starts logged out;
        // the document number comes from the caller.
        jsonRegistrarCliente.registrarCliente r = new jsonRegistrarCliente.registrarCliente();
        r.TipoDocu = 1; r.NumeDocu = documento; r.Nombres = "Luis"; r.Apellidos = "Mora";
        r.Email = email; r.Genero = "M"; r.FechNaci = ""; r.Clave = Utilidades.sha1(clave); r.EnviMail = "NO";
        jsonRegistrarCliente.jsonRegistrar cuerpo = new jsonRegistrarCliente.jsonRegistrar();
        cuerpo.ptCliente = r;
        // The reply is discarded; an HTTP error status makes getInputStream in post throw.
        post("/Srv.svc/Clientes/Add", new Gson().toJson(cuerpo));
    }

    /** Lo que responde el servicio al iniciar sesión con ese correo y esa clave. */
    protected static jsonInicioSesion.IdentificacionResult validar(String email, String clave) throws Exception {
        jsonInicioSesion.InicioSesionEmail e = new jsonInicioSesion.InicioSesionEmail();
        // The plain password is hashed here, so callers pass it as the user would type it.
        e.Email = email; e.Clave = Utilidades.sha1(clave);
        jsonInicioSesion.ptValidacion v = new jsonInicioSesion.ptValidacion();
        v.ptValidacion = e;
        return new Gson().fromJson(post("/Srv.svc/Clientes/Validacion/Email", new Gson().toJson(v)),
                jsonInicioSesion.ClientesValidacionEmailResult.class).getClientesValidacionEmailResult();
    }

    /** Los datos del cliente como los guarda el servicio (Clientes/Get2). */
    protected static JsonObject datosCliente(String guid) throws Exception {
        // A GET of the client's record by guid; the reply is parsed and the Info object inside
        // ClientesGet2Result is returned.
        try (InputStream i = new URL(servidor.getUrl() + "/srv.svc/clave/Clientes/Get2/" + guid).openStream()) {
            return JsonParser.parseString(new String(i.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("ClientesGet2Result").getAsJsonObject("Info");
        }
    }

    /** Espera a que terminen las tareas en segundo plano ya lanzadas y sus onPostExecute. */
    protected static void terminarTareas() {
        AtomicBoolean hecho = new AtomicBoolean();
        // SERIAL_EXECUTOR runs one task at a time in submission order, so this marker runs only
        // after each AsyncTask queued before it there; tasks sent to other executors are not
        // waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> hecho.set(true));
        esperar(hecho::get);
        // A last idle runs any onPostExecute those tasks posted to the main looper after the
        // marker was seen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** El SweetAlertDialog en pantalla con ese texto, o null. */
    protected static SweetAlertDialog alerta(String texto) {
        // Searches every dialog shown during the test, not only the latest, and skips dismissed
        // ones; texto must not be null.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SweetAlertDialog && d.isShowing() && texto.equals(((SweetAlertDialog) d).getContentText())) {
                return (SweetAlertDialog) d;
            }
        }
        return null;
    }

    /**
     * Waits until such an alert shows, failing after esperar's ten-second limit, then looks it up
     * again to return it.
     */
    protected static SweetAlertDialog esperarAlerta(String texto) {
        esperar(() -> alerta(texto) != null);
        return alerta(texto);
    }

    /**
     * Sets the text directly, with no key events or keyboard; TextWatchers on the field still
     * fire.
     */
    protected static void escribir(Activity a, int id, String texto) {
        ((TextView) a.findViewById(id)).setText(texto);
    }

    protected static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The error the field shows after validation, or null when none is set.
     */
    protected static CharSequence error(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getError();
    }

    protected static NavigationView menuLateral(Activity main) {
        return main.findViewById(R.id.nav_view);
    }

    /** Elige una entrada del menú lateral como lo hace el usuario. */
    protected static void elegirDelMenu(Activity main, int id) {
        // Runs the item's action through the menu, as a tap in the drawer would, without opening
        // the drawer.
        menuLateral(main).getMenu().performIdentifierAction(id, 0);
    }

    /** Los textos de la cabecera del menú lateral. */
    protected static String cabecera(Activity main) {
        // Collects the text of each TextView in every header view, one per line.
        NavigationView nav = menuLateral(main);
        StringBuilder sb = new StringBuilder();
        for (int h = 0; h < nav.getHeaderCount(); h++) textos(nav.getHeaderView(h), sb);
        return sb.toString();
    }

    /**
     * Unlike textos in PruebaPantallas, this walk also keeps hidden views, empty texts and
     * buttons, since Button is a TextView.
     */
    private static void textos(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}

package com.prironex.wingz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import ClasesJson.jsonInicioSesion;
import ClasesJson.jsonRegistrarCliente;
import ClasesUtilidades.Utilidades;

import org.robolectric.RuntimeEnvironment;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import servidor.ServidorWingz;

/** Base of the app's tests: the web service's stand-in on a free port, Constantes pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {
    protected static ServidorWingz servidor;

    @Before
    public void arrancarServidor() throws Exception {
        if (servidor == null) {
            servidor = new ServidorWingz(0);
            servidor.start();
            System.setProperty("wingz.servidor", servidor.getUrl());
        }
        // Each test is a new process: on a phone the manifest's FacebookInitProvider hands the SDK
        // the new app, which DiviListCarrito reads back. Robolectric creates no providers and keeps
        // the SDK's static state; the SDK's own start would call Facebook's servers, so only its
        // context is set here.
        Field contexto = FacebookSdk.class.getDeclaredField("applicationContext");
        contexto.setAccessible(true);
        contexto.set(null, RuntimeEnvironment.getApplication());
        Field iniciado = FacebookSdk.class.getDeclaredField("sdkInitialized");
        iniciado.setAccessible(true);
        iniciado.set(null, true);
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks talk to the stand-in). */
    protected static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > fin) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    protected static <T extends Activity> T iniciar(Class<T> clase, Intent intent) {
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(clase) : Robolectric.buildActivity(clase, intent);
        return c.setup().get();
    }

    /** The next activity of the app that the given one started, created and resumed. */
    protected static Activity siguiente(Activity desde) {
        Intent i = shadowOf(desde).getNextStartedActivity();
        // Permission requests go to the system's dialog, not to a screen of the app.
        while (i != null && i.getComponent() == null) i = shadowOf(desde).getNextStartedActivity();
        if (i == null) throw new AssertionError("no activity started");
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
            return Robolectric.buildActivity(c, i).setup().get();
        } catch (ClassNotFoundException e) { throw new RuntimeException(e); }
    }

    /** POSTs a body to the stand-in and returns its reply. */
    protected static String post(String ruta, String cuerpo) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(servidor.getUrl() + ruta).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) { o.write(cuerpo.getBytes(StandardCharsets.UTF_8)); }
        try (InputStream i = c.getInputStream()) { return new String(i.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /** Registers a client at the stand-in and saves its session file, as a login does; the next start restores it. */
    protected static jsonInicioSesion.IdentificacionResult entrar(String email) throws Exception {
        jsonRegistrarCliente.registrarCliente r = new jsonRegistrarCliente.registrarCliente();
        r.TipoDocu = 1; r.NumeDocu = String.valueOf(Math.abs(email.hashCode())); r.Nombres = "Ana"; r.Apellidos = "Ruiz";
        r.Email = email; r.Genero = "F"; r.FechNaci = "1990-01-01"; r.Clave = Utilidades.sha1("clave123"); r.EnviMail = "N";
        jsonRegistrarCliente.jsonRegistrar cuerpo = new jsonRegistrarCliente.jsonRegistrar();
        cuerpo.ptCliente = r;
        post("/Srv.svc/Clientes/Add", new Gson().toJson(cuerpo));
        jsonInicioSesion.InicioSesionEmail e = new jsonInicioSesion.InicioSesionEmail();
        e.Email = email; e.Clave = r.Clave;
        jsonInicioSesion.ptValidacion v = new jsonInicioSesion.ptValidacion();
        v.ptValidacion = e;
        jsonInicioSesion.IdentificacionResult sesion = new Gson().fromJson(post("/Srv.svc/Clientes/Validacion/Email", new Gson().toJson(v)),
                jsonInicioSesion.ClientesValidacionEmailResult.class).getClientesValidacionEmailResult();
        Utilidades.guardarSesion(RuntimeEnvironment.getApplication().getFilesDir(), new Gson().toJson(sesion));
        return sesion;
    }

    protected static Dialog ultimoDialogo() { return ShadowDialog.getLatestDialog(); }

    protected static void clic(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }
}

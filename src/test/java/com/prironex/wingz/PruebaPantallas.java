package com.prironex.wingz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prironex.sweetalert.SweetAlertDialog;

import org.robolectric.shadows.ShadowDialog;

import org.junit.After;
import org.junit.Before;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;

/** Helpers of the account, address, phone and order screens' tests. */
public abstract class PruebaPantallas extends PruebaApp {
    /** A weekday afternoon: every restaurant open. */
    static final LocalDateTime HORA = LocalDateTime.of(2026, 3, 10, 15, 0);
    private Clock reloj;

    @Before
    public void restaurantesAbiertos() {
        reloj = servidor.reloj;
        servidor.fijarHora(HORA);
    }

    @After
    public void relojComoEstaba() {
        servidor.reloj = reloj;
    }

    /** Hands the result of the finished child to the activity that started it. */
    static void volver(Activity hijo, Activity padre) {
        assertTrue("la pantalla no se cerró", hijo.isFinishing());
        shadowOf(padre).receiveResult(hijo.getIntent(), shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
    }

    /** Lays the screen out, so its lists (and lists inside their rows) hold their rows as children. */
    static void dibujar(Activity a) {
        View raiz = a.getWindow().getDecorView();
        raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 480, 4000);
    }

    /** Lets animations and delayed work of the main looper run. */
    static void pasar(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The list row (a direct child of a ListView, at any depth) that shows this text, or null. */
    static View fila(View v, String texto) {
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) {
            View f = v;
            while (f.getParent() instanceof View && !(f.getParent() instanceof ListView)) f = (View) f.getParent();
            return f.getParent() instanceof ListView ? f : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = fila(((ViewGroup) v).getChildAt(i), texto);
                if (f != null) return f;
            }
        }
        return null;
    }

    static View fila(Activity a, String texto) {
        dibujar(a);
        return fila(a.getWindow().getDecorView(), texto);
    }

    /** The texts shown under v, in order, joined by "|". */
    static String textos(View v) {
        StringBuilder b = new StringBuilder();
        juntar(v, b);
        return b.toString();
    }

    private static void juntar(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && !(v instanceof android.widget.Button) && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) juntar(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /** The last SweetAlertDialog shown (the loading panel is a plain Dialog). */
    static SweetAlertDialog alerta() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d instanceof SweetAlertDialog) return (SweetAlertDialog) d;
        }
        return null;
    }

    /** A client logged in (as MainActivity leaves it), for tests that start past the home screen; returns its guid. */
    static String sesion(String email) throws Exception {
        ClasesJson.jsonInicioSesion.IdentificacionResult r = entrar(email);
        ((MiApp) org.robolectric.RuntimeEnvironment.getApplication()).setUsuarioLogin(r);
        return r.getInfo().getClientGuid();
    }

    /** GETs a path of the stand-in and returns its reply. */
    static String get(String ruta) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(servidor.getUrl() + ruta).openConnection();
        try (java.io.InputStream i = c.getInputStream()) { return new String(i.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8); }
    }

    /** Taps a list row, as a finger does. */
    static void tocar(View fila) {
        ListView lista = (ListView) fila.getParent();
        lista.performItemClick(fila, lista.getPositionForView(fila), 0);
    }

    /** Opens the list of cities from the screen's city box and picks this one. */
    static void escogerCiudad(Activity a, String ciudad) {
        a.findViewById(R.id.relativeLayoutCiudad).performClick();
        Activity ciudades = siguiente(a);
        esperar(() -> fila(ciudades, ciudad) != null);
        tocar(fila(ciudades, ciudad));
        volver(ciudades, a);
    }

    static void escribir(Activity a, int id, String texto) {
        ((TextView) a.findViewById(id)).setText(texto);
    }
}

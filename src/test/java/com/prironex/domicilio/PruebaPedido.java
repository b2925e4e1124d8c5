package com.prironex.domicilio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.prironex.sweetalert.SweetAlertDialog;
import com.prironex.wingz.MainActivity;
import com.prironex.wingz.MiApp;
import com.prironex.wingz.PruebaApp;
import com.prironex.wingz.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.LocalDateTime;

import ClasesUtilidades.BadgeView;
import servidor.ServidorWingz;

/** Helpers of the ordering tests: the way from home to the catalogue, lists, dialogs and the device position. */
public abstract class PruebaPedido extends PruebaApp {

    @After
    public void relojReal() {
        servidor.reloj = Clock.system(ServidorWingz.ZONA);
        controles.clear();
    }

    /** The chain's clock at this hour of an ordinary day (opening hours). */
    protected static void hora(int h) {
        servidor.fijarHora(LocalDateTime.of(2025, 3, 12, h, 0));
    }

    protected static MiApp app() {
        return (MiApp) RuntimeEnvironment.getApplication();
    }

    protected static MainActivity inicio() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static final java.util.Map<Activity, ActivityController<?>> controles = new java.util.HashMap<>();

    /**
     * The activity started last (by any screen), created and resumed; its intent stays its own.
     * Permission requests are left aside.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T abrir(Activity desde) {
        esperar(() -> {
            Intent i = shadowOf(desde).peekNextStartedActivity();
            if (i != null && i.getComponent() == null) shadowOf(desde).getNextStartedActivity();
            return i != null && i.getComponent() != null;
        });
        Intent i = shadowOf(desde).getNextStartedActivity();
        try {
            ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
            controles.put(c.get(), c);
            return c.get();
        } catch (ClassNotFoundException e) { throw new RuntimeException(e); }
    }

    /** The user comes back to this screen (another one on top of it closed). */
    protected static void reanudar(Activity a) {
        controles.get(a).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen is destroyed (it finished and left the stack). */
    protected static void destruir(Activity a) {
        controles.get(a).destroy();
    }

    /** The window of this screen gains or loses the focus (as when a dialog opens over it and closes). */
    protected static void foco(Activity a, boolean tiene) {
        controles.get(a).windowFocusChanged(tiene);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished child's result back to the activity that started it for a result. */
    protected static void devolver(Activity padre, Activity hija) {
        shadowOf(padre).receiveResult(hija.getIntent(), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
    }

    /** The dialog on screen whose texts contain this, waiting for it. */
    protected static Dialog dialogo(String texto) {
        Dialog[] d = new Dialog[1];
        esperar(() -> (d[0] = buscarDialogo(texto)) != null);
        return d[0];
    }

    protected static Dialog buscarDialogo(String texto) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d.isShowing() && contiene(d.getWindow().getDecorView(), texto)) return d;
        }
        return null;
    }

    private static boolean contiene(View v, String texto) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(texto)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (contiene(((ViewGroup) v).getChildAt(i), texto)) return true;
        }
        return false;
    }

    protected static void confirmar(Dialog d) {
        ((SweetAlertDialog) d).getConfirmButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void cerrar(Dialog d) {
        d.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at this position of a list or grid, laid out as on screen. */
    protected static View fila(AbsListView lista, int posicion) {
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > posicion);
        if (posicion < lista.getFirstVisiblePosition() || posicion >= lista.getFirstVisiblePosition() + lista.getChildCount()) {
            lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            lista.layout(0, 0, 1080, 20000);
        }
        return lista.getChildAt(posicion - lista.getFirstVisiblePosition());
    }

    protected static void clicFila(AbsListView lista, int posicion) {
        View v = fila(lista, posicion);
        lista.performItemClick(v, posicion, lista.getItemIdAtPosition(posicion));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** The texts of this view in every row of a list, in order. */
    protected static java.util.List<String> textos(AbsListView lista, int id) {
        java.util.List<String> r = new java.util.ArrayList<>();
        fila(lista, 0);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) r.add(texto(fila(lista, i), id));
        return r;
    }

    protected static String texto(Activity a, int id) {
        return texto(a.getWindow().getDecorView(), id);
    }

    /** Picks the item at this position of a list dialog ("Selecciona un sabor", "Selecciona la cantidad"). */
    protected static void elegir(Dialog d, int posicion) {
        android.widget.ListView lista = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                : ((androidx.appcompat.app.AlertDialog) d).getListView();
        lista.performItemClick(null, posicion, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The products of the category at this cell of the grid, loaded. */
    protected static ProductosActivity productos(CategoriaActivity categorias, int celda) {
        clicFila(categorias.findViewById(R.id.gridCategorias), celda);
        ProductosActivity p = abrir(categorias);
        fila(p.findViewById(R.id.listViewProductos), 0);
        return p;
    }

    /** The "add" button of the product at this row. */
    protected static void agregar(ProductosActivity p, int posicion) {
        fila(p.findViewById(R.id.listViewProductos), posicion).findViewById(R.id.butAgregarProducto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The badge over the cart button. */
    protected static String insignia(Activity a, int idBoton) {
        ViewGroup padre = (ViewGroup) a.findViewById(idBoton).getParent();
        for (int i = 0; i < padre.getChildCount(); i++) {
            if (padre.getChildAt(i) instanceof BadgeView) return ((BadgeView) padre.getChildAt(i)).getText().toString();
        }
        return null;
    }

    /** The map of a screen's map fragment. */
    protected static GoogleMap mapa(FragmentActivity a) {
        GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> m[0] = g);
        esperar(() -> m[0] != null);
        return m[0];
    }

    protected static void permitirUbicacion() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The device reports this position through the network provider. */
    protected static void ubicar(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void proveedorDeRed(boolean activo) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, activo);
    }

    /** "Nuestros productos" on the home screen: the sale-type dialog. */
    protected static Dialog tiposDeVenta(MainActivity main) {
        clic(main, R.id.butNuevoPedido);
        return dialogoTiposDeVenta();
    }

    /** The sale-type dialog, once it is on screen. */
    protected static Dialog dialogoTiposDeVenta() {
        Dialog[] d = new Dialog[1];
        esperar(() -> {
            for (Dialog x : ShadowDialog.getShownDialogs()) if (x.isShowing() && x.findViewById(R.id.butDomicilio) != null) d[0] = x;
            return d[0] != null;
        });
        return d[0];
    }

    /**
     * Home → "Nuestros productos" → pick-up or table (boton butLlevar or butMesa) → the city at this
     * row → the restaurant at this row → "Pedir aquí": the categories of that restaurant.
     */
    protected static CategoriaActivity categoriasEnRestaurante(int boton, int filaCiudad, int filaRestaurante) {
        MainActivity main = inicio();
        Dialog tipos = tiposDeVenta(main);
        tipos.findViewById(R.id.butSinFilas).performClick();
        tipos.findViewById(boton).performClick();
        CiudadesActivity ciudades = abrir(main);
        clicFila(ciudades.findViewById(R.id.listViewCiudades), filaCiudad);
        devolver(main, ciudades);
        ToGoActivity togo = abrir(main);
        clicFila(togo.findViewById(R.id.listViewPuntos), filaRestaurante);
        pedirAqui(togo);
        devolver(main, togo);
        return abrir(main);
    }

    /** "Pedir aquí" in the restaurant's dialog of ToGoActivity, waiting for its hours. */
    protected static void pedirAqui(ToGoActivity togo) {
        Dialog detalle = dialogo("hasta");
        ((Button) detalle.findViewById(R.id.butPedirAqui)).performClick();
        esperar(() -> togo.isFinishing() || buscarDialogo("El horario de atención") != null);
    }
}

/*
 * Static helpers shared across screens, covering the service path key and enums for sales and cart
 * types, and the session JSON, kept as one file in the directory the caller passes. They also
 * handle hashing and text formatting, standard error messages, and rounded two-state button
 * backgrounds. The remaining helpers do view work: keyboard hiding, list height, collapse and
 * slide animations, image bytes and version comparison. No mutable state is held here; each method
 * works only on its arguments and on the files or views they name.
 */
package ClasesUtilidades;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.prironex.sweetalert.SweetAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public class Utilidades {

    // Clave que el servicio web recibe en sus rutas: {dominioURL}/srv.svc/{clave}/...
    private static final String CLAVE_WEB_SERVICE = "clave";

    // Archivo de la sesión del usuario (JSON del inicio de sesión) en getFilesDir().
    private static final String ARCHIVO_SESION = "sesion.json";

    /** Tipo de venta; Valor() es su id en el servicio. */
    public enum TipoVenta {
        /**
         * The ids are set in the constructor rather than taken from ordinal(), so reordering the
         * constants keeps each id.
         */
        Domicilio(1), Llevar(2), Mesa(3);

        private final int valor;

        TipoVenta(int valor) {
            this.valor = valor;
        }

        public int Valor() {
            return valor;
        }
    }

    public enum TipoItemCarrito {
        /**
         * Kinds of cart line stored in ItemsCarrito.tipoItem, where producto is the default.
         */
        producto, productoRedencion, convenio, descuento, regalo, cupon, bono
    }

    /** Para qué se abre CiudadesActivity. */
    public enum TipoActivityCiudad {
        Domicilio, ToGo, RedencionDomicilio, GPS, DireccionesTelefonos
    }

    /** Para qué se abre ToGoActivity. */
    public enum TipoActivityToGo {
        DomicilioToGo, Redencion
    }

    public static String claveWebService() {
        return CLAVE_WEB_SERVICE;
    }

    // ------------------------------------------------------------------ Sesión

    public static void guardarSesion(File directorio, String json) {
        // Any earlier session file is overwritten. A failed write is only printed, not reported to
        // the caller.
        try (FileOutputStream salida = new FileOutputStream(new File(directorio, ARCHIVO_SESION))) {
            salida.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** El JSON de la sesión guardada, o "" si no hay sesión. */
    public static String leerSesion(File directorio) {
        File archivo = new File(directorio, ARCHIVO_SESION);
        if (!archivo.exists()) {
            return "";
        }
        // Reads in 4 KB blocks into memory and decodes everything as UTF-8 only at the end, so a
        // multi-byte character split across two blocks still decodes correctly.
        try (FileInputStream entrada = new FileInputStream(archivo)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int leidos;
            while ((leidos = entrada.read(buffer)) != -1) {
                bytes.write(buffer, 0, leidos);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A read error returns the same empty string as a missing file, so the caller cannot
            // tell the two apart.
            e.printStackTrace();
            return "";
        }
    }

    /** Borra la sesión guardada; true si ya no queda sesión. */
    public static boolean cerrarSesion(File directorio) {
        File archivo = new File(directorio, ARCHIVO_SESION);
        // The result of delete() is ignored and existence is checked afterwards instead, so a file
        // that was already missing also counts as success.
        archivo.delete();
        return !archivo.exists();
    }

    // ------------------------------------------------------------------ Texto

    public static String sha1(String texto) {
        return hash("SHA-1", texto);
    }

    public static String md5(String texto) {
        return hash("MD5", texto);
    }

    /**
     * Returns the hex digest of the UTF-8 bytes, with two lowercase digits per byte: SHA-1 gives
     * 40 characters and MD5 gives 32.
     */
    private static String hash(String algoritmo, String texto) {
        try {
            byte[] resumen = MessageDigest.getInstance(algoritmo).digest(texto.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : resumen) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // This is reached only when the platform lacks the named algorithm, and the error is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public static boolean esEmail(String texto) {
        return Patterns.EMAIL_ADDRESS.matcher(texto).matches();
    }

    /** Dinero en pesos colombianos como lo muestra la app: "$25.500". */
    public static String convertirDinero(double valor) {
        // Groups with dots, shows no decimals and rounds halves up. For example, 25499.5 becomes
        // "$25.500" and 999.4 becomes "$999"; the "$" in the pattern is a literal prefix.
        DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
        simbolos.setGroupingSeparator('.');
        simbolos.setDecimalSeparator(',');
        DecimalFormat formato = new DecimalFormat("$#,##0", simbolos);
        formato.setRoundingMode(RoundingMode.HALF_UP);
        return formato.format(valor);
    }

    /** Quita las tildes: "Bogotá" pasa a "Bogota". */
    public static String removerTildes(String texto) {
        // NFD splits each accented letter into a base letter plus a combining mark, and the regex
        // then drops the marks, so "ñ" also becomes "n".
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /** La lista sin repetidos, en el orden en que aparecen por primera vez. */
    public static ArrayList removeDuplicates(ArrayList lista) {
        // LinkedHashSet drops later duplicates by equals and keeps the first-seen order. The raw
        // types accept a list of any element type.
        return new ArrayList(new LinkedHashSet(lista));
    }

    // ------------------------------------------------------------------ Mensajes

    /** El servicio no respondió (sin conexión o respuesta vacía). */
    public static void mensajeJsonVacio(Activity activity) {
        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Conexión")
                .setContentText("No fue posible conectarse con el servidor. Verifica tu conexión a internet e intenta nuevamente.")
                .setConfirmText("Ok")
                .show();
    }

    /** El servicio respondió con un código distinto de 1. */
    public static void mensajeRetornoJson0(Activity activity) {
        new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Información")
                .setContentText("No fue posible procesar la solicitud. Por favor intenta nuevamente.")
                .setConfirmText("Ok")
                .show();
    }

    /**
     * La pasarela de pagos rechazó la petición. Es un Toast porque varias pantallas se cierran
     * justo después de mostrarlo.
     */
    public static void mensajeErrorPagoOnline(Activity activity) {
        // Uses the application context, so the Toast is not tied to an activity that is about to
        // close.
        Toast.makeText(activity.getApplicationContext(), "No fue posible procesar el pago en línea. Por favor intenta nuevamente o elige otra forma de pago.", Toast.LENGTH_LONG).show();
    }

    // ------------------------------------------------------------------ Botones

    public static Button buttonColorVerde(Button boton) {
        colorear(boton, Color.parseColor("#43A047"), Color.parseColor("#2E7D32"));
        return boton;
    }

    public static Button buttonColorNaranja(Button boton) {
        colorear(boton, Color.parseColor("#FB8C00"), Color.parseColor("#EF6C00"));
        return boton;
    }

    public static Button buttonColorNaranjaOscuro(Button boton) {
        colorear(boton, Color.parseColor("#E65100"), Color.parseColor("#BF360C"));
        return boton;
    }

    public static Button buttonColorMorado(Button boton) {
        colorear(boton, Color.parseColor("#6A1B9A"), Color.parseColor("#4A148C"));
        return boton;
    }

    public static Button buttonColorAzul(Button boton) {
        colorear(boton, Color.parseColor("#1E88E5"), Color.parseColor("#1565C0"));
        return boton;
    }

    /** Botones "+" y "-" de cantidad. */
    public static Button buttonColorMasMenos(Button boton) {
        colorear(boton, Color.parseColor("#9E9E9E"), Color.parseColor("#616161"));
        return boton;
    }

    /** Botón verde con imagen. */
    public static Button imageButtonColorVerde(Button boton) {
        return buttonColorVerde(boton);
    }

    public static ImageButton imageButtonColorAzul(ImageButton boton) {
        colorear(boton, Color.parseColor("#1E88E5"), Color.parseColor("#1565C0"));
        return boton;
    }

    /** Botón con imagen sin fondo, que sólo se oscurece al presionarlo. */
    public static ImageButton imageButtonColorTrasparente(ImageButton boton) {
        colorear(boton, Color.TRANSPARENT, Color.parseColor("#33000000"));
        return boton;
    }

    /**
     * Builds one StateListDrawable with a pressed entry and a fallback. The pressed entry is added
     * first because the first matching state wins, and the empty state set matches any state.
     * Corners are 4 dp converted to pixels for the screen density.
     */
    private static void colorear(View boton, int color, int colorPresionado) {
        float radio = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, boton.getResources().getDisplayMetrics());

        GradientDrawable normal = new GradientDrawable();
        normal.setColor(color);
        normal.setCornerRadius(radio);
        GradientDrawable presionado = new GradientDrawable();
        presionado.setColor(colorPresionado);
        presionado.setCornerRadius(radio);

        StateListDrawable fondo = new StateListDrawable();
        fondo.addState(new int[]{android.R.attr.state_pressed}, presionado);
        fondo.addState(new int[]{}, normal);
        boton.setBackground(fondo);

        // Only text buttons get white text, so ImageButtons keep their own image colours.
        if (boton instanceof Button) {
            ((Button) boton).setTextColor(Color.WHITE);
        }
    }

    // ------------------------------------------------------------------ Vistas

    public static void ocultarTeclado(Activity activity) {
        // Without a focused view, the decor view's token still identifies the window, so the
        // keyboard can still be hidden.
        View vista = activity.getCurrentFocus();
        if (vista == null) {
            vista = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(vista.getWindowToken(), 0);
    }

    /** Da al ListView la altura de todas sus filas, para que no se desplace dentro de otra vista. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ajustarAltura(listView, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Igual que setListViewHeightBasedOnChildren, pero mide las filas con el ancho disponible,
     * para que los textos de varias líneas cuenten su altura real.
     */
    public static void setListViewHeightBasedOnChildren2(ListView listView) {
        // Falls back to the screen width when the list has not been laid out yet and reports zero
        // width.
        int ancho = listView.getWidth() > 0 ? listView.getWidth() : listView.getResources().getDisplayMetrics().widthPixels;
        ajustarAltura(listView, View.MeasureSpec.makeMeasureSpec(ancho, View.MeasureSpec.AT_MOST));
    }

    /**
     * Inflates every row through the adapter without recycling and measures each one with the
     * given width spec and unlimited height.
     */
    private static void ajustarAltura(ListView listView, int anchoSpec) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int altura = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View fila = adapter.getView(i, null, listView);
            fila.measure(anchoSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            altura += fila.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, 3 rows of 60 px with a 2 px
        // divider give 180 + 2*2 = 184 px; an empty adapter gives 0.
        params.height = altura + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /** Encoge la vista hasta altura cero y la oculta; al terminar llama a listener.onAnimationEnd. */
    public static void animacionCollapse(final View vista, Animation.AnimationListener listener) {
        // The height is read once before the animation starts, so the view must already be
        // measured. Each frame then shrinks the layout height linearly: 200 px at 0.25 becomes 200
        // - 50 = 150.
        final int alturaInicial = vista.getMeasuredHeight();

        Animation animacion = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame hides the view rather than setting its height to zero.
                if (interpolatedTime == 1) {
                    vista.setVisibility(View.GONE);
                } else {
                    vista.getLayoutParams().height = alturaInicial - (int) (alturaInicial * interpolatedTime);
                    vista.requestLayout();
                }
            }

            // Returning true tells the framework that the view's size changes while the animation
            // runs.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The listener is attached before the animation starts, so its onAnimationEnd arrives
        // after the final frame has hidden the view.
        animacion.setAnimationListener(listener);
        animacion.setDuration(300);
        vista.startAnimation(animacion);
    }

    /** Muestra la barra inferior (total y acceso al carrito) subiéndola desde el borde. */
    public static void mostrarStatusBar(View barra) {
        // Only animates when the bar is not already visible, so repeated calls do not restart the
        // slide.
        if (barra.getVisibility() != View.VISIBLE) {
            barra.setVisibility(View.VISIBLE);
            // The bar starts one full height of itself below its place (Y delta 1 relative to
            // self) and moves up to 0.
            TranslateAnimation animacion = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            animacion.setDuration(300);
            barra.startAnimation(animacion);
        }
    }

    /** La imagen en bytes PNG (para pasarla en un Intent), o null si no hay imagen. */
    public static byte[] convertirImagenToByte(Drawable imagen) {
        if (imagen == null) {
            return null;
        }
        Bitmap bitmap;
        // A BitmapDrawable's bitmap is used as it is. Any other drawable is painted onto a new
        // ARGB bitmap of its intrinsic size, at least 1x1, because drawables such as a
        // ColorDrawable report -1.
        if (imagen instanceof BitmapDrawable && ((BitmapDrawable) imagen).getBitmap() != null) {
            bitmap = ((BitmapDrawable) imagen).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(Math.max(1, imagen.getIntrinsicWidth()), Math.max(1, imagen.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            imagen.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            imagen.draw(canvas);
        }
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, salida);
        return salida.toByteArray();
    }

    // ------------------------------------------------------------------ Versión

    /** versionName de la app instalada. */
    public static String getVersionInstalada(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name splits into a single empty part, which esVersionNueva reads as 0.
            return "";
        }
    }

    /** true si la versión de la tienda es mayor que la instalada (se comparan por partes: "1.4.10" > "1.4.7"). */
    public static boolean esVersionNueva(String versionInstalada, String versionTienda) {
        String[] instalada = versionInstalada.trim().split("\\.");
        String[] tienda = versionTienda.trim().split("\\.");
        // Walks up to the longer length, treating missing parts as 0, so "1.4" equals "1.4.0". The
        // first differing part decides: 1.4.10 against 1.4.7 stops at 10 > 7.
        for (int i = 0; i < Math.max(instalada.length, tienda.length); i++) {
            int a = i < instalada.length ? numero(instalada[i]) : 0;
            int b = i < tienda.length ? numero(tienda[i]) : 0;
            if (b != a) {
                return b > a;
            }
        }
        return false;
    }

    private static int numero(String parte) {
        // Non-digits are stripped before parsing, so "7b" reads as 7 and "beta" reads as 0.
        String digitos = parte.replaceAll("[^0-9]", "");
        return digitos.isEmpty() ? 0 : Integer.parseInt(digitos);
    }
}

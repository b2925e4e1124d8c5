/*
 * Stands in for every server the app calls, on one port of this machine: the chain's web service
 * (/Srv.svc/... and /srv.svc/{clave}/..., images under /product/ and /tipovent/), its redemption
 * validator (/validar/Srv.svc/...), the geolocation service (/geolocalizacion), the PayU payments
 * API (/payu), the card gateway (/globalpay/v2/...) and the PSE bank page (/pse/...).
 * Point the app at it with the JVM property wingz.servidor = getUrl().
 *
 * The catalogue comes from stubs/datos.json; clients, addresses, phones, orders, cards and used
 * codes live in memory. Payments are billing: they come back unpaid unless a test sets
 * pagosAprobados.
 *
 * Start: mvn -B -q compile exec:java -Dexec.mainClass=servidor.ServidorWingz (port 8080; another port as the first argument)
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ServidorWingz {

    /** The chain's local time: opening hours, dates of orders, promotions and banners. */
    public static final ZoneId ZONA = ZoneId.of("America/Bogota");

    /** Test hook: payments come back paid only when a test sets this. */
    public volatile boolean pagosAprobados = false;

    /** Test hook: the clock every time check reads; see fijarHora. */
    public volatile Clock reloj = Clock.system(ZONA);

    /** The catalogue read from the data file. */
    public final Catalogo catalogo;

    // In-memory state, guarded by this object.
    final Map<String, Cuentas.Cliente> clientes = new LinkedHashMap<>();
    final Map<String, String> codigosRecuperacion = new HashMap<>();
    final List<Pedidos.Orden> ordenes = new ArrayList<>();
    final Map<String, List<Pagos.Tarjeta>> tarjetas = new HashMap<>();
    /** Redemption codes (normalised) already used by an order. */
    final java.util.Set<String> codigosUsados = new java.util.HashSet<>();
    /** Balance left on each bonus code (normalised), once it has been used. */
    final Map<String, Double> saldosBono = new HashMap<>();
    int siguienteDireccion = 1;
    int siguienteTelefono = 1;
    int siguienteOrden = 1001;

    private final int puertoPedido;
    private HttpServer http;
    private ExecutorService hilos;
    private final List<Ruta> rutas = new ArrayList<>();
    static final Gson GSON = new Gson();

    public ServidorWingz(int puerto) throws IOException {
        this(puerto, Paths.get("stubs", "datos.json"));
    }

    public ServidorWingz(int puerto, Path datos) throws IOException {
        this.puertoPedido = puerto;
        this.catalogo = Catalogo.leer(datos);
        new Cuentas(this).registrar();
        new Ventas(this).registrar();
        new Pedidos(this).registrar();
        new Pagos(this).registrar();
        ruta("product/{}", p -> imagen(p.params.get(0)));
        ruta("tipovent/{}", p -> imagen(p.params.get(0)));
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(puertoPedido), 0);
        hilos = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "servidor-wingz");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(hilos);
        http.createContext("/", this::atender);
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (hilos != null) hilos.shutdownNow();
    }

    public int getPuerto() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPuerto();
    }

    /** Test hook: the last recovery code issued to this e-mail, or null. */
    public synchronized String codigoRecuperacion(String email) {
        return email == null ? null : codigosRecuperacion.get(email.trim().toLowerCase());
    }

    /** Test hook: stops the clock at this local time of the chain. */
    public void fijarHora(LocalDateTime hora) {
        reloj = Clock.fixed(hora.atZone(ZONA).toInstant(), ZONA);
    }

    LocalDateTime ahora() {
        return LocalDateTime.now(reloj);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ServidorWingz s = new ServidorWingz(puerto);
        s.start();
        System.out.println("Servidor Wingz en " + s.getUrl() + "  (JVM de la app: -Dwingz.servidor=" + s.getUrl() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ routing

    /** A request as the handlers see it. */
    static class Peticion {
        String metodo;
        String base;
        List<String> params = new ArrayList<>();
        Map<String, String> query = new HashMap<>();
        String texto = "";
        JsonObject cuerpo = new JsonObject();
    }

    /** A reply that is not a JSON 200. */
    static class Respuesta {
        int estado; String tipo; byte[] datos;

        Respuesta(int estado, String tipo, byte[] datos) { this.estado = estado; this.tipo = tipo; this.datos = datos; }

        static Respuesta json(int estado, JsonElement json) {
            return new Respuesta(estado, "application/json; charset=utf-8", aTexto(json).getBytes(StandardCharsets.UTF_8));
        }

        static Respuesta html(String html) {
            return new Respuesta(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Manejador { Object atender(Peticion p) throws Exception; }

    private static class Ruta {
        String[] partes; Manejador m;
    }

    /**
     * Adds a route. The pattern's segments match case-insensitively; "*" takes any segment (the
     * web-service key) and "{}" takes any segment as a parameter.
     */
    void ruta(String patron, Manejador m) {
        Ruta r = new Ruta();
        r.partes = patron.split("/");
        r.m = m;
        rutas.add(r);
    }

    private void atender(HttpExchange ex) throws IOException {
        Respuesta res;
        try {
            res = responder(ex);
        } catch (Exception e) {
            e.printStackTrace();
            res = Respuesta.json(500, obj("Mensaje", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", res.tipo);
        ex.sendResponseHeaders(res.estado, res.datos.length == 0 ? -1 : res.datos.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(res.datos);
        }
    }

    private Respuesta responder(HttpExchange ex) throws Exception {
        List<String> segs = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/")) {
            if (!s.isEmpty()) segs.add(URLDecoder.decode(s, "UTF-8"));
        }
        Peticion p = new Peticion();
        p.metodo = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        p.base = "http://" + (host != null ? host : "127.0.0.1:" + getPuerto());
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String par : q.split("&")) {
                int i = par.indexOf('=');
                if (i > 0) p.query.put(par.substring(0, i).toLowerCase(Locale.ROOT), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
            }
        }
        p.texto = new String(leer(ex.getRequestBody()), StandardCharsets.UTF_8);
        if (!p.texto.trim().isEmpty()) {
            try {
                JsonElement e = JsonParser.parseString(p.texto);
                if (e.isJsonObject()) p.cuerpo = e.getAsJsonObject();
            } catch (RuntimeException e) {
                // Not JSON (a form or nothing): handlers read p.texto or p.query.
            }
        }
        for (Ruta r : rutas) {
            if (r.partes.length != segs.size()) continue;
            List<String> params = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; i < r.partes.length && ok; i++) {
                if (r.partes[i].equals("{}")) params.add(segs.get(i));
                else if (!r.partes[i].equals("*")) ok = r.partes[i].equalsIgnoreCase(segs.get(i));
            }
            if (!ok) continue;
            p.params = params;
            Object out;
            synchronized (this) {
                out = r.m.atender(p);
            }
            if (out instanceof Respuesta) return (Respuesta) out;
            return Respuesta.json(200, (JsonElement) out);
        }
        return Respuesta.json(404, obj("Mensaje", "No existe " + String.join("/", segs)));
    }

    private static byte[] leer(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toByteArray();
    }

    // ------------------------------------------------------------------ JSON helpers

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) poner(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void poner(JsonObject o, String k, Object v) {
        if (v == null) return;
        if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else o.addProperty(k, String.valueOf(v));
    }

    static JsonObject retorno(int codigo) {
        return obj("Codigo", codigo);
    }

    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return null;
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String strVacio(JsonObject o, String k) {
        String s = str(o, k);
        return s == null ? "" : s;
    }

    static double num(JsonObject o, String k) {
        String s = str(o, k);
        if (s == null || s.trim().isEmpty()) return 0;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int ent(JsonObject o, String k) {
        return (int) num(o, k);
    }

    static JsonObject sub(JsonObject o, String k) {
        if (o == null || !o.has(k) || !o.get(k).isJsonObject()) return new JsonObject();
        return o.getAsJsonObject(k);
    }

    static JsonArray lista(JsonObject o, String k) {
        if (o == null || !o.has(k) || !o.get(k).isJsonArray()) return new JsonArray();
        return o.getAsJsonArray(k);
    }

    static int ent(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** JSON text with every non-ASCII character escaped, so any client charset reads it right. */
    static String aTexto(JsonElement json) {
        String s = GSON.toJson(json);
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            if (c < 128) b.append(c);
            else b.append(String.format("\\u%04x", (int) c));
        }
        return b.toString();
    }

    // ------------------------------------------------------------------ images

    /** A small PNG placeholder, its colour taken from the file name. */
    private Respuesta imagen(String nombre) throws IOException {
        int color = nombre.hashCode();
        int ancho = 64, alto = 64;
        ByteArrayOutputStream crudo = new ByteArrayOutputStream();
        for (int y = 0; y < alto; y++) {
            crudo.write(0);
            for (int x = 0; x < ancho; x++) {
                boolean borde = x < 4 || y < 4 || x >= ancho - 4 || y >= alto - 4;
                crudo.write(borde ? 255 : (color >> 16) & 0xff);
                crudo.write(borde ? 255 : (color >> 8) & 0xff);
                crudo.write(borde ? 255 : color & 0xff);
            }
        }
        Deflater d = new Deflater();
        d.setInput(crudo.toByteArray());
        d.finish();
        ByteArrayOutputStream comprimido = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) comprimido.write(buf, 0, d.deflate(buf));
        d.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        escribirEntero(ihdr, ancho);
        escribirEntero(ihdr, alto);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        bloque(png, "IHDR", ihdr.toByteArray());
        bloque(png, "IDAT", comprimido.toByteArray());
        bloque(png, "IEND", new byte[0]);
        return new Respuesta(200, "image/png", png.toByteArray());
    }

    private static void bloque(ByteArrayOutputStream png, String tipo, byte[] datos) throws IOException {
        escribirEntero(png, datos.length);
        byte[] t = tipo.getBytes(StandardCharsets.US_ASCII);
        png.write(t);
        png.write(datos);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(datos);
        escribirEntero(png, (int) crc.getValue());
    }

    private static void escribirEntero(ByteArrayOutputStream o, int v) {
        o.write(v >>> 24);
        o.write(v >>> 16);
        o.write(v >>> 8);
        o.write(v);
    }

    /** Absolute URL of a catalogue image on this server, or null. */
    static String urlImagen(Peticion p, String archivo) {
        return archivo == null ? null : p.base + "/product/" + archivo;
    }
}

package ClasesUtilidades;

/**
 * Direcciones de los servicios y datos de las pasarelas de pago.
 *
 * Las URL son campos normales (no constantes de compilación) para que la propiedad del sistema
 * "wingz.servidor" (por ejemplo "http://127.0.0.1:8080") las dirija al servidor local de pruebas.
 * Sin ella quedan los servidores de producción que MainActivity comprueba.
 */
public class Constantes {

    private static final String SERVIDOR = System.getProperty("wingz.servidor");

    // Servicio de la app: rutas "/srv.svc/..." o "/Srv.svc/...".
    public static String dominioURL = SERVIDOR != null ? SERVIDOR : "http://wsapp.example";

    // Servicio de validación de redenciones.
    public static String dominioValidarURL = SERVIDOR != null ? SERVIDOR + "/validar" : "http://wsval.example";

    // URL completa del servicio de geolocalización.
    public static String geolocalizacionURL = SERVIDOR != null ? SERVIDOR + "/geolocalizacion" : "http://geo.example/geolocalizacion";

    // URL completa del servicio de pagos PayU.
    public static String URLPayu = SERVIDOR != null ? SERVIDOR + "/payu" : "https://payu.example/payments-api/4.0/service.cgi";

    // Base (sin "/" final) de la API de tarjetas Redeban / GlobalPay.
    public static String dominioGlobalPlay = SERVIDOR != null ? SERVIDOR + "/globalpay" : "https://globalpay.example";

    // PayU
    public static boolean estadoTest = true;
    public static String apiLogin = "apiLogin";
    public static String apiKey = "apiKey";
    public static String merchantId = "500000";
    public static String accountId = "500001";

    // Redeban / GlobalPay: credenciales de la app (cliente) y del servidor.
    public static String REDEBAN_CLIENT_APP_CODE = "CLIENT-APP-CODE";
    public static String REDEBAN_CLIENT_APP_KEY = "client-app-key";
    public static String REDEBAN_SERVER_APP_CODE = "SERVER-APP-CODE";
    public static String REDEBAN_SERVER_APP_KEY = "server-app-key";
}

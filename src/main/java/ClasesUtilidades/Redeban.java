/*
 * Builds the Auth-Token header value from an app code and an app key, using the current time in
 * whole seconds. sha256 turns the key plus that time into lowercase hex digits, two per byte.
 */
package ClasesUtilidades;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * Cabecera "Auth-Token" de la API de tarjetas Redeban / GlobalPay:
 * base64 de "appCode;tiempoUnix;sha256(appKey + tiempoUnix)".
 */
public class Redeban {

    public static String getAuthToken(String appCode, String appKey) {
        // The same seconds string goes into both the token text and the hash input. For time 1000
        // the text is "CODE;1000;" followed by the hex of sha256("key1000").
        String tiempoUnix = String.valueOf(System.currentTimeMillis() / 1000);
        String token = appCode + ";" + tiempoUnix + ";" + sha256(appKey + tiempoUnix);
        // NO_WRAP keeps the Base64 output on a single line, without the line breaks the default
        // flags insert.
        return Base64.encodeToString(token.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String sha256(String texto) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(texto.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

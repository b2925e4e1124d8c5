/*
 * Stands in for the payment services: the PayU payments API (/payu: PING, GET_PAYMENT_METHODS,
 * SUBMIT_TRANSACTION), the card gateway (/globalpay/v2/card/add, list, delete and
 * /v2/transaction/debit/) and the PSE bank page an order paid by PSE is sent to (/pse/...).
 * This is billing: every payment comes back unpaid (declined, failure, rejected) unless a test
 * sets ServidorWingz.pagosAprobados. The gateway keeps and deletes each user's cards.
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static servidor.ServidorWingz.*;

class Pagos {

    static class Tarjeta {
        String token, numero, bin, tipo, titular;
        int mes, anio;
    }

    private final ServidorWingz s;
    private final Pedidos pedidos;
    private final Random azar = new Random();

    Pagos(ServidorWingz s) {
        this.s = s;
        this.pedidos = new Pedidos(s);
    }

    void registrar() {
        s.ruta("payu", this::payu);
        s.ruta("globalpay/v2/card/add", p -> agregarTarjeta(sub(p.cuerpo, "card"), sub(p.cuerpo, "user")));
        s.ruta("globalpay/v2/card/list", p -> {
            JsonArray cards = new JsonArray();
            for (Tarjeta t : s.tarjetas.getOrDefault(p.query.getOrDefault("uid", ""), new ArrayList<>())) {
                cards.add(tarjeta(t));
            }
            return obj("cards", cards);
        });
        s.ruta("globalpay/v2/card/delete", p -> {
            String token = str(sub(p.cuerpo, "card"), "token");
            List<Tarjeta> lista = s.tarjetas.get(strVacio(sub(p.cuerpo, "user"), "id"));
            if (lista == null || !lista.removeIf(t -> t.token.equals(token))) return errorPasarela("La tarjeta no existe.");
            return obj("message", "card deleted");
        });
        s.ruta("globalpay/v2/transaction/debit", p -> debito(sub(p.cuerpo, "card"), sub(p.cuerpo, "user"), sub(p.cuerpo, "order")));
        s.ruta("pse/banco/{}", p -> paginaBanco(p, pedidos.orden(p.params.get(0)), ""));
        s.ruta("pse/banco/{}/pagar", p -> pagarPSE(p, pedidos.orden(p.params.get(0))));
        s.ruta("pse/respuesta/{}", p -> respuestaComercio(pedidos.orden(p.params.get(0))));
    }

    // ------------------------------------------------------------------ PayU

    private Object payu(Peticion p) {
        String comando = strVacio(p.cuerpo, "command");
        // Only the presence of a merchant object is checked. The PayU API also checks the
        // merchant's apiLogin and apiKey and answers with an ERROR code when they are wrong.
        if (!p.cuerpo.has("merchant")) return obj("code", "ERROR");
        switch (comando) {
            case "PING":
                return obj("code", "SUCCESS");
            case "GET_PAYMENT_METHODS": {
                JsonArray medios = new JsonArray();
                for (Catalogo.MedioPayu m : s.catalogo.payu.mediosPago) {
                    medios.add(obj("description", m.description));
                }
                return obj("code", "SUCCESS", "paymentMethods", medios);
            }
            case "SUBMIT_TRANSACTION":
                return pagoPayu(sub(p.cuerpo, "transaction"));
            default:
                return obj("code", "ERROR");
        }
    }

    private JsonObject pagoPayu(JsonObject tx) {
        JsonObject orden = sub(tx, "order");
        JsonObject tarjeta = sub(tx, "creditCard");
        Pedidos.Orden o = pedidos.ordenPorReferencia(strVacio(orden, "referenceCode"));
        if (o == null) return obj("code", "ERROR");
        String rechazo = null;
        // Only the Luhn digit and the expiry month of the card are read. The real network also
        // looks at the security code, the holder and the funds, and none of these is checked here.
        if (!luhn(strVacio(tarjeta, "number"))) rechazo = "INVALID_CARD";
        else if (vencida(strVacio(tarjeta, "expirationDate"))) rechazo = "EXPIRED_CARD";
        else if (!s.pagosAprobados) rechazo = "PAYMENT_NETWORK_REJECTED";
        boolean aprobado = rechazo == null;
        String respuesta = aprobado ? "APPROVED" : rechazo;
        pedidos.registrarPago(o, aprobado, respuesta);
        return obj("code", "SUCCESS", "transactionResponse", obj("state", aprobado ? "APPROVED" : "DECLINED",
                "responseCode", respuesta, "authorizationCode", aprobado ? autorizacion() : null));
    }

    /** expirationDate is "YYYY/MM". */
    private boolean vencida(String fecha) {
        try {
            String[] p = fecha.split("/");
            return YearMonth.of(Integer.parseInt(p[0]), Integer.parseInt(p[1])).isBefore(YearMonth.from(s.ahora()));
        } catch (RuntimeException e) {
            return true;
        }
    }

    // ------------------------------------------------------------------ card gateway

    private Object agregarTarjeta(JsonObject card, JsonObject user) {
        String uid = strVacio(user, "id");
        String numero = strVacio(card, "number").replace(" ", "");
        if (uid.isEmpty()) return errorPasarela("Falta el usuario.");
        if (!luhn(numero)) return errorPasarela("El número de la tarjeta no es válido.");
        int mes = ent(card, "expiry_month"), anio = ent(card, "expiry_year");
        if (mes < 1 || mes > 12 || YearMonth.of(anio, mes).isBefore(YearMonth.from(s.ahora()))) {
            return errorPasarela("La tarjeta está vencida.");
        }
        List<Tarjeta> lista = s.tarjetas.computeIfAbsent(uid, k -> new ArrayList<>());
        String ultimos = numero.substring(numero.length() - 4);
        for (Tarjeta t : lista) {
            if (t.numero.equals(ultimos) && t.bin.equals(numero.substring(0, 6))) {
                return errorPasarela("La tarjeta ya está registrada.");
            }
        }
        Tarjeta t = new Tarjeta();
        t.token = String.valueOf(1000000000000000000L + (long) (azar.nextDouble() * 8e18));
        t.numero = ultimos;
        t.bin = numero.substring(0, 6);
        t.tipo = strVacio(card, "type");
        t.titular = strVacio(card, "holder_name");
        t.mes = mes;
        t.anio = anio;
        lista.add(t);
        return obj("card", obj("status", "valid", "type", t.tipo));
    }

    private static JsonObject tarjeta(Tarjeta t) {
        return obj("token", t.token, "number", t.numero, "type", t.tipo, "holder_name", t.titular);
    }

    private Object debito(JsonObject card, JsonObject user, JsonObject order) {
        Tarjeta t = null;
        for (Tarjeta x : s.tarjetas.getOrDefault(strVacio(user, "id"), new ArrayList<>())) {
            if (x.token.equals(strVacio(card, "token"))) t = x;
        }
        if (t == null) return errorPasarela("La tarjeta no existe.");
        Pedidos.Orden o = pedidos.ordenPorReferencia(strVacio(order, "dev_reference"));
        if (o == null) return errorPasarela("La referencia no corresponde a un pedido.");
        boolean aprobado = s.pagosAprobados && !YearMonth.of(t.anio, t.mes).isBefore(YearMonth.from(s.ahora()));
        String mensaje = aprobado ? "Transaction Approved" : "Not Authorized";
        pedidos.registrarPago(o, aprobado, mensaje);
        return obj("transaction", obj("status", aprobado ? "success" : "failure",
                "authorization_code", aprobado ? autorizacion() : null, "message", mensaje));
    }

    private static JsonObject errorPasarela(String tipo) {
        return obj("error", obj("type", tipo));
    }

    // ------------------------------------------------------------------ PSE bank page

    private Object paginaBanco(Peticion p, Pedidos.Orden o, String aviso) {
        if (o == null) return Respuesta.html(pagina("Pago PSE", "<p>El pedido no existe.</p>"));
        if (o.estadoPago.equals("APROBADA")) return resultadoPSE(p, o);
        StringBuilder bancos = new StringBuilder();
        for (Catalogo.Banco b : s.catalogo.bancosPSE) {
            bancos.append("<option value=\"").append(b.Codigo).append("\">").append(b.Nombre).append("</option>");
        }
        return Respuesta.html(pagina("Pago PSE", aviso
                + "<p>Pedido número " + o.numero + "</p><p>Valor a pagar: $" + Math.round(o.total) + "</p>"
                + "<form method=\"get\" action=\"/pse/banco/" + o.guid + "/pagar\">"
                + "<p>Banco: <select name=\"banco\">" + bancos + "</select></p>"
                + "<p><button type=\"submit\">Pagar</button></p></form>"));
    }

    private Object pagarPSE(Peticion p, Pedidos.Orden o) {
        if (o == null) return Respuesta.html(pagina("Pago PSE", "<p>El pedido no existe.</p>"));
        Catalogo.Banco banco = null;
        for (Catalogo.Banco b : s.catalogo.bancosPSE) if (b.Codigo.equals(p.query.get("banco"))) banco = b;
        if (banco == null) return paginaBanco(p, o, "<p>Seleccione un banco.</p>");
        // No bank login or account debit takes place. Picking any listed bank settles the payment
        // at once, decided by pagosAprobados alone. Real PSE sends the payer to that bank's online
        // banking to authorize the payment there.
        pedidos.registrarPago(o, s.pagosAprobados, s.pagosAprobados ? "APPROVED" : "NOT_AUTHORIZED");
        return resultadoPSE(p, o);
    }

    private Object resultadoPSE(Peticion p, Pedidos.Orden o) {
        if (o.estadoPago.equals("APROBADA")) {
            String volver = p.base + "/pse/respuesta/" + o.guid;
            return Respuesta.html(pagina("Transacción Aprobada", "<h2>Transacción Aprobada</h2><p>Pedido número " + o.numero
                    + "</p><p><a href=\"" + volver + "\">Volver al comercio</a></p>"));
        }
        return Respuesta.html(pagina("Transacción Rechazada", "<h2>Transacción Rechazada</h2><p>El banco no autorizó el pago del pedido "
                + o.numero + ".</p><p><a href=\"/pse/banco/" + o.guid + "\">Intentar de nuevo</a></p>"));
    }

    private Object respuestaComercio(Pedidos.Orden o) {
        if (o == null) return Respuesta.html(pagina("Pago PSE", "<p>El pedido no existe.</p>"));
        String estado = o.estadoPago.equals("APROBADA") ? "Pago aprobado" : o.estadoPago.equals("RECHAZADA") ? "Pago rechazado" : "Pago pendiente";
        return Respuesta.html(pagina("Wingz", "<h2>" + estado + "</h2><p>Pedido número " + o.numero + "</p>"));
    }

    private static String pagina(String titulo, String cuerpo) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + titulo + "</title></head><body>" + cuerpo + "</body></html>";
    }

    // ------------------------------------------------------------------ helpers

    private String autorizacion() {
        return String.format("%06d", azar.nextInt(1000000));
    }

    static boolean luhn(String numero) {
        if (numero == null || !numero.matches("[0-9]{12,19}")) return false;
        int suma = 0;
        boolean doble = false;
        for (int i = numero.length() - 1; i >= 0; i--) {
            int d = numero.charAt(i) - '0';
            if (doble) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            suma += d;
            doble = !doble;
        }
        return suma % 10 == 0;
    }
}

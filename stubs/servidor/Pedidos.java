/*
 * Stands in for the order part of the chain's web service and for its redemption validator:
 * orders placed (each gets a number and status events over time), "my orders" with their lines,
 * current orders, suggested products for a cart, promotion codes validated (agreement, discount,
 * gift, coupon, bonus) and the discount expression computed on the total sent.
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import static servidor.ServidorWingz.*;

class Pedidos {

    static class Orden {
        String guid, codigo, clienteGuid;
        int numero;
        LocalDateTime fecha;
        int vtv, vbr, ciudId, zonaId;
        String direccion, telefono, observaciones;
        int recargo;
        /** Subtotal sent, and what the client pays after money redemptions. */
        double subTotal, total;
        String tipoPago = "";
        /** Online payment: "" none, PENDIENTE, APROBADA or RECHAZADA, with the gateway's answer. */
        String estadoPago = "", respuestaPago = "";
        LocalDateTime fechaPago;
        JsonArray items = new JsonArray();
        JsonArray rede = new JsonArray();

        String numeroL() {
            return "WZ" + numero;
        }
    }

    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy h:mm a", Locale.US);
    private static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("h:mm a", Locale.US);

    private final ServidorWingz s;

    Pedidos(ServidorWingz s) {
        this.s = s;
    }

    void registrar() {
        s.ruta("srv.svc/ordenes/add", p -> obj("OrdenesAddResult", agregar(p, sub(p.cuerpo, "ptOrden"))));
        s.ruta("srv.svc/productos/suge", p -> obj("ProductosResult", sugeridos(sub(p.cuerpo, "ptOrden"))));
        s.ruta("srv.svc/cliente/ordenes/get", p -> {
            Cuentas.Cliente c = s.clientes.get(p.query.get("p2"));
            if (c == null) return obj("ClienteOrdenesGetResult", obj("Retorno", retorno(0)));
            JsonArray info = new JsonArray();
            for (int i = s.ordenes.size() - 1; i >= 0; i--) {
                Orden o = s.ordenes.get(i);
                if (o.clienteGuid.equals(c.guid)) info.add(resumen(o));
            }
            return obj("ClienteOrdenesGetResult", obj("Retorno", retorno(1), "Info", info));
        });
        s.ruta("srv.svc/cliente/ordenes/get/items", p -> {
            Orden o = orden(p.query.get("p2"));
            if (o == null) return obj("ClienteOrdenesGetItemsResult", obj("Retorno", retorno(0)));
            return obj("ClienteOrdenesGetItemsResult", obj("Retorno", retorno(1), "Info", lineas(o)));
        });
        s.ruta("srv.svc/cliente/ordenes/get/noti", p -> {
            String guid = p.query.get("p2");
            JsonArray info = new JsonArray();
            for (int i = s.ordenes.size() - 1; i >= 0; i--) {
                Orden o = s.ordenes.get(i);
                if (o.clienteGuid.equals(guid) && enCurso(o)) info.add(actual(o));
            }
            if (info.size() == 0) return obj("ClienteOrdenesGetNotiResult", obj("Retorno", retorno(0)));
            return obj("ClienteOrdenesGetNotiResult", obj("Retorno", retorno(1), "Info", info));
        });
        s.ruta("validar/srv.svc/valida/redencion/digi/comp", p -> validarCodigo(str(p.cuerpo, "CodiComp")));
        s.ruta("validar/srv.svc/redenciones/expresion", p -> expresion(p.cuerpo));
    }

    Orden orden(String guid) {
        for (Orden o : s.ordenes) if (o.guid.equals(guid)) return o;
        return null;
    }

    Orden ordenPorReferencia(String referencia) {
        for (Orden o : s.ordenes) if (o.numeroL().equals(referencia)) return o;
        return null;
    }

    // ------------------------------------------------------------------ placing an order

    private JsonObject agregar(Peticion p, JsonObject v) {
        Cuentas.Cliente c = s.clientes.get(strVacio(v, "ClienteId"));
        if (c == null) return retorno(0);
        String codigo = strVacio(v, "Codigo");
        for (Orden o : s.ordenes) {
            if (!codigo.isEmpty() && o.codigo.equals(codigo) && o.clienteGuid.equals(c.guid)) return respuestaOrden(p, o);
        }
        int vtv = ent(v, "Vtv");
        Catalogo.Punto pv = s.catalogo.punto(ent(v, "Vbr"));
        if (pv == null || !pv.TiposVenta.contains(vtv)) return retorno(0);
        if (!pv.abierto(s.ahora().toLocalTime())) return retorno(0);
        if (vtv == Ventas.DOMICILIO) {
            Catalogo.Zona z = s.catalogo.zona(ent(v, "ZonaId"));
            if (z == null || z.VbrId != pv.Id) return retorno(0);
        }
        JsonArray items = lista(v, "Items");
        if (items.size() == 0) return retorno(0);
        for (JsonElement e : items) {
            if (s.catalogo.producto(ent(e.getAsJsonObject(), "ProductoId")) == null) return retorno(0);
        }
        JsonArray pagos = lista(v, "Pagos");
        for (JsonElement e : pagos) {
            Catalogo.MedioPago medio = s.catalogo.medioPago(strVacio(e.getAsJsonObject(), "Tipo"));
            if (medio == null || !medio.TiposVenta.contains(vtv)) return retorno(0);
        }
        double redimido = 0;
        JsonArray rede = lista(v, "Rede");
        for (JsonElement e : rede) {
            JsonObject r = e.getAsJsonObject();
            Catalogo.Promocion pr = s.catalogo.promocion(ent(r, "Codigo1"));
            String error = errorCodigo(pr, Catalogo.normalizarCodigo(str(r, "Codigo2")));
            if (error != null) return retorno(0);
            if (!"20".equals(pr.Tipo)) redimido += num(r, "Valor");
        }
        for (JsonElement e : rede) {
            JsonObject r = e.getAsJsonObject();
            Catalogo.Promocion pr = s.catalogo.promocion(ent(r, "Codigo1"));
            String cod = Catalogo.normalizarCodigo(str(r, "Codigo2"));
            if ("50".equals(pr.Tipo)) s.saldosBono.put(cod, Math.max(0, saldo(pr, cod) - num(r, "Valor")));
            else s.codigosUsados.add(cod);
        }

        Orden o = new Orden();
        o.guid = UUID.randomUUID().toString();
        o.numero = s.siguienteOrden++;
        o.codigo = codigo;
        o.clienteGuid = c.guid;
        o.fecha = s.ahora();
        o.vtv = vtv;
        o.vbr = pv.Id;
        o.ciudId = ent(v, "CiudId");
        o.zonaId = ent(v, "ZonaId");
        o.direccion = strVacio(v, "Direccion");
        o.telefono = strVacio(v, "Telefono");
        o.observaciones = strVacio(v, "Observaciones");
        o.recargo = ent(v, "Recargo");
        o.subTotal = num(v, "Total");
        o.total = Math.max(0, o.subTotal + o.recargo - redimido);
        o.items = items;
        o.rede = rede;
        if (pagos.size() > 0) o.tipoPago = strVacio(pagos.get(0).getAsJsonObject(), "Tipo");
        if (o.tipoPago.equals("3") || o.tipoPago.equals("4") || o.tipoPago.equals("5")) o.estadoPago = "PENDIENTE";
        s.ordenes.add(o);
        return respuestaOrden(p, o);
    }

    private JsonObject respuestaOrden(Peticion p, Orden o) {
        JsonObject r = obj("Codigo", 1, "OrderNumber", o.numero, "OrderNumberL", o.numeroL());
        if (o.tipoPago.equals("4")) {
            r.add("Pse", obj("UrlEnvi", p.base + "/pse/banco/" + o.guid, "UrlResp", p.base + "/pse/respuesta/" + o.guid));
        }
        return r;
    }

    /** Records the answer of a payment gateway on the order it refers to. */
    void registrarPago(Orden o, boolean aprobado, String respuesta) {
        if (o == null) return;
        o.estadoPago = aprobado ? "APROBADA" : "RECHAZADA";
        o.respuestaPago = respuesta;
        o.fechaPago = s.ahora();
    }

    // ------------------------------------------------------------------ suggestions

    private JsonObject sugeridos(JsonObject v) {
        Set<Integer> enCarrito = new HashSet<>();
        for (JsonElement e : lista(v, "Items")) enCarrito.add(ent(e.getAsJsonObject(), "ProductoId"));
        Ventas ventas = new Ventas(s);
        JsonArray info = new JsonArray();
        for (int id : s.catalogo.sugeridos) {
            Catalogo.Producto pr = ventas.vendible(ent(v, "Vbr"), id, ent(v, "Vtv"));
            if (pr != null && !enCarrito.contains(id)) info.add(Ventas.producto(pr));
        }
        return obj("Retorno", info.size() > 0 ? retorno(1) : retorno(0), "Info", info);
    }

    // ------------------------------------------------------------------ my orders, current orders

    private JsonObject resumen(Orden o) {
        Catalogo.Ciudad ciudad = s.catalogo.ciudad(o.ciudId);
        Catalogo.MedioPago medio = s.catalogo.medioPago(o.tipoPago);
        String pago = o.tipoPago.isEmpty() ? "Redención" : medio != null ? medio.Nombre : o.tipoPago;
        return obj("Guid", o.guid, "Nume", o.numero, "Fech", o.fecha.format(FECHA), "CiudNomb", ciudad != null ? ciudad.Nombre : "",
                "Dire", o.direccion, "Tele", o.telefono, "Pago", pago, "Obse", o.observaciones, "Tota", o.total, "Reca", o.recargo,
                "Pol", o.estadoPago, "RPol", o.respuestaPago);
    }

    /** The order's lines: the product part priced for the quantity ordered, each option for its own count (which holds that quantity). */
    private JsonArray lineas(Orden o) {
        Set<Integer> deRedencion = new HashSet<>();
        String promocion = "";
        for (JsonElement e : o.rede) {
            Catalogo.Promocion pr = s.catalogo.promocion(ent(e.getAsJsonObject(), "Codigo1"));
            if (pr != null) promocion = pr.Descripcion;
            for (JsonElement d : lista(e.getAsJsonObject(), "Prod")) deRedencion.add(ent(d.getAsJsonObject(), "NumeItem"));
        }
        JsonArray info = new JsonArray();
        for (JsonElement e : o.items) {
            JsonObject it = e.getAsJsonObject();
            Catalogo.Producto pr = s.catalogo.producto(ent(it, "ProductoId"));
            int cant = Math.max(1, ent(it, "DiviCant"));
            JsonArray subI = new JsonArray();
            for (JsonElement se : lista(it, "SubItems")) {
                JsonObject si = se.getAsJsonObject();
                Catalogo.Opcion op = pr.opcion(ent(si, "DiviDetaId"));
                int cantOp = Math.max(1, ent(si, "DiviDetaCant"));
                subI.add(obj("Cant", cantOp, "Nomb", op != null ? op.Nombre : "", "Sabo", sabor(op != null ? op.Sabores : null, ent(si, "SaborId")),
                        "Prec", (int) Math.round(num(si, "Precio") * cantOp)));
            }
            info.add(obj("Cant", cant, "Nomb", pr.Nombre,
                    "Carr", deRedencion.contains(ent(it, "NumeItem")) ? pr.Nombre + " (" + promocion + ")" : null,
                    "Prec", (int) Math.round(num(it, "Precio") * cant), "Sabo", sabor(pr.Sabores, ent(it, "SaborId")), "SubI", subI));
        }
        return info;
    }

    private static String sabor(List<Catalogo.Sabor> sabores, int id) {
        if (sabores != null) for (Catalogo.Sabor sb : sabores) if (sb.Id == id) return sb.Nombre;
        return "";
    }

    /** Status events: received, payment, then preparation steps as the clock passes. */
    private List<String[]> eventos(Orden o) {
        List<String[]> ev = new ArrayList<>();
        ev.add(new String[]{o.fecha.format(HORA), "Pedido recibido"});
        LocalDateTime inicio = o.fecha;
        if (o.estadoPago.equals("PENDIENTE")) {
            ev.add(new String[]{o.fecha.format(HORA), "Esperando el pago"});
            return ev;
        }
        if (o.estadoPago.equals("RECHAZADA")) {
            ev.add(new String[]{o.fechaPago.format(HORA), "Pago rechazado"});
            return ev;
        }
        if (o.estadoPago.equals("APROBADA")) {
            ev.add(new String[]{o.fechaPago.format(HORA), "Pago aprobado"});
            inicio = o.fechaPago;
        }
        for (Object[] paso : pasos(o.vtv)) {
            LocalDateTime t = inicio.plusMinutes((Integer) paso[0]);
            if (t.isAfter(s.ahora())) break;
            ev.add(new String[]{t.format(HORA), (String) paso[1]});
        }
        return ev;
    }

    private static Object[][] pasos(int vtv) {
        if (vtv == Ventas.DOMICILIO) {
            return new Object[][]{{5, "En preparación"}, {25, "En camino"}, {45, "Entregado"}};
        }
        if (vtv == 2) return new Object[][]{{5, "En preparación"}, {20, "Listo para recoger"}, {40, "Entregado"}};
        return new Object[][]{{5, "En preparación"}, {20, "Servido en la mesa"}};
    }

    /** Not yet at its last step, and not turned down by the payment. */
    private boolean enCurso(Orden o) {
        if (o.estadoPago.equals("RECHAZADA")) return false;
        List<String[]> ev = eventos(o);
        Object[][] pasos = pasos(o.vtv);
        return !ev.get(ev.size() - 1)[1].equals(pasos[pasos.length - 1][1]);
    }

    private JsonObject actual(Orden o) {
        Catalogo.Punto pv = s.catalogo.punto(o.vbr);
        Catalogo.Ciudad ciudad = s.catalogo.ciudad(o.ciudId);
        JsonArray eventos = new JsonArray();
        for (String[] e : eventos(o)) eventos.add(obj("Tiempo", e[0], "Nombre", e[1]));
        return obj("Numero", o.numero, "Fecha", o.fecha.format(FECHA), "Restaurante", pv != null ? pv.Nombre : "",
                "Ciudad", ciudad != null ? ciudad.Nombre : "", "Telefono", o.telefono,
                "Direccion", o.vtv == Ventas.DOMICILIO ? o.direccion : pv != null ? pv.Direccion : "",
                "Recargo", o.recargo, "Total", o.total, "Eventos", eventos);
    }

    // ------------------------------------------------------------------ redemption codes

    /** The promotion that holds this code, or null. */
    private Catalogo.Promocion promocionDe(String codigo) {
        for (Catalogo.Promocion pr : s.catalogo.promociones) {
            for (Catalogo.CodigoPromocion c : pr.Codigos) if (Catalogo.normalizarCodigo(c.Codigo).equals(codigo)) return pr;
        }
        return null;
    }

    private double saldo(Catalogo.Promocion pr, String codigo) {
        if (s.saldosBono.containsKey(codigo)) return s.saldosBono.get(codigo);
        for (Catalogo.CodigoPromocion c : pr.Codigos) if (Catalogo.normalizarCodigo(c.Codigo).equals(codigo)) return c.Saldo;
        return 0;
    }

    /** Why this code of this promotion cannot be redeemed now, or null if it can. */
    private String errorCodigo(Catalogo.Promocion pr, String codigo) {
        if (pr == null || promocionDe(codigo) != pr) return "El código no existe.";
        if (!pr.vigente(s.ahora().toLocalDate())) return "La promoción no está vigente.";
        if ("50".equals(pr.Tipo)) return saldo(pr, codigo) > 0 ? null : "El bono no tiene saldo.";
        return s.codigosUsados.contains(codigo) ? "El código ya fue redimido." : null;
    }

    private JsonObject validarCodigo(String codiComp) {
        String codigo = Catalogo.normalizarCodigo(codiComp);
        Catalogo.Promocion pr = promocionDe(codigo);
        String error = errorCodigo(pr, codigo);
        if (error != null) return obj("Codigo", 0, "Mensaje", error);
        int detaId = 0;
        for (int i = 0; i < pr.Codigos.size(); i++) {
            if (Catalogo.normalizarCodigo(pr.Codigos.get(i).Codigo).equals(codigo)) detaId = pr.Id * 100 + i + 1;
        }
        double saldo = "50".equals(pr.Tipo) ? saldo(pr, codigo) : 0;
        JsonArray grupos = new JsonArray();
        for (Catalogo.Grupo g : pr.Grupos) {
            JsonArray prod = new JsonArray();
            for (Catalogo.ProductoGrupo pg : g.Prod) {
                prod.add(obj("Id", pg.Id, "VpId", pg.VpId, "CantTota", pg.CantTota, "ValoUnit", pg.ValoUnit));
            }
            grupos.add(obj("Id", g.Id, "Descripcion", g.Descripcion, "ValoPago", g.ValoPago, "Prod", prod));
        }
        return obj("Codigo", 1, "Mensaje", "", "Redencion", obj("Tipo", pr.Tipo, "Codigo1", String.valueOf(pr.Id), "Codigo2", codigo,
                "Valor", "50".equals(pr.Tipo) ? saldo : pr.Valor, "CabeId", pr.Id, "DetaId", detaId, "Descripcion", pr.Descripcion,
                "Encabezado", pr.Encabezado, "Saldo", saldo, "VmpId", pr.VmpId, "TipoDesc", pr.TipoDesc, "Grupos", grupos));
    }

    /** The discount fraction of the highest step the total reaches. */
    private JsonObject expresion(JsonObject v) {
        Catalogo.Promocion pr = s.catalogo.promocion(ent(v, "Codigo1"));
        String codigo = Catalogo.normalizarCodigo(str(v, "Codigo2"));
        if (pr == null || !"20".equals(pr.Tipo) || !strVacio(v, "Tipo").equals(pr.Tipo) || errorCodigo(pr, codigo) != null) {
            return obj("Codigo", 0, "Valor", 0);
        }
        double total = num(v, "Total");
        Double valor = null;
        for (Catalogo.Tramo t : pr.Expresion) {
            if (total >= t.Desde && (valor == null || t.Valor > valor)) valor = t.Valor;
        }
        return valor == null ? obj("Codigo", 0, "Valor", 0) : obj("Codigo", 1, "Valor", valor);
    }
}

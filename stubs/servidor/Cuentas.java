/*
 * Stands in for the client-account part of the chain's web service: registration, login by
 * e-mail or document with the SHA-1 the app sends, duplicate checks, password recovery by code,
 * password changes, account data, and the client's addresses and phones. Clients live in memory.
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static servidor.ServidorWingz.*;

class Cuentas {

    static class Cliente {
        String guid;
        int tipoDocu;
        String numeDocu, nombres, apellidos, email, genero, fechNaci, clave, enviMail;
        final List<Direccion> direcciones = new ArrayList<>();
        final List<Telefono> telefonos = new ArrayList<>();
    }

    static class Direccion {
        int id, ciudId, zonaId;
        String direccion, descripcion;
        double latitud, longitud;
    }

    static class Telefono {
        int id, ciudId, zonaId;
        String descripcion, telefono, tipo;
    }

    private final ServidorWingz s;
    private final Random azar = new Random();

    Cuentas(ServidorWingz s) {
        this.s = s;
    }

    void registrar() {
        s.ruta("srv.svc/clientes/validacion/email", p -> {
            JsonObject v = sub(p.cuerpo, "ptValidacion");
            return obj("ClientesValidacionEmailResult", identificacion(porEmail(str(v, "Email")), str(v, "Clave")));
        });
        s.ruta("srv.svc/clientes/validacion/identificacion", p -> {
            JsonObject v = sub(p.cuerpo, "ptValidacion");
            return obj("ClientesValidacionIdentificacionResult", identificacion(porDocumento(str(v, "NumeDocu")), str(v, "Clave")));
        });
        s.ruta("srv.svc/*/tiposdocumento", p -> {
            JsonArray info = new JsonArray();
            for (Catalogo.TipoDocumento t : s.catalogo.tiposDocumento) info.add(obj("Id", t.Id, "Descripcion", t.Descripcion));
            return obj("TiposDocumentoResult", obj("Retorno", retorno(1), "Info", info));
        });
        s.ruta("srv.svc/clientes/existe/numedocuemail", p -> {
            JsonObject v = sub(p.cuerpo, "ptExisteNumeDocuEmail");
            int existeDocu = porDocumento(str(v, "NumeDocu")) != null ? 1 : 0;
            int existeEmail = porEmail(str(v, "Email")) != null ? 1 : 0;
            return obj("ClientesExisteNumeDocuEmailResult", obj("Codigo", existeDocu + existeEmail == 0 ? 1 : 0,
                    "ExisteNumeDocu", existeDocu, "ExisteEmail", existeEmail));
        });
        s.ruta("srv.svc/clientes/add", p -> obj("ClientesAddResult", agregarCliente(sub(p.cuerpo, "ptCliente"))));
        s.ruta("srv.svc/clientes/upd", p -> obj("ClientesUpdResult", actualizarCliente(sub(p.cuerpo, "ptCliente"))));
        s.ruta("srv.svc/*/clientes/get2/{}", p -> obj("ClientesGet2Result", datosCliente(s.clientes.get(p.params.get(0)))));
        s.ruta("srv.svc/clientes/cuenta/recuperarclaveemail", p -> {
            Cliente c = porEmail(str(sub(p.cuerpo, "ptValor"), "Email"));
            return obj("ClientesCuentaRecuperarClaveEmailResult", recuperar(c));
        });
        s.ruta("srv.svc/clientes/cuenta/recuperarclavenumedocu", p -> {
            Cliente c = porDocumento(str(sub(p.cuerpo, "ptValor"), "NumeDocu"));
            JsonObject r = recuperar(c);
            if (c != null) r.addProperty("Email", c.email);
            return obj("ClientesCuentaRecuperarClaveNumeDocuResult", r);
        });
        s.ruta("srv.svc/clientes/validacion/codigo", p -> {
            JsonObject v = sub(p.cuerpo, "ptValidacion");
            Cliente c = porEmail(str(v, "Email"));
            boolean ok = c != null && codigoValido(c, str(v, "Codigo"));
            return obj("ClientesValidacionCodigoResult", ok ? obj("Codigo", 1, "GuidClient", c.guid)
                    : retorno(0));
        });
        s.ruta("srv.svc/clientes/cuenta/cambiarclave/codigo", p -> {
            JsonObject v = sub(p.cuerpo, "ptClienteClaveCodigo");
            Cliente c = s.clientes.get(strVacio(v, "GuidClient"));
            String nueva = str(v, "ClavNuev");
            if (c == null || !codigoValido(c, str(v, "Codigo")) || nueva == null || nueva.isEmpty()) {
                return obj("ClientesCuentaCambiarClaveCodigoResult", retorno(0));
            }
            c.clave = nueva;
            s.codigosRecuperacion.remove(c.email.toLowerCase());
            return obj("ClientesCuentaCambiarClaveCodigoResult", retorno(1));
        });
        s.ruta("srv.svc/clientes/cuenta/cambiarclave", p -> {
            JsonObject v = sub(p.cuerpo, "ptClienteClave");
            Cliente c = s.clientes.get(strVacio(v, "GuidClient"));
            String nueva = str(v, "ClavNuev");
            if (c == null || !c.clave.equalsIgnoreCase(strVacio(v, "ClavAnte")) || nueva == null || nueva.isEmpty()) {
                return obj("ClientesCuentaCambiarClaveResult", retorno(0));
            }
            c.clave = nueva;
            return obj("ClientesCuentaCambiarClaveResult", retorno(1));
        });

        // Addresses
        s.ruta("srv.svc/*/clientes/direcciones/get/all/{}", p ->
                obj("ClientesDireccionesGetResult", direcciones(s.clientes.get(p.params.get(0)), 0)));
        s.ruta("srv.svc/*/clientes/direcciones/ciud/get/all/{}/{}", p ->
                obj("ClientesDireccionesCiudGetAllResult", direcciones(s.clientes.get(p.params.get(0)), ent(p.params.get(1)))));
        s.ruta("srv.svc/clientes/direcciones/add/geoc", p -> obj("ClientesDireccionesAddGeocResult", agregarDireccion(sub(p.cuerpo, "ptDireccion"))));
        s.ruta("srv.svc/clientes/direcciones/upd/geoc", p -> obj("ClientesDireccionesUpdGeocResult", geocodificarDireccion(sub(p.cuerpo, "ptDireccion"))));
        s.ruta("srv.svc/clientes/direcciones/del/p", p -> {
            JsonObject d = sub(p.cuerpo, "ptDireccion");
            Cliente c = s.clientes.get(strVacio(d, "GuidClient"));
            boolean ok = c != null && c.direcciones.removeIf(x -> x.id == ent(d, "Id"));
            return obj("ClientesDireccionesDelPResult", retorno(ok ? 1 : 0));
        });

        // Phones
        s.ruta("srv.svc/*/clientes/telefonos/get/{}", p ->
                obj("ClientesTelefonosGetResult", telefonos(s.clientes.get(p.params.get(0)), 0)));
        s.ruta("srv.svc/*/clientes/telefonos/ciud/get/{}/{}", p ->
                obj("ClientesTelefonosCiudGetResult", telefonos(s.clientes.get(p.params.get(0)), ent(p.params.get(1)))));
        s.ruta("srv.svc/clientes/telefonos/add", p -> obj("ClientesTelefonosAddResult", agregarTelefono(sub(p.cuerpo, "ptTelefono"))));
        s.ruta("srv.svc/clientes/telefonos/upd", p -> obj("ClientesTelefonosUpdResult", actualizarTelefono(sub(p.cuerpo, "ptTelefono"))));
        s.ruta("srv.svc/clientes/telefonos/del/p", p -> {
            JsonObject t = sub(p.cuerpo, "ptTelefono");
            Cliente c = s.clientes.get(strVacio(t, "GuidClient"));
            boolean ok = c != null && c.telefonos.removeIf(x -> x.id == ent(t, "Id"));
            return obj("ClientesTelefonosDelPResult", retorno(ok ? 1 : 0));
        });
    }

    // ------------------------------------------------------------------ clients

    Cliente porEmail(String email) {
        if (email == null) return null;
        for (Cliente c : s.clientes.values()) if (c.email.equalsIgnoreCase(email.trim())) return c;
        return null;
    }

    Cliente porDocumento(String numeDocu) {
        if (numeDocu == null) return null;
        for (Cliente c : s.clientes.values()) if (c.numeDocu.equals(numeDocu.trim())) return c;
        return null;
    }

    private JsonObject identificacion(Cliente c, String clave) {
        if (c == null || clave == null || !c.clave.equalsIgnoreCase(clave)) {
            return retorno(0);
        }
        return obj("Codigo", 1, "Info", obj("ClientGuid", c.guid, "Nombres", c.nombres, "Apellidos", c.apellidos,
                "Email", c.email, "NumeDocu", c.numeDocu, "TipoDocu", c.tipoDocu));
    }

    private JsonObject agregarCliente(JsonObject v) {
        String email = strVacio(v, "Email").trim();
        String docu = strVacio(v, "NumeDocu").trim();
        if (email.isEmpty() || docu.isEmpty() || strVacio(v, "Clave").isEmpty()) return retorno(0);
        if (porEmail(email) != null || porDocumento(docu) != null) {
            return retorno(0);
        }
        Cliente c = new Cliente();
        c.guid = UUID.randomUUID().toString();
        c.email = email;
        c.numeDocu = docu;
        c.clave = str(v, "Clave");
        llenar(c, v);
        s.clientes.put(c.guid, c);
        return retorno(1);
    }

    private JsonObject actualizarCliente(JsonObject v) {
        Cliente c = s.clientes.get(strVacio(v, "Id"));
        if (c == null) return retorno(0);
        String email = strVacio(v, "Email").trim();
        String docu = strVacio(v, "NumeDocu").trim();
        Cliente otro = porEmail(email);
        Cliente otroDocu = porDocumento(docu);
        if ((otro != null && otro != c) || (otroDocu != null && otroDocu != c)) {
            return retorno(0);
        }
        if (!email.isEmpty()) c.email = email;
        if (!docu.isEmpty()) c.numeDocu = docu;
        if (!strVacio(v, "Clave").isEmpty()) c.clave = str(v, "Clave");
        llenar(c, v);
        return retorno(1);
    }

    private static void llenar(Cliente c, JsonObject v) {
        c.tipoDocu = ent(v, "TipoDocu");
        c.nombres = strVacio(v, "Nombres").trim();
        c.apellidos = strVacio(v, "Apellidos").trim();
        c.genero = strVacio(v, "Genero");
        c.fechNaci = strVacio(v, "FechNaci");
        c.enviMail = strVacio(v, "EnviMail");
    }

    private JsonObject datosCliente(Cliente c) {
        if (c == null) return retorno(0);
        String fecha = c.fechNaci.isEmpty() ? ""
                : LocalDate.parse(c.fechNaci).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        return obj("Codigo", 1, "Info", obj("Apellidos", c.apellidos, "Nombres", c.nombres, "NumeDocu", c.numeDocu,
                "Email", c.email, "EnviMail", c.enviMail, "Genero", c.genero, "TipoDocu", c.tipoDocu, "FechNaci", fecha));
    }

    /** Issues a new six-digit recovery code to the client (sent by e-mail in the real service). */
    private JsonObject recuperar(Cliente c) {
        if (c == null) return retorno(0);
        String codigo = String.format("%06d", azar.nextInt(1000000));
        s.codigosRecuperacion.put(c.email.toLowerCase(), codigo);
        return retorno(1);
    }

    private boolean codigoValido(Cliente c, String codigo) {
        String emitido = s.codigosRecuperacion.get(c.email.toLowerCase());
        return emitido != null && codigo != null && emitido.equals(codigo.trim());
    }

    // ------------------------------------------------------------------ addresses

    /** The client's addresses grouped by town; ciudadId 0 means every town. */
    private JsonObject direcciones(Cliente c, int ciudadId) {
        if (c == null) return retorno(0);
        Map<Integer, JsonArray> porCiudad = new LinkedHashMap<>();
        for (Direccion d : c.direcciones) {
            if (ciudadId != 0 && d.ciudId != ciudadId) continue;
            porCiudad.computeIfAbsent(d.ciudId, k -> new JsonArray()).add(obj("Id", d.id, "Descripcion", d.descripcion,
                    "Direccion", d.direccion, "CiudId", d.ciudId, "ZonaId", d.zonaId, "Latitud", d.latitud, "Longitud", d.longitud));
        }
        return obj("Codigo", 1, "CiudDire", agrupar(porCiudad, "Dire"));
    }

    private JsonArray agrupar(Map<Integer, JsonArray> porCiudad, String clave) {
        JsonArray grupos = new JsonArray();
        for (Map.Entry<Integer, JsonArray> e : porCiudad.entrySet()) {
            Catalogo.Ciudad ciudad = s.catalogo.ciudad(e.getKey());
            grupos.add(obj("Nombre", ciudad != null ? ciudad.Nombre : "", clave, e.getValue()));
        }
        return grupos;
    }

    /** A new address keeps ZonaId -1 (not yet placed) until Upd/Geoc geocodes it. */
    private JsonObject agregarDireccion(JsonObject v) {
        Cliente c = s.clientes.get(strVacio(v, "GuidClient"));
        if (c == null) return obj("Codigo", 0, "Mensaje", "El cliente no existe.");
        if (s.catalogo.ciudad(ent(v, "CiudId")) == null) return obj("Codigo", 0, "Mensaje", "La ciudad no existe.");
        if (strVacio(v, "Direccion").trim().isEmpty()) return obj("Codigo", 0, "Mensaje", "Falta la dirección.");
        Direccion d = new Direccion();
        d.id = s.siguienteDireccion++;
        d.ciudId = ent(v, "CiudId");
        d.direccion = str(v, "Direccion").trim();
        d.descripcion = strVacio(v, "Descripcion");
        d.zonaId = -1;
        c.direcciones.add(d);
        return obj("Codigo", 1, "Mensaje", "", "GuidAddress", d.id, "ZonaId", d.zonaId);
    }

    /**
     * Updates an address with what was sent and places it in the zone that covers its town, at the
     * town's position. A town no zone covers gets zone 0 and Codigo 0.
     */
    private JsonObject geocodificarDireccion(JsonObject v) {
        Cliente c = s.clientes.get(strVacio(v, "GuidClient"));
        Direccion d = null;
        if (c != null) for (Direccion x : c.direcciones) if (x.id == ent(v, "Id")) d = x;
        if (d == null) return obj("Codigo", 0, "Mensaje", "La dirección no existe.", "ZonaId", 0);
        if (!strVacio(v, "Direccion").trim().isEmpty()) d.direccion = str(v, "Direccion").trim();
        if (!strVacio(v, "Descripcion").isEmpty()) d.descripcion = str(v, "Descripcion");
        if (s.catalogo.ciudad(ent(v, "CiudId")) != null) d.ciudId = ent(v, "CiudId");
        Catalogo.Zona zona = s.catalogo.zonaDeCiudad(d.ciudId);
        Catalogo.Ciudad ciudad = s.catalogo.ciudad(d.ciudId);
        d.latitud = ciudad.Lat;
        d.longitud = ciudad.Lon;
        if (zona == null) {
            d.zonaId = 0;
            return obj("Codigo", 0, "Mensaje", "La dirección no está en nuestra área de cobertura de domicilio.", "ZonaId", 0);
        }
        d.zonaId = zona.Id;
        return obj("Codigo", 1, "Mensaje", "", "ZonaId", d.zonaId);
    }

    // ------------------------------------------------------------------ phones

    private JsonObject telefonos(Cliente c, int ciudadId) {
        if (c == null) return retorno(0);
        Map<Integer, JsonArray> porCiudad = new LinkedHashMap<>();
        for (Telefono t : c.telefonos) {
            if (ciudadId != 0 && t.ciudId != ciudadId) continue;
            porCiudad.computeIfAbsent(t.ciudId, k -> new JsonArray()).add(obj("Id", t.id, "Descripcion", t.descripcion,
                    "Telefono", t.telefono, "CiudId", t.ciudId, "ZonaId", t.zonaId));
        }
        return obj("Codigo", 1, "CiudTele", agrupar(porCiudad, "Tele"));
    }

    /** Adds a phone; the same number in the same town gives back the one already kept. */
    private JsonObject agregarTelefono(JsonObject v) {
        Cliente c = s.clientes.get(strVacio(v, "GuidClient"));
        if (c == null) return retorno(0);
        String numero = strVacio(v, "Telefono").trim();
        if (numero.isEmpty()) return retorno(0);
        if (s.catalogo.ciudad(ent(v, "CiudId")) == null) return retorno(0);
        for (Telefono t : c.telefonos) {
            if (t.telefono.equals(numero) && t.ciudId == ent(v, "CiudId")) return obj("Codigo", 1, "GuidAddress", t.id);
        }
        Telefono t = new Telefono();
        t.id = s.siguienteTelefono++;
        datosTelefono(t, v);
        c.telefonos.add(t);
        return obj("Codigo", 1, "GuidAddress", t.id);
    }

    private JsonObject actualizarTelefono(JsonObject v) {
        Cliente c = s.clientes.get(strVacio(v, "GuidClient"));
        Telefono t = null;
        if (c != null) for (Telefono x : c.telefonos) if (x.id == ent(v, "Id")) t = x;
        if (t == null) return retorno(0);
        if (strVacio(v, "Telefono").trim().isEmpty()) return retorno(0);
        if (s.catalogo.ciudad(ent(v, "CiudId")) == null) return retorno(0);
        datosTelefono(t, v);
        return retorno(1);
    }

    private void datosTelefono(Telefono t, JsonObject v) {
        t.telefono = str(v, "Telefono").trim();
        t.descripcion = strVacio(v, "Descripcion");
        t.ciudId = ent(v, "CiudId");
        t.tipo = strVacio(v, "Tipo");
        Catalogo.Zona zona = s.catalogo.zonaDeCiudad(t.ciudId);
        t.zonaId = zona != null ? zona.Id : 0;
    }
}

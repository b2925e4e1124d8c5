/*
 * Stands in for the catalogue part of the chain's web service, and for the geolocation service:
 * banners, sale types, payment methods, cities (P, M and per sale type), sales points (by city,
 * by distance), opening hours against the clock, delivery zones, categories, products with their
 * options and flavours; and a position turned into the nearest town.
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static servidor.ServidorWingz.*;

class Ventas {

    static final int DOMICILIO = 1;
    private static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("h:mm a", Locale.US);

    private final ServidorWingz s;

    Ventas(ServidorWingz s) {
        this.s = s;
    }

    void registrar() {
        s.ruta("srv.svc/*/rotador/v2", p -> {
            JsonArray info = new JsonArray();
            for (Catalogo.Banner b : s.catalogo.rotador) {
                if (b.vigente(s.ahora().toLocalDate())) info.add(obj("Imagen", urlImagen(p, b.Imagen)));
            }
            return obj("RotadorResult", obj("Retorno", retorno(info.size() > 0 ? 1 : 0), "Info", info));
        });
        s.ruta("srv.svc/rede/plat/acti", p -> {
            boolean activa = false;
            for (Catalogo.Promocion pr : s.catalogo.promociones) activa |= pr.vigente(s.ahora().toLocalDate());
            return obj("RedePlatActiResult", obj("Codigo", 1, "Activa", activa ? "SI" : "NO"));
        });
        s.ruta("srv.svc/plat/tipovent", p -> {
            JsonArray info = new JsonArray();
            for (Catalogo.TipoVenta t : s.catalogo.tiposVenta) {
                if (!puntos(0, t.VtvId).isEmpty()) info.add(obj("VtvId", t.VtvId, "Nombre", t.Nombre));
            }
            return obj("PlatTipoVentResult", obj("Codigo", info.size() > 0 ? 1 : 0, "Info", info));
        });
        s.ruta("srv.svc/plat/pago", p -> {
            JsonArray info = new JsonArray();
            // The request names no sale type: every method is listed, and Ordenes/Add checks the
            // method against the order's sale type.
            for (Catalogo.MedioPago m : s.catalogo.mediosPago) info.add(obj("Codigo", m.Codigo));
            return obj("PlatPagoResult", obj("Retorno", retorno(1), "Info", info));
        });
        s.ruta("srv.svc/*/ciudades/{}", p -> ciudades(p.params.get(0)));
        s.ruta("srv.svc/ciudades/atencion", p -> {
            JsonObject v = sub(p.cuerpo, "ptCiudadAtencion");
            int ciudad = ent(v, "CiudId"), vtv = ent(v, "VtvId");
            List<Catalogo.Punto> puntos = new ArrayList<>();
            if (vtv == DOMICILIO) {
                Catalogo.Zona z = s.catalogo.zonaDeCiudad(ciudad);
                Catalogo.Punto pv = z == null ? null : s.catalogo.punto(z.VbrId);
                if (pv != null && pv.TiposVenta.contains(vtv)) puntos.add(pv);
            } else {
                puntos = puntos(ciudad, vtv);
            }
            return obj("CiudadesAtencionResult", atencion(puntos));
        });
        s.ruta("srv.svc/puntodeventa/atencion", p -> {
            Catalogo.Punto pv = s.catalogo.punto(ent(sub(p.cuerpo, "ptPuntoDeVentaAtencion"), "VbrId"));
            List<Catalogo.Punto> puntos = new ArrayList<>();
            if (pv != null) puntos.add(pv);
            return obj("PuntoDeVentaAtencionResult", atencion(puntos));
        });
        s.ruta("srv.svc/*/zona/vent/{}/{}", p -> {
            Catalogo.Zona z = s.catalogo.zona(ent(p.params.get(0)));
            int vtv = ent(p.params.get(1));
            Catalogo.Punto pv = z == null ? null : s.catalogo.punto(z.VbrId);
            if (pv == null || !pv.TiposVenta.contains(vtv)) {
                return obj("ZonaVentResult", obj("Retorno", retorno(0)));
            }
            return obj("ZonaVentResult", obj("Retorno", retorno(1), "Info", obj("VbrId", z.VbrId, "RecaMaxi", z.RecaMaxi, "RecaMini", z.RecaMini, "RecaPorc", z.RecaPorc)));
        });
        s.ruta("srv.svc/*/puntosdeventa/{}/{}", p -> {
            JsonArray info = new JsonArray();
            for (Catalogo.Punto pv : puntos(ent(p.params.get(0)), ent(p.params.get(1)))) {
                Catalogo.Ciudad c = s.catalogo.ciudad(pv.CiudadId);
                info.add(obj("Id", pv.Id, "Nombre", pv.Nombre, "Direccion", pv.Direccion,
                        "AbreAlas", hora(pv.Abre), "CierraAlas", hora(pv.Cierra), "Latitud", pv.Latitud, "Longitud", pv.Longitud,
                        "RecaMaxi", 0, "RecaMini", 0, "RecaPorc", 0, "CiudadId", pv.CiudadId, "CiudadDesc", c != null ? c.Nombre : ""));
            }
            return obj("PuntosDeVenta2Result", obj("Retorno", info.size() > 0 ? retorno(1)
                    : retorno(0), "Info", info));
        });
        s.ruta("srv.svc/*/puntosdeventa/cercania/{}/{}/{}", p -> {
            double km = num(p.params.get(0)), lat = num(p.params.get(1)), lon = num(p.params.get(2));
            List<Catalogo.Punto> cerca = new ArrayList<>();
            for (Catalogo.Punto pv : s.catalogo.puntosDeVenta) {
                if (distanciaKm(lat, lon, pv.Latitud, pv.Longitud) <= km) cerca.add(pv);
            }
            cerca.sort(Comparator.comparingDouble(pv -> distanciaKm(lat, lon, pv.Latitud, pv.Longitud)));
            JsonArray info = new JsonArray();
            for (Catalogo.Punto pv : cerca) {
                double d = Math.round(distanciaKm(lat, lon, pv.Latitud, pv.Longitud) * 10) / 10.0;
                info.add(obj("Nombre", pv.Nombre, "Distancia", d, "Direccion", pv.Direccion,
                        "AbreAlas", hora(pv.Abre), "CierraAlas", hora(pv.Cierra), "Latitud", pv.Latitud, "Longitud", pv.Longitud));
            }
            return obj("PuntosDeVentaCercaniaResult", obj("Retorno", info.size() > 0 ? retorno(1)
                    : retorno(0), "Info", info));
        });
        s.ruta("srv.svc/*/categorias/v2/{}/{}", p -> {
            Catalogo.Punto pv = puntoDeVenta(ent(p.params.get(0)), ent(p.params.get(1)));
            JsonArray info = new JsonArray();
            if (pv != null) {
                for (Catalogo.Categoria c : s.catalogo.categorias) {
                    if (!productos(c.Id, ent(p.params.get(1))).isEmpty()) {
                        info.add(obj("Id", c.Id, "Nombre", c.Nombre, "Color", c.Color, "Imagen", urlImagen(p, c.Imagen)));
                    }
                }
            }
            return obj("CategoriasResult", obj("Retorno", info.size() > 0 ? retorno(1)
                    : retorno(0), "Info", info));
        });
        s.ruta("srv.svc/*/productos/v2/{}/{}/{}", p -> {
            Catalogo.Punto pv = puntoDeVenta(ent(p.params.get(0)), ent(p.params.get(2)));
            JsonArray info = new JsonArray();
            if (pv != null) {
                for (Catalogo.Producto pr : productos(ent(p.params.get(1)), ent(p.params.get(2)))) info.add(producto(pr));
            }
            return obj("ProductosResult", obj("Retorno", info.size() > 0 ? retorno(1)
                    : retorno(0), "Info", info));
        });
        s.ruta("srv.svc/*/productos/detalle/{}/{}/{}", p -> {
            Catalogo.Producto pr = vendible(ent(p.params.get(0)), ent(p.params.get(1)), ent(p.params.get(2)));
            if (pr == null) return obj("ProductosDetalleResult", obj("Retorno", retorno(0), "Info", new JsonArray()));
            JsonArray info = new JsonArray();
            if (pr.Divisiones != null) {
                for (Catalogo.Division d : pr.Divisiones) {
                    JsonArray opciones = new JsonArray();
                    for (Catalogo.Opcion o : d.DiviDeta) {
                        opciones.add(obj("Id", o.Id, "DiviId", d.Id, "PrecioId", o.Id, "Precio", o.Precio, "Nombre", o.Nombre,
                                "Maximo", o.Maximo, "Sabores", o.Sabores == null ? null : sabores(o.Sabores)));
                    }
                    info.add(obj("Nombre", d.Nombre, "Minimo", d.Minimo, "Maximo", d.Maximo, "DiviDeta", opciones));
                }
            }
            return obj("ProductosDetalleResult", obj("Retorno", retorno(1), "Info", info));
        });
        s.ruta("srv.svc/*/producto/{}/{}/{}", p -> {
            Catalogo.Producto pr = vendible(ent(p.params.get(0)), ent(p.params.get(1)), ent(p.params.get(2)));
            if (pr == null) return obj("ProductosResult", obj("Retorno", obj("Codigo", 0, "Mensaje", "El producto no está disponible.")));
            return obj("ProductosResult", obj("Retorno", obj("Codigo", 1, "Mensaje", ""), "Info", obj("Id", pr.Id, "DiviId", pr.Id,
                    "DiviDetaId", pr.Id, "PrecioId", pr.Id, "Nombre", pr.Nombre, "NombCarr", pr.NombCarr, "Imagen", pr.Imagen,
                    "Flexible", pr.flexible() ? "SI" : "NO", "Sabores", sabores(pr.Sabores))));
        });
        s.ruta("geolocalizacion", p -> {
            double lat = num(p.cuerpo, "lat"), lon = num(p.cuerpo, "lon");
            Catalogo.Ciudad cerca = null;
            for (Catalogo.Ciudad c : s.catalogo.ciudades) {
                if (cerca == null || distanciaKm(lat, lon, c.Lat, c.Lon) < distanciaKm(lat, lon, cerca.Lat, cerca.Lon)) cerca = c;
            }
            if (cerca == null || distanciaKm(lat, lon, cerca.Lat, cerca.Lon) > s.catalogo.geolocalizacionRadioKm) {
                return obj("estado", "0");
            }
            return obj("estado", "1", "salida", obj("municipio", cerca.Nombre));
        });
    }

    // ------------------------------------------------------------------ helpers

    /** Points of a city (0 = any) that sell this sale type (0 = any). */
    List<Catalogo.Punto> puntos(int ciudad, int vtv) {
        List<Catalogo.Punto> r = new ArrayList<>();
        for (Catalogo.Punto pv : s.catalogo.puntosDeVenta) {
            if ((ciudad == 0 || pv.CiudadId == ciudad) && (vtv == 0 || pv.TiposVenta.contains(vtv))) r.add(pv);
        }
        return r;
    }

    private JsonObject ciudades(String lista) {
        JsonArray info = new JsonArray();
        for (Catalogo.Ciudad c : s.catalogo.ciudades) {
            boolean entra;
            if (lista.equalsIgnoreCase("M")) entra = true;
            else if (lista.equalsIgnoreCase("P")) entra = s.catalogo.zonaDeCiudad(c.Id) != null;
            else entra = !puntos(c.Id, ent(lista)).isEmpty();
            if (!entra) continue;
            if (lista.equalsIgnoreCase("P")) info.add(obj("Id", c.Id, "Nombre", c.Nombre, "Lat", c.Lat, "Lon", c.Lon));
            else info.add(obj("Id", c.Id, "Nombre", c.Nombre));
        }
        JsonObject r = obj("Retorno", info.size() > 0 ? retorno(1) : retorno(0), "Info", info);
        if (lista.equalsIgnoreCase("M")) return obj("CiudadesMResult", r);
        if (lista.equalsIgnoreCase("P")) return obj("CiudadesPResult", r);
        return obj("CiudadesResult", r);
    }

    /** Open now if any of the points is; the hours shown span the earliest opening to the latest closing. */
    private JsonObject atencion(List<Catalogo.Punto> puntos) {
        if (puntos.isEmpty()) return obj("Codigo", 0, "HoraInic", "", "HoraFina", "");
        LocalTime ahora = s.ahora().toLocalTime();
        boolean abierto = false;
        String inic = null, fina = null;
        for (Catalogo.Punto pv : puntos) {
            abierto |= pv.abierto(ahora);
            if (inic == null || pv.Abre.compareTo(inic) < 0) inic = pv.Abre;
            if (fina == null || pv.Cierra.compareTo(fina) > 0) fina = pv.Cierra;
        }
        return obj("Codigo", abierto ? 1 : 0, "HoraInic", hora(inic), "HoraFina", hora(fina));
    }

    static String hora(String hhmm) {
        return LocalTime.parse(hhmm).format(HORA);
    }

    /** The point, if it sells this sale type. */
    private Catalogo.Punto puntoDeVenta(int vbr, int vtv) {
        Catalogo.Punto pv = s.catalogo.punto(vbr);
        return pv != null && pv.TiposVenta.contains(vtv) ? pv : null;
    }

    /** The product, if this point sells it for this sale type. */
    Catalogo.Producto vendible(int vbr, int producto, int vtv) {
        Catalogo.Producto pr = s.catalogo.producto(producto);
        return puntoDeVenta(vbr, vtv) != null && pr != null && pr.seVendeEn(vtv) ? pr : null;
    }

    private List<Catalogo.Producto> productos(int categoria, int vtv) {
        List<Catalogo.Producto> r = new ArrayList<>();
        for (Catalogo.Producto pr : s.catalogo.productos) if (pr.CategoriaId == categoria && pr.seVendeEn(vtv)) r.add(pr);
        return r;
    }

    static JsonObject producto(Catalogo.Producto pr) {
        return obj("Id", pr.Id, "DiviId", pr.Id, "DiviDetaId", pr.Id, "PrecioId", pr.Id, "Precio", pr.Precio,
                "Nombre", pr.Nombre, "Texto", pr.Texto, "Imagen", pr.Imagen, "Flexible", pr.flexible() ? "SI" : "NO",
                "Sabores", sabores(pr.Sabores));
    }

    static JsonArray sabores(List<Catalogo.Sabor> sabores) {
        JsonArray a = new JsonArray();
        if (sabores != null) for (Catalogo.Sabor sb : sabores) a.add(obj("Id", sb.Id, "Nombre", sb.Nombre));
        return a;
    }

    static double distanciaKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

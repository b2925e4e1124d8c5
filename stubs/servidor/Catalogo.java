/*
 * Stands in for the catalogue database behind the chain's web service: the data of
 * stubs/datos.json (cities, zones, sales points, categories, products, promotions, payment
 * methods, banners) read into plain objects, with the look-ups the server needs.
 */
package servidor;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

public class Catalogo {

    public List<TipoVenta> tiposVenta = new ArrayList<>();
    public List<Ciudad> ciudades = new ArrayList<>();
    public List<Zona> zonas = new ArrayList<>();
    public List<Punto> puntosDeVenta = new ArrayList<>();
    public List<Categoria> categorias = new ArrayList<>();
    public List<Producto> productos = new ArrayList<>();
    public List<Integer> sugeridos = new ArrayList<>();
    public List<TipoDocumento> tiposDocumento = new ArrayList<>();
    public List<MedioPago> mediosPago = new ArrayList<>();
    public List<Banner> rotador = new ArrayList<>();
    public List<Promocion> promociones = new ArrayList<>();
    public Payu payu = new Payu();
    public List<Banco> bancosPSE = new ArrayList<>();
    public double geolocalizacionRadioKm = 30;

    public static Catalogo leer(Path archivo) throws IOException {
        try (Reader r = Files.newBufferedReader(archivo, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Catalogo.class);
        }
    }

    public static class TipoVenta { public int VtvId; public String Nombre; }

    public static class Ciudad { public int Id; public String Nombre; public double Lat; public double Lon; }

    public static class Zona {
        public int Id; public String Nombre; public int VbrId;
        public int RecaMini; public int RecaMaxi; public int RecaPorc;
        public List<Integer> Ciudades = new ArrayList<>();
    }

    public static class Punto {
        public int Id; public String Nombre; public String Direccion; public int CiudadId;
        public double Latitud; public double Longitud;
        /** Opening and closing time, "HH:mm"; a closing time at or before the opening one is past midnight. */
        public String Abre; public String Cierra;
        public List<Integer> TiposVenta = new ArrayList<>();

        public boolean abierto(LocalTime ahora) {
            LocalTime a = LocalTime.parse(Abre), c = LocalTime.parse(Cierra);
            if (c.isAfter(a)) return !ahora.isBefore(a) && ahora.isBefore(c);
            return !ahora.isBefore(a) || ahora.isBefore(c);
        }
    }

    public static class Categoria { public int Id; public String Nombre; public String Color; public String Imagen; }

    public static class Sabor { public int Id; public String Nombre; }

    public static class Opcion {
        public int Id; public String Nombre; public int Precio; public int Maximo;
        public List<Sabor> Sabores;
    }

    public static class Division {
        public int Id; public String Nombre; public int Minimo; public int Maximo;
        public List<Opcion> DiviDeta = new ArrayList<>();
    }

    public static class Producto {
        public int Id; public int CategoriaId; public String Nombre; public String NombCarr; public String Texto;
        public int Precio; public String Imagen;
        public List<Sabor> Sabores = new ArrayList<>();
        public List<Division> Divisiones = new ArrayList<>();
        /** Sale types that sell it; none listed means all. */
        public List<Integer> TiposVenta;

        public boolean flexible() { return Divisiones != null && !Divisiones.isEmpty(); }

        public boolean seVendeEn(int vtv) { return TiposVenta == null || TiposVenta.contains(vtv); }

        public Opcion opcion(int diviDetaId) {
            if (Divisiones == null) return null;
            for (Division d : Divisiones) for (Opcion o : d.DiviDeta) if (o.Id == diviDetaId) return o;
            return null;
        }
    }

    public static class TipoDocumento { public int Id; public String Descripcion; }

    public static class MedioPago { public String Codigo; public String Nombre; public List<Integer> TiposVenta = new ArrayList<>(); }

    public static class Banner {
        public String Imagen; public String Desde; public String Hasta;

        public boolean vigente(LocalDate hoy) {
            return !hoy.isBefore(LocalDate.parse(Desde)) && !hoy.isAfter(LocalDate.parse(Hasta));
        }
    }

    public static class Promocion {
        /** Tipo: "10" agreement, "20" discount, "30" gift, "40" coupon, "50" bonus. */
        public int Id; public String Tipo; public String Descripcion; public String Encabezado;
        public double Valor; public int VmpId; public String TipoDesc;
        public List<Tramo> Expresion = new ArrayList<>();
        public String Desde; public String Hasta;
        public List<CodigoPromocion> Codigos = new ArrayList<>();
        public List<Grupo> Grupos = new ArrayList<>();

        public boolean vigente(LocalDate hoy) {
            return !hoy.isBefore(LocalDate.parse(Desde)) && !hoy.isAfter(LocalDate.parse(Hasta));
        }
    }

    /** One code of a promotion; Saldo is the balance of a bonus code. */
    public static class CodigoPromocion { public String Codigo; public double Saldo; }

    /** A discount step: from this order total on, this fraction is taken off. */
    public static class Tramo { public double Desde; public double Valor; }

    public static class Grupo {
        public int Id; public String Descripcion; public double ValoPago;
        public List<ProductoGrupo> Prod = new ArrayList<>();
    }

    public static class ProductoGrupo { public int Id; public int VpId; public int CantTota; public double ValoUnit; }

    public static class Payu { public List<MedioPayu> mediosPago = new ArrayList<>(); }

    public static class MedioPayu { public String description; }

    public static class Banco { public String Codigo; public String Nombre; }

    // ------------------------------------------------------------------ look-ups

    public Ciudad ciudad(int id) {
        for (Ciudad c : ciudades) if (c.Id == id) return c;
        return null;
    }

    public Zona zona(int id) {
        for (Zona z : zonas) if (z.Id == id) return z;
        return null;
    }

    /** The delivery zone that covers a town, or null. */
    public Zona zonaDeCiudad(int ciudadId) {
        for (Zona z : zonas) if (z.Ciudades.contains(ciudadId)) return z;
        return null;
    }

    public Punto punto(int id) {
        for (Punto p : puntosDeVenta) if (p.Id == id) return p;
        return null;
    }

    public Producto producto(int id) {
        for (Producto p : productos) if (p.Id == id) return p;
        return null;
    }

    public TipoVenta tipoVenta(int vtv) {
        for (TipoVenta t : tiposVenta) if (t.VtvId == vtv) return t;
        return null;
    }

    public MedioPago medioPago(String codigo) {
        for (MedioPago m : mediosPago) if (m.Codigo.equals(codigo)) return m;
        return null;
    }

    public Promocion promocion(int id) {
        for (Promocion p : promociones) if (p.Id == id) return p;
        return null;
    }

    /** Code comparison ignores dashes, spaces and case, as the app strips the dashes. */
    public static String normalizarCodigo(String codigo) {
        return codigo == null ? "" : codigo.replace("-", "").replace(" ", "").toUpperCase();
    }
}

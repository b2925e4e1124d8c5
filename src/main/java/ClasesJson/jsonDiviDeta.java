/*
 * Reads the option groups of a product through ProductosDetalleResult to ProductosDetalle, a
 * Retorno status plus a list of ProductosDetalleInfo groups. Each group has a Nombre, Minimo,
 * Maximo and a list of ProductosDiviDeta options, and each option may list Sabores. Fields are
 * private with getters only, so absent numbers read 0.
 */
package ClasesJson;

import java.util.ArrayList;
import java.util.List;

/**
 * Divisiones (grupos de opciones) de un producto flexible:
 * GET {clave}/productos/detalle/{vbrId}/{productoId}/{tipoVenta}.
 */
public class jsonDiviDeta {

    public static class ProductosDetalleResult {
        /**
         * The field and its enclosing class share the name ProductosDetalleResult; the getter
         * returns the inner ProductosDetalle.
         */
        private ProductosDetalle ProductosDetalleResult;

        public ProductosDetalle getProductosDetalleResult() {
            return ProductosDetalleResult;
        }
    }

    public static class ProductosDetalle {
        private Retorno Retorno;
        private ArrayList<ProductosDetalleInfo> Info;

        public Retorno getRetorno() {
            return Retorno;
        }

        public ArrayList<ProductosDetalleInfo> getInfo() {
            return Info;
        }
    }

    /**
     * This Retorno is its own nested type, separate from the same-named classes in the other reply
     * classes.
     */
    public static class Retorno {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }

    /** Un grupo de opciones, con la cantidad mínima y máxima a elegir. */
    public static class ProductosDetalleInfo {
        private String Nombre;
        private int Minimo;
        private int Maximo;
        /**
         * DiviDeta has no initializer, so a group without options reads null, not empty.
         */
        private List<ProductosDiviDeta> DiviDeta;

        public String getNombre() {
            return Nombre;
        }

        public int getMinimo() {
            return Minimo;
        }

        public int getMaximo() {
            return Maximo;
        }

        public List<ProductosDiviDeta> getDiviDeta() {
            return DiviDeta;
        }
    }

    /** Una opción del grupo. */
    public static class ProductosDiviDeta {
        private int Id;
        /**
         * DiviId, Id and PrecioId are three separate int fields, each read 0 when absent.
         */
        private int DiviId;
        private int PrecioId;
        /**
         * Precio is an int, separate from PrecioId.
         */
        private int Precio;
        private String Nombre;
        /**
         * An option has its own Maximo, separate from the group's Maximo in ProductosDetalleInfo.
         */
        private int Maximo;
        // null cuando la opción no tiene sabores.
        private List<Sabores> Sabores;

        public int getId() {
            return Id;
        }

        public int getDiviId() {
            return DiviId;
        }

        public int getPrecioId() {
            return PrecioId;
        }

        public int getPrecio() {
            return Precio;
        }

        public String getNombre() {
            return Nombre;
        }

        public int getMaximo() {
            return Maximo;
        }

        public List<Sabores> getSabores() {
            return Sabores;
        }
    }

    public static class Sabores {
        private int Id;
        private String Nombre;

        public int getId() {
            return Id;
        }

        public String getNombre() {
            return Nombre;
        }
    }
}

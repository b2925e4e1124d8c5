/*
 * Response shape for the products of a category, also read for the suggested-order reply.
 * ProductosResult unwraps to Productos, which pairs a Retorno status code with a list of
 * ProductosInfo. Each entry carries its identifiers, an integer price, a name, a description, an
 * image file name, a flexible flag and its flavors, each flavor being an Id and Nombre pair.
 */
package ClasesJson;

import java.util.ArrayList;
import java.util.List;

/**
 * Productos de una categoría: GET {clave}/productos/V2/{vbrId}/{categoriaId}/{tipoVenta};
 * también la respuesta de productos/suge (pedido sugerido).
 */
public class jsonProductos {

    public static class ProductosResult {
        private Productos ProductosResult;

        public Productos getProductosResult() {
            return ProductosResult;
        }
    }

    public static class Productos {
        private Retorno Retorno;
        private ArrayList<ProductosInfo> Info;

        public Retorno getRetorno() {
            return Retorno;
        }

        public ArrayList<ProductosInfo> getInfo() {
            return Info;
        }
    }

    public static class Retorno {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }

    public static class ProductosInfo {
        private int Id;
        private int DiviId;
        private int DiviDetaId;
        private int PrecioId;
        /**
         * The price is an int, so prices here carry no fractional part, while order items send
         * Precio as a double.
         */
        private int Precio;
        private String Nombre;
        // Descripción del producto.
        private String Texto;
        // Nombre del archivo de la imagen, relativo a {dominio}/product/.
        private String Imagen;
        // "SI" o "NO".
        private String Flexible;
        // Lista vacía cuando no tiene sabores.
        private List<Sabores> Sabores;

        public int getId() {
            return Id;
        }

        public int getDiviId() {
            return DiviId;
        }

        public int getDiviDetaId() {
            return DiviDetaId;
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

        public String getTexto() {
            return Texto;
        }

        /**
         * Returns the bare file name. The full image address joins it to {dominio}/product/, so
         * "a.png" becomes {dominio}/product/a.png.
         */
        public String getImagen() {
            return Imagen;
        }

        /**
         * Returns the text flag itself, so callers compare it with "SI" rather than read a
         * boolean.
         */
        public String getFlexible() {
            return Flexible;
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

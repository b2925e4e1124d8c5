/*
 * Response shape for fetching one product of a redemption. ProductosResult unwraps to Productos,
 * which pairs a Retorno with a single ProductoInfo rather than the list returned by the category
 * call. Retorno here also carries a Mensaje string next to its Codigo. ProductoInfo holds the
 * product's division and price identifiers, its names, its image file and its flavor list.
 */
package ClasesJson;

import java.util.List;

/**
 * Un producto de una redención: GET {clave}/producto/{vbrId}/{vpId}/{tipoVenta}.
 */
public class jsonProducto {

    public static class ProductosResult {
        private Productos ProductosResult;

        public Productos getProductosResult() {
            return ProductosResult;
        }
    }

    public static class Productos {
        private Retorno Retorno;
        private ProductoInfo Info;

        public Retorno getRetorno() {
            return Retorno;
        }

        public ProductoInfo getInfo() {
            return Info;
        }
    }

    public static class Retorno {
        private int Codigo;
        /**
         * The message text sent with the status code; the other Retorno classes in this package
         * have only Codigo.
         */
        private String Mensaje;

        public int getCodigo() {
            return Codigo;
        }

        public String getMensaje() {
            return Mensaje;
        }
    }

    /**
     * Unlike ProductosInfo in the category reply, this has no price or description, only PrecioId,
     * plus an extra cart name.
     */
    public static class ProductoInfo {
        private int Id;
        private int DiviId;
        private int DiviDetaId;
        private int PrecioId;
        private String Nombre;
        // Nombre para el carrito, puede ser null.
        private String NombCarr;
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

        public String getNombre() {
            return Nombre;
        }

        public String getNombCarr() {
            return NombCarr;
        }

        public String getImagen() {
            return Imagen;
        }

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

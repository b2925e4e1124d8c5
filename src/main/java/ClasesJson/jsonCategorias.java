/*
 * Reads product categories from a reply. CategoriasResult wraps Categorias, which pairs a Retorno
 * status code with a list of CategoriasInfo items. Nothing shown writes these fields, so missing
 * numbers read 0 and missing objects or lists read null.
 */
package ClasesJson;

import java.util.ArrayList;

/**
 * Categorías de productos: GET {clave}/categorias/V2/{vbrId}/{tipoVenta}.
 */
public class jsonCategorias {

    public static class CategoriasResult {
        /**
         * The field and its enclosing class share the name CategoriasResult; the getter returns
         * the inner Categorias, not this wrapper.
         */
        private Categorias CategoriasResult;

        public Categorias getCategoriasResult() {
            return CategoriasResult;
        }
    }

    public static class Categorias {
        private Retorno Retorno;
        private ArrayList<CategoriasInfo> Info;

        public Retorno getRetorno() {
            return Retorno;
        }

        public ArrayList<CategoriasInfo> getInfo() {
            return Info;
        }
    }

    public static class Retorno {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }

    public static class CategoriasInfo {
        /**
         * Reads 0 when absent.
         */
        private int Id;
        private String Nombre;
        // Color en hexadecimal sin '#', puede ser null.
        private String Color;
        // URL completa de la imagen, puede ser null.
        private String Imagen;

        public int getId() {
            return Id;
        }

        public String getNombre() {
            return Nombre;
        }

        public String getColor() {
            return Color;
        }

        public String getImagen() {
            return Imagen;
        }
    }
}

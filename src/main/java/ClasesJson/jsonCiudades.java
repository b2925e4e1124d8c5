/*
 * Reads the cities of a sale type through CiudadesResult to Ciudades. Ciudades holds a Retorno
 * status plus a list of CiudadesInfo, each with an Id and a Nombre.
 */
package ClasesJson;

import java.util.ArrayList;

/**
 * Ciudades de un tipo de venta: GET {clave}/ciudades/{tipoVenta}.
 */
public class jsonCiudades {

    public static class CiudadesResult {
        private Ciudades CiudadesResult;

        public Ciudades getCiudadesResult() {
            return CiudadesResult;
        }
    }

    public static class Ciudades {
        private Retorno Retorno;
        /**
         * Null when the reply carries no Info.
         */
        private ArrayList<CiudadesInfo> Info;

        public Retorno getRetorno() {
            return Retorno;
        }

        public ArrayList<CiudadesInfo> getInfo() {
            return Info;
        }
    }

    /**
     * This Retorno is a separate type from the same-named classes nested in the other reply
     * classes.
     */
    public static class Retorno {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }

    public static class CiudadesInfo {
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

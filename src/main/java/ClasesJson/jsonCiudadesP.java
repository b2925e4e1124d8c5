/*
 * Reads the P city list through CiudadesPResult to CiudadesP, a Retorno status plus CiudadesPInfo
 * items. Unlike the other city items, CiudadesPInfo has setters, so code can also build one by
 * hand with an Id, a Nombre and coordinates.
 */
package ClasesJson;

import java.util.ArrayList;

/**
 * Ciudades P (domicilio): GET {clave}/ciudades/P. CiudadesPInfo también se arma en la app al
 * seleccionar una dirección.
 */
public class jsonCiudadesP {

    public static class CiudadesPResult {
        private CiudadesP CiudadesPResult;

        public CiudadesP getCiudadesPResult() {
            return CiudadesPResult;
        }
    }

    public static class CiudadesP {
        private Retorno Retorno;
        private ArrayList<CiudadesPInfo> Info;

        public Retorno getRetorno() {
            return Retorno;
        }

        public ArrayList<CiudadesPInfo> getInfo() {
            return Info;
        }
    }

    public static class Retorno {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }

    public static class CiudadesPInfo {
        private int Id;
        private String Nombre;
        /**
         * Lat and Lon can be set but have no getters in this class; they hold 0.0 until set.
         */
        private double Lat;
        private double Lon;

        public int getId() {
            return Id;
        }

        /**
         * The setters assign directly with no checks, so any id and a null name are accepted.
         */
        public void setId(int id) {
            Id = id;
        }

        public String getNombre() {
            return Nombre;
        }

        public void setNombre(String nombre) {
            Nombre = nombre;
        }

        public void setLat(double lat) {
            Lat = lat;
        }

        public void setLon(double lon) {
            Lon = lon;
        }
    }
}

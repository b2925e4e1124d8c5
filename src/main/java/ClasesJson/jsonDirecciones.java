/*
 * Reads a client's addresses grouped by city. Two wrappers, Direcciones and DireccionesCiud, hold
 * the same DireccionesCiudades type under different field names, so both replies are read the same
 * way once unwrapped. DireccionesCiudades carries a code and a list of ciudDire groups, each with
 * a Nombre and its dire entries. Fields have no setters; missing numbers read 0 and missing lists
 * read null.
 */
package ClasesJson;

import java.util.ArrayList;

/**
 * Direcciones del cliente agrupadas por ciudad: GET Clientes/Direcciones/Get/All/{guid} y
 * Clientes/Direcciones/Ciud/Get/All/{guid}/{ciudadId}.
 */
public class jsonDirecciones {

    public static class Direcciones {
        private DireccionesCiudades ClientesDireccionesGetResult;

        public DireccionesCiudades getClientesDireccionesGetResult() {
            return ClientesDireccionesGetResult;
        }
    }

    public static class DireccionesCiud {
        private DireccionesCiudades ClientesDireccionesCiudGetAllResult;

        public DireccionesCiudades getClientesDireccionesCiudGetAllResult() {
            return ClientesDireccionesCiudGetAllResult;
        }
    }

    public static class DireccionesCiudades {
        /**
         * The status code; CiudDire may still be null alongside it.
         */
        private int Codigo;
        private ArrayList<ciudDire> CiudDire;

        public int getCodigo() {
            return Codigo;
        }

        public ArrayList<ciudDire> getCiudDire() {
            return CiudDire;
        }
    }

    public static class ciudDire {
        private String Nombre;
        /**
         * Dire has no initializer, so it reads null rather than empty when a group lacks it.
         */
        private ArrayList<dire> Dire;

        public String getNombre() {
            return Nombre;
        }

        public ArrayList<dire> getDire() {
            return Dire;
        }
    }

    public static class dire {
        private int Id;
        private String Descripcion;
        private String Direccion;
        private int CiudId;
        private int ZonaId;
        /**
         * Latitud and Longitud read 0.0 when absent.
         */
        private double Latitud;
        private double Longitud;

        public int getId() {
            return Id;
        }

        public String getDescripcion() {
            return Descripcion;
        }

        public String getDireccion() {
            return Direccion;
        }

        public int getCiudId() {
            return CiudId;
        }

        public int getZonaId() {
            return ZonaId;
        }

        public double getLatitud() {
            return Latitud;
        }

        public double getLongitud() {
            return Longitud;
        }
    }
}

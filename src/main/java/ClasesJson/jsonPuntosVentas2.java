/*
 * Response shape for the points of sale of one city. PuntosDeVentas2Result unwraps to
 * PuntosDeVentas2, which pairs a Retorno status code with a list of PuntosDeVentas2Info. Besides
 * the name, address, hours and coordinates, each entry gives its city and the surcharge minimum,
 * maximum and percentage.
 */
package ClasesJson;

import java.util.ArrayList;

/**
 * Puntos de venta de una ciudad: GET {clave}/puntosdeventa/{ciudadId}/{tipoVenta}.
 */
public class jsonPuntosVentas2 {

    public static class PuntosDeVentas2Result {
        /**
         * The field and its getter are spelled PuntosDeVenta2Result, without the s found in the
         * class names. The field name is what maps to the reply, so it keeps that spelling.
         */
        private PuntosDeVentas2 PuntosDeVenta2Result;

        public PuntosDeVentas2 getPuntosDeVenta2Result() {
            return PuntosDeVenta2Result;
        }
    }

    public static class PuntosDeVentas2 {
        private Retorno Retorno;
        private ArrayList<PuntosDeVentas2Info> Info;

        public Retorno getRetorno() {
            return Retorno;
        }

        public ArrayList<PuntosDeVentas2Info> getInfo() {
            return Info;
        }
    }

    public static class Retorno {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }

    public static class PuntosDeVentas2Info {
        private int Id;
        private String Nombre;
        private String Direccion;
        private String AbreAlas;
        private String CierraAlas;
        /**
         * Coordinates are doubles, as in the nearby-points reply.
         */
        private double Latitud;
        private double Longitud;
        private int CiudadId;
        /**
         * The city name that goes with CiudadId.
         */
        private String CiudadDesc;
        // Recargo: mínimo, máximo y porcentaje.
        private int RecaMini;
        private int RecaMaxi;
        /**
         * All three surcharge values are ints, so the percentage is a whole number and the limits
         * carry no fractions.
         */
        private int RecaPorc;

        public int getId() {
            return Id;
        }

        public String getNombre() {
            return Nombre;
        }

        public String getDireccion() {
            return Direccion;
        }

        public String getAbreAlas() {
            return AbreAlas;
        }

        public String getCierraAlas() {
            return CierraAlas;
        }

        public double getLatitud() {
            return Latitud;
        }

        public double getLongitud() {
            return Longitud;
        }

        public int getCiudadId() {
            return CiudadId;
        }

        public String getCiudadDesc() {
            return CiudadDesc;
        }

        public int getRecaMini() {
            return RecaMini;
        }

        public int getRecaMaxi() {
            return RecaMaxi;
        }

        public int getRecaPorc() {
            return RecaPorc;
        }
    }
}

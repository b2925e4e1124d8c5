/*
 * Response shape for the points of sale near a position. PuntosDeVentaCercaniaResult unwraps to
 * PuntosDeVentaCercania, which pairs a Retorno status code with a list of PuntosDeVentaCercanInfo.
 * Each entry gives a name, an address, a distance, opening and closing times, and coordinates.
 */
package ClasesJson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Puntos de venta cercanos a una posición:
 * GET {clave}/puntosdeventa/Cercania/{km}/{latitud}/{longitud}.
 */
public class jsonPuntoVentaCercanos {

    public static class PuntosDeVentaCercaniaResult {
        private PuntosDeVentaCercania PuntosDeVentaCercaniaResult;

        public PuntosDeVentaCercania getPuntosDeVentaCercaniaResult() {
            return PuntosDeVentaCercaniaResult;
        }
    }

    public static class PuntosDeVentaCercania {
        private Retorno Retorno;
        /**
         * Declared as ArrayList, which is itself Serializable, rather than List, so the list can
         * go into an Intent as it is.
         */
        private ArrayList<PuntosDeVentaCercanInfo> Info;

        public Retorno getRetorno() {
            return Retorno;
        }

        public ArrayList<PuntosDeVentaCercanInfo> getInfo() {
            return Info;
        }
    }

    public static class Retorno {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }

    /** Se envía en un Intent como lista serializable. */
    public static class PuntosDeVentaCercanInfo implements Serializable {
        /**
         * Every field is a String or a double, so the whole entry serializes. Any new field must
         * also be serializable, or passing the list in an Intent fails.
         */
        private String Nombre;
        private String Direccion;
        // Distancia en km.
        private double Distancia;
        private String AbreAlas;
        private String CierraAlas;
        private double Latitud;
        private double Longitud;

        public String getNombre() {
            return Nombre;
        }

        public String getDireccion() {
            return Direccion;
        }

        public double getDistancia() {
            return Distancia;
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
    }
}

/*
 * Reply shape for the zone lookup of an address. ZonaDireccion unwraps ZonaVentResult into a
 * ZonaVent, which carries a Retorno status code and one ZonaVentInfo holding the serving point and
 * the surcharge figures.
 */
package ClasesJson;

/**
 * Zona de venta de una dirección: GET {clave}/Zona/Vent/{zonaId}/{tipoVenta}.
 */
public class jsonZona {

    public static class ZonaDireccion {
        private ZonaVent ZonaVentResult;

        public ZonaVent getZonaVentResult() {
            return ZonaVentResult;
        }
    }

    public static class ZonaVent {
        private Retorno Retorno;
        /**
         * This is a single object rather than a list, because the lookup names one zone and one
         * sales type in its path.
         */
        private ZonaVentInfo Info;

        public Retorno getRetorno() {
            return Retorno;
        }

        public ZonaVentInfo getInfo() {
            return Info;
        }
    }

    public static class Retorno {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }

    public static class ZonaVentInfo {
        // Punto de venta que atiende la zona.
        private int VbrId;
        // Recargo: mínimo, máximo y porcentaje.
        private int RecaMini;
        private int RecaMaxi;
        private int RecaPorc;

        public int getVbrId() {
            return VbrId;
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

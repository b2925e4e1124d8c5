/*
 * Request and response shapes for asking whether one point of sale is open. The request wraps
 * PuntoDeVentaAtencion under ptPuntoDeVentaAtencion. The reply unwraps to
 * PuntoDeVentaAtencionInfo, with a status code and the opening and closing times.
 */
package ClasesJson;

/**
 * Horario de atención de un punto de venta: POST PuntoDeVenta/Atencion.
 */
public class jsonPuntoDeVentaAtencion {

    /**
     * Despite its name, this wraps the point-of-sale request, not a city one.
     */
    public static class jsonCiudadAtencion {
        public PuntoDeVentaAtencion ptPuntoDeVentaAtencion;
    }

    public static class PuntoDeVentaAtencion {
        /**
         * The point-of-sale id is sent as a string.
         */
        public String VbrId;
    }

    public static class jsonCiudadAtencionResult {
        private PuntoDeVentaAtencionInfo PuntoDeVentaAtencionResult;

        public PuntoDeVentaAtencionInfo getPuntoDeVentaAtencionResult() {
            return PuntoDeVentaAtencionResult;
        }
    }

    public static class PuntoDeVentaAtencionInfo {
        // 1 cuando el punto de venta está atendiendo.
        private int Codigo;
        private String HoraInic;
        private String HoraFina;

        public int getCodigo() {
            return Codigo;
        }

        public String getHoraInic() {
            return HoraInic;
        }

        public String getHoraFina() {
            return HoraFina;
        }
    }
}

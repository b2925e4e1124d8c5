/*
 * Request and response shapes for asking whether a city is being served for delivery.
 * jsonCiudadAtencion wraps CiudadAtencion as the request body under ptCiudadAtencion. The reply
 * nests CiudadesAtencion inside jsonCiudadAtencionResult.
 */
package ClasesJson;

/**
 * Horario de atención de una ciudad para domicilio: POST Ciudades/Atencion.
 */
public class jsonHorarioAtencion {

    public static class jsonCiudadAtencion {
        public CiudadAtencion ptCiudadAtencion;
    }

    public static class CiudadAtencion {
        public String CiudId;
        /**
         * Both the city and the VtvId identifiers are sent as strings, not numbers.
         */
        public String VtvId;
    }

    public static class jsonCiudadAtencionResult {
        private CiudadesAtencion CiudadesAtencionResult;

        public CiudadesAtencion getCiudadesAtencionResult() {
            return CiudadesAtencionResult;
        }
    }

    public static class CiudadesAtencion {
        // 1 cuando la ciudad está atendiendo.
        private int Codigo;
        /**
         * The opening and closing times come back as plain strings, with no time type parsed here.
         */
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

package ClasesJson;

/**
 * Validación del código de recuperación de clave: POST Clientes/Validacion/Codigo.
 */
public class jsonValidarCodigoRecuperacion {

    public static class codigoRecuperacion {
        public ValidacionCodigoRecuperacion ptValidacion;
    }

    public static class ValidacionCodigoRecuperacion {
        public String Email;
        // Se envía como texto para conservar los ceros a la izquierda.
        public String Codigo;
    }

    public static class ClientesValidacionCodigo {
        private ValidacionCodigo ClientesValidacionCodigoResult;

        public ValidacionCodigo getClientesValidacionCodigoResult() {
            return ClientesValidacionCodigoResult;
        }
    }

    public static class ValidacionCodigo {
        private int Codigo;
        private String GuidClient;

        public int getCodigo() {
            return Codigo;
        }

        public String getGuidClient() {
            return GuidClient;
        }
    }
}

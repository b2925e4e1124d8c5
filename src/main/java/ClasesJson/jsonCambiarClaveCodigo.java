/*
 * Sends a new password together with a recovery code; cambiarClave wraps ClienteClaveCodigo. The
 * outcome is read through cambiarClaveResult to InfoClaveResult.
 */
package ClasesJson;

/**
 * Cambio de clave con el código de recuperación: POST Clientes/Cuenta/CambiarClave/Codigo.
 */
public class jsonCambiarClaveCodigo {

    public static class cambiarClave {
        public ClienteClaveCodigo ptClienteClaveCodigo;
    }

    public static class ClienteClaveCodigo {
        public String GuidClient;
        /**
         * The recovery Codigo is a String here, while the reply's Codigo is an int status.
         */
        public String Codigo;
        // Clave nueva, en sha1.
        public String ClavNuev;
    }

    public static class cambiarClaveResult {
        private InfoClaveResult ClientesCuentaCambiarClaveCodigoResult;

        public InfoClaveResult getClientesCuentaCambiarClaveCodigoResult() {
            return ClientesCuentaCambiarClaveCodigoResult;
        }
    }

    public static class InfoClaveResult {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }
}

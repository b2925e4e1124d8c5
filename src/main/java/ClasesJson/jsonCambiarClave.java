/*
 * Sends a password change for a signed-in client, with cambiarClave wrapping ClienteClave. A
 * single code comes back, read through cambiarClaveResult to CambiarClave.
 */
package ClasesJson;

/**
 * Cambio de clave del usuario logueado: POST Clientes/Cuenta/CambiarClave.
 */
public class jsonCambiarClave {

    /**
     * Differs from CambiarClave only by case; the two are separate nested types.
     */
    public static class cambiarClave {
        public ClienteClave ptClienteClave;
    }

    public static class ClienteClave {
        public String GuidClient;
        // Clave anterior y nueva, en sha1.
        public String ClavAnte;
        public String ClavNuev;
    }

    public static class cambiarClaveResult {
        private CambiarClave ClientesCuentaCambiarClaveResult;

        public CambiarClave getClientesCuentaCambiarClaveResult() {
            return ClientesCuentaCambiarClaveResult;
        }
    }

    public static class CambiarClave {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }
}

/*
 * Request and response for sending a password recovery code to an email. recuperarClaveEmail wraps
 * the address under ptValor, and the reply unwraps to a RecuperarClaveEmail that holds only a
 * status code.
 */
package ClasesJson;

/**
 * Envío del código de recuperación al email: POST Clientes/Cuenta/RecuperarClaveEmail.
 */
public class jsonRecuperarClaveEmail {

    public static class recuperarClaveEmail {
        public ValorRecuperarClaveEmail ptValor;
    }

    public static class ValorRecuperarClaveEmail {
        public String Email;
    }

    public static class ClientesCuentaRecuperarClave {
        private RecuperarClaveEmail ClientesCuentaRecuperarClaveEmailResult;

        public RecuperarClaveEmail getClientesCuentaRecuperarClaveEmailResult() {
            return ClientesCuentaRecuperarClaveEmailResult;
        }
    }

    public static class RecuperarClaveEmail {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }
}

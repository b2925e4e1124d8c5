package ClasesJson;

/**
 * Envío del código de recuperación por número de documento: POST
 * Clientes/Cuenta/RecuperarClaveNumeDocu. La respuesta trae el email al que se envió.
 */
public class jsonRecuperarClaveNumeDocu {

    public static class recuperarClaveNumeDocu {
        public ValorRecuperarClaveNumeDocu ptValor;
    }

    public static class ValorRecuperarClaveNumeDocu {
        public String NumeDocu;
    }

    public static class ClientesCuentaRecuperarClave {
        private RecuperarClaveNumeDocu ClientesCuentaRecuperarClaveNumeDocuResult;

        public RecuperarClaveNumeDocu getClientesCuentaRecuperarClaveNumeDocuResult() {
            return ClientesCuentaRecuperarClaveNumeDocuResult;
        }
    }

    public static class RecuperarClaveNumeDocu {
        private int Codigo;
        private String Email;

        public int getCodigo() {
            return Codigo;
        }

        public String getEmail() {
            return Email;
        }
    }
}

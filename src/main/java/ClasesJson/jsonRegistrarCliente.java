/*
 * Request and response for registering a new client. jsonRegistrar wraps registrarCliente under
 * ptCliente, and the reply unwraps to ClientesAdd, which holds only a status code.
 */
package ClasesJson;

/**
 * Registro de un cliente nuevo: POST Clientes/Add.
 */
public class jsonRegistrarCliente {

    public static class jsonRegistrar {
        public registrarCliente ptCliente;
    }

    public static class registrarCliente {
        public int TipoDocu;
        public String NumeDocu;
        public String Nombres;
        public String Apellidos;
        public String Email;
        public String Genero;
        /**
         * The gender, the birth date and the mail flag are all sent as strings.
         */
        public String FechNaci;
        // Clave en sha1.
        public String Clave;
        public String EnviMail;
    }

    public static class clientesResult {
        private ClientesAdd ClientesAddResult;

        public ClientesAdd getClientesAddResult() {
            return ClientesAddResult;
        }
    }

    public static class ClientesAdd {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }
}

/*
 * Carries the client's updated data: jsonActualizar wraps an actualizarCliente whose public fields
 * the caller fills. The reply is read through clientesResult to the single code in ClientesUpd.
 */
package ClasesJson;

/**
 * Actualización de los datos del cliente: POST Clientes/Upd.
 */
public class jsonActualizarCliente {

    public static class jsonActualizar {
        public actualizarCliente ptCliente;
    }

    public static class actualizarCliente {
        // Recibe el ClientGuid del usuario logueado.
        public String Id;
        /**
         * TipoDocu is an int while NumeDocu is a String, so a NumeDocu keeps any leading zeros.
         */
        public int TipoDocu;
        public String NumeDocu;
        public String Nombres;
        public String Apellidos;
        public String Email;
        public String Genero;
        public String FechNaci;
        public String Clave;
        public String EnviMail;
    }

    public static class clientesResult {
        private ClientesUpd ClientesUpdResult;

        public ClientesUpd getClientesUpdResult() {
            return ClientesUpdResult;
        }
    }

    public static class ClientesUpd {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }
}

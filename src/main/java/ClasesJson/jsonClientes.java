/*
 * Reads a client's data through clientesResult to ClientesGet2, which holds a status code and a
 * ClienteInfo. All fields are private with getters only. An absent TipoDocu reads 0 and an absent
 * string reads null, which differs from the empty string that Genero and FechNaci may carry.
 */
package ClasesJson;

/**
 * Datos del cliente: GET {clave}/Clientes/Get2/{ClientGuid}.
 */
public class jsonClientes {

    public static class clientesResult {
        private ClientesGet2 ClientesGet2Result;

        public ClientesGet2 getClientesGet2Result() {
            return ClientesGet2Result;
        }
    }

    public static class ClientesGet2 {
        private int Codigo;
        /**
         * Null when the reply omits Info, even if Codigo is present.
         */
        private ClienteInfo Info;

        public int getCodigo() {
            return Codigo;
        }

        public ClienteInfo getInfo() {
            return Info;
        }
    }

    public static class ClienteInfo {
        /**
         * This numeric type is paired with NumeDocu, which is held as a String.
         */
        private int TipoDocu;
        private String NumeDocu;
        private String Nombres;
        private String Apellidos;
        private String Email;
        // "M", "F" o "".
        private String Genero;
        // dd/MM/yyyy o "".
        private String FechNaci;
        // "SI" o "NO".
        private String EnviMail;

        public int getTipoDocu() {
            return TipoDocu;
        }

        public String getNumeDocu() {
            return NumeDocu;
        }

        public String getNombres() {
            return Nombres;
        }

        public String getApellidos() {
            return Apellidos;
        }

        public String getEmail() {
            return Email;
        }

        public String getGenero() {
            return Genero;
        }

        public String getFechNaci() {
            return FechNaci;
        }

        public String getEnviMail() {
            return EnviMail;
        }
    }
}

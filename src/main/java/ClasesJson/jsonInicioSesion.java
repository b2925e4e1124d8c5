/*
 * Login request and response types for the two validation calls, one by email and one by document
 * number. Either credential class is placed in the untyped ptValidacion field of the wrapper, so
 * one wrapper serves both requests. Each call's reply has its own wrapper class, but both unwrap
 * to the same IdentificacionResult, whose Codigo and Info describe the validated client.
 */
package ClasesJson;

import java.io.Serializable;

/**
 * Inicio de sesión: POST Clientes/Validacion/Email y Clientes/Validacion/Identificacion.
 * IdentificacionResult es el usuario logueado que se guarda en el archivo de sesión.
 */
public class jsonInicioSesion {

    public static class ptValidacion {
        // InicioSesionEmail o InicioSesionDocumento.
        public Object ptValidacion;
    }

    public static class InicioSesionEmail {
        public String Email;
        // Clave en sha1.
        public String Clave;
    }

    public static class InicioSesionDocumento {
        public String NumeDocu;
        // Clave en sha1.
        public String Clave;
    }

    public static class ClientesValidacionEmailResult {
        private IdentificacionResult ClientesValidacionEmailResult;

        public IdentificacionResult getClientesValidacionEmailResult() {
            return ClientesValidacionEmailResult;
        }
    }

    public static class ClientesValidacionIdentificacionResult {
        private IdentificacionResult ClientesValidacionIdentificacionResult;

        public IdentificacionResult getClientesValidacionIdentificacionResult() {
            return ClientesValidacionIdentificacionResult;
        }
    }

    /**
     * Serializable, like IdentificacionInfo, so the logged-in user can be written whole to a file.
     * Every field here and in Info is an int, a String or a serializable class, and any field
     * added later must be serializable too, or writing the session fails.
     */
    public static class IdentificacionResult implements Serializable {
        private int Codigo;
        private IdentificacionInfo Info;

        public int getCodigo() {
            return Codigo;
        }

        public IdentificacionInfo getInfo() {
            return Info;
        }
    }

    public static class IdentificacionInfo implements Serializable {
        private String ClientGuid;
        private int TipoDocu;
        private String NumeDocu;
        private String Nombres;
        private String Apellidos;
        private String Email;

        public String getClientGuid() {
            return ClientGuid;
        }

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
    }
}

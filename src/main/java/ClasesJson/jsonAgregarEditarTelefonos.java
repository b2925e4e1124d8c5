/*
 * The only request shape is JsonAgregarTelefono around Telefono, and adding, updating and deleting
 * a client phone each have a separate reply wrapper. Only the add reply carries GuidAddress beyond
 * its code; update and delete return just the code. Reply fields have no setters, so an absent one
 * reads 0 or null.
 */
package ClasesJson;

/**
 * Agregar, actualizar y eliminar teléfonos del cliente: POST Clientes/Telefonos/Add,
 * Clientes/Telefonos/Upd y Clientes/Telefonos/Del/P.
 */
public class jsonAgregarEditarTelefonos {

    public static class JsonAgregarTelefono {
        public Telefono ptTelefono;
    }

    public static class Telefono {
        public int Id;
        public String Descripcion;
        /**
         * This field shares its name with the enclosing class, which Java allows because fields
         * and types are looked up separately.
         */
        public String Telefono;
        public int CiudId;
        // "FIJ" o "MOV".
        public String Tipo;
        /**
         * Latitud and Longitud default to 0.0 when a caller leaves them unset.
         */
        public double Latitud;
        public double Longitud;
        public int ZonaId;
        public String GuidClient;
    }

    public static class TelefonosAddResult {
        private TelefonosAdd ClientesTelefonosAddResult;

        public TelefonosAdd getClientesTelefonosAddResult() {
            return ClientesTelefonosAddResult;
        }
    }

    public static class TelefonosAdd {
        private int Codigo;
        // Id del teléfono creado.
        private int GuidAddress;

        public int getCodigo() {
            return Codigo;
        }

        public int getGuidAddress() {
            return GuidAddress;
        }
    }

    public static class TelefonosUpdResult {
        private TelefonosUpd ClientesTelefonosUpdResult;

        public TelefonosUpd getClientesTelefonosUpdResult() {
            return ClientesTelefonosUpdResult;
        }
    }

    public static class TelefonosUpd {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }

    public static class TelefonosDelResult {
        private TelefonosDel ClientesTelefonosDelPResult;

        public TelefonosDel getClientesTelefonosDelPResult() {
            return ClientesTelefonosDelPResult;
        }
    }

    public static class TelefonosDel {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }
}

/*
 * The only request shape is JsonAgregarDireccion around Direcciones, and adding, updating and
 * deleting each have their own reply wrapper and body. The add reply returns GuidAddress and
 * ZonaId, the update reply returns ZonaId, and the delete reply returns only a code. Reply fields
 * are private with getters only, so missing values read as 0 or null.
 */
package ClasesJson;

/**
 * Agregar, actualizar y eliminar direcciones del cliente: POST Clientes/Direcciones/Add/Geoc,
 * Clientes/Direcciones/Upd/Geoc y Clientes/Direcciones/Del/P.
 */
public class jsonAgregarEditarDirecciones {

    public static class JsonAgregarDireccion {
        public Direcciones ptDireccion;
    }

    public static class Direcciones {
        public int Id;
        public String Descripcion;
        public String Direccion;
        public int CiudId;
        /**
         * Latitud and Longitud are doubles and default to 0.0 when not set, which is a valid
         * coordinate rather than an empty one.
         */
        public double Latitud;
        public double Longitud;
        public int ZonaId;
        public String GuidClient;
    }

    public static class DireccionesAddGeocResult {
        private DireccionesAddGeoc ClientesDireccionesAddGeocResult;

        public DireccionesAddGeoc getClientesDireccionesAddGeocResult() {
            return ClientesDireccionesAddGeocResult;
        }
    }

    public static class DireccionesAddGeoc {
        private int Codigo;
        private String Mensaje;
        // Id de la dirección creada.
        private int GuidAddress;
        /**
         * Reads 0 when the reply omits it.
         */
        private int ZonaId;

        public int getCodigo() {
            return Codigo;
        }

        public String getMensaje() {
            return Mensaje;
        }

        public int getGuidAddress() {
            return GuidAddress;
        }

        public int getZonaId() {
            return ZonaId;
        }
    }

    public static class DireccionesUpdGeocResult {
        private DireccionesUpdGeoc ClientesDireccionesUpdGeocResult;

        public DireccionesUpdGeoc getClientesDireccionesUpdGeocResult() {
            return ClientesDireccionesUpdGeocResult;
        }
    }

    /**
     * Unlike DireccionesAddGeoc, this has no GuidAddress field.
     */
    public static class DireccionesUpdGeoc {
        private int Codigo;
        private String Mensaje;
        private int ZonaId;

        public int getCodigo() {
            return Codigo;
        }

        public String getMensaje() {
            return Mensaje;
        }

        public int getZonaId() {
            return ZonaId;
        }
    }

    public static class DireccionesDelResult {
        private DireccionesDel ClientesDireccionesDelPResult;

        public DireccionesDel getClientesDireccionesDelPResult() {
            return ClientesDireccionesDelPResult;
        }
    }

    /**
     * A delete returns only this code.
     */
    public static class DireccionesDel {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }
}

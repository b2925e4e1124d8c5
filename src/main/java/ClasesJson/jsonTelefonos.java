/*
 * Response shapes for the client's phones grouped by city, from either the all-cities call or the
 * one-city call. Telefonos and TelefonosCiud differ only in the wrapper field they read, and both
 * unwrap to TelefonosCiudades: a status code plus a list of ciudTele. Each ciudTele names a city
 * and lists its tele entries, each with an id, a description, a number, a city and a zone.
 */
package ClasesJson;

import java.util.ArrayList;

/**
 * Teléfonos del cliente agrupados por ciudad: GET Clientes/Telefonos/Get/{guid} y
 * Clientes/Telefonos/Ciud/Get/{guid}/{ciudadId}.
 */
public class jsonTelefonos {

    public static class Telefonos {
        private TelefonosCiudades ClientesTelefonosGetResult;

        public TelefonosCiudades getClientesTelefonosGetResult() {
            return ClientesTelefonosGetResult;
        }
    }

    public static class TelefonosCiud {
        private TelefonosCiudades ClientesTelefonosCiudGetResult;

        public TelefonosCiudades getClientesTelefonosCiudGetResult() {
            return ClientesTelefonosCiudGetResult;
        }
    }

    public static class TelefonosCiudades {
        private int Codigo;
        private ArrayList<ciudTele> CiudTele;

        public int getCodigo() {
            return Codigo;
        }

        public ArrayList<ciudTele> getCiudTele() {
            return CiudTele;
        }
    }

    public static class ciudTele {
        private String Nombre;
        private ArrayList<tele> Tele;

        public String getNombre() {
            return Nombre;
        }

        public ArrayList<tele> getTele() {
            return Tele;
        }
    }

    public static class tele {
        /**
         * Id, CiudId and ZonaId are ints, like the TeleId, CiudId and ZonaId fields of the order
         * body.
         */
        private int Id;
        private String Descripcion;
        private String Telefono;
        private int CiudId;
        private int ZonaId;

        public int getId() {
            return Id;
        }

        public String getDescripcion() {
            return Descripcion;
        }

        public String getTelefono() {
            return Telefono;
        }

        public int getCiudId() {
            return CiudId;
        }

        public int getZonaId() {
            return ZonaId;
        }
    }
}

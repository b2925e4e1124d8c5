/*
 * Reads the M city list through CiudadesMResult to CiudadesM, which pairs a Retorno status with
 * CiudadesMInfo items that each hold an Id and a Nombre.
 */
package ClasesJson;

import java.util.ArrayList;

/**
 * Ciudades M: GET {clave}/ciudades/M.
 */
public class jsonCiudadesM {

    public static class CiudadesMResult {
        private CiudadesM CiudadesMResult;

        public CiudadesM getCiudadesMResult() {
            return CiudadesMResult;
        }
    }

    public static class CiudadesM {
        private Retorno Retorno;
        private ArrayList<CiudadesMInfo> Info;

        public Retorno getRetorno() {
            return Retorno;
        }

        public ArrayList<CiudadesMInfo> getInfo() {
            return Info;
        }
    }

    public static class Retorno {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }

    /**
     * Has the same shape as the other city item classes but is its own type, so their lists cannot
     * be mixed without copying.
     */
    public static class CiudadesMInfo {
        private int Id;
        private String Nombre;

        public int getId() {
            return Id;
        }

        public String getNombre() {
            return Nombre;
        }
    }
}

package ClasesJson;

import java.util.ArrayList;

/**
 * Tipos de documento: GET {clave}/TiposDocumento.
 */
public class jsonTipoDocumento {

    public static class tiposDocumentosResult {
        private TiposDocumento TiposDocumentoResult;

        public TiposDocumento getTiposDocumentoResult() {
            return TiposDocumentoResult;
        }
    }

    public static class TiposDocumento {
        private Retorno Retorno;
        private ArrayList<TipoDocumentoInfo> Info;

        public Retorno getRetorno() {
            return Retorno;
        }

        public ArrayList<TipoDocumentoInfo> getInfo() {
            return Info;
        }

        /**
         * Las descripciones en el orden de Info, para la lista de selección.
         */
        public String[] getListaTiposDocumentos() {
            String[] lista = new String[Info.size()];
            for (int i = 0; i < Info.size(); i++) {
                lista[i] = Info.get(i).getDescripcion();
            }
            return lista;
        }

        /**
         * La posición en Info del tipo de documento con ese Id, o -1 si no está.
         */
        public int buscarDocumento(int id) {
            for (int i = 0; i < Info.size(); i++) {
                if (Info.get(i).getId() == id) {
                    return i;
                }
            }
            return -1;
        }
    }

    public static class Retorno {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }

    public static class TipoDocumentoInfo {
        private int Id;
        private String Descripcion;

        public int getId() {
            return Id;
        }

        public String getDescripcion() {
            return Descripcion;
        }
    }
}

/*
 * Reads the items of a past order through ordenesResult to OrdenesItems, a Retorno status plus a
 * list of detalleInfo lines. Each line may hold its own subI entries. A line and a subI entry
 * share the Cant, Nomb, Sabo and Prec fields but are separate types. Fields are private with
 * getters only, so absent numbers read 0 and absent strings read null.
 */
package ClasesJson;

import java.util.ArrayList;

/**
 * Items de un pedido anterior: GET Cliente/Ordenes/Get/Items/?p1={clave}&p2={Guid del pedido}.
 */
public class jsonDetallePedido {

    public static class ordenesResult {
        private OrdenesItems ClienteOrdenesGetItemsResult;

        public OrdenesItems getClienteOrdenesGetItemsResult() {
            return ClienteOrdenesGetItemsResult;
        }
    }

    public static class OrdenesItems {
        private Retorno Retorno;
        private ArrayList<detalleInfo> Info;

        public Retorno getRetorno() {
            return Retorno;
        }

        public ArrayList<detalleInfo> getInfo() {
            return Info;
        }
    }

    /**
     * This Retorno is its own nested type, separate from the same-named classes in the other reply
     * classes.
     */
    public static class Retorno {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }

    public static class detalleInfo {
        private int Cant;
        private String Nomb;
        // Nombre en el carrito; cuando viene reemplaza a Nomb.
        private String Carr;
        /**
         * Prec is an int here and in subI, so prices carry no fractional part.
         */
        private int Prec;
        private String Sabo;
        // La lista se recorre sin revisar null; un item sin subitems la deja vacía.
        private ArrayList<subI> SubI = new ArrayList<subI>();

        public int getCant() {
            return Cant;
        }

        public String getNomb() {
            return Nomb;
        }

        public String getCarr() {
            return Carr;
        }

        public int getPrec() {
            return Prec;
        }

        public String getSabo() {
            return Sabo;
        }

        public ArrayList<subI> getSubI() {
            return SubI;
        }
    }

    /**
     * Has no Carr field and no nested list, so sub-items go only one level deep.
     */
    public static class subI {
        private int Cant;
        private String Nomb;
        private String Sabo;
        private int Prec;

        public int getCant() {
            return Cant;
        }

        public String getNomb() {
            return Nomb;
        }

        public String getSabo() {
            return Sabo;
        }

        public int getPrec() {
            return Prec;
        }
    }
}

/*
 * Asks for the enabled payment methods with an empty PlatPago body. The reply is read through
 * JsonPlatPagoResult to PlatPagoResultado, which holds a Retorno status and a list of platPagoInfo
 * entries.
 */
package ClasesJson;

import java.util.List;

/**
 * Medios de pago habilitados: POST Plat/Pago.
 */
public class JsonTiposMediosPagos {

    public static class tiposMediosPagos {
        public PlatPago ptPlatPago;
    }

    public static class PlatPago {
    }

    public static class JsonPlatPagoResult {
        private PlatPagoResultado PlatPagoResult;

        public PlatPagoResultado getPlatPagoResult() {
            return PlatPagoResult;
        }
    }

    public static class PlatPagoResultado {
        private Retorno Retorno;
        /**
         * Null when the reply carries no Info list.
         */
        private List<platPagoInfo> Info;

        public Retorno getRetorno() {
            return Retorno;
        }

        public List<platPagoInfo> getInfo() {
            return Info;
        }
    }

    /**
     * This Retorno is nested here as its own type, not the Retorno of the other reply classes.
     */
    public static class Retorno {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }

    public static class platPagoInfo {
        // "1" efectivo, "2" datáfono, "3" tarjeta de crédito PayU, "4" PSE, "5" tarjeta de
        // crédito Redeban.
        private String Codigo;

        public String getCodigo() {
            return Codigo;
        }
    }
}

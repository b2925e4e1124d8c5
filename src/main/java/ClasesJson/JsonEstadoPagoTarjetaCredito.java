/*
 * Request and reply for checking whether electronic card payment is on. The request wraps a
 * PagoElecActi that has no fields, and the reply is read through JsonPagoElecActiResult to
 * PagoElecActiInfo.
 */
package ClasesJson;

/**
 * Estado del pago electrónico: POST Pago/Elec/Acti.
 */
public class JsonEstadoPagoTarjetaCredito {

    public static class estadoPagoTarjetaCredito {
        public PagoElecActi ptPagoElecActi;
    }

    public static class PagoElecActi {
    }

    public static class JsonPagoElecActiResult {
        private PagoElecActiInfo PagoElecActiResult;

        public PagoElecActiInfo getPagoElecActiResult() {
            return PagoElecActiResult;
        }
    }

    public static class PagoElecActiInfo {
        /**
         * Reads 0 when the reply omits it.
         */
        private int Codigo;
        // "SI" cuando el pago con tarjeta está activo.
        private String Activo;

        public int getCodigo() {
            return Codigo;
        }

        public String getActivo() {
            return Activo;
        }
    }
}

/*
 * Holds the request and reply shapes for asking which cards are accepted for a given Valor.
 * jsonCalcImpu wraps a PtPolParaCalcImpu that the caller fills. The reply is read from
 * jsonCalcImpuResult down through PolParaCalcImpu to its list of ValoresItems.
 */
package ClasesJson;

import java.util.List;

/**
 * Tarjetas aceptadas según el valor del pedido: POST PolParaCalcImpu.
 */
public class JsonCalcImpu {

    public static class jsonCalcImpu {
        public PtPolParaCalcImpu ptPolParaCalcImpu;
    }

    public static class PtPolParaCalcImpu {
        public double Valor;
    }

    public static class jsonCalcImpuResult {
        private PolParaCalcImpu PolParaCalcImpuResult;

        public PolParaCalcImpu getPolParaCalcImpuResult() {
            return PolParaCalcImpuResult;
        }
    }

    public static class PolParaCalcImpu {
        /**
         * Reads 0 when the reply omits it, the Java default for an int field.
         */
        private int Codigo;
        private List<ValoresItems> Tarjetas;

        public int getCodigo() {
            return Codigo;
        }

        public List<ValoresItems> getTarjetas() {
            return Tarjetas;
        }
    }

    public static class ValoresItems {
        // VISA, MASTERCARD, DINERS o AMEX.
        private String Clave;

        public String getClave() {
            return Clave;
        }
    }
}

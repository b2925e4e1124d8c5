package ClasesJson;

import java.util.List;

/**
 * Respuesta de PayU al comando GET_PAYMENT_METHODS (API de pagos 4.0).
 */
public class JsonMediosPagosPayu {

    public static class ResultadoMediosPagos {
        private String code;
        private List<PaymentMethod> paymentMethods;

        public String getCode() {
            return code;
        }

        public List<PaymentMethod> getPaymentMethods() {
            return paymentMethods;
        }
    }

    public static class PaymentMethod {
        // VISA, MASTERCARD, AMEX, DINERS, ...
        private String description;

        public String getDescription() {
            return description;
        }
    }
}

package ClasesJson;

/**
 * Comandos PING y GET_PAYMENT_METHODS de PayU (API de pagos 4.0) y su respuesta.
 */
public class JsonPayu {

    public static class jsonPayu {
        public String command;
        public String language;
        public boolean test;
        public MerchantPayu merchant;
    }

    public static class MerchantPayu {
        public String apiLogin;
        public String apiKey;
    }

    public static class ResultadoPayu {
        // "SUCCESS" o "ERROR".
        private String code;

        public String getCode() {
            return code;
        }
    }
}

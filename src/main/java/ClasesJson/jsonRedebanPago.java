/*
 * Request and response shapes for charging a stored card at the card gateway. Pago joins the card
 * token, the user and the order amount details. The reply, PagoResult, holds a Transaction with
 * its status, authorization code and message, or an ErrorInfo whose type names the error.
 */
package ClasesJson;

/**
 * Cobro con una tarjeta inscrita en la pasarela de tarjetas: POST /v2/transaction/debit/.
 */
public class jsonRedebanPago {

    public static class Pago {
        public Card card;
        public User user;
        public Order order;
    }

    public static class Card {
        /**
         * The card is identified by its token alone; no number or cvc is sent.
         */
        public String token;
    }

    public static class User {
        public String id;
        public String email;
    }

    public static class Order {
        /**
         * Amount, installments and vat are all doubles.
         */
        public double amount;
        public String description;
        public String dev_reference;
        public double installments;
        public double vat;
    }

    public static class PagoResult {
        private Transaction transaction;
        // null cuando no hay error.
        private ErrorInfo error;

        public Transaction getTransaction() {
            return transaction;
        }

        public ErrorInfo getError() {
            return error;
        }
    }

    public static class Transaction {
        // "success", "pending", "failure".
        private String status;
        private String authorization_code;
        private String message;

        public String getStatus() {
            return status;
        }

        public String getAuthorization_code() {
            return authorization_code;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class ErrorInfo {
        private String type;

        public String getType() {
            return type;
        }
    }
}

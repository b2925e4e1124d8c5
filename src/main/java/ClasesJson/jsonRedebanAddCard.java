package ClasesJson;

/**
 * Inscripción de una tarjeta en la pasarela de tarjetas: POST /v2/card/add.
 */
public class jsonRedebanAddCard {

    public static class AddCard {
        public Card card;
        public User user;
    }

    public static class Card {
        public String number;
        public String holder_name;
        public int expiry_month;
        // Cuatro dígitos.
        public int expiry_year;
        public String cvc;
        // "vi", "mc", "ax", "di", "dc", "jc" o "".
        public String type;
    }

    public static class User {
        public String id;
        public String email;
    }

    public static class CardsResult {
        private CardInfo card;
        private ErrorInfo error;

        public CardInfo getCards() {
            return card;
        }

        public ErrorInfo getError() {
            return error;
        }
    }

    public static class CardInfo {
        // "valid", "review" o "rejected".
        private String status;
        private String type;

        public String getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }
    }

    public static class ErrorInfo {
        private String type;

        public String getType() {
            return type;
        }
    }
}

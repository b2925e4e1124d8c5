package ClasesJson;

import java.util.List;

/**
 * Tarjetas inscritas de un usuario en la pasarela de tarjetas: GET /v2/card/list?uid={id}.
 */
public class jsonRedebanGetCards {

    public static class CardsResult {
        private List<Cards> cards;

        public List<Cards> getCards() {
            return cards;
        }
    }

    public static class Cards {
        private String token;
        // Últimos cuatro dígitos.
        private String number;
        // "vi", "mc", "ax", "di", "dc", "jc".
        private String type;
        private String holder_name;

        public String getToken() {
            return token;
        }

        public String getNumber() {
            return number;
        }

        public String getType() {
            return type;
        }

        public String getHolder_name() {
            return holder_name;
        }
    }
}

package ClasesJson;

/**
 * Eliminación de una tarjeta inscrita en la pasarela de tarjetas: POST /v2/card/delete/.
 */
public class jsonRedebanDeleteCard {

    public static class DeleteCard {
        public Card card;
        public User user;
    }

    public static class Card {
        public String token;
    }

    public static class User {
        public String id;
    }
}

// Stand-in for the card entry form's card brand, found from the number's first digits.
package com.devmarvel.creditcardentry.library;

/** Each brand with its name, the number lengths it takes and its security code length. */
public enum CardType {
    VISA("VISA", 13, 19, 3),
    MASTERCARD("MasterCard", 16, 16, 3),
    AMEX("American Express", 15, 15, 4),
    DINERS_CLUB("DINERS_CLUB", 14, 16, 3),
    DISCOVER("Discover", 16, 19, 3),
    JCB("JCB", 16, 19, 3);

    public final String name;
    final int largoMinimo;
    final int largoMaximo;
    final int largoCodigo;

    CardType(String name, int largoMinimo, int largoMaximo, int largoCodigo) {
        this.name = name;
        this.largoMinimo = largoMinimo;
        this.largoMaximo = largoMaximo;
        this.largoCodigo = largoCodigo;
    }

    /** The brand of a number given as digits only, or null when no brand's prefix matches. */
    static CardType desdeNumero(String digitos) {
        if (digitos.length() < 2) {
            return digitos.startsWith("4") ? VISA : null;
        }
        int dos = Integer.parseInt(digitos.substring(0, 2));
        int tres = digitos.length() >= 3 ? Integer.parseInt(digitos.substring(0, 3)) : -1;
        int cuatro = digitos.length() >= 4 ? Integer.parseInt(digitos.substring(0, 4)) : -1;
        int seis = digitos.length() >= 6 ? Integer.parseInt(digitos.substring(0, 6)) : -1;
        if (digitos.startsWith("4")) {
            return VISA;
        }
        if ((dos >= 51 && dos <= 55) || (cuatro >= 2221 && cuatro <= 2720)) {
            return MASTERCARD;
        }
        if (dos == 34 || dos == 37) {
            return AMEX;
        }
        if ((tres >= 300 && tres <= 305) || dos == 36 || dos == 38 || dos == 39) {
            return DINERS_CLUB;
        }
        if (cuatro >= 3528 && cuatro <= 3589) {
            return JCB;
        }
        if (cuatro == 6011 || dos == 65 || (tres >= 644 && tres <= 649) || (seis >= 622126 && seis <= 622925)) {
            return DISCOVER;
        }
        return null;
    }
}

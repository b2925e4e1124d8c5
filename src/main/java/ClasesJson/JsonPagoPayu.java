/*
 * Models one card payment sent to PayU and the answer it returns. The caller fills the top-level
 * object field by field: merchant credentials, the test flag, language and command, then a
 * Transaction. That Transaction nests the Order with its amounts, buyer and shipping address, the
 * Payer with a billing address, the CreditCard and the ExtraParameters. ResultadoPayuPago and
 * TransactionResponse form the reply side; their fields are private with getters only, so nothing
 * here writes them. Every request field is public and holds null, false or 0 until a caller sets
 * it.
 */
package ClasesJson;

/**
 * Pago con tarjeta de crédito por PayU: comando SUBMIT_TRANSACTION (API de pagos 4.0) y su
 * respuesta.
 */
public class JsonPagoPayu {

    public Merchant merchant;
    /**
     * A primitive boolean, so it is false unless the caller sets it.
     */
    public boolean test;
    public String language;
    public String command;
    public Transaction transaction;

    public static class Merchant {
        public String apiLogin;
        public String apiKey;
    }

    public static class Transaction {
        public String type;
        public String paymentCountry;
        public String ipAddress;
        public String paymentMethod;
        public Order order;
        public Payer payer;
        public CreditCard creditCard;
        public ExtraParameters extraParameters;
    }

    public static class Order {
        public String accountId;
        public String referenceCode;
        public String description;
        public String language;
        public String signature;
        public String notifyUrl;
        public AdditionalValues additionalValues;
        public Buyer buyer;
        /**
         * The order carries its own shipping address, and Buyer carries another field of the same
         * type; each must be set separately.
         */
        public ShippingAddress shippingAddress;
    }

    /**
     * Three separate classes of identical shape, each a currency plus a value, hold TX_VALUE,
     * TX_TAX and TX_TAX_RETURN_BASE, so each key keeps its own type.
     */
    public static class AdditionalValues {
        public Tx_value TX_VALUE;
        public Tx_tax TX_TAX;
        public Tx_tax_return_base TX_TAX_RETURN_BASE;
    }

    public static class Tx_value {
        public String currency;
        public double value;
    }

    public static class Tx_tax {
        public String currency;
        public double value;
    }

    public static class Tx_tax_return_base {
        public String currency;
        public double value;
    }

    public static class Buyer {
        public String merchantBuyerId;
        public String fullName;
        public String emailAddress;
        public String contactPhone;
        public String dniNumber;
        public ShippingAddress shippingAddress;
    }

    public static class ShippingAddress {
        public String street1;
        public String street2;
        public String city;
        public String state;
        public String country;
        public String postalCode;
        public String phone;
    }

    /**
     * Has the same fields as ShippingAddress but is a distinct type, so one cannot be assigned
     * where the other is expected.
     */
    public static class BillingAddress {
        public String street1;
        public String street2;
        public String city;
        public String state;
        public String country;
        public String postalCode;
        public String phone;
    }

    public static class Payer {
        public String merchantPayerId;
        public String fullName;
        public String emailAddress;
        public String contactPhone;
        public String dniNumber;
        public BillingAddress billingAddress;
    }

    public static class CreditCard {
        public String number;
        public String securityCode;
        // AAAA/MM
        public String expirationDate;
        public String name;
    }

    public static class ExtraParameters {
        /**
         * A primitive int, so it stays 0 if never set.
         */
        public int INSTALLMENTS_NUMBER;
    }

    public static class ResultadoPayuPago {
        /**
         * Reply-level code, kept apart from the state inside transactionResponse, which is read
         * through getTransactionResponse.
         */
        private String code;
        private TransactionResponse transactionResponse;

        public String getCode() {
            return code;
        }

        public TransactionResponse getTransactionResponse() {
            return transactionResponse;
        }
    }

    public static class TransactionResponse {
        // APPROVED, DECLINED, PENDING, ...
        private String state;
        private String authorizationCode;
        private String responseCode;

        public String getState() {
            return state;
        }

        public String getAuthorizationCode() {
            return authorizationCode;
        }

        public String getResponseCode() {
            return responseCode;
        }
    }
}

// Stand-in for the card entry form's callback, told when the form holds a valid card.
package com.devmarvel.creditcardentry.library;

public interface CardValidCallback {
    void cardValid(CreditCard card);
}

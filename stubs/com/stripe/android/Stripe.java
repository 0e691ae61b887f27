// Stand-in for Stripe's Stripe client: not served by any registry; written from the app's callers.
// Stripe is a billing service that can't be had here, so this stand-in answers unpaid: every
// request ends in the callback's onError ("payment is not available"), no card or IBAN is accepted.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.BankAccount;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {

    /** What a payment service would answer; see testHandler. */
    public interface TokenHandler {
        /** source is the Card or the BankAccount; return the token, or throw to refuse. */
        Token createToken(Object source) throws Exception;
    }

    /** Null by default: every request is refused. Tests may set one (and reset it to null after). */
    public static volatile TokenHandler testHandler = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(Context context, String publishableKey) {
        // there is no service to reach, so the key is not used
    }

    public void createToken(Card card, TokenCallback callback) {
        answer(card, callback);
    }

    public void createBankAccountToken(BankAccount bankAccount, TokenCallback callback) {
        answer(bankAccount, callback);
    }

    private void answer(Object source, TokenCallback callback) {
        final TokenHandler handler = testHandler;
        mainHandler.post(() -> {
            if (handler == null) {
                callback.onError(new IllegalStateException("Payment is not available: no card or IBAN can be accepted."));
                return;
            }
            Token token;
            try {
                token = handler.createToken(source);
            } catch (Exception e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(token);
        });
    }
}

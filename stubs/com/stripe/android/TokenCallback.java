// Stand-in for Stripe's TokenCallback: not served by any registry; written from the app's callers.
package com.stripe.android;

import com.stripe.android.model.Token;

/** Outcome of Stripe.createToken / createBankAccountToken, delivered on the main thread. */
public interface TokenCallback {
    void onSuccess(Token token);

    void onError(Exception error);
}

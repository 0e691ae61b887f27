// Stand-in for Stripe's Token: not served by any registry; written from the app's callers.
package com.stripe.android.model;

/** A payment token as a payment service returns it. Plain value class. */
public class Token {
    private final String id;
    private final String type;
    private final boolean livemode;
    private final boolean used;
    private final Card card;

    public Token(String id, String type, boolean livemode, boolean used, Card card) {
        this.id = id;
        this.type = type;
        this.livemode = livemode;
        this.used = used;
        this.card = card;
    }

    public String getId() { return id; }

    /** "card" or "bank_account". */
    public String getType() { return type; }

    public boolean getLivemode() { return livemode; }

    public boolean getUsed() { return used; }

    /** The card of a card token, null for a bank account token. */
    public Card getCard() { return card; }
}

// Stand-in for Stripe's BankAccount: not served by any registry; written from the app's callers.
package com.stripe.android.model;

/** Bank account (IBAN) details to turn into a token. Plain value class. */
public class BankAccount {
    private final String accountNumber;
    private final String countryCode;
    private final String currency;
    private final String routingNumber;

    public BankAccount(String accountNumber, String countryCode, String currency, String routingNumber) {
        this.accountNumber = accountNumber;
        this.countryCode = countryCode;
        this.currency = currency;
        this.routingNumber = routingNumber;
    }

    public String getAccountNumber() { return accountNumber; }

    public String getCountryCode() { return countryCode; }
}

// Stand-in for Stripe's Card: not served by any registry; written from the app's callers.
package com.stripe.android.model;

import java.util.Calendar;

/**
 * Card details: what the user typed (number, expiry, CVC, holder and address); what a payment
 * service would add to a tokenized card (id, funding, country, checks) stays null here, since no
 * service is reached. Plain value class; change it through toBuilder(). The brand and last 4 digits come from the number.
 */
public class Card {
    private final String number, cvc;
    private final Integer expMonth, expYear;
    private final String name, addressLine1, addressLine2, addressCity, addressState, addressZip, addressCountry;
    private final String id, funding, country, cvcCheck, addressLine1Check, addressZipCheck;

    private Card(Builder b) {
        number = b.number == null ? null : b.number.replaceAll("[\\s-]", "");
        cvc = b.cvc;
        expMonth = b.expMonth;
        expYear = b.expYear;
        name = b.name;
        addressLine1 = b.addressLine1;
        addressLine2 = b.addressLine2;
        addressCity = b.addressCity;
        addressState = b.addressState;
        addressZip = b.addressZip;
        addressCountry = b.addressCountry;
        id = b.id;
        funding = b.funding;
        country = b.country;
        cvcCheck = b.cvcCheck;
        addressLine1Check = b.addressLine1Check;
        addressZipCheck = b.addressZipCheck;
    }

    public Builder toBuilder() {
        Builder b = new Builder(number, expMonth, expYear, cvc);
        b.name = name;
        b.addressLine1 = addressLine1;
        b.addressLine2 = addressLine2;
        b.addressCity = addressCity;
        b.addressState = addressState;
        b.addressZip = addressZip;
        b.addressCountry = addressCountry;
        b.id = id;
        b.funding = funding;
        b.country = country;
        b.cvcCheck = cvcCheck;
        b.addressLine1Check = addressLine1Check;
        b.addressZipCheck = addressZipCheck;
        return b;
    }

    /** Number (Luhn, length for its brand), expiry (a month not yet past) and CVC (3 digits, 4 for Amex). */
    public boolean validateCard() {
        if (number == null || !number.matches("\\d{12,19}") || !luhn(number)) return false;
        String brand = getBrand();
        int len = number.length();
        if (brand.equals("American Express") ? len != 15 : brand.equals("Diners Club") ? len != 14
                : brand.equals("Visa") ? (len != 13 && len != 16 && len != 19) : len != 16) return false;
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) return false;
        int year = expYear < 100 ? 2000 + expYear : expYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR), thisMonth = now.get(Calendar.MONTH) + 1;
        if (year < thisYear || (year == thisYear && expMonth < thisMonth) || year > thisYear + 50) return false;
        return cvc != null && cvc.matches(brand.equals("American Express") ? "\\d{3,4}" : "\\d{3}");
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        boolean dbl = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (dbl) { d *= 2; if (d > 9) d -= 9; }
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    /** Brand read from the number's leading digits: Visa, MasterCard, American Express, Discover, JCB, Diners Club or Unknown. */
    public String getBrand() {
        String n = number == null ? "" : number;
        int p2 = n.length() >= 2 ? Integer.parseInt(n.substring(0, 2)) : -1;
        int p4 = n.length() >= 4 ? Integer.parseInt(n.substring(0, 4)) : -1;
        if (n.startsWith("4")) return "Visa";
        if ((p2 >= 51 && p2 <= 55) || (p4 >= 2221 && p4 <= 2720)) return "MasterCard";
        if (p2 == 34 || p2 == 37) return "American Express";
        if (p4 == 6011 || p2 == 65 || (p4 >= 6440 && p4 <= 6499)) return "Discover";
        if (p2 == 35) return "JCB";
        if (p2 == 36 || p2 == 38 || (p4 >= 3000 && p4 <= 3059)) return "Diners Club";
        return "Unknown";
    }

    public String getLast4() {
        return number == null || number.length() < 4 ? null : number.substring(number.length() - 4);
    }

    public Integer getExpMonth() { return expMonth; }

    public Integer getExpYear() { return expYear; }

    public String getName() { return name; }

    public String getAddressLine1() { return addressLine1; }

    public String getAddressLine2() { return addressLine2; }

    public String getAddressCity() { return addressCity; }

    public String getAddressState() { return addressState; }

    public String getAddressZip() { return addressZip; }

    public String getAddressCountry() { return addressCountry; }

    /** Set by the payment service on a tokenized card (null before). */
    public String getId() { return id; }

    public String getFunding() { return funding; }

    public String getCountry() { return country; }

    public String getCvcCheck() { return cvcCheck; }

    public String getAddressLine1Check() { return addressLine1Check; }

    public String getAddressZipCheck() { return addressZipCheck; }

    /**
     * Only the name and address parts can be set on this builder, unlike the library's
     * Card.Builder, which also has setters such as id, funding and country; here those values come
     * in only through toBuilder() copying an existing card.
     */
    public static class Builder {
        private final String number, cvc;
        private final Integer expMonth, expYear;
        private String name, addressLine1, addressLine2, addressCity, addressState, addressZip, addressCountry;
        private String id, funding, country, cvcCheck, addressLine1Check, addressZipCheck;

        public Builder(String number, Integer expMonth, Integer expYear, String cvc) {
            this.number = number;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.cvc = cvc;
        }

        public Builder name(String v) { name = v; return this; }

        public Builder addressLine1(String v) { addressLine1 = v; return this; }

        public Builder addressLine2(String v) { addressLine2 = v; return this; }

        public Builder addressCity(String v) { addressCity = v; return this; }

        public Builder addressState(String v) { addressState = v; return this; }

        public Builder addressZip(String v) { addressZip = v; return this; }

        public Card build() { return new Card(this); }
    }
}

/*
 * Checks MyPattern's validators. Cards need both the accepted prefix and length and a passing Luhn
 * sum. IBANs must pass mod 97, with only outer spaces trimmed and case ignored. Emails and phones
 * must match the whole input.
 */
package com.tordatix.clubapp.my_class;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPatternTest {

    @Test
    public void creditCardNeedsPatternAndLuhn() {
        assertTrue(MyPattern.matchCreditCard("4111111111111111"));
        assertTrue(MyPattern.matchCreditCard("5555555555554444"));
        assertFalse(MyPattern.matchCreditCard("4111111111111112")); // Luhn fails
        assertFalse(MyPattern.matchCreditCard("6011111111111117")); // Luhn holds, prefix not 4 or 51-55
        assertFalse(MyPattern.matchCreditCard("411111111111111"));  // 15 digits
    }

    @Test
    public void ibanIsMod97WithOuterSpacesTrimmed() {
        assertTrue(MyPattern.matchIban(" GB82WEST12345698765432 "));
        // Lowercase letters are accepted, so the check ignores case.
        assertTrue(MyPattern.matchIban("de89370400440532013000"));
        assertFalse(MyPattern.matchIban("GB83WEST12345698765432"));
        // Outer spaces are trimmed but inner ones are not, so this grouped form fails.
        assertFalse(MyPattern.matchIban("GB82 WEST 1234 5698 7654 32"));
        assertFalse(MyPattern.matchIban("GB82WEST123456"));
    }

    @Test
    public void emailAndPhoneMatchWholeInput() {
        assertTrue(MyPattern.matchEmail("user.name+tag@company.example"));
        assertFalse(MyPattern.matchEmail("user@"));
        assertTrue(MyPattern.matchPhone("+4915112345678"));
        // A phone number must start with +, and both lengths below are rejected, 6 digits as too
        // few and 16 as too many.
        assertFalse(MyPattern.matchPhone("4915112345678"));
        assertFalse(MyPattern.matchPhone("+123456"));
        assertFalse(MyPattern.matchPhone("+1234567890123456"));
    }
}

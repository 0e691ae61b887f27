package com.tordatix.clubapp.my_class;

import android.util.Patterns;

import java.util.regex.Pattern;

public final class MyPattern {
    /**
     * Exactly 16 digits: a leading 4, or 51 to 55 followed by 14 more digits.
     */
    private final static String PATTERN_CREDIT_CARD = "^(?:(4[0-9]{15})|(5[1-5][0-9]{14}))$";
    /**
     * This pattern can match emails like:
     * 1. username@gmail.com
     * 2. user.name@yahoo.com
     * 3. user-name@hotmail.com
     * 4. user+name@company.example
     * 5. firstname.lastname.computer@gmail.com
     * 6. username@mind.222.example
     * **NOT ALLOWED** => +username-.@gmail.com
     */
    private final static String PATTERN_EMAIL = "^[\\w-\\+]+(\\.[\\w]+)*@[\\w-]+(\\.[\\w]+)*(\\.[a-z]{2,})$";
    /**
     * Pattern.matches needs the whole input to match, so this means "+" then 7 to 15 digits, e.g.
     * "+4915112345678".
     */
    private final static String PATTERN_PHONE = "\\+\\d{7,15}$";

    /**
     * Luhn check digit for baseString. "7992739871" doubles 1, 8, 3, 2, 9 into 2, 7, 6, 4, 9, sums
     * to 67, and 67 * 9 = 603 gives "3".
     */
    private static String calculateCheckDigit(String baseString) {
        if (baseString == null) {
            return null;
        }

        // Convert each character to its numeric value.
        int[] numInt = new int[baseString.length()];
        for (int i = 0; i < baseString.length(); i++) {
            numInt[i] = Character.getNumericValue(baseString.charAt(i));
        }
        // Now we can iterate only every second value, starting from the last one.
        for (int i = (numInt.length - 1); i >= 0; i = i - 2) {
            // FIRST we double the value.
            numInt[i] += numInt[i];
            // Check whether we got > 9, so we have to subtract 9
            if (numInt[i] >= 10) {
                numInt[i] = numInt[i] - 9;
            }
        }

        int sum = 0;
        for (int num : numInt) {
            sum += num;
        }
        // The last digit of 9 * sum equals (10 - sum mod 10) mod 10; for 67 both give 3, and for
        // 70 both give 0.
        sum = 9 * sum;

        // With this we only get the last number, this is our result.
        String result = "" + sum;
        result = result.substring(result.length() - 1);

        return result;
    }

    /**
     * Expects a non-empty string; here it only receives the 16 digits already matched by the card
     * pattern.
     */
    private static boolean luhnCheck(String url) {
        // Check for null.
        if (url == null) {
            return false;
        }

        // Get the last number as check.
        char checkDigit = url.charAt(url.length() - 1);
        // Get the rest without the last number.
        String creditcardNumber = url.substring(0, url.length() - 1);

        // Calculate the check digit with the rest of the number.
        String calculatedCheckDigit = calculateCheckDigit(creditcardNumber);

        // Return if the digits are the same.
        return String.valueOf(checkDigit).equals(calculatedCheckDigit);
    }

    /**
     * Check if the entered credit card number is valid. By using pattern and Luhn algorithm.
     * @param str String to be checked
     * @return True if the entered credit card number is valid, otherwise false
     */
    public static boolean matchCreditCard(String str) {
        // str must not be null. The Luhn check runs only once the pattern guarantees 16 digits.
        if (Pattern.matches(PATTERN_CREDIT_CARD, str)) {
            return luhnCheck(str);
        }

        return false;
    }

    /**
     * Check if input string is a valid email address.
     * @param str String to be checked
     * @return True if {@code str} is a valid email address, otherwise false
     */
    public static boolean matchEmail(String str) {
        return Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    public static boolean matchIban(String str) {
        return validateIban(str);
    }

    public static boolean matchPhone(String str) {
        return Pattern.matches(PATTERN_PHONE, str);
    }

    /**
     * Type of check used in ISO 7064.
     * Moves the first four chars to the end.
     * Replaces each char by its numeric value (letters give 10 to 35) and appends all digits.
     * Calculates the result modulus 97, must be 1 then.
     * @param iban IBAN to be checked
     * @return True if {@code iban} is a valid IBAN, otherwise false
     */
    private static boolean validateIban(String iban) {
        // iban must not be null. Outer whitespace is ignored, but inner spaces fail the check.
        String str = iban.trim();
        // Check IBAN length
        if (str.length() < 15 || str.length() > 34) {
            return false;
        }

        // Rearrange
        String ibanFirstPart = str.substring(4);
        String ibanLastPart = str.substring(0, 4);
        str = ibanFirstPart + ibanLastPart;

        // Each letter appends two digits: "G" then "B" build 16, then 16 * 100 + 11 = 1611.
        long digit = 0;
        boolean invalid = false;
        // Replace chars with their numeric code 9<A<Z
        for (int i=0; i<str.length(); i++) {
            // Letters of either case give 10 to 35. Anything else, e.g. -1 for a space, rejects
            // the IBAN.
            int digitCode = Character.getNumericValue(str.charAt(i));
            if (digitCode < 0 || digitCode > 35) {
                invalid = true;
                break;
            }
            // Append the number code
            digit = (digit * ((digitCode > 9) ? 100 : 10)) + digitCode;
            // Reduce the result to the reminder
            if (digit > 999999999) {
                // Reducing early keeps the value far below the long range without changing the
                // final remainder mod 97.
                digit = digit % 97;
            }
        }

        if (invalid) {
            return false;
        }

        return (digit % 97 == 1);
    }
}

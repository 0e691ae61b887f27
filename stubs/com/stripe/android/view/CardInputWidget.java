// Stand-in for Stripe's CardInputWidget: not served by any registry; written from the app's callers.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A row of three fields: card number, expiry "MM/YY" and CVC (child views 0, 1 and 2).
 * getCard() gives the card they hold, or null while they don't hold a complete one.
 */
public class CardInputWidget extends LinearLayout {
    private final EditText numberEt, expiryEt, cvcEt;

    public CardInputWidget(Context context) {
        this(context, null);
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        numberEt = field(context, "Card number", 23, 3f);
        expiryEt = field(context, "MM/YY", 5, 1.2f);
        cvcEt = field(context, "CVC", 4, 1f);
        numberEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        expiryEt.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        cvcEt.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private EditText field(Context context, String hint, int maxLength, float weight) {
        EditText et = new EditText(context);
        et.setHint(hint);
        et.setSingleLine(true);
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        addView(et, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return et;
    }

    /**
     * The entered card; null while it is incomplete (the number must be 12-19 digits, the expiry
     * must read as MM/YY or MM/YYYY with a month 1-12, and the CVC must be 3 or 4 digits).
     * Whether the card is valid (Luhn check, expiry not past, ...) is Card.validateCard()'s call.
     */
    public Card getCard() {
        String number = numberEt.getText().toString().replaceAll("[\\s-]", "");
        String expiry = expiryEt.getText().toString().trim();
        String cvc = cvcEt.getText().toString().trim();
        if (!number.matches("\\d{12,19}") || !cvc.matches("\\d{3,4}")) return null;
        Matcher m = Pattern.compile("(\\d{1,2})\\s*/\\s*(\\d{2}|\\d{4})").matcher(expiry);
        if (!m.matches()) return null;
        int month = Integer.parseInt(m.group(1));
        int year = Integer.parseInt(m.group(2));
        if (month < 1 || month > 12) return null;
        if (year < 100) year += 2000;
        return new Card.Builder(number, month, year, cvc).build();
    }

    /** Empties the three fields. */
    public void clear() {
        numberEt.setText("");
        expiryEt.setText("");
        cvcEt.setText("");
    }
}

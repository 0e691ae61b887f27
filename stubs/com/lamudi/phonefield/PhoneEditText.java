// Stand-in for lamudi's phone-field PhoneEditText: not served by any registry; written from the app's callers.
package com.lamudi.phonefield;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

/**
 * A country spinner beside a phone number field. A number typed with a leading + (or 00) carries
 * its own country code; otherwise it is read as a national number of the chosen country (its
 * leading 0 trunk prefix dropped). isValid() checks the digits and their count for that country;
 * getPhoneNumber() gives the E.164 form ("+32470123456") of a valid number.
 */
public class PhoneEditText extends LinearLayout {

    /** ISO code, calling code, shortest and longest national number (without the trunk 0). */
    private static final Object[][] COUNTRIES = {
            {"BE", "32", 8, 9}, {"FR", "33", 9, 9}, {"NL", "31", 9, 9}, {"LU", "352", 4, 11},
            {"DE", "49", 6, 13}, {"GB", "44", 9, 10}, {"ES", "34", 9, 9}, {"IT", "39", 6, 11},
            {"CH", "41", 9, 9}, {"PT", "351", 9, 9}, {"US", "1", 10, 10},
    };

    private final Spinner spinner;
    private final EditText editText;

    public PhoneEditText(Context context) {
        this(context, null);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        spinner = new Spinner(context);
        String[] labels = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) labels[i] = COUNTRIES[i][0] + " +" + COUNTRIES[i][1];
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setSingleLine(true);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public EditText getEditText() {
        return editText;
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public void setError(String error) {
        editText.setError(error);
    }

    /** Chooses the country (ISO 3166 code such as "BE") for numbers typed without a + prefix. */
    public void setDefaultCountry(String isoCode) {
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (COUNTRIES[i][0].equals(isoCode)) spinner.setSelection(i);
        }
    }

    /** The E.164 form of a valid number; otherwise what was typed, trimmed ("" when empty). */
    public String getPhoneNumber() {
        String e164 = toE164();
        return e164 != null ? e164 : editText.getText().toString().trim();
    }

    public boolean isValid() {
        return toE164() != null;
    }

    /** "+" and the digits if the input is a plausible number, else null. */
    private String toE164() {
        String raw = editText.getText().toString().trim().replaceAll("[\\s.()/-]", "");
        if (raw.startsWith("00")) raw = "+" + raw.substring(2);
        if (raw.startsWith("+")) {
            String digits = raw.substring(1);
            if (!digits.matches("[1-9]\\d*")) return null;
            for (Object[] c : COUNTRIES) {
                String cc = (String) c[1];
                if (digits.startsWith(cc)) return fits(digits.substring(cc.length()), c) ? raw : null;
            }
            // another country: E.164 allows up to 15 digits in all
            return digits.length() >= 8 && digits.length() <= 15 ? raw : null;
        }
        if (!raw.matches("\\d+")) return null;
        Object[] c = COUNTRIES[Math.max(0, spinner.getSelectedItemPosition())];
        String national = raw.startsWith("0") && !c[0].equals("US") ? raw.substring(1) : raw;
        return fits(national, c) ? "+" + c[1] + national : null;
    }

    private static boolean fits(String national, Object[] country) {
        return national.matches("[1-9]\\d*")
                && national.length() >= (Integer) country[2] && national.length() <= (Integer) country[3];
    }
}

// Stand-in for Nachos' NachoTextView: not served by any registry; written from the app's callers.
package com.hootsuite.nachos;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.hootsuite.nachos.chip.Chip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A text field that turns what is typed into chips: when a terminator character (addChipTerminator)
 * is typed, and when the field loses focus, every piece of text not yet in a chip (split at the
 * terminators, trimmed, empty pieces dropped) becomes a chip and the terminators go away. A chip
 * whose text is edited (e.g. by backspace) is removed whole. getAllChips() lists the chips in order.
 */
public class NachoTextView extends MultiAutoCompleteTextView {
    private final Set<Character> terminators = new HashSet<>();
    private boolean editing;

    public NachoTextView(Context context) {
        this(context, null);
    }

    public NachoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { update(s, false); }
        });
        setOnFocusChangeListener((v, hasFocus) -> { if (!hasFocus) update(getText(), true); });
    }

    /**
     * Typing c closes the chips. behavior: the app passes 0 only (chipify all the text), which is
     * what this stand-in does for any value.
     */
    public void addChipTerminator(char c, int behavior) {
        terminators.add(c);
    }

    public List<Chip> getAllChips() {
        Editable text = getText();
        Chip[] chips = text.getSpans(0, text.length(), Chip.class);
        Arrays.sort(chips, Comparator.comparingInt(text::getSpanStart));
        return new ArrayList<>(Arrays.asList(chips));
    }

    private void update(Editable s, boolean chipifyAll) {
        if (editing) return;
        editing = true;
        try {
            // drop chips whose text was changed
            for (Chip chip : s.getSpans(0, s.length(), Chip.class)) {
                int a = s.getSpanStart(chip), b = s.getSpanEnd(chip);
                if (!s.subSequence(a, b).toString().equals(chip.toString())) {
                    s.removeSpan(chip);
                    s.delete(a, b);
                }
            }
            if (!chipifyAll && !hasTerminatorOutsideChips(s)) return;
            // rebuild: chips stay, plain text between them is split into new chips
            List<String> values = new ArrayList<>();
            StringBuilder plain = new StringBuilder();
            Chip[] chips = s.getSpans(0, s.length(), Chip.class);
            Arrays.sort(chips, Comparator.comparingInt(s::getSpanStart));
            int pos = 0;
            for (Chip chip : chips) {
                plain.append(s, pos, s.getSpanStart(chip));
                split(plain, values);
                values.add(chip.toString());
                pos = s.getSpanEnd(chip);
            }
            plain.append(s, pos, s.length());
            split(plain, values);
            SpannableStringBuilder rebuilt = new SpannableStringBuilder();
            for (String v : values) {
                int start = rebuilt.length();
                rebuilt.append(v);
                rebuilt.setSpan(new Chip(v), start, rebuilt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (Chip chip : chips) s.removeSpan(chip);
            // one replace, so the text watchers see the new chips at once
            s.replace(0, s.length(), rebuilt);
            setSelection(s.length());
        } finally {
            editing = false;
        }
    }

    private boolean hasTerminatorOutsideChips(Editable s) {
        for (int i = 0; i < s.length(); i++) {
            if (terminators.contains(s.charAt(i)) && s.getSpans(i, i + 1, Chip.class).length == 0) return true;
        }
        return false;
    }

    /** Moves the pieces of plain (split at the terminators, trimmed, non-empty) to values. */
    private void split(StringBuilder plain, List<String> values) {
        StringBuilder piece = new StringBuilder();
        for (int i = 0; i <= plain.length(); i++) {
            if (i == plain.length() || terminators.contains(plain.charAt(i))) {
                String v = piece.toString().trim();
                if (!v.isEmpty()) values.add(v);
                piece.setLength(0);
            } else {
                piece.append(plain.charAt(i));
            }
        }
        plain.setLength(0);
    }
}
